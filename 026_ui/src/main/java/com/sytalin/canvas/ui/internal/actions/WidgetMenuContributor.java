/*
 * Builds one menu item per registered widget factory, each backed by BindValueToWidgetAction. For
 * every factory it registers an action configuration carrying that factory under "factory", which
 * is where the action's setup reads it, then adds a menu item pointing to that key.
 */
package com.sytalin.canvas.ui.internal.actions;

import com.sytalin.canvas.core.api.QCanvasWidget;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.ui.iapi.actions.ActionConfiguration;
import com.dornelix.general.ui.iapi.actions.ActionRegistry;
import com.dornelix.general.ui.iapi.config.IMenuContributor;
import com.dornelix.general.ui.iapi.config.MenuConfiguration;

import java.util.List;

public class WidgetMenuContributor implements IMenuContributor {
    public List<MenuConfiguration> getSubmenus() {
        List<MenuConfiguration> list = CollectionUtilities.createArrayList();
        int ct = 0;
        for (IFactory<? extends QCanvasWidget> factory : QCanvasWidget.cRegistry.getFactories()) {
            ActionConfiguration ac = new ActionConfiguration();
            ac.setActionClass(BindValueToWidgetAction.class);
            // Keys run "Widget0", "Widget1" and so on in the registry's factory order, restarting
            // at zero on each call, so a key names a different factory if the order changes.
            ac.setKey("Widget" + (ct++));
            ac.addConfigInfo("factory", factory);
            ActionRegistry.instance().putSettings(ac.getKey(), ac);
            list.add(MenuConfiguration.createMenuItem(ac.getKey(), ac.getKey()));
        }
        return list;
    }
}
