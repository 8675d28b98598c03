/*
 * Declares a plugin-referencable provider that returns a banner text string.
 */
package com.sytalin.ui.api;

import com.dornelix.general.core.api.plugin.IPluginReferencable;

public interface IAboutBannerProvider extends IPluginReferencable
{
    public String getBannerText();
}
