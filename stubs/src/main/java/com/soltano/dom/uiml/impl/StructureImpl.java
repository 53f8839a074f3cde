/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.dom.uiml.impl;

import com.soltano.dom.uiml.Part;
import com.soltano.dom.uiml.Structure;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/** The element &lt;structure&gt;. */
class StructureImpl extends ElementImpl implements Structure {
	StructureImpl(UIMLDocumentImpl document, Element element) {
		super(document, element);
	}

	public List<Part> getParts(String partClass) {
		List<Part> result = new ArrayList<Part>();
		for (Part part : getDescendants(Part.class)) {
			if (partClass == null || partClass.equalsIgnoreCase(part.getPartClass()))
				result.add(part);
		}
		return result;
	}
}
