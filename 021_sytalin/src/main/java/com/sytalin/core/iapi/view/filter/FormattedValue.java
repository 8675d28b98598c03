/*
 * Pick-filter option that pairs one cell value with a single number format, used to show, sort,
 * match and save the option. The display text is computed lazily and cached per user locale, and
 * sorting, equality and hashing build on that text or on the raw value. Sorting places empty
 * values first, then plain numbers, then date-formatted numbers, then strings and errors. The
 * value and format are read and written through XML tags.
 */
package com.sytalin.core.iapi.view.filter;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.iapi.xml.XMLValueTag;
import com.dornelix.general.core.api.factory.IFactoryRegistry;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.numberformat.LocaleResolver;
import com.dornelix.general.core.api.numberformat.SubxLocale;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.numberformat.ext.NumberFormatExtensionRegistry;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;
import com.dornelix.general.core.internal.numberformat.DateTimeNumberFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * This class wraps a QValue with its corresponding number format.
 */
public class FormattedValue implements QPickFilter.QPickFilterOption, IXMLable {
    protected QValue value;
    /**
     * The constructor casts whatever INumberFormat it receives to a single format; the field may
     * be null, in which case getFormats is empty.
     */
    protected INumberFormat.Single format;

    // Formatted strings, cached per locale
    private final Map<SubxLocale, String> formattedValues = new HashMap<>();

    public FormattedValue() {
        this(null, null);
    }

    public FormattedValue(QValue value, INumberFormat format) {
        this.value = value;
        this.format = (INumberFormat.Single)format;
    }

    @Override
    public String formattedValue() {
        SubxLocale locale = LocaleResolver.forUserSubxLocale();
        String formattedValueForLocale = formattedValues.get(locale);
        if (formattedValueForLocale == null) {
            // Empty cells show a shared localized label, numbers go through the format, and every
            // other value uses its string representation.
            if (value.isEmpty()) {
                formattedValueForLocale = Messages.getString("QPickFilter_EmptyCells");
            } else if (value.isNumber()) {
                formattedValueForLocale = format.format(value);
            } else {
                formattedValueForLocale = value.getStringRepresentation();
            }
            formattedValues.put(locale, formattedValueForLocale);
        }
        return formattedValueForLocale;
    }

    @Override
    public int compareTo(QPickFilter.QPickFilterOption option) {

        if (option instanceof FormattedValue) {
            FormattedValue fv = (FormattedValue) option;

            if (this.getValue().isEmpty()) {
                return compareEmptys(fv);
            } else if (this.getValue().isNumber()) {
                // The date check looks at this option's format: a number with a
                // DateTimeNumberFormat is treated as a date.
                if (this.format instanceof DateTimeNumberFormat) {
                    return compareDates(fv);
                } else {
                    return compareNumbers(fv);
                }
            } else {
                return compareStrings(fv);
            }
        } else {
            // Options of any other class sort after this one.
            return -1;
        }
    }

    public int compareEmptys(FormattedValue fv) {
        return fv.getValue().isEmpty() ? 0 : -1;
    }

    public int compareNumbers(FormattedValue fv) {
        // Numbers sort after empties and before strings, errors and dates. Equal numbers fall back
        // to their text, so 3 shown as "3" comes before 3 shown as "3.0".
        if (fv.getValue().isEmpty()) {
            return 1;
        } else if (fv.getValue().isString() || fv.getValue().isError()) {
            return -1;
        } else if (fv.format instanceof DateTimeNumberFormat) {
            return -1;
        } else if (this.getValue().getNumberValue() < fv.getValue().getNumberValue()) {
            return -1;
        } else if (this.getValue().getNumberValue() > fv.getValue().getNumberValue()) {
            return 1;
        } else {
            return formattedValue().compareTo(fv.formattedValue());
        }
    }

    public int compareDates(FormattedValue fv) {
        if (fv.getValue().isEmpty()) {
            return 1;
        } else if (fv.getValue().isString() || fv.getValue().isError()) {
            return -1;
        } else if (!(fv.format instanceof DateTimeNumberFormat)) {
            return 1;
        } else if (this.getValue().getNumberValue() < fv.getValue().getNumberValue()) {
            return -1;
        } else if (this.getValue().getNumberValue() > fv.getValue().getNumberValue()) {
            return 1;
        } else {
            return formattedValue().compareTo(fv.formattedValue());
        }
    }

    public int compareStrings(FormattedValue fv) {
        if (fv.getValue().isEmpty()) {
            return 1;
        } else if (fv.getValue().isNumber()) {
            return 1;
        } else if (formattedValue().equalsIgnoreCase(fv.formattedValue())) {
            return formattedValue().compareTo(fv.formattedValue());
        } else {
            return formattedValue().compareToIgnoreCase(fv.formattedValue());
        }
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        // Empty values get an EMPTY prefix before their string representation.
        if(value.isEmpty()) {
            b.append("EMPTY");
        }
        b.append(value.getStringRepresentation());

        if(format != null) {
            b.append(" - ").append(format);
        }

        return b.toString();
    }

    @Override
    public int compareWith(QValue otherValue) {
        if (getValue().isEmpty()) {
            return otherValue.isEmpty() ? 0 : -1;
        }  else if (otherValue.isEmpty()) {
            return 1;
        } else if (otherValue.isNumber()) {
            // With a format, the other number is rendered with this option's format and the texts
            // are compared, so under a two-decimal format 3 and 3.001 both read "3.00" and count
            // as equal. Without a format, the raw values are compared.
            if (format != null) {
                return formattedValue().compareTo(format.format(otherValue));
            } else {
                return getValue().compare(otherValue);
            }
        } else {
            return formattedValue().compareTo(otherValue.getStringRepresentation());
        }
    }

    @Override
    public boolean isEqualTo(QValue otherValue) {
        return compareWith(otherValue) == 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }

        FormattedValue other = (FormattedValue) obj;

        // Empty options equal each other whatever their formats; otherwise equality is by
        // formatted text in the current locale, so different values that show the same text are
        // equal.
        if (getValue().isEmpty()) {
            return other.getValue().isEmpty();
        } else if (other.getValue().isEmpty()) {
            return false;
        }

        return other.formattedValue().equals(formattedValue());
    }

    @Override
    public int hashCode() {
        // Hashes the same text that equals compares, and all empties share the empty-cells label,
        // so hash and equality stay consistent.
        return formattedValue().hashCode();
    }

    @Override
    public QValue getValue() {
        return value;
    }

    public INumberFormat getFormat() {
        return format;
    }

    @Override
    public List<INumberFormat.Single> getFormats() {
        if(format == null) {
            return Collections.emptyList();
        } else {
            return Collections.singletonList(format);
        }
    }

    /**
     * Shared tag instances; getXMLTagValue and setXMLTagValue match them by identity, and any
     * other tag raises InvalidTagException.
     */
    private static final XMLTag sValueTag = new XMLValueTag("value");
    private static final XMLTag sFormatTag = XMLObjectTag.createGlobalObjectTag("number-format", (IFactoryRegistry) NumberFormatExtensionRegistry.instance());

    @Override
    public List<XMLTag> getXMLTags() {
        List<XMLTag> list = new ArrayList<>();
        list.add(sValueTag);
        list.add(sFormatTag);
        return list;
    }

    @Override
    public Object getXMLTagValue(XMLTag tag) {
        if (tag == sValueTag) {
            return value;
        } else if (tag == sFormatTag) {
            return format;
        } else {
            throw new InvalidTagException(this, tag);
        }
    }

    @Override
    public void setXMLTagValue(XMLTag tag, Object value) {
        if (tag == sValueTag) {
            this.value = (QValue)value;
        } else if (tag == sFormatTag) {
            // Restored formats must be single formats, matching the field's type.
            this.format = (INumberFormat.Single)value;
        } else {
            throw new InvalidTagException(this, tag);
        }
    }
}
