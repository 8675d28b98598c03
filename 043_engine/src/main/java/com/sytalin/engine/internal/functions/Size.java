/*
 * Formula function that counts the elements of its single list argument, both when evaluated and
 * when linearized for the solver. evaluate appends the count as a number to the result list.
 * linearize returns a one-element list holding a constant linear function equal to the number of
 * linear terms in the first argument.
 */
package com.sytalin.engine.internal.functions;

import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.internal.formula.Function;
import com.sytalin.engine.internal.solver.LinearFunction;
import com.sytalin.engine.internal.value.ValueFactory;

import java.util.Arrays;
import java.util.List;

public class Size extends Function {
    @Override
    public String getName() {
        return "size"; //$NON-NLS-1$
    }
    
    @Override
    public String getDescription() {
        return Messages.getString("Size_FunctionDescription"); //$NON-NLS-1$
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
		return new String[] {Messages.getString("Size_ArgumentName")}; //$NON-NLS-1$
	}
	
	@Override
	public String[] getArgumentDocs() {
		return new String[] {Messages.getString("Size_ArgumentDescription")}; //$NON-NLS-1$;
	}
	
	@Override
	public String getSampleMatrix() {
		return "Size"; //$NON-NLS-1$
	}

	@Override
	public QValueList evaluate(QValueList[] arguments, QValueList result) {
		// An empty list gives 0 and a list of four values gives 4.
		result.add(ValueFactory.instance().createNumberValue(arguments[0].size()));
		return result;
	}

	@Override
	public List<LinearFunction> linearize(List<List<LinearFunction>> arguments) {
		// Only the number of the argument's linear functions is used, never their contents, so the
		// result is always a constant.
		return Arrays.asList(new LinearFunction[] {new LinearFunction((double) arguments.get(0).size())});
	}
}
