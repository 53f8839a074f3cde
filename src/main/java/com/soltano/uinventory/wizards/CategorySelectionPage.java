package com.soltano.uinventory.wizards;

import com.soltano.uinventory.client.IContentDisplay;
import com.soltano.uinventory.client.LibraryTreeComposite;
import com.soltano.uinventory.content.InventoryItem;
import com.soltano.uinventory.hierarchy.HierarchyModelNode;
import com.soltano.uinventory.library.Library;

import java.util.List;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Provides a wizard page to select a category
 */
public class CategorySelectionPage extends WizardPage implements IContentDisplay {
	private LibraryTreeComposite libraryTree;
	private final List<Library> libraries;
	private final InventoryItem item;

    private static final String PAGE_ID = "CategorySelectionPage";
    /**
     * Shared by every instance and never reset, so each page gets a distinct name such as
     * "CategorySelectionPage0", then "CategorySelectionPage1". This lets ShareWizard add several
     * of these pages to one wizard.
     */
    private static int pageNum = 0;
    
	/**
	 * Default constructor
	 */
	public CategorySelectionPage(List<Library> libraries, InventoryItem item) {
		super(PAGE_ID + pageNum);
    	pageNum++;
		// Stays null until createControl runs, so getSelectedCategory must not be called before
		// then.
		this.libraryTree = null;
		this.libraries = libraries;
		this.item = item;
		// The page becomes complete only through updateContentDisplay.
		setPageComplete(false);
	} // CategorySelectionPage

	public void createControl(Composite parent) {
		GridLayout gridLayout;
		GridData gridData;
		GridData layoutData;
		GridData treeLayoutData;
		Composite onePage = new Composite(parent, SWT.NONE);
		gridLayout = new GridLayout(2, false);
		gridLayout.makeColumnsEqualWidth = false;
		gridLayout.horizontalSpacing = 5;
		gridLayout.verticalSpacing = 5;
		onePage.setLayout(gridLayout);

		layoutData = new GridData(SWT.FILL, SWT.FILL, true, false);
		treeLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true);

		gridData = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		gridData.grabExcessHorizontalSpace = false;

		Label label = new Label(onePage, SWT.NONE);
		// item is dereferenced here and below, so createControl needs a non-null item.
		label.setText("uInventory Item: " + item.getAlias());
		label.setLayoutData(layoutData);

		// This empty label fills the second column of the first row, which places the tree in the
		// first column of the next row with the image beside it.
		label = new Label(onePage, SWT.NONE);
		label.setLayoutData(layoutData);
		libraryTree = new LibraryTreeComposite(onePage, SWT.BORDER, this, libraries);
		libraryTree.setLayoutData(treeLayoutData);
		label = new Label(onePage, SWT.NONE);
		label.setLayoutData(gridData);
		label.setImage(item.getBrowseImage());

		setControl(onePage);
	} // createControl

	/**
	 * Returns the selected category (if any). If none is returned, then it is
	 * null.
	 * 
	 * @return Category
	 */
	public HierarchyModelNode getSelectedCategory() {
		return libraryTree.getSelectedNode();
	} // getSelectedCategory

	/**
	 * Return the inventory item whose origin will be set
	 * 
	 * @return
	 */
	public InventoryItem getItem() {
		return item;
	} // getItem

	/**
	 * Enabled the done button if this page is complete.
	 */
	public void setPageComplete(boolean complete) {
		super.setPageComplete(complete);
	} // setPageComplete

	/**
	 * Marks the page complete once the tree selection changes.
	 */
	public void updateContentDisplay(HierarchyModelNode node) {
		// Any notification, even one with a null node, marks the page complete, and nothing marks
		// it incomplete again.
		setPageComplete(true);
	} // updateContentDisplay

} // CategorySelectionPage
