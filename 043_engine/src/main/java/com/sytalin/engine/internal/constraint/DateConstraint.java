/*
 * Checks that typed input parses as a date or time and that its numeric value satisfies an
 * optional conditional expression. Text input goes through the shared date parser and then the
 * numeric check; with no expression, any parsed value passes. Error messages show the expression's
 * bounds formatted as dates in the default locale.
 */
package com.sytalin.engine.internal.constraint;

import com.sytalin.engine.api.QConditionalExpression;
import com.sytalin.engine.iapi.ConditionalExpression;
import com.sytalin.engine.iapi.QInternalValueFactory;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.numberformat.DateFormatParser;
import com.dornelix.general.core.iapi.numberformat.InputParser;
import com.dornelix.general.core.iapi.numberformat.NumberFormatManager;

import java.util.Locale;

public class DateConstraint extends NumberConstraint {

    private static final DateFormatParser sParser = new DateFormatParser();

	/**
	 * Cached rendering of the validator for messages, built on first request.
	 */
	private String validationString;
	
    public DateConstraint() {
        this(null);
    }

    public DateConstraint(QConditionalExpression range) {
        super();
        this.validator = range;
    }

    @Override
    public String validate(String inputString) {
    	InputParser.NumberFormatPair result = sParser.parseDateTime(inputString);
    	// Unparseable text fails with the standard message rather than null.
    	if (result != null)
    		return validate(result.number);
    	else
	        return getValidationErrorMessage();
    }

	private XStandardNumberFormat getDateFormat() {
		return NumberFormatManager.getInstance().getDefaultDateFormat(Locale.getDefault());
	}

    @Override
    public String validate(double number) {
        if (validator == null)
            return null;
        if (validator.evaluate(QInternalValueFactory.cInstance.createNumberValue(number)))
            return null;
        
        return getValidationErrorMessage();
    }

    private String getValidationString() {
    	if (validationString == null) {
        	StringBuffer buffer = new StringBuffer();
        	// A binary term with two simple sides renders as left operator, left date, joining
        	// operator, right operator, right date. Any other binary term falls back to the
        	// validator's own text, which is returned without being cached.
        	if (validator instanceof ConditionalExpression.BinaryTerm) {
        		QConditionalExpression lh = ((ConditionalExpression.BinaryTerm) validator).getLHTerm();
        		QConditionalExpression rh = ((ConditionalExpression.BinaryTerm) validator).getRHTerm();

        		if (lh instanceof ConditionalExpression.SimpleConditionalTerm
    				&& rh instanceof ConditionalExpression.SimpleConditionalTerm) {
	        		String value1 = getDateFormat().format(((ConditionalExpression.SimpleConditionalTerm) lh).getReferenceValue().getNumberValue());
	        		String value2 = getDateFormat().format(((ConditionalExpression.SimpleConditionalTerm) rh).getReferenceValue().getNumberValue());
	        		buffer.append(lh.getOperator()).append(' ');
	        		buffer.append(value1).append(' ');
	        		buffer.append(validator.getOperator()).append(' ');
	        		buffer.append(rh.getOperator()).append(' ');
	        		buffer.append(value2);
        		} else 
        			return validator.toString();
        	} else if (validator instanceof ConditionalExpression.SimpleConditionalTerm) {
        		String value1 = getDateFormat().format(((ConditionalExpression.SimpleConditionalTerm) validator).getReferenceValue().getNumberValue());
        		buffer.append(validator.getOperator()).append(' ');
        		buffer.append(value1);
        	}
        	validationString = buffer.toString();
    	}
    	return validationString;
    }

    @Override
    public String getValidationErrorMessage() {
        // With a validator, the message embeds the rendered bounds; without one, a fixed message
        // is used.
        return (validator != null) ? Printf.format(Messages.getString("DateConstraint1"), //$NON-NLS-1$
                new Object[] { getValidationString() }) : Messages.getString("DateConstraint0"); //$NON-NLS-1$
    }

    @Override
    public String getType() {
        return "Date"; //$NON-NLS-1$
    }

    @Override
    public String getName() {
        return cDateName;
    }

}
