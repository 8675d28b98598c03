package com.dornelix.general.ui.api.config;

import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.iapi.config.MenuConfiguration;
import com.dornelix.general.ui.iapi.config.MenuManager;

import java.util.Map;

import javax.swing.JMenuBar;

/**
 * Protocol for managing menu configuration information.
 */
public interface XMenuManager extends XConfigurationManager {

	/**
	 * Shared singleton instance.
	 */
    public static final XMenuManager cInstance = MenuManager.instance();

    /**
     * Add configuration information to a menu, after some existing entry
     *
     * @param menuPath path to the menu to which the configuration will be added
     * @param name name to display
     * @param actionKey key or 'action' identifier
     * @param afterActionKey adds configuration information after the identified action
     */
    public void addMenuConfiguration(String menuPath, String name, String actionKey, String afterActionKey, int anchor);

    /**
     * Add configuration info for a menu, associated with its display name.
     */
    public void addMenuConfiguration(String menuPath, String name, String key, Map<String, Object> properties);

    /**
     * Remove all menu information specified by the given path.
     */
    public void removeMenuConfiguration(String menuPath);

    /**
     * Create a new menu system accordingly to the given configuration path.
     */
    public JMenuBar createMenuBar(String menuPath, IActionContext actionContext);

    /**
     * Observer of only menu-configuration events.
     */
    public interface Listener extends XConfigurationManager.Listener {
    	/**
    	 * React to a configuration change to the menu identified by the given path.
    	 */
    	public void menuStructureChanged(XMenuManager sender, String menuPath);
    	/**
    	 * React to the removal of the entire configuration identified by the given path.
    	 */
    	public void menuStructureRemoved(XMenuManager sender, String menuPath);
    	/**
    	 * React to an element put into the menu at the given path: its parent, the element and its index there.
    	 */
    	public default void menuChanged(XMenuManager sender, String menuPath, MenuConfiguration parent, MenuConfiguration target, int targetIndex) {}
    	/**
    	 * React to an element removed from the menu at the given path; target is null when there was none.
    	 */
    	public default void menuRemoved(XMenuManager sender, String menuPath, MenuConfiguration parent, MenuConfiguration target, int targetIndex) {}
    }
    /**
     * Inside this interface the simple name Listener means XMenuManager.Listener, so the base
     * adapter has to be named by its qualified name; extending it keeps the batch callbacks as
     * no-ops too.
     */
    public static class ListenerAdapter extends XConfigurationManager.ListenerAdapter implements Listener {
    	/**
    	 * No-op; override to react when the menu at menuPath changes.
    	 */
    	public void menuStructureChanged(XMenuManager sender, String menuPath) {}
    	/**
    	 * No-op; override to react when the whole configuration at menuPath is removed.
    	 */
    	public void menuStructureRemoved(XMenuManager sender, String menuPath) {}
    }

}
