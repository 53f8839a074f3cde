/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.dom.uiml.impl;

import com.soltano.dom.exception.ModelException;
import com.soltano.dom.uiml.Template;

import org.w3c.dom.Element;

/** The element &lt;template id=".." alias=".."&gt;. */
class TemplateImpl extends ElementImpl implements Template {
	TemplateImpl(UIMLDocumentImpl document, Element element) {
		super(document, element);
	}

	public String getAlias() {
		return attribute("alias");
	}

	public void setAlias(String alias) throws ModelException {
		setAttribute("alias", alias);
	}
}
