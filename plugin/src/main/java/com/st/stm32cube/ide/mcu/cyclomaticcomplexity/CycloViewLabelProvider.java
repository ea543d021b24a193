/*
 * Turns each FunctionComplexity row into the text of its table column; no column has an image.
 */
package com.st.stm32cube.ide.mcu.cyclomaticcomplexity;

import com.st.stm32cube.ide.mcu.cyclomaticcomplexity.model.CyclomaticComplexityParser.FunctionComplexity;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Texts of the view's columns: function, location and complexity
 */
public class CycloViewLabelProvider extends LabelProvider implements ITableLabelProvider {

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		FunctionComplexity fcyclo = (FunctionComplexity) element;
		// Column 0 is the function, 1 the location, and any other index falls to the complexity.
		switch (columnIndex) {
		case 0:
			return fcyclo.function;
		case 1:
			return fcyclo.sourceLine == null ? fcyclo.source : fcyclo.source + ":" + fcyclo.sourceLine; //$NON-NLS-1$
		default:
			return String.valueOf(fcyclo.complexity);
		}
	}
}
