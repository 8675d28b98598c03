/*
 * Defines the internal legend contract, which joins the public legend interface with XML
 * persistence.
 */
package com.sytalin.chart.core.iapi;

import com.sytalin.chart.core.api.QChartLegend;
import com.sytalin.chart.core.internal.ChartLegend;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.iapi.factory.GenericFactory;

public interface QInternalChartLegend extends QChartLegend, IXMLable
{
    /**
     * The factory is created from a fixed string name together with the ChartLegend class.
     */
    static IFactory<QInternalChartLegend> cFactory = GenericFactory.create("com.sytalin.chart.core.QChartLegend", ChartLegend.class);
}
