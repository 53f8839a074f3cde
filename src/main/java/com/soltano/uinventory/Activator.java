package com.soltano.uinventory;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in class: reached through {@link #getDefault()} for the bundle and its preference store.
 */
public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.soltano.uinventory";

	private static Activator plugin;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}
}
