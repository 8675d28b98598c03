/*
 * Edits a Double property through an editable combo box whose entries are Zoom delegates,
 * converting between the stored number and the delegate in both directions. Text typed into the
 * box goes through ZoomConverter, which reads it as a percentage. The inspector action is given
 * the zoom options from ZoomAction.
 */
package com.dornelix.general.ui.iapi.property;

import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.iapi.widgets.ComboBox;
import com.dornelix.general.ui.iapi.widgets.ValueConverter;
import com.dornelix.general.ui.internal.actions.ZoomAction;

import java.text.DecimalFormat;
import java.text.ParseException;

public class ScalePropertyEditor extends AbstractPropertyEditor<Double, Zoom> {
    public static class ZoomConverter implements ValueConverter<Zoom>
    {
        /**
         * Returns a Zoom as it is, and reads any other non-null value from its string form; null
         * or unparseable input yields null.
         */
        public Zoom convert(Object value)
        {
            Zoom retValue = null;

            if ( value instanceof Zoom ) {
                retValue = (Zoom)value;
            }
            else if ( value != null ) {
                String string = value.toString();
                if ( string.indexOf('%') >= 0 ) {
                    try {
                        // The "0%" pattern reads the percent suffix as a divide by 100, so "150%"
                        // parses to 1.5.
                        final Number number = cFormat.parse(value.toString());
                        retValue = new Zoom(number.doubleValue());
                    }
                    catch (final ParseException ex) {
                    }// swallow..
                }
                else {
                    // Plain number, taken as a percentage
                    try {
                        double d = Double.parseDouble(string);
                        // Matches the percent branch, so "150" also becomes 1.5.
                        d /= 100;

                        retValue = new Zoom(d);
                    }
                    catch (final NumberFormatException ex) {
                    }
                }
            }

            return retValue;
        }
    }

    @SuppressWarnings("unchecked")
    public ScalePropertyEditor()
    {
        super(new ComboBox<Zoom>(null, false, true, false));

        ComboBox<Zoom> combo = (ComboBox<Zoom>)widget;
        combo.setValueConverter(new ZoomConverter());
        combo.setEditable(true);
    }

    protected AbstractInspectorAction<Zoom> createAction()
    {
        AbstractInspectorAction<Zoom> action = super.createAction();
        action.setCurrentOptions(ZoomAction.cOptions);
        return action;
    }

    protected Zoom getDelegateForValue(Object value)
    {
        // Only numbers become a Zoom; any other value, null included, gives no delegate.
        if ( value instanceof Number ) {
            return new Zoom(((Number)value).doubleValue());
        }
        return null;
    }

    protected Double getValueFromDelegate(Zoom delegate)
    {
        if ( delegate != null ) {
            return delegate.doubleValue();
        }

        return null;
    }

    private static final DecimalFormat cFormat = new DecimalFormat("0%");
}
