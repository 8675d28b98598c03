/*
 * Formula function that splits a string on a literal delimiter and returns either all the pieces
 * or one piece chosen by a 1-based index. Each input is checked in turn, and the first failure
 * appends a single #VALUE! error to the result list and returns it.
 */
package com.sytalin.engine.internal.functions;

import com.sytalin.engine.api.QValueFactory;
import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.internal.formula.Function;

import java.util.regex.Pattern;

public class SplitFunction extends Function {
	
	private static FunctionParameterType[] cArgTypes = new FunctionParameterType[] {FunctionParameterType.cValueList, FunctionParameterType.cValueList, FunctionParameterType.cOptionalValue};
	
	private static final String[] argNames =  new String[] {"string", "delimiter", "[index]"}; //$NON-NLS-1$
	
	@Override
	public String getName() {
		return "split"; //$NON-NLS-1$
	}

	@Override
	public String getDescription() {
		return Messages.getString("SplitFunction.functionDescription"); //$NON-NLS-1$
	}

	@Override
	public FunctionParameterType[] getArgumentTypes() {
		return cArgTypes;
	}

	@Override
	public String[] getArgumentNames() {
		return argNames;
	}

	@Override
	public String[] getArgumentDocs() {
		return new String[] { Messages.getString("SplitFunction.stirngArgDesc"),  //$NON-NLS-1$
							  Messages.getString("SplitFunction.delimiterArgDesc"),  //$NON-NLS-1$
							  Messages.getString("SplitFunction.indexArgDesc") }; //$NON-NLS-1$
	}

	@Override
	public QValueList evaluate(QValueList[] valueList, QValueList result) {
		
		// arg 0 is the string to split
		QValueList stringValue = valueList[0];
		// The text must be a string value, so a number here is rejected. The delimiter below, by
		// contrast, accepts any value through its string representation.
		if (stringValue.size() == 0 || !stringValue.getFirstValue().isString()) { 
			result.add(QValueFactory.cInstance.createErrorValue("#VALUE!")); //$NON-NLS-1$
			return result;
		}
		
		// arg 1 is the delimeter for splitting
		QValueList delimiterValue = valueList[1];
		if (delimiterValue.size() == 0) {
			result.add(QValueFactory.cInstance.createErrorValue("#VALUE!")); //$NON-NLS-1$
			return result;
		}
		
		String stringToSplit = stringValue.getFirstValue().getStringValue();
		String delimiter = delimiterValue.getFirstValue().getStringRepresentation();
		
		// Pattern.quote makes the delimiter literal, so "." splits on dots rather than on every
		// character. String.split drops trailing empty pieces but keeps leading ones: "a,b,,"
		// gives a and b, while ",a" gives an empty piece and a.
		String[] splitValues = stringToSplit.split(Pattern.quote(delimiter));
		
		// arg2 is optional - index to keep
		if (valueList.length == 3 && !QValueFactory.cEmptyValue.equals(valueList[2].getSafeFirstValue())) {
			// Reached only when a third argument is present and its first value is not empty. An
			// empty index falls through to returning all pieces.
			QValueList indexValue = valueList[2];
			if (!indexValue.getFirstValue().isNumber() || indexValue.getFirstValue().getNumberValue() < 1) {
				result.add(QValueFactory.cInstance.createErrorValue("#VALUE!")); //$NON-NLS-1$
				return result;
			}
			
			// Fractions truncate toward zero, so 2.7 selects the second piece (array index 1).
			// Values below 1 were already rejected, so 0.5 gives #VALUE!.
			int index = (int)indexValue.getFirstValue().getNumberValue() - 1;
			
			// An index past the last piece is an error: "a,b" split on "," with index 3 yields
			// #VALUE!.
			if (index < splitValues.length) {
				result.add(QValueFactory.cInstance.createStringValue(splitValues[index]));
			} else {
				result.add(QValueFactory.cInstance.createErrorValue("#VALUE!")); //$NON-NLS-1$
			}
		} else {
			for (String chunk : splitValues) {
				result.add(QValueFactory.cInstance.createStringValue(chunk));
			}
		}
		
		return result;
	}

	@Override
	public FunctionParameterType getReturnType() {
		return FunctionParameterType.cValueList;
	}
}
