package com.soltano.uinventory.tests;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

import com.soltano.udt.editor.UDTEditor;
import com.soltano.uinventory.BrowseCompositesAction;
import com.soltano.uinventory.content.InventoryItem;
import com.soltano.uinventory.library.Library;
import com.soltano.uinventory.library.LibraryManager;

/** What the tests do in the running workbench as a user would: projects, editors, dialogs. */
public class Workbench {

	public static final String UIML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<uiml>\n<interface>\n<structure>\n"
			+ "<part class=\"G:TopContainer\" id=\"main\"/>\n</structure>\n</interface>\n</uiml>\n";

	/** A style: a top container with that alias holding the properties given (or ""). */
	public static String style(String alias, String properties) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<uiml><interface><structure><part class=\"G:TopContainer\" id=\"main\" alias=\""
				+ alias + "\">" + properties + "</part></structure></interface></uiml>\n";
	}

	/** A composite: a button, with that image when not null. */
	public static String composite(String alias, String image) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<uiml>\n<template id=\"t\" alias=\"" + alias + "\"><part class=\"G:Button\" id=\"b\">"
				+ (image == null ? "" : "<property name=\"g:image-src\">" + image + "</property>") + "</part></template>\n</uiml>\n";
	}

	public static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	public static String read(InputStream in) throws Exception {
		try (in) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	public static File write(File file, String text) throws Exception {
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	/** A UIML project: NAME/app.uiml with style/, scripts/ and library/ folders. */
	public static IProject createUIMLProject(String name) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (!project.exists())
			project.create(null);
		project.open(null);
		for (String folder : new String[] { "style", "scripts", "library" }) {
			IFolder f = project.getFolder(folder);
			if (!f.exists())
				f.create(true, true, null);
		}
		IFile file = project.getFile("app.uiml");
		if (!file.exists())
			file.create(new ByteArrayInputStream(UIML.getBytes()), true, null);
		return project;
	}

	public static UDTEditor openEditor(IProject project) throws CoreException {
		IEditorPart editor = IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
				project.getFile("app.uiml"));
		editor.setFocus();
		return (UDTEditor) editor;
	}

	public interface DialogCheck {
		void check(Window dialog) throws Exception;
	}

	/**
	 * Runs the Browse action on the editor as its toolbar button does; while its dialog is open
	 * the check runs on it, then the dialog is closed. A failure of the check is thrown here.
	 */
	public static void browse(UDTEditor editor, DialogCheck check) throws Exception {
		BrowseCompositesAction action = new BrowseCompositesAction();
		action.setActiveEditor((IAction) null, editor);
		whileOpen(() -> action.run(null), check);
	}

	/**
	 * Runs the opener, which must open a modal window over the one active now; the check runs on
	 * that window once it shows, then it is closed if still open. A failure of the check, or no
	 * window shown, is thrown here.
	 */
	public static void whileOpen(Runnable opener, DialogCheck check) throws Exception {
		Shell before = Display.getCurrent().getActiveShell();
		whileOpen(shell -> shell != before && shell.getData() instanceof Window && shell.getParent() != null, "window", opener,
				check);
	}

	/** As whileOpen, for a modal window of that type, which may have no parent. */
	public static void whileOpen(Class<?> type, Runnable opener, DialogCheck check) throws Exception {
		whileOpen(shell -> type.isInstance(shell.getData()), type.getSimpleName(), opener, check);
	}

	private static void whileOpen(Predicate<Shell> wanted, String name, Runnable opener, DialogCheck check) throws Exception {
		final Display display = Display.getCurrent();
		final Throwable[] failure = new Throwable[1];
		final boolean[] shown = new boolean[1];
		final boolean[] returned = new boolean[1];
		display.timerExec(200, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells())
					if (shell.isVisible() && wanted.test(shell)) {
						shown[0] = true;
						Window window = (Window) shell.getData();
						try {
							check.check(window);
						} catch (Throwable e) {
							failure[0] = e;
						} finally {
							if (!shell.isDisposed())
								window.close();
						}
						return;
					}
				if (!returned[0])
					display.timerExec(200, this);
			}
		});
		opener.run();
		returned[0] = true;
		if (failure[0] == null && !shown[0])
			failure[0] = new AssertionError("no " + name + " was shown");
		if (failure[0] instanceof Error)
			throw (Error) failure[0];
		if (failure[0] != null)
			throw (Exception) failure[0];
	}

	/** Every widget of that type under the control, in order. */
	public static <T extends Control> List<T> find(Control control, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(control))
			found.add(type.cast(control));
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				found.addAll(find(child, type));
		return found;
	}

	/** The texts of the top items of every tree in the window. */
	public static List<String> treeRoots(Window window) {
		List<String> texts = new ArrayList<String>();
		for (Tree tree : find(window.getShell(), Tree.class))
			for (TreeItem item : tree.getItems())
				texts.add(item.getText());
		return texts;
	}

	public static Library home() {
		return LibraryManager.getInstance().getLibrary("Home Library");
	}

	public static File homeFile(String name) throws Exception {
		return new File(new File(home().getLibURL().toURI()), name);
	}

	/** The node at that path of texts in the first visible tree of the window, or null. */
	public static TreeItem node(Window dialog, String... path) {
		TreeItem[] items = null;
		for (Tree tree : find(dialog.getShell(), Tree.class))
			if (items == null && tree.isVisible())
				items = tree.getItems();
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

	public static void select(TreeItem item) {
		item.getParent().setSelection(item);
		notify(item.getParent(), SWT.Selection, item, 1);
	}

	public static void expand(TreeItem item) {
		notify(item.getParent(), SWT.Expand, item, 0);
		item.setExpanded(true);
	}

	/** Sends the event to the widget's listeners; code is both its mouse button and its key. */
	public static void notify(Widget widget, int type, TreeItem item, int code) {
		Event event = new Event();
		event.item = item;
		event.button = code;
		event.keyCode = code;
		widget.notifyListeners(type, event);
	}

	/** Clicks the tab with that text. */
	public static void tab(Window dialog, String text) {
		for (TabFolder folder : find(dialog.getShell(), TabFolder.class))
			for (TabItem item : folder.getItems())
				if (item.getText().equals(text)) {
					folder.setSelection(item);
					Event e = new Event();
					e.item = item;
					folder.notifyListeners(SWT.Selection, e);
					drain();
					return;
				}
		throw new AssertionError("no tab " + text);
	}

	/** Picks an entry of the view selector (Composites, Services, Behaviors, Styles). */
	public static void view(Window dialog, String entry) {
		Combo combo = find(dialog.getShell(), Combo.class).get(0);
		combo.select(combo.indexOf(entry));
		combo.notifyListeners(SWT.Selection, new Event());
		drain();
	}

	/** The item tiles of the window, in order. */
	public static List<Label> tiles(Window dialog) {
		List<Label> tiles = new ArrayList<Label>();
		for (Label label : find(dialog.getShell(), Label.class))
			if (label.getData() instanceof InventoryItem)
				tiles.add(label);
		return tiles;
	}

	/** Runs the tile's mouse listeners, as a left click on it does. */
	public static void click(Label tile) {
		Event event = new Event();
		event.button = 1;
		tile.notifyListeners(SWT.MouseDown, event);
	}

	public static ToolItem tool(Window dialog, String text) {
		for (ToolBar bar : find(dialog.getShell(), ToolBar.class))
			for (ToolItem item : bar.getItems())
				if (text.equals(item.getText()))
					return item;
		throw new AssertionError("no tool " + text);
	}

	/** Presses a tool button of the dialog and lets the events it caused run. */
	public static void pressTool(Window dialog, String text) {
		press(tool(dialog, text));
		drain();
	}

	/** The push button with that text, mnemonic left out. */
	public static Button button(Control in, String text) {
		for (Button button : find(in, Button.class))
			if (button.getText().replace("&", "").equals(text))
				return button;
		throw new AssertionError("no button " + text);
	}

	public static void press(Window window, String text) {
		press(button(window.getShell(), text));
	}

	/** Runs the widget's selection listeners, as a click on it does (when enabled). */
	public static void press(Widget widget) {
		widget.notifyListeners(SWT.Selection, new Event());
	}

	/** Lets the event loop run until nothing is pending. */
	public static void drain() {
		Display display = Display.getCurrent();
		while (display.readAndDispatch())
			;
	}
}
