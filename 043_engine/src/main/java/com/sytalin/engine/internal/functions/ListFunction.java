/*
 * Formula function that builds a list by taking one value from each of any number of arguments.
 * Its repeated parameter type admits several arguments, and evaluate walks them in order,
 * appending to the engine-supplied result list.
 */
package com.sytalin.engine.internal.functions;

import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.internal.formula.Function;

public class ListFunction extends Function {

	@Override
	public String getName() {
		return "list"; //$NON-NLS-1$
	}
	
	@Override
	public String getDescription() {
		return Messages.getString("List_ListFunctionDescription"); //$NON-NLS-1$
	}
	
	@Override
	public FunctionParameterType getReturnType() {
		return FunctionParameterType.cValueList;
	}
	
	@Override
	public FunctionParameterType[] getArgumentTypes() {
		return new FunctionParameterType[] {FunctionParameterType.cRepeat};
	}
	
	@Override
	public String[] getArgumentNames() {
		return new String[] {Messages.getString("List_ListFunctionArgument1Name")}; //$NON-NLS-1$
	}
	
	@Override
	public String[] getArgumentDocs() {
		return new String[] {Messages.getString("List_ListFunctionArgument1Description")}; //$NON-NLS-1$
	}
	
	/**
	 * Returns false for every argument position, so no argument here opts into empty shortcutting.
	 * ValueAt, by contrast, opts in only for its index.
	 */
	@Override
	public boolean isShortcutEmpties(int argNum) {
		return false;
	}

	@Override
	public QValueList evaluate(QValueList[] arguments, QValueList result) {
		// Only the first value of each argument is kept, so the output has exactly one entry per
		// argument: three arguments, even multi-valued ones, give a three-element list.
		for (QValueList qVL : arguments)
			result.add(qVL.getSafeFirstValue());
		
		return result;
	}

}
