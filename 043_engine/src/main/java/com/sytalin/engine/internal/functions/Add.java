package com.sytalin.engine.internal.functions;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.internal.solver.LinearFunction;
import com.sytalin.engine.internal.value.ValueFactory;
import com.dornelix.general.core.iapi.math.DoubleMath;

import java.util.List;

/**
 *	Add
 *	  + Operator
 */
public class Add extends InfixNumericFunction
{

    public String getName()
    {
        return "+";
    }

    public boolean isInfix()
    {
        return true;
    }

    /**
     * Sums of opposite-signed, nearly equal values are snapped to zero.
     */
    protected QValue op(QValue arg1, QValue arg2)
    {
        // A string on either side, not only on both, gives #VALUE!.
        if (!arg1.isString() && !arg2.isString())
        {
            double a = arg1.getNumberValue();
            double b = arg2.getNumberValue();
            double c;
            // Snapping applies only when the signs differ. When DoubleMath.approximatelyEqual(a, -b)
            // holds, the sum is exactly 0.0 rather than a rounding residue. Same-signed operands,
            // or a zero operand, are always added as they are.
            if ((a < 0.0 && b > 0.0) ||
                (a > 0.0 && b < 0.0) )
            {
                if (DoubleMath.approximatelyEqual(a, -b))
                    c = 0.0;
                else
                    c = a + b;
            }
            else
            {
                c = a + b;
            }
            return ValueFactory.instance().createValue(c);
        }
        else
        {
            return ValueFactory.instance().createErrorValue("#VALUE!"); //$NON-NLS-1$
        }
    }

    public static String cDescription = Messages.getString("Add1"); //$NON-NLS-1$

    public String getDescription()
    {
        return cDescription;
    }

	@Override
	public List<LinearFunction> linearize(List<List<LinearFunction>> arguments)
	{
		return LinearFunction.pairwise(arguments, LinearFunction::plus);
	}
}
