package com.dornelix.general.ui.iapi.editors;

import com.dornelix.general.core.api.value.Alignment;
import com.dornelix.general.ui.api.actions.swing.SimpleAction;
import com.dornelix.general.ui.api.selection.ISelectionManager;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.FocusListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.text.JTextComponent;

/**
 * Plain (unstyled) text in cells: measuring and drawing it, wrapped at word boundaries to a width,
 * and the in-place Editor for it.
 */
public final class SubxPlainTextCell
{
	private SubxPlainTextCell()
	{
	}

	/**
	 * The metrics of the font as drawn with fractional metrics on or off. Text measured both ways
	 * and given the wider width fits however it is drawn.
	 */
	public static FontMetrics getFontMetrics( final Graphics g, final Font font, final boolean fractionalMetrics )
	{
		final Graphics2D g2 = (Graphics2D) ( g != null ? g.create() : new BufferedImage( 1, 1, BufferedImage.TYPE_INT_ARGB ).createGraphics() );
		try
		{
			g2.setRenderingHint( RenderingHints.KEY_FRACTIONALMETRICS, fractionalMetrics ? RenderingHints.VALUE_FRACTIONALMETRICS_ON : RenderingHints.VALUE_FRACTIONALMETRICS_OFF );
			return g2.getFontMetrics( font );
		}
		finally
		{
			g2.dispose();
		}
	}

	private static FontMetrics metrics( final Graphics g, final Font font )
	{
		if( g != null )
			return g.getFontMetrics( font );
		return getFontMetrics( null, font, false );
	}

	/**
	 * The height of the text wrapped to the width: one line height per line, without the leading
	 * after the last.
	 */
	public static int getHeight( final Graphics g, final String text, final Font font, final int width )
	{
		final FontMetrics fm = metrics( g, font );
		final int lines = wrap( fm, text, width ).size();
		return lines * fm.getHeight() - fm.getLeading();
	}

	/**
	 * The narrowest width at which the text, wrapped, fits in the given height; at least one line
	 * is allowed, so short heights give the width of the longest paragraph.
	 */
	public static int getPreferredWidth( final Graphics g, final String text, final Font font, final int height )
	{
		final FontMetrics fm = metrics( g, font );
		if( text == null || text.length() == 0 )
			return 0;
		final int lines = Math.max( 1, ( height + fm.getLeading() ) / fm.getHeight() );
		int high = 0;
		for( final String paragraph : text.split( "\n", -1 ) )
			high = Math.max( high, fm.stringWidth( paragraph ) );
		int low = 1;
		// The line count falls as the width grows, so the narrowest fitting width is searched for.
		while( low < high )
		{
			final int mid = ( low + high ) / 2;
			if( wrap( fm, text, mid ).size() <= lines )
				high = mid;
			else
				low = mid + 1;
		}
		return high;
	}

	/**
	 * Draws the text wrapped to the rectangle's width, placed in it by the alignments (Automatic
	 * is left) and clipped to it.
	 */
	public static void renderText( final Graphics g, final String text, final Font font, final Rectangle rect, final Alignment.HorizontalAlignment horizontal, final Alignment.VerticalAlignment vertical )
	{
		draw( g, wrap( g.getFontMetrics( font ), text, rect.width ), font, rect, horizontal, vertical );
	}

	/**
	 * Draws the text on one line, placed in the rectangle by the alignments and clipped to it.
	 */
	public static void renderSingleLine( final Graphics g, final String text, final Font font, final Rectangle rect, final Alignment.HorizontalAlignment horizontal, final Alignment.VerticalAlignment vertical )
	{
		final List<String> lines = new ArrayList<String>();
		lines.add( text == null ? "" : text );
		draw( g, lines, font, rect, horizontal, vertical );
	}

	private static void draw( final Graphics graphics, final List<String> lines, final Font font, final Rectangle rect, final Alignment.HorizontalAlignment horizontal, final Alignment.VerticalAlignment vertical )
	{
		final Graphics g = graphics.create();
		try
		{
			g.clipRect( rect.x, rect.y, rect.width, rect.height );
			g.setFont( font );
			final FontMetrics fm = g.getFontMetrics();
			final int textHeight = lines.size() * fm.getHeight() - fm.getLeading();
			int y = rect.y;
			if( vertical == Alignment.VerticalAlignment.Middle )
				y += ( rect.height - textHeight ) / 2;
			else if( vertical == Alignment.VerticalAlignment.Bottom )
				y += rect.height - textHeight;
			for( final String line : lines )
			{
				int x = rect.x;
				if( horizontal == Alignment.HorizontalAlignment.Center )
					x += ( rect.width - fm.stringWidth( line ) ) / 2;
				else if( horizontal == Alignment.HorizontalAlignment.Right )
					x += rect.width - fm.stringWidth( line );
				g.drawString( line, x, y + fm.getAscent() );
				y += fm.getHeight();
			}
		}
		finally
		{
			g.dispose();
		}
	}

	/**
	 * Splits the text into lines no wider than the width: at line breaks, then between words, and
	 * inside a word only when the word alone is too wide. A null or empty text is one empty line.
	 */
	static List<String> wrap( final FontMetrics fm, final String text, final int width )
	{
		final List<String> lines = new ArrayList<String>();
		for( final String paragraph : ( text == null ? "" : text ).split( "\n", -1 ) )
		{
			final StringBuilder line = new StringBuilder();
			for( final String word : paragraph.split( "(?<= )" ) )
			{
				if( line.length() > 0 && fm.stringWidth( line + word.trim() ) > width )
				{
					lines.add( line.toString().trim() );
					line.setLength( 0 );
				}
				for( final char c : word.toCharArray() )
				{
					if( line.length() > 0 && c != ' ' && fm.stringWidth( line.toString() + c ) > width )
					{
						lines.add( line.toString() );
						line.setLength( 0 );
					}
					line.append( c );
				}
			}
			lines.add( line.toString().trim() );
		}
		return lines;
	}

	/**
	 * The in-place cell editor: a single-line field, or a wrapping multi-line pane when wrap is
	 * set (see PlainTextCellEditor and WrappingTextCellEditor, which it holds). Enter commits,
	 * Escape cancels, and losing focus commits. Key bindings added to this component's own maps
	 * reach the text component.
	 */
	public static class Editor extends AbstractTextCellEditorComponent<JTextComponent>
	{
		private final AbstractTextCellEditorComponent<?> inner;

		public Editor( final ISelectionManager selectionSink, final boolean wrap )
		{
			this( null, selectionSink, wrap );
		}

		public Editor( final String value, final boolean wrap )
		{
			this( value, null, wrap );
		}

		private Editor( final String value, final ISelectionManager selectionSink, final boolean wrap )
		{
			inner = wrap ? new WrappingTextCellEditor( value, selectionSink ) : new PlainTextCellEditor( value, selectionSink );
			editor = inner.editor;
			setLayout( new BorderLayout() );
			add( inner, BorderLayout.CENTER );
			// The inner editor's Enter, Escape and focus loss come back here, to this editor's
			// (possibly overridden) stopEditing and cancelEditing.
			inner.setAction( new SimpleAction( this::stopEditing ) );
			inner.setCancelAction( new SimpleAction( this::cancelEditing ) );
			final InputMap inputs = getInputMap();
			inputs.setParent( editor.getInputMap().getParent() );
			editor.getInputMap().setParent( inputs );
			final ActionMap actions = getActionMap();
			actions.setParent( editor.getActionMap().getParent() );
			editor.getActionMap().setParent( actions );
		}

		@Override
		protected JTextComponent createEditor()
		{
			return inner.editor;
		}

		/**
		 * Starts editing the value with the caret at its end.
		 */
		public void edit( final String value )
		{
			inner.edit( value, value == null ? 0 : value.length(), false );
			editing = true;
		}

		@Override
		public void setHorizontalAlignment( final Alignment.HorizontalAlignment alignment )
		{
			inner.setHorizontalAlignment( alignment );
		}

		@Override
		public void setVerticalAlignment( final Alignment.VerticalAlignment alignment )
		{
			inner.setVerticalAlignment( alignment );
		}

		@Override
		public synchronized void addFocusListener( final FocusListener l )
		{
			if( editor != null )
				editor.addFocusListener( l );
			else
				super.addFocusListener( l );
		}

		@Override
		public synchronized void removeFocusListener( final FocusListener l )
		{
			if( editor != null )
				editor.removeFocusListener( l );
			else
				super.removeFocusListener( l );
		}
	}
}
