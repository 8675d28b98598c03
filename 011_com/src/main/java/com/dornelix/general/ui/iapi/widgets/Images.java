package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.ui.iapi.AbstractImages;

public class Images extends AbstractImages {
	/**
	 * One shared instance; image lookups use the widget_icons directory.
	 */
	private static final Images sInstance = new Images();
	public static Images instance(){
		return sInstance;
	}
	
	@Override
	public String getImagePath(){
		return "images/widget_icons";
	}
}
