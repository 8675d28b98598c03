/*
 * Lets the user choose which document views the role from RoleInjector.getQloudRole may open,
 * using a tri-state checkbox tree that mirrors the document's browser hierarchy. On the first
 * forward entry it fills a view-to-visible map from the role's existing open-components grants, or
 * marks every view visible if none is granted, and installs the real tree. Checkbox clicks reach
 * ViewTreeNode.setLocalState, which calls addVisibleView or removeVisibleView to update the map
 * and a running count, and canAdvance needs that count above zero. Advancing runs an async task
 * that grants or revokes each view's grant inside one frame operation, then accepts or vetoes the
 * transition.
 */
package com.sytalin.publisher.ui.internal.wizard;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.SytalinCoreGrants;
import com.sytalin.core.api.browser.QFolderNode;
import com.sytalin.core.api.browser.QModelDocumentNode;
import com.sytalin.core.api.browser.QViewNode;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.iapi.QInternalModelDocument;
import com.sytalin.engine.api.QModel;
import com.sytalin.publisher.core.iapi.RoleInjector;
import com.sytalin.publisher.core.iapi.ServerCapabilities;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.role.XGrant;
import com.dornelix.general.core.api.role.XRole;
import com.dornelix.general.core.iapi.util.ColorUtilities;
import com.dornelix.general.ui.api.async.AbstractVoidAsyncTask;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.api.wizard.IWizardContext;
import com.dornelix.general.ui.api.wizard.WizardPane;
import com.dornelix.general.ui.api.wizard.XWizard;
import com.dornelix.general.ui.iapi.tristate.AbstractTriStateTreeNode;
import com.dornelix.general.ui.iapi.tristate.TriState;
import com.dornelix.general.ui.iapi.tristate.TriStateTree;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import net.miginfocom.swing.MigLayout;

public class ViewSelectionPane extends AbstractPublisherWizardPane
{
    /**
     * A single instance is created with the pane and returned by every call to getNextPane.
     */
    PublishPane lastPane = new PublishPane();

    TriStateTree viewTree;
    /**
     * Absent keys read as not visible because isVisible uses Boolean.TRUE.equals; deselected views
     * are stored as false rather than removed.
     */
    private Map<QDocumentView, Boolean> visibleViews = new HashMap<QDocumentView, Boolean>();
    /**
     * Negative means the selection has not been seeded yet. Otherwise it holds the number of
     * entries in visibleViews that are true.
     */
    private int visibleViewCount = -1;

    public ViewSelectionPane()
    {
        setLayout(new MigLayout("insets 0 0 5 0")); //$NON-NLS-1$
        String message = Messages.getString("ViewSelectionPane_Instructions"); //$NON-NLS-1$
        this.add(getInstructionArea(message), "spanx 2,wmin 20,growx,growy,wrap"); //$NON-NLS-1$

        JPanel left = new JPanel(new BorderLayout());
        // Placeholder tree shown until willTransitionTo installs a model built from the wizard's
        // document.
        viewTree = new ViewTree(new ViewTreeNode((QModelDocumentNode) QFolderNode.cFactory.create()));
        left.add(new JScrollPane(viewTree), BorderLayout.CENTER);

        add(left, "spanx 2, pushx, hmax 300, growx, growy, wrap"); //$NON-NLS-1$
        // Any change of row selection calls update on the pane.
        viewTree.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener()
        {
            public void valueChanged(TreeSelectionEvent e)
            {
                update();
            }
        });
    }

    @Override
    public void setWizardContext(IWizardContext context)
    {
        super.setWizardContext(context);
    }

    /**
     * On the first forward entry, initializes the view selection from the viewer role's grants;
     * if no view is granted, all views are selected.
     */
    @Override
    public void willTransitionTo(boolean next)
    {
        super.willTransitionTo(next);
        if (next)
        {
            if (getWizardContext() != null && visibleViewCount < 0)
            {
                // Setting the count to zero makes the guard fail on later forward entries, so
                // choices made by the user survive going back and forward.
                visibleViewCount = 0;
                QModelDocumentFrame frame = getWizardContext().getModelFrame();
                QInternalModelDocument document = (QInternalModelDocument) frame.getDocument();
                XRole qloudRole = RoleInjector.getQloudRole(document, true);
                for (QDocumentView view : document.getViews())
                {
                    // The grant is checked against the browser node found under the document root
                    // by the view's name, so a view is counted only if the role can already open
                    // that node.
                    if (qloudRole.can(SytalinCoreGrants.cOpenComponents.create(document.getModel(), document
                            .getRoot().getDescendantNamed(view.getName()))))
                    {
                        visibleViewCount++;
                        visibleViews.put(view, true);
                    }
                }
                // For a document with no views the count stays zero and canAdvance returns false.
                if (visibleViewCount == 0)
                {
                    for (QDocumentView view : document.getViews())
                    {
                        visibleViews.put(view, true);
                        visibleViewCount++;
                    }
                }
                // The tree can only be built here because the document comes from the wizard
                // context, which the constructor does not have.
                viewTree.setModel(new DefaultTreeModel(generateTree(document)));
            }
            // Runs on every forward entry, not just the first.
            update();
        }
    }

    @Override
    public void transition(final boolean next, final XWizard.Transition transition)
    {
        if (next)
        {
            // Grants are applied by an async task with a progress message; the wizard moves on
            // only through success, and an exception shows an error and vetoes so the user stays
            // on this pane.
            AsyncUtilities.run(this, Messages.getString("ViewSelectionPane_SettingStatesProgressMsg"), //$NON-NLS-1$
                    new AbstractVoidAsyncTask()
                    {
                        @Override
                        public void success()
                        {
                            transition.accept();
                        }

                        @Override
                        public void exception(Exception t) throws Exception
                        {
                            showError(
                                    Messages.getString("ViewSelectionPane_ErrorTitle"), //$NON-NLS-1$
                                    Messages.getString("ViewSelectionPane_SettingViewsErrorMsg"), t); //$NON-NLS-1$
                            transition.veto();
                        }

                        @Override
                        protected void execute() throws Exception
                        {
                            // All grant and revoke calls run inside one perform call on the model
                            // frame, labelled with the undo message.
                            getWizardContext().getModelFrame().perform(
                                    Messages.getString("ViewSelectionPane_SetViewStateUndoMsg"), //$NON-NLS-1$
                                    new VoidOperation()
                                    {
                                        @SuppressWarnings("unchecked")
                                        public void execute()
                                        {
                                            QInternalModelDocument document = (QInternalModelDocument) getWizardContext()
                                                    .getModelDocument();
                                            XRole qloudViewer = RoleInjector.getQloudRole(document, true);
                                            Boolean visible;
                                            // Every view returned by getViews(true) is visited; a
                                            // view with no true entry, including one missing from
                                            // the map, has its grant revoked.
                                            for (QDocumentView view : document.getViews(true))
                                            {
                                                visible = visibleViews.get(view);
                                                QModelDocumentNode node = document.getRoot().getDescendantNamed(
                                                        view.getName());
                                                XGrant<QModel, QModelDocumentNode> targettedGrant = SytalinCoreGrants.cOpenComponents
                                                        .create(document.getModel(), node);
                                                // A null lookup result counts as not visible, so no
                                                // null check is needed.
                                                if (Boolean.TRUE.equals(visible))
                                                {
                                                    qloudViewer.grant(targettedGrant);
                                                }
                                                else
                                                {
                                                    qloudViewer.revoke(targettedGrant);
                                                }
                                            }
                                        }
                                    });
                        }
                    });
        }
        else
        {
            // Going back applies no grants; the selection stays in the map for the next forward
            // entry.
            super.transition(next, transition);
        }
    }

    private AbstractTriStateTreeNode generateTree(QModelDocument modelDocument)
    {
        // The view tree mirrors the document's browser nodes starting at its root.
        return new ViewTreeNode(modelDocument.getRoot());
    }

    public boolean isVisible(QDocumentView view)
    {
        return Boolean.TRUE.equals(visibleViews.get(view));
    }

    protected void addVisibleView(QDocumentView view)
    {
        // The guard keeps the count from double-counting: adding the same view twice leaves it at
        // 1.
        if (!isVisible(view))
        {
            visibleViews.put(view, true);
            visibleViewCount++;
        }
        update();
    }

    protected void removeVisibleView(QDocumentView view)
    {
        // The count drops only if the view was visible, so removing an unselected view leaves it
        // unchanged.
        if (isVisible(view))
        {
            visibleViews.put(view, false);
            visibleViewCount--;
        }
        update();
    }

    @Override
    public WizardPane getNextPane()
    {
        return lastPane;
    }

    @Override
    public boolean canAdvance()
    {
        // At least one view must be selected before moving on.
        if (super.canAdvance() && visibleViewCount > 0)
        {
            return true;
        }
        return false;
    }

    @Override
    public boolean canFinish()
    {
        // Finishing is never offered here; the user must advance to the publish pane.
        return false;
    }

    /**
     * Capabilities are read from the wizard context on each call, so it must not be called before
     * the context is set.
     */
    protected ServerCapabilities getCapabilities()
    {
        return getWizardContext().getServerCapabilities();
    }

    private class ViewTree extends TriStateTree
    {
        public ViewTree(AbstractTriStateTreeNode root)
        {
            super(root);
            // Selected rows get a colour derived from the tree background by
            // ColorUtilities.selectedColor; other rows use the plain tree background.
            this.setCellRenderer(new DefaultTriStateTreeRenderer(this)
            {
                @Override
                public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
                        boolean expanded, boolean leaf, int row, boolean hasFocus)
                {
                    Component c = super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row,
                            hasFocus);
                    Color bg = tree.getBackground();
                    c.setBackground(selected ? ColorUtilities.selectedColor(bg) : bg);
                    return c;
                }
            });
        }

        @Override
        protected MouseAdapter createMouseHandler()
        {
            return new MyHandler();
        }

        private class MyHandler extends MouseHandler
        {
            /**
             * Width of a default check box, used as the clickable strip at the left edge of each
             * row.
             */
            final int boxWidth = new JCheckBox().getPreferredSize().width;

            @Override
            public void mouseReleased(MouseEvent e)
            {
                TreePath path = ViewTree.this.getPathForLocation(e.getX(), e.getY());
                // A toggle needs the release on the same row as the press (pressedPath); dragging
                // off the row cancels it.
                if (path != null && path.equals(pressedPath))
                {
                    Rectangle pathBounds = ViewTree.this.getPathBounds(path);
                    // Only clicks within boxWidth of the row's left edge toggle the state; clicks
                    // further right are left for normal selection.
                    if (e.getX() < pathBounds.getX() + boxWidth)
                    {
                        AbstractTriStateTreeNode node = (AbstractTriStateTreeNode) path.getLastPathComponent();
                        if (node.isEnabled())
                            switch (node.getState())
                            {
                                // A mixed node is switched to selected rather than cleared.
                                case MIXED:
                                case UNSELECTED:
                                    node.setState(TriState.SELECTED);
                                    break;
                                case SELECTED:
                                    node.setState(TriState.UNSELECTED);
                                    break;
                            }
                        // The event is consumed whenever the click lands in the box, even if the
                        // node is disabled.
                        e.consume();
                    }
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private class ViewTreeNode extends AbstractTriStateTreeNode
    {
        /**
         * The browser node this tree node wraps; its type decides whether the node maps to a view.
         */
        QModelDocumentNode browserNode;

        /**
         * Filled once in the constructor by recursing over folder children, so the whole subtree
         * exists up front.
         */
        List<ViewTreeNode> children;

        ViewTreeNode(QModelDocumentNode browserNode)
        {
            this.browserNode = browserNode;
            setLabel(browserNode.getFullName());
            children = new ArrayList<ViewTreeNode>();
            // Only folders get children; every other browser node becomes a leaf.
            if (browserNode instanceof QFolderNode)
            {
                QFolderNode folder = (QFolderNode) browserNode;
                for (QModelDocumentNode node : folder.getChildren())
                {
                    ViewTreeNode e = new ViewTreeNode(node);
                    addChild(e);
                }
            }
        }

        public List<ViewTreeNode> getChildren()
        {
            return children;
        }

        protected void addChild(AbstractTriStateTreeNode child)
        {
            children.add((ViewTreeNode) child);
            child.setParent(this);
        }

        public void removeChild(AbstractTriStateTreeNode child)
        {
            // The tree is fixed once built, so removal is rejected.
            throw new UnsupportedOperationException();
        }

        public String getToolTipText()
        {
            // No tooltip is shown for any node.
            return null;
        }

        protected TriState getLocalState()
        {
            // View nodes read their state from the visibility map; folders report MIXED as their
            // local state.
            if (browserNode instanceof QViewNode)
            {
                QDocumentView view = ((QViewNode) browserNode).getViewModel();
                return isVisible(view) ? TriState.SELECTED : TriState.UNSELECTED;
            }
            return TriState.MIXED;
        }

        protected void setLocalState(TriState state)
        {
            // Only view nodes change the map, and only SELECTED or UNSELECTED do so; MIXED and
            // folder nodes leave it unchanged.
            if (browserNode instanceof QViewNode)
                switch (state)
                {
                    case SELECTED:
                        addVisibleView(((QViewNode) browserNode).getViewModel());
                        break;

                    case UNSELECTED:
                        removeVisibleView(((QViewNode) browserNode).getViewModel());
                        break;
                }
        }
    }
}
