/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.dom.uiml.impl;

import com.soltano.dom.uiml.Handler;

import org.w3c.dom.Element;

/** The element &lt;handler name=".."/&gt;. */
class HandlerImpl extends ElementImpl implements Handler {
	HandlerImpl(UIMLDocumentImpl document, Element element) {
		super(document, element);
	}

	public String getName() {
		return element.getAttribute("name");
	}
}
