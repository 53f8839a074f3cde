/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.core.util;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Font;

/** Fonts of the design tool's views. */
public class FontUtil {

	/** The small font of the property bar: the workbench's dialog font. */
	public static Font getPropertyBarFont() {
		return JFaceResources.getDialogFont();
	}
}
