package com.soltano.uinventory.client;

import com.soltano.core.util.SoltanoLogger;
import com.soltano.core.util.workbench.InventoryHelper;
import com.soltano.core.util.workbench.WorkbenchHelper;
import com.soltano.dom.exception.ModelException;
import com.soltano.dom.uiml.parser.UIMLParser;
import com.soltano.licencing.Licensor;
import com.soltano.licencing.exception.CompoundLicenseException;
import com.soltano.licencing.exception.LicenseCheckException;
import com.soltano.udt.palette.UDTPaletteRoot;
import com.soltano.udt.palette.resource.RepositoryManager;
import com.soltano.uinventory.ClientMessages;
import com.soltano.uinventory.content.InventoryBehavior;
import com.soltano.uinventory.content.InventoryComposite;
import com.soltano.uinventory.content.InventoryItem;
import com.soltano.uinventory.content.InventoryService;
import com.soltano.uinventory.content.InventoryStyle;
import com.soltano.uinventory.dialog.DeleteCompositeDialog;
import com.soltano.uinventory.dialog.ItemPreviewDialog;
import com.soltano.uinventory.dialog.ItemProgressDialog;
import com.soltano.uinventory.dialog.URLEntryDialog;
import com.soltano.uinventory.hierarchy.HierarchyModelNode;
import com.soltano.uinventory.hierarchy.HierarchyTopLevelNode;
import com.soltano.uinventory.images.InventoryImages;
import com.soltano.uinventory.library.SoltanoLibrary;
import com.soltano.uinventory.library.HomeLibrary;
import com.soltano.uinventory.library.Library;
import com.soltano.uinventory.library.LibraryException;
import com.soltano.uinventory.library.LibraryManager;
import com.soltano.uinventory.library.LibraryUtilities;
import com.soltano.uinventory.library.ProjectLibrary;
import com.soltano.uinventory.library.RemoteLibrary;
import com.soltano.uinventory.searchengine.SearchEngineException;
import com.soltano.uinventory.strikeiron.content.StrikeIronMPAPI;
import com.soltano.uinventory.wizards.AddLibraryWizard;
import com.soltano.uinventory.wizards.CompositeMetaDataWizard;
import com.soltano.uinventory.wizards.PublishWizard;
import com.soltano.uinventory.wizards.ShareWizard;
import com.soltano.uinventory.wizards.ShareWizardDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IEditorPart;

/**
 * This class is the implementation of the inventory dialog design page for the
 * inventory client.
 */
public class InventoryClientComposite extends Composite implements IContentDisplay
{

	/**
	 * Keys for the switch in setDialogMessage; each one selects a title, message, image and
	 * logging combination, so the values only need to stay distinct.
	 */
	private static final int CHECKOUT_FAILURE_MSG_CODE = 1;
	private static final int CHECKOUT_SUCCESS_MSG_CODE = 2;
	private static final int SHARE_FAILURE_MSG_CODE = 3;
	private static final int SHARE_SUCCESS_MSG_CODE = 4;
	private static final int COMMIT_FAILURE_MSG_CODE = 5;
	private static final int COMMIT_SUCCESS_MSG_CODE = 6;
	private static final int DISPLAY_LISTINGS_FAILURE_MSG_CODE = 7;
	private static final int ALREADY_SHARED_MSG_CODE = 8;
	private static final int ALREADY_CHECKEDOUT_MSG_CODE = 9;
	private static final int COPY_FAILURE_MSG_CODE = 10;
	private static final int DELETE_FAILURE_MSG_CODE = 11;
	private static final int DELETE_LIBRARY_FAILURE_MSG_CODE = 12;

	/**
	 * Captions of the two tabs in repositoryViews. setClientMode and ViewSelectionListener compare
	 * the selected tab's text with these to tell which tree is showing, so a caption and its
	 * comparisons must change together.
	 */
	private static final String REPOSITORY_TREE_NAME = "Repository View";
	private static final String PROJECT_TREE_NAME = "Project View";

	/**
	 * Source names given to ServiceCreator and to InventoryService.getServicesBySource.
	 * selectionListener compares service tab captions with them, so the literal captions set in
	 * showGenericSrevices and showStrikeIron must stay equal to these values.
	 */
	public static final String STRIKEIRON_STRING = "StrikeIron";
	public static final String GENERIC_SERVICE_STRING = "Generic";

	/**
	 * Obtained once in the constructor; supplies the repository list, the active project library
	 * and the home library used for checkout.
	 */
	private LibraryManager libManager;
	/**
	 * Replaced by updateContentType and by both show methods each time the tab folder is rebuilt;
	 * every handler reads the selection from whichever manager was built last.
	 */
	private InventoryContentsDisplayManager browserDisplay;
	/**
	 * Zero-margin single-column layout built in createContentDisplay; contentParentComposite and
	 * every tab folder that createTabFolder creates use this same instance.
	 */
	private GridLayout gridLayout;
	/**
	 * Disposed and rebuilt by clearTabs right after the new tab folder, which keeps it as the last
	 * row of contentParentComposite.
	 */
	private Composite legend;
	/**
	 * Null until createContentDisplay runs; getContentType checks for that because the toolbar
	 * texts are built before this combo exists.
	 */
	private Combo viewSelector;

	// Sets handle back to the dialog container
	private InventoryClient dialog;

	// Actions
	private ToolItem itemCopyToLibrary, itemDelete, itemEditInformation, itemPreview, itemAddLibrary, itemRemoveLibrary, itemShare,
			itemCheckout, itemUpdate;

	private Text searchField;

	private Button setSearchFilterBtn, clearSearchFilterBtn;

	/**
	 * Sash Form holding the repository trees and the item selection lists and previews
	 */
	private SashForm sashForm = null;

	// For repository tree selector
	private TabFolder repositoryViews = null;
	/**
	 * One tree per tab of repositoryViews; the repository tree lists all repositories and the
	 * project tree lists only the active project library, when there is one.
	 */
	private LibraryTreeComposite repositoryTreeComposite = null;
	private LibraryTreeComposite projectTreeComposite = null;
	/**
	 * Set only by updateContentDisplay(HierarchyModelNode). Its getRoot() decides which buttons
	 * setClientMode enables and which library delete, edit and checkout act on, so those paths
	 * expect it to be non-null.
	 */
	private HierarchyModelNode currentlySelectedNode;

	// Parent compositions for the item list display
	private Composite contentParentComposite = null;

	private Composite toolbarParentComposite = null; // Parent for toolbar buttons

	/**
	 * Two-column grid that holds the toolbar row, the search bar row and the sash.
	 */
	private Composite parentComposite = null; // Parent for all children

	/**
	 * Held only to be handed to PublishWizard in copyToLibrary.
	 */
	private UDTPaletteRoot palette = null;
	private IEditorPart editor = null;

	/**
	 * Recreated by every clearTabs call, so code must read this field again rather than keep an
	 * earlier folder.
	 */
	private TabFolder tabFolder = null;

	/**
	 * Caption recorded by selectionListener. updateContentType reads it to choose between the two
	 * service lists; it starts null, and because the comparison calls equals on the constant, null
	 * selects the generic list.
	 */
	private String selectedTabText = null;

	// keep track of whether or not the <generic> services tab is first selected
	private boolean firstGenericDisplay = true;

	/**
	 * Zero until updateContentType first runs, then one of the constants below. selectionListener
	 * compares it with the selected tab to skip rebuilding the view already shown.
	 */
	private int itemType = 0;
	public static int COMPOSITE = 1;
	public static int GENERIC_SERVICE = 2;
	public static int STRIKE_IRON_SERVICE = 3;
	public static int BEHAVIOR = 4;
	public static int STYLES = 5;

	/**
	 * Caches shown by the service tabs. selectionListener loads a list only while it is empty, and
	 * the loaders assign a new list instead of filling the existing one.
	 */
	private ArrayList<InventoryItem> SIServices = new ArrayList<InventoryItem>();
	private ArrayList<InventoryItem> GServices = new ArrayList<InventoryItem>();

	/**
	 * Returns the list object held now; a later getGenericServices assigns a new list, which
	 * earlier callers do not see.
	 */
	public ArrayList<InventoryItem> getGenServices()
	{
		return GServices;
	}

	public ArrayList<InventoryItem> getSIServices()
	{
		return SIServices;
	}

	/**
	 * Retrieves services from Strike Iron and generates them to the hierarchy tree
	 */
	private void getStrikeIronServices()
	{
		// The download writes the item files and refreshes the home library first, so the query by
		// source can see the new items.
		downloadStrikeIronServices();
		SIServices = InventoryService.getServicesBySource(STRIKEIRON_STRING);
	}

	/**
	 * Creates the generic services and generates them to the hierarchy tree
	 */
	private void getGenericServices()
	{
		// Items are written and the home library refreshed before the list is read back by
		// GENERIC_SERVICE_STRING.
		createGenericServices();
		GServices = InventoryService.getServicesBySource(GENERIC_SERVICE_STRING);
	}

	/**
	 * Creates the dialog window's contents
	 * 
	 * @param aParentComposite Parent component for this item
	 * @param anInventoryClient Parent dialog instance
	 */
	public InventoryClientComposite(Composite aParentComposite, InventoryClient anInventoryClient, IEditorPart editor,
			UDTPaletteRoot palette)
	{
		// Field initializers such as actionSelectionListener and selectionListener run between
		// super and the next statement, so they are non-null when initialize attaches them to
		// widgets.
		super(aParentComposite, SWT.NONE);

		this.dialog = anInventoryClient;
		// Must be set before initialize, which reads the repositories and the active project
		// library from it.
		this.libManager = LibraryManager.getInstance();
		this.editor = editor;
		this.palette = palette;

		// Runs last because setClientMode, reached from here, writes to the dialog field.
		initialize();
	}

	/**
	 * Refreshes for the node already stored; the action handlers call this after they change
	 * library contents.
	 */
	public void updateContentDisplay()
	{
		updateContentDisplay(this.currentlySelectedNode);
	}

	/**
	 * Updates the content of the item selection display
	 */
	@Override
	public void updateContentDisplay(HierarchyModelNode currentlySelectedNode)
	{
		// Stored before setClientMode and populateDisplayTable run, because both read the field.
		this.currentlySelectedNode = currentlySelectedNode;

		// Clearing first lets setClientMode disable the selection-dependent buttons while the
		// table is rebuilt.
		this.browserDisplay.clearSelectedItems();

		// setClientMode clears the error message and resets the title and message, so any message
		// set before this call is replaced; the failures caught below are reported after it and
		// stay visible.
		setClientMode();

		Display display = Display.getCurrent();
		Shell shell = getShell();

		// The wait cursor is shown on the shell for the whole repopulation; the finally block
		// restores the arrow cursor on every path.
		shell.setCursor(display.getSystemCursor(SWT.CURSOR_WAIT));

		try
		{
			// The trees are refreshed only once the table has been filled; a LibraryException
			// refreshes the repository tree alone, and any other exception refreshes neither tree.
			this.browserDisplay.populateDisplayTable(currentlySelectedNode);
			this.projectTreeComposite.refresh();
			this.repositoryTreeComposite.refresh();
		}
		catch (LibraryException e)
		{
			this.repositoryTreeComposite.refresh();
			setDialogMessage(DISPLAY_LISTINGS_FAILURE_MSG_CODE, e);
		}
		catch (Exception e)
		{
			setDialogMessage(DISPLAY_LISTINGS_FAILURE_MSG_CODE, e);
		}
		finally
		{
			shell.setCursor(display.getSystemCursor(SWT.CURSOR_ARROW));
		}
	}

	/**
	 * This method initializes the dialog, adding a child composite onto this one and configuring the laying out
	 * it and its descendants
	 */
	private void initialize()
	{
		// The outer grid holds one composite, which fills this control and gets the two-column
		// layout used by the toolbar, search bar and sash.
		setLayout(new GridLayout());
		GridData gdInside = new GridData(SWT.FILL, SWT.FILL, true, true);
		GridLayout layoutInside = new GridLayout();
		layoutInside.numColumns = 2;
		this.parentComposite = new Composite(this, SWT.NONE);
		this.parentComposite.setLayoutData(gdInside);
		this.parentComposite.setLayout(layoutInside);

		// The toolbar is built before the content area, so the getTemplateMessage calls in
		// createToolbar run while viewSelector is still null.
		createToolbar();
		createSearchBar();

		// Creates both trees, the checkout, share and update items, the combo and the tab folder;
		// updateContentType and setClientMode touch all of them, so this must come first.
		createSashForm();

		this.repositoryTreeComposite.initialize(this);
		this.projectTreeComposite.initialize(this);
		// The combo's select(0) in createContentDisplay is programmatic and raises no selection
		// event, so this call builds the first display manager, for composites.
		updateContentType();

		// Starts from the repository tree's selection, which matches the repository tab that was
		// added first.
		updateContentDisplay(this.repositoryTreeComposite.getSelectedNode());

		setClientMode();
	}

	/**
	 * This function sets up the dialog window according to the state it is in
	 */
	public void setClientMode()
	{

		// Clear out the error/info message bar
		this.dialog.setErrorMessage(null);

		// Disable all of the buttons
		this.itemDelete.setEnabled(false);
		// Everything selection-dependent starts disabled, so the branches below only have to turn
		// buttons on.
		this.itemEditInformation.setEnabled(false);
		this.itemPreview.setEnabled(false);
		this.itemCheckout.setEnabled(false);

		// Enable/disable buttons based on context

		Set<InventoryItem> aSet = this.browserDisplay.getSelectedItems();

		// The following conditions check if an item is selected
		if (aSet.size() == 1)
			this.itemPreview.setEnabled(true);

		// Example: two items selected under a ProjectLibrary root with one of them categorized
		// enables share (if licensed), update and delete, while preview and edit stay off because
		// more than one item is selected.
		if (!aSet.isEmpty())
		{
			// The following conditions check if the project view is selected
			if (this.currentlySelectedNode.getRoot() instanceof ProjectLibrary)
			{
				// Share is enabled only when the license check in setItemShareEnablement also
				// passes.
				setItemShareEnablement(true);
				// Update needs at least one categorized item in the selection.
				boolean isUpdateable = false;
				for (InventoryItem item : aSet)
					if (item.isCategorized()) isUpdateable = true;

				if (isUpdateable)
					this.itemUpdate.setEnabled(true);
				else
					this.itemUpdate.setEnabled(false);
			}
			else
			{
				// Under any other root only checkout is turned on here; share and update keep the
				// state set by an earlier call.
				this.itemCheckout.setEnabled(true);
			}
			// Items in a SoltanoLibrary can never be deleted or edited.
			if (!(this.currentlySelectedNode.getRoot() instanceof SoltanoLibrary)) // allow deleting items from anything other than
																					// Soltano libraries
			{
				// Delete is enabled for every root except SoltanoLibrary; edit additionally needs
				// exactly one item and a root that is not a RemoteLibrary.
				this.itemDelete.setEnabled(true);
				if (aSet.size() == 1) // allow editing item information on single items outside remote libraries
					if (!(this.currentlySelectedNode.getRoot() instanceof RemoteLibrary))
					{
						this.itemEditInformation.setEnabled(true);
					}
			}
		}
		else
		{
			setItemShareEnablement(false);
			this.itemUpdate.setEnabled(false);
		}

		// Set title, description, ToolItems
		if (this.repositoryViews.getSelection()[0].getText().equals(PROJECT_TREE_NAME))
		{
			// getTemplateMessage puts the current content type name into the title and message
			// templates.
			this.dialog.setTitle(getTemplateMessage(ClientMessages.ClientBrowser_Project_View_DialogTitle));
			this.dialog.setMessage(getTemplateMessage(ClientMessages.ClientBrowser_Project_View_Message));

			// Copy to library is disabled in both views by this method.
			this.itemCopyToLibrary.setEnabled(false);
			this.itemRemoveLibrary.setEnabled(false);
		}
		else
		// repository view is selected
		{
			this.dialog.setTitle(getTemplateMessage(ClientMessages.ClientBrowser_Repository_View_DialogTitle));
			this.dialog.setMessage(getTemplateMessage(ClientMessages.ClientBrowser_Repository_View_Message));

			// Remove library needs a RemoteLibrary root and a top-level node, the same two checks
			// removeLibrary makes before it acts.
			this.itemCopyToLibrary.setEnabled(false);
			if (this.currentlySelectedNode.getRoot() instanceof RemoteLibrary
					&& this.currentlySelectedNode instanceof HierarchyTopLevelNode)
				this.itemRemoveLibrary.setEnabled(true);
			else
				this.itemRemoveLibrary.setEnabled(false);
		}
	}

	/**
	 * This function sets the items share enablement, taking in consideration whether we have Espoir Essential or Manager edition
	 * installed
	 * 
	 * @param isEnable Set the share icon enability
	 */
	private void setItemShareEnablement(boolean isEnable)
	{
		try
		{
			// Either license exception leaves share disabled whatever isEnable asks for; only a
			// passing check lets isEnable through.
			Licensor.validateLicense(new String[] { "M", "E" });
			this.itemShare.setEnabled(isEnable);
		}
		catch (LicenseCheckException e)
		{
			// If we have a license errors, default to false
			this.itemShare.setEnabled(false);
		}
		catch (CompoundLicenseException e)
		{
			// If we have a license errors, default to false
			this.itemShare.setEnabled(false);
		}

	}

	/**
	 * This method initializes the toolbar part of the UI, adding and laying out the various tool items
	 */
	private void createToolbar()
	{

		// create data for parent composite
		GridData gridDataToolbar = new GridData(SWT.FILL, SWT.TOP, true, false);
		gridDataToolbar.horizontalSpan = 3;

		// create layout for everything inside parent composite
		GridLayout gridLayout = new GridLayout();
		// Three columns for the toolbar row; only the ToolBar itself is added to it here.
		gridLayout.numColumns = 3;

		this.toolbarParentComposite = new Composite(this.parentComposite, SWT.NONE);
		this.toolbarParentComposite.setLayoutData(gridDataToolbar);
		this.toolbarParentComposite.setLayout(gridLayout);

		// Every tool item shares actionSelectionListener, which tells them apart by widget
		// identity.
		ToolBar toolbar = new ToolBar(this.toolbarParentComposite, SWT.FLAT);

		// Create a 'Copy to Library' Button
		this.itemCopyToLibrary = new ToolItem(toolbar, SWT.PUSH);
		// This text is set from the raw message, unlike delete and preview, and updateContentType
		// later changes only its tooltip.
		this.itemCopyToLibrary.setText(ClientMessages.ClientBrowser_CopyToLibrary_Button);
		this.itemCopyToLibrary.addSelectionListener(this.actionSelectionListener);
		Image imgCopyToLibraryImage = InventoryImages.getImage("LIBRARY_IMAGE");
		this.itemCopyToLibrary.setImage(imgCopyToLibraryImage);

		// Create a 'Delete' Button
		this.itemDelete = new ToolItem(toolbar, SWT.PUSH);
		// Template texts are rebuilt by updateContentType whenever the content type changes.
		this.itemDelete.setText(getTemplateMessage(ClientMessages.ClientBrowser_Delete_Button));
		this.itemDelete.addSelectionListener(this.actionSelectionListener);
		Image imgDeleteImage = InventoryImages.getImage("DELETE_COMPOSITE_IMAGE");
		this.itemDelete.setImage(imgDeleteImage);

		// Create a 'Edit Information' Button
		this.itemEditInformation = new ToolItem(toolbar, SWT.PUSH);
		this.itemEditInformation.setText("Edit Information");
		this.itemEditInformation.addSelectionListener(this.actionSelectionListener);
		Image imgEditMetadataImage = InventoryImages.getImage("EDIT_COMPOSITE_METADATA_IMAGE");
		this.itemEditInformation.setImage(imgEditMetadataImage);
		this.itemEditInformation.setEnabled(false);

		// Create a 'Preview' Button
		this.itemPreview = new ToolItem(toolbar, SWT.PUSH);
		this.itemPreview.setText(getTemplateMessage(ClientMessages.ClientBrowser_Preview_Button));
		this.itemPreview.addSelectionListener(this.actionSelectionListener);
		Image imgPreviewImage = InventoryImages.getImage("PREVIEW");
		this.itemPreview.setImage(imgPreviewImage);
		this.itemPreview.setEnabled(false);

		// Create a 'Add Library' Button
		this.itemAddLibrary = new ToolItem(toolbar, SWT.PUSH);
		this.itemAddLibrary.setText("Add Library");
		this.itemAddLibrary.addSelectionListener(this.actionSelectionListener);
		Image imgAddLibraryImage = InventoryImages.getImage("ADD_LIBRARY");
		this.itemAddLibrary.setImage(imgAddLibraryImage);
		// Add library is enabled only if the license check passes; the check runs once, when the
		// toolbar is created.
		try
		{
			Licensor.validateLicense(new String[] { "M", "E" });
			this.itemAddLibrary.setEnabled(true);
		}
		catch (LicenseCheckException e)
		{
			// If we have a license errors, default to false
			this.itemAddLibrary.setEnabled(false);
		}
		catch (CompoundLicenseException e)
		{
			// If we have a license errors, default to false
			this.itemAddLibrary.setEnabled(false);
		}

		// Create a 'Remove Library' Button
		this.itemRemoveLibrary = new ToolItem(toolbar, SWT.PUSH);
		this.itemRemoveLibrary.setText("Remove Library");
		this.itemRemoveLibrary.addSelectionListener(this.actionSelectionListener);
		Image imgRemoveLibraryImage = InventoryImages.getImage("REMOVE_LIBRARY");
		this.itemRemoveLibrary.setImage(imgRemoveLibraryImage);
		// Starts enabled; setClientMode later enables it only for a top-level node of a
		// RemoteLibrary.
		this.itemRemoveLibrary.setEnabled(true);
	}

	private void createSearchBar()
	{
		// create data for parent composite
		GridData gridDataFill = new GridData(SWT.FILL, SWT.TOP, true, false);
		gridDataFill.horizontalSpan = 2;

		// create layout for everything inside parent composite
		GridLayout gridLayout = new GridLayout();
		// Four columns: the label, the text field, which grabs the spare width, and the two filter
		// buttons.
		gridLayout.numColumns = 4;

		Composite searchBarParentComposite = new Composite(this.parentComposite, SWT.NONE);
		searchBarParentComposite.setLayoutData(gridDataFill);
		searchBarParentComposite.setLayout(gridLayout);

		Label searchLabel = new Label(searchBarParentComposite, SWT.NONE);
		searchLabel.setText("Filter:");
		searchLabel.setAlignment(SWT.LEFT);
		this.searchField = new Text(searchBarParentComposite, SWT.BORDER | SWT.SINGLE);
		GridData gridDataSearchField = new GridData(SWT.FILL, SWT.FILL, true, true);
		this.searchField.setLayoutData(gridDataSearchField);

		this.setSearchFilterBtn = new Button(searchBarParentComposite, SWT.PUSH);
		GridData gridDataSetFilterBtn = new GridData(SWT.FILL, SWT.FILL, false, false);
		this.setSearchFilterBtn.setLayoutData(gridDataSetFilterBtn);
		this.setSearchFilterBtn.setText("Set Filter");
		// Both filter buttons are routed through actionSelectionListener to setSearchFilter and
		// clearSearchFilter.
		this.setSearchFilterBtn.addSelectionListener(this.actionSelectionListener);

		this.clearSearchFilterBtn = new Button(searchBarParentComposite, SWT.PUSH);
		GridData gridDataClearFilterBtn = new GridData(SWT.FILL, SWT.FILL, false, false);
		this.clearSearchFilterBtn.setLayoutData(gridDataClearFilterBtn);
		this.clearSearchFilterBtn.setText("Clear Filter");
		this.clearSearchFilterBtn.addSelectionListener(this.actionSelectionListener);
	}

	/**
	 * This method initializes the composite holding the various views
	 */
	private void createSashForm()
	{
		// this array holds the relative sizes of the two sides of
		// the sashform
		int[] weights = { 1, 3 };

		GridData gridDataSash = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Size hints of 1 keep the preferred size small, so fill and grab decide the size instead
		// of the children's preferred sizes enlarging the dialog.
		gridDataSash.heightHint = 1;
		gridDataSash.widthHint = 1;

		this.sashForm = new SashForm(this.parentComposite, SWT.HORIZONTAL);
		this.sashForm.setLayoutData(gridDataSash);
		this.sashForm.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_SIZEWE));

		// Children are created in weight order: the tree tabs take the first weight and the
		// content area the second.
		createRepositoryParentComposite();
		createContentDisplay();

		// SashForm needs one weight per child, so this can only run after both children exist.
		this.sashForm.setWeights(weights);
	}

	/**
	 * This method initializes the composite holding the tree view
	 */
	private void createRepositoryParentComposite()
	{
		// create data for parent composite
		GridData gridDataRepo = new GridData(SWT.FILL, SWT.FILL, true, true);

		gridDataRepo.heightHint = 1;
		gridDataRepo.widthHint = 1;

		// The tab order is fixed by creation: repository first, project second; setClientMode and
		// ViewSelectionListener find the shown tree by the caption of the selected tab.
		this.repositoryViews = new TabFolder(this.sashForm, SWT.BORDER);
		this.repositoryViews.setLayoutData(gridDataRepo);
		this.repositoryViews.setCursor(getDisplay().getSystemCursor(
				SWT.CURSOR_ARROW));

		// create layout for everything inside parent composite
		GridLayout gridLayout = new GridLayout();
		gridLayout.horizontalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.numColumns = 1;
		gridLayout.verticalSpacing = 0;

		// Repository view tree
		final TabItem RepoView = new TabItem(this.repositoryViews, SWT.NONE);
		RepoView.setText(REPOSITORY_TREE_NAME);
		Composite repositoryParent = new Composite(this.repositoryViews, SWT.NONE);
		repositoryParent.setLayoutData(gridDataRepo);
		repositoryParent.setLayout(gridLayout);

		// The repository tree gets every repository known to the library manager as its input.
		this.repositoryTreeComposite = new LibraryTreeComposite(
				repositoryParent,
				SWT.BORDER, null, this.libManager.getRepositories());
		this.repositoryTreeComposite.setLayoutData(gridDataRepo);
		this.repositoryTreeComposite.setLayout(gridLayout);

		// The checkout toolbar sits below the repository tree inside the same tab control.
		ToolBar toolbar = new ToolBar(repositoryParent, SWT.FLAT);
		RepoView.setControl(repositoryParent);

		// Create a 'Checkout' Item
		this.itemCheckout = new ToolItem(toolbar, SWT.PUSH);
		this.itemCheckout.setText(ClientMessages.ClientBrowser_Checkout_Button);
		this.itemCheckout.addSelectionListener(this.actionSelectionListener);
		Image imgCheckoutImage = InventoryImages.getImage("IMPORT_IMAGE");
		this.itemCheckout.setImage(imgCheckoutImage);
		this.itemCheckout.setEnabled(true);

		// Create the local tab
		final TabItem projectView = new TabItem(this.repositoryViews, SWT.NONE);
		projectView.setText(PROJECT_TREE_NAME);
		Composite projectParent = new Composite(this.repositoryViews, SWT.NONE);
		projectParent.setLayoutData(gridDataRepo);
		projectParent.setLayout(gridLayout);

		// Project library tree
		List<Library> initialInput = new LinkedList<Library>();
		// With no active project library the project tree starts with an empty input list.
		ProjectLibrary projectLibrary = this.libManager.getActiveProjectLibrary();
		if (projectLibrary != null) initialInput.add(projectLibrary);
		this.projectTreeComposite = new LibraryTreeComposite(projectParent, SWT.BORDER, null, initialInput);
		this.projectTreeComposite.setLayoutData(gridDataRepo);
		this.projectTreeComposite.setLayout(gridLayout);

		ToolBar projectToolbar = new ToolBar(projectParent, SWT.FLAT);
		projectView.setControl(projectParent);

		// Create a 'Share' Item
		this.itemShare = new ToolItem(projectToolbar, SWT.PUSH);
		this.itemShare.setText("Share");
		this.itemShare.addSelectionListener(this.actionSelectionListener);
		Image imgPublishImage = InventoryImages.getImage("SHARE");
		this.itemShare.setImage(imgPublishImage);
		// Share is enabled here only when the license check passes; setClientMode recomputes it
		// for each selection.
		setItemShareEnablement(true);

		// Create a 'Update' Item
		this.itemUpdate = new ToolItem(projectToolbar, SWT.PUSH);
		this.itemUpdate.setText("Update");
		this.itemUpdate.addSelectionListener(this.actionSelectionListener);
		Image imgUpdateImage = InventoryImages.getImage("SYNC");
		this.itemUpdate.setImage(imgUpdateImage);
		this.itemUpdate.setEnabled(true);

		// ViewSelectionListener is shared with the combo and tells the two sources apart by event
		// source.
		this.repositoryViews.addSelectionListener(new ViewSelectionListener());
	}

	/**
	 * This method initializes the composite holding the item display (list or table)
	 */
	private void createContentDisplay()
	{
		// create layout for everything inside parent composite
		this.gridLayout = new GridLayout();
		this.gridLayout.horizontalSpacing = 0;
		this.gridLayout.marginWidth = 0;
		this.gridLayout.marginHeight = 0;
		this.gridLayout.numColumns = 1;
		this.gridLayout.verticalSpacing = 0;

		// create data for parent composite
		GridData gridDataContentParent = new GridData(SWT.FILL,
				SWT.FILL, true, true);

		// Same small size hints as the sash, so the content area takes its size from the sash
		// weights.
		gridDataContentParent.heightHint = 1;
		gridDataContentParent.widthHint = 1;

		this.contentParentComposite = new Composite(this.sashForm, SWT.BORDER);
		this.contentParentComposite.setLayoutData(gridDataContentParent);
		this.contentParentComposite.setLayout(this.gridLayout);
		this.contentParentComposite
				.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_ARROW));

		// create data for browse comp (child of content parent composite)
		GridData gridDataBrowseComp = new GridData(SWT.FILL,
				SWT.TOP, true, false);

		// Read-only combo whose entries are compared by text in updateContentType and
		// getContentType; index 0 is the composites view.
		this.viewSelector = new Combo(this.contentParentComposite, SWT.READ_ONLY);
		this.viewSelector.setLayoutData(gridDataBrowseComp);
		this.viewSelector.add(ClientMessages.ClientBrowser_Composites_Tab);
		this.viewSelector.add(ClientMessages.ClientBrowser_Services_Tab);
		this.viewSelector.add(ClientMessages.ClientBrowser_Behavior_Tab);
		this.viewSelector.add(ClientMessages.ClientBrowser_Styles_Tab);

		// Grid rows follow creation order: combo, tab folder, legend; clearTabs keeps that order
		// by rebuilding the legend after the folder.
		createTabFolder();

		createLegendComposite();
		// The listener is attached before select(0), but programmatic selection raises no event,
		// so initialize calls updateContentType itself.
		this.viewSelector.addSelectionListener(new ViewSelectionListener());
		this.viewSelector.select(0);
		this.contentParentComposite.layout(true);

	}

	private void createTabFolder()
	{
		// create layout for tab folder
		GridLayout tabFolerLayout = new GridLayout();
		tabFolerLayout.horizontalSpacing = 0;
		tabFolerLayout.marginWidth = 0;
		tabFolerLayout.marginHeight = 0;
		tabFolerLayout.numColumns = 1;
		tabFolerLayout.verticalSpacing = 0;

		GridData gridDataTabFolder = new GridData(SWT.FILL, SWT.FILL, true, true);

		gridDataTabFolder.heightHint = 1;
		gridDataTabFolder.widthHint = 1;

		// A new folder is made on every clearTabs call and each one gets selectionListener.
		this.tabFolder = new TabFolder(this.contentParentComposite, SWT.TOP);
		this.tabFolder.setLayoutData(gridDataTabFolder);
		this.tabFolder.setLayout(this.gridLayout);
		this.tabFolder.addSelectionListener(this.selectionListener);
		this.contentParentComposite.layout(true);
	}

	/**
	 * SelectionListener for selection of a tab item in the tab folder.
	 */
	SelectionListener selectionListener = new SelectionListener()
	{

		@Override
		public void widgetDefaultSelected(SelectionEvent e)
		{
		}

		@Override
		public void widgetSelected(SelectionEvent e)
		{
			// Building or clearing the tabs selects a tab too, which notifies this listener; the tab
			// whose services are shown is left as it is, and the tab asked for stays selectedTabText.
			String tabText = getSelectedTabText();
			// && binds tighter than ||, so this returns only when the selected caption matches the
			// service type already shown.
			if (tabText.equals(STRIKEIRON_STRING) && InventoryClientComposite.this.itemType == STRIKE_IRON_SERVICE
					|| tabText.equals(GENERIC_SERVICE_STRING) && InventoryClientComposite.this.itemType == GENERIC_SERVICE)
				return;
			// Any other caption, including the single tab of the composite, behavior and style
			// views, is recorded; those captions match neither branch below and so trigger no
			// rebuild.
			InventoryClientComposite.this.selectedTabText = tabText;
			if (InventoryClientComposite.this.selectedTabText.equals(STRIKEIRON_STRING))
			{
				// The service list is fetched only while its cache is empty; once loaded it is
				// reused on every later switch.
				if (InventoryClientComposite.this.SIServices.isEmpty())
					getStrikeIronServices();

				// Rebuilds the folder from the combo's current entry, which shows the list for the
				// tab just recorded.
				updateContentType();

			}
			else if (InventoryClientComposite.this.selectedTabText.equals(GENERIC_SERVICE_STRING))
			{
				if (InventoryClientComposite.this.GServices.isEmpty())
					getGenericServices();

				updateContentType();
			}
		}
	};

	/**
	 * Returns the text of currently selected tab
	 * 
	 * @return the text of the selected tab
	 */
	public String getSelectedTabText()
	{
		TabItem tabItem = null;

		// Expects a selected tab; getSelection returns an empty array when none is selected, and
		// indexing it then throws.
		tabItem = this.tabFolder.getSelection()[0];

		return tabItem.getText();
	}

	private void createLegendComposite()
	{
		GridLayout gridLayout = new GridLayout();
		gridLayout.horizontalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		// Eight columns hold the four icon and label pairs on one row.
		gridLayout.numColumns = 8;
		gridLayout.verticalSpacing = 0;

		// create data for browse comp (child of content parent composite)
		GridData gridDataLegend = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gridDataLegend.minimumHeight = 20;

		this.legend = new Composite(this.contentParentComposite, SWT.BORDER);
		this.legend.setLayoutData(gridDataLegend);
		this.legend.setLayout(gridLayout);

		GridData gridDataCtrlText = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gridDataCtrlText.minimumHeight = 20;
		GridData gridDataCtrlIcon = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		gridDataCtrlIcon.minimumHeight = 20;
		Label remoteIcon = new Label(this.legend, SWT.LEFT);
		remoteIcon.setImage(InventoryImages.getImage("REMOTE_PROJECT"));
		remoteIcon.setToolTipText(ClientMessages.Legend_Remote_ToolTip);
		remoteIcon.setLayoutData(gridDataCtrlIcon);
		Label  remoteLbl = new Label(this.legend, SWT.LEFT);
		remoteLbl.setText(ClientMessages.Legend_Remote_Lbl);
		remoteLbl.setToolTipText(ClientMessages.Legend_Remote_ToolTip);
		remoteLbl.setLayoutData(gridDataCtrlText);

		Label projectIcon = new Label(this.legend, SWT.LEFT);
		projectIcon.setImage(InventoryImages.getImage("FOLDER_PROJECT"));
		projectIcon.setToolTipText(ClientMessages.Legend_Project_ToolTip);
		projectIcon.setLayoutData(gridDataCtrlIcon);
		Label  projectLbl = new Label(this.legend, SWT.LEFT);
		projectLbl.setText(ClientMessages.Legend_Project_Lbl);
		projectLbl.setToolTipText(ClientMessages.Legend_Project_ToolTip);
		projectLbl.setLayoutData(gridDataCtrlText);

		Label outofdateIcon = new Label(this.legend, SWT.LEFT);
		outofdateIcon.setImage(InventoryImages.getImage("CLOCK"));
		outofdateIcon.setToolTipText(ClientMessages.Legend_OutOfDate_ToolTip);
		outofdateIcon.setLayoutData(gridDataCtrlIcon);
		Label outofdateLbl = new Label(this.legend, SWT.LEFT);
		outofdateLbl.setText(ClientMessages.Legend_OutOfDate_Lbl);
		outofdateLbl.setToolTipText(ClientMessages.Legend_OutOfDate_ToolTip);
		outofdateLbl.setLayoutData(gridDataCtrlText);

		Label changedIcon = new Label(this.legend, SWT.LEFT);
		changedIcon.setImage(InventoryImages.getImage("ASTERISK"));
		changedIcon.setToolTipText(ClientMessages.Legend_Changed_ToolTip);
		changedIcon.setLayoutData(gridDataCtrlIcon);
		Label changedLbl = new Label(this.legend, SWT.LEFT);
		changedLbl.setText(ClientMessages.Legend_Changed_Lbl);
		changedLbl.setToolTipText(ClientMessages.Legend_Changed_ToolTip);
		changedLbl.setLayoutData(gridDataCtrlText);

	}

	public int getItemType()
	{
		return this.itemType;
	}

	private void updateContentType()
	{
		// The combo's text, not its index, decides the view, so these comparisons depend on the
		// message constants used when the combo was filled.
		int selectedIndex = this.viewSelector.getSelectionIndex();
		String selectedValue = this.viewSelector.getItem(selectedIndex);

		if (selectedValue.equals(ClientMessages.ClientBrowser_Services_Tab))
		{
			// The services view always gets both service tabs; selectedTabText picks which one is
			// selected and filled.
			clearTabs();
			if (STRIKEIRON_STRING.equals(this.selectedTabText))
			{
				this.itemType = STRIKE_IRON_SERVICE;
				showStrikeIron();
			}
			else
			{
				this.itemType = GENERIC_SERVICE;
				showGenericSrevices();
			}
		}

		// This is a separate if from the services check above; the combo texts are distinct, so at
		// most one view is built per call.
		if (selectedValue.equals(ClientMessages.ClientBrowser_Composites_Tab))
		{

			this.itemType = COMPOSITE;

			clearTabs();

			final TabItem compView = new TabItem(this.tabFolder, SWT.NONE);
			compView.setText("Composite");
			// A new display manager bound to the item class replaces the previous one, whose
			// control was disposed with the old folder.
			this.browserDisplay = new InventoryContentsDisplayManager(InventoryComposite.class, this);
			this.browserDisplay.createControl(this.tabFolder);
			compView.setControl(this.browserDisplay.getControl());
			this.browserDisplay.getControl().setVisible(true);
			this.browserDisplay.setContentType(InventoryComposite.class);
			// The same five steps are repeated for behaviors and styles with their own item class
			// and caption.
			doLayout();

		}
		else if (selectedValue.equals(ClientMessages.ClientBrowser_Behavior_Tab))
		{

			this.itemType = BEHAVIOR;

			clearTabs();

			final TabItem behaviorView = new TabItem(this.tabFolder, SWT.NONE);
			behaviorView.setText("Behaviors");
			this.browserDisplay = new InventoryContentsDisplayManager(InventoryBehavior.class, this);
			this.browserDisplay.createControl(this.tabFolder);
			behaviorView.setControl(this.browserDisplay.getControl());
			this.browserDisplay.getControl().setVisible(true);
			this.browserDisplay.setContentType(InventoryBehavior.class);
			doLayout();
		}
		else if (selectedValue.equals(ClientMessages.ClientBrowser_Styles_Tab))
		{

			this.itemType = STYLES;
			clearTabs();

			final TabItem styleView = new TabItem(this.tabFolder, SWT.NONE);
			styleView.setText("Styles");

			this.browserDisplay = new InventoryContentsDisplayManager(InventoryStyle.class, this);
			this.browserDisplay.createControl(this.tabFolder);
			styleView.setControl(this.browserDisplay.getControl());
			this.browserDisplay.getControl().setVisible(true);
			this.browserDisplay.setContentType(InventoryStyle.class);
			doLayout();
		}

		// Retranslate button texts and tooltips
		this.itemDelete.setText(getTemplateMessage(ClientMessages.ClientBrowser_Delete_Button));
		this.itemPreview.setText(getTemplateMessage(ClientMessages.ClientBrowser_Preview_Button));
		this.itemCheckout.setText(getTemplateMessage(ClientMessages.ClientBrowser_Checkout_Button));

		this.itemCopyToLibrary.setToolTipText(getTemplateMessage(ClientMessages.CopyToLibrary_Tooltip));
		this.itemDelete.setToolTipText(getTemplateMessage(ClientMessages.Delete_Tooltip));
		this.itemEditInformation.setToolTipText(getTemplateMessage(ClientMessages.EditInfo_Tooltip));
		this.itemAddLibrary.setToolTipText(getTemplateMessage(ClientMessages.AddLibrary_Tooltip));

		this.itemRemoveLibrary.setToolTipText(getTemplateMessage(ClientMessages.RemoveLibrary_Tooltip));
		this.itemPreview.setToolTipText(getTemplateMessage(ClientMessages.Preview_Tooltip));
		this.itemCheckout.setToolTipText(getTemplateMessage(ClientMessages.CheckOut_Tooltip));
		this.itemShare.setToolTipText(getTemplateMessage(ClientMessages.Share_Tooltip));
		this.itemUpdate.setToolTipText(getTemplateMessage(ClientMessages.Synchronize_Tooltip));
	}

	/**
	 * Shows the generic services, creating them on the first display.
	 */
	private void showGenericSrevices()
	{
		// Generic services are created and cached only on the first display; later displays reuse
		// GServices.
		if (this.firstGenericDisplay)
		{
			getGenericServices();
			this.firstGenericDisplay = false;
		}
		// Index 0 is the first tab added below.
		final int GENERIC_SERVICES_INDEX = 0;

		final TabItem genericView = new TabItem(this.tabFolder,
				SWT.NONE);
		genericView.setText("Generic");
		final TabItem strikeIronView = new TabItem(this.tabFolder,
				SWT.NONE);
		strikeIronView.setText("StrikeIron");
		// Index 0 is the "Generic" tab created just above. Setting the selection programmatically
		// does not notify selectionListener; the selection of the first tab created does, and
		// selectionListener leaves the tab already shown as it is.
		this.tabFolder.setSelection(GENERIC_SERVICES_INDEX);
		// Only the selected tab gets the manager's control; the other tab has none until the
		// folder is rebuilt for it.
		this.browserDisplay = new InventoryContentsDisplayManager(InventoryService.class, this);
		this.browserDisplay.createControl(this.tabFolder);
		genericView.setControl(this.browserDisplay.getControl());
		this.browserDisplay.getControl().setVisible(true);

		// Shows the cached list for the current node instead of the manager loading items itself.
		this.browserDisplay.displayItemsList(this.GServices, this.currentlySelectedNode);
		doLayout();

	}

	/**
	 * This method expects downloading services from Strike Iron to be called
	 * prior to creating the table/list of services for this item type.
	 */
	private void showStrikeIron()
	{
		// Index 1 is the second tab added below, the one captioned "StrikeIron".
		final int STRIKEIRON_SERVICES_INDEX = 1;

		final TabItem genericView = new TabItem(this.tabFolder,
				SWT.NONE);
		genericView.setText("Generic");
		final TabItem strikeIronView = new TabItem(this.tabFolder,
				SWT.NONE);
		strikeIronView.setText("StrikeIron");
		// Programmatic selection raises no event, so selectionListener does not call back into
		// updateContentType from here.
		this.tabFolder.setSelection(STRIKEIRON_SERVICES_INDEX);

		this.browserDisplay = new InventoryContentsDisplayManager(InventoryService.class, this);
		this.browserDisplay.createControl(this.tabFolder);
		strikeIronView.setControl(this.browserDisplay.getControl());
		this.browserDisplay.getControl().setVisible(true);

		// Shows SIServices, which selectionListener loads before calling updateContentType for
		// this tab.
		this.browserDisplay.displayItemsList(this.SIServices, this.currentlySelectedNode);
		doLayout();

	}

	private void doLayout()
	{
		// TabItem.setControl needs a control whose parent is the folder, so the control's
		// grandparent is contentParentComposite.
		GridData gridData = (GridData) this.browserDisplay.getControl().getLayoutData();
		// exclude false keeps the control in the grid calculation, and grabbing vertical space
		// lets it fill the folder's height.
		gridData.exclude = false;
		gridData.grabExcessVerticalSpace = true;
		this.browserDisplay.getControl().setVisible(true);
		this.browserDisplay.getControl().pack();
		// Laid out from the folder's parent down: a new folder has a client area only once it
		// is laid out again after its tabs are added.
		this.browserDisplay.getControl().getParent().getParent().layout(true, true);
	}

	/**
	 * Retrieves the list of services from the Strike Iron marketplace, writes an
	 * item file for each of them and refreshes the home library.
	 */
	private void downloadStrikeIronServices()
	{
		StrikeIronMPAPI SIMP = StrikeIronMPAPI.getInstance();

		// Called before getWSDLS and its return value is not used.
		SIMP.getMarketPlaceAPI();

		// A null result skips the loop, but the home library is still refreshed.
		ArrayList<String[]> wsdls = SIMP.getWSDLS();
		if (wsdls != null)
		{
			for (String[] wsdlItem : wsdls)
			{
				// Each entry must hold at least three strings. Its URL, description and name are
				// passed to ServiceCreator in that order.
				ServiceCreator serviceCreator = new ServiceCreator(wsdlItem[StrikeIronMPAPI.WSDL_URL_ARRAY_POSITION],
						wsdlItem[StrikeIronMPAPI.WSDL_DESCRIPTION_ARRAY_POSITION], wsdlItem[StrikeIronMPAPI.WSDL_NAME_ARRAY_POSITION], STRIKEIRON_STRING);
				try
				{
					// An item that fails is printed and skipped, and the loop goes on with the
					// next entry.
					serviceCreator.writeUIMLFile(serviceCreator.createWSDLItem());
				}
				catch (ModelException e)
				{
					e.printStackTrace();
				}
			}
		}
		// Rescans the home library so the items written above become visible, then refreshes the
		// display.
		refreshHomeLibrary();
	}

	/**
	 * Writes an item file for each generic service known to the workbench and refreshes the home library.
	 */
	private void createGenericServices()
	{

		// Each service string from the workbench serves as both the URL and the name of its item,
		// with a fixed description.
		InventoryHelper inventoryHelper = WorkbenchHelper.getInstance().getInventoryHelper();

		List<String> serviceList = inventoryHelper.getServices();

		for (String service : serviceList)
		{
			ServiceCreator serviceCreator = new ServiceCreator(service, "Generic WSDL", service,
					InventoryClientComposite.GENERIC_SERVICE_STRING);
			
			try
			{
				serviceCreator.writeUIMLFile(serviceCreator.createWSDLItem());
			}
			catch (ModelException e)
			{
				e.printStackTrace();
			}
		}

		// Refreshed once after all items are written rather than once per item.
		refreshHomeLibrary();
	}

	/**
	 * This method refreshes the data in the browser display with information from the home library
	 */
	private void refreshHomeLibrary()
	{
		// The home library is found through its URL from the repository interface and then looked
		// up by that URL; the cast expects a HomeLibrary there.
		String homeURL = RepositoryManager.getInstance().getRepositoryInterface().getLibraryURL("Home Library").toString();

		HomeLibrary homeLibrary = (HomeLibrary) LibraryManager.getInstance().getLibraryByURL(homeURL);
		try
		{
			// The display is refreshed only if the rescan succeeds; on either exception the stack
			// trace is printed and the display keeps its old contents.
			homeLibrary.populateLibraryContents();
			updateContentDisplay();
		}

		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (LibraryException e)
		{
			e.printStackTrace();
		}
	}

	private void clearTabs()
	{
		// Tab items are disposed first; disposing the folder next also disposes any display
		// control still inside it.
		TabItem[] tabItems = this.tabFolder.getItems();
		for (TabItem tabItem : tabItems)

			tabItem.dispose();

		// The legend is disposed along with the folder and created again after it, so it stays
		// below the new folder in the grid.
		this.legend.dispose();
		this.tabFolder.dispose();
		// createTabFolder gives the new folder selectionListener.
		createTabFolder();
		this.tabFolder.getParent().layout(true);
		createLegendComposite();
		this.contentParentComposite.layout(true);

	}

	/**
	 * This method returns a template for use in displaying dialog messages
	 * based on the current content type.
	 * 
	 * @return The name of the current content type
	 */
	private String getContentType()
	{

		// Reached while the toolbar is being built, before the combo exists; the composite name is
		// used in that case.
		if (this.viewSelector == null) return ClientMessages.ClientBrowser_Composite;

		int selectedIndex = this.viewSelector.getSelectionIndex();
		String selectedValue = this.viewSelector.getItem(selectedIndex);

		if (selectedValue.equals(ClientMessages.ClientBrowser_Composites_Tab)) return ClientMessages.ClientBrowser_Composite;
		if (selectedValue.equals(ClientMessages.ClientBrowser_Services_Tab)) return ClientMessages.ClientBrowser_Service;
		if (selectedValue.equals(ClientMessages.ClientBrowser_Styles_Tab)) return ClientMessages.ClientBrowser_Style;
		if (selectedValue.equals(ClientMessages.ClientBrowser_Behavior_Tab)) return ClientMessages.ClientBrowser_Behavior;

		// Fallback when the combo text matches none of the four entries.
		return "TEMPLATE";

	}

	/**
	 * This method invokes the share wizard for the selected inventory items.
	 */
	private void shareItem()
	{
		// The progress dialog counts every selected item; example: three items show "(1 of 3)",
		// "(2 of 3)" and "(3 of 3)".
		Set<InventoryItem> set = this.browserDisplay.getSelectedItems();
		if (!set.isEmpty())
		{
			int count = set.size();
			int index = 0;

			ItemProgressDialog dialog = new ItemProgressDialog(this.getShell(), "Share", count);
			dialog.open();

			List<InventoryItem> shareList = new LinkedList<InventoryItem>();
			for (InventoryItem item : set)
			{
				index++;
				dialog.nextItem(String.format("Attempting to share %s (%d of %d)", item.getAlias(), index, count));

				try
				{
					// Categorized items are synchronized with their owning library and committed
					// when that library is remote; uncategorized items are collected for the share
					// wizard.
					if (item.isCategorized())
					{
						Library library = LibraryUtilities.getOwningLibrary(item);
						// Each status other than SYNC_OK shows its own information dialog and
						// leaves the item out of the commit.
						int parentStatus = LibraryUtilities.synchronizeHierarchy(item, library);
						if (parentStatus == LibraryUtilities.SYNC_OK)
						{
							if (library != null && library instanceof RemoteLibrary)
								LibraryUtilities.commitItem((RemoteLibrary) library, item, this.getShell());
						}
						else if (parentStatus == LibraryUtilities.SYNC_UNCATEGORIZED_ITEM)
						{
							String message = String
									.format("\"%s\" cannot be synchronized if it has not been shared with an available top-level library.",
											item.getAlias());
							MessageDialog.openInformation(this.getShell(), "Update", message);
						}
						else if (parentStatus == LibraryUtilities.SYNC_OWNING_LIBRARY_NOT_FOUND)
						{
							String message = String.format(
									"\"%s\" cannot be synchronized because its top-level library could not be found.",
									item.getAlias());
							MessageDialog.openInformation(this.getShell(), "Update", message);
						}
						else if (parentStatus == LibraryUtilities.SYNC_REMOTE_LIBRARY_UNAVAILABLE)
						{
							String message = String.format(
									"\"%s\" could not be updated from repository %s because the repository is not available.  ",
									item.getAlias(), library.getLibName());
							MessageDialog.openInformation(this.getShell(), "Update", message);
						}
						else if (parentStatus == LibraryUtilities.SYNC_ITEM_NOT_FOUND)
						{
							if (!item.isCategorized()) shareList.add(item);
						}
					}
					else
					{
						shareList.add(item);
					}
				}
				catch (LibraryException e)
				{
					// A failing item is logged and skipped; the loop goes on with the remaining
					// items.
					this.repositoryTreeComposite.refresh();
					SoltanoLogger.warning("com.soltano.uinventory", e.getMessage());
				}
				catch (IOException e)
				{
					SoltanoLogger.error("com.soltano.uinventory", e.getMessage(), e);
				}
			}
			// The progress dialog closes before the wizard opens.
			dialog.close();

			// The wizard opens only when at least one item still needs sharing.
			if (!shareList.isEmpty())
			{
				ShareWizard shareWizard = new ShareWizard(shareList, getContentType());
				ShareWizardDialog wDialog = new ShareWizardDialog(this.getShell(), shareWizard);
				wDialog.open();
				// Cancelling the wizard sets no message; otherwise the exception it recorded picks
				// the message, and FileNotFoundException counts as already shared.
				if (wDialog.getReturnCode() != Window.CANCEL)
				{
					Exception excp = shareWizard.getExceptionStatus();
					if (excp == null)
						setDialogMessage(SHARE_SUCCESS_MSG_CODE, null);
					else if (excp instanceof FileNotFoundException)
						setDialogMessage(ALREADY_SHARED_MSG_CODE, excp);
					else
					setDialogMessage(SHARE_FAILURE_MSG_CODE, excp);
				}
			}

			// Both trees and the table are refreshed whether or not the wizard ran.
			this.projectTreeComposite.refresh();
			this.repositoryTreeComposite.refresh();
			updateContentDisplay();
		}
		else
		{
			SoltanoLogger.info("com.soltano.uinventory", "No inventory item selected");
		}
	}

	private void updateItem()
	{
		// No empty check here: with zero items the progress dialog opens with a count of zero, the
		// loop is skipped and the views are still refreshed.
		Set<InventoryItem> set = this.browserDisplay.getSelectedItems();
		int count = set.size();
		int index = 0;

		ItemProgressDialog dialog = new ItemProgressDialog(this.getShell(), "Updating", count);
		dialog.open();

		for (InventoryItem item : set)
		{
			index++;
			Library library;
			dialog.nextItem(String.format("Updating %s (%d of %d)", item.getAlias(), index, count));
			try
			{
				library = LibraryUtilities.getOwningLibrary(item);
				// The status decides the outcome: SYNC_OK updates the item from its library, and
				// every other known status only shows a message.
				int parentStatus = LibraryUtilities.synchronizeHierarchy(item, library);
				if (parentStatus == LibraryUtilities.SYNC_OK)
				{
					if (library != null) LibraryUtilities.updateItem(library, item, this.getShell());
				}
				else if (parentStatus == LibraryUtilities.SYNC_UNCATEGORIZED_ITEM)
				{
					String message = String
							.format("\"%s\" cannot be synchronized if it has not been shared with an available top-level library.",
									item.getAlias());
					MessageDialog.openInformation(this.getShell(), "Update", message);
				}
				else if (parentStatus == LibraryUtilities.SYNC_OWNING_LIBRARY_NOT_FOUND)
				{
					String message = String
							.format("\"%s\" cannot be synchronized because its top-level library could not be found.", item.getAlias());
					MessageDialog.openInformation(this.getShell(), "Update", message);
				}
				else if (parentStatus == LibraryUtilities.SYNC_REMOTE_LIBRARY_UNAVAILABLE)
				{
					String message = String.format(
							"\"%s\" could not be updated from repository %s because the repository is not available.  ", item.getAlias(),
							library.getLibName());
					MessageDialog.openInformation(this.getShell(), "Update", message);
				}
				else if (parentStatus == LibraryUtilities.SYNC_ITEM_NOT_FOUND)
				{
					String message = String.format(
							"\"%s\" has been deleted or moved on %s and could not be updated.  \nThis item will be kept in your local library as unshared.",
							item.getAlias(), library.getLibName());
					MessageDialog.openInformation(this.getShell(), "Update", message);
				}
			}
			catch (LibraryException e)
			{
				// A failing item is logged and the loop goes on with the next one.
				this.repositoryTreeComposite.refresh();
				SoltanoLogger.warning("com.soltano.uinventory", e.getMessage());
			}
			catch (IOException e)
			{
				SoltanoLogger.error("com.soltano.uinventory", e.getMessage(), e);
			}

		}
		dialog.close();
		this.projectTreeComposite.refresh();
		this.repositoryTreeComposite.refresh();
		updateContentDisplay();
	}

	private void checkoutItem()
	{
		// When the StrikeIron tab is selected, each selected item's service URL is registered with
		// the workbench before checkout.
		Set<InventoryItem> set = this.browserDisplay.getSelectedItems();
		// register the selected StrikeIron services with the workbench helper
		if (getSelectedTabText().equals(STRIKEIRON_STRING))
		{

			InventoryHelper inventoryHelper = WorkbenchHelper.getInstance().getInventoryHelper();
			for (InventoryItem item : set)
			{
				try
				{
					File itemFile = item.getItemFile();
					UIMLParser parser = new UIMLParser();
					// The URL is read from the head meta entry named by
					// InventoryService.SERVICE_URL_META_NAME in the parsed item file.
					String serviceName = parser.parse(itemFile.toURI().toString(), null, null).getUIML().getHead()
							.getMeta(InventoryService.SERVICE_URL_META_NAME).getContent();
					inventoryHelper.addService(serviceName);
				}
				catch (Exception e)
				{
					// An item whose file cannot be parsed is printed and skipped; checkout below
					// still includes it.
					e.printStackTrace();
				}
			}
		}

		if (!set.isEmpty())
		{
			// The source library is the root of the selected node; items pass through the home
			// library on the way to the active project library.
			Library homeLibrary = this.currentlySelectedNode.getRoot();
			Library checkoutLibrary = this.libManager.getLibrary("Home Library");
			ProjectLibrary projectLibrary = this.libManager.getActiveProjectLibrary();

			int count = set.size();
			int index = 0;

			ItemProgressDialog dialog = new ItemProgressDialog(this.getShell(), "Check Out", count);
			dialog.open();

			try
			{
				// The selected node's path is the hierarchy location both synchronizations and
				// each checkout work with.
				String uniqueId = this.currentlySelectedNode.getPath();
				// Thrown inside the try so the catch below closes the progress dialog and reports
				// a checkout failure.
				if (projectLibrary == null) throw new LibraryException("There is no active project library to check out into.");
				// The home library's hierarchy is synchronized from the source first, and only
				// then is the project library synchronized from the home library.
				checkoutLibrary.getHierarchyManager().synchronize(homeLibrary.getHierarchyManager(), uniqueId);
				projectLibrary.getHierarchyManager().synchronize(checkoutLibrary.getHierarchyManager(), uniqueId);

				// result turns false when LibraryUtilities.checkout returns false or an item throws.
				// The failure of an item that throws is shown once the display has been refreshed,
				// which clears the dialog's messages.
				boolean result = true;
				Exception failure = null;
				for (InventoryItem item : set)
				{
					index++;
					dialog.nextItem(String.format("Attempting to checkout %s (%d of %d)", item.getAlias(), index, count));
					try
					{
						// Example: with three items where the second returns false and none
						// throws, result ends false and failure stays null, so neither the success
						// nor the failure message is set.
						if (!LibraryUtilities.checkout(homeLibrary, uniqueId, item, this.getShell()))
							result = false;
					}
					catch (LibraryException e)
					{
						result = false;
						failure = e;
						this.repositoryTreeComposite.refresh();
						SoltanoLogger.warning("com.soltano.uinventory", e.getMessage());
					}
					catch (IOException e)
					{
						result = false;
						failure = e;
						SoltanoLogger.error("com.soltano.uinventory", e.getMessage(), e);
					}
				}
				dialog.close();

				// Success is reported only when every item returned true and none threw.
				if (result) setDialogMessage(InventoryClientComposite.CHECKOUT_SUCCESS_MSG_CODE, null);
				this.repositoryTreeComposite.refresh();
				this.projectTreeComposite.refresh();
				updateContentDisplay();
				if (failure != null) setDialogMessage(InventoryClientComposite.CHECKOUT_FAILURE_MSG_CODE, failure);
			}
			catch (LibraryException e)
			{
				// The progress dialog is closed here as well, because the exception skips the
				// close inside the try.
				if (dialog != null) dialog.close();
				setDialogMessage(InventoryClientComposite.CHECKOUT_FAILURE_MSG_CODE, e);
				this.repositoryTreeComposite.refresh();
				SoltanoLogger.warning("com.soltano.uinventory", e.getMessage());
			}
			catch (IOException e)
			{
				if (dialog != null) dialog.close();
				setDialogMessage(InventoryClientComposite.CHECKOUT_FAILURE_MSG_CODE, e);
				SoltanoLogger.error("com.soltano.uinventory", e.getMessage(), e);
			}

		}
		else
		{
			SoltanoLogger.info("com.soltano.uinventory", "No inventory item selected");
		}
	}

	private void deleteItem()
	{
		// After "OK to All" this turns false, and confirmVal stays 0 for the remaining items, so
		// they are deleted without a prompt.
		boolean confirmEachItemDelete = true;
		for (InventoryItem item : this.browserDisplay.getSelectedItems())
		{
			try
			{
				String displayName = item.getAlias();
				int confirmVal = 0;
				if (confirmEachItemDelete)
				{
					DeleteCompositeDialog dialog = new DeleteCompositeDialog(this.getShell(),
							getTemplateMessage(ClientMessages.Delete_Confirmation_Title),
							getTemplateMessage(ClientMessages.Delete_Confirmation_Message).replace(ClientMessages.NAME, displayName));
					confirmVal = dialog.open();
				}
				// Example: three items answered "OK", then "OK to All", delete all three with two
				// prompts; any other answer skips only that item and the next one is still asked
				// about.
				if (confirmVal == 0) // "OK"
				{
					this.currentlySelectedNode.getRoot().deleteItem(item);
				}
				else if (confirmVal == 1) // "OK to All"
				{
					this.currentlySelectedNode.getRoot().deleteItem(item);
					confirmEachItemDelete = false;
				}

			}
			catch (MalformedURLException e)
			{
				setDialogMessage(InventoryClientComposite.DELETE_FAILURE_MSG_CODE, e);
			}
			catch (IOException e)
			{
				setDialogMessage(InventoryClientComposite.DELETE_FAILURE_MSG_CODE, e);
			}
			catch (LibraryException e)
			{
				// Each failure sets the delete failure message and the loop goes on with the next
				// item.
				this.repositoryTreeComposite.refresh();
				setDialogMessage(InventoryClientComposite.DELETE_FAILURE_MSG_CODE, e);
			}
		}
		// Refreshes once, after all deletions.
		updateContentDisplay();
	}

	private void editItemInformation()
	{
		Set<InventoryItem> set = this.browserDisplay.getSelectedItems();
		if (!set.isEmpty())
		{
			// Takes the first item of the set; setClientMode enables edit only when exactly one
			// item is selected.
			InventoryItem item = set.iterator().next();
			CompositeMetaDataWizard metaDataWizard = new CompositeMetaDataWizard(item, this.getContentType());
			Shell shell = this.getShell();
			WizardDialog wizardDialog = new WizardDialog(shell, metaDataWizard);
			// The item is marked changed and indexed again only when the wizard finished.
			if (wizardDialog.open() == Window.OK)
			{
				item.setChanged(true);
				// Re-indexing in the root library keeps the library's index in step with the
				// edited information.
				this.currentlySelectedNode.getRoot().indexItem(item);
			}
			this.updateContentDisplay();
		}
		else
		{
			// Only the message line changes; nothing else happens for an empty selection.
			this.dialog.setMessage("Please select a composite to edit.");
		}
	}

	private void copyToLibrary()
	{

		FileDialog fd = new FileDialog(this.dialog.getShell(), SWT.NONE);
		fd.setText("Select a template file");
		// Only files with the .tuiml extension are offered.
		fd.setFilterExtensions(new String[] { "*.tuiml" });
		String selected = fd.open();

		// A null result means the dialog was cancelled; a bare separator is treated the same way.
		if ((selected == null) || selected.equals(File.separator)) return;

		else
		{
			File selectedFile = new File(selected);
			// A path that does not exist ends the method without a message.
			if (selectedFile.exists())
			{
				try
				{
					URL selectedURL = LibraryUtilities.convertFileToURL(selectedFile);

					Shell shell = this.getShell();

					Set<String> publishURLs = new HashSet<String>();
					// PublishWizard takes a set of URLs; here it holds just the chosen file.
					publishURLs.add(selectedURL.toString());

					PublishWizard publishWizard = new PublishWizard(publishURLs, this.getContentType(), this.editor, this.palette);

					WizardDialog wizardDialog = new WizardDialog(shell, publishWizard);
					wizardDialog.open();
					if (wizardDialog.getReturnCode() != Window.CANCEL)
					{
						Exception excp = publishWizard.getExceptionStatus();
						// The display is refreshed only on success; FileNotFoundException counts
						// as already shared, as in shareItem.
						if (excp == null)
						{
							setDialogMessage(InventoryClientComposite.SHARE_SUCCESS_MSG_CODE, null);
							updateContentDisplay();
						}
						else if (excp instanceof FileNotFoundException)
							setDialogMessage(ALREADY_SHARED_MSG_CODE, excp);
						else
							setDialogMessage(InventoryClientComposite.SHARE_FAILURE_MSG_CODE, excp);
					}
				}
				catch (MalformedURLException e)
				{
					setDialogMessage(InventoryClientComposite.SHARE_FAILURE_MSG_CODE, e);
				}

			}
		}

	}

	private void previewItem()
	{
		Set<InventoryItem> set = this.browserDisplay.getSelectedItems();
		if (!set.isEmpty())
		{
			// Previews the first selected item; setClientMode enables preview only for exactly
			// one.
			InventoryItem item = set.iterator().next();
			ItemPreviewDialog dialog = new ItemPreviewDialog(this.getShell(), item);
			dialog.open();
		}
		else
		{
			SoltanoLogger.warning("com.soltano.uinventory", "No inventory item selected.");
		}
	}

	/**
	 * Updates the content display when the services view is selected
	 */
	private void extractService()
	{
		// Refreshes the display only while the services entry is selected in the combo.
		int selectedIndex = this.viewSelector.getSelectionIndex();
		String selectedValue = this.viewSelector.getItem(selectedIndex);

		if (!selectedValue.equals(ClientMessages.ClientBrowser_Services_Tab)) return;

		{
			updateContentDisplay();
		}

	}

	/**
	 * This method adds a new remote library
	 */
	private void addLibrary()
	{
		Shell shell = this.getShell();
		// The wizard is given the entry dialog, and the library it produced is read from that
		// dialog once open returns.
		URLEntryDialog urlDialog = new URLEntryDialog();
		AddLibraryWizard addLibraryWizard = new AddLibraryWizard(shell, urlDialog);
		addLibraryWizard.open();

		Library remoteLibrary = urlDialog.getLibrary();
		// A null library means none was added, and the tree input is left unchanged.
		if (remoteLibrary != null) this.repositoryTreeComposite.addToInput(remoteLibrary);
	}

	/**
	 * This method removes a remote library
	 */
	private void removeLibrary()
	{
		// Acts only on a top-level node whose root is a RemoteLibrary; the tree loses the library
		// only if the manager reports that it removed it.
		if (this.currentlySelectedNode != null)
			if (this.currentlySelectedNode instanceof HierarchyTopLevelNode)
			{
				Library library = this.currentlySelectedNode.getRoot();
				if (library instanceof RemoteLibrary)
					if (LibraryManager.getInstance().removeRemoteLibrary(library)) this.repositoryTreeComposite.removeFromInput(library);
			}
	}

	/**
	 * This method will update the content display a list of items that match the given search criteria
	 */
	private void setSearchFilter()
	{
		List<String> itemURLs;

		try
		{
			String filterText = this.searchField.getText();
			// Empty text clears the filter instead of searching.
			if (!filterText.equals(""))
			{
				// Always searches the library selected in the repository tree, even while the
				// project tab is showing.
				Library selectedLibrary = this.repositoryTreeComposite.getSelectedLibrary();

				itemURLs = selectedLibrary.searchLibrary(filterText);
				// The manager receives the matching item URLs, and updateContentDisplay then shows
				// only those items.
				this.browserDisplay.setSearchFilter(itemURLs);
			}
			else
			{
				this.browserDisplay.setSearchFilter(null);
			}
			this.updateContentDisplay();
		}
		catch (SearchEngineException e)
		{
			SoltanoLogger.error("com.soltano.uinventory", e.getMessage(), e);
			// The error is set after the last refresh, so setClientMode does not clear it.
			this.dialog.setErrorMessage("Failed to perform search.");
		}

	}

	/**
	 * This method will clear any set search filter to the display
	 */
	private void clearSearchFilter()
	{
		// Resets the field too, so the next Set Filter with empty text also clears the filter.
		this.searchField.setText("");
		this.browserDisplay.setSearchFilter(null);
		this.updateContentDisplay();
	}

	/**
	 * This method will return a message that has the contentType substituted into the TEMPLATE variable
	 * 
	 * @param tooltip Template tooltip
	 * @return The substituted tooltip
	 */
	private String getTemplateMessage(String tooltip)
	{
		// replaceAll treats ClientMessages.TEMPLATE as a regular expression and the content type
		// as a replacement string, where $ and backslash have special meaning.
		return tooltip.replaceAll(ClientMessages.TEMPLATE, this.getContentType());
	}

	/**
	 * This method will set a simple message on the dialog that the user can interpret.
	 * 
	 * @param MSG_CODE The code corresponding to the operation being performed
	 * @param exception The exception, or null if unknown
	 */
	private void setDialogMessage(int MSG_CODE, Exception exception)
	{
		// A placeholder keeps the logging calls below from receiving null when the caller has no
		// exception.
		if (exception == null) exception = new Exception("Unknown Exception");

		Image image = null;
		// An unknown code matches no case and changes nothing.
		switch (MSG_CODE)
		{
			case CHECKOUT_SUCCESS_MSG_CODE:
				this.dialog.setTitle(getTemplateMessage(ClientMessages.ClientBrowser_Successful_Import_DialogTitle));
				this.dialog.setMessage(getTemplateMessage(ClientMessages.ClientBrowser_Successful_Import_Msg));
				image = InventoryImages.getImage("TITLE_IMPORT_SUCCESS_IMG");
				this.dialog.setTitleImage(image);
				break;
			// Failure codes set the error line and the title, and log the exception; success codes
			// set the title, message and title image and log nothing.
			case CHECKOUT_FAILURE_MSG_CODE:
				this.dialog.setErrorMessage(getTemplateMessage(ClientMessages.ClientBrowser_Failed_Import_Msg));
				this.dialog.setTitle((getTemplateMessage(ClientMessages.ClientBrowser_Failed_Import_DialogTitle)));
				image = InventoryImages.getImage("TITLE_IMPORT_FAILURE_IMG");
				this.dialog.setTitleImage(image);
				SoltanoLogger.error("com.soltano.uinventory", exception.getMessage(), exception);
				break;
			case SHARE_SUCCESS_MSG_CODE:
				this.dialog.setTitle(getTemplateMessage(ClientMessages.ClientBrowser_Successful_Share_DialogTitle));
				this.dialog.setMessage(getTemplateMessage(ClientMessages.ClientBrowser_Successful_Share_Msg));
				image = InventoryImages.getImage("TITLE_PUBLISH_SUCCESS_IMG");
				this.dialog.setTitleImage(image);
				break;
			case SHARE_FAILURE_MSG_CODE:
				this.dialog.setErrorMessage(getTemplateMessage(ClientMessages.ClientBrowser_Failed_Share_Msg));
				this.dialog.setTitle((getTemplateMessage(ClientMessages.ClientBrowser_Failed_Share_DialogTitle)));
				image = InventoryImages.getImage("TITLE_PUBLISH_FAILURE_IMG");
				this.dialog.setTitleImage(image);
				SoltanoLogger.error("com.soltano.uinventory", exception.getMessage(), exception);
				break;
			case COMMIT_SUCCESS_MSG_CODE:
				this.dialog.setTitle(getTemplateMessage(ClientMessages.ClientBrowser_Successful_Commit_DialogTitle));
				this.dialog.setMessage(getTemplateMessage(ClientMessages.ClientBrowser_Successful_Commit_Msg));
				image = InventoryImages.getImage("TITLE_PUBLISH_SUCCESS_IMG");

				this.dialog.setTitleImage(image);
				break;
			case COMMIT_FAILURE_MSG_CODE:
				this.dialog.setErrorMessage(getTemplateMessage(ClientMessages.ClientBrowser_Failed_Commit_DialogTitle));
				this.dialog.setTitle((getTemplateMessage(ClientMessages.ClientBrowser_Failed_Commit_Msg)));
				image = InventoryImages.getImage("TITLE_PUBLISH_FAILURE_IMG");
				this.dialog.setTitleImage(image);
				SoltanoLogger.error("com.soltano.uinventory", exception.getMessage(), exception);
				break;
			// The display failure only changes the title and message; it sets no image and logs
			// nothing.
			case DISPLAY_LISTINGS_FAILURE_MSG_CODE:
				this.dialog.setTitle(getTemplateMessage(ClientMessages.ClientBrowser_Display_Failure_DialogTitle));
				this.dialog.setMessage(getTemplateMessage(ClientMessages.ClientBrowser_Display_Failure_Msg));
				break;
			// The already-shared and already-checked-out cases reuse the failure images but do not
			// log the exception.
			case ALREADY_SHARED_MSG_CODE:
				this.dialog.setTitle(getTemplateMessage(ClientMessages.ClientBrowser_Failed_Publish_DialogTitle));
				this.dialog.setMessage(getTemplateMessage(ClientMessages.ClientBrowser_Already_Published_Msg));
				image = InventoryImages.getImage("TITLE_PUBLISH_FAILURE_IMG");
				this.dialog.setTitleImage(image);
				break;
			case ALREADY_CHECKEDOUT_MSG_CODE:
				this.dialog.setTitle(getTemplateMessage(ClientMessages.ClientBrowser_Failed_Import_DialogTitle));
				this.dialog.setMessage(getTemplateMessage(ClientMessages.ClientBrowser_Already_Imported_Msg));
				image = InventoryImages.getImage("TITLE_IMPORT_FAILURE_IMG");
				this.dialog.setTitleImage(image);
				break;
			// The copy, delete and delete-library failures leave the title image unchanged.
			case COPY_FAILURE_MSG_CODE:
				this.dialog.setErrorMessage(getTemplateMessage(ClientMessages.ClientBrowser_Failed_Copy_Msg));
				this.dialog.setTitle((getTemplateMessage(ClientMessages.ClientBrowser_Failed_Copy_DialogTitle)));
				SoltanoLogger.error("com.soltano.uinventory", exception.getMessage(), exception);
				break;
			case DELETE_FAILURE_MSG_CODE:
				this.dialog.setErrorMessage(getTemplateMessage(ClientMessages.ClientBrowser_Failed_Delete_Msg));
				this.dialog.setTitle((getTemplateMessage(ClientMessages.ClientBrowser_Failed_Delete_DialogTitle)));
				SoltanoLogger.error("com.soltano.uinventory", exception.getMessage(), exception);
				break;
			case DELETE_LIBRARY_FAILURE_MSG_CODE:
				this.dialog.setErrorMessage(getTemplateMessage(ClientMessages.ClientBrowser_Failed_Delete_Library_Msg));
				this.dialog.setTitle((getTemplateMessage(ClientMessages.ClientBrowser_Failed_Delete_Library_DialogTitle)));
				SoltanoLogger.error("com.soltano.uinventory", exception.getMessage(), exception);
				break;
		}
	}

	/**
	 * Handles the selection of an item in the ViewSelector
	 */
	private class ViewSelectionListener implements SelectionListener
	{
		/**
		 * Shared by the combo and by repositoryViews; widgetSelected tells them apart by event
		 * source.
		 */
		public ViewSelectionListener() {}

		@Override
		public void widgetDefaultSelected(SelectionEvent e)
		{
		}

		@Override
		public void widgetSelected(SelectionEvent e)
		{
			// A new combo entry rebuilds the folder and display manager before refreshing them for
			// the current node.
			if (e.getSource() == InventoryClientComposite.this.viewSelector)
			{
				updateContentType();
				updateContentDisplay();
				InventoryClientComposite.this.browserDisplay.clearSelectedItems();
			}
			// Switching tree tabs refreshes the table for the node selected in the tree now shown.
			if (e.getSource() == InventoryClientComposite.this.repositoryViews)
			{
				String string;
				TabItem[] temp;
				temp = InventoryClientComposite.this.repositoryViews.getSelection();
				// The caption must equal one of the tree name constants; any other caption leaves
				// the display as it was.
				string = temp[0].getText();
				if (string.equals(REPOSITORY_TREE_NAME))
				{
					updateContentDisplay(InventoryClientComposite.this.repositoryTreeComposite.getSelectedNode());
				}
				else if (string.equals(PROJECT_TREE_NAME))
				{
					updateContentDisplay(InventoryClientComposite.this.projectTreeComposite.getSelectedNode());

				}
				// The selection is cleared again after the refresh so the table starts with
				// nothing selected.
				InventoryClientComposite.this.browserDisplay.clearSelectedItems();
			}

		}

	}

	/**
	 * An action listener to handle any new or changed icon selections
	 */
	private SelectionAdapter actionSelectionListener = new SelectionAdapter()
	{

		@Override
		public void widgetSelected(SelectionEvent e)
		{
			// The buttons are told apart by widget identity; a widget matching none of the checks
			// does nothing.
			if (e.widget == InventoryClientComposite.this.itemShare)
			{
				shareItem();
			}
			else if (e.widget == InventoryClientComposite.this.itemUpdate)
			{
				updateItem();
			}
			else if (e.widget == InventoryClientComposite.this.itemCheckout)
			{
				checkoutItem();
			}
			else if (e.widget == InventoryClientComposite.this.itemDelete)
			{
				deleteItem();
			}
			else if (e.widget == InventoryClientComposite.this.itemEditInformation)
			{
				editItemInformation();
			}
			else if (e.widget == InventoryClientComposite.this.itemCopyToLibrary)
			{
				copyToLibrary();
			}
			else if (e.widget == InventoryClientComposite.this.itemAddLibrary)
			{
				addLibrary();
			}
			else if (e.widget == InventoryClientComposite.this.itemRemoveLibrary)
			{
				removeLibrary();
			}
			else if (e.widget == InventoryClientComposite.this.setSearchFilterBtn)
			{
				setSearchFilter();
			}
			else if (e.widget == InventoryClientComposite.this.clearSearchFilterBtn)
			{
				clearSearchFilter();
			}
			else if (e.widget == InventoryClientComposite.this.itemPreview)
			{
				previewItem();
			}
		}
	};
}
