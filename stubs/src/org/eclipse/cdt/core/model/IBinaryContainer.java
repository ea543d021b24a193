// Stand-in for CDT's binary container.
package org.eclipse.cdt.core.model;

/**
 * The binaries of a C project
 */
public interface IBinaryContainer extends ICElement {
}
