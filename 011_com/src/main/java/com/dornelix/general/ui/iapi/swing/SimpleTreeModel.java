/*
 * Adapts an abstract node Model into a Swing TreeModel and caches each node's children, so the
 * tree sees a stable list. A node's children are fetched from the Model the first time the tree
 * asks about it and are reused afterwards. When the Model announces a change, the listener walks
 * the cached nodes from the root. It diffs each cached child list against a fresh one, edits the
 * cache to match and fires removal and insertion events. setModel swaps the Model, moves the
 * listener to it, empties the cache and tells all tree listeners that the whole tree changed.
 */
package com.dornelix.general.ui.iapi.swing;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Implementing the default tree model for the ui
 *
 * Children supplied by the Model are cached; changes of the Model are diffed
 * against the cache and sent as tree model events.
 */
public class SimpleTreeModel implements TreeModel {
    /**
     * Subclasses supply the root and the children, and call notifyTreeChanged after changing nodes
     * so that a SimpleTreeModel listening to them catches up.
     */
    public static abstract class Model extends com.dornelix.general.core.api.notification.AbstractNotifier {
        //
        // Abstract                                                                                                                
        //

        /**
         * Whether desired object is a leaf or not
         */
        public boolean isLeaf(Object node) { if (getChildrenOf(node).size() == 0) return true; else return false;}

        /**
         * Retrieve children of desired object.
         */
        public abstract java.util.List<? extends Object> getChildrenOf(Object ob);

        /**
         * Retrieve root of the object tree.
         */
        public abstract Object getRoot();

        /**
         * Editing is not supported by default, so valueForPathChanged throws unless a subclass
         * overrides this.
         */
        public void setModelValue(Object node, Object newValue) {
            throw new UnsupportedOperationException();
        }

        //
        // Notifier                                                                                                                
        //

        public static interface Listener extends com.dornelix.general.core.api.notification.IListener {
            void treeChanged(Model sender);
        }

        /**
         * Every registered Listener is told; a SimpleTreeModel's own listener is among them while
         * this Model is set on it.
         */
        protected void notifyTreeChanged() {
            for (Listener listener : getListenerArray(Listener.class))
            	listener.treeChanged(this);
        }
    }

    //
    // Data Field                                                                                                                
    //

    protected javax.swing.event.EventListenerList listeners = new javax.swing.event.EventListenerList();
    /**
     * Cache the children
     */
    protected java.util.Map<Object, java.util.List<Object>> cache = com.dornelix.general.core.iapi.collection.CollectionUtilities.createHashMap();
    /**
     * Every TreeModel query goes through this field, so it must be set before the tree asks
     * anything; it is null when constructed without a model.
     */
    protected Model model;

    protected Model.Listener listener = new Model.Listener() {
		public void treeChanged(SimpleTreeModel.Model sender) {
            // Events from a Model that is no longer current are ignored. The diff starts from a
            // path holding only the root, and that list must be mutable because the recursion adds
            // and removes elements.
            if (sender == model)
                childNodesMayHaveChanged(com.dornelix.general.core.iapi.collection.CollectionUtilities.createArrayList(new Object[] { sender.getRoot() }));
		}
    };

    //
    // Construction                                                                                                                
    //

    public SimpleTreeModel() {
        this(null);
    }

    /**
     * Creates the tree model and sets the given model, if any.
     */
    public SimpleTreeModel(Model nodeModel) {
        if (nodeModel != null)
            setModel(nodeModel);
    }

    /**
     * Replaces the model, moves the listener to it, clears the cache and signals that the whole tree changed.
     */
    public void setModel(Model nodeModel) {
        // Detached first so the old Model no longer calls back into this tree model.
        if (model != null)
        	model.removeListener(listener);
        model = nodeModel;
        if (model != null)
        	model.addListener(listener);
        // A new empty cache: nothing from the old Model is reused, and children are fetched again
        // on demand.
        cache = com.dornelix.general.core.iapi.collection.CollectionUtilities.createHashMap();

        Object[] list = listeners.getListenerList();
        TreeModelEvent e = null;
        // EventListenerList stores pairs of class and listener, so the loop steps by 2 from the
        // last pair. The event is made once and shared by all listeners.
        for (int i = list.length - 2; i >= 0; i -= 2)
            if (list[i] == TreeModelListener.class) {
                if (e == null)
                    e = new TreeModelEvent(this, (TreePath)null); // Signal that the entire tree has changed.
                ((TreeModelListener)list[i + 1]).treeStructureChanged(e);
            }
    }

    /**
     * Compares the cached children of the last node of the path with fresh ones, updates the cache,
     * fires removal and insertion events and then recurses into the children.
	 * 
	 * @param path path from the root to the node to check
     */
    private void childNodesMayHaveChanged(java.util.List<Object> path) {
        // The last path element is the node whose children are checked.
        Object parent = path.get(path.size() - 1);
        java.util.List<Object> cached = cache.get(parent);
        // A node whose children were never requested has nothing cached and nothing shown, so
        // there is nothing to report; its children are fetched fresh when first needed. This also
        // ends the recursion.
        if (cached == null)
            return;

        java.util.List<? extends Object> fresh = getFreshChildren(parent);

        // The diffs are runs of Equal, Delete or Insert elements in order, and each run is a list
        // of its elements.
        java.util.List<com.dornelix.general.core.iapi.collection.Diff<Object>> diffs = com.dornelix.general.core.iapi.collection.CollectionUtilities.calculateDeltas(cached, fresh);

        // The first pass applies deletions. index moves past Equal runs only, because deleted runs
        // are removed and Insert runs are not in the cache yet. For cached [a,b,c] and fresh
        // [a,x,c], Delete [b] clears cache index 1, giving [a,c], and fires a removal at index 1.
        int index = 0;
        for (com.dornelix.general.core.iapi.collection.Diff<Object> diff : diffs) {
            if (diff.getType() == com.dornelix.general.core.iapi.collection.Diff.Type.Delete) {
                // XXX: account for inserts and deletes happening in the same transaction
                cached.subList(index, index + diff.size()).clear();
                Object[] list = listeners.getListenerList();
                TreeModelEvent e = null;
                for (int i = list.length - 2; i >= 0; i -= 2)
                    if (list[i] == TreeModelListener.class) {

                        if (e == null) {
                            int[] indices = new int[diff.size()];
                            for (int ct = 0; ct < indices.length; ++ct)
                                indices[ct] = index + ct;
                            e = new TreeModelEvent(this, path.toArray(), indices, diff.toArray());
                        }
                        // Inside the Delete branch this is never Insert, so the event is always
                        // sent as a removal.
                        if (diff.getType() == com.dornelix.general.core.iapi.collection.Diff.Type.Insert)
                            ((TreeModelListener)list[i + 1]).treeNodesInserted(e);
                        else
                            ((TreeModelListener)list[i + 1]).treeNodesRemoved(e);
                }
            }
            if (diff.getType() == com.dornelix.general.core.iapi.collection.Diff.Type.Equal)
                index += diff.size();
        }
        
        // The second pass applies insertions to the already shortened cache, and index moves past
        // Equal and Insert runs. In the example, Insert [x] goes in at index 1, giving [a,x,c],
        // with an insertion event at index 1.
        index = 0;
        for (com.dornelix.general.core.iapi.collection.Diff<Object> diff : diffs) {
            if (diff.getType() == com.dornelix.general.core.iapi.collection.Diff.Type.Insert) {
                cached.addAll(index, diff);
                Object[] list = listeners.getListenerList();
                TreeModelEvent e = null;
                for (int i = list.length - 2; i >= 0; i -= 2)
                    if (list[i] == TreeModelListener.class) {

                        if (e == null) {
                            int[] indices = new int[diff.size()];
                            for (int ct = 0; ct < indices.length; ++ct)
                                indices[ct] = index + ct;
                            e = new TreeModelEvent(this, path.toArray(), indices, diff.toArray());
                        }
                        if (diff.getType() == com.dornelix.general.core.iapi.collection.Diff.Type.Insert)
                            ((TreeModelListener)list[i + 1]).treeNodesInserted(e);
                        else
                            ((TreeModelListener)list[i + 1]).treeNodesRemoved(e);
                    }
            }
            if (diff.getType() != com.dornelix.general.core.iapi.collection.Diff.Type.Delete)
                index += diff.size();
        }

        // Recurses into every child now cached, extending the path by that child and restoring it
        // afterwards so that siblings see the same parent path. Newly inserted children have no
        // cache entry and return at once.
        for (Object child : cached) {
            path.add(child);
            childNodesMayHaveChanged(path);
            path.remove(path.size() - 1);
        }
    }

    //
    // TreeModel Implementation                                                                                                                
    //

    public void addTreeModelListener(TreeModelListener l)           { listeners.add(TreeModelListener.class, l); }

    public void removeTreeModelListener(TreeModelListener l)        { listeners.remove(TreeModelListener.class, l); }

    /**
     * Returns the cached children of parent, fetching and caching them on first use
     */
    protected java.util.List<? extends Object> getChildren(Object parent) {
        // Looked up by the node object, so the same node must map to the same entry across Model
        // changes.
        java.util.List<Object> children = cache.get(parent);
        if (children == null) {
            children = getFreshChildren(parent);
            // A null result from the Model is cached as an empty list, so the node reports zero
            // children and is not asked again.
            if (children == null) children = com.dornelix.general.core.iapi.collection.CollectionUtilities.createArrayList(); else children = com.dornelix.general.core.iapi.collection.CollectionUtilities.createArrayList(children);
            cache.put(parent, children);
        }
        return children;
    }
    /*!
      @function getFreshChildren
      @abstract Return children of model.
     */
    @SuppressWarnings("unchecked")
	protected java.util.List<Object> getFreshChildren(Object parent) {
        // Bypasses the cache; it is used both for the first fetch of a node and for the diff
        // against the cached list.
        return (java.util.List<Object>)model.getChildrenOf(parent);
    }

    /**
     * Positions come from the cache, so they agree with the events fired so far even if the Model
     * has changed since.
     */
    public Object getChild(Object parent, int index) {
        return getChildren(parent).get(index);
    }

    public int getChildCount(Object parent) {
        return getChildren(parent).size();
    }

    /**
     * Returns -1 when the child is not among the cached children.
     */
    public int getIndexOfChild(Object parent, Object child) {
        return getChildren(parent).indexOf(child);
    }

    public Object getRoot() {
        return model.getRoot();
    }

    /**
     * Asks the Model directly rather than the cache, so the answer can differ from getChildCount
     * until the next change notification.
     */
    public boolean isLeaf(Object node) {
        return model.isLeaf(node);
    }

    /**
     * Passes the edited value for the path's last node to the Model; the default Model throws
     * UnsupportedOperationException.
     */
    public void valueForPathChanged(TreePath path, Object newValue) {
        model.setModelValue(path.getLastPathComponent(), newValue);
    }
}
