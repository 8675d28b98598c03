package com.dornelix.general.ui.iapi.config;

import com.dornelix.general.core.api.plugin.IPluginReferencable;

import java.util.List;

/**
 * This is an optional interface implemented by plugins
 * to declare menu contributions.  This configuration is simply ui hints
 * and must be read by the ui to take effect.
 */
public interface IMenuContributor extends IPluginReferencable {
    /**
     * Submenu configurations this plugin contributes, which the ui reads when building menus.
     */
    List<MenuConfiguration> getSubmenus();
}
