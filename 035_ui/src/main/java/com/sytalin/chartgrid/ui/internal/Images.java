/*
 * A single shared AbstractImages subclass that reports "images" as its image path; ChartTypeMenu
 * fetches its template button icon through it.
 */
package com.sytalin.chartgrid.ui.internal;

import com.dornelix.general.ui.iapi.AbstractImages;

public class Images extends AbstractImages
{
    private static final Images cInstance = new Images();

    public static Images instance()
    {
        return cInstance;
    }

    @Override
    public String getImagePath()
    {
        return "images"; //$NON-NLS-1$
    }
}
