package com.sytalin.ui.internal.actions;

import com.dornelix.document.ui.iapi.actions.AbstractDocumentApplicationAction;
import com.dornelix.general.core.iapi.config.ConfigurationException;
import com.dornelix.general.ui.api.actions.AbstractContextInspectorAction;
import com.dornelix.general.ui.api.actions.XAction;

import java.util.Map;

/**
 * Abstract convenience Action to perform application-level actions.
 * Can be used as a setting indicator if desired.
 * 
 *
 */
public abstract class AbstractAppInspectorAction<T> extends
		AbstractContextInspectorAction<T> {
	
	/* (non-Javadoc)
	 * @see com.dornelix.general.ui.api.actions.AbstractContextAction#setup(com.dornelix.general.ui.api.actions.XAction, java.util.Map)
	 */
	@Override
	public void setup(XAction action, Map<String, Object> settings)
			throws ConfigurationException {
		// As in AbstractAppAction, the settings are ignored and the action is only adjusted for
		// the application context; subclasses that read settings call this first.
		AbstractDocumentApplicationAction.updateActionForApplicationContext(action);
	}
}
