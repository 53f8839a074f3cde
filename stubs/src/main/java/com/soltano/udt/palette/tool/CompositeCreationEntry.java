/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.udt.palette.tool;

import java.net.URL;

import org.eclipse.gef.palette.CombinedTemplateCreationEntry;

/** A palette entry that creates a checked-out composite; its id is the composite's URL. */
public class CompositeCreationEntry extends CombinedTemplateCreationEntry {

	public CompositeCreationEntry(String label, URL location) {
		this(label, new CompositeFactory(location));
		setId(location.toString());
	}

	private CompositeCreationEntry(String label, CompositeFactory factory) {
		super(label, label, factory, factory, null, null);
	}

	public CompositeFactory getFactory() {
		return (CompositeFactory) factory;
	}
}
