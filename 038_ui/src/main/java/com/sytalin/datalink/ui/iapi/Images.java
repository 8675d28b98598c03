/*
 * Singleton image provider for this package, resolving image names under the "images" path.
 */
package com.sytalin.datalink.ui.iapi;

import com.dornelix.general.ui.iapi.AbstractImages;

public class Images extends AbstractImages {
	
	static final Images instance = new Images();

	public static Images instance() {
		return instance;
	}
	
	@Override
	public String getImagePath() {
		return "images"; //$NON-NLS-1$
	}
}
