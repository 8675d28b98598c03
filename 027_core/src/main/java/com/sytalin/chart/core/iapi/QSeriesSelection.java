/*
 * Defines a selection that tests series and points by index.
 */
package com.sytalin.chart.core.iapi;

public interface QSeriesSelection extends QChartSelection
{
    boolean containsSeries(int i);

    boolean isSelectedPoint(int i);

    int getSelectedPoint();

}
