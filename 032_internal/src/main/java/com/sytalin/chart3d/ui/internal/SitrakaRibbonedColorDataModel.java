/*
 * Supplies the zone data that the 3D data view uses to color the ribboned chart. The grid tags
 * each rendered row with the index of the chart series it belongs to, and contour levels and
 * styles are built from the series paints. The grid's x and y come from the owning renderer. The z
 * values are filled by rebuildContourColors, which must run before getZValues returns anything but
 * null.
 */
package com.sytalin.chart3d.ui.internal;

import com.klg.jclass.chart3d.Chart3dDataView;
import com.klg.jclass.chart3d.Chart3dGridDataModel;
import com.klg.jclass.chart3d.JCContourStyle;
import com.klg.jclass.chart3d.event.Chart3dDataListener;
import com.klg.jclass.chart3d.event.Chart3dDataManager;
import com.klg.jclass.chart3d.event.Chart3dDataSupport;
import com.sytalin.chart.core.api.series.QGeneralSeriesFormat;
import com.sytalin.chart.render.api.QChartContext;
import com.sytalin.chart.render.api.QChartDataSource;
import com.dornelix.general.core.iapi.util.PaintUtilities;

import java.util.ArrayList;

/**
 * Provides a DataSource of colors to the ChartView for use in coloring
 * the ribboned chart a simple and quick way (expecting the chart information
 * will be rebuilt after it is changed).
 */
public class SitrakaRibbonedColorDataModel implements Chart3dGridDataModel, Chart3dDataManager {

    /**
     * Owning renderer; it supplies the grids and the rendered series count.
     */
    protected SitrakaRibbonedRenderer sitrakaRibbonedDataHandler;

    /**
     * Source of the per-series formats whose paints become contour colors.
     */
    protected QChartContext subxChart;
    protected double[][] colorSeries;
    protected Chart3dDataView dataView;

    public SitrakaRibbonedColorDataModel(SitrakaRibbonedRenderer handler, QChartContext chart, Chart3dDataView dataView) {
        this.sitrakaRibbonedDataHandler = handler;
        this.subxChart = chart;
        this.dataView = dataView;
        // Zoning is switched on once here; the levels and styles that drive it are set in
        // rebuildContourColors.
        this.dataView.getContour().setZoned(true);
    }

    private void rebuildColorSeries(QChartDataSource chart) {
        int numSeries = sitrakaRibbonedDataHandler.getNumSeries(chart);
        int numPoints = chart.getPointCount();
        
        colorSeries = new double[numSeries][numPoints];
        
        for (int i = 0; i < numSeries; i++) {
            // Rows 2, 5, 8 and so on are connector rows and get Double.MIN_VALUE, the smallest
            // positive double.
            if ((i + 1) % 3 == 0) {
                for (int j = 0; j < numPoints; j++) {
                    colorSeries[i][j] = Double.MIN_VALUE;
                }
            } else {
                for (int j = 0; j < numPoints; j++) {
                    // Integer division tags rows 0 and 1 with 0 and rows 3 and 4 with 1, matching
                    // the renderer's three-rows-per-series layout.
                    colorSeries[i][j] = i/3;
                }
            }
        }
    }
    		
    /* (non - Javadoc)
     * @see com.klg.jclass.chart3d.Chart3dGridDataModel#getXGrid()
     */
    public double[] getXGrid() {
        return sitrakaRibbonedDataHandler.getXGrid();        
    }

    /* (non - Javadoc)
     * @see com.klg.jclass.chart3d.Chart3dGridDataModel#getYGrid()
     */
    public double[] getYGrid() {
        return sitrakaRibbonedDataHandler.getYGrid();
    }

    /* (non - Javadoc)
     * @see com.klg.jclass.chart3d.Chart3dGridDataModel#getZValues()
     */
    public double[][] getZValues() {
        return colorSeries;
    }

    /**
     * Sets the contour level values to reflect the amount of series in the current chart
     */
    public void rebuildContourColors(QChartDataSource chart) {
        rebuildColorSeries(chart);
        
        ArrayList<Object> contourColors = new ArrayList<Object> ();
        
        
        int numSeries = sitrakaRibbonedDataHandler.getNumSeries(chart);
        
        // Stepping by 3 yields one contour style per chart series, colored with the best-matching
        // color for that series' paint.
        for (int i = 0; i < numSeries; i += 3) {
            int subXSeries = i / 3;
            
            QGeneralSeriesFormat fm = subxChart.getSeriesFormat(subXSeries).getInterface(QGeneralSeriesFormat.class);
            JCContourStyle cntStyle = new JCContourStyle(PaintUtilities.getBestMatchingColor(fm.getSeriesPaint()));
            contourColors.add(cntStyle);

        }
        
        
        final int seriesCount = chart.getSeriesCount();
        double levelValues[] = new double[seriesCount];
        // Levels are spread evenly over the series tags: with 3 chart series the interval is 2/4 =
        // 0.5, giving levels 0.5, 1.0 and 1.5.
        double interval = (seriesCount - 1D) / (seriesCount + 1D);
        for (int i = 0; i < seriesCount; i++) {
            levelValues[i] = (i + 1D) * interval;
        }
        
        // Default levels are turned off so that the computed levels are kept.
        dataView.getContour().getContourLevels().setDefault(false);
        dataView.getContour().getContourLevels().setNumLevels(levelValues.length);
        dataView.getContour().getContourLevels().setLevels(levelValues);

        dataView.getContour().setContourStyles(contourColors);
    }

    
    
    /**
     * Listeners are only stored here; no method of this class fires events through this support.
     */
    private final Chart3dDataSupport chartDataSupport = new Chart3dDataSupport();
    public void addChart3dDataListener(Chart3dDataListener l) {
        chartDataSupport.addChart3dDataListener(l);
    }

    public void removeChart3dDataListener(Chart3dDataListener l) {
        chartDataSupport.removeChart3dDataListener(l);
    }
}
