/*
 * Logical AND as a pairwise operation: op turns two values into the shared true or false constant,
 * and a false first operand decides the result without looking at the second.
 */
package com.sytalin.engine.internal.functions;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.internal.value.ValueFactory;

/**
 * Built-in function:  AND
 *
 */
public class And extends LogicalFunction
{

    public static final String cName = "and"; //$NON-NLS-1$

    /**
     * Name associated with this
     */
    public String getName()
    {
        return cName;
    }

    public static String cDescription = Messages.getString("And1"); //$NON-NLS-1$

    public String getDescription()
    {
        return cDescription;
    }

    public String[] getArgumentNames()
    {
        return FunctionConstants.andArgDescription;
    }

    public String getSampleMatrix()
    {
        return "Basic"; //$NON-NLS-1$
    }

    /**
     * Only numeric operands become truth values, so a null or non-numeric v1 leaves the outcome to
     * v2, and when neither is numeric the result stays null; v2 must not be null.
     */
    protected QValue op(QValue v1, QValue v2)
    {
        QValue result = null;
        if (v1 != null)
        {
            if (v1.isNumber())
            {
                result = (v1.getBooleanValue()) ?
                            ValueFactory.cTrue :
                            ValueFactory.cFalse;
            }
            if (result == ValueFactory.cFalse)
                return result;
        }
        if (v2.isNumber())
        {
            result = (v2.getBooleanValue()) ?
                        ValueFactory.cTrue :
                        ValueFactory.cFalse;
        }
        return result;
    }
}
