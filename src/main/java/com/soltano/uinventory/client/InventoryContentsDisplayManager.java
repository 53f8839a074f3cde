/*
 * Shows the inventory items of a selected hierarchy node as fixed-size image labels that wrap in
 * rows inside a vertically scrolling pane, and tracks which of them the user has selected.
 * createControl must run first, since it builds the scroller and the item table that
 * populateDisplayTable and displayItemsList fill. Depending on the client composite's item type,
 * populateDisplayTable shows its generic or Strike Iron service list, or else the node's items
 * filtered by item class and the optional filename filter. Labels are reused by position and any
 * surplus is disposed. Each click updates the selection set, redraws the last node and then calls
 * the client composite's setClientMode.
 */
package com.soltano.uinventory.client;

import com.soltano.core.util.SoltanoLogger;
import com.soltano.uinventory.content.InventoryItem;
import com.soltano.uinventory.hierarchy.HierarchyModelNode;
import com.soltano.uinventory.library.LibraryException;
import com.soltano.uinventory.library.LibraryManager;
import com.soltano.uinventory.library.ProjectLibrary;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class InventoryContentsDisplayManager {

	/**
	 * Pixels the view moves for each arrow step of the vertical scroll bar.
	 */
	private static final int SCROLL_SPEED = 60;
	private HierarchyModelNode lastSelectedNode = null;
	private final InventoryClientComposite clientComposite;
	private Class<?> itemClass;
	private List<String> searchFilter;	
	/**
	 * Static, so it is shared by every instance; it holds the project library seen last, so that a
	 * switch of active project resets the items of both the old and the new library.
	 */
	private static ProjectLibrary currentProject = null;
	
	private RowData rowData;
	private ScrolledComposite scrollComposite;
	private Composite itemTable;
	private Vector<Label> labels;
	/**
	 * Live set of selected items; getSelectedItems hands out this same set, not a copy.
	 */
	private Set<InventoryItem> selectedItems = new HashSet<InventoryItem>();
	
	private ItemSelectionListener itemSelectionListener = new ItemSelectionListener();
	/**
	 * Unmarks each item before emptying the set, so no item keeps its selected flag once it has
	 * left the set.
	 */
	public void clearSelectedItems() {
		for(InventoryItem item : selectedItems)
			item.setSelect(false);
		selectedItems.clear();
	}
	
	public InventoryContentsDisplayManager(Class<?> itemClass, InventoryClientComposite clientComposite) {
		this.searchFilter = null;
		this.itemClass = itemClass;
		this.labels = new Vector<Label>();
		this.selectedItems = new HashSet<InventoryItem>();
		this.clientComposite = clientComposite;
	}

	public Control getControl() {
		return this.scrollComposite;
	}
	
	/**
	 * Width and height hints of 1 keep the grid from sizing the scroller by its content, so it
	 * just fills whatever space the parent grants.
	 */
	public void createControl(Composite parent) {
		RowLayout layout = new RowLayout();
		layout.spacing = 15;
		layout.wrap = true;

		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.heightHint = 1;
		data.widthHint = 1;

		scrollComposite = new ScrolledComposite(parent, SWT.BORDER | SWT.V_SCROLL);
		scrollComposite.setLayoutData(data);
		
		itemTable = new Composite(scrollComposite, SWT.NONE);
		scrollComposite.setContent(itemTable);
		scrollComposite.setExpandHorizontal(true);
		scrollComposite.setExpandVertical(true);
		// Recomputing the minimum size at the current client width makes the RowLayout wrap to
		// that width, for example 600 pixels fits four 135-pixel labels per row (4*135 + 3*15
		// spacing + 6 margin = 591), so the vertical bar covers exactly the wrapped height.
		scrollComposite.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent event) { 
				Rectangle r = scrollComposite.getClientArea();
				scrollComposite.setMinSize(itemTable.computeSize(r.width, SWT.DEFAULT));
			}
		});

		scrollComposite.getVerticalBar().setIncrement(SCROLL_SPEED);
		itemTable.setBackground(ColorConstants.white);
		// Ctrl and Shift are tracked through the item table, which is why both display methods end
		// by forcing focus back onto it.
		itemTable.addKeyListener(itemSelectionListener);
		itemTable.setLayout(layout);
		// Disposal also drops selection flags so items do not stay marked after the browser goes
		// away.
		itemTable.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				clearSelectedItems();
			}
			
		});
	}

	
	public void setContentType(Class<?> contentType){
		this.itemClass = contentType;
	}

	public void setSearchFilter(List<String> searchFilter) {
		this.searchFilter = searchFilter;
	}

	/**
	 * A null node is ignored; in the two service branches lastSelectedNode is recorded by
	 * displayItemsList instead of here.
	 */
	public void populateDisplayTable(HierarchyModelNode selectedNode) throws IOException, LibraryException {
		if (selectedNode == null) return;
          
		if (clientComposite.getItemType() == InventoryClientComposite.GENERIC_SERVICE ) {
			displayItemsList(clientComposite.getGenServices(), selectedNode);
		}else if (clientComposite.getItemType() == InventoryClientComposite.STRIKE_IRON_SERVICE) {
			displayItemsList(clientComposite.getSIServices(), selectedNode);
		} else {
			this.lastSelectedNode = selectedNode;
			ProjectLibrary library = LibraryManager.getInstance().getActiveProjectLibrary();
          if( currentProject == null )
              currentProject = library;
          else
          { // project change!
              // On a project switch both libraries reset their items before the new one is
              // remembered.
              if( currentProject != library )
              {
              	library.resetItems();
              	currentProject.resetItems();
              	currentProject = library;
              }
          }
          // Items come from the hierarchy manager of the node's root, not from the node itself.
          List<InventoryItem> items = selectedNode.getRoot().getHierarchyManager().getItems(selectedNode);
          int index = 0;
          for (InventoryItem item : items) 
          {
          	// Only items of the configured class that pass the search filter consume an index, so
          	// the labels stay contiguous with no gaps for skipped items.
          	if (this.itemClass.isInstance(item)) 
          	{
              //filter if we are in a search case and the item does not belong to the list
              if ( searchFilter == null || searchFilter.contains(item.getFilename())) 
              {
              	// An existing label at this position is reused by swapping its image and item
              	// rather than creating a new widget.
              	if (labels.size() > index) 
              	{
              		Label current = labels.get(index);
              		if (current != null) 
                    	{
                    		current.setImage(item.getBrowseImage());
                    		current.setData(item);
                    	}
                    } 
            			else 
                    {
                    	Label label = new Label(itemTable, SWT.NONE);
                    	label.setLayoutData(rowData);
                    	label.addMouseListener(itemSelectionListener);
                    	label.setImage(item.getBrowseImage());
                    	label.setData(item);
                    	label.setLayoutData(new RowData(135, 188));
                    	labels.add(label);
                    }
              	index++;
              	}
              }
      	}
		// Surplus labels from a larger earlier listing are disposed, for example 10 old labels and
		// 6 shown items removes positions 6 to 9, each removal shifting the next one into the same
		// index.
		while (labels.size() > index) {
			Label label = labels.remove(index);
			label.removeMouseListener(itemSelectionListener);
			label.setImage(null);
			label.setData(null);
			label.dispose();
			label = null;
		}
		itemTable.layout(true);

		// The minimum size must be recomputed after the layout so the scroll range matches the new
		// number of rows.
		Rectangle r = scrollComposite.getClientArea();
		scrollComposite.setMinSize(itemTable.computeSize(r.width, SWT.DEFAULT));
          
		itemTable.forceFocus();
		}
	}
	

	/**
	 * Shows the given list as is, with no item-class or search filtering, using the same label
	 * reuse and cleanup as populateDisplayTable.
	 */
	public void displayItemsList(List<InventoryItem> items, HierarchyModelNode selectedNode) {
		if (selectedNode == null) return;
		
           this.lastSelectedNode = selectedNode;
           int index = 0;
           for (InventoryItem item : items) {
      
              if (labels.size() > index) {
                 Label current = labels.get(index);
                 if (current != null) {
                    current.setImage(item.getBrowseImage());
                    current.setData(item);
                 }
              } else {
                 Label label = new Label(itemTable, SWT.NONE);
                 label.setLayoutData(rowData);
                 label.addMouseListener(itemSelectionListener);
                 label.setImage(item.getBrowseImage());
                 label.setData(item);
                 label.setLayoutData(new RowData(135, 188));
                 labels.add(label);
              }
              index++;
           }
           
		while (labels.size() > index) {
			Label label = labels.remove(index);
			label.removeMouseListener(itemSelectionListener);
			label.setImage(null);
			label.setData(null);
			label.dispose();
			label = null;
		}
		itemTable.layout(true);
		
		Rectangle r = scrollComposite.getClientArea();
		scrollComposite.setMinSize(itemTable.computeSize(r.width, SWT.DEFAULT));
       
		itemTable.forceFocus();
	}

	public Set<InventoryItem> getSelectedItems() {
		return selectedItems;
	}
	
	/**
	 * Mouse events arrive from each label and key events from the item table; holding Ctrl toggles
	 * single items, holding Shift selects a rectangular range.
	 */
	private class ItemSelectionListener extends MouseAdapter implements KeyListener {
		private boolean serialMultiSelect = false;
		private boolean parallelMultiSelect = false;
		/**
		 * Range anchor, copied from the bounds of the last clicked label at the moment Shift is
		 * pressed.
		 */
		private Rectangle lastBounds;
		private Rectangle bounds;

		public void mouseDown(MouseEvent event) {
      		if (event.getSource() instanceof Label) {
                    InventoryItem item = (InventoryItem)((Label)event.getSource()).getData();
		          if (item != null) {
                            // Without a modifier the previous selection is cleared; with Ctrl or
                            // Shift held, the new picks add to it.
                            if (!serialMultiSelect && !parallelMultiSelect) {
                               // single selection
                               clearSelectedItems();
                              }

                            bounds = ((Label)event.getSource()).getBounds();
                            // range selection needs an anchor from an earlier click
                            if (parallelMultiSelect && lastBounds != null){
                               // The region spans both labels' top-left corners plus one label's
                               // size, for example anchor (0,0) and click (300,203) with 135x188
                               // labels gives a rectangle at (0,0) of width 435 and height 391;
                               // each label whose top-left corner falls inside it is selected.
                               int topOfY = bounds.y < lastBounds.y ? bounds.y : lastBounds.y;
                               int leftOfX = bounds.x < lastBounds.x ? bounds.x : lastBounds.x;
                               int bottomOfY = bounds.y < lastBounds.y ? lastBounds.y : bounds.y;
                               int rightOfX = bounds.x < lastBounds.x ? lastBounds.x : bounds.x;
                               int height = (bottomOfY - topOfY) + bounds.height;
                               int width = (rightOfX - leftOfX) + bounds.width;
                               
                               Rectangle multiSelRegion = new Rectangle(leftOfX, topOfY, width, height);
                               for (Iterator<Label> labelIterator = labels.iterator(); labelIterator.hasNext();) {
                                  Label currentLabel = labelIterator.next();
                                  if (multiSelRegion.contains(currentLabel.getBounds().x, currentLabel.getBounds().y)) {
                                     InventoryItem itemToBeSelected= (InventoryItem)currentLabel.getData();
                                     if (itemToBeSelected != null)
                                     itemToBeSelected.setSelect(true);
                                     selectedItems.add(itemToBeSelected);
                                  }
                               }
                            }
                            
                            else if (serialMultiSelect) {
                               // Now check if it is already selected
                               // if so remove it from the set
                               if (selectedItems.remove(item)) {
                                  item.setSelect(false);
                               }
                               else {
                                  item.setSelect(true);
                                  selectedItems.add(item);
                               }
                            } 
                            else {
                               item.setSelect(true);
                               selectedItems.add(item);
                            }
               
                            // The last node is redrawn so every label fetches its browse image
                            // again after the selection change; failures are logged rather than
                            // thrown out of the event handler.
                            try {
                               populateDisplayTable(lastSelectedNode);
                              } 
                            catch (IOException e) {
                               SoltanoLogger.error ("com.soltano.uinventory", e.getMessage(), e);
                            } 
                            catch (LibraryException e) {
                               SoltanoLogger.error ("com.soltano.uinventory", e.getMessage(), e);
                            }
                            
                            clientComposite.setClientMode();
                          }
                      }
		}

		public void keyPressed(KeyEvent event) {
                  // Ctrl and Shift are tracked as separate held states, so their flags are set
                  // here and cleared in keyReleased.
                  if (event.keyCode == SWT.CONTROL) {
                     serialMultiSelect = true;
                  }
                  if (event.keyCode == SWT.SHIFT) {
                     parallelMultiSelect = true;
                     // Pressing Shift fixes the current last-clicked label as the range anchor, so
                     // a Shift-click before any click has no anchor and falls through to adding
                     // just the clicked item.
                     lastBounds = bounds;
                  }
		}



		public void keyReleased(KeyEvent event) {
                  if (event.keyCode == SWT.CONTROL) {
                     serialMultiSelect = false;
                  }
                  if (event.keyCode == SWT.SHIFT) {
                     parallelMultiSelect = false;
                  }
		}
	}
}
