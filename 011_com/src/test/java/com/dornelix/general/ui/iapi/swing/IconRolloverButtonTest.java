/*
 * Wraps a solid red 10×10 icon in a button, disables the button and paints it into an image of the
 * same size. The pixel at the centre, (5, 5), must then no longer be pure red.
 */
package com.dornelix.general.ui.iapi.swing;

import static org.junit.Assert.assertNotEquals;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

import org.junit.Test;

/**
 * The rollover button shows its grayed icon while disabled.
 */
public class IconRolloverButtonTest
{
	@Test
	public void disabledButtonPaintsTheGrayedIcon()
	{
		final BufferedImage red = new BufferedImage( 10, 10, BufferedImage.TYPE_INT_RGB );
		final Graphics redGraphics = red.getGraphics();
		redGraphics.setColor( Color.RED );
		redGraphics.fillRect( 0, 0, 10, 10 );
		final IconRolloverButton button = new IconRolloverButton( new ImageIcon( red ) );
		// Sized to match the 10×10 image it is painted into.
		button.setSize( 10, 10 );
		button.setEnabled( false );
		final BufferedImage painted = new BufferedImage( 10, 10, BufferedImage.TYPE_INT_RGB );
		button.paintComponent( painted.getGraphics() );
		assertNotEquals( Color.RED.getRGB(), painted.getRGB( 5, 5 ) );
	}
}
