/*
 * Keeps the tree in step with a WebDAV-backed RemoteLibrary: lookups that miss the map call
 * update, which lists the remote folder and adds, refreshes or drops nodes to match it. Changes
 * made through this manager are also written remotely: categories are created, item files posted,
 * and removed subtrees deleted. update uses the superclass lookup and removal so that listing does
 * not recurse and local pruning deletes nothing remotely.
 */
package com.soltano.uinventory.hierarchy;

import com.soltano.uinventory.content.InventoryItem;
import com.soltano.uinventory.library.LibraryException;
import com.soltano.uinventory.library.RemoteLibrary;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.webdav.lib.WebdavResource;

public class WebdavHierarchyManager extends HierarchyManager {
	
	RemoteLibrary repository;
	
	/**
	 * @param remoteLibrary
	 */
	public WebdavHierarchyManager(RemoteLibrary remoteLibrary) {
		super(remoteLibrary);
		this.repository = remoteLibrary;
	}

	/**
	 * A miss falls through to update, which may build the node from the remote listing; null means
	 * it is absent remotely too.
	 */
	public HierarchyModelNode getNodeAtPath(String path) throws LibraryException, IOException {
		HierarchyModelNode node = super.getNodeAtPath(path);
		
		if (node == null) {
			node = update(path);
		}

		return node;
	}
	
	public HierarchyCategory createNewCategory(HierarchyModelNode parent, String category) throws LibraryException {
		HierarchyCategory hCategory = super.createNewCategory(parent, category);
		// The superclass may append a number to a taken name, and that final path is what gets
		// created remotely.
		repository.addCategory(hCategory.getPath());
		return hCategory;
	}

	public HierarchyItem addItem(String category, InventoryItem item, String owningRepositoryURL) throws LibraryException, IOException {
		// Checked before super.addItem creates the node, so a failed post only removes a node this
		// call made.
		boolean isNew = super.getNodeAtPath(category + HierarchyModelNode.URL_SEPARATOR + item.getFilename()) == null;
		HierarchyItem hItem = super.addItem(category, item, owningRepositoryURL);
		Map<String, File> resourceList = hItem.getResourceList();
		File file;
		
		// The first failed post throws. A node made here is removed first, together with the
		// files posted before it; a node that was there before is kept.
		for (String resourceName : resourceList.keySet()) {
			file = resourceList.get(resourceName);
			
			if (!repository.post(resourceName, file)) {
				if (isNew) removeSubTree(hItem);
				throw new LibraryException(String.format("Could not post %s to %s", resourceName, repository.getLibURL().toString()));
			}
		}
		item.categorize(hItem.getPath());
		return hItem;
	}
	
	/**
	 * Children go first, so their resources are deleted before their folder; items delete their
	 * file and preview and are uncategorized, other nodes delete the resource at their own path.
	 */
	public void removeSubTree(HierarchyModelNode node) throws LibraryException, IOException {
		List<HierarchyModelNode> children = node.getChildren();
				
		while (!children.isEmpty()) {
			removeSubTree(children.get(0));
		}
		
		if (node instanceof HierarchyItem) {
			HierarchyItem hItem = (HierarchyItem) node;
			Map<String,File> resourceList = hItem.getResourceList();
			for (String resourceName : resourceList.keySet()) {
				repository.deleteResource(resourceName);
			}	
			InventoryItem item = ((HierarchyItem) node).getItem();
			if (item != null) item.uncategorize();
		
		} else  // any node that is not an item
			repository.deleteResource(node.getPath());

		deleteNode(node);
	}
	
	public HierarchyModelNode update(String category) throws LibraryException, IOException {
		WebdavResource[] wdResources = repository.listFiles(category);
		// Null means the remote folder is gone, so the local subtree is pruned without remote
		// deletes.
		if (wdResources == null) {
			// delete this node and its children
			HierarchyModelNode doomedNode = super.getNodeAtPath(category);
			if (doomedNode != null) super.removeSubTree(doomedNode);
			return null;
		}

		HierarchyModelNode parent = super.getNodeAtPath(category);
		
		if (parent == null || (parent instanceof HierarchyItem)) {
			// update the parent level instead, which builds this node if it exists
			String parentCategory = getParentPath(category);
			if (parentCategory == null) return null;
			// For "/a/b" with "/a" known, this lists "/a", which creates "b" if it is listed
			// there, and then returns it.
			update(parentCategory);
			
			parent = super.getNodeAtPath(category);
			return parent;
		}
		
		String repositoryEntryName;
		List<HierarchyModelNode> additionalModelNodes = new LinkedList<HierarchyModelNode>();
		// Starts as every current child; each matching remote entry is struck off, and what
		// remains had no remote counterpart and is pruned below.
		additionalModelNodes.addAll(parent.getChildren());
		
		for (WebdavResource entry : wdResources) {
			repositoryEntryName = entry.getDisplayName();
						
			if (entry.isCollection()) {
				// make sure sub-category exists at this level
				HierarchyModelNode newCategory = super.getNodeAtPath(category + HierarchyModelNode.URL_SEPARATOR + repositoryEntryName);
				
				if (newCategory != null) {
					// keep this node, it still exists in the repository
					additionalModelNodes.remove(newCategory);
				} else {
					// create this category if it doesn't exist as a sub-category
					super.createNewCategory(parent, repositoryEntryName);
				}
			} else {
				Long lastModified = entry.getGetLastModified();
				
				HierarchyModelNode existingNode = super.getNodeAtPath(category + HierarchyModelNode.URL_SEPARATOR + repositoryEntryName);
				
				if (existingNode == null) {
					// build the item
					InventoryItem thisItem = repository.getInventoryItem(repositoryEntryName);
					// Falls back to building the item from its full path when the repository's
					// contents lack it by name.
					if (thisItem == null) thisItem = InventoryItem.createInventoryItem(category + HierarchyModelNode.URL_SEPARATOR + repositoryEntryName, repository);
					if (thisItem != null) {
						repository.addItemToContents(thisItem);
						// The superclass addItem is used so the just-listed file is not posted
						// back.
						HierarchyItem newItem = super.addItem(category, thisItem, repository.getLibURL().toString());
						newItem.setLastModified(lastModified);
						thisItem.categorize(newItem.getPath());
					}
				} else {
					if (existingNode instanceof HierarchyItem) {
						HierarchyItem hItem = (HierarchyItem) existingNode;
						// A remote stamp newer than the stored one flags the item for refresh.
						if (hItem.getLastModified() < lastModified) {
							hItem.getItem().setNeedsUpdate();
							hItem.setLastModified(lastModified);
						}
					}
					additionalModelNodes.remove(existingNode);
				}
			}
		}

		// delete additional entries in this model
		for (HierarchyModelNode oldNode : additionalModelNodes) {
			super.removeSubTree(oldNode);
		}
		
		return parent;
	}
}
