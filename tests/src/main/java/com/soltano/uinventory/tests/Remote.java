/*
 * Test fixtures for remote libraries on the tests' WebDAV server. send makes authenticated
 * requests. library builds a folder of composites and PNG previews with DELETE, MKCOL and PUT.
 * restart writes a libraries.xml into a new Home Library, points pathPreference at it and clears
 * LibraryManager's private static instance so the next getInstance builds a new manager. restore
 * clears the instance again. The dialog helpers read visible tiles and tree children and sort
 * them, so assertions do not depend on display order.
 */
package com.soltano.uinventory.tests;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TreeItem;

import com.soltano.uinventory.Activator;
import com.soltano.uinventory.content.InventoryItem;
import com.soltano.uinventory.library.LibraryManager;
import com.soltano.uinventory.library.RemoteLibrary;

/**
 * The WebDAV server of the tests (base URL: system property webdav.url; user and password
 * "inventory"), a Home Library of the tests' own listing libraries on it, and what a user does in
 * the inventory dialog.
 */
public class Remote {

	/**
	 * Used as both the login name and the password for Basic authentication.
	 */
	public static final String USER = "inventory";
	/**
	 * One client shared by every request.
	 */
	private static final HttpClient HTTP = HttpClient.newHttpClient();

	public static String url(String path) {
		// The path is appended to the base as is, with no separator added.
		return System.getProperty("webdav.url") + path;
	}

	public static int send(String method, String path, byte[] body) throws Exception {
		// Depth 0 goes on every request, so a PROPFIND asks only about the resource itself and not
		// its members; a null body sends none.
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url(path)))
				.header("Authorization", "Basic " + Base64.getEncoder().encodeToString((USER + ":" + USER).getBytes()))
				.header("Depth", "0").method(method, body == null ? BodyPublishers.noBody() : BodyPublishers.ofByteArray(body));
		// Only the status is returned; library ignores it, so deleting a folder that does not
		// exist yet does not stop the setup.
		return HTTP.send(request.build(), BodyHandlers.discarding()).statusCode();
	}

	public static boolean exists(String path) throws Exception {
		// WebDAV answers PROPFIND on an existing resource with 207 Multi-Status, so any other
		// status counts as missing.
		return send("PROPFIND", path, null) == 207;
	}

	/** A library folder: Buttons holds OK Button (using ok_icon.png) and Cancel Button, Forms Login Form. */
	public static String library(String name) throws Exception {
		// Deleting first gives every call a fresh tree, even when an earlier run left one behind.
		send("DELETE", name + "/", null);
		// The empty entry creates the library folder itself before its two subfolders; WebDAV
		// refuses MKCOL when the parent is missing.
		for (String folder : new String[] { "", "Buttons/", "Forms/" })
			send("MKCOL", name + "/" + folder, null);
		// Each row holds the path without extension, the alias, and the image the composite uses,
		// or null.
		String[][] items = { { "Buttons/okbutton", "OK Button", "ok_icon.png" }, { "Buttons/cancelbutton", "Cancel Button", null },
				{ "Forms/loginform", "Login Form", null } };
		for (String[] item : items) {
			send("PUT", name + "/" + item[0] + ".tuiml", Workbench.composite(item[1], item[2]).getBytes("UTF-8"));
			// Every composite gets a preview with the same name next to it, for example
			// Buttons/okbutton.png.
			send("PUT", name + "/" + item[0] + ".png", png(0x28A03C));
		}
		// The icon that OK Button names is uploaded on its own, in a different colour from the
		// previews.
		send("PUT", name + "/Buttons/ok_icon.png", png(0xFAC800));
		return url(name + "/");
	}

	public static byte[] png(int rgb) {
		// 40 by 30 pixels with a 24-bit direct palette using red, green and blue masks, so
		// setPixel takes the rgb value unchanged.
		ImageData data = new ImageData(40, 30, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		for (int x = 0; x < 40; x++)
			for (int y = 0; y < 30; y++)
				data.setPixel(x, y, rgb);
		ImageLoader loader = new ImageLoader();
		loader.data = new ImageData[] { data };
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Encodes to PNG in memory instead of writing a file.
		loader.save(out, SWT.IMAGE_PNG);
		return out.toByteArray();
	}

	/**
	 * Starts the library manager afresh, as the IDE does at start, on a new Home Library whose
	 * libraries.xml lists the given libraries, each {name, URL, password}; returns its folder.
	 */
	public static File restart(String[]... libraries) throws Exception {
		// A new folder whose name starts with "home" is created under user.home on every call, so
		// no two restarts share a Home Library.
		File home = Files.createTempDirectory(new File(System.getProperty("user.home")).toPath(), "home").toFile();
		File library = new File(home, "Soltano/Library");
		library.mkdirs();
		String list = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<librarylist>\n";
		// One remote-library entry per array: lib[0] is the name, lib[1] the URL, lib[2] the
		// password; the login name is always USER.
		for (String[] lib : libraries)
			list += "<remote-library username=\"" + USER + "\" password=\"" + lib[2] + "\"><lib-url>" + lib[1] + "</lib-url><lib-name>"
					+ lib[0] + "</lib-name><lib-permissions>0</lib-permissions></remote-library>\n";
		Files.write(new File(library, "libraries.xml").toPath(), (list + "</librarylist>\n").getBytes());
		// The preference holds the parent folder, not Soltano/Library itself, which is the same
		// layout the preference page uses.
		Activator.getDefault().getPreferenceStore().setValue("pathPreference", home.getPath());
		// A null owner selects LibraryManager; a null target works because instance is static.
		field(null, "instance").set(null, null);
		// Builds the new manager now, so tests can query libraries right after restart returns.
		LibraryManager.getInstance();
		// Returns the Soltano/Library folder, which is where list reads libraries.xml.
		return library;
	}

	public static RemoteLibrary lib(String name) {
		// The cast also holds for null, which tests expect once a library has been removed.
		return (RemoteLibrary) LibraryManager.getInstance().getLibrary(name);
	}

	public static String list(File home) throws Exception {
		return Workbench.read(new File(home, "libraries.xml"));
	}

	/** Back to the default Home Library; the manager starts afresh when next asked for. */
	public static void restore() throws Exception {
		Activator.getDefault().getPreferenceStore().setToDefault("pathPreference");
		// getInstance is not called here, so the manager is rebuilt only when next asked for.
		field(null, "instance").set(null, null);
	}

	/** A private field of the owner, or of LibraryManager when null. */
	public static Field field(Object owner, String name) throws Exception {
		// getDeclaredField finds only fields declared on that exact class, not inherited ones;
		// setAccessible lifts the private check.
		Field field = (owner == null ? LibraryManager.class : owner.getClass()).getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	public static List<String> sorted(List<String> list) {
		// Sorts in place and returns the same list.
		Collections.sort(list);
		return list;
	}

	public static List<String> children(TreeItem item) {
		List<String> texts = new ArrayList<String>();
		for (TreeItem child : item.getItems())
			texts.add(child.getText());
		return sorted(texts);
	}

	public static List<Label> items(Window dialog) {
		List<Label> labels = Workbench.tiles(dialog);
		// Tiles that are not visible are dropped, so only what the dialog shows counts.
		labels.removeIf(label -> !label.isVisible());
		return labels;
	}

	public static List<String> aliases(Window dialog) {
		List<String> aliases = new ArrayList<String>();
		for (Label label : items(dialog))
			aliases.add(((InventoryItem) label.getData()).getAlias());
		return sorted(aliases);
	}

	public static void click(Window dialog, String alias) {
		// Clicks every visible tile with that alias; when none match, nothing happens and no error
		// is raised.
		for (Label label : items(dialog))
			if (((InventoryItem) label.getData()).getAlias().equals(alias))
				Workbench.click(label);
	}
}
