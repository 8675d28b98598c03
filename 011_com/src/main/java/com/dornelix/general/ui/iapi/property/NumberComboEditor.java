/*
 * Sets up numeric combo boxes from a setup map. A comma-separated options string is required, and
 * two string flags turn on typing and blanking when disabled. Each nested subclass parses the
 * option strings into its own number type, puts them on the widget's inspector action and supplies
 * the converter for typed input. configure reads the widget's inspector action, so the widget must
 * already have one; PropertyEditorFactory calls setOwner before configure.
 */
package com.dornelix.general.ui.iapi.property;

import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.util.StringUtilities;
import com.dornelix.general.ui.iapi.widgets.ComboBox;
import com.dornelix.general.ui.iapi.widgets.ValueConverter;
import com.dornelix.general.ui.iapi.widgets.ValueConverters;

import java.util.List;
import java.util.Map;

public abstract class NumberComboEditor<T extends Number> extends
		AbstractValueBasedPropertyEditor<T> {
    /**
     * Logger name under which unparsable option entries are reported.
     */
    static protected final String sLoggerName =
            "com.dornelix.general.ui.iapi.property.NumberComboEditor";

	/**
	 * Keys read by configure; all three values are expected as strings.
	 */
	public static final String cOptionsKey = "options";
	public static final String cEditableKey = "editable";
	public static final String cBlankOnDisableKey = "blankOnDisable";

	public NumberComboEditor() {
		setWidget(new ComboBox<T>(null, false, true, false));
	}

	@Override
	public void configure(Map<String, Object> setupMap) {
		// The options entry must be a String; a value of any other type fails this cast with
		// ClassCastException.
		String value = (String) setupMap.get(cOptionsKey);
		if (value == null) {
			// Without an options entry the editor cannot be set up, so configuration stops here.
			throw new IllegalStateException("No options provided for combo box");
		}

        setCurrentOptions(StringUtilities.parse(value, ","));

		// Only the exact string "true" turns editing on, so Boolean.TRUE or "TRUE" leave the combo
		// read-only. The converter is installed only when editing is on.
		boolean editable = "true".equals(setupMap.get(cEditableKey));
		if (editable) {
            ((ComboBox) widget).setValueConverter(createValueConverter());
			((ComboBox) widget).setEditable(editable);
		}

		// The same exact "true" test applies; otherwise the widget's blank-on-disable setting is
		// left alone.
		boolean blankOnDisable = "true".equals(setupMap.get(cBlankOnDisableKey));
		if (blankOnDisable) {
			((ComboBox) widget).setBlankOnDisable(true);
		}
	}

	/**
	 * Receives the comma-split option strings and must put the parsed numbers on the widget's
	 * action.
	 */
	protected abstract void setCurrentOptions(List<String> options);

	/**
	 * Supplies the converter for typed combo text; configure asks for it only for editable combos.
	 */
	protected abstract ValueConverter<T> createValueConverter();

	public static class LongComboEditor extends NumberComboEditor<Long> {
		@Override
		protected void setCurrentOptions(List<String> stringOptions) {
			List<Long> longOptions = CollectionUtilities.createArrayList(stringOptions.size());
			for (String s : stringOptions) {
				try {
					// Entries are trimmed first. If the split yields "8", " 10" and "x", the first
					// two become 8 and 10, while "x" is reported through SoftException.raise and
					// left out of the list.
					longOptions.add(Long.parseLong(s.trim()));
				} catch (NumberFormatException nfe) {
					SoftException.raise(sLoggerName,
							"Exception parsing " + s, nfe);
				}
			}
			// The parsed list, which may be shorter than the input, becomes the action's options.
			widget.getInspectorAction().setCurrentOptions(longOptions);
		}

		@Override
		protected ValueConverter<Long> createValueConverter() {
			return ValueConverters.getLongConverter();
		}
	}

	public static class FloatComboEditor extends NumberComboEditor<Float> {

		@Override
		protected void setCurrentOptions(List<String> stringOptions) {
			List<Float> options = CollectionUtilities.createArrayList(stringOptions.size());
			for (String s : stringOptions) {
				try {
					// Uses the same trimming and reporting as the Long editor, parsing as float.
					options.add(Float.parseFloat(s.trim()));
				} catch (NumberFormatException nfe) {
					SoftException.raise(sLoggerName, "Exception parsing "
							+ s, nfe);
				}
			}
			widget.getInspectorAction().setCurrentOptions(options);
		}

		@Override
		protected ValueConverter<Float> createValueConverter() {
			return ValueConverters.getFloatConverter();
		}
	}

	public static class IntegerComboEditor extends NumberComboEditor<Integer> {

		@Override
		protected void setCurrentOptions(List<String> stringOptions) {
			List<Integer> options = CollectionUtilities.createArrayList(stringOptions.size());
			for (String s : stringOptions) {
				try {
					// Uses the same trimming and reporting, parsing as int.
					options.add(Integer.parseInt(s.trim()));
				} catch (NumberFormatException nfe) {
					SoftException.raise(sLoggerName, "Exception parsing "
							+ s, nfe);
				}
			}
			widget.getInspectorAction().setCurrentOptions(options);
		}

		@Override
		protected ValueConverter<Integer> createValueConverter() {
			return ValueConverters.getIntegerConverter();
		}
	}

	public static class DoubleComboEditor extends NumberComboEditor<Double> {
		@Override
		protected void setCurrentOptions(List<String> stringOptions) {
			List<Double> options = CollectionUtilities.createArrayList(stringOptions.size());
			for (String s : stringOptions) {
				try {
					// Uses the same trimming and reporting, parsing as double.
					options.add(Double.parseDouble(s.trim()));
				} catch (NumberFormatException nfe) {
					SoftException.raise(sLoggerName,
							"Exception parsing " + s, nfe);
				}
			}
			widget.getInspectorAction().setCurrentOptions(options);
		}

		@Override
		protected ValueConverter<Double> createValueConverter() {
			return ValueConverters.getDoubleConverter();
		}
	}
}
