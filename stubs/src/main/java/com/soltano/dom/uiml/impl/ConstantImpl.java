/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.dom.uiml.impl;

import com.soltano.dom.exception.ModelException;
import com.soltano.dom.uiml.Constant;

import org.w3c.dom.Element;

/** The element &lt;constant value=".."/&gt;, or &lt;constant&gt; with child constants. */
class ConstantImpl extends ElementImpl implements Constant {
	ConstantImpl(UIMLDocumentImpl document, Element element) {
		super(document, element);
	}

	public Object getValue() throws ModelException {
		checkOpen();
		String value = attribute("value");
		if (value != null)
			return value;
		if (UIMLDocumentImpl.firstChildElement(element) != null)
			return null;
		return textValue();
	}

	public void setValue(String value) throws ModelException {
		checkOpen();
		if (!element.hasAttribute("value") && UIMLDocumentImpl.firstChildElement(element) == null && textValue() != null)
			replaceContent(value);
		else
			setAttribute("value", value);
	}

	/** The text of the constant, or null when it is only white space. */
	private String textValue() {
		String text = text();
		return text == null || text.trim().length() == 0 ? null : text;
	}
}
