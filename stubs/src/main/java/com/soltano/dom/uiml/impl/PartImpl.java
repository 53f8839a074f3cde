/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.dom.uiml.impl;

import com.soltano.dom.exception.ModelException;
import com.soltano.dom.uiml.Part;
import com.soltano.dom.uiml.Property;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** The element &lt;part class=".." id=".." alias=".."&gt;. */
class PartImpl extends ElementImpl implements Part {
	PartImpl(UIMLDocumentImpl document, Element element) {
		super(document, element);
	}

	public Property getProperty(String name) throws ModelException {
		checkOpen();
		// A property nested in the part comes first.
		for (Element property : childElements("property")) {
			if (property.getAttribute("name").equals(name))
				return (Property) document.wrap(property);
		}
		// Otherwise the last one of a style that names this part wins, as later style rules do.
		String id = getId();
		if (id == null)
			return null;
		Element found = null;
		NodeList all = element.getOwnerDocument().getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			Element property = (Element) all.item(i);
			Node parent = property.getParentNode();
			if ("property".equals(UIMLDocumentImpl.localName(property)) && parent != null
					&& "style".equals(UIMLDocumentImpl.localName(parent))
					&& id.equals(property.getAttribute("part-name"))
					&& property.getAttribute("name").equals(name))
				found = property;
		}
		return found == null ? null : (Property) document.wrap(found);
	}

	public String getPartClass() {
		return element.getAttribute("class");
	}

	public String getAlias() {
		return attribute("alias");
	}
}
