/*
 * Opens the inventory dialog from an editor action: the workbench hands in the current editor
 * through setActiveEditor, and run builds an InventoryClient on the active window's shell with
 * that editor and, for a UDTEditor, its domain's palette root.
 */
package com.soltano.uinventory;

import com.soltano.udt.editor.UDTEditor;
import com.soltano.udt.palette.UDTPaletteRoot;
import com.soltano.uinventory.client.InventoryClient;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class BrowseCompositesAction implements IEditorActionDelegate {

	public static final String 	ID = "com.soltano.uinventory.BrowseCompositesAction";
	private IEditorPart activeEditor;
	
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		activeEditor = targetEditor;
	}

	public void run(IAction action) {
		UDTPaletteRoot projectPalette = null;
		// The instanceof test is false for null and for any other editor type, so in those cases
		// the dialog receives a null palette.
		if (activeEditor instanceof UDTEditor) {
			projectPalette = ((UDTEditor)activeEditor).getDomain().getPaletteRoot(null);
		}
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		Shell shell = window.getShell();
		InventoryClient dlg = new InventoryClient(shell, activeEditor, projectPalette);
		dlg.open();
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

}
