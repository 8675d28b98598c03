package com.sytalin.engine.internal.functions;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.internal.solver.LinearFunction;
import com.sytalin.engine.internal.value.ValueFactory;
import com.dornelix.general.core.iapi.math.DoubleMath;

import java.util.List;

public class Subtract extends InfixNumericFunction{
	public String getName(){return "-"; //$NON-NLS-1$
	}

	public boolean isInfix(){
		return true;
	}

	protected QValue op(QValue arg1, QValue arg2){
		if(arg1.isString() || arg2.isString()){
			return ValueFactory.instance().createErrorValue("#VALUE!"); //$NON-NLS-1$
		}
		else{
			double a = arg1.getNumberValue();
			double b = arg2.getNumberValue();
			double c = subtract(a, b);
			return ValueFactory.instance().createValue(c);
		}
	}

	public String getDescription(){
		return Messages.getString("Subtract1"); //$NON-NLS-1$
	}

	/**
	 * Same-sign operands that DoubleMath treats as equal give exactly 0.0, so rounding residue such as
	 * 0.1+0.2 minus 0.3 does not leave a tiny nonzero result. A zero operand or mixed signs are
	 * always subtracted directly.
	 */
	public static double subtract(double a, double b) {
		double c;
		if((((a < 0.0) && (b < 0.0)) || ((a > 0.0)&&(b > 0.0))) &&
				DoubleMath.approximatelyEqual(a,b)){
			c = 0.0;
		}
		else {
			c = a - b;
		}
		return c;
	}

	@Override
	public List<LinearFunction> linearize(List<List<LinearFunction>> arguments)
	{
		return LinearFunction.pairwise(arguments, LinearFunction::subtract);
	}
}
