/*
 * When a global lifecycle object is about to activate, treats it as a model document and obtains
 * its ScriptManager before activation.
 */
package com.sytalin.scripting.core.internal;

import com.sytalin.core.api.QModelDocument;
import com.dornelix.general.core.api.notification.IGlobalLifecycleObject;

public class InitialFunctionRegisterer extends IGlobalLifecycleObject.ListenerAdapter {

	public void objectWillActivate(IGlobalLifecycleObject sender) {
		ScriptManager.get((QModelDocument)sender);
	}
	
}
