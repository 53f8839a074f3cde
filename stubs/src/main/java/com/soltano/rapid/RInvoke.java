/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.rapid;

import org.eclipse.emf.ecore.EObject;

/**
 * An activity that calls an operation on a target. For "get_property_invoke" and
 * "set_property_invoke" the operation has the form "partId.property".
 */
public interface RInvoke extends EObject {
	String getActivityType();

	String getOperation();

	void setOperation(String value);

	RInvocable getTarget();
}
