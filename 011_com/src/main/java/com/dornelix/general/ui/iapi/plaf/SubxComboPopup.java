/*
 * Combo popup that holds only the list scroller in a vertical box, framed by a shared one-pixel
 * line border.
 */
package com.dornelix.general.ui.iapi.plaf;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.plaf.basic.BasicComboPopup;

public class SubxComboPopup extends BasicComboPopup {

    /**
     * The color is read once when the class loads, and every popup shares this border.
     */
    private static Border SUBX_LIST_BORDER = new LineBorder(UIManager.getColor("ComboPopup.borderColor"), 1);

    public SubxComboPopup(JComboBox<Object> combo) {
        super(combo);
    }

    /**
     * Not focusable, so opening the popup leaves focus on the combo box.
     */
    @Override protected void configurePopup() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBorderPainted(true);
        setBorder(SUBX_LIST_BORDER);
        setOpaque(false);
        add(scroller);
        setDoubleBuffered(true);
        setFocusable(false);
    }
}
