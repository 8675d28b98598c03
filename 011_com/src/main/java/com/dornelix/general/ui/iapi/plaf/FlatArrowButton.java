/*
 * Draws a small flat arrow button entirely by hand: the constructor turns off Swing's border,
 * content fill and focus. paintComponent then fills the background, strokes a frame and fills a
 * triangle whose size follows the button's smaller side. Colours left null are skipped, and the
 * arrow colour is read from UIManager at every paint.
 */
package com.dornelix.general.ui.iapi.plaf;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;

import javax.swing.JButton;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * A borderless arrow button painted flat: the background (the hover colour while the pointer is
 * over an enabled button), a one-pixel frame in the border colour and a filled triangle pointing
 * in the given direction (a SwingConstants NORTH, SOUTH, EAST or WEST).
 */
public class FlatArrowButton extends JButton implements SwingConstants
{
	private final int direction;

	private final Color background;

	private final Color borderColor;

	private final Color hover;

	public FlatArrowButton( final int direction )
	{
		// Defaults come from the look and feel; any of them may be null, which painting handles by
		// leaving that part out.
		this( direction, UIManager.getColor( "Button.background" ), UIManager.getColor( "Button.shadow" ), UIManager.getColor( "Button.light" ) );
	}

	public FlatArrowButton( final int direction, final Color background, final Color borderColor, final Color hover )
	{
		this.direction = direction;
		this.background = background;
		this.borderColor = borderColor;
		this.hover = hover;
		// Neither clicks nor keyboard traversal give this button focus.
		setRequestFocusEnabled( false );
		setFocusable( false );
		// Swing's own border and fill are off and the button is not opaque, so only paintComponent
		// draws it.
		setBorderPainted( false );
		setContentAreaFilled( false );
		setRolloverEnabled( true );
		setOpaque( false );
	}

	public int getDirection()
	{
		return direction;
	}

	@Override
	public Dimension getPreferredSize()
	{
		return new Dimension( 16, 16 );
	}

	@Override
	public Dimension getMinimumSize()
	{
		return new Dimension( 5, 5 );
	}

	@Override
	public Dimension getMaximumSize()
	{
		return new Dimension( Integer.MAX_VALUE, Integer.MAX_VALUE );
	}

	@Override
	protected void paintComponent( final Graphics graphics )
	{
		final Graphics2D g = (Graphics2D) graphics.create();
		try
		{
			final int w = getWidth();
			final int h = getHeight();
			// The hover colour replaces the background only while the button is enabled, under the
			// pointer and has a hover colour.
			final Color fill = isEnabled() && getModel().isRollover() && hover != null ? hover : background;
			if( fill != null )
			{
				g.setColor( fill );
				g.fillRect( 0, 0, w, h );
			}
			if( borderColor != null )
			{
				g.setColor( borderColor );
				// Width and height less one keep the one-pixel frame inside the component's
				// bounds.
				g.drawRect( 0, 0, w - 1, h - 1 );
			}
			// The triangle's half width is a quarter of the smaller side, at least 2 pixels.
			final int size = Math.max( 2, Math.min( w, h ) / 4 );
			// For 16 by 16, size is max(2, 16/4) = 4 and the centre is (8, 8). The default case
			// then gives (4, 6), (12, 6) and a tip at (8, 11). The extra pixel on each tip offsets
			// the integer halving of size.
			final int cx = w / 2;
			final int cy = h / 2;
			final Polygon arrow = new Polygon();
			switch( direction )
			{
			case NORTH:
				arrow.addPoint( cx - size, cy + size / 2 );
				arrow.addPoint( cx + size, cy + size / 2 );
				arrow.addPoint( cx, cy - size / 2 - 1 );
				break;
			case EAST:
				arrow.addPoint( cx - size / 2, cy - size );
				arrow.addPoint( cx - size / 2, cy + size );
				arrow.addPoint( cx + size / 2 + 1, cy );
				break;
			case WEST:
				arrow.addPoint( cx + size / 2, cy - size );
				arrow.addPoint( cx + size / 2, cy + size );
				arrow.addPoint( cx - size / 2 - 1, cy );
				break;
			// Any direction other than NORTH, EAST or WEST, SOUTH included, draws a downward
			// arrow.
			default:
				arrow.addPoint( cx - size, cy - size / 2 );
				arrow.addPoint( cx + size, cy - size / 2 );
				arrow.addPoint( cx, cy + size / 2 + 1 );
				break;
			}
			g.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
			// Enabled buttons use the foreground colour and disabled ones the disabled-text
			// colour; dark grey is used if the look and feel has neither.
			final Color arrowColor = UIManager.getColor( isEnabled() ? "Button.foreground" : "Button.disabledText" );
			g.setColor( arrowColor != null ? arrowColor : Color.darkGray );
			g.fillPolygon( arrow );
		}
		finally
		{
			g.dispose();
		}
	}
}
