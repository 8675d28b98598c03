/*
 * Singleton that gives the shared AbstractImages loading the "images/action_icons" path for action
 * icons.
 */
package com.dornelix.general.ui.internal.actions;

import com.dornelix.general.ui.iapi.AbstractImages;

public class Images extends AbstractImages {
    private static final Images instance = new Images();

    public static Images instance() {
        return instance;
    }

    @Override
    public String getImagePath() {
        return "images/action_icons";
    }
}
