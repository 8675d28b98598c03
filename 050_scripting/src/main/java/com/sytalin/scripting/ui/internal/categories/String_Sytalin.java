/*
 * Lets scripts convert a color string to a Color through HTMLUtilities.
 */
package com.sytalin.scripting.ui.internal.categories;

import com.dornelix.general.core.iapi.util.HTMLUtilities;

import java.awt.Color;

public class String_Sytalin {

	public static Color toColor(String target) {
		return HTMLUtilities.getColorFromColorString(target);
	}
}
