/*
 * Edits an Integer property with a SlidingNumberPicker, which configure sets up from a map of
 * options. The options give the range model's value, extent, min and max, and choose whether the
 * text shows a percentage through IntegerPercentFormatter or a plain integer.
 */
package com.dornelix.general.ui.iapi.property;

import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.iapi.widgets.SlidingNumberPicker;

import java.text.FieldPosition;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Map;

import javax.swing.DefaultBoundedRangeModel;

public class SlidingNumericValueEditor extends AbstractValueBasedPropertyEditor<Integer>
{
    public SlidingNumericValueEditor()
    {
        // Field initializers run before this body, so the picker already exists when it is handed
        // to setWidget.
        setWidget(widget);
    }

    public void configure(Map<String, Object> map)
    {
        // Absent keys fall back to value 0, extent 0, min 0 and max 100, which gives a 0..100
        // range.
        Integer value = ObjectUtilities.getIntegerValue(map.get(sRangeValueKey), Integer.valueOf(0));
        Integer extent = ObjectUtilities.getIntegerValue ( map.get(sRangeExtentKey), Integer.valueOf(0));
        Integer min = ObjectUtilities.getIntegerValue(map.get(sRangeMinKey), Integer.valueOf(0));
        Integer max = ObjectUtilities.getIntegerValue(map.get(sRangeMaxKey), Integer.valueOf(100));
        boolean percent = ObjectUtilities.getBooleanValue(map.get(sPercentKey), Boolean.FALSE);

        // DefaultBoundedRangeModel throws IllegalArgumentException unless min <= value <= value +
        // extent <= max, so inconsistent map values fail here.
        widget.setSliderRangeModel(new DefaultBoundedRangeModel(value.intValue(), extent.intValue(),
                min.intValue(), max.intValue()));

        Format format = null;
        if ( percent ) {
            format = new IntegerPercentFormatter();
        }
        else {
            format = NumberFormat.getIntegerInstance();
        }
        widget.setTextFormat ( format );
    }

    private static final String sRangeValueKey = "value";
    private static final String sRangeExtentKey = "extent";
    private static final String sRangeMinKey = "min";
    private static final String sRangeMaxKey = "max";
    private static final String sPercentKey = "percent";

    private SlidingNumberPicker widget = new SlidingNumberPicker();

    /**
     * Shows integers with a trailing percent sign and reads them back without scaling, so 42
     * becomes "42%" and not 0.42.
     */
    public static class IntegerPercentFormatter extends Format
    {
        @Override
        public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos)
        {
            if ( toAppendTo == null ) {
                throw new NullPointerException("Target buffer cannot be null.");
            }
            if ( pos == null ) {
                throw new NullPointerException("Position cannot be null");
            }

            // An object that converts to no Integer is rejected with IllegalArgumentException
            // instead of being written.
            Integer intValue = ObjectUtilities.getIntegerValue(obj);
            if ( intValue == null ) {
                throw new IllegalArgumentException("Cannot parse object: " + obj.toString());
            }

            return toAppendTo.append(intValue.toString()).append('%');
        }

        @Override
        public Object parseObject(String source, ParsePosition pos)
        {
            if ( pos == null ) {
                throw new NullPointerException("Position cannot be null.");
            }

            // With a '%', the digits are taken from the parse position up to the sign, so "25%" at
            // index 0 gives "25" and leaves the index at 3; without one, the whole string is
            // parsed and the index moves to its length.
            int percentSignIndex = source.indexOf('%');

            if ( percentSignIndex >= 0 )
                source = source.substring(pos.getIndex(), percentSignIndex);

            try {
                Integer value = Integer.parseInt(source);

                if ( percentSignIndex >= 0 )
                    pos.setIndex(percentSignIndex + 1);
                else
                    pos.setIndex(source.length());

                return value;
            }
            catch ( NumberFormatException ex ) {
                // The index stays where it was, so Format.parseObject(String) throws
                // ParseException for a parse begun at index 0; text such as "25 %" also fails,
                // since Integer.parseInt accepts no spaces.
                pos.setErrorIndex(pos.getIndex());
                return null;
            }
        }
    }
}
