/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.dom.uiml.impl;

import com.soltano.dom.uiml.Interface;
import com.soltano.dom.uiml.Structure;

import org.w3c.dom.Element;

/** The element &lt;interface&gt;. */
class InterfaceImpl extends ElementImpl implements Interface {
	InterfaceImpl(UIMLDocumentImpl document, Element element) {
		super(document, element);
	}

	public Structure getActiveStructure() {
		return (Structure) firstChild("structure");
	}
}
