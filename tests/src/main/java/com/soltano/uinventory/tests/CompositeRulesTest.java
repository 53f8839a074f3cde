/*
 * Checks the rules under the composite jobs by calling the library classes directly, without
 * dialogs. These cover how a project reads and trims its link file, how an alias is found, when a
 * composite is valid, how the hierarchy file nests items and is written back, and how documents
 * and images are loaded and written. Some tests open a project so that an active project library
 * exists. Others build their own HomeLibrary over a fresh temporary folder from folder(). Files
 * are written with Workbench.write and read back as text to see what the code changed on disk.
 */
package com.soltano.uinventory.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.junit.Test;

import com.soltano.uinventory.content.InventoryItem;
import com.soltano.uinventory.hierarchy.HierarchyItem;
import com.soltano.uinventory.hierarchy.HierarchyManager;
import com.soltano.uinventory.hierarchy.HierarchyModelNode;
import com.soltano.uinventory.library.HomeLibrary;
import com.soltano.uinventory.library.LibraryManager;
import com.soltano.uinventory.library.LibraryUtilities;
import com.soltano.uinventory.library.ProjectLibrary;

/** The rules the composite jobs rest on: the link file, aliases, validity, categories. */
public class CompositeRulesTest {

	/**
	 * The folder name holds a space. A URL made by toURI escapes it, while one made by joining
	 * "file:" to the path does not.
	 */
	private static File folder() throws IOException {
		return Files.createTempDirectory("t4 rules").toFile();
	}

	@Test
	public void reopenedProjectReadsItsLibraryAnew() throws Exception {
		IProject project = Workbench.createUIMLProject("t4reopen");
		Workbench.openEditor(project);
		InventoryItem first = Composites.addToHome("t4first.tuiml", Composites.uiml("First", "Ann", 1), "T4Reopen");
		InventoryItem later = Composites.addToHome("t4later.tuiml", Composites.uiml("Later", "Ann", 1), "T4Reopen");
		File links = project.getFile("library/projectLibraryLink.xml").getLocation().toFile();
		// Writing the link file directly, then finding the item in the active library, shows that
		// the open project reads this file.
		Workbench.write(links, "<project-links><composite href=\"" + first.getPath() + "\"/></project-links>");
		assertNotNull(LibraryManager.getInstance().getActiveProjectLibrary().getInventoryItem("t4first.tuiml"));
		project.close(null);
		// The second link is written while the project is closed, so t4later can be found only if
		// the project reads its file again when reopened.
		Workbench.write(links, "<project-links><composite href=\"" + first.getPath() + "\"/><composite href=\""
				+ later.getPath() + "\"/></project-links>");
		project.open(null);
		RepositoryInterfaceTest.settle();
		Workbench.openEditor(project);
		assertNotNull(LibraryManager.getInstance().getActiveProjectLibrary().getInventoryItem("t4later.tuiml"));
	}

	@Test
	public void projectDropsLinksToCompositesTheHomeLibraryLacksAndRefusesABadLinkFile() throws Exception {
		IProject project = Workbench.createUIMLProject("t4links");
		Workbench.openEditor(project);
		InventoryItem kept = Composites.addToHome("t4kept.tuiml", Composites.uiml("Kept", "Ann", 1), "T4Links");
		File links = project.getFile("library/projectLibraryLink.xml").getLocation().toFile();
		// The second link points at t4gone, which was never added. Re-reading keeps t4kept and
		// rewrites the file without the t4gone link.
		Workbench.write(links, "<project-links><composite href=\"" + kept.getPath() + "\"/><composite href=\""
				+ kept.getPath().replace("t4kept", "t4gone") + "\"/></project-links>");
		ProjectLibrary library = LibraryManager.getInstance().getActiveProjectLibrary();
		library.populateLibraryContents();
		assertNotNull(library.getInventoryItem("t4kept.tuiml"));
		assertTrue(Workbench.read(links).contains("t4kept.tuiml"));
		assertFalse(Workbench.read(links).contains("t4gone"));
		// an item of the project the Home Library lacks is ignored
		Workbench.write(project.getFile("library/t4only.tuiml").getLocation().toFile(), Composites.uiml("Only", "Ann", 1));
		library.addItemToContents(InventoryItem.createInventoryItem("t4only.tuiml", library));
		assertNull(library.getInventoryItem("t4only.tuiml"));
		// A composite element without an href makes the re-read throw IOException instead of
		// skipping the link.
		Workbench.write(links, "<project-links><composite/></project-links>");
		try {
			library.populateLibraryContents();
			fail("a link without href was read");
		} catch (IOException expected) {
		}
	}

	@Test
	public void aliasComesFromTheTemplateOrTheTopContainerElseUntitled() throws Exception {
		File folder = folder();
		File composite = Workbench.write(new File(folder, "a.tuiml"), Composites.uiml("Alias A", "Ann", 1));
		File style = Workbench.write(new File(folder, "b.suiml"), Workbench.style("Alias B", ""));
		File broken = Workbench.write(new File(folder, "c.tuiml"), "<uiml><template");
		assertEquals("Alias A", LibraryUtilities.getCompositeAlias(new URL("file:" + composite.getPath())));
		assertEquals("Alias B", LibraryUtilities.getCompositeAlias(new URL("file:" + style.getPath())));
		// Unparseable XML gives a null alias. A well-formed template with no alias gets 'Untitled'
		// once added to the Home Library.
		assertNull(LibraryUtilities.getCompositeAlias(new URL("file:" + broken.getPath())));
		Workbench.openEditor(Workbench.createUIMLProject("t4alias"));
		assertEquals("Untitled", Composites.addToHome("t4noalias.tuiml", "<uiml><template id=\"t\"/></uiml>", "T4Alias").getAlias());
	}

	@Test
	public void compositeIsValidOnlyWhereALibraryOrAStyleFileHoldsIt() throws Exception {
		Workbench.openEditor(Workbench.createUIMLProject("t4valid"));
		InventoryItem item = Composites.addToHome("t4valid.tuiml", Composites.uiml("Valid", "Ann", 1), "T4Valid");
		// The item's path is valid, and the same path with t4missing in its name is not.
		assertTrue(LibraryUtilities.isCompositeValid(new URL(item.getPath())));
		assertFalse(LibraryUtilities.isCompositeValid(new URL(item.getPath().replace("t4valid", "t4missing"))));
		File folder = folder();
		// A .tuiml file that exists only in a bare folder is invalid. A .suiml file is valid
		// wherever it exists, but not when the file is absent.
		assertFalse(LibraryUtilities.isCompositeValid(Workbench.write(new File(folder, "x.tuiml"), "<uiml/>").toURI().toURL()));
		assertTrue(LibraryUtilities.isCompositeValid(Workbench.write(new File(folder, "s.suiml"), "<uiml/>").toURI().toURL()));
		assertFalse(LibraryUtilities.isCompositeValid(new File(folder, "t.suiml").toURI().toURL()));
	}

	@Test
	public void hierarchyFileFilesItemsInNestedCategoriesAndWritesChangesBack() throws Exception {
		File folder = folder();
		Workbench.write(new File(folder, "h.tuiml"), Composites.uiml("H", "Ann", 1));
		// The item is filed twice: under /Outer/Inner with mod="true", and again in an unnamed
		// category; gone.tuiml has no file. The asserts show that the nested placement becomes the
		// path, that mod marks the item changed, that rep gives the owning library URL, and that
		// the fileless item gets no node.
		File file = Workbench.write(new File(folder, "hierarchy.xml"), "<hierarchy><category name=\"Outer\"><category name=\"Inner\">"
				+ "<item name=\"h.tuiml\" rep=\"file:/r/\" mod=\"true\"/></category></category><category><item name=\"h.tuiml\" "
				+ "rep=\"file:/r/\"/></category><item name=\"gone.tuiml\" rep=\"file:/r/\"/></hierarchy>");
		HomeLibrary library = new HomeLibrary(folder.toURI().toURL(), "T4 Hierarchy", LibraryManager.LOCAL_PERMISSIONS, true);
		HierarchyManager hierarchy = library.getHierarchyManager();
		InventoryItem item = library.getInventoryItem("h.tuiml");
		assertEquals("/Outer/Inner/h.tuiml", item.getHierarchyPath());
		assertTrue(item.isChanged());
		assertEquals("file:/r/", ((HierarchyItem) hierarchy.getNodeAtPath(item.getHierarchyPath())).getOwningLibraryURL());
		assertNull(hierarchy.getNodeAtPath("/gone.tuiml"));
		// A new category named like an existing one gets a numeric suffix: Outer exists, so the
		// new one is /Outer1.
		assertEquals("/Outer1", hierarchy.createNewCategory(hierarchy.getHierarchyModel(), "Outer").getPath());
		// Removing /Outer uncategorizes the item and rewrites hierarchy.xml without Inner. A
		// second library over the same folder then gives the item a null path.
		hierarchy.removeSubTree(hierarchy.getNodeAtPath("/Outer"));
		assertFalse(item.isCategorized());
		assertFalse(Workbench.read(file).contains("Inner"));
		assertEquals(null, new HomeLibrary(folder.toURI().toURL(), "T4 Again", LibraryManager.LOCAL_PERMISSIONS, true).getInventoryItem("h.tuiml").getHierarchyPath());
	}

	@Test
	public void unreadableHierarchyFileKeepsChangesInTheModelAndTheFileAsItWas() throws Exception {
		File folder = folder();
		Workbench.write(new File(folder, "h.tuiml"), Composites.uiml("H", "Ann", 1));
		// The hierarchy file stops mid-element and cannot be parsed, yet the library still opens
		// and its model takes changes.
		File file = Workbench.write(new File(folder, "hierarchy.xml"), "<hierarchy><category name=\"Outer\">");
		HomeLibrary library = new HomeLibrary(folder.toURI().toURL(), "T4 Unread", LibraryManager.LOCAL_PERMISSIONS, true);
		HierarchyManager hierarchy = library.getHierarchyManager();
		HierarchyModelNode category = hierarchy.createNewCategory(hierarchy.getHierarchyModel(), "New");
		InventoryItem item = library.getInventoryItem("h.tuiml");
		HierarchyModelNode node = hierarchy.addItem(category.getPath(), item, null);
		assertEquals("/New/h.tuiml", item.getHierarchyPath());
		// Copying the node into a second category asked for as 'New', which becomes /New1, places
		// the copy under it.
		assertEquals("/New1/h.tuiml", node.getCopy(hierarchy.createNewCategory(hierarchy.getHierarchyModel(), "New")).getPath());
		// a revision that cannot be written is not committed
		item.setChanged(true);
		// The composite file is broken after the item is marked changed. The commit must throw
		// IOException and leave the item still changed.
		Workbench.write(new File(folder, "h.tuiml"), "<uiml><head");
		try {
			item.commit();
			fail("an unreadable item was committed");
		} catch (IOException expected) {
		}
		assertTrue(item.isChanged());
		hierarchy.removeSubTree(category);
		// The file could not be read at the start, so removing a subtree leaves its text exactly
		// as it was written.
		assertEquals("<hierarchy><category name=\"Outer\">", Workbench.read(file));
		// a category no longer in the model gives no items
		assertTrue(hierarchy.getAllItems(category).isEmpty());
		// a library location that is no URI (an unescaped space) still gives a hierarchy
		HierarchyManager spaced = new HomeLibrary(new URL("file:" + folder.getPath() + "/"), "T4 Spaced", LibraryManager.LOCAL_PERMISSIONS, true).getHierarchyManager();
		// Even from the URL with an unescaped space, the first new category keeps the plain name.
		assertEquals("/New", spaced.createNewCategory(spaced.getHierarchyModel(), "New").getPath());
	}

	@Test
	public void compositeLoadsAsADocumentAndItsImageGoesOnlyIntoTheHomeLibrary() throws Exception {
		File folder = folder();
		File composite = Workbench.write(new File(folder, "d.tuiml"), Composites.uiml("Doc", "Dee", 3));
		// A UIML file gives a document whose head holds the author, while a root other than uiml
		// or a missing file gives null.
		assertEquals("Dee", LibraryUtilities.loadCompositeToDocument(composite).getHead().getContent("composite-author"));
		assertNull(LibraryUtilities.loadCompositeToDocument(Workbench.write(new File(folder, "e.tuiml"), "<ui/>")));
		assertNull(LibraryUtilities.loadCompositeToDocument(new File(folder, "none.tuiml")));
		// A 20x10 image on the current display is disposed once both writes are done.
		Image image = new Image(Display.getCurrent(), 20, 10);
		LibraryUtilities.writeImage(Workbench.home().getLibURL().toString(), "t4pic.tuiml", image);
		LibraryUtilities.writeImage(folder.toURI().toURL().toString(), "t4pic.tuiml", image);
		image.dispose();
		// The image was written for both locations, yet the Home Library folder has t4pic.jpg,
		// named after the composite with a .jpg extension, and the temp folder does not.
		assertTrue(Workbench.homeFile("t4pic.jpg").isFile());
		assertFalse(new File(folder, "t4pic.jpg").exists());
	}
}
