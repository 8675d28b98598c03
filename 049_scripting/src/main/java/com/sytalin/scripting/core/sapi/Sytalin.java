package com.sytalin.scripting.core.sapi;

import com.dornelix.scripting.core.api.ScriptVisible;

import java.util.List;

/**
 * The type that represents the running application itself.
 */
@ScriptVisible (
     doc="The application itself."
)
public interface Sytalin {
    /**
     * Returns the model named 'name' if it is currently open, and null otherwise.
     */
    @ScriptVisible (
      args="name",
      doc="Returns a currently open model with the file name 'name' or null if no such model is currently open."
    )
    public Model getModelNamed(String name);
    
    // Takes a model name like getModelNamed, but has no ScriptVisible annotation, so it gets no
    // doc string.
    public Model getAt(String name);
    
    /**
     * Attempt to open the model specified by path.
     */
    @ScriptVisible (args="path", doc="Opens a model from the specified file path. Will log in as Modeler if no password present.")
    public Model openModel(String path);
    
    // Logs in with an explicit role and password. The one-argument form logs in as Modeler when no
    // password is present.
    @ScriptVisible (args="path role password", doc="Opens a model from the specified file path. Will attempt to log in with the role named 'role' using 'password'.")
    public Model openModel(String path, String role, String password);
    
    /**
     * Returns the list of all open models.
     */
    @ScriptVisible (doc="The list of all open models.")
    public List<Model> getOpenModels();
    
    /**
     * Creates a new model and returns it.
     */
    @ScriptVisible (doc="Creates a new model.")
    public Model createModel();
}
