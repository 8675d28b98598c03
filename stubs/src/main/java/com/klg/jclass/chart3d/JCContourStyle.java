// Plain stand-in for a commercial 3-D chart library that no registry serves.
package com.klg.jclass.chart3d;

import java.awt.Color;

/** How one contour band is filled. */
public class JCContourStyle
{
	private final Color color;

	public JCContourStyle( final Color color )
	{
		this.color = color;
	}
}
