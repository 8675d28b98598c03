/*
 * Synchronizer variant for ribbon charts. Its data sync updates the axes and each data view's
 * chart type but sets no per-series grid colours. Surfaces are always zoned, whatever the chart
 * type reports.
 */
package com.sytalin.chart3d.ui.internal;

import com.klg.jclass.chart3d.Chart3dDataView;
import com.klg.jclass.chart3d.JCChart3d;
import com.sytalin.chart.render.api.QChartContext;
import com.sytalin.chart.render.api.QChartDataSource;
import com.sytalin.chart3d.core.api.IHas3dSurface;

import java.util.Iterator;

public class SitrakaRibbonStyleSynchronizer extends Sitraka3dStyleSynchronizer {

	public SitrakaRibbonStyleSynchronizer(JCChart3d sitrakaChart, QChartContext subxChart) {
		super(sitrakaChart, subxChart);
	}
	
	/* (non-Javadoc)
	 * @see com.sytalin.chart3d.ui.internal.Sitraka3dStyleSynchronizer#synchronizeWithData(com.sytalin.chart.ui.api.render.QChartDataSource)
	 */
	public void synchronizeWithData(QChartDataSource data) {
		synchronizeSitrakaAxesWithViewLayer(data);
		Iterator<Chart3dDataView> dataViewIterator = sitrakaChart.getDataView().iterator();
		while (dataViewIterator.hasNext()) {
			Chart3dDataView dataView = dataViewIterator.next();
			// Ribbon types map to neither bar nor scatter here, so each view gets grid type 0.
			dataView.setChartType(chartTypeToSitrakaType(subxChart.getChartType()));
		}
	}
	
	protected boolean isZoned(IHas3dSurface type) {
		// Overrides the format's zoning flag, so synchronize3DSettings always turns zoning on.
		return true;
	}


}
