package com.dornelix.general.ui.iapi.swing;

import com.dornelix.general.core.api.property.IHasBackgroundImage;
import com.dornelix.general.core.api.value.SubxImage;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;

/**
 * <p>Utilities for drawing backgrounds with IHasBackgroundImage objects.</p>
 */
public class BackgroundImageRenderer {
	
	
	/** Renders the background image on an object according to its image
	 * type.
	 * @param object The object to render the background image for.
	 * @param canvas The Graphics context to use.
	 * @param componentBounds The bounds of the object being drawn, in the
	 * 	same coordinate system as the Graphics context.
	 * @param componentOutline Same as componentBounds, but as a Shape instead of a Rectangle.
	 */
	public static void renderBackgroundImage(
			IHasBackgroundImage.Single object, 
			Graphics canvas,
			Rectangle componentBounds,
			Shape componentOutline) {

		// Get background image, falling back to the broken image
		java.awt.image.BufferedImage backgroundImage = object.getBackgroundImage().getImage();
		// A null image falls back to the broken image, so the width and height below are always
		// read from some image.
		if (backgroundImage == null) {
			backgroundImage = SubxImage.getBrokenImage(null).getImage();
		}

		int iw = backgroundImage.getWidth();
		int ih = backgroundImage.getHeight();

		// Get image type
		IHasBackgroundImage.ImageType imageType = object.getImageType();
		// Paint, clip and rendering hint are set on a copy so they never leak into the caller's
		// Graphics; the finally block always disposes the copy.
		Graphics2D graphics = (Graphics2D) canvas.create();

		try {
			graphics.setRenderingHint(java.awt.RenderingHints.KEY_RENDERING,
				java.awt.RenderingHints.VALUE_RENDER_QUALITY);

			// Handle rendering according to type
			switch (imageType) {
				case Tiled :
					// The texture is anchored at the bounds' top-left, so tiling starts at the
					// component corner and not at the Graphics origin.
					java.awt.TexturePaint tp =
						new java.awt.TexturePaint(
							backgroundImage,
							new java.awt.geom.Rectangle2D.Double(
								componentBounds.getX(),
								componentBounds.getY(),
								iw,
								ih));
					graphics.setPaint(tp);
					graphics.fill(componentOutline);
					break;
				case Centered :
					graphics.clip(componentOutline);
					// Math.max stops an image larger than the bounds from starting left of or
					// above them; it then aligns upper-left and the clip crops it. Example: x=10,
					// width=100, iw=41 gives 10+50-20=40.
					graphics.drawImage(
						backgroundImage,
						(int) Math.max(
							componentBounds.getX()
								+ componentBounds.getWidth() / 2.0
								- iw / 2,
							componentBounds.getX()),
						(int) Math.max(
							componentBounds.getY()
								+ componentBounds.getHeight()
									/ 2.0
								- ih / 2,
							componentBounds.getY()),
						iw,
						ih,
						null);
					break;
				case UpperLeft :
					graphics.clip(componentOutline);
					graphics.drawImage(backgroundImage, componentBounds.x, componentBounds.y, iw, ih, null);
					break;
				case Scaled:	
					graphics.clip(componentOutline);
					// Stretches the image to the bounds without keeping its aspect ratio.
					graphics.drawImage(backgroundImage,
						(int)componentBounds.getX(),
						(int)componentBounds.getY(),
						(int)Math.ceil(componentBounds.getWidth()),
						(int)Math.ceil(componentBounds.getHeight()),
						null);
					break;
			}
		} finally {
			graphics.dispose();
		}
	}
	
	
}
