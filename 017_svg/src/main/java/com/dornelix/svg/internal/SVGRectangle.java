/*
 * Builds a rectangle from x, y, width and height, writes its constructor into the generated source
 * under a compiler-issued name, and returns the same geometry paired with that name.
 */
package com.dornelix.svg.internal;

import java.awt.geom.Rectangle2D;
import java.util.Map;

public class SVGRectangle extends SVGAbstractShapeElement {

	@Override
	protected NamedShape declareShape (
		SVGCompiler compiler, Map<String, String> attributes) {
		String name = compiler.declare("Rectangle2D.Double");
		double x = SVGUtilities.parsePercentageOrNumber(attributes.get("x"), "0");
		double y = SVGUtilities.parsePercentageOrNumber(attributes.get("y"), "0");
		// Width and height have no numeric default: when either is absent, the "error" default
		// makes Double.parseDouble throw NumberFormatException.
		double w = SVGUtilities.parsePercentageOrNumber(attributes.get("width"), "error");
		double h = SVGUtilities.parsePercentageOrNumber(attributes.get("height"), "error");
		double rx = SVGUtilities.parsePercentageOrNumber(attributes.get("rx"), "0");
		double ry = SVGUtilities.parsePercentageOrNumber(attributes.get("ry"), "0");
		if (rx > 0d && ry > 0d) {
			System.out.println("Rounded rectangle not handled yet.");
		}
		compiler.appendConstructorLine(name + 
			"= new Rectangle2D.Double(" + x + ", " + y + ", " + w + ", " + h + ")");
		Rectangle2D.Double rect = new Rectangle2D.Double(x, y, w, h);
		return new NamedShape(rect, name);
	}
	
}
