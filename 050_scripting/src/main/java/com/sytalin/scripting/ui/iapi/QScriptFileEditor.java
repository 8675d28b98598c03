/*
 * Script file editor contract with a single show/hide operation. Factory.create returns a new
 * ScriptFileEditor.
 */
package com.sytalin.scripting.ui.iapi;

import com.sytalin.scripting.ui.internal.ScriptFileEditor;

public interface QScriptFileEditor 
{
	/** Shows/hides this thing. */
	public void setVisible(boolean value);
	
	public static class Factory
	{
		public static QScriptFileEditor create()
		{
			return new ScriptFileEditor();
		}
	}
}
