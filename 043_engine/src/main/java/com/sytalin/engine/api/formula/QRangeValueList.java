/*
 * Extends a value list with access to the matrix it came from and an iterator over its cells.
 */
package com.sytalin.engine.api.formula;

import com.sytalin.engine.api.QCell;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QValueList;
import com.dornelix.general.core.api.collection.SubxIterator;

public interface QRangeValueList extends QValueList {

  SubxIterator<? extends QCell> getCellIterator();

  /**
   * Returns a QRangeValueList.
   */
  QRangeValueList retain();

  QMatrix getMatrix();
}
