package com.sytalin.datalink.core.iapi;

import com.sytalin.engine.iapi.QInternalModel;

/**
 * Used to mark a Data Source as needing model data.  The model is set
 * before the data is passed on to a data sink.
 */
public interface INeedsModel 
{
	/**
	 * Called before the source's data is read, so the model is available.
	 */
	public void setModel(QInternalModel model);
}
