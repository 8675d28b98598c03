/*
 * Base class for one node of a category tree, holding the parent link, a cached child index and
 * escaped name, an optional numeric value tied to the name, and a property store created on first
 * write. Category, model and alive state are all found by walking up through the parent, so a node
 * with no parent has no category and is not alive. Renames and property changes go to the owning
 * category, to each matrix using it, and then to the parent, with a will-change pass before the
 * name changes and a did-change pass after. Permission checks go through the category and pass
 * when there is none, and XML reading maps older tag names onto current ones when the tag version
 * is below 3000.
 */
package com.sytalin.engine.internal.category;

import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.api.permission.CategoryNodePermissionContext;
import com.sytalin.engine.api.permission.SytalinEngineGrants;
import com.sytalin.engine.iapi.INodeVisitor;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalModel;
import com.sytalin.engine.iapi.QInternalNode;
import com.sytalin.engine.iapi.QuotingStyle;
import com.sytalin.engine.internal.general.NameObject;
import com.sytalin.engine.internal.matrix.Matrix;
import com.dornelix.general.core.api.change.NotifyChange;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.notification.ILifecycleObject;
import com.dornelix.general.core.api.notification.XGlobalLifecycleNotifier;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.permission.XPermission;
import com.dornelix.general.core.api.property.IHasName;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.property.XAnonymousPropertyStore;
import com.dornelix.general.core.api.xml.XMLContext;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.collection.SingletonIterator;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;
import com.dornelix.general.core.iapi.numberformat.InputParser;
import com.dornelix.general.core.iapi.numberformat.ParseException;
import com.dornelix.general.core.iapi.property.DeprecatedPropertyStoreTag;
import com.dornelix.general.core.iapi.role.LockSettingXMLContext;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.core.iapi.xml.IHasDeprecatedTags;
import com.dornelix.general.core.iapi.xml.XMLBooleanTag;
import com.dornelix.general.core.iapi.xml.XMLDoubleTag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Node in a <code>Category</code>.
 */
public abstract class CategoryNode extends NameObject implements QInternalNode, IHasDeprecatedTags {
	// begin Properties support
	protected XAnonymousPropertyStore propertyStore;
	// end Properties support

	protected CategoryParent parent;

	/**
	 * Number tied to the name when category item formats are on: parsed from the name or used to
	 * build it; null when the name is not a number or no item format exists.
	 */
	protected Double value = null;

	/**
	 * Position among the parent's children, written only through _setChildIndex; -1 means unset
	 * and is also reported whenever the node has no parent.
	 */
	protected transient int childIndex = -1;

	/**
	 * Cache filled by getEscapedName and cleared in nameDidChange, so it is rebuilt once from the
	 * new name.
	 */
	protected transient String escapedName;

	private static final XMLTag sPropertyStoreTag = XAnonymousPropertyStore.cFactory.createTag("property-store");
	private static final XMLTag sValueTag = new XMLDoubleTag("value", false);

	// XML deprecated tags
	private static final XMLTag sPropertiesTag = new DeprecatedPropertyStoreTag("properties").deprecate();
	/**
	 * These two are matched only by findDeprecatedTag for files with a tag version below 3000;
	 * neither is listed in getXMLTags, so neither is written back.
	 */
	private static final XMLTag sAllowDeleteTag = new XMLBooleanTag("allow-delete", false).deprecate();

	/** {@inheritDoc} */
	@Override
	public boolean canSetName() {
		// The permission is checked with a null name context; the category may then still refuse a
		// rename of this node under its current parent.
		if (!_checkPermission(QMatrix.cCanSetNodeName, null)) {
			return false;
		}
		if (getCategory() != null && !getCategory().canRename(getParent(), this)) {
			return false;
		}
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public boolean canSetName(final String aName) {
		// Same checks as the no-argument form, but the proposed name goes into the permission
		// context and NameObject's own name check runs last.
		if (!_checkPermission(QMatrix.cCanSetNodeName, aName)) {
			return false;
		}
		if (getCategory() != null && !getCategory().canRename(getParent(), this)) {
			return false;
		}
		if (!super.canSetName(aName)) {
			return false;
		}
		return true;
	}

	@Override
	protected void assertCanSetName(final String name) {
		// The node permission is asserted before the inherited checks, so a refused permission
		// fails first.
		_assertPermission(QMatrix.cCanSetNodeName, name);
		super.assertCanSetName(name);
	}

	@Override
	protected String getType() {
		return null;
	}

	@Override
	public CategoryNode clone() {
		// begin and end bracket the whole copy, and the finally block ends the clone context even
		// when cloning throws.
		XCloneContext.cInstance.begin();
		try {
			final CategoryNode clone = (CategoryNode) XCloneContext.cInstance.clone(this, super.clone());
			// clear any stale pointers
			clone.parent = null;
			clone.childIndex = -1;

			// The store is cloned rather than shared; a null store stays null and is only created
			// on first set.
			if (this.propertyStore != null) {
				clone.propertyStore = this.propertyStore.clone();
			}

			return clone;
		}
		finally {
			XCloneContext.cInstance.end();
		}
	}

	/**
	 * {@inheritDoc}
	 * <p>A node has no name children; this always returns null.</p>
	 */
	@Override
	protected Iterator<? extends NameObject> getNameChildren() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 * <p>Returns a single element iterator over the parent of this node.</p>
	 */
	@Override
	protected Iterator<? extends NameObject> getNameParents() {
		return new SingletonIterator(parent);
	}

	@Override
	public CategoryParent getParent() {
		return parent;
	}

	/**
	 * A node under a live parent is deactivated before the parent changes and activated after if
	 * the new parent is live; moving from a live parent to a detached one fires only deactivation.
	 */
	void _setParent(final CategoryParent newParent) {
		if (parent != newParent) {
			if (parent != null && parent.isAlive()) {
				deactivate();
			}
			// The activation check below reads parent again, so it sees the value this change
			// sets.
			new ValueChange<CategoryParent>(parent, newParent) {
				@Override
				protected void set(final CategoryParent value) {
					CategoryNode.this.parent = value;
				}
			}.post();
			if (parent != null && parent.isAlive()) {
				activate();
			}
		}
	}

	@Override
	protected void nameWillChange() {
		super.nameWillChange();

		final Category category = getCategory();
		if (category != null) {
			// getTableIterator walks a copy of the category's tables, so a matrix reacting to the
			// rename cannot disturb the loop.
			for (Iterator<Matrix> iter = getTableIterator(); iter.hasNext();) {
				final Matrix matrix = iter.next();
				matrix.nodeWillRename(this);
			}
		}
		// The parent is told last, after every matrix.
		if (parent != null) {
			parent.childNameWillChange(this);
		}
	}

	@Override
	public String getEscapedName() {
		// Computed on first use and kept until the next rename clears it.
		if (escapedName == null) {
			escapedName = QInternalNode.Util.escapeName(getName());
		}
		return escapedName;
	}

	@Override
	public List<Matrix> getMatrices() {
		final Category category = getCategory();
		if (category != null) {
			// A fresh copy is returned, so callers may change it without touching the category's
			// list; a detached node gets an empty list.
			return new ArrayList<Matrix>(category.getMatrices());
		}
		else {
			return Collections.emptyList();
		}
	}

	/**
	 * Package-private counterpart of getMatrices that copies the category's tables field directly.
	 */
	Iterator<Matrix> getTableIterator() {
		final Category category = getCategory();
		if (category != null) {
			return new ArrayList<Matrix>(category.tables).iterator();
		}
		else {
			final List<Matrix> tables = Collections.emptyList();
			return tables.iterator();
		}
	}

	@Override
	protected void nameDidChange(final String oldName) {
		// The cache is cleared through a posted change before the inherited handling, so any later
		// getEscapedName rebuilds from the new name.
		new NotifyChange() {
			@Override
			protected void change() {
				escapedName = null;
			}
		}.post();
		super.nameDidChange(oldName);

		// The category hears of the rename first; then each matrix gets both nodeRenamed and a
		// name property change carrying old and new name; the parent is last.
		if (getCategory() != null) {
			getCategory().descendantDidRename(this, oldName);
		}
		final Category category = getCategory();
		if (category != null) {
			for (Iterator<Matrix> iter = getTableIterator(); iter.hasNext();) {
				final Matrix matrix = iter.next();
				matrix.nodeRenamed(this);
				matrix.nodePropertyDidChange(this, IHasName.name, oldName, getName());
			}
		}
		if (parent != null) {
			parent.childNameDidChange(this);
		}
	}

	@Override
	public Category getCategory() {
		// No parent means no category, which turns off permission checks and matrix notifications.
		if (parent == null) {
			return null;
		}
		return parent.getCategory();
	}

	/**
	 * Returns true if any matrix using this node's category has a category with the specified name,
	 * or if the lower-cased name of this node's category equals it.
	 * @param name	the name of a category to check for
	 * @return true if a category with the specified name was found.
	 */
	protected boolean hasCategoryNamed(final String name) {
		final Category cat = getCategory();
		if (cat != null) {
			// Every matrix sharing this category is asked first; the fallback compares with the
			// lower-cased category name, so an argument with capitals never matches there.
			for (final Matrix matrix : getCategory().getMatrices()) {
				if (matrix.hasCategoryNamed(name)) {
					return true;
				}
			}
			return name.equals(cat.getName().toLowerCase());
		}
		return false;
	}

	@Override
	public QInternalModel getModel() {
		Category category = getCategory();
		if (category == null) {
			return null;
		}
		return category.getModel();
	}

	@Override
	public int getLevel() {
		// Needs a non-null parent: each level adds one to the parent's level.
		return parent.getLevel() + 1;
	}

	@Override
	public boolean isSummaryItem() {
		return false;
	}

	@Override
	public abstract int getDepth();

	@Override
	abstract public int getItemCount();

	@Override
	public abstract Item getItemAt(int index);

	@Override
	abstract public Item getFirstItem();

	@Override
	abstract public Item getLastItem();

	@Override
	abstract public boolean hasChildren();

	@Override
	abstract public List<CategoryNode> getChildren();

	@Override
	public int getChildIndex() {
		if (this.getParent() == null)
			return -1;
		return childIndex;
	}

	@Override
	public List<Item> getItems() {
		// Subclasses fill the new list through gatherItems.
		final List<Item> items = new ArrayList<Item>();
		gatherItems(items);
		return items;
	}

	public abstract void gatherItems(List<Item> items);

	@Override
	public String toString() {
		// Names are prepended with dots while walking up, stopping before the topmost node: c
		// under b under a under root r gives "a.b.c", and a node with no parent gives just its own
		// name.
		CategoryNode p = this;
		final StringBuffer sb = new StringBuffer();
		do {
			if (sb.length() > 0) {
				sb.insert(0, '.');
			}
			sb.insert(0, p.getName());

			p = p.getParent();
		}
		while (p != null && p.getParent() != null);
		return sb.toString();
	}

	@Override
	public int getItemCountBefore() {
		// The count of items before this node equals the index of its first item, so a first item
		// must exist.
		return getFirstItem().getItemIndex();
	}

	/**
	 * Offset 0 asks the parent for the items before this node, reaching 0 at the top; otherwise
	 * one past the last item of the preceding child, so if child 1 ends at itemIndex 7, offset 2
	 * gives 8.
	 */
	protected int getItemCountUpTo(final int childOffset) {
		if (childOffset == 0) {
			if (this.getParent() == null) {
				return 0;
			}
			return getParent().getItemCountUpTo(childIndex);
		}
		return getChildren().get(childOffset - 1).getLastItem().itemIndex + 1;
	}

	@Override
	public CategoryNode getPreviousSibling() {
		// A detached node has no siblings.
		if (parent == null) {
			return null;
		}
		return parent.getPreviousChild(this);
	}

	@Override
	public CategoryNode getNextSibling() {
		if (parent == null) {
			return null;
		}
		return parent.getNextChild(this);
	}

	/**
	 * Node listeners are told first, then the category, if any.
	 */
	public void minimalNameChanged(final String oldMinimalName, final String newMinimalName) {
		for (QNode.Listener listener : getListenerArray(QNode.Listener.class)) {
			listener.nodeMinimalNameDidChange(this, oldMinimalName, newMinimalName);
		}
		if (getCategory() != null) {
			getCategory().nodeMinimalNameChanged(this, oldMinimalName, newMinimalName);
		}
	}

	/**
	 * The per-table form only informs node listeners; the category is not told.
	 */
	public void minimalNameChanged(final QMatrix table, final String oldMinimalName, final String newMinimalName) {
		for (QNode.Listener listener : getListenerArray(QNode.Listener.class)) {
			listener.nodeMinimalNameDidChange(this, table, oldMinimalName, newMinimalName);
		}
	}

	@Override
	public String getMinimalName(final boolean isQuoted) {
		// true maps to Quoted and false to Escaped; Plain cannot be chosen through this form.
		return getMinimalName(isQuoted ? QuotingStyle.Quoted : QuotingStyle.Escaped);
	}

	@Override
	public String getMinimalName(final QuotingStyle style) {
		return getMinimalName(style, 1);
	}

	/**
	 * @param quotingStyle
	 *            (one of Quoted, Escaped or Plain)
	 * @param nLevels
	 *            (the minimum number of levels in the name)
	 */
	@Override
	public String getMinimalName(final QuotingStyle quotingStyle, final int nLevels) {
		// Without a category the name is built locally: with nLevels 2 and a parent p this gives
		// p's one-level name, a dot, then this node's name.
		if (getCategory() == null) {
			String name = getLocalName(quotingStyle);
			if (nLevels > 1 && getParent() != null) {
				return getParent().getMinimalName(quotingStyle, nLevels - 1) + '.' + name;
			}
			else {
				return name;
			}
		}
		else {
			return getCategory().getMinimalName(this, quotingStyle, nLevels);
		}
	}

	/**
	 * The node's own name, without its parents', in the quoting style.
	 */
	@Override
	public String getLocalName(final QuotingStyle quotingStyle) {
		// Plain and any other style fall through to the bare name.
		switch (quotingStyle) {
		case Quoted:
			return getQuotedName();
		case Escaped:
			return getEscapedName();
		default:
			return getName();
		}
	}

	/**
	 * @param table
	 * @param quotingStyle
	 * @param nLevels
	 * @return the minimal name of this node in the specified table.
	 */
	@Override
	public String getMinimalName(final QMatrix table, final QuotingStyle quotingStyle, final int nLevels) {
		// The table must be a Matrix, which decides the minimal name.
		return ((Matrix) table).getMinimalName(this, nLevels, quotingStyle);
	}

	@Override
	public String getMinimalName(final QMatrix table, final QuotingStyle quotingStyle) {
		return getMinimalName(table, quotingStyle, 1);
	}

	@Override
	public String getMinimalName(QMatrix table, boolean isQuoted, int nLevels) {
		return getMinimalName(table, isQuoted ? QuotingStyle.Quoted : QuotingStyle.Escaped, nLevels);
	}

	@Override
	public String getMinimalName(QMatrix table, boolean isQuoted) {
		return getMinimalName(table, isQuoted, 1);
	}

	// is the node alive
	@Override
	public boolean isAlive() {
		// Alive only when a chain of parents reaches a live ancestor.
		return getParent() != null && getParent().isAlive();
	}

	/**
	 * Activation runs global will-activate, then local listeners, then global did-activate;
	 * deactivation has no will step.
	 */
	protected void activate() {
		XGlobalLifecycleNotifier.cInstance.notifyWillActivate(this);
		for (ILifecycleObject.Listener listener : getListenerArray(ILifecycleObject.Listener.class)) {
			listener.objectDidActivate(this);
		}
		XGlobalLifecycleNotifier.cInstance.notifyDidActivate(this);
	}

	protected void deactivate() {
		for (ILifecycleObject.Listener listener : getListenerArray(ILifecycleObject.Listener.class)) {
			listener.objectDidDeactivate(this);
		}
		XGlobalLifecycleNotifier.cInstance.notifyDidDeactivate(this);
	}

	// visitor pattern
	@Override
	public void visit(final INodeVisitor visitor) {
		visitor.beforeChildren(this);
		visitChildren(visitor);
		visitor.afterChildren(this);
	}

	@Override
	public void visitChildren(final INodeVisitor visitor) {
		List<CategoryNode> children = getChildren();
		if (children != null) {
			final int end = children.size();
			for (int ct = 0; ct < end; ct++) {
				// betweenChildren runs only between neighbours, so n children give n minus 1
				// calls; a null child list visits nothing.
				if (ct > 0) {
					visitor.betweenChildren(this);
				}
				children.get(ct).visit(visitor);
			}
		}
	}

	@Override
	public boolean isAncestorOfOrEqualTo(QInternalNode node) {
		// Walks up from the given node; the node itself counts as a match.
		while (node != null) {
			if (node == this) {
				return true;
			}
			node = node.getParent();
		}
		return false;
	}

	@Override
	public List<XMLTag> getXMLTags() {
		final List<XMLTag> list = super.getXMLTags();
		list.add(sPropertyStoreTag);
		list.add(sValueTag);
		// remainder inherited from NameObject
		return list;
	}

	@Override
	public Object getXMLTagValue(final XMLTag tag) {
		// Tags are compared by identity against the static instances.
		if (tag == sPropertyStoreTag)
			return propertyStore;
		else if (tag == sValueTag)
			return value;

		return super.getXMLTagValue(tag);
	}

	@Override
	public void setXMLTagValue(final XMLTag tag, final Object value) {
		if (tag == sPropertyStoreTag){
			// A null store from XML is ignored, so an existing store is kept.
			if(value != null){
				propertyStore = (XAnonymousPropertyStore) value;
			}
		}
		else if (tag == sValueTag) {
			this.value = (Double) value;
		}
		else {
			super.setXMLTagValue(tag, value);
		}
	}

	@Override
	public XMLTag findDeprecatedTag(final String tagName) {
		// Older names are mapped only when the current XML context's tag version is below 3000.
		final int version = XMLContext.getCurrentContext().getTagVersion();
		if (version < 3000 && sPropertiesTag.getName().equals(tagName)) {
			return sPropertiesTag;
		}
		if (version < 3000 && sAllowDeleteTag.getName().equals(tagName)) {
			return sAllowDeleteTag;
		}
		if (version < 3000 && sForceNameLockTag.getName().equals(tagName)) {
			return sForceNameLockTag;
		}
		return null;
	}

	@Override
	public String resolveNameForTag(final XMLTag tag, final Object value) {
		// The old properties tag resolves to the current property-store name; allow-delete
		// resolves to null; a true force-name-lock value revokes the node-name grant for this node
		// on the model found in the XML context.
		if (tag == sPropertiesTag) {
			return sPropertyStoreTag.getName();
		}
		else if (tag == sAllowDeleteTag) {
			return null;
		}
		else if (tag == sForceNameLockTag) {
			final Boolean boolVal = (Boolean) value;
			if (boolVal) {
				final QModel model = (QModel) XMLContext.getCurrentContext().peek("com.sytalin.engine.internal.Model");
				LockSettingXMLContext.revokeGrant(model, SytalinEngineGrants.cNodeNames, this);
			}
		}
		return null;
	}

	// begin Properties support
	private XAnonymousPropertyStore getPropertyStore() {
		if (propertyStore == null) {
			propertyStore = XAnonymousPropertyStore.cFactory.create();
		}
		return propertyStore;
	}

	@SuppressWarnings("unchecked")
	public <V> V get(XAnonymousProperty<V> anonymousProperty) {
		// Reading does not create a store, so an unset property costs nothing.
		if (propertyStore == null) {
			return null;
		}
		return anonymousProperty.cast(getPropertyStore().get(anonymousProperty));
	}

	public <V> void set(XAnonymousProperty<V> anonymousProperty, V value) {
		// The old value is read before writing so listeners receive both values.
		final V oldValue = get(anonymousProperty);
		getPropertyStore().set(anonymousProperty, value);
		notifyPropertyDidChange(anonymousProperty, oldValue, value);
	}

	protected <V> void notifyPropertyDidChange(XAnonymousProperty<V> anonymousProperty, V oldValue, V value) {
		// Node listeners are told first, then each matrix of the category.
		for (IPropertyObject.Mutable.Listener listener : getListenerArray(IPropertyObject.Mutable.Listener.class)) {
			listener.propertyDidChange(this, anonymousProperty, oldValue, value);
		}
		Category category = getCategory();
		if (category != null) {
			for (Matrix aMatrix : category.getMatrices()) {
				aMatrix.nodePropertyDidChange(this, anonymousProperty, oldValue, value);
			}
		}
	}

	// end Properties support
	@Override
	public Double getValue() {
		// The stored value is hidden when item formats are off.
		if (QInternalCategory.cUseCategoryItemFormats) {
			return value;
		}
		else {
			return null;
		}
	}

	public int getAncestorChildIndex(QInternalNode targetParent) {
		// Walks up until the parent is the target and returns the child index of the ancestor
		// directly under it; a warning is logged if the chain runs out first.
		if (parent == targetParent) {
			return getChildIndex();
		}
		else {
			if (parent == null) {
				Logger.getLogger("com.sytalin.engine.internal.CategoryNode").log(Level.cWarning, "Parent of {0} is NULL when expected to be non-NULL", getName());
			}
			return parent.getAncestorChildIndex(targetParent);
		}
	}

	public boolean isLastChild() {
		// Needs a non-null parent: compares this index with the parent's last index.
		if (this.getChildIndex() == parent.getChildCount() - 1) {
			return true;
		}
		return false;
	}

	/**
	 * Asserts a permission against this node
	 */
	public <C> void _assertPermission(XPermission<QMatrix, CategoryNodePermissionContext<C>> permission, final C context) {
		// With no category nothing is asserted.
		if (getCategory() != null) {
			getCategory()._assertNodePermission(permission, new CategoryNodePermissionContext<C>(this, context));
		}
	}

	protected <C> boolean _checkPermission(XPermission<QMatrix, CategoryNodePermissionContext<C>> permission, final C context) {
		// With no category every permission passes.
		if (getCategory() != null) {
			if (!getCategory()._checkNodePermission(permission, new CategoryNodePermissionContext<C>(this, context))) {
				return false;
			}
		}
		return true;
	}

	protected void reformat() {
		// Goes straight to the inherited setName, so the current value is kept and reformatted
		// with the category's current item format instead of being parsed again.
		super.setName(formatName(getName()));
	}

	protected String formatName(final String aName) {
		// Without item formats or a category the name passes unchanged. With no item format the
		// value is dropped; with no stored value the name is parsed, and if it gives a number the
		// name becomes that number formatted.
		if (QInternalCategory.cUseCategoryItemFormats && getCategory() != null) {
			INumberFormat.Single itemFormat = getCategory().getItemNumberFormat();
			Double newVal = value;
			if (itemFormat == null) {
				newVal = null;
			}
			else if (value == null) {
				try {
					InputParser.NumberFormatPair pair = InputParser.instance().parse(aName, itemFormat.getInputNumberFormat());
					if (pair != null) {
						newVal = new Double(pair.number);
					}
					// else it is not a number
				}
				catch (ParseException e) { // it was not a number
					newVal = null;
				}
			}
			// Only a value that differs is posted as a change.
			_setValue(newVal);

			if (value != null) {
				final String format = itemFormat.format(value);
				String name = format;
				// A clashing formatted name gets " 1", " 2" and so on appended until isLegalName
				// accepts it.
				for (int ct = 1; !isLegalName(name); name = format + " " + ct++)
					;
				return name;
			}
		}
		return aName;
	}

	private void _setValue(Double newValue) {
		if (!ObjectUtilities.equals(newValue, value)) {
			new ValueChange<Double>(value, newValue) {
				@Override
				protected void set(Double value) {
					CategoryNode.this.value = value;
				}
			}.post();
		}
	}

	@Override
	public void setName(String aName) {
		// The value is cleared first so formatName parses the new name instead of reformatting the
		// old number.
		_setValue(null);
		super.setName(this.formatName(aName));
	}

	@Override
	public void forceNameWithPermission(String name) {
		// Only the node permission is asserted here; the category's rename check used by
		// canSetName is not run.
		_assertPermission(QMatrix.cCanSetNodeName, name);
		forceName(name);
	}

	public Class<?> getPrimaryType() {
		return QNode.class;
	}

	protected void _setChildIndex(int aChildIndex) {
		// Plain assignment with no change posted or listener told.
		this.childIndex = aChildIndex;
	}

	@Override
	public String getHierarchyString() {
		return getName();
	}

	public String getFullName(boolean fullyQualified) {
		if (this.getParent() != null) {
			// The parent's full name is prefixed with a dot; fullyQualified picks the quoted name
			// at this level.
			return parent.getFullName(fullyQualified) + "." + (fullyQualified ? this.getQuotedName() : this.getName());
		}
		else {
			return fullyQualified ? this.getQuotedName() : this.getName();
		}
	}
}
