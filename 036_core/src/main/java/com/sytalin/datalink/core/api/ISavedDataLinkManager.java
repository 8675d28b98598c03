/*
 * Service interface for listing, fetching by file name, storing and removing saved data links; the
 * static getInstance looks the implementation up in the service provider registry.
 */
package com.sytalin.datalink.core.api;

import com.dornelix.general.core.api.XServiceProviderRegistry;

import java.util.List;

public interface ISavedDataLinkManager {

    public static ISavedDataLinkManager getInstance() {
        return XServiceProviderRegistry.INSTANCE.getService(ISavedDataLinkManager.class);
    }

    public List<QSavedDataLink> getSavedDataLinks();

    public QSavedDataLink getSavedDataLink(String fileName);

    public boolean storeSavedDataLink(QSavedDataLink savedDataLink, boolean isLocal);

    public boolean removeSavedDataLink(String fileName);

    public void dispose();
}
