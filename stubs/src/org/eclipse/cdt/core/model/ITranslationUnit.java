// Stand-in for CDT's translation unit.
package org.eclipse.cdt.core.model;

import org.eclipse.core.resources.IFile;

/**
 * A C source file
 */
public interface ITranslationUnit {

	/**
	 * @return the workspace file
	 */
	IFile getFile();
}
