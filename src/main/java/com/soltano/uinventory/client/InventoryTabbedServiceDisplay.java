package com.soltano.uinventory.client;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

public class InventoryTabbedServiceDisplay {
	
	/**
	 * Must run on the UI thread with an active shell. It adds a two-tab folder to that shell and
	 * opens it.
	 */
	public InventoryTabbedServiceDisplay() {
		
		//first, get the active shell

		Shell shell = Display.getCurrent().getActiveShell();
		
		//create a tabfolder
		
		TabFolder folder = new TabFolder(shell, SWT.TOP);
		
		//add button to tab #1
		
		Button button = new Button(folder, SWT.NONE);
		button.setText("This is a button.");
		
		//create a tab item
		
		TabItem item = new TabItem(folder, SWT.NONE);
		item.setText("item #1");
		item.setControl(button);
		
		//add text control to tab item #2
		
		Text text = new Text(folder, SWT.MULTI);
		text.setText("This is a text control.");
		
		//create tab item #2
		
		item = new TabItem(folder, SWT.NONE);
		item.setText("item #2");
		item.setControl(text);

		shell.open();
	}
	
	

}
