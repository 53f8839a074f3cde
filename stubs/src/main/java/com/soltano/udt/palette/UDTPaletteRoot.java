/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.udt.palette;

import java.net.URL;
import java.util.List;

import org.eclipse.gef.palette.PaletteDrawer;
import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.gef.palette.PaletteRoot;

import com.soltano.udt.palette.tool.CompositeCreationEntry;

/** The UIML editor's palette; its Composites drawer holds the project's checked-out composites. */
public class UDTPaletteRoot extends PaletteRoot {
	private final PaletteDrawer composites = new PaletteDrawer("Composites");

	public UDTPaletteRoot() {
		add(composites);
	}

	/** The composite entry whose id (the composite's URL) is given, or null. */
	public PaletteEntry getCompositeEntry(String id) {
		for (Object entry : composites.getChildren()) {
			if (id.equals(((PaletteEntry) entry).getId()))
				return (PaletteEntry) entry;
		}
		return null;
	}

	/** Makes the Composites drawer hold one entry for each of these composites, in this order. */
	public void setComposites(List<URL> locations) {
		composites.getChildren().clear();
		for (URL location : locations) {
			String name = location.getPath().substring(location.getPath().lastIndexOf('/') + 1);
			composites.add(new CompositeCreationEntry(name.replaceFirst("\\.tuiml$", ""), location));
		}
	}
}
