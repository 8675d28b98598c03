/*
 * Picks one of the arguments after the first by a 1-based numeric index and returns that
 * argument's value list as it is. isShortcutEmpties reports true only for the index argument.
 */
package com.sytalin.engine.internal.functions;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.api.formula.QFunctionContext;
import com.sytalin.engine.internal.formula.Function;
import com.sytalin.engine.internal.value.ValueListFactory;
import com.sytalin.engine.internal.value.ValueFactory;

/**
 * Built-in function: Choose
 *
 *
 */
public class Choose extends Function
{

    public static String cDescription = Messages.getString("Choose0"); //$NON-NLS-1$

    static final FunctionParameterType[] types = new FunctionParameterType[] {
        FunctionParameterType.cValue,
        FunctionParameterType.cAny,
        FunctionParameterType.cRepeat
    };

    public static final String cName = "choose"; //$NON-NLS-1$

    /**
     * Name associated with this
     */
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
        return FunctionConstants.chooseArgDescription;
    }

    public String getSampleMatrix()
    {
        return "Lookup"; //$NON-NLS-1$
    }

    public FunctionParameterType getReturnType()
    {
        return FunctionParameterType.cAny;
    }

    public FunctionParameterType[] getArgumentTypes()
    {
        return types;
    }

    public QValueList evaluate(QFunctionContext context, QValueList result)
    {
        QValue indexValue = context.getArgument(0).getFirstValue();
        // An error index is returned as a new singleton list, and a non-numeric index as #VALUE!,
        // in both cases without touching the result parameter.
        if (indexValue.isError())
        {
            return ValueListFactory.instance().createSingletonValueList(
                ValueFactory.instance().createValue(indexValue));
        }
        if (!indexValue.isNumber())
        {
            return ValueListFactory.instance().createSingletonValueList(
                ValueFactory.instance().createErrorValue("#VALUE!")); //$NON-NLS-1$
        }
        // The cast truncates toward zero, so an index of 2.9 selects the second choice.
        int index = (int)(indexValue.getNumberValue());
        // Argument 0 is the index, so valid choices run from 1 to the argument count minus one:
        // choose(2, a, b, c) has four arguments and returns b, while an index of 0 or 4 gives
        // #VALUE!.
        if (index < 1 || index >= context.getNumberOfArguments())
        {
            result.addValue(ValueFactory.instance().createErrorValue("#VALUE!")); //$NON-NLS-1$
            return result;
        }
        return context.getArgument(index);
    }

    public boolean isShortcutEmpties(int arg)
    {
        if (arg == 0)
            return true;
        return false;
    }

    public boolean getPropagateFlags()
    {
        return false;
    }

}
