/*
 * Lock entry whose children are only the matrices that have a data push configuration, kept
 * current by watching each offered matrix's data push property.
 */
package com.sytalin.datapush.ui.internal;

import com.sytalin.datapush.core.api.DataPushManager;
import com.sytalin.datapush.core.iapi.DataPushConfig;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.ui.iapi.locking.LockEntry;
import com.sytalin.ui.iapi.locking.MatricesLockEntry;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;

public class DataPushMatricesLockEntry extends MatricesLockEntry {

  protected IPropertyObject.Mutable.Listener linkCreationListener =new IPropertyObject.Mutable.ListenerAdapter() {
    public <T extends IPropertyObject.Mutable, V> void propertyDidChange(T aTarget, XProperty<? super T, V> aProperty, V aOldValue, V aNewValue) {
      if (aProperty == DataPushConfig.cDataPushProperty) {      
        QInternalMatrix matrix = (QInternalMatrix)aTarget;
        if (matrix.get(DataPushConfig.cDataPushProperty) != null) {
          addMatrix(matrix);
        } else {
          // Calls the inherited removal directly so the listener stays attached and the matrix is
          // re-added if a configuration is set again.
          DataPushMatricesLockEntry.super.removeChildWithTarget(matrix);
        }
      }
    }
  };
  
  @Override
  public void addMatrix(QInternalMatrix aMatrix) {
    // Registered even when no configuration exists yet, so a later one adds the matrix through the
    // listener.
    aMatrix.addListener(linkCreationListener);

    if (DataPushManager.getDataPush(aMatrix) != null) {
      // The listener calls addMatrix on every non-null change, so this check keeps a matrix from
      // becoming a child twice.
      if (matrixNotInChildren(aMatrix)){
        super.addMatrix(aMatrix);
      }
    }
  }

  protected boolean matrixNotInChildren(QMatrix aMatrix) {  
    for (LockEntry<?> child : children) {
      if(child.getTarget() == aMatrix){
        return false;
      }
    }
    return true;
  }
  
  @Override
  public void removeChildWithTarget(Object aChild) {
    ((QMatrix)aChild).removeListener(linkCreationListener);
    super.removeChildWithTarget(aChild);
  }
}
