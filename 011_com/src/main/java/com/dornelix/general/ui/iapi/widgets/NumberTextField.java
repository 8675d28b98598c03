/*
 * Abstract text field for numbers that formats values with NumberFieldFormat and leaves parsing to
 * subclasses. Values with magnitude of at least 10,000,000, or nonzero values below 0.001, use
 * scientific notation when the subclass allows it. All other values use decimalFormat, whose
 * fraction digits come from the constructor's digits argument.
 */
package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

public abstract class NumberTextField<T extends Number> extends TextField<T> {

    private class NumberFieldFormat extends  Format {

        NumberFieldFormat(int digits) {
            if (digits > 0 && digits <= 10) {
                // E.g. digits 3 gives "0.###", at most three fraction digits; digits 0 gives "0",
                // and values outside 0 to 10 allow ten.
                decimalFormat = new DecimalFormat("0.##########".substring(0, digits + 2));
            } else if(digits == 0) {
                decimalFormat = new DecimalFormat("0");
            } else {
                decimalFormat = new DecimalFormat("0.##########");
            }
        }

        @Override
        public T parseObject(String source, ParsePosition pos) {
            // Marks the whole string as consumed and returns the subclass result, which may be
            // null.
            pos.setIndex(source.length());
            return parse(source);
        }

        @Override
        public StringBuffer format(Object newValue, StringBuffer buf,
                FieldPosition pos) {
            if (newValue instanceof String) {
                buf.append((String)newValue);
            } else if (newValue instanceof Number) {
                double num = ((Number) newValue).doubleValue();
                // E.g. 12345678 formats as "1.235E07" and 0.0005 as "5.0E-04", while 1234.5 uses
                // the decimal pattern.
                if (isAllowScientficFormat() && (Math.abs(num)>=10000000 || (Math.abs(num)<0.001 && num != 0.0)))
                    sScientificFormat.format(newValue, buf, pos);
                else
                    decimalFormat.format(newValue, buf, pos);
            } else {
                buf.append("");
            }
            return buf;
        }
    }

    private static final DecimalFormat sScientificFormat = new DecimalFormat("0.0##E00");
    DecimalFormat decimalFormat;

    public NumberTextField(T initialValue, AbstractInspectorAction<T> action, int digits, boolean actionEveryKeyStroke) {
        super(action, actionEveryKeyStroke);
        setValue(initialValue);
        setFormat(new NumberFieldFormat(digits));
    }

    public abstract T parse(String text);

    protected boolean isAllowScientficFormat() {
        return true;
    }
}
