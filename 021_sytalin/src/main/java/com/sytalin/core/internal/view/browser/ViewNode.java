/*
 * Represents a leaf tree node that wraps a QDocumentView and passes name, full name, hidden state,
 * warning level, validity, UUID and interface lookup through to it. It never has children: the
 * child accessors return empty or zero, and adding or removing a child throws. While attached,
 * meaning from added until removed, it registers listeners on the view through non-significant
 * Change objects, so undo and redo add and remove them in step. Those listeners turn the view's
 * hidden, name and comments events into notifyChanged on this node. The view is stored as one XML
 * tag; when reading, adapters are resolved, and a missing-class handler is active for the length
 * of the read.
 */
package com.sytalin.core.internal.view.browser;

import com.sytalin.core.api.browser.IHasComments;
import com.sytalin.core.api.browser.QFolderNode;
import com.sytalin.core.api.browser.QModelDocumentNode;
import com.sytalin.core.api.browser.QViewNode;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.iapi.general.IHasWarningLevel;
import com.sytalin.core.iapi.view.ViewFactoryRegistry;
import com.sytalin.core.iapi.view.browser.TreeNode;
import com.sytalin.core.internal.DOMView;
import com.dornelix.general.core.api.IFormatable;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.change.Change;
import com.dornelix.general.core.api.notification.ILifecycleObject;
import com.dornelix.general.core.api.property.IHasName;
import com.dornelix.general.core.api.xml.IXMLReadNotify;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.clipboard.IDataFlavorContributor;
import com.dornelix.general.core.iapi.clipboard.SubxTransferableCollection;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.role.IGrantTargetValidator;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.core.iapi.xml.IXMLableAdapter;
import com.dornelix.general.core.iapi.xml.XMLInternalContext;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class ViewNode
        extends TreeNode
        implements IXMLReadNotify, QViewNode, IHasWarningLevel, IGrantTargetValidator {

    /**
     * Package-private, and may be null after the no-argument constructor until XML reading sets
     * it.
     */
    QDocumentView view;
    private QDocumentView.Listener viewListener;
    private IHasComments.Listener commentsListener;

    public ViewNode() {
        // The listeners are created before setView so that listen always has objects to register.
        createListeners();
    }

    public ViewNode(QDocumentView view) {
        createListeners();
        setView(view);
    }

    protected void listen() {
        // Registration is posted as a change; redo registers, and undo of the same change
        // unregisters.
        new ListenerChange(true).post();
    }

    protected void unlisten() {
        new ListenerChange(false).post();
    }

    private class ListenerChange extends Change {
        private boolean add;

        ListenerChange(boolean add) {
            this.add = add;
        }

        public boolean isSignificant() {
            return false;
        }

        public void redo() {
            if (add) {
                _listen();
            } else {
                _unlisten();
            }
        }

        /**
         * Undo runs the opposite direction: undoing an add unregisters the listeners, and undoing
         * a remove registers them again.
         */
        public void undo() {
            if (add) {
                _unlisten();
            } else {
                _listen();
            }
        }

        private void _listen() {
            // With a null view nothing is registered, and the comments listener is attached only
            // when the view implements IHasComments.
            if (view != null) {
                view.addListener(viewListener);
                if (view instanceof IHasComments) {
                    ((IHasComments)view).addListener(commentsListener);
                }
            }
        }

        private void _unlisten() {
            if (view != null) {
                view.removeListener(viewListener);
                if (view instanceof IHasComments) {
                    ((IHasComments)view).removeListener(commentsListener);
                }
            }
        }

    }

    protected void createListeners() {
        // Every view event is reduced to a plain change notice on this node, so observers of the
        // tree re-read its name, hidden state and comments.
        viewListener = new QDocumentView.ListenerAdapter() {
            @Override
            public void hiddenStatusChanged(QDocumentView sender) {
                notifyChanged(ViewNode.this);
            }
            @Override
            public void nameChanged(QDocumentView sender) {
                notifyChanged(ViewNode.this);
            }
        };

        commentsListener = new IHasComments.Listener() {
            @Override
            public void commentsChanged(IHasComments sender) {
                notifyChanged(ViewNode.this);
            }
        };

    }

    protected void setView(QDocumentView newView) {
        // Listeners are moved from the old view to the new one only while the node has a parent; a
        // detached node registers later, in added.
        if (parent != null) {
            unlisten();
        }
        view = newView;
        if (parent != null) {
            listen();
        }
    }

    @Override
    public QDocumentView getViewModel() {
        return view;
    }

    @Override
    public String getName() {
        if (view != null) {
            return view.getShortName();
        } else {
            return null;
        }
    }

    /**
     * @return the name which includes a path to a single node,
     *        or null if the node does not have a single full name
     */
    @Override
    public String getFullName() {
        if (view != null) {
            return view.getFullName();
        } else {
            return null;
        }
    }

    @Override
    public boolean canSetName() {
        // Renaming is left entirely to the view, and a node without a view can never be renamed.
        if (view != null && view.canSetName()) {
                return true;
        }
        return false;
    }

    @Override
    public boolean canSetName(String name) {
        if (view != null && view.canSetName(name)) {
                return true;
        }
        return false;
    }

    @Override
    public void setName(String name) {
        // With a null view the call does nothing.
        if (view != null) {
            view.setName(name);
        }
    }

    /**
     * The view is stored as a global object tag, and its factories are resolved through
     * ViewFactoryRegistry.
     */
    private static final XMLTag sViewTag =
        XMLObjectTag.createGlobalObjectTag("view",
                                           ViewFactoryRegistry.instance());

    @Override
    public List<XMLTag> getXMLTags() {
        List<XMLTag> list = super.getXMLTags();
        list.add(sViewTag);
        return list;
    }

    @Override
    public Object getXMLTagValue(XMLTag tag) {
        if (tag == sViewTag) {
            return view;
        } else {
            return super.getXMLTagValue(tag);
        }
    }

    @Override
    public void setXMLTagValue(XMLTag tag, Object value) {
        if (tag == sViewTag) {
            // Our clients expect to get the resolved object.
            if (value instanceof IXMLableAdapter) {
                // The adapter is resolved first so that the view field always holds the real
                // QDocumentView.
                setView((QDocumentView)((IXMLableAdapter)value).resolveObject());
            } else {
                setView((QDocumentView)value);
            }
        } else {
            super.setXMLTagValue(tag, value);
        }
    }

    public void willReadXML() {
        // This push must be matched by the pop in didReadXML, so DOMView.Handler applies only
        // while this node's XML is being read.
        XMLInternalContext.getCurrentContext().pushMissingClassHandler(new DOMView.Handler());
    }

    public void didReadXML() {
        XMLInternalContext.getCurrentContext().popMissingClassHandler();
    }

    /**
     * These child methods are final so that subclasses cannot turn the view node into a container.
     */
    @Override
    public final boolean allowsChildren() {
        return false;
    }

    @Override
    public final List<QModelDocumentNode> getChildren() {
        return Collections.<QModelDocumentNode>emptyList();
    }

    @Override
    public final void addChild(QModelDocumentNode child, int index) {
        throw new UnsupportedOperationException("This node does not support children");
    }

    @Override
    public final int getChildCount() {
        return 0;
    }

    @Override
    public final void removeChild(QModelDocumentNode child) {
        throw new UnsupportedOperationException("This node does not support children");
    }

    @Override
    public String toString() {
        return getFullName();
    }

    @Override
    public void added() {
        super.added();
        // Listening starts after the superclass registration, and removed stops listening before
        // the superclass teardown.
        listen();
    }

    @Override
    public void removed() {
        unlisten();
        super.removed();
    }

    @Override
    public WarningLevel getWarningLevel() {
        // A null view fails the instanceof test and reports None.
        if (view instanceof IHasWarningLevel) {
            return ((IHasWarningLevel)view).getWarningLevel();
        } else {
            return WarningLevel.None;
        }
    }

    @Override
    public ViewNode clone() {
        XCloneContext.cInstance.begin();
        try {
            ViewNode clone = (ViewNode)XCloneContext.cInstance.clone(this,
                                                                     (ViewNode)super.clone());
            // The superclass clone copies the listener references, so new listeners are built here
            // and the view is set again. setView registers them only if the clone already has a
            // parent.
            clone.createListeners();
            clone.setView(view);
            return clone;
        } finally {
            XCloneContext.cInstance.end();
        }
    }

    @Override
    public boolean isHidden() {
        // This reads as (view != null && view.isHidden()) || isParentHidden(), so a node without a
        // view can still be hidden by its parent.
        if (view != null && view.isHidden() || isParentHidden()) {
            return true;
        }
        return false;
    }

    @Override
    public void setHidden(boolean hide) {
        if (view != null) {
            view.setHidden(hide);
        }
    }

    @Override
    public Set<Class<?>> getAllInterfaces() {
        // The view's interfaces are added to the node's own, so the node presents the view's
        // capabilities as its own.
        Set<Class<?>> classes = super.getAllInterfaces();
        if (view != null) {
            classes.addAll(AdaptableUtilities.getAllInterfaces(view));
        }
        return classes;
    }

    @Override
    public <T> T getInterface(Class<T> clazz) {
        // The node's own implementation wins; the view is asked only when the node returns null.
        T value = super.getInterface(clazz);
        if (value == null && view != null) {
            value = AdaptableUtilities.getInterface(view, clazz);
        }
        return value;
    }

    @Override
    public <T extends ILifecycleObject & IXMLable & IHasName.Single>
    boolean implies(T other) {
        if (this.equals(other)) {
            return true;
        }
        // Given a view, this compares it with the wrapped view. Given a folder, it checks whether
        // the folder's descendant with this node's full name is this node.
        if (other instanceof QDocumentView) {
            return ObjectUtilities.equals(other, view);
        }
        if (other instanceof QFolderNode) {
            return ObjectUtilities.equals(this,
                                          ((QFolderNode)other).getDescendantNamed(getFullName()));
        }
        return false;
    }
    
    @Override
    public List<IFormatable> getFormatableChildren() {
        return CollectionUtilities.<IFormatable>createArrayList();
    }

    @Override
    public void contributeTransferables(SubxTransferableCollection transferableCollection) {
        super.contributeTransferables(transferableCollection);
        IDataFlavorContributor contributor =
            AdaptableUtilities.getInterface(view,
                                                                  IDataFlavorContributor.class);
        // The view contributes its own transferables only when it adapts to
        // IDataFlavorContributor, and this happens after the superclass has contributed.
        if (contributor != null) {
            contributor.contributeTransferables(transferableCollection);
        }
    }

    @Override
    protected boolean isTransient() {
        return false;
    }

    @Override
    public boolean isValid() {
        // Invalid only when the view is a validator that reports itself invalid; a null view
        // counts as valid.
        if (view instanceof IGrantTargetValidator &&
            !((IGrantTargetValidator)view).isValid()) {
            return false;
        }
        return true;
    }

    public String getUUID() {
        // Requires a non-null view, because the UUID comes from the view rather than from this
        // node.
        return view.getUUID();
    }

}
