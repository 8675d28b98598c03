package com.sytalin.engine.internal.functions.internal;

import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.internal.formula.Function;

/**
 *  An internal "function" that marks its argument as an ordered value list,
 *  so that the argument respects the user's category iteration order.
 *  The argument is returned unchanged.
 */
public class ForceListOrder extends Function {
	public static final String cName = "forceorder";
	
	@Override
	public String getName( ) { return cName; }
	
	@Override
	public FunctionParameterType getReturnType() {
		return FunctionParameterType.cValueList;
	}

	/**
	 * Declaring the parameter as an ordered value list is what marks the argument to follow the
	 * user's category iteration order; evaluate does no work of its own.
	 */
	static final FunctionParameterType[] cTypes = { FunctionParameterType.cOrderedValueList };
	@Override
	public FunctionParameterType[] getArgumentTypes() {
		return cTypes;
	}

	@Override
	public String getDescription() {
		return "Forces an argument to respect the user's category iteration order";
	}

	@Override
	public QValueList evaluate( QValueList[] argumentValues, QValueList result ) {
		// Returns the argument itself, unchanged; the result list passed in is never used.
		return argumentValues[0];
	}
}
