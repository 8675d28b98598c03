package com.dornelix.general.ui.api.config;

import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.iapi.config.ToolBarManager;

import java.util.Map;

import javax.swing.JToolBar;

/**
 * Protocol for managing toolbar configuration information.
 */
public interface XToolBarManager extends XConfigurationManager {

	/**
	 * Shared singleton instance.
	 */
    public static final XToolBarManager cInstance = ToolBarManager.instance();

    /**
     * Add an element to a toolbar configuration.
     */
    public void addToolbarElement(String name, String displayName, String key, Map<String, Object> properties);

    /**
     * Remove a toolbar configuration.
     */
    public void removeToolBarConfiguration(String name);

    /**
     * Create a new toolbar for a given action context.
     *
     * @param name toolbar name
     * @param actionContext the context in which actions will be evaluated
     */
    public JToolBar createToolBar(String name, IActionContext actionContext);

    /**
     * Observer for only toolbar-configuration events.
     */
    public interface Listener extends XConfigurationManager.Listener {
	/**
	 * React to a configuration change to the toolbar specified by the given name.
	 */
    	public void toolbarStructureChanged(XToolBarManager sender, String toolbarName);
	/**
	 * React to the removal of the toolbar structure specified by the given name.
	 */
    	public void toolbarStructureRemoved(XToolBarManager sender, String toolbarName);
    }
    /**
     * Listener here means XToolBarManager.Listener, hence the qualified base adapter name; the
     * batch callbacks it inherits stay no-ops.
     */
    public static class ListenerAdapter extends XConfigurationManager.ListenerAdapter implements Listener {
    	/**
    	 * No-op; override to react when the named toolbar changes.
    	 */
    	public void toolbarStructureChanged(XToolBarManager sender, String toolbarName) {}
    	/**
    	 * No-op; override to react when the named toolbar's structure is removed.
    	 */
    	public void toolbarStructureRemoved(XToolBarManager sender, String toolbarName) {}
    }

}
