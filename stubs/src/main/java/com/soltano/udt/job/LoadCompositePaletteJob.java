/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.udt.job;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

import com.soltano.core.util.SoltanoLogger;
import com.soltano.udt.editor.UDTEditor;

/**
 * Reloads the Composites drawer of every open UIML editor from its project's link file
 * (library/projectLibraryLink.xml beside the .uiml file).
 */
public class LoadCompositePaletteJob extends Job {

	public LoadCompositePaletteJob(String name, boolean user) {
		super(name);
		setUser(user);
	}

	protected IStatus run(IProgressMonitor monitor) {
		if (!PlatformUI.isWorkbenchRunning())
			return Status.OK_STATUS;
		final List<UDTEditor> editors = new ArrayList<UDTEditor>();
		Display display = PlatformUI.getWorkbench().getDisplay();
		display.syncExec(new Runnable() {
			public void run() {
				for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows())
					for (IWorkbenchPage page : window.getPages())
						for (IEditorReference ref : page.getEditorReferences())
							if (ref.getEditor(false) instanceof UDTEditor)
								editors.add((UDTEditor) ref.getEditor(false));
			}
		});
		for (final UDTEditor editor : editors) {
			if (!(editor.getEditorInput() instanceof IFileEditorInput))
				continue;
			IFile file = ((IFileEditorInput) editor.getEditorInput()).getFile();
			File linkFile = new File(file.getLocation().toFile().getParentFile(), "library/projectLibraryLink.xml");
			try {
				final List<URL> links = ProjectLinkParser.parseCompositeLinks(linkFile);
				display.syncExec(new Runnable() {
					public void run() {
						editor.getDomain().getPaletteRoot(null).setComposites(links);
					}
				});
			} catch (Exception e) {
				SoltanoLogger.error("com.soltano.udt", linkFile + ": " + e.getMessage(), e);
			}
		}
		return Status.OK_STATUS;
	}
}
