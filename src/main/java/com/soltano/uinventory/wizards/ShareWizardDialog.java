package com.soltano.uinventory.wizards;

import com.soltano.uinventory.hierarchy.HierarchyModelNode;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Subclass of WizardDialog that replaces the "Back", "Next", and "Finish"
 * buttons with "Share", "Apply to all", and "Cancel" buttons.
 */
public class ShareWizardDialog extends WizardDialog {
	/*
	 * The shared button id 
	 */
	public static final int SHARE_ID = IDialogConstants.CLIENT_ID + 1; 
	/*
	 * The shared button label
	 */
	private static final String SHARE_LABEL = "Share"; //$NON-NLS-1$
	/*
	 * The apply to all button id 
	 */
	public static final int APPLY_TO_ALL_ID = IDialogConstants.CLIENT_ID + 2;
	/*
	 * The apply to all button label
	 */
	private static final String APPLY_TO_ALL_LABEL = "Apply to all"; //$NON-NLS-1$
	
	/*
	 * The buttons in the dialog
	 */
	private Button shareButton;
	private Button applyToAllButton;
	private Button cancelButton;

	/**
	 * Create a ShareWizardDialog with the specified parent and wizard.
	 * 
	 * @param parent parent shell
	 * @param wizard the wizard shown in this dialog
	 */
	public ShareWizardDialog(Shell parent, IWizard wizard) {
		super(parent, wizard);
	}

	@Override
	public void updateButtons() {
		IWizardPage currentPage = getCurrentPage();
		// There is no page yet while the dialog is being set up.
		if (currentPage == null)
			return;
		// Both buttons follow page completeness, since Share can also finish the wizard.
		boolean pageComplete = currentPage.isPageComplete();
		shareButton.setEnabled(pageComplete);
		applyToAllButton.setEnabled(pageComplete);
		if (pageComplete)
			getShell().setDefaultButton(shareButton);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// The superclass handles only the standard wizard button ids; SHARE_ID and APPLY_TO_ALL_ID
		// sit above CLIENT_ID, so they reach only the branches below.
		super.buttonPressed(buttonId);
		if (buttonId == APPLY_TO_ALL_ID) {
			// Exit the wizard, using the selected category as the batch share category
			IWizard wizard = getWizard();
		    if (wizard instanceof ShareWizard) {
		    	IWizardPage currentPage = getCurrentPage();
				// Apply to all does nothing on any page other than the category selection page.
				if(currentPage instanceof CategorySelectionPage) {
					HierarchyModelNode selectedCategory = ((CategorySelectionPage)currentPage).getSelectedCategory();
					((ShareWizard)wizard).setBatchShareCategory(selectedCategory);																		
					finishPressed();
				}
		    }
		} else if (buttonId == SHARE_ID) {
			// Advance to the next page or exit the wizard 
			IWizardPage currentPage = getCurrentPage();
			if (currentPage == null)
				return;
			// A page that cannot flip to a next page is treated as the last one, so Share finishes
			// the wizard there.
			if (!currentPage.canFlipToNextPage()) {
				finishPressed(); 
			} else {
				IWizardPage nextPage = currentPage.getNextPage();
				// A null next page leaves the dialog on the current page.
				if (nextPage == null) {
					return;
				}
				showPage(nextPage);
			}
		}
	}

	protected void createButtonsForButtonBar(Composite parent) {
		((GridLayout)parent.getLayout()).makeColumnsEqualWidth = false;
		// create a "Share" button to replace the "Next" button
		shareButton = createButton(parent, SHARE_ID, SHARE_LABEL, true);
		// create a "Apply to all" button to replace the "Finish" button
		applyToAllButton = createButton(parent, APPLY_TO_ALL_ID, APPLY_TO_ALL_LABEL, false);
		cancelButton = createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				cancelPressed();
			}
		});      
	}
}
