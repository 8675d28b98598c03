/*
 * Constraint for yes/no cells. It rejects empty input, accepts integer text and the configured
 * true and false labels, and convert maps matching strings to the shared true and false values.
 * setDisplayType fills both labels for the preset types, while the label setters work only when
 * the type is CUSTOM. Every setting is also stored through its own XML tag and takes part in
 * equals and hashCode.
 */
package com.sytalin.engine.internal.constraint;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.QValueFactory;
import com.sytalin.engine.api.constraint.QBooleanConstraint;
import com.sytalin.engine.internal.value.ValueFactory;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.api.xml.XMLTagFactory;
import com.dornelix.general.core.iapi.util.StringUtilities;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class BooleanConstraint extends AbstractConstraint implements QBooleanConstraint {

    /**
     * A new constraint starts as a checkbox with the TRUE and FALSE constants as labels, the box
     * shown and a default of false.
     */
    private DisplayType displayType = DisplayType.CHECKBOX;
    private String trueOptionString = TRUE;
    private String falseOptionString = FALSE;
    private boolean showBox = true;
    private boolean defaultValue = false;

    @Override
    public String validate(QValue value) {

        // Unlike the list constraints, an empty value is an error here.
        if (value.isEmpty())
            return Messages.getString("BooleanConstraint.NoEmptyMsg");
        
        // Only number values pass; a string value is rejected here even if it matches a label.
        return (value.isNumber() ? null : Messages.getString("BooleanConstraint.ValidationErrorMsg1"));
    }

    @Override
    public String validate(String inputString) {

        if (StringUtilities.isNullorEmpty(inputString))
            return Messages.getString("NotEmptyConstraint_ValidationMsg");

        try {
            // Any text Integer.parseInt accepts passes, for example "2" or "-5", not just "0" and
            // "1".
            Integer.parseInt(inputString);
        } catch (NumberFormatException e) {
            return checkStringValues(inputString);
        }
        return null;
    }
    
    private String checkStringValues(String s) {
    	// Labels are compared ignoring case, so with YES_NO presets "yes" matches the YES label.
    	if ((s != null && trueOptionString.equalsIgnoreCase(s))
                || falseOptionString.equalsIgnoreCase(s))
            return null;
    	// For TRUE_FALSE and YES_NO the plain English words are accepted even when the stored
    	// labels differ, for example labels loaded through XML.
    	switch (displayType) {
		case ONE_ZERO:
		case CHECKBOX:
		case CUSTOM:
			break;
		case TRUE_FALSE:
			if ("TRUE".equalsIgnoreCase(s) || "FALSE".equalsIgnoreCase(s))
				return null;
			break;
		case YES_NO:
			if ("YES".equalsIgnoreCase(s) || "NO".equalsIgnoreCase(s))
				return null;
			break;
		default:
			break;
    	}
        return Messages.getString("BooleanConstraint.ValidationErrorMsg2");    
    }

    @Override
    public String getType() {
        return "Boolean";
    }

    @Override
    public String getName() {
        return cName;
    }

    @Override
    public String getDescription() {
        return Messages.getString("BooleanConstraint.Description");
    }

    @Override
    public DisplayType getDisplayType() {
        return displayType;
    }

    @Override
    public void setDisplayType(DisplayType display) {
        this.displayType = display;
        // Preset types overwrite both labels; CHECKBOX and CUSTOM keep the current ones, so
        // switching to CUSTOM starts from the previous labels.
        switch (displayType) {
        case ONE_ZERO:
            trueOptionString = "1";
            falseOptionString = "0";
            break;
        case TRUE_FALSE:
            trueOptionString = TRUE;
            falseOptionString = FALSE;
            break;

        case YES_NO:
            trueOptionString = YES;
            falseOptionString = NO;
            break;
        case CHECKBOX:
        case CUSTOM:
        default:
            break;
        }
    }
    
    @Override
    public String getTrueText() {
        return trueOptionString;
    }
    
    @Override
    public void setTrueText(String trueOptionString) {
        // Both label setters throw IllegalStateException unless the type is CUSTOM, so call
        // setDisplayType(CUSTOM) first.
        if (displayType != QBooleanConstraint.DisplayType.CUSTOM)
            throw new IllegalStateException("Cannot set true text when display type is other than custom.");

        this.trueOptionString = trueOptionString;
    }
    
    @Override
    public String getFalseText() {
        return falseOptionString;
    }

    @Override
    public void setFalseText(String falseOptionString) {
        if (displayType != QBooleanConstraint.DisplayType.CUSTOM)
            throw new IllegalStateException("Cannot set true text when display type is other than custom.");

        this.falseOptionString = falseOptionString;
    }

    @Override
    public void setAlwaysShowBox(boolean showBox) {
        this.showBox = showBox;
    }

    @Override
    public boolean isAlwaysShowBox() {
        return showBox;
    }
    
    @Override
    public void setDefaultValue(boolean value) {
    	defaultValue = value;
    }
    
    @Override
    public boolean getDefaultValue() {
    	return defaultValue;
    }

    @Override
    public QValue getDefaultQValue() {
    	return defaultValue ? QValueFactory.cTrueValue : QValueFactory.cFalseValue; 
    }
    
	@Override
	public QValue convert(QValue value) {
		// Non-string values come back unchanged.
		if (!value.isString())
			return value;
		
		// The input is uppercased and compared with TRUE, YES, "1" and the uppercased true label;
		// "yes", "Yes" and "YES" all match alike. The true list is checked first, so text found in
		// both lists converts to true.
		if (Arrays.asList(TRUE, YES, "1", trueOptionString.toUpperCase()).contains(value.getStringValue().toUpperCase()))
			return ValueFactory.cTrueValue;

		if (Arrays.asList(FALSE, NO, "0", falseOptionString.toUpperCase()).contains(value.getStringValue().toUpperCase()))
			return ValueFactory.cFalseValue;
		
		// Strings matching neither list, such as "maybe", are returned as they are.
		return value;
	}

    private static final XMLTag cDisplayTag = XMLTagFactory.createEnumTag("display", DisplayType.class);
    private static final XMLTag cTrueTag = XMLTagFactory.createStringTag("true-option");
    private static final XMLTag cFalseTag = XMLTagFactory.createStringTag("false-option");
    private static final XMLTag cShowBoxTag = XMLTagFactory.createBooleanTag("show-box");
    private static final XMLTag cDefaultValueTag = XMLTagFactory.createBooleanTag("default-value");

    @Override
    public List<XMLTag> getXMLTags() {
        List<XMLTag> tags = super.getXMLTags();
        tags.add(cDisplayTag);
        tags.add(cTrueTag);
        tags.add(cFalseTag);
        tags.add(cShowBoxTag);
        tags.add(cDefaultValueTag);
        return tags;
    }

	@Override
	public Object getXMLTagValue(XMLTag tag) throws InvalidTagException {
		if (tag == cDisplayTag)
			return displayType;
		else if (tag == cTrueTag)
			return this.trueOptionString;
		else if (tag == cFalseTag)
			return this.falseOptionString;
		else if (tag == cShowBoxTag)
		    return this.showBox;
		else if (tag == cDefaultValueTag)
			return this.defaultValue;
		else
			return super.getXMLTagValue(tag);
	}

	@Override
	public void setXMLTagValue(XMLTag tag, Object value) throws InvalidTagException {
		// Loading from XML sets fields directly, so no CUSTOM check applies and stored labels are
		// kept even for a preset display type.
		if (tag == cDisplayTag)
			this.displayType = (DisplayType) value;
		else if (tag == cTrueTag)
			this.trueOptionString = (String) value;
		else if (tag == cFalseTag)
			this.falseOptionString = (String) value;
		else if (tag == cShowBoxTag)
		    this.showBox = (Boolean) value;
		else if (tag == cDefaultValueTag)
			this.defaultValue = (Boolean) value;
		else
			super.setXMLTagValue(tag, value);
	}

	@Override
	public int hashCode() {
		// Hashes the same five fields that equals compares.
		return Objects.hash(displayType, falseOptionString, trueOptionString, showBox, defaultValue);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		BooleanConstraint other = (BooleanConstraint) obj;
		return displayType == other.displayType && showBox == other.showBox && defaultValue == other.defaultValue 
				&& Objects.equals(falseOptionString, other.falseOptionString)
				&& Objects.equals(trueOptionString, other.trueOptionString);
	}

}
