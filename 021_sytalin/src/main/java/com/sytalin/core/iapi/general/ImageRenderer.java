/*
 * Renders a source rectangle into a target image and can be disposed afterwards.
 */
package com.sytalin.core.iapi.general;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public interface ImageRenderer
{
	void render(BufferedImage target, Rectangle sourceArea);
	void dispose();
}
