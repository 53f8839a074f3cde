/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.dom.uiml;

import com.soltano.dom.IElement;

/**
 * The element &lt;handler name=".."/&gt; of a behavior rule or action. Its name is the name of a
 * behavior script.
 */
public interface Handler extends IElement {
	/** Returns the name attribute, or "" when there is none. */
	String getName();
}
