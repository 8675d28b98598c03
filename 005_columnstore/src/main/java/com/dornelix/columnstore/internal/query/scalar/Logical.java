/*
 * Builds an AND or OR over any number of terms using SQL three-valued logic. Generated code nests
 * calls to the static and/or methods from the left. Each term that is not Boolean passes through a
 * convert overload, which turns numeric null markers and null strings into null and other values
 * into TRUE or FALSE. FALSE dominates and, TRUE dominates or, and otherwise a null operand makes
 * the result null.
 */
package com.dornelix.columnstore.internal.query.scalar;

import com.dornelix.columnstore.api.ColumnType;
import com.dornelix.columnstore.api.query.XExpression;
import com.dornelix.columnstore.api.query.scalar.XLogical;
import com.dornelix.columnstore.internal.QualifierGenerator;
import com.dornelix.columnstore.internal.query.Expression;

import java.util.Arrays;

public class Logical extends BooleanExpression implements XLogical {
    Expression[] terms;
    XLogical.Op op;

    /**
     * Copies the varargs into a new array so that the caller's array is not kept. Each element is
     * cast, so an element that is not an Expression throws ClassCastException.
     */
    public Logical(XLogical.Op op, XExpression... terms) {
        this.op = op;
        this.terms = new Expression[terms.length];
        for (int ct = 0; ct < terms.length; ct++)
            this.terms[ct] = (Expression)terms[ct];
    }

    public XExpression[] getExpressions() {
        // Returns a copy so that callers cannot change the terms of this expression.
        return Arrays.copyOf(terms, terms.length);
    }

    public XLogical.Op getOperation() {
        return op;
    }

    /**
     * Call prefixes are built once, and the generator inserts them in front of the accumulated
     * text.
     */
    final static String cAndInvocation = new StringBuilder().append(Logical.class.getName()).append(".and(").toString();
    final static String cOrInvocation = new StringBuilder().append(Logical.class.getName()).append(".or(").toString();
    final static String cConvertInvocation = new StringBuilder().append(Logical.class.getName()).append(".convert(").toString();
    /**
     * Builds nested calls that group from the left. For And with terms a, b, c, the result is
     * Logical.and(Logical.and(a, b), c). Every term that is not Boolean is wrapped in convert. An
     * empty term list throws ArrayIndexOutOfBoundsException.
     */
    public String _getExpressionJava(QualifierGenerator generator, boolean aggregationAllowed) {
        StringBuilder builder = new StringBuilder();
        // The first term has no operator before it, so it is emitted before the loop.
        ColumnType termType = terms[0].getType();
        if (termType != ColumnType.Boolean)
            builder.append(cConvertInvocation);
        builder.append(terms[0].getExpressionJava(generator, aggregationAllowed));
        if (termType != ColumnType.Boolean)
            builder.append(")");
        for (int ct = 1; ct < terms.length; ct++) {
            if (op == XLogical.Op.And)
                builder.insert(0, cAndInvocation);
            else
                builder.insert(0, cOrInvocation);
            builder.append(", ");

            termType = terms[ct].getType();
            if (termType != ColumnType.Boolean)
                builder.append(cConvertInvocation);
            builder.append(terms[ct].getExpressionJava(generator, aggregationAllowed));
            if (termType != ColumnType.Boolean)
                builder.append(")");
            builder.append(")");
        }
        return builder.toString();
    }

    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("(");
        // Renders, for example, "(a AND b AND c)" with every term at the same level, whatever the
        // grouping in the generated code.
        for (int ct = 0; ct < terms.length; ct++) {
            if (ct > 0)
                buffer.append(op == XLogical.Op.And ? " AND " : " OR ");
            buffer.append(terms[ct].toString());
        }
        buffer.append(")");
        return buffer.toString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((op == null) ? 0 : op.hashCode());
        // Arrays.hashCode depends on order, so "a AND b" and "b AND a" hash differently and are
        // also not equal.
        result = prime * result + Arrays.hashCode(terms);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Logical other = (Logical)obj;
        if (op == null) {
            if (other.op != null)
                return false;
        }
        else if (!op.equals(other.op))
            return false;
        if (!Arrays.equals(terms, other.terms))
            return false;
        return true;
    }

    public boolean hasAggregation() {
        // True as soon as any single term contains an aggregation.
        for (Expression term : terms)
            if (term.hasAggregation())
                return true;
        return false;
    }

    /**
     * Integer.MAX_VALUE is the int null marker. For example, convert(2) is TRUE, convert(0) is
     * FALSE and convert(Integer.MAX_VALUE) is null.
     */
    public static Boolean convert(int v) {
        if (v == Integer.MAX_VALUE)
            return null;
        else
            return  (v != 0) ? Boolean.TRUE : Boolean.FALSE;
    }

    /**
     * POSITIVE_INFINITY is the double null marker. Any other non-zero value, including NaN, gives
     * TRUE.
     */
    public static Boolean convert(double v) {
        if (v == Double.POSITIVE_INFINITY)
            return null;
        else
            return  (v != 0.0) ? Boolean.TRUE : Boolean.FALSE;
    }

    /**
     * Only "true", ignoring case, gives TRUE, so "yes" or "1" gives FALSE.
     */
    public static Boolean convert(String v) {
        if (v == null)
            return null;
        else
            return (Boolean.parseBoolean(v)) ? Boolean.TRUE : Boolean.FALSE;
    }

    /**
     * Generated code picks this overload for any term whose static type fits none of the others,
     * such as a Date. It then fails when the row is evaluated.
     */
    public static Boolean convert(Object v) {
        throw new RuntimeException(new StringBuilder().append("Conversion error: Cannot convert ").append(v).append(" to Boolean.").toString());
    }

    /**
     * For example, or(null, TRUE) is TRUE, or(null, FALSE) is null and or(FALSE, FALSE) is FALSE.
     */
    public static Boolean or(Boolean v1, Boolean v2) {
        if ((v1 != null && v1) || (v2 != null && v2))
            return Boolean.TRUE;
        else if ((v1 != null) && (v2 != null))
            return Boolean.FALSE;
        else
            return null;
    }

    /**
     * For example, and(null, FALSE) is FALSE, and(null, TRUE) is null and and(TRUE, TRUE) is TRUE.
     */
    public static Boolean and(Boolean v1, Boolean v2) {
        if (((v1 != null) && !v1) || ((v2 != null) && !v2))
            return Boolean.FALSE;
        else if ((v1 != null) && (v2 != null))
            return Boolean.TRUE;
        else
            return null;
    }
}
