/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.dom.uiml;

import com.soltano.dom.IElement;
import com.soltano.dom.exception.ModelException;

/**
 * The element &lt;meta name=".." content=".."/&gt;.
 */
public interface Meta extends IElement {
	/** Returns the content attribute, or null when there is none. */
	String getContent();

	/**
	 * Sets the name attribute.
	 * 
	 * @throws ModelException when the document is closed
	 */
	void setName(String name) throws ModelException;

	/**
	 * Sets the content attribute.
	 * 
	 * @throws ModelException when the document is closed
	 */
	void setContent(String content) throws ModelException;
}
