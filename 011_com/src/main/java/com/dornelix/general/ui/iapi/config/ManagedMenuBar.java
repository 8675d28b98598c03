/*
 * Builds a menu bar from MenuManager's configuration for its own name, then follows MenuManager
 * events. When a menu whose path starts with this bar's name changes, the old component at that
 * path is removed. A freshly created one, if any, is then added under its parent path at the
 * offset MenuManager reports. A removal event only drops the component.
 */
package com.dornelix.general.ui.iapi.config;

import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.WeakReferenceListener;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.config.XMenuManager;
import com.dornelix.general.ui.iapi.swing.SubxMenuBar;

import javax.swing.JComponent;

/**
 * This class implements a menubar based on menu configurations.
 */

public class ManagedMenuBar extends SubxMenuBar {
    IActionContext  context;
    IListener listener;

    public ManagedMenuBar(String name, IActionContext aContext) {
        super(name);
        this.context = aContext;
        MenuManager.instance().populateMenuBar(this, name, context);
        listener = new XMenuManager.ListenerAdapter() {
            public void menuStructureChanged(XMenuManager sender, String name) {
                if (name.startsWith(getName())) {
                    removeMenuFromPath(name);
                    JComponent newMenu = MenuManager.instance().createMenu(name, context);
                    if (newMenu != null) {
                        // test position of menu
                        int offset = MenuManager.instance().getParentOffset(name);
                        // Drops the last path segment to get the parent path where the new menu is
                        // added, so "bar/file/recent" becomes "bar/file".
                        name = name.substring(0, name.lastIndexOf("/"));
                        addMenuComponent(newMenu, name, Integer.toString(offset));
                    }
                }
            }
            public void menuStructureRemoved(XMenuManager sender, String name) {
                if (name.startsWith(getName()))
                    removeMenuFromPath(name);
            }
        };
        MenuManager.instance().addListener(WeakReferenceListener.create(listener));
    }

}
