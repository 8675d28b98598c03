package com.sytalin.scripting.ui.api;

import com.sytalin.engine.iapi.formula.QFunction;
import com.sytalin.scripting.core.api.QScript;
import com.sytalin.scripting.core.api.QScriptLibrary;
import com.sytalin.scripting.core.api.QScriptedAction;
import com.sytalin.scripting.core.api.QScriptedFunctionSet;

import java.awt.datatransfer.DataFlavor;

/** Constants associated with the Scripting UI project. */
public class ScriptingConstants 
{
	/** Returns a display label for the type of the given selection, or null if unknown. */
	public static String getSelectionType(Object selection)
	{
		// Checked in this order, so an object that is several of these types gets the label of the
		// first match.
		if (selection instanceof QScriptLibrary) {
			return Messages.getString("ScriptingConstants_LibraryLabel");
		} else if (selection instanceof QScriptedAction) {
			return Messages.getString("ScriptingConstants_ScriptedActionLabel");
		} else if (selection instanceof QScriptedFunctionSet) {
			return Messages.getString("ScriptingConstants_ScriptedFunctionSetLabel");
		} else if (selection instanceof QFunction) {
			return Messages.getString("ScriptingConstants_ScriptedFunctionLabel");
		}
		return null;
	}
	
	/** 
	 * Local object reference data flavors for transferring scripts and libraries.
	 */
	public static final DataFlavor cScriptFlavor = createLocalFlavor(QScript.class);
	/**
	 * The local object reference type hands over the object itself within the same JVM, so drag
	 * and drop only works inside one running application.
	 */
	public static final DataFlavor cLibraryFlavor = createLocalFlavor(QScriptLibrary.class);

	private static DataFlavor createLocalFlavor(Class<?> cls)
	{
		try {
			return new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=" + cls.getName(), null, cls.getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
