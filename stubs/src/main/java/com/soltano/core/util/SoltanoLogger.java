/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.core.util;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/** Writes to the Eclipse error log under the given plug-in id. */
public class SoltanoLogger {

	public static void error(String pluginId, String message, Throwable exception) {
		log(new Status(IStatus.ERROR, pluginId, String.valueOf(message), exception));
	}

	public static void warning(String pluginId, String message) {
		log(new Status(IStatus.WARNING, pluginId, String.valueOf(message)));
	}

	public static void info(String pluginId, String message) {
		log(new Status(IStatus.INFO, pluginId, String.valueOf(message)));
	}

	private static void log(IStatus status) {
		ILog log = Platform.getLog(SoltanoLogger.class);
		log.log(status);
	}
}
