/*
 * Shows a modal-style dialog with a tree of preference nodes on the left and the selected node's
 * pane on the right, built by run() from a supplied root or the registry's root. The "OK",
 * "Cancel" and "SelectNode" action names match the actionDo methods below. OK commits the whole
 * tree only when it reports it can, then tells the parent and closes; Cancel rolls the tree back
 * and closes. close() drops the dialog, root, pane area and parent, so run() must be called again
 * to show the panel anew.
 */
package com.dornelix.general.ui.iapi.preferences;

import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.preferences.IHasPreferences;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.actions.swing.AbstractSubxAction;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.widgets.MigButtonPanel;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;
import com.dornelix.general.ui.iapi.widgets.Tree;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class PreferencesPanel {

	/**
	 * These four fields are set by run() and cleared by close(); only suppliedRoot survives a
	 * close().
	 */
	SubxDialog dialog;
    PreferencesNode root;
    JPanel panePanel;
    IHasPreferences parent;
    private PreferencesNode suppliedRoot;

    /**
     * Set by a pane whose committed change takes effect only after a restart.
     */
    private static boolean sNeedsRestart;

    public PreferencesPanel() {
    }

    /**
     * A panel showing the given tree of panes (gathered beforehand) rather than the registry's.
     */
    public PreferencesPanel(PreferencesNode root) {
        this.root = root;
        this.suppliedRoot = root;
    }

    /**
     * Called by a pane while committing a change that needs a restart; after OK the user is told
     * once to restart.
     */
    public static void notifyNeedsRestart() {
        sNeedsRestart = true;
    }
	
    public void run(IHasPreferences parent) {
    	this.parent = parent;
        // A null root means either the no-argument constructor was used or close() cleared it; a
        // supplied tree is reused when there is one, otherwise the registry's root node is fetched
        // again.
        if (root == null)
            root = suppliedRoot != null ? suppliedRoot : PreferencesPaneRegistry.getRootNode();
        // The tree is reset before any pane is measured or shown.
        root.reset();
        
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.setBorder(new EmptyBorder(10,10,10,10));

        {
	        AbstractSubxAction actions[] = new AbstractInspectorAction<?>[] {
	                new SimpleWidgetAction<Void>(Messages.getString("PreferencesPanel0"), "OK", this), //$NON-NLS-1$ //$NON-NLS-2$
	                new SimpleWidgetAction<Void>(Messages.getString("PreferencesPanel2"), "Cancel", this) //$NON-NLS-1$ //$NON-NLS-2$
	        };
	
	        MigButtonPanel.HorizontalButtonPanel buttonPanel = new MigButtonPanel.HorizontalButtonPanel(actions, 5, false, "ok, cancel");
	
	        panel.add(buttonPanel, BorderLayout.SOUTH);
        }

        Tree<PreferencesNode> tree = new Tree<PreferencesNode>(
        		new SimpleWidgetAction<PreferencesNode>("SelectNode", this), 
        		new DefaultTreeModel(root)) {

					@Override
					public String getValueString(
							PreferencesNode value) {
						
						return value.getName();
					}
        	
        };

        tree.setActionForLeavesOnly(false);
        
        panePanel = new JPanel();
        panePanel.setLayout(new BorderLayout());
        
        // The pane area takes the largest preferred width and the largest preferred height among
        // the root's direct children, each found separately and never below 360 by 300; for
        // example, children preferring 400x250 and 300x420 give 400x420.
        int maxPrefPaneWidth = 360;
        int maxPrefPaneHeight = 300;
        List<PreferencesNode> availableNodes = CollectionUtilities.createArrayList(root.getChildren());
        for (PreferencesNode node : availableNodes) {
            int currentPaneWidth = node.getPane().getPreferredSize().width;
            if( currentPaneWidth > maxPrefPaneWidth ) {
                maxPrefPaneWidth = currentPaneWidth;
            }
            int currentPaneHeight = node.getPane().getPreferredSize().height;
            if( currentPaneHeight > maxPrefPaneHeight ) {
                maxPrefPaneHeight = currentPaneHeight;
            }        
        }
        
        // The empty sizer panel sets the pane area's size for pack(); the first removeAll() in
        // actionDoSelectNode removes it.
        JPanel sizerPanel = new JPanel();
        sizerPanel.setPreferredSize(new Dimension(maxPrefPaneWidth, maxPrefPaneHeight));
        panePanel.add(sizerPanel, BorderLayout.CENTER);

        JSplitPane splitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, new JScrollPane(tree), panePanel);
        splitter.setBorder(null);
        panel.add(splitter, BorderLayout.CENTER);
        String title = Messages.getString("PreferencesPanelTitle"); //$NON-NLS-1$
        if (Platform.isOSX())
        {
        	title = Messages.getString("PreferencesPanelTitleOSX"); //$NON-NLS-1$
        }
        dialog = new SubxDialog(parent.getParentFrame(), title, true);
        dialog.setContentPane(panel);
        // pack() runs before any node is selected, so the dialog's size comes from the sizer panel
        // rather than from the first pane shown.
        dialog.pack();
        SubxDialog.centerToOwner(dialog);
        // getChild(root, 0) asks for index 0, so the root must have at least one child here.
        TreePath path = new TreePath(tree.getModel().getChild(root, 0));
        tree.setSelectionPath(path);
        dialog.setVisible(true);
    
    }

    protected void close() {
        dialog.dispose();
        root = null;
        dialog = null;
        panePanel = null;
        parent = null;
    }
    
    public void actionDoOK(IWidget<Void> widget) {
        // When canCommit() is false nothing happens and the dialog stays open with the edits.
        if( root.canCommit() ) {
            root.commit();
            parent.preferencesChanged();
            // The dialog is kept in a local because close() nulls the field, and the restart
            // message still needs an owner.
            Component owner = dialog;
            close();
            // Any pane may set the shared static flag during root.commit(); it is cleared here
            // before the message, so the notice shows once, and Cancel leaves the flag as it is.
            if (sNeedsRestart) {
                sNeedsRestart = false;
                JOptionPane.showMessageDialog(owner, Messages.getString("PreferencesPanel_RestartNeeded")); //$NON-NLS-1$
            }
        }
    }

    public void actionDoCancel(IWidget<Void> widget) {
        // Unlike OK, cancelling does not call parent.preferencesChanged().
        root.cancel();
        close();
    }

    public void actionDoSelectNode(IWidget<PreferencesNode> widget) {
        PreferencesNode node = widget.getValue();
        // A null node leaves pane null, so the right side is simply emptied.
        JComponent pane = null;
        if( node != null ) {
            pane = node.getPane();
        }
        // removeAll() drops the previous pane, or the sizer panel on the first selection, before
        // the new one is added; revalidate() and repaint() are needed because the children change
        // while the dialog is showing.
        panePanel.removeAll();
        if( pane != null ) {
            panePanel.add(pane, BorderLayout.CENTER);
        }
        panePanel.revalidate();
        panePanel.repaint(); 
    }

}
