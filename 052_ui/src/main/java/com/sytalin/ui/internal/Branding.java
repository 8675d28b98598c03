/*
 * Holds the application icon and about-box content class used by the UI. It starts from a bundled
 * icon and no about class, then replaces each with the branding contributor's value when the
 * contributor provides one.
 */
package com.sytalin.ui.internal;

import com.sytalin.core.api.IBrandingContributor;
import com.sytalin.core.iapi.Globals;
import com.sytalin.core.iapi.QBrandingExtensionPoint;
import com.sytalin.ui.internal.general.Images;

import java.awt.Image;

import javax.swing.JComponent;

/**
 * Class used to keep information about the current branding used for Sytalin UI.
 */
@SuppressWarnings("nls")
public class Branding extends Globals {
    
    public static Image cApplicationIcon = Images.instance().getImage("q_icon_32.png");    
    public static Class<? extends JComponent> cAboutBoxContentPaneClass = null;
    
    static {
        // Runs after both field initializers, so a contributor's values override the defaults;
        // with no contributor the defaults stay.
        IBrandingContributor branding = QBrandingExtensionPoint.cInstance.getBranding();
        if (branding != null) {
            setBrandingInfo(branding);
        }
    }
    
    private static void setBrandingInfo(IBrandingContributor info) {
        if (info.getAboutPanelClass() != null) {
            cAboutBoxContentPaneClass = info.getAboutPanelClass();
        }        
        if (info.getApplicationIcon() != null) {
            cApplicationIcon = Images.getImage(info.getApplicationIcon());
        }
    }
}
