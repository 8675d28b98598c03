/*
 * Reads the gradient's endpoint attributes in begin. For each shape it resolves them to absolute
 * coordinates and emits a LinearGradientPaint constructor expression, which it declares through
 * the compiler. The gradient units, transform and cycle method come from the superclass. The
 * caller supplies the stop offsets and colours.
 */
package com.dornelix.svg.internal;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.Map;

public class SVGLinearGradient extends SVGAbstractGradient {

	/**
	 * Endpoints default to 0%, except x2, which defaults to 100%.
	 */
	double x1attr, y1attr, x2attr, y2attr;
	
	@Override
	public void begin(SVGCompiler compiler, Map<String, String> attributes) {
		super.begin(compiler, attributes);
		x1attr = SVGUtilities.parsePercentageOrNumber(attributes.get("x1"), "0%"); 
		y1attr = SVGUtilities.parsePercentageOrNumber(attributes.get("y1"), "0%");
		x2attr = SVGUtilities.parsePercentageOrNumber(attributes.get("x2"), "100%");
		y2attr = SVGUtilities.parsePercentageOrNumber(attributes.get("y2"), "0%");
	}
	
	public String getPaint(SVGCompiler compiler, Shape shape, float[] percentages, Color[] colors) {
		double coords[] = new double[4];
		// userSpaceOnUse takes the coordinates as given. Any other units treat them as fractions
		// of the shape's bounding box: with minX 10, width 200 and x1attr 0.5, the result is 110.
		// That path needs a non-null shape.
		if ("userSpaceOnUse".equals(gradientUnits)) {
			coords[0] = x1attr;
			coords[1] = y1attr;
			coords[2] = x2attr;
			coords[3] = y2attr;
		} else {
			Rectangle2D bounds = shape.getBounds2D();
			
			coords[0] = bounds.getMinX() + x1attr*bounds.getWidth();
			coords[1] = bounds.getMinY() + y1attr*bounds.getHeight();
			
			coords[2] = bounds.getMinX() + x2attr*bounds.getWidth();
			coords[3] = bounds.getMinY() + y2attr*bounds.getHeight();
		}
		if (transform != null) {
			// Maps both endpoints, two points held in four doubles, in place through the gradient
			// transform.
			transform.transform(coords, 0, coords, 0, 2);
		}

		//TODO - optimize equal colors
		StringBuffer buffer = new StringBuffer();
        // Each coordinate is written as a float literal with an "f" suffix.
        buffer.append("new LinearGradientPaint(");
        buffer.append(coords[0]);
        buffer.append("f, ");
        buffer.append(coords[1]);
        buffer.append("f, ");
        buffer.append(coords[2]);
        buffer.append("f, ");
        buffer.append(coords[3]);
        buffer.append("f, ");
        buffer.append("new float[]{");
        // Stop offsets are emitted as a comma-separated float array, in the order the caller
        // supplied.
        for (int ct = 0; ct < percentages.length; ct++) {
        	buffer.append(percentages[ct]);
        	buffer.append("f");
        	if (ct < percentages.length - 1) {
        		buffer.append(", ");
        	}
        }
        buffer.append("}, ");
        buffer.append("new Color[] {");
        for (int ct = 0; ct < colors.length; ct++) {
        	// Each colour is written with explicit red, green, blue and alpha, so stop opacity is
        	// kept.
        	buffer.append("new Color(");
        	buffer.append(colors[ct].getRed());
        	buffer.append(", ");
        	buffer.append(colors[ct].getGreen());
        	buffer.append(", ");
        	buffer.append(colors[ct].getBlue());
        	buffer.append(", ");
        	buffer.append(colors[ct].getAlpha());
        	buffer.append(")");
        	if (ct < percentages.length - 1) {
        		buffer.append(", ");
        	}
        }
        buffer.append("}, ");
        buffer.append("MultipleGradientPaint.CycleMethod.");
        buffer.append(getCycleMethod());
        buffer.append(")");
		// The declared variable's name is returned, and shapes use it as their paint.
		return compiler.declare("Paint", buffer.toString());
	}
}
