/*
 * Exposes a matrix's DataPush configuration to scripts: each entry point unwraps the script-facing
 * matrix, looks up its configuration, and then either checks or runs the push. A matrix with no
 * configuration cannot push and is skipped.
 */
package com.sytalin.datapush.scripting.core;

import com.sytalin.datapush.core.api.DataPushManager;
import com.sytalin.datapush.core.api.QDataPushConfig;
import com.sytalin.scripting.core.sapi.Matrix;
import com.sytalin.scripting.core.sapi.impl.MatrixImpl;
import com.dornelix.scripting.core.api.IScriptingCategory;
import com.dornelix.scripting.core.api.ScriptVisible;

import java.sql.SQLException;

public class Matrix_DP implements IScriptingCategory {
  
  @ScriptVisible(doc = "Returns the DataPush configuration for this matrix.")
  private static QDataPushConfig getDataPushConfig(Matrix iMatrix) {
    // The cast through Object reaches the implementation type behind the script API; a matrix not
    // of that type raises ClassCastException.
    return DataPushManager.getDataPush(((MatrixImpl) (Object) iMatrix)._getMatrix());
  }
  
  @ScriptVisible(doc = "Returns true if this matrix can push data.")
  public static boolean canPushData(Matrix iMatrix) {
    QDataPushConfig dpc = getDataPushConfig(iMatrix);
    return (dpc != null && dpc.canPush());
  }
  
  @ScriptVisible(doc = "Push the data in this matrix according to its current DataPush "
      + "configuration.")
  public static void pushData(Matrix iMatrix) throws SQLException {
    QDataPushConfig dpc = getDataPushConfig(iMatrix);
    if (dpc != null)
      dpc.push(new DummyDataPushContext());
  }

}
