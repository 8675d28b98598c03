package com.dornelix.general.core.iapi.file;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A dictionary of the old file format: keys naming strings, numbers, lists and dictionaries,
 * written as <code>{ key = value; ... }</code> with lists as <code>( a, b )</code> and strings
 * bare or in double quotes. The dictionaries of one file share a table of global objects, which
 * are written once and referred to by number.
 */
public class FileDictionary
{
	/**
	 * @return the dictionary the stream holds
	 */
	public static FileDictionary parseFrom( final InputStream in ) throws IOException
	{
		final Parser parser = new Parser( new String( in.readAllBytes(), StandardCharsets.UTF_8 ) );
		final FileDictionary root = new FileDictionary( new Globals() );
		parser.skipSpace();
		parser.expect( '{' );
		parser.readDictionary( root );
		return root;
	}

	private final Map<String,Object> values = new LinkedHashMap<String,Object>();
	private final Globals globals;

	/**
	 * A dictionary of the same file as parent, sharing its global objects.
	 */
	public FileDictionary( final FileDictionary parent )
	{
		this( parent.globals );
	}

	private FileDictionary( final Globals globals )
	{
		this.globals = globals;
	}

	public boolean hasKey( final String key )
	{
		return values.containsKey( key );
	}

	public void put( final String key, final Object value )
	{
		values.put( key, value );
	}

	public String getString( final String key )
	{
		final Object value = values.get( key );
		return value == null ? null : value.toString();
	}

	public Number getNumber( final String key )
	{
		final Object value = values.get( key );
		return value instanceof Number ? (Number) value : value == null ? null : Double.valueOf( value.toString() );
	}

	public int getInt( final String key )
	{
		return getNumber( key ).intValue();
	}

	/**
	 * @return the list under key, empty if there is none
	 */
	@SuppressWarnings( "unchecked" )
	public <T> List<T> getList( final String key )
	{
		final Object value = values.get( key );
		return value instanceof List ? (List<T>) value : new ArrayList<T>();
	}

	public FileDictionary getDictionary( final String key )
	{
		return (FileDictionary) values.get( key );
	}

	/**
	 * Records the object read under the number.
	 */
	public void registerGlobalObject( final Object object, final Number oid )
	{
		globals.byOid.put( Long.valueOf( oid.longValue() ), object );
		globals.byObject.put( object, Long.valueOf( oid.longValue() ) );
	}

	/**
	 * @return the object read under the number, or null
	 */
	public Object globalObjectFromOid( final Number oid )
	{
		return globals.byOid.get( Long.valueOf( oid.longValue() ) );
	}

	/**
	 * @return the number of the object, given one if it has none
	 */
	public Number oidFromGlobalObject( final Object object )
	{
		Long oid = globals.byObject.get( object );
		if (oid == null)
		{
			oid = Long.valueOf( globals.byOid.size() + 1L );
			while (globals.byOid.containsKey( oid ))
				oid = Long.valueOf( oid.longValue() + 1L );
			registerGlobalObject( object, oid );
		}
		return oid;
	}

	private static final class Globals
	{
		final Map<Long,Object> byOid = new HashMap<Long,Object>();
		final Map<Object,Long> byObject = new IdentityHashMap<Object,Long>();
	}

	private static final class Parser
	{
		private final String text;
		private int pos;

		Parser( final String text )
		{
			this.text = text;
		}

		void skipSpace()
		{
			while (pos < text.length())
			{
				if (Character.isWhitespace( text.charAt( pos ) ))
					pos++;
				else if (text.startsWith( "//", pos ))
					pos = text.indexOf( '\n', pos ) < 0 ? text.length() : text.indexOf( '\n', pos );
				else if (text.startsWith( "/*", pos ))
					pos = text.indexOf( "*/", pos ) < 0 ? text.length() : text.indexOf( "*/", pos ) + 2;
				else
					return;
			}
		}

		void expect( final char c ) throws IOException
		{
			skipSpace();
			if (pos >= text.length() || text.charAt( pos ) != c)
				throw new IOException( "Expected '" + c + "' at " + pos );
			pos++;
		}

		private boolean at( final char c )
		{
			skipSpace();
			return pos < text.length() && text.charAt( pos ) == c;
		}

		/**
		 * Reads the entries after '{' up to and with the closing '}'.
		 */
		void readDictionary( final FileDictionary dictionary ) throws IOException
		{
			while (!at( '}' ))
			{
				final Object key = readValue( dictionary );
				expect( '=' );
				dictionary.put( key.toString(), readValue( dictionary ) );
				if (!at( '}' ))
					expect( ';' );
			}
			pos++;
		}

		Object readValue( final FileDictionary owner ) throws IOException
		{
			skipSpace();
			if (pos >= text.length())
				throw new IOException( "Unexpected end of file" );
			final char c = text.charAt( pos );
			if (c == '{')
			{
				pos++;
				final FileDictionary child = new FileDictionary( owner );
				readDictionary( child );
				return child;
			}
			if (c == '(')
			{
				pos++;
				final List<Object> list = new ArrayList<Object>();
				while (!at( ')' ))
				{
					list.add( readValue( owner ) );
					if (!at( ')' ))
						expect( ',' );
				}
				pos++;
				return list;
			}
			if (c == '"')
				return readQuoted();
			final int start = pos;
			while (pos < text.length() && "{}()=;,\"".indexOf( text.charAt( pos ) ) < 0 && !Character.isWhitespace( text.charAt( pos ) ))
				pos++;
			if (start == pos)
				throw new IOException( "Unexpected '" + c + "' at " + pos );
			return text.substring( start, pos );
		}

		private String readQuoted() throws IOException
		{
			final StringBuilder result = new StringBuilder();
			pos++;
			while (pos < text.length() && text.charAt( pos ) != '"')
			{
				char c = text.charAt( pos++ );
				if (c == '\\' && pos < text.length())
				{
					c = text.charAt( pos++ );
					switch (c)
					{
						case 'n':
							c = '\n';
							break;
						case 't':
							c = '\t';
							break;
						case 'r':
							c = '\r';
							break;
						default:
							break;
					}
				}
				result.append( c );
			}
			if (pos >= text.length())
				throw new IOException( "Unterminated string" );
			pos++;
			return result.toString();
		}
	}
}
