package com.soltano.uinventory.client;

import com.soltano.uinventory.hierarchy.HierarchyModelNode;

/**
 * Implemented by whatever shows the contents of the folder selected in the hierarchy.
 */
public interface IContentDisplay {
	/**
	 * Let the Client know which folder have been selected so we can
	 * display its content.
	 * @param node
	 */
	public void updateContentDisplay(HierarchyModelNode node);
}
