package com.sytalin.app.launchpanel;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Action;
import javax.swing.JButton;

/**
 * A tile of the launch panel: the action's icon without its text (the caption is a label below),
 * on a rounded highlight while the mouse is over it.
 */
@SuppressWarnings( "serial" )
public class HighlightButton extends JButton
{
	private static final Color cHighlight = new Color( 0, 0, 0, 28 );

	public HighlightButton( final Action action )
	{
		super( action );
		setHideActionText( true );
		setContentAreaFilled( false );
		setBorderPainted( false );
		setFocusPainted( false );
		setRolloverEnabled( true );
		setOpaque( false );
		setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );
	}

	@Override
	protected void paintComponent( final Graphics g )
	{
		if( isEnabled() && ( getModel().isRollover() || getModel().isPressed() ) )
		{
			final Graphics2D g2 = (Graphics2D) g.create();
			g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
			g2.setColor( cHighlight );
			g2.fillRoundRect( 0, 0, getWidth() - 1, getHeight() - 1, 10, 10 );
			g2.dispose();
		}
		super.paintComponent( g );
	}
}
