/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.core.util.workbench;

import java.io.File;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

import com.soltano.dom.uiml.UIMLProject;
import com.soltano.rapid.RProcess;

/**
 * The design tool's view of the workbench: the current UIML project is the project of the file in
 * the active editor.
 */
public class WorkbenchHelper {

	private static WorkbenchHelper instance;

	private final ECoreHelper eCoreHelper = new ECoreHelper();
	private final DocHelper docHelper = new DocHelper();
	private final InventoryHelper inventoryHelper = new InventoryHelper();

	public static synchronized WorkbenchHelper getInstance() {
		if (instance == null)
			instance = new WorkbenchHelper();
		return instance;
	}

	/** The file of the active editor of a workbench window, or null. */
	public IFile getCurrentFile() {
		final IFile[] result = new IFile[1];
		Runnable find = new Runnable() {
			public void run() {
				if (!PlatformUI.isWorkbenchRunning())
					return;
				IWorkbench workbench = PlatformUI.getWorkbench();
				IWorkbenchWindow active = workbench.getActiveWorkbenchWindow();
				IWorkbenchWindow[] windows = active != null ? new IWorkbenchWindow[] { active } : workbench.getWorkbenchWindows();
				for (IWorkbenchWindow window : windows) {
					IWorkbenchPage page = window.getActivePage();
					IEditorPart editor = page == null ? null : page.getActiveEditor();
					if (editor != null && editor.getEditorInput() instanceof IFileEditorInput) {
						result[0] = ((IFileEditorInput) editor.getEditorInput()).getFile();
						return;
					}
				}
			}
		};
		if (Display.getCurrent() != null)
			find.run();
		else if (PlatformUI.isWorkbenchRunning())
			PlatformUI.getWorkbench().getDisplay().syncExec(find);
		return result[0];
	}

	public IProject getCurrentProject() {
		IFile file = getCurrentFile();
		return file == null ? null : file.getProject();
	}

	/** The UIML project of the active editor: its .uiml file, or the first one of its project. */
	public UIMLProject getCurrentUIMLProject() {
		IFile file = getCurrentFile();
		if (file == null)
			return null;
		if (!"uiml".equals(file.getFileExtension())) {
			file = findUIMLFile(file.getProject());
			if (file == null)
				return null;
		}
		return new UIMLProject(file.getLocation().toOSString());
	}

	private IFile findUIMLFile(IContainer container) {
		try {
			for (IResource member : container.members()) {
				if (member instanceof IFile && "uiml".equals(member.getFileExtension()))
					return (IFile) member;
			}
		} catch (CoreException e) {
			return null;
		}
		return null;
	}

	public IProject asIProject(UIMLProject project) {
		IFile[] files = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(new File(project.getPath()).toURI());
		return files.length == 0 ? null : files[0].getProject();
	}

	public IFolder getStyleFolder(IProject project) throws CoreException {
		return getFolder(project, "style");
	}

	public IFolder getScriptsFolder(IProject project) throws CoreException {
		return getFolder(project, "scripts");
	}

	private IFolder getFolder(IProject project, String name) throws CoreException {
		IFolder folder = project.getFolder(name);
		if (!folder.exists())
			folder.create(true, true, null);
		return folder;
	}

	public ECoreHelper getECoreHelper() {
		return eCoreHelper;
	}

	public DocHelper getDocHelper() {
		return docHelper;
	}

	public InventoryHelper getInventoryHelper() {
		return inventoryHelper;
	}

	/** A preview of a style or composite of the current project: its name drawn on a card. */
	public Image getImageFor(IPath path) {
		return drawCard(path.removeFileExtension().lastSegment());
	}

	/** A preview of a behavior: its activity name drawn on a card. */
	public Image getImageFor(RProcess process) {
		return process == null ? null : drawCard(String.valueOf(process.getActivityName()));
	}

	private Image drawCard(final String text) {
		final Image[] image = new Image[1];
		Display display = PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench().getDisplay() : Display.getDefault();
		display.syncExec(new Runnable() {
			public void run() {
				Display d = Display.getCurrent();
				Image img = new Image(d, 240, 160);
				GC gc = new GC(img);
				gc.setBackground(d.getSystemColor(SWT.COLOR_WHITE));
				gc.fillRectangle(0, 0, 240, 160);
				gc.setForeground(d.getSystemColor(SWT.COLOR_DARK_GRAY));
				gc.drawRectangle(0, 0, 239, 159);
				gc.drawText(text, 12, 70, true);
				gc.dispose();
				image[0] = img;
			}
		});
		return image[0];
	}
}
