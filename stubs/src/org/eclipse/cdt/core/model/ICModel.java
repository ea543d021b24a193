// Stand-in for CDT's C model root.
package org.eclipse.cdt.core.model;

/**
 * The C projects of the workspace
 */
public interface ICModel {

	/**
	 * @param name
	 *            name of a workspace project
	 * @return the managed C project of that name, or null
	 */
	ICProject getCProject(String name);
}
