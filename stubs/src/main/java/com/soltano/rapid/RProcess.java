/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.rapid;

import org.eclipse.emf.ecore.EObject;

/**
 * A behavior script: the root of a .rproc or .sproc file. It contains its metadata, its
 * activities (invokes, adds) and the targets that the invokes call.
 */
public interface RProcess extends EObject {
	MetaData getMetaData();

	void setMetaData(MetaData value);

	String getActivityName();
}
