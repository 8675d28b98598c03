/*
 * Represents a constant in a formula: one Value together with a ValueList built around it. The
 * constructor wraps the value in a singleton list. preActivate may replace that list with whatever
 * listForDesiredType returns for the requested parameter type, and evaluateSlice then returns that
 * same list for every slice. The static builders turn parsed text into values, and
 * generateTermString writes the value back in a form the parser can read. A constant refers to no
 * ranges, so gatherReferences adds nothing.
 */
package com.sytalin.engine.internal.formula;

import com.sytalin.engine.internal.value.ValueList;
import com.sytalin.engine.internal.value.ValueListFactory;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.api.formula.term.QValueTerm;
import com.sytalin.engine.api.formula.term.TermException;
import com.sytalin.engine.iapi.formula.IFormulaVisitor;
import com.sytalin.engine.internal.value.Value;
import com.sytalin.engine.internal.value.ValueFactory;
import com.dornelix.general.core.api.region.XCoordinate;

import java.util.Collection;

public class ValueTerm extends Term implements QValueTerm {

    public static final Factory cFactory = new Factory();

    /**
     * Exposes the static builders through the QValueTerm.Factory interface; create casts its
     * argument, so that argument must be a Value.
     */
    public static class Factory implements QValueTerm.Factory {
        @Override
        public QValueTerm create(QValue value) {
            return new ValueTerm((Value) value);
        }

        public QValueTerm createEmptyValueTerm() {
            return ValueTerm.emptyTerm();
        }

        public QValueTerm createNumberTerm(String numberValue) {
            return ValueTerm.numberTerm(numberValue);
        }

        public QValueTerm createStringTerm(String value) {
            return ValueTerm.stringTerm(value);
        }
    }

    public static ValueTerm emptyTerm() {
        return new ValueTerm(ValueFactory.cEmptyValue);
    }

    /**
     * Commas are removed, and one trailing percent sign makes the number be divided by 100.
     * Example: "1,250%" becomes "1250", which is parsed as 1250.0 and stored as 12.5. Text that is
     * still not a number makes Double.parseDouble throw NumberFormatException.
     */
    public static ValueTerm numberTerm(String value) {
        double factor = 1;
        value = value.replaceAll(",", "");     // allow thousands separator
        if (value.endsWith("%")) {
            value = value.substring(0, value.length() - 1);
            factor = 100;
        }
        return new ValueTerm(ValueFactory.instance().createValue(Double.parseDouble(value) / factor));
    }

    public static ValueTerm stringTerm(String value) {
        return new ValueTerm(ValueFactory.instance().createValue(value));
    }

    protected ValueTerm(Value value) {
        this.value = value;
        list = ValueListFactory.instance().createSingletonValueList(value);
    }

    public Term preActivate(ExpressionContext formula, FunctionParameterType desiredType, boolean summary)
            throws TermException {
        super.preActivate(formula, desiredType, summary);
        // Replaces the list built in the constructor, so later evaluateSlice calls return the
        // adjusted list.
        list = listForDesiredType(list);
        return this;
    }

    public FunctionParameterType getType() {
        return FunctionParameterType.cValue;
    }

    public ValueList evaluateSlice(XCoordinate slice) {
        return list;
    }

    public void visitSlice(IFormulaVisitor visitor, XCoordinate slice, boolean actualBranches) {
        visitor.visitValue(value);
    }

    /**
     * Returns the shared cache-all marker, since evaluateSlice gives the same list whatever the
     * slice.
     */
    protected XCoordinate calculateInterestVector() {
        return sCacheAllMarker;
    }

    protected void printTree(StringBuffer buffer, int level) {
        indent(buffer, level);
        buffer.append(value.getStringRepresentation());
        buffer.append("\n");
    }

    /**
     * Text goes in double quotes, with quotes and backslashes escaped by a backslash, as the
     * parser reads them back.
     */
    public String generateTermString() {
        // Backslashes are doubled before quotes are escaped, so the backslash added in front of
        // each quote is not doubled again. Example: the text a"b\c becomes "a\"b\\c".
        if (value.isString()) return '"' + value.getStringValue().replace("\\", "\\\\").replace("\"", "\\\"") + '"';
        else return value.getStringRepresentation();
    }

    public void gatherReferences(boolean onlyForeign, Collection<String> ranges, boolean includeOffsets) {
    }

    public Value getValue() {
        return value;
    }

    /**
     * The constant itself, used by visitors, by tree printing and by the term string.
     */
    Value value;
    /**
     * Starts as a singleton holding value; preActivate may replace it with another list.
     */
    ValueList list;
}
