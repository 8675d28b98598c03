/*
 * Implements countall, which produces one count per lookup value: how many values in the first
 * argument compare equal to it. An IndexedValueList range is answered from its index through
 * getIndices. Any other range is scanned in full for each lookup value. The output keeps the order
 * of the lookup values.
 */
package com.sytalin.engine.internal.functions;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.internal.formula.Function;
import com.sytalin.engine.internal.value.IndexedValueList;
import com.sytalin.engine.internal.value.ValueFactory;
import com.sytalin.engine.internal.value.ValueListFactory;

import java.util.List;

/**
 * Returns, for each lookup value, the number of matching values found
 * in a range specified by a first parameter
 * 
 */
public class CountAll extends Function {
	public static final String DESCRIPTION = Messages.getString("CountAll_Description");
	private static final FunctionParameterType[] ARG_TYPES = {FunctionParameterType.cIndexedValueList, FunctionParameterType.cAny};
    private static final String NAME = "countall";    
    private static final String[] ARG_NAMES = {"list", "lookupValue"};


    @Override
    public FunctionParameterType[] getArgumentTypes() {
        return ARG_TYPES;
    }

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    @Override
    public String[] getArgumentNames() {
        return ARG_NAMES;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public QValueList evaluate(QValueList[] argumentValues, QValueList result) {
        if (result == null) {
            // Sized to the lookup list because one count is added per lookup value on either path,
            // and the indexed path receives this same list.
            result = ValueListFactory.instance().createMultipleValueList(argumentValues[1].size());
        } 

        QValueList range = argumentValues[0];
        QValueList lookup = argumentValues[1];
        if (range instanceof IndexedValueList) {
		    return evaluate((IndexedValueList) range, lookup, result);
        } 
        
        for (QValue lookupValue : lookup) {
        	// Example: range [1, 2, 2] with lookups [2, 5] gives [2, 0]; each lookup costs one
        	// full pass over the range.
        	double count = range.stream()
        		.map(lookupValue::compare)
        		.filter(comp -> comp == 0)
        		.count();       		
			result.add(ValueFactory.instance().createValue(count));
		}
		return result;
    }
    
    /**
     * The number of positions getIndices returns is taken as the count, so an empty list gives
     * zero.
     */
    protected QValueList evaluate(IndexedValueList range, QValueList lookup, QValueList result) {
    	for (QValue lookupValue : lookup) {
        	List<Integer> indices = range.getIndices(lookupValue);
        	result.add(ValueFactory.instance().createValue(indices.size()));
        }
    	return result;
    }


    @Override
    public FunctionParameterType getReturnType() {
        return FunctionParameterType.cAny;
    }


}
