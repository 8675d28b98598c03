/*
 * Debugging functions for formulas. ping logs a per-instance counter each time it is evaluated and
 * returns its first argument unchanged. pause sleeps the calculating thread for a given number of
 * milliseconds and then returns zero.
 */
package com.sytalin.engine.internal.functions;

import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.internal.formula.Function;
import com.sytalin.engine.internal.value.ValueFactory;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;

public abstract class Debug extends Function
{


	/**
	 * Extends Function directly rather than Debug, so it does not inherit from the Debug base
	 * class.
	 */
	public static class Ping extends Function
	{
		public String getName()
		{
			return "ping";
		}
		public FunctionParameterType getReturnType()
		{
			return FunctionParameterType.cAny;
		}

		public FunctionParameterType[] getArgumentTypes()
		{
			return new FunctionParameterType[]{FunctionParameterType.cAny, FunctionParameterType.cRepeat};
		}

		public String getDescription()
		{
			return "Prints a counter to the System.out.";
		}

		/**
		 * Counts evaluations of this instance only.
		 */
		int counter = 0;
		/**
		 * The copy starts from a counter of zero instead of carrying over this instance's count.
		 */
		public Function copyFunction()
		{
			return new Ping();
		}
		public QValueList evaluate(QValueList [] argumentValues, QValueList result)
		{

			// The identity hash tells apart log lines that come from different instances. Because
			// the counter is post-incremented, the first line an instance logs shows 0.
			Logger.getLogger("com.sytalin.engine.internal.functions.Debug").log(Level.cInfo,"Ping ({0}) - {1}", Integer.toString(System.identityHashCode(this)), Integer.toString(counter++));
			// The first argument list is returned itself, and the supplied result list is left
			// untouched.
			return argumentValues[0];

		}
	}

	public static class Pause extends Debug
	{
		public String getName()
		{
			return "pause";
		}
		public FunctionParameterType getReturnType()
		{
			return FunctionParameterType.cValue;
		}

		FunctionParameterType[] cArguments = {FunctionParameterType.cOptionalValue};

		public FunctionParameterType[] getArgumentTypes()
		{
			return cArguments;
		}

		public String getDescription()
		{
			return "Introduces a pause in the calculation in milliseconds.";
		}


		public QValueList evaluate(QValueList [] argumentValues, QValueList result)
		{
			// The default of 100 ms applies when the optional argument is absent. The cast
			// truncates, so 2.9 becomes 2.
			long millis = 100;
			if(argumentValues[0].size() > 0)
			{
				millis = (long) argumentValues[0].getFirstValue().getNumberValue();
			}
			// A negative duration or an interrupt throws. The catch ends the pause; an interrupt
			// is passed on by restoring the thread's interrupt flag.
			try
			{
				Thread.sleep(millis);
			}
			catch(Exception e)
			{
				if(e instanceof InterruptedException)
				{
					Thread.currentThread().interrupt();
				}
			}
			// Zero is returned whether or not the sleep completed.
			result.addValue(ValueFactory.cZero);
			return result;

		}
	}

}
