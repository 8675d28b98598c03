/*
 * Plugin lifecycle hook for the chart UI module. On start it registers a localized display label
 * for each of fifteen chart-type property keys in the shared XPropertyLabelRegistry, all under one
 * chart group. On stop it unregisters the same fifteen keys, so the two methods must stay in step.
 * getId supplies the fixed plugin identifier.
 */
package com.sytalin.chart2d.ui.internal;

import com.sytalin.chart.core.api.charttypes.IHasConnectors;
import com.sytalin.chart2d.core.api.IStackedChartType;
import com.sytalin.chart2d.core.api.IStatisticalChartType;
import com.sytalin.chart2d.core.api.QBarChartType;
import com.sytalin.chart2d.core.api.QBridgeChartType;
import com.sytalin.chart2d.core.api.QLinePlotType;
import com.sytalin.chart2d.core.api.QMarimekkoChartType;
import com.sytalin.chart2d.core.api.QPieChartType;
import com.sytalin.chart2d.core.api.QWhiskerChartType;
import com.dornelix.framework.IPlugin;
import com.dornelix.general.ui.iapi.property.XPropertyLabelRegistry;

public class Plugin extends IPlugin.Adapter {

	@Override
	public void start() throws Exception {
		// Every registration below uses this one localized group name, so all fifteen properties
		// sit in the same group.
		String chartGroup = Messages.getString("Plugin_Chart_grouping");

		// Each call passes the property key, its label from Messages, the shared group, the flag
		// true and a per-property integer.
		XPropertyLabelRegistry.cInstance.register(IStackedChartType.percentageStacking,
			Messages.getString("Plugin_PercentageStacking_label"), chartGroup, true, 26);

		XPropertyLabelRegistry.cInstance.register(IStatisticalChartType.statisticalOption,
			Messages.getString("Plugin_StatisticalOption_label"), chartGroup, true, 24);

		XPropertyLabelRegistry.cInstance.register(QWhiskerChartType.boxAndWhiskerOption,
			Messages.getString("Plugin_BoxAndWhiskerOption_label"), chartGroup, true, 25);

		XPropertyLabelRegistry.cInstance.register(QLinePlotType.usePointsAsDomainValues,
			Messages.getString("Plugin_PointsAreDomainValues_label"), chartGroup, true, 30);

		XPropertyLabelRegistry.cInstance.register(QLinePlotType.interpolateMissingValues,
			Messages.getString("Plugin_InterpolateMissingValues_label"), chartGroup, true, 31);

		// The three pie keys take consecutive integers 7 to 9.
		XPropertyLabelRegistry.cInstance.register(QPieChartType.pieOtherSliceLabel,
			Messages.getString("Plugin_OtherSliceLabel_label"), chartGroup, true, 7);

		XPropertyLabelRegistry.cInstance.register(QPieChartType.pieSliceOffset,
			Messages.getString("Plugin_SliceOffset_label"), chartGroup, true, 8);

		XPropertyLabelRegistry.cInstance.register(QPieChartType.pieThreshold,
			Messages.getString("Plugin_Threshold_label"), chartGroup, true, 9);

		XPropertyLabelRegistry.cInstance.register(QBarChartType.seriesSpacingPercent,
			Messages.getString("Plugin_SeriesSpacing_label"), chartGroup, true, 21);

		XPropertyLabelRegistry.cInstance.register(QMarimekkoChartType.HORIZONTAL_GAP,
			Messages.getString("Plugin_HorizontalSpacing_label"), chartGroup, true, 19);

		// The four bridge bar colour keys take consecutive integers 31 to 34.
		XPropertyLabelRegistry.cInstance.register(QBridgeChartType.firstBarPaint,
			Messages.getString("Plugin_BridgeFirstBarColor_label"), chartGroup, true, 31);

		XPropertyLabelRegistry.cInstance.register(QBridgeChartType.lastBarPaint,
			Messages.getString("Plugin_BridgeLastBarColor_label"), chartGroup, true, 32);

		XPropertyLabelRegistry.cInstance.register(QBridgeChartType.positiveBarPaint,
			Messages.getString("Plugin_BridgePositiveBarColor_label"), chartGroup, true, 33);

		XPropertyLabelRegistry.cInstance.register(QBridgeChartType.negativeBarPaint,
			Messages.getString("Plugin_BridgeNegativeBarColor_label"), chartGroup, true, 34);

		// drawConnectors is declared on the generic IHasConnectors interface rather than a bridge
		// type, though its label key is a bridge one.
		XPropertyLabelRegistry.cInstance.register(IHasConnectors.drawConnectors,
			Messages.getString("Plugin_BridgeDrawConnectors_label"), chartGroup, true, 35);
	}

	@Override
	public void stop() throws Exception {
		// Mirrors start key for key; a key added to start without a matching line here would not
		// be removed by this method.
		XPropertyLabelRegistry.cInstance.unregister(IStackedChartType.percentageStacking);
		XPropertyLabelRegistry.cInstance.unregister(IStatisticalChartType.statisticalOption);
		XPropertyLabelRegistry.cInstance.unregister(QWhiskerChartType.boxAndWhiskerOption);
		XPropertyLabelRegistry.cInstance.unregister(QLinePlotType.usePointsAsDomainValues);
		XPropertyLabelRegistry.cInstance.unregister(QLinePlotType.interpolateMissingValues);
		XPropertyLabelRegistry.cInstance.unregister(QPieChartType.pieOtherSliceLabel);
		XPropertyLabelRegistry.cInstance.unregister(QPieChartType.pieSliceOffset);
		XPropertyLabelRegistry.cInstance.unregister(QPieChartType.pieThreshold);
		XPropertyLabelRegistry.cInstance.unregister(QBarChartType.seriesSpacingPercent);
		XPropertyLabelRegistry.cInstance.unregister(QMarimekkoChartType.HORIZONTAL_GAP);
		XPropertyLabelRegistry.cInstance.unregister(QBridgeChartType.firstBarPaint);
		XPropertyLabelRegistry.cInstance.unregister(QBridgeChartType.lastBarPaint);
		XPropertyLabelRegistry.cInstance.unregister(QBridgeChartType.positiveBarPaint);
		XPropertyLabelRegistry.cInstance.unregister(QBridgeChartType.negativeBarPaint);
		XPropertyLabelRegistry.cInstance.unregister(IHasConnectors.drawConnectors);
	}

	@Override
	public String getId() {
		// The same text as this module's package prefix.
		return "com.sytalin.chart2d.ui";
	}
}
