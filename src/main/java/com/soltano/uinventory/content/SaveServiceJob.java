package com.soltano.uinventory.content;

import com.soltano.core.util.workbench.WorkbenchHelper;
import com.soltano.dom.uiml.UIMLDocument;
import com.soltano.udt.palette.resource.IRepositoryInterface;
import com.soltano.udt.palette.resource.RepositoryManager;
import com.soltano.uinventory.library.Library;

import java.io.IOException;
import java.net.URI;
import java.net.URL;

import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The <code>SaveServiceJob</code> class is used to write a service document to the home library
 * 
 */
public class SaveServiceJob implements IWorkspaceRunnable {
	/** Holds the document we wish to save */
	private UIMLDocument uDoc = null;
	private URI fileURI = null;
	private Library library = null;
	/** Holds the file name the document was last written under */
	private String newFileName = null;
	
	public SaveServiceJob( UIMLDocument uDoc ) {
		this.uDoc = uDoc;
	}
	
	public URI getFileURI() {
		return fileURI;
	}

	public Library getLibrary() {
		return library;
	}
	/**
	 * @return the newFileName
	 */
	public String getNewFileName() {
		return newFileName;
	}

	public void run( IProgressMonitor monitor) throws CoreException {
		
		try {
			WorkbenchHelper.getInstance().getCurrentProject();
			IRepositoryInterface ri = RepositoryManager.getInstance().getRepositoryInterface();
			URL libraryURL = ri.getLibraryURL( "Home Library" );
			// The file name is the UIML handle plus ".ds.tuiml"; handle "Weather" gives
			// "Weather.ds.tuiml".
			String fileName = uDoc.getUIML().getHandle().toString().concat( ".ds.tuiml" );
			// This is set before the write, so it holds the name even when the write fails; a
			// failed write or a missing Home Library then ends the run with a CoreException.
			newFileName = fileName;
			
			if (!ri.write( libraryURL.toString(), fileName, uDoc ))
				throw new IOException(fileName + " could not be written to " + libraryURL);
		} catch (Exception e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.soltano.uinventory", e.getMessage(), e));
		}
	}
}
