/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.dom.uiml;

import com.soltano.dom.IElement;
import com.soltano.dom.exception.ModelException;

/**
 * The element &lt;template id=".." alias=".."&gt; of a composite.
 */
public interface Template extends IElement {
	/** Returns the alias attribute, or null when there is none. */
	String getAlias();

	/**
	 * Sets the alias attribute.
	 * 
	 * @throws ModelException when the document is closed
	 */
	void setAlias(String alias) throws ModelException;
}
