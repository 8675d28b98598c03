package com.sytalin.engine.internal.formula;

import com.sytalin.engine.api.QExpressionContext;
import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.api.formula.AbstractFunction;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.api.formula.QFunctionContext;
import com.sytalin.engine.api.formula.term.TermException;
import com.sytalin.engine.api.solver.NonlinearException;
import com.sytalin.engine.iapi.formula.QFunction;
import com.sytalin.engine.internal.functions.FunctionConstants;
import com.sytalin.engine.internal.solver.LinearFunction;
import com.dornelix.general.core.api.property.IHasName;

import java.util.List;

public abstract class Function extends AbstractFunction implements IHasName.Single, QFunction
{
	public static String cElipses = "...";

	public String[] getArgumentNames()
	{
		return FunctionConstants.cNoArgDescription;
	}

	public String[] getArgumentDocs()
	{
		// Null means no per-argument documentation.
		return null;
	}

	public String getSampleMatrix()
	{
		return null;
	}

	public boolean isInfix()
	{
		return false;
	}

	/**
	 * The function's values as linear functions of the solver's inputs, given those of its
	 * arguments (a list for each argument). Functions with no linear form throw.
	 */
	public List<LinearFunction> linearize(List<List<LinearFunction>> arguments)
	{
		throw new NonlinearException(getName());
	}

	/** Indicates whether a function is a summary function.
	
		@return whether the receiver is a summary function
	*/
	protected boolean isSummaryFunction()
	{
		return false;
	}

	protected void register( ExpressionContext formula, FunctionTerm term ) throws TermException
	{
		// The default ignores term and forwards, so subclasses overriding only the public
		// register() are still called.
		register(formula);
	}
	
	/** Called when an expression is being registered against <arg>formula</arg>.
	
		<desc>This will allow the receiver to check for
	    complicating factors that could prevent the expression from
	    evaluating.</desc>
	 */	
	public void register( QExpressionContext formula )
	{
		// no-op
	}

	protected void unregister( ExpressionContext formula, FunctionTerm term )
	{
		// The default ignores term and forwards to the public unregister().
		unregister(formula);
	}
	
	/** Called when an expression is being un-registered against <arg>formula
	</arg>.
	
		<desc>This will allow the receiver to check for
	    complicating factors that could prevent the expression from
	    evaluating.</desc>
	 */
	public void unregister( QExpressionContext formula )
	{
		// no-op
	}

	public Function copyFunction()
	{
		try
		{
			// Requires an accessible no-argument constructor. Any failure, including one thrown by
			// that constructor, is rethrown unchecked. The copy carries no state from this
			// instance.
			return this.getClass().newInstance();
		}
		catch (Throwable t)
		{
			throw new RuntimeException("Error creating function: " + t, t);
		}
	}

	private static final FunctionParameterType[] sAnyTypes = new FunctionParameterType[]{ FunctionParameterType.cAny };
	
	/**
	 * Passes its single argument through unchanged and is the only function here marked as a
	 * summary.
	 */
	public static class Summary extends Function
	{
		public String getName()
		{
			return "summary";
		}

		public FunctionParameterType getReturnType()
		{
			return FunctionParameterType.cAny;
		}

		public FunctionParameterType[] getArgumentTypes()
		{
			return sAnyTypes;
		}

		public QValueList evaluate( QFunctionContext context, QValueList result )
		{
			// Argument 0 is returned as is, and the result buffer is ignored.
			return context.getArgument(0);
		}

		protected boolean isSummaryFunction()
		{
			return true;
		}
		
		public String[] getArgumentNames()
		{
			return FunctionConstants.cOneValueArgDescription;
		}

		public static String cDescription = Messages.getString("Function1");

		public String getDescription()
		{
			return cDescription;
		}
	}

	public boolean canCacheResults()
	{
		return true;
	}
	
	/** Indicates whether empty values may be shortcut for the given argument.
	 *
	 *@param argIndex the argument index
	 *@return <code>true</code> by default
	 */
	public boolean isShortcutEmpties( int argIndex )
	{
		return true;
	}
}
