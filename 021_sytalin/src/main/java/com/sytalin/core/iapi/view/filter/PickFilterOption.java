/*
 * Pick-filter option that wraps one value with any number of formats and builds a display string
 * from them. The display string is computed lazily and cached, and the cache is cleared whenever a
 * format is added or type marking is switched. Sorting compares values first and falls back to the
 * display text. Equality needs both the same value and the same format list, while isEqualTo and
 * compareWith look only at the value.
 */
package com.sytalin.core.iapi.view.filter;

import com.sytalin.engine.api.QValue;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.numberformat.LocaleResolver;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * A wrapper around a QValue that provides a custom comparator, equality
 * and hash code functions, and special rendering of the value for showing in a UI.
 *
 * Display strings show the value formatted with each associated format; if the
 * default formatted value differs, it is appended in parentheses.
 */
public class PickFilterOption implements QPickFilter.QPickFilterOption {

    protected QValue value;

    /**
     * addFormat keeps this list free of duplicates; the list constructor copies its argument as
     * given.
     */
    private List<INumberFormat.Single> formats = new ArrayList<>();

    /**
     * When true, string values are shown in quotes and errors are followed by an error label.
     */
    private boolean needsTypeInfo;
    /**
     * Null means the display string must be rebuilt; addFormat and setNeedsTypeInfo reset it.
     */
    private String displayStringCache = null;

    public PickFilterOption(QValue cell) {
        this(cell, (INumberFormat.Single)null);
    }

    public PickFilterOption(QValue value, INumberFormat.Single format) {
        this.value = value;

        if (format != null) {
            addFormat(format);
        }
    }

    public PickFilterOption(QValue value, List<INumberFormat.Single> formats) {
        this.value = value;
        this.formats = new ArrayList<>(formats);
    }

    public void addFormat(INumberFormat.Single format) {
        if (formats == null) {
            formats = new ArrayList<>();
        }
        if (!formats.contains(format)) {
            formats.add(format);
        }
        displayStringCache = null;
    }

    /**
     * Sets whether the display string marks the value type: strings are shown in quotes
     * and errors are followed by an error label.
     */
    public void setNeedsTypeInfo(boolean needs) {
        needsTypeInfo = needs;
        displayStringCache = null;
    }

    /**
     * Return the display string for the option.
     */
    public String getDisplayString() {
        if (displayStringCache == null) {

            if (value.isEmpty()) {
                displayStringCache = Messages.getString("QPickFilter_EmptyCells");

            } else {

                StringBuilder b = new StringBuilder();

                if (value.isString()) {
                    if(needsTypeInfo) {
                        b.append('\"').append(value.getStringRepresentation()).append('\"');
                    } else {
                        b.append(value.getStringRepresentation());
                    }

                    displayStringCache = b.toString();

                } else if (value.isError()) {

                    b.append(value.getStringRepresentation());
                    if(needsTypeInfo) {
                        b.append(" (").append(Messages.getString("PickFilterOption.Error")).append(")");
                    }

                    displayStringCache = b.toString();

                } else {
                    // Number value - default format, used to decide whether
                    // both the formatted and the default value are shown
                    String initialValue;

                    // For dates with formats, the first format's text is the reference. That text
                    // is always in the set below, so dates never get a default in parentheses.
                    // Other numbers use the user's default number format.
                    if (value.isDate() && formats != null && !formats.isEmpty()) {
                        initialValue = formats.get(0).format(value);
                    } else {
                        initialValue = XStandardNumberFormat.cFactory.getDefaultFormat(LocaleResolver.forUser()).format(value);
                    }

                    if (formats != null && !formats.isEmpty()) {
                        // Formats that produce the same text collapse into one entry, and entries
                        // are sorted as strings and joined by commas. For 0.5 shown as "50%" and
                        // "0.50", with a default rendering of "0.5", the result is "0.50, 50%
                        // (0.5)".
                        Set<String> set = formats.stream().map(f -> f.format(value)).collect(Collectors.toSet());
                        b.append(set.stream().sorted().collect(Collectors.joining(", ")));

                        if (!set.contains(initialValue)) {
                            b.append(" (").append(initialValue).append(")");
                        }
                    } else {
                        b.append(initialValue);
                    }

                    displayStringCache = b.toString();
                }
            }
        }
        return displayStringCache;
    }

    @Override
    public boolean isEqualTo(QValue otherValue) {
        return value.equals(otherValue);
    }

    @Override
    public int hashCode() {
        // Hashes only the value; equals also requires equal formats, so equal options always hash
        // alike.
        return Objects.hash(value);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        PickFilterOption other = (PickFilterOption) obj;

        // Check the format and QValue equality
        return Objects.equals(formats, other.formats) && Objects.equals(value, other.value);
    }

    @Override
    public int compareTo(QPickFilter.QPickFilterOption o) {

        if (o instanceof PickFilterOption) {
            PickFilterOption otherOption = (PickFilterOption) o;

            int cmp;

            // Empty, number and date values compare by value. Ties are broken by display string,
            // ignoring case unless the two strings differ only in case.
            switch (value.getType()) {
                case Number:
                case Date:
                case Empty:
                    cmp = value.compare(otherOption.getValue());
                    if (cmp == 0) {
                        // equal values: sort by the display strings
                        if (getDisplayString().equalsIgnoreCase(otherOption.getDisplayString())) {
                            cmp = getDisplayString().compareTo(otherOption.getDisplayString());

                        } else {
                            cmp = getDisplayString().compareToIgnoreCase(otherOption.getDisplayString());
                        }
                    }
                    break;

                case String:
                case Error:
                    // Strings and errors compare with each other by raw string representation,
                    // case-insensitively with a case-sensitive tiebreak, so "ABC" comes before
                    // "abc". Against other types, the value's own compareTo decides.
                    if (otherOption.getValue().isString() || otherOption.getValue().isError()) {

                        String myString = value.getStringRepresentation();
                        String otherString = otherOption.getValue().getStringRepresentation();

                        if (myString.equalsIgnoreCase(otherString)) {
                            cmp = myString.compareTo(otherString);

                        } else {
                            cmp = myString.compareToIgnoreCase(otherString);
                        }

                    } else {
                        cmp = value.compareTo(otherOption.getValue());
                    }
                    break;

                default:
                    // Any other value type sorts after the option it is compared with.
                    cmp = 1;
                    break;
            }

            return cmp;
        }

        // Options of another class also sort after this one.
        return 1;
    }

    @Override
    public int compareWith(QValue value) {
        // Ignores formats and compares the raw values.
        return this.value.compare(value);
    }

    @Override
    public String formattedValue() {
        return getDisplayString();
    }

    @Override
    public QValue getValue() {
        return value;
    }

    @Override
    public List<INumberFormat.Single> getFormats() {
        return formats;
    }

    @Override
    public String toString() {
        return getDisplayString();
    }

}
