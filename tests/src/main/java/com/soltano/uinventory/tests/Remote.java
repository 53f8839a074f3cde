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
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

import com.soltano.uinventory.Activator;
import com.soltano.uinventory.content.InventoryItem;
import com.soltano.uinventory.library.LibraryManager;

/**
 * The WebDAV server of the tests (its base URL is the system property webdav.url, user and
 * password "inventory") and a Home Library of the tests' own, whose libraries.xml lists remote
 * libraries on it; plus what a user does in the inventory dialog's tree, items and buttons.
 */
public class Remote {

	public static final String USER = "inventory";
	private static final HttpClient HTTP = HttpClient.newHttpClient();

	public static String url(String path) {
		return System.getProperty("webdav.url") + path;
	}

	/** Sends a request as the server's user; returns the status. */
	public static int send(String method, String path, byte[] body) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url(path)))
				.header("Authorization", "Basic " + Base64.getEncoder().encodeToString((USER + ":" + USER).getBytes()))
				.method(method, body == null ? BodyPublishers.noBody() : BodyPublishers.ofByteArray(body));
		if (method.equals("PROPFIND"))
			request.header("Depth", "0");
		return HTTP.send(request.build(), BodyHandlers.discarding()).statusCode();
	}

	public static boolean exists(String path) throws Exception {
		return send("PROPFIND", path, null) == 207;
	}

	/**
	 * A new library folder on the server: Buttons holds the composites OK Button (with the
	 * resource ok_icon.png) and Cancel Button, Forms holds Login Form; each with its preview.
	 */
	public static String library(String name) throws Exception {
		send("DELETE", name + "/", null);
		for (String folder : new String[] { "", "Buttons/", "Forms/" })
			send("MKCOL", name + "/" + folder, null);
		put(name + "/Buttons/", "okbutton", "OK Button", "ok_icon.png");
		send("PUT", name + "/Buttons/ok_icon.png", png(250, 200, 0));
		put(name + "/Buttons/", "cancelbutton", "Cancel Button", null);
		put(name + "/Forms/", "loginform", "Login Form", null);
		return url(name + "/");
	}

	private static void put(String folder, String handle, String alias, String image) throws Exception {
		send("PUT", folder + handle + ".tuiml", composite(alias, image).getBytes("UTF-8"));
		send("PUT", folder + handle + ".png", png(40, 160, 60));
	}

	public static String composite(String alias, String image) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<uiml>\n<head><meta name=\"composite-author\" content=\"Ann\"/></head>\n"
				+ "<template id=\"t\" alias=\"" + alias + "\"><part class=\"G:Button\" id=\"b\">"
				+ (image == null ? "" : "<property name=\"g:image-src\">" + image + "</property>")
				+ "</part></template>\n</uiml>\n";
	}

	public static byte[] png(int red, int green, int blue) {
		ImageData data = new ImageData(40, 30, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		for (int x = 0; x < 40; x++)
			for (int y = 0; y < 30; y++)
				data.setPixel(x, y, (red << 16) | (green << 8) | blue);
		ImageLoader loader = new ImageLoader();
		loader.data = new ImageData[] { data };
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		loader.save(out, SWT.IMAGE_PNG);
		return out.toByteArray();
	}

	/**
	 * Starts the library manager afresh, as the IDE does at start, on a new Home Library whose
	 * libraries.xml lists the given remote libraries, each {name, URL, password}; returns that
	 * Home Library folder.
	 */
	public static File restart(String[]... libraries) throws Exception {
		File home = Files.createTempDirectory("home").toFile();
		File library = new File(home, "Soltano/Library");
		library.mkdirs();
		StringBuilder list = new StringBuilder("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<librarylist>\n");
		for (String[] lib : libraries)
			list.append("<remote-library username=\"" + USER + "\" password=\"" + lib[2] + "\"><lib-url>" + lib[1]
					+ "</lib-url><lib-name>" + lib[0] + "</lib-name><lib-permissions>0</lib-permissions></remote-library>\n");
		Files.write(new File(library, "libraries.xml").toPath(), list.append("</librarylist>\n").toString().getBytes());
		Activator.getDefault().getPreferenceStore().setValue("pathPreference", home.getPath());
		reset();
		LibraryManager.getInstance();
		return library;
	}

	/** Back to the default Home Library; the manager starts afresh when next asked for. */
	public static void restore() throws Exception {
		Activator.getDefault().getPreferenceStore().setToDefault("pathPreference");
		reset();
	}

	private static void reset() throws Exception {
		Field instance = LibraryManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** A private field, e.g. a menu item that only the code's own listeners reach. */
	public static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	public static TreeItem node(Window dialog, String... path) {
		TreeItem[] items = Workbench.find(dialog.getShell(), Tree.class).get(0).getItems();
		TreeItem found = null;
		for (String text : path) {
			found = null;
			for (TreeItem item : items)
				if (item.getText().equals(text))
					found = item;
			if (found == null)
				return null;
			items = found.getItems();
		}
		return found;
	}

	public static List<String> children(TreeItem item) {
		List<String> texts = new ArrayList<String>();
		for (TreeItem child : item.getItems())
			texts.add(child.getText());
		return texts;
	}

	/** Selects a node of the tree as a click does. */
	public static void select(TreeItem item) {
		item.getParent().setSelection(item);
		notify(item.getParent(), SWT.Selection, item, 1);
	}

	/** Expands a node of the tree as a click on its arrow does. */
	public static void expand(TreeItem item) {
		notify(item.getParent(), SWT.Expand, item, 0);
		item.setExpanded(true);
	}

	/** The items shown as images, in order. */
	public static List<Label> items(Window dialog) {
		List<Label> labels = new ArrayList<Label>();
		for (Label label : Workbench.find(dialog.getShell(), Label.class))
			if (label.getData() instanceof InventoryItem && label.isVisible())
				labels.add(label);
		return labels;
	}

	public static InventoryItem item(Label label) {
		return (InventoryItem) label.getData();
	}

	/** Clicks the image of the item with that alias. */
	public static void click(Window dialog, String alias) {
		for (Label label : items(dialog))
			if (item(label).getAlias().equals(alias)) {
				notify(label, SWT.MouseDown, null, 1);
				return;
			}
		throw new AssertionError("no item " + alias);
	}

	public static ToolItem button(Window dialog, String text) {
		for (ToolBar bar : Workbench.find(dialog.getShell(), ToolBar.class))
			for (ToolItem item : bar.getItems())
				if (item.getText().equals(text))
					return item;
		throw new AssertionError("no button " + text);
	}

	public static void press(Widget widget) {
		notify(widget, SWT.Selection, null, 0);
	}

	/** Presses the button of the window with that label. */
	public static void press(Window window, String text) {
		for (Button button : Workbench.find(window.getShell(), Button.class))
			if (button.getText().replace("&", "").equals(text)) {
				press(button);
				return;
			}
		throw new AssertionError("no button " + text);
	}

	private static void notify(Widget widget, int type, TreeItem item, int button) {
		Event event = new Event();
		event.item = item;
		event.button = button;
		widget.notifyListeners(type, event);
	}

	/**
	 * Runs the opener, which opens a modal window of that type; once it shows, the check runs on
	 * it, and then it is closed if still open. A failure of the check is thrown here.
	 */
	public static void whileOpen(final Class<?> type, Runnable opener, final Workbench.DialogCheck check) throws Exception {
		final Display display = Display.getCurrent();
		final Throwable[] failure = new Throwable[1];
		final boolean[] state = new boolean[2]; // {checked, opener returned}
		display.timerExec(100, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells())
					if (shell.isVisible() && type.isInstance(shell.getData())) {
						Window window = (Window) shell.getData();
						state[0] = true;
						try {
							check.check(window);
						} catch (Throwable e) {
							failure[0] = e;
						}
						if (!shell.isDisposed())
							window.close();
						return;
					}
				if (!state[1])
					display.timerExec(100, this);
			}
		});
		opener.run();
		state[1] = true;
		if (!state[0] && failure[0] == null)
			throw new AssertionError("no " + type.getSimpleName() + " was shown");
		if (failure[0] instanceof Error)
			throw (Error) failure[0];
		if (failure[0] != null)
			throw (Exception) failure[0];
	}
}
