/*
 * Supplies a JFace tree viewer with library hierarchy nodes. getElements turns the input list of
 * Library objects into their hierarchy models, which become the roots. getChildren and hasChildren
 * both expose only the HierarchyCategory children of a node, so other child node types never
 * appear in the tree. getParent follows the node's own parent link, and non-node arguments yield
 * null or false.
 */
package com.soltano.uinventory.library.provider;

import com.soltano.uinventory.hierarchy.HierarchyCategory;
import com.soltano.uinventory.hierarchy.HierarchyModelNode;
import com.soltano.uinventory.library.Library;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class LibraryContentProvider implements ITreeContentProvider {

	@Override
	public void dispose() {
		// nothing for the moment
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// nothing for the moment
	}
	
	/**
	 * Return the categories of the library.
	 */
	@Override
	public Object[] getChildren(Object obj) {
		if(obj instanceof HierarchyModelNode) {
			HierarchyModelNode lib = (HierarchyModelNode) obj;
			List<HierarchyCategory> children = new LinkedList<HierarchyCategory>();
			for(HierarchyModelNode n:lib.getChildren()) {
				if(n instanceof HierarchyCategory) {
					children.add((HierarchyCategory)n);
				}
			}
			// An empty array is never returned: a node with no category children gets null
			// instead.
			return children.isEmpty()?null:children.toArray();
		} else {
			return null;
		}
	}

	@Override
	public Object getParent(Object obj) {
		if (obj instanceof HierarchyModelNode) {
			return ((HierarchyModelNode)obj).getParent();
		} else {
			return null;
		}
	}

	@Override
	public boolean hasChildren(Object obj) {
		if(obj instanceof HierarchyModelNode) {
			HierarchyModelNode lib = (HierarchyModelNode) obj;
			Iterator<HierarchyModelNode> it = lib.getChildren().iterator();
			while(it.hasNext()) {
				// Stops at the first category found, matching what getChildren would return.
				if(it.next() instanceof HierarchyCategory) return true;
			}
			return false;
		} else {
			return false;
		}
	}

	@Override
	public Object[] getElements(Object obj) {
		if(obj instanceof List<?>) {
			List<?> libs = (List<?>) obj;
			HierarchyModelNode[] content = new HierarchyModelNode[libs.size()];
			int i = 0;
			for(Object o:libs) {
				// Every list element is cast to Library, so any other element type throws
				// ClassCastException; roots keep the list's order.
				Library lib = (Library) o;
				content[i++] = lib.getHierarchyManager().getHierarchyModel();
			}
			return content;
		} else {
			return null;
		}
	}

}
