/*
 * Shows a RemoteLibraryLoginWizard for a server URL as a UI job and keeps the username and
 * password that were entered. getJob caches one job per username, password and URL combination in
 * a static map, so repeated requests with the same values share one instance. After a confirmed
 * run, the getters return what the user typed.
 */
package com.soltano.uinventory;

import com.soltano.uinventory.wizards.RemoteLibraryLoginWizard;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.progress.UIJob;

public class DisplayLoginJob extends UIJob {
	private String username = null;
	private String password = null;
	private String serverURL = null;
	private static Map<String, DisplayLoginJob> jobs = new HashMap<String, DisplayLoginJob>();

	public static DisplayLoginJob getJob(String username, String password, String serverURL) {
		// The three arguments are joined with "!" and null becomes the text "null". The key is
		// fixed when the job is created, so a later successful run or setter call changes the
		// cached job's fields without moving its map entry.
		String key = username + "!" + password + "!" + serverURL;
		DisplayLoginJob job = jobs.get(key);
		if (job == null) {
			job = new DisplayLoginJob("Login", username, password, serverURL);
			jobs.put(key, job);
		}
		return job;
	}

	public DisplayLoginJob(String name, String username, String password, String serverURL) {
		super(name);
		this.username = username;
		this.password = password;
		this.serverURL = serverURL;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.progress.UIJob#runInUIThread(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public IStatus runInUIThread(IProgressMonitor monitor) {
		// UIJob calls this on the display thread, so the dialog can be built and opened here
		// directly; open blocks until the wizard closes.
		Display display = Display.getDefault();
		Shell shell = display.getActiveShell();
		RemoteLibraryLoginWizard wizard = new RemoteLibraryLoginWizard(this.serverURL);
		WizardDialog wizardDialog = new WizardDialog(shell, wizard);
		int retVal = wizardDialog.open();
		// Only OK copies the wizard's values; cancelling or closing returns CANCEL_STATUS and
		// leaves the earlier credentials in place.
		if (retVal == Window.OK) {
			username = wizard.getUsername();
			password = wizard.getPassword();
			return Status.OK_STATUS;
		} else {
			return Status.CANCEL_STATUS;
		}
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getServerURL() {
		return serverURL;
	}

	public void setServerURL(String serverURL) {
		this.serverURL = serverURL;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
