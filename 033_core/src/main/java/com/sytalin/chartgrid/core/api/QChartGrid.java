/*
 * Public contract of a chart grid: a matrix laid out on row, column and filter axes, with series
 * and point axes inside each cell's chart. It adds a chart definition and a format source. Values
 * are read by row, column, series offset and category offset. Instances come from the nested
 * Factory, which always builds the ChartGrid implementation, either empty, around a matrix or
 * copied from a projection. The chart grid properties are inherited from QHasChartGridProperties.
 * Listeners get one extra callback on top of the generic property-object listener.
 */
package com.sytalin.chartgrid.core.api;

import com.sytalin.chart.core.api.QChartDefinition;
import com.sytalin.chartgrid.core.internal.ChartGrid;
import com.sytalin.core.api.grid.QColumnAxis;
import com.sytalin.core.api.grid.QPartialProjection;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.api.grid.QProjectionPageAxis;
import com.sytalin.core.api.grid.QRowAxis;
import com.sytalin.core.api.grid.format.QFormatSource;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QValue;
import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.api.adaptable.IAdaptable;
import com.dornelix.general.core.api.property.IHasAnonymousProperties;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.iapi.factory.GenericFactory;

public interface QChartGrid extends QHasChartGridProperties, IXMLable, IAdaptable, IHasAnonymousProperties, SubxPublicCloneable {

  //-------------------------------------------------------------------------
  // Factories
  //-------------------------------------------------------------------------

  public static class Factory extends GenericFactory<QChartGrid> {
    /**
     * The constructor is private, so cFactory is the only Factory instance. ChartGrid.class is
     * handed to the generic factory that backs the no-argument create().
     */
    private Factory() {
      super(ChartGrid.class);
    }

    @Override
    public QChartGrid create() {
      return super.create();
    }

    /**
     * This skips the generic factory and calls the ChartGrid constructor directly with the given
     * matrix.
     */
    public QChartGrid create(QMatrix matrix) {
      return new ChartGrid(matrix);
    }

    /**
     * This builds a new ChartGrid from an existing projection instead of from a bare matrix.
     */
    public QChartGrid createFrom(QProjection projectionToCopy) {
      return new ChartGrid(projectionToCopy);
    }
  }

  public static final Factory cFactory = new Factory();


  //-------------------------------------------------------------------------
  // General
  //-------------------------------------------------------------------------

  QFormatSource getFormatSource();

  QChartDefinition getChartDefinition();

  void setChartDefinition(QChartDefinition inChartDefinition);


  //-------------------------------------------------------------------------
  // Projection
  //-------------------------------------------------------------------------

  QMatrix getMatrix();

  QPartialProjection getProjection();

  QRowAxis getRowAxis();

  QColumnAxis getColumnAxis();

  QProjectionPageAxis getFilterAxis();

  QChartGridAxis getSeriesAxis();

  QChartGridAxis getPointAxis();


  //-------------------------------------------------------------------------
  // Data Access
  //-------------------------------------------------------------------------

  QValue get(int inRow, int inColumn, int seriesOffset, int categoryOffset);


  //-------------------------------------------------------------------------
  // Misc
  //-------------------------------------------------------------------------

  QChartGrid clone();

  boolean isSingleCellChart();

  //-------------------------------------------------------------------------
  // Implementation
  //-------------------------------------------------------------------------

  @Override AxisScalingMode getAxisScalingMode();

  /**
   * Like getAxisScalingMode above, these overrides drop the MultipleValueException clause declared
   * in QHasChartGridProperties. A caller holding a QChartGrid therefore does not have to catch it.
   */
  @Override boolean isHideEmptySeries();

  @Override boolean isHideEmptyPoints();


  //-------------------------------------------------------------------------
  // Listeners
  //-------------------------------------------------------------------------

  public static interface Listener extends IPropertyObject.Mutable.Listener {
  
    /**
     * The changed chart grid is passed as sender, so one listener can serve several grids.
     */
    void chartDefinitionChanged(QChartGrid sender);
  
  }

  /**
   * Every callback is an empty body, so a subclass only overrides the events it cares about.
   */
  public static class ListenerAdapter extends IPropertyObject.Mutable.ListenerAdapter implements Listener {

    @Override public void chartDefinitionChanged(QChartGrid sender) {/* no op */}

  }

}
