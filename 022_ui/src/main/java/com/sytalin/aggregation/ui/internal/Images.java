/*
 * Singleton image source whose image lookups, handled by AbstractImages, resolve under the
 * "images" path.
 */
package com.sytalin.aggregation.ui.internal;

import com.dornelix.general.ui.iapi.AbstractImages;

public class Images extends AbstractImages {

	/** global singleton */
	static final Images instance = new Images();

	public static Images instance() {
		return instance;
	}

	private Images() {
		// prevent instantiation
	}
	
	@Override
	public String getImagePath() {
		return "images";
	}
}
