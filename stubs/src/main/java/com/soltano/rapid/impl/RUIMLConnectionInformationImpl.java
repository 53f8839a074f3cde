/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.rapid.impl;

import com.soltano.rapid.RUIMLConnectionInformation;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/** Reflective implementation (see {@link RProcessImpl}). */
public class RUIMLConnectionInformationImpl extends MinimalEObjectImpl.Container implements RUIMLConnectionInformation {

	protected RUIMLConnectionInformationImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RapidPackageImpl.eINSTANCE.getRUIMLConnectionInformation();
	}

	@Override
	protected int eStaticFeatureCount() {
		return 0;
	}

	public void setScreenID(String value) {
		eSet(RapidPackageImpl.eINSTANCE.getRUIMLConnectionInformation_ScreenID(), value);
	}
}
