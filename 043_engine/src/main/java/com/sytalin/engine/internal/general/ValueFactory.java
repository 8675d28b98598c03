/*
 * Singleton factory, reached through instance(), for the concrete empty, error, string and number
 * values nested here; each holds a property set and one int of packed flags. Most create methods
 * normalise their input first. Null or empty text becomes an empty value, and NaN or infinite
 * numbers become a "#NUM!" error. An empty value with no flags, and with no properties where they
 * are given, is the one shared cEmptyValue. createByParsing turns typed text into a value, and the
 * createValue(QValue...) overloads copy any value by kind.
 */
package com.sytalin.engine.internal.general;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.iapi.EngineUtilities;
import com.sytalin.engine.iapi.QInternalValueFactory;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.property.IHasProperties;
import com.dornelix.general.core.api.value.XDateTime;
import com.dornelix.general.core.iapi.numberformat.InputParser;

public class ValueFactory implements QInternalValueFactory {

    public static ValueFactory instance() {
        return cInstance;
    }
	
    /**
     * Private, so only this class creates the instance held in cInstance.
     */
    private ValueFactory() {
    }

    /**
     * Empty text gives the empty value. Text that opens with a quote but doesn't close with one
     * becomes the text after the quote, so "'123" is the string "123". Anything else goes to
     * InputParser with the format's input format, and a failed parse keeps the whole text as a
     * string; any exception does the same. Values are built through
     * QInternalValueFactory.cInstance rather than this object.
     */
    public QValue createByParsing(String source, INumberFormat nf, InputParser.NumberFormatPair toReturn) {
        QValue v = null;
        try {
            if (source.length() == 0)
                v = QInternalValueFactory.cEmptyValue;
            else {
                int stroff = 0;
                int strlen = source.length();
                // A leading quote without a closing one forces a string value
                if (strlen > 0 && source.charAt(stroff) == '\'' && source.charAt(strlen - 1) != '\'')
                    v = QInternalValueFactory.cInstance.createStringValue(source.substring(stroff + 1));
                else {
                    InputParser p = InputParser.instance();
                    InputParser.NumberFormatPair r = p.parse(source, nf == null ? null : nf.getInputNumberFormat());
                    if (r == null)
                        v = QInternalValueFactory.cInstance.createStringValue(source);
                    else
                        v = QInternalValueFactory.cInstance.createNumberValue(r.number);
                    // toReturn is filled only after a successful parse, so on a string result it
                    // keeps what it held.
                    if (toReturn != null && r != null)
                        toReturn.fillFrom(r);
                }
            }
        }
        catch (Exception e) {
            v = QInternalValueFactory.cInstance.createStringValue(source);
        }
        return v;
    }

    /**
     * Callers can't count on a distinct object: without flags they get the shared instance.
     */
    public Value createEmptyValue(boolean flag1, boolean flag2) {
        return !flag1 && !flag2 ? cEmptyValue : ((Value) (new EmptyValue(null, EngineUtilities.getFlags(flag1, flag2))));
    }

    public Value createEmptyValue(IHasProperties properties, boolean flag1, boolean flag2) {
        // The shared instance is used only when there are no flags and the property set is null or
        // reports no properties.
        return (properties == null || !properties.hasProperties()) && !flag1 && !flag2 ? cEmptyValue : ((Value) (new EmptyValue(properties, EngineUtilities.getFlags(flag1, flag2))));
    }

    public Value createErrorValue(String error) {
        return new ErrorValue(error, null, 0);
    }

    public Value createErrorValue(String value, boolean flag1, boolean flag2) {
        return new ErrorValue(value, null, EngineUtilities.getFlags(flag1, flag2));
    }

    public Value createErrorValue(String value, IHasProperties properties, boolean flag1, boolean flag2) {
        return new ErrorValue(value, properties, EngineUtilities.getFlags(flag1, flag2));
    }

    public Value createValue(double v) {
        return createNumberValue(v, null, false, false);
    }

    /**
     * NaN or infinite input becomes the "#NUM!" error, so numbers built here never hold either.
     */
    public Value createNumberValue(double v) {
        if (isNotANumber(v))
            return createErrorValue("#NUM!", null, false, false);
        else
            return new NumberValue(v, null, 0);
    }

    public Value createNumberValue(double v, boolean flag1, boolean flag2) {
        if (isNotANumber(v))
            return createErrorValue("#NUM!", null, flag1, flag2);
        else
            return new NumberValue(v, null, EngineUtilities.getFlags(flag1, flag2));
    }

    public Value createNumberValue(double v, IHasProperties properties, boolean flag1, boolean flag2) {
        if (isNotANumber(v))
            return createErrorValue("#NUM!", properties, flag1, flag2);
        else
            return new NumberValue(v, properties, EngineUtilities.getFlags(flag1, flag2));
    }

    /**
     * These values hold no dates, so a date becomes its serial number.
     */
    public Value createDateValue(XDateTime date) {
        // Passing through createNumberValue means a date whose number is NaN or infinite yields
        // "#NUM!".
        return createNumberValue(date.getNumberValue());
    }

    public Value createValue(String s) {
        return createStringValue(s);
    }

    public Value createStringValue(String s) {
        // Null and empty text give the shared empty value, so a string value built here never
        // holds empty text.
        if (s == null || s.length() == 0)
            return cEmptyValue;
        else
            return new StringValue(s, null, 0);
    }

    public Value createStringValue(String s, boolean flag1, boolean flag2) {
        // Empty text keeps its flags by becoming a flagged empty value.
        if (s == null || s.length() == 0)
            return createEmptyValue(flag1, flag2);
        else
            return new StringValue(s, null, EngineUtilities.getFlags(flag1, flag2));
    }

    public Value createStringValue(String s, IHasProperties properties, boolean flag1, boolean flag2) {
        if (s == null || s.length() == 0)
            return createEmptyValue(properties, flag1, flag2);
        else
            return new StringValue(s, properties, EngineUtilities.getFlags(flag1, flag2));
    }

    protected static boolean isNotANumber(double value) {
        return Double.isNaN(value) || Double.isInfinite(value);
    }
	
    /**
     * Shared constants with flags 0 and no properties; cZero is the same object as cFalse.
     */
    public static final Value cTrue = new NumberValue(1.0D, null, 0);

    public static final Value cFalse = new NumberValue(0.0D, null, 0);

    public static final Value cEmptyValue = new EmptyValue(null, 0);

    public static final Value cZero;

    private static final ValueFactory cInstance = new ValueFactory();

    static { 
        cZero = cFalse;
    }
	
    private static abstract class ConcreteValue extends Value {

        public IHasProperties getProperties() {
            return properties;
        }

        protected ConcreteValue(IHasProperties props) {
            // A null property set becomes IHasProperties.cNoProperties, so getProperties never
            // returns null.
            properties = props != null ? props : IHasProperties.cNoProperties;
        }

        final IHasProperties properties;
    }
	
    protected static abstract class FlaggedValue extends ConcreteValue {

        /**
         * Both flags are packed into this int by EngineUtilities.getFlags and read back with
         * EngineUtilities.flag1 and flag2.
         */
        public int getFlags() {
            return flags;
        }

        public boolean getFlag1() {
            return EngineUtilities.flag1(flags);
        }

        public boolean getFlag2() {
            return EngineUtilities.flag2(flags);
        }

        protected FlaggedValue(IHasProperties properties, int eflags) {
            super(properties);
            flags = eflags;
        }

        int flags;
    }
	
    /**
     * Holds no text and reports 0.0 as its number; only isEmpty answers true.
     */
    private static class EmptyValue extends FlaggedValue {

        public boolean isEmpty() {
            return true;
        }

        public boolean isError() {
            return false;
        }

        public boolean isString() {
            return false;
        }

        public boolean isNumber() {
            return false;
        }

        public String getErrorValue() {
            return null;
        }

        public double getNumberValue() {
            return 0.0D;
        }

        public String getStringValue() {
            return null;
        }

        public Type getType() {
            return Type.Empty;
        }

        public EmptyValue(IHasProperties properties, int eflags) {
            super(properties, eflags);
        }
    }
	
    /**
     * As in each value kind here, exactly one type test is true, and the getters of other kinds
     * give null or 0.0.
     */
    protected static class StringValue extends FlaggedValue {
		
        private StringValue(String s, IHasProperties properties, int flags) {
            super(properties, flags);
            value = s;
        }

        public boolean isEmpty() {
            return false;
        }

        public boolean isError() {
            return false;
        }

        public boolean isString() {
            return true;
        }

        public boolean isNumber() {
            return false;
        }

        public String getErrorValue() {
            return null;
        }

        public double getNumberValue() {
            return 0.0D;
        }

        public String getStringValue() {
            return value;
        }

        public Type getType() {
            return Type.String;
        }

        String value;
    }
	
    protected static class NumberValue extends FlaggedValue {

        public boolean isEmpty() {
            return false;
        }

        public boolean isError() {
            return false;
        }

        public boolean isString() {
            return false;
        }

        public boolean isNumber() {
            return true;
        }

        public String getErrorValue() {
            return null;
        }

        public double getNumberValue() {
            return value;
        }

        public Type getType() {
            return Type.Number;
        }

        public String getStringValue() {
            return null;
        }

        double value;

        NumberValue(double value, IHasProperties properties, int flags) {
            super(properties, flags);
            this.value = value;
        }
    }
	
    protected static class ErrorValue extends FlaggedValue {

        public boolean isEmpty() {
            return false;
        }

        public boolean isError() {
            return true;
        }

        public boolean isString() {
            return false;
        }

        public boolean isNumber() {
            return false;
        }

        public String getErrorValue() {
            return value;
        }

        public double getNumberValue() {
            return 0.0D;
        }

        public String getStringValue() {
            return null;
        }

        public Type getType() {
            return Type.Error;
        }

        String value;

        ErrorValue(String value, IHasProperties properties, int flags) {
            super(properties, flags);
            this.value = value;
        }
    }
	
    /**
     * Copies by kind, testing empty, string, number and error in that order. It goes through the
     * normalising create methods, so a copied NaN number becomes "#NUM!". A value that answers
     * none of the tests throws.
     */
    public Value createValue(QValue v, IHasProperties properties, boolean flag1, boolean flag2) {
        if (v.isEmpty())
            return createEmptyValue(properties, flag1, flag2);
        if (v.isString())
            return createStringValue(v.getStringValue(), properties, flag1, flag2);
        if (v.isNumber())
            return createNumberValue(v.getNumberValue(), properties, flag1, flag2);
        if (v.isError())
            return createErrorValue(v.getErrorValue(), properties, flag1, flag2);
        else
            throw new IllegalStateException(Messages.getString("ValueFactory0"));
    }

    public Value createValue(QValue v, boolean flag1, boolean flag2) {
        return createValue(v, v.getProperties(), flag1, flag2);
    }

    /**
     * Keeps the source's properties and both flags.
     */
    public Value createValue(QValue v) {
        return createValue(v, v.getProperties(), v.getFlag1(), v.getFlag2());
    }

}
