// Stand-in for CDT's managed build information.
package org.eclipse.cdt.managedbuilder.core;

/**
 * The build information of a managed project
 */
public interface IManagedBuildInfo {

	/**
	 * @return the project's default configuration
	 */
	IConfiguration getDefaultConfiguration();
}
