// Stand-in for CDT's build macro provider.
package org.eclipse.cdt.managedbuilder.macros;

/**
 * Resolves the build macros of a context
 */
public interface IBuildMacroProvider {

	/** context type of a build configuration */
	int CONTEXT_CONFIGURATION = 2;

	/**
	 * Replace each ${NAME} of a value with its macro
	 *
	 * @param value
	 *            the value
	 * @param nonexistentMacrosValue
	 *            what an unknown macro becomes
	 * @param listDelimiter
	 *            delimiter of list macros
	 * @param contextType
	 *            type of the context, such as CONTEXT_CONFIGURATION
	 * @param contextData
	 *            the context, such as an IConfiguration
	 * @return the resolved value
	 */
	String resolveValue(String value, String nonexistentMacrosValue, String listDelimiter, int contextType,
			Object contextData) throws BuildMacroException;
}
