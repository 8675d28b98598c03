/*
 * Builds a two-point path from (x1, y1) to (x2, y2), writing the same moveTo and lineTo calls into
 * the generated constructor and onto the live path so the two match.
 */
package com.dornelix.svg.internal;

import java.awt.geom.Path2D;
import java.util.Map;

public class SVGLine extends SVGAbstractPathElement {
	@Override
	protected void appendPathConstructor(SVGCompiler compiler, String pathVariableName, final Path2D.Double path, Map<String, String> attributes) {
		// Each coordinate defaults to 0 when it is absent.
		double x1 = SVGUtilities.parsePercentageOrNumber(attributes.get("x1"), "0");
		double y1 = SVGUtilities.parsePercentageOrNumber(attributes.get("y1"), "0");
		double x2 = SVGUtilities.parsePercentageOrNumber(attributes.get("x2"), "0");
		double y2 = SVGUtilities.parsePercentageOrNumber(attributes.get("y2"), "0");
			
		compiler.appendConstructorLine(pathVariableName + ".moveTo(" + x1 + ", " + y1 + ")");
		compiler.appendConstructorLine(pathVariableName + ".lineTo(" + x2 + ", " + y2 + ")");
		
		path.moveTo(x1, y1);
		path.lineTo(x2, y2);
	}
	
	@Override
	protected boolean canFill() {
		return false;
	}
}
