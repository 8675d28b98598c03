package com.sytalin.engine.iapi;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Services the engine takes from whatever manages models: lookup by name, files, cell limits and
 * locale.
 */
public interface IModelManager {

    public QInternalModel getModel(QInternalModel forModel, String name) throws IOException;
    public File getFile(QInternalModel model);
    public void assertValidCellCount(int numCells);
    public void synchronizeWithManagerThread();
	  public Locale getLocale(QInternalModel model);
}
