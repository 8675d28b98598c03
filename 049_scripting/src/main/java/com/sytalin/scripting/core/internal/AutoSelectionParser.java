/*
 * Rewrites script text so that each |selection| marker becomes a getSelection call, while || is
 * left as written.
 */
package com.sytalin.scripting.core.internal;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AutoSelectionParser {

	/**
	 * Between two pipes it matches characters other than pipe and quote, or single-quoted runs
	 * that may hold pipes, so |a'|'b| is one marker.
	 */
	public static final Pattern cSelectionPattern = Pattern.compile("\\|(([^\\|']|('[^']*'))*)\\|");
	
	public static String preprocessScript(String rawScript) {
		Matcher matcher = cSelectionPattern.matcher(rawScript);
		boolean result = matcher.find();
		if (result) {
			StringBuffer sb = new StringBuffer();
			while(result) {
				if("||".equals(matcher.group())) {
					matcher.appendReplacement(sb, "||");
				}
				else {
					matcher.appendReplacement(sb, "(getSelection(\"");
					// Appended directly rather than through appendReplacement, so $ and backslash
					// in the selection stay literal; backslashes are doubled and double quotes
					// escaped to fit the double-quoted argument.
					sb.append(matcher.group(1).replaceAll("\\\\","\\\\\\\\").replaceAll("\\\"","\\\\\""));
					sb.append("\"))");
				}
				result = matcher.find();
			}
			matcher.appendTail(sb);
			return sb.toString();
		} else {
			return rawScript;
		}
	}
	
	public static void main(String[] args) {
		String start = "foo || bar |x|";
		String expect = "foo || bar (getSelection(\"x\"))";
		
		if (expect.equals(preprocessScript(start))) {
			System.out.println("GOOD");
		} else {
			System.out.println("BAD");
		}
	}
	
}
