// Stand-in for CDT's build configuration.
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.core.resources.IResource;

/**
 * A build configuration of a managed project
 */
public interface IConfiguration {

	/**
	 * @return the configuration's name, also the name of its build folder
	 */
	String getName();

	/**
	 * @return the project the configuration belongs to
	 */
	IResource getOwner();
}
