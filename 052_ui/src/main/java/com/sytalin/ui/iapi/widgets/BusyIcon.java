/*
 * Paints eight dots on a circle, each with an alpha taken from the state and a step counter. While
 * the state is not OFF, a Swing timer adds one to the counter every 100 ms and repaints. Each
 * state setter resets the counter. addNotify and removeNotify start and stop the timer as the
 * component is shown and removed.
 */
package com.sytalin.ui.iapi.widgets;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.Timer;

/**
 * A small ring of dots showing work: still and faint when off, pulsing while work waits
 * ({@link #throb}), turning while work runs ({@link #spin}).
 */
public class BusyIcon extends JComponent
{
	private static final int cSize = 16;
	private static final int cDots = 8;

	private enum State
	{
		OFF, THROB, SPIN
	}

	private final Color color;
	private State state = State.OFF;
	private int step;
	private final Timer timer = new Timer( 100, e -> {
		step++;
		repaint();
	} );

	public BusyIcon()
	{
		this( Color.gray );
	}

	public BusyIcon( final Color color )
	{
		this.color = color;
		setOpaque( false );
	}

	/** Shows that work runs */
	public void spin()
	{
		setState( State.SPIN );
	}

	/** Shows that work waits to run */
	public void throb()
	{
		setState( State.THROB );
	}

	/** Shows no work */
	public void off()
	{
		setState( State.OFF );
	}

	/** Work runs: the icon spins */
	public boolean isRunning()
	{
		return state == State.SPIN;
	}

	private void setState( final State state )
	{
		this.state = state;
		// Every state starts its animation from step 0.
		step = 0;
		if( state == State.OFF )
			timer.stop();
		else
			timer.start();
		repaint();
	}

	@Override
	public Dimension getPreferredSize()
	{
		return isPreferredSizeSet() ? super.getPreferredSize() : new Dimension( cSize, cSize );
	}

	@Override
	public Dimension getMinimumSize()
	{
		return getPreferredSize();
	}

	@Override
	public void addNotify()
	{
		super.addNotify();
		// Restarts the animation of an icon whose state was set while it was not displayed.
		if( state != State.OFF )
			timer.start();
	}

	@Override
	public void removeNotify()
	{
		// Stops repaints for a detached icon; addNotify starts them again if the state still needs
		// them.
		timer.stop();
		super.removeNotify();
	}

	@Override
	protected void paintComponent( final Graphics g )
	{
		final Graphics2D g2 = (Graphics2D) g.create();
		try
		{
			g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
			final int size = Math.min( getWidth(), getHeight() );
			final double radius = size * 0.35;
			// Dots are at least 2 pixels wide. A 16-pixel icon has a radius of 5.6 and dots of 16
			// / 6 = 2.
			final int dot = Math.max( 2, size / 6 );
			final double cx = getWidth() / 2.0;
			final double cy = getHeight() / 2.0;
			for( int i = 0; i < cDots; i++ )
			{
				final double angle = 2 * Math.PI * i / cDots;
				int alpha;
				switch( state )
				{
					case SPIN:
						// Alpha grows with a dot's distance behind the step. At step 3, dot 3 gets
						// 60 and dot 2 gets 60 + 195 * 7 / 7 = 255, so the bright head moves on
						// one dot each tick.
						alpha = 60 + 195 * ( ( i - step % cDots + cDots ) % cDots ) / ( cDots - 1 );
						break;
					case THROB:
						// All dots share one alpha from a sine that repeats every 10 steps, which
						// is one second. Step 0 gives 80 + 87 = 167, and the alpha ranges from 80
						// to 255.
						alpha = 80 + (int) ( 175 * ( 0.5 + 0.5 * Math.sin( step * Math.PI / 5 ) ) );
						break;
					default:
						alpha = 60;
				}
				g2.setColor( new Color( color.getRed(), color.getGreen(), color.getBlue(), Math.min( 255, alpha ) ) );
				g2.fillOval( (int) ( cx + radius * Math.cos( angle ) - dot / 2.0 ), (int) ( cy + radius * Math.sin( angle ) - dot / 2.0 ), dot, dot );
			}
		}
		finally
		{
			g2.dispose();
		}
	}
}
