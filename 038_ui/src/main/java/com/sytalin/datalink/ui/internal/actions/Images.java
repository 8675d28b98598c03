/*
 * Keeps one shared Images instance, reached through instance(), and reports "images" as its image
 * path to the AbstractImages base.
 */
package com.sytalin.datalink.ui.internal.actions;

import com.dornelix.general.ui.iapi.AbstractImages;

public class Images extends AbstractImages
{
	static final Images instance = new Images();
	
	public static Images instance()
	{
		return instance;
	}
	
	
    /**
     * @see com.dornelix.general.ui.iapi.AbstractImages#getImagePath()
     */
    public String getImagePath()
    {
        return "images"; //$NON-NLS-1$
    }

}
