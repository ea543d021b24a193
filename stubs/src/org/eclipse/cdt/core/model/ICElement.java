// Stand-in for CDT's C model element.
package org.eclipse.cdt.core.model;

import org.eclipse.core.resources.IResource;

/**
 * An element of the C model
 */
public interface ICElement {

	/**
	 * @return the workspace resource of the element
	 */
	IResource getResource();

	/**
	 * @return the C project the element is in
	 */
	ICProject getCProject();
}
