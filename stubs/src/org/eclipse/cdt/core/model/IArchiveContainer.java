// Stand-in for CDT's archive container.
package org.eclipse.cdt.core.model;

/**
 * The archives of a C project
 */
public interface IArchiveContainer extends ICElement {
}
