/*
 * Entry point for models: creates new ones, opens one from a path (which may throw IOException),
 * closes them and lists the open ones.
 */
package com.sytalin.engine.api;

import com.sytalin.engine.iapi.QInternalEngine;
import com.dornelix.general.core.api.factory.IFactory;

import java.io.IOException;
import java.util.Collection;

public interface QEngine {

	public static IFactory<? extends QEngine> cFactory = QInternalEngine.cFactory;

	public QModel createModel();

	public QModel getModel(String path) throws IOException;

	public void closeModel(QModel model);

	public Collection<? extends QModel> getOpenModels();

}
