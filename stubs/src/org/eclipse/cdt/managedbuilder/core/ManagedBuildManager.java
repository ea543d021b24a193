// Stand-in for CDT's managed build manager: a project holding .cproject has one configuration, Debug.
package org.eclipse.cdt.managedbuilder.core;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/**
 * Entry to the managed build of the workspace's C projects
 */
public class ManagedBuildManager {

	private static final String CONFIGURATION = "Debug"; //$NON-NLS-1$

	private static final Pattern MACRO = Pattern.compile("\\$\\{([^}]*)\\}"); //$NON-NLS-1$

	/**
	 * @param resource
	 *            a resource of a project
	 * @return the build information of its project when it is an open managed project, otherwise
	 *         null
	 */
	public static IManagedBuildInfo getBuildInfo(IResource resource) {
		IProject project = resource.getProject();
		if (!project.isOpen() || !project.getFile(".cproject").exists()) { //$NON-NLS-1$
			return null;
		}
		IConfiguration config = new IConfiguration() {
			@Override
			public String getName() {
				return CONFIGURATION;
			}

			@Override
			public IResource getOwner() {
				return project;
			}
		};
		return () -> config;
	}

	/**
	 * @return the provider resolving the build macros of a configuration
	 */
	public static IBuildMacroProvider getBuildMacroProvider() {
		return (value, nonexistentMacrosValue, listDelimiter, contextType, contextData) -> {
			IConfiguration config = (IConfiguration) contextData;
			IProject project = config.getOwner().getProject();
			// Only these five macros resolve, and listDelimiter and contextType are ignored; CDT
			// resolves every build and environment macro.
			Map<String, String> macros = Map.of("PWD", //$NON-NLS-1$
					project.getLocation().append(config.getName()).toOSString(), "BuildArtifactFilePrefix", "", //$NON-NLS-1$ //$NON-NLS-2$
					"BuildArtifactFileName", project.getName() + ".elf", "ProjName", project.getName(), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					"ConfigName", config.getName()); //$NON-NLS-1$
			return MACRO.matcher(value).replaceAll(
					macro -> Matcher.quoteReplacement(macros.getOrDefault(macro.group(1), nonexistentMacrosValue)));
		};
	}
}
