/*
 * Registers the chart types this plugin needs for XML persistence when it starts, and removes them
 * when it stops. start() maps two legacy chart tag names to the chart view and chart classes with
 * their factories, registers two enum types with the tag registry, and maps a deprecated chart
 * view name to the canvas view class. stop() unregisters each of these under the same key, so the
 * two methods must stay in step. The class also exposes the plugin id and a find scope for charts.
 */
package com.sytalin.chartgrid.core.internal;

import com.sytalin.chartgrid.core.api.QHasChartGridProperties;
import com.sytalin.chartgrid.core.iapi.QChartGridPageFormat;
import com.sytalin.chartgrid.core.legacy.Chart;
import com.sytalin.chartgrid.core.legacy.ChartCanvasDocumentView;
import com.sytalin.chartgrid.core.legacy.ChartDocumentView;
import com.dornelix.framework.IPlugin;
import com.dornelix.general.core.iapi.factory.GenericFactory;
import com.dornelix.general.core.iapi.find.IFindContext;
import com.dornelix.general.core.iapi.property.XXMLTagRegistry;
import com.dornelix.general.core.iapi.xml.XMLableRegistry;

public class Plugin extends IPlugin.Adapter
{
    @Override
    public void start() throws Exception
    {
        XMLableRegistry xmlReg = XMLableRegistry.instance();
        // The tag strings are the names stored in saved documents, so changing them stops existing
        // files from resolving to these classes.
        xmlReg.register("com.sytalin.chart.core.QChartView",
                        ChartDocumentView.class,
                        ChartDocumentView.cFactory);
        xmlReg.register("com.sytalin.chart.core.QChart",
                        Chart.class,
                        Chart.cFactory);

        XXMLTagRegistry.cInstance.register(QChartGridPageFormat.LegendOption.class,
                                           "com.sytalin.chartgrid.core.LegendOption");
        // Unlike LegendOption, which uses a fixed tag string, AxisScalingMode is registered under
        // its own class name, so renaming or moving that enum changes its stored tag.
        XXMLTagRegistry.cInstance.register(QHasChartGridProperties.AxisScalingMode.class,
                                           QHasChartGridProperties.AxisScalingMode.class.getName());
        // The deprecated chart view that ChartViewAdapter reads an old chart view into.
        xmlReg.register(cDeprecatedChartView,
                        ChartCanvasDocumentView.class,
                        GenericFactory.create(cDeprecatedChartView, ChartCanvasDocumentView.class));
    }

    @Override
    public void stop() throws Exception
    {
        XMLableRegistry xmlReg = XMLableRegistry.instance();
        xmlReg.unregister("com.sytalin.chart.core.QChartView");
        xmlReg.unregister("com.sytalin.chart.core.QChart");

        // The enum types are unregistered by class rather than by tag, while the XMLable entries
        // below are removed by the same name strings used in start().
        XXMLTagRegistry.cInstance.unregister(QChartGridPageFormat.LegendOption.class);
        XXMLTagRegistry.cInstance.unregister(QHasChartGridProperties.AxisScalingMode.class);
        xmlReg.unregister(cDeprecatedChartView);
    }

    /**
     * Shared by start() and stop() so the deprecated view is registered and later removed under
     * one identical key.
     */
    private static final String cDeprecatedChartView = "com.sytalin.chart.core.DeprecatedChartDocumentView"; //$NON-NLS-1$

    @Override
    public String getId() {
        return PLUGIN_ID;
    }

    public static final String PLUGIN_ID = "com.sytalin.chartgrid.core";

    /**
     * The scope label is resolved through Messages once, when this class is initialized.
     */
    public static final IFindContext.Scope CHART_SCOPE = new IFindContext.Scope(Messages.getString("Plugin_ChartScope"),
                                                                                false);
}
