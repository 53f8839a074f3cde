/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.dom.uiml;

/**
 * A UIML project: a workspace project holding a .uiml file. Its path is the absolute file-system
 * path of that .uiml file; the project library is the folder library/ beside it.
 */
public class UIMLProject {
	private final String path;

	public UIMLProject(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
