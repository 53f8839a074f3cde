package com.soltano.uinventory.wizards;

import com.soltano.core.util.SoltanoLogger;
import com.soltano.uinventory.ClientMessages;
import com.soltano.uinventory.content.InventoryItem;
import com.soltano.uinventory.library.LibraryContentModel;

import org.eclipse.jface.wizard.Wizard;

/**
 * Provides a wizard to edit a inventory template’s meta data.
 */
public class CompositeMetaDataWizard extends Wizard {
	private InventoryItem item;
	private MetaDataPage editPage;

	/**
	 * Default constructor
	 */
	public CompositeMetaDataWizard(InventoryItem item, String templateType) {
		this.item = item;
		// replaceAll reads TEMPLATE as a regex and templateType as a replacement string, so a '$'
		// or '\' in templateType is interpreted rather than copied.
		setWindowTitle(ClientMessages.MetaDataWizard_ShellTitle.replaceAll(ClientMessages.TEMPLATE, templateType));
	} // CompositeMetaDataWizard

	public void addPages() {
		super.addPages();

		try {
			editPage = new MetaDataPage(item);
			addPage(editPage);
		} catch (Exception e) {
			// A failure is only logged. The wizard then has no page and editPage stays null.
			SoltanoLogger.error("com.soltano.uinventory", e.getMessage(), e);
		} // try

	} // addPages

	public boolean performFinish() {
		boolean success = false;

		try {
			// If editPage is null, the NullPointerException lands in the catch below, finish
			// returns false and the dialog stays open.
			String tags = editPage.getTags();
			String desc = editPage.getDesc();
			String author = editPage.getAuthor();
			LibraryContentModel libraryContentModel = new LibraryContentModel();
			libraryContentModel.updateCompositeMetaData(item, author, tags, desc);
			success = true;
		} catch (Exception e) {
			SoltanoLogger.error("com.soltano.uinventory", e.getMessage(), e); // log
			// The dialog stays open and tells why nothing was saved.
			if (editPage != null)
				editPage.setErrorMessage("The information could not be saved: " + e.getMessage()); // over-ride message
		} // try

		return success;
	} // performFinish

} // class CompositeMetaDataWizard
