package com.dornelix.canvas.ui.internal.tools;

import com.dornelix.general.ui.iapi.AbstractImages;

/**
 * Access to the images in this package.
 */
public class Images extends AbstractImages {

    /**
     * The Singleton instance.
     */
    static final Images instance = new Images();

    /**
     * Return the singleton instance.
     */
    public static Images instance() {
        return instance;
    }

    @Override
    public String getImagePath() {
        // Fixed folder name; changing it moves where every image served by this class is looked
        // up.
        return "images";
    }
}
