/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.core.util;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

/** Runs a job and waits for its result. */
public class JobRunner {

	/**
	 * Schedules the job and waits until it is done. On the UI thread the event loop keeps running
	 * meanwhile, so a UIJob (which runs on that thread) can finish.
	 */
	public static IStatus runJob(Job job) {
		Display display = Display.getCurrent();
		job.schedule();
		if (display == null) {
			try {
				job.join();
			} catch (InterruptedException e) {
				return Status.CANCEL_STATUS;
			}
		} else {
			while (job.getState() != Job.NONE) {
				if (!display.readAndDispatch())
					display.sleep();
			}
		}
		return job.getResult();
	}
}
