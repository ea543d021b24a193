package com.st.stm32cube.ide.mcu.cyclomaticcomplexity.preferences;

public class PreferenceConstants {

  /**
   * Default ceiling applied by initDefaults when the user has stored no value.
   */
  public static final int DEFAULT_FILTER_VALUE = 10;

  /**
   * Filter on the complexity value
   */
  public static final String FILTER = "com.st.stm32cube.ide.mcu.cyclomaticcomplexity.filter"; //$NON-NLS-1$

}
