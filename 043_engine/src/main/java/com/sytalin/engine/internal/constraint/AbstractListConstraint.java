/*
 * Base for constraints that accept only values taken from a list. Subclasses supply the allowed
 * values through getValueSet and getUnsortedListValues. Two flags steer the rest: sorted picks
 * which of those views getListValues returns, and convertToNumbers decides whether typed text is
 * parsed before the membership check. Both setters call clearCaches so subclasses can drop
 * anything built under the old settings, and both flags are also read and written as XML tags. The
 * static convertString helper turns raw list entries into date, number or string values.
 */
package com.sytalin.engine.internal.constraint;

import com.sytalin.engine.api.QCell;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.QValueFactory;
import com.sytalin.engine.api.constraint.QListConstraint;
import com.sytalin.engine.iapi.QInternalValueFactory;
import com.sytalin.engine.internal.value.ValueFactory;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.numberformat.NumberFormatTypes;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;
import com.dornelix.general.core.api.value.XTypedValue;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.numberformat.InputParser;
import com.dornelix.general.core.iapi.numberformat.ParseException;
import com.dornelix.general.core.iapi.value.DateTimeConfiguration;
import com.dornelix.general.core.iapi.xml.XMLBooleanTag;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public abstract class AbstractListConstraint extends AbstractConstraint implements QListConstraint {

	protected boolean sorted = false;
	protected boolean convertToNumbers = false;

	@Override
	public boolean isConvertToNumbers() {
		return convertToNumbers;
	}

	public void setConvertToNumbers(boolean convert) {
		convertToNumbers = convert;
		clearCaches();
	}

	@Override
	public boolean isSorted() {
		return sorted;
	}

	public void setSorted(boolean value) {
		sorted = value;
		clearCaches();
	}

	@Override
	public Collection<QValue> getListValues() {
		// When sorted, the set from getValueSet is returned as is, so the order seen by callers is
		// whatever order that set keeps.
		if (sorted) {
			return getValueSet();
		} else {
			return getUnsortedListValues();
		}
	}

	@Override
	public String validate(String inputString) {
		// Empty text passes without a list lookup; inputString must not be null.
		if (inputString.length() == 0)
			return null;

		QValue temp;
		// With convertToNumbers the text is parsed without a specific format, so typed text can
		// match list entries that convertString turned into numbers; otherwise it must match a
		// string entry exactly.
		if (convertToNumbers)
			temp = QInternalValueFactory.cInstance.createByParsing(inputString, (INumberFormat) null, null);
		else
			temp = QValueFactory.cInstance.createStringValue(inputString);

		return validate(temp);
	}

	protected abstract void clearCaches();

	protected abstract Set<QValue> getValueSet();

	@Override
	public String validate(QValue value) {
		// Empty values always pass this constraint.
		if (value.isEmpty())
			return null;

		Collection<QValue> tmp = getValueSet();
		// A cell is unwrapped so the set lookup compares its value, not the cell object.
		if (value instanceof QCell)
			value = ((QCell) value).getValue();

		// Valid if the set holds the value itself or, when legacy date comparison is switched on,
		// if the value is a date and the set holds a plain number equal to that date's numeric
		// form.
		if (!tmp.contains(value) && !(DateTimeConfiguration.isUseLegacyDateCompare() && value.isDate()
				&& tmp.contains(ValueFactory.instance().createNumberValue(value.getNumberValue())))) {
			return getValidationErrorMessage();
		}

		return null;
	}

	public String getValidationErrorMessage() {
		return Messages.getString("ListConstraint0");
	}

	@Override
	public String getDescription() {
		// The description always uses the unsorted order, whatever the sorted flag says.
		String description = getUnsortedListValues().toString();
		return getName() + ":" + description;
	}

	/**
	 * The sort tag has an explicit default of false; the parseValues tag is created without one.
	 */
	private static final XMLTag sSortedTag = new XMLBooleanTag("sort", false);
	private static final XMLTag sParseValuesTag = new XMLBooleanTag("parseValues");

	@Override
	public List<XMLTag> getXMLTags() {
		List<XMLTag> tags = super.getXMLTags();
		tags.add(sSortedTag);
		tags.add(sParseValuesTag);
		return tags;
	}

	@Override
	public Object getXMLTagValue(XMLTag tag) {
		// Tags are matched by identity, so only these two static instances map onto the flags.
		if (tag == sSortedTag)
			return sorted;
		else if (tag == sParseValuesTag)
			return convertToNumbers;
		else
			return super.getXMLTagValue(tag);
	}

	@Override
	public void setXMLTagValue(XMLTag tag, Object value) {
		// Unlike the setters, this assigns the fields without calling clearCaches.
		if (tag == sSortedTag)
			sorted = (Boolean) value;
		else if (tag == sParseValuesTag)
			convertToNumbers = (Boolean) value;
		else
			super.setXMLTagValue(tag, value);
	}

	/**
	 * Each string is converted in order with convertString, so the result has one value per input
	 * entry.
	 */
	public static List<QValue> convertToList(Collection<String> in, XStandardNumberFormat format,
			boolean convertToNumber) {
		return in.stream().map(value -> convertString(value, format, convertToNumber)).collect(Collectors.toList());
	}

	protected static QValue convertString(String value, XStandardNumberFormat format, boolean convertToNumber) {
		// Parsing is tried only when convertToNumber is set and the format is absent or not of
		// TEXT type; with a TEXT format, "007" stays the string "007".
		if (convertToNumber && (format == null || !NumberFormatTypes.TEXT.equals(format.getType()))) {
			try {
				InputParser.NumberFormatPair parsed = InputParser.instance().parse(value, format);
				if (parsed != null) {
					// Date results keep their date type; any other parsed result becomes a plain
					// number.
					if (parsed.getValue().getType() == XTypedValue.Type.Date)
						return ValueFactory.instance().createValue(parsed.getValue());
					else
						return QValueFactory.cInstance.createNumberValue(parsed.getNumber());
				}
			} catch (ParseException e) {
				// ignore.
			}
		}
		// Reached when conversion is off, the parser returned null or it threw ParseException.
		return QValueFactory.cInstance.createStringValue(value);
	}

	@Override
	public int hashCode() {
		// Only the two flags are hashed, matching what equals compares.
		final int prime = 31;
		int result = 1;
		result = prime * result + (convertToNumbers ? 1231 : 1237);
		result = prime * result + (sorted ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The exact class must match, and list contents are not compared, only the two flags.
		if (getClass() != obj.getClass())
			return false;
		AbstractListConstraint other = (AbstractListConstraint) obj;
		return convertToNumbers == other.convertToNumbers && sorted == other.sorted;
	}

	@Override
	public String toString() {
		// With this class's getDescription, which already starts with the name, the text reads
		// like "name : name:[a, b]".
		return MessageFormat.format("{0} : {1}", getName(), getDescription());
	}

}
