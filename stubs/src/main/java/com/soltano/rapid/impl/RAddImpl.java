/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.rapid.impl;

import com.soltano.rapid.RAdd;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/** Reflective implementation (see {@link RProcessImpl}). */
public class RAddImpl extends MinimalEObjectImpl.Container implements RAdd {

	protected RAddImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RapidPackageImpl.eINSTANCE.getRAdd();
	}

	@Override
	protected int eStaticFeatureCount() {
		return 0;
	}

	public String getFromPath() {
		return (String) eGet(RapidPackageImpl.eINSTANCE.getRAdd_FromPath(), true);
	}

	public void setFromPath(String value) {
		eSet(RapidPackageImpl.eINSTANCE.getRAdd_FromPath(), value);
	}

	public String getToPath() {
		return (String) eGet(RapidPackageImpl.eINSTANCE.getRAdd_ToPath(), true);
	}

	public void setToPath(String value) {
		eSet(RapidPackageImpl.eINSTANCE.getRAdd_ToPath(), value);
	}
}
