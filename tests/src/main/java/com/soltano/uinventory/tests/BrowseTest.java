/*
 * Opens a new UIML project in the editor, browses the inventory from it, and checks that the
 * dialog is the inventory client with both the Home and Soltano libraries among its tree roots.
 */
package com.soltano.uinventory.tests;

import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import com.soltano.udt.editor.UDTEditor;
import com.soltano.uinventory.client.InventoryClient;

public class BrowseTest {

	@Test
	public void browseOpensInventoryWithItsLibraries() throws Exception {
		UDTEditor editor = Workbench.openEditor(Workbench.createUIMLProject("browse"));
		Workbench.browse(editor, dialog -> {
			assertTrue(dialog instanceof InventoryClient);
			List<String> roots = Workbench.treeRoots(dialog);
			// The root list is the failure message, so a missing library shows which roots were
			// there.
			assertTrue(roots.toString(), roots.contains("Home Library"));
			assertTrue(roots.toString(), roots.contains("Soltano Library"));
		});
	}
}
