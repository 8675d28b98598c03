/*
 * Finds the class for a selection string by testing the string against regular expressions in
 * registration order. The constructor registers the built-in forms: a view name, a comma-separated
 * view list, a node path, node ranges and cell ranges (each also in a data:: variant), and formula
 * ranges. Further patterns can be added, and later removed through the Registration handle that
 * register returns.
 */
package com.sytalin.scripting.core.internal;

import com.sytalin.scripting.core.iapi.QSelectionTypeRegistry;
import com.sytalin.scripting.core.sapi.CategoryOrGroupOrItem;
import com.sytalin.scripting.core.sapi.CellSelection;
import com.sytalin.scripting.core.sapi.FormulaSelection;
import com.sytalin.scripting.core.sapi.GroupOrItemSelection;
import com.sytalin.scripting.core.sapi.View;
import com.sytalin.scripting.core.sapi.ViewSelection;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class SelectionTypeRegistry implements QSelectionTypeRegistry {
	/**
	 * A name is either one or more single-quoted runs, so a doubled quote such as 'i''s' joins two
	 * runs, or unquoted text without the listed punctuation, spaces allowed; "Fred : is green"
	 * fails because of its colon.
	 */
	private static final String cNamePattern = "((('[^']*')+)|[^!\"#&()*+,-./;<=>@\\[\\]^{|}:]+)";

	/**
	 * Order matters because findSelectionType returns the first match: "A::B" hits
	 * cSingleNodePattern and yields CategoryOrGroupOrItem, while "A::" or "A::B..C" reach
	 * cNodeRangePattern and yield GroupOrItemSelection.
	 */
	public SelectionTypeRegistry() {
		register(cSingleViewPattern, View.class);
		register(cSingleNodePattern, CategoryOrGroupOrItem.class);
		register(cNodeRangePattern, GroupOrItemSelection.class);
		register(cChartDataNodeRangePattern, GroupOrItemSelection.class);
		register(cCellRangePattern, CellSelection.class);
		register(cChartDataCellRangePattern, CellSelection.class);
		register(cFormulaRangePattern, FormulaSelection.class);
		register(cViewListPattern, ViewSelection.class);
	}

	private static final Pattern cSingleViewPattern = Pattern.compile(//
		cNamePattern);

	private static final Pattern cViewListPattern = Pattern.compile(//
		cNamePattern +
		"(\\s*,\\s*" +
			cNamePattern +
		")+");

	private static final Pattern cSingleNodePattern = Pattern.compile(//
		cNamePattern +
		"\\s*::\\s*" +
		cNamePattern);

	/**
	 * Node path: names joined by single colons, e.g. "Fred : is green".
	 */
	private static final String cNodePatternString =
		cNamePattern +
		"(\\s*\\:\\s*" +
			cNamePattern +
		")*";

	private static final String cNodeRangePatternString =
			cNodePatternString +
			"(\\s*\\.\\.\\s*" +
				cNodePatternString +
			")?";

	private static final Pattern cNodeRangePattern = Pattern.compile(//
		cNamePattern +
		"\\s*::\\s*(" +
			cNodeRangePatternString +
		")?");

	/**
	 * Two integers in angle brackets, such as "<1, 2>", optionally followed by "-" and a second
	 * pair.
	 */
	private static final String cCellRangePatternString =
		"<\\s*\\d+\\s*,\\s*\\d+\\s*>" +
		"(\\s*\\-\\s*" +
			"<\\s*\\d+\\s*,\\s*\\d+\\s*>" +
		")?";

	private static final Pattern cCellRangePattern = Pattern.compile(//
		cNamePattern +
		"\\s*::\\s*" +
			cCellRangePatternString);

	/**
	 * The number or number range after "formula::" is optional, so "A::formula::" alone also
	 * matches.
	 */
	private static final Pattern cFormulaRangePattern = Pattern.compile(//
		cNamePattern +
		"\\s*::\\s*formula\\s*::\\s*" +
			"(\\s*\\d+\\s*(-\\s*\\d+)?)?",
		Pattern.CASE_INSENSITIVE);

	private static final Pattern cChartDataNodeRangePattern = Pattern.compile(//
		cNamePattern +
		"\\s*::\\s*data\\s*::\\s*(" +
			cNodeRangePatternString +
		")?",
		Pattern.CASE_INSENSITIVE);

	private static final Pattern cChartDataCellRangePattern = Pattern.compile(//
		cNamePattern +
		"\\s*::\\s*data\\s*::\\s*" +
			cCellRangePatternString,
		Pattern.CASE_INSENSITIVE);

	private class RegistrationImpl implements Registration {
		private final Pattern pattern;
		private final Class<?> clazz;

		public RegistrationImpl(Pattern pattern, Class<?> clazz) {
			this.pattern = pattern;
			this.clazz = clazz;
		}

		public Pattern getPattern() {
			return pattern;
		}

		public Class<?> getType() {
			return clazz;
		}

		public void unregister() {
			// Removes this handle from the enclosing registry's list; later lookups no longer test
			// its pattern.
			registrations.remove(this);
		}
		
	}

	private final List<Registration> registrations = CollectionUtilities.createArrayList();

	public Registration register(Pattern pattern, Class<?> type) {
		Registration r = new RegistrationImpl(pattern, type);
		registrations.add(r);
		return r;
	}

	public Class<? > findSelectionType(String selectionString) {
		Iterator<Registration> iterator = registrations.iterator();
		while (iterator.hasNext()) {
			Registration r = iterator.next();
			// matches() requires the whole string to fit the pattern. If no registration matches,
			// the method returns null.
			if (r.getPattern().matcher(selectionString).matches()) {
				return r.getType();
			}
		}
		return null;
	}

	private static void check(Pattern pattern, String value, boolean expectMatch) {
		if (expectMatch != pattern.matcher(value).matches()) {
			throw new RuntimeException(pattern + (expectMatch ? " does not match " : " matches ") + value);
		}
	}

	/**
	 * Self-test of the name and node fragments: throws on the first unexpected result, otherwise
	 * prints OK.
	 */
	public static void main(String[] args) {
		Pattern name = Pattern.compile(cNamePattern);
		check(name, "Fred is green", true);
		check(name, "Fred : is green", false);
		check(name, "'Fred : i''s green'", true);

		Pattern node = Pattern.compile(cNodePatternString);
		check(node, "Fred is green", true);
		check(node, "Fred : is green", true);
		check(node, "'Fred : i''s green'", true);
		check(node, "'Fred : i''s green':B", true);

		System.out.println("OK");
	}

}
