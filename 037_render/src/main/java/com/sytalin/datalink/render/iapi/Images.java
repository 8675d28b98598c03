/*
 * Gives one shared image loader that looks up its images, such as key icons, under the
 * images/datalink path.
 */
package com.sytalin.datalink.render.iapi;

import com.dornelix.general.ui.iapi.AbstractImages;

public class Images extends AbstractImages {

    static final Images instance = new Images();

    public static Images instance() {
	return instance;
    }

    @Override
    public String getImagePath() {
	return "images/datalink"; //$NON-NLS-1$
    }

}
