package com.dornelix.general.core.iapi;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.StyledDocument;

/**
 * Copies the text of a Swing document, with its character and paragraph attributes, into a new
 * document of a given class.
 */
public final class DocumentCloner
{
	private DocumentCloner()
	{
	}

	/**
	 * A new document of the type (made through its no-argument constructor) holding the source's
	 * text and attributes.
	 */
	public static <D extends Document> D clone( final Document source, final Class<D> type )
	{
		try
		{
			final D copy = type.getDeclaredConstructor().newInstance();
			final Element root = source.getDefaultRootElement();
			for( int p = 0; p < root.getElementCount(); p++ )
			{
				final Element paragraph = root.getElement( p );
				for( int l = 0; l < paragraph.getElementCount(); l++ )
				{
					final Element leaf = paragraph.getElement( l );
					// The document's closing newline is already in the new document.
					final int end = Math.min( leaf.getEndOffset(), source.getLength() );
					if( end > leaf.getStartOffset() )
						copy.insertString( copy.getLength(), source.getText( leaf.getStartOffset(), end - leaf.getStartOffset() ), leaf.getAttributes().copyAttributes() );
				}
				if( copy instanceof StyledDocument )
					( (StyledDocument) copy ).setParagraphAttributes( paragraph.getStartOffset(), paragraph.getEndOffset() - paragraph.getStartOffset(), paragraph.getAttributes().copyAttributes(), true );
			}
			return copy;
		}
		catch( final BadLocationException | ReflectiveOperationException e )
		{
			throw new IllegalStateException( "Cannot copy the document into " + type.getName(), e );
		}
	}
}
