// Stand-in for CDT's archive.
package org.eclipse.cdt.core.model;

/**
 * An archive of a C project
 */
public interface IArchive extends ICElement {
}
