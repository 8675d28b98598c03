/*
 * Implements the infix * operator: two operands are multiplied unless either is a string, and the
 * operation can also be expressed in linear form for the solver.
 */
package com.sytalin.engine.internal.functions;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.internal.solver.LinearFunction;
import com.sytalin.engine.internal.value.ValueFactory;

import java.util.List;

public class Multiply extends InfixNumericFunction{

	
	@Override
	public String getName() {
		return "*";
	}
	
	@Override
	public boolean isInfix(){ return true; }
	
	@Override
	protected QValue op( QValue arg1, QValue arg2 )
	{
		// A string operand gives #VALUE!, so "2"*3 is an error rather than 6.
		if( arg1.isString() || arg2.isString() )
			return ValueFactory.instance().createErrorValue( "#VALUE!" );

		return ValueFactory.instance().createValue( arg1.getNumberValue() * arg2.getNumberValue() );
	}

	@Override
	public String getDescription() {
		return Messages.getString("Multiply1");
	}

	@Override
	public List<LinearFunction> linearize(List<List<LinearFunction>> arguments)
	{
		return LinearFunction.pairwise(arguments, LinearFunction::times);
	}
}
