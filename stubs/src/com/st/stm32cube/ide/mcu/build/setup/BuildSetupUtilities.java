// Stand-in for the IDE's build setup utilities, over the CDT stand-in's configurations.
package com.st.stm32cube.ide.mcu.build.setup;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.runtime.CoreException;

/**
 * Reads a configuration's build settings
 */
public class BuildSetupUtilities {

	/**
	 * @param config
	 *            a build configuration
	 * @return its C include paths; the CDT stand-in's configurations have none
	 */
	public static List<String> getCIncludePaths(IConfiguration config) throws CoreException, BuildException {
		return new ArrayList<>();
	}

	/**
	 * @param config
	 *            a build configuration
	 * @return its assembler include paths; the CDT stand-in's configurations have none
	 */
	public static List<String> getASMIncludePaths(IConfiguration config) throws CoreException, BuildException {
		return new ArrayList<>();
	}
}
