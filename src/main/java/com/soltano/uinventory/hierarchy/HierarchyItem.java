/*
 * Wraps an InventoryItem as a tree node whose path ends in the item's file name. It also keeps a
 * last-modified stamp and maps the item's file and preview image to repository resource names for
 * posting or deletion. The owning library URL falls back to the root Library's URL when none was
 * given.
 */
package com.soltano.uinventory.hierarchy;

import com.soltano.uinventory.content.InventoryItem;
import com.soltano.uinventory.library.LibraryException;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class HierarchyItem extends HierarchyModelNode {
	
	private InventoryItem item;
	private Long lastModified;
	private String repositoryURL;
	
	public HierarchyItem(HierarchyModelNode parent, InventoryItem item, String repositoryURL) {
		super(parent);
		this.item = item;
		this.repositoryURL = repositoryURL;
		// Zero makes any positive stamp from a later remote listing count as newer.
		this.lastModified = new Long(0L);
	}
	
	public InventoryItem getItem() {
		return item;
	}
	
	public Long getLastModified() {
		return lastModified;
	}
	
	public void setLastModified(Long lastModified) {
		this.lastModified = lastModified;
	}
	
	public String getOwningLibraryURL() {
		if (repositoryURL == null) {
			return getRoot().getLibURL().toString();
		}
		return repositoryURL;
	}
	
	public Map<String, File> getResourceList() throws LibraryException, IOException {
		String repositoryName = getPath();
		// Keeps everything up to and including the last separator, so path "/a/x.itm" gives "/a/"
		// and both resources are named inside the item's folder.
		String urlString = repositoryName.substring(0, repositoryName.lastIndexOf(URL_SEPARATOR) + 1);
		Map<String, File> resourceList = new HashMap<String, File>();
		File itemFile = item.getItemFile();
		if (itemFile != null) {
			resourceList.put(urlString + item.getFilename(), itemFile);
		}
		if (item.hasPreviewImage()) {
			File imageFile = item.getPreviewImage();
			resourceList.put(urlString + item.getPreviewName(), imageFile);	
		}
		
		return resourceList;
	}

	@Override
	public String getPath() {
		return super.getPath() + URL_SEPARATOR + item.getFilename();
	}	
	
	@Override
	protected void releaseResources() 
	{
		super.releaseResources();
		item = null;
	}
}
