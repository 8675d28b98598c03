/*
 * Holds the plugin's cached images as a single instance, resolving icon files relative to the
 * "images" path.
 */
package com.sytalin.presentation.ui.internal;

import com.dornelix.general.ui.iapi.AbstractImages;

import javax.swing.ImageIcon;

public class Images extends AbstractImages {

    /**
     * Declared before cPresentationIcon so the instance exists when the static icon initializer
     * calls getIcon on it.
     */
    static final Images instance = new Images();

    /** The cached presentation icon image */
    public static ImageIcon cPresentationIcon = Images.instance.getIcon("presentation4.png");

    public static Images instance() {
        return instance;
    }

    private Images() {
    }

    public String getImagePath() {
        return "images";
    }

}
