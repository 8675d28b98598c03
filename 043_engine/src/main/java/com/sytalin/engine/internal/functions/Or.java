/*
 * Implements OR by combining values two at a time, where only numeric values count toward the
 * result.
 */
package com.sytalin.engine.internal.functions;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.internal.value.ValueFactory;

public class Or extends LogicalFunction {

	@Override
	public String getName() {
		return cName;
	}

	@Override
	public String getDescription() {
		return Messages.getString("Or1");
	}

	public static final String cName = "or";

	@Override
	public String[] getArgumentNames() {
		return FunctionConstants.orArgDescription;
	}

	@Override
	public String getSampleMatrix(){ return "Basic"; }

	@Override
	protected QValue op( QValue v1, QValue v2 )
	{
		QValue result = null;
		// A null v1 is skipped, and a true v1 returns at once; otherwise a numeric v2 decides, and
		// if v2 is not numeric, v1's result stands, which is null when v1 was null or non-numeric.
		if(v1 != null )
		{
			if( v1.isNumber() )
				result = v1.getBooleanValue() ? ValueFactory.cTrue : ValueFactory.cFalse;
			if( result == ValueFactory.cTrue )
				return result;
		}
		if( v2.isNumber() )
			result = v2.getBooleanValue() ? ValueFactory.cTrue : ValueFactory.cFalse;
		return result;
	}



}
