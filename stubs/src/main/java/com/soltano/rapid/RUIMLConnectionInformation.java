/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.rapid;

/** A target inside a UIML document, on the screen with the given id. */
public interface RUIMLConnectionInformation extends RInvocable {
	void setScreenID(String value);
}
