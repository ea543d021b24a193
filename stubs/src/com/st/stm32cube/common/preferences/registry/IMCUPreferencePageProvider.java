// Stand-in for the IDE's interface of the MCU preference pages.
package com.st.stm32cube.common.preferences.registry;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * A preference page whose values live in the shared MCU preference store
 */
public interface IMCUPreferencePageProvider {

	/**
	 * @return suffix of the label of the link to this page
	 */
	String getPrimaryCategoryHyperLinkLabelSuffix();

	/**
	 * @return the id of the page
	 */
	String getPreferencePageId();

	/**
	 * Register the page's default values
	 *
	 * @param store
	 *            the shared MCU preference store
	 */
	void initDefaults(IPreferenceStore store);
}
