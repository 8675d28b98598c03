/*
 * Selection of a node in the filter tray, optionally narrowed by items from other categories
 * picked with an add-select. The target node and the constraining items form a node context that
 * chooses which node format applies. The selection adapts to that format's interfaces and drives
 * collapse and expand through it. createViaSelect either clones and adds a constraint or starts
 * over, and clone copies the constraint map so the two selections do not share it.
 */
package com.sytalin.canvas.ui.internal;

import com.sytalin.core.api.actionable.QCanCollapseNodes;
import com.sytalin.core.api.actionable.QCanExpandAll;
import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.api.grid.QCategorySlicer;
import com.sytalin.core.api.grid.QItemContext;
import com.sytalin.core.api.grid.format.QHasNodeFormat;
import com.sytalin.core.iapi.view.IHasMatrix;
import com.sytalin.core.iapi.view.spreadsheet.NodeContext;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.engine.iapi.QInternalNode;
import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.iapi.collection.SubxHashMap;
import com.dornelix.general.core.iapi.collection.SubxMap;
import com.dornelix.general.ui.iapi.config.MenuConfiguration;
import com.dornelix.general.ui.iapi.config.MenuManager;

import java.awt.Component;
import java.util.Set;

public class FilterTrayNodeSelection extends AbstractFilterTraySelection implements QCanCollapseNodes, QCanExpandAll, SubxPublicCloneable {

	/**
	 * Null when built without a stack, which makes isEmpty true; createViaSelect,
	 * collapseAllOther, expandAllNodes and getDescription use it without a null check.
	 */
	protected QInternalNode targetNode = null;
	/**
	 * Keyed by category, so constraining with a second item of the same category replaces the
	 * first.
	 */
	protected SubxMap<QInternalCategory, QInternalItem> constrainingNodes = new SubxHashMap<QInternalCategory, QInternalItem>();
	
	protected FilterTrayNodeSelection(SytalinCanvasComponent view, QAxisNode<?> stack) {
		super(view);
		if (stack != null)
			this.targetNode = (QInternalNode)stack.getNode();
	}

	@Override
	public boolean isEmpty() {
		if (targetNode == null)
			return true;
		else
			return false;
	}

	@Override
	public void makeCurrent() {
		owner.getCanvasUI().setCurrentSelection(this);
	}

	public QInternalNode getTargetNode() {
		return targetNode;
	}
	
	/**
	 * Null when there is no target node or the owner has no canvas; otherwise the format is looked
	 * up under the context built from the constraints.
	 */
	public QHasNodeFormat.SingleMutable getNodeFormat() {
		if (targetNode == null || owner.getCanvas() == null)
			return null;
		NodeContext.Mutable context = getNodeContext();
		return getFormatSource().getNodeFormat(targetNode, context, 1.0);
	}

	/**
	 * Walks the slicer's categories in order and stops at the target's category, so only
	 * constraints from earlier categories enter the context. Example: with categories A, B, C, a
	 * target in B and constraints in A and C, only A's item is set.
	 */
	private NodeContext.Mutable getNodeContext() {
		NodeContext.Mutable context = new NodeContext.Mutable();
		QCategorySlicer slicer = owner.getCanvas().getSlicer();
		for (QCategory category : slicer.getCategories()) {
			if (category == targetNode.getCategory())
				break;
			if (constrainingNodes.containsKey(category))
				context.setItemForCategory((QItem)constrainingNodes.get(category));
		}
		return context;
	}
	
	@Override
	public Set<Class<?>> getAllInterfaces() {
		Set<Class<?>> set = super.getAllInterfaces();
		if (getNodeFormat() != null)
			set.addAll(AdaptableUtilities.getAllInterfaces(getNodeFormat()));
		return set;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public <T> T getInterface(Class<T> clazz) {
		T value = null;
		// The node format is asked first, so its interfaces take precedence over the selection's
		// own.
		if (getNodeFormat() != null)
			value = AdaptableUtilities.getInterface(getNodeFormat(), clazz);
		if (value == null)
			value = super.getInterface(clazz);
		return value;
	}
	
	protected void constrainSelection(QInternalItem node) {
		constrainingNodes.put(node.getCategory(), node);
	}
	
	/**
	 * An add-select on a node from another category clones this selection and constrains it by
	 * that node's first item. A plain select, or one in the same category, starts a new selection
	 * on the clicked node and drops all constraints.
	 */
	public FilterTrayNodeSelection createViaSelect(QAxisNode<?> stack, boolean add, boolean selected) {
		FilterTrayNodeSelection selection;
		if (add && ((QNode)stack.getNode()).getCategory() != targetNode.getCategory()) {
			selection = clone();
			selection.constrainSelection(((QInternalNode)stack.getNode()).getFirstItem());
		}
		else
			selection = new FilterTrayNodeSelection(owner, stack);
		return selection;
	}
	
	@Override
	public FilterTrayNodeSelection clone() {
		try {
			FilterTrayNodeSelection clone = (FilterTrayNodeSelection)super.clone();
			// super.clone copies fields shallowly, so the map is copied to keep constraint changes
			// separate; the target node stays shared.
			clone.constrainingNodes = constrainingNodes.clone();
			return clone;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * True when the stack's node equals one of the constraining items.
	 */
	public boolean isConstrainedBy(QAxisNode<?> stack) {
		if (stack == null)
			return false;
		return constrainingNodes.values().contains(stack.getNode());
	}
	
	/*
	 * implementation of QCanCollapseNodes
	 */

	@Override
	public boolean canCollapse() {
		// Collapse is enabled only when a format exists and is not yet collapsed; canExpand is the
		// mirror case.
		if (getNodeFormat() != null)
			if (!getNodeFormat().isCollapsed())
				return true;
		return false;
	}

	@Override
	public boolean canCollapseAllOther() {
		return true;
	}
	
	@Override
	public boolean canExpand() {
		if (getNodeFormat() != null)
			if (getNodeFormat().isCollapsed())
				return true;
		return false;
	}

	@Override
	public boolean canExpandAllNodes() {
		return true;
	}

	@Override
	public void collapse() {
		if (getNodeFormat() != null)
			getNodeFormat().setCollapsed(true);
	}

	@Override
	public void collapseAllOther() {
		// Collapses every item in the target's category except the target itself, using the same
		// constrained context and the filter tray's format source.
		QItemContext context = getNodeContext();
		for (int ct=0; ct<targetNode.getCategory().getItemCount(); ct++) {
			QInternalItem item = targetNode.getCategory().getItemAt(ct);
			if (item != targetNode)
				owner.getFilterTrayComponent().getFormatSource().getNodeFormat(item, context).setCollapsed(true);
		}
	}

	@Override
	public void expand() {
		if (getNodeFormat() != null)
			getNodeFormat().setCollapsed(false);
	}

	@Override
	public void expandAllNodes() {
		QItemContext context = getNodeContext();
		// Clears the collapsed flag on every item in the target's category, the target included,
		// under the same constrained context.
		for (int ct=0; ct<targetNode.getCategory().getItemCount(); ct++) {
			QInternalItem item = targetNode.getCategory().getItemAt(ct);
			owner.getFilterTrayComponent().getFormatSource().getNodeFormat(item, context).setCollapsed(false);
		}
	}

	@Override
	public String getContextMenuType() {
		return "FilterTrayItem"; //$NON-NLS-1$
	}

	@Override
	public MenuConfiguration getDefaultConfiguration() {
		return MenuManager.instance().getConfiguration("FilterTrayItem"); //$NON-NLS-1$
	}

	@Override
	public Component getComponent() {
		return owner.getFilterTrayComponent().getComponent();
	}

	@Override
	public String getDescription() {
		// The name is computed relative to the canvas's matrix; the cast expects the canvas to
		// implement IHasMatrix.
		return targetNode.getMinimalName(((IHasMatrix)owner.getCanvas()).getMatrix(), true);
	}

}
