package com.soltano.uinventory.client;

import com.soltano.udt.palette.UDTPaletteRoot;
import com.soltano.udt.palette.resource.RepositoryManager;
import com.soltano.uinventory.ClientMessages;
import com.soltano.uinventory.content.InventoryItem;
import com.soltano.uinventory.content.InventoryService;
import com.soltano.uinventory.library.HomeLibrary;
import com.soltano.uinventory.library.LibraryContentModel;
import com.soltano.uinventory.library.LibraryManager;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;

/**
 * Dialog hosting the inventory browser with a single Close button. Service items in the home
 * library are removed whenever its shell closes.
 */
public class InventoryClient extends TitleAreaDialog {
	private LibraryContentModel client;
	private InventoryClientComposite clientComposite;
	private UDTPaletteRoot palette = null;
	private IEditorPart editor = null;
	

	public InventoryClient(Shell shell, IEditorPart editor) {
		// Without a palette, the browser composite is built with a null palette.
		this(shell, editor, null);
	}
	
	public InventoryClient(Shell shell, IEditorPart editor, UDTPaletteRoot palette) {
		super(shell);
		client = new LibraryContentModel();
		this.editor = editor;
		this.palette = palette;
	}

	protected Control createDialogArea(Composite parent) {
		clientComposite = new InventoryClientComposite(parent, this, editor, palette);

		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Lower bounds for the browser area. open() packs the shell and then keeps that packed
		// size as its minimum.
		data.minimumHeight = 550;
		data.minimumWidth = 700;
		clientComposite.setLayoutData(data);
		// be sure we remove all generic services and strike iron services in the inventory repo when the 
		// browser has been closed so that they don't show up the next time we open the browser
		getShell().addListener(SWT.Close, new Listener() {
          public void handleEvent(Event event) {
          	removeServicesItems();
          }
		});
		return clientComposite;
	}

	
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, false);
	}

	protected void buttonPressed(int buttonId) {
		// Close closes the shell as its close box does, so the service items are removed too; any
		// other id gets the default handling.
		if (buttonId == IDialogConstants.CLOSE_ID) 
			getShell().close();
		else
			super.buttonPressed(buttonId);
	}
	
	
	private void removeServicesItems() {
		// remove all the services (generic AND Strike Iron) in the inventory repo when browser have been closed
		try {
    	// The home library is looked up by the name "Home Library". Any failure, such as a missing
    	// library or a failed cast, is printed and ignored, so closing still goes ahead.
    	String homeURL = RepositoryManager.getInstance().getRepositoryInterface().getLibraryURL("Home Library").toString();
    	HomeLibrary homeLibrary = (HomeLibrary) LibraryManager.getInstance().getLibraryByURL(homeURL);
    	for (InventoryItem item : homeLibrary.getContents()) {
    			if (item instanceof InventoryService) {
    				homeLibrary.deleteItem(item);
    			}
    	}	
			
		} catch (Exception e) {e.printStackTrace();}
	}

	/**
	 * Open method redefined so the shell is packed to its preferred size,
	 * cannot be shrunk below it, and is centered over its parent.
	 */
	public int open() {
		// The shell is only built, sized and positioned on the first open or after it was
		// disposed. The titles below are set on every open.
		if (getShell() == null || getShell().isDisposed()) {
			setShellStyle(getShellStyle() | SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM | SWT.RESIZE);
			create();
			setMessage(null);
			setErrorMessage(null);
			getShell().pack();
			// keep the packed size as the minimum size
  			getShell().setMinimumSize(getShell().getSize());
			
			// center it
  		Rectangle p = getParentShell().getBounds();
			Rectangle p2 = getShell().getBounds();
  		// For example, a parent at x=100 with width 1000 and a dialog 700 wide gives x = 150 + 100
  		// = 250. The result is left of the parent when the dialog is wider than the parent.
  		int x = (p.width - p2.width) / 2 + p.x;
  		int y = (p.height - p2.height) / 2 + p.y;
  		getShell().setLocation(x, y);
		}

 		// replaceAll treats TEMPLATE as a regular expression and gives '$' and '\' in the
 		// replacement special meaning.
 		getShell().setText(ClientMessages.ClientBrowser_ShellTitle.replaceAll(ClientMessages.TEMPLATE, ClientMessages.ClientBrowser_Composite));
		setMessage(ClientMessages.ClientBrowser_Welcome_Msg.replaceAll(ClientMessages.TEMPLATE, ClientMessages.ClientBrowser_Composite));
 		setTitle(ClientMessages.ClientBrowser_Welcome_DialogTitle.replaceAll(ClientMessages.TEMPLATE, ClientMessages.ClientBrowser_Composite));
		
		return super.open();
	}

	
	
}
