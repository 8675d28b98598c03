/*
 * Implements filterbytype, which returns the values of a list whose type matches a type name given
 * as the second argument. The name is lowercased and looked up in a map from names to value types.
 * The list is then scanned once, keeping matching values in order. An error type argument is
 * returned as is, and a non-text or unknown name returns the #TYPE error list.
 */
package com.sytalin.engine.internal.functions;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.internal.formula.Function;
import com.sytalin.engine.internal.value.ValueListFactory;
import com.dornelix.general.core.api.value.XTypedValue.Type;
import com.dornelix.general.core.iapi.util.StringUtilities;
import com.dornelix.general.core.iapi.value.DateTimeConfiguration;

import java.text.MessageFormat;
import java.util.Map;

public class FilterTypeFunction extends Function {
	public static final String DESCRIPTION = Messages.getString("FilterTypeFunction_FunctionDescription");
	private static final FunctionParameterType[] ARG_TYPES = {FunctionParameterType.cValueList, FunctionParameterType.cValue};
	private static final String NAME = "filterbytype";
	private static final String[] ARG_NAMES = {Messages.getString("FilterTypeFunction_ListArgName"),
			Messages.getString("FilterTypeFunction_TypeArgName")};
	/**
	 * Built once at class load, so the quoted type names in this doc reflect the date
	 * configuration at that moment, while evaluate consults availableTypes on every call.
	 */
	private static final String[] ARG_DOCS = {Messages.getString("FilterTypeFunction_ListArgDescription"),
			MessageFormat.format(Messages.getString("FilterTypeFunction_TypeArgDescription"),
					StringUtilities.quotedItems(availableTypes().keySet()))};

	private static final QValueList TYPE_ERROR = ValueListFactory.error("#TYPE");

    /**
     * Builds a new immutable map on each call; date is a recognized name only while
     * DateTimeConfiguration.useDateObject() returns true.
     */
    private static final Map<String, Type> availableTypes() {
    	if (DateTimeConfiguration.useDateObject()) {
			return Map.of(
				"empty", Type.Empty,
				"number", Type.Number,
				"text" , Type.String,
				"error", Type.Error,
				"date", Type.Date
				);
    	}
    	return Map.of(
    				"empty", Type.Empty,
    				"number", Type.Number,
    				"text" , Type.String,
    				"error", Type.Error 
    	);
    }
		
	@Override
	public FunctionParameterType[] getArgumentTypes() {
		return ARG_TYPES;
	}	

	@Override
	public String getDescription() {
		return DESCRIPTION;
	}

	@Override
	public String[] getArgumentDocs() {
		return ARG_DOCS;
	}

	@Override
	public String[] getArgumentNames() {
		return ARG_NAMES;
	}

	@Override
	public String getName() {
		return NAME;
	}	
	
	/**
	 * Returns null when the type argument is usable text; otherwise returns the list that evaluate
	 * should give back directly.
	 */
	protected QValueList errorInTypeArg(QValueList typeArgList) {
		QValue typeArg = typeArgList.getSafeFirstValue();
		if (typeArg.isError()) {
			return ValueListFactory.singleton(typeArg);
		}
		if (!typeArg.isString()) {
			return TYPE_ERROR;
		}
		return null;
	}

	@Override
	public QValueList evaluate(QValueList[] argumentValues, QValueList result) {
		if (result == null) { result = ValueListFactory.instance().createMultipleValueList(); }

		QValueList error = errorInTypeArg(argumentValues[1]);
		if (error != null) { return error; }

		// errorInTypeArg has already confirmed that the first value is a string. Example: Number
		// maps to Type.Number, while numbers is not a key and gives #TYPE.
		Type type = availableTypes().get(argumentValues[1].getFirstValue().getStringValue().toLowerCase()); 
		
		if (type == null) { return TYPE_ERROR; }

		for (QValue v : argumentValues[0]) {
			if (v.getType() == type) {
				result.add(v);
			}
		}
				
		return result;
	}

	@Override
	public FunctionParameterType getReturnType() {
		return FunctionParameterType.cValueList;
	}
}
