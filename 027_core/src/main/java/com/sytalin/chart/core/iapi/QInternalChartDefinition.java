/*
 * Defines the internal chart definition contract. It adds an owner link to the public definition
 * and state interfaces, and shares a default font taken from font preferences and a factory built
 * over ChartDefinition.
 */
package com.sytalin.chart.core.iapi;

import com.sytalin.chart.core.api.IHasChart;
import com.sytalin.chart.core.api.QChartDefinition;
import com.sytalin.chart.core.api.charttypes.QChartState;
import com.sytalin.chart.core.internal.ChartDefinition;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.iapi.factory.GenericFactory;
import com.dornelix.general.core.iapi.preferences.FontPreferences;

import java.awt.Font;

public interface QInternalChartDefinition extends QChartDefinition, QChartState
{
    static Font cDefaultChartFont = FontPreferences.getDefaultFont();
    
    /**
     * The factory is created from the ChartDefinition class and hands out instances typed as this
     * interface.
     */
    static IFactory<QInternalChartDefinition> cFactory = GenericFactory.create(ChartDefinition.class);
    
    void setOwner(IHasChart owner);
    
    IHasChart getOwner();
}
