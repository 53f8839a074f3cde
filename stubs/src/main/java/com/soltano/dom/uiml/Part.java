/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.dom.uiml;

import com.soltano.dom.IElement;
import com.soltano.dom.exception.ModelException;

/**
 * The element &lt;part class=".." id=".." alias=".."&gt;.
 */
public interface Part extends IElement {
	/**
	 * Returns the property with the given name that belongs to this part: a &lt;property&gt;
	 * child of the part, otherwise the last &lt;property part-name="id"&gt; of a &lt;style&gt; of
	 * the document. Null when there is none.
	 * 
	 * @throws ModelException when the document is closed
	 */
	Property getProperty(String name) throws ModelException;

	/** Returns the class attribute, or "" when there is none. */
	String getPartClass();

	/** Returns the alias attribute, or null when there is none. */
	String getAlias();
}
