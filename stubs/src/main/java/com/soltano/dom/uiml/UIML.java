/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.dom.uiml;

import com.soltano.dom.IElement;

/**
 * The root element &lt;uiml&gt;.
 */
public interface UIML extends IElement {
	/** Returns the first &lt;interface&gt; child, or null. */
	Interface getActiveInterface();

	/** Returns the n-th &lt;template&gt; child (from 0), or null. */
	Template getTemplate(int index);

	/** Returns the &lt;head&gt; child, or null. */
	Head getHead();
}
