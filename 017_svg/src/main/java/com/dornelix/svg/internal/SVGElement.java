/*
 * Holds an SVG element's fill and stroke paint servers and a link to its parent, and turns its
 * presentation attributes into generated drawing calls. Paint lookups walk up the parent chain, so
 * the nearest ancestor that sets a paint wins, and "NoPaint" is the result when none does. begin
 * parses opacity, fill, stroke, stroke-width, stroke-linecap and transform, and appends calls such
 * as setPaint, setStroke, translate and rotate to a compiler context. That context is opened
 * lazily the first time something is emitted. end closes it only if begin opened it, so setParent,
 * begin and end must be called in that order on the same instance.
 */
package com.dornelix.svg.internal;

import com.dornelix.general.core.iapi.util.HTMLUtilities;

import java.awt.Color;
import java.awt.Shape;
import java.util.Map;

/**
 * Basic SVG XML element DOM wrapper.
 * 
 */
public class SVGElement implements ISVGParsable
{
	/**
	 * Assigned in setParent by a cast, so the argument must be an SVGElement or null; the paint
	 * lookups and getPaint walk this chain upward.
	 */
	SVGElement parent;
	/**
	 * A null server means the element inherits; getPaint returns null for an absent attribute at
	 * full opacity.
	 */
	ISVGPaintServer strokeColor = null;
	ISVGPaintServer fillColor = null;
	/**
	 * Returned when no element in the chain sets a paint; begin checks for it before emitting
	 * setPaint.
	 */
	protected static final String cNoPaintName = "NoPaint";
	
	public void setParent(ISVGParsable parent) {
		this.parent = (SVGElement) parent;
	}
	
	/**
	 * Uses this element's server if one is set, and otherwise recurses to the parent; the shape is
	 * handed unchanged to whichever server answers.
	 */
	protected String getStrokePaint(SVGCompiler compiler, Shape shape) {
		if (strokeColor != null) {
			return strokeColor.getPaint(compiler, shape);
		} else if (parent != null) {
			return parent.getStrokePaint(compiler, shape);
		} else {
			return cNoPaintName;
		}
	}
	
	protected String getFillPaint(SVGCompiler compiler, Shape shape) {
		if (fillColor != null) {
			return fillColor.getPaint(compiler, shape);
		} else if (parent != null) {
			return parent.getFillPaint(compiler, shape);
		} else {
			return cNoPaintName;
		}
	}

	/**
	 * Returns null for an absent value at opacity 1, so the paint is inherited. An absent value
	 * with a default colour and other opacity, when no ancestor sets a fill, gives that colour
	 * with scaled alpha, e.g. 0.5 gives alpha 128.
	 */
	protected ISVGPaintServer getPaint(SVGCompiler compiler, String value, double opacity, Color defaultColor) {
		// With no value, searches the ancestors for one that has a fill set. For stroke, begin
		// passes no default colour, so this branch returns null.
		if (value == null) {
			SVGElement e = parent;
			while (e != null && e.fillColor == null) {
				e = e.parent;
			}
			if (defaultColor != null && opacity != 1 && e == null) {
				//TODO - remove duplicates
				final String colorName = compiler.getColorTableEntry(new Color(defaultColor.getRed(), defaultColor.getGreen(), defaultColor.getBlue(), (int) Math.round(opacity * 255)));
				return new ISVGPaintServer() {
					@Override
					public String getPaint(SVGCompiler compiler, Shape shape) {
						return colorName;
					}
				};
			} else {
				return null;
			}
		}
		if (value.startsWith("url(")) {
			// skips "url(#" and takes the id up to the closing parenthesis
			String id = value.substring(5, value.indexOf(')'));
			// For example, "url(#g1)" looks up the server registered under "g1".
			return compiler.getPaintServer(id);
		}
		final String colorName;
		if (value.startsWith("#")) {
			if (opacity == -1) {
				opacity = 1;
			}
			// Opacity scales into the alpha channel, so 0.25 gives round(63.75) = 64.
			colorName = compiler.getColorTableEntry(HTMLUtilities.getColorFromColorString(value, (int) Math.round(opacity*255)));
		} else {
			// Any value that neither starts with "url(" nor with "#", such as a colour keyword or
			// "none", becomes NoPaint.
			colorName = cNoPaintName;
		}
		// Wraps the fixed name, so every shape drawn with this element gets the same colour-table
		// entry.
		return new ISVGPaintServer() {
			@Override
			public String getPaint(SVGCompiler compiler,
					Shape shape) {
				return colorName;
			}
		};
	}

	protected String colorTable(SVGCompiler compiler, Color c) {
		return compiler.getColorTableEntry(c);
	}
	
	/**
	 * Splits the text between the next '(' and ')' on whitespace or commas, e.g. "translate(10,
	 * 20)" gives {10, 20}. Empty parentheses throw NumberFormatException.
	 */
	private double[] getArgs(String transform, int index) {
		// Both searches start at index, which begin sets just past the function name.
		int start = transform.indexOf('(', index) + 1;
		int end = transform.indexOf(')', index);
		// Splits on a comma with optional surrounding spaces or on a run of whitespace, so "1 , 2
		// 3" gives three values.
		String[] argStrings = transform.substring(start, end).trim().split("(\\s*,\\s*)|\\s+");
		double args[] = new double[argStrings.length];
		for (int ct = 0; ct < argStrings.length; ct++) {
			args[ct] = Double.parseDouble(argStrings[ct]);
		}
		return args;
	}
	
	/**
	 * Records whether begin opened a compiler context, so end closes exactly the one it opened.
	 */
	boolean began = false;
	private void ensureContextStarted(SVGCompiler compiler) {
		if (!began) {
			compiler.beginContext();
			began = true;
		}
	}
	
	public void begin(SVGCompiler compiler, Map<String, String> attributes) {
		// Each attribute defaults to 1, and element opacity multiplies into both the fill and
		// stroke opacity: 0.5 and 0.5 give 0.25.
		double opacity = SVGUtilities.parsePercentageOrNumber(attributes.get("opacity"), "1");
		double fillOpacity = SVGUtilities.parsePercentageOrNumber(attributes.get("fill-opacity"), "1");
		double strokeOpacity = SVGUtilities.parsePercentageOrNumber(attributes.get("stroke-opacity"), "1");
		// Fill falls back to black when nothing is inherited; stroke has no default colour.
		fillColor = getPaint(compiler, attributes.get("fill"), opacity*fillOpacity, Color.black);
		strokeColor = getPaint(compiler, attributes.get("stroke"), opacity*strokeOpacity, null);
		
		// Resolved without a shape, because the name is emitted once for the whole context.
		String stroke = getStrokePaint(compiler, null);
		String strokeWidthString, strokeLineCapString;
		strokeWidthString = attributes.get("stroke-width");
		strokeLineCapString = attributes.get("stroke-linecap");
		// Stroke paint and stroke are emitted only when a width or linecap is given.
		if (strokeWidthString != null || strokeLineCapString != null) {
			ensureContextStarted(compiler);
			
			if (stroke != cNoPaintName) {
				compiler.appendContextMethod("setPaint(" + stroke + ")");
			}
			// When only a linecap is given, the width defaults to 1.0.
			if (strokeWidthString == null) strokeWidthString = "1.0";
			float strokeWidth = Float.parseFloat(strokeWidthString.trim());
			String cap = "CAP_BUTT", join = "JOIN_MITER";
			// Any other linecap value stays butt, and the join is always miter.
			if ("round".equals(strokeLineCapString)) cap = "CAP_ROUND";
			else if ("square".equals(strokeLineCapString)) cap = "CAP_SQUARE";
			else if ("bevel".equals(strokeLineCapString)) cap = "CAP_BEVEL";
			compiler.appendContextMethod("setStroke(new BasicStroke(" + strokeWidth + "f, BasicStroke." + cap + ", BasicStroke." + join + "))");
		}
		
		String transformString = attributes.get("transform");
		if (transformString != null) {
			transformString = transformString.trim();
			int index = 0;
			// Each pass emits one transform function, in the order written, so "translate(10)
			// scale(2)" gives translate(10.0, 0) and then scale(2.0, 2.0).
			while (index < transformString.length()) {
				ensureContextStarted(compiler);
	
				if (transformString.startsWith("translate", index)) {
					double[] args = getArgs(transformString, index+9);
					if (args.length > 1) {
						compiler.appendContextMethod("translate(" + args[0] + ", " + args[1] + ")");
					} else {
						compiler.appendContextMethod("translate(" + args[0] + ", " + 0 + ")");
					}
				} else if (transformString.startsWith("scale", index)) {
					double[] args = getArgs(transformString, index+5);
					if (args.length > 1) {
						compiler.appendContextMethod("scale(" + args[0] + ", " + args[1] + ")");
					} else {
						// A single argument scales both axes equally.
						compiler.appendContextMethod("scale(" + args[0] + ", " + args[0] + ")");
					}
				} else if (transformString.startsWith("rotate", index)) {
					double[] args = getArgs(transformString, index+6);
					if (args.length == 3) {
						// SVG angles are in degrees. The three-argument form rotates about the
						// point (cx, cy).
						compiler.appendContextMethod("rotate(" + Math.toRadians(args[0]) + ", " + args[1] + ", " + args[2] + ")");
					} else {
						compiler.appendContextMethod("rotate(" + Math.toRadians(args[0]) + ")");
					}
				} else if (transformString.startsWith("skewX", index)) {
					double[] args = getArgs(transformString, index+5);
					// The skew angle becomes a shear factor through its tangent, so skewX(45)
					// gives a factor of about 1.
					compiler.appendContextMethod("shear(" + Math.tan(Math.toRadians(args[0])) + ", 0)");
				} else if (transformString.startsWith("skewY", index)) {
					double[] args = getArgs(transformString, index+5);
					compiler.appendContextMethod("shear(0, " + Math.tan(Math.toRadians(args[0])) + ")");
				} else if (transformString.startsWith("matrix", index)) {
					double[] args = getArgs(transformString, index+6);
					// The six values a to f are passed in order to the six-value AffineTransform
					// constructor.
					compiler.appendContextMethod("transform(new AffineTransform(" + args[0] + ", " +  args[1] + ", " + args[2] + ", " + args[3] + ", " + args[4] + ", " + args[5] + "))");
				} else {
					// An unrecognised transform name stops the parse.
					throw new RuntimeException("HUH?");
				}
				
				// move past the closing parenthesis and any separators before the next transform
				index = transformString.indexOf(')', index)+1;
				while (index < transformString.length() && (transformString.charAt(index) == ' ' || transformString.charAt(index) == ',')) ++index;                                
			}
		}
	}

	/**
	 * Closes a context only if begin started one.
	 */
	public void end(SVGCompiler compiler) {
		if (began) {
			compiler.endContext();
		}
	}
}
