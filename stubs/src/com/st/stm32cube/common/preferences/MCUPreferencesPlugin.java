// Stand-in for the IDE's preferences plug-in: the shared MCU preference store.
package com.st.stm32cube.common.preferences;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.common.preferences.registry.IMCUPreferencePageProvider;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * Holds the preference store shared by the MCU preference pages
 */
public class MCUPreferencesPlugin {

	private static final String QUALIFIER = "com.st.stm32cube.common.preferences"; //$NON-NLS-1$

	private static final MCUPreferencesPlugin fPlugin = new MCUPreferencesPlugin();

	private IPreferenceStore fStore;

	/**
	 * @return the shared instance
	 */
	public static MCUPreferencesPlugin getDefault() {
		return fPlugin;
	}

	/**
	 * @return the shared, persistent MCU preference store, with the defaults of the MCU preference
	 *         pages
	 */
	public synchronized IPreferenceStore getPreferenceStore() {
		if (fStore == null) {
			// Set before the pages are created, as their constructors ask for the store.
			fStore = new ScopedPreferenceStore(InstanceScope.INSTANCE, QUALIFIER);
			for (IConfigurationElement page : Platform.getExtensionRegistry()
					.getConfigurationElementsFor("org.eclipse.ui.preferencePages")) { //$NON-NLS-1$
				if (page.getContributor().getName().startsWith("com.st.")) { //$NON-NLS-1$
					try {
						Object provider = page.createExecutableExtension("class"); //$NON-NLS-1$
						if (provider instanceof IMCUPreferencePageProvider) {
							((IMCUPreferencePageProvider) provider).initDefaults(fStore);
						}
					} catch (CoreException e) {
						MCULoggerPlugin.logWarningMessage(QUALIFIER, e.getMessage());
					}
				}
			}
		}
		return fStore;
	}
}
