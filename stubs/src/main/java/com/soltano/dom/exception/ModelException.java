/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.dom.exception;

/** A UIML model could not be read, built or changed. */
public class ModelException extends Exception {
	private static final long serialVersionUID = 1L;

	public ModelException(String message) {
		super(message);
	}

	public ModelException(String message, Throwable cause) {
		super(message, cause);
	}
}
