/*
 * Edits an integer or decimal number constraint on top of ConditionBuilderPanel's two text fields,
 * plus a not-empty checkbox. getValue1 and getValue2 read the fields into number1/number2 and
 * normalized text value1/value2, returning Java number text for the condition. setField does the
 * reverse when a loaded expression fills a field. getValue wraps the built condition in a
 * QNumberConstraint of the chosen type. getOperand keeps integer operands free of a decimal part.
 */
package com.sytalin.ui.internal.inspector;

import com.sytalin.engine.api.QConditionalExpression;
import com.sytalin.engine.api.constraint.QInputCellConstraint;
import com.sytalin.engine.api.constraint.QInputCellConstraintList;
import com.sytalin.engine.api.constraint.QNotEmptyConstraint;
import com.sytalin.engine.api.constraint.QNumberConstraint;
import com.sytalin.engine.iapi.ConditionalExpression;
import com.sytalin.ui.internal.general.ConditionBuilderPanel;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleInspectorAction;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.widgets.CheckBox;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Arrays;

import javax.swing.JTextField;

public class NumberConstraintPanel extends ConditionBuilderPanel<QInputCellConstraintList>
{
	/**
	 * Compared with cIntegerName and cDecimalName. getValue1/2 treat any type other than integer
	 * as decimal, while setField treats any type other than decimal as integer.
	 */
	String type;
	
	/**
	 * Uses the default locale, so decimal text is read and shown with that locale's separators.
	 */
	DecimalFormat format = (DecimalFormat)DecimalFormat.getInstance();
	/**
	 * Parsed field contents, or null when a field is empty or its text cannot be read as a number.
	 */
	Number number1;
	Number number2;
	
	boolean notEmpty = false;
	
	public NumberConstraintPanel(String type)
    {
		this("", null, type);
    }	
    
	public NumberConstraintPanel(String message, AbstractInspectorAction<QInputCellConstraintList> action, String type)
	{
		super(message, action);
		
		// The component name is the type followed by "ConstraintPanel".
		setName(type + "ConstraintPanel");
		this.type = type;
		update();
	}
    
	protected void initComponents()
	{
		// The superclass adds the condition widgets first, so the not-empty checkbox goes below
		// them.
		super.initComponents();
		
    	add(new CheckBox(wire(new AbstractSimpleInspectorAction<Boolean>(ConstraintPane.cNotEmptyCheckBoxLabel)
    	{
    		@Override
    		public Boolean getValue()
    		{
    			return notEmpty;
    		}

    		@Override
    		public void setValue(Boolean value)
    		{
    			notEmpty = value;
    			NumberConstraintPanel.this.fireAction();
    		}
    	})), "wrap");
	}
	
	public QInputCellConstraintList getValue()
	{
		// The condition comes from the superclass, which builds it from the field values returned
		// by getValue1/getValue2.
		QInputCellConstraint constraint = QNumberConstraint.cFactory.create(type, getConditional());
		if (notEmpty)
			return (QInputCellConstraintList) QInputCellConstraintList.cFactory.create(Arrays.asList(new QInputCellConstraint[] { constraint, (QInputCellConstraint) QNotEmptyConstraint.cFactory.create() }));
		else
			return (QInputCellConstraintList) QInputCellConstraintList.cFactory.create(constraint);
	}

	public void setValue(QInputCellConstraintList value)
	{
		// A null value changes nothing but refreshes the display; the fields and the not-empty
		// flag keep their contents.
		if(value != null)
		{
			QNumberConstraint constraint = (QNumberConstraint) ConstraintPane.getConstraint(value, QNumberConstraint.class);
			if(constraint != null)
				setFields(constraint.getValidationExpression());
    		notEmpty = ConstraintPane.hasNotEmptyConstraint(value);
		}
		update();
	}
	
	@Override
	public void setValueFromField(IWidget<String> widget)
	{
		// Notifies listeners only when the edited condition is valid.
		fireActionIfValid();
	}

    /**
     * Integer type: "42" gives number1 42, value1 "42" and returns "42". Decimal type in an
     * English locale: "1,234.5" gives 1234.5, value1 "1,234.5" and returns "1234.5". Unreadable
     * text returns "".
     */
    public String getValue1()
    {
    	String v1 = field1.getText();
    	if(v1 == null || v1.length() == 0)
    	{
    		value1 = v1;
    		number1 = null;
    	}
    	else
    	{
    		try
    		{
    			if(QNumberConstraint.cIntegerName.equals(type))
    			{
	    			// parseInt accepts only an optional sign and digits, so "4.0" or "1,000" fall
	    			// into the catch and leave number1 null.
	    			number1 = Integer.parseInt(v1);
	    			value1 = Integer.toString(number1.intValue());
    			}
    			else
    			{
    				// DecimalFormat.parse reads the leading number and ignores trailing text, so
    				// "12abc" becomes 12; text with no leading number throws and is caught.
    				number1 = format.parse(v1).doubleValue();
    				value1 = format.format(number1.doubleValue());
    			}
    		}
    		catch(Exception ex)
    		{
    			number1 = null;
    		
    		}
    	}
    	if(number1 == null)
    		return "";
        
    	// Returns Java's locale-independent form (Double.toString), not the display format, so the
    	// condition always gets text such as "1234.5".
    	return QNumberConstraint.cIntegerName.equals(type) ? Integer.toString(number1.intValue()) : Double.toString(number1.doubleValue());
    }

    /**
     * Same steps as getValue1, applied to the second field and its number2/value2 pair.
     */
    public String getValue2()
    {
    	String v2 = field2.getText();
    	if(v2 == null || v2.length() == 0)
    	{
    		value2 = v2;
    		number2 = null;
    	}
    	else
    	{
    		try
    	    {
    			if(QNumberConstraint.cIntegerName.equals(type))
    			{
		    		number2 = Integer.parseInt(v2);
		    		value2 = Integer.toString(number2.intValue());
    			}
    			else
    			{
		    		number2 = format.parse(v2).doubleValue();
		    		value2 = format.format(number2.doubleValue());
    			}
    	    }
	    	catch(Exception ex)
	    	{
	    		number2 = null;
		        
	    	}
    	}
    	if(number2 == null)
    		return "";
    	
    	return QNumberConstraint.cIntegerName.equals(type) ? Integer.toString(number2.intValue()) : Double.toString(number2.doubleValue());
    }
    
    /**
     * We need to override this because we need to parse and store the text as a number
     */
    protected void setField(JTextField field, String string)
    {
		// Expects Java number text and reformats it for display: decimal "1234.5" shows as
		// "1,234.5" in an English locale, and unparseable text leaves the field empty with a null
		// number.
		Number number = null;
    	if(string != null && string.length() != 0)
    	{
    		if(QNumberConstraint.cDecimalName.equals(type))
    		{
		    	try
		    	{
		    		number = Double.parseDouble(string);
			        string = format.format(number);
		    	}
		    	catch(NumberFormatException ex)
		    	{
		    		number = null;
		    		string = "";
		    	}
    		}
    		else
    		{
		    	try
		    	{
		    		number = Integer.parseInt(string);
			        string = Integer.toString(number.intValue());
		    	}
		    	catch(NumberFormatException ex)
		    	{
		    		number = null;
		    		string = "";
		    	}
		    }
    	}
    	else
    	{
    		// Empty or null text is handed to the superclass; the number then stays null and the
    		// field still receives the text below.
    		super.setField(field, string);
    	}
    	
    	// Any field other than field1 is treated as the second field.
    	if(field == field1)
    	{
    		number1 = number;
			value1 = string;
    	}
    	else
    	{
			number2 = number;
			value2 = string;
    	}
    	
    	field.setText(string);
    }

    protected String getOperand(QConditionalExpression term)
    {
		//The operand value for ints must be formated as just the int
		//(that is, no decimal point), even if it is stored internally as a Double
    	if(QNumberConstraint.cIntegerName.equals(type))
    	{
			// Integer-only parsing stops at the decimal separator, so "12.0" parses to 12 with the
			// position at 2, which is shorter than the text, and the operand becomes "12". Text
			// with no leading digits leaves the position at 0 and yields "".
			NumberFormat format = DecimalFormat.getInstance();
			format.setParseIntegerOnly(true);
			ParsePosition pos = new ParsePosition(0);
			
			String v1 = ((ConditionalExpression.SimpleConditionalTerm)term).getReferenceValue().getStringRepresentation();
			Number number = format.parse(v1, pos);
			if (pos.getIndex() < v1.length())
			{
				if (pos.getIndex() >= 0)
					v1 = v1.substring(0, pos.getIndex());
			}
			else
				v1 = number.toString();
			
			return v1;
    	}

    	// Decimal operands keep the superclass formatting.
    	return (String) super.getOperand(term);
    }
    
}
