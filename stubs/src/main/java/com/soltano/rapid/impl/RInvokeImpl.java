/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.rapid.impl;

import com.soltano.rapid.RInvocable;
import com.soltano.rapid.RInvoke;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/** Reflective implementation (see {@link RProcessImpl}). */
public class RInvokeImpl extends MinimalEObjectImpl.Container implements RInvoke {

	protected RInvokeImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RapidPackageImpl.eINSTANCE.getRInvoke();
	}

	@Override
	protected int eStaticFeatureCount() {
		return 0;
	}

	public String getActivityType() {
		return (String) eGet(RapidPackageImpl.eINSTANCE.getRInvoke_ActivityType(), true);
	}

	public String getOperation() {
		return (String) eGet(RapidPackageImpl.eINSTANCE.getRInvoke_Operation(), true);
	}

	public void setOperation(String value) {
		eSet(RapidPackageImpl.eINSTANCE.getRInvoke_Operation(), value);
	}

	public RInvocable getTarget() {
		return (RInvocable) eGet(RapidPackageImpl.eINSTANCE.getRInvoke_Target(), true);
	}
}
