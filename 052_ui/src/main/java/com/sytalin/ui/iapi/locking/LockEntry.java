/*
 * Models one node of a tri-state tree of permission grants. Each node stands for a grant that its
 * factory derives for the model context and an optional target. Its checkbox state shows whether
 * the widget's current role holds that grant. Selecting a node grants it and clears the children's
 * own grants. Unselecting a child under a selected parent revokes the parent's grant and grants
 * every sibling instead, repeating upward. State is cached per node, and cache flushes and node
 * and structure notices are posted as changes. A node needs a factory and context before its grant
 * is first used, and a widget before any state is read or set.
 */
package com.sytalin.ui.iapi.locking;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.engine.api.QModel;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.internal.Application;
import com.dornelix.general.core.api.change.Change;
import com.dornelix.general.core.api.change.NotifyChange;
import com.dornelix.general.core.api.notification.ILifecycleObject;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.plugin.IPluginReferencable;
import com.dornelix.general.core.api.property.IHasName;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.role.IParentGrantFactory;
import com.dornelix.general.core.api.role.XGrant;
import com.dornelix.general.core.api.role.XRole;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.iapi.change.ChangeList;
import com.dornelix.general.core.iapi.change.InsignificantAfterChange;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.QuickSort;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.iapi.tristate.AbstractTriStateTreeNode;
import com.dornelix.general.ui.iapi.tristate.TriState;

import java.util.Comparator;
import java.util.List;

public class LockEntry<T extends ILifecycleObject & IXMLable & IHasName.Single>
    extends AbstractTriStateTreeNode
    implements IPluginReferencable
{
    /**
     * Follows the target's name so the label, and the parent's sort order, track renames; attached
     * and detached only through addListeners and removeListeners.
     */
    protected IListener listener = new Listener();
    protected LockingWidget widget;
    /**
     * When null, getChildren keeps insertion order.
     */
    protected Comparator<LockEntry<?>> sorter = null;
    /**
     * Built lazily by getGrant and then kept, so changing the context, factory or target
     * afterwards does not change it.
     */
    protected XGrant<QModel, T> grant;
    protected QModel context;
    private T target;
    protected IParentGrantFactory<QModel> factory;
    protected List<LockEntry<?>> children = ChangeList.create();

    /**
     * No-argument constructor, which LockEntryRegistry reaches through reflection; context and
     * factory must then be set before getGrant runs.
     */
    public LockEntry() {
        this(null, null);
    }
    
    public LockEntry(QModel modelContext, IParentGrantFactory<QModel> factoryContext) {
        this(modelContext, null, factoryContext);
    }

    public LockEntry(QModel modelContext, T t, IParentGrantFactory<QModel> factoryContext) {
        this.context = modelContext;
        setTarget(t);
        this.factory = factoryContext;
    }

    /**
     * Orders children by comparing their targets with the given comparator; entries without a
     * target pass null to it.
     */
    @SuppressWarnings("unchecked")
    protected <C extends ILifecycleObject & IXMLable & IHasName.Single> void setSorter(final Comparator<? super C> comparator) {
        this.sorter = (Comparator<LockEntry<?>>) ObjectUtilities.cast(new Comparator<LockEntry<C>>() {
            public int compare(LockEntry<C> o1, LockEntry<C> o2) {
                return comparator.compare(o1.getTarget(), o2.getTarget());
            }
        });
    }

    public void setFactory(IParentGrantFactory<QModel> factory) {
        this.factory = factory;
    }
    
    @SuppressWarnings("unchecked")
    protected void setTarget(T newTarget) {
        target = newTarget;
    }

    public void setContext(QModel modelContext) {
        this.context = modelContext;
    }

    public QModel getContext() {
        return context;
    }

    /**
     * Returns a fresh copy, sorted when a sorter is set, so callers may add or remove children
     * while iterating over it.
     */
    @SuppressWarnings("unchecked")
    public List<LockEntry<?>> getChildren() {
        List<LockEntry<?>> ret = (List<LockEntry<?>>)CollectionUtilities.createArrayList(children);
        if (this.sorter == null)
            return ret;
        QuickSort.sort(ret, this.sorter);
        return ret;
    }

    /**
     * Acts only when the widget actually changes, so a subtree already set up is not set up again;
     * the setup hook runs before the children are visited.
     */
    public void setup(LockingWidget widget) {
        if (this.widget != widget) {
            this.widget = widget;
            this.setup();
            for (LockEntry<?> child : getChildren()) {
                child.setup(widget);
            }
        }
    }

    /**
     * Derives the grant on first use from a factory instance created for the current context; a
     * null factory here ends in a NullPointerException.
     */
    protected XGrant<QModel, T> getGrant() {
        if (grant == null) {
            grant = factory.create(context).deriveGrant(target);
        }
        return grant;
    }

    /**
     * Posts an undoable change that attaches the target listener on redo and detaches it on undo,
     * then activates the whole subtree recursively.
     */
    public final void activate() {
        new Change() {
            public void redo() {
                LockEntry.this.addListeners();
            }

            public void undo() {
                LockEntry.this.removeListeners();
            }
        }.post();

        for (LockEntry<?> child : getChildren()) {
            child.activate();
        }
    }
    
    protected void addListeners() {
        if (this.getTarget() != null)
            this.getTarget().addListener(listener);
    }
    
    public T getTarget() {
        return target;
    }
    
    protected QModelDocumentFrame getModelFrame() {
        return widget.getModelFrame();
    }
    
    protected XRole getCurrentRole() {
        return widget.getCurrentRole();
    }

    protected List<QDocumentView> getViews() {
        return getModelFrame().getModelDocument().getViews();
    }
    
    /**
     * Wraps the grant change and the upward propagation in one operation performed by the model
     * frame; requires a widget.
     */
    public void setState(final TriState state) {
        getModelFrame().perform(Messages.getString("LockEntry_OperationName"), new VoidOperation() { //$NON-NLS-1$
            public void execute() {
                LockEntry.this.setLocalState(state);
                if (LockEntry.this.getParent() != null) {
                    LockEntry.this.getParent().propagateParentRevoke(LockEntry.this);
                }
            }
        }); 
    }
    
    public void stateChanged() {
        flushStateCache();
        nodeChanged();
    }

    public void flushAllStateCaches() {
        for (LockEntry<?> child : getChildren()) {
            child.flushAllStateCaches();
        }
        stateChanged();
    }
    
    /**
     * Called by a child after its state changed. Example: parent P holds its own grant and has
     * children A, B and C. The user unselects A, so P's grant is revoked and B and C each receive
     * their own grants, leaving all but A allowed. In every case the cache is refreshed and the
     * same check repeats on the grandparent.
     */
    protected void propagateParentRevoke(LockEntry<?> child) {
        if (child.getLocalState() == TriState.UNSELECTED && 
            this.getLocalState() == TriState.SELECTED)
        {
            getCurrentRole().revoke(getGrant());
            for (LockEntry<?> peer : getChildren()) {
                if (peer != child) {
                    peer.setLocalState(TriState.SELECTED);
                }
            }
        }

        stateChanged();
        if (getParent() != null) {
            getParent().propagateParentRevoke(this);
        }
    }
    
    /**
     * Computes and caches the displayed state. It is SELECTED when the current role can use this
     * grant. Otherwise it becomes MIXED as soon as any child shows SELECTED or MIXED, else
     * UNSELECTED. The cache stays until flushStateCache runs.
     */
    public TriState getState() {
        if (state == null) {
            if (!getCurrentRole().can(getGrant())) {
                state = TriState.UNSELECTED;
                for (AbstractTriStateTreeNode child : getChildren()) {
                    switch (child.getState()) {
                        case MIXED:
                        case SELECTED: {
                            state = TriState.MIXED;
                            return state;
                        }
                        default:
                            break;
                    }
                }
            }
            else {
                state = TriState.SELECTED;
            }
        }
        return state;
    }
    
    /**
     * Both branches leave every child without its own grant; MIXED changes nothing.
     */
    public void setLocalState(TriState state) {
        switch (state) {
            case SELECTED: {
                getCurrentRole().grant(getGrant());
                for (LockEntry<?> child : getChildren()) {
                    child.setLocalState(TriState.UNSELECTED);
                }
                stateChanged();

                break;
            }
            case UNSELECTED: {
                getCurrentRole().revoke(getGrant());
                for (LockEntry<?> child : getChildren()) {
                    child.setLocalState(TriState.UNSELECTED);
                }
                stateChanged();

                break;
            }
            default:
                break;
        }
    }

    /**
     * Unlike getState, reports only whether this exact grant is in the role's grant list, ignoring
     * children and what can() would answer.
     */
    public TriState getLocalState() {
        return (getCurrentRole().getGrants().contains(getGrant()))
            ? TriState.SELECTED
            : TriState.UNSELECTED;
    }
    
    protected void removeListeners() {
        if (this.getTarget() != null)
            this.getTarget().removeListener(listener);
    }
    
    public String getToolTipText() {
        return null;
    }
    
    /**
     * Enabled only with a widget and an active session, in a professional-or-plus edition, and
     * when the current role may toggle this grant; the check runs as an operation on that session.
     */
    public boolean isEnabled() {
        if (this.widget != null &&
            this.widget.getActualSession() != null &&
            this.widget.getActualSession().performOperation(
                new IOperation<Boolean>() {
                    public Boolean perform() {    
                        if (Application.instance().isProfessionalOrPlusEdition()) {
                            if (getCurrentRole().canToggleGrant(getGrant())) { 
                                return true; 
                            }
                        }
                        return false;                         
                    }
                }))
        {
            return true;
        }
        return false;
    }
    
    /**
     * These three overrides post their work as changes instead of running it directly; structure
     * and node notices are posted as insignificant after-changes, and the cache flush as a notify
     * change.
     */
    @Override
    public void structureChanged() {
       new InsignificantAfterChange() {
           @Override
           public void after() {
               LockEntry.super.structureChanged();
           }
       }.post();
    }
    
    @Override
    protected void flushStateCache() {
        new NotifyChange() {
            @Override
            public void change() {
                LockEntry.super.flushStateCache();
            }
        }.post();
    }
    
    @Override
    protected void nodeChanged() {
        new InsignificantAfterChange() {
            @Override
            public void after() {
                LockEntry.super.nodeChanged();
            }
        }.post();
    }
    
    public void addChild(AbstractTriStateTreeNode child) {
        this.addChild((LockEntry<?>)child);
    }

    /**
     * The child takes this node's tree model and widget; if this node has no widget yet, the
     * child's setup does nothing until a later setup call on an ancestor reaches it.
     */
    public void addChild(LockEntry<?> child) {
        children.add(child);
        child.setParent(this);
        child.setModel(this.getModel());
        child.setup(this.widget);
        structureChanged();
    }
    
    public void removeChild(AbstractTriStateTreeNode child) {
        this.removeChild((LockEntry<?>)child);
    }
    
    /**
     * Ancestor caches are flushed because a MIXED state higher up may depend on the removed child.
     */
    public void removeChild(LockEntry<?> child) {
        children.remove(child); 
        child.setParent(null);
        flushAncestorStateCaches();
        structureChanged();
    }
    
    protected void flushAncestorStateCaches() {
        flushStateCache();
        if (this.getParent() != null) {
            this.getParent().flushAncestorStateCaches();
        }
    }
    
    /**
     * The loop does not stop at the first match, so the last matching child is the one removed;
     * nothing happens when none matches.
     */
    public void removeChildWithTarget(Object target) {
        LockEntry<?> child = null;
        for (LockEntry<?> entry : getChildren()) {
            if (ObjectUtilities.equals(entry.getTarget(), target)) {
                child = entry;
            }
        }
        if (child != null)
            removeChild(child);
    }

    public LockEntry<?> getParent() {
        return (LockEntry<?>)parent;
    }

    public void setup() { }
    
    /**
     * Searches the subtree for the entry owning the given grant; that entry refreshes and lets its
     * parents re-check the revoke rule.
     */
    public void grantGranted(XGrant<QModel, ?> grant) {
        if (!getGrant().equals(grant)) {
            for (LockEntry<?> child : getChildren()) {
                child.grantGranted(grant);
            }
        } else {
            stateChanged();
            if (this.getParent() != null) {
                getParent().propagateParentRevoke(this);
            }
        }
    }
    
    /**
     * Unlike grantGranted, a matching node only refreshes itself and does not propagate to its
     * parent.
     */
    public void grantRevoked(XGrant<QModel, ?> grant) {
        if (!getGrant().equals(grant)) {
            for (LockEntry<?> child : getChildren()) {
                child.grantRevoked(grant);
            }
        } else {
            stateChanged();
        }
    }
    
    protected QModelDocument getModelDocument() {
        return getModelFrame().getModelDocument();
    }

    /**
     * Entries without a target, such as the root and those built by LockEntryRegistry, take the
     * factory's label.
     */
    public String getLabel() {
        if (target == null)
            return factory.getLabel();
        return target.getName();
    }
    
    public IParentGrantFactory<QModel> getGrantFactory() {
        return factory;
    }
    
    public String toString() { 
        return getGrant().toString();
    }

    /**
     * allow and disallow find the entry for a grant the same way and then go through setState, so
     * the change runs as an operation and propagates upward; with no match nothing happens.
     */
    public void allow(XGrant<QModel, ?> grant) {
        if (!getGrant().equals(grant)) {
            for (LockEntry<?> child : getChildren()) {
                child.allow(grant);
            }
        } else {
            setState(TriState.SELECTED);
        }
    }

    public void disallow(XGrant<QModel, ?> grant) {
        if (!getGrant().equals(grant)) {
            for (LockEntry<?> child : getChildren()) {
                child.disallow(grant);
            }
        } else {
            setState(TriState.UNSELECTED);
        }
    }

    /**
     * Reacts only to name changes of this entry's own target; the parent re-sort is requested only
     * when it has a sorter, since without one the order does not depend on names.
     */
    protected class Listener implements IPropertyObject.Mutable.Listener {
        @SuppressWarnings("unchecked")
        public <T1 extends IPropertyObject.Mutable, V> void propertyDidChange(
            T1 edited, XProperty<? super T1, V> property, 
            V oldValue, V newValue) 
        {
            if (edited.equals(LockEntry.this.getTarget()) && property.equals(IHasName.name)) {
                LockEntry.this.setLabel(IHasName.name.cast(newValue));
                if (LockEntry.this.getParent() != null && 
                    LockEntry.this.getParent().sorter != null) 
                {
                    ((LockEntry<?>)LockEntry.this).getParent().structureChanged();
                } 
            }
        }
    }

}
