/*
 * Implements index, which for each lookup value returns the one-based position of the first equal
 * value in the range, or a #NOT_FOUND! error value. findIndex chooses between the index of an
 * IndexedValueList and a linear scan using compare. Both paths give a zero-based position or -1,
 * and evaluate adds one. Output order follows the lookup values.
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
 * Returns, for each lookup value, the 1-based position of the first matching value
 * in a range specified by a first parameter, or a not-found error
 * 
 */
public class Index extends Function {
    public static final String NOT_FOUND_ERROR = "#NOT_FOUND!";
    public static final String DESCRIPTION = Messages.getString("Index_Description");
    private static final FunctionParameterType[] ARG_TYPES = {FunctionParameterType.cIndexedValueList, FunctionParameterType.cAny};
    private static final String NAME = "index";    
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
            // Sized to the lookup list because exactly one number or error is added per lookup
            // value.
            result = ValueListFactory.instance().createMultipleValueList(argumentValues[1].size());
        } 

        QValueList range = argumentValues[0];
        for (QValue lookupValue : argumentValues[1]) {
            int index = findIndex(range, lookupValue);
            if (index > -1) {
			    // Example: range [5, 7, 7] with lookup 7 gives zero-based 1 and the result 2;
			    // lookup 9 gives -1 and #NOT_FOUND!.
			    result.add(ValueFactory.instance().createValue(index+1));
            } else {
                result.add(ValueFactory.instance().createErrorValue(NOT_FOUND_ERROR));
            }
        }
		return result;
    }
    
    protected int findIndex(QValueList range, QValue lookupValue) {
        if (range instanceof IndexedValueList) {
            return lookupIndex((IndexedValueList)range, lookupValue);
        } 
        // The loop stops at the first match, so later duplicates are ignored; running off the end
        // leaves index equal to size, which becomes -1.
        int index = 0;
        for (; index < range.size(); index++) {
            QValue listVal = range.get(index);
            if (listVal.compare(lookupValue) == 0) {
                break;
            }
        }
        return index < range.size() ? index : -1; 
    }
        
    /**
     * Uses the first entry from getIndices, which evaluate raises by one just as it does for the
     * scan path; an empty list means not found.
     */
    protected int lookupIndex(IndexedValueList range, QValue lookupValue) {
        List<Integer> indices = range.getIndices(lookupValue);
        if (indices.isEmpty()) {
            return -1;
        } 
        return indices.get(0);        
    }


    @Override
    public FunctionParameterType getReturnType() {
        return FunctionParameterType.cAny;
    }


}
