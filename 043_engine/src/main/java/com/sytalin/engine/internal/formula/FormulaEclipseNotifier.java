package com.sytalin.engine.internal.formula;

import com.dornelix.general.core.api.change.Change;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;

import java.util.Set;

// The FormulaEclipseNotifier performs a very simple function -- it
// accumulates formulas that need a refresh and then dispatches a
// formulaChanged() message to each of them.
//
// The creation of the notifier is thread specific, so if more than
// one thread needs to use it, each thread must create its own copy.
//
// The notifier is created at the beginning of a batch of changes
// and removed at the end of it.

public class FormulaEclipseNotifier
{
	private static ThreadLocal<FormulaEclipseNotifier> sNotifier = new ThreadLocal<FormulaEclipseNotifier>();

	protected Set<Formula> formulas = CollectionUtilities.createHashSet();
	protected boolean      suppress = false;

	public static void beginBatchNotification()
	{
		// Posted as a Change so undo and redo restore this thread's notifier. The first run
		// collects formulas, redo installs a suppressed notifier so replaying does not collect
		// them again, and undo removes it.
		new Change() {
			public void undo()
			{
				sNotifier.remove();
			}
			
			public void redo()
			{
				createNotifier(true);
			}
			
			public void firstDo()
			{
				createNotifier(false);
			}
		}.post();
	}
	
	protected static void createNotifier( boolean suppress )
	{
		FormulaEclipseNotifier notifier = new FormulaEclipseNotifier();
		notifier.suppress = suppress;
		sNotifier.set(notifier);
	}

	public static void notifyEclipseChanged( Formula formula )
	{
		FormulaEclipseNotifier notifier = sNotifier.get();
		// With a batch open, formulas are collected instead of notified. The Set keeps each
		// formula once however often it is reported.
		if (notifier!=null)
		{
			// A suppressed notifier (from redo or undo) drops the formula, so no notification is
			// ever sent for it.
			if (!notifier.suppress)
			{
				notifier.formulas.add(formula);
			}
		}
		else
		{
			// With no batch open on this thread, the matrix is told at once.
			formula.getMatrix().formulaChanged(formula, true);
		}
	}
	
	public static void finishBatchNotification()
	{
		FormulaEclipseNotifier notifier = sNotifier.get();
		
		if (notifier!=null)
		{
			for (Formula formula : notifier.formulas)
				formula.getMatrix().formulaChanged(formula, true);
		}
		
		// Undoing the end of a batch reinstalls a suppressed notifier, so the batch is open again
		// without resending notifications.
		new Change() {
			public void redo()
			{
				sNotifier.remove();
			}
			
			public void undo()
			{
				createNotifier(true);
			}
		}.post();
	}
}
