// Stand-in for the IDE's SWT resource manager: colors, fonts and the icons of the stubs bundle.
package com.st.stm32cube.ide.common.ui.oss.resources;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Creates SWT resources once and keeps them
 */
public class SWTResourceManager {

	private static final Map<String, Font> fFonts = new HashMap<>();

	private static final Map<String, Image> fImages = new HashMap<>();

	/**
	 * @param systemColorId
	 *            an SWT.COLOR_* constant
	 * @return the system color
	 */
	public static Color getColor(int systemColorId) {
		return Display.getCurrent().getSystemColor(systemColorId);
	}

	/**
	 * @param bundle
	 *            bundle that asks for the font
	 * @param name
	 *            font name
	 * @param size
	 *            height in points
	 * @param style
	 *            SWT.NORMAL, SWT.BOLD or SWT.ITALIC
	 * @return the font, created once per name, size and style
	 */
	public static Font getFont(Bundle bundle, String name, int size, int style) {
		return fFonts.computeIfAbsent(name + '|' + size + '|' + style,
				key -> new Font(Display.getCurrent(), name, size, style));
	}

	/**
	 * @param name
	 *            file name in the icons folder of the stubs bundle
	 * @return the image, created once
	 */
	public static Image getOssImage(String name) {
		return fImages.computeIfAbsent(name,
				key -> ImageDescriptor.createFromURL(FileLocator
						.find(FrameworkUtil.getBundle(SWTResourceManager.class), new Path("icons").append(key))) //$NON-NLS-1$
						.createImage());
	}
}
