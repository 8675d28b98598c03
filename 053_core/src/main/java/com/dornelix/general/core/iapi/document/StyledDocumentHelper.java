package com.dornelix.general.core.iapi.document;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;

/**
 * Reads and sets the styles of styled text. A style read over several runs that differ comes back
 * as the list of the different values.
 */
public class StyledDocumentHelper
{
	/**
	 * Font sizes that changing the size steps through.
	 */
	private static final int[] cSizes = { 6, 7, 8, 9, 10, 11, 12, 14, 16, 18, 20, 24, 28, 32, 36, 48, 64, 72 };

	/**
	 * Merges the value of key in set into value: the first value found, or the list of the
	 * different values once they differ.
	 */
	@SuppressWarnings( "unchecked" )
	public static Object getAttributeValue( final Object key, final Object value, final AttributeSet set )
	{
		final Object found = set.getAttribute( key );
		if (found == null || found.equals( value ))
			return value;
		if (value == null)
			return found;
		final List<Object> list;
		if (value instanceof List)
			list = (List<Object>) value;
		else
		{
			list = new ArrayList<Object>();
			list.add( value );
		}
		if (!list.contains( found ))
			list.add( found );
		return list;
	}

	/**
	 * @return the value of key over the selection of the pane, or at the caret
	 */
	public static Object getSelectionStyle( final JTextPane pane, final Object key )
	{
		final StyledDocument document = pane.getStyledDocument();
		final int start = pane.getSelectionStart();
		final int end = pane.getSelectionEnd();
		Object value;
		if (start != end)
			value = getStyle( document, start, end, key );
		else
			value = getAttributeValue( key, null, ((StyledEditorKit) pane.getEditorKit()).getInputAttributes() );
		return value != null ? value : getDefault( document, key );
	}

	/**
	 * @return the value of key over the whole document
	 */
	public static Object getDocumentStyle( final StyledDocument document, final Object key )
	{
		final Object value = getStyle( document, 0, Math.max( 1, document.getLength() ), key );
		return value != null ? value : getDefault( document, key );
	}

	private static Object getStyle( final StyledDocument document, final int start, final int end, final Object key )
	{
		Object value = null;
		for (int offset = start; offset < end;)
		{
			final Element run = document.getCharacterElement( offset );
			value = getAttributeValue( key, value, run.getAttributes() );
			offset = Math.max( offset + 1, run.getEndOffset() );
		}
		return value;
	}

	private static Object getDefault( final Document document, final Object key )
	{
		if (document instanceof com.dornelix.general.core.api.document.ISubxStyledDocument)
			return ((com.dornelix.general.core.api.document.ISubxStyledDocument) document).getDocumentHelper().getDefaultAttribute( document, key );
		return new StyledDocumentHelper().getDefaultAttribute( document, key );
	}

	/**
	 * Sets the attributes on the selection of the pane, and on what is typed next.
	 */
	public static void applyAttributesToTextPane( final JTextPane pane, final AttributeSet attributes )
	{
		final int start = pane.getSelectionStart();
		final int end = pane.getSelectionEnd();
		if (start != end)
			pane.getStyledDocument().setCharacterAttributes( start, end - start, attributes, false );
		final MutableAttributeSet input = ((StyledEditorKit) pane.getEditorKit()).getInputAttributes();
		input.addAttributes( attributes );
	}

	/**
	 * Sets the attributes on the whole text.
	 */
	public static void applyAttributesToDocument( final StyledDocument document, final AttributeSet attributes )
	{
		document.setCharacterAttributes( 0, Math.max( 1, document.getLength() ), attributes, false );
	}

	/**
	 * Makes the text between start and end a step larger or smaller, each run from its own size.
	 */
	public static void changeFontSize( final StyledDocument document, final int start, final int end, final boolean larger )
	{
		final int last = Math.min( end, document.getLength() );
		for (int offset = start; offset < last;)
		{
			final Element run = document.getCharacterElement( offset );
			final int runEnd = Math.min( run.getEndOffset(), last );
			final SimpleAttributeSet size = new SimpleAttributeSet();
			StyleConstants.setFontSize( size, step( StyleConstants.getFontSize( run.getAttributes() ), larger ) );
			document.setCharacterAttributes( offset, runEnd - offset, size, false );
			offset = Math.max( offset + 1, runEnd );
		}
	}

	private static int step( final int size, final boolean larger )
	{
		if (larger)
		{
			for (int s : cSizes)
				if (s > size)
					return s;
			return size;
		}
		for (int i = cSizes.length - 1; i >= 0; i--)
			if (cSizes[i] < size)
				return cSizes[i];
		return size;
	}

	/**
	 * @return the value of key in the default style of the document, else the style default
	 */
	public Object getDefaultAttribute( final Document document, final Object key )
	{
		if (document instanceof StyledDocument)
		{
			final Style style = ((StyledDocument) document).getStyle( StyleContext.DEFAULT_STYLE );
			if (style != null && style.isDefined( key ))
				return style.getAttribute( key );
		}
		if (key == StyleConstants.FontFamily)
			return StyleConstants.getFontFamily( SimpleAttributeSet.EMPTY );
		if (key == StyleConstants.FontSize)
			return Integer.valueOf( StyleConstants.getFontSize( SimpleAttributeSet.EMPTY ) );
		if (key == StyleConstants.Bold || key == StyleConstants.Italic || key == StyleConstants.Underline || key == StyleConstants.StrikeThrough)
			return Boolean.FALSE;
		if (key == StyleConstants.Foreground)
			return StyleConstants.getForeground( SimpleAttributeSet.EMPTY );
		return null;
	}

	/**
	 * @return the text of the document, or "" if it cannot be read
	 */
	static String text( final Document document )
	{
		try
		{
			return document.getText( 0, document.getLength() );
		}
		catch (BadLocationException e)
		{
			return "";
		}
	}
}
