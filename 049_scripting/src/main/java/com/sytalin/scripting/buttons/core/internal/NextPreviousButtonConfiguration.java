/*
 * Builds a canvas button that steps to the next or previous presentation, with one class serving
 * both directions through the isNext flag. Each direction has its own shared factory, and the
 * factory's created check also compares the flag, so each factory claims only instances of its own
 * direction. The generated perform script asks the current presentation for its neighbour and
 * falls back to the first open Presentation view. It then closes all views and brings that target
 * to the front. The enable script requires more than one open view, or a neighbour of the single
 * open view.
 */
package com.sytalin.scripting.buttons.core.internal;

import com.sytalin.scripting.buttons.core.iapi.Messages;
import com.sytalin.scripting.buttons.core.iapi.QNextPreviousButtonConfiguration;
import com.dornelix.general.core.iapi.factory.GenericFactory;

import java.text.MessageFormat;

public class NextPreviousButtonConfiguration extends GeneratedScriptButtonConfiguration implements QNextPreviousButtonConfiguration
{
	public static final QNextPreviousButtonConfiguration.Factory NEXT_FACTORY = new FactoryImpl(true);
	public static final QNextPreviousButtonConfiguration.Factory PREV_FACTORY = new FactoryImpl(false);

	private static class FactoryImpl extends GenericFactory<QNextPreviousButtonConfiguration> implements QNextPreviousButtonConfiguration.Factory
	{
		private boolean isNext;
		
		public FactoryImpl(boolean isNext)
		{
			super(isNext ? "com.sytalin.scripting.core.NextButtonConfiguration"
					: "com.sytalin.scripting.core.PreviousButtonConfiguration",
					NextPreviousButtonConfiguration.class);
			this.isNext = isNext;
		}

		@Override
		public QNextPreviousButtonConfiguration create()
		{
			return new NextPreviousButtonConfiguration(isNext);
		}
		
		@Override
		public String getTypeLabel()
		{
			return isNext ? Messages.getString("NextPreviousButtonConfiguration.NextLabel") 
					: Messages.getString("NextPreviousButtonConfiguration.PreviousLabel");
		}
		
		@Override
		public boolean created(Object object)
		{
			// The cast runs only after the inherited check passes; the flag comparison then makes
			// NEXT_FACTORY reject an instance built with isNext false.
			return super.created(object) && ((NextPreviousButtonConfiguration)object).isNext == isNext; 
		}
	}
	
	private boolean isNext = true;
	
	public NextPreviousButtonConfiguration(boolean isNext)
	{
		this.isNext = isNext;
		
		// Set up the default label
		resetToDefaultValues();
	}

	@Override
	public void resetToDefaultValues()
	{
		// Set up the default label
		labelTextVal = (isNext ? NEXT_FACTORY : PREV_FACTORY).getTypeLabel();
	}
	
	/**
	 * isNext keeps its initializer value true here; this constructor itself sets no label.
	 */
	public NextPreviousButtonConfiguration() {}

	@Override
	public NextPreviousButtonConfiguration clone()
	{
		return (NextPreviousButtonConfiguration)super.clone();
	}

	protected String targetPresentation()
	{
		return isNext ? "nextPresentation" : "previousPresentation";
	}
	
	@Override
	protected String generatePerformBody()
	{
		// Both flags are fixed constants, so the script always contains closeAllViews() and never
		// closeAllToolPanes().
		final boolean closeAllViews = true;
		final boolean closeAllToolPanes = false;
		String target = targetPresentation();
		return "Presentation " + target + " = presentation?." + target + "()\n"
			 + "if(" + target + " == null)\n\t"
			 + target + " = openViews.find {it instanceof Presentation}\n"
			 + "if(" + target + " != null)\n"
			 + "{\n"
			 + (closeAllViews ? "\tcloseAllViews()\n" : "")
			 + (closeAllToolPanes ? "\tcloseAllToolPanes()\n" : "")
			 + target + ".bringToFront()\n"
			 + "}";
	}

	@Override
	protected String generateEnableBody()
	{
		// MessageFormat fills {0} with the method name; for a previous button this yields
		// "openViews.size > 1 || !openViews.empty && openViews[0].previousPresentation() != null".
		return MessageFormat.format("openViews.size > 1 || !openViews.empty && openViews[0].{0}() != null", targetPresentation());
	}
}
