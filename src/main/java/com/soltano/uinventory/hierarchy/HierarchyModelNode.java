/*
 * Base of the in-memory tree: each node holds its Library, parent, child list and the path of the
 * parent it was built under, and subclasses append their own segment in getPath. Building a node
 * with a parent links it into that parent's child list at once. releaseResources unlinks it and
 * clears every field, so a released node must not be used again.
 */
package com.soltano.uinventory.hierarchy;

import com.soltano.core.util.SoltanoLogger;
import com.soltano.uinventory.library.Library;

import java.util.LinkedList;
import java.util.List;

public abstract class HierarchyModelNode implements Cloneable {
	
	public final static String URL_SEPARATOR = "/"; 
	
	private Library root;	
	private HierarchyModelNode parent;
	private List<HierarchyModelNode> children;
	private String path;

	public HierarchyModelNode(Library c) {
		root = c;
		parent = null;
		children = new LinkedList<HierarchyModelNode>();
		path = HierarchyTopLevelNode.ROOTPATH;
	}
	
	public HierarchyModelNode(HierarchyModelNode parent) {
		this.parent = parent;
		this.parent.addToChildren(this);
		this.root = this.parent.getRoot();
		this.children = new LinkedList<HierarchyModelNode>();
		// Stores the parent's full path; the subclass's getPath adds this node's own segment on
		// top.
		this.path = parent.getPath();
	}
	
	public Library getRoot() {
		return root;
	}
	
	public HierarchyModelNode getParent() {
		return parent;
	}
	
	public final List<HierarchyModelNode> getChildren() {
		return children;
	}
	
	public boolean hasChildren() {
		return !(children.isEmpty());
	}
	
	private boolean addToChildren(HierarchyModelNode child) {
		if (children.contains(child)) return false;
		children.add(child);
		return true;
	}
	
	private boolean removeFromChildren(HierarchyModelNode child) {
		return children.remove(child);
	}
		
	/**
	 * The child list is nulled here, so callers remove the children first, as removeSubTree does
	 * by recursing before deleteNode.
	 */
	protected void releaseResources() {
		if (parent != null) this.parent.removeFromChildren(this);
		this.root = null;
		this.parent = null;
		this.children = null;
	}
	
	public String getPath() {
		return path;
	}
	
	public HierarchyModelNode getCopy(HierarchyModelNode parent) {
		try {
			// A shallow clone: the path field is set to the new parent's path, and a fresh child
			// list is set below.
			final HierarchyModelNode hmn = (HierarchyModelNode) super.clone();
			hmn.root = parent.getRoot();
			hmn.parent = parent;
			hmn.path = parent.getPath();
			parent.addToChildren(hmn);
			hmn.children = new LinkedList<HierarchyModelNode>();
			return hmn;
		} catch (CloneNotSupportedException e) {
			SoltanoLogger.error("com.soltano.uinventory",e.getMessage(),e);
			return null;
		}
	}
	
}
