/*
 * Shared evaluation for two-argument operators: the arguments are checked for errors, then op is
 * applied across the two value lists. Subclasses supply only op for a single pair of values. Both
 * argument types and the return type are cAny.
 */
package com.sytalin.engine.internal.functions;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.internal.formula.Function;
import com.sytalin.engine.internal.value.ValueFactory;

public abstract class BinaryFunction extends Function
{

    public FunctionParameterType getReturnType()
    {
        return FunctionParameterType.cAny;
    }

    static final FunctionParameterType[] cBinaryTypes = new FunctionParameterType[]
        { FunctionParameterType.cAny,
          FunctionParameterType.cAny
        };

    public FunctionParameterType[] getArgumentTypes()
    {
        return cBinaryTypes;
    }

    /**
     * Applies op element-wise, broadcasting a single value against a list.
     */
    public QValueList evaluate(QValueList[] arguments, QValueList result)
    {
        QValue error;
        // An error found in the arguments short-circuits, leaving a single error value in the
        // result.
        if ((error = errorInArguments(arguments)) != null)
        {
            result.addValue(ValueFactory.instance().createValue(error));
            return result;
        }
        QValueList list1 = arguments[0];
        QValueList list2 = arguments[1];
        int end1 = list1.size();
        int end2 = list2.size();
        if (end1 == end2)
        {
            // A singleton result takes only the first pair, even when both lists are longer.
            if (end1 == 1 || result.isSingleton() || result.isSingleton())
            {
                result.addValue(op(list1.getValue(0), list2.getValue(0)));
            }
            else
            {
                // Equal lengths pair values by position, so [1,2,3] and [4,5,6] give op(1,4),
                // op(2,5) and op(3,6).
                for (int ct = 0; ct < end1; ++ct)
                {
                    QValue arg1 = list1.getValue(ct);
                    QValue arg2 = list2.getValue(ct);
                    result.addValue(op(arg1, arg2));
                }
            }

        }
        else if (end1 == 1)
        {
            QValue arg1 = list1.getValue(0);
            // A single value against an empty list adds nothing, so an empty result is returned.
            if (end2 != 0)
            {
                if (end2 == 1 || result.isSingleton())
                {
                    result.addValue(op(arg1, list2.getValue(0)));
                }
                else
                {
                    for (int ct = 0; ct < end2; ++ct)
                        result.addValue(op(arg1, list2.getValue(ct)));
                }
            }
        }
        else if (end2 == 1)
        {
            // The single right value is reused for each left value, so [1,2,3] with [10] gives
            // op(1,10), op(2,10) and op(3,10).
            QValue arg2 = list2.getValue(0);
            if (end1 != 0)
            {
                if (result.isSingleton())
                {
                    result.addValue(op(list1.getValue(0), arg2));
                }
                else
                {
                    for (int ct = 0; ct < end1; ++ct)
                        result.addValue(op(list1.getValue(ct), arg2));
                }
            }
        }
        else
        {
            // Lists of different lengths where neither has size one, such as 2 and 3, yield
            // #MISMATCH.
            result.addValue(ValueFactory.instance().createErrorValue("#MISMATCH")); //$NON-NLS-1$
        }

        return result;
    }

    /**
     * Operator to be implemented by subclasses
     */
    protected  abstract QValue op(QValue arg1, QValue arg2);

}
