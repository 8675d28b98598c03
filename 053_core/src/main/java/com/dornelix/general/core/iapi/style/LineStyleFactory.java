/*
 * Builds each line style as a new DrawLineStyle from the given pattern, thickness and colour,
 * passed through unchecked.
 */
package com.dornelix.general.core.iapi.style;

import com.dornelix.general.core.api.style.XDrawLineStyle;
import com.dornelix.general.core.api.style.XLineStyle;

import java.awt.Color;

/**
 * Makes line styles.
 */
public class LineStyleFactory
{
	public static XDrawLineStyle create( final XLineStyle.LinePattern inPattern, final int inThickness, final Color inColor )
	{
		return new DrawLineStyle( inPattern, inThickness, inColor );
	}
}
