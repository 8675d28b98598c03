/*
 * Feature handler that reports data push as licensed only in the ProfessionalPlus edition.
 */
package com.sytalin.datapush.core.iapi;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.QModelDocumentApplication;
import com.sytalin.core.api.appfeature.IFeatureHandler;

public class DataPushHandler implements IFeatureHandler
{
	public DataPushHandler()
	{
	}

	public boolean isLicensed()
	{
		if ( ( (QModelDocumentApplication) QModelDocumentApplication.cFactory.getInstance()).getEdition() == QModelDocumentApplication.Edition.ProfessionalPlus ) {
			return( true );
		} else {
			return( false );
		}
	}

	/**
	 * Does nothing, so a document without the feature gets no further handling here.
	 */
	public void handleMissingFeature( QModelDocument document )
	{
	}
}
