package com.dornelix.general.core.api.property;

import com.dornelix.general.core.api.value.SubxImage;

/**
 * An object with a background image and the way it is laid out.
 */
public interface IHasBackgroundImage extends IPropertyObject.Mutable
{
	enum ImageType
	{
		UpperLeft, Centered, Tiled, Scaled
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
