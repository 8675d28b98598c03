/*
 * Defines a node in a model document's browser tree: it has a parent, an ordered child list, a
 * hidden flag, a label format and a name, and it can be serialized, adapted and used as a grant
 * target. Listeners hear about child additions and removals, node changes, expansion and changes
 * to the whole tree. The constants give a shared factory registry and three named permissions for
 * changing a node, modifying its children and opening it.
 */
package com.sytalin.core.api.browser;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.iapi.view.browser.BrowserNodeFactoryRegistry;
import com.dornelix.general.core.api.IHasUUID;
import com.dornelix.general.core.api.adaptable.IAdaptable;
import com.dornelix.general.core.api.factory.IFactoryRegistry;
import com.dornelix.general.core.api.notification.ILifecycleObject;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.permission.XPermission;
import com.dornelix.general.core.api.property.IHasName;
import com.dornelix.general.core.api.role.IGrantTargetImplies;
import com.dornelix.general.core.api.xml.IXMLable;

import java.util.Collection;
import java.util.List;

public interface QModelDocumentNode extends IXMLable, IAdaptable, ILifecycleObject,
        IGrantTargetImplies, IHasUUID, IHasName.PropositionalSingle {
    /**
     * Obtained once from BrowserNodeFactoryRegistry when the interface is initialized, so every
     * user shares the same registry.
     */
    IFactoryRegistry<QModelDocumentNode> cRegistry = BrowserNodeFactoryRegistry.instance();
    XPermission<QModelDocumentNode, Void> cCanChangeNode = XPermission.cFactory.create(
            QModelDocumentNode.class, Void.class, "CanChangeNode");
    /**
     * Takes a node as its second type argument, while the other two permissions take Void.
     */
    XPermission<QModelDocumentNode, QModelDocumentNode> cCanModifyChildren =
            XPermission.cFactory.create(QModelDocumentNode.class, QModelDocumentNode.class,
                    "CanModifyChildren");
    XPermission<QModelDocumentNode, Void> cCanOpenNode = XPermission.cFactory.create(
            QModelDocumentNode.class, Void.class, "CanOpenNode");

    /**
     * Adding and removing a child each have a Will and a Did callback, and both get the source,
     * the parent, the child and the child's index.
     */
    static interface Listener extends IListener {
        void childWillAdd(QModelDocumentNode source, QModelDocumentNode parent,
                QModelDocumentNode child, int childIndex);
        void childDidAdd(QModelDocumentNode source, QModelDocumentNode parent,
                QModelDocumentNode child, int childIndex);

        void childWillRemove(QModelDocumentNode source, QModelDocumentNode parent,
                QModelDocumentNode child, int childIndex);
        void childDidRemove(QModelDocumentNode source, QModelDocumentNode parent,
                QModelDocumentNode child, int childIndex);

        void nodeChanged(QModelDocumentNode source, QModelDocumentNode node);
        void nodeExpanded(QModelDocumentNode source, QModelDocumentNode parent, boolean isExpanded);

        void treeStructureChanged(QModelDocumentNode source);
    }

    /**
     * Implements every Listener method as a no-op, so a subclass overrides only the events it
     * needs.
     */
    static class ListenerAdapter implements Listener {
        @Override
        public void childDidAdd(QModelDocumentNode source, QModelDocumentNode parent, QModelDocumentNode child, int childIndex) {
        }
        @Override
        public void childDidRemove(QModelDocumentNode source, QModelDocumentNode parent, QModelDocumentNode child, int childIndex) {
        }
        @Override
        public void nodeChanged(QModelDocumentNode source, QModelDocumentNode node) {
        }
        @Override
        public void nodeExpanded(QModelDocumentNode source, QModelDocumentNode parent, boolean isExpanded) {
        }
        @Override
        public void childWillAdd(QModelDocumentNode source, QModelDocumentNode parent, QModelDocumentNode child, int childIndex) {
        }
        @Override
        public void childWillRemove(QModelDocumentNode source, QModelDocumentNode parent, QModelDocumentNode child, int childIndex) {
        }
        @Override
        public void treeStructureChanged(QModelDocumentNode source) {
        }
    }

    QModelDocumentNode getParent();
    void setParent(QModelDocumentNode parent);

    String getFullName();

    List<QModelDocumentNode> getChildren();
    List<QModelDocumentNode> getVisibleChildren();
    QModelDocumentNode getChildAt(int index);
    int getIndexOfChild(QModelDocumentNode child);
    boolean allowsChildren();
    void addChild(QModelDocumentNode child, int childIndex);
    int getChildCount();
    void removeChild(QModelDocumentNode child);

    boolean isHidden();
    void setHidden(boolean hidden);

    QLabelFormat getFormat();
    void setFormat(QLabelFormat format);

    QModelDocumentNode getDescendantNamed(String name);
    /**
     * There are two overloads, one without a position and one that takes an index.
     */
    void addChildren(List<QModelDocumentNode> children);
    void addChildren(List<QModelDocumentNode> children, int index);
    /**
     * Accepts any Collection, unlike the List-based add methods.
     */
    void removeChildren(Collection<QModelDocumentNode> remainder);

    /**
     * Returns the QModelDocument that the node belongs to.
     */
    QModelDocument getModelDocument();
}
