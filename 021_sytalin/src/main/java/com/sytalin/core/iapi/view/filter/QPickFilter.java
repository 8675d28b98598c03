/*
 * Describes a filter that accepts a chosen set of values, each tied to a number format.
 * FormattedValue pairs a QValue with an optional format and caches its display text. It orders,
 * equates and hashes by that text, keeps empty values apart and sorts them first. It reads and
 * writes its value and format through two XML tags. The Factory builds a PickFilter either from a
 * FormattedValue list or by expanding options into one entry per format.
 */
package com.sytalin.core.iapi.view.filter;

import com.sytalin.core.api.grid.ISpreadsheetFilter;
import com.sytalin.core.internal.view.filter.PickFilter;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.iapi.xml.XMLValueTag;
import com.dornelix.general.core.api.factory.IFactoryRegistry;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.factory.GenericFactory;
import com.dornelix.general.core.iapi.numberformat.ext.NumberFormatExtensionRegistry;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.List;

public interface QPickFilter extends ISpreadsheetFilter {

	public static Factory cFactory = new Factory();

	/**
	 * The accepted values as options, one for each value with the formats it was accepted in.
	 */
	public Set<QPickFilterOption> getAcceptedValues();

	/**
	 * A value a pick filter may accept, with the number formats it is shown in.
	 */
	public interface QPickFilterOption extends Comparable<QPickFilterOption> {

		/** The text shown for the value. */
		public String formattedValue();

		public QValue getValue();

		public List<INumberFormat.Single> getFormats();

		/** Whether the option stands for this value, formats aside. */
		public boolean isEqualTo(QValue value);

		/** Compares the option's value with this one, formats aside. */
		public int compareWith(QValue value);
	}

	public static class FormattedValue implements Comparable<FormattedValue>, IXMLable {

		/**
		 * Both fields stay null until they are set, for example through setXMLTagValue.
		 */
		public FormattedValue() {
			this(null, null);
		}
		
		public FormattedValue(final QValue value, final INumberFormat format) {
			this.value = value;
			this.format = format;
		}
		
		public String formattedValue() {
			// Computed once and then cached; setXMLTagValue does not clear the cache. Empty values
			// show a localized message, numbers need a non-null format, and other values use their
			// string form.
			if (formattedValue == null) {
				if (value.isEmpty()) {
					formattedValue = Messages.getString("QPickFilter_EmptyCells");
				} else {
					if (value.isNumber()) {
						formattedValue = format.format(value.getNumberValue());
					} else {
						formattedValue =  value.getStringRepresentation();
					}
				}				
			}
			return formattedValue;
		}
		
		/**
		 * Empty sorts before everything else and ties only with empty. Otherwise the order follows
		 * the display text, ignoring case, so "apple" sorts before "Banana".
		 */
		public int compareTo(final FormattedValue o) {
			if (getValue().isEmpty()) {
				return o.getValue().isEmpty() ? 0 : -1;
			}
			if (o.getValue().isEmpty()) {
				return 1;
			}
			return formattedValue().compareToIgnoreCase(o.formattedValue());
		}

		@Override
		public String toString() {
			return value.toString();
		}
		
		/**
		 * Numbers are formatted with this object's format and compared as case-sensitive text, or
		 * compared through QValue.compare when there is no format. Non-numbers compare this text
		 * with the other value's string form.
		 */
		public int compareTo(final QValue value) {
			if (getValue().isEmpty()) {
				return value.isEmpty() ? 0 : -1;
			}
			if (value.isEmpty()) {
				return 1;
			}
			if (value.isNumber()) {
				if (format != null) {
					return formattedValue().compareTo(format.format(value.getNumberValue()));
				} else {
					return getValue().compare(value);
				}
			} else {
				return formattedValue().compareTo(value.getStringRepresentation());
			}
		}

		public boolean equals(Object obj) {
			if (obj == this)
				return true;
			if ((obj == null) || (obj.getClass() != this.getClass()))
				return false;
			FormattedValue o = (FormattedValue)obj;
			// Equality follows the display text and is case-sensitive, so two numbers that one
			// format prints the same are equal. compareTo ignores case, so it can return 0 for
			// objects that are not equal.
			if (getValue().isEmpty()) {
				return o.getValue().isEmpty();
			}
			if (o.getValue().isEmpty()) {
				return false;
			}
			return o.formattedValue().equals(formattedValue());				
		}
		
		public int hashCode() {
			// Hashes the display text, which matches equals; all empty values share the cached
			// message text.
			return formattedValue().hashCode();
		}
		
		public QValue getValue() {
			return value;
		}

		public INumberFormat getFormat() {
			return format;
		}
		
		protected QValue value;
		protected INumberFormat format;
		protected String formattedValue;
		
		private static final XMLTag sValueTag = new XMLValueTag("value");
		/**
		 * The format is written as a global object tag, resolved through the number format
		 * extension registry.
		 */
		private static final XMLTag sFormatTag = XMLObjectTag.createGlobalObjectTag("number-format", (IFactoryRegistry) NumberFormatExtensionRegistry.instance());
		
		public List<XMLTag> getXMLTags() {
			List<XMLTag> list = new ArrayList<XMLTag>(); 
			list.add(sValueTag);
			list.add(sFormatTag);
			return list;
		}
		
		public Object getXMLTagValue(XMLTag tag) {
			// Tags are matched by identity against the two static constants; any other tag raises
			// InvalidTagException.
			if (tag == sValueTag) {
				return value;
			} else if (tag == sFormatTag) {
				return format;
			} else {
				throw new InvalidTagException(this, tag);
			}
		}
		
		public void setXMLTagValue(XMLTag tag, Object value) {
			if (tag == sValueTag) {
				this.value = (QValue)value;
			} else if (tag == sFormatTag) {
				this.format = (INumberFormat)value;
			} else {
				throw new InvalidTagException(this, tag);
			}
		}
		
	}
	
	
	public static class Factory extends GenericFactory<QPickFilter> {

		public Factory() {
			super(PickFilter.class);
		}
		
		public QPickFilter create(XCoordinate constraint, List<FormattedValue> list) {
			return new PickFilter(constraint, list);
		}

		/**
		 * The filter accepts each option's value in each of its formats.
		 */
		public QPickFilter create(XCoordinate constraint, Collection<? extends QPickFilterOption> options) {
			List<FormattedValue> list = new ArrayList<FormattedValue>();
			for (QPickFilterOption option : options) {
				// An option with no formats still yields one entry with a null format; an option
				// with two formats yields two entries that share its value.
				if (option.getFormats().isEmpty()) {
					list.add(new FormattedValue(option.getValue(), null));
				}
				for (INumberFormat format : option.getFormats()) {
					list.add(new FormattedValue(option.getValue(), format));
				}
			}
			return new PickFilter(constraint, list);
		}
	}
	
	
}
