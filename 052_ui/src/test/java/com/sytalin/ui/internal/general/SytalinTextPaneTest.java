/*
 * Places a pane with a red background paint at an offset inside a parent that has no layout
 * manager, paints it into an image of its own 100 by 50 size, and checks that red reaches pixels
 * near two opposite corners.
 */
package com.sytalin.ui.internal.general;

import static org.junit.Assert.assertEquals;

import com.dornelix.general.core.api.paint.SubxColor;

import java.awt.Color;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The header and footer editor's text panes: the background paint covers the pane wherever it
 * sits in its parent.
 */
public class SytalinTextPaneTest
{
	@Test
	public void fillsItsWholeAreaAwayFromTheParentsCorner() throws Exception
	{
		SwingUtilities.invokeAndWait( () -> {
			final JPanel parent = new JPanel( null );
			final SytalinTextPane pane = new SytalinTextPane();
			pane.setBackgroundPaint( SubxColor.wrap( Color.RED ) );
			parent.add( pane );
			// The offset of 40, 30 makes the test fail if the fill is placed by the pane's
			// position in its parent instead of at its own origin.
			pane.setBounds( 40, 30, 100, 50 );

			final BufferedImage image = new BufferedImage( 100, 50, BufferedImage.TYPE_INT_RGB );
			pane.paint( image.getGraphics() );
			// The mask drops the alpha byte, so only the RGB value is compared with pure red.
			assertEquals( 0xff0000, image.getRGB( 1, 1 ) & 0xffffff );
			assertEquals( 0xff0000, image.getRGB( 98, 48 ) & 0xffffff );
		} );
	}
}
