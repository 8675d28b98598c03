/*
 * Exposes one chart series to scripts as a legend item whose formatting (colors, outline, line,
 * fill, symbol, axis and series type) is read from and written to the chart type's series format
 * at the item's data offset. Getters fetch a property through the generic get helper, which turns
 * colors, paints, enums and symbols into strings. Setters parse script strings into property
 * values and write them through set, which acts only when the format supports and allows the
 * property. Several setters silently ignore invalid or out-of-range input instead of reporting it.
 */
package com.sytalin.scripting.core.sapi.impl;

import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chart.core.api.IChartData;
import com.sytalin.chart.core.api.IChartType;
import com.sytalin.chart.core.api.QChartSymbol;
import com.sytalin.chart.core.api.QFilteredChartDataMap;
import com.sytalin.chart.core.api.series.IHasFillPattern;
import com.sytalin.chart.core.api.series.IHasSeriesOutlineProperties;
import com.sytalin.chart.core.api.series.IHasSeriesProperties;
import com.sytalin.chart.core.api.series.IHasSeriesType;
import com.sytalin.chart.core.api.series.QHasMultiAxisSeriesProperties;
import com.sytalin.chart.core.api.series.QHasPointSeriesFormat;
import com.sytalin.chart.core.api.series.QLinedSeriesFormat;
import com.sytalin.chart.core.api.series.QPointSeriesFormat;
import com.sytalin.chart.core.iapi.ChartSymbol;
import com.sytalin.chart.render.iapi.QChartLegendRenderer;
import com.sytalin.scripting.core.sapi.LegendItem;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.property.IHasLine;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.style.XLineStyle;
import com.dornelix.general.core.api.value.FillPattern;
import com.dornelix.general.core.iapi.util.EnumUtilities;
import com.dornelix.general.core.iapi.util.HTMLUtilities;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.scripting.core.iapi.types.ReadOnlyProperty;

import java.awt.Color;
import java.util.Optional;

public class LegendItemImpl implements LegendItem {
    private IChartData                          chartData;
    private IChartType                          chartType;
    /**
     * Series position within the chart and the value getIndex reports; dataOffset is its
     * counterpart in the chart data.
     */
    private int                                 chartIndex;
    private int                                 dataOffset;

    public LegendItemImpl(QChartLegendRenderer.IChartLegendOwner owner, int dataOffset) {
        this.chartData = owner.getChartData();
        this.chartType = owner.getChartContext().getChartType();
        // A series spans getOffsetsPerSeries chart indices, so dividing by it turns a mapped chart
        // index into a series index; with two offsets per series, chart indices 6 and 7 both give
        // series 3.
        this.chartIndex = owner.getChartContext().getSeriesMap().mapDataOffsetToChartIndex(dataOffset) / this.chartType.getOffsetsPerSeries();
        this.dataOffset = dataOffset;

    }

    public LegendItemImpl(IChartData data, IChartType type, QFilteredChartDataMap seriesMap, int chartIndex) {
        this.chartData = data;
        this.chartType = type;
        this.chartIndex = chartIndex;
        // The opposite direction: the series' first chart index, chartIndex times offsets per
        // series (3 × 2 = 6 for series 3 with two offsets), is mapped to a data offset.
        this.dataOffset = seriesMap.mapChartIndexToDataOffset(chartIndex * type.getOffsetsPerSeries());
    }

    @Override
    @ReadOnlyProperty
    public String getName() {
        return chartData.getSeriesLabel(dataOffset);
    }

    @Override
    public boolean canSetName() {
        return false;
    }

    @Override
    public void setName(String value) {
        // series labels come from the chart data - ignore this.
    }

    @Override
    public int getIndex() {
        return this.chartIndex;
    }

    protected <F> Optional<F> getFormat(Class<F> clazz) {
        // Empty when the series format lacks the interface the property targets, so for series
        // types without that property the getters return null and the setters do nothing.
        return Optional.ofNullable(chartType.getSeriesFormat(dataOffset).getInterface(clazz));
    }

    @SuppressWarnings("unchecked")
    protected <F extends IPropertyObject,I,V> V get(XProperty<F, I> property) {
        // The unchecked cast to V relies on convertToUserObject: String getters depend on colors,
        // paints, enums and symbols being turned into strings, and int getters depend on numbers
        // passing through unchanged.
        return (V) ObjectUtilities.cast(getFormat(property.getTargetClass()).map(property::getOrFirst).map(this::convertToUserObject).orElse(null));
    }

    protected Object convertToUserObject(Object obj) {
        // The first matching branch wins. Anything unmatched becomes its toString, and null stays
        // null.
        if (obj instanceof Color) {
            return HTMLUtilities.getColorStringFromColor((Color) obj);
        }
        else if (obj instanceof SubxPaint) {
            return HTMLUtilities.toCssVersion((SubxPaint) obj);
        }
        else if (obj instanceof Enum) {
            return obj.toString();
        }
        else if (obj instanceof QChartSymbol ) {
            return ((QChartSymbol) obj).getSymbolName();
        }
        else if (obj instanceof Number) {
            return obj;
        }
        else {
            return obj == null ? null : obj.toString();
        }
    }

    protected <F extends IPropertyObject,V> void set(XProperty<F, V> property, V value) {
        // Writes only when the property reports it can be set on this format; otherwise the call
        // is dropped without an error.
        getFormat(property.getTargetClass()).filter(property::canSet).ifPresent( f -> property.set(f, value));
    }

    @Override
    public String getOutlineColor() {
        return this.get(IHasSeriesOutlineProperties.outlineColor);
    }

    @Override
    public void setOutlineColor(String outlineColor) {
        this.set(IHasSeriesOutlineProperties.outlineColor,HTMLUtilities.getColorFromColorString(outlineColor));
    }

    @Override
    public int getOutlineThickness() {
        Integer thickness = this.get(IHasSeriesOutlineProperties.outlineThickness);
        // A missing property reads as 0, a value the setter never stores because it accepts only 1
        // to 8.
        return thickness == null ? 0 : thickness;
    }

    @Override
    public void setOutlineThickness(int thickness) {
        // Values outside 1 to 8 are ignored without an error; setLineThickness keeps the same
        // range.
        if (thickness > 0 && thickness < 9) {
            this.set(IHasSeriesOutlineProperties.outlineThickness,thickness);
        }
    }

    @Override
    public String getAxis() {
        Integer axisIndex = this.get(QHasMultiAxisSeriesProperties.axisIndex);
        // Uses the same naming as ChartAxisImpl.getName, so the result matches the name
        // ChartAxisImpl gives the axis with that index.
        return axisIndex == null ? null : AxisIdentifier.getYAxisName(axisIndex);
    }

    @Override
    public void setAxis(String axis) {
        int axisIndex = AxisIdentifier.getYAxisIndex(axis);
        // Indices below 0 or from 10 up are ignored; 10 is also the fixed size of ChartAxisList.
        if (!(axisIndex < 0 || axisIndex >= 10)) {
            this.set(QHasMultiAxisSeriesProperties.axisIndex, axisIndex);
        }
    }

    @Override
    public String getFill() {
        return this.get(IHasSeriesProperties.seriesPaint);
    }

    @Override
    public void setFill(String fillColor) {
        // The fill is parsed from a CSS-style string, the counterpart of the toCssVersion
        // conversion that getFill's value goes through.
        this.set(IHasSeriesProperties.seriesPaint,HTMLUtilities.fromCssVersion(fillColor));
    }

    @Override
    public String getFillPattern() {
        return this.get(IHasFillPattern.fillPattern);
    }

    @Override
    public void setFillPattern(String fillPattern) {
        this.set(IHasFillPattern.fillPattern, EnumUtilities.fuzzyFind(FillPattern.class, fillPattern));
    }

    @Override
    public String getSymbol() {
        return this.get(QHasPointSeriesFormat.chartSymbol);
    }

    @Override
    public void setSymbol(String symbolName) {
        // Matches the name case-insensitively against the known symbol names and builds the symbol
        // from the listed spelling; a name with no match leaves the symbol unchanged.
        ChartSymbol.possibleSymbolNames().stream().
            filter(symbolName::equalsIgnoreCase).
            findFirst().
            map(ChartSymbol::createNamedSymbol).
            ifPresent(symbol -> this.set(QHasPointSeriesFormat.chartSymbol, symbol));
    }

    @Override
    public int getSymbolSize() {
        Integer symbolSize = this.get(QHasPointSeriesFormat.chartSymbolSize);
        return symbolSize == null ? 0 : symbolSize;
    }

    @Override
    public void setSymbolSize(int symbolSizeInPixels) {
        // Only sizes listed in ChartSymbol.sizes are stored; any other pixel size is ignored.
        if (ChartSymbol.sizes.contains(symbolSizeInPixels)) {
            this.set(QHasPointSeriesFormat.chartSymbolSize, symbolSizeInPixels);
        }
    }

    @Override
    public String getSymbolFill() {
        return this.get(QPointSeriesFormat.symbolPaint);
    }

    @Override
    public void setSymbolFill(String fillColor) {
        this.set(QPointSeriesFormat.symbolPaint, HTMLUtilities.fromCssVersion(fillColor));
    }

    @Override
    public String getDashPattern() {
        return this.get(IHasLine.linePattern);
    }

    @Override
    public void setDashPattern(String dashPattern) {
        this.set(IHasLine.linePattern,EnumUtilities.fuzzyFind(XLineStyle.LinePattern.class, dashPattern));
    }

    @Override
    public int getLineThickness() {
        Integer thickness = this.get(QLinedSeriesFormat.lineThickness);
        return thickness == null ? 0 : thickness;
    }

    @Override
    public void setLineThickness(int thickness) {
        if (thickness > 0 && thickness < 9) {
            this.set(QLinedSeriesFormat.lineThickness,thickness);
        }
    }

    @Override
    public String getLineColor() {
        return this.get(QLinedSeriesFormat.lineColor);
    }

    @Override
    public void setLineColor(String hexColor) {
        this.set(QLinedSeriesFormat.lineColor,HTMLUtilities.getColorFromColorString(hexColor));
    }

    @Override
    public String getSeriesType() {
        return this.get(IHasSeriesType.seriesType);
    }

    @Override
    public void setSeriesType(String seriesType) {
        this.set(IHasSeriesType.seriesType,EnumUtilities.fuzzyFind(IHasSeriesType.SeriesType.class,seriesType));
    }

    @Override
    public String toString() {
        return "|" + this.getName() + "|";
    }

}
