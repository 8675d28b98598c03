/*
 * The infix "/" operator. op divides two non-string values and returns #DIV/0! for a zero divisor,
 * or #VALUE! when either operand is a string. linearize pairs up the arguments' linear forms and
 * combines each pair with LinearFunction::divide.
 */
package com.sytalin.engine.internal.functions;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.internal.solver.LinearFunction;
import com.sytalin.engine.internal.value.ValueFactory;

import java.util.List;

public class Divide extends InfixNumericFunction
{
	public String getName()
	{
		return "/";
	}
	public boolean isInfix()
	{
		return true;
	}

	protected QValue op(QValue v1, QValue v2)
	{
		QValue result;
		if(!v1.isString() && !v2.isString())
		{
			// An exact comparison. -0.0 also equals 0.0 here and gives #DIV/0!, while a tiny
			// nonzero divisor is divided normally.
			if(v2.getNumberValue() == 0.0d)
			{
				result = ValueFactory.instance().createErrorValue("#DIV/0!");
			}
			else
			{
				result = ValueFactory.instance().createValue(v1.getNumberValue()/v2.getNumberValue());
			}
		}
		else
		{
			result = ValueFactory.instance().createErrorValue("#VALUE!");
		}
		return result;
	}
	public static final String cDescription = Messages.getString("Divide1"); //$NON-NLS-1$
	public String getDescription()
	{
		return cDescription;
	}

	@Override
	public List<LinearFunction> linearize(List<List<LinearFunction>> arguments)
	{
		return LinearFunction.pairwise(arguments, LinearFunction::divide);
	}
}
