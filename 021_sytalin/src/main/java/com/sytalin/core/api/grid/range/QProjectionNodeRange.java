package com.sytalin.core.api.grid.range;

import com.sytalin.core.api.actionable.QCanCollapseNodes;
import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.api.grid.format.QHasNodeFormat;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.api.QNodeRange;
import com.dornelix.general.core.api.permission.XPermission;
import com.dornelix.general.core.api.region.XRange;

import java.util.Collection;

/**
 * This is the equivalent of the range interface,
 * but it's been refined for use in the context of 
 * a GridProjection. 
 * 
 * @see QProjectionRange
 */
public interface QProjectionNodeRange extends QProjectionRange, QCanCollapseNodes, 
											      QHasNodeFormat.Mutable
{	
	/**
	 * Permission keys are built once, when the interface initializes, and are told apart by the
	 * name string.
	 */
	public static final XPermission<QProjectionNodeRange, Void> cCanCollapse = XPermission.cFactory.create(QProjectionNodeRange.class, Void.class, "CanCollapse");
	public static final XPermission<QProjectionNodeRange, Void> cCanExpand   = XPermission.cFactory.create(QProjectionNodeRange.class, Void.class, "CanExpand");
	
																 
	/**
	 * What a range covers: the nodes only, their cells only, or both.
	 */
	public enum Scope
	{
		NodesOnly,
		CellsOnly,
		CellsAndNodes
	}
	
	
	/**
	 * Selects from a node; extend and contiguous are passed through to the implementation.
	 */
	public QProjectionNodeRange createViaSelection(QNode node, boolean extend, boolean contiguous);

	public boolean canCollapse();
	public boolean canExpand();

	/**
	 * Query paired with collapseAllOther.
	 */
	boolean canCollapseAllOther();  //apply to the target
	void collapseAllOther();//apply to the target
	
	public void collapse();//apply to the target
	public void expand();//apply to the target

	public QCategory getTargetCategory();
	public QNode     getTargetStartNode();
	public QAxisNode<? extends QNode> getTarget();
	public QNode     getTargetEndNode();
	
	/**
	 * Categories that have a range, to be passed to getFromNode and getToNode.
	 */
	public Collection<QCategory>	 getCategoriesWithRanges();
//returns a QNode for the category.
	public QNode getFromNode(QCategory c);
	public QNode getToNode(QCategory c);

	/**
	 * Row comes before column, as in QProjectionCellRange.
	 */
	public boolean contains(int row, int col);

	public XRange getRange();
	
	
	public Scope getScope();

	/**
	 * QFullProjectionNodeRange redeclares this with the narrower return type.
	 */
	public QProjectionNodeRange createViaSettingScope(Scope scope);

	public boolean isIncludeDescendants();
	public QProjectionNodeRange createViaSettingIncludesDescendants(boolean shouldIncludeDescendants);

	public QNodeRange getNodeRange();

	/**
	 * Narrows QProjectionRange.clone to this type.
	 */
	public QProjectionNodeRange clone();
}
