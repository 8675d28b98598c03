package com.dornelix.general.data.core.api;

import com.dornelix.general.core.iapi.util.HTMLUtilities;

/**
 * Represents a name and a value in a name-value pair.
 */
public class Field {
	
	String name, value;
	
	/**
	 * Constructor 
	 * 
	 * @param name of the field
	 */
	public Field(String name) {
		// The cast selects the String constructor. The Object constructor would call toString() on
		// null.
		this(name, (String)null);
	}

	/**
	 * Constructor 
	 * 
	 * @param name of the field
	 * @param value of the field. The string value will be taken from the Object.
	 */
	public Field(String name, Object value) {
		// A null value throws NullPointerException here, so pass (String) null to get a field
		// without a value.
		this(name, value.toString());
	}

	/**
	 * Constructor 
	 * 
	 * @param name of the field
	 * @param value of the field. 
	 */
	public Field(String name, String value) {
		this.name = name;
		this.value = value;
	}
	
	/**
	 * Gets the name of the field.
	 * 
	 * @return The name.
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Gets the value of the field.
	 * 
	 * @return The value.
	 */
	public String getValue() {
		return value;
	}
	
	/**
	 * Utility class for Field
	 */
	public static class Utilities {

		/**
		 * Converts the array of Fields to an HTML string. The names and values of the fields
		 * are HTML encoded.
		 * 
		 * @param fields to convert
		 * 
		 * @return HTML string
		 */
		public static String toHTML(Field[] fields) {
			
			StringBuilder builder = new StringBuilder();
			
			// An empty array gives "". For name "a" and value "1", the output is "<b>a:
			// </b>1<br/>".
			for (Field field : fields) {
				builder.append("<b>"); //$NON-NLS-1$
				builder.append(HTMLUtilities.HTMLEncode(field.getName()));
				// The colon is written only when there is a value. A null value gives
				// "<b>name</b><br/>".
				if (field.getValue() != null)
					builder.append(": "); //$NON-NLS-1$
				builder.append("</b>"); //$NON-NLS-1$
				if (field.getValue() != null)
					builder.append(HTMLUtilities.HTMLEncode(field.getValue()));
				builder.append("<br/>"); //$NON-NLS-1$
			}
			
			return builder.toString();
		}
	}	
}
