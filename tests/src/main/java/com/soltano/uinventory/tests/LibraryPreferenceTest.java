/*
 * Opens the Inventory Library preference page in a real preference dialog, types a folder into its
 * directory field as a user would, and then checks the pathPreference value, the repository
 * interface and the library manager. open builds the dialog on the active workbench window's shell
 * and passes it to Workbench.whileOpen with a check that drives the page. enter reaches the page
 * through the dialog's selected page. tearDown resets the preference and asks the library manager
 * to create the user library again.
 */
package com.soltano.uinventory.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.After;
import org.junit.Test;

import com.soltano.udt.palette.resource.RepositoryManager;
import com.soltano.uinventory.Activator;
import com.soltano.uinventory.library.LibraryManager;

/** The Inventory Library page of Window > Preferences moves the Home Library. */
public class LibraryPreferenceTest {
	/**
	 * Preference page id given to PreferencesUtil, so the dialog opens already showing this page.
	 */
	private static final String PAGE = "com.soltano.uinventory.preferences.LibraryPreferencePage";

	@After
	public void tearDown() {
		// The test leaves pathPreference pointing at its temporary folder; this restores the
		// default before the user library is created again.
		Activator.getDefault().getPreferenceStore().setToDefault("pathPreference");
		LibraryManager.getInstance().createUserLibrary();
	}

	@Test
	public void chosenFolderHoldsTheHomeLibrary() throws Exception {
		// A fresh empty folder, so the Soltano/Library subfolder expected later can only come from
		// applying the page.
		final File chosen = Files.createTempDirectory("chosen").toFile();
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		// Kept so the cancelled attempt with a missing folder can be shown to have changed
		// nothing.
		String before = store.getString("pathPreference");
		// a folder that does not exist is refused: the page can't be applied and nothing changes
		open(window -> {
			enter(window, new File(chosen, "missing").getPath());
			assertFalse(Workbench.button(window.getShell(), "Apply and Close").isEnabled());
			assertFalse(Workbench.button(window.getShell(), "Apply").isEnabled());
			Workbench.press(window, "Cancel");
		});
		assertEquals(before, store.getString("pathPreference"));
		// Typing a missing folder must not create it, even though the page was shown that path.
		assertFalse(new File(chosen, "missing").exists());

		open(window -> {
			enter(window, chosen.getPath());
			Workbench.press(window, "Apply and Close");
		});
		assertEquals(chosen.getPath(), store.getString("pathPreference"));
		// Applying a folder puts the Home Library in its Soltano/Library subfolder, and both the
		// repository interface and the library manager must report that same URL.
		File library = new File(chosen, "Soltano/Library");
		assertTrue(library.isDirectory());
		assertEquals(library.toURI().toURL(),
				RepositoryManager.getInstance().getRepositoryInterface().getLibraryURL("Home Library"));
		assertEquals(library.toURI().toURL(), LibraryManager.getInstance().getLocalLibrary().getLibURL());
	}

	private static void open(Workbench.DialogCheck check) throws Exception {
		Workbench.whileOpen(() -> PreferencesUtil.createPreferenceDialogOn(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), PAGE, null, null).open(), check);
	}

	/** Types a folder into the page's directory field and leaves it, as the user does. */
	private static void enter(Window window, String path) {
		// The selected page is the one opened by id; its control holds the directory field, which
		// is the first Text found under it.
		Control page = ((IPreferencePage) ((PreferenceDialog) window).getSelectedPage()).getControl();
		Text text = Workbench.find(page, Text.class).get(0);
		text.setText(path);
		// setText does not move focus, so FocusOut is sent by hand to act as the user leaving the
		// field.
		text.notifyListeners(SWT.FocusOut, new Event());
	}
}
