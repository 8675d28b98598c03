/*
 * Wraps a chart grid's data as a full projection that can be written to and read from XML.
 * Instances come from the nested Factory, either empty or bound to a chart grid.
 */
package com.sytalin.chartgrid.core.api;

import com.sytalin.chartgrid.core.iapi.QInternalChartGrid;
import com.sytalin.chartgrid.core.internal.ChartGridDataProjection;
import com.sytalin.core.api.grid.QFullProjection;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.iapi.factory.GenericFactory;

public interface QChartGridDataProjection extends IXMLable {

  //-------------------------------------------------------------------------
  // Factory
  //-------------------------------------------------------------------------

  public static class Factory extends GenericFactory<QChartGridDataProjection> {
    /**
     * The private constructor keeps cFactory the single Factory instance. ChartGridDataProjection
     * is registered as the class behind the no-argument create().
     */
    private Factory() {
      super(ChartGridDataProjection.class);
    }

    @Override
    public QChartGridDataProjection create() {
      return super.create();
    }

    /**
     * The argument is cast to QInternalChartGrid, so a QChartGrid that does not implement it fails
     * here with a ClassCastException.
     */
    public QChartGridDataProjection create(QChartGrid chartGrid) {
      return new ChartGridDataProjection((QInternalChartGrid)chartGrid);
    }


  }
  public static final Factory cFactory = new Factory();


  //-------------------------------------------------------------------------
  // Object
  //-------------------------------------------------------------------------

  QFullProjection getProjection();

}
