/*
 * Contract for an object that keeps a list of projections in step along one axis and can be
 * written as XML. Projections are added (optionally at an index), removed and queried,
 * setAxisOrientation picks the row or column axis, and isItemAutoCollapsed answers for one item
 * within a row context.
 */
package com.sytalin.core.iapi.view.spreadsheet;

import com.sytalin.core.api.grid.QItemContext;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.internal.view.spreadsheet.ProjectionAxisSynchronizer;
import com.sytalin.engine.api.QItem;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.iapi.factory.GenericFactory;

import java.util.List;

public interface QAxisSynchronizer extends IXMLable {

  /**
   * Shared factory that creates ProjectionAxisSynchronizer instances through GenericFactory.
   */
  public static final IFactory<QAxisSynchronizer> cFactory = new GenericFactory<QAxisSynchronizer>(ProjectionAxisSynchronizer.class);
  
  public boolean isItemAutoCollapsed(QItem item, QItemContext rowContext);

  public void addProjection(QProjection viewImplementation);
  public void addProjection(QProjection viewImplementation, int index);

  public void removeProjection(QProjection viewImplementation);

  public boolean synchronizesProjection(QProjection viewImplementation);

  public List<QProjection> getProjections();
  
  public boolean isSynchronizingMulipleViews();

  public void setAxisOrientation(boolean isRowAxis);
}
