/*
 * Runs the IDE workbench application in-process and lets it drive the JUnit run. start registers
 * this object as the workbench's test harness, so the workbench calls runTests once it is up, and
 * start returns after the workbench exits. runTests finds the test classes, runs them through the
 * TestableObject and stores the failure count, which start turns into the exit code. Watchdog
 * threads halt the JVM if the run hangs or if the JVM does not exit after start returns.
 */
package com.soltano.uinventory.tests;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.testing.ITestHarness;
import org.eclipse.ui.testing.TestableObject;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Starts the IDE workbench and runs the JUnit tests inside it once it is up; prints
 * "N passed, N failed" and exits 0 only when none failed. The system property tests.only names
 * one test class to run alone.
 */
public class TestApplication implements IApplication, ITestHarness {
	private TestableObject testable;
	/**
	 * Stays -1 until runTests records a count, so a run that never reaches the tests ends with
	 * exit code 1.
	 */
	private volatile int failed = -1;

	public Object start(IApplicationContext context) throws Exception {
		// Builds the same class that the org.eclipse.ui.ide.workbench application runs, from the
		// first run element of its extension.
		IConfigurationElement run = Platform.getExtensionRegistry()
				.getExtension(Platform.PI_RUNTIME, Platform.PT_APPLICATIONS, "org.eclipse.ui.ide.workbench")
				.getConfigurationElements()[0].getChildren("run")[0];
		IApplication workbench = (IApplication) run.createExecutableExtension("class");
		testable = PlatformUI.getTestableObject();
		// Set before the workbench starts so that the workbench can call runTests.
		testable.setTestHarness(this);
		// Halts with code 2 when the whole run exceeds tests.timeout seconds, 1800 by default.
		watchdog(Integer.getInteger("tests.timeout", 1800), 2);
		workbench.start(context);
		// Once the workbench has returned, halts with the result's code if the JVM is still up 20
		// s later.
		watchdog(20, failed == 0 ? 0 : 1);
		return failed == 0 ? IApplication.EXIT_OK : Integer.valueOf(1);
	}

	public void stop() {
	}

	public void runTests() {
		testable.testingStarting();
		final Result[] result = new Result[1];
		testable.runTest(new Runnable() {
			public void run() {
				result[0] = new JUnitCore().run(testClasses());
			}
		});
		for (Failure failure : result[0].getFailures()) {
			System.out.println("FAILED " + failure.getTestHeader());
			System.out.println(failure.getTrace());
		}
		// For example, 40 tests run with 3 failures prints "37 passed, 3 failed".
		failed = result[0].getFailureCount();
		System.out.println((result[0].getRunCount() - failed) + " passed, " + failed + " failed");
		// Tells the workbench the tests are done so it can shut down.
		testable.testingFinished();
	}

	/** Every class of this bundle whose name ends in "Test", sorted by name. */
	private static Class<?>[] testClasses() {
		Bundle bundle = FrameworkUtil.getBundle(TestApplication.class);
		List<String> names = new ArrayList<String>();
		// Searches only the package folder, not its subfolders; entries is null when nothing
		// matches.
		Enumeration<URL> entries = bundle.findEntries("com/soltano/uinventory/tests", "*Test.class", false);
		while (entries != null && entries.hasMoreElements()) {
			String path = entries.nextElement().getPath();
			// For example, "/com/soltano/uinventory/tests/ServicesTest.class" becomes
			// "com.soltano.uinventory.tests.ServicesTest".
			names.add(path.substring(1, path.length() - ".class".length()).replace('/', '.'));
		}
		Collections.sort(names);
		String only = System.getProperty("tests.only");
		List<Class<?>> classes = new ArrayList<Class<?>>();
		for (String name : names) {
			// tests.only=ServicesTest keeps only the class whose name ends in ".ServicesTest"; an
			// unknown name leaves no class to run.
			if (only != null && !name.endsWith("." + only))
				continue;
			try {
				classes.add(bundle.loadClass(name));
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		return classes.toArray(new Class<?>[classes.size()]);
	}

	/** Halts the JVM with the given code if it is still alive after the given seconds. */
	private static void watchdog(final int seconds, final int code) {
		Thread t = new Thread() {
			public void run() {
				try {
					// The long multiply keeps large second counts from overflowing int.
					Thread.sleep(seconds * 1000L);
				} catch (InterruptedException e) {
					return;
				}
				System.out.println("tests did not finish in " + seconds + " s");
				// halt skips shutdown hooks, so the code is returned even when something blocks a
				// normal exit.
				Runtime.getRuntime().halt(code);
			}
		};
		// A daemon thread, so the watchdog itself never keeps the JVM alive.
		t.setDaemon(true);
		t.start();
	}
}
