package com.sytalin.engine.api;

import com.sytalin.engine.internal.category.CategoryStructureAdvisorRegistry;
import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.factory.IFactoryExtensionRegistry;
import com.dornelix.general.core.api.plugin.IPluginReferencable;
import com.dornelix.general.core.api.xml.AbstractXMLable;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.iapi.factory.GenericFactory;

/**
 * This interface is intended to be implemented by an external plug-in object
 */
public interface ICategoryStructureAdvisor extends IPluginReferencable, IXMLable,
		SubxPublicCloneable {

	/**
	 * Interface field, so it is implicitly static and final: one registry is shared by all
	 * advisors.
	 */
	IFactoryExtensionRegistry<ICategoryStructureAdvisor> cRegistry = CategoryStructureAdvisorRegistry
			.instance();

	/**
	 * Receives the category the advisor is attached to; uninstall is its counterpart.
	 */
	public void install(QCategory category);

	public void uninstall(QCategory category);

	/**
	 * Asks the plug-in object whether it is legal to add the nodes described by the range to the
	 * parent.
	 */
	public boolean canAddChildNodes(QParentNode parent, int index, int count);

	/**
	 * As canAddChildNodes, told whether the nodes to add are summary items.
	 */
	public default boolean canAddChildNodes(QParentNode parent, int index, int count, boolean summary) {
		return canAddChildNodes(parent, index, count);
	}

	/**
	 * Uses the same index and count range convention as canAddChildNodes.
	 */
	public boolean canRemoveChildNodes(QParentNode parent, int index, int count);

	public boolean canGroupChildNodes(QParentNode parent, int index, int count);

	public boolean canUngroupChildNodes(QGroup group);

	/**
	 * Whether count nodes from fromIndex of fromParent may move into toParent, so moves within one
	 * parent and across parents can be judged.
	 */
	public boolean canMoveNode(QParentNode fromParent, int fromIndex, QParentNode toParent,
			int count);

	/**
	 * As canMoveNode, also given the destination index, or -1 when it is not known yet.
	 */
	public default boolean canMoveNode(QParentNode fromParent, int fromIndex, QParentNode toParent, int toIndex, int count) {
		return canMoveNode(fromParent, fromIndex, toParent, count);
	}

	public boolean canRenameNode(QNode node);

	public boolean isLegalName(QNode node, String name);

	public boolean canAddToMatrix(QMatrix destination);

	public ICategoryStructureAdvisor clone();

	/**
	 * Fallback advisor that permits every structural change and does nothing on install or
	 * uninstall.
	 */
	public class Default extends AbstractXMLable implements ICategoryStructureAdvisor {

		public static IFactory<ICategoryStructureAdvisor> cFactory = GenericFactory
				.create(Default.class);

		public void install(QCategory category) {}

		public void uninstall(QCategory category) {}

		public boolean canAddChildNodes(QParentNode parent, int index, int count) {
			return true;
		}

		public boolean canGroupChildNodes(QParentNode parent, int index, int count) {
			return true;
		}
		public boolean canRemoveChildNodes(QParentNode parent, int index, int count) {
			return true;
		}

		public boolean canMoveNode(QParentNode fromParent, int fromIndex, QParentNode toParent,
				int count) {
			return true;
		}

		public boolean canRenameNode(QNode node){
			return true;
		}

		public boolean isLegalName(QNode node, String name){
			return true;
		}

		public boolean canUngroupChildNodes(QGroup group) {
			return true;
		}

		/**
		 * Covariant return; the checked exception is rethrown unchecked so callers of clone() need
		 * not handle it.
		 */
		@Override
		public Default clone() {
			try {
				return (Default) super.clone();
			}
			catch (CloneNotSupportedException ex) {
				throw new RuntimeException(ex);
			}
		}

		@Override
		public boolean canAddToMatrix(QMatrix qMatrix) {
			return true;
		}
	}

}
