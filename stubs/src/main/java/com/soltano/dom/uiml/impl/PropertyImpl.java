/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.dom.uiml.impl;

import com.soltano.dom.exception.ModelException;
import com.soltano.dom.uiml.Property;

import org.w3c.dom.Element;

/** The element &lt;property name=".." part-name=".."&gt;. */
class PropertyImpl extends ElementImpl implements Property {
	PropertyImpl(UIMLDocumentImpl document, Element element) {
		super(document, element);
	}

	public String getName() {
		return element.getAttribute("name");
	}

	public Object getValue() throws ModelException {
		checkOpen();
		// A nested element (constant, property reference, ...) is the value.
		Element value = UIMLDocumentImpl.firstChildElement(element);
		if (value != null)
			return document.wrap(value);
		return text();
	}

	public void setValue(String value) throws ModelException {
		replaceContent(value);
	}
}
