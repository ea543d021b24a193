// Stand-in for the IDE's file utilities.
package com.st.stm32cube.common.utils.files;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * File helpers
 */
public class FileUtils {

	/**
	 * @param dir
	 *            directory to search
	 * @param pattern
	 *            pattern the whole file name must match
	 * @return every file below dir, at any depth, whose name matches
	 */
	public static List<File> findFilesRecursively(File dir, Pattern pattern) {
		List<File> found = new ArrayList<>();
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					found.addAll(findFilesRecursively(child, pattern));
				} else if (pattern.matcher(child.getName()).matches()) {
					found.add(child);
				}
			}
		}
		return found;
	}
}
