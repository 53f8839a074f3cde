/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.rapid;

import org.eclipse.emf.ecore.EObject;

/** Something an invoke activity can call. */
public interface RInvocable extends EObject {
}
