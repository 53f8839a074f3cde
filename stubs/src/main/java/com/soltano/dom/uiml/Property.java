/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.dom.uiml;

import com.soltano.dom.IElement;
import com.soltano.dom.exception.ModelException;

/**
 * The element &lt;property name=".." part-name=".."&gt;value&lt;/property&gt;. The value may
 * also be a nested &lt;constant&gt; or a nested &lt;property&gt; reference.
 */
public interface Property extends IElement {
	/** Returns the name attribute, or "" when there is none. */
	String getName();

	/**
	 * Returns the value: the nested {@link Constant} or {@link Property} (or other element) when
	 * there is one, otherwise the text, or null when the property is empty.
	 * 
	 * @throws ModelException when the document is closed
	 */
	Object getValue() throws ModelException;

	/**
	 * Replaces the value by the given text.
	 * 
	 * @throws ModelException when the document is closed
	 */
	void setValue(String value) throws ModelException;
}
