/*
 * Supplies a context menu type, its default menu configuration and the Swing component the menu
 * belongs to.
 */
package com.dornelix.general.ui.iapi.selection;

import com.dornelix.general.ui.iapi.config.MenuConfiguration;

import java.awt.Component;

public interface ContextSource {

    public abstract String getContextMenuType();

    MenuConfiguration getDefaultConfiguration();
  
    public abstract Component getComponent();
 
}
