/*
 * Supplies a black default outline colour and a fixed palette of eight series colours chosen by
 * index.
 */
package com.sytalin.chart.core.internal;

import com.dornelix.general.core.api.paint.SubxColor;

public class ChartUtilities {

	/**
	 * Outline colour of a series whose format has no outline properties.
	 */
	public static final SubxColor DEFAULT_FOREGROUND_COLOR = new SubxColor(0, 0, 0);

	public static final SubxColor[] cColorSequence = new SubxColor[]{new SubxColor(204, 82, 88),
			new SubxColor(84, 108, 204), new SubxColor(255, 204, 122), new SubxColor(84, 204, 122),
			new SubxColor(155, 122, 204), new SubxColor(255, 182, 54), new SubxColor(164, 164, 164),
			new SubxColor(61, 143, 153)};

	public static SubxColor getNextColor(int nextColorIndex) {
		// The index wraps around the palette, e.g. 10 % 8 = 2 selects the third colour; a negative
		// index keeps its sign under % and throws ArrayIndexOutOfBoundsException.
		nextColorIndex %= cColorSequence.length;
		return cColorSequence[nextColorIndex];
	}

}
