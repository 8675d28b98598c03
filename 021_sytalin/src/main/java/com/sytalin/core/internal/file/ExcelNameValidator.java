package com.sytalin.core.internal.file;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class ensures that proposed names for categories or models will be legal according to MS Excel
 * naming requirements.
 */
public class ExcelNameValidator
{

	public ExcelNameValidator()
	{
		super();
	}

	/**
	 * Map a name of a category or model into one that is legal according to Excel.
	 * The resulting name can't:
	 * Contain the following characters: \ / ? * [ ] (Backslash, Slash, Question mark, Asterisk, Left bracket, Right bracket)
	 * Exceed 31 characters
	 * Be a name already handed out by this validator
	 *
	 * @param suggestion String Desired name
	 * @return String name that is legal according to MS Excel standards
	 */
	public String makeLegalForExcel( String suggestion )
	{
		String workingCopy = new String( suggestion );

		// chose a legal name or map the illegal one into one
		if ( !isLegalExcelWorksheetName( workingCopy ) )
		{
			// if the length of name > 31, truncate to 31
			//
			if ( workingCopy.length() > 31 )
			{
				workingCopy = workingCopy.substring( 0, 31 );
			}

			// if contains any illegal character replace them as spaces
			//
			if ( hasIllegalCharacters( workingCopy ) )
			{
				workingCopy = replaceIllegalCharacters( workingCopy, ' ' );
			}
		}
		// after the above step, the name may still not be legal,
		// for one thing, it may be identical to an existing one

		int num = 1;
		// Each retry rewrites the previous candidate, keeping its length. "Sales" becomes "Sale1",
		// then "Sale2", and so on to "Sale9", then "Sal10".
		while ( true )
		{
			if ( isLegalExcelWorksheetName( workingCopy ) )
			{
				// Every returned name is remembered, so one instance should serve each set of
				// names that must stay distinct.
				this.namesInUse.add( workingCopy );
				return ( workingCopy );
			}
			else
			{
				// put the number at the end of name, replacing as many trailing characters as it has digits
				//
				workingCopy = appendNumeralToEndOfString( workingCopy, num++ );
			}
			// Gives up after trying numbers up to 9999 and throws.
			if ( num > 9999 )
			{
				break;
			}
		}

		throw new RuntimeException( "unable to legalize name " + suggestion );
	}


	/**
	 * Search through the existing candidate names and determine if suggestion is already in use
	 *
	 * @param suggestion name to vet
	 * @return boolean true if name is taken, false otherwise
	 */
	private boolean nameAlreadyUsed( String suggestion )
	{
		Iterator<String> names = this.namesInUse.iterator();
		while ( names.hasNext() )
		{
			String name = names.next();
			// The comparison is case sensitive, so "Data" and "data" both count as free.
			if ( name.equals( suggestion ) )
			{
				return ( true );
			}
		}
		return ( false );
	}


	/**
	 * for each illegal character, replace it with newChar
	 *
	 * @param name String
	 * @param newChar char
	 * @return the translated string
	 */
	private String replaceIllegalCharacters( String name, char newChar )
	{
		String workingCopy = new String( name );

		workingCopy = workingCopy.replace( '\\', newChar );
		workingCopy = workingCopy.replace( '/', newChar );
		workingCopy = workingCopy.replace( '?', newChar );
		workingCopy = workingCopy.replace( '*', newChar );
		workingCopy = workingCopy.replace( '[', newChar );
		workingCopy = workingCopy.replace( ']', newChar );

		return ( workingCopy );
	}


	/* Given a string, this method determines whether or not the string contains any illegal
	 * characters according to MS Excel standards.  The characters in question are as follows:
	 * Backslash, forward slash, question mark, asterisk, left bracket, right bracket
	 *
	 * @param name Desired name for associated category/model
	 * @return boolean true if the string contains illegal characters, false otherwise
	 */
	private boolean hasIllegalCharacters( String name )
	{
		// Illegal characters \ / ? * [ ]
		//
		if ( name.indexOf( '\\' ) == -1
				&& name.indexOf( '/' ) == -1
				&& name.indexOf( '?' ) == -1
				&& name.indexOf( '*' ) == -1
				&& name.indexOf( '[' ) == -1
				&& name.indexOf( ']' ) == -1 )
		{
			return ( false );
		}

		return ( true );
	}


	/**
	 * This method determines if a given string contains no illegal characters, has
	 * no length > 31 and is not already taken.
	 *
	 * @return True if string contains none of the illegal characters \/?*[] , has length < 32
	 * and is not in use
	 */
	private boolean isLegalExcelWorksheetName( String name )
	{
		// Make sure name is not already taken
		//
		if ( name.length() < 32 && hasIllegalCharacters( name ) == false
				&& nameAlreadyUsed( name ) == false )
		{
			return ( true );
		}
		return ( false );
	}


	/**
	 * This method returns a string with a number at the end of it.  The trailing characters
	 * of the string are replaced by the digits of the number.
	 *
	 * @param baseString String to modify
	 * @param number numeral to be added to end of string
	 * @return String new String object with modification
	 */
	private String appendNumeralToEndOfString( String baseString, int number )
	{
		String numberString = String.valueOf( number );
		// "Budget" with 12 gives "Budg12". A base shorter than the number yields the digits alone,
		// for example "" with 3 gives "3".
		int newStringLength = Math.max( 0, baseString.length() - numberString.length() );
		String newString = baseString.substring( 0, newStringLength );
		return ( newString.concat( numberString ) );
	}


	protected ArrayList<String> namesInUse = new ArrayList<String>();

}
