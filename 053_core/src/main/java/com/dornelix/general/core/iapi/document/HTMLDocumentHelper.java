package com.dornelix.general.core.iapi.document;

import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTMLDocument;

/**
 * Styles of HTML text, whose font sizes are CSS sizes in points.
 */
public class HTMLDocumentHelper extends StyledDocumentHelper
{
	/** Sizes offered when sizes are given in points. */
	public static final List<Integer> HTML_FONT_SIZES = List.of( 8, 9, 10, 11, 12, 14, 16, 18, 20, 24, 28, 36, 48, 72 );

	/** The seven sizes of HTML font tags, in points. */
	public static final List<Integer> SIMPLE_HTML_FONT_SIZES = List.of( 8, 10, 12, 14, 18, 24, 36 );

	public static int getMinFontSize()
	{
		return HTML_FONT_SIZES.get( 0 );
	}

	public static int getMaxFontSize()
	{
		return HTML_FONT_SIZES.get( HTML_FONT_SIZES.size() - 1 );
	}

	/**
	 * @return the CSS size, such as "12pt"
	 */
	public static String toFontSizeString( final float size )
	{
		return Math.round( size ) + "pt";
	}

	/**
	 * The defaults of an HTML document come from its style sheet's body rule.
	 */
	@Override
	public Object getDefaultAttribute( final Document document, final Object key )
	{
		if (document instanceof HTMLDocument)
		{
			final AttributeSet body = ((HTMLDocument) document).getStyleSheet().getRule( "body" );
			if (body != null)
			{
				if (key == StyleConstants.FontSize || key == CSS.Attribute.FONT_SIZE)
					return Integer.valueOf( ((HTMLDocument) document).getStyleSheet().getFont( body ).getSize() );
				if (key == StyleConstants.FontFamily)
					return ((HTMLDocument) document).getStyleSheet().getFont( body ).getFamily();
			}
		}
		return super.getDefaultAttribute( document, key );
	}
}
