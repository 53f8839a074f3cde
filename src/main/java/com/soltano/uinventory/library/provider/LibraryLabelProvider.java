/*
 * Supplies the tree's labels and icons. Top-level nodes show their library's name and an icon
 * chosen by library type, categories show their category string, and anything else reads "unknown"
 * with no icon. The four images are fetched once, when each provider instance is built.
 */
package com.soltano.uinventory.library.provider;

import com.soltano.uinventory.hierarchy.HierarchyCategory;
import com.soltano.uinventory.hierarchy.HierarchyTopLevelNode;
import com.soltano.uinventory.images.InventoryImages;
import com.soltano.uinventory.library.Library;
import com.soltano.uinventory.library.ProjectLibrary;
import com.soltano.uinventory.library.RemoteLibrary;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class LibraryLabelProvider extends LabelProvider {

	Image projectFolder = InventoryImages.getImage("FOLDER_PROJECT");
	Image localFolder = InventoryImages.getImage("FOLDER_LOCAL");
	Image remoteFolder = InventoryImages.getImage("REMOTE_PROJECT");
	Image remoteDisabled = InventoryImages.getImage("REMOTE_DISABLED");

	@Override
	public String getText(Object obj) {
		String text = "unknown";
		if(obj instanceof HierarchyTopLevelNode) {
			text = ((HierarchyTopLevelNode)obj).getRoot().getLibName();
		}else if (obj instanceof HierarchyCategory) {
			text = ((HierarchyCategory)obj).getCategory();
		}
		return text;
	}

	@Override
	public Image getImage(Object obj) {
		if (obj instanceof HierarchyTopLevelNode) {
			Library l = ((HierarchyTopLevelNode)obj).getRoot();
			// Remote libraries are checked first, and their availability picks between the normal
			// and disabled remote icons.
			if(l instanceof RemoteLibrary) {
				if(((RemoteLibrary) l).isAvailable()) {
					return remoteFolder;
				} else {
					return remoteDisabled;
				}
			} else if (l instanceof ProjectLibrary) {
				return projectFolder;
			} else {
				// Any library that is neither remote nor project-bound gets the local folder icon.
				return localFolder;
			}
		} else {
			return null;
		}
	}
}
