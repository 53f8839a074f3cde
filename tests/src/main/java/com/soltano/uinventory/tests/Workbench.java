package com.soltano.uinventory.tests;

import java.io.ByteArrayInputStream;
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

import com.soltano.udt.editor.UDTEditor;
import com.soltano.uinventory.BrowseCompositesAction;

/** What the tests do in the running workbench as a user would: projects, editors, dialogs. */
public class Workbench {

	public static final String UIML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<uiml>\n<interface>\n<structure>\n"
			+ "<part class=\"G:TopContainer\" id=\"main\"/>\n</structure>\n</interface>\n</uiml>\n";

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

	/** Lets the event loop run until nothing is pending. */
	public static void drain() {
		Display display = Display.getCurrent();
		while (display.readAndDispatch())
			;
	}
}
