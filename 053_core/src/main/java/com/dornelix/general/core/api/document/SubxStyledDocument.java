/*
 * Copies text and styles in from any styled document, turning HTML runs into plain font
 * attributes, and writes its own content out as simple HTML with inline CSS. copyFrom first
 * rebuilds the text run by run, then lays paragraph attributes over it; clone reuses this path.
 * The acquire methods restyle the whole text from a format, merging into the existing attributes.
 * All instances share one static helper.
 */
package com.dornelix.general.core.api.document;

import java.awt.Color;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTMLDocument;

import com.dornelix.general.core.api.property.IHasAlignment;
import com.dornelix.general.core.api.property.IHasTextFormat;
import com.dornelix.general.core.iapi.document.StyledDocumentHelper;

/**
 * The styled text of the application.
 */
public class SubxStyledDocument extends DefaultStyledDocument implements ISubxStyledDocument, Cloneable
{
	private static final long serialVersionUID = 1L;
	private static final StyledDocumentHelper cHelper = new StyledDocumentHelper();

	public StyledDocumentHelper getDocumentHelper()
	{
		return cHelper;
	}

	/**
	 * Replaces the content with the text and styles of source.
	 */
	public void copyFrom( final StyledDocument source )
	{
		// Copying into itself would erase the source before it is read.
		if (source == this)
			return;
		try
		{
			remove( 0, getLength() );
			final String text = source.getText( 0, source.getLength() );
			// Element end offsets can pass the text length by one, for the document's closing
			// newline, so each run is clipped: with text "ab" a run ending at 3 ends at 2.
			for (int offset = 0; offset < text.length();)
			{
				final Element run = source.getCharacterElement( offset );
				final int end = Math.min( run.getEndOffset(), text.length() );
				insertString( getLength(), text.substring( offset, end ), characterAttributes( source, run.getAttributes() ) );
				offset = end;
			}
			// Paragraph attributes are set only once all the text is in, so source offsets are
			// valid here too; they are merged unconverted, even from an HTML source.
			for (int offset = 0; offset < text.length();)
			{
				final Element paragraph = source.getParagraphElement( offset );
				setParagraphAttributes( paragraph.getStartOffset(), paragraph.getEndOffset() - paragraph.getStartOffset(), paragraph.getAttributes(), false );
				// Advancing at least one character keeps the loop moving even if an element ends
				// at or before offset.
				offset = Math.max( offset + 1, paragraph.getEndOffset() );
			}
		}
		catch (BadLocationException e)
		{
			throw new IllegalStateException( e );
		}
	}

	/**
	 * The attributes of an HTML run are given as font and colour attributes.
	 */
	private static AttributeSet characterAttributes( final StyledDocument source, final AttributeSet attributes )
	{
		// Family, size, weight and slant come from the font the HTML document resolves for the
		// run; underline and strike-through are read from the run's attributes, and colour is set
		// only when one resolves.
		if (!(source instanceof HTMLDocument))
			return attributes.copyAttributes();
		final SimpleAttributeSet result = new SimpleAttributeSet();
		final java.awt.Font font = source.getFont( attributes );
		StyleConstants.setFontFamily( result, font.getFamily() );
		StyleConstants.setFontSize( result, font.getSize() );
		StyleConstants.setBold( result, font.isBold() );
		StyleConstants.setItalic( result, font.isItalic() );
		StyleConstants.setUnderline( result, StyleConstants.isUnderline( attributes ) );
		StyleConstants.setStrikeThrough( result, StyleConstants.isStrikeThrough( attributes ) );
		final Color color = source.getForeground( attributes );
		if (color != null)
			StyleConstants.setForeground( result, color );
		return result;
	}

	public void copyFrom( final HTMLDocument source )
	{
		// The cast picks the StyledDocument overload; without it this method would call itself.
		copyFrom( (StyledDocument) source );
	}

	/**
	 * Aligns every paragraph as the format says; automatic alignment leaves them as they are.
	 */
	public void acquireHorizontalAlignmentFrom( final IHasAlignment.Single format )
	{
		if (format == null)
			return;
		final int alignment;
		switch (format.getHorizontalAlignment())
		{
			case Left:
				alignment = StyleConstants.ALIGN_LEFT;
				break;
			case Center:
				alignment = StyleConstants.ALIGN_CENTER;
				break;
			case Right:
				alignment = StyleConstants.ALIGN_RIGHT;
				break;
			// Other alignments leave the paragraphs untouched.
			default:
				return;
		}
		final SimpleAttributeSet attributes = new SimpleAttributeSet();
		StyleConstants.setAlignment( attributes, alignment );
		// The length is at least 1 so an empty document still aligns its first paragraph; false
		// merges rather than replaces.
		setParagraphAttributes( 0, Math.max( 1, getLength() ), attributes, false );
	}

	/**
	 * Gives all the text the font and colour of the format.
	 */
	public void acquirePropertiesFrom( final IHasTextFormat.Single format )
	{
		if (format == null)
			return;
		final SimpleAttributeSet attributes = new SimpleAttributeSet();
		StyleConstants.setFontFamily( attributes, format.getFontFace() );
		// Sizes are rounded to whole numbers, 10.5 becoming 11.
		StyleConstants.setFontSize( attributes, Math.round( format.getFontSize() ) );
		StyleConstants.setBold( attributes, format.isFontBold() );
		StyleConstants.setItalic( attributes, format.isFontItalic() );
		StyleConstants.setUnderline( attributes, format.isFontUnderline() );
		StyleConstants.setStrikeThrough( attributes, format.isFontStrikethrough() );
		if (format.getForegroundColor() != null)
			StyleConstants.setForeground( attributes, format.getForegroundColor() );
		setCharacterAttributes( 0, Math.max( 1, getLength() ), attributes, false );
	}

	/**
	 * @return a copy of this document
	 */
	@Override
	public SubxStyledDocument clone()
	{
		// A fresh document filled by copyFrom, so the copy shares no elements with this one.
		final SubxStyledDocument clone = new SubxStyledDocument();
		clone.copyFrom( this );
		return clone;
	}

	/**
	 * @return the text as HTML, a paragraph for each paragraph and a span for each styled run
	 */
	public String convertToHtml()
	{
		final StringBuilder html = new StringBuilder();
		try
		{
			final String text = getText( 0, getLength() );
			// "Hi\nyo" gives a paragraph from 0 to 3 holding Hi, its newline dropped, then one
			// ending at 6 clipped to 5. An empty document gives an empty string.
			for (int start = 0; start < text.length();)
			{
				final Element paragraph = getParagraphElement( start );
				final int end = Math.min( paragraph.getEndOffset(), text.length() );
				html.append( "<p style=\"text-align:" ).append( align( StyleConstants.getAlignment( paragraph.getAttributes() ) ) ).append( "\">" );
				for (int offset = start; offset < end;)
				{
					final Element run = getCharacterElement( offset );
					final int runEnd = Math.min( run.getEndOffset(), end );
					html.append( "<span style=\"" ).append( css( run.getAttributes() ) ).append( "\">" )
							.append( escape( text.substring( offset, runEnd ).replace( "\n", "" ) ) ).append( "</span>" );
					offset = runEnd;
				}
				html.append( "</p>" );
				start = Math.max( start + 1, end );
			}
		}
		catch (BadLocationException e)
		{
			throw new IllegalStateException( e );
		}
		return html.toString();
	}

	/**
	 * Left, and any unknown value, map to left.
	 */
	private static String align( final int alignment )
	{
		switch (alignment)
		{
			case StyleConstants.ALIGN_CENTER:
				return "center";
			case StyleConstants.ALIGN_RIGHT:
				return "right";
			case StyleConstants.ALIGN_JUSTIFIED:
				return "justify";
			default:
				return "left";
		}
	}

	private static String css( final AttributeSet a )
	{
		final StringBuilder css = new StringBuilder();
		// Family and size are always written, falling back to the StyleConstants defaults when the
		// run sets none.
		css.append( "font-family:'" ).append( StyleConstants.getFontFamily( a ) ).append( "';font-size:" ).append( StyleConstants.getFontSize( a ) ).append( "pt;" );
		if (StyleConstants.isBold( a ))
			css.append( "font-weight:bold;" );
		if (StyleConstants.isItalic( a ))
			css.append( "font-style:italic;" );
		if (StyleConstants.isUnderline( a ) || StyleConstants.isStrikeThrough( a ))
			css.append( "text-decoration:" ).append( StyleConstants.isUnderline( a ) ? "underline " : "" ).append( StyleConstants.isStrikeThrough( a ) ? "line-through" : "" ).append( ';' );
		// Only a colour set in the run's own attributes is written, not one inherited through a
		// resolving parent.
		if (a.isDefined( StyleConstants.Foreground ))
		{
			final Color c = StyleConstants.getForeground( a );
			// Alpha is dropped; red 255, green 0, blue 128 gives #ff0080.
			css.append( String.format( "color:#%02x%02x%02x;", c.getRed(), c.getGreen(), c.getBlue() ) );
		}
		return css.toString();
	}

	private static String escape( final String s )
	{
		// Ampersands go first so the entities added next are not escaped again.
		return s.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" );
	}
}
