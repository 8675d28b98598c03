/*
 * Base for the comparison operators: op compares two values and maps the compare result through
 * isTrue to the shared true or false value. Each nested subclass only names its symbol and says
 * which compare outcomes count as true. Equality and inequality override op instead, adding a rule
 * for an empty value against a number.
 */
package com.sytalin.engine.internal.functions;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.internal.value.ValueFactory;

public abstract class Comparator extends BinaryFunction
{

    public static String cDescription = Messages.getString("Comparator0"); //$NON-NLS-1$

    public String getDescription()
    {
        return cDescription;
    }

    /**
     * Substituted for empty operands, so under the base op an empty value compares as 0.0 and
     * empty < 1 is true.
     */
    public static QValue cZero = ValueFactory.instance().createValue(0.0);

    protected QValue op(QValue arg1, QValue arg2)
    {
        if (arg1.isEmpty())
            arg1 = cZero;
        if (arg2.isEmpty())
            arg2 = cZero;

        return isTrue(arg1.compare(arg2)) ? ValueFactory.cTrue : ValueFactory.cFalse;
    }

    /**
     * Receives the compare result; the subclasses treat -1 as less, 0 as equal and 1 as greater.
     */
    protected abstract boolean isTrue(int compareValue);

    public boolean isInfix()
    {
        return true;
    }

    public static class EqualTo extends Comparator
    {

        protected QValue op(QValue arg1, QValue arg2)
        {
            // Empty operands are not replaced by zero here; an empty value and a number also count
            // as equal when their getNumberValue results match, even if compare says otherwise.
            if ((arg1.compare(arg2) == 0) ||
                 arg1.isEmpty() && arg2.isNumber() && arg1.getNumberValue() == arg2.getNumberValue() ||
                 arg1.isNumber() && arg2.isEmpty() && arg1.getNumberValue() == arg2.getNumberValue())
                 return ValueFactory.cTrue;
            return ValueFactory.cFalse;
        }
        protected boolean isTrue(int compareValue)
        {
            return compareValue == 0;
        }
        public String getName()
        {
            return "="; //$NON-NLS-1$
        }
    }

    public static class NotEqualTo extends Comparator
    {

        protected QValue op(QValue arg1, QValue arg2)
        {
            // This is the exact negation of EqualTo's test, so the two never both answer true for
            // the same pair.
            if ((arg1.compare(arg2) != 0) &&
                 !(arg1.isEmpty() && arg2.isNumber() && arg1.getNumberValue() == arg2.getNumberValue() ||
                   arg1.isNumber() && arg2.isEmpty() && arg1.getNumberValue() == arg2.getNumberValue()))
                 return ValueFactory.cTrue;
            return ValueFactory.cFalse;
        }
        protected boolean isTrue(int compareValue)
        {
            return compareValue != 0;
        }
        public String getName()
        {
            return "<>"; //$NON-NLS-1$
        }
    }

    public static class NotEqualTo2 extends NotEqualTo
    {
        /**
         * Same behavior as NotEqualTo under the alternate "!=" spelling.
         */
        public String getName()
        {
            return "!="; //$NON-NLS-1$
        }
    }

    public static class LessThan extends Comparator
    {

        protected boolean isTrue(int compareValue)
        {
            return compareValue == -1;
        }
        public String getName()
        {
            return "<"; //$NON-NLS-1$
        }
    }

    public static class LessThanOrEqualTo extends Comparator
    {

        protected boolean isTrue(int compareValue)
        {
            // Anything but 1 counts, so both less (-1) and equal (0) give true.
            return compareValue != 1;
        }
        public String getName()
        {
            return "<="; //$NON-NLS-1$
        }
    }

    public static class GreaterThanOrEqualTo extends Comparator
    {

        protected boolean isTrue(int compareValue)
        {
            return compareValue != -1;
        }
        public String getName()
        {
            return ">="; //$NON-NLS-1$
        }
    }

    public static class GreaterThan extends Comparator
    {

        protected boolean isTrue(int compareValue)
        {
            return compareValue == 1;
        }
        public String getName()
        {
            return ">"; //$NON-NLS-1$
        }
    }

}
