/*
 * Implements the formula engine's text functions, one nested class per function, each naming
 * itself through getName and declaring its argument types. Classes that extend TextFunctions or
 * Function override evaluate: they receive one QValueList per argument, add one value to the
 * supplied result list and return that list. Classes that extend UnaryFunction or BinaryFunction
 * override op and return a QValue for their operands. Most functions pass errors through, turn
 * badly typed input into a "#VALUE!" error and only then build their text. The static helpers
 * appendStringRepresentation, concat, matchAny and matchCharacters are shared by Concatenate,
 * InfixConcatenate and Search; Dollar, Text, Upper, Lower and TextValue read the model locale in
 * register, so register must run before they evaluate.
 */
package com.sytalin.engine.internal.functions;

import com.sytalin.engine.api.QExpressionContext;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.iapi.QInternalModel;
import com.sytalin.engine.internal.formula.Function;
import com.sytalin.engine.internal.value.ValueFactory;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;
import com.dornelix.general.core.iapi.math.SubxMath;
import com.dornelix.general.core.iapi.numberformat.InputParser;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Base for nested functions that return a single value: every subclass inherits the cValue return
 * type unless it overrides it, and still supplies its own name, argument types and evaluate.
 */
public abstract class TextFunctions extends Function {
    public FunctionParameterType getReturnType() {
        return FunctionParameterType.cValue;
    }

    /**
     * Turns a numeric code into a one-character string; only the first value of the single
     * argument list is read.
     */
    public static class CharacterFunction extends TextFunctions {
        public static String cDescription = Messages.getString("TextFunctions0"); //$NON-NLS-1$

        /**
         * One required value argument.
         */
        static final FunctionParameterType cTypes[] = {FunctionParameterType.cValue};

        public static final String cName = "char"; //$NON-NLS-1$
        public String getName() {return cName;}
        public String getDescription() {return cDescription;}

        public FunctionParameterType[] getArgumentTypes() { return cTypes;  }

        public String[] getArgumentNames() { return FunctionConstants.charArgDescription; }

        public String getSampleMatrix() {return "NumberConvert";} //$NON-NLS-1$

        public QValueList evaluate(QValueList[] argumentValues, QValueList resultValueList) {
            // An error is passed on by wrapping it through createValue, before any type or range
            // check.
            QValue theValue = argumentValues[0].getFirstValue();
            if (theValue.isError()) {
                resultValueList.addValue(ValueFactory.instance().createValue(theValue));
                return resultValueList;
            }
            // Only numbers in the half-open range [1, 256) are accepted; strings, 0, negative
            // numbers and 256 upward all give #VALUE!.
            if (!theValue.isNumber() || theValue.getNumberValue() < 1
                || theValue.getNumberValue() >= 256) {
                  resultValueList.addValue(ValueFactory.instance().createErrorValue("#VALUE!")); //$NON-NLS-1$
                  return resultValueList;
            }
            // The double is truncated by the int cast before the char cast, so 65.9 becomes code
            // 65 and the result is "A".
            QValue result = ValueFactory.instance().createValue(Character.toString((char)(int)theValue.getNumberValue()));
            resultValueList.addValue(result);
            return resultValueList;
        }
    }


    /**
     * Removes control characters from a string value.
     */
    public static class Clean extends UnaryFunction {
        public static String cDescription = Messages.getString("TextFunctions3"); //$NON-NLS-1$

        public static final String cName = "clean"; //$NON-NLS-1$
        public String getName() {return cName;}
        public String getDescription() {return cDescription;}

        public String[] getArgumentNames() { return FunctionConstants.cleanArgDescription; }

        public String getSampleMatrix() {return "Basic";} //$NON-NLS-1$

        protected QValue op(QValue text) {
            // Values that are not strings, numbers and errors alike, come back unchanged.
            if (!text.isString()) return text;
            StringBuffer buf = new StringBuffer();
            String textString = text.getStringValue();
            for(int i = 0; i < textString.length(); i++) {
                char c = textString.charAt(i);
                // Character.getType reports CONTROL for characters of the Cc category, such as
                // tab, newline and NUL; only those are dropped and every other character, spaces
                // included, is kept. Example: "a\tb" becomes "ab".
                int type = Character.getType(c);
                if (type != Character.CONTROL) buf.append(c);
            }
            return ValueFactory.instance().createValue(buf.toString());
        }
    }

    /**
     * Returns the numeric code of the first character of its operand.
     */
    public static class Code extends UnaryFunction {
        public static String cDescription = Messages.getString("TextFunctions6"); //$NON-NLS-1$

        public static final String cName = "code"; //$NON-NLS-1$
        public String getName() {return cName;}
        public String getDescription() {return cDescription;}

        public String[] getArgumentNames() { return FunctionConstants.codeArgDescription; }

        public String getSampleMatrix() {return "StringConvert";} //$NON-NLS-1$

        protected QValue op(QValue text) {
            int character = 0;
            // Errors pass through; an empty value has no first character and is reported as
            // #VALUE!.
            if (text.isError()) return text;
            if (text.isEmpty()) return ValueFactory.instance().createErrorValue("#VALUE!"); //$NON-NLS-1$
            // Works on getStringRepresentation, so values that are not strings use the first
            // character of their representation; the result is the UTF-16 code unit of that
            // character, so "Apple" gives 65.
            character = text.getStringRepresentation().charAt(0);
            return ValueFactory.instance().createValue( character );
        }
    }


    /**
     * Joins the text of all its arguments into one string.
     */
    public static class Concatenate extends TextFunctions {
        public static String cDescription = Messages.getString("TextFunctions9"); //$NON-NLS-1$

        /**
         * Two required values followed by a cRepeat entry; neither evaluate nor concat assumes a
         * fixed count, both loop over every list they are given.
         */
        static final FunctionParameterType cTypes[] = {FunctionParameterType.cValue, FunctionParameterType.cValue, FunctionParameterType.cRepeat};

        public static final String cName = "concatenate"; //$NON-NLS-1$
        public String getName() {return cName;}
        public String getDescription() {return cDescription;}

        public FunctionParameterType[] getArgumentTypes() {return cTypes;}

        public String[] getArgumentNames() {return FunctionConstants.concatenateArgDescription;}

        public String getSampleMatrix() {return "Basic";} //$NON-NLS-1$

        public QValueList evaluate(QValueList[] argumentValues, QValueList resultValueList) {
            QValue errorValue;

            // errorInArguments is consulted first, so an error among the arguments becomes the
            // result; concat checks each argument again, which covers callers that invoke concat
            // directly.
            errorValue = errorInArguments(argumentValues);
            if (errorValue != null ) {
                resultValueList.addValue(ValueFactory.instance().createValue(errorValue));
            } else {
                resultValueList.addValue(concat(argumentValues));
            }
            return resultValueList;
        }
    }

    /**
     * Appends a value as text: errors as their error value, strings unchanged, numbers through the
     * standard number format; a value of any other type appends nothing.
     */
    static void appendStringRepresentation(StringBuffer buffer, QValue value) {
        // The format is looked up on each call for the JVM default locale, not for a model locale,
        // so numbers joined here follow the default locale.
        XStandardNumberFormat sDefaultFormat =
            XStandardNumberFormat.cFactory.getDefaultFormat(Locale.getDefault());

        QValue.Type type = value.getType();
        if (type == QValue.Type.Error) {
            buffer.append( value.getErrorValue() );
        } else
        if (type == QValue.Type.String) {
            buffer.append( value.getStringValue() );
        } else
        if (type == QValue.Type.Number) {
            double number = value.getNumberValue();
            String text = sDefaultFormat.format(number);
            buffer.append(text);
        }
    }

    /**
     * Builds one string from the first value of each argument list, in order; empty lists are
     * skipped, and the first error met stops the loop and is returned in place of the partial
     * text. Example: lists ["a"], [], ["b"] give "ab".
     */
    public static QValue concat(QValueList[] argumentValues) {
        QValue theValue;
        StringBuffer sb = new StringBuffer();
        for (QValueList element : argumentValues) {
            if (element.size() > 0) {
                theValue = element.getFirstValue();
                if (theValue.isError()) {
                   return ValueFactory.instance().createValue(theValue);
                }
                appendStringRepresentation(sb, theValue);
            }
        }
        return ValueFactory.instance().createValue(sb.toString());
    }

    /**
     * The infix & operator, taking two operands; unlike concat it does not stop on errors, and an
     * error operand contributes its error value as text through appendStringRepresentation.
     */
    public static class InfixConcatenate extends BinaryFunction {
        public static String cDescription = Messages.getString("TextFunctions12"); //$NON-NLS-1$

        public static final String cName = "&"; //$NON-NLS-1$
        public String getName() {return cName;}
        public String getDescription() {return cDescription;}

        public boolean isInfix() {return true;}

        /**
         * Hands out a new instance for each copy.
         */
        public Function copyFunction() {return new InfixConcatenate();}

        protected QValue op(QValue arg1, QValue arg2) {
            StringBuffer buffer = new StringBuffer();
            appendStringRepresentation(buffer, arg1);
            appendStringRepresentation(buffer, arg2);
            // substring(0) copies the whole buffer into a String.
            return ValueFactory.instance().createValue(buffer.substring(0));
        }
    }


    /**
     * Formats a number as currency in the model locale, with a count of decimal places that
     * defaults to 2.
     */
    public static class Dollar extends TextFunctions {
        public static String cDescription = Messages.getString("TextFunctions14"); //$NON-NLS-1$

        /**
         * The number is required; the places argument is optional.
         */
        static final FunctionParameterType cTypes[] = {FunctionParameterType.cValue, FunctionParameterType.cOptionalValue};

        public static final String cName = "dollar"; //$NON-NLS-1$
        public String getName() {return cName;}
        public String getDescription() {return cDescription;}

        public FunctionParameterType[] getArgumentTypes() {return cTypes;}

        public String[] getArgumentNames() {return FunctionConstants.dollarArgDescription;}

        public String getSampleMatrix() {return "NumberConvert";} //$NON-NLS-1$

        /**
         * The new instance has no locale until register is called on it.
         */
        public Function copyFunction() {return new Dollar();}

        /**
         * Set by register from the model of the owning formula and read by evaluate, so register
         * has to run first.
         */
        private Locale locale;

        /**
         * Runs the base registration, then casts the model to QInternalModel to read its locale;
         * the cast requires the model to be of that type.
         */
        public void register(QExpressionContext formula) {
            super.register(formula);
            locale = ((QInternalModel)formula.getModel()).getLocale();
        }

        public QValueList evaluate(QValueList[] argumentValues, QValueList resultValueList) {
            QValue num = argumentValues[0].getFirstValue();
            int places = 2;
            // An absent list or an empty first value keeps 2 places; places are checked before
            // num, so a non-number places argument yields #VALUE! even when num is itself an
            // error.
            if (argumentValues[1].size() > 0 && !argumentValues[1].getFirstValue().isEmpty()) {
                if (!argumentValues[1].getFirstValue().isNumber()) {
                    resultValueList.addValue(ValueFactory.instance().createErrorValue("#VALUE!")); //$NON-NLS-1$
                    return resultValueList;
                }
                // A fractional count is truncated toward zero, so 1.9 places means 1.
                places = (int)argumentValues[1].getFirstValue().getNumberValue();
            }
            if (num.isError()) {
                resultValueList.addValue(ValueFactory.instance().createValue(num));
                return resultValueList;
            }
            if (!num.isNumber()) {
                resultValueList.addValue(ValueFactory.instance().createErrorValue("#VALUE!")); //$NON-NLS-1$
                return resultValueList;
            }
            // getCurrencyInstance supplies the locale's currency symbol and grouping; the fraction
            // digits are then overridden from places.
            NumberFormat format = NumberFormat.getCurrencyInstance(locale);
            double number = num.getNumberValue();
            // The number is rounded by SubxMath.round with the same places count before it reaches
            // the formatter.
            number = SubxMath.round(number, places);
            // Positive places fix the fraction digits exactly, so 2.5 with places 3 prints three
            // fraction digits, "500"; for zero or negative places only the maximum is set to 0,
            // and NumberFormat lowers the minimum to match, so no fraction is shown.
            if ( places > 0 ) {
                format.setMaximumFractionDigits(places);
                format.setMinimumFractionDigits(places);
            } else {
                format.setMaximumFractionDigits(0);
            }
            String dollar = format.format(number);

            resultValueList.addValue(ValueFactory.instance().createValue(dollar));
            return resultValueList;
        }
    }


    /**
     * Compares two operands as text, case-sensitively, giving cTrue or cFalse.
     */
    public static class Exact extends BinaryFunction {
        public static String cDescription = Messages.getString("TextFunctions17"); //$NON-NLS-1$

        public static final String cName = "exact"; //$NON-NLS-1$
        public String getName() {return cName;}
        public String getDescription() {return cDescription;}

        public String[] getArgumentNames() {return FunctionConstants.exactArgDescription;}

        public String getSampleMatrix() {return "Basic";} //$NON-NLS-1$

        protected QValue op(QValue arg1, QValue arg2) {
            // When both operands are errors the first one is returned.
            if (arg1.isError() || arg2.isError()) {
                return ValueFactory.instance().createValue(arg1.isError() ? arg1 : arg2);
            }
            String s1;
            // Whole numbers are written without a fraction, so 3.0 becomes "3" rather than "3.0";
            // other numbers use Double.toString, so 2.5 becomes "2.5".
            if (arg1.isNumber()) {
                double num = arg1.getNumberValue();
                // num == Math.round(num) tests whether the value is integral; Math.round yields a
                // long that is widened back to double for the comparison.
                if (num == Math.round(num) ) {
                    s1 = Long.toString((long)num);
                } else {
                    s1 = Double.toString(num);
                }
            }
            else {
                s1 = arg1.getStringRepresentation();
            }
            String s2;
            // The second operand is converted by the same rule as the first.
            if (arg2.isNumber()) {
                double num = arg2.getNumberValue();
                if (num == Math.round(num) ) {
                    s2 = Long.toString(((long)num));
                } else {
                    s2 = Double.toString(num);
                }
            }
            else {
                s2 = arg2.getStringRepresentation();
            }
            // A null representation on either side gives #VALUE! instead of a comparison.
            if ((s1 == null) || (s2 == null)) {
                return ValueFactory.instance().createErrorValue("#VALUE!"); //$NON-NLS-1$
            }
            // String.equals is case-sensitive, so "A" and "a" give cFalse.
            if (s1.equals(s2)) {
                return ValueFactory.cTrue;
            }
            return ValueFactory.cFalse;
        }
    }


    /**
     * Finds one text inside another, case-sensitively and without wildcards, returning a 1-based
     * position.
     */
    public static class Find extends TextFunctions {
        public static String cDescription = Messages.getString("TextFunctions20"); //$NON-NLS-1$

        /**
         * Text to find, text to search in, and an optional 1-based start position.
         */
        static final FunctionParameterType cTypes[] = {FunctionParameterType.cValue, FunctionParameterType.cValue, FunctionParameterType.cOptionalValue};

        public static final String cName = "find"; //$NON-NLS-1$
        public String getName() {return cName;}
        public String getDescription() {return cDescription;}

        public FunctionParameterType[] getArgumentTypes() {return cTypes;}

        public String[] getArgumentNames() {return FunctionConstants.findArgDescription;}

        public String getSampleMatrix() {return "StringConvert";} //$NON-NLS-1$

        public QValueList evaluate(QValueList[] argumentValues, QValueList resultValueList) {
            QValue srcText, dstText, val;
            int startFrom = 0;
            String srcString, dstString;
            int index;

            // An error in any argument, the start position included, becomes the result.
            QValue errorValue = errorInArguments(argumentValues);
            if (errorValue != null ) {
                resultValueList.addValue(ValueFactory.instance().createValue(errorValue));
                return resultValueList;
            }
            srcText = argumentValues[0].getFirstValue();
            dstText = argumentValues[1].getFirstValue();
            // A start that is present but not a number is ignored and the search begins at the
            // first character; a number is truncated and then reduced by 1 to a 0-based index.
            if (argumentValues[2].size() > 0 && !argumentValues[2].getFirstValue().isEmpty()) {
                val = argumentValues[2].getFirstValue();
                if (val.isNumber()) startFrom = (int)val.getNumberValue() - 1;
            }
            srcString = srcText.getStringRepresentation();
            dstString = dstText.getStringRepresentation();
            // The start must lie inside the searched text; as 0 >= 0, searching in empty text
            // always gives #VALUE!, and a start argument of 0 or less gives a negative index and
            // #VALUE! too.
            if (dstString == null || srcString == null || startFrom < 0 || startFrom >= dstString.length()) {
                resultValueList.addValue(ValueFactory.instance().createErrorValue("#VALUE!")); //$NON-NLS-1$
                return resultValueList;
            }
            // indexOf compares characters literally. Example: finding "b" in "abcb" from start 3
            // searches from index 2, finds index 3 and returns 4; without a start it returns 2.
            index = dstString.indexOf(srcString, startFrom);
            if (index < 0) {
                resultValueList.addValue(ValueFactory.instance().createErrorValue("#VALUE!")); //$NON-NLS-1$
            } else {
                resultValueList.addValue(ValueFactory.instance().createValue(index + 1));
            }
            return resultValueList;
        }
    }


    /**
     * Formats a number with a fixed count of decimals, with grouping separators unless the
     * optional flag is true.
     */
    public static class Fixed extends TextFunctions {
        public static String cDescription = Messages.getString("TextFunctions23"); //$NON-NLS-1$

        /**
         * Number and places are both required here, unlike Dollar; the third entry is the optional
         * flag.
         */
        static final FunctionParameterType cTypes[] = {FunctionParameterType.cValue, FunctionParameterType.cValue, FunctionParameterType.cOptionalValue};

        public static final String cName = "fixed"; //$NON-NLS-1$
        public String getName() {return cName;}
        public String getDescription() {return cDescription;}

        public FunctionParameterType[] getArgumentTypes() {return cTypes;}

        public String[] getArgumentNames() {return FunctionConstants.fixedArgDescription;}

        public String getSampleMatrix() {return "NumberConvert";} //$NON-NLS-1$

        public QValueList evaluate(QValueList[] argumentValues, QValueList resultValueList) {
            // An error in any of the three arguments becomes the result.
            QValue errorValue = errorInArguments(argumentValues);
            if (errorValue != null ) {
                resultValueList.addValue(ValueFactory.instance().createValue(errorValue));
                return resultValueList;
            }

            QValue num = argumentValues[0].getFirstValue();
            QValue places = argumentValues[1].getFirstValue();
            // true suppresses the grouping separators
            boolean commas = false;
            // The flag is read with getBooleanValue only when its list is present and its first
            // value non-empty; otherwise grouping stays on.
            if (argumentValues[2].size() > 0 && !argumentValues[2].getFirstValue().isEmpty()) {
                commas = argumentValues[2].getFirstValue().getBooleanValue();
            }

            // Number and places must both be numbers; the flag is not type-checked.
            if (!num.isNumber() || !places.isNumber()) {
                resultValueList.addValue(ValueFactory.instance().createErrorValue("#VALUE!")); //$NON-NLS-1$
                return resultValueList;
            }

            double number = num.getNumberValue();
            // The number is rounded by SubxMath.round using places before it is formatted.
            number = SubxMath.round(number, places.getNumberValue());

            // new DecimalFormat() takes the default locale's symbols and pattern, not the model's
            // locale. Example: 1234.567 with places 1 and no flag is rounded to 1234.6 and printed
            // with a grouping separator, "1,234.6" under an English default locale.
            DecimalFormat format = new DecimalFormat();
            format.setGroupingUsed(!commas);
            // Positive places fix the fraction digits exactly, padding with zeros; zero or
            // negative places only cap the maximum at 0, so no fraction is printed.
            if ( places.getNumberValue() > 0 ) {
                format.setMaximumFractionDigits((int)places.getNumberValue());
                format.setMinimumFractionDigits((int)places.getNumberValue());
            } else {
                format.setMaximumFractionDigits(0);
            }
            resultValueList.addValue(ValueFactory.instance().createValue(format.format(number)));
            return resultValueList;
        }
    }


    /**
     * Returns the leading characters of a text.
     */
    public static class Left extends TextFunctions {
        public static String cDescription = Messages.getString("TextFunctions26"); //$NON-NLS-1$

        /**
         * Text plus an optional character count that defaults to 1.
         */
        static final FunctionParameterType cTypes[] = {FunctionParameterType.cValue, FunctionParameterType.cOptionalValue};

        public static final String cName = "left"; //$NON-NLS-1$
        public String getName() {return cName;}
        public String getDescription() {return cDescription;}

        public FunctionParameterType[] getArgumentTypes() {return cTypes;}

        public String[] getArgumentNames() {return FunctionConstants.leftArgDescription;}

        public String getSampleMatrix() {return "Basic";} //$NON-NLS-1$

        public QValueList evaluate(QValueList[] argumentValues, QValueList resultValueList) {
            QValue text = argumentValues[0].getFirstValue();
            int length;
            // An error is added to the result list as it is, not rebuilt through createValue.
            if (text.isError()) {
                resultValueList.addValue(text);
                return resultValueList;
            }
            length = 1;
            // A count that is present and non-empty must be a number; its fraction is truncated.
            if (argumentValues[1].size() > 0 && !argumentValues[1].getFirstValue().isEmpty()) {
                if (!argumentValues[1].getFirstValue().isNumber()) {
                    resultValueList.addValue(ValueFactory.instance().createErrorValue("#VALUE!")); //$NON-NLS-1$
                    return resultValueList;
                }
                length = (int)argumentValues[1].getFirstValue().getNumberValue();
            }
            String textString = text.getStringRepresentation();
            // Negative counts are #VALUE! and a zero count gives the empty string, both before the
            // text length is used.
            if (length < 0) {
                resultValueList.addValue(ValueFactory.instance().createErrorValue("#VALUE!")); //$NON-NLS-1$
                return resultValueList;
            } else {
                if (length == 0) {
                    resultValueList.addValue(ValueFactory.instance().createValue("")); //$NON-NLS-1$
                    return resultValueList;
                }
            }
            // Counts beyond the text are clamped, so left("hi", 5) is "hi"; left("hello", 3) takes
            // substring(0, 3), "hel".
            if (length > textString.length()) length = textString.length();
            resultValueList.addValue(ValueFactory.instance().createValue(  textString.substring(0,length) ));
            return resultValueList;
        }
    }


    /**
     * Returns the length of its operand's text.
     */
    public static class Length extends UnaryFunction {
        public static String cDescription = Messages.getString("TextFunctions30"); //$NON-NLS-1$

        public static final String cName = "len"; //$NON-NLS-1$
        public String getName() {return cName;}
        public String getDescription() {return cDescription;}

        public String[] getArgumentNames() {return FunctionConstants.lenArgDescription;}

        public String getSampleMatrix() {return "StringConvert";} //$NON-NLS-1$

        /**
         * Errors pass through; any other value is measured by the length of its string
         * representation, counted in UTF-16 code units, so a number is measured as printed.
         */
        protected QValue op(QValue text) {
            if (text.isError()) {
                return text;
            }
            return ValueFactory.instance().createValue(text.getStringRepresentation().length());
        }
    }


    /**
     * Returns a run of characters from the middle of a text.
     */
    public static class Mid extends TextFunctions {
        public static String cDescription = Messages.getString("TextFunctions36"); //$NON-NLS-1$

        /**
         * Text, 1-based start and character count, all three required.
         */
        static final FunctionParameterType cTypes[] = {FunctionParameterType.cValue, FunctionParameterType.cValue, FunctionParameterType.cValue};

        public static final String cName = "mid"; //$NON-NLS-1$
        public String getName() {return cName;}
        public String getDescription() {return cDescription;}

        public FunctionParameterType[] getArgumentTypes() {return cTypes;}

        public String[] getArgumentNames() {return FunctionConstants.midArgDescription;}

        public String getSampleMatrix() {return "Basic";} //$NON-NLS-1$

        public QValueList evaluate(QValueList[] argumentValues, QValueList resultValueList) {
            QValue startNum, theString, numChars;
            String dstString, srcString;
            int start;
            int length;

            // An error in any argument becomes the result before the types are checked.
            QValue errorValue = errorInArguments(argumentValues);
            if (errorValue != null ) {
                resultValueList.addValue(ValueFactory.instance().createValue(errorValue));
                return resultValueList;
            }

            theString = argumentValues[0].getFirstValue();
            startNum = argumentValues[1].getFirstValue();
            numChars = argumentValues[2].getFirstValue();
            // Start and count must be numbers; both are truncated to int, and start is made
            // 0-based.
            if (!startNum.isNumber() || !numChars.isNumber()) {
                resultValueList.addValue(ValueFactory.instance().createErrorValue("#VALUE!")); //$NON-NLS-1$
                return resultValueList;
            }
            start = (int)startNum.getNumberValue() - 1;
            length = (int)numChars.getNumberValue();
            srcString = theString.getStringRepresentation();
            // A start past the end or a zero count gives "" and is tested before the negative
            // checks, so mid("abc", 0, 0) gives "" rather than #VALUE!, while mid("abc", 0, 1)
            // gives #VALUE!.
            if (start >= srcString.length() || length == 0) {// return empty string
                resultValueList.addValue(ValueFactory.instance().createValue("")); //$NON-NLS-1$
                return resultValueList;
            }
            if (start < 0 || length < 0) {
                resultValueList.addValue(ValueFactory.instance().createErrorValue("#VALUE!")); //$NON-NLS-1$
                return resultValueList;
            }
            // A count that runs past the end is cut at the end. Example: mid("abcdef", 3, 10) has
            // start 2 and 2 + 10 > 6, so substring(2, 6) gives "cdef"; mid("abcdef", 2, 3) gives
            // substring(1, 4), "bcd".
            if (start + length > srcString.length())
                dstString = srcString.substring(start,srcString.length());
            else
                dstString = srcString.substring(start, start+length);
            resultValueList.addValue(ValueFactory.instance().createValue(dstString));
            return resultValueList;
       }
    }


    /**
     * Returns the string representation of the first value of its operand,
     * or an empty string if there is none.
     */
    public static class FirstString extends Function {
        public static String cDescription = Messages.getString("TextFunctions80"); //$NON-NLS-1$

        /**
         * Takes a whole value list rather than a single value; only its first element is used.
         */
        static final FunctionParameterType argTypes[] = {FunctionParameterType.cValueList};

        public static final String cName = "s"; //$NON-NLS-1$
        public String getName() {return cName;}
        public String getDescription() {return cDescription;}

        public FunctionParameterType[] getArgumentTypes() {return argTypes;}

        public String[] getArgumentNames() {return FunctionConstants.sArgDescription;}

        /**
         * FirstString extends Function directly, so it does not get the cValue return type from
         * TextFunctions and declares it here.
         */
        public FunctionParameterType getReturnType() {return FunctionParameterType.cValue;}

        public String getSampleMatrix() {return "Range";} //$NON-NLS-1$

        public QValueList evaluate( QValueList[] argumentValues, QValueList resultValueList ) {
            String str = null;
            QValue theValue;

            // An empty list and a null representation both end in the empty string.
            if (argumentValues[0].size() > 0) {
                theValue = argumentValues[0].getFirstValue();
                str = theValue.getStringRepresentation();
            }

            theValue = ValueFactory.instance().createValue(str == null ? "" : str); //$NON-NLS-1$
            resultValueList.addValue(theValue);
            return resultValueList;
        }
    }


    /**
     * Join elements of range together, using "separator" as a separator string
     */
    public static class Join extends Function {
        public static String cDescription = Messages.getString("TextFunctions84"); //$NON-NLS-1$

        /**
         * An ordered value list to join, then the separator value.
         */
        static final FunctionParameterType argTypes[] = {FunctionParameterType.cOrderedValueList, FunctionParameterType.cValue};

        public static final String cName = "join"; //$NON-NLS-1$
        public String getName() {return cName;}
        public String getDescription() {return cDescription;}

        public FunctionParameterType[] getArgumentTypes() {return argTypes;}

        /**
         * These argument names are held on the class itself rather than in FunctionConstants.
         */
        public static String[] sArgDescription = {Messages.getString("TextFunctions86"), Messages.getString("TextFunctions87")}; //$NON-NLS-1$ //$NON-NLS-2$

        public String[] getArgumentNames() {return sArgDescription;}
        public FunctionParameterType getReturnType() {return FunctionParameterType.cValue;}
        public String getSampleMatrix() {return "Basic";} //$NON-NLS-1$

        public QValueList evaluate( QValueList[] argumentValues, QValueList resultValueList ) {
            String separator;
            QValueList list;

            list = argumentValues[0];
            // Only the first value of the separator argument is used, through its string
            // representation.
            separator = argumentValues[1].getFirstValue().getStringRepresentation();
            StringBuffer buffer = new StringBuffer();

            // The separator goes before each element but the first, so "a", "b", "c" with "-" give
            // "a-b-c" and an empty list gives ""; elements are not checked for errors, so an error
            // element is joined as its representation.
            for (int ct=0, end=list.size(); ct < end; ct++) {
                 if (ct > 0) buffer.append(separator);
                 buffer.append(list.getValue(ct).getStringRepresentation());
            }
            resultValueList.addValue(ValueFactory.instance().createValue(buffer.toString()));
            return resultValueList;
        }
    }


    /**
     * Capitalises the first letter of every word and lowercases the rest.
     */
    public static class Proper extends UnaryFunction {
        public static String cDescription = Messages.getString("TextFunctions40"); //$NON-NLS-1$

        public static final String cName = "proper"; //$NON-NLS-1$
        public String getName() {return cName;}
        public String getDescription() {return cDescription;}

        public String[] getArgumentNames() {return FunctionConstants.properArgDescription;}

        public String getSampleMatrix() {return "Basic";} //$NON-NLS-1$

        public QValue op(QValue text) {
            // Errors pass through; any other value is worked on through its string representation.
            if (text.isError()) {
                return text;
            }
            // The whole text is lowercased first, then word-initial letters are raised again.
            char[] characters = text.getStringRepresentation().toLowerCase().toCharArray();

            // The first character is uppercased whatever it is; for a non-letter that changes
            // nothing.
            if (characters.length > 0) {
                characters[0] = Character.toUpperCase(characters[0]);
            }
            // A letter starts a word when the character before it is not a letter, so digits and
            // punctuation also start words: "hELLO wORLD-x2y" becomes "Hello World-X2Y".
            for(int i=1;i<characters.length;i++) {
                if ( Character.isLetter(characters[i]) && !Character.isLetter(characters[i-1]) )
                    characters[i] = Character.toUpperCase(characters[i]);
            }
            return ValueFactory.instance().createValue( new String(characters) );
        }
    }


    /**
     * Replaces a run of characters, given by position and count, with new text.
     */
    public static class Replace extends TextFunctions {
        public static String cDescription = Messages.getString("TextFunctions43"); //$NON-NLS-1$

        /**
         * Source text, 1-based start, count of characters to remove, and the replacement text.
         */
        static final FunctionParameterType cTypes[] = {FunctionParameterType.cValue, FunctionParameterType.cValue, FunctionParameterType.cValue, FunctionParameterType.cValue};

        public static final String cName = "replace"; //$NON-NLS-1$
        public String getName() {return cName;}
        public String getDescription() {return cDescription;}

        public FunctionParameterType[] getArgumentTypes() {return cTypes;}

        public String[] getArgumentNames() {return FunctionConstants.replaceArgDescription;}

        public String getSampleMatrix() {return "Basic";} //$NON-NLS-1$

        public QValueList evaluate(QValueList[] argumentValues, QValueList resultValueList) {
            QValue srcText, newText, startNum, numChars;
            String text;
            StringBuffer sb;
            int start, length, end;

            // An error in any of the four arguments becomes the result.
            QValue errorValue = errorInArguments(argumentValues);
            if (errorValue != null ) {
                resultValueList.addValue(ValueFactory.instance().createValue(errorValue));
                return resultValueList;
            }
            srcText = argumentValues[0].getFirstValue();
            startNum = argumentValues[1].getFirstValue();
            numChars = argumentValues[2].getFirstValue();
            newText  = argumentValues[3].getFirstValue();
            if (!startNum.isNumber() || !numChars.isNumber()) {
                resultValueList.addValue(ValueFactory.instance().createErrorValue("#VALUE!")); //$NON-NLS-1$
                return resultValueList;
            }
            // end is computed from the unclamped start, before the clamping below.
            start   = (int)startNum.getNumberValue() - 1;
            length  = (int)numChars.getNumberValue();
            end = start + length;
            sb      = new StringBuffer(srcText.getStringRepresentation());
            text    = newText.getStringRepresentation();
            // start is already 0-based here, so a start argument of 0 or less, like a negative
            // count, gives #VALUE!.
            if (start < 0 || length < 0) {
                resultValueList.addValue(ValueFactory.instance().createErrorValue("#VALUE!")); //$NON-NLS-1$
                return resultValueList;
            }
            // Positions past the end are clamped, so a start beyond the text appends:
            // replace("abc", 10, 1, "Z") gives "abcZ". In range, replace("abcdef", 3, 2, "XY")
            // uses start 2 and end 4 and gives "abXYef".
            if (start>sb.length()) start = sb.length();
            if (end>sb.length())   end= sb.length();
            sb.replace(start,end,text);
            resultValueList.addValue(ValueFactory.instance().createValue(sb.toString()));
            return resultValueList;
        }
    }


    /**
     * Repeats a text a given number of times.
     */
    public static class Repeat extends TextFunctions {
        public static String cDescription = Messages.getString("TextFunctions46"); //$NON-NLS-1$

        static final FunctionParameterType cTypes[] = {FunctionParameterType.cValue, FunctionParameterType.cValue};

        public static final String cName = "rept"; //$NON-NLS-1$
        public String getName() {return cName;}
        public String getDescription() {return cDescription;}

        public FunctionParameterType[] getArgumentTypes() {return cTypes;}

        public String[] getArgumentNames() {return FunctionConstants.reptArgDescription;}

        public String getSampleMatrix() {return "Basic";} //$NON-NLS-1$

        public QValueList evaluate(QValueList[] argumentValues, QValueList resultValueList) {
            QValue text;
            QValue numTimes;
            String textString;
            StringBuffer buf;
            int times;

            text = argumentValues[0].getFirstValue();
            numTimes = argumentValues[1].getFirstValue();
            // When both arguments are errors the text's error wins; errors are added as they are.
            if (text.isError() || numTimes.isError()) {
                resultValueList.addValue(text.isError() ? text : numTimes);
                return resultValueList;
            }
            // The count must be a number of at least 0; its fraction is truncated by the cast
            // below.
            if (!numTimes.isNumber() || numTimes.getNumberValue() < 0) {
                resultValueList.addValue(ValueFactory.instance().createErrorValue("#VALUE!")); //$NON-NLS-1$
                return resultValueList;
            }
            times = (int)numTimes.getNumberValue();

            textString = text.getStringRepresentation();
            // The product is formed in long so a large count cannot overflow int before the
            // comparison; results longer than 32767 characters are #VALUE!. Example: "ab" three
            // times is 6 characters and gives "ababab".
            if ((long)times*textString.length()>32767) {
                resultValueList.addValue(ValueFactory.instance().createErrorValue("#VALUE!")); //$NON-NLS-1$
                return resultValueList;
            }
            // The buffer is sized exactly, a size the check above keeps within int range; a count
            // of 0 leaves it empty and the result is "".
            buf = new StringBuffer(times*textString.length());
            while (times>0) {
                buf.append(textString);
                times--;
            }
            resultValueList.addValue(ValueFactory.instance().createValue(buf.toString()));
            return resultValueList;
        }
    }


    /**
     * Returns the trailing characters of a text.
     */
    public static class Right extends TextFunctions {
        public static String cDescription = Messages.getString("TextFunctions49"); //$NON-NLS-1$

        /**
         * Text plus an optional character count that defaults to 1.
         */
        static final FunctionParameterType cTypes[] = {FunctionParameterType.cValue, FunctionParameterType.cOptionalValue};

        public static final String cName = "right"; //$NON-NLS-1$
        public String getName() {return cName;}
        public String getDescription() {return cDescription;}

        public FunctionParameterType[] getArgumentTypes() {return cTypes;}

        public String[] getArgumentNames() {return FunctionConstants.rightArgDescription;}

        public String getSampleMatrix() {return "Basic";} //$NON-NLS-1$

        public QValueList evaluate(QValueList[] argumentValues, QValueList resultValueList) {
            QValue text;
            int length;
            String textString;
            int start;

            text = argumentValues[0].getFirstValue();
            // An error is added to the result list as it is.
            if (text.isError()) {
                resultValueList.addValue(text);
                return resultValueList;
            }
            length = 1;
            // A count that is present and non-empty must be a number; its fraction is truncated.
            if (argumentValues[1].size() > 0 && !argumentValues[1].getFirstValue().isEmpty()) {
                if (!argumentValues[1].getFirstValue().isNumber()) {
                    resultValueList.addValue(ValueFactory.instance().createErrorValue("#VALUE!")); //$NON-NLS-1$
                    return resultValueList;
                }
                length = (int)argumentValues[1].getFirstValue().getNumberValue();
            }
            textString = text.getStringRepresentation();
            // Negative counts are #VALUE! and a zero count gives the empty string.
            if (length < 0) {
                resultValueList.addValue(ValueFactory.instance().createErrorValue("#VALUE!")); //$NON-NLS-1$
                return resultValueList;
            } else {
                if (length == 0) {
                    resultValueList.addValue(ValueFactory.instance().createValue("")); //$NON-NLS-1$
                    return resultValueList;
                }
            }
            // After clamping, the suffix starts length characters before the end: right("hello",
            // 2) gives start 3 and "lo", and right("hi", 5) gives "hi".
            if (length>textString.length()) length=textString.length();
            start = textString.length() - length;
            resultValueList.addValue(ValueFactory.instance().createValue(textString.substring(
                                                       start,
                                                       textString.length())));
            return resultValueList;
        }
    }


    /**
     * Writes the integer part of a number as Roman numerals.
     */
    public static class Roman extends UnaryFunction {
        public static String cDescription = Messages.getString("TextFunctions74"); //$NON-NLS-1$

        public static final String cName = "roman"; //$NON-NLS-1$
        public String getName() {return cName;}
        public String getDescription() {return cDescription;}

        public String[] getArgumentNames() {return FunctionConstants.romanArgDescription;}

        public String getSampleMatrix() {return "NumberConvert";} //$NON-NLS-1$

        // numerals used by method calcDigit
        static char romanNumeral[][] = {
            // first element is 1, second is 5, third is 10
            // then it is 10, 50 and 100; and so on
            { 'I', 'V', 'X' },
            { 'X', 'L', 'C' },
            { 'C', 'D', 'M' },
        };

        /**
         * Errors pass through and values that are not numbers are #VALUE!; numbers are truncated
         * by the int cast before the range check.
         */
        protected QValue op(QValue value) {
            int number;
            if (value.isError()) {
                return value;
            }
            if (!value.isNumber()) {
                return ValueFactory.instance().createErrorValue("#VALUE!"); //$NON-NLS-1$
            }
            number = (int)value.getNumberValue();
            // Only 0..3999 are accepted; 0 passes and yields the empty string, because calcDigit
            // writes nothing for the digit '0'.
            if (number<0 || number>3999) {
                return ValueFactory.instance().createErrorValue("#VALUE!"); //$NON-NLS-1$
            }
            StringBuffer buf = new StringBuffer();
            // Digits are read from the decimal string, most significant first. For 1994 the levels
            // are 3, 2, 1 and 0, giving "M", "CM", "XC" and "IV", so the result is "MCMXCIV".
            String numberString = Integer.toString(number);
            int len = numberString.length();
            for (int i=0; i<len; i++) {
                // the level is the decimal position of the digit, 0 for units
                calcDigit(buf, numberString.charAt(i), len-i-1);
            }
            return ValueFactory.instance().createValue(buf.toString());
        }

        /**
         * Appends the numeral for one digit at a decimal level, using the three symbols of
         * romanNumeral[level]: one, five and ten of that level.
         */
        private void calcDigit(StringBuffer buf, char digit, int level) {
            // Level 3 holds the thousands; as the number is at most 3999 the power is 10^0, so M
            // is appended once per unit of the digit, and 3 gives "MMM".
            if (level > 2) {
                // thousands are written as repeated 'M'
                for(int m=1; m<=Character.getNumericValue(digit)*Math.pow(10,level-3); m++) {
                    buf.append('M');
                }
                return;
            }
            // Digits 4 and 9 use the subtractive pairs one-five and one-ten; '0' matches no case
            // and appends nothing.
            switch (digit) {
                case '1':
                    buf.append(romanNumeral[level][0]);
                    break;
                case '2':
                    buf.append(romanNumeral[level][0]);
                    buf.append(romanNumeral[level][0]);
                    break;
                case '3':
                    buf.append(romanNumeral[level][0]);
                    buf.append(romanNumeral[level][0]);
                    buf.append(romanNumeral[level][0]);
                    break;
                case '4':
                    buf.append(romanNumeral[level][0]);
                    buf.append(romanNumeral[level][1]);
                    break;
                case '5':
                    buf.append(romanNumeral[level][1]);
                    break;
                case '6':
                    buf.append(romanNumeral[level][1]);
                    buf.append(romanNumeral[level][0]);
                    break;
                case '7':
                    buf.append(romanNumeral[level][1]);
                    buf.append(romanNumeral[level][0]);
                    buf.append(romanNumeral[level][0]);
                    break;
                case '8':
                    buf.append(romanNumeral[level][1]);
                    buf.append(romanNumeral[level][0]);
                    buf.append(romanNumeral[level][0]);
                    buf.append(romanNumeral[level][0]);
                    break;
                case '9':
                    buf.append(romanNumeral[level][0]);
                    buf.append(romanNumeral[level][2]);
                    break;
            }
        }
    }


    /**
     * Finds one text inside another ignoring case, with the wildcards handled by matchCharacters,
     * and returns a 1-based position.
     */
    public static class Search extends TextFunctions {
        public static String cDescription = Messages.getString("TextFunctions53"); //$NON-NLS-1$

        static final FunctionParameterType cTypes[] = {FunctionParameterType.cValue, FunctionParameterType.cValue, FunctionParameterType.cOptionalValue};

        public static final String cName = "search"; //$NON-NLS-1$
        public String getName() {return cName;}
        public String getDescription() {return cDescription;}

        public FunctionParameterType[] getArgumentTypes() {return cTypes;}

        public String[] getArgumentNames() {return FunctionConstants.searchArgDescription;}

        public String getSampleMatrix() {return "StringConvert";} //$NON-NLS-1$

        public QValueList evaluate(QValueList[] argumentValues, QValueList resultValueList) {
            QValue srcText, dstText, val;
            String srcString, dstString;
            int startFrom = 0;
            int index;

            // An error in any argument becomes the result.
            QValue errorValue = errorInArguments(argumentValues);
            if (errorValue != null ) {
                resultValueList.addValue(ValueFactory.instance().createValue(errorValue));
                return resultValueList;
            }
            srcText = argumentValues[0].getFirstValue();
            dstText = argumentValues[1].getFirstValue();
            // A present, non-empty start that is an error is returned as it is; one that is not a
            // number is ignored, so the search starts at the beginning.
            if (argumentValues[2].size() > 0 && !argumentValues[2].getFirstValue().isEmpty()) {
                val = argumentValues[2].getFirstValue();
                if (val.isError()) {
                    resultValueList.addValue(val);
                    return resultValueList;
                } else if (val.isNumber()) {
                    startFrom = (int) val.getNumberValue() - 1;
                }
            }
            srcString = srcText.getStringRepresentation();
            dstString = dstText.getStringRepresentation();
            // The start must index into the searched text, so searching in empty text always gives
            // #VALUE!.
            if (startFrom < 0 || startFrom >= dstString.length()) {
                resultValueList.addValue(ValueFactory.instance().createErrorValue("#VALUE!")); //$NON-NLS-1$
                return resultValueList;
            }
            // match returns a 0-based index or -1, and the result is made 1-based.
            index = match(srcString, dstString, startFrom);
            if (index == -1) {
                resultValueList.addValue(ValueFactory.instance().createErrorValue("#VALUE!")); //$NON-NLS-1$
            } else {
                resultValueList.addValue(ValueFactory.instance().createValue(index + 1));
            }
            return resultValueList;
        }

        /**
         * Lowercases both strings with the default locale, then tries a partial wildcard match at
         * each position from start, returning the first position that matches or -1. Example:
         * "B?D" in "abcde" fails at 0 and matches at 1, with ? taking "c", so Search returns 2.
         */
        static public int match(String searchString, String textString, int start) {
            char [] text = textString.toLowerCase().toCharArray();
            char [] find = searchString.toLowerCase().toCharArray();
            int tentativeStart;
            for(tentativeStart=start;tentativeStart<text.length;tentativeStart++) {
                if (matchCharacters(find,text,0,tentativeStart,true)) return tentativeStart;
            }
            return -1;
        }
    }

    /**
     * Handles a '*' at find[fi]: skips the whole run of stars, succeeds at once when the pattern
     * ends there, and otherwise tries the rest of the pattern at each text position from ti on, so
     * the star absorbs zero or more characters.
     */
    public static boolean matchAny(char [] find, char [] text, int fi, int ti, boolean partialMatchOK) {
        for (; fi < find.length && find[fi]=='*'; fi++);
        if (fi==find.length) return true;
        for (; ti < text.length; ti++) {
            if (matchCharacters(find,text,fi,ti,partialMatchOK)) return true;
        }
        return false;
    }

    /**
     * Matches find from fi against text from ti: '?' consumes one text character, '*' hands off to
     * matchAny and '~' makes the next pattern character literal. With partialMatchOK the text may
     * go on past the match; without it the text must be used up.
     */
    public static boolean matchCharacters(char [] find, char [] text, int fi, int ti, boolean partialMatchOK) {
        while(fi<find.length && ti<text.length) {
            if (find[fi]=='*') return (matchAny(find,text,fi,ti,partialMatchOK));
            if(find[fi]=='?'){
                fi++;
                ti++;
            }else if (find[fi]=='~' && fi < find.length-1) {
                if (find[fi+1]==text[ti]) {
                    fi+=2;
                    ti++;
                } else return false;
            }else if(find[fi]!=text[ti]){
                return false;
            }else{
                fi++;
                ti++;
            }
        }
        while (fi<find.length && find[fi]=='*') fi++;
        // Stars left over when the text runs out match nothing and have been skipped; any other
        // leftover pattern character, such as '?', means no match.
        return fi==find.length && (partialMatchOK || ti==text.length);
    }


    /**
     * Replaces occurrences of one text with another, either all of them or just the requested one.
     */
    public static class Substitute extends TextFunctions {
        public static String cDescription = Messages.getString("TextFunctions56"); //$NON-NLS-1$

        /**
         * Source, old text, new text and an optional 1-based occurrence number.
         */
        static final FunctionParameterType cTypes[] = {FunctionParameterType.cValue, FunctionParameterType.cValue, FunctionParameterType.cValue, FunctionParameterType.cOptionalValue};

        public static final String cName = "substitute"; //$NON-NLS-1$
        public String getName() {return cName;}
        public String getDescription() {return cDescription;}

        public FunctionParameterType[] getArgumentTypes() {return cTypes;}

        public String[] getArgumentNames() {return FunctionConstants.substituteArgDescription;}

        public String getSampleMatrix() {return "Basic";} //$NON-NLS-1$

        public QValueList evaluate(QValueList[] argumentValues, QValueList resultValueList) {
            QValue srcText, oldText, newText, instanceNum;
            QValue errorValue;
            String oldString, newString;
            StringBuffer sb;
            int start = -1;
            int inum  = -1;
            int occur = 1;

            // An error in any argument becomes the result.
            errorValue = errorInArguments(argumentValues);
            if (errorValue != null ) {
                resultValueList.addValue(ValueFactory.instance().createValue(errorValue));
                return resultValueList;
            }

            srcText = argumentValues[0].getFirstValue();
            oldText = argumentValues[1].getFirstValue();
            newText = argumentValues[2].getFirstValue();
            instanceNum = null;
            // instanceNum stays null when the fourth argument is absent or empty, which selects
            // replacing every occurrence.
            if (argumentValues[3].size() > 0 && !argumentValues[3].getFirstValue().isEmpty()) {
                instanceNum = argumentValues[3].getFirstValue();
            }
            if (instanceNum != null) {
                if (!instanceNum.isNumber()) {
                    resultValueList.addValue(ValueFactory.instance().createErrorValue("#VALUE!")); //$NON-NLS-1$
                    return resultValueList;
                }
                // The occurrence number is truncated and must be at least 1.
                inum = (int)instanceNum.getNumberValue();
                if (inum < 1) {
                    resultValueList.addValue(ValueFactory.instance().createErrorValue("#VALUE!")); //$NON-NLS-1$
                    return resultValueList;
                }
            }
            sb = new StringBuffer(srcText.getStringRepresentation());
            oldString = oldText.getStringRepresentation();
            newString = newText.getStringRepresentation();
            // start begins at -1 so the first indexOf searches from 0; occur counts matches found
            // so far, whether replaced or not.
            do {
                start=sb.indexOf(oldString,start+1);
                if (start < 0) {
                    break;
                }
                // With occurrence 2, "abab" with "b" to "x" skips the match at index 1, replaces
                // the one at 3 and gives "abax".
                if ((instanceNum==null) || (inum==occur)) {
                    sb.replace(start,start+oldString.length(),newString);
                    // The loop stops after one replacement when an occurrence was requested, and
                    // also when the old text is empty, since an empty string matches at every
                    // position and would be found again and again.
                    if (instanceNum != null || oldString.length() == 0) break;
                    // Placing start on the last inserted character makes the next search begin
                    // just past the new text, so inserted text is never searched again. Example:
                    // "aaa" with "a" to "bb" finds matches at 0, 2 and 4 and gives "bbbbbb".
                    start += newString.length() - 1;
                }
                occur++;
            } while(true);
            resultValueList.addValue(ValueFactory.instance().createValue(sb.toString()));
            return resultValueList;
        }
    }


    /**
     * Formats a number with a format string in the model locale.
     */
    public static class Text extends TextFunctions {
        public static String cDescription = Messages.getString("TextFunctions62"); //$NON-NLS-1$

        static final FunctionParameterType cTypes[] = {FunctionParameterType.cValue, FunctionParameterType.cValue};

        public static final String cName = "text"; //$NON-NLS-1$
        public String getName() {return cName;}
        public String getDescription() {return cDescription;}

        public FunctionParameterType[] getArgumentTypes() {return cTypes;}

        public String[] getArgumentNames() {return FunctionConstants.textArgDescription;}

        public String getSampleMatrix() {return "NumberConvert";} //$NON-NLS-1$

        public Function copyFunction() {return new Text();}

        /**
         * Set by register from the model and read by evaluate, so register must run before
         * evaluate.
         */
        private Locale locale;
        public void register(QExpressionContext formula) {
            super.register(formula);
            locale = ((QInternalModel)formula.getModel()).getLocale();
        }

        public QValueList evaluate(QValueList[] argumentValues, QValueList resultValueList) {
            QValue errorValue;
            QValue obj, fmt;
            String fmtString, textString;
            XStandardNumberFormat repr;

            // An error in either argument becomes the result.
            errorValue = errorInArguments(argumentValues);
            if (errorValue != null ) {
                resultValueList.addValue(ValueFactory.instance().createValue(errorValue));
                return resultValueList;
            }
            obj = argumentValues[0].getFirstValue();
            fmt = argumentValues[1].getFirstValue();
            // The value must be a number and the format a string; any other combination is
            // #VALUE!.
            if (!obj.isNumber() || !fmt.isString()) {
                resultValueList.addValue(ValueFactory.instance().createErrorValue("#VALUE!")); //$NON-NLS-1$
                return resultValueList;
            }
            double num = obj.getNumberValue();
            fmtString = fmt.getStringValue();
            // The format string is parsed by the factory for the model locale; a null result gives
            // #VALUE!.
            repr = XStandardNumberFormat.cFactory.getNumberFormat( fmtString, locale);
            if (null!=repr) {
            	// When the returned format carries a locale other than the model's, it is rebuilt
            	// from its own format string for the model locale before formatting.
            	if (!locale.equals(repr.getLocale().getJavaLocale()) ) {
            		repr = XStandardNumberFormat.cFactory.getNumberFormat( repr.getFormatString(), locale );
            	}
                textString = repr.format(num);
                resultValueList.addValue(ValueFactory.instance().createValue(textString));
            } else {
                resultValueList.addValue(ValueFactory.instance().createErrorValue("#VALUE!")); //$NON-NLS-1$
            }
            return resultValueList;
        }
    }


    /**
     * Keeps strings and errors and turns every other value into the empty string.
     */
    public static class TText extends UnaryFunction {
        public static String cDescription = Messages.getString("TextFunctions59"); //$NON-NLS-1$

        public static final String cName = "t"; //$NON-NLS-1$
        public String getName() {return cName;}
        public String getDescription() {return cDescription;}

        public String[] getArgumentNames() {return FunctionConstants.tArgDescription;}

        protected QValue op(QValue text) {
            // Strings and errors are returned as they are; numbers and all other types become "".
            if (text.isString() || text.isError()) {
                return text;
            }
            return ValueFactory.instance().createValue( "" ); //$NON-NLS-1$
        }
    }


    /**
     * Removes extra whitespace from a string value.
     */
    public static class Trim extends UnaryFunction {
        public static String cDescription = Messages.getString("TextFunctions65"); //$NON-NLS-1$

        public static final String cName = "trim"; //$NON-NLS-1$
        public String getName() {return cName;}
        public String getDescription() {return cDescription;}

        public String[] getArgumentNames() {return FunctionConstants.trimArgDescription;}

        public String getSampleMatrix() {return "Basic";} //$NON-NLS-1$

        protected QValue op(QValue text) {
            // Only strings are trimmed; other values are returned unchanged.
            if (text.isString()) {
                return ValueFactory.instance().createValue( trim(text.getStringValue()) );
            }
            return text;
        }

        /**
         * Drops leading and trailing whitespace and collapses each inner run of whitespace, tabs
         * and newlines included by Character.isWhitespace, into one space.
         */
        private String trim(String string) {
            StringBuffer buf = new StringBuffer(string.length());
            boolean needsBlank = false;

            for(int i=0;i<string.length();i++) {
                if (Character.isWhitespace(string.charAt(i))) {
                    needsBlank = true;
                } else {
                    // A space is written only before a non-blank character and only once the
                    // buffer has content, which handles both ends: "  a \t b  " becomes "a b".
                    if (needsBlank && buf.length() > 0) {
                        buf.append(' ');
                    }
                    buf.append(string.charAt(i));
                    needsBlank = false;
                }
            }
            return buf.toString();
        }
    }


    /**
     * Uppercases its operand's text in the model locale.
     */
    public static class Upper extends UnaryFunction {
        public static String cDescription = Messages.getString("TextFunctions68"); //$NON-NLS-1$

        public static final String cName = "upper"; //$NON-NLS-1$
        public String getName() {return cName;}
        public String getDescription() {return cDescription;}

        public String[] getArgumentNames() {return FunctionConstants.upperArgDescription;}

        public String getSampleMatrix() {return "Basic";} //$NON-NLS-1$

        /**
         * The new instance has no locale until register runs on it.
         */
        public Function copyFunction() {return new Upper();}

        /**
         * Set by register from the model and read by op, so registration must precede evaluation.
         */
        private Locale locale;
        public void register(QExpressionContext formula) {
            super.register(formula);
            locale = ((QInternalModel)formula.getModel()).getLocale();
        }

        protected QValue op(QValue text) {
            if (text.isError()) {
                return text;
            }
            String textString = text.getStringRepresentation();
            // Errors return above; other values are mapped through their string representation,
            // using the model locale's case rules rather than the JVM default, which matters for
            // letters such as the Turkish dotted i.
            return ValueFactory.instance().createValue(textString.toUpperCase(locale));
        }
    }


    /**
     * Lowercases its operand's text in the model locale.
     */
    public static class Lower extends UnaryFunction {
        public static String cDescription = Messages.getString("TextFunctions33"); //$NON-NLS-1$

        public static final String cName = "lower"; //$NON-NLS-1$
        public String getName() {return cName;}
        public String getDescription() {return cDescription;}

        public String[] getArgumentNames() {return FunctionConstants.lowerArgDescription;}

        public String getSampleMatrix() {return "Basic";} //$NON-NLS-1$

        /**
         * The new instance has no locale until register runs on it.
         */
        public Function copyFunction() {return new Lower();}

        /**
         * Set by register from the model and read by op, so registration must precede evaluation.
         */
        private Locale locale;
        public void register(QExpressionContext formula) {
            super.register(formula);
            locale = ((QInternalModel)formula.getModel()).getLocale();
        }

        protected QValue op(QValue text) {
            if (text.isError()) {
                return text;
            }
            String textString = text.getStringRepresentation();
            // Lowercasing follows the model locale's case rules rather than the JVM default.
            return ValueFactory.instance().createValue(textString.toLowerCase(locale));
        }
    }


    /**
     * Converts text to a number using the model locale's input rules.
     */
    public static class TextValue extends UnaryFunction {
        public static String cDescription = Messages.getString("TextFunctions71"); //$NON-NLS-1$

        public static final String cName = "value"; //$NON-NLS-1$
        public String getName() {return cName;}
        public String getDescription() {return cDescription;}

        public String[] getArgumentNames() {return FunctionConstants.valueArgDescription;}

        public String getSampleMatrix() {return "StringConvert";} //$NON-NLS-1$

        public Function copyFunction() {return new TextValue();}

        /**
         * Set by register from the model; op passes it to InputParser, so register must run first.
         */
        private Locale locale;
        public void register(QExpressionContext formula) {
            super.register(formula);
            locale = ((QInternalModel)formula.getModel()).getLocale();
        }

        protected QValue op(QValue arg) {
            if (arg.isError()) {
                return arg;
            }
            // Strings are parsed by the InputParser for the model locale and the parsed number is
            // returned; any exception thrown while parsing becomes #VALUE!.
            if (arg.isString()) {
                String string = arg.getStringValue();
                try {
                	InputParser inputParser = InputParser.instance( locale );
                	InputParser.NumberFormatPair pair = inputParser.parse( string,null );
                    return ValueFactory.instance().createValue( pair.number );
                } catch (Exception e) {
	                return ValueFactory.instance().createErrorValue("#VALUE!"); //$NON-NLS-1$
	            }
            } else {
                // A value that is neither string nor error is converted through getNumberValue.
                return ValueFactory.instance().createValue(arg.getNumberValue());
            }
        }
    }
}
