/*
 * Runs remote libraries end to end against the WebDAV server. Most tests call Remote.library to
 * build a fresh folder on the server and Remote.restart to start a manager that lists it. They
 * then check the manager, its libraries.xml, or the inventory dialog opened through
 * Workbench.browse. One UIML project and editor, opened once for the class, serve as the target
 * for browsing and check-out. menu and menuItem raise the library tree's context menu and reach
 * its items through private fields of the tree's parent.
 */
package com.soltano.uinventory.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.soltano.udt.editor.UDTEditor;
import com.soltano.udt.palette.resource.RepositoryManager;
import com.soltano.uinventory.content.InventoryItem;
import com.soltano.uinventory.dialog.LibraryProgressDialog;
import com.soltano.uinventory.images.InventoryImages;
import com.soltano.uinventory.library.HomeLibrary;
import com.soltano.uinventory.library.LibraryException;
import com.soltano.uinventory.library.LibraryManager;

public class RemoteLibraryTest {

	private static final String USER = Remote.USER;
	/**
	 * Shared by all tests; set once in openProject.
	 */
	private static IProject project;
	private static UDTEditor editor;

	@BeforeClass
	public static void openProject() throws Exception {
		project = Workbench.createUIMLProject("remote");
		editor = Workbench.openEditor(project);
	}

	@AfterClass
	public static void restore() throws Exception {
		// false closes without saving, so no prompt blocks the run.
		editor.getSite().getPage().closeEditor(editor, false);
		Remote.restore();
	}

	@Test
	public void startupConnectsListedLibraryAndFetchesItsCategories() throws Exception {
		// The third element is the password; here it is the right one, USER.
		File home = Remote.restart(new String[] { "Team", Remote.library("team"), USER });
		assertTrue(Remote.lib("Team").isAvailable());
		// Two categories, Buttons and Forms, as created by Remote.library.
		assertEquals(2, Remote.lib("Team").getHierarchyManager().getHierarchyModel().getChildren().size());
		// The file content is the failure message, so a wrong status shows the whole list.
		assertTrue(Remote.list(home), Remote.list(home).contains("<lib-status>up</lib-status>"));
	}

	@Test
	public void startupMarksUnreachableLibrariesDown() throws Exception {
		// A wrong password makes the server refuse the listed library.
		File home = Remote.restart(new String[] { "Locked", Remote.library("locked"), "wrong" });
		assertFalse(Remote.lib("Locked").isAvailable());
		assertTrue(Remote.list(home), Remote.list(home).contains("<lib-status>down</lib-status>"));
		// Port 1 on the local host serves no WebDAV, so this library cannot connect at all.
		Remote.restart(new String[] { "Down", "http://127.0.0.1:1/dav/down/", USER });
		assertFalse(Remote.lib("Down").isAvailable());
		Workbench.browse(editor, dialog -> {
			TreeItem down = Workbench.node(dialog, "Down");
			assertEquals(InventoryImages.getImage("REMOTE_DISABLED"), down.getImage());
			// A library that is down shows the disabled image and no categories.
			assertEquals(0, Remote.children(down).size());
			Workbench.select(down);
			// Disconnect is offered only while connected; reconnect stays enabled and reports its
			// failure in a message dialog with this title.
			assertFalse(menuItem(down, "disconnectMenuItem").getEnabled());
			menu(down, "reconnectMenuItem", MessageDialog.class,
					error -> assertEquals("Reconnect to Repository", error.getShell().getText()));
			assertFalse(Remote.lib("Down").isAvailable());
		});
	}

	@Test
	public void treeShowsLibraryExpandingFetchesFromServerAndSelectingShowsComposites() throws Exception {
		Remote.restart(new String[] { "Browse", Remote.library("browse"), USER });
		// Extras is made on the server after the manager starts, so only a later fetch can find
		// it.
		Remote.send("MKCOL", "browse/Extras/", null);
		Workbench.browse(editor, dialog -> {
			TreeItem lib = Workbench.node(dialog, "Browse");
			assertEquals(InventoryImages.getImage("REMOTE_PROJECT"), lib.getImage());
			Workbench.expand(lib);
			// Expanding fetched all three categories and the two items in Buttons into the model.
			assertEquals(3, Remote.lib("Browse").getHierarchyManager().getHierarchyModel().getChildren().size());
			assertEquals(2, Remote.lib("Browse").getHierarchyManager().getNodeAtPath("/Buttons").getChildren().size());
			// the tree shows what expanding fetched once the dialog next refreshes it
			Workbench.select(lib);
			assertEquals(Arrays.asList("Buttons", "Extras", "Forms"), Remote.children(lib));
			Workbench.select(Workbench.node(dialog, "Browse", "Buttons"));
			assertEquals(Arrays.asList("Cancel Button", "OK Button"), Remote.aliases(dialog));
			for (Label label : Remote.items(dialog)) {
				assertNotNull(label.getImage());
				// Each preview is the .png beside its composite, okbutton.png or cancelbutton.png,
				// so both names end in "button.png".
				assertTrue(((InventoryItem) label.getData()).getPreviewImage().getName().endsWith("button.png"));
			}
		});
	}

	@Test
	public void checkoutCopiesRemoteCompositeIntoProject() throws Exception {
		File home = Remote.restart(new String[] { "Shop", Remote.library("shop"), USER });
		Workbench.browse(editor, dialog -> {
			Workbench.expand(Workbench.node(dialog, "Shop"));
			Workbench.select(Workbench.node(dialog, "Shop", "Buttons"));
			Remote.click(dialog, "OK Button");
			// Check Out is enabled once a tile is selected.
			assertTrue(Workbench.tool(dialog, "Check Out").getEnabled());
			Workbench.press(Workbench.tool(dialog, "Check Out"));
		});
		// home is the Soltano/Library folder, so the checked-out composite is copied straight into
		// it.
		assertTrue(new File(home, "okbutton.tuiml").exists());
		// The project's link file records the checked-out file by name.
		File link = project.getFile("library/projectLibraryLink.xml").getLocation().toFile();
		assertTrue(Workbench.read(link).contains("okbutton.tuiml"));
		// the image it uses, fetched into the Home Library's images folder, goes to the project's
		assertTrue(new File(project.getLocation().toFile(), "images/ok_icon.png").isFile());
	}

	@Test
	public void addingAnItemWhoseFileTheServerRefusesLeavesNoTrace() throws Exception {
		Remote.restart(new String[] { "Refuse", Remote.library("refuse"), USER });
		File folder = Files.createTempDirectory("refuse").toFile();
		Workbench.write(new File(folder, "x.tuiml"), Workbench.composite("X", null));
		Files.write(new File(folder, "x.png").toPath(), Remote.png(0xC8));
		// A separate local HomeLibrary on that folder supplies an item that has both a composite
		// file and a preview.
		InventoryItem item = new HomeLibrary(folder.toURI().toURL(), "Refuse Home", LibraryManager.LOCAL_PERMISSIONS, true).getInventoryItem("x.tuiml");
		// a folder where the preview goes makes the server refuse it
		Remote.send("MKCOL", "refuse/Buttons/x.png/", null);
		var hierarchy = Remote.lib("Refuse").getHierarchyManager();
		assertNotNull(hierarchy.getNodeAtPath("/Buttons"));
		try {
			// Adding must raise LibraryException; reaching fail means the refusal was swallowed.
			hierarchy.addItem("/Buttons", item, Remote.url("refuse/"));
			fail("the refused preview was not reported");
		} catch (LibraryException expected) {
		}
		// Neither the composite on the server nor a node in the hierarchy may remain, even though
		// only the preview was refused.
		assertFalse(Remote.exists("refuse/Buttons/x.tuiml"));
		assertNull(hierarchy.getNodeAtPath("/Buttons/x.tuiml"));
	}

	@Test
	public void contextMenuCreatesAndDeletesCategoriesDisconnectsReconnectsAndRemoves() throws Exception {
		File home = Remote.restart(new String[] { "Link", Remote.library("link"), USER });
		Workbench.browse(editor, dialog -> {
			TreeItem lib = Workbench.node(dialog, "Link");
			Workbench.select(lib);
			// The category name is typed into the input dialog's first Text field.
			menu(lib, "createCategoryMenuItem", InputDialog.class, input -> {
				Workbench.find(input.getShell(), Text.class).get(0).setText("Widgets");
				Workbench.press(input, "OK");
			});
			// A new category is a folder on the server.
			assertTrue(Remote.exists("link/Widgets/"));
			// Expanding fetches again, so the new Widgets node appears.
			Workbench.expand(lib);
			TreeItem widgets = Workbench.node(dialog, "Link", "Widgets");
			Workbench.select(widgets);
			menu(widgets, "deleteCategoryMenuItem", MessageDialog.class, confirm -> Workbench.press(confirm, "OK"));
			assertFalse(Remote.exists("link/Widgets/"));
			assertEquals(Arrays.asList("Buttons", "Forms"), Remote.children(lib));
			Workbench.select(lib);
			// Disconnect and reconnect open no dialog, so the item is pressed directly.
			menu(lib, "disconnectMenuItem", null, null);
			assertFalse(Remote.lib("Link").isAvailable());
			assertEquals(InventoryImages.getImage("REMOTE_DISABLED"), lib.getImage());
			// Category actions are disabled while disconnected.
			assertFalse(menuItem(lib, "createCategoryMenuItem").getEnabled());
			menu(lib, "reconnectMenuItem", null, null);
			assertTrue(Remote.lib("Link").isAvailable());
			assertEquals(InventoryImages.getImage("REMOTE_PROJECT"), lib.getImage());
			menu(lib, "removeMenuItem", MessageDialog.class, confirm -> Workbench.press(confirm, "OK"));
			// Removing the library takes its node out of the tree at once.
			assertNull(Workbench.node(dialog, "Link"));
		});
		assertNull(Remote.lib("Link"));
		// Removal also drops the library from the manager and from libraries.xml.
		assertFalse(Remote.list(home), Remote.list(home).contains("Link"));
	}

	@Test
	public void loginPromptRetriesUntilPasswordIsRight() throws Exception {
		// No restart is needed here: login is called directly on the repository interface for this
		// URL.
		String url = Remote.library("login");
		boolean[] result = new boolean[1];
		// A null password makes login open the wizard; the array carries the result out of the
		// lambda.
		Workbench.whileOpen(WizardDialog.class, () -> result[0] = RepositoryManager.getInstance().getRepositoryInterface()
				.login(USER, null, url), wizard -> {
			// Field 1 takes the login name and field 2 the password.
			List<Text> fields = Workbench.find(wizard.getShell(), Text.class);
			fields.get(1).setText(USER);
			fields.get(2).setText("wrong");
			// a field cleared again takes Finish away
			fields.get(2).setText("");
			assertFalse(Workbench.button(wizard.getShell(), "Finish").getEnabled());
			fields.get(2).setText("wrong");
			Workbench.press(wizard, "Finish");
			// A wrong password keeps the wizard open and shows the error on the current page.
			assertFalse(wizard.getShell().isDisposed());
			assertEquals("Unable to access Remote Library with the given login name and password.",
					((WizardDialog) wizard).getCurrentPage().getErrorMessage());
			fields.get(2).setText(USER);
			Workbench.press(wizard, "Finish");
			// JFace returns a null shell once a window is closed, so either case counts as closed.
			assertTrue(wizard.getShell() == null || wizard.getShell().isDisposed());
		});
		assertTrue(result[0]);
	}

	@Test
	public void progressOfLibrariesThatAllReportedBeforeItOpensStillTellsAFailure() throws Exception {
		// A bare shell parents the dialog and is disposed in finally, even when the assertion
		// fails.
		Shell shell = new Shell(Display.getCurrent());
		try {
			// Expects two libraries; both report before open, one success and one failure.
			LibraryProgressDialog progress = new LibraryProgressDialog(shell, 2);
			progress.libraryComplete(true);
			progress.libraryComplete(false);
			// open has to take account of reports that arrived before it, and must still return
			// the code that signals a failure.
			assertEquals(4, progress.open());
		} finally {
			shell.dispose();
		}
	}

	private static MenuItem menuItem(TreeItem node, String name) throws Exception {
		Tree tree = node.getParent();
		// A MouseDown with button 3 on the tree stands in for the right-click that prepares the
		// context menu.
		Workbench.notify(tree, SWT.MouseDown, null, 3);
		// The menu items are private fields of the tree's parent, read by name through
		// Remote.field on that exact class.
		return (MenuItem) Remote.field(tree.getParent(), name).get(tree.getParent());
	}

	/** Right-clicks the node and chooses the menu item; a dialog it opens gets the check. */
	private static void menu(TreeItem node, String name, Class<?> dialogType, Workbench.DialogCheck check) throws Exception {
		MenuItem item = menuItem(node, name);
		// The item name is the message, so a disabled item is named in the failure.
		assertTrue(name, item.getEnabled());
		// A null dialog type means the item opens no dialog, so it is pressed without a check.
		if (dialogType == null)
			Workbench.press(item);
		else
			Workbench.whileOpen(dialogType, () -> Workbench.press(item), check);
	}
}
