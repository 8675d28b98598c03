/*
 * Reads a radial gradient's centre, radius and focus when the element begins, then writes Java
 * source text for a RadialGradientPaint, has the compiler declare it as a Paint, and returns the
 * declared name. Stops, colours, gradientUnits, transform and cycle method come from the
 * superclass, so begin must run before getPaint.
 */
package com.dornelix.svg.internal;

import java.awt.Color;
import java.awt.Shape;
import java.util.Map;

public class SVGRadialGradient extends SVGAbstractGradient {
	
	double cx_attr;
	double cy_attr;
	double r_attr;
	double fx_attr;
	double fy_attr;

	@Override
	public void begin (SVGCompiler compiler, Map<String, String> attributes) {
		super.begin(compiler, attributes);
		// With no attribute the default "50%" parses to 0.5: a percentage is divided by 100 and a
		// plain number is kept as is.
		cx_attr = SVGUtilities.parsePercentageOrNumber(attributes.get("cx"), "50%");
		cy_attr = SVGUtilities.parsePercentageOrNumber(attributes.get("cy"), "50%");
		r_attr = SVGUtilities.parsePercentageOrNumber(attributes.get("r"), "50%");
		// The focus defaults to the already parsed centre, so cx and cy must be read first; for
		// example, cx="20%" gives cx_attr 0.2 and therefore fx 0.2.
		fx_attr = SVGUtilities.parsePercentageOrNumber(attributes.get("fx"), String.valueOf(cx_attr));
		fy_attr = SVGUtilities.parsePercentageOrNumber(attributes.get("fy"), String.valueOf(cy_attr));
	}
	
	@Override
	public String getPaint (SVGCompiler compiler, Shape refShape, float[] percentages, Color[] colors) {
		double[] points = new double[4];
		// Only userSpaceOnUse coordinates are emitted; any other unit, or none set, throws.
		if ("userSpaceOnUse".equals(gradientUnits)) {
			points[0] = cx_attr;
			points[1] = cy_attr;
			points[2] = fx_attr;
			points[3] = fy_attr;
		}
		else {
			throw new RuntimeException("Not supported: " + gradientUnits);
		}
		double radius = r_attr;
		if (transform != null) {
			// The centre and focus pass through the transform; the radius is scaled by the
			// transform's mean scale factor.
			transform.transform(points, 0, points, 0, 2);
			radius *= Math.sqrt(Math.abs(transform.getDeterminant()));
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append("new RadialGradientPaint(");
		buffer.append(points[0]);
		// Each number gets an "f" suffix so the generated source reads it as a float literal.
		buffer.append("f, ");
		buffer.append(points[1]); 
		buffer.append("f, ");
		buffer.append(radius); 
		buffer.append("f, ");
		buffer.append(points[2]); 
		buffer.append("f, ");
		buffer.append(points[3]);
		buffer.append("f, new float[]{"); 
		for (int ct = 0; ct < percentages.length; ct++) {
			buffer.append(percentages[ct]);
			buffer.append("f");
			if (ct < percentages.length - 1) {
				buffer.append(", ");
			}
		}
		buffer.append("}, new Color[] {");
		for (int ct = 0; ct < colors.length; ct++) {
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
		buffer.append("}, MultipleGradientPaint." + 
				"CycleMethod." + getCycleMethod() + ")");
		return compiler.declare("Paint",  buffer.toString());
	}
}
