/*
 * Base class for browser tree nodes, which keep a child list, a parent link and a label format.
 * Children are added and removed only after a permission check, and each change sends a "will"
 * event before it and a "did" event after it. Every event goes to this node's listeners and then
 * to each ancestor's listeners in turn, so listeners on the root hear about changes anywhere below
 * it. The format and the non-transient children are saved and loaded through two XML tags.
 * Clipboard transfers carry the node itself.
 */
package com.sytalin.core.iapi.view.browser;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.SytalinCoreGrants;
import com.sytalin.core.api.browser.QLabelFormat;
import com.sytalin.core.api.browser.QModelDocumentNode;
import com.sytalin.core.internal.view.browser.LabelFormat;
import com.sytalin.engine.api.QModel;
import com.dornelix.general.core.api.IFormatable;
import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.collection.Filter;
import com.dornelix.general.core.api.notification.AbstractNotifier;
import com.dornelix.general.core.api.notification.ILifecycleObject;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.property.IHasName;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.role.XGrant;
import com.dornelix.general.core.api.role.XRole;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.change.ChangeList;
import com.dornelix.general.core.iapi.clipboard.IDataFlavorContributor;
import com.dornelix.general.core.iapi.clipboard.SingleFlavorTransferable;
import com.dornelix.general.core.iapi.clipboard.SubxTransferableCollection;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.property.IFormat;
import com.dornelix.general.core.iapi.property.IFormatOwner;
import com.dornelix.general.core.iapi.role.CurrentSession;
import com.dornelix.general.core.iapi.wrap.ObjectBroker;
import com.dornelix.general.core.iapi.xml.XMLObjectArrayTag;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;

import java.awt.datatransfer.DataFlavor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class TreeNode
	extends AbstractNotifier
	implements QModelDocumentNode, ObjectBroker.BrokeredType, SubxPublicCloneable, IFormatOwner, IFormatable, IDataFlavorContributor {
	/**
	 * The JVM-local object reference MIME type means a transfer inside the same Java process
	 * carries the TreeNodeTransferData object itself rather than a serialized copy.
	 */
	public static final DataFlavor cNodeFlavor = new DataFlavor(TreeNodeTransferData.class, "application/x-java-jvm-local-objectref"); //$NON-NLS-1$

	private LabelFormat format;
	protected TreeNode parent;
	/**
	 * Declared as QModelDocumentNode, but addChild, removeChild and the XML code cast every entry
	 * to TreeNode, so only TreeNode instances can be stored here.
	 */
	public ChangeList<QModelDocumentNode> children;

	/**
	 * Set in the field initializer, which runs before the constructor body, so the constructor can
	 * attach it to the first format.
	 */
	private IPropertyObject.Mutable.Listener formatListener = createFormatListener();

	public TreeNode() {
		super();
		children = ChangeList.create();
		format = new LabelFormat();
		format.setOwner(this);
		format.addListener(formatListener);
	}

	public TreeNode getParent() {
		return parent;
	}

	/**
	 * A node with no parent gets null here, not itself; otherwise the loop climbs to the topmost
	 * ancestor, so a grandchild of R returns R.
	 */
	protected QModelDocumentNode getRoot() {
		QModelDocumentNode root;
		if (parent == null) {
			return null;
		}
		root = parent;
		while (root.getParent() != null) {
			root = root.getParent();
		}

		return root;
	}

	/**
	 * This base version asks each parent in turn and returns null once it reaches a node without a
	 * parent.
	 */
	public QModelDocument getModelDocument() {
		return (getParent() != null) ? getParent().getModelDocument() : null;
	}

	public QModelDocumentNode getChildAt(int index) {
		return children.get(index);
	}

	public int getIndexOfChild(QModelDocumentNode child) {
		return children.indexOf(child);
	}

	public List<QModelDocumentNode> getChildren() {
		return Collections.unmodifiableList(children);
	}

	/**
	 * A child is visible only if it is not hidden and the current session passes cCanOpenNode for
	 * it.
	 */
	public List<QModelDocumentNode> getVisibleChildren() {
		return CollectionUtilities.filteredList(getChildren(), new Filter<QModelDocumentNode>() {
			public boolean accept(QModelDocumentNode object) {
				if (!object.isHidden() && cCanOpenNode.checkPermission(object, null)) {
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * The index is clamped: with 3 children, index 3 or 7 (or -1) inserts at position 3, the end.
	 * The "will" event fires before the parent link is set, so listeners still see the child
	 * detached. The child is not taken out of any previous parent first.
	 */
	public void addChild(QModelDocumentNode node, int index) {
		if (allowsChildren()) {
			cCanModifyChildren.assertPermission(this, node);
			
			TreeNode child = (TreeNode) node;
			int insertionIndex = (index >= 0) && (index <= getChildCount()) ? index : getChildCount();
			notifyChildAdd(this, child, insertionIndex, false);
			child.setParent(this);
			children.add(insertionIndex, child);
			//it is important that this method precede notifyChildAdd
			child.added();
			notifyChildAdd(this, child, insertionIndex, true);
		} else {
			throw new UnsupportedOperationException("This node does not support children"); //$NON-NLS-1$
		}
	}

	public void addChild(TreeNode child) {
		addChild(child, children.size());
	}

	public int getChildCount() {
		return children.size();
	}

	/**
	 * The index is read before removal, so both events report the position the child held; a node
	 * that is not a child reports -1.
	 */
	public void removeChild(QModelDocumentNode node) {
		if (allowsChildren()) {
			cCanModifyChildren.assertPermission(this, node);
			
			TreeNode child = (TreeNode) node;
			int childIndex = children.indexOf(child);
			notifyChildRemove(this, child, childIndex, false);
			children.remove(child);
			child.setParent(null);
			//it is important that this method precede notifyChildRemove
			child.removed();
			notifyChildRemove(this, child, childIndex, true);
		} else {
			throw new UnsupportedOperationException("This node does not support children"); //$NON-NLS-1$
		}

	}

	/**
	 * Nodes whose parent is some other node are skipped without error.
	 */
	public void removeChildren(Collection<QModelDocumentNode> kids) {
		for (QModelDocumentNode kid: kids) {
			if (kid.getParent() == this) {
				removeChild(kid);
			}
		}
	}
	
	public void addChildren(List<QModelDocumentNode> children) {
		addChildren(children, this.children.size());
	}
	
	/**
	 * The index advances after each insert, so the list keeps its order: adding [a, b] at 1 puts a
	 * at 1 and b at 2. An out-of-range start index makes each node append, which keeps the order
	 * too.
	 */
	public void addChildren(List<QModelDocumentNode> children, int pIndex) {
		int index = pIndex;
		for (Iterator<? extends QModelDocumentNode> it = children.iterator(); it.hasNext();) {
			QModelDocumentNode added = it.next();
			addChild(added, index++);
		}
	}

	public void setParent(QModelDocumentNode parent) {
		// The new parent is written through a posted ValueChange, not by direct assignment.
		new ValueChange<TreeNode>(this.parent, (TreeNode) parent) {
			@Override
			protected void set(TreeNode value) {
				TreeNode.this.parent = value;
			}
		}.post();
	}

	public abstract String getName();

	public abstract String getFullName();

	public abstract boolean canSetName(String name);

	public abstract void setName(String name);

	public abstract boolean allowsChildren();

	public abstract boolean isHidden();

	public abstract void setHidden(boolean hidden);

	/**
	 * Any property change on the format is reported as a nodeChanged event for this node, which
	 * bubbles up to the ancestors.
	 */
	protected IPropertyObject.Mutable.Listener createFormatListener() {
		return new IPropertyObject.Mutable.Listener() {
			public <T extends IPropertyObject.Mutable, V> void propertyDidChange(T object, XProperty<? super T, V> property, V oldValue, V newValue) {
				notifyChanged(TreeNode.this);
			}
		};
	}

	/**@return	the format
	 */
	public QLabelFormat getFormat() {
		return format;
	}

	/**
	 * @param	format	the format to set
	 */
	public void setFormat(QLabelFormat format) {
		// The listener moves from the old format to the new one, so only the current format can
		// trigger notifications. A null format leaves the node with no format listener. Any value
		// that is not a LabelFormat fails the cast.
		new ValueChange<QLabelFormat>(this.format, format) {
			@Override
			protected void set(QLabelFormat value) {
				if (TreeNode.this.format != null) {
					TreeNode.this.format.removeListener(formatListener);
				}
				TreeNode.this.format = (LabelFormat) value;
				if (TreeNode.this.format != null) {
					TreeNode.this.format.addListener(formatListener);
				}
			}
		}.post();
		// This event fires even when the new format is the same object as the old one.
		notifyChanged(this);
	}

	/**
	 * Each level tells its own listeners, naming itself as the source and `changed` as the
	 * subject, and then passes the same subject up to its parent.
	 */
	protected void notifyChanged(TreeNode changed) {
		for (QModelDocumentNode.Listener listener: getListenerArray(QModelDocumentNode.Listener.class)) {
			listener.nodeChanged(this, changed);
		}
		if (getParent() != null) {
			getParent().notifyChanged(changed);
		}
	}

	protected void notifyChildAdd(TreeNode parent, TreeNode added, int childIndex, boolean didAdd) {
		QModel model = (getModelDocument() != null) ? getModelDocument().getModel() : null;
		final XRole currentRole = CurrentSession.getThreadCurrentSession().getRole();
		final XGrant<QModel, QModelDocumentNode> grant = SytalinCoreGrants.cOpenComponents.create(model, added);
		// `held` is read before any grant is made. Ancestor levels run this method after this
		// level has granted, so, when they resolve the same grant, they find it held and neither
		// grant nor revoke it. Only the lowest level toggles it.
		final boolean held = currentRole.getGrants().contains(grant);
		// After an add, the current role briefly gets cOpenComponents for the new node, if the
		// role can toggle it and does not hold it already. The grant is held while this level's
		// listeners and all ancestor levels run.
		if (didAdd && model != null) {
			CurrentSession.performInsecurely(new VoidOperation() {
				public void execute() {
					if (!held && currentRole.canToggleGrant(grant)) {
						currentRole.grant(grant);
					}
				}
			});
		}
		for (QModelDocumentNode.Listener listener: getListenerArray(QModelDocumentNode.Listener.class)) {
			if (didAdd) {
				listener.childDidAdd(this, parent, added, childIndex);
			} else {
				listener.childWillAdd(this, parent, added, childIndex);
			}
		}
		// The original parent, child and index are passed upward unchanged, so every ancestor's
		// listeners get the same event.
		if (getParent() != null) {
			getParent().notifyChildAdd(parent, added, childIndex, didAdd);
		}
		if (didAdd && model != null) {
			CurrentSession.performInsecurely(new VoidOperation() {
				public void execute() {
					if (!held && currentRole.canToggleGrant(grant)) {
						currentRole.revoke(grant);
					}
				}
			});
			// This runs after the revoke, so it sees the role's grants as they stood before the
			// add.
			CurrentSession.ensureGranted(SytalinCoreGrants.cOpenComponents, model, added);
		}
	}

	/**
	 * Mirrors notifyChildAdd, but does no grant handling.
	 */
	protected void notifyChildRemove(TreeNode parent, TreeNode removed, int childIndex, boolean didRemove) {
		for (QModelDocumentNode.Listener listener: getListenerArray(QModelDocumentNode.Listener.class)) {
			if (didRemove) {
				listener.childDidRemove(this, parent, removed, childIndex);
			} else {
				listener.childWillRemove(this, parent, removed, childIndex);
			}
		}
		if (getParent() != null) {
			getParent().notifyChildRemove(parent, removed, childIndex, didRemove);
		}
	}

	protected void notifyExpandedChanged(TreeNode changed, boolean expanded) {
		for (QModelDocumentNode.Listener listener: getListenerArray(QModelDocumentNode.Listener.class)) {
			listener.nodeExpanded(this, changed, expanded);
		}
		if (getParent() != null) {
			getParent().notifyExpandedChanged(changed, expanded);
		}
	}

	public void notifyTreeStructureChanged() {
		for (QModelDocumentNode.Listener listener: getListenerArray(QModelDocumentNode.Listener.class)) {
			listener.treeStructureChanged(this);
		}
		if (getParent() != null) {
			getParent().notifyTreeStructureChanged();
		}
	}

	/**
	 * Both tags are shared static instances, and getXMLTagValue and setXMLTagValue match them by
	 * identity.
	 */
	private static final XMLTag sFormatTag = XMLObjectTag.createObjectTag("label-format", LabelFormat.class); //$NON-NLS-1$

	private static final XMLTag sChildrenTag = XMLObjectArrayTag.createRegisteredObjectArrayTag("children",
			BrowserNodeFactoryRegistry.instance(),
			"child", true).progress(); //$NON-NLS-1$

	public List<XMLTag> getXMLTags() {
		List<XMLTag> tags = new ArrayList<XMLTag>();
		tags.add(sFormatTag);
		tags.add(sChildrenTag);
		return tags;
	}

	public Object getXMLTagValue(XMLTag tag) {
		if (tag == sFormatTag) {
			return format;
		} else if (tag == sChildrenTag) {
			// Transient children are left out of the saved list, so they are not written out.
			List<QModelDocumentNode> persistentKids =
					CollectionUtilities.filteredList(children, new Filter<QModelDocumentNode>() {
						public boolean accept(QModelDocumentNode object) {
							return !((TreeNode) object).isTransient();
						}
					});
			return persistentKids;
		} else {
			throw new InvalidTagException(this, tag);
		}
	}

	protected abstract boolean isTransient();

	@SuppressWarnings("unchecked")
	public void setXMLTagValue(XMLTag tag, Object value) {
		if (tag == sFormatTag) {
			setFormat((LabelFormat) value);
		} else if (tag == sChildrenTag) {
			List<TreeNode> children = (List<TreeNode>) value;
			
			for (TreeNode child : children) {
				addChild(child, this.children.size());
			}
		} else {
			throw new InvalidTagException(this, tag);
		}
	}

	/**
	 * Searches depth first, checking each child before its subtree, and returns the first node
	 * whose full name matches. It does not look inside children that disallow children.
	 */
	public TreeNode getDescendantNamed(String fullName) {
		if (allowsChildren()) {
			for (QModelDocumentNode node: getChildren()) {
				TreeNode treeNode = (TreeNode) node;
				if (treeNode.getFullName().equals(fullName)) {
					return treeNode;
				} else if (treeNode.allowsChildren()) {
					treeNode = treeNode.getDescendantNamed(fullName);
					if (treeNode != null) {
						return treeNode;
					}
				}
			}
		}
		return null;
	}

	//	 call this method whenever a node is removed from its parent
	//  this allows listeners to be notified
	public void removed() {
		ILifecycleObject.Listener[] listeners = getListenerArray(ILifecycleObject.Listener.class);
		for (ILifecycleObject.Listener listener : listeners) {
			listener.objectDidDeactivate(this);
		}
	}

	// call this method whenever a node is added to its parent
	// this allows listeners to be notified
	public void added() {
		ILifecycleObject.Listener[] listeners = getListenerArray(ILifecycleObject.Listener.class);
		for (ILifecycleObject.Listener listener : listeners) {
			listener.objectDidActivate(this);
		}
	}

	/**
	 * A node counts as alive only while it has a parent, so a parentless node is never alive by
	 * this test.
	 */
	public boolean isAlive() {
		return (parent != null) ? true : false;
	}

	/** @see java.lang.Object#clone() */
	@Override
	public TreeNode clone() {
		// begin and end bracket the copy so that XCloneContext can map originals to their clones
		// during this call.
		XCloneContext.cInstance.begin();
		try {
			TreeNode clone = (TreeNode) XCloneContext.cInstance.clone(this, (TreeNode) super.clone());
			// Children are replaced by a deep copy; the shallow copy from super.clone would
			// otherwise share this node's list.
			clone.children = children.deepClone();
			// The parent is looked up in the clone context rather than copied as a reference.
			clone.parent = (TreeNode) XCloneContext.cInstance.getCloned(parent, false);
			// The clone gets its own format, format listener and transfer data, so edits and
			// transfers of the clone never reach or carry this node.
			clone.formatListener = clone.createFormatListener();
			if (format != null) {
				clone.format = format.clone();
				clone.format.setOwner(clone);
				clone.format.addListener(clone.formatListener);
			}
			clone.transferData = null;
			return clone;
		} finally {
			XCloneContext.cInstance.end();
		}
	}

	protected boolean isParentHidden() {
		return ((parent != null) && parent.isHidden()) ? true : false;
	}

	/** @see com.dornelix.general.core.iapi.wrap.ObjectBroker.BrokeredType#getPrimaryType() */
	public Class<?> getPrimaryType() {
		return QModelDocumentNode.class;
	}

	public boolean canSetFormat(IFormat<?> sender) {
		// The sender is ignored; the check depends only on this node and its current format.
		return IFormatable.cCanFormat.checkPermission(this, format);
	}

	public <T extends ILifecycleObject & IXMLable & IHasName.Single> boolean implies(T other) {
		return equals(other);
	}
	
	public boolean canSetName() {
		return cCanChangeNode.checkPermission(this, null);
	}
	
	public List<IFormatable> getFormatableChildren() {
		return Collections.emptyList(); // override as needed
	}
	
	@Override
	public Set<Class<?>> getAllInterfaces() {
		Set<Class<?>> interfaces = AdaptableUtilities.defaultGetAllInterfaces(this);
		interfaces.addAll(AdaptableUtilities.getAllInterfaces(format));
		return interfaces;
	}
	
	@Override
	public <T> T getInterface(Class<T> clazz) {
		T value = AdaptableUtilities.getInterface(format, clazz);
		if (value == null) {
			value = AdaptableUtilities.defaultGetInterface(this, clazz);
		}
		return value;
	}
	
	/**
	 * Created lazily on the first transfer and then reused, so every later transfer of this node
	 * carries the same object and the document captured the first time.
	 */
	private TreeNodeTransferData transferData;
	public void contributeTransferables(SubxTransferableCollection transferableCollection) {
		// Each call registers a new transferable, but all of them return the one cached
		// transferData.
		transferableCollection.addDataFlavor(cNodeFlavor, new SingleFlavorTransferable(cNodeFlavor) {
			@Override
			protected Object getTransferData() {
				if (transferData == null) {
					transferData = new TreeNodeTransferData(TreeNode.this);
				}
				return transferData;
			}
		});
	}
}
