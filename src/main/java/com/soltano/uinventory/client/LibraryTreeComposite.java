/*
 * Shows the caller's library list in a single-selection tree and remembers the last chosen node in
 * selectedNode, which the pop-up menu actions, drag start and getSelectedLibrary all read.
 * Selecting a node passes it to the content display, and expanding one asks its library's
 * hierarchy manager to update that node and its direct categories before the viewer refreshes. A
 * press with any mouse button other than 1 enables menu items according to the selected node's
 * library kind and availability, then shows the menu. Each menu action works on the selected
 * node's library and refreshes the tree. addToInput and removeFromInput change the viewer's input
 * list in place.
 */
package com.soltano.uinventory.client;

import com.soltano.core.util.SoltanoLogger;
import com.soltano.uinventory.ClientMessages;
import com.soltano.uinventory.dialog.CreateCategoryDialog;
import com.soltano.uinventory.dialog.LibraryProgressDialog;
import com.soltano.uinventory.hierarchy.HierarchyCategory;
import com.soltano.uinventory.hierarchy.HierarchyModelNode;
import com.soltano.uinventory.hierarchy.HierarchyTopLevelNode;
import com.soltano.uinventory.library.CheckConnectionJob;
import com.soltano.uinventory.library.Library;
import com.soltano.uinventory.library.LibraryException;
import com.soltano.uinventory.library.LibraryManager;
import com.soltano.uinventory.library.RemoteLibrary;
import com.soltano.uinventory.library.provider.LibraryContentProvider;
import com.soltano.uinventory.library.provider.LibraryLabelProvider;

import java.io.IOException;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class LibraryTreeComposite extends Composite
		 {
	  
	/**
	 * Its input is the list given to the constructor; addToInput and removeFromInput cast getInput
	 * back to that list and mutate it, so the caller's list must be modifiable.
	 */
	private TreeViewer libraryListing = null;

	private LibraryManager libManager;

	  
    private Menu libMenu = null;
    private MenuItem createCategoryMenuItem=null;
    private MenuItem deleteCategoryMenuItem=null;
    private MenuItem reconnectMenuItem =null;
    private MenuItem disconnectMenuItem =null;
    private MenuItem removeMenuItem=null;
	/**
	 * Null until initialize runs or a HierarchyModelNode is selected; getSelectedLibrary, both
	 * category actions and dragStart read it directly.
	 */
	private HierarchyModelNode selectedNode;

	/**
	 * May be null, in which case the selection listener skips the display update; initialize
	 * replaces it.
	 */
	private IContentDisplay contentDisplay;
	private TreeSelectionListener treeListener;

	

	public LibraryTreeComposite(Composite parent, int style, IContentDisplay attContent, List<Library> libraries) 
	{
		super(parent, style);
		
		GridLayout layout = new GridLayout();
		layout.marginWidth=0;
		layout.marginHeight=0;
		layout.horizontalSpacing=0;
		layout.verticalSpacing=0;
		layout.numColumns=1;
		this.setLayout(layout); 
		
		this.contentDisplay= attContent;
		libManager = LibraryManager.getInstance();
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Hints of 1 keep the tree's preferred size minimal, so the space granted by the fill and
		// grab flags sets its size rather than its content.
		gridData.heightHint = 1;
		gridData.widthHint = 1;
		treeListener = new TreeSelectionListener();
	
		// SWT.SINGLE keeps the selection to one element, which is why the listeners only look at
		// getFirstElement.
		libraryListing = new TreeViewer(this, SWT.SINGLE);
		libraryListing.setLabelProvider( new LibraryLabelProvider());
		libraryListing.setContentProvider(new LibraryContentProvider());
		libraryListing.setInput(libraries);
		libraryListing.addSelectionChangedListener(treeListener);
		libraryListing.addTreeListener(new LibraryTreeListener());
		
		Tree tree = libraryListing.getTree();

		tree.setLayoutData(gridData);
		tree.addMouseListener( new TreeMouseListener());
		tree.setToolTipText(ClientMessages.LibraryList_Tooltip);
		
		// Drag and drop carry plain text, which is the dragged node's path, and only as a move.
		Transfer[] types = new Transfer[] {TextTransfer.getInstance()};
		libraryListing.addDragSupport(DND.DROP_MOVE,types,new FolderDragListener());
		libraryListing.addDropSupport(DND.DROP_MOVE,types,new FolderDropListener());
	

		 //Menu Library List
	     libMenu=new Menu(this);
	     // The menu is not installed as the tree's menu; TreeMouseListener enables items and makes
	     // it visible, and every item shares PopUpMenuListener.
	     createCategoryMenuItem=new MenuItem(libMenu, SWT.NONE);
	     createCategoryMenuItem.setText("Create a new category");
	     createCategoryMenuItem.addSelectionListener(PopUpMenuListener);
	     
	     deleteCategoryMenuItem=new MenuItem(libMenu, SWT.NONE);
	     deleteCategoryMenuItem.setText("Delete this category");
	     deleteCategoryMenuItem.addSelectionListener(PopUpMenuListener);
	
	     new MenuItem(libMenu, SWT.SEPARATOR);
	     
	     reconnectMenuItem=new MenuItem(libMenu, SWT.NONE);
	     reconnectMenuItem.setText("Reconnect to Library");
	     reconnectMenuItem.addSelectionListener(PopUpMenuListener);
	     
	     disconnectMenuItem=new MenuItem(libMenu, SWT.NONE);
	     disconnectMenuItem.setText("Disconnect from Library");
	     disconnectMenuItem.addSelectionListener(PopUpMenuListener);
	     
	    
	    
	     removeMenuItem=new MenuItem(libMenu, SWT.NONE);
	     removeMenuItem.setText("Remove Library");
	     removeMenuItem.addSelectionListener(PopUpMenuListener);

	}
	
	/**
	 * As a field initializer this listener is assigned after super() and before the constructor
	 * body, so it is already non-null when the constructor adds it to the items.
	 */
	private SelectionListener PopUpMenuListener = new SelectionAdapter()
	{
	
		public void widgetSelected(SelectionEvent e)
		{
			// The action is chosen by comparing the source widget with each item field.
			MenuItem item = (MenuItem)e.widget;
			
			if (item.equals(reconnectMenuItem))
			{
				LibraryProgressDialog progressDialog = new LibraryProgressDialog(getShell(), 1);
				// The cast depends on TreeMouseListener enabling reconnect only when the selected
				// node's library is an unavailable RemoteLibrary.
				RemoteLibrary seletedLibrary = (RemoteLibrary)getSelectedLibrary();
				// The connection check runs on its own thread while open() blocks the UI thread;
				// any return code other than Window.OK, which is 0, is reported as the repository
				// being unavailable.
				Thread thread = new Thread(new CheckConnectionJob(seletedLibrary, progressDialog));
				thread.start();
				progressDialog.setBlockOnOpen(true);
				if (progressDialog.open() != 0)
					MessageDialog.openError(LibraryTreeComposite.this.getShell(), 
							"Reconnect to Repository", 
							String.format("The repository %s is unavailable at this time.", seletedLibrary.getLibName()));
				
				// Refreshes whatever the outcome so labels show the library's current state.
				libraryListing.refresh();
			}
			else if (item.equals(disconnectMenuItem))
			{
				((RemoteLibrary)getSelectedLibrary()).disconnect();
				
				libraryListing.refresh();
			}
			else if (item.equals(removeMenuItem))
			{
				// Only remote libraries can be removed; for any other library an error is logged
				// and the tree is left as is.
				if(getSelectedLibrary() instanceof RemoteLibrary)
				{
					// TEMPLATE in the title and message is replaced by the word library and NAME
					// by the library name; replaceAll treats both constants as regular
					// expressions.
					if (MessageDialog.openConfirm(getShell(),
						ClientMessages.Delete_Confirmation_Title.replaceAll(ClientMessages.TEMPLATE, "library"),
						ClientMessages.Delete_Confirmation_Message.replaceAll(ClientMessages.NAME, getSelectedLibrary().getLibName()).replaceAll(ClientMessages.TEMPLATE, "library")
			
					))
					{
						// The node leaves the tree only when the manager reports the removal
						// succeeded.
						if(libManager.removeRemoteLibrary(getSelectedLibrary()))
						{
							removeFromInput(getSelectedLibrary());
						}
					}
				}
				else
				{
					SoltanoLogger.error("com.soltano.uinventory", "", new LibraryException("Cannot delete " + getSelectedLibrary().getLibName()));
				}
			}
			else if (item.equals(createCategoryMenuItem))
			{
				
				CreateCategoryDialog dialog=new CreateCategoryDialog(LibraryTreeComposite.this.getShell());
				if (dialog.open() == Window.OK)
				{
					try
					{
						// The new category goes under selectedNode with the dialog's value; on
						// LibraryException it is logged and the tree is not refreshed.
						getSelectedLibrary().getHierarchyManager().createNewCategory(selectedNode, dialog.getValue());
						LibraryTreeComposite.this.libraryListing.refresh();
					} catch (LibraryException libEx) {
						SoltanoLogger.error("com.soltano.uinventory", libEx.getMessage(),
								libEx);
					}
				}
			}
			else if (item.equals(deleteCategoryMenuItem))
			{
				// Here the message names the category by its path instead of a library name.
				if (MessageDialog.openConfirm(getShell(),
					ClientMessages.Delete_Confirmation_Title.replaceAll(ClientMessages.TEMPLATE, "category"),
					ClientMessages.Delete_Confirmation_Message.replaceAll(ClientMessages.NAME, selectedNode.getPath()).replaceAll(ClientMessages.TEMPLATE, "category")
					
				))
				{
					try
					{
						getSelectedLibrary().getHierarchyManager().removeSubTree(selectedNode);
						
					}
					catch (LibraryException libEx)
					{
						SoltanoLogger.error("com.soltano.uinventory", libEx.getMessage(), libEx);
					}
					catch (IOException ioEx)
					{
						SoltanoLogger.error("com.soltano.uinventory", ioEx.getMessage(), ioEx);
					}
				
					// Runs even after a logged failure, so the tree always matches the hierarchy
					// as it is.
					LibraryTreeComposite.this.libraryListing.refresh();
					
				}
			}
			
			// Hidden explicitly after every action, including an item that matched none of the
			// branches.
			LibraryTreeComposite.this.libMenu.setVisible(false);
		}

		
	   
	};
	
	public Library getSelectedLibrary()
	{
		// The library is the selected node's root, so this requires selectedNode to be set.
		return selectedNode.getRoot();
	}
	public HierarchyModelNode getSelectedNode()
	{
		return selectedNode;
	}
	
	public void refresh()
	{
		libraryListing.refresh();
	}

	/**
	 * Used to assign initial values to the viewer
	 */
	public void initialize(IContentDisplay att)
	{
		// Starts on the local library's hierarchy model. contentDisplay is replaced only after
		// setSelection, so if the viewer fires a selection event, the display given to the
		// constructor, not att, receives that first update.
		selectedNode = libManager.getLocalLibrary().getHierarchyManager().getHierarchyModel();
		 
		libraryListing.setSelection( new StructuredSelection(getSelectedNode()) );
		
		this.contentDisplay=att;
	}
	
	@SuppressWarnings("unchecked")
	public void addToInput(Library library)
	{
		// The unchecked cast holds because the constructor set a List<Library> as input.
		List<Library> libraries = (List<Library>)libraryListing.getInput();
		libraries.add(library);
		libraryListing.refresh();
		
	}
	
	@SuppressWarnings("unchecked")
	public void removeFromInput(Library library)
	{
		List<Library> libraries = (List<Library>)libraryListing.getInput();
		libraries.remove(library);
		libraryListing.refresh();
	
	}
	

    private class LibraryTreeListener implements ITreeViewerListener 
    {
		public void treeCollapsed(TreeExpansionEvent event)
		{	
		}
		
		public void treeExpanded(TreeExpansionEvent event)
		{
			// change the cursor
			Shell shell = LibraryTreeComposite.this.getShell();
			// The wait cursor covers the blocking update; afterwards the arrow cursor is set, not
			// the previous one.
			LibraryTreeComposite.this.setCursor(shell.getDisplay().getSystemCursor(SWT.CURSOR_WAIT));
		
			if (event.getElement() instanceof HierarchyModelNode)
			{
				HierarchyModelNode newSelectedNode = (HierarchyModelNode)event.getElement();
				try 
				{
					// Only the expanded node and its direct children that are HierarchyCategory
					// instances are updated, each by its path; deeper levels wait for their own
					// expansion.
					newSelectedNode.getRoot().getHierarchyManager().update(newSelectedNode.getPath());
					for (HierarchyModelNode child : newSelectedNode.getChildren())
					{
						if (child instanceof HierarchyCategory)
						{
							child.getRoot().getHierarchyManager().update(child.getPath());
						}
					}
				} 
				catch(LibraryException libEx)
				{
					// A LibraryException is only a warning and an IOException an error; both fall
					// through to the expand and refresh below.
					SoltanoLogger.warning("com.soltano.uinventory", libEx.getMessage());
				} 
				catch (IOException ioEx) 
				{
					SoltanoLogger.error("com.soltano.uinventory", ioEx.getMessage(), ioEx );
				}
				
				// only expand when the node still has a library
				if (newSelectedNode.getRoot() != null)
					event.getTreeViewer().expandToLevel(newSelectedNode, 1);
				
				// Refreshes the whole viewer, not just the expanded subtree.
				event.getTreeViewer().refresh();
			}
			// change the cursor back to what it was
			LibraryTreeComposite.this.setCursor(shell.getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
		}
	}
	

	
    private class TreeSelectionListener implements ISelectionChangedListener 
    {
		public void selectionChanged(SelectionChangedEvent event) 
		{
			StructuredSelection selection = (StructuredSelection) event.getSelection();
			// change the cursor
			Shell shell = LibraryTreeComposite.this.getShell();
			setCursor(shell.getDisplay().getSystemCursor(SWT.CURSOR_WAIT));
			
			
			if(!selection.isEmpty())
			{
				if (selection.getFirstElement() instanceof HierarchyModelNode)
				{
					// Empty selections and elements that are not HierarchyModelNode leave
					// selectedNode and the display unchanged.
					selectedNode =(HierarchyModelNode)selection.getFirstElement();
					if (contentDisplay!=null) 
						contentDisplay.updateContentDisplay(selectedNode);
					
				}
			
			}
			// change the cursor back to what it was
			LibraryTreeComposite.this.setCursor(shell.getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
		}
	}
    
    
    private class TreeMouseListener extends MouseAdapter
    {

		public void mouseDown(MouseEvent e)
		{
			// Any button other than 1 opens the menu for the current selection; button 1 does
			// nothing here.
			if (e.button != 1)
			{
				StructuredSelection treeSelection = (StructuredSelection)libraryListing.getSelection();
				if (!treeSelection.isEmpty()) 
				{
			 		 Object selectedElement = treeSelection.getFirstElement();
					 // The cast assumes every tree element is a HierarchyModelNode.
					 Library library = ((HierarchyModelNode)selectedElement).getRoot();
				     
					
					 // Non-remote library: every item is disabled, but the menu is still shown.
					 // Unavailable remote: only reconnect and remove. Available remote:
					 // disconnect, create and remove, plus delete unless the node is top-level.
					 if (!(library instanceof RemoteLibrary))
					 {
						 reconnectMenuItem.setEnabled(false);
					     disconnectMenuItem.setEnabled(false);
					     removeMenuItem.setEnabled(false);
					     createCategoryMenuItem.setEnabled(false);
					     deleteCategoryMenuItem.setEnabled(false);
			
					 }
					 else
					 {
						 if (!((RemoteLibrary)library).isAvailable())
						 {
							 reconnectMenuItem.setEnabled(true);
						     disconnectMenuItem.setEnabled(false);
						     deleteCategoryMenuItem.setEnabled(false);
						     createCategoryMenuItem.setEnabled(false);
						  	
						 }
						 else 
						 {
						     reconnectMenuItem.setEnabled(false);
						     disconnectMenuItem.setEnabled(true);
						     createCategoryMenuItem.setEnabled(true);
						 
						     if (selectedElement instanceof HierarchyTopLevelNode)
						     {
						    	 deleteCategoryMenuItem.setEnabled(false);
						     }
						     else
						     {
						    	 deleteCategoryMenuItem.setEnabled(true);
						     }
						 }
						 removeMenuItem.setEnabled(true);
					 }
					 libMenu.setVisible(true);
				}
				else
				{
					SoltanoLogger.info("com.soltano.uinventory", "No widget selected");

				}
			}
		}
    }
    
		
		/**
		 * Source Drag Listener
		 */
		private class FolderDragListener extends DragSourceAdapter
		{
			
			/**
			 * Captured at drag start so dragSetData sends the node the drag began with even if
			 * selectedNode changes during the drag.
			 */
			private HierarchyModelNode dragNode;
	
			public void dragStart(DragSourceEvent event)
			{
				// Top-level nodes cannot be dragged; doit=false cancels the drag.
				if (selectedNode instanceof HierarchyTopLevelNode)
				{
					dragNode = null;
					event.doit = false;
				}
				else
				{
					dragNode = selectedNode;
				}
				
			}
			
			public void dragSetData(DragSourceEvent event)
		    {
				// the dragged node's path is the transferred text
				
				if( TextTransfer.getInstance().isSupportedType(event.dataType))
				{
					// dragNode is non-null here only because dragStart cancels drags of top-level
					// nodes.
					event.data = dragNode.getPath();
				}
			
		   }
			
			public void dragFinished(DragSourceEvent event)
			{
				
			}
		}
		
		/**
		 * Target Drop Listener
		 */
		private static class FolderDropListener extends DropTargetAdapter
		{

			public void drop(DropTargetEvent event) 
			{
				
				if( event.data == null )
				{
					event.detail = DND.DROP_NONE;
					return;
				}
			
				if(!(event.item instanceof TreeItem))
				{
					event.detail = DND.DROP_NONE;
					return;
				}

				event.detail = DND.DROP_NONE;

			}
		}


}
