package com.st.stm32cube.ide.mcu.cyclomaticcomplexity;

import com.st.stm32cube.common.preferences.MCUPreferencesPlugin;
import com.st.stm32cube.ide.mcu.cyclomaticcomplexity.model.CyclomaticComplexityParser.FunctionComplexity;
import com.st.stm32cube.ide.mcu.cyclomaticcomplexity.preferences.PreferenceConstants;

import java.util.Arrays;
import java.util.Set;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * Lists the functions of the view's input that reach the complexity ceiling and, while dead code
 * is hidden, that are in the ELF's symbol set
 */
public class CycloViewContentProvider implements IStructuredContentProvider {

	/**
	 * Symbols of the ELF's call graph, null while unknown
	 */
	private Set<String> fSymbolSet;

	/**
	 * Whether only the functions of the symbol set are listed
	 */
	private boolean fShowOnlySymbolSet;

	/**
	 * @param symbolSet
	 *            symbols of the ELF's call graph
	 */
	public void setSymbolSet(Set<String> symbolSet) {
		fSymbolSet = symbolSet;
	}

	/**
	 * @param showOnlySymbolSet
	 *            true to hide the functions that are not in the symbol set
	 */
	public void setShowOnlySymbolSet(boolean showOnlySymbolSet) {
		fShowOnlySymbolSet = showOnlySymbolSet;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		// The ceiling is read each time, so a re-feed after a preference change applies it.
		int ceiling = MCUPreferencesPlugin.getDefault().getPreferenceStore().getInt(PreferenceConstants.FILTER);
		// The symbol set is applied only while dead code is hidden. A null set means the call
		// graph is not known yet, and then no function is hidden instead of all of them.
		Set<String> symbols = fShowOnlySymbolSet ? fSymbolSet : null;
		// The input must be an Object[] whose items are all FunctionComplexity, or the cast fails.
		// For example, a ceiling of 10 keeps complexities 10 and 12 and drops 9.
		return Arrays.stream((Object[]) inputElement).map(FunctionComplexity.class::cast)
				.filter(f -> f.complexity >= ceiling && (symbols == null || symbols.contains(f.function)))
				.toArray();
	}
}
