/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.rapid;

import org.eclipse.emf.ecore.EObject;

/** An activity that adds the value at one path to another path. */
public interface RAdd extends EObject {
	String getFromPath();

	void setFromPath(String value);

	String getToPath();

	void setToPath(String value);
}
