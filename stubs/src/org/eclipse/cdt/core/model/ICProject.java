// Stand-in for CDT's C project.
package org.eclipse.cdt.core.model;

import org.eclipse.core.resources.IProject;

/**
 * A managed C project of the C model
 */
public interface ICProject {

	/**
	 * @return the workspace project
	 */
	IProject getProject();

	/**
	 * @return the container of the project's binaries
	 */
	IBinaryContainer getBinaryContainer() throws CModelException;

	/**
	 * @return the container of the project's archives
	 */
	IArchiveContainer getArchiveContainer() throws CModelException;
}
