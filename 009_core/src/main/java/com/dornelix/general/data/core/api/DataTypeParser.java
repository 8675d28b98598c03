package com.dornelix.general.data.core.api;

import com.dornelix.general.core.iapi.util.NumberUtilities;
import com.dornelix.general.core.iapi.util.StringUtilities;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * A parser of a specific value type.
 */
public abstract class DataTypeParser {

	/**
	 * Parses a portion of the character input as the representation of
	 * a value of the particular type.
	 */
	public abstract Object parse(char[] input, int start, int len);
	
	/**
	 * Parses a string as the representation of
	 * a value of the particular type.
	 */
	public Object parse(String input) {
		if (input != null && input.length() != 0)
			return parse(input.toCharArray(), 0, input.length());
		
		return null;
	}
	
	/**
	 * A parser that returns the contents as a string, except for leading and
	 * trailing whitespace removed.
	 */
	public static final DataTypeParser cStringParser = new DataTypeParser() {
		public Object parse(char[] input, int start, int len) {
			while (len > 0 && Character.isWhitespace(input[start])) {
				start++;
				len--;
			}
			
			// Shrinks len so that start+len stays inside the array. This runs after leading
			// whitespace has been skipped.
			while (len > 0 && start+len > input.length)
				len--;
				
			while (len > 0 && Character.isWhitespace(input[start + len - 1])) {
				len--;
			}
			
			if (len == 0)
				return null;
				
			return new String(input, start, len);
		}
	};
	
	/**
	 * Performs parsing for date-time values that might be both a date value
	 * and a date-time value.
	 *
	 */
	public static class DateTimeParser extends DataTypeParser {
		/**
		 * This per-instance list is in try order: user formats, then date-time formats, then pure
		 * date formats. The DateFormat objects inside it are the shared static ones.
		 */
		List<DateFormat> formats = new ArrayList<DateFormat>();
		
		DateTimeParser() {
			formats.addAll(cUserFormats);
			formats.addAll(cDateTimeFormats);
			formats.addAll(cDateFormats);
		}
		
		public Object parse(String string) {
			if (string == null || string.length() <= 0)
				return null;
			
			int ct = 0;
			while (ct < formats.size()) {
				DateFormat format = null;
				try {
					format = formats.get(ct);
					
					// DateFormat.parse(String) may stop before the end of the text, so the first
					// format that matches a prefix wins. List order decides the result.
					Object value = format.parse(string);
					
					// Move-to-front: if a user or date-time format at index 3 succeeds, it moves to
					// index 0. A run of values in the same format then matches on the first try.
					// Pure date formats stay at the end so they cannot match a date-time prefix.
					if (ct > 0 && !cDateFormats.contains(format)) {
						// On successful parses, move to beginning of list.
						formats.remove(ct);
						formats.add(0, format);
					}
					
					return value;
				} catch (ParseException pe) {
					ct++;
				}
			}
			
			return null;
		}

		public Object parse(char[] input, int start, int len) {
			// No trimming happens here. Whitespace is passed to the formats as is.
			if (len == 0)
				return null;
				
			return parse(new String(input, start, len));
		}

		/**
		 * Returns true if the string can be parsed with one of the user formats
		 * or as a pure date value.
		 *
		 * @param	string		String to check
		 */
		public static boolean isDate(String string) {
			
			// User formats count as dates here even if their pattern includes a time.
			if (isParsable(string, cUserFormats) || 
				isParsable(string, cDateFormats))
				return true;
				
			return false;
		}
		
		/**
		 * Returns true if the string can be parsed as a valid date-time value and false
		 * otherwise.
		 *
		 * @param		string		string to check
		 */
		public static boolean isDateTime(String string) {
			
			return isParsable(string, cDateTimeFormats);
		}
		
		private static boolean isParsable(String string, List<DateFormat> formats) {
			if (string == null || string.length() <= 0)
				return false;
				
			for (DateFormat format : formats) {
				try {
					format.parse(string);
					return true;
				} catch (ParseException pe) {
					continue;
				}
			}
			return false;
		}
	}
	
	// These are the date-time formats
	private static List<DateFormat> cDateTimeFormats = new ArrayList<DateFormat>();
	// These correspond to date values of various kinds. We try these last.
	private static List<DateFormat> cDateFormats = new ArrayList<DateFormat>();
	// These are formats read in from a system property.
	private static List<DateFormat> cUserFormats = new ArrayList<DateFormat>();
	
	static {
		// This is a system property that may be set by users of this framework
		// to give a list of formats to try when conversion to or from text to a date  
		// or date-time is done. These "user formats" are tried before the system formats.
		// The format of the property value is a series of format strings in the format 
		// that would be used in SimpleDateFormat separated by the | character.
		addUserFormats(cUserFormats);
		
		// Add the date-time formats in the order they are tried.
		cDateTimeFormats.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")); // General ISO //$NON-NLS-1$
		
		// Built-in styles use the default locale as it is when the class loads.
		cDateTimeFormats.add(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT));
		cDateTimeFormats.add(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM));
		cDateTimeFormats.add(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG));
		cDateTimeFormats.add(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.FULL));
		
		cDateTimeFormats.add(new SimpleDateFormat("MM/dd/yy HH:mm:ss")); //$NON-NLS-1$
		cDateTimeFormats.add(new SimpleDateFormat("MM/dd/yy HH:mm")); //$NON-NLS-1$
		
		cDateTimeFormats.add(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT));
		cDateTimeFormats.add(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM));
		cDateTimeFormats.add(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.LONG));
		cDateTimeFormats.add(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.FULL));

		cDateTimeFormats.add(new SimpleDateFormat("MMM dd, yyyy HH:mm:ss")); //$NON-NLS-1$
		cDateTimeFormats.add(new SimpleDateFormat("MMM dd, yyyy HH:mm")); //$NON-NLS-1$
		
		cDateTimeFormats.add(DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT));
		cDateTimeFormats.add(DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM));
		cDateTimeFormats.add(DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG));
		cDateTimeFormats.add(DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.FULL));

		cDateTimeFormats.add(new SimpleDateFormat("MMMMM dd, yyyy HH:mm:ss")); //$NON-NLS-1$
		cDateTimeFormats.add(new SimpleDateFormat("MMMMM dd, yyyy HH:mm")); //$NON-NLS-1$
		
		cDateTimeFormats.add(DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT));
		cDateTimeFormats.add(DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.MEDIUM));
		cDateTimeFormats.add(DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.LONG));
		cDateTimeFormats.add(DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL));

		cDateFormats.add(new SimpleDateFormat("yyyy-MM-dd")); // General ISO //$NON-NLS-1$

		cDateFormats.add(DateFormat.getDateInstance(DateFormat.SHORT));
		cDateFormats.add(DateFormat.getDateInstance(DateFormat.MEDIUM));
		cDateFormats.add(DateFormat.getDateInstance(DateFormat.LONG));
		cDateFormats.add(DateFormat.getDateInstance(DateFormat.FULL));

		// Year and month only. It is tried last so that fuller date patterns take precedence.
		cDateFormats.add(new SimpleDateFormat("yyyy/MM")); //$NON-NLS-1$
	}
	
	private static void addUserFormats (List<DateFormat> formats) {
		// The property name is this class's name plus ".DateFormats", with patterns separated by
		// '|'. An invalid pattern makes SimpleDateFormat throw while the class is initializing.
		String formatsString = System.getProperty(DataTypeParser.class.getName() + ".DateFormats"); //$NON-NLS-1$
		if (formatsString != null) {
			List<String> userFormats = StringUtilities.parse(formatsString, '|');
			for (String userFormat : userFormats)
				formats.add(new SimpleDateFormat(userFormat));
		}
	}
	
	/**
	 * A parser for simple double values.
	 */
	public static final DataTypeParser cDoubleParser = new DataTypeParser() {
		public Object parse(String input) {
			if (input == null || input.length() == 0)
				return null;
				
			return parse(input.toCharArray(), 0, input.length());
		}
		
		public Object parse(char[] input, int start, int len) {
			while (len > 0 && Character.isWhitespace(input[start])) {
				start++;
				len--;
			}
			
			while (len > 0 && Character.isWhitespace(input[start + len - 1])) {
				len--;
			}
			
			if (len == 0)
				return null;
				
			try {
				// A NumberFormatException from parsing becomes null, so callers test for null
				// rather than catch.
				return Double.valueOf(NumberUtilities.parseDouble(input, start, len));
			} catch (NumberFormatException nfe) {
				return null;
			}
		}
	};

	/**
	 * Parser for integer values.
	 */
	public static final DataTypeParser cIntegerParser = new DataTypeParser() {
		public Object parse(char[] input, int start, int len) {
			while (len > 0 && Character.isWhitespace(input[start])) {
				start++;
				len--;
			}

			while (len > 0 && Character.isWhitespace(input[start + len - 1])) {
				len--;
			}

			if (len == 0)
				return null;

			try {
				int ct = 0;
				char c;
				boolean neg = false;
				// v is built up as a negative number, so Integer.MIN_VALUE fits. For example, "42"
				// runs -4, then -42, and the result is negated to 42. For "-42" the sign is set
				// first and v ends at -42, which is returned unchanged.
				int v = 0;
				int limit;

				// Accumulate negatively; parsing stops at the first non-digit.
				if ((c = input[start + ct++]) == '-') {
					if (len < 2 || !Character.isDigit(input[start + 1]))
						throw new NumberFormatException("No digits");
					neg = true;
					limit = Integer.MIN_VALUE / 10;
				} else if (Character.isDigit(c)) {
					v = -(c - '0');
					limit = Integer.MIN_VALUE / 10;
				} else
					throw new NumberFormatException("No characters");

				while (ct < len && Character.isDigit(c = input[start + ct++])) {
					// Checked before multiplying: once v is below MIN_VALUE/10, another digit
					// would overflow, so parsing returns null.
					if (v < limit)
						throw new NumberFormatException("Overflow");

					int digit = c - '0';
					v *= 10;
					if (v < (neg ? Integer.MIN_VALUE : -Integer.MAX_VALUE) + digit)
						throw new NumberFormatException("Overflow");
					v -= digit;
				}

				return Integer.valueOf(neg ? v : -v);
			} catch (NumberFormatException nfe) {
				return null;
			}
		}
	};
}
