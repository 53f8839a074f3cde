/*
 * Named tree node whose path is its parent's path, "/" and the category, so category "a" under the
 * top level gives "/a".
 */
package com.soltano.uinventory.hierarchy;

public class HierarchyCategory extends HierarchyModelNode 
{
	String category;
	
	public HierarchyCategory(HierarchyModelNode parent, String category) 
	{
		super(parent);
		this.category = category;
	}
	
	public String getCategory() 
	{
		return category;
	}

	@Override
	public String getPath() {
		return super.getPath() + URL_SEPARATOR + category;
	}

}
