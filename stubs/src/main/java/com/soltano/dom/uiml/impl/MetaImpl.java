/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.dom.uiml.impl;

import com.soltano.dom.exception.ModelException;
import com.soltano.dom.uiml.Meta;

import org.w3c.dom.Element;

/** The element &lt;meta name=".." content=".."/&gt;. */
class MetaImpl extends ElementImpl implements Meta {
	MetaImpl(UIMLDocumentImpl document, Element element) {
		super(document, element);
	}

	public String getContent() {
		return attribute("content");
	}

	public void setName(String name) throws ModelException {
		setAttribute("name", name);
	}

	public void setContent(String content) throws ModelException {
		setAttribute("content", content);
	}
}
