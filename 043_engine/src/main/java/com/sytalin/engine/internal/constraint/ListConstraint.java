/*
 * Restricts cell input to a list of allowed values, and reads and writes that list and its options
 * through XML tags. Input is parsed into a number or kept as text depending on convertToNumbers,
 * then looked up in a lazily built set. That set holds numbers by numeric value and other values
 * by string form, and clearCaches discards it when the list or number conversion changes. Lists
 * read from the deprecated string-array tag are converted in didReadXML. Their raw strings are
 * kept, so a later text match can switch the whole list to text values.
 */
package com.sytalin.engine.internal.constraint;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.QValueFactory;
import com.sytalin.engine.api.constraint.QListConstraint;
import com.sytalin.engine.iapi.QInternalValueFactory;
import com.sytalin.engine.iapi.xml.XMLValueTag;
import com.dornelix.general.core.api.change.NotifyChange;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;
import com.dornelix.general.core.api.xml.IXMLReadNotify;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.change.BooleanValueChange;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.Converter;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;
import com.dornelix.general.core.iapi.numberformat.InputParser;
import com.dornelix.general.core.iapi.numberformat.NumberFormatTypes;
import com.dornelix.general.core.iapi.numberformat.ParseException;
import com.dornelix.general.core.iapi.value.DateTime;
import com.dornelix.general.core.iapi.xml.XMLBooleanTag;
import com.dornelix.general.core.iapi.xml.XMLListTag;
import com.dornelix.general.core.iapi.xml.XMLStringArrayTag;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class ListConstraint extends AbstractConstraint implements QListConstraint, IXMLReadNotify {
	/**
	 * May stay null after the no-argument constructor; getUnsortedListValues creates it on first
	 * use, but getXMLTagValue returns it as is.
	 */
	protected List<QValue>				values;
	
    protected boolean                   sorted = false;
    protected boolean                   convertToNumbers = true;

    /**
     * Lookup cache for validate, guarded by this object's monitor in getValueSet and clearCaches;
     * null means it must be rebuilt.
     */
    private transient Set<Object>       valueSet;
    /**
     * Raw strings from the deprecated list tag; stays non-null until validate converts the list to
     * text on a match.
     */
    protected transient List<String>    legacyValues;

    /**
     * Sets the fields of a new constraint directly, as it posts no changes before it is used.
     */
    public static class BuilderImpl implements QListConstraint.Builder {
    	private final ListConstraint constraint;

    	public BuilderImpl(Collection<QValue> values) {
    		constraint = new ListConstraint(values);
    	}

    	public BuilderImpl sorted(boolean sorted) {
    		constraint.sorted = sorted;
    		return this;
    	}

    	public BuilderImpl convertToNumbers(boolean convertToNumbers) {
    		constraint.convertToNumbers = convertToNumbers;
    		return this;
    	}

    	public QListConstraint result() {
    		return constraint;
    	}
    }

    public ListConstraint() {
    }

    public ListConstraint(Collection<QValue> values) {
        this.values = new ArrayList<QValue>(values);
    }

    public Collection<QValue> getUnsortedListValues() {
    	if (values == null)
    		values = CollectionUtilities.createArrayList();
    	return values;
    }

    public Collection<QValue> getListValues() {
    	if (sorted) {
    		// Orders by QValue.compare, so values that compare equal collapse into one entry and
    		// the sorted view can be shorter than the stored list; a new set is built on every
    		// call.
    		TreeSet<QValue> set = new TreeSet<QValue>(new Comparator<QValue>() {
				@Override
				public int compare(QValue o1, QValue o2) {
					return o1.compare(o2);
				}
    		});
    		set.addAll(getUnsortedListValues());
    		return set;
    	}
        return getUnsortedListValues();
    }

	public boolean isConvertToNumbers() {
		return convertToNumbers;
	}

	public void setConvertToNumbers(boolean newConvertToNumbers) {
		new BooleanValueChange(convertToNumbers, newConvertToNumbers) {
			protected void set(boolean value){
				convertToNumbers = value;
			}
		}.post();
		clearCaches();
	}

	/**
	 * Numbers go in by numeric value and everything else by its string representation, so number
	 * input is matched by value and text input by its exact string.
	 */
	protected synchronized Set<Object> getValueSet() {
		if (valueSet == null) {
    		valueSet = new HashSet<Object>();
			for (QValue value : getUnsortedListValues()) {
	    		if (value.isNumber())
	    			valueSet.add(value.getNumberValue());
	    		else
	    			valueSet.add(value.getStringRepresentation());
			}
		}
		return valueSet;
	}
	
    /**
     * Turns the number values into the dates they stand for. Validation compares dates by their
     * serial numbers, so the values accepted stay the same.
     */
    public void convertLegacyDates() {
    	// Builds a new list in which each number that is not already a date becomes a date value
    	// made from its serial number; dates and text are kept as they are.
    	List<QValue> converted = new ArrayList<QValue>();
    	for (QValue value : getUnsortedListValues()) {
    		converted.add(value.isNumber() && !value.isDate()
    				? QValueFactory.cInstance.createDateValue(DateTime.createDateTimeFrom(value.getNumberValue()))
    				: value);
    	}
    	values = converted;
    	clearCaches();
    }

    public boolean isSorted() {
        return sorted;
    }

    public void setSorted(boolean newSorted) {
        // Order plays no part in the lookup set, so unlike setConvertToNumbers this setter does
        // not clear the caches.
        new BooleanValueChange(sorted, newSorted) {
            protected void set(boolean value) {
                sorted = value;
            }
        }.post();
    }
    
    public String validate(String inputString) {
    	// Empty text is accepted without any lookup.
    	if (inputString.length() == 0)
    		return null;
    	
    	QValue temp;
    	// With conversion on, the text goes through the value factory's parser, so a parsed number
    	// is looked up by value; otherwise it is looked up as typed.
    	if (convertToNumbers)
    		temp = QInternalValueFactory.cInstance.createByParsing(inputString, null, null);
    	else
    		temp = QValueFactory.cInstance.createStringValue(inputString);
    	
    	return validate(temp);
    }

    protected void clearCaches() {
    	// The reset is posted as a change and takes the same lock as getValueSet, so clearing
    	// cannot interleave with a rebuild.
    	new NotifyChange() {
			@Override
			protected void change() {
				synchronized (ListConstraint.this) {
					valueSet = null;
				}
			}
		}.post();
    }
    
    public String validate(QValue value) {
        if (value.isEmpty())
            return null;

        Collection<Object>	tmp = getValueSet();
        // A number is checked by value first; every value is then checked by string, so a number
        // can also match a text entry with the same representation.
        if (value.isNumber() && tmp.contains(value.getNumberValue()))
    		return null;
    	if (tmp.contains(value.getStringRepresentation()))
    		return null;
    	
    	// A match against the legacy text values switches the list to text values
    	if (legacyValues != null && legacyValues.contains(value.getStringRepresentation())) {
        	Logger.getLogger(getClass().getName()).log(Level.cInfo, "Converting legacy list constraint to all text values"); //$NON-NLS-1$
    		// Rebuilds the list as text values from the legacy strings, drops the cache, nulls
    		// legacyValues so this runs at most once, and turns off number conversion for later
    		// input.
    		values = new ArrayList<QValue>();
    		for (String v : legacyValues)
    			values.add(QValueFactory.cInstance.createStringValue(v)); 
    		clearCaches();
    		legacyValues = null;
    		convertToNumbers = false;
    		return null;
    	}
    	
        return getValidationErrorMessage();
    }

    public String getValidationErrorMessage() {
        return Messages.getString("ListConstraint0");
    }

	@SuppressWarnings("deprecation")
	protected static final XMLTag   sListTag = new XMLStringArrayTag("list").deprecate();

	private static final XMLTag    sValuesTag       = new XMLListTag("valuesList", new XMLValueTag("value"));     //$NON-NLS-1$ //$NON-NLS-2$

	private static final XMLTag    sSortedTag       = new XMLBooleanTag("sort", false);                //$NON-NLS-1$
	
	private static final XMLTag    sParseValuesTag  = new XMLBooleanTag("parseValues");                //$NON-NLS-1$

    @Override
    public List<XMLTag> getXMLTags() {
        List<XMLTag> tags = super.getXMLTags();
        
        tags.add(sListTag);
        tags.add(sSortedTag);
        tags.add(sValuesTag);
        tags.add(sParseValuesTag);
        
        return tags;
    }

    @Override
    public Object getXMLTagValue(XMLTag tag) {
        if (tag == sSortedTag)
        	return sorted;
        else if (tag == sValuesTag)
        	return values;
        else if (tag == sParseValuesTag)
        	return convertToNumbers;
        
        return super.getXMLTagValue(tag);
    }

    @SuppressWarnings("unchecked")
	@Override
	public void setXMLTagValue(XMLTag tag, Object value) {
        if (tag == sListTag) {
        	// A null list or valuesList value leaves the current field unchanged; otherwise the
        	// collection is copied into a new list.
        	if (value != null)
        		legacyValues = new ArrayList<String>((Collection)value);
        } else if (tag == sSortedTag)
            sorted = (Boolean) value;
        else if (tag == sValuesTag) {
        	if (value != null)
        		values = new ArrayList<QValue>((Collection)value);
        } else if (tag == sParseValuesTag)
        	convertToNumbers = (Boolean)value;
        else
            super.setXMLTagValue(tag, value);
    }

    public void willReadXML() {
    }

    public void didReadXML() {
    	// Converting here rather than in setXMLTagValue lets the parseValues setting apply
    	// whichever tag comes first; legacyValues is kept for the text fallback in validate.
    	if (legacyValues != null)
    		values = convertToList(legacyValues, null, convertToNumbers);
    }

    public String getDescription() {
    	String description = getUnsortedListValues().toString();    
        return getName()+":"+description; //$NON-NLS-1$
    }

    public String getType() {
        return "List";
    }

    public String getName() {
        return cListName;
    }

	@Override
	public int hashCode() {
		// 1231 and 1237 are the constants Boolean.hashCode uses; tmp is never null because
		// getUnsortedListValues creates a list.
		Collection<QValue>	tmp = getUnsortedListValues();
    	final int prime = 31;
        int result = 1;
        result = prime * result + (sorted ? 1231 : 1237);
        result = prime * result + (convertToNumbers ? 1231 : 1237);
        result = prime * result + ((tmp == null) ? 0 : tmp.hashCode());
        return result;
    }
    
	@Override
	public boolean equals(Object obj) {
    	// The list comparison is order-sensitive, so two constraints holding the same values in
    	// different orders are unequal even when both are sorted.
    	Collection<QValue> tmp = getUnsortedListValues();
    	if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final ListConstraint other = (ListConstraint) obj;
        if (sorted != other.sorted)
            return false;
        if (convertToNumbers != other.convertToNumbers)
            return false;
        if (tmp == null) {
            if (other.getUnsortedListValues() != null)
                return false;
        } else if (!tmp.equals(other.getUnsortedListValues()))
            return false;
        return true;
    }

    @Override
	public String toString() {
		return Printf.format("{0} : {1}", new Object[]{getName(), getDescription()}); //$NON-NLS-1$
	}

	public static List<QValue> convertToList(Collection<String> in, final XStandardNumberFormat format, final boolean convertToNumber) {
		return CollectionUtilities.convertToList(in, new Converter<String, QValue>() {
			public QValue convert(String value) {
				// Parses only when conversion is on and the format is absent or not a text format;
				// a null parse result or a ParseException falls through to a string value.
				if (convertToNumber && (format == null || format.getType() != NumberFormatTypes.cText))
					try {
						InputParser.NumberFormatPair parsed = InputParser.instance().parse(value, format);
	    				
						if (parsed != null)
							return QValueFactory.cInstance.createNumberValue(parsed.number);
					} catch (ParseException e) {
					}
				
				return QValueFactory.cInstance.createStringValue(value);
			}
		});
	}
}
