/*
 * Aggregates a single expression as one of the kinds in Type: sum, minimum, maximum, count, first,
 * last, average, and sample or population variance and standard deviation. The constructor rejects
 * non-numeric input for the arithmetic kinds, and getType reports the result's column type.
 * generate writes Java source through the QualifierGenerator in three groups. Update statements
 * read the expression into v and fold it into state variables. Copy-state statements merge another
 * state o into this one, and completion statements finish the value. generate returns the Java
 * text that reads the result. Factory offers one method per kind, and equals and hashCode compare
 * the expression and the kind.
 */
package com.dornelix.columnstore.internal.query.aggregation;

import com.dornelix.columnstore.api.ColumnType;
import com.dornelix.columnstore.api.query.XExpression;
import com.dornelix.columnstore.api.query.aggregation.XAggregation;
import com.dornelix.columnstore.internal.QualifierGenerator;
import com.dornelix.columnstore.internal.query.Expression;
import com.dornelix.general.core.iapi.Printf;

public class SingleExpression extends Aggregation {
    /**
     * Each kind decides, in the constructor and in getType, which input column types it accepts
     * and which type its result has.
     */
    public static enum Type {
        Sum, Min, Max, Count, First, Last, Average, Variance, VarianceP, StandardDeviation, StandardDeviationP
    }

    /**
     * The constructor casts the incoming XExpression to this internal Expression, so passing any
     * other implementation raises ClassCastException.
     */
    Expression expression;
    Type type;

    SingleExpression(XExpression expression, Type type) {
        super();
        this.expression = (Expression) expression;
        this.type = type;

        // Sum, Average and the four variance/deviation kinds accept only Integer or Double input
        // and throw IllegalArgumentException with a localized message otherwise. The other kinds
        // accept any type here, but generate later throws for types it has no branch for.
        switch (type) {
        case Sum:
        case Average:
        case Variance:
        case VarianceP:
        case StandardDeviation:
        case StandardDeviationP:
            if (expression.getType() != ColumnType.Integer && expression.getType() != ColumnType.Double) {
                throw new IllegalArgumentException(Printf.format(Messages.getString("ColumnStoreSummarization_InvalidSummarizer"), new Object[] { type,
                        expression.getType() }));
            }
            break;
        case Min:
        case Max:
        case Count:
        case First:
        case Last:
            break;
        default:
            throw new IllegalArgumentException("Unimplemented type: " + type);
        }
    }

    @Override
    public ColumnType getType() {
        // The arithmetic kinds always give Double, even for Integer input: the average of 1 and 2
        // is 1.5. Count gives Integer, and Min, Max, First and Last keep the input type.
        switch (type) {
        case Sum:
        case Average:
        case Variance:
        case VarianceP:
        case StandardDeviation:
        case StandardDeviationP:
            return ColumnType.Double;
        case Min:
        case Max:
        case First:
        case Last:
            return expression.getType();
        case Count:
            return ColumnType.Integer;
        default:
            throw new IllegalArgumentException("Unimplemented type: " + type);
        }
    }

    public XExpression getExpression() {
        return expression;
    }

    @Override
    public String toString() {
        // The upper-cased enum name is used as the function name, so Type.StandardDeviationP
        // prints as STANDARDDEVIATIONP(expr).
        return type.name().toUpperCase() + "(" + expression.toString() + ")";
    }

    @Override
    public String generate(QualifierGenerator generator) {
        // The brace scopes the local v, so several aggregations can each declare their own v in
        // the same update code. The closing line near the end of this method closes both this
        // block and the null-check if opened below.
        generator.appendUpdateStatement("{");
        generator.appendUpdateStatement(expression.getType().getPrimitiveClass().getName() + " v = " + expression.getExpressionJava(generator, false)
                + ";");

        // Date and String values are objects tested against null, while Integer and Double values
        // go through notNull. Null input therefore never reaches the state updates, so every kind,
        // Count included, ignores nulls.
        switch (expression.getType()) {
        case Date:
        case String:
            generator.appendUpdateStatement("if(v != null){");
            break;
        case Integer:
        case Double:
            generator.appendUpdateStatement("if(notNull(v)){");
            break;
        }

        String returnValue;
        switch (type) {
        case Sum: {
            String sum = generator.defineCalculationVariable(double.class, null);

            // The merge adds the other state's partial sum, so sums built over separate row sets
            // combine by plain addition.
            generator.appendUpdateStatement(sum + " += v;");
            generator.appendCopyStateFromStatement(sum + " += o." + sum + ";");

            returnValue = sum;
            break;
        }
        case Min:
            String min;
            switch (expression.getType()) {
            case Integer:
                // The state starts at Integer.MAX_VALUE so the first value always replaces it. If
                // no non-null value ever arrives, the result stays Integer.MAX_VALUE.
                min = generator.defineCalculationVariable(expression.getType().getPrimitiveClass(), "Integer.MAX_VALUE");

                generator.appendUpdateStatement("if(v < " + min + ") " + min + " = v;");
                generator.appendCopyStateFromStatement("if(o." + min + " < " + min + ") " + min + " = o." + min + ";");
                break;
            case Double:
                min = generator.defineCalculationVariable(expression.getType().getPrimitiveClass(), "Double.MAX_VALUE");

                generator.appendUpdateStatement("if(v < " + min + ") " + min + " = v;");
                generator.appendCopyStateFromStatement("if(o." + min + " < " + min + ") " + min + " = o." + min + ";");
                break;
            case Date:
            case String:
                min = generator.defineCalculationVariable(expression.getType().getPrimitiveClass(), null);

                // For objects, null means no value seen yet. The merge adopts o's value only when
                // o has one and it compares smaller.
                generator.appendUpdateStatement("if(" + min + " == null || " + min + ".compareTo(v) > 0) " + min + " = v;");
                generator.appendCopyStateFromStatement("if(o." + min + " != null && (" + min + " == null || " + min + ".compareTo(o." + min + ") > 0)) " + min + " = o." + min
                        + ";");
                break;
            default:
                throw new IllegalArgumentException("Unimplemented datatype: " + expression.getType());
            }

            returnValue = min;
            break;
        case Max:
            String max;
            switch (expression.getType()) {
            case Integer:
                max = generator.defineCalculationVariable(expression.getType().getPrimitiveClass(), "Integer.MIN_VALUE");

                generator.appendUpdateStatement("if(v > " + max + ") " + max + " = v;");
                generator.appendCopyStateFromStatement("if(o." + max + " > " + max + ") " + max + " = o." + max + ";");
                break;
            case Double:
                // -Double.MAX_VALUE is used rather than Double.MIN_VALUE because Double.MIN_VALUE
                // is the smallest positive double, which a negative input would never replace.
                max = generator.defineCalculationVariable(expression.getType().getPrimitiveClass(), "-Double.MAX_VALUE");

                generator.appendUpdateStatement("if(v > " + max + ") " + max + " = v;");
                generator.appendCopyStateFromStatement("if(o." + max + " > " + max + ") " + max + " = o." + max + ";");
                break;
            case Date:
            case String:
                max = generator.defineCalculationVariable(expression.getType().getPrimitiveClass(), null);

                generator.appendUpdateStatement("if(" + max + " == null || " + max + ".compareTo(v) < 0) " + max + " = v;");
                generator.appendCopyStateFromStatement("if(o." + max + " != null && (" + max + " == null || " + max + ".compareTo(o." + max + ") < 0)) " + max + " = o." + max
                        + ";");
                break;
            default:
                throw new IllegalArgumentException("Unimplemented datatype: " + expression.getType());
            }

            returnValue = max;
            break;
        case Count:
            // The increment sits inside the null-check block, so this counts only non-null values.
            String count = generator.defineCalculationVariable(int.class, null);

            generator.appendUpdateStatement(count + "++;");
            generator.appendCopyStateFromStatement(count + " += o." + count + ";");

            returnValue = count;
            break;
        case First:
            String first;
            switch (expression.getType()) {
            case Date:
            case String:
                first = generator.defineCalculationVariable(Object.class, null);

                // Update keeps the first value it sees. The merge keeps this state's value and
                // takes o's only when this state has none, so this state must hold the earlier
                // rows.
                generator.appendUpdateStatement("if(" + first + " == null) " + first + " = v;");
                generator.appendCopyStateFromStatement("if(" + first + " == null) " + first + " = o." + first + ";");
                break;
            case Integer:
                // Integer.MIN_VALUE serves as the unset marker: a real input equal to
                // Integer.MIN_VALUE is treated as unset and is replaced by the next value.
                first = generator.defineCalculationVariable(int.class, "Integer.MIN_VALUE");

                generator.appendUpdateStatement("if(" + first + " == Integer.MIN_VALUE) " + first + " = v;");
                generator.appendCopyStateFromStatement("if(" + first + " == Integer.MIN_VALUE) " + first + " = o." + first + ";");
                break;
            case Double:
                first = generator.defineCalculationVariable(double.class, "Double.NEGATIVE_INFINITY");

                // Double.NEGATIVE_INFINITY is the unset marker here, with the same effect on an
                // input that is itself negative infinity.
                generator.appendUpdateStatement("if(" + first + " == Double.NEGATIVE_INFINITY) " + first + " = v;");
                generator.appendCopyStateFromStatement("if(" + first + " == Double.NEGATIVE_INFINITY) " + first + " = o." + first + ";");
                break;
            default:
                throw new IllegalArgumentException("Unimplemented datatype: " + expression.getType());
            }

            returnValue = first;
            break;
        case Last:
            String last;
            switch (expression.getType()) {
            case Date:
            case String:
                last = generator.defineCalculationVariable(Object.class, null);

                // The merge below takes the other state's value whenever it has one, so the other
                // state must hold the later rows.
                generator.appendUpdateStatement(last + " = v;");
                generator.appendCopyStateFromStatement("if(o." + last + " != null) " + last + " = o." + last + ";");
                break;
            case Integer:
                last = generator.defineCalculationVariable(int.class, "Integer.MIN_VALUE");

                // Every value overwrites the state. The merge takes o's value unless o still holds
                // the Integer.MIN_VALUE marker.
                generator.appendUpdateStatement(last + " = v;");
                generator.appendCopyStateFromStatement("if(o." + last + " != Integer.MIN_VALUE) " + last + " = o." + last + ";");
                break;
            case Double:
                last = generator.defineCalculationVariable(double.class, "Double.NEGATIVE_INFINITY");

                generator.appendUpdateStatement(last + " = v;");
                generator.appendCopyStateFromStatement("if(o." + last + " != Double.NEGATIVE_INFINITY) " + last + " = o." + last + ";");
                break;
            default:
                throw new IllegalArgumentException("Unimplemented datatype: " + expression.getType());
            }

            returnValue = last;
            break;

        case Average:
            // The completion divides the double sum by the int count. For the values 2, 4 and 9
            // this gives 15 / 3 = 5.0. With no values the division is 0.0 / 0, which is NaN for a
            // double.
            String sum = generator.defineCalculationVariable(double.class, null);
            count = generator.defineCalculationVariable(int.class, null);

            generator.appendUpdateStatement(sum + " += v;");
            generator.appendUpdateStatement(count + "++;");
            generator.appendCopyStateFromStatement(sum + " += o." + sum + ";");
            generator.appendCopyStateFromStatement(count + " += o." + count + ";");
            generator.appendCompletionStatement(sum + " /= " + count + ";");
            // The result of Average is the sum variable, already divided at completion, passed
            // through nanCheck.
            returnValue = "nanCheck(" + sum + ")";
            break;
        case Variance:
        case VarianceP:
        case StandardDeviation:
        case StandardDeviationP:
            // Running mean and sum of squared deviations, merged pairwise when states are combined
            String m2 = generator.defineCalculationVariable(double.class, null);
            count = generator.defineCalculationVariable(int.class, null);
            String mean = generator.defineCalculationVariable(double.class, null);

            // Per value: count++, d = v - mean, mean += d / count, m2 += d * (v - mean). For the
            // inputs 2 then 4 this gives mean 2 and m2 0, then mean 3 and m2 2 * 1 = 2.
            generator.appendUpdateStatement(count + "++;");
            generator.appendUpdateStatement("double d = v - " + mean + ";");
            generator.appendUpdateStatement(mean + " += d / " + count + ";");
            generator.appendUpdateStatement(m2 + " += d * (v - " + mean + ");");
            // The guard skips an empty other state, so totalN is at least 1 and the division by it
            // is defined.
            generator.appendCopyStateFromStatement("if(o." + count + " > 0)\n{");
            generator.appendCopyStateFromStatement("double d = o." + mean + " - " + mean + ";");
            generator.appendCopyStateFromStatement("double totalN = o." + count + " + " + count + ";");
            generator.appendCopyStateFromStatement(mean + " += d * (o." + count + " / totalN);");
            // The long cast keeps count * o.count from overflowing int. Merging {count 1, mean 2,
            // m2 0} with {count 1, mean 4, m2 0}: d = 2 and totalN = 2, so mean = 3 and m2 = 4 *
            // (1 / 2) = 2, the same as folding 2 and 4 in directly.
            generator.appendCopyStateFromStatement(m2 + " += o." + m2 + " + (d * d) * (((long)" + count + " * o." + count + ") / totalN);");
            generator.appendCopyStateFromStatement(count + " = (int)totalN;");
            generator.appendCopyStateFromStatement("}\n");

            switch (type) {
            case Variance:
                // Sample variance divides by count - 1, so m2 2 over two values gives 2; with a
                // single value this is 0 / 0, which gives NaN. VarianceP below divides by count
                // and gives 1.
                generator.appendCompletionStatement(m2 + " /= (" + count + " - 1);");
                break;
            case VarianceP:
                generator.appendCompletionStatement(m2 + " /= " + count + ";");
                break;
            case StandardDeviation:
                // The standard deviations reuse m2 to hold the square root of the matching
                // variance.
                generator.appendCompletionStatement(m2 + " = Math.sqrt(" + m2 + "/(" + count + " - 1));");
                break;
            case StandardDeviationP:
                generator.appendCompletionStatement(m2 + " = Math.sqrt(" + m2 + "/" + count + ");");
                break;
            }

            returnValue = "nanCheck(" + m2 + ")";
            break;
        default:
            throw new IllegalArgumentException("Unimplemented type: " + type);
        }
        // This closes the null-check if and the scoping block opened at the start of the update
        // code.
        generator.appendUpdateStatement("\n}\n}\n");
        // The returned text is what reads the result: the state variable's name, or for Average
        // and the variance kinds that name wrapped in nanCheck.
        return returnValue;
    }

    public static final Factory cFactory = new Factory();

    /**
     * Each method builds through the constructor, so the input-type check applies to every
     * aggregation the factory makes.
     */
    public static class Factory {
        public XAggregation getSum(XExpression expression) {
            return new SingleExpression(expression, Type.Sum);
        }

        public XAggregation getMin(XExpression expression) {
            return new SingleExpression(expression, Type.Min);
        }

        public XAggregation getMax(XExpression expression) {
            return new SingleExpression(expression, Type.Max);
        }

        public XAggregation getCount(XExpression expression) {
            return new SingleExpression(expression, Type.Count);
        }

        public XAggregation getFirst(XExpression expression) {
            return new SingleExpression(expression, Type.First);
        }

        public XAggregation getLast(XExpression expression) {
            return new SingleExpression(expression, Type.Last);
        }

        public XAggregation getAverage(XExpression expression) {
            return new SingleExpression(expression, Type.Average);
        }

        public XAggregation getStandardDeviation(XExpression expression) {
            return new SingleExpression(expression, Type.StandardDeviation);
        }

        public XAggregation getStandardDeviationP(XExpression expression) {
            return new SingleExpression(expression, Type.StandardDeviationP);
        }

        public XAggregation getVariance(XExpression expression) {
            return new SingleExpression(expression, Type.Variance);
        }

        public XAggregation getVarianceP(XExpression expression) {
            return new SingleExpression(expression, Type.VarianceP);
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((expression == null) ? 0 : expression.hashCode());
        result = prime * result + ((type == null) ? 0 : type.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Two instances are equal only when they have the same runtime class, the same kind and
        // equal expressions, with a null expression or kind matching only another null.
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        SingleExpression other = (SingleExpression) obj;
        if (expression == null) {
            if (other.expression != null)
                return false;
        } else if (!expression.equals(other.expression))
            return false;
        if (type == null) {
            if (other.type != null)
                return false;
        } else if (!type.equals(other.type))
            return false;
        return true;
    }
}
