/*
 * Nested static classes implement spreadsheet-style math functions, and each one reports a name, a
 * description looked up through Messages, argument names or types, and sometimes a sample matrix
 * name. Classes built on UnaryMathFunction or BinaryMathFunction have every call pass through a
 * final op method. That method turns any string argument into a #VALUE! error before the numeric
 * mathOp of the subclass runs. SeriesSum, Log, Truncate, Product, SumSquares and the SumArray
 * family instead implement evaluate over arrays of QValueList arguments, appending one value to
 * the caller's result list and returning that same list. Bad input is reported by returning error
 * values built by a value factory rather than by throwing.
 */
package com.sytalin.engine.internal.functions;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.QValueFactory;
import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.internal.formula.Function;
import com.sytalin.engine.internal.matrix.Cell;
import com.sytalin.engine.internal.solver.LinearFunction;
import com.sytalin.engine.internal.value.ValueFactory;
import com.dornelix.general.core.iapi.math.SubxMath;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Abstract holder with no members of its own beyond the nested classes, so it cannot be
 * instantiated.
 */
public abstract class MathFunctions
{
    /**
     * Base for one-argument functions: subclasses supply only mathOp, and the string check in op
     * always runs first because op is final.
     */
    public static abstract class UnaryMathFunction extends UnaryFunction
    {
        /**
         * Strings are rejected here, so every mathOp below receives a value that is not a string
         * and can call getNumberValue on it directly.
         */
        protected final QValue op(QValue arg)
        {
            if (arg.isString())
            {
                return ValueFactory.instance().createErrorValue(
                        "#VALUE!");
            }
            return mathOp(arg);
        }

        /**
         * Contract for subclasses: take the non-string argument and return either a number value
         * or an error value; it is never called with a string.
         */
        protected abstract QValue mathOp(QValue arg);

    }

    /**
     * Base for two-argument functions; it mirrors UnaryMathFunction, with the same final op and
     * string gate, and subclasses override only mathOp.
     */
    public static abstract class BinaryMathFunction extends BinaryFunction
    {
        protected final QValue op(QValue arg1, QValue arg2)
        {
            // A string in either position is enough for #VALUE!, and that check comes before any
            // numeric error such as #DIV/0!, so mod("a", 0) gives #VALUE!.
            if (arg1.isString() || arg2.isString())
            {
                return ValueFactory.instance().createErrorValue(
                        "#VALUE!");
            }
            return mathOp(arg1, arg2);
        }

        protected abstract QValue mathOp(QValue arg1, QValue arg2);

    }

    public static class AbsoluteValue extends UnaryMathFunction
    {
        /**
         * Description text is read once from the Messages bundle when the class initialises; the
         * field is public and not final.
         */
        public static String cDescription = Messages.getString("MathFunctions0");
        public static final String cName = "abs";

        protected QValue mathOp(QValue arg)
        {
            return ValueFactory.instance().createValue(Math.abs(arg.getNumberValue()));
        }

        public String getName()
        {
            return cName;
        }

        public String getDescription()
        {
            return cDescription;
        }

        public String[] getArgumentNames()
        {
            return FunctionConstants.absArgDescription;
        }

        public String getSampleMatrix()
        {
            return "Basic1";
        }
    }

    /**
     * Unary minus operator: its name is the operator token "Unary-", and it carries no argument
     * names or sample matrix of its own.
     */
    public static class Negation extends UnaryMathFunction
    {
        public static String cDescription = Messages.getString("MathFunctions3");
        /**
         * Unlike most cName fields in this file, this one is not final.
         */
        public static String cName = "Unary-";

        protected QValue mathOp(QValue arg)
        {
            return ValueFactory.instance().createValue(-arg.getNumberValue());
        }

        /**
         * Builds the linear form of -x for a solver: each LinearFunction produced for the single
         * operand is negated, and the results are collected into a new list in the same order.
         */
        @Override
        public List<LinearFunction> linearize(List<List<LinearFunction>> arguments)
        {
            return arguments.get(0).stream().map(LinearFunction::negate).collect(Collectors.toList());
        }

        public String getName()
        {
            return cName;
        }

        public String getDescription()
        {
            return cDescription;
        }
    }

    public static class Even extends UnaryMathFunction
    {
        public static String cDescription = Messages.getString("MathFunctions5");
        public static final String cName = "even";

        /**
         * Rounds away from zero to the nearest even integer: 2.3 becomes ceil 3, which is odd and
         * so becomes 4; -2.3 becomes floor -3, which becomes -4; 4 stays 4.
         */
        protected QValue mathOp(QValue arg)
        {
            long tmp;
            double value = arg.getNumberValue();

            // Values outside the range of a long are returned unchanged
            if (value >= 9.223372036854775807E18 || value <= -9.223372036854775807E18)
            {
                return ValueFactory.instance().createValue(value);
            }

            // Zero takes the else branch, where floor(0) is 0 and already even, so it returns 0.
            if (value > 0)
            {
                tmp = (long) Math.ceil(value);
                if ((tmp % 2) != 0)
                {
                    tmp++;
                }
            }
            else
            {
                tmp = (long) Math.floor(value);
                // Java's % keeps the sign of the dividend, so an odd negative gives -1 here; the
                // != 0 test therefore catches odd values of either sign.
                if ((tmp % 2) != 0)
                {
                    // Stepping down moves a negative odd value further from zero, keeping the
                    // away-from-zero direction, so -3 becomes -4.
                    tmp--;
                }
            }
            return ValueFactory.instance().createValue(tmp);
        }

        public String getName()
        {
            return cName;
        }

        public String getDescription()
        {
            return cDescription;
        }

        public String[] getArgumentNames()
        {
            return FunctionConstants.evenArgDescription;
        }

        public String getSampleMatrix()
        {
            return "Basic1";
        }
    }

    public static class Exponential extends UnaryMathFunction
    {
        public static String cDescription = Messages.getString("MathFunctions8");
        public static final String cName = "exp";

        protected QValue mathOp(QValue arg)
        {
            // Math.exp receives the raw number with no extra range check, so whatever Math.exp
            // returns is wrapped as-is.
            return ValueFactory.instance().createValue(Math.exp(arg.getNumberValue()));
        }

        public String getName()
        {
            return cName;
        }

        public String getDescription()
        {
            return cDescription;
        }

        public String[] getArgumentNames()
        {
            return FunctionConstants.expArgDescription;
        }

        public String getSampleMatrix()
        {
            return "Basic1";
        }
    }

    public static class Factorial extends UnaryMathFunction
    {
        public static String cDescription = Messages.getString("MathFunctions11");
        public static final String cName = "fact";
        
        /**
         * Negative inputs are rejected as #NUM!, and other inputs go to SubxMath.factorial as a
         * double, without any integer rounding here.
         */
        protected QValue mathOp(QValue arg)
        {
            QValue result;
            if (arg.getNumberValue() < 0)
            {
                result = ValueFactory.instance().createErrorValue("#NUM!");
            }
            else
            {
                double tmp = SubxMath.factorial(arg.getNumberValue());
                // A double can exceed Double.MAX_VALUE only if it is positive infinity, so this
                // test turns an overflowing factorial into #NUM! instead of an infinite value.
                if(tmp > Double.MAX_VALUE)
                {
                    result = ValueFactory.instance().createErrorValue("#NUM!");
                }
                else
                {
                    result = ValueFactory.instance().createValue(tmp);
                }
            }
            return result;
        }

        public String getName()
        {
            return cName;
        }

        public String getDescription()
        {
            return cDescription;
        }

        public String[] getArgumentNames()
        {
            return FunctionConstants.factArgDescription;
        }

        public String getSampleMatrix()
        {
            return "Basic1";
        }
    }

    public static class Int extends UnaryMathFunction
    {
        public static String cDescription = Messages.getString("MathFunctions14");
        public static final String cName = "int";

        protected QValue mathOp(QValue arg)
        {
            // Math.floor rounds toward negative infinity, so -2.5 gives -3 and 2.5 gives 2.
            return ValueFactory.instance().createValue(Math.floor(arg.getNumberValue()));
        }

        public String getName()
        {
            return cName;
        }

        public String getDescription()
        {
            return cDescription;
        }

        public String[] getArgumentNames()
        {
            return FunctionConstants.intArgDescription;
        }

        public String getSampleMatrix()
        {
            return "Basic1";
        }
    }

    public static class NaturalLog extends UnaryMathFunction
    {
        public static String cDescription = Messages.getString("MathFunctions17");
        public static final String cName = "ln";

        protected QValue mathOp(QValue arg)
        {
            QValue result;
            // Only strictly positive inputs have a logarithm here; 0 and negatives give #NUM!.
            if (arg.getNumberValue() > 0)
            {
                result = ValueFactory.instance().createValue(Math.log(arg.getNumberValue()));
            }
            else
            {
                result = ValueFactory.instance().createErrorValue("#NUM!");
            }
            return result;
        }

        public String getName()
        {
            return cName;
        }

        public String getDescription()
        {
            return cDescription;
        }

        public String[] getArgumentNames()
        {
            return FunctionConstants.lnArgDescription;
        }

        public String getSampleMatrix()
        {
            return "Basic1";
        }
    }

    public static class Log10 extends UnaryMathFunction
    {
        public static String cDescription = Messages.getString("MathFunctions20");
        public static final String cName = "log10";

        protected QValue mathOp(QValue arg)
        {
            QValue result;
            if (arg.getNumberValue() > 0)
            {
                // Uses the change-of-base rule ln(x)/ln(10), so 1000 gives approximately 3, with
                // the usual floating-point rounding.
                result = ValueFactory.instance().createValue(Math.log(arg.getNumberValue()) / Math.log(10));
            }
            else
            {
                result = ValueFactory.instance().createErrorValue("#NUM!");
            }
            return result;
        }

        public String getName()
        {
            return cName;
        }

        public String getDescription()
        {
            return cDescription;
        }

        public String[] getArgumentNames()
        {
            return FunctionConstants.log10ArgDescription;
        }

        public String getSampleMatrix()
        {
            return "Basic1";
        }
    }

    public static class Odd extends UnaryMathFunction
    {
        public static String cDescription = Messages.getString("MathFunctions23");
        public static final String cName = "odd";

        protected QValue mathOp(QValue arg)
        {
            // Mirrors Even but targets odd integers, rounding away from zero.
            long tmp;
            // This method basically just replicates Even

            double value = arg.getNumberValue();
            // Values outside the range of a long are returned unchanged
            if (value >= 9.223372036854775807E18 || value <= -9.223372036854775807E18)
            {
                return ValueFactory.instance().createValue(value);
            }
            // Zero is placed in the positive branch on purpose: ceil(0) = 0 is even, so it becomes
            // 1. Likewise 2 becomes 3, and 2.3 goes to ceil 3, which is kept.
            if (value >= 0)
            {
                tmp = (long) Math.ceil(value);
                if ((tmp % 2) == 0)
                {
                    tmp++;
                }
            }
            else
            {
                tmp = (long) Math.floor(value);
                // For negatives, floor moves away from zero: -2.3 gives -3, which is odd and kept,
                // while -2 stays even and drops to -3. The == 0 test works for negatives because
                // an odd negative leaves -1.
                if ((tmp % 2) == 0)
                {
                    tmp--;
                }
            }
            return ValueFactory.instance().createValue(tmp);
        }

        public String getName()
        {
            return cName;
        }

        public String getDescription()
        {
            return cDescription;
        }

        public String[] getArgumentNames()
        {
            return FunctionConstants.oddArgDescription;
        }

        public String getSampleMatrix()
        {
            return "Basic1";
        }
    }

    public static class Sign extends UnaryMathFunction
    {
        public static String cDescription = Messages.getString("MathFunctions26");
        public static final String cName = "sign";

        protected QValue mathOp(QValue arg)
        {
            QValue result;
            // Returns -1.0, 1.0 or 0.0. A NaN input fails both comparisons and falls through to
            // 0.0.
            if (arg.getNumberValue() < 0)
            {
                result = ValueFactory.instance().createValue(-1.0);
            }
            else if (arg.getNumberValue() > 0)
            {
                result = ValueFactory.instance().createValue(1.0);
            }
            else
            {
                result = ValueFactory.instance().createValue(0.0);
            }
            return result;
        }

        public String getName()
        {
            return cName;
        }

        public String getDescription()
        {
            return cDescription;
        }

        public String[] getArgumentNames()
        {
            return FunctionConstants.signArgDescription;
        }

        public String getSampleMatrix()
        {
            return "Basic1";
        }
    }

    public static class SquareRoot extends UnaryMathFunction
    {
        public static String cDescription = Messages.getString("MathFunctions29");
        public static final String cName = "sqrt";

        protected QValue mathOp(QValue arg)
        {
            QValue result;
            // Zero is allowed and gives 0; only negative inputs give #NUM!.
            if (arg.getNumberValue() >= 0)
            {
                result = ValueFactory.instance().createValue(Math.sqrt(arg.getNumberValue()));
            }
            else
            {
                result = ValueFactory.instance().createErrorValue("#NUM!");
            }
            return result;
        }

        public String getName()
        {
            return cName;
        }

        public String getDescription()
        {
            return cDescription;
        }

        public String[] getArgumentNames()
        {
            return FunctionConstants.sqrtArgDescription;
        }

        public String getSampleMatrix()
        {
            return "Basic1";
        }
    }

    public static class Mod extends BinaryMathFunction
    {
        public static String cDescription = Messages.getString("MathFunctions32");
        public static final String cName = "mod";

        /**
         * Floored modulo, whose result takes the sign of the divisor: mod(-7, 3) computes
         * floor(-2.333) = -3, then -7 - (3 * -3) = 2; mod(7, -3) computes floor(-2.333) = -3, then
         * 7 - 9 = -2.
         */
        protected QValue mathOp(QValue arg1, QValue arg2)
        {
            QValue result;
            double value1 = arg1.getNumberValue();
            double value2 = arg2.getNumberValue();
            // The divisor is tested first, so mod(0, 0) is #DIV/0! and not 0.
            if (value2 == 0)
            {
                result = ValueFactory.instance().createErrorValue("#DIV/0!");
            }
            else if (value1 == 0)
            {
                result = ValueFactory.instance().createValue(0.0);
            }
            else if (value1 > 9.223372036854775807E18 ||
                    value1 < -9.223372036854775807E18 ||
                    Math.abs(value2) < 0.5)
            {
                result = ValueFactory.instance().createErrorValue("#NUM!");
            }
            else
            {
                // Computes value1 - value2 * floor(value1 / value2) in doubles, so fractional
                // operands work: mod(5.5, 2) gives floor(2.75) = 2, then 5.5 - 4 = 1.5.
                double a = Math.floor(value1 / value2);
                double b = value2 * a;
                result = ValueFactory.instance().createValue(value1 - b);
            }
            return result;
        }

        public String getName()
        {
            return cName;
        }

        public String getDescription()
        {
            return cDescription;
        }

        public String[] getArgumentNames()
        {
            return FunctionConstants.modArgDescription;
        }

        public String getSampleMatrix()
        {
            return "Basic2";
        }
    }

    public static class Power extends BinaryMathFunction
    {
        public static String cDescription = Messages.getString("MathFunctions35");
        public static final String cName = "power";

        protected QValue mathOp(QValue arg1, QValue arg2)
        {
            QValue result;
            double value1 = arg1.getNumberValue();
            // Both operands are read as doubles; only the 0^0 pair is special-cased, and every
            // other pair goes straight to Math.pow.
            double value2 = arg2.getNumberValue();
            // 0^0 is an error
            if (value1 == 0 && value2 == 0)
            {
                result = ValueFactory.instance().createErrorValue("#NUM!");
            }
            else
            {
                result = ValueFactory.instance().createValue(Math.pow(value1, value2));
            }
            return result;
        }

        public String getName()
        {
            return cName;
        }

        public String getDescription()
        {
            return cDescription;
        }

        public String[] getArgumentNames()
        {
            return FunctionConstants.powerArgDescription;
        }

        public String getSampleMatrix()
        {
            return "Basic2";
        }
    }
    
    /**
     * Infix form of power, written as the "^" operator between its operands; the arithmetic
     * matches Power exactly, including the 0^0 error.
     */
    public static class PowerCaret extends BinaryMathFunction
    {
        /**
         * Any change to the power rules has to be made both here and in Power, because the two
         * share no code.
         */
        protected QValue mathOp(QValue arg1, QValue arg2)
        {
            QValue result;
            double value1 = arg1.getNumberValue();
            double value2 = arg2.getNumberValue();
            // 0^0 is an error
            if (value1 == 0 && value2 == 0)
            {
                result = ValueFactory.instance().createErrorValue("#NUM!");
            }
            else
            {
                result = ValueFactory.instance().createValue(Math.pow(value1, value2));
            }
            return result;
        }

        /**
         * Returning true marks this function as an operator placed between its two operands rather
         * than called with a parenthesised argument list.
         */
        public boolean isInfix()
        {
            return true;
        }
        
        public String getName()
        {
            return "^";
        }

        /**
         * Unlike the other classes, the description is looked up from Messages on every call
         * instead of being cached in a static field.
         */
        public String getDescription()
        {
            return Messages.getString("MathFunctions39");
        }
    }

    public static class GCD extends BinaryMathFunction
    {
        public static String cDescription = Messages
                .getString("MathFunctions_GCDDescription");
        public static final String cName = "gcd";

        /**
         * Each argument is rounded to the nearest long with Math.round before the Euclidean step,
         * so gcd(12.4, 18) is gcd(12, 18) = 6. Math.round rounds halves upward, so 2.5 gives 3 and
         * -2.5 gives -2.
         */
        protected QValue mathOp(QValue arg1, QValue arg2)
        {
            long value1 = Math.round(arg1.getNumberValue());
            long value2 = Math.round(arg2.getNumberValue());
            return ValueFactory.instance().createValue(gcd(value1, value2));
        }

        /**
         * Recursive Euclid's algorithm, also called by LCM: gcd(12, 18) goes to gcd(18, 12), then
         * gcd(12, 6), then gcd(6, 0), which returns 6.
         */
        public static final long gcd(long value1, long value2)
        {
            if (value2 == 0)
            {
                // Remainders can be negative because Java's % follows the dividend's sign: gcd(-4,
                // 6) goes to gcd(6, -4), then gcd(-4, 2), then gcd(2, 0). The final abs makes the
                // result non-negative, and gcd(0, 0) is 0.
                return Math.abs(value1);
            }
            return gcd(value2, value1 % value2);
        }

        public String getName()
        {
            return cName;
        }

        public String getDescription()
        {
            return cDescription;
        }

        public String[] getArgumentNames()
        {
            return FunctionConstants.cTwoNumberArgDescription;
        }
    }

    public static class LCM extends BinaryMathFunction
    {
        public static String cDescription = Messages
                .getString("MathFunctions_LCMDescription"); //$NON-NLS-1$
        public static final String cName = "lcm"; //$NON-NLS-1$

        protected QValue mathOp(QValue arg1, QValue arg2)
        {
            // Arguments are rounded to longs with Math.round, exactly as in GCD, before the lowest
            // common multiple is formed.
            long value1 = Math.round(arg1.getNumberValue());
            long value2 = Math.round(arg2.getNumberValue());
            // gcd is zero only when both rounded values are zero, because gcd(a, 0) is |a|. A
            // single zero argument yields a nonzero divisor and a result of 0, as in lcm(0, 5) = 0
            // / 5 * 5.
            long divisor = GCD.gcd(value1, value2);
            QValue result;
            if (divisor == 0)
            {
                // Both arguments are zero
                result = ValueFactory.instance().createValue(0L);
            }
            else
            {
                // Dividing before multiplying keeps the intermediate smaller: lcm(4, 6) gives 4 /
                // 2 = 2, then 2 * 6 = 12. Because the gcd divides |value1| exactly, the long
                // division loses nothing.
                result = ValueFactory.instance().createValue(
                        Math.abs(value1) / divisor * Math.abs(value2));
            }
            return result;
        }

        public String getName()
        {
            return cName;
        }

        public String getDescription()
        {
            return cDescription;
        }

        public String[] getArgumentNames()
        {
            return FunctionConstants.cTwoNumberArgDescription;
        }
    }

    /**
     * Power-series sum over the coefficients c[i]: the result is c[0]*x^n + c[1]*x^(n+m) + ...,
     * with x, n and m taken from the first three arguments.
     */
    public static class SeriesSum extends Function
    {
        public static String cDescription = Messages
                .getString("MathFunctions_SeriesSumDescription"); //$NON-NLS-1$
        public static final String cName = "seriessum"; //$NON-NLS-1$

        public String getName()
        {
            return cName;
        }

        public String getDescription()
        {
            return cDescription;
        }

        /**
         * A fresh array of four localized labels is built on every call, and it follows the same
         * order as getArgumentTypes.
         */
        public String[] getArgumentNames()
        {
            String string[] = {
                    Messages.getString("MathFunctions_SeriesSumBase"), //$NON-NLS-1$
                    Messages.getString("MathFunctions_SeriesSumInitialExponent"), //$NON-NLS-1$
                    Messages.getString("MathFunctions_SeriesSumExponentStep"),
                    Messages.getString("MathFunctions_SeriesSumCoefficientList") };
            return string;
        }

        /**
         * Three single values (x, n, m) are followed by one value list that holds the
         * coefficients.
         */
        public FunctionParameterType[] getArgumentTypes()
        {
            FunctionParameterType[] types = {
                    FunctionParameterType.cValue,
                    FunctionParameterType.cValue,
                    FunctionParameterType.cValue,
                    FunctionParameterType.cValueList };
            return types;
        }

        public FunctionParameterType getReturnType()
        {
            return FunctionParameterType.cValue;
        }

        /**
         * Only the first value of each scalar argument is read. A non-numeric x, n or m gives
         * #NUM!, and any non-numeric coefficient stops the loop with #NUM!, discarding the partial
         * sum.
         */
        public QValueList evaluate(QValueList[] argumentValues,
                QValueList result)
        {
            if (!(argumentValues[0].getFirstValue().isNumber() &&
                    argumentValues[1].getFirstValue().isNumber() && argumentValues[2]
                    .getFirstValue().isNumber()))
            {
                result.addValue(QValueFactory.cInstance.createErrorValue("#NUM!"));
                return result;
            }
            double x = argumentValues[0].getFirstValue().getNumberValue();
            double n = argumentValues[1].getFirstValue().getNumberValue();
            double m = argumentValues[2].getFirstValue().getNumberValue();

            // With x = 2, n = 1, m = 2 and coefficients [1, 3], the loop adds 1*2^1 and then
            // 3*2^3, giving 26. An empty coefficient list leaves the result at 0.0.
            double r = 0.0;
            for (int i = 0; i < argumentValues[3].size(); i++)
            {
                if (!argumentValues[3].getValue(i).isNumber())
                {
                    result.addValue(QValueFactory.cInstance
                            .createErrorValue("#NUM!")); //$NON-NLS-1$
                    return result;
                }
                // The exponent for coefficient i is n + i*m, so the step m is applied once per
                // coefficient position.
                r += argumentValues[3].getValue(i).getNumberValue() *
                        Math.pow(x, n + i * m);
            }
            result.addValue(QValueFactory.cInstance.createNumberValue(r));
            return result;
        }
    }

    public static class Round extends BinaryMathFunction
    {
        public static String cDescription = Messages
                .getString("MathFunctions40");
        public static final String cName = "round";

        /**
         * The places argument is cast to long, which truncates toward zero, so 1.9 places means 1
         * and -1.9 means -1. The rounding itself is left to SubxMath.round.
         */
        protected QValue mathOp(QValue arg1, QValue arg2)
        {
            long places = (long) arg2.getNumberValue();
            double value = arg1.getNumberValue();
            return ValueFactory.instance().createValue(
                    SubxMath.round(value, places));

        }

        public String getName()
        {
            return cName;
        }

        public String getDescription()
        {
            return cDescription;
        }

        public String[] getArgumentNames()
        {
            return FunctionConstants.roundArgDescription;
        }

        public String getSampleMatrix()
        {
            return "Basic2";
        }
    }

    public static class RoundDown extends BinaryMathFunction
    {
        public static String cDescription = Messages
                .getString("MathFunctions43");
        public static final String cName = "rounddown";

        protected QValue mathOp(QValue arg1, QValue arg2)
        {
            // Places are truncated to a long, as in Round, and the value is then passed to
            // SubxMath.roundDown.
            long places = (long) arg2.getNumberValue();
            double value = arg1.getNumberValue();
            return ValueFactory.instance().createValue(
                    SubxMath.roundDown(value, places));			
        }

        public String getName()
        {
            return cName;
        }

        public String getDescription()
        {
            return cDescription;
        }

        public String[] getArgumentNames()
        {
            return FunctionConstants.rounddownArgDescription;
        }
        public String getSampleMatrix()
        {
            return "Basic2";
        }
    }

    public static class RoundUp extends BinaryMathFunction
    {
        public static String cDescription = Messages
                .getString("MathFunctions46");
        public static final String cName = "roundup";

        protected QValue mathOp(QValue arg1, QValue arg2)
        {
            // Places are truncated to a long, as in Round, and the value is then passed to
            // SubxMath.roundUp.
            long places = (long) arg2.getNumberValue();
            double value = arg1.getNumberValue();
            return ValueFactory.instance().createValue(
                    SubxMath.roundUp(value, places));				
        }

        public String getName()
        {
            return cName;
        }

        public String getDescription()
        {
            return cDescription;
        }

        public String[] getArgumentNames()
        {
            return FunctionConstants.roundupArgDescription;
        }
        public String getSampleMatrix()
        {
            return "Basic2";
        }
    }

    public static class Ceiling extends BinaryMathFunction
    {
        public static String cDescription = Messages
                .getString("MathFunctions49");
        public static final String cName = "ceiling";

        /**
         * Rounds n to a multiple of m by dividing, rounding the quotient with SubxMath.roundUp and
         * scaling back: for 7 and 2 the quotient is 3.5 and the result is roundUp(3.5) * 2.
         */
        protected QValue mathOp(QValue arg1, QValue arg2)
        {
            QValue result;
            double n = arg1.getNumberValue();
            double m = arg2.getNumberValue();

            // A zero value or a zero significance both give 0.0 here. This differs from Floor,
            // which reports #DIV/0! for a zero significance.
            if (n == 0 || m == 0)
            {
                result = ValueFactory.instance().createValue(0.0);
            }
            else
            {
                n /= m;
                // Since zero operands were already handled, a non-positive quotient means n and m
                // have opposite signs, and that combination is rejected with #NUM!.
                if (n <= 0)
                {
                    result = ValueFactory.instance().createErrorValue(
                            "#NUM!");
                }
                else
                {
                    n = SubxMath.roundUp(n);
                    n *= m;
                    result = ValueFactory.instance().createValue(n);
                }
            }
            return result;
        }

        public String getName()
        {
            return cName;
        }

        public String getDescription()
        {
            return cDescription;
        }

        public String[] getArgumentNames()
        {
            return FunctionConstants.ceilingArgDescription;
        }
        public String getSampleMatrix()
        {
            return "Basic2";
        }
    }

    public static class Floor extends BinaryMathFunction
    {
        public static String cDescription = Messages
                .getString("MathFunctions52");
        public static final String cName = "floor";

        /**
         * Same divide, round and scale scheme as Ceiling, but the quotient is rounded with
         * SubxMath.roundDown: for 7 and 2 the result is roundDown(3.5) * 2.
         */
        protected QValue mathOp(QValue arg1, QValue arg2)
        {
            QValue result;
            double n = arg1.getNumberValue();
            double m = arg2.getNumberValue();

            // The value is checked before the significance, so floor(0, 0) returns 0 rather than
            // #DIV/0!.
            if (n == 0)
            {
                result = ValueFactory.instance().createValue(0.0);
            }
            else if (m == 0)
            {
                result = ValueFactory.instance().createErrorValue(
                        "#DIV/0!");
            }
            else
            {
                n /= m;
                // The quotient is nonzero at this point, so a non-positive quotient means the
                // signs of n and m differ, which gives #NUM!.
                if (n <= 0)
                {
                    result = ValueFactory.instance().createErrorValue(
                            "#NUM!");
                }
                else
                {
                    n = SubxMath.roundDown(n);
                    n *= m;
                    result = ValueFactory.instance().createValue(n);
                }
            }

            return result;
        }

        public String getName()
        {
            return cName;
        }

        public String getDescription()
        {
            return cDescription;
        }

        public String[] getArgumentNames()
        {
            return FunctionConstants.floorArgDescription;
        }
        public String getSampleMatrix()
        {
            return "Basic2";
        }
    }

    public static class Log extends Function
    {
        public static String cDescription = Messages
                .getString("MathFunctions55");
        /**
         * The second argument is optional, and the array is shared by every call to
         * getArgumentTypes.
         */
        static final FunctionParameterType[] argumentTypes = {
                FunctionParameterType.cValue,
                FunctionParameterType.cOptionalValue };
        public static final String cName = "log";


        public FunctionParameterType[] getArgumentTypes()
        {
            return argumentTypes;
        }

        public FunctionParameterType getReturnType()
        {
            return FunctionParameterType.cValue;
        }

        /**
         * Checks run in this order: an error carried by any argument, then a string first
         * argument, then an invalid base, then the domain checks. The first failure becomes the
         * single value appended to result.
         */
        public QValueList evaluate(QValueList[] argumentValues,
                QValueList result)
        {
            // When errorInArguments reports a value, that value is re-created through the factory
            // and returned alone, so an incoming error wins over every other check.
            QValue v = errorInArguments(argumentValues);
            if (v != null)
            {
                result.addValue(ValueFactory.instance().createValue(v));
                return result;
            }

            QValue arg1 = argumentValues[0].getFirstValue();
            if(arg1.isString())
            {
                result.addValue(ValueFactory.instance().createErrorValue("#VALUE!"));
                return result;                
            }
            // If the optional base is not supplied at all, the argument list is empty, and base 10
            // applies.
            double base = 10;
            if (argumentValues[1].size() > 0)
            {
                if (!argumentValues[1].getFirstValue().isNumber())
                {
                    // A base that is present but empty gives #NUM!, while any other non-number
                    // base, such as a string, gives #VALUE!.
                    if(argumentValues[1].getFirstValue().isEmpty())
                    {
                        result.addValue(ValueFactory.instance().createErrorValue(
                                "#NUM!"));
                    }
                    else
                    {
                        result.addValue(ValueFactory.instance().createErrorValue(
                                "#VALUE!"));
                    }
                    return result;
                }
                base = argumentValues[1].getFirstValue().getNumberValue();
            }
            QValue tmp;
            // The argument and the base must both be strictly positive.
            if (arg1.getNumberValue() <= 0 || base <= 0)
            {
                tmp = ValueFactory.instance().createErrorValue(
                        "#NUM!");
            }
            else if (base == 1)
            {
                tmp = ValueFactory.instance().createErrorValue(
                        "#DIV/0!");
            }
            else
            {
                // Change of base: log(8, 2) is ln 8 / ln 2, approximately 3.
                tmp = ValueFactory.instance().createValue(
                        Math.log(arg1.getNumberValue()) / Math.log(base));
            }
            result.addValue(tmp);
            return result;
        }

        public String getName()
        {
            return cName;
        }

        public String getDescription()
        {
            return cDescription;
        }

        public String[] getArgumentNames()
        {
            return FunctionConstants.logArgDescription;
        }

        public String getSampleMatrix()
        {
            return "Basic2";
        }
    }

    public static class Truncate extends Function
    {
        public static String cDescription = Messages
                .getString("MathFunctions58");
        static final FunctionParameterType[] argumentTypes = {
                FunctionParameterType.cValue,
                FunctionParameterType.cOptionalValue };
        public static final String cName = "trunc";

        public FunctionParameterType[] getArgumentTypes()
        {
           return argumentTypes;
        }

        public FunctionParameterType getReturnType()
        {
            return FunctionParameterType.cValue;
        }

        /**
         * The second argument sets how many decimal places to keep. Unlike Log, an empty second
         * argument counts as omitted here, so it means 0 places rather than an error.
         */
        public QValueList evaluate(QValueList[] argumentValues,
                QValueList result)
        {
            QValue v = errorInArguments(argumentValues);
            if (v != null)
            {
                result.addValue(ValueFactory.instance().createValue(v));
                return result;
            }
            QValue arg1 = argumentValues[0].getFirstValue();
            QValue arg2 = null;
            if (argumentValues[1].size() > 0)
            {
                if(!argumentValues[1].getFirstValue().isEmpty())
                {
                    arg2 = argumentValues[1].getFirstValue();
                }
            }

            // A string value, or a second argument that is present but not a number, gives
            // #VALUE!. A number or other non-string first argument passes through.
            if (arg1.isString() || (arg2 != null && !arg2.isNumber()))
            {
                result.addValue(ValueFactory.instance().createErrorValue(
                        "#VALUE!"));
                return result;
            }
            double n = arg1.getNumberValue();
            long places = 0;
            if (arg2 != null)
            {
                // Places are cast to long, which truncates toward zero, so 2.7 places means 2.
                places = (long) arg2.getNumberValue();
            }

            // Values outside the range of a long are returned unchanged
            if (n >= 9.223372036854775807E18 || n <= -9.223372036854775807E18)
            {
                result.addValue(ValueFactory.instance().createValue(n));
                return result;
            }
            
            // Truncation is done by SubxMath.roundDown with the chosen places, defaulting to 0.
            result.addValue(ValueFactory.instance().createValue(SubxMath.roundDown(n,
                    places)));
            return result;
        }

        public String getName()
        {
            return cName;
        }

        public String getDescription()
        {
            return cDescription;
        }

        public String[] getArgumentNames()
        {
            return FunctionConstants.truncArgDescription;
        }
        public String getSampleMatrix()
        {
            return "Basic1";
        }
    }

    public static class Product extends Statistical
    {
        public static String cDescription = Messages
                .getString("MathFunctions61");
        public static final String cName = "product";

        /**
         * Multiplies only the number values found across all arguments and skips everything else:
         * arguments 2, "a" and 3 give 6.
         */
        public QValueList evaluate(QValueList[] argumentValues,
                QValueList result)
        {
            QValue v = errorInArguments(argumentValues);
            if (v != null)
            {
                result.addValue(ValueFactory.instance().createValue(v));
                return result;
            }

            double product = 1;
            boolean noNumbers = true;
            // One Cell is passed to every getValue call, and each value is used before the next
            // read.
            Cell scratch = new Cell();
            for(QValueList values : argumentValues)
            {
                for (int ct = 0; ct < values.size(); ct++)
                {
                    QValue value = values.getValue(ct, scratch);
                    if(value.isNumber())
                    {
                        product *= value.getNumberValue();
                        noNumbers = false;
                    }
                }
            }
            // If no argument held a number, the result is 0 rather than the empty-product value 1.
            if(noNumbers)
            {
                product = 0;
            }
            result.addValue(ValueFactory.instance().createValue(product));
            return result;            
        }

        public String getName()
        {
            return cName;
        }

        public String getDescription()
        {
            return cDescription;
        }

        public String[] getArgumentNames()
        {
            return FunctionConstants.productArgDescription;
        }
        public String getSampleMatrix()
        {
            return "Summation";
        }
    }

    public static class SumSquares extends Statistical.Sum
    {
        public static String cDescription = Messages
                .getString("MathFunctions64");
        public static final String cName = "sumsq";

        /**
         * Adds the square of every element of every argument after the error check. Unlike
         * Product, there is no isNumber filter, so each element's getNumberValue is squared as
         * returned.
         */
        public QValueList evaluate(QValueList[] argumentValues,
                QValueList result)
        {
            QValue v = errorInArguments(argumentValues);
            if (v != null)
            {
                result.addValue(ValueFactory.instance().createValue(v));
                return result;
            }
            double sum = 0.0;
            Cell scratch = new Cell();
            for(QValueList values : argumentValues)
            {
                int end = values.size();
                for (int ct2 = 0; ct2 < end; ct2++)
                {
                    // Every element is read through the same scratch Cell, and its number is used
                    // right away.
                    sum += Math.pow(values.getValue(ct2, scratch)
                            .getNumberValue(), 2);
                }                
            }

            result.addValue(ValueFactory.instance().createValue(sum));
            return result;
        }

        public String getName()
        {
            return cName;
        }

        public String[] getArgumentNames()
        {
            return FunctionConstants.sumsqArgDescription;
        }

        public String getSampleMatrix()
        {
           return "Summation";
        }

        public String getDescription()
        {
            return cDescription;
        }
    }

    /**
     * Template for functions that pair up two equal-length lists. evaluate handles argument errors
     * and appends whatever op returns as the single result.
     */
    public static abstract class SumArray extends Function
    {
        /**
         * Both arguments are value lists, and the array is shared by every instance.
         */
        static final FunctionParameterType[] cArgumentTypes = {
                FunctionParameterType.cValueList, 
                FunctionParameterType.cValueList };      

        public FunctionParameterType[] getArgumentTypes() 
        {
            return cArgumentTypes;
        }
        public FunctionParameterType getReturnType()
        {
            return FunctionParameterType.cValue;
        }

        public QValueList evaluate(QValueList[] argumentValues, QValueList result)
        {
            QValue v = errorInArguments(argumentValues);
            if (v != null)
            {
                result.addValue(ValueFactory.instance().createValue(v));
                return result;
            }
            QValueList arg1 = argumentValues[0];
            QValueList arg2 = argumentValues[1];

            result.addValue(op(arg1, arg2));
            return result;

        }

        /**
         * Receives both lists in argument order and returns a number or error value; it is called
         * only after errorInArguments found nothing.
         */
        protected abstract QValue op(QValueList arg1, QValueList arg2);

        public String getSampleMatrix()
        {
            return "Summation";
        }
    }

    public static class SumX2MY2 extends SumArray
    {
        public static String cDescription = Messages
                .getString("MathFunctions68");
        public static final String cName = "sumx2my2";

        /**
         * Sums a^2 - b^2 over positions, computed as (a - b)(a + b): lists [3, 1] and [2, 4] give
         * 5 + (-15) = -10.
         */
        protected QValue op(QValueList arg1, QValueList arg2)
        {
            QValue result;
            // Lists of different lengths cannot be paired, so they give #N/A. Lengths are compared
            // before any element is read.
            if (arg1.size() != arg2.size())
            {
                result = ValueFactory.instance().createErrorValue(
                        "#N/A");
            }
            else
            {
                double n = 0;
                Cell c1 = new Cell();
                // v1 is still used after v2 is fetched, so the two lists are read through separate
                // Cells rather than one shared scratch object.
                Cell c2 = new Cell();
                for (int ct = 0; ct < arg1.size(); ct++)
                {
                    QValue v1 = arg1.getValue(ct, c1);
                    QValue v2 = arg2.getValue(ct, c2);
                    // A position is skipped unless both sides are numbers, so a blank or text
                    // entry in either list removes the whole pair.
                    if (v1.isNumber() && v2.isNumber())
                    {
                        n += (v1.getNumberValue() - v2.getNumberValue()) *
                                (v1.getNumberValue() + v2.getNumberValue());
                    }
                }
                result = ValueFactory.instance().createValue(n);
            }
            return result;
        }

        public String getName()
        {
            return cName;
        }

        public String getDescription()
        {
            return cDescription;
        }

        public String[] getArgumentNames()
        {
            return FunctionConstants.sumx2my2ArgDescription;
        }
    }

    public static class SumX2PY2 extends SumArray
    {
        public static String cDescription = Messages
                .getString("MathFunctions70");
        public static final String cName = "sumx2py2";

        /**
         * Sums a^2 + b^2 over positions where both sides are numbers: lists [3, 1] and [2, 4] give
         * 9 + 4 + 1 + 16 = 30. Lists of different lengths give #N/A.
         */
        protected QValue op(QValueList arg1, QValueList arg2)
        {
            QValue result;            
            if (arg1.size() != arg2.size())
            {
                result = ValueFactory.instance().createErrorValue(
                        "#N/A");
            }
            else
            {
                double n = 0;
                Cell c1 = new Cell();
                Cell c2 = new Cell();
                for (int ct = 0; ct < arg1.size(); ct++)
                {
                    QValue v1 = arg1.getValue(ct, c1);
                    QValue v2 = arg2.getValue(ct, c2);
                    if (v1.isNumber() && v2.isNumber())
                    {
                        n += Math.pow(v1.getNumberValue(), 2) + Math.pow(v2.getNumberValue(), 2);
                    }
                }
                result = ValueFactory.instance().createValue(n);
            }
            return result;
        }

        public String getName()
        {
            return cName;
        }

        public String getDescription()
        {
            return cDescription;
        }

        public String[] getArgumentNames()
        {
            return FunctionConstants.sumx2py2ArgDescription;
        }
    }

    public static class SumXMY2 extends SumArray
    {
        public static String cDescription = Messages
                .getString("MathFunctions72");
        public static final String cName = "sumxmy2";

        /**
         * Sums (a - b)^2 over positions where both sides are numbers: lists [3, 1] and [2, 4] give
         * 1 + 9 = 10. Lists of different lengths give #N/A.
         */
        protected QValue op(QValueList arg1, QValueList arg2)
        {
            QValue result;
            if (arg1.size() != arg2.size())
            {
                result = ValueFactory.instance().createErrorValue(
                        "#N/A");
            }
            else
            {
                double n = 0;
                Cell c1 = new Cell();
                Cell c2 = new Cell();
                for (int ct = 0; ct < arg1.size(); ct++)
                {
                    QValue v1 = arg1.getValue(ct, c1);
                    QValue v2 = arg2.getValue(ct, c2);
                    if (v1.isNumber() && v2.isNumber())
                    {
                        n += Math.pow(v1.getNumberValue() - v2.getNumberValue(), 2);
                    }
                }
                result = ValueFactory.instance().createValue(n);
            }
            return result;
        }

        public String getName()
        {
            return cName;
        }

        public String getDescription()
        {
            return cDescription;
        }

        public String[] getArgumentNames()
        {
            return FunctionConstants.sumxmy2ArgDescription;
        }
    }
}
