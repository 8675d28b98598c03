/*
 * Forwards beginBatchChanges and endBatchChanges to every listener registered for the Listener
 * type, passing this manager as the sender, so listeners can see where a group of configuration
 * changes starts and ends.
 */
package com.dornelix.general.ui.iapi.config;

import com.dornelix.general.core.api.notification.AbstractNotifier;
import com.dornelix.general.ui.api.config.XConfigurationManager;

/**
 * Abstract parent class of several configuration managers.
 *
 */
public abstract class ConfigurationManager extends AbstractNotifier implements XConfigurationManager
{

	/**
	 * @see com.dornelix.general.ui.api.config.XConfigurationManager.Listener#beginBatchChanges()
	 */
	public void beginBatchChanges ()
	{
		for (Listener listener : getListenerArray (Listener.class))
			listener.beginBatchChanges (this);
	}

	/**
	 * @see com.dornelix.general.ui.api.config.XConfigurationManager.Listener#endBatchChanges()
	 */
	public void endBatchChanges ()
	{
		// Uses the same listener lookup as beginBatchChanges; nothing here checks that a matching
		// begin call came first.
		for (Listener listener : getListenerArray (Listener.class))
			listener.endBatchChanges (this);
		
	}
	
}
