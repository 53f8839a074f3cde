/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.rapid.impl;

import com.soltano.rapid.MetaData;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/** Reflective implementation (see {@link RProcessImpl}). */
public class MetaDataImpl extends MinimalEObjectImpl.Container implements MetaData {

	protected MetaDataImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RapidPackageImpl.eINSTANCE.getMetaData();
	}

	@Override
	protected int eStaticFeatureCount() {
		return 0;
	}

	public String getAuthor() {
		return (String) eGet(RapidPackageImpl.eINSTANCE.getMetaData_Author(), true);
	}

	public void setAuthor(String value) {
		eSet(RapidPackageImpl.eINSTANCE.getMetaData_Author(), value);
	}

	public String getDescription() {
		return (String) eGet(RapidPackageImpl.eINSTANCE.getMetaData_Description(), true);
	}

	public void setDescription(String value) {
		eSet(RapidPackageImpl.eINSTANCE.getMetaData_Description(), value);
	}

	public String getTags() {
		return (String) eGet(RapidPackageImpl.eINSTANCE.getMetaData_Tags(), true);
	}

	public void setTags(String value) {
		eSet(RapidPackageImpl.eINSTANCE.getMetaData_Tags(), value);
	}

	public int getRevision() {
		// an unset revision reads as the default, 0
		return ((Integer) eGet(RapidPackageImpl.eINSTANCE.getMetaData_Revision(), true)).intValue();
	}

	public void setRevision(int value) {
		eSet(RapidPackageImpl.eINSTANCE.getMetaData_Revision(), Integer.valueOf(value));
	}
}
