package com.dornelix.general.core.api.paint;

import java.awt.Graphics2D;

/**
 * A small picture that paints itself at a location.
 */
public interface SubxIcon
{
	int getWidth();

	int getHeight();

	void paint( Graphics2D inGraphics, int inX, int inY );
}
