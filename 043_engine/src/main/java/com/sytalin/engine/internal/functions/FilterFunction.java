/*
 * Implements filter, which keeps the values of a list that satisfy a condition given as the second
 * argument. The condition value is parsed into a QConditionalExpression by the inherited
 * Conditional parsing. The inherited select then applies it, with the list serving both as the
 * values tested and the values copied. An error condition is passed back unchanged, and an
 * unparseable one yields #VALUE!.
 */
package com.sytalin.engine.internal.functions;

import com.sytalin.engine.api.QConditionalExpression;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.internal.value.ValueListFactory;

public class FilterFunction extends Conditional 
{
    private static final FunctionParameterType[] FUNCTION_PARAMETER_TYPES = {FunctionParameterType.cValueList, FunctionParameterType.cValue};
    public static final String FUNCTION_DESCRIPTION = Messages.getString("FilterFunction_Description");
    public static final String[] ARG_DOCS = {Messages.getString("FilterFunction_ListArgDescription"),
            Messages.getString("FilterFunction_ConditionArgDescription")};

	public String getDescription() {return FUNCTION_DESCRIPTION;}
	@Override
	public String[] getArgumentNames() { return new String[] {Messages.getString("FilterFunction_ListArgName"), Messages
			.getString("FilterFunction_ConditionArgName")};}
	@Override
	public String[] getArgumentDocs() {return ARG_DOCS;}
	@Override
	public String getName() {return "filter";}
	
	@Override
	public com.sytalin.engine.api.formula.FunctionParameterType getReturnType()
	{
	    return FunctionParameterType.cValueList;
	}
	     
	public com.sytalin.engine.api.formula.FunctionParameterType[] getArgumentTypes()
	{
	    return FUNCTION_PARAMETER_TYPES;    
	}    


	@Override
	public QValueList evaluate(QValueList[] argumentValues, QValueList result) {
		QValueList range = argumentValues[0];
		QValue condition = argumentValues[1].getSafeFirstValue();
		
		// Checked before parsing so the caller gets the original error value back rather than a
		// generic one.
		if (condition.isError()) { return ValueListFactory.singleton(condition); }
		
		QConditionalExpression sce = parseConditionalExpression(condition);
		// An identity comparison works here because onParseError below returns this same constant.
		if (sce == QConditionalExpression.INVALID_CONDITION) return ValueListFactory.error("#VALUE!");
			
		select(range, range, sce, result);
		return result;
	}

	/**
	 * Turns a parse failure into the sentinel that evaluate tests for, so a bad condition becomes
	 * #VALUE! instead of a filtered list.
	 */
	@Override
    protected QConditionalExpression onParseError(QValue v) {
    	return QConditionalExpression.INVALID_CONDITION;
    }	

}
