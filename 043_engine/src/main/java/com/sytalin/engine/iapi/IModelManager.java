package com.sytalin.engine.iapi;

import com.sytalin.engine.api.QModel;
import com.dornelix.general.core.iapi.change.XInternalUndoManager;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Services the engine takes from whatever manages models: lookup by name, files, cell limits,
 * locale and undo.
 */
public interface IModelManager {

    public QInternalModel getModel(QInternalModel forModel, String name) throws IOException;
    public File getFile(QInternalModel model);
    public void assertValidCellCount(int numCells);
    public void synchronizeWithManagerThread();
	  public Locale getLocale(QInternalModel model);

    /**
     * The undo manager recording the model's changes, or null where the manager keeps none.
     */
    public default XInternalUndoManager getUndoManager(QModel model) {
        return null;
    }
}
