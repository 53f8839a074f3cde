/*
 * Checks the Services view of the inventory dialog that a UIML editor's Browse action opens. Each
 * test makes a project and opens its editor. browseServices then opens the dialog, switches it to
 * Services and runs the test's check on it. It presses Close even when the check fails. The
 * helpers read the InventoryService held in each tile label, so shownURLs and names follow the
 * order that tiles returns.
 */
package com.soltano.uinventory.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.junit.Test;

import com.soltano.core.util.workbench.InventoryHelper;
import com.soltano.core.util.workbench.WorkbenchHelper;
import com.soltano.udt.editor.UDTEditor;
import com.soltano.udt.job.ProjectLinkParser;
import com.soltano.uinventory.content.InventoryService;
import com.soltano.uinventory.library.LibraryManager;

/** The Services view of the inventory: its Generic and StrikeIron tabs. */
public class ServicesTest {

	/**
	 * Base URL that the WSDL paths are appended to, e.g. MARKET + "wsdl/CurrencyRates.wsdl". It is
	 * read once when the class loads, so it stays fixed while the marketplace-down test changes
	 * the property, and that test puts this value back.
	 */
	private static final String MARKET = System.getProperty("strikeiron.marketplace.url");

	/** The labels showing services, in order. */
	static List<Label> tiles(Window dialog) {
		// Workbench.tiles already keeps only labels holding an InventoryItem; this narrows them to
		// services that show an image.
		List<Label> tiles = new ArrayList<Label>();
		for (Label label : Workbench.tiles(dialog))
			if (label.getData() instanceof InventoryService && label.getImage() != null)
				tiles.add(label);
		return tiles;
	}

	/** The WSDL URLs of the services shown. */
	static List<String> shownURLs(Window dialog) {
		List<String> urls = new ArrayList<String>();
		for (Label label : tiles(dialog))
			urls.add(((InventoryService) label.getData()).getMetaValue(InventoryService.SERVICE_URL_META_NAME));
		return urls;
	}

	/**
	 * Names of the .ds.tuiml service files in Soltano/Library under the user's home folder. The
	 * generic test counts them while the dialog is open and again after it closes.
	 */
	static List<String> homeServiceFiles() {
		List<String> files = new ArrayList<String>();
		for (String name : new File(System.getProperty("user.home"), "Soltano/Library").list())
			if (name.endsWith(".ds.tuiml"))
				files.add(name);
		return files;
	}

	static List<String> names(Window dialog) {
		List<String> names = new ArrayList<String>();
		for (Label label : tiles(dialog))
			names.add(((InventoryService) label.getData()).getAlias());
		// A null comparator sorts by natural order, so comparing with a fixed list does not depend
		// on tile order.
		names.sort(null);
		return names;
	}

	/** Browses from the editor and shows the Services view; after the check, clicks Close. */
	static void browseServices(UDTEditor editor, Workbench.DialogCheck check) throws Exception {
		Workbench.browse(editor, dialog -> {
			try {
				Workbench.view(dialog, "Services");
				check.check(dialog);
			} finally {
				// Workbench.button compares texts with the mnemonic '&' removed, so the Close
				// label must be passed without it too.
				Workbench.press(dialog, IDialogConstants.CLOSE_LABEL.replace("&", ""));
			}
		});
	}

	@Test
	public void genericTabShowsTheProjectsServicesUntilClosed() throws Exception {
		UDTEditor editor = Workbench.openEditor(Workbench.createUIMLProject("generic"));
		InventoryHelper helper = WorkbenchHelper.getInstance().getInventoryHelper();
		// Already in sorted order, so it can be compared with the sorted list of shown URLs.
		List<String> wsdls = Arrays.asList(MARKET + "wsdl/CurrencyRates.wsdl", MARKET + "wsdl/PostalAddress.wsdl");
		for (String wsdl : wsdls)
			helper.addService(wsdl);
		browseServices(editor, dialog -> {
			List<String> shown = shownURLs(dialog);
			shown.sort(null);
			assertEquals(wsdls, shown);
			// the tiles' scrolled area lies below the tabs, with room for a tile of 135 x 188
			Control area = tiles(dialog).get(0).getParent().getParent();
			// The label's parent's parent is the scrolled area, and its parent must be the tab
			// folder or this cast fails.
			TabFolder folder = (TabFolder) area.getParent();
			Rectangle tab = folder.getItem(1).getBounds();
			// The area's top-left corner in the folder's coordinates; the next check needs it at
			// or below the bottom edge of the second tab.
			Point at = folder.toControl(area.toDisplay(0, 0));
			assertTrue(at + " " + tab, at.y >= tab.y + tab.height);
			assertTrue(area.getSize().toString(), area.getSize().x > 135 && area.getSize().y > 188);
			// One service file exists per added WSDL while the dialog is open, and the check after
			// browseServices expects none once it has closed.
			assertEquals(2, homeServiceFiles().size());
		});
		assertEquals(new ArrayList<String>(), homeServiceFiles());
	}

	@Test
	public void strikeIronTabChecksOutAMarketplaceService() throws Exception {
		UDTEditor editor = Workbench.openEditor(Workbench.createUIMLProject("strikeiron"));
		String wsdl = MARKET + "wsdl/CurrencyRates.wsdl";
		browseServices(editor, dialog -> {
			Workbench.tab(dialog, "StrikeIron");
			assertEquals(Arrays.asList("CurrencyRates", "PostalAddressVerification"), names(dialog));
			List<String> shown = shownURLs(dialog);
			// shownURLs and tiles read the same labels in the same order, so the URL's index picks
			// its tile.
			Workbench.click(tiles(dialog).get(shown.indexOf(wsdl)));
			Workbench.pressTool(dialog, "Check Out");
			File link = LibraryManager.getInstance().getActiveProjectLibrary().getLibraryLinkFile();
			// Checking out records exactly one link in the project library's link file, and it
			// points to a .ds.tuiml file.
			List<URL> links = ProjectLinkParser.parseServiceLinks(link);
			assertEquals(links.toString(), 1, links.size());
			assertTrue(links.toString(), links.get(0).getPath().endsWith(".ds.tuiml"));
			// the project keeps the service as one of its own
			assertEquals(Arrays.asList(wsdl), WorkbenchHelper.getInstance().getInventoryHelper().getServices());
			Workbench.tab(dialog, "Generic");
			assertEquals(Arrays.asList(wsdl), shownURLs(dialog));
		});
	}

	@Test
	public void strikeIronTabWarnsWhenTheMarketplaceIsDown() throws Exception {
		UDTEditor editor = Workbench.openEditor(Workbench.createUIMLProject("marketdown"));
		// Binding to port 0 gets a free port, and closing the socket leaves nothing listening
		// there, so the marketplace URL built from it refuses connections.
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		System.setProperty("strikeiron.marketplace.url", "http://127.0.0.1:" + port + "/");
		try {
			browseServices(editor, dialog -> {
				final String[] title = new String[1];
				// The warning opens as a modal window over the dialog while the tab is clicked.
				// Its title is kept in an array because the lambda can only capture effectively
				// final variables.
				Workbench.whileOpen(() -> Workbench.tab(dialog, "StrikeIron"), warning -> title[0] = warning.getShell().getText());
				assertEquals("Communication Error", title[0]);
				assertEquals(new ArrayList<String>(), shownURLs(dialog));
			});
		} finally {
			System.setProperty("strikeiron.marketplace.url", MARKET);
		}
	}
}
