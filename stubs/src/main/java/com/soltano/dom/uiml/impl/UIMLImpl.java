/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.dom.uiml.impl;

import com.soltano.dom.uiml.Head;
import com.soltano.dom.uiml.Interface;
import com.soltano.dom.uiml.Template;
import com.soltano.dom.uiml.UIML;

import java.util.List;

import org.w3c.dom.Element;

/** The root &lt;uiml&gt;. */
class UIMLImpl extends ElementImpl implements UIML {
	UIMLImpl(UIMLDocumentImpl document, Element element) {
		super(document, element);
	}

	public Interface getActiveInterface() {
		return (Interface) firstChild("interface");
	}

	public Template getTemplate(int index) {
		List<Element> templates = childElements("template");
		if (index < 0 || index >= templates.size())
			return null;
		return (Template) document.wrap(templates.get(index));
	}

	public Head getHead() {
		return (Head) firstChild("head");
	}
}
