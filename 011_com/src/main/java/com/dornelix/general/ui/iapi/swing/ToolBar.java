/*
 * A non-floating rollover tool bar whose buttons wrap inspector actions, with teardown of those
 * actions whenever buttons leave the bar. The add methods each build an InspectorToolBarButton, or
 * the pulldown variant that carries a popup menu, and append it. addToolBarButton inserts a button
 * at a position, but only when the path names this bar. Every removal method, and dispose, routes
 * each component through unwire, which tears down the widget's action and, for pulldowns, their
 * menu actions. Removing components through the superclass alone would skip that teardown.
 */
package com.dornelix.general.ui.iapi.swing;

import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.util.StringUtilities;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.widgets.InspectorToolBarButton;
import com.dornelix.general.ui.iapi.widgets.InspectorToolBarPulldownButton;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

public class ToolBar extends JToolBar {
    /** Creates a new instance of ToolBar */
    public ToolBar(String name) {
        this(name, false);
    }

    public ToolBar(String name, boolean wrap) {
        super();
        initializeFormat();
        setName(name);
        if (wrap) {
            // The wrap flag only swaps the layout manager; without it the JToolBar default layout
            // stays.
            setLayout(new WrappingToolBarLayout(0, 0, 0));
        }
    }

    private void initializeFormat() {
        setRollover(true);
        setFloatable(false);
    }

    public void addSeparator() {
        if (Platform.isOSX()) {
            // On macOS a fixed 15-by-1 gap is used in place of the default separator.
            addSeparator(new Dimension(15, 1));
        } else {
            super.addSeparator();
        }
    }

    public JButton addText(Action action) {
        InspectorToolBarButton button = new InspectorToolBarButton(action);
        add(button);
        return button;
    }

    /**
     * Builds exactly the same pulldown button as addIconPulldown; the two differ only in name.
     */
    public JButton addMenu(Action action, JPopupMenu pullDown) {
        InspectorToolBarPulldownButton button = new InspectorToolBarPulldownButton(action, pullDown);
        add(button);
        return button;
    }

    public JButton addIconPulldown(Action action, JPopupMenu pullDown) {
        InspectorToolBarPulldownButton button = new InspectorToolBarPulldownButton(action, pullDown);
        add(button);
        return button;
    }

    public JButton add(Action action) {
        InspectorToolBarButton button = new InspectorToolBarButton(action);
        add(button);
        return button;
    }

    public void remove(String name) {
        for (int ct = 0; ct < getComponentCount(); ct++) {
            Component comp = getComponent(ct);
            // Matching is by exact, case-sensitive component name, and name must not be null.
            if (name.equals(comp.getName())) {
                remove(ct);
                // remove(int) shifts later components down, so the index steps back to recheck the
                // same slot: with [a, b, c] and b matching at 1, c moves to 1 and is checked next.
                ct--;
            }
        }
    }

    public void remove(Component comp) {
        unwire(comp);
        super.remove(comp);
    }

    public void remove(int index) {
        Component comp = getComponent(index);
        unwire(comp);
        super.remove(index);
    }

    public void removeAll() {
        // Teardown runs before super.removeAll, while the components are still reachable by index.
        for (int ct = 0; ct < getComponentCount(); ct++) {
            Component comp = getComponent(ct);
            unwire(comp);
        }
        super.removeAll();
    }

    public void addToolBarButton(Action action,
                                 String path,
                                 int pos) {
        ArrayList<String> pathParts = StringUtilities.parse(path, "/");
        String[] pathArray = pathParts.toArray(new String[pathParts.size()]);
        if (pathArray.length == 0) {
            return;
        }
        // Only the first path segment is consulted, compared case-insensitively with the bar's
        // name; a path naming another bar, or an empty path, adds nothing.
        if (!pathArray[0].equalsIgnoreCase(getName())) {
            return;
        }

        InspectorToolBarButton button = null;
        button = new InspectorToolBarButton(action);
        int count = this.getComponentCount();
        // Out-of-range positions append: with 4 components, pos -1 or 7 becomes 4.
        if ((pos < 0) || (pos > count)) {
            pos = count;
        }
        this.add(button, pos);
    }

    public void setVisible(boolean flag) {
        boolean oldValue = isVisible();
        super.setVisible(flag);
        // The "visible" change event fires only when the state actually flips.
        if (flag != oldValue) {
            this.firePropertyChange("visible", oldValue, flag);
        }
    }

    /**
     * Tears down every component's actions but leaves the components on the bar.
     */
    public void dispose() {
        for (int ct = 0; ct < getComponentCount(); ct++) {
            Component comp = getComponent(ct);
            unwire(comp);
        }
    }

    protected void unwire(Component component) {
        IWidget<?> widget = IWidget.Utilities.getAsWidget(component);
        if (widget != null) {
            AbstractInspectorAction<?> action = widget.getInspectorAction();
            if (action != null) {
                action.teardown();
            }
        }
        if (component instanceof InspectorToolBarPulldownButton) {
            ((InspectorToolBarPulldownButton) component).unwireActions();
        }
    }
}
