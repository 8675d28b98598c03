/*
 * Plugin lifecycle for the publisher core. start registers the publisher preferences group, then
 * XML type ids for publish configs, entity infos and viewer roles, and finally sets up the OAuth
 * realm. stop unregisters those three XML ids again.
 */
package com.sytalin.publisher.core.internal;

import com.sytalin.publisher.core.iapi.EntityInfo;
import com.sytalin.publisher.core.iapi.PublisherConfig;
import com.sytalin.publisher.core.iapi.PublisherPreferences;
import com.sytalin.publisher.core.iapi.oauth.PublisherOAuthUtil;
import com.dornelix.framework.IPlugin;
import com.dornelix.general.core.api.preferences.PreferencesRegistry;
import com.dornelix.general.core.api.role.XRole;
import com.dornelix.general.core.iapi.xml.XMLableRegistry;

public class Plugin implements IPlugin
{
    @Override
    public void start() throws Exception
    {
        PreferencesRegistry preferencesRegistry = PreferencesRegistry.instance();
        preferencesRegistry.registerPreferencesGroup(PublisherPreferences.class);

        XMLableRegistry xmlRegistry = XMLableRegistry.instance();
        // PublisherConfig and XRole come with factories while EntityInfo is registered by class
        // alone; each id string here has to match the one passed to unregister in stop.
        xmlRegistry.register("com.sytalin.publisher.core.PublishConfig", PublisherConfig.class, PublisherConfig.cFactory);
        xmlRegistry.register("com.sytalin.publisher.core.EntityInfo", EntityInfo.class);
        // The viewer role RoleInjector keeps in a document property is saved with the document.
        xmlRegistry.register("com.sytalin.publisher.core.Role", XRole.class, XRole.cFactory);

        // Runs last, after the XML types exist; it only adds the realm type when the global OAuth
        // token source is a desktop one.
        PublisherOAuthUtil.initOauthRealm();
    }

    @Override
    public void stop() throws Exception
    {
        // Undoes only the XML registrations; the preferences group and the OAuth realm type stay
        // registered.
        XMLableRegistry xmlRegistry = XMLableRegistry.instance();
        xmlRegistry.unregister("com.sytalin.publisher.core.PublishConfig");
        xmlRegistry.unregister("com.sytalin.publisher.core.EntityInfo");
        xmlRegistry.unregister("com.sytalin.publisher.core.Role");
    }

    @Override
    public String getId()
    {
        // Reuses the same prefix as the XML type ids registered in start.
        return "com.sytalin.publisher.core";
    }
}
