/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.core.util.workbench;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

import com.soltano.core.util.SoltanoLogger;

/**
 * The web services (WSDL URLs) of the current project, kept in the project's settings
 * (.settings/com.soltano.udt.prefs) so that they stay after a restart.
 */
public class InventoryHelper {

	private static final String SERVICES_KEY = "services";

	public List<String> getServices() {
		IEclipsePreferences prefs = preferences();
		List<String> services = new ArrayList<String>();
		String value = prefs == null ? "" : prefs.get(SERVICES_KEY, "");
		if (!value.isEmpty())
			services.addAll(Arrays.asList(value.split("\n")));
		return services;
	}

	public void addService(String wsdlURL) {
		IEclipsePreferences prefs = preferences();
		List<String> services = getServices();
		if (prefs == null || services.contains(wsdlURL))
			return;
		services.add(wsdlURL);
		prefs.put(SERVICES_KEY, String.join("\n", services));
		try {
			prefs.flush();
		} catch (BackingStoreException e) {
			SoltanoLogger.error("com.soltano.udt", e.getMessage(), e);
		}
	}

	private IEclipsePreferences preferences() {
		IProject project = WorkbenchHelper.getInstance().getCurrentProject();
		return project == null ? null : new ProjectScope(project).getNode("com.soltano.udt");
	}
}
