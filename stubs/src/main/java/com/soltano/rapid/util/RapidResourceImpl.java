/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.rapid.util;

import com.soltano.rapid.impl.RapidPackageImpl;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;

/** A behavior script: XMI with one RProcess root. */
public class RapidResourceImpl extends XMIResourceImpl {

	public RapidResourceImpl(URI uri) {
		super(uri);
		RapidPackageImpl.init();
		setEncoding("UTF-8");
	}
}
