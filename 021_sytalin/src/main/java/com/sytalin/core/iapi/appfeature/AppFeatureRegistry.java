/*
 * Singleton registry that builds AppFeature objects from extension elements named AppFeature under
 * the appFeatures extension point of the com.sytalin.core namespace. For each element,
 * createExtensionElement supplies a blank AppFeature and initializeExtensionElement copies the
 * element's attributes into it.
 */
package com.sytalin.core.iapi.appfeature;

import com.sytalin.core.api.appfeature.IFeatureHandler;
import com.dornelix.framework.Element;
import com.dornelix.general.core.iapi.AbstractExtensionRegistry;

public class AppFeatureRegistry
    extends AbstractExtensionRegistry<AppFeature>
{
    private static final AppFeatureRegistry sInstance = new AppFeatureRegistry();

    public static final AppFeatureRegistry instance()
    {
        return sInstance;
    }

    @Override
    protected String getNamespace()
    {
        return "com.sytalin.core";
    }

    @Override
    protected String getExtensionPoint()
    {
        return "appFeatures";
    }

    @Override
    protected String getElementName()
    {
        return "AppFeature";
    }

    @Override
    protected void initializeExtensionElement(Element iElement, AppFeature iFactory)
    {
        super.initializeExtensionElement(iElement, iFactory);

        iFactory.setName(iElement.getAttribute("name"));
        iFactory.setId(iElement.getAttribute("id"));
        iFactory.setVersion(iElement.getAttribute("version"));
        // Boolean.valueOf gives false for a missing attribute or for any text other than "true" in
        // any letter case.
        iFactory.setRequired(Boolean.valueOf(iElement.getAttribute("required")));
        iFactory.setMissingFeatureMessage(iElement.getAttribute("missingFeatureMessage"));

		if (iElement.getAttribute("handler") != null) {
			Class<?> handler = lookupClass(iElement, "handler");

			// A handler class that does not implement IFeatureHandler is ignored, so the feature's
			// handler stays null.
			if (IFeatureHandler.class.isAssignableFrom(handler))
				iFactory.setHandler(handler);
		}
    }

    @Override
    protected AppFeature createExtensionElement(Element iElement) throws Exception
    {
        return new AppFeature();
    }
}
