/*
 * Popup menu delegate whose real work is a single static MenuSelectionManager listener. That
 * listener is registered once, at class initialization, and only if the "Button.showMnemonics"
 * default is false. While a selection path exists, the listener records the root pane of the
 * component that opened the menu. When the path empties, it writes the "Menu.showMnemonic" default
 * and walks that window and the windows it owns, repainting visible buttons and labels that have a
 * mnemonic.
 */
package com.dornelix.general.ui.iapi.plaf;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPopupMenuUI;

/**
 * Popup menu UI that keeps mnemonics from lingering. When
 * UIManager.getBoolean("Button.showMnemonics") is false, a listener on the
 * MenuSelectionManager updates the mnemonic state once no menu item is
 * selected anymore and repaints the mnemonic components of the affected window.
 * 
 * @see javax.swing.plaf.basic.BasicPopupMenuUI
 */
public class SubxPopupMenuUI extends BasicPopupMenuUI {

    /**
     * One listener serves every instance; its repaintRoot field carries state between selection
     * changes.
     */
    static MnemonicListener mnemonicListener = new MnemonicListener();

    static {
        // Checked only once at class load, so changing the default later does not add or remove
        // the listener.
        if (!UIManager.getBoolean("Button.showMnemonics"))
            MenuSelectionManager.defaultManager().addChangeListener(mnemonicListener);
    }

    /**
     * Stores the argument under "Menu.showMnemonic", the same key isMnemonicHidden reads back.
     */
    static void setMnemonicHidden(boolean hide) {
        UIManager.put("Menu.showMnemonic", Boolean.valueOf(hide));
    }

    static boolean isMnemonicHidden() {
        return UIManager.getBoolean("Menu.showMnemonic");
    }

    public static ComponentUI createUI(JComponent c) {
        return new SubxPopupMenuUI();
    }

    @Override public void installListeners() {
        super.installListeners();
    }

    /**
     * Check whether the MenuSelectionManager has cleared itself and, if so,
     * update the mnemonic state and repaint the window that showed the menu.
     */
    static class MnemonicListener implements ChangeListener {
        JRootPane repaintRoot = null;

        public void stateChanged(ChangeEvent ev) {
            MenuSelectionManager msm = (MenuSelectionManager)ev.getSource();
            MenuElement[] path = msm.getSelectedPath();
            if (path.length == 0) {
                // Runs only while the stored value is false. Once it is true, later empty paths do
                // nothing, and repaintRoot is not cleared either.
                if (SubxPopupMenuUI.isMnemonicHidden() == false) {
                    // Hide the mnemonics
                    SubxPopupMenuUI.setMnemonicHidden(true);
                    if (repaintRoot != null) {
                        Window win = SwingUtilities.getWindowAncestor(repaintRoot);
                        SubxPopupMenuUI.repaintMnemonicsInWindow(win);
                        repaintRoot = null;
                    }
                }
            }
            else {
                // path[0] is the top of the selection. For a popup, its invoker's root pane is
                // used rather than the popup itself.
                Component c = (Component)path[0];
                if (c instanceof JPopupMenu)
                    c = ((JPopupMenu)c).getInvoker();
                repaintRoot = SwingUtilities.getRootPane(c);
            }
        }
    }

    static void repaintMnemonicsInWindow(Window w) {
        // Skips a null or hidden window. It visits owned windows first, so dialogs owned by the
        // menu's window are repainted too.
        if (w == null || w.isShowing() == false)
            return;
        java.awt.Window[] owned = w.getOwnedWindows();
        for (int i = 0; i < owned.length; i++)
            repaintMnemonicsInWindow(owned[i]);
        repaintMnemonicsInContainer(w);
    }

    static void repaintMnemonicsInContainer(Container cont) {
        for (int i = 0; i < cont.getComponentCount(); i++) {
            Component c = cont.getComponent(i);
            // Hidden components are skipped. A button or label with a mnemonic (0 means none) is
            // repainted without visiting its children; any other container is searched
            // recursively.
            if (c == null || c.isVisible() == false)
                continue;
            else if (c instanceof AbstractButton && ((AbstractButton)c).getMnemonic() != 0)
                c.repaint();
            else if (c instanceof JLabel && ((JLabel)c).getDisplayedMnemonic() != 0)
                c.repaint();
            else if (c instanceof Container)
                repaintMnemonicsInContainer( (Container)c);
        }
    }

}
