/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.core.util.workbench;

import org.eclipse.core.resources.IFile;

import com.soltano.core.util.SoltanoLogger;
import com.soltano.dom.exception.ModelException;
import com.soltano.dom.uiml.UIMLDocument;
import com.soltano.dom.uiml.parser.UIMLParser;

/** Loads the UIML documents of workspace files. */
public class DocHelper {

	/**
	 * Parses the file's current content into a new document (a copy when copy is set; this
	 * stand-in keeps no shared open documents, so every document is a copy). Null when the file
	 * can't be parsed; the error is logged.
	 */
	public UIMLDocument getDocument(IFile file, boolean copy) {
		try {
			return new UIMLParser().parse(file.getLocation().toOSString(), null, null);
		} catch (ModelException e) {
			SoltanoLogger.error("com.soltano.udt", file.getFullPath() + ": " + e.getMessage(), e);
			return null;
		}
	}
}
