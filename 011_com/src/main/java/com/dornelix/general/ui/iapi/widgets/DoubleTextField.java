/*
 * Turns text typed into a number field into a Double. It tries the inherited locale-aware format
 * first and Java's own number syntax second, so input in either form is accepted.
 */
package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;

import java.text.ParseException;

/**
 * A text field that parses and formats based on the current
 * locale.
 */

public class DoubleTextField extends NumberTextField<Double> {
    
    public DoubleTextField(Double initialValue, AbstractInspectorAction<Double> action, int digits,
            boolean actionEveryKeyStroke) {
        super(initialValue, action, digits, actionEveryKeyStroke);
    }
    
    public Double parse(String text) {
        Double value = null;
        try {            
            // Only a ParseException from the locale format leads to the fallback. If
            // Double.parseDouble also rejects the text, the result is null rather than an
            // exception.
            value = decimalFormat.parse(text).doubleValue();
        } catch (ParseException e) {
            try {            
                value = Double.parseDouble(text);
            } catch (NumberFormatException nfe) {
                value = null;
            }
        }
        return value;
    }
    
}
