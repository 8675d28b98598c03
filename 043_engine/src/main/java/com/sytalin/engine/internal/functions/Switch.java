package com.sytalin.engine.internal.functions;

import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.api.QValueListFactory;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.api.formula.QFunctionContext;
import com.sytalin.engine.internal.formula.Function;

public class Switch extends Function {
	/**
	 * @see com.sytalin.engine.internal.formula.Function#getName()
	 */
	public String getName() {
		return "switch";
	}

	/**
	 * Arguments alternate condition and result. An odd count makes the last argument a default.
	 */
	protected static final FunctionParameterType[] params = new FunctionParameterType[]{
		FunctionParameterType.cValue,	// condition, a scalar
		FunctionParameterType.cAny,		// result returned when the condition is true
		FunctionParameterType.cRepeat};	// further condition/result pairs, optionally ending with a default

	/**
	 * @see com.sytalin.engine.internal.formula.Function#getArgumentTypes()
	 */
	public FunctionParameterType[] getArgumentTypes() {
		return params;
	}

	/**
	 * @see com.sytalin.engine.internal.formula.Function#getReturnType()
	 */
	public FunctionParameterType getReturnType() {
		return FunctionParameterType.cAny;
	}

	/**
	 * @see com.sytalin.engine.internal.formula.Function#evaluate(com.sytalin.engine.api.formula.QFunctionContext, com.sytalin.engine.api.QValueList)
	 */
	public QValueList evaluate(QFunctionContext context, QValueList result) {

		// iterate over number of pairs
		for (int i = 0; i < context.getNumberOfArguments(); ++i) {
			// condition of the current pair
			QValueList switchValue = context.getArgument(i++);
			
			// check if last argument is a catch all
			if (i == context.getNumberOfArguments()) {
				// Each pass consumes two arguments, through the i++ here plus the loop increment.
				// A trailing lone argument is the default and is returned without being tested.
				return switchValue;
			}
			
			// Only the first value of a condition counts. An error there ends the search and
			// becomes the result, even if a later pair would match.
			if (switchValue.getSafeFirstValue().isError()) {
				return QValueListFactory.cInstance.createErrorValue(switchValue.getSafeFirstValue().getErrorValue());
			}
			
			if (switchValue.getSafeFirstValue().getBooleanValue()) {
				// true, return expression
				return context.getArgument(i);				
			}
		}
		// With no true condition and no default, the passed-in result list comes back unchanged.
		return result;
	}

	/**
	 * @see com.sytalin.engine.internal.formula.Function#getDescription()
	 */
	public String getDescription() {
		return Messages.getString("Switch_Description");
	}
	
	public String[] getArgumentNames()
	{
		return FunctionConstants.switchArgDescription;
	}

}
