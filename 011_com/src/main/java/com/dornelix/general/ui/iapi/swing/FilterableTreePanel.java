/*
 * Builds a panel with a toolbar row above a scroll pane that shows the given tree; the toolbar
 * holds expand-all and collapse-all buttons and a search box built from the caller's client. Both
 * buttons act on the same tree the pane shows, and prompt passes its text to the search box and
 * returns this panel for chaining.
 */
package com.dornelix.general.ui.iapi.swing;

import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.ui.api.actions.swing.SimpleAction;
import com.dornelix.general.ui.api.widgets.UpdatablePanel;
import com.dornelix.general.ui.iapi.Images;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

/** A tree with a search box. */
public class FilterableTreePanel extends UpdatablePanel {

    private static final Icon EXPAND_ICON = Images.instance().getIcon("widget_icons/Expand_20x20.png");
    private static final Icon COLLAPSE_ICON = Images.instance().getIcon("widget_icons/Collapse_20x20.png");

    private JTree tree;
    private SearchBox filterField;

    /** Constructor */
    public FilterableTreePanel(JTree tree, SearchBox.SearchBoxClient client, boolean showHorizontalScrollbar) {
        this.tree = tree;

        // Zero insets and 2-pixel gaps; each add below ends with wrap, so the toolbar sits above
        // the tree pane.
        setLayout(new MigLayout(new LC().insets("0").gridGap("2", "2")));
        ToolBar toolbar = new ToolBar("search");
        SubxScrollPane pane = new SubxScrollPane(tree);
        if (!showHorizontalScrollbar) {
            pane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        }
        pane.setBorder(new LineBorder(UIManager.getColor("borderGrey")));  // FIXME How to use theme colors?
        pane.getViewport().setBackground(Color.WHITE);

        toolbar.setLayout(new MigLayout(new LC().gridGapX("1").insets("0"), new AC(), new AC().align("center")));
        JButton expand = new JButton(new SimpleAction(EXPAND_ICON, this::expandAll));
        expand.setToolTipText(Messages.getString("FilterableTreePanel_ExpandAllTooltip"));
        expand.setFont(expand.getFont().deriveFont(Font.BOLD));
        // Clicking a non-focusable button leaves keyboard focus where it was, such as in the
        // search box.
        expand.setFocusable(false);
        // On OSX both buttons are fixed at exactly 20 pixels wide; elsewhere they keep their
        // preferred size.
        CC plusMinusButtonsConstraint = Platform.isOSX() ? new CC().width("20!") : new CC();
        toolbar.add(expand, plusMinusButtonsConstraint);

        JButton collapse = new JButton(new SimpleAction(COLLAPSE_ICON, this::collapseAll));
        collapse.setToolTipText(Messages.getString("FilterableTreePanel_CollapseAllTooltip"));
        collapse.setFont(collapse.getFont().deriveFont(Font.BOLD));
        collapse.setFocusable(false);
        toolbar.add(collapse, plusMinusButtonsConstraint);

        filterField = new SearchBox(client);
        // The box is capped at its preferred height on OSX and two pixels less elsewhere, e.g. 24
        // gives a maximum of 22.
        int h = filterField.getPreferredSize().height;
        toolbar.add(filterField, new CC().grow().pushX().maxHeight(Integer.toString(Platform.isOSX() ? h : h - 2)));

        add(toolbar, new CC().growX().pushX().wrap());
        add(pane, new CC().grow().push().wrap());
    }

    /** @see SearchBox#prompt(String) */
    public FilterableTreePanel prompt(String prompt) {
        filterField.prompt(prompt);
        return this;
    }

    /** Action: expand the whole tree. */
    public void expandAll() {
        // The row count is read again on each pass: expanding row i adds its children as visible
        // rows after it, so nested nodes also open in one call.
        for (int i = 0; i < tree.getRowCount(); i++) {
            tree.expandRow(i);
        }
    }

    /** Action: collapse tree. */
    public void collapseAll() {
        // Working from the last row up, collapsing row i removes only rows below it, so the
        // indices still to visit stay valid.
        for (int i = tree.getRowCount() - 1; i >= 0; i--) {
            tree.collapseRow(i);
        }
    }
}
