/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.rapid;

import org.eclipse.emf.ecore.EObject;

/** Library information of a behavior script. */
public interface MetaData extends EObject {
	String getAuthor();

	void setAuthor(String value);

	String getDescription();

	void setDescription(String value);

	String getTags();

	void setTags(String value);

	int getRevision();

	void setRevision(int value);
}
