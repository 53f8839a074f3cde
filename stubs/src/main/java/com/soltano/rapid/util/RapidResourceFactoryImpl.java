/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.rapid.util;

import com.soltano.rapid.impl.RapidPackageImpl;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceFactoryImpl;

/** Creates the resources of .rproc and .sproc behavior scripts. */
public class RapidResourceFactoryImpl extends ResourceFactoryImpl {

	public RapidResourceFactoryImpl() {
		super();
		// the model must be registered before a script is loaded
		RapidPackageImpl.init();
	}

	@Override
	public Resource createResource(URI uri) {
		return new RapidResourceImpl(uri);
	}
}
