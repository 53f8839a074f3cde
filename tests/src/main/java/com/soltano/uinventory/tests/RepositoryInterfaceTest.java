/*
 * Exercises the IRepositoryInterface that RepositoryManager returns once a UIML editor is open,
 * against real files. setUp points pathPreference at a fresh temporary folder and rebuilds the
 * user library from it. It then writes styles Sky and Sea, composites Cup and Pot, the image
 * pic.png that Sea references, and Sky's preview Sky.png into Soltano/Library there, and opens a
 * new project. tearDown calls settle before resetting the preference and rebuilding the user
 * library, so pending builds and listener work finish first. The last two tests also need a WebDAV
 * server whose URL comes from the webdav.url system property.
 */
package com.soltano.uinventory.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;

import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.soltano.dom.uiml.Property;
import com.soltano.dom.uiml.UIMLDocument;
import com.soltano.dom.uiml.parser.UIMLParser;
import com.soltano.udt.palette.resource.IRepositoryInterface;
import com.soltano.udt.palette.resource.RepositoryManager;
import com.soltano.uinventory.Activator;
import com.soltano.uinventory.dav.client.WebdavClient;
import com.soltano.uinventory.library.Library;
import com.soltano.uinventory.library.LibraryManager;
import com.soltano.uinventory.library.RemoteLibrary;

/**
 * The calls the design tool makes on the inventory, through the interface RepositoryManager hands
 * out, on a fresh Home Library holding two styles and two composites.
 */
public class RepositoryInterfaceTest {
	/**
	 * Counts the projects made across the class, giving repository1, repository2 and so on. It is
	 * static because JUnit creates a new test instance for each test.
	 */
	private static int projects;
	private IRepositoryInterface repository;
	private IProject project;
	private File home;
	private String homeURL;
	private String projectURL;

	/**
	 * Saves a blank size-by-size image in the given SWT format. The Image holds an OS resource, so
	 * it is disposed once saved.
	 */
	static void image(File file, int size, int format) {
		Image image = new Image(Display.getCurrent(), size, size);
		ImageLoader loader = new ImageLoader();
		loader.data = new ImageData[] { image.getImageData() };
		loader.save(file.getPath(), format);
		image.dispose();
	}

	/** Lets the build and the inventory's resource listener finish with what was changed. */
	static void settle() throws Exception {
		// Each round pumps events and sleeps five times, about a quarter second in all. Rounds
		// repeat while an auto-build job is still found, and at least one round always runs.
		do {
			for (int i = 0; i < 5; i++) {
				Workbench.drain();
				Thread.sleep(50);
			}
		} while (Job.getJobManager().find(ResourcesPlugin.FAMILY_AUTO_BUILD).length > 0);
	}

	/** Waits, ten seconds at most, until the file exists. */
	static void await(File file) throws Exception {
		// Polls up to 100 times at 100 ms intervals and returns without failing if the file never
		// appears.
		for (int i = 0; i < 100 && !file.exists(); i++) {
			Workbench.drain();
			Thread.sleep(100);
		}
	}

	@Before
	public void setUp() throws Exception {
		// The preference is set before createUserLibrary rebuilds the Home Library from it, and
		// home is then Soltano/Library under this folder.
		File base = Files.createTempDirectory("home").toFile();
		Activator.getDefault().getPreferenceStore().setValue("pathPreference", base.getPath());
		LibraryManager.getInstance().createUserLibrary();
		home = new File(base, "Soltano/Library");
		Workbench.write(new File(home, "Sky.suiml"), Workbench.style("Sky", ""));
		// Sea references pic.png, which the subscribe test expects to be copied into the project's
		// images folder.
		Workbench.write(new File(home, "Sea.suiml"), Workbench.style("Sea", "<property name=\"g:image-src\">pic.png</property>"));
		Workbench.write(new File(home, "Cup.tuiml"), Workbench.composite("Cup", null));
		Workbench.write(new File(home, "Pot.tuiml"), Workbench.composite("Pot", null));
		// Both images are 4 by 4, so the 8-by-8 shot in nudgeWritesPreviews can be told apart by
		// width.
		image(new File(home, "pic.png"), 4, SWT.IMAGE_PNG);
		image(new File(home, "Sky.png"), 4, SWT.IMAGE_PNG);
		project = Workbench.createUIMLProject("repository" + (++projects));
		Workbench.openEditor(project);
		repository = RepositoryManager.getInstance().getRepositoryInterface();
		// Libraries are looked up by name: the Home Library and the project's own library.
		homeURL = repository.getLibraryURL("Home Library").toString();
		projectURL = repository.getLibraryURL(project.getName()).toString();
	}

	@After
	public void tearDown() throws Exception {
		settle();
		Activator.getDefault().getPreferenceStore().setToDefault("pathPreference");
		LibraryManager.getInstance().createUserLibrary();
	}

	@Test
	public void libraryURLsByName() throws Exception {
		// File.toURI ends a folder's URI with a slash, which later tests rely on when they append
		// file names to homeURL.
		assertEquals(home.toURI().toString(), homeURL);
		assertEquals(project.getFolder("library").getLocation().toFile().toURI().toString(), projectURL);
		assertNull(repository.getLibraryURL("No Such Library"));
		// in a project without a library folder there is no project library: the others are still found
		IProject plain = Workbench.createUIMLProject("plain");
		plain.getFolder("library").delete(true, null);
		Workbench.openEditor(plain);
		assertEquals(homeURL, repository.getLibraryURL("Home Library").toString());
		assertNull(repository.getLibraryURL(plain.getName()));
	}

	@Test
	public void writeTextDocumentAndPreview() throws Exception {
		// write takes a String, a UIMLDocument or an SWT Image and returns whether it wrote. An
		// existing file is overwritten, as Sky.suiml here receives Cloud's content.
		assertTrue(repository.write(homeURL, "Sky.suiml", Workbench.style("Cloud", "")));
		assertEquals(Workbench.style("Cloud", ""), Workbench.read(new File(home, "Sky.suiml")));

		UIMLDocument document = new UIMLParser().parse(new File(home, "Sea.suiml").getPath(), null, null);
		assertTrue(repository.write(homeURL, "Lake.suiml", document));
		// A UIMLDocument is written as its toString.
		assertEquals(document.toString(), Workbench.read(new File(home, "Lake.suiml")));

		Image preview = new Image(Display.getCurrent(), 6, 6);
		try {
			// An Image is saved as a JPEG preview named after the item, so Lake.suiml gives
			// Lake.jpg.
			assertTrue(repository.write(homeURL, "Lake.suiml", preview));
			assertTrue(new File(home, "Lake.jpg").isFile());
			// only the Home Library takes previews
			assertFalse(repository.write(projectURL, "Lake.suiml", preview));
			assertFalse(repository.write("file:/no/such/library/", "Lake.suiml", preview));
		} finally {
			preview.dispose();
		}
		assertFalse(repository.write("file:/no/such/library/", "Lake.suiml", "text"));
		// a file stands where the folder would be made, so nothing is written
		assertFalse(repository.write(homeURL, "Sky.suiml/Rain.suiml", "text"));
	}

	@Test
	public void deleteHomeItemInProjectWithoutLibraryFolder() throws Exception {
		IProject plain = Workbench.createUIMLProject("plaindelete");
		plain.getFolder("library").delete(true, null);
		Workbench.openEditor(plain);
		Library library = LibraryManager.getInstance().getLocalLibrary();
		// Removing Cup from the Home Library drops both its inventory entry and its file.
		library.deleteItem(library.getInventoryItem("Cup.tuiml"));
		assertNull(library.getInventoryItem("Cup.tuiml"));
		assertFalse(new File(home, "Cup.tuiml").exists());
	}

	@Test
	public void subscribeThenRemoveStyles() throws Exception {
		// The project's link file records each subscription by the item's full URL.
		File link = new File(project.getFolder("library").getLocation().toFile(), "projectLibraryLink.xml");
		repository.subscribe(projectURL, homeURL, "Sky.suiml");
		repository.subscribe(projectURL, homeURL, "Sea.suiml");
		// the styles copied into the project come back to the Home Library with their previews
		await(new File(home, "Sky.jpg"));
		await(new File(home, "Sea.jpg"));
		settle();
		// The link file's text is passed as the assertion message so that a failure shows it.
		assertTrue(Workbench.read(link), Workbench.read(link).contains(homeURL + "Sky.suiml"));
		assertTrue(Workbench.read(link), Workbench.read(link).contains(homeURL + "Sea.suiml"));
		assertTrue(project.getFolder("style").getFile("Sky.suiml").exists());
		assertTrue(project.getFolder("style").getFile("Sea.suiml").exists());
		// the image Sea uses goes to the project's images folder
		assertTrue(new File(project.getLocation().toFile(), "images/pic.png").isFile());

		// the design tool works in another project meanwhile; back here the project library is made anew
		Workbench.openEditor(Workbench.createUIMLProject("elsewhere"));
		assertEquals(homeURL, repository.getLibraryURL("Home Library").toString());
		Workbench.openEditor(project);
		// Removing Sky drops its link entry and the project's copy, while Sea stays and the Home
		// Library keeps Sky.suiml.
		repository.remove(projectURL, homeURL, "Sky.suiml");
		settle();
		assertFalse(Workbench.read(link), Workbench.read(link).contains("Sky.suiml"));
		assertTrue(Workbench.read(link), Workbench.read(link).contains("Sea.suiml"));
		assertFalse(project.getFolder("style").getFile("Sky.suiml").exists());
		assertTrue(project.getFolder("style").getFile("Sea.suiml").exists());
		assertTrue(new File(home, "Sky.suiml").isFile());
	}

	@Test
	public void redirectCompositeLink() throws Exception {
		File link = new File(project.getFolder("library").getLocation().toFile(), "projectLibraryLink.xml");
		repository.subscribe(projectURL, homeURL, "Cup.tuiml");
		repository.subscribe(projectURL, homeURL, "Pot.tuiml");
		assertTrue(Workbench.read(link), Workbench.read(link).contains(homeURL + "Cup.tuiml"));
		// Moved sits beside the Library folder, since the parent of home is Soltano.
		String moved = home.getParentFile().toURI() + "Moved/Cup.tuiml";
		// References carry a fragment here. Only Cup's entry is replaced by the moved URL, and
		// Pot's stays.
		repository.redirect(projectURL, homeURL + "Cup.tuiml#t", moved + "#t");
		assertTrue(Workbench.read(link), Workbench.read(link).contains(moved));
		assertFalse(Workbench.read(link), Workbench.read(link).contains(homeURL + "Cup.tuiml"));
		assertTrue(Workbench.read(link), Workbench.read(link).contains(homeURL + "Pot.tuiml"));
	}

	@Test
	public void nudgeWritesPreviews() throws Exception {
		// The shot is 8 by 8, while the previews are 4 by 4, so the width shows which image was
		// written.
		image(new File(project.getLocation().toFile(), "shot.png"), 8, SWT.IMAGE_PNG);
		URL shot = new File(project.getLocation().toFile(), "shot.png").toURI().toURL();
		// an existing preview is overwritten in its own format
		repository.nudge(new File(home, "Sky.suiml").toURI().toURL(), shot);
		// Sky already had Sky.png, so the shot replaces it as a PNG, and the width becomes 8.
		assertEquals(8, new ImageData(new File(home, "Sky.png").getPath()).width);
		// an item without one gets a JPEG preview
		repository.nudge(new File(home, "Cup.tuiml").toURI().toURL(), shot);
		// Cup had no preview, so the shot is saved as Cup.jpg, and Pot, which was not nudged, gets
		// none.
		assertEquals(8, new ImageData(new File(home, "Cup.jpg").getPath()).width);
		assertFalse(new File(home, "Pot.jpg").exists());
	}

	@Test
	public void copyResourcesCopiesImagesIntoLibrary() throws Exception {
		File folder = project.getLocation().toFile();
		image(new File(folder, "logo.png"), 4, SWT.IMAGE_PNG);
		Workbench.write(new File(folder, "panel.uiml"), Workbench.style("Panel", "<property name=\"g:image-src\">logo.png</property>"));
		// The same file is parsed twice: source stays as read, while target has its image-src
		// values rewritten.
		UIMLDocument source = new UIMLParser().parse(new File(folder, "panel.uiml").getPath(), null, null);
		UIMLDocument target = new UIMLParser().parse(new File(folder, "panel.uiml").getPath(), null, null);
		// Each referenced image is copied into home, and target's property is set to the copied
		// name, the property's handle plus ".png". The project's logo.png is left in place.
		repository.copyResources(home.getPath(), source, target, new HashMap<Object, Object>());
		Property property = target.getUIML().getDescendants(Property.class).get(0);
		String copied = (String) property.getValue();
		assertEquals(property.getHandle() + ".png", copied);
		assertTrue(new File(home, copied).isFile());
		assertTrue(new File(folder, "logo.png").isFile());
	}

	@Test
	public void copyResourcesCopiesAnImageWithoutExtensionAndAnImageOfTwoElements() throws Exception {
		File folder = project.getLocation().toFile();
		image(new File(folder, "logo"), 4, SWT.IMAGE_PNG);
		image(new File(folder, "shared.png"), 4, SWT.IMAGE_PNG);
		// Two parts reference the same shared.png, so one image is shared by two elements.
		String pair = "<part class=\"G:Button\" id=\"a\"><property name=\"g:image-src\">shared.png</property></part>"
				+ "<part class=\"G:Button\" id=\"b\"><property name=\"g:image-src\">shared.png</property></part>";
		// a composite from the project goes through the copier, one from the Home Library through the changer
		for (File file : new File[] { Workbench.write(new File(folder, "panel.uiml"), Workbench.style("Panel", "<property name=\"g:image-src\">logo</property>")),
				Workbench.write(new File(home, "Pair.suiml"), Workbench.style("Pair", pair)) }) {
			// The project file and the Home Library file go through the same call. For each, every
			// property value of the target must then name a file in home.
			UIMLDocument source = new UIMLParser().parse(file.getPath(), null, null);
			UIMLDocument target = new UIMLParser().parse(file.getPath(), null, null);
			repository.copyResources(home.getPath(), source, target, new HashMap<Object, Object>());
			for (Property property : target.getUIML().getDescendants(Property.class))
				assertTrue(property.getValue() + " in " + file.getName(), new File(home, (String) property.getValue()).isFile());
		}
	}

	@Test
	public void resourceChecksAndLocks() throws Exception {
		// Existing items are valid, while a missing file or a missing library is not.
		assertTrue(repository.isResourceValid(new File(home, "Sky.suiml").toURI().toURL()));
		assertTrue(repository.isResourceValid(new File(home, "Cup.tuiml").toURI().toURL()));
		assertFalse(repository.isResourceValid(new File(home, "Mug.tuiml").toURI().toURL()));
		assertFalse(repository.isResourceValid(new URL("file:/no/such/library/Cup.tuiml")));
		URL cup = new File(home, "Cup.tuiml").toURI().toURL();
		// Locking and then unlocking Cup for the project library both report success.
		assertTrue(repository.lockResource(new URL(projectURL), cup));
		assertTrue(repository.unlockResource(new URL(projectURL), cup));
	}

	@Test
	public void remoteLibraryWriteResolveAndLogin() throws Exception {
		String dav = System.getProperty("webdav.url");
		// The repository collection is deleted and made again with the inventory login, so each
		// run starts from an empty folder.
		Remote.send("DELETE", "repository/", null);
		assertTrue(new WebdavClient("inventory", "inventory", new URL(dav)).makeCollection("repository"));
		URL url = new URL(dav + "repository/");
		// Before the library is added, there is no login for its URL.
		assertFalse(repository.isLoggedIn(url.toString()));
		// The remote library is removed in the finally block, so it is not left registered when an
		// assertion fails.
		RemoteLibrary library = LibraryManager.getInstance().addRemoteLibrary(url, "Repository",
				new WebdavClient("inventory", "inventory", url));
		try {
			assertTrue(repository.isLoggedIn(url.toString()));
			assertEquals(url, repository.getLibraryURL("Repository"));
			assertTrue(repository.write(url.toString(), "Cup.tuiml", Workbench.composite("Cup", null)));
			assertTrue(repository.write(url.toString(), "Pot.tuiml", Workbench.composite("Pot", null)));
			assertTrue(repository.isResourceValid(new URL(url, "Pot.tuiml")));
			assertFalse(repository.isResourceValid(new URL(url, "Mug.tuiml")));

			// One resolver handles remote URLs and local file URIs, with or without a #t fragment.
			URIResolver resolver = (URIResolver) repository.getResolver();
			assertEquals(Workbench.composite("Pot", null),
					Workbench.read(((StreamSource) resolver.resolve(url + "Pot.tuiml#t", null)).getInputStream()));
			assertEquals(Workbench.style("Sky", ""),
					Workbench.read(((StreamSource) resolver.resolve(new File(home, "Sky.suiml").toURI().toString(), null)).getInputStream()));
			assertEquals(Workbench.composite("Cup", null),
					Workbench.read(((StreamSource) resolver.resolve(new File(home, "Cup.tuiml").toURI() + "#t", null)).getInputStream()));
			// a reference relative to the referring composite; a login prompt, were one shown, is cancelled
			Display display = Display.getCurrent();
			// Presses Cancel on any open WizardDialog. It is scheduled for one second later and
			// unscheduled in the finally block by timerExec with -1.
			Runnable cancel = () -> {
				for (Shell shell : display.getShells())
					if (shell.getData() instanceof WizardDialog)
						Workbench.press((Window) shell.getData(), "Cancel");
			};
			display.timerExec(1000, cancel);
			try {
				assertEquals(Workbench.composite("Pot", null),
						Workbench.read(((StreamSource) resolver.resolve("Pot.tuiml#t", url + "Cup.tuiml")).getInputStream()));
			} finally {
				display.timerExec(-1, cancel);
			}
			// a name of two characters, and a missing composite, which leaves no temp file behind
			assertTrue(repository.write(url.toString(), "Ox.tuiml", Workbench.composite("Ox", null)));
			assertEquals(Workbench.composite("Ox", null),
					Workbench.read(((StreamSource) resolver.resolve(url + "Ox.tuiml", null)).getInputStream()));
			// nanoTime makes the name unique, so any temporary file starting with it could only
			// come from this failed resolve.
			String missing = "Mug" + System.nanoTime();
			try {
				resolver.resolve(url + missing + ".tuiml", null);
				fail();
			} catch (TransformerException e) {
				assertEquals(0, new File(System.getProperty("java.io.tmpdir")).list((dir, name) -> name.startsWith(missing)).length);
			}
		} finally {
			LibraryManager.getInstance().removeRemoteLibrary(library);
		}
	}

	@Test
	public void loginTakesOnlyWhatTheServerAccepts() throws Exception {
		final String dav = System.getProperty("webdav.url");
		// A one-element array carries login's result out of the lambda.
		final boolean[] loggedIn = new boolean[1];
		// Null credentials open the login wizard. A wrong password keeps it visible with an error,
		// and the right one finishes it so login returns true.
		Workbench.whileOpen(WizardDialog.class, () -> loggedIn[0] = repository.login(null, null, dav), window -> {
			enter(window, "inventory", "wrong");
			Workbench.press(window, "Finish");
			assertTrue(window.getShell().isVisible());
			assertNotEquals(null, ((WizardDialog) window).getCurrentPage().getErrorMessage());
			enter(window, "inventory", "inventory");
			Workbench.press(window, "Finish");
		});
		assertTrue(loggedIn[0]);
		// Even with credentials given, the wizard opens. Cancel makes login return false.
		Workbench.whileOpen(WizardDialog.class, () -> loggedIn[0] = repository.login("inventory", "inventory", dav),
				window -> Workbench.press(window, "Cancel"));
		assertFalse(loggedIn[0]);
	}

	private static void enter(Window window, String user, String password) {
		// On the login page, text 1 holds the user and text 2 the password.
		java.util.List<Text> texts = Workbench.find(((WizardDialog) window).getCurrentPage().getControl(), Text.class);
		texts.get(1).setText(user);
		texts.get(2).setText(password);
	}
}
