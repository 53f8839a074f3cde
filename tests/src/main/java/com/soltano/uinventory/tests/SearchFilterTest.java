package com.soltano.uinventory.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.Test;

import com.soltano.udt.editor.UDTEditor;
import com.soltano.uinventory.content.InventoryItem;
import com.soltano.uinventory.library.Library;
import com.soltano.uinventory.library.LibraryManager;
import com.soltano.uinventory.searchengine.SearchEngineException;

/** The search bar of the inventory dialog: Set Filter and Clear Filter over the Home Library. */
public class SearchFilterTest {

	@Test
	public void setFilterShowsMatchingItemsAndClearFilterShowsAll() throws Exception {
		Workbench.browse(homeWithItems(), dialog -> {
			filter(dialog, "ribbon");
			assertEquals(names("sfribbon.tuiml"), shown(dialog));
			filter(dialog, "marmalade");
			assertEquals(names(), shown(dialog));
			press(dialog.getShell(), "Clear Filter");
			assertTrue(shown(dialog).containsAll(names("sfcompass.tuiml", "sfribbon.tuiml", "sfslider.tuiml")));
			assertEquals("", searchField(dialog).getText());
		});
	}

	@Test
	public void indexFollowsItemsAddedEditedAndDeleted() throws Exception {
		UDTEditor editor = homeWithItems();
		Library home = LibraryManager.getInstance().getLocalLibrary();
		Workbench.browse(editor, dialog -> {
			composite(home, "sfdial", "Round Dial", "quentin", "knob");
			filter(dialog, "knob");
			assertEquals(names("sfdial.tuiml"), shown(dialog));

			click(label(dialog, "sfdial.tuiml"));
			Workbench.whileOpen(WizardDialog.class, () -> toolItem(dialog, "Edit Information"), wizard -> {
				for (Text text : Workbench.find(wizard.getShell(), Text.class))
					if (text.getText().equals("quentin"))
						text.setText("rosalind");
				press(wizard.getShell(), "Finish");
			});
			filter(dialog, "rosalind");
			assertEquals(names("sfdial.tuiml"), shown(dialog));
			// The alias has two words, so the old entry is replaced only when keyed by its filename.
			filter(dialog, "quentin");
			assertEquals(names(), shown(dialog));

			filter(dialog, "rosalind");
			click(label(dialog, "sfdial.tuiml"));
			Workbench.whileOpen(MessageDialog.class, () -> toolItem(dialog, "Delete"), confirm -> press(confirm.getShell(), "OK"));
			filter(dialog, "rosalind");
			assertEquals(names(), shown(dialog));
			assertFalse(new File(new File(home.getLibURL().toURI()), "sfdial.tuiml").exists());
		});
	}

	@Test
	public void refusedQueryReportsFailureAndKeepsTheFilterWhileAnEmptyOneClearsIt() throws Exception {
		UDTEditor editor = homeWithItems();
		Library home = LibraryManager.getInstance().getLocalLibrary();
		try {
			home.searchLibrary("toolbar AND");
			fail("the parser took an unfinished query");
		} catch (SearchEngineException e) {
			assertEquals("org.apache.lucene.queryParser.ParseException", e.getCause().getClass().getName());
		}
		Workbench.browse(editor, dialog -> {
			filter(dialog, "toolbar");
			assertEquals(names("sfribbon.tuiml"), shown(dialog));
			filter(dialog, "toolbar AND");
			assertTrue(texts(dialog.getShell()).contains("Failed to perform search."));
			assertEquals(names("sfribbon.tuiml"), shown(dialog));
			filter(dialog, "");
			assertFalse(texts(dialog.getShell()).contains("Failed to perform search."));
			assertTrue(shown(dialog).containsAll(names("sfcompass.tuiml", "sfribbon.tuiml", "sfslider.tuiml")));
		});
	}

	/** Opens the UIML editor of a project, with three composites in the Home Library. */
	private static UDTEditor homeWithItems() throws Exception {
		UDTEditor editor = Workbench.openEditor(Workbench.createUIMLProject("search"));
		Library home = LibraryManager.getInstance().getLocalLibrary();
		home.getContents();
		composite(home, "sfcompass", "Compass", "ingrid", "navigation,heading");
		composite(home, "sfribbon", "Tool Ribbon", "oskar", "toolbar");
		composite(home, "sfslider", "Value Slider", "petra", "range");
		return editor;
	}

	/**
	 * Writes a composite into the library folder and hands it to the library as a check-out does,
	 * listed at the top of its hierarchy.
	 */
	private static void composite(Library home, String handle, String alias, String author, String tags)
			throws Exception {
		String name = handle + ".tuiml";
		if (home.getInventoryItem(name) != null)
			return;
		FileWriter out = new FileWriter(new File(new File(home.getLibURL().toURI()), name));
		out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<uiml>\n<head>\n"
				+ "<meta name=\"composite-author\" content=\"" + author + "\"/>\n"
				+ "<meta name=\"composite-description\" content=\"A composite named " + alias + "\"/>\n"
				+ "<meta name=\"composite-search-tags\" content=\"" + tags + "\"/>\n</head>\n"
				+ "<template id=\"" + handle + "\" alias=\"" + alias + "\">\n"
				+ "<part class=\"G:Button\" id=\"" + handle + "_button\"/>\n</template>\n</uiml>\n");
		out.close();
		InventoryItem item = InventoryItem.createInventoryItem(name, home);
		home.addItemToContents(item);
		home.getHierarchyManager().addItem(home.getHierarchyManager().getHierarchyModel().getPath(), item,
				home.getLibURL().toString());
	}

	private static Set<String> names(String... names) {
		return new HashSet<String>(Arrays.asList(names));
	}

	private static Text searchField(Window dialog) {
		return Workbench.find(button(dialog.getShell(), "Set Filter").getParent(), Text.class).get(0);
	}

	/** Types the words into the search bar and presses Set Filter. */
	private static void filter(Window dialog, String words) {
		searchField(dialog).setText(words);
		press(dialog.getShell(), "Set Filter");
	}

	/** The file names of the items the dialog shows. */
	private static Set<String> shown(Window dialog) {
		Set<String> names = new HashSet<String>();
		for (Label label : Workbench.find(dialog.getShell(), Label.class))
			if (label.getData() instanceof InventoryItem)
				names.add(((InventoryItem) label.getData()).getFilename());
		return names;
	}

	private static Label label(Window dialog, String name) {
		for (Label label : Workbench.find(dialog.getShell(), Label.class))
			if (label.getData() instanceof InventoryItem && ((InventoryItem) label.getData()).getFilename().equals(name))
				return label;
		throw new AssertionError(name + " is not shown");
	}

	/** Every label and text of the window, one a line. */
	private static String texts(Shell shell) {
		StringBuilder texts = new StringBuilder();
		for (Label label : Workbench.find(shell, Label.class))
			texts.append(label.getText()).append('\n');
		for (Text text : Workbench.find(shell, Text.class))
			texts.append(text.getText()).append('\n');
		return texts.toString();
	}

	private static void click(Control control) {
		Event event = new Event();
		event.button = 1;
		control.notifyListeners(SWT.MouseDown, event);
		control.notifyListeners(SWT.MouseUp, event);
	}

	private static Button button(Shell shell, String text) {
		for (Button button : Workbench.find(shell, Button.class))
			if (button.getText().replace("&", "").equals(text))
				return button;
		throw new AssertionError("no button " + text);
	}

	private static void press(Shell shell, String text) {
		button(shell, text).notifyListeners(SWT.Selection, new Event());
	}

	private static void toolItem(Window dialog, String text) {
		for (ToolBar bar : Workbench.find(dialog.getShell(), ToolBar.class))
			for (ToolItem item : bar.getItems())
				if (item.getText().equals(text) && item.isEnabled()) {
					item.notifyListeners(SWT.Selection, new Event());
					return;
				}
		throw new AssertionError("no enabled tool item " + text);
	}
}
