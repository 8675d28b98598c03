/*
 * Shared loader for launch-panel icons, looked up under the "images" path.
 */
package com.sytalin.app.launchpanel;

import com.dornelix.general.ui.iapi.AbstractImages;

public class Images extends AbstractImages {
	static final Images instance = new Images();
	
	public static Images instance() {
		return instance;
	}
	
	private Images() {
	}
	
	@Override
	public String getImagePath() {
		return "images";
	}
	
}
