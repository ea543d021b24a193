// Stand-in for CDT's C editor: a text editor that holds the translation unit of its file.
package org.eclipse.cdt.ui.editor;

import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.cdt.core.model.ITranslationUnitHolder;
import org.eclipse.core.resources.IFile;
import org.eclipse.ui.editors.text.TextEditor;

/**
 * Editor of C sources
 */
public class CEditor extends TextEditor implements ITranslationUnitHolder {

	@Override
	public ITranslationUnit getTranslationUnit() {
		IFile file = getEditorInput().getAdapter(IFile.class);
		return file == null ? null : () -> file;
	}
}
