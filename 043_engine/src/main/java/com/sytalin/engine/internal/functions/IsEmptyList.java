/*
 * Formula function that reports whether its single list argument has no elements. It answers with
 * a number rather than a boolean value. The engine supplies the evaluated arguments and a result
 * list, and evaluate appends exactly one value to that list and returns it.
 */
package com.sytalin.engine.internal.functions;

import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.internal.formula.Function;
import com.sytalin.engine.internal.value.ValueFactory;

public class IsEmptyList extends Function{

	@Override
	public String getName() {
		return "isemptylist"; //$NON-NLS-1$
	}
	
	@Override
	public String getDescription() {
		return Messages.getString("IsEmptyList_FunctionDescription"); //$NON-NLS-1$
	}
	
	@Override
	public FunctionParameterType getReturnType() {
		return FunctionParameterType.cValue;
	}
	
	@Override
	public FunctionParameterType[] getArgumentTypes() {
		return new FunctionParameterType[] {FunctionParameterType.cValueList};
	}
	
	@Override
	public String[] getArgumentNames() {
		return new String[] {Messages.getString("IsEmptyList_ArgumentName")}; //$NON-NLS-1$
	}
	
	@Override
	public String[] getArgumentDocs() {
		return new String[] {Messages.getString("IsEmptyList_ArgumentDescription")}; //$NON-NLS-1$;
	}
	
	@Override
	public String getSampleMatrix() {
		return "Size"; //$NON-NLS-1$
	}


	@Override
	public QValueList evaluate(QValueList[] arguments, QValueList result) {
		// An empty list appends 1.0 and any other list appends 0.0, so a three-element list yields
		// 0.0.
		result.add(ValueFactory.instance().createValue(arguments[0].isEmpty() ? 1.0d : 0.0d));
		return result;
	}
	
}
