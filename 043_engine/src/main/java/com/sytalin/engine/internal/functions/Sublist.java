/*
 * Formula function that returns the inclusive, 1-based range of a list between a from position and
 * an optional to position. evaluate validates both positions, clamps them to the list and returns
 * a list backed by the argument rather than copied values. linearize applies the same position
 * rules to a list of linear functions for the solver, throwing where evaluate would return an
 * error value.
 */
package com.sytalin.engine.internal.functions;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.internal.formula.Function;
import com.sytalin.engine.internal.solver.LinearFunction;
import com.sytalin.engine.internal.value.BackedValueList;
import com.sytalin.engine.internal.value.ValueFactory;
import com.sytalin.engine.internal.value.ValueListFactory;

import java.util.List;

public class Sublist extends Function {
    
    public Sublist() {
        super();
    }

    @Override
    public String[] getArgumentNames() {
        return new String[]{
                    Messages.getString("Sublist.listArg"), //$NON-NLS-1$
                    Messages.getString("Sublist.fromArg"), //$NON-NLS-1$
                    Messages.getString("Sublist.toArg") //$NON-NLS-1$
                };
    }

    public static String cDescription = Messages.getString("Sublist.Description"); //$NON-NLS-1$
    static final FunctionParameterType[] types = new FunctionParameterType[] {
        FunctionParameterType.cValueList, FunctionParameterType.cValue, FunctionParameterType.cOptionalValue
    };

    public static final String cName = "sublist"; //$NON-NLS-1$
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
    	return Messages.getString("Sublist.Name"); //$NON-NLS-1$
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
        // An error in the from position is passed through as the sole result, and any other
        // non-number becomes #VALUE!.
        QValue fromValue = arguments[1].getSafeFirstValue();
         if ( fromValue.isError()){
             return (QValueList)ValueListFactory.instance().createSingletonValueList(ValueFactory.instance().createValue(fromValue));
        }    
        if ( !fromValue.isNumber() ) {
           return (QValueList)ValueListFactory.instance().createSingletonValueList(ValueFactory.instance().createErrorValue("#VALUE!")); //$NON-NLS-1$
            
        }
        QValue toValue = null;
        // The to position counts only when it is present and not empty; otherwise the range runs
        // to the end of the list.
        if ((arguments[2].size() > 0) && (!arguments[2].getFirstValue().isEmpty())){
            toValue = arguments[2].getSafeFirstValue();
            if (toValue.isError()){
                return (QValueList)ValueListFactory.instance().createSingletonValueList(ValueFactory.instance().createValue(toValue));
           }
            if (!toValue.isNumber()) {
            	return (QValueList)ValueListFactory.instance().createSingletonValueList(ValueFactory.instance().createErrorValue("#VALUE!")); //$NON-NLS-1$                
            }                
        }
        
        QValueList list = arguments[0];
        // A from below 1 is raised to 1, and fractions truncate, so 0 or -3 start at the first
        // element and 2.9 starts at the second.
        int from = Math.max((int)fromValue.getNumberValue(), 1);
        
        // A to beyond the list is capped at its size, so from 2 to 99 over five elements covers
        // elements 2 to 5. A to below 1 is not clamped and leads to the error below.
        int to = toValue==null || toValue.getNumberValue() > list.size()
                ? list.size()
                : (int)toValue.getNumberValue();

        
        // A start past the end is an error, so from 4 to 2 gives #VALUE!.
        if (from > to){
            return (QValueList)ValueListFactory.instance().createSingletonValueList(ValueFactory.instance().createErrorValue("#VALUE!")); //$NON-NLS-1$
        } else if (from == to + 1) {
            result.add(ValueFactory.instance().createEmptyValue(false, false));
        } else {
            // The engine-supplied result list is replaced by a list backed by the argument. from -
            // 1 gives the 0-based start and to is passed unchanged, just as in the subList call in
            // linearize.
            result = new BackedValueList(list, from - 1, to);
        }
        
        return result;
    }
    
    @Override
    public List<LinearFunction> linearize(List<List<LinearFunction>> arguments)
    {
        // Only constant positions can be linearized; a position that depends on solver variables
        // throws instead.
        if (!arguments.get(1).get(0).isConstant() || arguments.size() > 2 && !arguments.get(2).get(0).isConstant())
            throw new RuntimeException("Can't linearize a dynamic lookup via sublist"); //$NON-NLS-1$
        // Same clamping as evaluate: from is truncated and kept at least 1, and to defaults to,
        // and is capped at, the number of terms.
        int from = Math.max((int)arguments.get(1).get(0).getConstantTerm(), 1);
        int to;
        if (arguments.size() >= 3 && !(arguments.get(2).get(0).getConstantTerm() > arguments.get(0).size()))
            to = (int)arguments.get(2).get(0).getConstantTerm();
        else
            to = arguments.get(0).size();
        
        if (from > to)
            throw new RuntimeException("Error in arguments while linearizing sublist"); //$NON-NLS-1$
        
        // Positions 2 to 3 over five terms select the terms at indices 1 and 2, returned as a
        // subList view of the argument list.
        return arguments.get(0).subList(from - 1, to);
    }
    
    @Override
    public boolean getPropagateFlags(){ return false; }
}
