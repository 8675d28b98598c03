/*
 * Applies a subclass's op to every value of a single argument of any type and appends one result
 * per value, in order; an argument error instead yields one wrapped error value.
 */
package com.sytalin.engine.internal.functions;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.internal.formula.Function;
import com.sytalin.engine.internal.value.ValueFactory;
import com.sytalin.engine.internal.matrix.Cell;

public abstract class UnaryFunction extends Function {
	// arg list
	//
	static final FunctionParameterType[] cType = new FunctionParameterType[] { FunctionParameterType.cAny };

	//
	// /////////////////////////////////////////////////////

	@Override
	public FunctionParameterType getReturnType() {
		return FunctionParameterType.cAny;
	}

	@Override
	public FunctionParameterType[] getArgumentTypes() {
		return cType;
	}

	@Override
	public QValueList evaluate(QValueList[] argumentValues, QValueList result) {
		// check error
		QValue e = errorInArguments(argumentValues);
		if (e != null) {
			result.addValue(ValueFactory.instance().createValue(e));
			return result;
		}

		// An empty list adds nothing. Unlike Trigonometric, no string check is made, so op
		// receives every value as it is.
		final int length = argumentValues[0].size();

		int ct;
		Cell scratch = new Cell();
		// apply op to each value of the argument
		for (ct = 0; ct < length; ct++) {
			result.addValue(op(argumentValues[0].getValue(ct, scratch)));
		}

		return result;
	}

	// High-level op
	protected abstract QValue op(QValue number0);
}
