/*
 * Builds Swing HTML documents whose body markup can be read and replaced as a string.
 * createDefaultDocument makes a SubxHTMLDocument with its own style sheet and the kit's parser.
 * getBodyHTML writes the whole document through a new kit and cuts out what lies between the body
 * tags. setBodyHTML passes markup through SubxHTMLSanitizer before putting it in the body.
 * getAnchorTag rebuilds a link around an offset. All documents share one HTMLDocumentHelper.
 */
package com.dornelix.general.core.iapi.document;

import java.io.IOException;
import java.io.StringWriter;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import com.dornelix.general.core.api.document.XHTMLDocument;
import com.dornelix.general.core.iapi.html.HtmlHandler;

/**
 * An HTML editor kit whose documents are {@link XHTMLDocument}s.
 */
public class SubxHTMLEditorKit extends HTMLEditorKit
{
	private static final long serialVersionUID = 1L;

	@Override
	public Document createDefaultDocument()
	{
		final StyleSheet styles = new StyleSheet();
		// Rules added to this document go into its own sheet, and the kit's sheet is only linked
		// in, so one document's styles stay out of the others.
		styles.addStyleSheet( getStyleSheet() );
		final SubxHTMLDocument document = new SubxHTMLDocument( styles );
		document.setParser( getParser() );
		// A negative priority makes the document load synchronously.
		document.setAsynchronousLoadPriority( -1 );
		return document;
	}

	/**
	 * The HTML documents of text objects.
	 */
	public static class SubxHTMLDocument extends HTMLDocument implements XHTMLDocument
	{
		private static final long serialVersionUID = 1L;
		private static final HTMLDocumentHelper cHelper = new HTMLDocumentHelper();

		public SubxHTMLDocument( final StyleSheet styles )
		{
			super( styles );
		}

		public HTMLDocumentHelper getDocumentHelper()
		{
			return cHelper;
		}

		public String getBodyHTML()
		{
			final StringWriter out = new StringWriter();
			try
			{
				// Writes the whole text, from offset 0 to getLength().
				new SubxHTMLEditorKit().write( out, this, 0, getLength() );
			}
			catch (IOException | BadLocationException e)
			{
				throw new IllegalStateException( e );
			}
			final String html = out.toString();
			// For "<html><body class=x>\n<p>Hi</p>\n</body></html>", start is the '>' after
			// "<body" and end is "</body>", so "<p>Hi</p>" is returned. Without a body tag the
			// full output is returned.
			final int open = html.indexOf( "<body" );
			final int start = open < 0 ? -1 : html.indexOf( '>', open );
			final int end = html.lastIndexOf( "</body>" );
			return start < 0 || end < start ? html : html.substring( start + 1, end ).trim();
		}

		public void setBodyHTML( final String html )
		{
			// Falls back to the root element when no BODY element exists.
			final Element body = getElement( getDefaultRootElement(), javax.swing.text.StyleConstants.NameAttribute, HTML.Tag.BODY );
			try
			{
				// A null argument becomes the empty string, which empties the body.
				setInnerHTML( body != null ? body : getDefaultRootElement(), SubxHTMLSanitizer.sanitize( html == null ? "" : html ) );
			}
			catch (BadLocationException | IOException e)
			{
				throw new IllegalArgumentException( e );
			}
		}

		public String getAnchorTag( final int offset ) throws BadLocationException
		{
			if (offset < 0 || offset > getLength())
				throw new BadLocationException( "No such offset", offset );
			final Element run = getCharacterElement( offset );
			// Swing stores a link on each character run as an AttributeSet under HTML.Tag.A, and
			// HREF sits inside that set.
			final Object anchor = run.getAttributes().getAttribute( HTML.Tag.A );
			if (!(anchor instanceof AttributeSet))
				return null;
			final Object href = ((AttributeSet) anchor).getAttribute( HTML.Attribute.HREF );
			int start = run.getStartOffset();
			int end = run.getEndOffset();
			// Runs that share the same anchor set are joined in both directions. With
			// "<a>ab<b>cd</b></a>" the runs "ab" and "cd" give one tag with text "abcd".
			while (start > 0 && anchor.equals( getCharacterElement( start - 1 ).getAttributes().getAttribute( HTML.Tag.A ) ))
				start = getCharacterElement( start - 1 ).getStartOffset();
			while (end < getLength() && anchor.equals( getCharacterElement( end ).getAttributes().getAttribute( HTML.Tag.A ) ))
				end = getCharacterElement( end ).getEndOffset();
			return "<a href=\"" + HtmlHandler.escape( String.valueOf( href ) ) + "\">" + HtmlHandler.escape( getText( start, end - start ) ) + "</a>";
		}
	}
}
