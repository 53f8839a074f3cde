/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.udt.palette.tool;

import java.net.URL;

import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.gef.palette.ToolEntry;

/**
 * A palette entry that creates a checked-out composite; its id is the composite's URL. It is a
 * plain PaletteEntry: GEF 3.2's tool entries check their tool class with a JFace class that the
 * running JFace no longer has.
 */
public class CompositeCreationEntry extends PaletteEntry {
	private final CompositeFactory factory;

	public CompositeCreationEntry(String label, URL location) {
		super(label, label, ToolEntry.PALETTE_TYPE_TOOL);
		factory = new CompositeFactory(location);
		setId(location.toString());
	}

	public CompositeFactory getFactory() {
		return factory;
	}
}
