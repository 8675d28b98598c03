/*
 * Turns text typed into a number field into a Float. It tries the inherited locale-aware format
 * first and Java's own number syntax second.
 */
package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;

import java.text.ParseException;

/**
 * A text field that parses and formats based on the current
 * locale.
 */

public class FloatTextField extends NumberTextField<Float> {
    
    public FloatTextField(Float initialValue, AbstractInspectorAction<Float> action, int digits,
            boolean actionEveryKeyStroke) {
        super(initialValue, action, digits, actionEveryKeyStroke);
    }
    
    public Float parse(String text) {
        Float value = null;
        try {            
            // floatValue rounds the parsed number to float precision, so 0.1 becomes the nearest
            // float, 0.1f.
            value = decimalFormat.parse(text).floatValue();
        } catch (ParseException e) {
            // Only a ParseException leads to Float.parseFloat. Text that this parse rejects too
            // gives null.
            try {            
                value = Float.parseFloat(text);
            } catch (NumberFormatException nfe) {
                value = null;
            }
        }
        return value;
    }
    
}
