/*
 * Label preferences panel titled from messages and bound to the shared input-cell preferences.
 */
package com.sytalin.ui.internal;

public class InputCellPreferencesPane extends LabelPreferencesPanel {

    /**
     * Constructor.
     */
    public InputCellPreferencesPane() {
        super(InputCellPreferences.instance(), Messages.getString("InputCellPreferencesPane_Title"));
    }
}
