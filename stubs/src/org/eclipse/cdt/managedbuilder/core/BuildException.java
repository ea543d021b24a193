// Stand-in for CDT's build exception.
package org.eclipse.cdt.managedbuilder.core;

/**
 * A failure to read a build setting
 */
public class BuildException extends Exception {

	private static final long serialVersionUID = 1L;
}
