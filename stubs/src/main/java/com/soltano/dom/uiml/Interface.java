/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.dom.uiml;

import com.soltano.dom.IElement;

/**
 * The element &lt;interface&gt;.
 */
public interface Interface extends IElement {
	/** Returns the first &lt;structure&gt; child, or null. */
	Structure getActiveStructure();
}
