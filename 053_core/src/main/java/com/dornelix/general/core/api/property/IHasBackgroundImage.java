package com.dornelix.general.core.api.property;

import com.dornelix.general.core.api.value.SubxImage;
import com.dornelix.general.core.iapi.Messages;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * An object with a background image and the way it is laid out.
 */
public interface IHasBackgroundImage extends IPropertyObject.Mutable
{
	enum ImageType
	{
		UpperLeft, Centered, Tiled, Scaled;

		/**
		 * The placement in words, as lists of placements (the Format pane's) show it.
		 */
		@Override
		public String toString()
		{
			return Messages.getString( "ImageType_" + name() ); //$NON-NLS-1$
		}

		/**
		 * A 16 by 16 picture of the placement: a frame with a small image in its upper left
		 * corner or in its middle, the image repeated, or one image filling the frame.
		 */
		public Icon getIcon()
		{
			return new Icon()
			{
				public void paintIcon( final Component c, final Graphics g, final int x, final int y )
				{
					g.setColor( Color.gray );
					g.drawRect( x + 1, y + 1, 13, 13 );
					g.setColor( new Color( 70, 110, 180 ) );
					switch( ImageType.this )
					{
						case UpperLeft:
							g.fillRect( x + 3, y + 3, 5, 5 );
							break;
						case Centered:
							g.fillRect( x + 5, y + 5, 6, 6 );
							break;
						case Tiled:
							for( int i = 0; i < 4; i++ )
								g.fillRect( x + 3 + ( i % 2 ) * 6, y + 3 + ( i / 2 ) * 6, 4, 4 );
							break;
						default:
							g.fillRect( x + 3, y + 3, 10, 10 );
					}
				}

				public int getIconWidth()
				{
					return 16;
				}

				public int getIconHeight()
				{
					return 16;
				}
			};
		}
	}

	XProperty<IHasBackgroundImage, SubxImage> backgroundImage = XProperty.cFactory.create( IHasBackgroundImage.class, "backgroundImage", SubxImage.class );

	XProperty<IHasBackgroundImage, ImageType> imageType = XProperty.cFactory.create( IHasBackgroundImage.class, "imageType", ImageType.class );

	SubxImage getBackgroundImage() throws MultipleValueException;

	ImageType getImageType() throws MultipleValueException;

	boolean canSetBackgroundImage();

	void setBackgroundImage( SubxImage image );

	boolean canSetImageType();

	void setImageType( ImageType type );

	interface Single extends IHasBackgroundImage, IPropertyObject.SingleMutable
	{
		SubxImage getBackgroundImage();

		ImageType getImageType();
	}
}
