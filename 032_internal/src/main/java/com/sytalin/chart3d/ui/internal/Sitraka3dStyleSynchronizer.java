package com.sytalin.chart3d.ui.internal;

import com.klg.jclass.chart3d.Chart3dDataView;
import com.klg.jclass.chart3d.JCAxis;
import com.klg.jclass.chart3d.JCBar;
import com.klg.jclass.chart3d.JCChart3d;
import com.klg.jclass.chart3d.JCGridLines;
import com.klg.jclass.chart3d.JCPlotCube;
import com.klg.jclass.chart3d.JCScatter;
import com.klg.jclass.chart3d.JCSurface;
import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chart.core.api.IChartType;
import com.sytalin.chart.core.api.IHasAxisBoundsInfo;
import com.sytalin.chart.core.api.QAxisTitle;
import com.sytalin.chart.core.api.axis.IAxisFormat;
import com.sytalin.chart.core.api.axis.Q3DAxisFormat;
import com.sytalin.chart.core.api.axis.Q3DNumberAxisFormat;
import com.sytalin.chart.core.api.series.QGeneralSeriesFormat;
import com.sytalin.chart.render.api.QChartContext;
import com.sytalin.chart.render.api.QChartDataSource;
import com.sytalin.chart3d.core.api.I3dBarType;
import com.sytalin.chart3d.core.api.IHas3dSurface;
import com.sytalin.chart3d.core.iapi.Sitraka3DType;
import com.dornelix.general.core.api.context.XThreadContext;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;
import com.dornelix.general.core.api.style.XDrawLineStyle;
import com.dornelix.general.core.iapi.util.FontUtilities;
import com.dornelix.general.core.iapi.util.PaintUtilities;

import java.awt.Font;
import java.util.Iterator;
import java.util.Locale;

/**
 * Copies style settings from the QChartContext onto the JCChart3d. Data values are not plotted
 * here; only chart, axis and data-view properties are set.
 */
public class Sitraka3dStyleSynchronizer {

	JCChart3d sitrakaChart;
	QChartContext subxChart;

	public Sitraka3dStyleSynchronizer(JCChart3d sitrakaChart, QChartContext subxChart) {
		this.sitrakaChart = sitrakaChart;
		this.subxChart = subxChart;
	}

	public Sitraka3DType getChartType() {
		return (Sitraka3DType) subxChart.getChartType();
	}

	/**
	 * This function is called to synchronize the Sitraka Chart styles with the
	 * QChartContext styles. Only set the state of the Sitraka Chart
	 * properties. This function doesn't plot the data. <BR>
	 * Its only job is to keep the Sitraka and QChartContext styles in sync.
	 */
	public void synchronizeWithChartStyle() {
		// Remember whether the caller already batched, so batching is only switched off again if
		// this call switched it on.
		boolean isBatched = sitrakaChart.isBatched();
		if (!isBatched)
			sitrakaChart.setBatched(true);
		synchronizeRotation();
		synchronize3DSettings();
		if (!isBatched)
			sitrakaChart.setBatched(false);
	}

	/**
	 * This function is called to synchronize the Sitraka Chart styles and data
	 * with the axis set between subxChart and sitrakaChart that already exists.
	 * The values are the ones set in the data layer. This will keep the
	 * values in sync.
	 */
	public void synchronizeWithData(QChartDataSource data) {
		synchronizeSitrakaAxesWithViewLayer(data);
		int numSeries = data.getSeriesCount();
		// Every data view gets the same grid colors, one per series index, followed by the chart
		// type.
		Iterator dataViewIterator = sitrakaChart.getDataView().iterator();
		while (dataViewIterator.hasNext()) {
			Chart3dDataView dataView = (Chart3dDataView) dataViewIterator.next();
			// Set the series colors for grid chart
			// REVIEW 3d: This may not be the best way to handle changing
			// series colors.
			for (int i = 0; i < numSeries; i++) {
				int series = i; // unnecessary, but easier
				// The series paint is reduced to a single Color with getBestMatchingColor before
				// being handed to the data view.
				dataView.addGridColor(i, -100, PaintUtilities.getBestMatchingColor(
						subxChart.getSeriesFormat(series).getInterface(QGeneralSeriesFormat.class).getSeriesPaint()));
			}
			dataView.setChartType(chartTypeToSitrakaType(subxChart.getChartType()));
		}
	}

	// Grid plane bit of the primary grid for the given axis
	public int firstPlaneMask(AxisIdentifier.Axis dimensionId) {

		int planeMask;
		// Plane bits for the primary grid: x and y use 1, z (and any other axis) uses 2.
		switch (dimensionId) {
		case xAxis:
		case yAxis:
			planeMask = 1;
			break;
		default:
			planeMask = 2;
		}
		return planeMask;
	}

	// Grid plane bit of the secondary grid for the given axis
	public int secondPlaneMask(AxisIdentifier.Axis dimensionId) {

		int planeMask;
		// Plane bits for the secondary grid: x uses 2, y and any other axis use 4. For example, a
		// y axis with both grids shown gets 1 | 4 = 5.
		switch (dimensionId) {
		case xAxis:
			planeMask = 2;
			break;
		case yAxis:
			planeMask = 4;
			break;
		default:
			planeMask = 4;
		}
		return planeMask;
	}

	public void synchronizeAxes(JCAxis sitrakaAxis, IAxisFormat axisFormat, AxisIdentifier.Axis dimensionId, QChartDataSource data) {

		// Stuff that isn't view-layer specific
		Q3DAxisFormat subxAxis = axisFormat.getInterface(Q3DAxisFormat.class);

		//Text
		Font axisFont = FontUtilities.getFont(subxAxis);
		sitrakaAxis.setAnnoFont(axisFont);

		QAxisTitle axisTitle = subxAxis.getAxisTitle();
		sitrakaAxis.setTitleFont(FontUtilities.getFont(axisTitle));
		String titleText = axisTitle.getText();
		// A null or empty title clears the axis title instead of setting an empty string.
		if (titleText == null || titleText.length() == 0) {
			sitrakaAxis.setTitle(null);
		} else {
			sitrakaAxis.setTitle(titleText);
		}

		XDrawLineStyle lineStyle = subxAxis.getGridLineStyle();
		JCGridLines gridLines = sitrakaAxis.getGridLines();
		gridLines.setLineStyle(new Sitraka3dGridLineStyleGlue(lineStyle));
		// Starting at 0 means that when neither grid is shown, no grid plane is drawn for this
		// axis.
		int planeMask = 0;
		// These bits are combined so that we can have multiple grid planes
		// turned on at the same time, instead of just one.
		if (subxAxis.isShowPrimaryGrid()) {
			planeMask |= firstPlaneMask(dimensionId);
		}
		if (subxAxis.isShowSecondaryGrid()) {
			planeMask |= secondPlaneMask(dimensionId);
		}
		gridLines.setPlaneMask(planeMask);

		// The cube color will be the same with or without grids on.
		JCPlotCube cube = sitrakaChart.getChart3dArea().getPlotCube();
		// Make the plot cube color match the cube grid color.
		cube.setForeground(getChartType().getCubeGridColor());
		// Only the scale of the axis being synchronized is changed; the other two cube scales are
		// left as they are.
		if (dimensionId==AxisIdentifier.Axis.xAxis) {
			cube.setXScale(subxAxis.getAxisScale());
		} else if (dimensionId==AxisIdentifier.Axis.yAxis) {
			cube.setYScale(subxAxis.getAxisScale());
		}
		if (dimensionId == AxisIdentifier.Axis.zAxis) {
			cube.setZScale(subxAxis.getAxisScale());
		}

		// Stuff that is view-layer specific
		Q3DNumberAxisFormat numberAxis = subxAxis.getInterface(Q3DNumberAxisFormat.class);
		// Axes without a number format skip the label format and the min/max settings.
		if (numberAxis != null) {
			//Number format
			if (numberAxis.getNumberFormat() == null ||
					numberAxis.getNumberFormat() == XStandardNumberFormat.cFactory
							.getDefaultFormat(XThreadContext.cInstance.getContextObject(Locale.class))) {
				sitrakaAxis.setLabelGenerator(null);
			} else {
				sitrakaAxis.setLabelGenerator(new Sitraka3dLabelGenerator(numberAxis.getNumberFormat()));
			}


			//Minimum/Maximum
			IHasAxisBoundsInfo info = data.getAxisBoundsInfo();
			IHasAxisBoundsInfo.AxisBounds bounds = null;
			// Bounds stay null when the data source has no bounds info.
			if (info != null)
				bounds = info.getAxisBounds(new AxisIdentifier(dimensionId));
			// Max and min each follow the same precedence: an explicit value on the axis format,
			// then the data-source bounds, then the chart's default.
			if (!numberAxis.isMaximumDefault()) {
				sitrakaAxis.setMaxIsDefault(false);
				sitrakaAxis.setMax(numberAxis.getMaximum());
			} else if (bounds != null) {
				sitrakaAxis.setMaxIsDefault(false);
				sitrakaAxis.setMax(bounds.upperBound);
			} else {
				sitrakaAxis.setMaxIsDefault(true);
			}
			if (!numberAxis.isMinimumDefault()) {
				sitrakaAxis.setMinIsDefault(false);
				sitrakaAxis.setMin(numberAxis.getMinimum());
			} else if (bounds != null) {
				sitrakaAxis.setMinIsDefault(false);
				sitrakaAxis.setMin(bounds.lowerBound);
			} else {
				sitrakaAxis.setMinIsDefault(true);
			}
		}
	}

	/**
	 * Any axis other than x or y maps to the Z axis.
	 */
	protected JCAxis axisIdentifierToSitrakaAxis(AxisIdentifier axisId) {
		if (axisId.getAxis() == AxisIdentifier.Axis.xAxis) {
			return sitrakaChart.getChart3dArea().getXAxis();
		} else if (axisId.getAxis() == AxisIdentifier.Axis.yAxis) {
			return sitrakaChart.getChart3dArea().getYAxis();
		} else {
			return sitrakaChart.getChart3dArea().getZAxis();
		}
	}

	public void synchronizeRotation() {
		Sitraka3DType type = getChartType();
		sitrakaChart.getChart3dArea().getView3d().setXRotation(type.getXRotation());
		sitrakaChart.getChart3dArea().getView3d().setYRotation(type.getYRotation());
		sitrakaChart.getChart3dArea().getView3d().setZRotation(type.getZRotation());
	}

	public void synchronize3DSettings() {
		// Contour and zoning are set on data view 0 only.
		Chart3dDataView dataView = sitrakaChart.getDataView(0);
		IHas3dSurface type = getChartType().getInterface(IHas3dSurface.class);
		// Each getInterface lookup may return null. Settings for a feature the chart type lacks
		// are skipped.
		if (type != null) {
			dataView.getContour().setZoned(isZoned(type));
			dataView.getContour().setContoured(type.isContoured());

			JCSurface surface = sitrakaChart.getChart3dArea().getSurface();
			if (surface != null) {
				surface.setSolid(type.isSolidSurface());
			}
		}
		JCScatter scatter = sitrakaChart.getChart3dArea().getScatter();
		Sitraka3DType.Scatter3DPlotType scatterType = getChartType().getInterface(Sitraka3DType.Scatter3DPlotType.class);
		if (scatter != null && scatterType != null){
			scatter.setDropLines(scatterType.isShowDropScatterLines());
		}
		
		JCBar barSettings = sitrakaChart.getChart3dArea().getBar();
		I3dBarType barType = getChartType().getInterface(I3dBarType.class);
		if(barSettings != null && barType != null) {
			barSettings.setXSpacing(barType.getSeriesSpacing());
			barSettings.setYSpacing(barType.getPointSpacing());
		}
	}

	/**
	 * Hook for subclasses; the ribbon synchronizer always returns true here.
	 */
	protected boolean isZoned(IHas3dSurface type) {
		return type.isZoned();
	}

	///
	///
	/// Helpers
	///
	///

	protected void synchronizeSitrakaAxesWithViewLayer(QChartDataSource dataSource) {
		// One synchronizeAxes call per axis listed by the chart type.
		for (AxisIdentifier axisId : subxChart.getChartType().getAxes()) {
			synchronizeAxes(axisIdentifierToSitrakaAxis(axisId), subxChart.getChartType().getAxisFormat(axisId),
					axisId.getAxis(), dataSource);
		}
	}

	// Maps the chart type to the Sitraka data view chart type: 1 bar, 2 scatter, 0 grid
	static int chartTypeToSitrakaType(IChartType chartType) {
		// An exact class match is required, so a subclass of either type maps to 0 (grid).
		if (chartType.getClass().equals(Sitraka3DType.Bar3dChartType.class)) {
			return 1;
		}
		else if (chartType.getClass().equals( Sitraka3DType.Scatter3DPlotType.class)) {
			return 2;
		}
		else 
			return 0;
	}
}
