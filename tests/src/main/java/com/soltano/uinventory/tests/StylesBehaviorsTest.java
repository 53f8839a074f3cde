/*
 * Checks that style files and behavior scripts of the active UIML project reach the Home Library
 * and the project library. It also checks that the inventory dialog shows and handles them, and
 * that the repository's copyResources copies images and scripts into a library. Tests start a
 * project with open, change files with write and then call build. build waits for the workspace
 * auto-build and then runs the UI events it queued, so each assertion sees the libraries after the
 * build's listeners have acted. show, tiles and click act on the dialog as a user would.
 */
package com.soltano.uinventory.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

import com.soltano.dom.uiml.Part;
import com.soltano.dom.uiml.UIMLDocument;
import com.soltano.dom.uiml.parser.UIMLParser;
import com.soltano.udt.palette.resource.RepositoryManager;
import com.soltano.uinventory.content.InventoryBehavior;
import com.soltano.uinventory.content.InventoryItem;
import com.soltano.uinventory.content.InventoryStyle;
import com.soltano.uinventory.dialog.DeleteCompositeDialog;
import com.soltano.uinventory.dialog.ItemPreviewDialog;
import com.soltano.uinventory.library.Library;
import com.soltano.uinventory.library.LibraryManager;

/** Styles (style/*.suiml) and behaviors (scripts/*.rproc) of a UIML project, the libraries and the dialog. */
public class StylesBehaviorsTest {

	/**
	 * An .rproc script with the given activity name and author, inserted as they are with no XML
	 * escaping. Its metadata (description, tags, revision 7), the invoke of main.text, the add
	 * from main.a to main.b and the target screen main are the values the tests look for after
	 * reading, checkout and copying.
	 */
	static String behavior(String activity, String author) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rapid:RProcess xmi:version=\"2.0\""
				+ " xmlns:xmi=\"http://www.omg.org/XMI\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ " xmlns:rapid=\"http://www.soltano.com/rapid\" activityName=\"" + activity + "\">\n"
				+ "<metaData author=\"" + author + "\" description=\"Checks it\" tags=\"login\" revision=\"7\"/>\n"
				+ "<activities xsi:type=\"rapid:RInvoke\" activityType=\"get_property_invoke\" operation=\"main.text\" target=\"//@targets.0\"/>\n"
				+ "<activities xsi:type=\"rapid:RAdd\" fromPath=\"main.a\" toPath=\"main.b\"/>\n"
				+ "<targets xsi:type=\"rapid:RUIMLConnectionInformation\" screenID=\"main\"/>\n</rapid:RProcess>\n";
	}

	/**
	 * A UIML project open in its editor, after the inventory was opened once (which starts the
	 * libraries) and the project's creation was built.
	 */
	static IProject open(String name) throws Exception {
		IProject project = Workbench.createUIMLProject(name);
		// The empty check lets Workbench.browse close the dialog as soon as it shows; opening it
		// once is what starts the libraries.
		Workbench.browse(Workbench.openEditor(project), dialog -> {
		});
		build();
		return project;
	}

	static void write(IFile file, String text) throws Exception {
		// Encoded as UTF-8 so non-ASCII authors, as in the copy test, reach the file unchanged.
		ByteArrayInputStream in = new ByteArrayInputStream(text.getBytes("UTF-8"));
		// IFile.create fails on an existing file, so a file that is already there gets new
		// contents instead; both calls pass force as true.
		if (file.exists())
			file.setContents(in, true, false, null);
		else
			file.create(in, true, null);
	}

	/** Lets the workspace build run, and with it the listeners of its end. */
	static void build() throws Exception {
		// Waits for every auto-build job; drain then runs the UI events those builds queued, such
		// as library updates from their listeners.
		Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
		Workbench.drain();
	}

	/** Chooses the view (Styles, Behaviors, ...) and then the Home Library, as a user clicks them. */
	static void show(Window dialog, String view) {
		Workbench.view(dialog, view);
		// The Home Library node is selected after the view, as a user would pick it.
		Workbench.select(Workbench.node(dialog, "Home Library"));
		Workbench.drain();
	}

	static List<Label> tiles(Window dialog) {
		List<Label> tiles = new ArrayList<Label>();
		// Unlike Workbench.tiles, this takes every label inside any scrolled composite without
		// checking its data.
		for (ScrolledComposite display : Workbench.find(dialog.getShell(), ScrolledComposite.class))
			tiles.addAll(Workbench.find(display, Label.class));
		return tiles;
	}

	static void click(Window dialog, String file) {
		// Every such label must hold an InventoryItem or the cast fails. Each tile whose file name
		// matches is clicked, not just the first.
		for (Label tile : tiles(dialog))
			if (((InventoryItem) tile.getData()).getFilename().equals(file))
				Workbench.click(tile);
	}

	@Test
	public void behaviorAddedToScriptsIsReadThroughTheRapidModel() throws Exception {
		IProject project = open("sbRapid");
		write(project.getFile("scripts/sbcheck.rproc"), behavior("Check login", "Ann"));
		build();

		// The build copies the script into the Home Library and writes a .jpg preview beside it
		// under the same base name.
		assertTrue(Workbench.read(Workbench.homeFile("sbcheck.rproc")).contains("activityName=\"Check login\""));
		assertTrue("preview of the behavior", Workbench.homeFile("sbcheck.jpg").isFile());
		InventoryItem item = Workbench.home().getInventoryItem("sbcheck.rproc");
		assertTrue(item instanceof InventoryBehavior);
		// The item's fields come from the script. The alias is the activityName; author,
		// description and tags come from metaData; the date is the revision, here "7".
		assertEquals("Check login", item.getAlias());
		assertEquals("Ann", item.getAuthor());
		assertEquals("Checks it", item.getDescription());
		assertEquals("login", item.getTags());
		assertEquals("7", item.getDate());
		assertNotNull(LibraryManager.getInstance().getActiveProjectLibrary().getInventoryItem("sbcheck.rproc"));
	}

	@Test
	public void stylesAndBehaviorsFollowTheWorkspace() throws Exception {
		IProject project = open("sbFollow");
		IFile style = project.getFile("style/sbblue.suiml");
		IFile script = project.getFile("scripts/sbfill.rproc");
		write(style, Workbench.style("Blue", ""));
		write(script, behavior("Fill cart", "Bob"));
		build();
		Library projectLibrary = LibraryManager.getInstance().getActiveProjectLibrary();
		// The project's library/projectLibraryLink.xml lists the files the project library links
		// to.
		String links = Workbench.read(new File(project.getLocation().toFile(), "library/projectLibraryLink.xml"));
		assertTrue(links, links.contains("sbfill.rproc"));
		assertEquals("Blue", projectLibrary.getInventoryItem("sbblue.suiml").getAlias());
		assertEquals("Fill cart", projectLibrary.getInventoryItem("sbfill.rproc").getAlias());

		// Rewriting both files and building again updates the Home copies and their aliases in
		// place.
		write(style, Workbench.style("Navy", ""));
		write(script, behavior("Fill basket", "Bob"));
		build();
		assertTrue(Workbench.read(Workbench.homeFile("sbblue.suiml")).contains("alias=\"Navy\""));
		assertEquals("Navy", Workbench.home().getInventoryItem("sbblue.suiml").getAlias());
		assertEquals("Fill basket", Workbench.home().getInventoryItem("sbfill.rproc").getAlias());

		// Deleting from the workspace drops the items from the project library and from its link
		// file, while the Home Library file stays.
		style.delete(true, null);
		script.delete(true, null);
		build();
		assertNull(projectLibrary.getInventoryItem("sbblue.suiml"));
		assertNull(projectLibrary.getInventoryItem("sbfill.rproc"));
		links = Workbench.read(new File(project.getLocation().toFile(), "library/projectLibraryLink.xml"));
		assertFalse(links, links.contains("sbfill.rproc"));
		assertTrue("the Home Library keeps its copy", Workbench.homeFile("sbblue.suiml").isFile());
	}

	@Test
	public void otherFilesAndOtherProjectsDoNotReachTheLibraries() throws Exception {
		// sbOther is created but never opened in an editor, so sbCurrent is the active project
		// here.
		IProject other = Workbench.createUIMLProject("sbOther");
		IProject project = open("sbCurrent");
		// A .txt in style/, a .suiml at the project root and a style in the other project: none of
		// these may be copied to the Home Library.
		write(project.getFile("style/sbnotes.txt"), Workbench.style("Notes", ""));
		write(project.getFile("sbtop.suiml"), Workbench.style("Top", ""));
		write(other.getFile("style/sbelse.suiml"), Workbench.style("Else", ""));
		build();
		assertFalse(Workbench.homeFile("sbnotes.txt").exists());
		assertFalse(Workbench.homeFile("sbtop.suiml").exists());
		assertFalse(Workbench.homeFile("sbelse.suiml").exists());
	}

	@Test
	public void stylesAndBehaviorsViewsListThemAsImages() throws Exception {
		IProject project = open("sbViews");
		write(project.getFile("style/sbgreen.suiml"), Workbench.style("Green", ""));
		write(project.getFile("scripts/sbsave.rproc"), behavior("Save form", "Ann"));
		build();
		Workbench.browse(Workbench.openEditor(project), dialog -> {
			for (String view : new String[] { "Styles", "Behaviors" }) {
				show(dialog, view);
				// Tiles in Styles must hold InventoryStyle items, and tiles in Behaviors must hold
				// InventoryBehavior items.
				Class<?> type = view.equals("Styles") ? InventoryStyle.class : InventoryBehavior.class;
				List<String> shown = new ArrayList<String>();
				for (Label tile : tiles(dialog)) {
					assertTrue(type.isInstance(tile.getData()));
					assertNotNull(tile.getImage());
					shown.add(((InventoryItem) tile.getData()).getFilename());
				}
				assertTrue(shown.toString(), shown.contains(view.equals("Styles") ? "sbgreen.suiml" : "sbsave.rproc"));
				// A width over 135 shows the view got a real layout, not a zero size.
				ScrolledComposite display = Workbench.find(dialog.getShell(), ScrolledComposite.class).get(0);
				assertTrue("the view is laid out: " + display.getBounds(), display.getSize().x > 135);
			}
		});
	}

	@Test
	public void behaviorPreviewEditCheckoutAndDeleteInTheDialog() throws Exception {
		// sbFrom's build puts sbcart.rproc into the Home Library. The dialog is then opened from
		// sbInto, so checkout copies the script into another project.
		IProject from = open("sbFrom");
		write(from.getFile("scripts/sbcart.rproc"), behavior("Fill cart", "Bob"));
		build();
		IProject into = Workbench.createUIMLProject("sbInto");
		// its creation is built before the dialog opens, as it is long before a user checks
		// anything out: the build's project delta starts the project library anew
		build();
		// Only a handle: the file exists once Check Out has copied it.
		IFile copy = into.getFile("scripts/sbcart.rproc");
		Workbench.browse(Workbench.openEditor(into), dialog -> {
			show(dialog, "Behaviors");
			click(dialog, "sbcart.rproc");
			// The preview window is found by its type, and one of its labels must show the author.
			Workbench.whileOpen(ItemPreviewDialog.class, () -> Workbench.press(Workbench.tool(dialog, "Preview")), preview -> {
				List<String> texts = new ArrayList<String>();
				for (Label label : Workbench.find(preview.getShell(), Label.class))
					texts.add(label.getText());
				assertTrue(texts.toString(), texts.contains("Bob"));
			});
			Workbench.whileOpen(WizardDialog.class, () -> Workbench.press(Workbench.tool(dialog, "Edit Information")), wizard -> {
				// The wizard's first text field; the assertion after it shows that this field
				// holds the author.
				Workbench.find(wizard.getShell(), Text.class).get(0).setText("Carl");
				Workbench.press(wizard, "Finish");
			});
			assertTrue("edited information is saved", Workbench.read(Workbench.homeFile("sbcart.rproc")).contains("author=\"Carl\""));

			click(dialog, "sbcart.rproc");
			Workbench.press(Workbench.tool(dialog, "Check Out"));
			build();
			assertTrue(copy.exists());
			String script = Workbench.read(copy.getLocation().toFile());
			// The checked-out copy has the edited author but no longer the target screen main or
			// the invoke of main.text.
			assertTrue(script, script.contains("author=\"Carl\"") && !script.contains("screenID=\"main\"")
					&& !script.contains("operation=\"main.text\""));

			click(dialog, "sbcart.rproc");
			// Delete asks for confirmation, and pressing OK must remove both the Home file and the
			// project's copy.
			Workbench.whileOpen(DeleteCompositeDialog.class, () -> Workbench.press(Workbench.tool(dialog, "Delete")),
					confirm -> Workbench.press(confirm, "OK"));
			assertFalse(Workbench.homeFile("sbcart.rproc").exists());
			assertFalse("the project's copy goes too", copy.exists());
		});
	}

	@Test
	public void copyResourcesCopiesImagesAndBehaviorsIntoTheProjectLibrary() throws Exception {
		IProject source = Workbench.createUIMLProject("sbSource");
		// Gives part main an image property naming logo.png and adds a rule whose handler sbrule
		// matches scripts/sbrule.rproc. The image's bytes are just the text "png", since only the
		// file's presence is checked.
		String uiml = Workbench.UIML.replace("id=\"main\"/>", "id=\"main\"><property name=\"g:image-src\">logo.png</property></part>")
				.replace("</structure>", "</structure>\n<behavior><rule><action><handler name=\"sbrule\"/></action></rule></behavior>");
		write(source.getFile("app.uiml"), uiml);
		write(source.getFile("logo.png"), "png");
		write(source.getFile("scripts/sbrule.rproc"), behavior("Rule", "Ann"));
		IProject target = open("sbTarget");
		// The target gets the same document with part main renamed panel, the part the resources
		// are copied for.
		write(target.getFile("app.uiml"), uiml.replace("id=\"main\"", "id=\"panel\""));
		build();

		UIMLDocument to = copyResourcesOfMainToPanel(source, target);
		File library = target.getFolder("library").getLocation().toFile();

		// Panel's image property in the returned document names the copied file, relative to the
		// target's library folder.
		String image = ((Part) to.getElement("panel")).getProperty("g:image-src").getValue().toString();
		assertTrue(image, new File(library, image).isFile());
		String script = Workbench.read(new File(library, "sbrule.rproc"));
		// All three ids of main in the script come back as panel ids.
		assertTrue(script, script.contains("operation=\"panel.text\"") && script.contains("fromPath=\"panel.a\"")
				&& script.contains("toPath=\"panel.b\""));
	}

	@Test
	public void copyResourcesCopiesEveryBehaviorAsWritten() throws Exception {
		// sbFrom and sbInto are names an earlier test may have made. createUIMLProject reuses an
		// existing project and write replaces app.uiml, so the contents are set afresh here.
		IProject source = Workbench.createUIMLProject("sbFrom");
		String uiml = Workbench.UIML.replace("</structure>", "</structure>\n<behavior><rule><action><handler name=\"sbnone\"/>"
				+ "<handler name=\"sbtext\"/></action></rule></behavior>");
		write(source.getFile("app.uiml"), uiml);
		// a handler without a script, a non-ASCII author and an invoke of an id the source lacks
		write(source.getFile("scripts/sbtext.rproc"), behavior("Rule", "Zo\u00eb \u00c6r\u00f8").replace("<targets",
				"<activities xsi:type=\"rapid:RInvoke\" activityType=\"set_property_invoke\" operation=\"gone.text\"/>\n<targets"));
		IProject target = open("sbInto");
		write(target.getFile("app.uiml"), uiml.replace("id=\"main\"", "id=\"panel\""));
		build();

		// The copy must finish even though handler sbnone has no script file.
		copyResourcesOfMainToPanel(source, target);
		File library = target.getFolder("library").getLocation().toFile();

		String script = Workbench.read(new File(library, "sbtext.rproc"));
		// The author keeps its non-ASCII letters and main.text becomes panel.text, while
		// gone.text, an id the source lacks, stays as written.
		assertTrue(script, script.contains("author=\"Zo\u00eb \u00c6r\u00f8\"") && script.contains("operation=\"panel.text\"")
				&& script.contains("operation=\"gone.text\""));
	}

	/** Copies the resources of the part "main" of source's app.uiml into target's library, for its part "panel". */
	private static UIMLDocument copyResourcesOfMainToPanel(IProject source, IProject target) throws Exception {
		// Both documents are parsed from the app.uiml files on disk, so they reflect the latest
		// writes.
		UIMLDocument from = new UIMLParser().parse(source.getFile("app.uiml").getLocation().toOSString(), null, null);
		UIMLDocument to = new UIMLParser().parse(target.getFile("app.uiml").getLocation().toOSString(), null, null);
		// The map pairs main's handle with panel's handle; the callers' assertions check that
		// copied scripts name panel where the source named main.
		Map<Object, Object> handles = new HashMap<Object, Object>();
		handles.put(((Part) from.getElement("main")).getHandle(), ((Part) to.getElement("panel")).getHandle());
		File library = target.getFolder("library").getLocation().toFile();
		// The target library folder's path is where the images and scripts are written.
		RepositoryManager.getInstance().getRepositoryInterface().copyResources(library.getPath(), from, to, handles);
		return to;
	}
}
