// Stand-in for the IDE's project helpers, reading the CDT stand-in's managed build info.
package com.st.stm32cube.ide.common.utils;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * Project helpers
 */
public class ProjectHelper {

	/**
	 * @param project
	 *            a project
	 * @return the default configuration of the project's managed build, or null
	 */
	public static IConfiguration getConfigFromProject(IProject project) {
		IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(project);
		return buildInfo == null ? null : buildInfo.getDefaultConfiguration();
	}

	/**
	 * @param projectName
	 *            name of a workspace project
	 * @return true for an open project of that name with managed build info
	 */
	public static boolean isMCUProject(String projectName) {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		return ManagedBuildManager.getBuildInfo(project) != null;
	}
}
