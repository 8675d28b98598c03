/*
 * Long field based on NumberTextField with scientific notation turned off; parse gives null for
 * any text Long.parseLong rejects, such as an empty string, "1.5" or values beyond the long range.
 */
package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;

public class LongTextField extends NumberTextField<Long> {

    public LongTextField(Long initialValue, AbstractInspectorAction<Long> action, int digits, boolean actionEveryKeyStroke) {
        super(initialValue, action, digits, actionEveryKeyStroke);
    }

    @Override
    protected boolean isAllowScientficFormat() {
        return false;
    }

    @Override
    public Long parse(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

}
