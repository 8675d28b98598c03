/*
 * Implements logical NOT as a unary function that returns the shared true or false constants, or
 * an error for string input.
 */
package com.sytalin.engine.internal.functions;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.internal.value.ValueFactory;

public class Not extends UnaryFunction {

	public static String cDescription = Messages.getString("Not0");
	
	@Override
	protected QValue op(QValue arg) {
		if( arg.isString() )
			return ValueFactory.instance().createErrorValue( "#VALUE!" );
		// A non-string argument is reduced through getBooleanValue, and the result is the inverse
		// of that truth value.
		if( arg.getBooleanValue() )
			return ValueFactory.cFalse;
		else
			return ValueFactory.cTrue;
	}
	
	public static final String cName = "not";

	@Override
	public String getName() {
		return cName;
	}

	@Override
	public String getDescription() {
		return cDescription;
	}

	@Override
	public String[] getArgumentNames() {
		return FunctionConstants.notArgDescription;
	}

	/**
	 * special case for unary not
	 * 
	 */
	
	public static class UnaryNot extends Not
	{
		@Override
		public String getName() { return cName; }
		/**
		 * Hides Not.cName, so the same negation is registered under a second, distinct name.
		 */
		public static String cName = "Unary#not#";
	}

	@Override
	public String getSampleMatrix(){ return "Basic"; }

}
