/*
 * Progress bar delegate that sets cell spacing to 0, adds a painted line border in the
 * "borderLightGrey" color when Platform.isOSX() is true, and turns on font antialiasing before the
 * base paint.
 */
package com.dornelix.general.ui.iapi.plaf;

import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.util.FontUtilities;

import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicProgressBarUI;

public class SubxProgressBarUI extends BasicProgressBarUI {

    public static ComponentUI createUI(JComponent x) {
        return new SubxProgressBarUI();
    }

    @Override public void installUI(JComponent c) {
        super.installUI(c);
        // Runs after super.installUI, so progressBar is already set and the border installed here
        // replaces the one the base class installed.
        updateStyle();
    }

    private void updateStyle() {
        setCellSpacing(0);

        if(Platform.isOSX()) {
            progressBar.setBorderPainted(true);
            progressBar.setBorder(BorderFactory.createLineBorder(UIManager.getColor("borderLightGrey")));
        }
    }

    @Override public void paint(Graphics g, JComponent c) {
        FontUtilities.setupAntialiasing(g, c.getFont());
        super.paint(g, c);
    }
}
