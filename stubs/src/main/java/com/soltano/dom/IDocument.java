/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.dom;

/**
 * A document model read by an {@link IParser}. Its text form is given by toString().
 */
public interface IDocument {
}
