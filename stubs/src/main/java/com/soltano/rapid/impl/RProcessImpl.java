/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.rapid.impl;

import com.soltano.rapid.MetaData;
import com.soltano.rapid.RProcess;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * Reflective implementation: every feature is stored by EMF's own setting delegates, so
 * containment, references and XMI serialization need no hand-written code.
 */
public class RProcessImpl extends MinimalEObjectImpl.Container implements RProcess {

	protected RProcessImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RapidPackageImpl.eINSTANCE.getRProcess();
	}

	@Override
	protected int eStaticFeatureCount() {
		return 0;
	}

	public MetaData getMetaData() {
		return (MetaData) eGet(RapidPackageImpl.eINSTANCE.getRProcess_MetaData(), true);
	}

	public void setMetaData(MetaData value) {
		eSet(RapidPackageImpl.eINSTANCE.getRProcess_MetaData(), value);
	}

	public String getActivityName() {
		return (String) eGet(RapidPackageImpl.eINSTANCE.getRProcess_ActivityName(), true);
	}
}
