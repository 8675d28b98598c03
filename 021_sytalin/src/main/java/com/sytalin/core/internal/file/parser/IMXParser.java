package com.sytalin.core.internal.file.parser;

import com.sytalin.core.internal.file.IMXImporter;
import com.sytalin.engine.iapi.QInternalNode;

import java.io.IOException;
import java.io.Reader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads an IMX model export and builds the model through the importer's steps. The text is a run
 * of tokens (keywords as in {@link IMXParserConstants#tokenImage}, double-quoted strings with
 * backslash escapes, numbers, commas) in this form:
 *
 * <pre>
 * model    := "Model" [STRING] { table } "End" ["Model"]
 * table    := "Table" STRING { "Category" STRING nodes "End" }
 *             [ "Data" { value } "End" ] [ "Formulas" { STRING } "End" ]
 *             { view | skipped } "End" ["Table"]
 * nodes    := { STRING | "Group" STRING nodes "End" [ "Summary" KIND ] }
 * value    := NUMBER | STRING | "NA" | "ERR" | ","   (a comma with no value before it is an empty cell)
 * view     := "View" STRING { "Rows" names "End" | "Columns" names "End" | "Perspective" names "End"
 *             | "Note" STRING | skipped } "End"
 * skipped  := ("Formats" | "Fonts") ... "End"
 * </pre>
 *
 * Data fills the cells with the last category changing fastest. The categories named under
 * "Perspective" go to the page axis.
 */
public class IMXParser extends IMXImporter implements IMXParserConstants
{
	/** Kinds of the tokens that have no constant in IMXParserConstants. */
	private static final int COMMA = 35, ERR = 36, NA = 37, SUMMARY = 27;

	private final Reader in;
	private int next = -2;
	private int line = 1;
	private int kind;
	private String image;

	public IMXParser( final Reader reader )
	{
		in = reader;
	}

	/**
	 * Reads the whole model.
	 */
	public void Model() throws IOException, ParseException
	{
		advance();
		expect( MODEL );
		if( kind == STRING_LITERAL )
			advance();
		beginModel();
		while( kind == TABLE )
			table();
		expect( END );
		if( kind == MODEL )
			advance();
		endModel();
	}

	private void table() throws IOException, ParseException
	{
		advance();
		final String name = string();
		startTable( name );
		startCategories();
		while( kind == CATEGORY )
		{
			advance();
			final String category = string();
			addCategory( category, nodes() );
			expect( END );
		}
		endCategories();
		if( kind == DATA )
		{
			advance();
			data( tableDataConsumer() );
			expect( END );
		}
		if( kind == FORMULAS )
		{
			advance();
			while( kind == STRING_LITERAL )
				addFormula( string() );
			expect( END );
		}
		while( kind == VIEW || kind == FORMATS || kind == FONTS )
		{
			if( kind == VIEW )
				view();
			else
				skipSection();
		}
		expect( END );
		if( kind == TABLE )
			advance();
		endTable( name );
	}

	private List<QInternalNode> nodes() throws IOException, ParseException
	{
		final List<QInternalNode> nodes = new ArrayList<QInternalNode>();
		while( kind == STRING_LITERAL || kind == GROUP )
		{
			if( kind == STRING_LITERAL )
				nodes.add( createItem( string() ) );
			else
			{
				advance();
				final String name = string();
				final List<QInternalNode> children = nodes();
				expect( END );
				if( kind == SUMMARY )
				{
					advance();
					advance(); // the summary kind, which the model works out from its formulas
				}
				nodes.add( createGroup( name, children ) );
			}
		}
		return nodes;
	}

	private void data( final DataConsumer consumer ) throws IOException, ParseException
	{
		boolean valueBeforeComma = false;
		while( kind != END && kind != EOF )
		{
			if( kind == COMMA )
			{
				if( !valueBeforeComma )
					consumer.setEmpty();
				valueBeforeComma = false;
				advance();
				continue;
			}
			if( kind == STRING_LITERAL )
				consumer.setString( string() );
			else if( kind == NA || kind == ERR )
			{
				consumer.setEmpty();
				advance();
			}
			else if( kind >= INTEGER_LITERAL && kind <= FLOATING_POINT_LITERAL )
			{
				consumer.setNumber( image );
				advance();
			}
			else
				throw error( "a value" );
			valueBeforeComma = true;
		}
	}

	private void view() throws IOException, ParseException
	{
		advance();
		final String name = string();
		beginView( name );
		while( kind != END )
		{
			if( kind == ROWS || kind == COLUMNS || kind == PERSPECTIVE )
			{
				final int axis = kind;
				advance();
				for( int index = 0; kind == STRING_LITERAL; index++ )
				{
					final String category = string();
					if( axis == ROWS )
						moveToRows( category, index );
					else if( axis == COLUMNS )
						moveToColumns( category, index );
					else
						moveToPage( category, index );
				}
				expect( END );
			}
			else if( kind == NOTE )
			{
				advance();
				setNote( string() );
			}
			else if( kind == FORMATS || kind == FONTS )
				skipSection();
			else
				throw error( "a view section" );
		}
		advance();
		endView( name );
	}

	/**
	 * Formats and fonts are not imported: their section is passed over up to its "End".
	 */
	private void skipSection() throws IOException, ParseException
	{
		advance();
		while( kind != END )
		{
			if( kind == EOF )
				throw error( "End" );
			advance();
		}
		advance();
	}

	private String string() throws IOException, ParseException
	{
		if( kind != STRING_LITERAL )
			throw error( "a string" );
		final String text = sEscapePattern.matcher( image.substring( 1, image.length() - 1 ) ).replaceAll( "$1" );
		advance();
		return text;
	}

	private void expect( final int expected ) throws IOException, ParseException
	{
		if( kind != expected )
			throw error( tokenImage[expected] );
		advance();
	}

	private ParseException error( final String expected )
	{
		return new ParseException( "Line " + line + ": expected " + expected + " but found " + ( kind == EOF ? "the end" : image ), line );
	}

	private int read() throws IOException
	{
		final int c = next != -2 ? next : in.read();
		next = -2;
		if( c == '\n' )
			line++;
		return c;
	}

	private int peek() throws IOException
	{
		if( next == -2 )
			next = in.read();
		return next;
	}

	/**
	 * Reads the next token into kind and image.
	 */
	private void advance() throws IOException, ParseException
	{
		int c = read();
		while( c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\f' )
			c = read();
		final StringBuilder text = new StringBuilder();
		if( c == -1 )
		{
			kind = EOF;
			image = "";
			return;
		}
		text.append( (char) c );
		if( c == '"' )
		{
			while( true )
			{
				c = read();
				if( c == -1 )
					throw new ParseException( "Line " + line + ": unterminated string", line );
				text.append( (char) c );
				if( c == '\\' )
				{
					final int escaped = read();
					if( escaped != -1 )
						text.append( (char) escaped );
				}
				else if( c == '"' )
					break;
			}
			kind = STRING_LITERAL;
		}
		else if( c == ',' )
			kind = COMMA;
		else if( Character.isLetter( c ) )
		{
			while( Character.isLetterOrDigit( peek() ) )
				text.append( (char) read() );
			kind = keyword( text.toString() );
		}
		else if( Character.isDigit( c ) || c == '-' || c == '+' || c == '.' )
		{
			while( Character.isLetterOrDigit( peek() ) || peek() == '.'
					|| ( ( peek() == '-' || peek() == '+' ) && Character.toLowerCase( text.charAt( text.length() - 1 ) ) == 'e' ) )
				text.append( (char) read() );
			final String number = text.toString();
			if( number.startsWith( "0x" ) || number.startsWith( "0X" ) )
			{
				kind = HEX_LITERAL;
				try
				{
					image = String.valueOf( Long.parseLong( number.substring( 2 ), 16 ) );
				}
				catch( final NumberFormatException e )
				{
					throw new ParseException( "Line " + line + ": not a number: " + number, line );
				}
				return;
			}
			try
			{
				Double.parseDouble( number );
			}
			catch( final NumberFormatException e )
			{
				throw new ParseException( "Line " + line + ": not a number: " + number, line );
			}
			kind = number.indexOf( '.' ) >= 0 || number.toLowerCase().indexOf( 'e' ) >= 0 ? FLOATING_POINT_LITERAL : DECIMAL_LITERAL;
		}
		else
			throw new ParseException( "Line " + line + ": unexpected character " + (char) c, line );
		image = text.toString();
	}

	private int keyword( final String word ) throws ParseException
	{
		final String quoted = '"' + word + '"';
		for( int k = MODEL; k < tokenImage.length; k++ )
		{
			if( tokenImage[k].equals( quoted ) )
				return k;
		}
		throw new ParseException( "Line " + line + ": unknown word " + word, line );
	}
}
