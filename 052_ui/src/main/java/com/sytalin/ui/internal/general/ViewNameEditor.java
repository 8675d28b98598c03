/*
 * Provides an in-place text field for renaming a docked view. showEditor lays the field over the
 * tab's title label in the popup layer, filled with the current short name and fully selected.
 * Enter or loss of focus commits, and Escape cancels. commit applies the new name through the
 * view's perform under the rename message, and every path ends in dismiss, which takes the field
 * off its parent.
 */
package com.sytalin.ui.internal.general;

import com.sytalin.ui.api.view.IViewUI;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.iapi.logging.StaticLoggerFactory;
import com.dornelix.general.core.iapi.util.StringUtilities;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.lang.reflect.Method;

import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.infonode.docking.DockingWindow;
import net.infonode.tabbedpanel.titledtab.TitledTab;

public class ViewNameEditor extends JTextField {
    private SytalinView sytalinView;

    private IViewUI viewUi;

    /**
     * Set by Escape so that the focus loss that can follow removal doesn't commit the typed text;
     * it is never reset, so each editor is used for one edit.
     */
    private boolean cancelled = false;

    ViewNameEditor(SytalinView view) {
        this.sytalinView = view;
        this.viewUi = sytalinView.frameView.getView();
        // JTextField fires its action listeners on Enter.
        addActionListener(e -> commit());
        addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    cancelled = true;
                    dismiss();
                }
            }
        });
        addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                if (!cancelled) {
                    commit();
                }
            }
        });
    }

    /**
     * The tab showing the view's title. The docking library keeps a window's tab package-private,
     * so it is read reflectively; null if that fails.
     */
    private static TitledTab titleTab(DockingWindow window) {
        try {
            Method getTab = DockingWindow.class.getDeclaredMethod("getTab");
            getTab.setAccessible(true);
            return (TitledTab) getTab.invoke(window);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    // Places the editor over the tab's label, using hard-coded offsets
    public void showEditor() {
        // When the tab or its label can't be found, nothing is shown and the editor stays
        // detached.
        TitledTab titleTab = titleTab(sytalinView);
        JLabel label = titleTab == null ? null : findLabel(titleTab);
        if (label != null) {
            JLayeredPane layeredPane = ((JLayeredPane) SwingUtilities.getAncestorOfClass(JLayeredPane.class, label));
            Rectangle rect = SwingUtilities.convertRectangle(label, label.getBounds(), layeredPane);
            // Example: a label at (100, 10) in layered-pane coordinates puts the editor at (97,
            // 8), with the label's width and height.
            rect.translate(-3, -2);
            setText(viewUi.getDocumentView().getShortName());
            // The popup layer draws the field above the tab and the rest of the window.
            layeredPane.add(this, JLayeredPane.POPUP_LAYER);
            setBounds(rect);
            // Deferred so focus is requested and the text selected after the field has been added
            // and laid out.
            SwingUtilities.invokeLater(() -> {
                requestFocus();
                selectAll();
            });
        }
    }

    /**
     * Depth-first search returning the first JLabel in component order. The JLabel test comes
     * before the Container test because a JLabel is itself a Container, so a label's own children
     * are never searched.
     */
    private JLabel findLabel(Container parent) {
        for (int ct = 0; ct < parent.getComponentCount(); ct++) {
            Component component = parent.getComponent(ct);
            if (component instanceof JLabel) {
                return (JLabel) component;
            }
            if (component instanceof Container) {
                JLabel l = findLabel((Container) component);
                if (l != null) {
                    return l;
                }
            }
        }

        return null;
    }

    private void commit() {
        try {
            String text = getText();
            // An empty name, a name the view rejects, or one equal to the current short name
            // performs no operation.
            if (!StringUtilities.isNullorEmpty(text) && viewUi.getDocumentView().canSetName(text)
                    && !text.equals(viewUi.getDocumentView().getShortName())) {
                viewUi.perform(
                        Messages.getString("ViewNameEditor.RenameUndoName"), //$NON-NLS-1$
                        (IOperation) (VoidOperation) () -> viewUi.getDocumentView().setName(text)
                );
            }
        } catch (Exception e) {
            // Any failure is logged at info level with only its message and is not rethrown.
            StaticLoggerFactory.getLogger(this.getClass()).info("Failed to set name due to {}", e.getMessage());
        }finally {
            // In a finally block, so the field is removed whether the rename succeeded, was
            // skipped or failed.
            dismiss();
        }
    }

    private void dismiss() {
        Container parent = getParent();
        
        // A null parent means the field was already removed, so repeated calls do nothing.
        if (parent != null) {
            parent.remove(this);
            parent.revalidate();
            parent.repaint();
        }
    }
}
