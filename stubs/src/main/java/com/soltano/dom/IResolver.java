/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.dom;

/**
 * Turns the location given to a parser into an absolute URL or file path.
 */
public interface IResolver {
	/** Tells whether the location can be read as it is. */
	boolean isAbsolute(String location);

	/** Returns the absolute URL or file path of a location that is not absolute. */
	String resolveToAbsolute(String location);
}
