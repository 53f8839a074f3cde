package com.soltano.uinventory.tests;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import com.soltano.udt.palette.resource.RepositoryManager;
import com.soltano.uinventory.content.InventoryItem;
import com.soltano.uinventory.hierarchy.HierarchyManager;
import com.soltano.uinventory.hierarchy.HierarchyModelNode;

/** Composites in the Home Library, and what a user does with them in the inventory dialog. */
public class Composites {

	public static String uiml(String alias, String author, int rev) {
		return "<uiml><head><meta name=\"composite-author\" content=\"" + author + "\"/><meta name=\"composite-description\" "
				+ "content=\"About " + alias + "\"/><meta name=\"composite-search-tags\" content=\"one,two\"/><meta name=\"rev\" "
				+ "content=\"" + rev + "\"/></head><template id=\"t\" alias=\"" + alias + "\"><part class=\"G:Area\"/></template></uiml>";
	}

	/**
	 * Saves a composite into the Home Library as the design tool does (through the repository
	 * interface) and files it under the category, made when missing, as the tree's menu does.
	 */
	public static InventoryItem addToHome(String file, String content, String category) throws Exception {
		String url = RepositoryManager.getInstance().getRepositoryInterface().getLibraryURL("Home Library").toString();
		RepositoryManager.getInstance().getRepositoryInterface().write(url, file, content);
		InventoryItem item = Workbench.home().getInventoryItem(file);
		if (item == null) {
			item = InventoryItem.createInventoryItem(file, Workbench.home());
			Workbench.home().addItemToContents(item);
		}
		HierarchyManager hierarchy = Workbench.home().getHierarchyManager();
		HierarchyModelNode node = hierarchy.getNodeAtPath("/" + category);
		if (node == null)
			node = hierarchy.createNewCategory(hierarchy.getHierarchyModel(), category);
		hierarchy.addItem(node.getPath(), item, url);
		return item;
	}

	/** Selects the tree node with that text, expanding its ancestors, as a click does. */
	public static void select(Window dialog, String text) {
		for (Tree tree : Workbench.find(dialog.getShell(), Tree.class)) {
			if (!tree.isVisible())
				continue;
			TreeItem item = find(tree, tree.getItems(), text);
			if (item != null) {
				Workbench.select(item);
				Workbench.drain();
				return;
			}
		}
		throw new AssertionError("no tree node " + text);
	}

	private static TreeItem find(Tree tree, TreeItem[] items, String text) {
		for (TreeItem item : items) {
			if (item.getText().equals(text))
				return item;
			Workbench.expand(item);
			TreeItem found = find(tree, item.getItems(), text);
			if (found != null)
				return found;
		}
		return null;
	}

	public static Set<String> shown(Window dialog) {
		Set<String> aliases = new HashSet<String>();
		for (Label tile : Workbench.tiles(dialog))
			aliases.add(((InventoryItem) tile.getData()).getAlias());
		return aliases;
	}

	/** Clicks the middle of the tile of the item with that alias, holding SWT.CONTROL or SWT.SHIFT (or 0). */
	public static void click(Window dialog, String alias, int key) throws InterruptedException {
		for (Label tile : Workbench.tiles(dialog)) {
			if (!((InventoryItem) tile.getData()).getAlias().equals(alias))
				continue;
			if (key != 0)
				Workbench.notify(tile.getParent(), SWT.KeyDown, null, key);
			Point middle = tile.toDisplay(tile.getSize().x / 2, tile.getSize().y / 2);
			for (int type : new int[] { SWT.MouseMove, SWT.MouseDown, SWT.MouseUp }) {
				Event event = new Event();
				event.type = type;
				event.x = middle.x;
				event.y = middle.y;
				event.button = 1;
				tile.getDisplay().post(event);
				for (int i = 0; i < 5; i++) {
					Workbench.drain();
					Thread.sleep(20);
				}
			}
			if (key != 0)
				Workbench.notify(tile.getParent(), SWT.KeyUp, null, key);
			return;
		}
		throw new AssertionError("no tile " + alias);
	}

	/**
	 * Runs the action; each window of the given type that it opens meanwhile gets the next check,
	 * in turn. Fails when fewer windows opened than there are checks.
	 */
	public static void answer(Runnable action, Class<?> type, Workbench.DialogCheck... checks) throws Exception {
		final Display display = Display.getCurrent();
		final Set<Shell> seen = new HashSet<Shell>();
		final Exception[] failure = new Exception[1];
		final int[] next = { 0 };
		final boolean[] done = { false };
		display.timerExec(100, new Runnable() {
			public void run() {
				if (done[0])
					return;
				display.timerExec(100, this);
				for (Shell shell : display.getShells()) {
					if (shell.isVisible() && type.isInstance(shell.getData()) && seen.add(shell)) {
						Window window = (Window) shell.getData();
						try {
							if (next[0] == checks.length)
								throw new AssertionError("one window too many: " + shell.getText());
							checks[next[0]++].check(window);
						} catch (Exception | AssertionError e) {
							failure[0] = e instanceof Exception ? (Exception) e : new Exception(e);
							window.close();
						}
					}
				}
			}
		});
		action.run();
		Workbench.drain();
		done[0] = true;
		if (failure[0] != null)
			throw failure[0];
		if (next[0] < checks.length)
			throw new AssertionError(next[0] + " of " + checks.length + " windows opened");
	}
}
