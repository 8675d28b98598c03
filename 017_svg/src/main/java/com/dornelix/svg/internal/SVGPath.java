/*
 * Parses the SVG "d" attribute with a cursor-based parser and replays each command twice: as a
 * generated constructor line and as a call on the live Path2D. The parser tracks the current
 * point, the last second control point for S reflection, and the subpath start for Z. It handles
 * M, L, C, S, H, V and Z in absolute and relative forms; quadratic commands and unknown letters
 * throw. With no "d", the path stays empty.
 */
package com.dornelix.svg.internal;

import java.awt.geom.Path2D;
import java.util.Map;

public class SVGPath extends SVGAbstractPathElement {
	@Override
	protected void appendPathConstructor(SVGCompiler compiler, String pathVariableName, final Path2D.Double path, Map<String, String> attributes) {
		String pathData = attributes.get("d");
		if (pathData != null) {
			new PathParser(compiler, pathVariableName, path).parse(pathData);
		}
	}

	/**
	 * Holds a cursor offset over pathData. parse resets the offset, so the helpers below read only
	 * within one parse call.
	 */
	private static class PathParser {
		SVGCompiler compiler;
		String variable;
		Path2D.Double path;
		int offset;
		String pathData;
		
		public PathParser(SVGCompiler compiler, String variable, Path2D.Double path) {
			this.compiler = compiler;
			this.variable = variable;
			this.path = path;
		}
		
		public void parse(String pathData) {
			this.pathData = pathData;
			this.offset = 0;
			// x, y is the current point and x2, y2 is the last second control point. After a
			// non-curve command, x2, y2 is set to the current point, so a following S reflects to
			// the current point.
			double x = 0, y = 0, x2 = 0, y2 = 0;
			// sx, sy is the start of the current subpath.
			double sx = 0, sy = 0;
			while (offset < pathData.length()) {
				skipWS();
				if (offset >= pathData.length()) break;
				char c = consume();
				// lower-case commands are relative to the current point
				switch (c) {
					case 'M':
					case 'm':
						// The first coordinate pair after M is emitted as moveTo, the rest as implicit
						// lineTo.
						boolean first = true;
						while (isNextNumeric()) {
							// Relative m adds to the current point: "m10 10 5 0" moves to (10, 10)
							// and then lines to (15, 10).
							x = (c=='m'?x:0) + consumeNumber();
							y = (c=='m'?y:0) + consumeNumber();
							x2 = x;
							y2 = y;
							if (first) {
								sx = x;
								sy = y;
								compiler.appendConstructorLine(variable + ".moveTo(" + x + ", " + y + ")");
								path.moveTo(x, y);
								first = false;
							} else {
								compiler.appendConstructorLine(variable + ".lineTo(" + x + ", " + y + ")");
								path.lineTo(x, y);
							}
						}
						break;
					case 'L':
					case 'l':
						while (isNextNumeric()) {
							// For l, each pair is relative to the point reached by the previous
							// pair.
							x = (c=='l'?x:0) + consumeNumber();
							y = (c=='l'?y:0) + consumeNumber();
							x2 = x;
							y2 = y;
							compiler.appendConstructorLine(variable + ".lineTo(" + x + ", " + y + ")");
							path.lineTo(x, y);
						}
						break;
					case 'C':
					case 'c':
						while (isNextNumeric()) {
							// In relative c, all three pairs are offset from the same start point,
							// because x and y change only after both control points are read.
							double x1 = (c=='c'?x:0) + consumeNumber();
							double y1 = (c=='c'?y:0) + consumeNumber();
							x2 = (c=='c'?x:0) + consumeNumber();
							y2 = (c=='c'?y:0) + consumeNumber();
							x = (c=='c'?x:0) + consumeNumber();
							y = (c=='c'?y:0) + consumeNumber();
							compiler.appendConstructorLine(variable + ".curveTo(" + x1 + ", " + y1 + ", " + x2 + ", " + y2 + ", " + x + ", " + y + ")");
							path.curveTo(x1, y1, x2, y2, x, y);
						}
						break;
					case 'S':
					case 's':
						while (isNextNumeric()) {
							// first control point is the reflection of the previous second control point
							double x1 = x + (x - x2);
							double y1 = y + (y - y2);
							// For example, current point (10, 0) and previous control point (5, 0)
							// give a first control point of (15, 0).
							x2 = (c=='s'?x:0) + consumeNumber();
							y2 = (c=='s'?y:0) + consumeNumber();
							x = (c=='s'?x:0) + consumeNumber();
							y = (c=='s'?y:0) + consumeNumber();
							compiler.appendConstructorLine(variable + ".curveTo(" + x1 + ", " + y1 + ", " + x2 + ", " + y2 + ", " + x + ", " + y + ")");
							path.curveTo(x1, y1, x2, y2, x, y);
						}
						break;
					case 'Q':
					case 'q':
					case 'T':
					case 't':
						// Quadratic commands are rejected rather than approximated.
						throw new RuntimeException("CSTQ not supported: " + c);
					case 'H':
						while (isNextNumeric()) {
							// H replaces only x and keeps the current y.
							x = consumeNumber();
							x2 = x;
							y2 = y;
							compiler.appendConstructorLine(variable + ".lineTo(" + x + ", " + y + ")");
							path.lineTo(x, y);
						}
						break;
					case 'h':
						while (isNextNumeric()) {
							x += consumeNumber();
							x2 = x;
							y2 = y;
							compiler.appendConstructorLine(variable + ".lineTo(" + x + ", " + y + ")");
							path.lineTo(x, y);
						}
						break;
					case 'V':
						while (isNextNumeric()) {
							// V replaces only y and keeps the current x.
							y = consumeNumber();
							x2 = x;
							y2 = y;
							compiler.appendConstructorLine(variable + ".lineTo(" + x + ", " + y + ")");
							path.lineTo(x, y);
						}
						break;
					case 'v':
						while (isNextNumeric()) {
							y += consumeNumber();
							x2 = x;
							y2 = y;
							compiler.appendConstructorLine(variable + ".lineTo(" + x + ", " + y + ")");
							path.lineTo(x, y);
						}
						break;
					// Closing returns x, y to the subpath start, so later relative commands continue
					// from there.
					case 'Z':
					case 'z':
						compiler.appendConstructorLine(variable + ".closePath()");
						path.closePath();
						x = sx;
						y = sy;
						x2 = x;
						y2 = y;
						break;
					default:
						// Any other character in command position throws, including a number that
						// appears before the first command letter.
						throw new RuntimeException("HUH: " + c);
				}
			}
		}

		private void skipWS() {
			while (offset < pathData.length() && Character.isWhitespace(pathData.charAt(offset))) {
				++offset;
			}
		}
		
		/**
		 * Returns the next non-whitespace character; parse checks for the end of the data before
		 * calling it.
		 */
		private char consume() {
			skipWS();
			return pathData.charAt(offset++);
		}
		
		/**
		 * Only a digit, '.' or '-' counts as the start of a number, so a leading '+' ends the loop
		 * and is then read as a command letter.
		 */
		private boolean isNextNumeric() {
			skipWS();
			if (offset < pathData.length()) {
				char c = pathData.charAt(offset);
				if (Character.isDigit(c) || c == '.' || c == '-') {
					return true;
				}
			}
			return false;
		}
		
		/**
		 * Reads an optional '-', then digits with at most one dot, then an optional exponent, then
		 * drops one trailing comma. A '-' after
		 * digits starts the next number, so "10-5" reads 10 then -5.
		 */
		private double consumeNumber() {
			skipWS();
			int start = offset;
			if (offset < pathData.length() && (Character.isDigit(pathData.charAt(offset)) || pathData.charAt(offset) == '.' || pathData.charAt(offset) =='-')) ++offset;
			while (offset < pathData.length() && (Character.isDigit(pathData.charAt(offset)) || (pathData.charAt(offset) == '.' && pathData.substring(start, offset).indexOf('.') < 0))) ++offset;
			// Accepts an exponent with an optional sign, as in "1e-3".
			if (offset < pathData.length() && (pathData.charAt(offset) == 'e' || pathData.charAt(offset) == 'E')) {
				++offset;
				if (offset < pathData.length() && (pathData.charAt(offset) == '-' || pathData.charAt(offset) == '+')) ++offset;
				while (offset < pathData.length() && Character.isDigit(pathData.charAt(offset))) ++offset;
			}
			int end = offset;
			if (offset < pathData.length() && pathData.charAt(offset) == ',') ++offset;
			return Double.parseDouble(pathData.substring(start, end));
		}
	}
}
