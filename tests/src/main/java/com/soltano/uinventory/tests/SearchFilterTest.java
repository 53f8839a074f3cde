/*
 * Checks the Lucene-backed search of the Home Library, both directly through Library.searchLibrary
 * and through the Set Filter and Clear Filter buttons of the dialog opened by Workbench.browse.
 * Each test starts with homeWithItems, which opens a fresh project editor and adds three
 * composites whose author and search-tag meta values act as search words. composite skips any item
 * already present, so repeated calls in one run add nothing twice. What the dialog shows is read
 * back by shown, from the InventoryItem stored on each tile label.
 */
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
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
			// Only sfribbon matches ribbon. Marmalade matches nothing, and the view is then empty
			// rather than unfiltered.
			filter(dialog, "ribbon");
			assertEquals(names("sfribbon.tuiml"), shown(dialog));
			filter(dialog, "marmalade");
			assertEquals(names(), shown(dialog));
			Workbench.press(dialog, "Clear Filter");
			// containsAll is used because the Home Library can hold more than these three items.
			assertTrue(shown(dialog).containsAll(names("sfcompass.tuiml", "sfribbon.tuiml", "sfslider.tuiml")));
			assertEquals("", searchField(dialog).getText());
		});
	}

	@Test
	public void indexFollowsItemsAddedEditedAndDeleted() throws Exception {
		UDTEditor editor = homeWithItems();
		Library home = LibraryManager.getInstance().getLocalLibrary();
		Workbench.browse(editor, dialog -> {
			// The composite is added while the dialog is open, and the filter finds it by its tag.
			composite(home, "sfdial", "Round Dial", "quentin", "knob");
			filter(dialog, "knob");
			assertEquals(names("sfdial.tuiml"), shown(dialog));

			// The tile is selected first so that Edit Information is enabled.
			Workbench.click(label(dialog, "sfdial.tuiml"));
			Workbench.whileOpen(WizardDialog.class, () -> pressEnabled(dialog, "Edit Information"), wizard -> {
				// Whichever field shows the author quentin gets rosalind instead.
				for (Text text : Workbench.find(wizard.getShell(), Text.class))
					if (text.getText().equals("quentin"))
						text.setText("rosalind");
				Workbench.press(wizard, "Finish");
			});
			filter(dialog, "rosalind");
			assertEquals(names("sfdial.tuiml"), shown(dialog));
			// The alias has two words, so the old entry is replaced only when keyed by its filename.
			filter(dialog, "quentin");
			assertEquals(names(), shown(dialog));

			filter(dialog, "rosalind");
			Workbench.click(label(dialog, "sfdial.tuiml"));
			// The deletion is confirmed with OK, and then the index and the file both drop the
			// item.
			Workbench.whileOpen(MessageDialog.class, () -> pressEnabled(dialog, "Delete"), confirm -> Workbench.press(confirm, "OK"));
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
			// "toolbar AND" is an unfinished query. searchLibrary wraps the parser's
			// ParseException, checked by class name.
			home.searchLibrary("toolbar AND");
			fail("the parser took an unfinished query");
		} catch (SearchEngineException e) {
			assertEquals("org.apache.lucene.queryParser.ParseException", e.getCause().getClass().getName());
		}
		Workbench.browse(editor, dialog -> {
			filter(dialog, "toolbar");
			assertEquals(names("sfribbon.tuiml"), shown(dialog));
			filter(dialog, "toolbar AND");
			// The failure message appears in some label or text of the dialog, and the previous
			// result stays shown.
			assertTrue(texts(dialog.getShell()).contains("Failed to perform search."));
			assertEquals(names("sfribbon.tuiml"), shown(dialog));
			// An empty query clears the failure message and shows every item again.
			filter(dialog, "");
			assertFalse(texts(dialog.getShell()).contains("Failed to perform search."));
			assertTrue(shown(dialog).containsAll(names("sfcompass.tuiml", "sfribbon.tuiml", "sfslider.tuiml")));
		});
	}

	@Test
	public void wordsWithDigitsMatchAndANewHomeLibraryStartsItsIndexAfresh() throws Exception {
		homeWithItems();
		Library home = LibraryManager.getInstance().getLocalLibrary();
		// The tag mk2 mixes letters and a digit and is still found as one word.
		composite(home, "sfgear", "Gear 2", "vera", "mk2");
		assertEquals(Arrays.asList("sfgear.tuiml"), home.searchLibrary("mk2"));
		// a deleted composite is not in the index of a Home Library made anew
		home.deleteItem(home.getInventoryItem("sfgear.tuiml"));
		// createUserLibrary returns the new Home Library, which is searched directly.
		assertEquals(Arrays.asList(), LibraryManager.getInstance().createUserLibrary().searchLibrary("mk2"));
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
		// An item already in the library is left as it is, so repeated homeWithItems calls do not
		// rewrite it.
		if (home.getInventoryItem(name) != null)
			return;
		// The file carries author, description and comma-separated search-tag meta entries, such
		// as "navigation,heading", plus a template with the handle as id and the alias.
		FileWriter out = new FileWriter(new File(new File(home.getLibURL().toURI()), name));
		out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<uiml>\n<head>\n"
				+ "<meta name=\"composite-author\" content=\"" + author + "\"/>\n"
				+ "<meta name=\"composite-description\" content=\"A composite named " + alias + "\"/>\n"
				+ "<meta name=\"composite-search-tags\" content=\"" + tags + "\"/>\n</head>\n"
				+ "<template id=\"" + handle + "\" alias=\"" + alias + "\">\n"
				+ "<part class=\"G:Button\" id=\"" + handle + "_button\"/>\n</template>\n</uiml>\n");
		out.close();
		// After writing, the item is added to the contents and to the hierarchy at the model's
		// root path, under the library's URL.
		InventoryItem item = InventoryItem.createInventoryItem(name, home);
		home.addItemToContents(item);
		home.getHierarchyManager().addItem(home.getHierarchyManager().getHierarchyModel().getPath(), item,
				home.getLibURL().toString());
	}

	private static Set<String> names(String... names) {
		return new HashSet<String>(Arrays.asList(names));
	}

	private static Text searchField(Window dialog) {
		// The search field is the first Text sharing a parent with the Set Filter button.
		return Workbench.find(Workbench.button(dialog.getShell(), "Set Filter").getParent(), Text.class).get(0);
	}

	/** Types the words into the search bar and presses Set Filter. */
	private static void filter(Window dialog, String words) {
		searchField(dialog).setText(words);
		Workbench.press(dialog, "Set Filter");
	}

	/** The file names of the items the dialog shows. */
	private static Set<String> shown(Window dialog) {
		Set<String> names = new HashSet<String>();
		for (Label label : Workbench.tiles(dialog))
			names.add(((InventoryItem) label.getData()).getFilename());
		return names;
	}

	private static Label label(Window dialog, String name) {
		for (Label label : Workbench.tiles(dialog))
			if (((InventoryItem) label.getData()).getFilename().equals(name))
				return label;
		// Fails the test when no tile carries the named file.
		throw new AssertionError(name + " is not shown");
	}

	/** Every label and text of the window, one a line. */
	private static String texts(Shell shell) {
		// The texts are joined one per line, so callers check them with a substring test.
		StringBuilder texts = new StringBuilder();
		for (Label label : Workbench.find(shell, Label.class))
			texts.append(label.getText()).append('\n');
		for (Text text : Workbench.find(shell, Text.class))
			texts.append(text.getText()).append('\n');
		return texts.toString();
	}

	private static void pressEnabled(Window dialog, String text) {
		ToolItem item = Workbench.tool(dialog, text);
		// Unlike the Share tool in the remote tests, these tools must be enabled before they are
		// pressed.
		assertTrue(text + " is enabled", item.isEnabled());
		Workbench.press(item);
	}
}
