/*
 * Returns the argument paired with the first selector that equals the leading case value, scanning
 * the arguments as (selector, result) pairs. A trailing unpaired argument serves as the default.
 */
package com.sytalin.engine.internal.functions;

import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.api.QValueListFactory;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.api.formula.QFunctionContext;
import com.sytalin.engine.internal.formula.Function;

/**
 * Built-in function: CASE
 *
 *
 */
public class Case extends Function
{
    public String getName()
    {
        return "case";
    }

    private static FunctionParameterType[] params = new FunctionParameterType[] {
        FunctionParameterType.cValue,
        FunctionParameterType.cValue,
        FunctionParameterType.cAny,
        FunctionParameterType.cRepeat
    };
    public FunctionParameterType[] getArgumentTypes()
    {
        return params;
    }

    public QValueList evaluate(QFunctionContext context, QValueList result)
    {
        QValueList caseValue = context.getArgument(0);
        if (caseValue.getSafeFirstValue().isError())
            return QValueListFactory.cInstance.createErrorValue(caseValue.getSafeFirstValue().getErrorValue());

        // The index advances twice per pair: once in the body, to move from selector to result,
        // and once in the loop header. For case(x, 1, "a", 2, "b", "z"), which has six arguments,
        // the selectors sit at 1, 3 and 5, and reaching index 6 after reading "z" returns it as
        // the default.
        for (int i = 1; i < context.getNumberOfArguments(); i++)
        {
            QValueList switchValue = context.getArgument(i++);
            if (i == context.getNumberOfArguments())
                return switchValue; //default
            if(switchValue.getSafeFirstValue().isError())
                return QValueListFactory.cInstance.createErrorValue(switchValue.getSafeFirstValue().getErrorValue());

            if (switchValue.getSafeFirstValue().compare(caseValue.getFirstValue()) == 0)
                return context.getArgument(i);
        }
        // With no match and no default, the passed-in result list is returned unchanged.
        return result;
    }

    public FunctionParameterType getReturnType()
    {
        return FunctionParameterType.cAny;
    }

    public String getDescription()
    {
        return Messages.getString("Case_Description");
    }

    public String[] getArgumentNames()
    {
        return FunctionConstants.caseArgDescription;
    }
}
