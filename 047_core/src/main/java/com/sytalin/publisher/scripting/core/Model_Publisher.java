/*
 * Exposes publish as a script method on models, returning a new ModelPublisher for the given name.
 */
package com.sytalin.publisher.scripting.core;

import com.sytalin.scripting.core.sapi.Model;
import com.dornelix.scripting.core.api.IScriptingCategory;
import com.dornelix.scripting.core.api.ScriptVisible;

public class Model_Publisher implements IScriptingCategory {

  @ScriptVisible(args="name",
      doc="Returns a publisher for this model." +
          " The published model will have the name 'name'.")
  public static ModelPublisher publish(Model model, String name) {
    // Each call builds a fresh publisher, so options set on one never carry to another; a null
    // name throws NullPointerException.
    return new ModelPublisher(model, name);
  }

}
