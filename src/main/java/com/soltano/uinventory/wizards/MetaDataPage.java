package com.soltano.uinventory.wizards;

import com.soltano.uinventory.ClientMessages;
import com.soltano.uinventory.content.InventoryItem;
import com.soltano.uinventory.content.TemplateMetaDataComposite;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

/**
 * Provides a wizard page to edit a template’s meta data.
 */
public class MetaDataPage extends WizardPage {
	private InventoryItem item;
	private TemplateMetaDataComposite metaDataComp;

	private static final String PAGE_ID = "MetaDataPage";

	/**
	 * Default constructor
	 */
	public MetaDataPage(InventoryItem item) {
		super(PAGE_ID);
		this.item = item;
		// Null until createControl runs. The three getters return null before then.
		metaDataComp = null;

		setTitle(ClientMessages.MetaDataWizard_Title);
		setMessage(ClientMessages.MetaDataWizard_Msg);
	} // MetaDataPage

	/**
	 * Get the tags for a template
	 * 
	 * @return
	 */
	public String getTags() {
		// Null when the page's controls haven't been created.
		String tags = null;

		if (metaDataComp != null) {
			tags = metaDataComp.getTemplateTags();
		} // if - meta data control
		return tags;
	} // getTags

	/**
	 * Get the description for a template
	 * 
	 * @return
	 */
	public String getDesc() {
		String desc = null;

		if (metaDataComp != null) {
			desc = metaDataComp.getTemplateDesc();
		} // if - meta data control
		return desc;
	} // getDesc

	/**
	 * Get the author of a template
	 * 
	 * @return
	 */
	public String getAuthor() {
		String author = null;

		if (metaDataComp != null) {
			author = metaDataComp.getTemplateAuthor();
		} // if - meta data control
		return author;
	} // getAuthor

	/**
	 * Creates the SWT controls for this workbench wizard page.
	 * 
	 * @param composite
	 *            the parent control
	 */
	public void createControl(Composite composite) {
		// The metadata controls are built directly in the container passed in.
		metaDataComp = new TemplateMetaDataComposite(composite, item);

		setControl(metaDataComp);
	} // createControl

} // MetaDataPage
