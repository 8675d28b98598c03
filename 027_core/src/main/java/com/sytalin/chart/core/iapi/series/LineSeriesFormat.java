/*
 * Adds line color, pattern and thickness to the point series format and keeps a lazily built line
 * style object. getLine builds the style once from the current pattern and thickness and reuses
 * it. Each line setter that passes its canSet check writes the state and then clears that cache,
 * so the next getLine rebuilds it. All three line properties are series-only, so point formats
 * neither store nor offer them.
 */
package com.sytalin.chart.core.iapi.series;

import com.sytalin.chart.core.api.series.QLineSeriesFormat;
import com.sytalin.chart.core.api.series.QSeriesLineStyle;
import com.sytalin.chart.core.api.series.QSeriesState;
import com.sytalin.chart.core.internal.Line;
import com.dornelix.general.core.api.change.NotifyChange;
import com.dornelix.general.core.api.property.IHasLine;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.style.XLineStyle;
import com.dornelix.general.core.iapi.util.PaintUtilities;

import java.awt.Color;
import java.util.Set;

public class LineSeriesFormat extends PointSeriesFormat implements QLineSeriesFormat {

    /**
     * Transient, so it is not serialized and is rebuilt by the first getLine after
     * deserialization.
     */
    private transient QSeriesLineStyle lineStyle;

    public LineSeriesFormat(QSeriesState state, boolean multipleAxes, boolean canMakeInvisible, int pointIndex) {
        super(state, multipleAxes, canMakeInvisible, pointIndex);
    }

    public boolean canSetLineColor() {
        return canSet(IHasLine.lineColor);
    }

    public QSeriesLineStyle getLine() {
        if (lineStyle == null) lineStyle = new Line(this, getLinePattern(), getLineThickness());
        return lineStyle;
    }

    protected void clearCache() {
        // The reset runs in change() of a posted NotifyChange rather than directly in the setter,
        // and the next getLine then builds a fresh style.
        new NotifyChange(){
            @Override
            public void change() {
                lineStyle = null;
            }
        }.post();
    }

    public Color getLineColor() {
        // Without an explicit color, the line takes the color closest to the current series paint,
        // so it follows later series paint changes.
        return get(IHasLine.lineColor, PaintUtilities.getBestMatchingColor(getSeriesPaint()));
    }

    public XLineStyle.LinePattern getLinePattern() {
        return get(IHasLine.linePattern, XLineStyle.LinePattern.cSolid);
    }

    /**
     * @return the lineThickness
     */
    public int getLineThickness() {
        // Unset thickness reads as 2, which is also what a freshly built line style receives.
        return get(IHasLine.lineThickness, 2);
    }

    public boolean canSetLinePattern() {
        return canSet(IHasLine.linePattern);
    }

    public boolean canSetLineThickness() {
        return canSet(IHasLine.lineThickness);
    }

    /**
     * @param lineColor the lineColor to set
     */
    public void setLineColor(Color lineColor) {
        if (canSetLineColor()){
            set(IHasLine.lineColor, lineColor);
            clearCache();
        }
    }

    /**
     * @param pattern the line pattern to set
     */
    public void setLinePattern(XLineStyle.LinePattern pattern) {
        if (canSetLinePattern()){
            set(IHasLine.linePattern, pattern);
            clearCache();
        }
    }

    /**
     * @param lineThickness the lineThickness to set
     */
    public void setLineThickness(int lineThickness) {
        if (canSetLineThickness()){
            set(IHasLine.lineThickness, lineThickness);
            clearCache();
        }
    }


    @Override
    protected Set<XProperty<?,?>> getSeriesOnlyProperties() {
        final Set<XProperty<?,?>> result = super.getSeriesOnlyProperties();
        // Added on top of visible and axisIndex from the superclass, so for a point format the
        // line color, pattern and thickness can never be set.
        result.add(IHasLine.lineColor);
        result.add(IHasLine.lineThickness);
        result.add(IHasLine.linePattern);
        return result;
    }



}
