/*
 * Adds fill pattern and percent transparency to the general series format. Reads go through the
 * inherited get, which looks the property up in the series state at this format's point index and
 * falls back to a solid pattern or 0 percent. Writes go through set, which forwards to the same
 * state.
 */
package com.sytalin.chart.core.iapi.series;

import com.sytalin.chart.core.api.series.IHasFillPattern;
import com.sytalin.chart.core.api.series.IHasTransparency;
import com.sytalin.chart.core.api.series.QFilledSeriesFormat;
import com.sytalin.chart.core.api.series.QSeriesState;
import com.dornelix.general.core.api.value.FillPattern;

public class FilledSeriesFormat extends GeneralSeriesFormat implements QFilledSeriesFormat, IHasTransparency.SingleMutable {

    public FilledSeriesFormat(QSeriesState state, boolean multipleAxes, boolean canMakeInvisible, int pointIndex) {
        super(state, multipleAxes, canMakeInvisible, pointIndex);
    }

    public boolean canSetFillPattern() {
        return canSet(IHasFillPattern.fillPattern);
    }

    public FillPattern getFillPattern() {
        return get(IHasFillPattern.fillPattern, FillPattern.cSolid);
    }

    public void setFillPattern(FillPattern pattern) {
        if (canSetFillPattern()) {
            set(IHasFillPattern.fillPattern, pattern);
        }
    }

    @Override
    public int getPercentTransparency() {
        return get(IHasTransparency.percentTransparency, 0);
    }

    @Override
    public boolean canSetPercentTransparency() {
        return canSet(IHasTransparency.percentTransparency);
    }

    @Override
    public void setPercentTransparency(int percent) {
        // Out-of-range values are dropped silently: 100 is stored, while 101 or -1 leaves the
        // previous value. This setter does not consult canSetPercentTransparency.
        if (percent < 0 || percent > 100) return;
        set(IHasTransparency.percentTransparency, percent);
    }

}
