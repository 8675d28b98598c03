/*
 * Implements concatlists, which joins any number of value-list arguments into one list in argument
 * order by handing them all to ConcatenatedValueList.create. The list it returns comes from that
 * call, not from the result argument.
 */
package com.sytalin.engine.internal.functions;

import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.internal.formula.Function;
import com.sytalin.engine.internal.value.ConcatenatedValueList;

import java.util.Arrays;

public class ConcatLists extends Function 
{
	@Override
	public QValueList evaluate(QValueList[] argumentValues, QValueList result)
	{
		return ConcatenatedValueList.create(Arrays.asList(argumentValues));
	}
	
	@Override
	public FunctionParameterType[] getArgumentTypes()
	{
		// The repeat marker follows the optional list argument, and evaluate passes every supplied
		// argument through to the concatenation.
		return new FunctionParameterType[] { FunctionParameterType.cOptionalValueList, FunctionParameterType.cRepeat };
	}
	
	@Override
	public String[] getArgumentNames()
	{
		return new String[] { Messages.getString("ConcatLists_Arguments") };
	}
	
	
	@Override
	public String[] getArgumentDocs()
	{
		return new String[] { Messages.getString("ConcatLists_ArgDocs") };
	}

	@Override
	public String getName()
	{
		return "concatlists";
	}
	
	@Override
	public FunctionParameterType getReturnType()
	{
	    return FunctionParameterType.cValueList;
	}
	
	@Override
	public String getDescription() 
	{
		return Messages.getString("ConcatLists_Description");
	}
	
	@Override
	public boolean isShortcutEmpties(int argNum)
	{
		return false;
	}
	
}
