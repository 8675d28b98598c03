package com.sytalin.core.internal;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.appfeature.IFeatureHandler;

/**
 * The feature of the model documents themselves, which every model is saved with. It comes with
 * the program and needs no licence of its own; a model saved without it (an older file) needs no
 * change.
 */
public class CoreFeatureHandler implements IFeatureHandler
{
	public boolean isLicensed()
	{
		return true;
	}

	public void handleMissingFeature( final QModelDocument modelDocument )
	{
	}
}
