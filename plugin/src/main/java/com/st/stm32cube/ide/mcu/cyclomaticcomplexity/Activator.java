package com.st.stm32cube.ide.mcu.cyclomaticcomplexity;

import org.eclipse.osgi.service.debug.DebugOptions;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the cyclomatic complexity plug-in
 */
public class Activator extends AbstractUIPlugin {

	/**
	 * The shared instance
	 */
	private static Activator fPlugin;

	/**
	 * The platform's debug options, source of the trace
	 */
	private DebugOptions fDebugOptions;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// The debug options service is looked up once here. Every debugTrace call reads it through
		// the shared instance, so tracing works only between start and stop.
		fDebugOptions = context.getService(context.getServiceReference(DebugOptions.class));
		fPlugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// The shared instance is cleared before the superclass stops. From here on getDefault()
		// returns null, and debugTrace depends on that instance.
		fPlugin = null;
		super.stop(context);
	}

	/**
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return fPlugin;
	}

	/**
	 * Write a message to the platform's trace while the "/debug" option of the given bundle is on
	 *
	 * @param option
	 *            symbolic name of the bundle whose "/debug" option decides
	 * @param message
	 *            message
	 */
	public static void debugTrace(String option, String message) {
		// This overload passes a null error, so only the message reaches the trace.
		debugTrace(option, null, message);
	}

	/**
	 * Write a message and an error to the platform's trace while the "/debug" option of the given
	 * bundle is on
	 *
	 * @param option
	 *            symbolic name of the bundle whose "/debug" option decides
	 * @param error
	 *            error to write, may be null
	 * @param message
	 *            message
	 */
	public static void debugTrace(String option, Throwable error, String message) {
		// The trace itself writes nothing unless debugging is enabled and <option>/debug is true.
		getDefault().fDebugOptions.newDebugTrace(option).trace("/debug", message, error); //$NON-NLS-1$
	}
}
