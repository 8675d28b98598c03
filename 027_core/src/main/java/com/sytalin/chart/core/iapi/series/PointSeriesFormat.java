/*
 * Adds point symbols and their paint to the general series format. The symbol paint and outline
 * color default to values derived from the series paint. Their setters store null when given a
 * value equal to that series paint, so the stored override is cleared and the getter keeps
 * tracking the series paint. The symbol shape, size and paint are stored like any other property
 * through the inherited get and set.
 */
package com.sytalin.chart.core.iapi.series;

import com.sytalin.chart.core.api.QChartSymbol;
import com.sytalin.chart.core.api.series.IHasSeriesProperties;
import com.sytalin.chart.core.api.series.QPointSeriesFormat;
import com.sytalin.chart.core.api.series.QSeriesState;
import com.sytalin.chart.core.iapi.ChartSymbol;
import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.iapi.util.PaintUtilities;

import java.awt.Color;
import java.util.List;
import java.util.Set;

public class PointSeriesFormat extends GeneralSeriesFormat implements QPointSeriesFormat {

    public PointSeriesFormat(QSeriesState state,boolean multipleAxes, boolean canMakeInvisible, int pointIndex) {
        super(state,multipleAxes,canMakeInvisible, pointIndex);
    }


    public boolean canSetChartSymbol() {
        return canSet(QPointSeriesFormat.chartSymbol);
    }

    public boolean canSetChartSymbolSize() {
        // Size cannot be set while the current symbol is a Dot, which is also the default when no
        // symbol is stored.
        if (canSet(QPointSeriesFormat.chartSymbolSize) && !(getChartSymbol() instanceof ChartSymbol.Dot)) return true;
        return false;
    }

    public QChartSymbol getChartSymbol() {
         // A new Dot is created on each call when no symbol is stored.
         return get(QPointSeriesFormat.chartSymbol, new ChartSymbol.Dot());
    }

    public int getChartSymbolSize() {
        // Unset size reads as 14.
        return get(QPointSeriesFormat.chartSymbolSize, 14);
    }

    public List<String> getPossibleSymbolNames(){
        return ChartSymbol.possibleSymbolNames();
    }

    /**
     * @param chartSymbol the chartSymbol to set
     */
    public void setChartSymbol(QChartSymbol chartSymbol) {
        if (canSetChartSymbol()){
            set(QPointSeriesFormat.chartSymbol, chartSymbol);
        }
    }

    /**
     * @param size the symbolSize to set
     */
    public void setChartSymbolSize(int size) {
        if (canSetChartSymbolSize()){
            set(QPointSeriesFormat.chartSymbolSize, size);
        }
    }

    public boolean canSetSymbolPaint() {
        return canSet(QPointSeriesFormat.symbolPaint);
    }


    public SubxPaint getSymbolPaint() {
        return get(QPointSeriesFormat.symbolPaint, getSeriesPaint());
    }


    public void setSymbolPaint(SubxPaint symbolPaint) {
        // Example: with series paint red, setSymbolPaint(red) stores null, and if the series paint
        // later turns blue, getSymbolPaint returns blue.
        if (symbolPaint != null && symbolPaint.equals(getSeriesPaint())) {
            symbolPaint = null;
        }
        set(QPointSeriesFormat.symbolPaint, symbolPaint);
    }

    public Color getOutlineColor() {
        // Replaces the transparent default of the superclass with the color closest to the series
        // paint.
        return get(QPointSeriesFormat.outlineColor, PaintUtilities.getBestMatchingColor(getSeriesPaint()));
    }

    public void setOutlineColor(Color lineColor) {
        // Only clears when the series paint is a SubxColor; with any other paint the given color
        // is stored as is.
        if (lineColor != null && (getSeriesPaint() instanceof SubxColor) && SubxColor.isSameColor((Color)getSeriesPaint(), lineColor)){
            lineColor = null;
        }
        set(QPointSeriesFormat.outlineColor, lineColor);
    }

    @Override
    public Set<XProperty<?,?>> getSilentProperties() {
        final Set<XProperty<?,?>> result = super.getSilentProperties();
        result.add(IHasSeriesProperties.seriesPaint);
        return result;
    }

}
