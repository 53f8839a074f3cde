/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.dom;

/**
 * A node of a document model. Every element of a document is a node.
 */
public interface INode {
}
