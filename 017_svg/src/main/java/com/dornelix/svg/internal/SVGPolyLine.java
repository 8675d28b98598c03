/*
 * Turns the "points" attribute into an open path, with the first pair as moveTo and the rest as
 * lineTo, mirrored into the generated code and onto the live Path2D.
 */
package com.dornelix.svg.internal;

import java.awt.geom.Path2D;
import java.util.Map;

public class SVGPolyLine extends SVGAbstractPathElement {

	@Override
	protected void appendPathConstructor(SVGCompiler compiler, String name, final Path2D.Double path, Map<String, String> attributes) {
		// The attribute is required. It is split on commas or whitespace, so "0,0 10,5" gives four
		// values, which make two points.
		String pointsString = attributes.get("points").trim();
		String[] pointsStrings = pointsString.split("\\s*,\\s*|\\s+");
		// Integer division ignores an odd trailing value.
		int pointCount = pointsStrings.length/2;
		for (int ct = 0; ct < pointCount; ct++) {
			double px = Double.parseDouble(pointsStrings[ct*2]);
			double py = Double.parseDouble(pointsStrings[ct*2 + 1]);
			if (ct == 0) {
				compiler.appendConstructorLine(name + ".moveTo(" + px + ", " + py + ")");
				path.moveTo(px, py);
			} else {
				compiler.appendConstructorLine(name + ".lineTo(" + px + ", " + py + ")");
				path.lineTo(px, py);
			}
		}
	}

	@Override
	protected boolean canFill() {
		return false;
	}
}
