/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.dom;

import java.util.List;

/**
 * An element of a document model.
 */
public interface IElement extends INode {
	/**
	 * Returns the elements below this one (not this one itself) that are instances of the given
	 * type, in document order.
	 */
	<T> List<T> getDescendants(Class<T> type);

	/**
	 * Returns the child elements of this element, in document order, as {@link INode}s.
	 */
	@SuppressWarnings("rawtypes")
	List getChildren();

	/** Returns the handle of this element. */
	IHandle getHandle();

	/** Returns the id attribute, or null when there is none. */
	String getId();

	/** Returns the document holding this element. */
	IDocument getDocument();
}
