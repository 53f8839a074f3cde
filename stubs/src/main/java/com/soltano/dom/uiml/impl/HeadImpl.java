/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.dom.uiml.impl;

import com.soltano.dom.uiml.Head;
import com.soltano.dom.uiml.Meta;

import org.w3c.dom.Element;

/** The element &lt;head&gt;. */
class HeadImpl extends ElementImpl implements Head {
	HeadImpl(UIMLDocumentImpl document, Element element) {
		super(document, element);
	}

	public String getContent(String name) {
		Meta meta = getMeta(name);
		return meta == null ? null : meta.getContent();
	}

	public Meta getMeta(String name) {
		for (Element meta : childElements("meta")) {
			if (meta.hasAttribute("name") && meta.getAttribute("name").equals(name))
				return (Meta) document.wrap(meta);
		}
		return null;
	}
}
