// Stand-in for the IDE's UI helpers: opens sources in their editor at a line.
package com.st.stm32cube.ide.common.ui.exposed;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * UI helpers
 */
public class UiHelper {

	/**
	 * Open a workspace file in its default editor at a line
	 *
	 * @param file
	 *            the file
	 * @param line
	 *            line, from 1
	 * @return true if an editor opened
	 */
	public static boolean openEditor(IFile file, int line) {
		try {
			return showLine(IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), file),
					line);
		} catch (PartInitException e) {
			return false;
		}
	}

	/**
	 * Open a file outside the workspace in its default editor at a line
	 *
	 * @param file
	 *            the file
	 * @param line
	 *            line, from 1
	 * @return true if an editor opened, false when the file does not exist
	 */
	public static boolean openEditor(File file, int line) {
		if (!file.isFile()) {
			return false;
		}
		try {
			return showLine(IDE.openEditorOnFileStore(
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
					EFS.getLocalFileSystem().fromLocalFile(file)), line);
		} catch (PartInitException e) {
			return false;
		}
	}

	/**
	 * Open the source file and line of an address of an ELF, as its debug information gives them
	 *
	 * @param config
	 *            the ELF's build configuration
	 * @param elfPath
	 *            the ELF
	 * @param address
	 *            the address
	 * @return true if an editor opened
	 */
	public static boolean openEditorOnAddressInElf(IConfiguration config, String elfPath, long address) {
		String answer;
		try {
			Process process = new ProcessBuilder("arm-none-eabi-addr2line", "-e", elfPath, //$NON-NLS-1$ //$NON-NLS-2$
					Long.toHexString(address)).start();
			try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				answer = out.readLine();
			}
		} catch (IOException e) {
			return false;
		}
		// "<file>:<line>", possibly followed by " (discriminator n)"; "??:0" when unknown
		int colon = answer == null ? -1 : answer.lastIndexOf(':');
		if (colon < 0) {
			return false;
		}
		String line = answer.substring(colon + 1).split(" ")[0]; //$NON-NLS-1$
		if (!line.matches("[1-9][0-9]*")) { //$NON-NLS-1$
			return false;
		}
		File source = new File(answer.substring(0, colon));
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(Path.fromOSString(source.getPath()));
		if (file != null && file.exists()) {
			return openEditor(file, Integer.parseInt(line));
		}
		return openEditor(source, Integer.parseInt(line));
	}

	/**
	 * Select a line in a text editor
	 */
	private static boolean showLine(IEditorPart editor, int line) {
		if (editor instanceof ITextEditor) {
			ITextEditor textEditor = (ITextEditor) editor;
			IDocument document = textEditor.getDocumentProvider().getDocument(textEditor.getEditorInput());
			try {
				IRegion region = document.getLineInformation(line - 1);
				textEditor.selectAndReveal(region.getOffset(), region.getLength());
			} catch (BadLocationException e) {
				// the line is past the end: the editor stays at its start
			}
		}
		return editor != null;
	}
}
