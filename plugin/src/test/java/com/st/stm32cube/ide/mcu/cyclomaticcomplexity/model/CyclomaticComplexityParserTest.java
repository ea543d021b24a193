/*
 * Checks that CyclomaticComplexityParser keeps well-formed .cyclo lines and skips the rest,
 * including a file that does not exist.
 */
package com.st.stm32cube.ide.mcu.cyclomaticcomplexity.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.st.stm32cube.ide.mcu.cyclomaticcomplexity.model.CyclomaticComplexityParser.FunctionComplexity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.Test;

/**
 * The .cyclo parser's rules
 */
public class CyclomaticComplexityParserTest {

	@Test
	public void parsesGoodLinesAndSkipsTheOthers() throws Exception {
		File cyclo = File.createTempFile("main", ".cyclo"); //$NON-NLS-1$ //$NON-NLS-2$
		// Only the first two lines fit: notab has no tab, x is no line number, many is no
		// complexity, and nofunction has just three colon-separated fields.
		Files.writeString(cyclo.toPath(), String.join("\n", //$NON-NLS-1$
				"main.c:68:5:main\t3", //$NON-NLS-1$
				"foo.cpp:12:7:Foo::bar(int)\t4\tstatic", //$NON-NLS-1$
				"main.c:70:5:notab 3", //$NON-NLS-1$
				"main.c:x:5:badline\t3", //$NON-NLS-1$
				"main.c:72:5:badcomplexity\tmany", //$NON-NLS-1$
				"main.c:74:nofunction\t2")); //$NON-NLS-1$
		CyclomaticComplexityParser parser = new CyclomaticComplexityParser();
		// The missing file is read first and adds nothing.
		parser.parseFile(Path.fromOSString(cyclo.getParent()), new File(cyclo.getParent(), "missing.cyclo")); //$NON-NLS-1$
		parser.parseFile(Path.fromOSString(cyclo.getParent()), cyclo);
		List<String> parsed = parser.getParsedComplexities().stream()
				.map(f -> f.source + "|" + f.sourceLine + "|" + f.function + "|" + f.complexity) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				.collect(Collectors.toList());
		// Foo::bar(int) keeps its colons because the location splits into at most four fields, and
		// the trailing "static" field is ignored.
		assertEquals(List.of("main.c|68|main|3", "foo.cpp|12|Foo::bar(int)|4"), parsed); //$NON-NLS-1$ //$NON-NLS-2$
		FunctionComplexity first = parser.getParsedComplexities().get(0);
		// The origin is the absolute path of the file that was read.
		assertEquals(cyclo.getAbsolutePath(), first.origin);
	}
}
