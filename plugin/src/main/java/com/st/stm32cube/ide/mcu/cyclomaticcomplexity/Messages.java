/*
 * Fills the public static String fields with the texts of the messages properties file when the
 * class loads. NLS matches each field to the property key of the same name, so a field and its key
 * must be renamed together.
 */
package com.st.stm32cube.ide.mcu.cyclomaticcomplexity;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of the cyclomatic complexity view and preference page, read from messages.properties
 */
public class Messages extends NLS {
	/**
	 * Base name of the properties file, resolved in this package as messages.properties and its
	 * locale variants.
	 */
	private static final String BUNDLE_NAME = "com.st.stm32cube.ide.mcu.cyclomaticcomplexity.messages"; //$NON-NLS-1$

	public static String CyclomaticComplexityViewName;
	public static String CyclomaticComplexityView_COLUMN_FUNCTION;
	public static String CyclomaticComplexityView_COLUMN_LOCATION;
	public static String CyclomaticComplexityView_COLUMN_COMPLEXITY;
	public static String CyclomaticComplexityView_ComplexityCeiling;
	public static String CyclomaticComplexityView_Hide_Dead_Code;
	public static String CyclomaticComplexityView_Search_Function_Name;
	public static String CyclomaticComplexityView_IGNORE_SELECTION_CHANGED;
	public static String CyclomaticComplexityView_UnableToFindSymbol;
	/**
	 * The key in the properties file must carry this exact spelling, or the field is not filled.
	 */
	public static String CyclomaticComlexityView_TheSymbolXXXWasNotFoundInYourWorkspace;
	public static String CyclomaticComplexityView_progressAnalyzingSources;
	public static String CyclomaticComplexityView_progressPresenting;
	public static String CyclomaticComplexityView_onlyForArm;
	public static String CyclomaticComlexityView_No_Cyclomatic_Complexity_information_found;

	static {
		// Must run in the static initializer, so every field is set before any code reads it.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * No instances: only the static fields are used.
	 */
	private Messages() {
	}
}
