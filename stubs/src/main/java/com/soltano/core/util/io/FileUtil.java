/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.core.util.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** File helpers. */
public class FileUtil {

	/**
	 * Makes a new empty folder under the system's temporary folder; when deleteOnExit is set it is
	 * removed when the program ends (if it is empty by then).
	 */
	public static File makeTemporaryDirectory(boolean deleteOnExit) throws IOException {
		File dir = Files.createTempDirectory("soltano").toFile();
		if (deleteOnExit)
			dir.deleteOnExit();
		return dir;
	}
}
