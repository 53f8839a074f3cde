/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.udt.editor;

import org.eclipse.ui.editors.text.TextEditor;

import com.soltano.udt.job.LoadCompositePaletteJob;

/**
 * The editor of .uiml files. This stand-in shows the file's text; its palette holds the composites
 * checked out into the project.
 */
public class UDTEditor extends TextEditor {
	private final UDTEditDomain domain = new UDTEditDomain(this);

	public UDTEditDomain getDomain() {
		return domain;
	}

	public void createPartControl(org.eclipse.swt.widgets.Composite parent) {
		super.createPartControl(parent);
		new LoadCompositePaletteJob("LoadPaletteComposites", false).schedule();
	}
}
