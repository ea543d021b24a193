// Stand-in for the IDE's thread helpers.
package com.st.stm32cube.ide.common.utils;

import org.eclipse.swt.widgets.Display;

/**
 * Runs code on the UI thread or off it
 */
public class ThreadHelper {

	/**
	 * @param runnable
	 *            code to run later on the UI thread
	 */
	public static void runInUiThreadAsync(Runnable runnable) {
		Display.getDefault().asyncExec(runnable);
	}

	/**
	 * @param runnable
	 *            code to run on the UI thread, waiting for its end
	 */
	public static void runInUiThreadSync(Runnable runnable) {
		Display.getDefault().syncExec(runnable);
	}

	/**
	 * @param runnable
	 *            code to run off the UI thread
	 */
	public static void runInBackground(Runnable runnable) {
		new Thread(runnable, "MCU background task").start(); //$NON-NLS-1$
	}
}
