/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.udt.palette.resource;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

import com.soltano.core.util.SoltanoLogger;

/**
 * Hands out the repository interface contributed to the extension point
 * com.soltano.udt.repositoryInterface (the first one found), made once.
 */
public class RepositoryManager {
	public static final String EXTENSION_POINT = "com.soltano.udt.repositoryInterface";

	private static RepositoryManager instance;
	private IRepositoryInterface repositoryInterface;

	public static synchronized RepositoryManager getInstance() {
		if (instance == null)
			instance = new RepositoryManager();
		return instance;
	}

	public synchronized IRepositoryInterface getRepositoryInterface() {
		if (repositoryInterface == null) {
			for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT)) {
				try {
					repositoryInterface = (IRepositoryInterface) element.createExecutableExtension("class");
					break;
				} catch (CoreException e) {
					SoltanoLogger.error("com.soltano.udt", e.getMessage(), e);
				}
			}
		}
		return repositoryInterface;
	}
}
