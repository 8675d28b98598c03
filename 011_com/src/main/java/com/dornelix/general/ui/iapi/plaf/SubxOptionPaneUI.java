/*
 * Option pane delegate whose only change is MigLayout with no insets, full width and one filling
 * column, so each part sits on its own row.
 */
package com.dornelix.general.ui.iapi.plaf;

import java.awt.LayoutManager;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicOptionPaneUI;

import net.miginfocom.swing.MigLayout;

public class SubxOptionPaneUI extends BasicOptionPaneUI {

    public static ComponentUI createUI(JComponent x) {
        return new SubxOptionPaneUI();
    }

    @Override protected LayoutManager createLayoutManager() {
        return new MigLayout("insets 0,fillx,wrap", "[fill]");
    }
}
