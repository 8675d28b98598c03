/*
 * An action that resolves a problem, with a label for display.
 */
package com.sytalin.core.api.problems;

public interface IQuickFix
{
	void performQuickFix();
	String displayString();
}
