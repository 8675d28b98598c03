/*
 * Script-facing styling for one series in a chart legend. Most properties are strings or ints
 * whose allowed values and chart types are listed in the script docs, and each has a setter
 * without a doc of its own. The name cannot be set, and colours are hex strings, with fill, symbol
 * fill and line colour also accepting a CSS linear gradient.
 */
package com.sytalin.scripting.core.sapi;

import com.dornelix.scripting.core.api.ScriptVisible;
import com.dornelix.scripting.core.iapi.types.ReadOnlyProperty;

public interface LegendItem extends Named {

    /**
     * Zero-based, so the third series in the legend has index 2.
     */
    @ScriptVisible(doc = "The (0-based) index of this series in the legend")
    int getIndex();

    /**
     * Redeclared from Named to add the legend doc and the read-only marker.
     */
    @Override
    @ScriptVisible(doc = "The name of this series as it appears in the legend")
    @ReadOnlyProperty
    String getName();

    @ScriptVisible(doc = "The outline color for this legend item. Affects symbols and (when present) chart bars")
    String getOutlineColor();

    void setOutlineColor(String outlineColor);

    @ScriptVisible(doc = "The outline thickness for this legend item. Affects symbols and (when present) chart bars. Must be an integer between 1 and 8 (inclusive)")
    int getOutlineThickness();

    /**
     * The 1 to 8 rule is not carried by the int parameter type, which still admits values such as
     * 0 or 9.
     */
    void setOutlineThickness(int outlineThickness);

    @ScriptVisible(doc = "The y-axis to use for this legend item<br><br><strong>Options</strong><br>\"Left 1\" - \"Left 5\", \"Right 1\" - \"Right 5\"<<br><br><strong>Applies To</strong><br>Area, Bar, Box/Whisker, Combination, Line, Plot, Scatter, Stacked Area, Stacked Bar, Statistical Line, and Statistical Plot charts")
    String getAxis();

    /**
     * Takes one of ten names, the same ones ChartAxis uses, where "Left 2" has index 1 and "Right
     * 1" index 5.
     */
    void setAxis(String axis);

    @ScriptVisible(doc = "The fill color in the chart associated with this series as a hex string (e.g. \"#00FF12\") or CSS linear gradient<br><br><strong>Applies To</strong><br>Area, Area Radar, Bar, Box/Whisker, Bubble, Mekko, Pie, Stacked Area, and Stacked Bar charts as well as non-Line series in Combination charts")
    String getFill();

    void setFill(String fill);

    @ScriptVisible(doc = "The fill pattern in the chart associated with this series<br><br><strong>Options</strong><br>\"None\", \"Solid\", \"25% Screen\", \"50% Screen\", \"75% Screen\", \"Horizontal Stripe\", \"Vertical Stripe\", \"Diagonal Stripe 1\", \"Diagonal Stripe 2\", \"Diagonal Hatch\", \"Cross Hatch\"<br><br><strong>Applies To</strong><br>Area, Area Radar, Bar, Box/Whisker, Bubble, Mekko, Pie, Stacked Area, and Stacked Bar charts as well as non-Line series in Combination charts")
    String getFillPattern();

    /**
     * Takes one of eleven pattern names; the screen percentages are part of the string, as in "50%
     * Screen".
     */
    void setFillPattern(String fillPattern);

    @ScriptVisible(doc = "The symbol associated with each point in this series<br><br><strong>Options</strong><br>\"None\", \"Box\", \"Circle\", \"Cross\", \"Diamond\", \"Dot\", \"Horizontal Line\", \"Square\", \"Star\", \"Triangle\", \"Vertical Line\"<br><br><strong>Applies To</strong><br>Line, Plot, and Scatter charts as well as Line series in Combination charts")
    String getSymbol();

    /**
     * Takes one of eleven symbol names, "None" among them.
     */
    void setSymbol(String symbol);

    @ScriptVisible(doc = "The size of the symbol associated with each point in this series<br><br><strong>Options</strong><br>6, 8, 10, 12, 14, 18, 22, or 26 pixels<br><br><strong>Applies To</strong><br>Line, Plot, and Scatter charts as well as Line series in Combination charts for all symbols except \"Dot\"")
    int getSymbolSize();

    /**
     * Only eight fixed pixel sizes from 6 to 26 are listed, so a value such as 7 is not among
     * them; the size has no stated effect for the "Dot" symbol.
     */
    void setSymbolSize(int symbolSize);

    @ScriptVisible(doc = "The fill color for the symbol associated with each point in this series as a hex string (e.g. \"#00FF12\") or CSS linear gradient<br><br><strong>Applies To</strong><br>Line, Plot, and Scatter charts as well as Line series in Combination charts")
    String getSymbolFill();

    void setSymbolFill(String symbolFill);

    @ScriptVisible(doc = "The width of the lines in the chart associated with this series. Must be an integer between 1 and 8 (inclusive)<br><br><strong>Applies To</strong><br>Line and Plot charts as well as Line series in Combination charts")
    int getLineThickness();

    /**
     * Same 1 to 8 range as the outline thickness, but it sets the series line rather than the
     * outline.
     */
    void setLineThickness(int lineThickness);

    @ScriptVisible(doc = "The dash pattern of the lines in the chart associated with this series. <br><br><strong>Options</strong><br>\"None\", \"Solid\", \"Dotted\", \"Short Dash\", \"Medium Dash\", \"Long Dash\", \"Long-Medium Dash\", \"Long-Medium-Medium Dash\"<br><br><strong>Applies To</strong><br>Line and Plot charts as well as Line series in Combination charts")
    String getDashPattern();

    /**
     * Takes one of eight dash names, from "None" to "Long-Medium-Medium Dash".
     */
    void setDashPattern(String dashPattern);

    @ScriptVisible(doc = "The color of the lines in the chart associated with this series as a hex string (e.g. \"#00FF12\") or CSS linear gradient<br><br><strong>Applies To</strong><br>Line and Plot charts as well as Line series in Combination charts")
    String getLineColor();

    void setLineColor(String lineColor);

    @ScriptVisible(doc = "The type of display in the chart associated with this series<br><br><strong>Options</strong><br>\"Bar\", \"Line\", \"Area\", \"Stacked Bar\", \"Stacked Area\"<br><br><strong>Applies To</strong><br>Combination charts only")
    String getSeriesType();

    /**
     * In a combination chart, "Line" changes which properties apply: the symbol and line settings
     * instead of fill and fill pattern.
     */
    void setSeriesType(String seriesType);

}
