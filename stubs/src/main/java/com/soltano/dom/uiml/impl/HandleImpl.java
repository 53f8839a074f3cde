/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.dom.uiml.impl;

import com.soltano.dom.IHandle;

import java.util.UUID;

/**
 * A handle: equal to any handle with the same text.
 */
public final class HandleImpl implements IHandle {
	private final String text;

	public HandleImpl(String text) {
		if (text == null)
			throw new IllegalArgumentException("A handle needs a text");
		this.text = text;
	}

	/**
	 * Makes a handle that no other element of the running program has. The text is usable as a
	 * file name.
	 */
	public static HandleImpl newHandle() {
		return new HandleImpl(UUID.randomUUID().toString());
	}

	public boolean equals(Object other) {
		return other instanceof HandleImpl && ((HandleImpl) other).text.equals(text);
	}

	public int hashCode() {
		return text.hashCode();
	}

	public String toString() {
		return text;
	}
}
