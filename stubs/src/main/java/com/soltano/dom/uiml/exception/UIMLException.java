/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.dom.uiml.exception;

import com.soltano.dom.exception.ModelException;

/** A UIML document does not hold what was asked of it. */
public class UIMLException extends ModelException {
	private static final long serialVersionUID = 1L;

	public UIMLException(String message) {
		super(message);
	}

	public UIMLException(String message, Throwable cause) {
		super(message, cause);
	}
}
