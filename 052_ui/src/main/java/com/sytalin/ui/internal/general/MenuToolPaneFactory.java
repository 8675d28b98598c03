/*
 * Creates MenuToolPane instances: configure selects MenuToolPane as the class to build and reads
 * the menu path from the "menu-path" entry, and create hands that path to each new pane.
 */
package com.sytalin.ui.internal.general;

import com.sytalin.ui.api.view.ToolPaneFactory;

import java.util.Map;

public class MenuToolPaneFactory extends ToolPaneFactory {
    private String menuPath;

    @Override
    public void configure(Map<String, Object> map) {
        clazz = MenuToolPane.class;
        super.configure(map);
        menuPath = (String) map.get("menu-path"); //$NON-NLS-1$
    }

    @Override
    public MenuToolPane create() {
        MenuToolPane pane = (MenuToolPane) super.create();
        pane.setMenuPath(menuPath);
        return pane;
    }
}
