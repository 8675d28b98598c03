/*
 * Declares a category: a parent node with a UUID that reports the matrices and model it is in,
 * lists its items, and keeps named descriptors whose per-item values, default expressions, renames
 * and removals it manages. Structural edits can be judged by an ICategoryStructureAdvisor set on
 * the category. Categories are created through cFactory. Changes are reported to
 * QCategory.Listener, and many of its callbacks come in will/did pairs around table membership,
 * items, groups and moves. ListenerAdapter supplies empty bodies so a listener overrides only the
 * callbacks it needs.
 */
package com.sytalin.engine.api;

import com.sytalin.engine.iapi.QInternalCategory;
import com.dornelix.general.core.api.IHasUUID;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.permission.XPermission;

import java.util.List;

public interface QCategory extends QParentNode, IHasUUID {

	/**
	 * Permission keys for adding and removing descriptors, made through XPermission.cFactory with
	 * this interface as owner type; the second type argument is Void for adding and String for
	 * removing, so a removal check can carry the descriptor name as canRemoveDescriptor(String)
	 * does.
	 */
	public static XPermission<QCategory, Void> cCanAddDescriptor = XPermission.cFactory.create(
			QCategory.class, Void.class, "CanAddDescriptor");
	public static XPermission<QCategory, String> cCanRemoveDescriptor = XPermission.cFactory
			.create(QCategory.class, String.class, "CanRemoveDescriptor");

	/**
	 * The public factory is the internal category factory object itself, so categories made
	 * through the API and through the internal interface come from the same factory.
	 */
	public static QCategoryFactory cFactory = QInternalCategory.cFactory;

	public List<? extends QMatrix> getMatrices();

	public QModel getModel();

	public List<String> getDescriptors();

	public boolean canEditDescriptors();

	public boolean canEditDescriptorValues(String descriptorName);

	public boolean canAddDescriptor();

	public void addDescriptor(String descriptor);

	/**
	 * Like addDescriptor(String) but also passes a default expression for the new descriptor;
	 * renameDescriptor takes one the same way.
	 */
	public void addDescriptor(String descriptor, QExpression defaultExpression);

	public QExpression getDescriptorExpression(String descriptor);

	public boolean canRemoveDescriptor(String descriptor);

	public void removeDescriptor(String descriptor);

	public boolean canRenameDescriptor(String descriptor);

	/**
	 * Takes the old name, the new name and a default expression for the renamed descriptor;
	 * canRenameDescriptor is the matching question for a descriptor name.
	 */
	public void renameDescriptor(String before, String after, QExpression defaultExpression);

	public boolean isLinked();

	public List<? extends QItem> getItems();

	public QCategory clone();

	/**
	 * Sets the advisor consulted about structural edits; the advisor has install and uninstall
	 * methods that take the category, and its Default implementation allows every change.
	 */
	public void setCategoryStructureAdvisor(ICategoryStructureAdvisor advisor);

	public ICategoryStructureAdvisor getCategoryStructureAdvisor();

	public boolean isDataItemCategory();

	/**
	 * Creates a category that is empty, named, or built from a list of existing nodes as its
	 * children.
	 */
	public static interface QCategoryFactory extends IFactory<QCategory> {

		public QCategory create();

		public QCategory create(String name);

		public QCategory create(List<? extends QNode> children);

	}

	/**
	 * Extends QNode.Listener, so node-level events arrive on the same object; the item callbacks
	 * give the affected run as a start offset and a count.
	 */
	public static interface Listener extends QNode.Listener {
		// category lifecycle
		public void categoryWillAddToTable(QCategory sender, QMatrix parent);

		public void categoryDidAddToTable(QCategory sender, QMatrix parent);

		public void categoryWillRemoveFromTable(QCategory sender, QMatrix parent);

		public void categoryDidRemoveFromTable(QCategory sender, QMatrix parent);

		public void categoryItemsWillAdd(QCategory sender, int offset, int numAdded);

		public void categoryItemsDidAdd(QCategory sender, int offset, int numAdded);

		public void categoryItemsWillRemove(QCategory sender, int offset, int numRemoved);

		public void categoryItemsDidRemove(QCategory sender, int offset, int numRemoved);

		public void categoryParentDidChange(QCategory sender, QCategory before);

		public void categoryChildDidChange(QCategory sender, QCategory after);

		// Name Change
		public void categoryNodeMinimalNameChanged(QCategory sender, QNode child,
				String minimumNameBeforeChange, String minimumNameAfterChange);

		public void categoryNodeDidRename(QCategory sender, QNode child, String before, String after);

		// nested nodes
		public void categoryNodeChildrenDidAdd(QCategory sender, QNode node,
				List<? extends QNode> children);

		public void categoryNodeChildrenWillRemove(QCategory sender, QNode node,
				List<? extends QNode> children);

		public void categoryGroupWillAdd(QCategory sender, List<? extends QNode> children);

		public void categoryGroupDidAdd(QCategory sender, QGroup group);

		public void categoryGroupWillRemove(QCategory sender, QGroup group);

		public void categoryGroupDidRemove(QCategory sender, List<? extends QNode> children);


		// Node move
		public void categoryNodesWillMove(QCategory sender, QParentNode fromParent, int fromIndex,
				QParentNode toParent, int toIndex, int numMoved);

		/**
		 * Move callbacks carry the source parent and index, the destination parent and index, and
		 * the number of nodes moved, the same values the advisor's five-argument canMoveNode
		 * receives.
		 */
		public void categoryNodesDidMove(QCategory sender, QParentNode fromParent, int fromIndex,
				QParentNode toParent, int toIndex, int numMoved);

		// descriptors
		public void categoryItemDescriptorDidAdd(QCategory sender, String descriptorName);

		public void categoryItemDescriptorWillRemove(QCategory sender, String descriptorName);

		public void categoryItemDescriptorDidRename(QCategory sender, String before, String after);

		/**
		 * Reports the item, the descriptor name and the value before and after the change, as
		 * strings.
		 */
		public void categoryItemDescriptorValueDidChange(QCategory sender, QItem item,
				String descriptorName, String before, String after);

	}

	/**
	 * Every callback here has an empty body, and it extends QNode.ListenerAdapter so the
	 * node-level callbacks are empty too.
	 */
	public static class ListenerAdapter extends QNode.ListenerAdapter implements QCategory.Listener {
		public void categoryWillAddToTable(QCategory sender, QMatrix parent) {}

		public void categoryDidAddToTable(QCategory sender, QMatrix parent) {}

		public void categoryWillRemoveFromTable(QCategory sender, QMatrix parent) {}

		public void categoryDidRemoveFromTable(QCategory sender, QMatrix parent) {}

		public void categoryItemsWillAdd(QCategory sender, int offset, int numAdded) {}

		public void categoryItemsDidAdd(QCategory sender, int offset, int numAdded) {}

		public void categoryItemsWillRemove(QCategory sender, int offset, int numRemoved) {}

		public void categoryItemsDidRemove(QCategory sender, int offset, int numRemoved) {}

		// Tree structure (path) changes.
		public void categoryParentDidChange(QCategory sender, QCategory before) {}

		public void categoryChildDidChange(QCategory sender, QCategory after) {}

		// Name Change
		public void categoryNodeMinimalNameChanged(QCategory sender, QNode child,
				String minimumNameBeforeChange, String minimumNameAfterChange) {}

		public void categoryNodeDidRename(QCategory sender, QNode child, String before, String after) {}

		// Node move
		public void categoryNodesWillMove(QCategory sender, QParentNode fromParent, int fromIndex,
				QParentNode toParent, int toIndex, int numMoved) {}

		public void categoryNodesDidMove(QCategory sender, QParentNode fromParent, int fromIndex,
				QParentNode toParent, int toIndex, int numMoved) {}

		public void categoryGroupDidAdd(QCategory sender, QGroup group) {}

		public void categoryGroupDidRemove(QCategory sender, List<? extends QNode> children) {}

		public void categoryGroupWillAdd(QCategory sender, List<? extends QNode> children) {}

		public void categoryGroupWillRemove(QCategory sender, QGroup group) {}

		// nested nodes
		public void categoryNodeChildrenDidAdd(QCategory sender, QNode node,
				List<? extends QNode> children) {}

		public void categoryNodeChildrenWillRemove(QCategory sender, QNode node,
				List<? extends QNode> children) {}

		public void categoryItemDescriptorDidAdd(QCategory sender, String descriptorName) {}

		public void categoryItemDescriptorWillRemove(QCategory sender, String descriptorName) {}

		public void categoryItemDescriptorDidRename(QCategory sender, String before, String after) {}

		public void categoryItemDescriptorValueDidChange(QCategory sender, QItem item,
				String descriptorName, String before, String after) {}
	};
}
