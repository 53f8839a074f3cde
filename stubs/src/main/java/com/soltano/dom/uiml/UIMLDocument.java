/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.dom.uiml;

import com.soltano.dom.IDocument;
import com.soltano.dom.IElement;
import com.soltano.dom.uiml.exception.UIMLException;

/**
 * A UIML document. toString() gives its XML text.
 */
public interface UIMLDocument extends IDocument {
	/**
	 * Returns the root element.
	 * 
	 * @throws UIMLException when the document is empty or closed
	 */
	UIML getUIML() throws UIMLException;

	/** Returns the absolute file-system path of the document, or null when it has none. */
	String getPath();

	/**
	 * Returns the {@link UIMLProject} of the document: the first .uiml file found in the folder
	 * of the document or in one of its ancestors. Null when there is none or the document has no
	 * path.
	 */
	Object getProject();

	/** Returns the element whose id attribute is the given id, or null. */
	IElement getElement(String id);

	/** Releases the model. Closing twice does nothing. */
	void close();
}
