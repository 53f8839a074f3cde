/*
 * Tree root built straight from a Library with no parent; its empty ROOTPATH is the key the
 * manager finds it by.
 */
package com.soltano.uinventory.hierarchy;

import com.soltano.uinventory.library.Library;

public class HierarchyTopLevelNode extends HierarchyModelNode {
	
	public final static String ROOTPATH = ""; 
	
	public HierarchyTopLevelNode(Library library) {
		super(library);
	}

	@Override
	public String getPath() {
		return super.getPath() + ROOTPATH;
	}

}
