/*
 * Holds the text, border and number formatting for a chart's data labels as properties stored
 * through the inherited get/set machinery. The constructor seeds default values, and a system
 * property read once when the class loads decides whether the default border is no line or a solid
 * line. Border colour, pattern and thickness are stored as separate properties and combined on
 * demand into a cached line style, which each border setter clears. Deprecated XML tags from older
 * saved forms are either mapped onto current properties or dropped.
 */
package com.sytalin.chart.core.internal;

import com.sytalin.chart.core.api.QChartLabelFormat;
import com.dornelix.general.core.api.context.XThreadContext;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;
import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.style.XDrawLineStyle;
import com.dornelix.general.core.api.style.XLineStyle;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.privilege.Priv;
import com.dornelix.general.core.iapi.property.BasicTextFormat;
import com.dornelix.general.core.iapi.style.DrawLineStyle;
import com.dornelix.general.core.iapi.style.FillStyleAdapter;
import com.dornelix.general.core.iapi.transaction.TransactionManager;
import com.dornelix.general.core.iapi.util.StringUtilities;
import com.dornelix.general.core.iapi.xml.XMLColorTag;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;
import com.dornelix.general.core.iapi.xml.XMLStringTag;

import java.awt.Color;
import java.security.AccessController;
import java.util.Locale;

public class ChartLabelFormat extends BasicTextFormat<ChartDefinition, ChartLabelFormat> implements QChartLabelFormat {

    public static final String cDataLabelBorderStyleKey = "com.sytalin.core.view.chart.ChartLabelBorderStyle";
    public static final String cDataLabelBorderStyleNoBorderValue = "NoBorder";
    public static final String cDataLabelBorderStyleNormalValue = "SolidBorder";
    /**
     * The property defaults to the "NoBorder" value, so the flag is true when the property is
     * unset or equals it; any other value, "SolidBorder" included, gives false. It is read inside
     * a privileged action.
     */
    public static final boolean cNoBorderDataLabel = cDataLabelBorderStyleNoBorderValue.equals(
            AccessController.doPrivileged(Priv.getSystemProperty(cDataLabelBorderStyleKey, cDataLabelBorderStyleNoBorderValue)));

    /**
     * Built lazily by getLineStyle and reset to null by each border setter; being transient, it is
     * never persisted and is rebuilt from the three stored properties.
     */
    protected transient XDrawLineStyle lineStyle; // synchronized with lineColor, lineThickness, and linePattern

    public ChartLabelFormat() {
        initializeDefaults();
    }

    private void initializeDefaults() {
        // The initial values are set inside a Runnable passed to performOutsideTransaction rather
        // than set directly in the constructor.
        TransactionManager.instance().performOutsideTransaction(new Runnable() {
            @Override
            public void run() {
                set(fontSize, Float.valueOf(10f));
                // The default border pattern follows cNoBorderDataLabel, fixed once when the class
                // loads.
                if (cNoBorderDataLabel) set(linePattern, XLineStyle.LinePattern.cNoLine); else set(linePattern, XLineStyle.LinePattern.cSolid);
                set(lineColor, Color.black);
                set(lineThickness, Integer.valueOf(1));
                set(backgroundColor, SubxColor.transparent);
                set(numberFormat, XStandardNumberFormat.cFactory.getNumberFormat("#.###", XThreadContext.cInstance.getContextObject(Locale.class)));
            }
        });
    }

    @Override
    public boolean isConnected() {
        // An unset connected property reads as false.
        return get(connected, Boolean.valueOf(false)).booleanValue();
    }

    @Override
    public SubxPaint getBackgroundColor() {
        // An unset background falls back to TRANSPARENT.
        return get(backgroundColor, SubxColor.TRANSPARENT);
    }

    @Override
    public boolean canSetBackgroundColor() {
        // The border, background and number-format can-set checks all delegate to canSetFormat, so
        // that one method gates every one of them.
        return canSetFormat();
    }
    @Override
    public void setBackgroundColor(SubxPaint bg) {
        set(backgroundColor, bg);
    }

    @Override
    public boolean allowGradientFill() {
        return true;
    }

    @Override
    public boolean allowNoFill() {
        return true;
    }

    // Line color
    @Override
    public boolean canSetLineColor() {
        return canSetFormat();
    }

    // Line pattern
    @Override
    public boolean canSetLinePattern() {
        return canSetFormat();
    }

    // Line thickness
    @Override
    public boolean canSetLineThickness() {
        return canSetFormat();
    }

    @Override
    public Color getLineColor() {
        return get(ChartLabelFormat.lineColor);
    }

    @Override
    public XLineStyle.LinePattern getLinePattern() {
        return get(ChartLabelFormat.linePattern);
    }

    @Override
    public int getLineThickness() {
        return get(ChartLabelFormat.lineThickness).intValue();
    }

    @Override
    public void setLineColor(Color color) {
        set(ChartLabelFormat.lineColor, color);
        // Clearing the cache forces the next getLineStyle call to rebuild it with the new colour.
        lineStyle = null;
    }

    @Override
    public void setLinePattern(XLineStyle.LinePattern pattern) {
        set(ChartLabelFormat.linePattern, pattern);
        lineStyle = null;
    }

    @Override
    public void setLineThickness(int thickness) {
        set(ChartLabelFormat.lineThickness, Integer.valueOf(thickness));
        lineStyle = null;
    }

    @Override
    public boolean canSetNumberFormat() {
        return canSetFormat();
    }

    @Override
    public void setNumberFormat(INumberFormat numFormat) {
        // Only single number formats are stored; any other kind is ignored without error, which
        // keeps the cast in getNumberFormat valid for values set here.
        if (numFormat instanceof INumberFormat.Single)
            set(ChartLabelFormat.numberFormat, numFormat);
    }

    @Override
    public INumberFormat.Single getNumberFormat() {
        return (INumberFormat.Single) get(ChartLabelFormat.numberFormat);
    }

    /**
     * These older tag names are recognised only when reading, through findDeprecatedTag, and are
     * resolved in resolveNameForTag.
     */
    private static final XMLTag sDeprecatedAnchorTag = new XMLStringTag("anchor").deprecate();
    private static final XMLTag sDeprecatedFontColorTag = new XMLColorTag("color").deprecate();
    private static final XMLTag sDeprecatedLineStyleTag = XMLObjectTag.createOpaqueObjectTag("border-line-style").deprecate();
    private static final XMLTag sDeprecatedFillStyleTag = XMLObjectTag.createOpaqueObjectTag("fill-style").deprecate();

    @Override
    public XMLTag findDeprecatedTag(String name) {
        if (sDeprecatedAnchorTag.getName().equals(name)) return sDeprecatedAnchorTag;
        if (sDeprecatedFontColorTag.getName().equals(name)) return sDeprecatedFontColorTag;
        if (sDeprecatedLineStyleTag.getName().equals(name)) return sDeprecatedLineStyleTag;
        if (sDeprecatedFillStyleTag.getName().equals(name)) return sDeprecatedFillStyleTag;
        return super.findDeprecatedTag(name);
    }

    @Override
    public String resolveNameForTag(XMLTag deprecatedTag, Object value) {
        // Matching is by identity against the static tags returned from findDeprecatedTag. A null
        // result means the value was either discarded or applied here directly.
        if (deprecatedTag == sDeprecatedAnchorTag) {
            // anchor is no longer supported
            return null;
        } else if (deprecatedTag == sDeprecatedFontColorTag) {
            // The old "color" tag is redirected to the XML name of the foreground colour property.
            return StringUtilities.makeXMLTagName(foregroundColor.getName());
        } else if (deprecatedTag == sDeprecatedLineStyleTag) {
            // An old combined border style is split into its pattern, thickness and colour; each
            // setter also clears the cached lineStyle.
            XDrawLineStyle line = (XDrawLineStyle) value;
            if (line != null) {
                setLinePattern(line.getLinePattern());
                setLineThickness(line.getLineThickness());
                setLineColor(line.getColor());
            }
            return null;
        } else if (deprecatedTag == sDeprecatedFillStyleTag) {
            FillStyleAdapter fillStyle = (FillStyleAdapter) value;
            // An old fill style becomes the background paint by wrapping its resolved object.
            setBackgroundColor(SubxColor.wrap(fillStyle.resolveObject()));
            return null;
        } else {
            return super.resolveNameForTag(deprecatedTag, value);
        }
    }

    @Override
    public XDrawLineStyle getLineStyle() {
        // The style is rebuilt only when a border setter or the initial state has left the cache
        // empty.
        if (lineStyle == null)
            lineStyle = new DrawLineStyle(getLinePattern(), getLineThickness(), getLineColor());
        return lineStyle;
    }

    @Override
    public ChartLabelFormat clone() {
        return (ChartLabelFormat) super.clone();
    }

}
