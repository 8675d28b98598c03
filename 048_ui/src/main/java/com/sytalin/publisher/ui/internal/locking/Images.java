package com.sytalin.publisher.ui.internal.locking;

import com.dornelix.general.ui.iapi.AbstractImages;

/**
 * Images utility for the Sytalin Publisher UI module
 */
public class Images extends AbstractImages {

	public static Images INSTANCE = new Images();

	@Override
	public String getImagePath() {
		// Relative folder for getIcon lookups, so "Cloud_16x16_Blue.png" resolves under "images".
		return "images";
	}

}
