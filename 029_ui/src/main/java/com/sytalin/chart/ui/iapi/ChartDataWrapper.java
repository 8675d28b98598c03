package com.sytalin.chart.ui.iapi;

import com.sytalin.chart.core.api.IChartData;
import com.sytalin.chart.core.api.IChartType;
import com.sytalin.chart.core.api.IHasAxisBoundsInfo;
import com.sytalin.chart.core.api.QFilteredChartDataMap;
import com.sytalin.chart.core.api.charttypes.IHasExpressionLabels;
import com.sytalin.chart.ui.api.render.QChartDataSource;
import com.sytalin.core.api.expression.QFormattedExpression;

/**
 * Wrapper class to encapsulate data and series and point offset mapping.
 * This is
 * a utility class to simplify code that needs to process the chart's data
 * according to the viewable series and point offsets and to remove the need
 * for using different data accessors for different types of model data.
 * Note that the map index argument passed in to the getters on this class
 * or on QChartDataSource instances returned by getters on this class are 
 * offsets into the viewable model data as defined by the series and point
 * maps passed in to the constructor.
 * 
 */
public final class ChartDataWrapper implements QChartDataSource {

  /**
   * The data accessor. 
   */
  private final IChartData data;
  
  /**
   * The chart type.
   */
  private final IChartType chartType;

  /**
   * Series map.
   */
  private final QFilteredChartDataMap seriesMap;
  
  /**
   * Point map.
   */
  private final QFilteredChartDataMap pointMap;
  
  /**
   * Constructor
   * 
   *@param data data accessor
   *@param chartType chart's chart type
   *@param filteredSeriesMap filtered set of series viewed on the chart.
   *@param filteredPointMap filtered set of points viewed on the chart.
   */
  public ChartDataWrapper(IChartData data, IChartType chartType, 
            QFilteredChartDataMap filteredSeriesMap, QFilteredChartDataMap filteredPointMap) {
    this.data = data;
    this.chartType = chartType;
    this.seriesMap = filteredSeriesMap;
    this.pointMap = filteredPointMap;
  }
  
  /**
   * @see com.sytalin.chart.ui.api.render.QChartDataSource#getValueLabel(int, int)
   */
  public String getValueLabel(int seriesPointIndex, int pointOffset) {
    // Each chart series spans getOffsetsPerSeries consecutive chart indices, and the first one
    // stands for the series. With 2 offsets per series, series 3 starts at chart index 6, which is
    // then mapped to its data offset.
    int facet = seriesPointIndex * chartType.getOffsetsPerSeries();
    facet = seriesMap.mapChartIndexToDataOffset(facet);
    int pt = pointMap.mapChartIndexToDataOffset(pointOffset);
    // The value is formatted with the format of its own data cell.
    return data.getFormatAt(facet, pt).format(data.getValueAt(facet, pt));    
  }

  /**
   * @see com.sytalin.chart.ui.api.render.QChartDataSource#getExpressionLabel(int, int)
   */
  public String getExpressionLabel(int seriesPointIndex, int pointOffset) {
    int facet = seriesPointIndex * chartType.getOffsetsPerSeries();
    facet = seriesMap.mapChartIndexToDataOffset(facet);
    int pt = pointMap.mapChartIndexToDataOffset(pointOffset);
    // Expression labels are optional. The result is the empty string when the chart type lacks the
    // interface, the expression is missing or has an error, or expression labels are turned off.
    IHasExpressionLabels hasExpressionLabels = (IHasExpressionLabels)chartType.getInterface(IHasExpressionLabels.class);
    StringBuilder b = new StringBuilder();
    if (hasExpressionLabels != null)
    {
      if ((hasExpressionLabels.getDataLabelExpression() != null) && 
          (hasExpressionLabels.getDataLabelExpression().getError() == null))
        if (hasExpressionLabels.isExpressionLabel())
          b.append(data.evaluateExpression(hasExpressionLabels.getDataLabelExpression(), facet, pt));
    }
    return b.toString();
  }
  
  /**
   * @see com.sytalin.chart.ui.api.render.QChartDataSource#getPointCount()
   */
  public int getPointCount() {
    return pointMap.getSize();
  }

  /**
   * @see com.sytalin.chart.ui.api.render.QChartDataSource#getPointLabel(int)
   */
  public String getPointLabel(int pointOffset) {
    int pt = pointMap.mapChartIndexToDataOffset(pointOffset);
    QFormattedExpression expr = chartType.getPointLabelExpression();
    // Falls back to the plain point label when no usable expression is set; -1 is passed as the
    // series offset when evaluating.
    if (expr == null || expr.getError() != null)
      return data.getPointLabel(pt);
    else
      return data.evaluateExpression(expr, -1, pt);
  }

  /**
   * @see com.sytalin.chart.ui.api.render.QChartDataSource#getSeriesCount()
   */
  public int getSeriesCount() {
    // The map size counts offsets, not series. With 7 offsets at 2 per series, the integer
    // division gives 3 and drops the remainder.
    return seriesMap.getSize() / chartType.getOffsetsPerSeries();
  }

  /**
   * @see com.sytalin.chart.ui.api.render.QChartDataSource#getSeriesLabel(int)
   */
  public String getSeriesLabel(int seriesOffset) {
    int facet = seriesOffset * chartType.getOffsetsPerSeries();
    facet = seriesMap.mapChartIndexToDataOffset(facet);
    QFormattedExpression expr = chartType.getSeriesLabelExpression();
    if (expr == null || expr.getError() != null)
      return data.getSeriesLabel(facet);
    else
      return data.evaluateExpression(expr, facet, -1);
  }

  /**
   * @see com.sytalin.chart.ui.api.render.QChartDataSource#getValueAt(int, int, int)
   */
  public double getValueAt(int seriesPointIndex, int secondaryOffset, int pointOffset) {
    // secondaryOffset picks an offset inside the series. With 3 offsets per series, series 2 with
    // secondary offset 1 is chart index 7 before mapping. It stays inside that series only while
    // it is below getOffsetsPerSeries.
    int facet = seriesPointIndex * chartType.getOffsetsPerSeries() + secondaryOffset;
    facet = seriesMap.mapChartIndexToDataOffset(facet);
    int pt = pointMap.mapChartIndexToDataOffset(pointOffset);
    return data.getValueAt(facet, pt);
  }
  
  /**
   * @see com.sytalin.chart.ui.api.render.QChartDataSource#getValueLabel(int, int, int)
   */
  public String getValueLabel(int seriesPointIndex, int secondaryOffset, int pointOffset) {
    int facet = seriesMap.mapChartIndexToDataOffset(seriesPointIndex * chartType.getOffsetsPerSeries() + secondaryOffset);
    int pt = pointMap.mapChartIndexToDataOffset(pointOffset);
    return data.getFormatAt(facet, pt).format(data.getValueAt(facet, pt));
  }


  /**
   * @see com.sytalin.chart.ui.api.render.QChartDataSource#getAxisBoundsInfo()
   */
  public IHasAxisBoundsInfo getAxisBoundsInfo() {
    // Returns null when the data accessor carries no axis bounds.
    if (data instanceof IHasAxisBoundsInfo)
      return (IHasAxisBoundsInfo)data;
    return null;
  }
}
