/*
 * Drives the inventory's browse dialog and its wizards through their SWT widgets to check three
 * things: sharing composites to a remote library, adding a library by URL, and resolving
 * composites held remotely. One UIML project and its editor are opened once for the class. After
 * all tests they are closed and Remote.restore is called. Each test first calls Remote.restart, so
 * remote state is set afresh rather than carried over. Tests seed the Home Library with
 * homeComposites, then act inside the callback given to Workbench.browse. Wizards are driven
 * through Workbench.whileOpen, which takes the action that opens one and a callback that receives
 * it.
 */
package com.soltano.uinventory.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import com.soltano.udt.editor.UDTEditor;
import com.soltano.udt.palette.resource.RepositoryManager;
import com.soltano.uinventory.library.Library;
import com.soltano.uinventory.library.LibraryManager;
import com.soltano.uinventory.wizards.AddLibraryWizard;
import com.soltano.uinventory.wizards.ShareWizardDialog;

/** Share and Add Library (run behind the licence check) and remote composites. */
public class RemoteShareTest {

	/**
	 * One user name, used both as login and password in the wizards and as the third entry of each
	 * library description passed to Remote.restart.
	 */
	private static final String USER = Remote.USER;
	/**
	 * Shared by every test. It is set once in openProject and closed in restore.
	 */
	private static UDTEditor editor;

	@BeforeClass
	public static void openProject() throws Exception {
		editor = Workbench.openEditor(Workbench.createUIMLProject("share"));
	}

	@AfterClass
	public static void restore() throws Exception {
		// Passing false to closeEditor closes it without saving or prompting.
		editor.getSite().getPage().closeEditor(editor, false);
		Remote.restore();
	}

	/** Home Library composites with a preview and a resource image, linked into the project. */
	private static void homeComposites(File home, String... handles) throws Exception {
		// The images folder must exist before the background images are written into it below,
		// since Files.write does not create parent folders.
		new File(home, "images").mkdirs();
		for (String handle : handles) {
			// Each handle.tuiml references handle_bg.png, so a share has to carry that image along
			// with the composite and its handle.png preview.
			Workbench.write(new File(home, handle + ".tuiml"), Workbench.composite(handle, handle + "_bg.png"));
			Files.write(new File(home, handle + ".png").toPath(), Remote.png(0xC8));
			Files.write(new File(home, "images/" + handle + "_bg.png").toPath(), Remote.png(0x90909));
		}
		// populateLibraryContents reads the files just written, so that getInventoryItem can find
		// them. Each item is then linked into the active project's library.
		Library homeLibrary = LibraryManager.getInstance().getLocalLibrary();
		homeLibrary.populateLibraryContents();
		for (String handle : handles)
			homeLibrary.getInventoryItem(handle + ".tuiml").writeLink(LibraryManager.getInstance().getActiveProjectLibrary());
	}

	/** Selects the composites in the Project View and runs what the Share button runs. */
	private static void share(Window dialog, Workbench.DialogCheck check, String... aliases) throws Exception {
		Workbench.tab(dialog, "Project View");
		Workbench.select(Workbench.node(dialog, "share"));
		// The table is taken as the parent of the first shown item. Control is held down on it
		// around the clicks so each alias adds to the selection.
		Composite table = Remote.items(dialog).get(0).getParent();
		Workbench.notify(table, SWT.KeyDown, null, SWT.CONTROL);
		for (String alias : aliases)
			Remote.click(dialog, alias);
		Workbench.notify(table, SWT.KeyUp, null, SWT.CONTROL);
		// The Share tool is expected to be disabled here and is pressed anyway, which is what the
		// javadoc means by running what the button runs.
		assertFalse(Workbench.tool(dialog, "Share").getEnabled());
		// The check receives the ShareWizardDialog once it opens. The first test calls pick once
		// per selected composite.
		Workbench.whileOpen(ShareWizardDialog.class, () -> Workbench.press(Workbench.tool(dialog, "Share")), check);
	}

	/** Shares the composite of the wizard's page to a category of Team. */
	private static String pick(Window wizard, String panelCategory, String otherCategory) {
		// The first label on the current page names the composite, and the category follows from
		// it. Names ending in panel take panelCategory and the rest take otherCategory, so "panel"
		// goes to Buttons and "header" to Forms in the first test.
		String item = Workbench.find(((WizardDialog) wizard).getCurrentPage().getControl(), Label.class).get(0).getText();
		Workbench.expand(Workbench.node(wizard, "Team"));
		Workbench.select(Workbench.node(wizard, "Team", item.endsWith("panel") ? panelCategory : otherCategory));
		Workbench.press(wizard, "Share");
		return item;
	}

	@Test
	public void shareSendsEachSelectedCompositeToItsCategory() throws Exception {
		// The description gives a library name, its URL and a user. The returned folder is where
		// homeComposites seeds the two composites.
		homeComposites(Remote.restart(new String[] { "Team", Remote.library("share"), USER }), "panel", "header");
		Workbench.browse(editor, dialog -> {
			share(dialog, wizard -> {
				// pick chooses the category from the page's label, so the order in which the two
				// pages appear does not matter.
				pick(wizard, "Buttons", "Forms");
				pick(wizard, "Buttons", "Forms");
			}, "panel", "header");
			Workbench.tab(dialog, "Repository View");
			Workbench.expand(Workbench.node(dialog, "Team"));
			Workbench.select(Workbench.node(dialog, "Team", "Forms"));
			// After the share, the Forms category lists Login Form followed by header. Panel went
			// to Buttons instead.
			assertEquals(Arrays.asList("Login Form", "header"), Remote.aliases(dialog));
		});
		// Each composite arrives with its preview and its background image side by side in the
		// category folder, not under an images folder as in the Home Library.
		for (String file : new String[] { "Buttons/panel.tuiml", "Buttons/panel.png", "Buttons/panel_bg.png", "Forms/header.tuiml",
				"Forms/header.png", "Forms/header_bg.png" })
			assertTrue(file, Remote.exists("share/" + file));
	}

	@Test
	public void shareToDisconnectedLibraryKeepsWizardOpenWithError() throws Exception {
		homeComposites(Remote.restart(new String[] { "Team", Remote.library("share"), USER }), "panel");
		// Disconnecting after restart leaves the Team library unreachable when the share runs.
		Remote.lib("Team").disconnect();
		Workbench.browse(editor, dialog -> share(dialog, wizard -> {
			// otherCategory can be null because "panel" ends with panel and so always takes
			// panelCategory.
			pick(wizard, "Forms", null);
			// The failure shows as the page's error message, naming the library URL, and nothing
			// reaches the remote folder.
			assertEquals(Remote.url("share/") + " is unavailable at this time", ((WizardDialog) wizard).getCurrentPage().getErrorMessage());
		}, "panel"));
		assertFalse(Remote.exists("share/Forms/panel.tuiml"));
	}

	@Test
	public void addLibraryRefusesBadURLsAndAddsExistingFolder() throws Exception {
		// No library description is given here. The returned folder holds the library list checked
		// at the end.
		File home = Remote.restart();
		String url = Remote.library("added");
		Workbench.browse(editor, dialog -> {
			assertFalse(Workbench.tool(dialog, "Add Library").getEnabled());
			Workbench.whileOpen(AddLibraryWizard.class, () -> Workbench.press(Workbench.tool(dialog, "Add Library")), wizard -> {
				// Fields by index: 0 is the URL, filled in by add; 1 is the library name; 2 and 3
				// are the login, both set to USER.
				List<Text> fields = Workbench.find(wizard.getShell(), Text.class);
				fields.get(1).setText("Added");
				fields.get(2).setText(USER);
				fields.get(3).setText(USER);
				// Each URL is tried in turn on the same open wizard. Malformed text is tried
				// first, then a local address on port 1, then a folder the server lacks, which is
				// reported as a login failure. The real URL comes last and closes the wizard, so
				// add returns null.
				assertEquals("The URL enter for the library is not a correctly formed URL.", add(wizard, fields, "no url"));
				assertEquals("Could not connect to the library. Check the URL and try again.", add(wizard, fields, "http://127.0.0.1:1/dav/"));
				assertEquals("Login failed. Check the username and password.", add(wizard, fields, Remote.url("missing/")));
				assertEquals(null, add(wizard, fields, url));
			});
			assertNotNull(Workbench.node(dialog, "Added"));
		});
		// The added library is recorded in the list under home as its URL followed by its name.
		assertTrue(Remote.list(home).contains("<lib-url>" + url + "</lib-url><lib-name>Added</lib-name>"));
		assertTrue(Remote.lib("Added").isAvailable());
	}

	/** Enters the URL and presses Add Library; returns the error shown, or null once the wizard closed. */
	private static String add(Window wizard, List<Text> fields, String url) {
		fields.get(0).setText(url);
		Workbench.press(wizard, "Add Library");
		Display display = Display.getCurrent();
		// Events are pumped until the wizard either closes, when getShell returns null, or shows
		// an error, since the outcome is not settled when press returns.
		while (wizard.getShell() != null && ((TitleAreaDialog) wizard).getErrorMessage() == null)
			if (!display.readAndDispatch())
				display.sleep();
		return wizard.getShell() == null ? null : ((TitleAreaDialog) wizard).getErrorMessage();
	}

	@Test
	public void resolverFetchesRemoteCompositesAndLogsInToUnknownLibraries() throws Exception {
		Remote.restart(new String[] { "Team", Remote.library("resolve"), USER });
		// The same resolver object is used both as a URIResolver and as an EntityResolver, so it
		// is cast to each in turn.
		Object resolver = RepositoryManager.getInstance().getRepositoryInterface().getResolver();
		StreamSource known = (StreamSource) ((URIResolver) resolver).resolve(Remote.url("resolve/Buttons/okbutton.tuiml"), null);
		assertEquals(Workbench.composite("OK Button", "ok_icon.png"), Workbench.read(known.getInputStream()));
		// A missing composite must raise TransformerException. The AssertionError is not caught by
		// that handler, so it fails the test.
		try {
			((URIResolver) resolver).resolve(Remote.url("resolve/Buttons/none.tuiml"), null);
			throw new AssertionError("a missing composite was resolved");
		} catch (TransformerException expected) {
		}
		String other = Remote.library("other");
		// A one-element array lets the lambda hand its result back.
		InputSource[] unknown = new InputSource[1];
		// Resolving an entity in a library not yet known opens a login wizard, which the second
		// callback fills in. Checked exceptions from resolveEntity are rethrown unchecked.
		Workbench.whileOpen(WizardDialog.class, () -> {
			try {
				unknown[0] = ((EntityResolver) resolver).resolveEntity(null, other + "Forms/loginform.tuiml");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}, wizard -> {
			List<Text> fields = Workbench.find(wizard.getShell(), Text.class);
			fields.get(1).setText(USER);
			fields.get(2).setText(USER);
			Workbench.press(wizard, "Finish");
		});
		assertEquals(Workbench.composite("Login Form", null), Workbench.read(unknown[0].getByteStream()));
		// After the login, the library is registered under the URL of the referenced folder, other
		// plus "Forms/".
		assertTrue(Remote.lib(other + "Forms/").isAvailable());
	}
}
