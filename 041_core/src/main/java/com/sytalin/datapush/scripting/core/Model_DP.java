/*
 * Offers scripts model-wide DataPush operations: each method unwraps the script model to its
 * document, finds that document's push manager, and then checks or pushes its configurations. A
 * missing document or manager makes the check return false and the push do nothing.
 */
package com.sytalin.datapush.scripting.core;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.datapush.core.api.DataPushManager;
import com.sytalin.datapush.core.api.QDataPushConfig;
import com.sytalin.scripting.core.sapi.Model;
import com.sytalin.scripting.core.sapi.impl.ModelImpl;
import com.dornelix.scripting.core.api.IScriptingCategory;
import com.dornelix.scripting.core.api.ScriptVisible;

public class Model_DP implements IScriptingCategory {

  private static DataPushManager getDataPushManager(QModelDocument iModel) {
    return DataPushManager.getDataPushManager(iModel);
  }
  
  @ScriptVisible(doc = "Returns true if this model can execute all pushes specified by its "
      + "configurations.")
  public static boolean canPushAll(Model iModel) {
    QModelDocument doc = ((ModelImpl) (Object) iModel).getDocument();
    if (doc != null) {
      DataPushManager dpm = getDataPushManager(doc);
      if (dpm != null) {
        for (QDataPushConfig dpc : dpm.getDataPushes()) {
          if (!dpc.canPush())
            return false;
        }
        // Also reached when the model has no configurations, so an empty list counts as pushable.
        return true;
      }
    }
    return false;
  }
  
  @ScriptVisible(doc = "Pushes all data specified by the DataPush configurations in this "
      + "model.")
  public static void pushAll(Model iModel) {
    QModelDocument doc = ((ModelImpl) (Object) iModel).getDocument();
    if (doc != null) {
      DataPushManager dpm = getDataPushManager(doc);
      if (dpm != null) {
        // Hands the whole configuration list to the manager in one call, with a fresh context
        // bound to the calling thread's auth info.
        dpm.pushAll(dpm.getDataPushes(), new DummyDataPushContext());
      }
    }
  }
  
}
