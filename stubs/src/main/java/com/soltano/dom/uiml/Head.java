/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.dom.uiml;

import com.soltano.dom.IElement;

/**
 * The element &lt;head&gt;, holding &lt;meta name=".." content=".."/&gt; children.
 */
public interface Head extends IElement {
	/** Returns the content of the meta with the given name, or null when there is none. */
	String getContent(String name);

	/** Returns the first meta with the given name, or null. */
	Meta getMeta(String name);
}
