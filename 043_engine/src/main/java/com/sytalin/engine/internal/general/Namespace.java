/*
 * Maintains a case-insensitive index from dotted, lower-cased escaped name paths to category
 * nodes, and works out for each node the shortest name that still identifies it. Each node is
 * entered under every suffix of its path, so a node Jan under Q1 in category Time is found as
 * "jan", "q1.jan" and "time.q1.jan". A key shared by several nodes maps to a Set of them instead
 * of a single node. register walks a whole category tree and then attaches categoryListener, whose
 * handlers keep the index in step with renames, moves, grouping and child changes. When a node's
 * freshly computed minimal name differs from its cached one, the Callback is told.
 */
package com.sytalin.engine.internal.general;

import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QGroup;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.api.QParentNode;
import com.sytalin.engine.iapi.NameQuoter;
import com.sytalin.engine.iapi.QInternalNode;
import com.sytalin.engine.iapi.QuotingStyle;
import com.sytalin.engine.internal.category.Category;
import com.sytalin.engine.internal.category.CategoryNode;
import com.dornelix.general.core.api.OperationInvalidException;
import com.dornelix.general.core.api.property.IHasName;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.change.ChangeMap;
import com.dornelix.general.core.iapi.change.ChangeSet;
import com.dornelix.general.core.iapi.change.ListenerChange;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;
import com.dornelix.general.core.iapi.util.ObjectUtilities;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Keeps track of the qualified names of category nodes and the minimal
 * names under which they can be uniquely addressed.
 */
public class Namespace 
{
	/**
	 * Receiver for minimal-name changes. It is called from minimalNameMayHaveChanged with the
	 * cached old name, which is null the first time a node's name is computed.
	 */
	public interface Callback
	{
		/**
		 * The minimal name for a node has been changed.
		 */
		void minimalNameChanged(
			CategoryNode inNode, String inOld, String inNew);
	}

	// logging
	private static final Logger sLogger = Logger.getLogger(
		"com.sytalin.engine.internal.Namespace");

	// ivars
	final ChangeMap<String, Object> namespace = ChangeMap.create();
	/**
	 * Last minimal name computed for each node, in Plain quoting; it is compared against each new
	 * computation so the callback fires only on a real change.
	 */
	final ChangeMap<QNode, String> minimalNames = ChangeMap.create();
	final Callback callback;

	public Namespace(Callback inCallback)
	{
		callback = inCallback;
	}

	public void register(Category inCategory)
	{
		register(inCategory, false);
	}

	/**
	 * With inForce true, category-name conflicts found by _registerEntry do not throw; the node
	 * joins the shared Set for that key instead.
	 */
	public void register(Category inCategory, boolean inForce)
	{
		//Register a listener for the Category.
		try {
			// Registers the category and every descendant under all suffixes of their paths.
			_register(inCategory, true, inForce);
		} catch (OperationInvalidException e) {
			// A conflict can surface partway through the tree walk, so the entries already added
			// are unregistered before the exception is rethrown.
			remove(Collections.singletonList(inCategory));
			throw e;
		}
		// The listener is attached only after registration succeeded, so a category that failed to
		// register gets no change notifications.
		new ListenerChange(inCategory, categoryListener,true).post();
	}

	public void unregister(Category inCategory)
	{
		// The listener is detached first, so no notification arrives while the entries are being
		// removed.
		new ListenerChange(inCategory, categoryListener, false).post();
		remove(Collections.singletonList(inCategory));
	}

	/**
	 * Unregisters each node and its whole subtree and drops their cached minimal names; no
	 * callback is fired for the dropped names.
	 */
	private void remove(List<? extends QNode> inNodes)
	{
		for (QNode node: inNodes) 
		{
			_registerNode(node, false, false);
			minimalNames.remove(node);
			remove(node.getChildren());
		}
	}

	/**
	 * The index holds the node under its old name, so every key that contains that name is removed
	 * using inOldName and then rebuilt from the node's current name. Nothing happens when the two
	 * names are equal.
	 */
	private void renamed(CategoryNode inCategoryNode, String inOldName, String inNewName)
	{
		if (!inOldName.equals(inNewName)) {
			String oldEscapedName = QInternalNode.Util.escapeName(inOldName);
			// Keys of descendants that pass through the renamed node are built with the old
			// escaped name supplied explicitly, not with the node's current name.
			unregisterAncestors(inCategoryNode.getChildren(), oldEscapedName);
			_registerNode(inCategoryNode, oldEscapedName, false, false);

			// Re-registers the node's own suffix keys under the new name and recomputes its
			// minimal name; descendants follow, and registerAncestors rechecks their minimal
			// names.
			_registerNode(inCategoryNode, true, false);
			registerAncestors(inCategoryNode.getChildren());
		}
	}

	private void registerAncestors(List<? extends QNode> inNodes)
	{
		_registerAncestors(inNodes, null, true);
	}

	/**
	 * All nodes must share one parent, because only the first node's parent supplies the prefix;
	 * an empty list does nothing.
	 */
	private void unregisterAncestors(List<? extends QNode> inNodes)
	{
		if (inNodes.size() > 0) {
			unregisterAncestors(inNodes, inNodes.get(0).getParent().getEscapedName());
		}
	}

	private void unregisterAncestors(
		List<? extends QNode> inNodes, String inParentEscapedName)
	{
		_registerAncestors(inNodes, inParentEscapedName, false);
	}

	/**
	 * Adds or removes only the keys that run from a node in inNodes, or a descendant, up into its
	 * ancestors; keys lying wholly inside the subtree, such as "jan", are left alone.
	 * inParentEscapedName, when given, replaces the direct parent's current name.
	 */
	private void _registerAncestors(
		List<? extends QNode> inNodes, String inParentEscapedName, boolean inRegister)
	{
		if (inNodes.size() != 0) {
			QNode parent = inNodes.get(0).getParent();
			StringBuilder name = new StringBuilder();
			// Builds prefixes one ancestor at a time. For Jan and Feb under Q1 under Time it first
			// registers "q1.jan" and "q1.feb", then "time.q1.jan" and "time.q1.feb", and so on up
			// to the root.
			for(;;) {
				if (parent == null) {
					break;
				}
				if (name.length() == 0) {
					if (inParentEscapedName != null) {
						name.append(inParentEscapedName.toLowerCase());
					} else {
						name.append(parent.getEscapedName().toLowerCase());
					}
				} else {
					name.insert(0, '.');
					name.insert(0, parent.getEscapedName().toLowerCase());
				}
				_register(inNodes, name, inRegister);
				parent = parent.getParent();
			}
			// Minimal names are recomputed only after registering; an unregister is always
			// followed by a re-register that does this.
			if (inRegister) {
				checkNames(inNodes);
			}
		}
	}

	private void checkNames(List<? extends QNode> inNodes)
	{
		for (QNode node: inNodes) {
			minimalNameMayHaveChanged(node);
			checkNames(node.getChildren());
		}
	}

	/**
	 * Uses inName as a shared stack: each level appends "." and a node name, registers that key,
	 * recurses into the children, then trims the name off again. On return inName holds exactly
	 * what it held on entry, which the caller's ancestor loop relies on.
	 */
	private void _register(
		List<? extends QNode> inNodes, StringBuilder inName, boolean inIsRegister)
	{
		inName.append('.');
		for (QNode qnode: inNodes) {
			String simpleName = qnode.getEscapedName().toLowerCase();
			inName.append(simpleName);
			_registerEntry(qnode, inName.toString(), inIsRegister, false);
			_register(qnode.getChildren(), inName, inIsRegister);
			inName.setLength(inName.length() - simpleName.length());
		}
		// Removes the separator appended on entry, even when inNodes is empty.
		inName.setLength(inName.length() - 1);
	}

	/**
	 * Recomputes the Plain minimal name and, only if it differs from the cached one, stores it and
	 * notifies the callback; the node must be a CategoryNode because of the cast.
	 */
	private void minimalNameMayHaveChanged(QNode inChild)
	{
		String minimalName = getMinimalName(inChild, QuotingStyle.Plain); 
		String oldMinimalName = minimalNames.get(inChild);
		if (!ObjectUtilities.equals(oldMinimalName, minimalName)) {
			minimalNames.put(inChild, minimalName);
			callback.minimalNameChanged((CategoryNode)inChild, oldMinimalName, minimalName); 
		}
	}

	/**
	 * Depth-first: each node is entered before its children, and both use the same register flag
	 * and force setting.
	 */
	private void _register(QNode inCurrent, boolean inIsRegister, boolean inForce)
	{
		_registerNode(inCurrent, inIsRegister, inForce);
		for (QNode child: inCurrent.getChildren()) {
			_register(child, inIsRegister, inForce);
		}
	}

	private void _registerNode(
		QNode inCurrent, boolean inIsRegister, boolean inForce)
	{
		_registerNode(inCurrent, inCurrent.getEscapedName(), inIsRegister, inForce);
	}

	/**
	 * Walks from the node to the root and registers one key per level, each with one more ancestor
	 * prefixed. inEscapedName stands for the node's own name, so a rename can remove the keys
	 * built from the old name.
	 */
	@SuppressWarnings("unchecked")
	private void _registerNode(
		QNode inCurrent, String inEscapedName, boolean inIsRegister, boolean inForce)
	{
		StringBuffer allQualifiedName = new StringBuffer();
		QNode current = inCurrent;
		for(;;) {
			if (current == null) {
				break;
			}
			if (allQualifiedName.length() > 0) {
				allQualifiedName.insert(0, '.');
				allQualifiedName.insert(0, current.getEscapedName().toLowerCase());
			} else {
				// Only the first segment uses inEscapedName; every ancestor segment uses that
				// ancestor's current escaped name.
				allQualifiedName.append(inEscapedName.toLowerCase());
			}
			String allQualifiedNameString = allQualifiedName.toString();
			_registerEntry(inCurrent, allQualifiedNameString, inIsRegister, inForce);
			current = current.getParent();
		}
		// The minimal name is computed after all keys are entered, because getMinimalName checks
		// those keys for ambiguity.
		if (inIsRegister) {
			minimalNameMayHaveChanged(inCurrent);
		}
	}

	/**
	 * Registers a QInternalNode with the namespace name tree.
	 *
	 * @param inCurrent Node to be registered. Must not be null
	 * @param inAllQualifiedName Fully qualified name of node. Must not be null 
	 * @param inIsRegister true to register, false to unregister
	 * @param inForce true to perform this operation regardless of conflicts,
	 * false to cause an exception if a name conflict exists.
	 */
	@SuppressWarnings("unchecked")
	private void _registerEntry(
		QNode inCurrent, String inAllQualifiedName, boolean inIsRegister, boolean inForce)
	{
		// The value is either absent, a single node, or a Set of nodes sharing the key;
		// registering moves a key from absent to a node to a Set, and unregistering moves it back.
		Object current = namespace.get(inAllQualifiedName);

		if (inIsRegister) {
			if (current == null) {
				namespace.put(inAllQualifiedName, inCurrent);
			} else if (current instanceof Set) {
				Set<CategoryNode> set = (Set<CategoryNode>)ObjectUtilities.cast(current);
				// Without force, a Category may not share a key with anything. The message names
				// one existing member of the Set and the new category.
				if (inCurrent instanceof Category && !inForce) {
					throw new OperationInvalidException(
						Printf.format("Operation would cause a category name "
							+ "conflict between {0} and category {1}.",
							new Object[] {
								set.iterator().next().getFullName(true),
								((Category)inCurrent).getName() 
							})
					);
				}
				set.add((CategoryNode)inCurrent);
			} else { // current is not null and not a set.
				
				// Test for category/category name conflicts
				// unless "force" argument is true.
				if (current instanceof Category && !inForce) {
					// Either side of a single-node clash being a Category is a conflict unless
					// inForce is set.
					throw new OperationInvalidException(
						Printf.format("Operation would cause a category name "
							+ "conflict between {0} and category {1}.",
							new Object[] {
								((CategoryNode)inCurrent).getFullName(true),
								((Category)current).getName() 
							})
					);
				}
				if (inCurrent instanceof Category && !inForce) {
					throw new OperationInvalidException(
						Printf.format("Operation would cause a category name "
							+ "conflict between {0} and category {1}.",
							new Object[] {
								((CategoryNode)current).getFullName(true),
								((Category)inCurrent).getName() 
							})
					);
				}


				// Re-registering the same node is a no-op; a different node turns the key into a
				// Set of both. The node already there now shares a key, so its minimal name may
				// need another ancestor.
				if (current != inCurrent) {
					CategoryNode currentCategoryNode = (CategoryNode)current;
					Set<CategoryNode> set = ChangeSet.<CategoryNode>createHashChangeSet();
					set.add(currentCategoryNode);
					set.add((CategoryNode) inCurrent);
					namespace.put(inAllQualifiedName, set);
					minimalNameMayHaveChanged(currentCategoryNode);
				}
			}
		} else { // is unregister
			// Removal is by identity; a Set shrinking to one member collapses back to that node,
			// which may then regain a shorter minimal name.
			if (current == inCurrent) {
				namespace.remove(inAllQualifiedName);
			} else if (current instanceof Set) {
				Set< CategoryNode> set = (Set<CategoryNode>)ObjectUtilities.cast(current);
				set.remove(inCurrent);
				if (set.size() == 1) {
					CategoryNode remainingNode = set.iterator().next();
					namespace.put(inAllQualifiedName, remainingNode);
					minimalNameMayHaveChanged(remainingNode);
				}
			} else if (current != null) {
				// Reached when a key holds a single node other than the one being removed; the
				// entry is kept and the mismatch is logged.
				sLogger.log(Level.cSevere, new StringBuilder(
					"Different node registered at name " +	
					"(indicated corrupted namespace)")
					.append(NameQuoter.quotedName(inAllQualifiedName)).toString());
			} else {
				// do nothing: nothing is registered while unregistering.
			}
		}
	}

// ---------------------------------------------------------------------------
//  Support methods
// ---------------------------------------------------------------------------

	public String getMinimalName(QNode inQNode, QuotingStyle inQuote)
	{
		return getMinimalName(inQNode, inQuote, 1);
	}

	/**
	 * Prefixes ancestors until the accumulated escaped path is not a shared key and at least
	 * inScope segments are used, or the root is passed. With the default scope 1, Jan is returned
	 * alone when "jan" is unique; if another category also has a Jan, the result becomes "Q1.Jan"
	 * if "q1.jan" is unique, and the full path if nothing shorter is.
	 */
	public String getMinimalName(
		QNode inQNode, QuotingStyle inQuote, int inScope)
	{
		CategoryNode categoryNode = (CategoryNode)inQNode;
		StringBuilder allName = new StringBuilder();
		StringBuilder minimalName = new StringBuilder();

		// Prepend ancestors until the name is unambiguous and at least
		// inScope levels long.
		do {
			if (allName.length() > 0) {
				allName.insert(0, '.');
				minimalName.insert(0, '.');
			}
			switch (inQuote) {
				case Quoted:
					minimalName.insert(0, categoryNode.getQuotedName());
					break;
				case Escaped:
					minimalName.insert(0, categoryNode.getEscapedName());
					break;
				case Plain:
					minimalName.insert(0, categoryNode.getName());
					break;
			}
			// Ambiguity is always checked on the escaped path, whatever quoting style the returned
			// name uses.
			allName.insert(0, categoryNode.getEscapedName());

			categoryNode = categoryNode.getParent();
			inScope--;
		} while (categoryNode != null
			&& (namesMultipleNodes(allName.toString())
			|| inScope > 0));

		return minimalName.toString();
	}

	/**
	 * What is registered under the lower-case name: a node, a Set of the nodes sharing it, or
	 * null.
	 */
	public Object lookup(String inLowerCaseName)
	{
		return namespace.get(inLowerCaseName);
	}

	/**
	 * Returns true if more than one node is registered under the given name.
	 */
	public boolean namesMultipleNodes(String inName)
	{
		Object current = namespace.get(inName.toLowerCase());
		return (current instanceof Set);
	}

	/**
	 * Returns an empty set, a read-only view of the shared Set, or a one-element set, depending on
	 * what the key holds.
	 */
	public Collection<?> nodesNamed(String inName)
	{
		Object value = namespace.get(inName.toLowerCase());
		return value == null
			?Collections.EMPTY_SET
			:(value instanceof Set)
				?CollectionUtilities.unmodifiableCollection((Collection<Object>)value)
				:Collections.singleton(value);
	}
	
	/**
	 * Returns null both when nothing has the name and when several nodes share it.
	 */
	public CategoryNode getNodeNamed(String inName)
	{
		Object value = namespace.get(inName.toLowerCase());
		return value == null
			?null
			:(value instanceof Set)
				?null
				:(CategoryNode)value;
	}

	/**
	 * Listener attached to each registered category. Each "will" handler removes keys while the
	 * old tree shape still gives the old paths, and the matching "did" handler adds keys from the
	 * new shape. All of them register without force, so they can throw on a category conflict.
	 */
	final QCategory.Listener categoryListener =
		new QCategory.ListenerAdapter() {
	
		public <
			T extends IPropertyObject.Mutable, 
			V
		>
		void propertyDidChange(
			T inPropertySource,
			XProperty<? super T, V> inProperty,
			V inPreviousValue,
			V inCurrentValue) {
			// Category renames arrive here as a name property change; renames of other nodes come
			// through categoryNodeDidRename, which skips categories so no rename is handled twice.
			if ((inProperty == IHasName.name) && (inPropertySource instanceof Category)) {
				renamed(
					(Category)inPropertySource,
					 IHasName.name.cast(inPreviousValue),
					 IHasName.name.cast(inCurrentValue)
				);
			}
		}

		public void categoryNodeDidRename(
			QCategory inSender,
			QNode inCategoryNode,
			String inPreviousName,
			String inCurrentName
		) {
			if (!(inCategoryNode instanceof Category)) {
				renamed(
					(CategoryNode)inCategoryNode,
					inPreviousName,
					inCurrentName
				);
			}
		}
	
		public void categoryNodesWillMove(
			QCategory inCategory,
			QParentNode inOriginParent,
			int inOriginIndex,
			QParentNode inDestinationParent,
			int inDestinationIndex, int inCountToMove
		) {
			// Reordering within one parent leaves every path unchanged, so only moves between
			// parents touch the index.
			if (inOriginParent != inDestinationParent) {
				unregisterAncestors(
					inOriginParent.getChildren().subList(
						inOriginIndex,
						inOriginIndex + inCountToMove)
				);
			}
		}
		public void categoryNodesDidMove(
			QCategory inSender,
			QParentNode inOriginParent,
			int inOriginIndex,
			QParentNode inDestinationParent,
			int inDestinationIndex,
			int inCountToMove
		) {
			if (inOriginParent != inDestinationParent) {
				registerAncestors(
					inDestinationParent.getChildren().subList(
						inDestinationIndex, 
						inDestinationIndex + inCountToMove)
				);
			}

		}
	
		// The listed nodes are about to get a new group between them and their parent, so their
		// keys through the current ancestors are removed first.
		public void categoryGroupWillAdd(
			QCategory inSender,
			List<? extends QNode> inList) { 
			unregisterAncestors(inList);
		}
	
		// The children's keys through the new group are added first, then the group's own suffix
		// keys.
		public void categoryGroupDidAdd(QCategory inSender, QGroup inCategoryNode) { 
			registerAncestors(inCategoryNode.getChildren());
			_registerNode(inCategoryNode, true, false);
		}
	
		// The group's own keys and its children's keys through it are removed while the group is
		// still in their ancestor chain.
		public void categoryGroupWillRemove(QCategory inSender, QGroup inCategoryNode) {
			_registerNode(inCategoryNode, false, false);
			unregisterAncestors(inCategoryNode.getChildren());
		}
	
		public void categoryGroupDidRemove(QCategory inSender, List<? extends QNode> inList) {
			registerAncestors(inList);
		}

		// Each new child is registered with its whole subtree.
		public void categoryNodeChildrenDidAdd(
			QCategory inSender,
			QNode inParent,
			List<? extends QNode> inChildren) {
			for (QNode node: inChildren) {
				_register(node, true, false);
			}
		}

		// Removed while the children are still attached, so their paths, and therefore their keys,
		// can still be rebuilt.
		public void categoryNodeChildrenWillRemove(
			QCategory inSender,
			QNode inParent,
			List<? extends QNode> inChildren) {
			remove(inChildren);
		}
	};

}
