/*
 * Script editor view interface that is also a find context; its Factory, reached through the
 * shared cFactory, builds a ScriptView for a given script.
 */
package com.sytalin.scripting.core.iapi;

import com.sytalin.core.iapi.view.QSelfManagedView;
import com.sytalin.scripting.core.api.QScript;
import com.sytalin.scripting.core.internal.ScriptView;
import com.dornelix.general.core.iapi.find.IFindContext;

public interface QScriptView extends QSelfManagedView, IFindContext {
	
	Factory cFactory = new Factory();
	
	AbstractScript getScript();

	public class Factory {

		public QScriptView create(QScript aScript) {
			return new ScriptView(aScript);
		}
		
	}

}
