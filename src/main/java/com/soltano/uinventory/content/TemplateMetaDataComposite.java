/*
 * Shows and edits an InventoryItem's author, description and comma-separated search tags in an SWT
 * panel. The constructor builds the widgets in grid order (author row, description row, tags
 * group) and then fills them from the item through initControls, which splits the stored tag
 * string into table rows. Tags are added from a single-line field, edited in place by a
 * TableEditor on double-click or Edit, and removed by selection, while updateTagListButtons keeps
 * Edit and Remove in step with the selection. The getters read the live widget text on each call
 * and cache it in the string fields, and getTemplateTags joins the rows back into one
 * comma-separated string.
 */
package com.soltano.uinventory.content;

import com.soltano.dom.exception.ModelException;
import com.soltano.udt.Messages;

import java.io.FileNotFoundException;
import java.net.URISyntaxException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class TemplateMetaDataComposite extends Composite {

	public static final int		LABEL_WIDTH_HINT = 80;
	
	/**
	 * May be null, in which case initControls returns at once and every widget starts empty.
	 */
	private InventoryItem item = null;
	
	private Text compositeAuthorField, compositeSearchTagsField, compositeDescriptionField;
	private Button addTagBtn, editTagBtn, removeTagBtn;
	private Table tagsDisplay;
	private TableColumn colTagName;
	private TableEditor tagsDisplayEditor;
	/**
	 * Holds the in-place editor Text from the latest editTagEntry call; each call replaces it with
	 * a new widget.
	 */
	private Text editorField;

	/**
	 * Caches first filled by initControls from the item, then overwritten each time the matching
	 * getter runs.
	 */
	private String compositeTags;
	private String compositeAuthor;
	private String compositeDescription;
	
	/**
	 * Also fires when Enter is pressed in the tag field, because that field makes this button the
	 * shell default while it has focus. An empty field adds no row, since addTableTag ignores
	 * empty text, but the field is still cleared.
	 */
	private SelectionAdapter AddTag = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent event) {
			// Create a new tag entry from the value in the search tag field
			// then clear the field ready for the next entry.
			String tagString = compositeSearchTagsField.getText();
			if (tagString != null) {
				addTableTag(tagString);
				compositeSearchTagsField.setText("");
			}
		}
	};

	private SelectionAdapter EditTag = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent event) {
			// Edit the composite tag.  
			editTagEntry();
		}
	};
	
	private SelectionAdapter RemoveTag = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent event) {
			// Edit and Remove are created disabled and are enabled by updateTagListButtons when a
			// row is selected, so this handler runs with a selection.
			int index = tagsDisplay.getSelectionIndex();
			tagsDisplay.remove(index);
			// Re-checks the selection after the row is gone so the buttons are disabled if nothing
			// is left selected.
			updateTagListButtons();
		}
	};
	
	private SelectionAdapter TagListListener = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent event) {
			updateTagListButtons();
		}
	};
	
	private MouseAdapter TagListMouseListener = new MouseAdapter() {
		public void mouseDoubleClick(MouseEvent e) {
			// Edit the tag on this double click.
			editTagEntry();
		}
	};
	
	
	/**
	 * The item must be stored before initialize, because initialize calls initControls, which
	 * reads it.
	 */
	public TemplateMetaDataComposite(Composite parent, InventoryItem item) {
		super(parent, SWT.NONE);
		this.item = item;
		initialize();
	}
	
	protected void updateTagListButtons() {
		if (tagsDisplay.getSelectionCount() > 0) {
			editTagBtn.setEnabled(true);
			removeTagBtn.setEnabled(true);
		} else {
			editTagBtn.setEnabled(false);
			removeTagBtn.setEnabled(false);
		}
	}
	
	public String getTemplateAuthor() {
		compositeAuthor = compositeAuthorField.getText();
		return compositeAuthor;
	}
	
	public String getTemplateDesc() {
		compositeDescription = compositeDescriptionField.getText();
		return compositeDescription;
	}
	
	/**
	 * Text still in the entry field that was never added counts as a last tag, so the caller gets
	 * it even without pressing Add. Example: rows "red" and "blue" plus field text "green" give
	 * "red,blue,green"; no rows and field "green" give "green"; no rows and an empty field give
	 * "".
	 */
	public String getTemplateTags() {
		compositeTags = "";
		String searchTagsTxt = compositeSearchTagsField.getText();
		TableItem[] tagItems = tagsDisplay.getItems();
		
		for (int i = 0; i < tagItems.length; i++) {
			compositeTags += tagItems[i].getText();
			if (i < tagItems.length - 1) {
				compositeTags += ",";
			}
		}
		if (searchTagsTxt != null && !searchTagsTxt.equals("")) {
			if (tagItems.length > 0) {
				compositeTags += ",";
			}
			compositeTags += compositeSearchTagsField.getText();
		}
		return compositeTags;
	}
	
	/**
	 * The two-column grid places children in creation order, so the author label and field fill
	 * the first row, the description label and field the second, and the tags group spans both
	 * columns below. An exception from initControls is only printed, leaving the widgets empty or
	 * partly filled.
	 */
	private void initialize() {
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true );
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		setLayout(gridLayout);
		setLayoutData(gridData);
		
		createCompositeAuthorField(this);
		createCompositeDescription(this);
		createCompositeSearchTagsField(this);
		
		try {
			// Fill in the pane details using the object details.
			initControls();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void createCompositeAuthorField(Composite metaDataComposite)
	{
		Label label = new Label(metaDataComposite, SWT.NONE);
		label.setText(Messages.MetaDataComp_Author_lbl);
		label.setAlignment(SWT.RIGHT);
		GridData authorFieldData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		compositeAuthorField = new Text(metaDataComposite, SWT.BORDER | SWT.SINGLE);
		compositeAuthorField.setLayoutData(authorFieldData);
		compositeAuthorField.setToolTipText(Messages.MetaDataComp_Author_ToolTip);
	}
	
	/**
	 * The group's three columns hold, left to right, the tag label, the field and table, and the
	 * button stack, so createTagList must be called before createTagButtonGroup.
	 */
	private void createCompositeSearchTagsField(Composite metaDataComposite) {
		Group tagsGroup = new Group(metaDataComposite, SWT.NONE);
		GridData groupData = new GridData(SWT.FILL, SWT.FILL, true, true);
		GridLayout groupLayout = new GridLayout();
		groupData.horizontalSpan = 2;
		groupData.verticalIndent = 15;
		groupData.heightHint = 200;//TODO: What is real height??
		groupLayout.numColumns = 3;
		tagsGroup.setLayoutData(groupData);
		tagsGroup.setLayout(groupLayout);
		tagsGroup.setText(Messages.MetaDataComp_Tag_Group);
		
		Composite compositeArea = new Composite(tagsGroup, SWT.NONE);
		GridData compositeData = new GridData(SWT.FILL, SWT.FILL, false, true);
		GridLayout compositeLayout = new GridLayout();
		compositeLayout.numColumns = 1;
		compositeArea.setLayoutData(compositeData);
		compositeArea.setLayout(compositeLayout);
		
		GridData labelData = new GridData(SWT.FILL, SWT.FILL, false, false);
		labelData.widthHint = 50;
		Label label = new Label(compositeArea, SWT.NONE);
		label.setText(Messages.MetaDataComp_Tag_Lbl);
		label.setAlignment(SWT.RIGHT);
		label.setLayoutData(labelData);
		
		createTagList(tagsGroup);
		
		createTagButtonGroup(tagsGroup);
		
	}
	
	private void createTagList(Composite metaDataComposite) {
		Composite listComposite = new Composite(metaDataComposite, SWT.NONE);
		GridData listData = new GridData(SWT.FILL, SWT.FILL, true, true);
		GridLayout listLayout = new GridLayout();
		listLayout.numColumns = 1;
		listComposite.setLayoutData(listData);
		listComposite.setLayout(listLayout);
		
		GridData tagsFieldData = new GridData(SWT.FILL, SWT.FILL, true, false);
		compositeSearchTagsField = new Text(listComposite, SWT.BORDER | SWT.SINGLE);
		compositeSearchTagsField.setLayoutData(tagsFieldData);
		compositeSearchTagsField.setToolTipText(Messages.MetaDataComp_Tag_ToolTip);
		// While the tag field has focus, Enter triggers the Add button.
		compositeSearchTagsField.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) {
				// addTagBtn is read only when the event fires, after createTagButtonGroup has set
				// it, so creating the button later is fine.
				getShell().setDefaultButton(addTagBtn);
			}
			@Override
			public void focusLost(FocusEvent e) {
				getShell().setDefaultButton(null);
			}
		});
		
		GridData tagsTableData = new GridData(SWT.FILL, SWT.FILL, true, true);
		tagsDisplay = new Table(listComposite, SWT.BORDER | SWT.V_SCROLL | SWT.FULL_SELECTION);
		tagsDisplay.setLayoutData(tagsTableData);
		tagsDisplay.addSelectionListener(TagListListener);
		tagsDisplay.addMouseListener(TagListMouseListener);
		// Sets each row's measured width to the table's width so full-row selection highlighting
		// reaches across the whole table.
		tagsDisplay.addListener(SWT.MeasureItem, new Listener() {
			public void handleEvent(Event event) {
				event.width = tagsDisplay.getSize().x;
			}
		});
		
		// One shared editor serves every in-place edit; grabHorizontal stretches the editing Text
		// to the column width, but never below 50 pixels.
		tagsDisplayEditor = new TableEditor(tagsDisplay);
		tagsDisplayEditor.horizontalAlignment = SWT.LEFT;
		tagsDisplayEditor.grabHorizontal = true;
		tagsDisplayEditor.minimumWidth = 50;
		colTagName = new TableColumn(tagsDisplay, SWT.NONE);
		// Clicking the column header repacks it to fit the widest tag.
		colTagName.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				colTagName.pack();
			}
		});
	}

	private void createTagButtonGroup(Composite metaDataComposite) {
		Composite buttonComposite = new Composite(metaDataComposite, SWT.NONE);
		GridData buttonData = new GridData(SWT.FILL, SWT.FILL, false, true);
		GridLayout buttonLayout = new GridLayout();
		buttonLayout.numColumns = 1;
		buttonComposite.setLayoutData(buttonData);
		buttonComposite.setLayout(buttonLayout);
		
		GridData addData = new GridData(SWT.FILL, SWT.FILL, true, false);
		addTagBtn = new Button(buttonComposite, SWT.PUSH);
		addTagBtn.setLayoutData(addData);
		addTagBtn.setText(Messages.MetaDataComp_Add_Btn);
		addTagBtn.addSelectionListener(AddTag);
		
		GridData editData = new GridData(SWT.FILL, SWT.FILL, true, false);
		editTagBtn = new Button(buttonComposite, SWT.PUSH);
		editTagBtn.setLayoutData(editData);
		editTagBtn.setText(Messages.MetaDataComp_Edit_Btn);
		editTagBtn.addSelectionListener(EditTag);
		// Edit and Remove start disabled because the table has no selection yet.
		editTagBtn.setEnabled(false);
		
		GridData removeData = new GridData(SWT.FILL, SWT.FILL, true, false);
		removeTagBtn = new Button(buttonComposite, SWT.PUSH);
		removeTagBtn.setLayoutData(removeData);
		removeTagBtn.setText(Messages.MetaDataComp_Remove_Btn);
		removeTagBtn.addSelectionListener(RemoveTag);
		removeTagBtn.setEnabled(false);
	}

	private void createCompositeDescription(Composite metaDataComposite)
	{
		GridData descriptionLabelData = new GridData(SWT.FILL, SWT.TOP, false, false);
		Label label = new Label(metaDataComposite, SWT.NONE);
		label.setText(Messages.MetaDataComp_Description_lbl);
		label.setAlignment(SWT.RIGHT);
		label.setLayoutData(descriptionLabelData);
		
		GridData descriptionFieldData = new GridData(SWT.FILL, SWT.TOP, true, true);
		descriptionFieldData.heightHint = 100;//TODO: What is real height??
		compositeDescriptionField = new Text(metaDataComposite, SWT.V_SCROLL | SWT.WRAP | SWT.MULTI | SWT.BORDER);
		compositeDescriptionField.setLayoutData(descriptionFieldData);
		compositeDescriptionField.setToolTipText(Messages.MetaDataComp_Desc_ToolTip);
	}
	
	/**
	 * A null author, tags or description leaves that widget untouched. Example: tags "red,,blue"
	 * split into "red", "", "blue"; addTableTag drops the empty piece, giving two rows.
	 */
	protected void initControls() throws FileNotFoundException, URISyntaxException, ModelException {
		if (item == null)
			return;
		// Pull the meta-data from the item.
		compositeTags = item.getTags();
		compositeDescription = item.getDescription();
		compositeAuthor = item.getAuthor();
		
		// Add underlying data to UI elements.
		if (compositeAuthor != null) {
			compositeAuthorField.setText(compositeAuthor);
		}
		if (compositeTags != null) {
			String[] tagValues = compositeTags.split(",");
		
			for (int i=0; i<tagValues.length; i++) {
				addTableTag(tagValues[i]);
			}
		}
		if (compositeDescription != null) {
			compositeDescriptionField.setText(compositeDescription);
		}
	}
	
	/**
	 * Null and empty strings are ignored, but duplicates are not checked. Repacking the column
	 * after each insert keeps it wide enough for the longest tag.
	 */
	private void addTableTag(String tagStr) {
		if (tagStr != null && !tagStr.equals("")) {
			TableItem item = new TableItem(tagsDisplay, SWT.NONE);
			item.setText(tagStr);
			colTagName.pack();
		}
	}
	
	/**
	 * Any earlier editor is disposed first so at most one Text lies over the table. The modify
	 * listener copies every keystroke straight into the row, so there is no separate commit step;
	 * losing focus or pressing Enter just disposes the editor, and the row keeps the typed text.
	 */
	private void editTagEntry() {
		final TableEditor editor = tagsDisplayEditor; 
		Control oldEditor = editor.getEditor();
		if (oldEditor != null)
			oldEditor.dispose();
		
		int index = tagsDisplay.getSelectionIndex();
		// Returns when no row is selected, which can happen on a double-click over empty table
		// space.
		if (index < 0)
			return;
		
		final TableItem item = tagsDisplay.getItem(index); 

		editorField = new Text(tagsDisplay, SWT.NONE);
		editorField.setText(item.getText());
		
		editorField.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(final ModifyEvent e) {
				Text text = editorField;
				editor.getItem().setText(text.getText());
			}
		});
		
		editorField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				Control editorControl = editor.getEditor();
				editorControl.dispose();
			}
		});
		
		editorField.addKeyListener(new KeyAdapter() { 
			public void keyPressed(KeyEvent event) {
				// Both the character and the key code must be carriage return.
				if (event.character == SWT.CR && event.keyCode == SWT.CR) {
					// Enter finishes editing.
					Control editorControl = editor.getEditor();
					editorControl.dispose();
				}
			}
		});
		
		editorField.selectAll();
		editorField.setFocus();
		// Binds the Text to column 0 of the selected row, the table's only column.
		editor.setEditor(editorField, item, 0);
	}
	
}
