// Stand-in for CDT's interface of the parts that edit a translation unit.
package org.eclipse.cdt.core.model;

/**
 * A part, such as the C editor, that edits a translation unit
 */
public interface ITranslationUnitHolder {

	/**
	 * @return the edited translation unit, or null
	 */
	ITranslationUnit getTranslationUnit();
}
