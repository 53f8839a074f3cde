/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.udt.job;

/** The project link file could not be read or written. */
public class ProjectLinkParserException extends Exception {
	private static final long serialVersionUID = 1L;

	public ProjectLinkParserException(String message, Throwable cause) {
		super(message, cause);
	}
}
