package com.sytalin.engine.iapi;

import com.sytalin.engine.api.QEngine;
import com.sytalin.engine.internal.general.Headless;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.iapi.factory.GenericFactory;

import java.io.IOException;
import java.util.Collection;

/**
 * An extension of the Sytalin API version of {@link QEngine}.
 *
 */
public interface QInternalEngine
		extends QEngine {

	/**
	 * The factory for finding and creating concrete instances of the
	 * {@link QEngine} interface.
	 */
	public static final IFactory<QInternalEngine> cFactory =
		new GenericFactory<QInternalEngine>(Headless.class);

	/**
	 * Create a new model. The created model will be empty, containing no 
	 * categories, matrices and so forth.
	 * 
	 * @return the newly-created QModel.
	 */
	public QInternalModel createModel();

	/**
	 * Saves the model to the given file path.
	 */
	public void saveModelAs(
			QInternalModel model, String filePath, boolean includeSession)
		throws IOException;
	
	/**
	 * Load a new model from a .xml, .clv, or .qex file.  If the model is
	 * already loaded return that model.
	 *
	 * @param filePath
	 * @return the newly-created model.
	 * @throws IOException if a problem is encountered
	 */
	public QInternalModel getModel(String filePath)
		throws IOException;
	
	/**
	 * Unlike getModel, this takes an existing model along with the path. getModel instead returns
	 * the already loaded model for a file it has seen.
	 */
	public QInternalModel openModel(QInternalModel model, String filePath)
		throws IOException;	
	
	/**
	 * Gets a collection of all loaded and unlocked models.
	 *
	 * @return a collection of all open {@link QModel} objects.
	 */
	@Override
	public Collection<? extends QInternalModel> getOpenModels();
	
}
