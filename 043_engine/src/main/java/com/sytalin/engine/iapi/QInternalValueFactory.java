/*
 * Extends the value factory with parsing of text under a number format, and holds shared
 * constants. These are the singleton from ValueFactory, common empty, boolean and zero values
 * built from it, two orders for comparing text, and spreadsheet-style error strings.
 */
package com.sytalin.engine.iapi;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.QValueFactory;
import com.sytalin.engine.internal.value.ValueFactory;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.iapi.numberformat.InputParser;

import java.util.Comparator;

public interface QInternalValueFactory extends QValueFactory {

    public QValue createByParsing(String parseThis, INumberFormat numberFormat, InputParser.NumberFormatPair numberFormatPair);

    /**
     * Must stay above the constants below, because they are built from it in declaration order; if
     * it were placed after them, it would still be null while they initialize.
     */
    public static final QInternalValueFactory cInstance = ValueFactory.instance();

    public static final QValue cEmptyValue = cInstance.createEmptyValue(false, false);

    public static final QValue cFalseValue = cInstance.createNumberValue(0d);

    public static final QValue cTrueValue = cInstance.createNumberValue(1d);

    /**
     * The same instance as cFalseValue, since false is the number 0.
     */
    public static final QValue cZeroValue = cFalseValue;

    /**
     * Orders values as QValue.compare does, ignoring the case of text.
     */
    public static final Comparator<QValue> CI_COMPARATOR = (a, b) -> a.compare(b, false);

    /**
     * Orders as CI_COMPARATOR, and text that differs only in case by its case-sensitive order.
     */
    public static final Comparator<QValue> CI_THEN_CS_COMPARATOR = CI_COMPARATOR.thenComparing((a, b) -> a.compare(b, true));

    // Errors
    public static final String cValueError = "#VALUE!"; //$NON-NLS-1$

    public static final String cNumberError = "#NUM!"; //$NON-NLS-1$

    public static final String cNAError = "#N/A"; //$NON-NLS-1$

    public static final String cDiv0Error = "#DIV/0!"; //$NON-NLS-1$


}
