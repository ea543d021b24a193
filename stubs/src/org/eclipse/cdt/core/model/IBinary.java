// Stand-in for CDT's binary.
package org.eclipse.cdt.core.model;

/**
 * A binary of a C project
 */
public interface IBinary extends ICElement {
}
