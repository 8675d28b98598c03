/*
 * Line series format variant whose line color rule is declared again but, as shown, matches the
 * inherited one: state modifiable and property meaningful.
 */
package com.sytalin.chart.core.iapi.series;

import com.sytalin.chart.core.api.series.QSeriesState;
import com.dornelix.general.core.api.property.IHasLine;

public class StatisticalLineSeriesFormat extends LineSeriesFormat {

    public StatisticalLineSeriesFormat(QSeriesState state, boolean multipleAxes, boolean canMakeInvisible, int pointIndex){
        super(state, multipleAxes, canMakeInvisible, pointIndex);
    }

    @Override
    public boolean canSetLineColor() {
        return canSet(IHasLine.lineColor);
    }
}
