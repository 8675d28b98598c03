/*
 * Implements a spreadsheet-style MATCH that finds where a lookup value sits in a list and returns
 * that position as a 1-based number, or a #N/A error if it is not found. The optional third
 * argument picks the strategy: zero scans for an exact, case-insensitive, wildcard-aware hit; a
 * positive value calls Lookup.binarySearch for ascending data; a negative value calls
 * Lookup.binaryReverseSearch for descending data. When user flags are enabled, the flags of the
 * inputs that were examined are OR-ed into the result.
 */
package com.sytalin.engine.internal.functions;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.internal.formula.Function;
import com.sytalin.engine.internal.value.Value;
import com.sytalin.engine.internal.value.ValueFactory;

public class Match extends Function {

	public static String cDescription = Messages.getString("Match0");
	static final FunctionParameterType[] cArgumentTypes = { FunctionParameterType.cValue, FunctionParameterType.cValueList, FunctionParameterType.cOptionalValue };
	
	@Override
	public String getName() {
		return cName;
	}

	@Override
	public FunctionParameterType getReturnType() {
		return FunctionParameterType.cValue;
	}

	@Override
	public FunctionParameterType[] getArgumentTypes() {
		return cArgumentTypes;
	}

	@Override
	public String getDescription() {
		return cDescription;
	}

	public static String[] argNameArr = { Messages.getString("Match2"), Messages.getString("Match3"), Messages.getString("Match4") };

	@Override
	public String[] getArgumentNames() {
		return argNameArr;
	}

	@Override
	public String getSampleMatrix(){ return "Lookup"; }

	public static String[] argDocArr = { Messages.getString("Match6"), Messages.getString("Match7"), Messages.getString("Match8") };
	
	@Override
	public String[] getArgumentDocs() {
		return argDocArr;
	}


	@Override
	public QValueList evaluate(QValueList[] argumentValues, QValueList result) {

		//short circuit errors
		QValue lookupValue = argumentValues[ 0 ].getFirstValue();
		
		// An error lookup value is returned unchanged, before any search or flag gathering
		// happens.
		if( lookupValue.isError() )
		{
			result.addValue( lookupValue );
			return result;
		}

		boolean flag1 = false;
		boolean flag2 = false;
		
		QValueList lookupArray = argumentValues[ 1 ];
		int matchType = 1;
		// Only a numeric third argument overrides the default of 1, and the int cast truncates it,
		// so both 0.7 and -0.5 become 0 and select the exact search.
		if( argumentValues[ 2 ].size() > 0 && argumentValues[ 2 ].getFirstValue().isNumber() )
			matchType = (int) argumentValues[ 2 ].getFirstValue().getNumberValue();
		
		int index = -1;
		if( matchType == 0 )
			index = matchExact( lookupValue, lookupArray );
		else if( matchType > 0 )
			index = Lookup.binarySearch( lookupArray, lookupValue, 0, lookupArray.size() - 1 );
		else
			index = Lookup.binaryReverseSearch( lookupArray, lookupValue, 0, lookupArray.size() - 1 );
		
		if( Value.cUserFlagsInUse )
		{
			flag1 = lookupValue.getFlag1();
			flag2 = lookupValue.getFlag2();
			
			// Entries up to the found index are scanned, or the whole list when nothing was found;
			// for an empty list the bound is -1, so the loop does not run.
			for( int ct = 0; ct <= (index >= 0 ? index : lookupArray.size() - 1 ) ; ct++ )
			{
				QValue v = lookupArray.getValue( ct );
				flag1 |= v.getFlag1();
				flag2 |= v.getFlag2();
			}
	
			if( argumentValues[ 2 ].size() > 0 && argumentValues[ 2 ].getFirstValue().isNumber() )
			{
				flag1 |= argumentValues[ 2 ].getFirstValue().getFlag1();
				flag2 |= argumentValues[ 2 ].getFirstValue().getFlag2();
			}
		}

		if( index == -1 )
		{
			result.addValue( ValueFactory.instance().createErrorValue( "#N/A", flag1, flag2 ) );
			return result;
		}
		// The 0-based index becomes a 1-based position, so a hit at index 1 yields 2.
		result.addValue( ValueFactory.instance().createNumberValue( index + 1, flag1, flag2 ) );
		return result;
	}
	
	//case-insensitive comparison, with '*' and '?' wildcards in the lookup string
	private boolean isMatch( String lookupString, String string )
	{
		// Callers pass an upper-cased lookup string and the text is upper-cased below, so wildcard
		// matching is also case-insensitive.
		if( lookupString.equalsIgnoreCase( string ) )
			return true;
		
		if( lookupString.indexOf( '*' ) < 0 && lookupString.indexOf( '?' ) < 0 )
			return false;
		
		char[] find = lookupString.toCharArray();
		char[] text = string.toUpperCase().toCharArray();
		
		return TextFunctions.matchCharacters( find, text, 0, 0, false );
		
	}
	
	/**
	 * Returns the first index whose entry has the same type and value; a lookup value that is
	 * neither a number nor a string never matches and gives -1.
	 */
	private int matchExact( QValue what, QValueList list )
	{
		QValue.Type type = what.getType();
		int index = 0;
		if( type == QValue.Type.Number )
		{
			double lookup = what.getNumberValue();
			for( ; index < list.size(); index++ )
			{
				QValue value = list.getValue( index );
				if( value.isNumber() && lookup == value.getNumberValue() )
					return index;
			}
		}
		else if( type == QValue.Type.String )
		{
			String string = what.getStringValue().toUpperCase();
			for( ; index < list.size(); index++ )
			{
				QValue value = list.getValue( index );
				if( value.isString() && isMatch( string, value.getStringValue() ) )
					return index;
			}
		}
		return -1;
	}

	public static final String cName = "match";

	@Override
	public boolean getPropagateFlags() {
		return true;
	}


}
