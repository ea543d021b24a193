// Stand-in for the IDE's logger plug-in: warnings go to the platform log.
package com.st.stm32cube.common.logger;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * Logs the IDE's plug-ins' messages in the platform log
 */
public class MCULoggerPlugin {

	/**
	 * Log a warning
	 *
	 * @param pluginId
	 *            id of the plug-in that warns
	 * @param message
	 *            message
	 */
	public static void logWarningMessage(String pluginId, String message) {
		Platform.getLog(MCULoggerPlugin.class).log(new Status(IStatus.WARNING, pluginId, message));
	}
}
