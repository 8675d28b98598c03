package com.sytalin.engine.internal.functions;

import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.api.formula.QFunctionContext;
import com.sytalin.engine.internal.formula.Function;

/**
 * If picks one of its two branch arguments by the boolean value of the condition.
 */
public class If extends Function {

	public static final String cName = "if";

	//Use our top level string *everywhere*
	@Override
	public String getName() {
		return cName;
	}

	@Override
	public FunctionParameterType getReturnType() { 
		return FunctionParameterType.cAny;
	}

	//Condition value, then the true and false branches
	private static final FunctionParameterType[] sTypes = { FunctionParameterType.cValue , FunctionParameterType.cAny, FunctionParameterType.cAny};
	@Override
	public FunctionParameterType[] getArgumentTypes() {
		return sTypes;
	}
	
	//Description comes from the resource strings
	public static String cDescription = Messages.getString("If1"); //$NON-NLS-1$
	@Override
	public String getDescription() {
		return cDescription;
	}
	
	@Override
	public String[] getArgumentNames() {
		return FunctionConstants.ifArgDescription;
	}
	
	@Override
	public String getSampleMatrix() {
		return "If"; //$NON-NLS-1$
	}	
	
	@Override
	public  QValueList evaluate(QFunctionContext theContext, QValueList theResult) {
		
		// Only the first value of the condition list is read. Any further values in it are
		// ignored.
		QValueList condition = theContext.getArgument(0); //First argument for if statements is the condition which is a single value...
		if(condition.size()==0){
			//If nothing in it..return theResult
			return theResult; // if you return theResults, then your function will return blanks. If you want your function fill to receive a 0, 
							  // add this: theResult.addValue(EngineFunctions.cZeroValue); before returning theResults
		}
		
		//Propagate error
		if(condition.getFirstValue().isError()){
			// The error value itself becomes the result, so neither branch is returned.
			theResult.addValue(condition.getFirstValue());
			return theResult;
		}
		else if(condition.getFirstValue().getBooleanValue()){ 
			// The branch list from the context is returned in place of theResult, which is then
			// left unused.
			return theContext.getArgument(1);
		}
		else {
			return theContext.getArgument(2);
		}
	}
	
	/**
	 * Should parameter index be short circuited by an empty argument.
	 * @param index parameter index of parameter to short circuit if an empty is found.
	 * Only the condition (index 0) is short circuited.
	 */
	@Override
	public boolean isShortcutEmpties(int index){
		// Only the condition is short-circuited on empties. The true and false branch arguments
		// are not.
		if(index == 0)
			return true;
		else 
			return false;
	}
	
	/**
	 * The if function does not propagate flags.
	 */
	@Override
	public  boolean getPropagateFlags(){
		return false;
	}
}
