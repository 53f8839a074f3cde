/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.udt.editor;

import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.ui.IEditorPart;

import com.soltano.udt.palette.UDTPaletteRoot;

/** The edit domain of a UIML editor, holding its palette. */
public class UDTEditDomain extends DefaultEditDomain {
	private final UDTPaletteRoot paletteRoot = new UDTPaletteRoot();

	public UDTEditDomain(IEditorPart editor) {
		super(editor);
	}

	/** The palette of this editor; the key selects nothing in this stand-in, which has one palette. */
	public UDTPaletteRoot getPaletteRoot(Object key) {
		return paletteRoot;
	}
}
