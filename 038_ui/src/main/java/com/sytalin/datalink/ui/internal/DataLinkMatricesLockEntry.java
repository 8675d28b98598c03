/*
 * Keeps this lock entry's children limited to matrices that currently have a data link, and
 * follows links as they are made or removed. addMatrix attaches the listener to every matrix it is
 * given, even one without a link, so a later change to the data link configuration property can
 * add the matrix or drop its child. removeChildWithTarget detaches that listener before the parent
 * removes the child.
 */
package com.sytalin.datalink.ui.internal;

import com.sytalin.datalink.core.api.QDataLinkManager;
import com.sytalin.datalink.core.iapi.DataLink;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.ui.iapi.locking.LockEntry;
import com.sytalin.ui.iapi.locking.MatricesLockEntry;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;

import java.util.Iterator;

public class DataLinkMatricesLockEntry extends MatricesLockEntry {
  /**
   * Reacts only to the data link configuration property, and casts the changed object to a matrix,
   * so it must be one.
   */
  protected IPropertyObject.Mutable.Listener linkCreationListener = new IPropertyObject.Mutable.ListenerAdapter() {
    public <T extends IPropertyObject.Mutable, V> void propertyDidChange(T object, XProperty<? super T, V> property, V oldValue, V newValue) {
      if (property == DataLink.cDataLinkConfigurationProperty) {
        QInternalMatrix matrix = (QInternalMatrix)object;
        if (QDataLinkManager.cInstance.hasDataLink(matrix)) {
          addMatrix(matrix);
        } else {
          // Calls the parent's removal directly, skipping the override below, so the listener
          // stays attached and a link made later can add the matrix back.
          DataLinkMatricesLockEntry.super.removeChildWithTarget(matrix);
        }
      }
    };
  };

  @Override
  public void addMatrix(QInternalMatrix matrix) {
    matrix.addListener(linkCreationListener);
    if (QDataLinkManager.cInstance.hasDataLink(matrix)) {
      // Without this check a matrix could get a second child, since the listener calls addMatrix
      // again for matrices already present.
      if (matrixNotInChildren(matrix)) {
        super.addMatrix(matrix);
      }
    }
  }

  protected boolean matrixNotInChildren(QMatrix matrix) {
    for (LockEntry<?> child : children) {
      if (child.getTarget() == matrix) return false;
    }
    return true;
  }

  @Override
  public void removeChildWithTarget(Object target) {
    ((QMatrix)target).removeListener(linkCreationListener);
    super.removeChildWithTarget(target);
  }

}
