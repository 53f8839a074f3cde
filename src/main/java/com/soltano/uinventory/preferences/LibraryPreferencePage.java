/*
 * Shows a preference page with one directory field, saved under the key "pathPreference" in the
 * plugin's preference store, and a fixed note below it. When OK is pressed, the superclass stores
 * the field values first. Only if that succeeds is the user library created through the
 * LibraryManager singleton.
 */
package com.soltano.uinventory.preferences;

import com.soltano.uinventory.library.LibraryManager;

import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * LibraryPreferencePage allows users to specify where the
 * local library directory is located
 */
public class LibraryPreferencePage extends FieldEditorPreferencePage
	implements IWorkbenchPreferencePage {

	
	private DirectoryFieldEditor directoryFieldEditor;
	
	
	public LibraryPreferencePage() {
		// GRID lays out each field editor's label and control in aligned columns.
		super(FieldEditorPreferencePage.GRID);
		
		// Set the preference store for the preference page.
		setPreferenceStore(com.soltano.uinventory.Activator.getDefault().getPreferenceStore());
		setDescription("The local library directory preference. ");
	}
	
	@Override
	public void createFieldEditors() {
		// The ampersand marks D as the label's keyboard mnemonic.
		this.directoryFieldEditor = new DirectoryFieldEditor("pathPreference", 
											"&Directory preference:", getFieldEditorParent());
		this.addField(directoryFieldEditor);
		
		
		// Create note composite
		createNoteComposite(getFont(), getFieldEditorParent(), "Note:", 
			"Changing the location of your \nlocal library is only allowed if \nthe local library has not yet \nbeen created.  ");
		
	}

	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);
	}

	@Override
	public void init(IWorkbench workbench) {
	}
	
	
	@Override
	public boolean performOk() {
		// Returning false here makes the dialog stay open, and no library is created.
		if (!super.performOk()) {
			return false;
		}
		
		// Runs only after the superclass has accepted the field values.
		LibraryManager.getInstance().createUserLibrary();
	
		return true;
	}
	
}
