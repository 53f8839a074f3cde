/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.rapid.impl;

import com.soltano.rapid.MetaData;
import com.soltano.rapid.RAdd;
import com.soltano.rapid.RInvoke;
import com.soltano.rapid.RProcess;
import com.soltano.rapid.RUIMLConnectionInformation;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

/** Creates the objects of the behavior model; the factory instance of {@link RapidPackageImpl}. */
public class RapidFactoryImpl extends EFactoryImpl {

	/** The factory of the registered package. */
	public static RapidFactoryImpl init() {
		return (RapidFactoryImpl) RapidPackageImpl.eINSTANCE.getEFactoryInstance();
	}

	public RapidFactoryImpl() {
		super();
	}

	@Override
	public EObject create(EClass eClass) {
		RapidPackageImpl p = RapidPackageImpl.eINSTANCE;
		if (eClass == p.getRProcess())
			return createRProcess();
		if (eClass == p.getMetaData())
			return createMetaData();
		if (eClass == p.getRInvoke())
			return createRInvoke();
		if (eClass == p.getRAdd())
			return createRAdd();
		if (eClass == p.getRUIMLConnectionInformation())
			return createRUIMLConnectionInformation();
		throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
	}

	public RProcess createRProcess() {
		return new RProcessImpl();
	}

	public MetaData createMetaData() {
		return new MetaDataImpl();
	}

	public RInvoke createRInvoke() {
		return new RInvokeImpl();
	}

	public RAdd createRAdd() {
		return new RAddImpl();
	}

	public RUIMLConnectionInformation createRUIMLConnectionInformation() {
		return new RUIMLConnectionInformationImpl();
	}
}
