/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.dom.uiml;

import com.soltano.dom.IElement;

import java.util.List;

/**
 * The element &lt;structure&gt;, holding nested &lt;part&gt; elements.
 */
public interface Structure extends IElement {
	/**
	 * Returns the parts at any depth of this structure whose class is the given one (compared
	 * without regard to case), in document order. A null class gives every part.
	 */
	List<Part> getParts(String partClass);
}
