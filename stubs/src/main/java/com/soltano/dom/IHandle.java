/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.dom;

/**
 * The identity of an element, unique across all the documents of the running program and kept
 * in the file, so that a copy of a file keeps the handles of its elements. Two handles are equal
 * when their texts are equal; toString() gives the text, which can be used as a file name.
 */
public interface IHandle {
	boolean equals(Object other);

	int hashCode();

	String toString();
}
