package com.dornelix.general.ui.iapi.swing;

import java.awt.Dimension;

import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * A label whose text wraps between words to a given width; its preferred height is that of the
 * wrapped lines.
 */
public class SubxWrappingLabel extends JTextArea
{
	private final int width;

	public SubxWrappingLabel( final String text, final int width )
	{
		super( text );
		this.width = width;
		setEditable( false );
		setFocusable( false );
		setOpaque( false );
		setLineWrap( true );
		setWrapStyleWord( true );
		setFont( UIManager.getFont( "Label.font" ) );
		setBorder( null );
	}

	@Override
	public Dimension getPreferredSize()
	{
		// Laying the text out at the width gives the height of the wrapped lines.
		setSize( width, Short.MAX_VALUE );
		return new Dimension( width, super.getPreferredSize().height );
	}
}
