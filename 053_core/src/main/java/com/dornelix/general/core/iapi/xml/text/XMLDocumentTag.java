/*
 * Writes a Swing StyledDocument as XML and reads it back. Writing walks the default root element:
 * DocumentWriter writes one "p" tag per child element, RunsWriter writes each run's text under
 * that paragraph, and RunTag turns the run's character attributes into XML attributes. Reading
 * goes the other way: DocumentReader creates a fresh SubxStyledDocument, and each "p" child gets a
 * ParagraphReader. That reader appends a newline between paragraphs, then appends each run's text
 * with the style its RunReader built, and finally applies the paragraph's alignment. Children with
 * other names get no reader.
 */
package com.dornelix.general.core.iapi.xml.text;

import com.dornelix.general.core.api.document.SubxStyledDocument;
import com.dornelix.general.core.api.xml.XMLDataReader;
import com.dornelix.general.core.api.xml.XMLDataWriter;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.api.xml.XXMLWriter;
import com.dornelix.general.core.iapi.xml.XMLException;
import com.dornelix.general.core.iapi.xml.XMLStringReader;
import com.dornelix.general.core.iapi.xml.XMLStringWriter;

import java.awt.Color;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * A styled document value: one "p" element per paragraph, with its alignment, holding one "run"
 * element per stretch of text with its font, style and colors. It reads back as a
 * SubxStyledDocument; an empty document is not written.
 */
public class XMLDocumentTag extends XMLTag
{
	private static final String cParagraph = "p";
	private static final String cRun = "run";

	public XMLDocumentTag( final String name )
	{
		super( name, new DocumentReader(), new DocumentWriter() );
	}

	private static class DocumentWriter extends XMLDataWriter
	{
		private StyledDocument document;

		public void reset( final Object value )
		{
			document = (StyledDocument) value;
		}

		public Object getValue()
		{
			return document;
		}

		public boolean hasContent()
		{
			// A null or zero-length document has no content, so none of its paragraphs are
			// written.
			return document != null && document.getLength() > 0;
		}

		public void writeContent( final XXMLWriter writer )
		{
			final Element root = document.getDefaultRootElement();
			for( int p = 0; p < root.getElementCount(); p++ )
			{
				final Element paragraph = root.getElement( p );
				// The paragraph tag has no reader because it is used only for writing; the
				// RunsWriter built for it already holds the document and the element, so its reset
				// ignores the value passed in.
				final XMLTag paragraphTag = new XMLTag( cParagraph, null, new RunsWriter( document, paragraph ) );
				writer.writeTag( paragraphTag, paragraph );
			}
		}
	}

	/**
	 * Writes the runs of one paragraph, without its closing newline.
	 */
	private static class RunsWriter extends XMLDataWriter
	{
		private final StyledDocument document;
		private final Element paragraph;

		RunsWriter( final StyledDocument document, final Element paragraph )
		{
			this.document = document;
			this.paragraph = paragraph;
		}

		public void reset( final Object value )
		{
		}

		public Object getValue()
		{
			return paragraph;
		}

		public boolean hasContent()
		{
			return true;
		}

		public Map<String,Object> getAttributes()
		{
			final Map<String,Object> attributes = new HashMap<String,Object>();
			// isDefined looks only at attributes set on the paragraph itself, so an inherited
			// alignment is not written. The value is the StyleConstants int code, which
			// ParagraphReader.begin reads back with Integer.parseInt.
			if( paragraph.getAttributes().isDefined( StyleConstants.Alignment ) )
				attributes.put( "align", StyleConstants.getAlignment( paragraph.getAttributes() ) );
			return attributes;
		}

		public void writeContent( final XXMLWriter writer )
		{
			for( int r = 0; r < paragraph.getElementCount(); r++ )
			{
				final Element run = paragraph.getElement( r );
				// The last element of a Swing document ends one past getLength(), at the
				// document's implied final newline, so the end is clamped. For example, in "ab"
				// (length 2) the last run ends at 3, the end is clamped to 2, and the text read is
				// "ab".
				final int end = Math.min( run.getEndOffset(), document.getLength() );
				String text;
				try
				{
					text = document.getText( run.getStartOffset(), Math.max( 0, end - run.getStartOffset() ) );
				}
				catch( final BadLocationException e )
				{
					throw new XMLException( "Cannot read the document", e );
				}
				// The paragraph's newline is dropped because the reader inserts its own separator
				// between paragraphs. Runs left empty are skipped, so an empty paragraph is
				// written as a "p" with no runs.
				if( r == paragraph.getElementCount() - 1 && text.endsWith( "\n" ) )
					text = text.substring( 0, text.length() - 1 );
				if( !text.isEmpty() )
					writer.writeTag( new RunTag( run.getAttributes() ), text );
			}
		}
	}

	/**
	 * A run's text, with the character attributes of the run as attributes; its font family, size
	 * and color as they resolve through its paragraph to the document's default style (where a
	 * text pane keeps its own font and color).
	 */
	private static class RunTag extends XMLTag
	{
		RunTag( final AttributeSet style )
		{
			super( cRun, null, new XMLStringWriter()
			{
				public Map<String,Object> getAttributes()
				{
					final Map<String,Object> attributes = new HashMap<String,Object>();
					// getAttribute resolves through the style's parents, so inherited families,
					// sizes and colors are written. Background uses isDefined, so only a
					// background set on the run itself is written.
					if( style.getAttribute( StyleConstants.FontFamily ) != null )
						attributes.put( "family", StyleConstants.getFontFamily( style ) );
					if( style.getAttribute( StyleConstants.FontSize ) != null )
						attributes.put( "size", StyleConstants.getFontSize( style ) );
					if( StyleConstants.isBold( style ) )
						attributes.put( "bold", Boolean.TRUE );
					if( StyleConstants.isItalic( style ) )
						attributes.put( "italic", Boolean.TRUE );
					if( StyleConstants.isUnderline( style ) )
						attributes.put( "underline", Boolean.TRUE );
					if( StyleConstants.isStrikeThrough( style ) )
						attributes.put( "strike", Boolean.TRUE );
					if( style.getAttribute( StyleConstants.Foreground ) != null )
						attributes.put( "color", color( StyleConstants.getForeground( style ) ) );
					if( style.isDefined( StyleConstants.Background ) )
						attributes.put( "background", color( StyleConstants.getBackground( style ) ) );
					return attributes;
				}
			} );
		}

		private static String color( final Color color )
		{
			// getRGB includes the alpha byte, so opaque red becomes "ffff0000". That value is too
			// large for an int, which is why the reader parses it as a long.
			return Integer.toHexString( color.getRGB() );
		}
	}

	private static class DocumentReader extends XMLDataReader
	{
		private SubxStyledDocument document;
		private int paragraphs;

		public void reset()
		{
			// Only the document is cleared here; begin creates a new one and sets the paragraph
			// count back to zero.
			document = null;
		}

		public void begin( final Hashtable<String,Object> attributes )
		{
			document = new SubxStyledDocument();
			paragraphs = 0;
		}

		public XMLDataReader beginChildTag( final String name, final Hashtable<String,Object> attributes )
		{
			if( !cParagraph.equals( name ) )
				return null;
			final ParagraphReader reader = new ParagraphReader( document );
			// The first paragraph gets following = false and each later one gets true. So n
			// paragraphs get n-1 newline separators.
			reader.following = paragraphs++ > 0;
			return reader;
		}

		public Object getValue()
		{
			return document;
		}
	}

	private static class ParagraphReader extends XMLDataReader
	{
		private final SubxStyledDocument document;
		private final SimpleAttributeSet style = new SimpleAttributeSet();
		private int start;
		boolean following;

		ParagraphReader( final SubxStyledDocument document )
		{
			this.document = document;
		}

		public void begin( final Hashtable<String,Object> attributes )
		{
			// The separator goes in before start is recorded, so the newline ends the previous
			// paragraph and this paragraph's alignment does not reach back into it.
			if( following )
				insert( "\n", null );
			start = document.getLength();
			final Object align = attributes.get( "align" );
			if( align != null )
				StyleConstants.setAlignment( style, Integer.parseInt( align.toString() ) );
		}

		public XMLDataReader beginChildTag( final String name, final Hashtable<String,Object> attributes )
		{
			return cRun.equals( name ) ? new RunReader( attributes ) : null;
		}

		public void endChildTag( final String name, final XMLDataReader reader )
		{
			// The run's text is appended at the end of the shared document, with the character
			// style its RunReader built from the tag attributes.
			insert( (String) reader.getValue(), ( (RunReader) reader ).style );
		}

		public void end()
		{
			// The range is at least 1 so that a paragraph with no runs still gets its alignment.
			// Passing false merges the alignment with the paragraph's existing attributes instead
			// of replacing them.
			document.setParagraphAttributes( start, Math.max( 1, document.getLength() - start ), style, false );
		}

		public Object getValue()
		{
			// There is no separate value: the paragraph's content has already gone into the shared
			// document.
			return null;
		}

		private void insert( final String text, final AttributeSet attributes )
		{
			try
			{
				document.insertString( document.getLength(), text, attributes );
			}
			catch( final BadLocationException e )
			{
				throw new XMLException( "Cannot build the document", e );
			}
		}
	}

	private static class RunReader extends XMLStringReader
	{
		final SimpleAttributeSet style = new SimpleAttributeSet();

		RunReader( final Hashtable<String,Object> attributes )
		{
			final Object family = attributes.get( "family" );
			if( family != null )
				StyleConstants.setFontFamily( style, family.toString() );
			final Object size = attributes.get( "size" );
			if( size != null )
				StyleConstants.setFontSize( style, Integer.parseInt( size.toString() ) );
			// A missing flag compares unequal to "true", so each flag is always set explicitly, to
			// false when absent.
			StyleConstants.setBold( style, "true".equals( attributes.get( "bold" ) ) );
			StyleConstants.setItalic( style, "true".equals( attributes.get( "italic" ) ) );
			StyleConstants.setUnderline( style, "true".equals( attributes.get( "underline" ) ) );
			StyleConstants.setStrikeThrough( style, "true".equals( attributes.get( "strike" ) ) );
			final Object color = attributes.get( "color" );
			if( color != null )
				StyleConstants.setForeground( style, new Color( (int) Long.parseLong( color.toString(), 16 ), true ) );
			final Object background = attributes.get( "background" );
			if( background != null )
				StyleConstants.setBackground( style, new Color( (int) Long.parseLong( background.toString(), 16 ), true ) );
		}
	}
}
