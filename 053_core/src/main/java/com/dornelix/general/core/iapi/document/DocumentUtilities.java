package com.dornelix.general.core.iapi.document;

import javax.swing.ImageIcon;
import javax.swing.text.Document;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;

import com.dornelix.general.core.api.value.SubxImage;

/**
 * Images in styled text and the height of a text.
 */
public final class DocumentUtilities
{
	/** The attribute holding the image of an image run. */
	public static final String cImageAttribute = "subx-image";

	private DocumentUtilities()
	{
	}

	/**
	 * Makes the attributes those of a run showing the image.
	 */
	public static void setImage( final MutableAttributeSet attributes, final SubxImage image )
	{
		attributes.addAttribute( cImageAttribute, image );
		if (image != null && image.getImage() != null)
			StyleConstants.setIcon( attributes, new ImageIcon( image.getImage() ) );
	}

	public static void removeImage( final MutableAttributeSet attributes )
	{
		attributes.removeAttribute( cImageAttribute );
		attributes.removeAttribute( StyleConstants.IconAttribute );
	}

	/**
	 * @return the height the text takes laid out at the width
	 */
	public static int calculateHeight( final Document document, final int width )
	{
		return DocumentHeightCalculator.calculateHeight( document, width );
	}
}
