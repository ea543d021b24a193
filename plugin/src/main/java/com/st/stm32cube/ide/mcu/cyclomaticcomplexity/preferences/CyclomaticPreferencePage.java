/*
 * Builds an Eclipse preference page with one integer field, the complexity ceiling, kept under
 * PreferenceConstants.FILTER in the shared MCU preferences plugin store. The constructor binds
 * that store before createFieldEditors runs, so the editor loads and saves there. initDefaults
 * seeds the default of 10, and the page id and link label suffix are exposed through
 * IMCUPreferencePageProvider.
 */
package com.st.stm32cube.ide.mcu.cyclomaticcomplexity.preferences;

import com.st.stm32cube.common.preferences.MCUPreferencesPlugin;
import com.st.stm32cube.common.preferences.registry.IMCUPreferencePageProvider;
import com.st.stm32cube.ide.mcu.cyclomaticcomplexity.Messages;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

@SuppressWarnings("restriction")
public class CyclomaticPreferencePage extends FieldEditorPreferencePage
    implements IWorkbenchPreferencePage, IMCUPreferencePageProvider {

  static final public String PAGE_ID = "com.st.stm32cube.ide.mcu.cyclomaticcomplexity.page1"; //$NON-NLS-1$

  /**
   * Create the preference page.
   */
  public CyclomaticPreferencePage() {
    // GRID lays out each field editor's label and text box in columns.
    super(FieldEditorPreferencePage.GRID);
    setPreferenceStore(MCUPreferencesPlugin.getDefault().getPreferenceStore());
    setDescription(Messages.CyclomaticComplexityViewName);
  }

  /**
   * Create the field editors
   */
  @Override
  protected void createFieldEditors() {

    // IntegerFieldEditor accepts only integer text before storing it.
    addField(new IntegerFieldEditor(PreferenceConstants.FILTER,
        Messages.CyclomaticComplexityView_ComplexityCeiling + ":", //$NON-NLS-1$
        getFieldEditorParent()));

  }

  @Override
  public void init(IWorkbench workbench) {
  }

  @Override
  public String getPrimaryCategoryHyperLinkLabelSuffix() {
    return Messages.CyclomaticComplexityViewName;
  }

  @Override
  public String getPreferencePageId() {
    return PAGE_ID;
  }

  @Override
  public void initDefaults(IPreferenceStore store) {
    // setDefault changes only the default, so a ceiling the user already saved is kept.
    store.setDefault(PreferenceConstants.FILTER, PreferenceConstants.DEFAULT_FILTER_VALUE);
  }

}
