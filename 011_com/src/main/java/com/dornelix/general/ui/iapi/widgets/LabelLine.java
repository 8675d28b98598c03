package com.dornelix.general.ui.iapi.widgets;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A section heading: a label followed by a horizontal line that fills the rest of the width.
 * The font and foreground apply to the label.
 */
public class LabelLine extends JPanel
{
	private final JLabel label;

	private final int width;

	public LabelLine( final String text )
	{
		this( text, -1 );
	}

	/**
	 * @param width the preferred width in pixels, or -1 for the width of the label and a short line
	 */
	public LabelLine( final String text, final int width )
	{
		this.width = width;
		setLayout( new BoxLayout( this, BoxLayout.X_AXIS ) );
		setOpaque( false );
		label = new JLabel( text );
		label.setAlignmentY( Component.CENTER_ALIGNMENT );
		add( label );
		if( text != null && text.length() > 0 )
			add( Box.createHorizontalStrut( 5 ) );
		final HorizontalLine line = new HorizontalLine.BevelHorizontalLine();
		line.setAlignmentY( Component.CENTER_ALIGNMENT );
		line.setMinimumSize( new Dimension( 10, 2 ) );
		line.setMaximumSize( new Dimension( Integer.MAX_VALUE, 2 ) );
		add( line );
	}

	@Override
	public void setFont( final Font font )
	{
		super.setFont( font );
		if( label != null )
			label.setFont( font );
	}

	@Override
	public void setForeground( final Color color )
	{
		super.setForeground( color );
		if( label != null )
			label.setForeground( color );
	}

	@Override
	public Dimension getPreferredSize()
	{
		final Dimension size = super.getPreferredSize();
		if( width >= 0 )
			size.width = width;
		return size;
	}

	@Override
	public Dimension getMaximumSize()
	{
		return new Dimension( Integer.MAX_VALUE, getPreferredSize().height );
	}
}
