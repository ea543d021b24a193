package com.st.stm32cube.ide.mcu.cyclomaticcomplexity.model;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;

/**
 * Parses the .cyclo files that the compiler writes beside the objects: one line per function,
 * {@code <source>:<line>:<column>:<function>} TAB {@code <complexity>}, further TAB-separated fields
 * ignored
 */
public class CyclomaticComplexityParser {

	/**
	 * Complexity of one function as a .cyclo file gives it
	 */
	public static class FunctionComplexity {
		public String function;
		public String source;
		/**
		 * Boxed, but parseFile sets it for every entry it adds.
		 */
		public Integer sourceLine;
		/** absolute path of the .cyclo file */
		public String origin;
		public int complexity;
	}

	/**
	 * Link from a symbol of the ELF to its function in the .cyclo files
	 */
	public static class SymbolFileMapping {
		public String cycloFunctionName;
	}

	private final List<FunctionComplexity> fParsedComplexities = new ArrayList<>();

	/**
	 * Add the functions of a .cyclo file; a line that does not fit is skipped and a file that can't
	 * be read adds nothing
	 *
	 * @param buildDir
	 *            directory of the ELF, below which the file was found
	 * @param cycloFile
	 *            the .cyclo file
	 */
	public void parseFile(IPath buildDir, File cycloFile) {
		List<String> lines;
		try {
			// Reads as UTF-8. Bytes that are not UTF-8 also raise an IOException, which drops the
			// whole file.
			lines = Files.readAllLines(cycloFile.toPath());
		} catch (IOException e) {
			return;
		}
		for (String line : lines) {
			// A line with no tab gives one field and is skipped below.
			String[] fields = line.split("\t"); //$NON-NLS-1$
			// The function name may hold colons itself (C++), so only the first three split.
			String[] location = fields[0].split(":", 4); //$NON-NLS-1$
			// For example, "main.c:74:nofunction\t2" splits into three location parts and is
			// skipped.
			if (fields.length < 2 || location.length < 4) {
				continue;
			}
			FunctionComplexity fcyclo = new FunctionComplexity();
			try {
				// The column, location[2], is never parsed, so a non-number there still passes.
				fcyclo.sourceLine = Integer.valueOf(location[1]);
				// trim allows spaces around the number. A value such as "many" throws, and the
				// line is skipped.
				fcyclo.complexity = Integer.parseInt(fields[1].trim());
			} catch (NumberFormatException e) {
				continue;
			}
			fcyclo.source = location[0];
			fcyclo.function = location[3];
			// Every function from one file shares this path.
			fcyclo.origin = cycloFile.getAbsolutePath();
			fParsedComplexities.add(fcyclo);
		}
	}

	/**
	 * @return every function parsed so far
	 */
	public List<FunctionComplexity> getParsedComplexities() {
		// Returned as is, not copied: later parseFile calls grow it, and callers can change it.
		return fParsedComplexities;
	}
}
