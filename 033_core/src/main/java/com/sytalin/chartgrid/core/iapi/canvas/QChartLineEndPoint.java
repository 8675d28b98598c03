/*
 * Defines an endpoint for a line attached to a chart component, identified by the grid cell's row
 * and column and by series and point indices, with matching tests against a series, a point or
 * both. It exposes the owning line and takes the target object and its outline. The nested factory
 * chooses the implementation from the indices, or from an engine node coordinate.
 */
package com.sytalin.chartgrid.core.iapi.canvas;

import com.sytalin.chartgrid.core.internal.canvas.PointEndPoint;
import com.sytalin.chartgrid.core.internal.canvas.SeriesEndPoint;
import com.sytalin.chartgrid.core.internal.canvas.SeriesPointEndPoint;
import com.sytalin.engine.iapi.QInternalNodeCoordinate;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.iapi.line.IComponentLinePoint;
import com.dornelix.canvas.core.iapi.line.XInternalLine;
import com.dornelix.general.core.api.geom.ISubxShape;

public interface QChartLineEndPoint extends IComponentLinePoint { 
  
  static final Factory cFactory = new Factory();

  public boolean isSeriesMatch(int seriesIndex);
  public boolean isPointMatch(int pointIndex);
  public boolean isMatch(int seriesIndex, int pointIndex);

  public int getRowIndex();
  public int getColumnIndex();

  public int getSeriesIndex();
  public int getPointIndex();
  
  public XInternalLine getLine();
  
  public void setObject(XCanvasObject object);
  public void setObjectOutline(ISubxShape outline);
  
  public String getType();
  
  static class Factory {
    
    public QChartLineEndPoint create(int rowIndex, int columnIndex, int seriesIndex, int pointIndex, boolean isSeries) {
      // Point endpoints need both isSeries and a point index of zero or more, and they drop
      // seriesIndex. Any other case, such as pointIndex -1, gives a series endpoint, which keeps
      // the isSeries flag.
      return isSeries && pointIndex>=0 ? new PointEndPoint(rowIndex, columnIndex, pointIndex) :
        new SeriesEndPoint(rowIndex, columnIndex, seriesIndex, isSeries);  
    }
    
    public QChartLineEndPoint create(QInternalNodeCoordinate coordinate) {
      return new SeriesPointEndPoint(coordinate);
    }
    
  }
  
}
