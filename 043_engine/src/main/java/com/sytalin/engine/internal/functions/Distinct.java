/*
 * Implements distinct, which returns the values of its single list argument with repeats removed,
 * keeping the first occurrence of each in the original order. Two values count as repeats when
 * their valueObject results match under distinctByKey, not through compare. Linearization is
 * refused for this function.
 */
package com.sytalin.engine.internal.functions;

import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.internal.formula.Function;
import com.sytalin.engine.internal.solver.LinearFunction;
import com.sytalin.engine.internal.value.Value;
import com.sytalin.engine.internal.value.ValueListFactory;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class Distinct extends Function {

	@Override
	public String[] getArgumentNames() {
		return new String[] { Messages.getString("Distinct_ArgumentName") };
	}

    public static String cDescription = Messages.getString("Distinct_Description");
    static final FunctionParameterType[] types = {FunctionParameterType.cValueList};
	public static final String cName = "distinct";

    @Override
	public String getName()
    {
        return cName;
    }
    
	@Override
	public String getDescription()
	{
		return cDescription;
	}
	
	@Override
	public String getSampleMatrix()
	{
		return "Distinct";
	}

    @Override
	public FunctionParameterType getReturnType()
    {
        return FunctionParameterType.cValueList;
    }
    
    public FunctionParameterType[] getArgumentTypes()
    {
        return types;    
    }

    @Override
	public QValueList evaluate(QValueList[] arguments, QValueList result) {
		// Each element is cast to Value, so the argument must hold Value instances; example: [a,
		// b, a, c] gives [a, b, c].
		ArrayList<Value> values = arguments[0].stream().map(Value.class::cast)
				.filter(CollectionUtilities.distinctByKey(Value::valueObject)).collect(Collectors.toCollection(ArrayList::new));
		return ValueListFactory.create(values);
		

    }
	
	@Override
	public List<LinearFunction> linearize(List<List<LinearFunction>> arguments)
	{
		// Any attempt to linearize a formula that uses distinct stops with this exception naming
		// the function.
		throw new RuntimeException("Unable to linearize " + cName);
	}

	@Override
	public boolean getPropagateFlags() {
		return false;
		
	}

}
