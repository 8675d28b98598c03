/*
 * Lazily loads a Swing tree. setModel wraps any model in AsynchronousTreeModel, which caches each
 * node's children in Node entries and reports a single marker child for a node whose children are
 * not loaded yet. The first query for such a node sets the tree-wide fetchingData flag and
 * schedules gatherChildren, which reads the children from the wrapped model through run. On
 * success it stores them and fires a structure change so the tree asks again. While the flag is
 * set the tree drops its AWT events, and only one fetch runs at a time.
 */
package com.dornelix.general.ui.iapi.swing;

import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.ui.api.async.AbstractAsyncTask;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.api.async.IAsyncTask;
import com.dornelix.general.ui.iapi.progress.SynchronousHost;

import java.awt.AWTEvent;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * A JTree whose children are fetched lazily through an asynchronous task,
 * showing a marker node while the fetch is in progress.
 */
public class AsynchronousTree
    extends JTree {
    /**
     * Placeholder returned as the only child of a node whose children are still being fetched;
     * every check against it uses identity, so it never matches a real user object.
     */
    private static final Object cFetchingChildrenMarker = new Object();

    private String progressMessage = Messages.getString("AsynchronousTree_FetchProgressMessage"); //$NON-NLS-1$
    private String markerLabel = Messages.getString("AsynchronousTree_FetchMsgTreeNode"); //$NON-NLS-1$
    /**
     * One flag for the whole tree: true from the start of a fetch until the task's done callback,
     * and while true no second fetch starts and processEvent drops events.
     */
    private transient boolean fetchingData;

    public AsynchronousTree() {
        super();
    }

    public AsynchronousTree(Object[] value) {
        super(value);
    }

    public AsynchronousTree(TreeModel newModel) {
        super(newModel);
    }

    public AsynchronousTree(TreeNode root, boolean asksAllowsChildren) {
        super(root, asksAllowsChildren);
    }

    public AsynchronousTree(TreeNode root) {
        super(root);
    }

    /**
     * Runs the task asynchronously when the tree is displayable, otherwise synchronously.
     */
    protected <T> void run(String message, IAsyncTask<T> runnable) {
        // When the tree is not displayable, for example before it is added to a shown window, the
        // task goes to SynchronousHost instead of AsyncUtilities.
        if (isDisplayable()) {
            AsyncUtilities.run(this, message, runnable);
        }
        else {
            new SynchronousHost().run(message, runnable);
        }
    }

    public void setModel(TreeModel newModel) {
        // JTree's constructors install their model through setModel, so constructor models are
        // wrapped too, and getModel returns the wrapper rather than the model passed in.
        super.setModel(new AsynchronousTreeModel(newModel));
    }

    /**
     * Events are dropped while data is being fetched.
     */
    protected void processEvent(AWTEvent e) {
        // While a fetch runs, every event reaching the tree is discarded, mouse and key input
        // included, so nothing is expanded or selected against a half-loaded model.
        if (!isFetchingData()) {
            super.processEvent(e);
        }
    }

    /**
     * Returns whether fetchingData is true, false, etc.
     */
    public boolean isFetchingData() {
        return fetchingData;
    }

    /**
     * Sets whether fetchingData is true, false, etc.
     */
    private void setFetchingData(boolean b) {
        fetchingData = b;
    }

    /**
     * Get the message displayed when fetching data.
     */
    public String getProgressMessage() {
        return progressMessage;
    }

    /**
     * Set the message displayed when fetching data.
     */
    public void setProgressMessage(String string) {
        progressMessage = string;
    }

    public String getMarkerLabel() {
        return markerLabel;
    }

    public void setMarkerLabel(String markerLabel) {
        this.markerLabel = markerLabel;
    }

    public void setCellRenderer(final TreeCellRenderer renderer) {
        // The marker is drawn as plain text in one reused JLabel, and markerLabel is read at paint
        // time, so a later setMarkerLabel shows on the next repaint; every other value goes to the
        // wrapped renderer.
        super.setCellRenderer(new TreeCellRenderer() {
            JLabel label = new JLabel();

            public Component getTreeCellRendererComponent(
                JTree tree,
                Object value,
                boolean selected,
                boolean expanded,
                boolean leaf,
                int row,
                boolean hasFocus) {
                if (value == cFetchingChildrenMarker) {
                    label.setText(markerLabel);
                    return label;
                }
                return renderer.getTreeCellRendererComponent(
                    tree,
                    value,
                    selected,
                    expanded,
                    leaf,
                    row,
                    hasFocus);
            }
        });
    }

    //********************************************************************************
    // AsynchronousTreeModel (class)
    //********************************************************************************
    private class AsynchronousTreeModel
        implements TreeModel, TreeModelListener {
        private EventListenerList listeners = new EventListenerList();
        private Object root;
        protected TreeModel delegate;
        /**
         * Maps each known user object to its Node. A null children list means not fetched, and an
         * empty list means fetched with no children; objects missing from the map report no
         * children.
         */
        private Map<Object, Node> nodes = CollectionUtilities.createHashMap();

        AsynchronousTreeModel(TreeModel peDfmDelegate) {
            // The root is captured once, and treeStructureChanged refuses any later change of the
            // wrapped model's root.
            root = peDfmDelegate.getRoot();
            nodes.put(root, new Node(null, root));
            this.delegate = peDfmDelegate;
            peDfmDelegate.addTreeModelListener(this);
        }

        public void addTreeModelListener(TreeModelListener peEvlListener) {
            listeners.add(TreeModelListener.class, peEvlListener);
        }

        public List<Object> getChildren(Object parent) {
            // An object without a Node yields an empty list, a fetched Node yields its cached
            // list, and an unfetched Node yields a one-element list holding the marker.
            final Node node = nodes.get(parent);
            if (node == null) {
                return Collections.emptyList();
            }
            if (node.getChildren() == null) {
                // If another fetch is running, this node keeps the marker and is fetched only when
                // it is queried after the flag clears. The flag is set before the deferred call,
                // so further queries in the same pass queue no more fetches.
                if (!isFetchingData()) {
                    setFetchingData(true);
                    final Object parent2 = parent;
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            gatherChildren(parent2, node);
                        }
                    });
                }
                return CollectionUtilities.singletonList(cFetchingChildrenMarker);
            }
            else {
                return node.getChildren();
            }
        }

        protected void gatherChildren(final Object parent,
            final Node parentNode) {
            // The task reads the children from the wrapped model. On success they are cached; on
            // failure the parent path's expanded state is reset. In both cases listeners get a
            // structure change for the path from the root to the parent.
            run(getProgressMessage(), new AbstractAsyncTask<List<Object>>() {
                public List<Object> run() throws Exception {
                    List<Object> nodes = CollectionUtilities.createArrayList();
                    int end = delegate.getChildCount(parent);
                    for (int ct = 0; ct < end; ct++) {
                        nodes.add(delegate.getChild(parent, ct));
                    }
                    return nodes;
                }

                public void done() {
                    setFetchingData(false);
                }

                private TreeModelEvent createStructureChangeEvent() {
                    ArrayList<Object> objects = new ArrayList<Object>();
                    // Walks Node parents up to the root, inserting at the front, so the path comes
                    // out root first: for C under B under root A, the path is A, B, C.
                    for (Node node = parentNode; node != null; node = node.getParent()) {
                        objects.add(0, node.getUserObject());
                    }
                    return new TreeModelEvent(AsynchronousTreeModel.this,
                        objects.toArray());
                }

                private void fireStructureChangedEvent(TreeModelEvent e) {
                    for (TreeModelListener listener : listeners.getListeners(TreeModelListener.class)) {
                        listener.treeStructureChanged(e);
                    }
                }

                public void exception(Exception peExcThrown) throws Exception {
                    TreeModelEvent e = createStructureChangeEvent();
                    // Collapses the parent and clears toggled descendants, ignoring any failure so
                    // the event still fires and the exception is rethrown; the node's children
                    // stay null, so the next query retries.
                    try {
                        collapsePath(e.getTreePath());
                        removeDescendantToggledPaths(CollectionUtilities.singletonEnumeration(e.getTreePath()));
                    }
                    catch (Throwable t) {
                        // ignore
                    }
                    fireStructureChangedEvent(e);
                    throw peExcThrown;
                }

                public void success(List<Object> children) {
                    // The list from run becomes the node's children and is later edited in place
                    // by treeNodesInserted and treeNodesRemoved; each child gets its own Node
                    // pointing to this parent.
                    parentNode.setChildren(children);
                    for (Object child : children) {
                        wrap(parentNode, child);
                    }
                    fireStructureChangedEvent(createStructureChangeEvent());
                }
            });
        }

        private void wrap(Node parent, Object userObject) {
            nodes.put(userObject, new Node(parent, userObject));
        }

        public Object getChild(Object peDfmNode, int piInt) {
            if (peDfmNode == cFetchingChildrenMarker) {
                return null;
            }
            // getChildren may start a fetch and return the marker list, in which case index 0 is
            // the marker.
            return getChildren(peDfmNode).get(piInt);
        }

        public int getChildCount(Object peDfmNode) {
            if (peDfmNode == cFetchingChildrenMarker) {
                return 0;
            }
            return getChildren(peDfmNode).size();
        }

        public int getIndexOfChild(Object peDfmParent, Object peDfmChild) {
            if (peDfmParent == cFetchingChildrenMarker) {
                return -1;
            }
            if (peDfmChild == cFetchingChildrenMarker) {
                return 0;
            }
            return getChildren(peDfmParent).indexOf(peDfmChild);
        }

        public Object getRoot() {
            return root;
        }

        public boolean isLeaf(Object peDfmNode) {
            if (peDfmNode == cFetchingChildrenMarker) {
                return true;
            }
            // Leaf status comes straight from the wrapped model, so a node can show as expandable
            // before its children are fetched.
            return delegate.isLeaf(peDfmNode);
        }

        public void removeTreeModelListener(TreeModelListener peEvlListener) {
            listeners.remove(TreeModelListener.class, peEvlListener);
        }

        public void valueForPathChanged(TreePath peDfmPath,
            Object peDfmNewValue) {
            delegate.valueForPathChanged(peDfmPath, peDfmNewValue);
        }

        public void treeNodesChanged(TreeModelEvent peEvtEvent) {
            TreeModelEvent e = new TreeModelEvent(this, peEvtEvent.getPath(),
                peEvtEvent.getChildIndices(), peEvtEvent.getChildren());
            for (TreeModelListener listener : listeners.getListeners(TreeModelListener.class)) {
                listener.treeNodesChanged(e);
            }
        }

        public void treeNodesInserted(TreeModelEvent peEvtEvent) {
            Object parent = peEvtEvent.getTreePath().getLastPathComponent();
            Object[] objects = peEvtEvent.getChildren();
            int[] indices = peEvtEvent.getChildIndices();

            Node parentNode = nodes.get(parent);
            // The cache changes only if the parent's children are already loaded; otherwise the
            // next fetch reads them from the wrapped model. With ascending indices {1, 3} on [a,
            // b, c], the list becomes [a, x, b, c] and then [a, x, b, y, c].
            if (parentNode != null && parentNode.getChildren() != null) {
                for (int ct = 0; ct < objects.length; ct++) {
                    parentNode.getChildren().add(indices[ct], objects[ct]);
                    wrap(parentNode, objects[ct]);
                }
            }
            TreeModelEvent e = new TreeModelEvent(this, peEvtEvent.getPath(),
                indices, objects);
            for (TreeModelListener listener : listeners.getListeners(TreeModelListener.class)) {
                listener.treeNodesInserted(e);
            }
        }

        public void treeNodesRemoved(TreeModelEvent peEvtEvent) {
            Object parent = peEvtEvent.getTreePath().getLastPathComponent();
            Object[] objects = peEvtEvent.getChildren();

            Node parentNode = nodes.get(parent);
            if (parentNode != null && parentNode.getChildren() != null) {
                for (int ct = 0; ct < objects.length; ct++) {
                    // The child leaves the list by equality, and remove drops its map entry along
                    // with the entries of its loaded descendants.
                    parentNode.getChildren().remove(objects[ct]);
                    remove(objects[ct]);
                }
            }
            TreeModelEvent e = new TreeModelEvent(this, peEvtEvent.getPath(),
                peEvtEvent.getChildIndices(), objects);
            for (TreeModelListener listener : listeners.getListeners(TreeModelListener.class)) {
                listener.treeNodesRemoved(e);
            }
        }

        public void treeStructureChanged(TreeModelEvent peEvtEvent) {
            Object parent = peEvtEvent.getTreePath().getLastPathComponent();
            // A one-element path names a root, and any root other than the one captured at
            // construction is refused before anything changes.
            if (peEvtEvent.getTreePath().getPath().length == 1
                && parent != root) {
                throw new UnsupportedOperationException(
                    "changing root not supported"); //$NON-NLS-1$
            }
            Node parentNode = nodes.get(parent);
            if (parentNode != null && parentNode.getChildren() != null) {
                // Unless another fetch is running, the old list stays in the Node until the new
                // fetch replaces it. Until then, the old children have no entries, so they report
                // no children.
                for (Object child : parentNode.getChildren()) {
                    remove(child);
                }
                if (isFetchingData()) {
                    // Another fetch is running; the node is fetched again when next queried.
                    parentNode.setChildren(null);
                }
                else {
                    // The flag is set first so getChildren calls made during the fetch schedule no
                    // other one; here gatherChildren is called directly, not through invokeLater.
                    setFetchingData(true);
                    gatherChildren(parent, parentNode);
                }
            }

            TreeModelEvent e = new TreeModelEvent(this, peEvtEvent.getPath());
            for (TreeModelListener listener : listeners.getListeners(TreeModelListener.class)) {
                listener.treeStructureChanged(e);
            }
        }

        private void remove(Object child) {
            Node node = nodes.remove(child);
            if (node == null) {
                return;
            }
            if (node.getChildren() != null) {
                for (Object child2 : node.getChildren()) {
                    remove(child2);
                }
            }
        }

        private class Node {
            List<Object> children;
            Node parent;
            Object wrapped;

            public Node(Node parent, Object userObject) {
                this.parent = parent;
                this.wrapped = userObject;
            }

            public Object getUserObject() {
                return wrapped;
            }

            void setChildren(List<Object> children) {
                this.children = children;
            }

            public List<Object> getChildren() {
                return children;
            }

            public Node getParent() {
                return parent;
            }
        }
    }
}
