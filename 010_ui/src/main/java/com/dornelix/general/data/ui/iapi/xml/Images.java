/*
 * Eagerly created singleton that supplies the XML tree icons from the images/xml path.
 */
package com.dornelix.general.data.ui.iapi.xml;

import com.dornelix.general.ui.iapi.AbstractImages;

public class Images extends AbstractImages {

	private static final Images instance = new Images();
	
	public static Images instance() {
		return instance;
	}
	
	public String getImagePath() {
		return "images/xml"; //$NON-NLS-1$
	}
}
