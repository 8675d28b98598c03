/*
 * Declares an Ellipse2D.Double variable in the generated code and builds a matching live ellipse
 * from cx, cy, rx and ry, returning both as a NamedShape.
 */
package com.dornelix.svg.internal;

import java.awt.geom.Ellipse2D;
import java.util.Map;

public class SVGEllipse extends SVGAbstractShapeElement {
	@Override
	protected NamedShape declareShape(SVGCompiler compiler, Map<String, String> attributes) {
		final String name = compiler.declare("Ellipse2D.Double");
		final double cx = Double.parseDouble(attributes.getOrDefault("cx", "0"));
		final double cy = Double.parseDouble(attributes.getOrDefault("cy", "0"));
		// The radii have no default, so an absent rx or ry makes parseDouble throw.
		final double rx = Double.parseDouble(attributes.get("rx"));
		final double ry = Double.parseDouble(attributes.get("ry"));
		// SVG gives a centre and radii, while Ellipse2D takes a bounding box: cx 50 and rx 20 give
		// x 30 and width 40.
		compiler.appendConstructorLine(name + "= new Ellipse2D.Double(" + (cx - rx) + ", " + (cy - ry) + ", " + (2*rx) + ", " + (2*ry) + ")");
		Ellipse2D.Double ellipse = new Ellipse2D.Double(cx -rx, cy - ry, 2*rx, 2*ry);
		return new NamedShape(ellipse, name);
	}
}
