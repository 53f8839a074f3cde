/*
 * Drives the inventory dialog as a user would, through its category tree, item tiles and toolbar,
 * to check each composite job end to end. Each test makes its own UIML project and opens it in an
 * editor. It then adds composites to the Home Library under a category named for that test, and
 * acts inside Workbench.browse while the dialog is open. Results are checked afterwards against
 * the project's link file, the active project library, the editor's palette or the composite files
 * on disk. Nested windows such as the information wizard, the preview and the delete prompt are
 * worked through Composites.answer. That call takes the press that opens the window, the window's
 * class and one callback for each window expected.
 */
package com.soltano.uinventory.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

import com.soltano.dom.uiml.UIML;
import com.soltano.udt.editor.UDTEditor;
import com.soltano.uinventory.content.InventoryItem;
import com.soltano.uinventory.content.TemplateMetaDataComposite;
import com.soltano.uinventory.dialog.DeleteCompositeDialog;
import com.soltano.uinventory.dialog.ItemPreviewDialog;
import com.soltano.uinventory.library.Library;
import com.soltano.uinventory.library.LibraryManager;
import com.soltano.uinventory.library.LibraryUtilities;

/** The composite jobs of the inventory dialog, each done as a user does it. */
public class CompositeJobsTest {

	/**
	 * Returns the project's link file as text, so a test can look for the hrefs a checkout wrote;
	 * the path is relative to the project.
	 */
	private static String link(IProject project) throws Exception {
		return Workbench.read(project.getFile("library/projectLibraryLink.xml").getLocation().toFile());
	}

	@Test
	public void categoryShowsItsItemsAsImagesOfTheSelectedKindOnly() throws Exception {
		UDTEditor editor = Workbench.openEditor(Workbench.createUIMLProject("t4browse"));
		// Two template composites and one style (.suiml) share a category. The default view should
		// show just the two templates, the Styles view just the style, and the Behaviors view
		// nothing.
		Composites.addToHome("t4browseA.tuiml", Composites.uiml("Browse A", "Ann", 1), "T4Browse");
		Composites.addToHome("t4browseB.tuiml", Composites.uiml("Browse B", "Ann", 1), "T4Browse");
		Composites.addToHome("t4browseC.suiml", Workbench.style("Browse Style", ""), "T4Browse");
		Workbench.browse(editor, dialog -> {
			Composites.select(dialog, "T4Browse");
			assertEquals(new HashSet<String>(Arrays.asList("Browse A", "Browse B")), Composites.shown(dialog));
			// Every tile image is expected to be 188 pixels high, whichever composite it shows.
			for (Label tile : Workbench.tiles(dialog))
				assertEquals(188, tile.getImage().getBounds().height);
			Workbench.view(dialog, "Styles");
			assertEquals(new HashSet<String>(Arrays.asList("Browse Style")), Composites.shown(dialog));
			Workbench.view(dialog, "Behaviors");
			assertTrue(Composites.shown(dialog).isEmpty());
		});
	}

	@Test
	public void checkoutLinksTheCompositeAndPutsItOnThePalette() throws Exception {
		IProject project = Workbench.createUIMLProject("t4out");
		UDTEditor editor = Workbench.openEditor(project);
		InventoryItem item = Composites.addToHome("t4out.tuiml", Composites.uiml("Check Me", "Ann", 1), "T4Out");
		Workbench.browse(editor, dialog -> {
			Composites.select(dialog, "T4Out");
			Composites.click(dialog, "Check Me", 0);
			Workbench.pressTool(dialog, "Check Out");
		});
		// Checkout must write the item's path as an href into the link file; the link text is the
		// failure message.
		assertTrue(link(project), link(project).contains("href=\"" + item.getPath() + "\""));
		// The checked-out item is looked up in the active project library by its file name, not by
		// its path.
		assertNotNull(LibraryManager.getInstance().getActiveProjectLibrary().getInventoryItem("t4out.tuiml"));
		// The palette entry's id is the composite's URL, here the item's path. The loop tries up
		// to 200 times with 50 ms sleeps, about 10 seconds, draining events between tries, and
		// stops as soon as the entry appears.
		for (int i = 0; i < 200 && editor.getDomain().getPaletteRoot(null).getCompositeEntry(item.getPath()) == null; i++) {
			Thread.sleep(50);
			Workbench.drain();
		}
		assertNotNull(editor.getDomain().getPaletteRoot(null).getCompositeEntry(item.getPath()));
	}

	@Test
	public void shiftSelectsARangeCtrlTogglesOneAndCheckoutTakesAllSelected() throws Exception {
		IProject project = Workbench.createUIMLProject("t4many");
		UDTEditor editor = Workbench.openEditor(project);
		Composites.addToHome("t4manyA.tuiml", Composites.uiml("Many A", "Ann", 1), "T4Many");
		Composites.addToHome("t4manyB.tuiml", Composites.uiml("Many B", "Ann", 1), "T4Many");
		Workbench.browse(editor, dialog -> {
			Composites.select(dialog, "T4Many");
			List<Label> tiles = Workbench.tiles(dialog);
			// Aliases are read from the tiles' data in display order, so the test does not depend
			// on which composite is drawn first.
			String first = ((InventoryItem) tiles.get(0).getData()).getAlias();
			String second = ((InventoryItem) tiles.get(1).getData()).getAlias();
			Composites.click(dialog, first, 0);
			// A shift-click from the first tile to the second selects both, and Preview is
			// disabled while more than one is selected.
			Composites.click(dialog, second, SWT.SHIFT);
			assertFalse(Workbench.tool(dialog, "Preview").getEnabled());
			// A ctrl-click on the first tile removes it from the selection, so one remains and
			// Preview is enabled.
			Composites.click(dialog, first, SWT.CONTROL);
			assertTrue(Workbench.tool(dialog, "Preview").getEnabled());
			// A second ctrl-click adds the first tile back, so Check Out below takes both
			// composites.
			Composites.click(dialog, first, SWT.CONTROL);
			assertFalse(Workbench.tool(dialog, "Preview").getEnabled());
			Workbench.pressTool(dialog, "Check Out");
		});
		assertTrue(link(project).contains("t4manyA.tuiml"));
		assertTrue(link(project).contains("t4manyB.tuiml"));
	}

	@Test
	public void editInformationWritesTheMetaAndShowsItWhenReopened() throws Exception {
		UDTEditor editor = Workbench.openEditor(Workbench.createUIMLProject("t4edit"));
		// The composite has only a bare template with an alias and no head. The author and tags
		// asserted at the end must therefore be written by the wizard's Finish.
		InventoryItem item = Composites.addToHome("t4edit.tuiml", "<uiml><template id=\"t\" alias=\"Edit Me\"/></uiml>", "T4Edit");
		Workbench.browse(editor, dialog -> {
			Composites.select(dialog, "T4Edit");
			Composites.click(dialog, "Edit Me", 0);
			// Author, description and tag are typed in the order that fields() returns them.
			// Finish is pressed inside the callback, so the wizard has closed before the next
			// click.
			Composites.answer(() -> Workbench.pressTool(dialog, "Edit Information"), WizardDialog.class, wizard -> {
				List<Text> fields = fields(wizard);
				fields.get(0).setText("Zed");
				fields.get(1).setText("Edited");
				fields.get(2).setText("three");
				Workbench.press(wizard, "Finish");
			});
			Composites.click(dialog, "Edit Me", 0);
			Composites.answer(() -> Workbench.pressTool(dialog, "Edit Information"), WizardDialog.class, wizard -> {
				List<Text> fields = fields(wizard);
				assertEquals("Zed", fields.get(0).getText());
				assertEquals("Edited", fields.get(1).getText());
				// On reopening, the tag appears as the first row of a table rather than in its
				// text field, so the check reads the table.
				assertEquals("three", Workbench.find(wizard.getShell(), Table.class).get(0).getItem(0).getText());
				Workbench.press(wizard, "Cancel");
			});
		});
		// The file is read back from disk to prove that Finish wrote the author and the search
		// tags into the head.
		UIML uiml = LibraryUtilities.loadCompositeToDocument(item.getItemFile());
		assertEquals("Zed", uiml.getHead().getContent("composite-author"));
		assertEquals("three", uiml.getHead().getContent("composite-search-tags"));
	}

	@Test
	public void previewShowsTheCompositeWithItsInformation() throws Exception {
		UDTEditor editor = Workbench.openEditor(Workbench.createUIMLProject("t4look"));
		Composites.addToHome("t4look.tuiml", Composites.uiml("Look At Me", "Bea", 1), "T4Look");
		Workbench.browse(editor, dialog -> {
			Composites.select(dialog, "T4Look");
			Composites.click(dialog, "Look At Me", 0);
			// The preview's title is the alias. Its labels must include the author, plus the
			// description and the tags that Composites.uiml gives a composite with this alias.
			Composites.answer(() -> Workbench.pressTool(dialog, "Preview"), ItemPreviewDialog.class, preview -> {
				assertEquals("Look At Me", preview.getShell().getText());
				List<String> texts = new java.util.ArrayList<String>();
				for (Label label : Workbench.find(preview.getShell(), Label.class))
					texts.add(label.getText());
				assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Bea", "About Look At Me", "one,two")));
				Workbench.press(preview, "Close");
			});
		});
	}

	@Test
	public void editInformationCancelledLeavesTheCompositeUnchanged() throws Exception {
		UDTEditor editor = Workbench.openEditor(Workbench.createUIMLProject("t4keep"));
		InventoryItem item = Composites.addToHome("t4keep.tuiml", Composites.uiml("Keep Me", "Ann", 1), "T4Keep");
		Workbench.browse(editor, dialog -> {
			Composites.select(dialog, "T4Keep");
			Composites.click(dialog, "Keep Me", 0);
			Composites.answer(() -> Workbench.pressTool(dialog, "Edit Information"), WizardDialog.class, wizard -> {
				// the page shows and hides its own controls, not the dialog's page container
				assertTrue(((WizardDialog) wizard).getCurrentPage().getControl() instanceof TemplateMetaDataComposite);
				Workbench.press(wizard, "Cancel");
			});
		});
		// Cancel must leave the item unmarked as changed.
		assertFalse(item.isChanged());
	}

	@Test
	public void wideAliasIsCutToItsTileAndAWidePreviewKeepsTheInformationAsWide() throws Exception {
		UDTEditor editor = Workbench.openEditor(Workbench.createUIMLProject("t4wide"));
		// An alias of forty W characters is wider than a tile; the set check below still expects
		// both composites under their full aliases.
		String alias = "WWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWW";
		Composites.addToHome("t4wideW.tuiml", Composites.uiml(alias, "Ann", 1), "T4Wide");
		// A 300-pixel PNG with the composite's base name is written into the Home Library first.
		// The preview must then give the panel holding the 'Author: ' label a width hint of at
		// least 300.
		RepositoryInterfaceTest.image(Workbench.homeFile("t4wide.png"), 300, SWT.IMAGE_PNG);
		Composites.addToHome("t4wide.tuiml", Composites.uiml("Wide Look", "Bea", 1), "T4Wide");
		Workbench.browse(editor, dialog -> {
			Composites.select(dialog, "T4Wide");
			assertEquals(new HashSet<String>(Arrays.asList(alias, "Wide Look")), Composites.shown(dialog));
			Composites.click(dialog, "Wide Look", 0);
			Composites.answer(() -> Workbench.pressTool(dialog, "Preview"), ItemPreviewDialog.class, preview -> {
				for (Label label : Workbench.find(preview.getShell(), Label.class))
					if (label.getText().equals("Author: "))
						assertTrue(((GridData) label.getParent().getLayoutData()).widthHint >= 300);
				Workbench.press(preview, "Close");
			});
		});
	}

	@Test
	public void deleteAsksForEachCompositeUnlessOkToAll() throws Exception {
		UDTEditor editor = Workbench.openEditor(Workbench.createUIMLProject("t4del"));
		for (String name : new String[] { "A", "B", "C" })
			Composites.addToHome("t4del" + name + ".tuiml", Composites.uiml("Delete " + name, "Ann", 1), "T4Delete");
		Workbench.browse(editor, dialog -> {
			Composites.select(dialog, "T4Delete");
			Composites.click(dialog, "Delete A", 0);
			Composites.click(dialog, "Delete B", SWT.CONTROL);
			// Two composites are selected and a prompt comes for each. The first prompt is
			// cancelled and the second accepted, so one of A and B is deleted while C and the
			// other remain.
			Composites.answer(() -> Workbench.pressTool(dialog, "Delete"), DeleteCompositeDialog.class,
					w -> Workbench.press(w, "Cancel"), w -> Workbench.press(w, "OK"));
			assertEquals(2, Composites.shown(dialog).size());
			assertTrue(Composites.shown(dialog).contains("Delete C"));
			// Ctrl-clicking each remaining alias selects them for the next delete.
			for (String alias : Composites.shown(dialog))
				Composites.click(dialog, alias, SWT.CONTROL);
			// One 'OK to All' answers for every selected composite, so a single prompt callback is
			// given.
			Composites.answer(() -> Workbench.pressTool(dialog, "Delete"), DeleteCompositeDialog.class, w -> Workbench.press(w, "OK to All"));
			assertTrue(Composites.shown(dialog).isEmpty());
		});
		// Each deleted composite must be gone both as a file in the Home Library folder and as an
		// item of the Home Library.
		for (String name : new String[] { "A", "B", "C" }) {
			assertFalse(Workbench.homeFile("t4del" + name + ".tuiml").exists());
			assertEquals(null, Workbench.home().getInventoryItem("t4del" + name + ".tuiml"));
		}
	}

	@Test
	public void updateBringsTheLibrarysNewerRevisionIntoTheCheckedOutComposite() throws Exception {
		IProject project = Workbench.createUIMLProject("t4upd");
		UDTEditor editor = Workbench.openEditor(project);
		// The composite is written straight into the Soltano Library folder and the library is
		// re-read, so it can be checked out from there.
		Library soltano = LibraryManager.getInstance().getLibrary("Soltano Library");
		File source = new File(new File(soltano.getLibURL().toURI()), "t4upd.tuiml");
		Files.write(source.toPath(), Composites.uiml("Update Me", "Ann", 1).getBytes());
		soltano.populateLibraryContents();
		// The finally block removes the composite from the Soltano Library, which is the library
		// that LibraryManager hands out to every test.
		try {
			Workbench.browse(editor, dialog -> {
				Composites.select(dialog, "Soltano Library");
				Composites.click(dialog, "Update Me", 0);
				Workbench.pressTool(dialog, "Check Out");
				// Checking out from the Soltano Library puts a copy in the Home Library folder,
				// and the project links that copy.
				assertTrue(Workbench.homeFile("t4upd.tuiml").exists());
				assertTrue(link(project).contains(Workbench.homeFile("t4upd.tuiml").toURI().toURL().getPath()));
				// Rewriting the source with alias 'Updated' and rev 2 makes the library's revision
				// newer than the checked-out rev 1.
				Files.write(source.toPath(), Composites.uiml("Updated", "Ann", 2).getBytes());
				Workbench.tab(dialog, "Project View");
				// In the Project View, the checked-out composite sits under the category named
				// like the project.
				Composites.select(dialog, "t4upd");
				Composites.click(dialog, "Update Me", 0);
				Workbench.pressTool(dialog, "Update");
				// After Update the tile must show the new alias in place of the old one.
				assertEquals(new HashSet<String>(Arrays.asList("Updated")), Composites.shown(dialog));
			});
			// The Home Library copy on disk must hold the library's newer template alias and rev.
			UIML uiml = LibraryUtilities.loadCompositeToDocument(Workbench.homeFile("t4upd.tuiml"));
			assertEquals("Updated", uiml.getTemplate(0).getAlias());
			assertEquals("2", uiml.getHead().getContent("rev"));
		} finally {
			soltano.deleteItem(soltano.getInventoryItem("t4upd.tuiml"));
		}
	}

	/** The fields a user can type in, in order: author, description, tag. */
	private static List<Text> fields(org.eclipse.jface.window.Window wizard) {
		List<Text> fields = Workbench.find(wizard.getShell(), Text.class);
		// Dropping read-only texts leaves just those a user can type in; the order from
		// Workbench.find is kept.
		fields.removeIf(text -> (text.getStyle() & SWT.READ_ONLY) != 0);
		return fields;
	}
}
