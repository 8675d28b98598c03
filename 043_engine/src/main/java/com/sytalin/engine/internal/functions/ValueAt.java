/*
 * Formula function that picks one element of a list by 1-based index, both for evaluation and for
 * solver linearization. An out-of-range index gives an empty value in evaluate and an empty list
 * in linearize rather than an error. An error or non-number index in evaluate is reported as an
 * error value.
 */
package com.sytalin.engine.internal.functions;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.internal.formula.Function;
import com.sytalin.engine.internal.solver.LinearFunction;
import com.sytalin.engine.internal.value.ValueFactory;
import com.sytalin.engine.internal.value.ValueListFactory;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ValueAt extends Function{
    
    public ValueAt(){
        super();
    }

    @Override
    public String[] getArgumentNames() {
        return new String[]{
                        "list", //$NON-NLS-1$
                        "index" //$NON-NLS-1$
                    };
    }

    public static String cDescription = Messages.getString("ValueAt_Description"); //$NON-NLS-1$
    static final FunctionParameterType[] types = new FunctionParameterType[] {
        FunctionParameterType.cValueList, FunctionParameterType.cValue
    };

    public static final String cName = "valueat"; //$NON-NLS-1$
    
    @Override
    public String getName() {
        return cName;
    }

    @Override
    public String getDescription() {
        return cDescription;
    }
    
    @Override
    public String getSampleMatrix() {
    	return "ValueAt"; //$NON-NLS-1$
    }

    @Override
    public FunctionParameterType getReturnType() {
        return FunctionParameterType.cAny;
    }

    @Override
    public FunctionParameterType[] getArgumentTypes(){
        return types;
    }

    @Override
    public QValueList evaluate(QValueList[] arguments, QValueList result) {
        QValue indexValue = arguments[1].getSafeFirstValue();
         // An error index is passed through as the sole result, and any other non-number becomes
         // #VALUE!.
         if ( indexValue.isError()){
             return (QValueList)ValueListFactory.instance().createSingletonValueList(ValueFactory.instance().createValue(indexValue));
        }    
        if ( !indexValue.isNumber() ) {
            return (QValueList)ValueListFactory.instance().createSingletonValueList(ValueFactory.instance().createErrorValue("#VALUE!")); //$NON-NLS-1$
            
        }
        QValueList list = arguments[0];
        // Fractions truncate toward zero, so 2.9 picks the second element and 0.5 becomes 0, which
        // is out of range.
        int index = (int)indexValue.getNumberValue();

        
        // An index of 4 on a three-element list, or an index of 0, yields an empty value rather
        // than an error.
        if (index < 1 || index > list.size()){
            result.add(ValueFactory.instance().createEmptyValue(false,false)); 
        } else {
            // Converts to 0-based, so index 1 appends the list's element at position 0 itself.
            result.add(list.get(index - 1));
        }
        
        return result;
    }
    
    /**
     * Opts into empty shortcutting only for the index argument at position 1; the list argument is
     * excluded.
     */
    @Override
    public boolean isShortcutEmpties(int arg) { return arg == 1; }
    
    @Override
    public boolean getPropagateFlags(){ return false; }
    
    @Override
    public List<LinearFunction> linearize(List<List<LinearFunction>> arguments)
    {
        // Only a constant index can be linearized; an index that depends on solver variables
        // throws instead.
        if (!arguments.get(1).get(0).isConstant())
            throw new RuntimeException("Can't linearize a dynamic lookup via valueat"); //$NON-NLS-1$
        int index = (int) arguments.get(1).get(0).getConstantTerm();
        
        // Mirrors evaluate: an out-of-range index yields no terms rather than an error.
        if (index < 1 || index > arguments.get(0).size())
            return Collections.emptyList();
        
        // index is 1-based
        return Arrays.asList(arguments.get(0).get(index - 1));
    }
}
