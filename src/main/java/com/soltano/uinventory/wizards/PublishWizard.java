/*
 * Sets up a single-page wizard where the user picks a category in the tree of remote libraries,
 * with titles filled in from the template type. performFinish accepts without doing any work,
 * leaving the choice on the page. updatePaletteEntry points a palette composite entry at a new
 * URL.
 */
package com.soltano.uinventory.wizards;

import com.soltano.udt.palette.UDTPaletteRoot;
import com.soltano.udt.palette.tool.CompositeCreationEntry;
import com.soltano.uinventory.ClientMessages;
import com.soltano.uinventory.library.LibraryManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Set;

import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IEditorPart;

/**
 * Provides a wizard to publish a inventory template.
 */
public class PublishWizard extends Wizard {
	private CategorySelectionPage page;
	private Set<String> selectedComposites;
	private Exception excp;
	private UDTPaletteRoot palette = null;
	private IEditorPart editor = null;
	private String templateType;

	/**
	 * Default constructor
	 */
	public PublishWizard(Set<String> selectedComposites,
			String templateType, IEditorPart editor, UDTPaletteRoot palette){
		this.selectedComposites = selectedComposites;
		this.templateType = templateType;
		this.editor = editor;
		this.palette = palette;
		init();
	} // PublishWizard

	private void init(){
		setWindowTitle(ClientMessages.PublishWizard_ShellTitle.replaceAll(ClientMessages.TEMPLATE, templateType));
	} // init

	public void addPages() {
		super.addPages();
		// create hierarchy tree
		page = new CategorySelectionPage(
				LibraryManager.getInstance().getRemoteLibraries(), null);
		// replaceAll treats the placeholder as a regular expression and the template type as a
		// replacement string, in which backslash and dollar signs are special.
		page.setTitle(ClientMessages.PublishWizard_Title.replaceAll(ClientMessages.TEMPLATE, templateType));
		page.setMessage(ClientMessages.PublishWizard_Msg.replaceAll(ClientMessages.TEMPLATE, templateType));
		addPage(page); // add a page
	} // addPages

	public boolean performFinish() {
		return true;
	} // performFinish

	public void updatePaletteEntry( URL oldUrl, URL newUrl ) throws MalformedURLException {
		String oldUrlString = oldUrl.toString();
		String newUrlString = newUrl.toString();
		
		// Entries are keyed by URL string; a null result or a non-composite entry fails the
		// instanceof test and nothing changes.
		PaletteEntry entry = palette.getCompositeEntry( oldUrlString );
		if( entry instanceof CompositeCreationEntry ) {
			CompositeCreationEntry ccEntry = (CompositeCreationEntry) entry;
			// Both the factory location and the id move to the new URL, so the next lookup by
			// newUrlString finds this entry.
			ccEntry.getFactory().setLocation( newUrl );
			ccEntry.setId( newUrlString );
		}
	} // updatePaletteEntry

	public Exception getExceptionStatus() {
		return excp;
	} // getExceptionStatus

} // class PublishWizard
