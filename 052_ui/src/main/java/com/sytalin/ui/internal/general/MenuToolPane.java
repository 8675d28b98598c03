/*
 * Shows a configured menu as a tree of clickable rows inside a scrolling tool pane. The root
 * configuration named by menuPath becomes the tree model, so menuPath must be set before setup
 * runs. A custom renderer builds each row from the node's icon, label or checkbox and the action
 * it names, looking that action up under the frame's session and action context. A mouse press
 * runs or toggles the same action. Mouse listeners repaint when the hovered row changes, a
 * menu-manager listener keeps the model in step with later edits, and a custom tree UI stretches
 * every row to the tree's right edge.
 */
package com.sytalin.ui.internal.general;

import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.view.AbstractToolPane;
import com.dornelix.general.core.api.notification.WeakReferenceListener;
import com.dornelix.general.core.iapi.role.CurrentSession;
import com.dornelix.general.core.iapi.value.SubxSVGIcon;
import com.dornelix.general.ui.api.actions.IContextInspectorAction;
import com.dornelix.general.ui.api.config.XMenuManager;
import com.dornelix.general.ui.api.widgets.UpdatablePanel;
import com.dornelix.general.ui.iapi.KeyboardUtilities;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.actions.ActionRegistry;
import com.dornelix.general.ui.iapi.actions.ContextActionWrapper;
import com.dornelix.general.ui.iapi.config.MenuConfiguration;
import com.dornelix.general.ui.iapi.config.MenuManager;
import com.dornelix.general.ui.iapi.plaf.SubxTreeUI;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.tree.AbstractLayoutCache;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.VariableHeightLayoutCache;

import net.miginfocom.swing.MigLayout;

public class MenuToolPane extends AbstractToolPane {

    /**
     * Configuration key of the root menu, and also the prefix that change notifications must match
     * to update this tree.
     */
    private String menuPath;
    private XMenuManager.Listener menuListener;

    @Override
    public void setup(QModelDocumentFrame frame) {
        // Reads menuPath, so setMenuPath has to be called before this.
        setLayout(new MigLayout("insets 0"));
        addMenu(menuPath, null, frame);
    }

    public void setMenuPath(String menuConfigurationPath) {
        menuPath = menuConfigurationPath;
    }

    private void addMenu(String configKey, String iconKey, QModelDocumentFrame frame) {
        // Each MenuConfiguration serves directly as a tree node, which is why values and path
        // components are cast to MenuConfiguration throughout.
        MenuConfiguration rootConfig = MenuManager.instance().getConfiguration(configKey);
        UpdatablePanel menuPanel = new UpdatablePanel(new MigLayout("fill, insets 0"));
        JTree tree = new JTree(new DefaultTreeModel(rootConfig)) {
            @Override
            public Dimension getPreferredSize() {
                // Width follows the parent, normally the scroll pane's viewport, so the tree fills
                // it without horizontal scrolling; the height is still computed from the rows.
                Dimension preferredSize = super.getPreferredSize();
                preferredSize.width = getParent().getWidth();
                return preferredSize;
            }
        };
        tree.addMouseMotionListener(new MouseMotionAdapter() {
            // Node under the pointer at the last move, or null when the pointer is over no row; it
            // is compared by identity.
            MenuConfiguration lastHoveredConfig = null;

            @Override
            public void mouseMoved(MouseEvent e) {
                TreePath path = tree.getPathForLocation(e.getX(), e.getY());
                MenuConfiguration menuConfig = path != null ? (MenuConfiguration) path.getLastPathComponent() : null;
                // Repaints only when the pointer moves to another row or off the rows, because the
                // renderer works out hover on each paint; moving within one row causes no repaint.
                if (menuConfig != lastHoveredConfig) {
                    lastHoveredConfig = menuConfig;
                    tree.repaint();
                }

            }
        });
        tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                // Repainting on enter and exit lets the renderer's pointer-based hover check draw
                // or clear the highlight when the pointer crosses the tree's edge.
                tree.repaint();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                tree.repaint();
            }
        });
        DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer() {
            // Target size in pixels for row icons: SVG icons become 18 by 18 and image icons are
            // scaled to 18 pixels high.
            final int iconHeight = 18;
            final Color highlightColor = UIUtilities.getColorFromUIManager("itemListHover"); //$NON-NLS-1$
            final Color disabledColor = UIUtilities.getColorFromUIManager("textInactiveText"); //$NON-NLS-1$
            boolean findingHover;

            @Override
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                    boolean leaf, int row, boolean hasFocus) {

                // The body runs with the frame's session current, and the row panel it builds is
                // returned as the renderer component; a new panel is built on every call.
                return CurrentSession.performWithSession(frame.getSession(), () -> {

                    MenuConfiguration menuConfig = (MenuConfiguration) value;
                    // A null wrapper is handled as a node without an action: its text comes from
                    // the configured label, and it is enabled only when it has children.
                    ContextActionWrapper<?> wrapper = ActionRegistry.instance().getAction(menuConfig.getActionName(),
                            frame.getActionContext());
                    TreePath path = null;
                    // The renderer has no mouse event, so hover is found from the live pointer
                    // position. getPointerInfo returns null when no mouse is available, and then
                    // no row is hovered. Finding the path measures rows that have no size yet
                    // through this renderer, and such a nested call counts as not hovered.
                    PointerInfo pointerInfo = findingHover ? null : MouseInfo.getPointerInfo();
                    if (pointerInfo != null) {
                        Point p = pointerInfo.getLocation();
                        SwingUtilities.convertPointFromScreen(p, tree);
                        findingHover = true;
                        try {
                            path = tree.getPathForLocation((int) p.getX(), (int) p.getY());
                        } finally {
                            findingHover = false;
                        }
                    }

                    // Hover is decided by equality between this cell's node and the node under the
                    // pointer, not by selection or focus.
                    boolean hovered = path != null && value.equals(path.getLastPathComponent());

                    // Example: a submenu with no action and zero children is drawn greyed, while
                    // one with children stays enabled; rows with an action follow its isEnabled.
                    boolean enabled = wrapper == null ? tree.getModel().getChildCount(menuConfig) != 0
                            : wrapper.isEnabled();
                    // Left inset of 3 pixels and no gap between the first two columns, so the icon
                    // sits right against the component that follows it.
                    JPanel rowPanel = new JPanel(new MigLayout("insets 0 3 0 0", "[]0[]", "")) { //$NON-NLS-1$ //$NON-NLS-2$
                        @Override
                        protected void paintComponent(Graphics g) {
                            if (hovered) {
                                Graphics2D g2 = (Graphics2D) g;
                                g2.setRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING,
                                        RenderingHints.VALUE_ANTIALIAS_ON));
                                int radius = 12; // Adjusts the roundness
                                // of the corners
                                int height = getHeight();
                                int width = getWidth();
                                // The plain background is filled first so the areas outside the
                                // rounded corners show the panel's own colour, then the highlight
                                // is drawn over it.
                                g.setColor(getBackground());
                                g.fillRect(0, 0, width, height);
                                g2.setColor(highlightColor);
                                g2.fillRoundRect(0, 0, width, height, radius, radius);
                            } else {
                                super.paintComponent(g);
                            }
                        }
                    };

                    // The configuration's own icon takes precedence; the action's icon is used
                    // only when the configuration has none.
                    Icon icon = menuConfig.getIcon();
                    if (icon == null && wrapper != null) {
                        icon = wrapper.getIcon();
                    }
                    if (icon != null) {
                        // Icons that are neither SubxSVGIcon nor ImageIcon are used at their own
                        // size.
                        if (icon instanceof SubxSVGIcon) {
                            icon = ((SubxSVGIcon) icon).rescale(iconHeight, iconHeight);
                        } else if (icon instanceof ImageIcon) {
                            icon = new ImageIcon(UIUtilities.scaleImage(((ImageIcon) icon).getImage(), iconHeight));
                        }

                        JLabel iconLabel = new JLabel(icon);
                        rowPanel.add(iconLabel, "growy, pushy"); //$NON-NLS-1$
                    }
                    // The children of top level need to be indented
                    if (((MenuConfiguration) menuConfig.getParent()).getIcon() != null) {
                        rowPanel.add(Box.createHorizontalStrut(12));

                    }

                    // Rows with an action that was found show the action's current name; any other
                    // row shows the configured label.
                    String text = menuConfig.getActionName() != null && wrapper != null ? wrapper.getName()
                            : menuConfig.getLabel();
                    JComponent comp;
                    if (menuConfig.isCheckbox()) {
                        comp = new JCheckBox(text);
                        // Transparent so the row panel's hover highlight shows behind the
                        // checkbox. It is ticked only when the action's current value is
                        // Boolean.TRUE; a null wrapper or any other value leaves it clear.
                        comp.setOpaque(false);
                        ((JCheckBox) comp).setSelected(wrapper != null && Objects.equals(Boolean.TRUE, wrapper.getCurrentValue()));
                    } else {
                        comp = new JLabel(text);
                    }

                    // Rows use the look-and-feel label font at 13 points, with 5 pixels of left
                    // padding.
                    comp.setFont(UIManager.getFont("Label.font").deriveFont(13f)); //$NON-NLS-1$
                    comp.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));

                    // Only the text colour changes; the component is not disabled, and enabled
                    // rows keep the default colour.
                    if (!enabled) {
                        comp.setForeground(disabledColor);
                    }
                    rowPanel.add(comp, "grow, push"); //$NON-NLS-1$

                    return rowPanel;
                });
            }
        };

        // Keeps the tree model in step with menu edits whose path starts with menuPath. After an
        // insert, the parent's subtree is set back to its default expansion. The manager holds the
        // listener weakly and the pane strongly, so a closed pane is not kept by the manager.
        menuListener = new XMenuManager.ListenerAdapter() {
            @Override
            public void menuChanged(XMenuManager sender, String path, MenuConfiguration parent,
                    MenuConfiguration target, int targetIndex) {
                // A plain string prefix test, so an edit at any depth below menuPath updates this
                // tree.
                if (path.startsWith(menuPath)) {
                    ((DefaultTreeModel) tree.getModel()).nodesWereInserted(parent, new int[] { targetIndex });
                    expandForDefaultState(tree, parent);
                }
            }

            @Override
            public void menuRemoved(XMenuManager sender, String path, MenuConfiguration parent,
                    MenuConfiguration target, int targetIndex) {
                // Without the removed node there is nothing to pass to nodesWereRemoved, so such a
                // notification is ignored.
                if (target != null && path.startsWith(menuPath)) {
                    ((DefaultTreeModel) tree.getModel()).nodesWereRemoved(parent, new int[] { targetIndex },
                            new Object[] { target });
                }
            }
        };
        MenuManager.instance().addListener(WeakReferenceListener.create(menuListener));

        tree.setCellRenderer(renderer);
        // The root stays hidden while root handles give its children expand controls, and a single
        // click toggles expansion.
        tree.setRootVisible(false);
        tree.setScrollsOnExpand(true);
        tree.setShowsRootHandles(true);
        tree.setToggleClickCount(1);
        tree.setRowHeight(25);
        // Replaces the default tree UI with one whose rows span the full width and whose selection
        // toggling needs the menu shortcut key.
        tree.setUI(new FilesTreeUI());
        tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                TreePath path = tree.getPathForLocation(e.getX(), e.getY());
                if (path != null) {
                    MenuConfiguration menuConfig = (MenuConfiguration) path.getLastPathComponent();
                    ContextActionWrapper<?> wrapper = ActionRegistry.instance()
                            .getAction(menuConfig.getActionName(), frame.getActionContext());
                    // Applies the same enabled rule as the renderer, so greyed rows do nothing
                    // when pressed.
                    boolean enabled = wrapper == null ? tree.getModel().getChildCount(menuConfig) != 0
                            : wrapper.isEnabled();
                    // Rows without an action name or a found action only expand and collapse
                    // through the tree's own toggle handling.
                    if (menuConfig.getActionName() != null && wrapper != null && enabled) {
                        // Checkbox rows write the negation of the current value: TRUE becomes
                        // false, while FALSE or null becomes true.
                        if (menuConfig.isCheckbox()) {
                            ((IContextInspectorAction<Boolean>) wrapper.getWrappedAction()).setValue(
                                    frame.getActionContext(), !Boolean.TRUE.equals(wrapper.getCurrentValue()));
                        } else {
                            // Other actions get an ACTION_PERFORMED event whose source is the tree
                            // and whose command is null.
                            wrapper.actionPerformed(new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, null));
                        }
                        // Runs after either kind of action, so the frame is told that its context
                        // changed.
                        frame.forceContextChanged();
                    }
                }
            }
        });
        // Applies every node's expand-by-default flag once, starting from the root, while the pane
        // is being built.
        expandForDefaultState(tree, (MenuConfiguration) tree.getModel().getRoot());
        JScrollPane scrollPane = new JScrollPane(tree);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        // Matches the width override on the tree, which already keeps rows inside the viewport.
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        menuPanel.add(scrollPane, "grow"); //$NON-NLS-1$
        add(menuPanel, "push, grow"); //$NON-NLS-1$
    }

    /**
     * Recurses up the parents to the model root, then appends each node on the way back. Example:
     * root R, child A and grandchild B give the path [R, A, B]. mc must lie under the model root.
     */
    private TreePath getPathForNode(JTree tree, MenuConfiguration mc) {
        return mc == tree.getModel().getRoot() ? new TreePath(mc)
                : getPathForNode(tree, (MenuConfiguration) mc.getParent()).pathByAddingChild(mc);
    }

    /**
     * Children are handled before their parent because JTree.expandPath also expands every
     * ancestor, so doing the parent last lets a collapse-by-default parent end up collapsed even
     * when a node below it was expanded. Nodes that don't allow children are skipped, and a path
     * is changed only when its expansion differs from the default.
     */
    private void expandForDefaultState(JTree tree, MenuConfiguration mc) {
        if (mc.getAllowsChildren()) {

            for (int i = 0; i < mc.getChildCount(); i++) {
                expandForDefaultState(tree, mc.getChildAt(i));
            }
            TreePath path = getPathForNode(tree, mc);
            if (tree.isExpanded(path) != mc.isExpandByDefault()) {
                if (mc.isExpandByDefault()) {
                    tree.expandPath(path);
                } else {
                    tree.collapsePath(path);
                }
            }
        }
    }

    private static class FilesTreeUI extends SubxTreeUI {

        /**
         * Static factory in the form Swing's UIManager looks for on UI classes; each call returns
         * a new instance.
         */
        public static ComponentUI createUI(JComponent x) {
            return new FilesTreeUI();
        }

        @Override
        protected AbstractLayoutCache createLayoutCache() {
            return new WideVariableLayoutCache();
        }

        @Override
        protected boolean isToggleSelectionEvent(MouseEvent event) {
            // Selection toggles only on a left-button event with the menu shortcut key held.
            return SwingUtilities.isLeftMouseButton(event) && KeyboardUtilities.isMenuShortcutKey(event);
        }

        /**
         * Layout cache that reports each row as reaching the tree's right edge, so hit tests and
         * the renderer's panel cover the whole row width.
         */
        private class WideVariableLayoutCache extends VariableHeightLayoutCache {
            @Override
            public Rectangle getBounds(TreePath path, Rectangle placeIn) {
                placeIn = super.getBounds(path, placeIn);
                if (placeIn != null) {
                    // Example: in a tree 300 pixels wide, a row starting at x 40 gets width 260;
                    // tree is the JTree this UI is installed on.
                    placeIn.width = tree.getWidth() - placeIn.x;
                }
                return placeIn;
            }
        }
    }

}
