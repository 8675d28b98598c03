/*
 * Formula function that sorts a list, steered by optional keyword arguments for direction, case
 * handling and comparison mode. evaluate first turns every argument after the list into a set of
 * Option values through processOptions. getComparator then maps that set to a Comparator, and
 * ValueListFactory.sorted produces the ordered list. An unrecognised option aborts through
 * BadOptionException, which evaluate converts into an error result. Option also renders the HTML
 * help shown for the options argument.
 */
package com.sytalin.engine.internal.functions;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.iapi.QInternalValueFactory;
import com.sytalin.engine.internal.formula.Function;
import com.sytalin.engine.internal.value.ValueListFactory;
import com.dornelix.general.core.api.value.XTypedValue;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.util.StringUtilities;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SortFunction extends Function {
	
	/**
	 * Each constant carries its accepted keywords, its help text and a flag marking it as the
	 * default in its group. The flag only changes the help heading and has no effect on sorting.
	 */
	private enum Option {
		ASCENDING(true, Messages.getString("SortFunction_AscendingDescription"), "ascending", "asc"), //$NON-NLS-1$ //$NON-NLS-2$
		DESCENDING(false, Messages.getString("SortFunction_DescendingDescription"), "descending", "desc", "d", "down"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		NATURAL(true, Messages.getString("SortFunction_NaturalDescription"), "natural", "n"), //$NON-NLS-1$ //$NON-NLS-2$
		ALPHA(false, Messages.getString("SortFunction_AlphabeticDescription"), "alphabetic", "alpha", "a", "lexicographic", "lex", "l"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		ALPHANUMERIC(false, Messages.getString("SortFunction_AlphaNumericDescription"), "alphanumeric", "alphanum", "an"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		CASE_SENSITIVE(true, Messages.getString("SortFunction_CaseSensitive_Description"), "case sensitive", "casesensitive", "cs"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		CASE_INSENSITIVE(false, Messages.getString("SortFunction_CaseInsensitiveDescription"), "case insensitive", "caseinsensitive", "ci"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		private static final String DEFAULT_HEADING = "<h5 style=''margin: 0''>{0} <span style=''font-weight: normal; font-style: italic''>(default)</span></h5>"; //$NON-NLS-1$
		private static final String HEADING = "<h5 style=''margin-bottom: 0''>{0}</h5>"; //$NON-NLS-1$
		private static final String DESCRIPTION_STYLE = "<p style=''padding-left: 8; margin: 0''>{0}</p>"; //$NON-NLS-1$
		
		/**
		 * Keyword-to-option lookup, filled once in the static block from every constant's
		 * keywords, all of which are distinct. Keys are stored lowercase as written, so get
		 * lowercases its input to match them.
		 */
		private static Map<String, Option> map;
		
		static {
			map = new HashMap<String, SortFunction.Option>();
			for (Option option : Option.values()) {
				for (String key : option.keys) {
					map.put(key, option);
				}
			}
		}
		
		private boolean isDefault;
		private List<String> keys;
		private String description;
		
		Option(boolean isDefault, String description, String... keys) {
			this.isDefault = isDefault;
			this.description = description;
			this.keys = Arrays.asList(keys);
		}
		
		/**
		 * Doubled single quotes in the templates are MessageFormat escapes that yield literal
		 * quotes in the HTML. The heading lists every keyword quoted, followed by the indented
		 * description.
		 */
		public String getDescription() {
			return MessageFormat.format(isDefault ? DEFAULT_HEADING : HEADING, StringUtilities.quotedItems(keys)) + 
					MessageFormat.format(DESCRIPTION_STYLE, description);
		}
		
		/**
		 * Matching ignores case, so "DESC" becomes "desc" and finds DESCENDING, while an unknown
		 * word returns null.
		 */
		public static Option get(String key) {
			return map.get(key.toLowerCase());
		}
	}
	
	/**
	 * Carries the offending value out of processOptions so that evaluate can choose between
	 * passing an existing error through and building an #OPTION error.
	 */
	private static class BadOptionException extends Exception {
		private QValue option;
		
		public BadOptionException(QValue missingOption) {
			super("Option not recognized - " + missingOption); //$NON-NLS-1$
			this.option = missingOption;
		}
		
		public QValue getOption() {
			return option;
		}
	}

	public static final String DESCRIPTION = Messages.getString("SortFunction_FunctionDescription"); //$NON-NLS-1$

	/**
	 * The list comes first, then one optional options argument, then a repeat marker so that
	 * further option arguments may follow. processOptions reads all of them from index 1 onward.
	 */
	private static final FunctionParameterType[] ARG_TYPES = new FunctionParameterType[] {
			FunctionParameterType.cValueList, FunctionParameterType.cOptionalValue, FunctionParameterType.cRepeat 
	};
	
	private static final String NAME = "sort"; //$NON-NLS-1$
	
	private static final String[] ARG_NAMES = new String[] {Messages.getString("SortFunction_ListArgName"), Messages.getString("SortFunction_OptionsArgName")}; //$NON-NLS-1$ //$NON-NLS-2$
	private static final String OPTION_DESCRIPTION_BOX = "<div style=''background-color: #EEEEEE; padding: 10px 5px; margin-top: 10px''>{0}</div>"; //$NON-NLS-1$
	
	/**
	 * Help for the options argument groups the options into three shaded boxes for direction, case
	 * handling and comparison mode. It is built at class load, so Option.getDescription runs
	 * during static initialisation.
	 */
	private static final String[] ARG_DOCS = new String[] {
			Messages.getString("SortFunction_ListArgDescription"), //$NON-NLS-1$
			"<html>" //$NON-NLS-1$
			+ Messages.getString("SortFunction_OptionsArgDescription") //$NON-NLS-1$
			+ MessageFormat.format(OPTION_DESCRIPTION_BOX, 
					Option.ASCENDING.getDescription() +
					Option.DESCENDING.getDescription())
			+ MessageFormat.format(OPTION_DESCRIPTION_BOX, 
					Option.CASE_SENSITIVE.getDescription() +
					Option.CASE_INSENSITIVE.getDescription())
			+ MessageFormat.format(OPTION_DESCRIPTION_BOX, 
					Option.NATURAL.getDescription() +
					Option.ALPHA.getDescription() + 
					Option.ALPHANUMERIC.getDescription())
			+ "</html>" //$NON-NLS-1$
	};
	
	@Override
	public FunctionParameterType[] getArgumentTypes() {
		return ARG_TYPES;
	}
	
	@Override
	public String getDescription() {
		return DESCRIPTION;
	}
	
	@Override
	public String[] getArgumentNames() {
		return ARG_NAMES;
	}
	
	@Override
	public String[] getArgumentDocs() {
		return ARG_DOCS;
	}
	
	@Override
	public String getName() {
		return NAME;
	}
	
	@Override
	public QValueList evaluate(QValueList[] arguments, QValueList result) {
		try {
			// Options are parsed before anything is sorted, so a bad option yields an error
			// without touching the list.
			Set<Option> options = processOptions(arguments);
			Comparator<QValue> comparator = getComparator(options);
			return ValueListFactory.sorted(arguments[0], comparator);
		} catch (BadOptionException boe) {
			QValue badOption = boe.getOption();
			// An error value given as an option is returned unchanged as the sole result. Any
			// other unrecognised value, such as the string "up", becomes #OPTION[up].
			if (badOption.isError()) {
				return ValueListFactory.singleton(badOption);
			} else {
				return ValueListFactory.error(MessageFormat.format("#OPTION[{0}]", boe.getOption().getStringRepresentation())); //$NON-NLS-1$
			}
		}
	}
	
	/**
	 * Reads every value of every argument from index 1 onward. String values must match a keyword
	 * and empty values are skipped, while any other value, such as a number, fails at once.
	 * Conflicting options such as asc and desc may both be collected, and getComparator decides
	 * which one wins.
	 */
	protected Set<Option> processOptions(QValueList[] args) throws BadOptionException {
		Set<Option> options = new HashSet<SortFunction.Option>();
		for (int i = 1; i < args.length; i++) {
			for (QValue val : args[i]) {
				if (val.isString()) {
					Option option = Option.get(val.getStringValue());
					if (option == null) {
						throw new BadOptionException(val);
					} else {
						options.add(option);
					}
				} else if (!val.isEmpty()) {
					throw new BadOptionException(val);
				}
			}
		}
		
		return options;
	}
	
	/**
	 * Mode precedence runs from alphanumeric, to alphabetic, to the default QInternalValueFactory
	 * comparators. Case-insensitive applies whenever it is present, even alongside case sensitive.
	 */
	protected Comparator<QValue> getComparator(Set<Option> options) {
		boolean caseSensitive = !options.contains(Option.CASE_INSENSITIVE);
		Comparator<QValue> comparator;
		
		if (options.contains(Option.ALPHANUMERIC)) {
			// Receives true when case-insensitive was requested, hence the negation.
			comparator = CollectionUtilities.alphaNumericComparator(!caseSensitive, XTypedValue::getStringRepresentation);
		} else if (options.contains(Option.ALPHA)) {
				// Alphabetic compares each value's string representation, so numbers are ordered
				// as text and "10" sorts before "9".
				comparator = caseSensitive ? 
						Comparator.comparing(XTypedValue::getStringRepresentation) : 
						Comparator.comparing(XTypedValue::getStringRepresentation, String.CASE_INSENSITIVE_ORDER);
		} else {
			// Reached whether or not NATURAL was given, so natural ordering is what an absent mode
			// means.
			comparator = caseSensitive ? QInternalValueFactory.CI_THEN_CS_COMPARATOR : QInternalValueFactory.CI_COMPARATOR;
		}

		// Descending reverses whichever comparator was chosen. Ascending is only the absence of
		// descending, so "asc" together with "desc" sorts descending.
		comparator = options.contains(Option.DESCENDING) ? comparator.reversed() : comparator;
		return comparator;
	}

	@Override
	public FunctionParameterType getReturnType() {
		return FunctionParameterType.cAny;
	}
	
}
