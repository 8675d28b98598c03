/*
 * Static parsers that turn SVG attribute text into style maps, affine transforms, fractions, pixel
 * sizes and rectangles. Transform and rectangle parsing share parseNumbers, which accepts comma-
 * or whitespace-separated values.
 */
package com.dornelix.svg.internal;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

public class SVGUtilities {

	// parse style where sub-properties are separated by semicolons:
	// e.g. "fill:blue;color:#600"
	
	public static Map<String, String> parseStyle (String s) {
		Map<String, String> map = new HashMap<String, String>();
		SVGUtilities.parseStyle(s, map);
		return map;
	}
	
	/**
	 * Entries are split at semicolons; each key is the text before the first colon and its value
	 * the next piece, both trimmed. A later duplicate key overwrites an earlier one, and null or
	 * empty input leaves the map unchanged.
	 */
	public static void parseStyle (String s, Map<String, String> map) {
		if (s == null || s.length() <= 0) {
			return;
		}
		String[] arr = s.split(";\\s*");
		for (String element: arr) {
			element = element.trim();
			String[] data = element.split(":");
			map.put(data[0].trim(), data[1].trim());
		}
	}
	
	/**
	 * Takes the first '(' and the first ')' at or after k and parses the numbers between them, so
	 * k must point just past the function name.
	 */
	private static double[] getArgs (String s, int k) {
		int idx1 = s.indexOf('(', k) + 1;
		int idx2 = s.indexOf(')', k);
		return parseNumbers(s.substring(idx1, idx2));
	}
	
	private static double[] parseNumbers(String str) {
		// Values may be separated by commas with optional spaces or by runs of whitespace, so "10,
		// 20" and "10 20" both give [10.0, 20.0].
		String[] strings = str.trim().split("(\\s*,\\s*)|\\s+");
		double[] values = new double[strings.length];
		for (int k = 0; k < strings.length; k++) {
			values[k] = Double.parseDouble(strings[k]);
		}
		return values;
	}
	
	public static AffineTransform parseTransformMatrix (String s) {
		if (s == null || s.length() <= 0) {
			return null;
		}
		AffineTransform transform = new AffineTransform();
		s = s.trim();
		// Functions apply in reading order through concatenating AffineTransform methods, so in
		// "translate(10) scale(2)" the scale acts first and the point (1,0) maps to (12,0).
		for (int k = 0; k < s.length();) {
			if (s.startsWith("translate", k)) {
				double[] args = getArgs(s, k + 9);
				if (args.length > 1) {
					transform.translate(args[0], args[1]);
				}
				else {
					transform.translate(args[0], 0);
				}
			}
			else if (s.startsWith("scale", k)) {
				double[] args = getArgs(s, k + 5);
				if (args.length > 1) {
					transform.scale(args[0], args[1]);
				}
				else {
					transform.scale(args[0], args[0]);
				}
			}
			else if (s.startsWith("rotate", k)) {
				double[] args = getArgs(s, k + 6);
				if (args.length == 3) {
					transform.rotate(Math.toRadians(args[0]), args[1], args[2]);
				}
				else {
					transform.rotate(Math.toRadians(args[0]));
				}
			}
			else if (s.startsWith("skewX", k)) {
				double[] args = getArgs(s, k + 5);
				transform.shear(Math.tan(Math.toRadians(args[0])), 0);
			}
			else if (s.startsWith("skewY", k)) {
				double[] args = getArgs(s, k + 5);
				transform.shear(0, Math.tan(Math.toRadians(args[0])));
			}
			else if (s.startsWith("matrix", k)) {
				double[] args = getArgs(s, k + 6);
				transform.concatenate(new AffineTransform(args[0], args[1], 
					args[2], args[3], args[4], args[5]));
			}
			else {
				throw new RuntimeException("HUH?");
			}
			// Moves k past the closing parenthesis and any spaces or commas, so the next function
			// name starts at k.
			k  = s.indexOf(')', k);
			k++;
			while (k < s.length() && 
					(s.charAt(k) == ' ' || s.charAt(k) == ',')) {
				k++;
			}
		}
		return transform;
	}
	
	public static double parsePercentageOrNumber (String str, String def) {
		double factor = 1d;
		if (str == null) {
			str = def;
		}
		else {
			str = str.trim();
		}
		// A trailing percent sign divides by 100: "50%" gives 0.5 and "12" gives 12.0. A null
		// value uses def, which is not trimmed.
		if (str.endsWith("%")) {
			factor = 100d;
			str = str.substring(0, str.length() - 1);
		}
		return Double.parseDouble(str) / factor;
	}

	public static double parseSizeAsPixels (String str, double defValue) {
		if (str == null || str.length() == 0) {
			return defValue;
		}
		// Units are matched on the untrimmed suffix. Inches count as 90 pixels, so "2in" gives
		// 180.0, and cm is converted to inches first.
		if (str.endsWith("px")) {
			return Double.parseDouble(str.substring(0, str.length() - 2));
		}
		if (str.endsWith("in")) {
			return Double.parseDouble(str.substring(0, str.length() - 2)) * 90d;
		}
		if (str.endsWith("cm")) {
			return Double.parseDouble(str.substring(0, str.length() - 2)) * 
				90d * 0.393700787d; 
		}
		if (str.endsWith("pt")) {
			return Double.parseDouble(str.substring(0, str.length() - 2)) * 
				1.28571429d;
		}
		// A bare number is taken as pixels; any other unparsable text is rethrown as a
		// RuntimeException that names it.
		try {
			return Double.parseDouble(str);
		}
		catch (NumberFormatException nfe) {
			throw new RuntimeException("Unrecognized size: " + str);
		}
	}

	public static Rectangle2D parseRectangle (String str) {
		if (str == null || str.length() == 0) {
			return null;
		}
		// Expects four numbers in x, y, width, height order, for example "0 0 100 50".
		double[] bounds = parseNumbers(str);
		return new Rectangle2D.Double(bounds[0], bounds[1], bounds[2], bounds[3]);
	}
}
