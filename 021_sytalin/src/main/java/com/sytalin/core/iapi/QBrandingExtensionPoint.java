package com.sytalin.core.iapi;

import com.sytalin.core.api.IBrandingContributor;
import com.sytalin.core.internal.BrandingExtensionPoint;

public interface QBrandingExtensionPoint 
{
	/**
	 * Created when the interface is initialized. Globals reads it in its own static initializer.
	 */
	QBrandingExtensionPoint cInstance = BrandingExtensionPoint.instance();
	
	/**
	 * @return The IBrandingContributor with the branding information.
	 */
	IBrandingContributor getBranding();
}
