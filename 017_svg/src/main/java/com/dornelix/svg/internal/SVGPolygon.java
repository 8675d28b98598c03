/*
 * Reuses the polyline point parsing, then closes the path in both the generated code and the live
 * Path2D, and reports that it can be filled.
 */
package com.dornelix.svg.internal;

import java.awt.geom.Path2D;
import java.util.Map;

public class SVGPolygon extends SVGPolyLine {
	@Override
	protected void appendPathConstructor(SVGCompiler compiler, String name, final Path2D.Double path, Map<String, String> attributes) {
		super.appendPathConstructor(compiler, name, path, attributes);
		compiler.appendConstructorLine(name + ".closePath()");
		path.closePath();
	}
	
	@Override
	protected boolean canFill() {
		return true;
	}
}
