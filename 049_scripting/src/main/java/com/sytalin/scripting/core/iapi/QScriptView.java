package com.sytalin.scripting.core.iapi;

import com.sytalin.core.iapi.view.QSelfManagedView;
import com.sytalin.scripting.core.api.QScript;
import com.sytalin.scripting.core.internal.ScriptView;

public interface QScriptView extends QSelfManagedView {
	
	Factory cFactory = new Factory();
	
	AbstractScript getScript();

	public class Factory {

		/**
		 * Each call builds a new ScriptView.
		 */
		public QScriptView create(QScript aScript) {
			return new ScriptView(aScript);
		}
		
	}

}
