/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.dom.uiml;

import com.soltano.dom.IElement;
import com.soltano.dom.exception.ModelException;

/**
 * The element &lt;constant value=".."/&gt;, or &lt;constant&gt; holding child constants.
 */
public interface Constant extends IElement {
	/**
	 * Returns the value attribute, otherwise the text of the constant, or null when it has
	 * neither (a constant that only holds child constants).
	 * 
	 * @throws ModelException when the document is closed
	 */
	Object getValue() throws ModelException;

	/**
	 * Sets the value: the text when the constant holds its value as text, otherwise the value
	 * attribute.
	 * 
	 * @throws ModelException when the document is closed
	 */
	void setValue(String value) throws ModelException;
}
