/*
 * Declares how a formula's text is written out, with an optional clipboard form.
 */
package com.sytalin.engine.internal.formula;

interface FormulaRegenerator
{
	void appendUserFormula( StringBuffer buffer );
	void appendUserFormula( StringBuffer buffer, boolean forClipboard );
}
