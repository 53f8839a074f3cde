/*
 * Shares each selected inventory item into a remote library category, with one category page per
 * item. On finish every page is handled in turn: the home and project library hierarchies are
 * synchronized for the category path, the item is checked in to the remote library and committed,
 * and tree entries are added in the remote, home and project hierarchies. A failure on one page is
 * logged and shown on that page, and the loop goes on to the next.
 */
package com.soltano.uinventory.wizards;

import com.soltano.core.util.SoltanoLogger;
import com.soltano.uinventory.ClientMessages;
import com.soltano.uinventory.content.InventoryItem;
import com.soltano.uinventory.hierarchy.HierarchyModelNode;
import com.soltano.uinventory.library.Library;
import com.soltano.uinventory.library.LibraryException;
import com.soltano.uinventory.library.LibraryManager;
import com.soltano.uinventory.library.LibraryUtilities;
import com.soltano.uinventory.library.ProjectLibrary;
import com.soltano.uinventory.library.RemoteLibrary;

import java.io.IOException;
import java.util.List;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;

/**
 * Provides a wizard to share a list of inventory items.
 */
public class ShareWizard extends Wizard {
	private List<InventoryItem> selectedItems;
	private String templateType;
	/**
	 * When set, it overrides every page's own selection in performFinish.
	 */
	private HierarchyModelNode batchShareCategory; // batch
	private Exception excp;

	/**
	 * Default constructor
	 */
	public ShareWizard(List<InventoryItem> selectedItems, String templateType) {
		this.selectedItems = selectedItems;
		this.templateType = templateType;
		this.batchShareCategory = null;
		setWindowTitle(ClientMessages.ShareWizard_ShellTitle.replaceAll(ClientMessages.TEMPLATE, templateType));
	} // ShareWizard

	/**
	 * Loop through all items to share
	 */
	public void addPages() {
		WizardPage page = null;
		// An empty list adds no pages. CategorySelectionPage numbers its name from a static
		// counter, so each page here gets a distinct name.
		for (InventoryItem item : selectedItems) {
			page = new CategorySelectionPage(
					LibraryManager.getInstance().getRemoteLibraries(), item);

			page.setTitle(ClientMessages.ShareWizard_Title.replaceAll(ClientMessages.TEMPLATE, templateType));
			page.setMessage(ClientMessages.ShareWizard_Msg.replaceAll(ClientMessages.TEMPLATE, templateType));
			addPage(page); // add this page
		} // forEach - item
	} // addPages

	public boolean performFinish() {
		boolean success = true;
		// Cleared on each run so a retry does not report an earlier failure; after the loop it
		// holds the last exception caught.
		excp = null;

		for (IWizardPage iPage : getPages()) {
			if (iPage instanceof CategorySelectionPage) {
				CategorySelectionPage page = (CategorySelectionPage) iPage;
				HierarchyModelNode cat = null;

				if (batchShareCategory != null) { // batch
					cat = batchShareCategory;
				} else { // elements
					cat = page.getSelectedCategory();
				} // if

				// The cast assumes the chosen node's root is a remote library, since the pages
				// show only remote libraries.
				RemoteLibrary remoteLibrary = (RemoteLibrary) cat.getRoot();
				Library homeLibrary = LibraryManager.getInstance().getLibrary(
						"Home Library");

				ProjectLibrary projectLibrary = LibraryManager.getInstance()
						.getActiveProjectLibrary();
				try {
					String categoryPath = cat.getPath();

					// Home is brought up to date from remote before project copies from home, so
					// the path exists at each level before items are added.
					homeLibrary.getHierarchyManager().synchronize(
							remoteLibrary.getHierarchyManager(), categoryPath);
					projectLibrary.getHierarchyManager().synchronize(
							homeLibrary.getHierarchyManager(), categoryPath);
					// checkin returns a separate item; that one goes into the remote contents and
					// tree, while the commit and the home and project entries use the page's
					// original item.
					InventoryItem checkedInItem = page
							.getItem().checkin(remoteLibrary, cat.getPath());
					remoteLibrary.addItemToContents(checkedInItem);
					LibraryUtilities.commitResources(remoteLibrary, categoryPath,
							page.getItem());

					// The path of the new remote tree node is stored on the checked-in item.
					checkedInItem.categorize(remoteLibrary.getHierarchyManager()
							.addItem(categoryPath, checkedInItem,
									remoteLibrary.getLibURL().toString()).getPath()); // add entry in tree

					homeLibrary.getHierarchyManager().addItem(categoryPath,
							page.getItem(), remoteLibrary.getLibURL().toString());
					projectLibrary.getHierarchyManager().addItem(categoryPath,
							page.getItem(), remoteLibrary.getLibURL().toString());
				} catch (LibraryException e) {
					SoltanoLogger.error("com.soltano.uinventory", e.getMessage(), e); // log
					page.setErrorMessage(e.getMessage()); // indicate error
					excp = e;
					success = false;
				} catch (IOException ex) {
					SoltanoLogger.error("com.soltano.uinventory", ex.getMessage(), ex); // log
					page.setErrorMessage(ex.getMessage()); // indicate error
					excp = ex;
					success = false;
				} // try - item
			} // if
		} // for

		// False if any page failed, even when other pages succeeded.
		return success;
	} // performFinish

	/**
	 * Must be called before finish to take effect.
	 */
	public void setBatchShareCategory(HierarchyModelNode selectedCat) {
		batchShareCategory = selectedCat;
	} // setBatchShareCategory

	public Exception getExceptionStatus() {
		return excp;
	} // getExceptionStatus

} // ShareWizard
