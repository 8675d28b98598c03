/*
 * Base class for SVG gradient paint servers. begin reads the gradient attributes, and each child
 * stop element adds itself to the stops list. getPaint flattens those stops into parallel offset
 * and color arrays and hands them to the subclass's four-argument getPaint, which builds the Paint
 * expression. Stop.begin works out each stop's offset and its color with alpha, and style entries
 * take precedence over plain attributes.
 */
package com.dornelix.svg.internal;

import com.dornelix.general.core.iapi.util.HTMLUtilities;

import java.awt.Color;
import java.awt.MultipleGradientPaint;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class SVGAbstractGradient extends SVGAbstractPaintServer
{
    /**
     * Raw attribute text, null when the attribute is absent; spreadMethod is read by
     * getCycleMethod.
     */
    String gradientUnits;
    AffineTransform transform;
    String spreadMethod;

    /**
     * Stop.setParent fills this in document order, so this order is the order of the arrays built
     * in getPaint.
     */
    List<Stop> stops = new ArrayList<Stop>();

    public void begin(
        SVGCompiler compiler,
        Map<String,String> attributes)
    {
        super.begin(compiler, attributes);
        gradientUnits = attributes.get("gradientUnits");
        spreadMethod = attributes.get("spreadMethod");
        transform = SVGUtilities.parseTransformMatrix(attributes.get("gradientTransform"));
    }

    /** Add a stop to this gradient.
     */
    private void addStop(Stop stop)
    {   stops.add(stop);
    }

    /**
     * Any spreadMethod other than reflect or repeat, including null, gives NO_CYCLE.
     */
    protected MultipleGradientPaint.CycleMethod getCycleMethod()
    {
        if ("reflect".equals(spreadMethod))
            return MultipleGradientPaint.CycleMethod.REFLECT;
        else if ("repeat".equals(spreadMethod))
            return MultipleGradientPaint.CycleMethod.REPEAT;
        else
            return MultipleGradientPaint.CycleMethod.NO_CYCLE;
    }

    /** Get the Paint object that will be constructed.
     */
    public String getPaint(SVGCompiler compiler, Shape shape)
    {

        // Example: stops (0, red) and (1, blue) give percentages [0, 1] and colors [red, blue];
        // with no stops both arrays are empty.
        float [] percentages = new float[stops.size()];
        Color [] colors = new Color[stops.size()];
        for (int ct = 0; ct < stops.size(); ct++)
        {   Stop stop = stops.get(ct);
            percentages[ct] = stop.offset;
            colors[ct] = stop.color;
        }
        return getPaint(compiler, shape, percentages, colors);
    }

    public abstract String getPaint(
        SVGCompiler compiler,
        Shape shape,
        float [] percentages,
        Color [] colors);

    public static class Stop implements ISVGParsable
    {
        /** offset 0 ... 1.                    */
        float offset;
        Color color;

        public void begin(SVGCompiler compiler, Map<String,String> attributes)
        {   offset = (float)SVGUtilities.parsePercentageOrNumber(attributes.get("offset"), "0.5");
            Map<String,String> style = SVGUtilities.parseStyle(attributes.get("style"));
            // A stop-color or stop-opacity entry in the style overrides the attribute of the same
            // name.
            String colorString = attributes.get("stop-color");
            if (style.containsKey("stop-color"))
                colorString = style.get("stop-color");
            String opacityString = attributes.get("stop-opacity");
            if (style.containsKey("stop-opacity"))
                opacityString = style.get("stop-opacity");
            // A missing or empty opacity means fully opaque; otherwise the value is scaled to 0 to
            // 255 and rounded, so 0.5 gives 128.
            double opacity = 1.0;
            if (opacityString != null && opacityString.length() > 0)
                opacity = Double.parseDouble(opacityString);
            color = HTMLUtilities.getColorFromColorString((colorString), (int)Math.round(opacity * 255));
        }
        public void end(SVGCompiler compiler)
        {
        }
        /**
         * The parser calls this before begin, so the stop is in the list before its fields are
         * set; a parent that is not a gradient throws ClassCastException.
         */
        public void setParent(ISVGParsable parent)
        {   ((SVGAbstractGradient)parent).addStop(this);
        }

    }
}
