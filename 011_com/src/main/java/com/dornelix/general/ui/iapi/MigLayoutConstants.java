/*
 * MigLayout constraint strings shared by dialogs and panels, plus helpers that append extra
 * constraints to each default.
 */
package com.dornelix.general.ui.iapi;

import net.miginfocom.layout.PlatformDefaults;

public class MigLayoutConstants {
    public final static String cDefaultGapY = "6";
    public final static String cDefaultContentPaneConstraints = "insets dialog, gapy " + cDefaultGapY;
    public final static String cDefaultZeroInsetConstraints = "insets 0, gapy " + cDefaultGapY;
    public final static String cDefaultButtonPanelConstraints = "alignx right, aligny bottom, spanx, pushx, growx, pushy 1, gaptop 10";
    // side 1 is the left inset
    public final static float cPlatformDefaultDialogInsets = PlatformDefaults.getDialogInsets( 1 ).getValue();
    
    public static String extendContentPaneConstraints(String extension) {
        // Appends after a comma: "wrap 2" gives "insets dialog, gapy 6, wrap 2"; the other two
        // helpers work the same way on their own defaults.
        return cDefaultContentPaneConstraints+", "+extension;
    }
    
    public static String extendZeroInsetConstraints(String extension) {
        return cDefaultZeroInsetConstraints+", "+extension;
    }
    
    public static String extendButtonPanelConstraints(String extension) {
        return cDefaultButtonPanelConstraints+", "+extension;
    }
}
