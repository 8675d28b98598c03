package com.dornelix.general.core.iapi.xml;

import com.dornelix.general.core.api.xml.XMLContext;
import com.dornelix.general.core.api.xml.XMLDataWriter;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.api.xml.XXMLWriter;

import java.util.Iterator;

/**
 * A sequence of references to global objects written earlier in the document, as comma separated
 * ids; a null item or an object never written leaves its place empty, so positions are kept.
 * Subclasses wrap their value into a collection to write, and on reading wrap(null) gives the
 * collection the items are added to, which unwrap turns back into the value.
 */
public class XMLObjectRefereceArrayTag extends XMLTag
{
	protected final Class<?> valueClass;

	public XMLObjectRefereceArrayTag( final String name, final Class<?> valueClass )
	{
		super( name );
		this.valueClass = valueClass;
		this.reader = new XMLStringReader()
		{
			protected Object parse( final String text )
			{
				final Object collection = wrap( null );
				if( text.trim().isEmpty() )
					return collection;
				final XMLContext context = XMLContext.getCurrentContext();
				for( final String id : text.split( ",", -1 ) )
				{
					final String trimmed = id.trim();
					XMLListTag.addItem( collection, trimmed.isEmpty() ? null : context.getGlobalObject( trimmed ) );
				}
				return collection;
			}
		};
		this.writer = new XMLDataWriter()
		{
			private Object items;

			public void reset( final Object value )
			{
				items = value;
			}

			public Object getValue()
			{
				return items;
			}

			public boolean hasContent()
			{
				return items != null && XMLListTag.size( items ) > 0;
			}

			public void writeContent( final XXMLWriter writer )
			{
				final XMLContext context = XMLContext.getCurrentContext();
				boolean first = true;
				for( final Iterator<?> it = XMLListTag.iterator( items ); it.hasNext(); )
				{
					final Object item = it.next();
					if( !first )
						writer.writeEscapedString( "," );
					first = false;
					final Integer id = item == null ? null : context.getIdForGlobalObject( item );
					if( id != null )
						writer.write( id.intValue() );
				}
			}
		};
	}
}
