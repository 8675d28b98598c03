package com.dornelix.general.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dornelix.general.ui.iapi.clipboard.GraphicsTransferable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;

import org.junit.Test;

/**
 * J17: copying a component as graphics gives a picture of it.
 */
public class CopyAsGraphicsTest
{
	@Test
	public void copiesAComponentAsAPicture() throws Exception
	{
		final JLabel label = new JLabel( "Copied" );
		label.setOpaque( true );
		label.setBackground( Color.WHITE );
		label.setForeground( Color.BLACK );
		final GraphicsTransferable transferable = new GraphicsTransferable( label, false, false );
		assertTrue( transferable.isDataFlavorSupported( DataFlavor.imageFlavor ) );

		// A component outside any window is laid out at its preferred size for the copy.
		final Dimension size = label.getPreferredSize();
		final Image image = (Image) transferable.getTransferData( DataFlavor.imageFlavor );
		assertEquals( size.width, image.getWidth( null ) );
		assertEquals( size.height, image.getHeight( null ) );
		// The background is painted and the text drawn over it.
		final BufferedImage copy = new BufferedImage( size.width, size.height, BufferedImage.TYPE_INT_RGB );
		copy.getGraphics().drawImage( image, 0, 0, null );
		boolean drawn = false;
		for( int x = 0; x < size.width && !drawn; x++ )
			for( int y = 0; y < size.height && !drawn; y++ )
				drawn = ( copy.getRGB( x, y ) & 0xffffff ) != 0xffffff;
		assertTrue( drawn );
		assertEquals( 0xffffff, copy.getRGB( 0, 0 ) & 0xffffff );
	}

	@Test
	public void copiesAnEmptyComponentAsOnePixel() throws Exception
	{
		// An empty label is laid out at zero width and height.
		final Image image = (Image) new GraphicsTransferable( new JLabel(), false, false ).getTransferData( DataFlavor.imageFlavor );
		assertEquals( 1, image.getWidth( null ) );
		assertEquals( 1, image.getHeight( null ) );
	}
}
