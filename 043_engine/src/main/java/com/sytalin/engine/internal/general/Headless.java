/*
 * A model manager and engine that runs all work on the calling thread and tracks open models in
 * two maps, path to model and model to path. createModel gives a model a counter name. getModel
 * and openModel read a model from a path resolved against the requesting model's file. saveModelAs
 * moves both mappings to the new path, and closeModel drops them.
 */
package com.sytalin.engine.internal.general;

import com.sytalin.engine.api.QModel;
import com.sytalin.engine.iapi.IModelManager;
import com.sytalin.engine.iapi.QInternalEngine;
import com.sytalin.engine.iapi.QInternalModel;
import com.sytalin.engine.internal.model.Model;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

public class Headless implements IModelManager, QInternalEngine {
    int modelIndex = 0;
    HashMap<String, Model> pathToModel = new HashMap<String, Model>();
    HashMap<Model, String> modelToPath = new HashMap<Model, String>();

    public QInternalModel createModel() {
        Model model = new Model();
        model.startCalculation();
        model.activate(this);
        // The counter name goes only into modelToPath, so getModel by that name does not find this
        // model.
        String name = Integer.toString(modelIndex++);
        model.setName(name);
        modelToPath.put(model, name);
        return model;
    }

    @Override
    public void saveModelAs(QInternalModel iModel, String path, boolean compress) throws IOException {
        Model model = (Model) iModel;
        File file = new File(path);
        if (!file.isAbsolute()) {
            File root = getFile(model);
            if (root != null) {
                file = new File(root.getParentFile(), path);
            }
        }
        file = file.getCanonicalFile();
        String canonicalPath = file.getAbsolutePath();

        // Drops the old path so pathToModel no longer maps it to this model.
        if (modelToPath.get(model) != null) {
            // It had another name
            String oldPath = modelToPath.remove(model);
            pathToModel.remove(oldPath);
        }

        model.write(canonicalPath, compress, compress);
        modelToPath.put(model, canonicalPath);
        pathToModel.put(canonicalPath, model);
        model.fileChanged();
    }

    public QInternalModel getModel(String path) throws IOException {
        return getModel(null, path);
    }

    /**
     * A path that parses as a file URL gives that URL's file, and any other URL gives null. A
     * string that is not a URL is used as a plain file path.
     */
    public File getFile(QInternalModel model) {
        String path = modelToPath.get(model);
        if (path != null) {
            try {
                URL url = new URL(path);
                if ("file".equals(url.getProtocol())) {
                    return new File(url.getFile());
                }
            } catch (MalformedURLException e) {
                return new File(path);
            }
        }
        return null;
    }

    public Model openModel(QInternalModel relativeModel, String path) throws IOException {
        return getModel(relativeModel, path, false);
    }

    public Model getModel(QInternalModel relativeModel, String path) throws IOException {
        return getModel(relativeModel, path, true);
    }

    /**
     * The path is used as a URL if it parses as one; otherwise it is a file resolved against the
     * relative model's directory and canonicalized. With unique set, an open model for that path
     * is reused. Otherwise a fresh copy is read and replaces the path's entry in pathToModel.
     */
    public Model getModel(QInternalModel relativeModel, String path, boolean unique) throws IOException {
        String canonicalPath;
        try {
            URL url = new URL(path);
            canonicalPath = url.toExternalForm();
        } catch (Exception e) {
            File file = new File(path);
            if (!file.isAbsolute()) {
                File root = getFile(relativeModel);
                if (root != null) {
                    file = new File(root.getParentFile(), path);
                }
            }
            file = file.getCanonicalFile();
            canonicalPath = file.getAbsolutePath();
        }
        Model model = null;
        if (unique) {
            model = pathToModel.get(canonicalPath);
        }
        if (model == null) {
            model = Model.readModel(canonicalPath);
            pathToModel.put(canonicalPath, model);
            modelToPath.put(model, canonicalPath);
            model.activate(this);
            model.clearDirtyLists();
            model.startCalculation();
        }
        return model;
    }

    public void closeModel(QModel imodel) {
        Model model = (Model) imodel;
        model.deactivate();
        String file = modelToPath.remove(model);
        // The path entry is removed only if it still maps to this model, since openModel may have
        // pointed the path at a newer copy.
        if (file != null && pathToModel.get(file) == model) {
            pathToModel.remove(file);
        }
    }

    /**
     * Work runs immediately on the caller, so synchronizing has nothing to wait for.
     */
    public void asyncRunInManagerThread(Runnable runner) {
        runner.run();
    }

    public void synchronizeWithManagerThread() {
    }

    /**
     * @see IModelManager#assertValidCellCount(int)
     */
    public void assertValidCellCount(int cellCount) {
    }

    public Locale getLocale(QInternalModel model) {
        return Locale.getDefault();
    }

    @Override
    public Collection<? extends QInternalModel> getOpenModels() {
        // A new set is built, so later opens and closes do not change the returned collection.
        return new HashSet<QInternalModel>(modelToPath.keySet());
    }
}
