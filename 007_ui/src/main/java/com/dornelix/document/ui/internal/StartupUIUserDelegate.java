package com.dornelix.document.ui.internal;

import com.dornelix.document.ui.iapi.UIUserDelegate;

/**
 * UI behavior delegate to use when the application is starting up. Uses
 * defaults set as part of the UIUserDelegate interface specification.
 */
public class StartupUIUserDelegate extends UIUserDelegate
{
    public StartupUIUserDelegate()
    {
        // Passes null to UIUserDelegate, so behavior comes from the base class defaults.
        super(null);
    }
}
