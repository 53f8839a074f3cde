package com.soltano.uinventory.hierarchy;

import com.soltano.uinventory.content.InventoryItem;
import com.soltano.uinventory.library.Library;
import com.soltano.uinventory.library.LibraryException;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Class for maintaining a synchronized hierarchic model of the content of a Library or RemoteLibrary.
 * 
 */
public class HierarchyManager {

	// A map of the hierarchic model
	private Map<String, HierarchyModelNode> nodeMap;

	/**
	 * Constructs an empty HierarchyManager for the given Library root
	 * 
	 * @param library
	 */
	public HierarchyManager(Library library) {
		nodeMap = new HashMap<String, HierarchyModelNode>();
		HierarchyTopLevelNode topLevel = new HierarchyTopLevelNode(library);
		// The top level is stored under ROOTPATH, which is how getHierarchyModel finds it.
		nodeMap.put(topLevel.getPath(), topLevel);
	}

	public HierarchyModelNode getHierarchyModel() {
		return nodeMap.get(HierarchyTopLevelNode.ROOTPATH);
	}

	/**
	 * Return the node at a path name within the hierarchy, or null if there is none.
	 * 
	 * @param path
	 * @return
	 */

	public HierarchyModelNode getNodeAtPath(String path) throws LibraryException, IOException {
		return nodeMap.get(path);
	}

	/**
	 * "/a/b" gives "/a" and "/a" gives "" (the root). A path with no separator, the root included,
	 * gives null.
	 */
	protected String getParentPath(String path) {
		String parentPath = null;
		int index = path.lastIndexOf(HierarchyModelNode.URL_SEPARATOR);
		if (index >= 0) {
			parentPath = path.substring(0, index);
		}

		return parentPath;
	}

	/**
	 * Removes only this node from the map and detaches it from its parent. Its children are not
	 * touched. If the path is not mapped, nothing is released and the node stays attached.
	 */
	protected boolean deleteNode(HierarchyModelNode node) {
		HierarchyModelNode removedNode = nodeMap.remove(node.getPath());
		if (removedNode != null) {
			removedNode.releaseResources();
			return true;
		}
		return false;
	}

	/**
	 * The node is already in parent's child list, because its constructor put it there. On a
	 * duplicate path the caller must release it.
	 */
	protected boolean addChildNode(HierarchyModelNode parent, HierarchyModelNode node) {
		if (nodeMap.get(node.getPath()) != null) {
			return false;
		}

		nodeMap.put(node.getPath(), node);
		return true;
	}

	/**
	 * Remove a sub-tree of the model, rooted at node. The node that is passed in as a parameter and all of its descendents will be removed.
	 * 
	 * @param node
	 * @throws LibraryException
	 * @throws IOException
	 */
	public void removeSubTree(HierarchyModelNode node) throws LibraryException, IOException {
		// Recursion runs through the private method, so a subclass override of this method is
		// called only for the top node.
		removeSubTree_internal(node);
	}

	/**
	 * Remove a sub-tree of the model, rooted at node. The node that is passed in as a parameter and all of its descendents will be removed.
	 * 
	 * @param node
	 * @throws LibraryException
	 * @throws IOException
	 */
	private void removeSubTree_internal(HierarchyModelNode node) throws LibraryException, IOException {
		List<HierarchyModelNode> children = node.getChildren();

		// The loop ends only because deleting a child detaches it from this list. That needs every
		// child to be in the map.
		while (!children.isEmpty()) {
			removeSubTree_internal(children.get(0));
		}

		deleteNode(node);
	}

	/**
	 * Removes the item from the hierarchy model. Nothing happens if the item is not present in the given parent node.
	 * 
	 * @param parent
	 * @param item
	 * @throws LibraryException
	 * @throws IOException
	 */
	public void removeItem(HierarchyModelNode parent, InventoryItem item) throws LibraryException, IOException {
		ListIterator<HierarchyModelNode> it = parent.getChildren().listIterator();
		for (; it.hasNext();) {
			HierarchyModelNode child = it.next();
			if (!(child instanceof HierarchyItem))
				continue;
			HierarchyItem childItem = (HierarchyItem) child;
			// Matching is by filename only, and only the first match is removed.
			if (childItem.getItem().getFilename().equals(item.getFilename())) {
				removeSubTree(childItem);
				return;
			}
		}
	}

	/**
	 * Create a new category or sub-category below the indicated parent. If a node with the same name already exists, a number is
	 * appended to the name.
	 * 
	 * @param parent
	 * @param category
	 * @return
	 * @throws LibraryException
	 */
	public HierarchyCategory createNewCategory(HierarchyModelNode parent, String category) throws LibraryException {
		HierarchyCategory newCategory = new HierarchyCategory(parent, category);
		String newCategoryName = category;
		int idx = 0;

		while (!addChildNode(parent, newCategory)) {
			// The rejected node was already attached to parent by its constructor, so it must be
			// detached before the next try.
			newCategory.releaseResources();
			// The names tried are "c", "c1", "c2" and so on.
			newCategoryName = category + ++idx;
			newCategory = new HierarchyCategory(parent, newCategoryName);
		}

		return newCategory;
	}

	/**
	 * Adds the indicated item at the indicated path. Returns null if there is no node at the parent path.
	 * 
	 * @param parentPath
	 * @param item
	 * @param owningRepositoryURL
	 * @throws LibraryException
	 * @throws IOException
	 */
	public HierarchyItem addItem(String parentPath, InventoryItem item, String owningRepositoryURL) throws LibraryException, IOException {
		HierarchyModelNode parent = getNodeAtPath(parentPath);
		if (parent == null)
			return null;

		// A direct map lookup, so a subclass's getNodeAtPath is not triggered. An existing node is
		// reused, and the item argument is then ignored.
		HierarchyItem hItem = (HierarchyItem) nodeMap.get(parentPath + HierarchyModelNode.URL_SEPARATOR + item.getFilename());
		if (hItem == null) {
			hItem = new HierarchyItem(parent, item, owningRepositoryURL);
			addChildNode(parent, hItem);
		}
		
		return hItem;
	}

	/**
	 * Returns the InventoryItems for a model node from the hierarchy.
	 * 
	 * @param node
	 * @return
	 * @throws LibraryException
	 * @throws IOException
	 */
	public List<InventoryItem> getItems(HierarchyModelNode node) throws LibraryException, IOException {
		List<InventoryItem> itemList = new LinkedList<InventoryItem>();

		if (node instanceof HierarchyTopLevelNode) {
			// The root level also lists the library's uncategorized items, ahead of its children.
			itemList.addAll(node.getRoot().getUncategorized());
		}
		// update may return null, and then only the uncategorized items are returned.
		HierarchyModelNode updatedNode = update(node.getPath());
		if (updatedNode != null) {
			for (HierarchyModelNode n : updatedNode.getChildren()) {
				if (n instanceof HierarchyItem) {
					itemList.add(((HierarchyItem) n).getItem());
				}
			}
			return itemList;
		}
		return itemList;
	}

	/**
	 * Returns all the InventoryItems for a given level of the hierarchy and all of its descendants.
	 * 
	 * @param parent
	 * @return
	 * @throws LibraryException
	 * @throws IOException
	 */
	public List<InventoryItem> getAllItems(HierarchyModelNode parent) throws LibraryException, IOException {
		List<InventoryItem> itemList = new LinkedList<InventoryItem>();

		if (parent instanceof HierarchyTopLevelNode) {
			itemList.addAll(parent.getRoot().getUncategorized());
		}
		HierarchyModelNode _parent = update(parent.getPath());
		// As in getItems, a null update leaves only the uncategorized items.
		if (_parent == null)
			return itemList;

		for (HierarchyModelNode n : _parent.getChildren()) {
			if (n instanceof HierarchyItem) {
				itemList.add(((HierarchyItem) n).getItem());
			} else if (n instanceof HierarchyCategory) {
				// Categories are visited depth first, each one refreshed through update.
				itemList.addAll(getAllItems(n));
			}
		}
		return itemList;
	}

	/**
	 * Update the specified path
	 * 
	 * @param path
	 * @throws LibraryException
	 * @throws IOException
	 */
	public HierarchyModelNode update(String path) throws LibraryException, IOException {
		// The base class only looks the path up. Subclasses may refresh it.
		return getNodeAtPath(path);
	}

	/**
	 * Update the hierarchy to match a given model. This will traverse the specified path hierarchy and propagate and structure that exists
	 * below the specified point in the model hierarchy. Items under the specified point must be InventoryItems that already exist somewhere
	 * (i.e. in the contents map), otherwise they will be removed. Structure below the specified point in the model will be updated. Items
	 * from above this level that are referenced below are not updated as they are assumed to already be in the heirarchy somewhere.
	 * 
	 * @param leaderModel
	 * @param path
	 * @return
	 * @throws IOException
	 * @throws LibraryException
	 */
	public boolean synchronize(HierarchyManager leaderModel, String path) throws LibraryException, IOException {
		HierarchyModelNode startNode = leaderModel.getNodeAtPath(path);

		if (startNode != null) {
			HierarchyModelNode thisNode = getNodeAtPath(path);
			if (thisNode != null) {
				// Having the path counts as synchronized. Contents are not compared.
				return true; // models are already synchronized because this path exists in both models
			}
			String parentPath = getParentPath(path);
			if (parentPath == null) {
				return false;
			}
			// Ancestors are created first. The root exists in both models, so the recursion stops
			// there at the latest.
			if (!synchronize(leaderModel, parentPath)) {
				return false;
			}

			HierarchyModelNode parent = getNodeAtPath(parentPath);
			if (parent != null) {
				if (startNode instanceof HierarchyCategory) {
					createNewCategory(parent, ((HierarchyCategory) startNode).getCategory());
					return true;

				} else if (startNode instanceof HierarchyItem) {
					InventoryItem item = ((HierarchyItem) startNode).getItem();
					if (item != null) {
						// The item is looked up by filename in this model's library. The leader's
						// item object is not reused, and if it is absent the result is false.
						InventoryItem _item = parent.getRoot().getInventoryItem(item.getFilename());
						if (_item != null) {
							addItem(parent.getPath(), _item, ((HierarchyItem) startNode).getOwningLibraryURL());
							return true;
						}
					}
				}
			}
			return false;

		} else {
			// delete this node from the target model if it exists there, but not the other model
			HierarchyModelNode doomedNode = getNodeAtPath(path);
			if (doomedNode != null) {
				removeSubTree(doomedNode);
			}

			String parentPath = getParentPath(path);
			if (parentPath != null) {
				synchronize(leaderModel, parentPath);
			}
			return false;
		}
	}

}
