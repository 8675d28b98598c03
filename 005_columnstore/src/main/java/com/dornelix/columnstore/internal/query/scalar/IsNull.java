/*
 * Generates Java source text that evaluates to Boolean.TRUE when a target expression yields null
 * and Boolean.FALSE otherwise, so the generated test itself never yields null. A bare column
 * reference is tested by calling isNull() on the text that generator.addColumn returns for that
 * column. Any other expression is compared with the null form of its type: a real null for Date,
 * String and Boolean, and the cNullMarker constant of the int or double column interface for
 * Integer and Double. Equality and hashing depend only on the target.
 */
package com.dornelix.columnstore.internal.query.scalar;

import com.dornelix.columnstore.api.ColumnType;
import com.dornelix.columnstore.api.column.XDoubleColumn;
import com.dornelix.columnstore.api.column.XIntColumn;
import com.dornelix.columnstore.api.query.XExpression;
import com.dornelix.columnstore.api.query.scalar.XIsNull;
import com.dornelix.columnstore.internal.QualifierGenerator;
import com.dornelix.columnstore.internal.query.Expression;

/**
 * Given an expression, this tests if that expression evaluates to null.
 */
public class IsNull extends BooleanExpression implements XIsNull {
    Expression target;

    public IsNull(XExpression column) {
        // The cast means any XExpression that is not an Expression fails here with
        // ClassCastException, not later during code generation.
        this.target = (Expression)column;
    }

    public XExpression getTarget() {
        return target;
    }

    public String _getExpressionJava(QualifierGenerator generator, boolean aggregationAllowed) {
        if (target instanceof ColumnReference)
            return new StringBuilder().append("(").append(generator.addColumn(((ColumnReference)target).column)).append(".isNull()?Boolean.TRUE:Boolean.FALSE)").toString();
        else {
            StringBuilder builder = new StringBuilder();
            builder.append("(");
            builder.append(target.getExpressionJava(generator, aggregationAllowed));
            builder.append("==");
            // Integer and Double values are primitives in generated code, so null is a marker
            // value. For an Integer target the result looks like
            // "(expr==...XIntColumn.cNullMarker?Boolean.TRUE:Boolean.FALSE)".
            switch(target.getType()) {
                case Date:
                case String:
                case Boolean:
                    builder.append("null");
                    break;
                case Integer:
                    builder.append(XIntColumn.class.getName());
                    builder.append(".cNullMarker");
                    break;
                case Double:
                    builder.append(XDoubleColumn.class.getName());
                    builder.append(".cNullMarker");
                    break;
                default:
                    // An unsupported type fails while the Java text is being built, before any row
                    // is evaluated.
                    throw new RuntimeException(new StringBuilder().append("Unsupported type: ").append(target.getType()).toString());
            }
            builder.append("?Boolean.TRUE:Boolean.FALSE)");
            return builder.toString(); 
        }
    }

    public String toString() {
        return target.toString() + " IS NULL";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((target == null) ? 0 : target.hashCode());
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
        IsNull other = (IsNull)obj;
        if (target == null) {
            if (other.target != null)
                return false;
        }
        else if (!target.equals(other.target))
            return false;
        return true;
    }

    public boolean hasAggregation() {
        // An IS NULL test contains aggregation exactly when its target does.
        return target.hasAggregation();
    }

}
