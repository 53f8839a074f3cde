/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.udt.palette.tool;

import java.net.URL;

import org.eclipse.gef.requests.CreationFactory;

/** Creates the composite stored at its location: the new object is that location. */
public class CompositeFactory implements CreationFactory {
	private URL location;

	public CompositeFactory(URL location) {
		this.location = location;
	}

	public void setLocation(URL location) {
		this.location = location;
	}

	public Object getNewObject() {
		return location;
	}

	public Object getObjectType() {
		return URL.class;
	}
}
