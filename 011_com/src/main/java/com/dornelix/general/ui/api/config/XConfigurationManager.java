package com.dornelix.general.ui.api.config;

import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.INotifier;

/**
 * Base protocol for menu, toolbar, and other configuration
 * manager operations.
 */
public interface XConfigurationManager extends INotifier {

	/**
	 * Begin a series of batch changes to the configuration;
	 * call {@link #endBatchChanges()} to indicate completion.
	 */
    public void beginBatchChanges();

    /**
     * Indicate completion of a batch of changes.
     */
    public void endBatchChanges();

    /**
     * Observer of the configuration.
     */
    public interface Listener extends IListener {
    	/**
    	 * Sent when a batch starts; endBatchChanges below marks its completion for the same
    	 * sender.
    	 */
    	public void beginBatchChanges(XConfigurationManager sender);
    	public void endBatchChanges(XConfigurationManager sender);
    }
    /**
     * No-op implementations, so a listener overrides only the callbacks it needs.
     */
    public static class ListenerAdapter implements Listener {
        public void beginBatchChanges(XConfigurationManager sender) {}
        public void endBatchChanges(XConfigurationManager sender) {}
    }

}
