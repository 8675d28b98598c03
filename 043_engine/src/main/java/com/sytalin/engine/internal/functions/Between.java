/*
 * Tests whether the first value lies between two bounds given in either order, inclusive by
 * default, and adds true, false or the first error found to the result list.
 */
package com.sytalin.engine.internal.functions;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.internal.formula.Function;
import com.sytalin.engine.internal.value.ValueFactory;

public class Between extends Function
{

    public Between()
    {
    }

    public String getName()
    {
        return "between";
    }

    public FunctionParameterType getReturnType()
    {
        return FunctionParameterType.cValue;
    }

    static FunctionParameterType[] sArgumentTypes = new FunctionParameterType[]
    { FunctionParameterType.cValue,
      FunctionParameterType.cValue,
      FunctionParameterType.cValue,
      FunctionParameterType.cOptionalValue
    };
    public FunctionParameterType[] getArgumentTypes()
    {
        return sArgumentTypes;
    }

    public String getDescription()
    {
        return Messages.getString("Between1"); //$NON-NLS-1$
    }

    public String[] getArgumentNames()
    {
        return FunctionConstants.betweenArgDescription;
    }

    public QValueList evaluate(QValueList[] argumentValues,
                               QValueList result)
    {
        QValue value1 = argumentValues[0].getFirstValue();
        QValue value2 = argumentValues[1].getFirstValue();
        QValue value3 = argumentValues[2].getFirstValue();
        boolean inclusive = true;
        // The optional fourth argument sets inclusivity only when it holds exactly one value;
        // otherwise the bounds count as inside the range.
        if (argumentValues.length > 3 && argumentValues[3].size() == 1)
            inclusive = argumentValues[3].getFirstValue().getBooleanValue();

        // Errors are checked in argument order, so an error in the tested value is reported before
        // an error in either bound.
        if (value1.isError())
        {
            result.addValue(value1);
        }
        else if (value2.isError())
        {
            result.addValue(value2);
        }
        else if (value3.isError())
        {
            result.addValue(value3);
        }
        else
        {
            // Empty bounds compare as 0.0, while an empty first value is passed to compare
            // unchanged.
            if (value2.isEmpty())
                value2 = ValueFactory.instance().createValue(0.0);
            if (value3.isEmpty())
                value3 = ValueFactory.instance().createValue(0.0);
            int comp = value2.compare(value3);
            // The bounds are ordered by comparing them, so between(5, 10, 1) sets min to 1 and max
            // to 10; when the bounds are equal, both take the same value.
            QValue min = (comp == -1) ? value2 : value3;
            QValue max = (comp ==  -1) ? value3 : value2;
            int comp1 = value1.compare(min);
            int comp2 = value1.compare(max);
            // With value 10 and bounds 1 and 10, comp2 is 0, so the result is true when inclusive
            // and false when not.
            boolean between = (comp1 == 1 || (comp1 == 0 && inclusive)) &&
                              (comp2 == -1 || (comp2 == 0 && inclusive));
            result.addValue((between) ? ValueFactory.cTrue : ValueFactory.cFalse);
        }
        return result;
    }

}
