/*
 * Holds a node-based selection inside a spreadsheet projection. For each category it keeps a
 * sibling range with an anchor node, an end node and a selected-or-constraining flag, plus a
 * target axis node. When the row axis is in sort mode, a pair of sorted row offsets stands in for
 * the row ranges. Selection changes return a new object: either a clone, or a fresh range from the
 * projection, which is then changed through _selectNode. Queries, traversal (page, column and row
 * nodes, then cells of getRange), delete, paste, grouping, moving, sorting, collapse and property
 * access all read these same ranges, offsets and the cellsOnly, nodesOnly and includesDescendants
 * flags. The state is written to and restored from XML tags.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.api.grid.QCategoryAxis;
import com.sytalin.core.api.grid.QItemContext;
import com.sytalin.core.api.grid.QItemDescriptor;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.api.grid.QRowAxis;
import com.sytalin.core.api.grid.RowColumn;
import com.sytalin.core.api.grid.format.QHasConditionalFormat;
import com.sytalin.core.api.grid.format.QHasConstrainedValues;
import com.sytalin.core.api.grid.format.QHasNodeFormat;
import com.sytalin.core.api.grid.format.QHasSecondarySizeInfo;
import com.sytalin.core.api.grid.format.QLevelFormat;
import com.sytalin.core.api.grid.range.QProjectionNodeRange;
import com.sytalin.core.iapi.OffsetRange;
import com.sytalin.core.iapi.actionable.QHasOrderedItems;
import com.sytalin.core.iapi.data.RawSpreadsheetData;
import com.sytalin.core.iapi.view.spreadsheet.NodeContext;
import com.sytalin.core.iapi.view.spreadsheet.QInternalAxisNode;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionNodeRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRange;
import com.sytalin.core.iapi.view.spreadsheet.QNodeFormatMutable;
import com.sytalin.core.iapi.view.spreadsheet.QNodeSelectionRange;
import com.sytalin.core.internal.clipboard.ClipboardNode;
import com.sytalin.engine.api.IValueSetter;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QGroup;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.api.QNodeRange;
import com.sytalin.engine.api.QParentNode;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.QValueFactory;
import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalCell;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalNode;
import com.sytalin.engine.iapi.QInternalParentNode;
import com.sytalin.engine.iapi.RangeExpansionPolicy;
import com.sytalin.engine.iapi.SummaryType;
import com.dornelix.general.core.api.Direction;
import com.dornelix.general.core.api.OperationFailedException;
import com.dornelix.general.core.api.OperationInvalidException;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.collection.Pair;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.numberformat.IHasNumberFormat;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.permission.PermissionException;
import com.dornelix.general.core.api.progress.IProgressManager;
import com.dornelix.general.core.api.progress.ThreadProgressManager;
import com.dornelix.general.core.api.property.IHasDoubleLine;
import com.dornelix.general.core.api.property.IHasLine;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XIndexMap;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.audit.CompoundAuditRecord;
import com.dornelix.general.core.iapi.clipboard.ApplicationClipboard;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.QuickSort;
import com.dornelix.general.core.iapi.property.IGenericPropertyStore;
import com.dornelix.general.core.iapi.property.XPropertyObjectGenerator;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.core.iapi.xml.XMLBooleanTag;
import com.dornelix.general.core.iapi.xml.XMLMapTag;
import com.dornelix.general.core.iapi.xml.XMLObjectArrayTag;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Abstract. Factory.create gets instances by asking a property-object generator for the nested
 * abstract Impl, then calls setup, which must run before other methods because it fills projection
 * and categoryRanges.
 */
@SuppressWarnings("unchecked")
public abstract class NodeSelection extends SummarizableSelection implements QInternalProjectionNodeRange
{
    /**
     * Shared factory. Its create overloads check that the target category belongs to the matrix,
     * then run setup on the new instance.
     */
    public static final Factory cFactory = new Factory();
    
    /**
     * The axis node where the selection started. Its node supplies the target category used by
     * delete, paste, item creation, moving and sizing. It stays null until a node is first
     * selected.
     */
    protected QInternalAxisNode<? extends QInternalNode> target;
    /**
     * One sibling range per category. A category with no entry is unconstrained: getRange,
     * getNodeRange and getContiguousOffsetRanges treat it as spanning all of its items.
     */
    protected HashMap<QCategory,NodeSelectionRange> categoryRanges;
    /**
     * The createViaSetting methods change cellsOnly and nodesOnly together, so at most one of them
     * is set through those paths.
     */
    protected boolean cellsOnly = false;
    protected boolean nodesOnly = false;
    /**
     * When false, referencesNode rejects nodes that are not direct siblings of a range's anchor,
     * and traversal does not descend into children.
     */
    protected boolean includesDescendants = true;
    /**
     * Row offsets used while the row axis is in Sort mode, with -1 meaning none. The anchor stays
     * where the selection began and the end follows extension, so either may be the larger.
     */
    protected int sortedSelectionAnchor = -1;
    protected int sortedSelectionEnd = -1;

    /**
     * Tags for the three fields of NodeSelectionRange; used by its getXMLTagValue and
     * setXMLTagValue.
     */
    private static final XMLTag cAnchorTag = XMLObjectTag.createGlobalObjectTag("anchor",QNode.cRegistry);
	private static final XMLTag cEndTag = XMLObjectTag.createGlobalObjectTag("end",QNode.cRegistry);
    private static final XMLTag cSelectedTag = new XMLBooleanTag("selected", false);
    /**
     * The target is stored as its list of nodes and rebuilt into an axis node when restored.
     */
    protected static final XMLTag cTargetStackTag = XMLObjectArrayTag.createRegisteredObjectArrayTag("target-stack", QNode.cRegistry, "node", true );
    protected static final XMLTag cCategoryRangesTag = new XMLMapTag("ranges", XMLObjectTag.createGlobalObjectTag("category",QCategory.cFactory), XMLObjectTag.createObjectTag("range", NodeSelectionRange.class));
    protected static final XMLTag cCellsOnlyTag = new XMLBooleanTag("cells-only", false);
    protected static final XMLTag cNodesOnlyTag = new XMLBooleanTag("nodes-only", false);
    protected static final XMLTag cIncludesDescendants = new XMLBooleanTag("includes-descendants", true);

    /**
     * Fills in the projection through the superclass and starts with no ranges. When a node is
     * given, it becomes the target and gets a selected one-node range.
     */
    protected void setup( AbstractProjection view, QInternalAxisNode<? extends QInternalNode> node )
    {
        super.setup( view );
        categoryRanges = new HashMap<QCategory,NodeSelectionRange>();
        if ( node != null )
        {
        	target = node;
        	// add=false resets any sorted offsets or category range for that node, so the new
        	// selection starts from just this node.
        	_selectNode( node, false, true, false);
        }     
    }
 
   
    /**
     * The clone keeps target, scope flags and sorted offsets; only the category ranges are
     * emptied.
     */
    public NodeSelection createBlankRange()
    {
        NodeSelection ret = clone();   
        ret.categoryRanges = new HashMap<QCategory, NodeSelectionRange>();
        return ret;
    }

    //////////
    // BASES
    //////////
    
	@Override
	public int hashCode()
	{
		// Hashes the same fields that equals compares. 1231 and 1237 are the values
		// Boolean.hashCode gives for true and false.
		final int prime = 31;
		int result = 1;
		result = prime * result + (( projection == null) ? 0 : projection.hashCode());
		result = prime * result + ((categoryRanges == null) ? 0 : categoryRanges.hashCode());
		result = prime * result + (cellsOnly ? 1231 : 1237);
		result = prime * result + (includesDescendants ? 1231 : 1237);
		result = prime * result + (nodesOnly ? 1231 : 1237);
		result = prime * result + sortedSelectionAnchor;
		result = prime * result + sortedSelectionEnd;
		result = prime * result + ((target == null) ? 0 : target.hashCode());
		return result;
	}

	/**
	 * Equal only for the same concrete class with equal projection, equal range maps, equal flags,
	 * equal sorted offsets and an equal target. NodeSelectionRange.equals compares its anchor and
	 * end by identity.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final NodeSelection other = (NodeSelection) obj;
		if (!ObjectUtilities.equals(getProjection(), other.getProjection()))
			return false;
		if (categoryRanges == null)
		{
			if (other.categoryRanges != null)
				return false;
		} 
		else if (!categoryRanges.equals(other.categoryRanges))
			return false;
		if (cellsOnly != other.cellsOnly)
			return false;
		if (includesDescendants != other.includesDescendants)
			return false;
		if (nodesOnly != other.nodesOnly)
			return false;
		if (sortedSelectionAnchor != other.sortedSelectionAnchor)
			return false;
		if (sortedSelectionEnd != other.sortedSelectionEnd)
			return false;
		if (target == null)
		{
			if (other.target != null)
				return false;
		} 
		else if (!target.equals(other.target))
			return false;
		return true;
	}

	// Delete
	
	public boolean isSelectionEmpty() { return false; }
	
    /**
     * Cells-only selections can always be deleted, because that clears cell contents. A
     * single-category selection asks either the sorted-row check or the anchor's parent.
     * Selections spanning several categories cannot be deleted.
     */
    protected boolean _canDelete()
    {
        if ( isCellsOnly() )
            return true;
        else if( isSingleCategorySelection() )
        {        	
        	if( hasSortedSelection())
        		return hasSortedDeletePermission();
        	else
        	{
	            QNodeSelectionRange range = getRangeFor( getTargetStartNode().getCategory() );
	            if ( range == null )
	                return false;
	            
	            // Passes the first and last range nodes in child order, so the check covers every
	            // sibling between them.
	            return range.anchor().getParent().canRemoveChildNodes( range.from(), range.to() );
        	}
        }
        else
            return false;
    }
    
    /**
     * Refuses a sorted span that covers every leaf row. With 5 leaf rows, a span of 0..4 returns
     * false. Otherwise each row's item must be removable by its own parent.
     */
    public boolean hasSortedDeletePermission()
    {
    	
    	// Special case -- ranges of all nodes
    	if ( getMinSortedIndex() == 0 && getMaxSortedIndex() == projection.getRowAxis().getLeafItemCount() - 1 )
    		return false;
    		  	
    	// Sorted offsets index the row axis as displayed; itemAt maps each offset back to its
    	// item.
    	for ( int ct = getMinSortedIndex(); ct <= getMaxSortedIndex(); ct++ )
        {
        	QItem item = projection.getRowAxis().itemAt(ct);
        	if ( !item.getParent().canRemoveChildNode( item ) )
        		return false;
        	
        }
    	
    	return true;
    }
    
    //Selection(Top level)

    protected boolean hasSortedSelection() 
    {
    	// Sorted offsets count only while the row axis is still in Sort mode. An anchor left over
    	// after the mode changes is ignored here.
    	if(sortedSelectionAnchor != -1 && projection.getRowAxis().getMode() == QRowAxis.Mode.Sort)
    		return true;
    	else
    		return false;
    }
    
    /**
     * The anchor may lie after the end when the selection was extended upward. For example, anchor
     * 7 and end 3 give a span of 3..7.
     */
    protected int getMinSortedIndex()
    {
    	return Math.min(sortedSelectionAnchor, sortedSelectionEnd);
    }
    
    protected int getMaxSortedIndex()
    {
    	return Math.max(sortedSelectionAnchor, sortedSelectionEnd);
    }

    /**
     * Inclusive at both ends, so with span 3..7 both offset 3 and offset 7 are inside.
     */
    protected boolean betweenSortedOffsets(int offset) 
    {
    	if(getMinSortedIndex() <= offset && getMaxSortedIndex() >= offset)
    		return true;
    	else
    		return false;
    }

    /**
     * Adding extends a clone of this selection. Otherwise it starts from a new range that the
     * projection builds around axisNode. Either way the result is a separate object from this one.
     */
    public NodeSelection createViaSelection( QAxisNode<? extends QNode> axisNode, boolean add, boolean selected )
    {
        NodeSelection ret = add ? clone() : projection.createNodeRange(axisNode);
        ret._selectNode( axisNode, add, selected, true);
        return ret;
    }
    
    /**
     * On the sorted row axis, only the offsets change: the end moves to the node's row offset, and
     * the anchor moves with it when not adding or when no anchor exists yet. A non-adding call
     * also resets the node's category range and gives each context item an unselected range.
     * Elsewhere it defers to the node form.
     */
    public void _selectNode( QAxisNode<? extends QNode> axisNode, boolean add, boolean selected, boolean anchorEnd)
    {   
    	if(projection.getRowAxis().getMode() == QRowAxis.Mode.Sort && projection.getAxisOf( axisNode.getNode() ) == projection.getRowAxis())
    	{
    		
    		int newSelectionEnd = projection.getRowAxis().offsetForLeafNodeStack(axisNode);
    		// Extending to the row that is already the end leaves the state as it is.
    		if(add && sortedSelectionAnchor > -1 && newSelectionEnd == sortedSelectionEnd)
    			return;
    		
    		sortedSelectionEnd = newSelectionEnd;
    		
    		if( !add || sortedSelectionAnchor == -1 ) 
    		{
    			sortedSelectionAnchor = sortedSelectionEnd;
    			if( !add )
	    		{
	    			// The leaf node gets a selected range. Items from outer categories in its
	    			// context get unselected ranges, so they only constrain.
	    			_selectNode(axisNode.getNode(), false, true);
	    			for(QItem item : axisNode.getItemContext().getContextItems())
	    				_selectNode(item, false, false);
	    			return;
	    		}
    		}
    		
    	}
    	else
    	{    	
	 	    QNode newNode = axisNode.getNode();
	        NodeSelectionRange range = getRangeFor( newNode.getCategory());
	        // A range holds siblings only. A node whose parent differs from the existing anchor's
	        // parent is ignored here rather than starting a new range.
	        if ( range == null || range.anchor().getParent() == newNode.getParent() )
	        	_selectNode( newNode, add, selected);
    	}
    	
    }
    
    /**
     * Extending to the node that is already the range end returns this unchanged. Any other
     * request works on a clone.
     */
    public NodeSelection createViaSelection( QNode node, boolean add, boolean selected )
    {
    	NodeSelectionRange range = getRangeFor( node.getCategory() );
    	if(add && range != null && range._end == node)
    		return this;
    	
    	
    	NodeSelection newRange = clone();
    	newRange._selectNode( node, add, selected );
    	return newRange;
    }
    
    /**
     * A category is selected as its first through last child: the second call adds and so extends
     * the range the first call made. For a node, the target is set on first use from the node's
     * first axis instance, and then the category range is extended or replaced.
     */
    public void _selectNode( QNode node, boolean add, boolean selected )
    {        
        if ( node instanceof QCategory )
        {
            _selectNode( ((QCategory) node).getFirstChild(), add, selected );
            _selectNode( ((QCategory) node).getLastChild(), true, selected);
        }
        else
        {
            NodeSelectionRange range = getRangeFor( node.getCategory() );
            if(target == null)
            {
            	QCategoryAxis axis = projection.getAxisOf( node );
            	target = QInternalAxisNode.cFactory.createFirstInstance(axis,(QInternalNode) node);
            }   
        	
        	if ( range != null && add)
            {
        		// When the node is already both anchor and end, nothing changes. Otherwise the new
        		// range keeps the old anchor if the node is its sibling, or anchors at the node,
        		// and keeps the old selected flag instead of the selected argument.
        		if ( range.anchor() != node || range.end() != node ) // adjust start node in selection range if needed
	        	{
                    range = range.createViaSelection( node, range.isSelected() );
	        		categoryRanges.put( node.getCategory(), range );
	        	}
            }
            else
            {  
                // A new or non-adding selection replaces the category's range with a one-node
                // range that has the requested flag.
                range = new NodeSelectionRange(node, node, selected);
                categoryRanges.put( node.getCategory(), range );
            }
        } 
    }
    
    /**
     * Stores a selected range from firstChild to lastChild under firstChild's category.
     * createCompleteRange uses it to span whole categories.
     */
    public void constrainSelection( QNode firstChild, QNode lastChild, boolean notify )
    {
        NodeSelectionRange newRange = new NodeSelectionRange( firstChild, lastChild, true );
        setRangeForCategory( firstChild.getCategory(), newRange, notify );
    }
    
    /**
     * In this class, no category is reported as the target category.
     */
    public boolean isTargetCategory( QInternalCategory category )
    {
        return false;
    }
    
    public QInternalAxisNode<? extends QInternalNode> getTarget()
    {
        return target;
    }
    
    /**
     * Swaps the target without touching any range, so the target and the ranges can then describe
     * different nodes.
     */
    public void setTargetStack( QAxisNode<? extends QNode> newTarget )
    {
        this.target = QInternalAxisNode.cFactory.cast( newTarget );
    }
    
    public QInternalCategory getTargetCategory()
    {
        return getTargetStartNode().getCategory();
    }

    public QInternalNode getTargetStartNode()
    {
        return target == null ? null : target.getNode();
    }
    
    /**
     * Returns the end of the target category's range, which is the node last extended to, not
     * necessarily the last one in child order. createViaMove extends from here.
     */
    public QInternalNode getTargetEndNode()
    {
    	NodeSelectionRange range = getRangeFor(getTargetCategory());
    	return range.end();
    }
    
    /**
     * In cells-only scope no node is the target. Otherwise axis nodes are compared with equals, so
     * an equal axis node from another instance also matches.
     */
    public boolean isTargetNode( QAxisNode<? extends QNode> axisNode)
    {
        if ( cellsOnly )
            return false;
        else
            return target.equals( axisNode); 
    }

	/**
	 * Returns the map's key set view, so later range changes show through it.
	 */
	public Collection<QCategory> getCategoriesWithRanges() 
	{
		return categoryRanges.keySet();
	}

	/**
	 * Expands the range to leaf items by item index, from the first item under from() to the last
	 * under to(). For example, two groups holding items 3..5 and 6..9 give items 3 through 9. A
	 * category with no range gives an empty list.
	 */
	public List<QItem> getItemsForCategory(QCategory category) 
	{
		NodeSelectionRange range = getRangeFor(category);
        List<QItem> nodes = CollectionUtilities.createArrayList();

        if ( range != null )
        { 
            int start = range.from().getFirstItem().getItemIndex();
            int end = range.to().getLastItem().getItemIndex() + 1;
            
            for ( int ct = start; ct < end; ct++ )
            {
            	QItem item = category.getItemAt( ct );
                nodes.add( item );
            }
            return nodes;
        }
        return nodes;
	}

	public NodeSelectionRange getRangeFor( QCategory category) 
	{
        return categoryRanges.get( category);
    }
    
	public QInternalNode getFromNode( QCategory category ) 
	{
		NodeSelectionRange range = getRangeFor( category );
        return range != null ? range.from() : null;
	}
	
	public QNode getToNode( QCategory category ) 
	{
		NodeSelectionRange range = getRangeFor( category );
        return range != null ? range.to() : null;
	}

	/**
	 * CellsAndNodes clears both flags through createViaSettingCellsOnly(false). A scope not listed
	 * returns this.
	 */
	public NodeSelection createViaSettingScope(QProjectionNodeRange.Scope scope) 
	{
        switch ( scope )
        {
        case NodesOnly: 
            return createViaSettingNodesOnly();
        case CellsOnly:
            return createViaSettingCellsOnly(true);
        case CellsAndNodes:
            return createViaSettingCellsOnly(false);
        }
        return this;
    }

    /**
     * If both flags are set, cellsOnly is reported.
     */
    public QProjectionNodeRange.Scope getScope()
    {
        if ( cellsOnly )
            return QProjectionNodeRange.Scope.CellsOnly;
        else if ( nodesOnly )
            return QProjectionNodeRange.Scope.NodesOnly;
        else
            return QProjectionNodeRange.Scope.CellsAndNodes;
    }

    public boolean isIncludeDescendants() {
        return includesDescendants;
    }

	/**
	 * Changes this selection in place, unlike the createVia methods.
	 */
	public void clearRangeFor(QCategory category) 
	{   
        categoryRanges.remove(category);
    }
	
	public void setRangeForCategory( QCategory category, QNodeSelectionRange range )
    {
	 	setRangeForCategory( category, range, true);
    }
	
	/**
	 * The cast means the range must be a NodeSelectionRange. This implementation stores it without
	 * reading notify.
	 */
	public void setRangeForCategory( QCategory category, QNodeSelectionRange range, boolean notify) 
	{		
		categoryRanges.put( category, (NodeSelectionRange) range );
	}
	
    /**
     * An item in a category with no range counts as included, since that category is
     * unconstrained.
     */
    public boolean isItemSelectedOrConstraining( QItem item)
    {
    	NodeSelectionRange range = getRangeFor( item.getCategory() );
        if ( range != null )
        {
        	if( !range.containsNode( item ) )
        		return false;
        }
        return true; 	
    }
    
    /**
     * A range counts as selected when its flag is set, or when it is the only range, whatever its
     * flag.
     */
    protected boolean referenceForCategoryIsSelected( QCategory category)
    {
        NodeSelectionRange range = getRangeFor( category);
        if ( range != null && ( categoryRanges.size() == 1 || range.isSelected() ) )
        	return true;
        return false;	
    }
    
    /**
     * Sorted offsets replace category ranges only for nodes on the row axis, while it is in Sort
     * mode and an anchor exists.
     */
    protected boolean shouldConsultSortedRows(QAxisNode<? extends QNode> nodeStack)
    {
    	return sortedSelectionAnchor != -1 && projection.getRowAxis().getMode() == QRowAxis.Mode.Sort && projection.getAxisOf( nodeStack.getNode() ) == projection.getRowAxis();
    }
    
    /**
     * Cells-only selections mark no node as selected. Sorted rows are judged by offset span;
     * otherwise the node must be contained and its category's range must count as selected.
     */
    public boolean isSelectedNode( QAxisNode<? extends QNode> axisNode )
    {
    	if ( cellsOnly )
            return false;

    	if(shouldConsultSortedRows(axisNode))
		{
			int offset = projection.getRowAxis().offsetForLeafNodeStack(axisNode);
			return betweenSortedOffsets(offset);
		}
		
		if (  containsNode( axisNode )  && referenceForCategoryIsSelected( axisNode.getNode().getCategory() ) )
			return true;

		else
			return false;
    }
 
    /**
     * Sorted rows are never shown as constraining. Otherwise a contained node constrains when its
     * category is not selected, or always in cells-only scope.
     */
    public boolean isConstrainingNode( QAxisNode<? extends QNode> axisNode )
    {
    	if(shouldConsultSortedRows(axisNode))
			return false;
    	
    	if (  containsNode( axisNode )  && ( cellsOnly || !referenceForCategoryIsSelected( axisNode.getNode().getCategory() ) ) )
			return true;

		else
			return false;
    }
    
    /**
     * Walks the node and its ancestor item nodes. The node's own category must have a range. Every
     * ancestor whose category has a range must lie in it, and when descendants are excluded it
     * must also share the anchor's parent. Ancestors in unranged categories impose nothing.
     */
    public boolean referencesNode( QAxisNode<? extends QNode> nodeStack )
    {
    	if(shouldConsultSortedRows(nodeStack))
        {
        	// isSelectedNode answers sorted rows from the offset span alone, without calling back
        	// here.
        	return isSelectedNode(nodeStack);
        }
        
        else
        {
	    	NodeSelectionRange range = null;
	    	
	    	for ( QAxisNode<? extends QNode> ancestor = nodeStack; ancestor != null; ancestor = ancestor.getFirstAncestorItemNode())
	        {
	            QNode node = ancestor.getNode();
	            QCategory category = node.getCategory();
	            range = getRangeFor( category);
	            
	            if(ancestor == nodeStack && range == null)
	                return false;
	    
	            if ( range != null && ( ( !includesDescendants && node.getParent() != range.anchor().getParent() ) || !range.containsNode( node ) ) )
	                return false;
	        }
	    	return true;
        }
    }
    
    /**
     * A null axis node is treated as not contained, so callers can pass axis lookups that found
     * nothing.
     */
    public boolean containsNode( QAxisNode<? extends QNode> axisNode )
    {
    	if(axisNode == null)
    		return false;
    	
        return referencesNode( axisNode );
    }
    
	/**
	 * In this class, no cell is reported as the target cell.
	 */
	public boolean isTargetCell(int row, int column)
    {
        return false;
    }
    
	/**
	 * Nodes-only selections cover no cells, even where their ranges would.
	 */
	public boolean contains(int row, int column) 
	{
        if ( nodesOnly )
            return false;
        else
            return referencesCell(row, column);
    }
    
	/**
	 * With a sorted selection, the row offset must lie in the sorted span. Otherwise the row axis
	 * decides, and in both cases the column axis judges the column, given this selection.
	 */
	public boolean referencesCell( int row, int column )
	{
        if(hasSortedSelection())
		{
			if ( betweenSortedOffsets( row ) && projection.getColumnAxis().isOffsetSelected( column, this ) )
				return true;
			else
				return false;
		}
		
		if ( projection.getColumnAxis().isOffsetSelected( column, this ) && projection.getRowAxis().isOffsetSelected( row, this ) )
			return true;
		else
			return false;	
	}
    
    public boolean hasSelectionFor( QCategory category ) 
	{	
        if(categoryRanges.get( category ) != null ) 
            return true;
		return false;
	}
	
	/**
	 * True when every ranged category maps to the same axis, or when there are no ranges. A sorted
	 * anchor implies a row-axis selection, so ranges on another axis together with an anchor count
	 * as two axes.
	 */
	public boolean isSingleAxisSelection()
	{
	    Iterator<QCategory> iterator = categoryRanges.keySet().iterator();
	    QCategoryAxis axis = null;
	    
	    while(iterator.hasNext())
	    {
	        QCategory category = iterator.next();
	        
	        QCategoryAxis categoryAxis= getProjection().getAxisOf(category); 
	        
	        if ( categoryAxis != axis && axis != null)
                return false;
            axis = categoryAxis;	       	                 
	    }
	    
	    if ( axis != null && axis != projection.getRowAxis() && sortedSelectionAnchor != -1)
	    	return false;
        
        return true;
	}

	public boolean isSingleCategorySelection() 
	{
		if ( categoryRanges.size() == 1 )
            return true;
        return false;
	}

    /**
     * Returns the only range when exactly one exists, else null. Callers of the single-category
     * operations depend on this.
     */
    protected NodeSelectionRange categorySelection()
    {
        if ( isSingleCategorySelection() )
            return categoryRanges.values().iterator().next();
        else
            return null;
    }
    
    public QNode getCategorySelectionStart()
    {
        NodeSelectionRange range = categorySelection();
        if ( range != null )
            return range.from();
        return null;
    }
    
    public QNode getCategorySelectionEnd()
    {
        NodeSelectionRange range = categorySelection();
        if ( range != null ){
            return range.to();
        }
        return null;
    }
	
	/**
	 * Cell data can be pasted when the selection is not nodes-only, has one category, and the
	 * clipboard holds a node selection that is not nodes-only.
	 */
	protected boolean canPasteData()
    {
        if ( !isNodesOnly() && isSingleCategorySelection() )
        {
            ApplicationClipboard applicationClipboard = ApplicationClipboard.instance();
            if ( applicationClipboard.isTypeAvailable( ProjectionSelection.cClipboardNodeSelection ) )
            {
                ClipboardNode selectionData = applicationClipboard.get( ProjectionSelection.cClipboardNodeSelection  );
                return !selectionData.canPasteNodesOnly();
            }
        }
        
        return false;
    }
	
	/**
	 * Grid text (CSV, tab-delimited or spreadsheet XML), with the format checks inherited, is
	 * accepted for a single-category selection that is not nodes-only.
	 */
	protected boolean canPasteGrid()
    {    
            if(isSingleCategorySelection() && !isNodesOnly())
        	if((canPasteCSV() || canPasteTabDelimited() || canPasteXMLSpreadsheet()))
        		return true;
        
        return false;
    }
    
    /**
     * Needs both scope flags off, a clipboard node selection carrying both nodes and cells, and
     * the clipboard's judgement that this selection is a compatible target.
     */
    protected boolean canPasteNodesAndData()
    {
        if ( !isNodesOnly() && !isCellsOnly() && isSingleCategorySelection() )
        {
            ApplicationClipboard applicationClipboard = ApplicationClipboard.instance();
            if ( applicationClipboard.isTypeAvailable( ProjectionSelection.cClipboardNodeSelection  ) )
            {
                ClipboardNode selectionData = applicationClipboard.get( ProjectionSelection.cClipboardNodeSelection  );
                if ( !selectionData.canPasteNodesOnly() && !selectionData.canPasteCellsOnly() ) 
                    return selectionData.isCompatibleTarget( this );
            }
        }
        return false;
    }
    
    /**
     * With a node clipboard, it is accepted unless that clipboard is cells-only. Without one, a
     * nodes-only selection may take grid text, whose first column or row becomes new item names.
     */
    protected boolean canPasteNodes()
    {
        if ( !isCellsOnly() && isSingleCategorySelection() )
        {
            ApplicationClipboard applicationClipboard = ApplicationClipboard.instance();
            if ( applicationClipboard.isTypeAvailable( ProjectionSelection.cClipboardNodeSelection ) )
            {
                ClipboardNode selectionData = applicationClipboard.get( ProjectionSelection.cClipboardNodeSelection  );
                return !selectionData.canPasteCellsOnly();
            }
            
            else if(isNodesOnly() && (canPasteCSV() || canPasteTabDelimited() || canPasteXMLSpreadsheet()))
            	return true;
            
        }
        return false;
    }
    
    /**
     * Pasting onto a target on the sorted row axis is refused before any clipboard check.
     */
    @Override
	public boolean canPasteClipboardContents() 
    {
        if((targetAxis() == projection.getRowAxis()) && projection.getRowAxis().getMode() == QRowAxis.Mode.Sort )
        	return false;
        
        else if(canPasteGrid() || canPasteData() || canPasteNodes() || canPasteNodesAndData())
        	return true;
        
        else
        	return false;
    }

    /**
     * Paste permission is the same as being able to create one item after the target.
     */
    public boolean hasPastePermission()
    {
        return canCreateItem();
    }
    
    /**
     * Nodes with data take precedence, then nodes from a node clipboard, then nodes built from
     * grid text. Other paste kinds return this unchanged.
     */
    @Override
    public NodeSelection internalPaste(QModelDocument targetModel)
    {
        ApplicationClipboard applicationClipboard = ApplicationClipboard.instance();
        
        if ( canPasteNodesAndData() )
        	return pasteNodes( targetModel, true );
        else if( canPasteNodes() )
        {
            if ( applicationClipboard.isTypeAvailable( ProjectionSelection.cClipboardNodeSelection ) )
                return pasteNodes( targetModel, false );
            else
                return pasteNodesFromGrid();
        }
        
        return this;
    }
    
    /**
     * Turns the first column (row target) or first row (column target) of clipboard grid data into
     * new items inserted right after the target start node. Empty fields are skipped. For example,
     * target at child index 2 with rows A, empty, B inserts A and B from index 3 and selects A
     * through B.
     */
    protected NodeSelection pasteNodesFromGrid()
    {
        RawSpreadsheetData data;
        try
        {
             // Any failure while reading the clipboard is rethrown unchecked.
             data = RawSpreadsheetData.rawDataFromClipboard();
        }
        catch ( Exception e )
        {
            throw new RuntimeException( e );
        }
    	
        boolean rows = projection.getAxisOf( getTargetStartNode() ) == projection.getRowAxis();
    	
        List<QNode> nodes = CollectionUtilities.createArrayList();

        if(rows)
        {
        	for(int ct = 0; ct<data.getRowCount();ct++)
        	{
        		String dataString = data.getField(ct,0).getStringRepresentation();
        		if(!dataString.isEmpty())
        		{
	        		QItem item = (QItem) QItem.cFactory.create();
	        		item.setName(dataString);
	        		nodes.add(item);
        		}
        	}
        }
        
        else
        {
        	for(int ct = 0; ct<data.getColumnCount();ct++)
        	{
        		String dataString = data.getField(0,ct).getStringRepresentation();
        		if(!dataString.isEmpty())
        		{
	        		QItem item = (QItem) QItem.cFactory.create();
	        		item.setName(dataString);
	        		nodes.add(item);
        		}  
        	}
        }
        
        // When nothing usable was found, no node is added and this selection is returned.
        if ( nodes.size() > 0 )
        {
        	QParentNode parent = getTargetStartNode().getParent();
            parent.addChildNodes( getTargetStartNode().getChildIndex() + 1, nodes );
            
            // Selecting the first new node without adding resets its category's range. A second
            // call then extends the range to the last new node.
            NodeSelection newSelection = createViaSelection( nodes.get( 0 ), false, true );
           
            if ( nodes.size() > 1 )
            	newSelection = newSelection.createViaSelection( nodes.get( nodes.size() - 1 ), true, true );
            return newSelection;
        }
        
        else return this;
    }
    
    /**
     * Runs as one compound audit record with calculation stopped, and the finally block restarts
     * calculation and closes the record even when a step throws. Clipboard nodes copied for
     * targetModel are added next to the end of the single category range, and a fresh range from
     * the first to the last new node is returned.
     */
    protected NodeSelection pasteNodes( final QModelDocument targetModel, boolean includeData )
    {
        CompoundAuditRecord record = CompoundAuditRecord.beginCompoundRecord( Printf.format( Messages.getString("NodeSelection6"), new Object[] { getStringRepresentation() } ) );
        projection.getMatrix().getModel().stopCalculation();
        try
        {
            ApplicationClipboard applicationClipboard = ApplicationClipboard.instance();
            final ClipboardNode selectionData = applicationClipboard.get( ProjectionSelection.cClipboardNodeSelection  );
            final List<QNode> newNodes = selectionData.getNodes( targetModel );
            // getCategorySelectionEnd is non-null only with exactly one range; the canPaste checks
            // in internalPaste ensure that before this is called.
            QInternalNode node = (QInternalNode) getCategorySelectionEnd();
            QInternalParentNode parent = node.getParent();
            parent.addChildNodes( node, newNodes ); // add nodes
            // Axis peers of the new nodes are taken from the target, so the new selection sits in
            // the same axis context as the old one.
            QInternalAxisNode<? extends QNode> startAxisNode = target.getCategoryPeer( (QInternalNode) newNodes.get( 0 ) );
            QInternalAxisNode<? extends QNode> endAxisNode = target.getCategoryPeer( (QInternalNode) newNodes.get( newNodes.size() - 1 ) );
            NodeSelection tempSelection = projection.createNodeRange(startAxisNode);
            final NodeSelection newSelection = tempSelection.createViaSelection( endAxisNode, true, true );
            newSelection.dirty(); // the new nodes had no cells before, so mark their range dirty
            if ( includeData )
            {
                // Values are written through the matrix's setter over the new selection's
                // coordinate ranges. The clipboard chooses the iteration order, so cells receive
                // values in the order they were copied.
                projection.getMatrix().setValues( newSelection.getContiguousCoordinateRanges(), new IValueSetter()
                {
                    public void setValues( QContext context )
                    {
                        XIndexMap iterationOrder = selectionData.getIterationOrder( newSelection );
                        newSelection.traverse( new NodeSelectionPaster( context, selectionData, projection, targetModel ), iterationOrder );
                    }
                } );
                // When the clipboard came from this very selection, it is also handed the new
                // range for its own category.
                if ( selectionData.isIdenticalTarget( this ) )
                    selectionData.pasteData( newSelection.getRangeFor( selectionData.getCategory() ) );
            }

            // Clears the view axis cache for the parent's category so the added nodes are shown.
            projection.clearCachesOfViewAxis( parent.getCategory() );
            return newSelection;
        }
        finally
        {
            projection.getMatrix().getModel().startCalculation();
            record.endRecord();
        }
    }
 
    /**
     * Marks every cell of getRange as dirty in the matrix.
     */
    private void dirty()
    {
        projection.getMatrix().dirtyRange( getRange(), null );
    }

    /**
     * Needs valid ranges, one category, and the target's parent allowing one child just after the
     * target start node.
     */
    public boolean canCreateItem()
    {
        QNode node = getTargetStartNode();
        if ( getIsValid() && isSingleCategorySelection() && node.getParent().canCreateChildItems( node.getChildIndex() + 1, 1 ) )
            return true;
        else
            return false;
    }
    
    /**
     * Returns a range from the new item to itself.
     */
    public QInternalProjectionRange createItemBefore()
    {
        QInternalItem item = createItem( true, 1 ).get( 0 );
        return projection.createNodeRange(item, item);
    }
    
    public QInternalProjectionRange createItemAfter()
    {
        QInternalItem item = createItem ( false, 1 ).get( 0 );
        return projection.createNodeRange(item, item);
    }
    
    /**
     * Insertion index: before takes the previous sibling's index plus one, which equals the
     * target's index, or 0 with no previous sibling; after takes the target's index plus one. For
     * a target at index 4 these give 4 and 5. ExpandBelow is used for before and ExpandAbove for
     * after. Returns null when creation is not allowed.
     */
    public List<? extends QInternalItem> createItem( final boolean createBefore, final int count )
    {
        final QInternalNode node = getTargetStartNode();
        
        if ( canCreateItem())
        {
            return (List<? extends QInternalItem>) RangeExpansionPolicy.performWithExpansionPolicy( createBefore ? RangeExpansionPolicy.ExpandBelow : RangeExpansionPolicy.ExpandAbove,
                    new IOperation<List<? extends QInternalItem>>()
                    {
                        public List<? extends QInternalItem> perform()
                        {
                            QInternalNode previousNode = createBefore ? node.getPreviousSibling() : node;
                            int insertionIndex = previousNode != null ?  previousNode.getChildIndex() + 1 : 0;
                            return node.getParent().createChildItems( insertionIndex, count );
                        }
        
        
                    } );
        }
        
        return null;
    }


    /**
     * Throws PermissionException when deletion is not allowed. Cells-only clears contents and
     * keeps this selection. Sorted rows are deleted in runs of adjacent siblings, highest item
     * index first, so earlier removals do not shift the indexes of runs still pending. The result
     * selects a surviving row or sibling.
     */
    @Override
    protected NodeSelection internalDelete()
    {
        if ( !_canDelete() ) 
            throw new PermissionException( Messages.getString("NodeSelection_InvalidSelectionMsg") );
        if ( isCellsOnly() )
        {
            deleteCellContents();
            return this;
        }
        else
        {
        	NodeSelection newRange = clone();
        	if(hasSortedSelection())
        	{
        		// Items are gathered from the highest sorted offset down to the lowest.
        		List<QItem> nodes = new ArrayList<QItem>(getMaxSortedIndex() - getMinSortedIndex() + 1);	        		
        		
        		int end = getMinSortedIndex();
        		for ( int ct = getMaxSortedIndex(); ct >= end; ct-- )
        			nodes.add( (QItem) projection.getRowAxis().itemAt(ct) );
		
				projection.getMatrix().getModel().stopCalculation();
				try
				{
	                if(nodes.size()>1)
	                	QuickSort.sort( nodes, new Comparator<QItem>()
	                {
	                	public int compare(QItem o1, QItem o2)
	                	{
	                		return o2.getItemIndex() - o1.getItemIndex();
	                    }
	                } );
	                
	                QItem from = null;
	                QItem to = null;

	                for ( Iterator<QItem> iterator = nodes.iterator(); iterator.hasNext(); )
	                {
	                    QItem node = iterator.next();
	                    if ( from == null )
	                    {
	                        from = node;
	                        to = node;
	                    }
	                    else if ( node.getParent() == from.getParent() && ( (QInternalItem) node).getItemIndex() == ( (QInternalItem) from).getItemIndex() - 1 )
	                    {
	                        from = node;
	                    }
	                    else
	                    {
	                        deleteNodes( from, to );
	                        from = node;
	                        to = node;
	                    }
	                }
	                
	                if ( from != null )
	                    deleteNodes( from, to );
				}
				finally
				{
					projection.getMatrix().getModel().startCalculation();
				}
				
				// Selects the row now at the old lowest offset, or the one before it if that
				// offset is past the end. For example, with 9 rows left and an old lowest offset
				// of 9, offset 8 is selected.
				newRange.target = (QInternalAxisNode<? extends QInternalNode>) projection.getRowAxis().getAxisNodeAtOffset(end < projection.getRowAxis().getLeafItemCount() ? end : end-1);
				newRange._selectNode(newRange.target, false, true, true);
				return newRange;
        	}
        	  	
        	// Picks the sibling after to(), or the one before from() when to() is the last child.
        	// The target moves to that sibling's peer and it is selected before removal, so the
        	// returned range names a node that survives.
        	NodeSelectionRange range = getRangeFor( getTargetStartNode().getCategory() );
        	QParentNode parent = range.anchor().getParent();
            int index = range.to().getChildIndex()+1;
            if ( index >= parent.getChildren().size() )
                index = range.from().getChildIndex()-1;
            QNode child = (QNode) parent.getChildren().get(index);
            newRange.target = (QInternalAxisNode<? extends QInternalNode>) newRange.target.getCategoryPeer((QInternalNode) child);
            newRange._selectNode( newRange.target, false, true, false); 
            // remove after selecting new node
            parent.removeChildNodes(range.from(), range.to() );
            return newRange;
        }
    }
    
    /**
     * Removes a run of siblings by child index. When the run is all of its parent's children, it
     * instead climbs through single-child ancestors and removes the highest one, so no empty
     * parent is left. If the climb reaches the top with no parent, it throws
     * OperationInvalidException.
     */
    private void deleteNodes( QItem from, QItem to)
    {
        int fromIndex = ((QInternalItem) from).getChildIndex();
        int toIndex = ((QInternalItem) to).getChildIndex();
        QParentNode parent = to.getParent();
        if ( fromIndex == 0 && toIndex + 1 == parent.getChildCount() )
        {
            QNode child = parent;
            parent = parent.getParent();
            while ( parent != null && parent.getChildCount() == 1 )
            {
                child = parent;
                parent = child.getParent();
            }
            if ( parent != null )
            {
            	parent.removeChildNode(child);
            }
            else
            {
                throw new OperationInvalidException( "Cannot delete all nodes in " + from.getCategory() ); 
            }
        }
        else
        {
            // The count is inclusive: child indexes 2..4 remove 3 nodes.
            parent.removeChildNodes( fromIndex, toIndex - fromIndex + 1 );
        }
    }
    
    
    //////////////
    // QInternalNodeRange
    //////////////
    

    public List<NodeContext> getNodeContextsFor( QNode node) 
    {
        // Builds one context for each combination of items selected in the other ranged
        // categories. A node whose category has no range gets an empty list. If the recursion adds
        // nothing, a blank context is added instead.
        List<NodeContext> contexts = new ArrayList<NodeContext>();
        NodeContext.Mutable mutable = new NodeContext.Mutable();
        NodeSelectionRange range = getRangeFor( node.getCategory() );
        if ( range != null )
        {
            List<QCategory> categories = new ArrayList<QCategory>( categoryRanges.keySet() );
            fillNodeContextsFor( node, mutable, contexts, categories, 0 );  
            if ( contexts.size() == 0 )
                contexts.add( new NodeContext() );
        }
        return contexts;
    }
    
   
    /**
     * Depth-first over the category list. For each category other than the node's own, every leaf
     * item in its range is set into the shared mutable and the next category is visited. At the
     * end, a copy is stored, because the mutable keeps being overwritten. For example, 2 and 3
     * selected items in two other categories give 6 contexts.
     */
    private void fillNodeContextsFor( QNode node, NodeContext.Mutable mutable, List<NodeContext> contexts, List<QCategory> categories, int nextCategoryIndex )
    {
        if ( nextCategoryIndex == categories.size() ) // done, return new context
        {
            contexts.add( mutable.mutableCopy() );
            return;
        }
        
        QCategory category = categories.get( nextCategoryIndex );
        if ( category != node.getCategory() )
        {
            NodeSelectionRange range = getRangeFor( category );
            
            
            // From the first leaf item under from() to the last leaf item under to(), inclusive,
            // by item index.
            int start = range.from().getFirstItem().getItemIndex();
            int end = range.to().getLastItem().getItemIndex();
            
            for ( int ct = start; ct <= end; ct++ ) // go depth first on this category
            {
            	mutable.setItemForCategory( category.getItemAt( ct ) );
                fillNodeContextsFor( node, mutable, contexts, categories, nextCategoryIndex + 1 );
            }
        }
        else
            fillNodeContextsFor( node, mutable, contexts, categories, nextCategoryIndex + 1 );
    }
    
    /////////
    // IStringyfiable
    /////////
    
    public String stringify(  QInternalMatrix table )
    {
        // Builds a reference of the form start..end, with one name per ranged category joined by
        // ':'. The first selected range found comes first, and the rest follow in matrix category
        // order. For example, x alone selected in A plus p..q in B gives "x:p..x:q". A prefix
        // naming the matrix is added when formatting for another table.
        StringBuffer start = new StringBuffer();
        StringBuffer end = null;

        // will use the selected range first, if there is one.  If there are no
        // selected ranges, then just use the first one we have
        QCategory selected = null;
        boolean found = false;
        // The loop ends at the first selected range in map order. HashMap order is unspecified, so
        // with several selected ranges which one comes first is not fixed.
        for ( Iterator<NodeSelectionRange> iterator = categoryRanges.values().iterator(); iterator.hasNext() && !found; )
        {
            NodeSelectionRange range = iterator.next();
            if ( range.isSelected() )
            {
                selected = range.anchor().getCategory();
                end = addRangeToBuffer( start, end, range );
                found = true;
            }
        }
        
        for ( Iterator<? extends QCategory> iterator = projection.getMatrix().getCategories().iterator(); iterator.hasNext(); )
        {
            QCategory category = iterator.next();

            // skip over the category we already added to the start. 
            // it may already be in the end
            if ( category == selected )
            { 
                continue;
            }

            NodeSelectionRange range = categoryRanges.get( category );
            if ( range != null )
            {
                // From the second name on, separators go into both buffers so they stay in step.
                if ( selected != null ) // already have start, add separators
                {
                    start.append( ':' );
                    if ( end != null )
                        end.append( ':' );
                }
                else
                    selected = category;
                
                end = addRangeToBuffer( start, end, range );
            }
        }
        if ( end != null )
        {
            start.append( ".." );
            start.append( end );
        }
        // When stringifying for another table, the matrix's quoted name and "::" are put in front.
        if ( table != projection.getMatrix() ) // not a local stringify!
        {
            start.insert( 0, "::" );
            start.insert( 0, projection.getMatrix().getQuotedName() );
        }
        return start.toString();
    }
    
    
    /**
     * Adds range to start buffer.  Adds to end buffer and adds range to end
     * buffer if needed. Returns end buffer
     */
    private StringBuffer addRangeToBuffer( StringBuffer start, StringBuffer end, NodeSelectionRange range )
    {
        // The end buffer is created lazily, at the first multi-node range, as a copy of the start
        // text so far. From then on both buffers receive every name. Single-node ranges add the
        // same name to both.
        QNode from = range.from();
        QNode to =  range.to();
        if ( from != to && end == null )
        {
            end = new StringBuffer();
            end.append( start );
        }
        String name = from.getMinimalName( projection.getMatrix(), true );
        start.append( name );
        if ( from != to )
            name = to.getMinimalName( projection.getMatrix(), true );
        if ( end != null )
            end.append( name );
        return end;
    }	
    
    //////////
    // DECISIONS
    //////////
    
    public boolean isCellsOnly() {
        return cellsOnly;
    }
    
    /**
     * Returns the row or column axis of the target's category, or null when there is no target.
     */
    private ProjectionAxis targetAxis() 
	{
		QInternalNode targetStartNode = getTargetStartNode();		
		return targetStartNode != null ? projection.getRowColumnAxis( targetStartNode.getCategory()) : null;
	}	

    ///////////
    // TRAVERSAL
    ///////////
   
    public void traverse( SelectionVisitor visitor)
    {
        _traverse( visitor, false );
    }
    
    public void traverse( SelectionVisitor visitor, XIndexMap iterationOrder )
    {
        _traverse( visitor, iterationOrder, false );
    }
    
    /**
     * Visits in reverse order: sorted offsets from max to min, siblings from last to first,
     * children before their parent, and cells in reverse.
     */
    public void reverseTraverse( SelectionVisitor visitor)
    {
        _traverse( visitor, true );
    }
   
    /**
     * Starts from the matrix's full range and narrows each ranged category's matrix axis to the
     * item indexes from from()'s first item to to()'s last item. Unranged axes keep their full
     * span. Sorted offsets are not applied here.
     */
    @Override
	public XRange.Mutable getRange() 
	{
		QMatrix matrix = projection.getMatrix();
        XRange.Mutable range = matrix.getFullRange();
        Iterator<NodeSelectionRange> iterator = categoryRanges.values().iterator();
        while ( iterator.hasNext() )
        {
            NodeSelectionRange nodeRange = iterator.next();
            QParentNode parent = nodeRange.anchor().getParent();
            // The matrix axis is found through the category of the anchor's parent, which is the
            // range's own category.
            int axis = matrix.getAxisOf(parent.getCategory());
            range.setRange( axis, nodeRange.from().getFirstItem().getItemIndex(), nodeRange.to().getLastItem().getItemIndex());
        }
        return range;
	}

	/**
	 * Fills the context for the row offset and gets its item. firstVisitNode fires once per item,
	 * tracked in the set, and visitNode fires for every offset.
	 */
	private void visitRowIndex(final SelectionVisitor visitor, int offset, final NodeContext.Mutable context, final Set<QItem> set)
	{
		QItem item = projection.getRowAxis().fillContextForOffset( context, offset );
        if ( !set.contains( item ) )
        {
            visitor.firstVisitNode( item );
            set.add( item );
        }
        visitor.visitNode( item, context );		
	}
	
	
    /**
     * On the sorted row axis, it visits the offset span in order or in reverse and stops there.
     * Otherwise it collects ranges and recurses through visitSelectedNodes. An axis with no
     * categories visits nothing.
     */
    protected void _traverseNodesOnAxis( final SelectionVisitor visitor, final boolean reverse, QCategoryAxis targetAxis )
    {
        if ( targetAxis == projection.getRowAxis() && hasSortedSelection() )
        {
            final NodeContext.Mutable context = new NodeContext.Mutable();
            final Set<QItem> set = new HashSet<QItem>();
            if ( reverse )
            {
                int end = getMinSortedIndex();
                for ( int ct = getMaxSortedIndex(); ct >= end; ct-- )
                	visitRowIndex(visitor,ct,context,set);            	
                
                return;
            }
            else
            {
                int end = getMaxSortedIndex();
                for ( int ct = getMinSortedIndex(); ct <= end; ct++ )
                	visitRowIndex(visitor,ct,context,set);             	
                
                return;
            }
        }
        else if ( targetAxis.getCategories().size() == 0 )
        {
            return;
        }

        // The key holds the current item of each outer range during the recursion.
        NodeContext.Mutable key = new NodeContext.Mutable(categoryRanges.size());
        ArrayList<NodeSelectionRange>  rangeList = new ArrayList<NodeSelectionRange >(categoryRanges.size());

        if ( targetAxis != projection.getPageAxis() ) // add page ranges first
        {
            Iterator<? extends QCategory> iterator = projection.getPageAxis().getCategories().iterator();
            while ( iterator.hasNext() )
            {
                NodeSelectionRange range = getRangeFor(iterator.next());
                if ( range != null )
                {
                    // Page ranges are cloned before their flag is cleared, so the stored range
                    // keeps its own selected state.
                    range = range.clone();
                    range._selected = false; // page ranges only constrain
                    rangeList.add( range );
                }
            }
        }
        
        // The axis's own ranges follow the page ranges, in the axis's category order, so outer
        // categories come first in the recursion.
        Iterator<? extends QCategory> iterator = targetAxis.getCategories().iterator();
        while ( iterator.hasNext() )
        {
            NodeSelectionRange range = getRangeFor(iterator.next());
            if ( range != null )
                rangeList.add( range );
        }

        if ( rangeList.size() > 0 )
        { 
            visitSelectedNodes( rangeList, 0, key, visitor, true, reverse );
        }   
        
    }
    

    protected void _traverse( SelectionVisitor visitor, boolean reverse )
    {
        _traverse( visitor, null, reverse);
    }
    
    /**
     * Brackets the visit with beginVisiting and endVisiting. Node traversal covers page, column
     * and row axes unless the selection is cells-only. Cells are visited over getRange unless it
     * is nodes-only or the visitor declines cells; iterationOrder may be null.
     */
    protected void _traverse( SelectionVisitor visitor, XIndexMap iterationOrder, boolean reverse)
    {
        QMatrix table = projection.getMatrix();
   
        visitor.beginVisiting();
        if ( !isCellsOnly() )
        {
        	_traverseNodesOnAxis( visitor, reverse, projection.getPageAxis() );
        	_traverseNodesOnAxis( visitor, reverse, projection.getColumnAxis());
        	_traverseNodesOnAxis( visitor, reverse, projection.getRowAxis() );
        }

        if ( !isNodesOnly() )
        {
            if ( visitor.visitCells() )
            {
                // One scratch cell is created and passed to getCell for every location.
                QInternalCell scratchCell = QInternalCell.cFactory.create();
                for ( XCoordinate location : getRange().iterator( iterationOrder, reverse ) )
                {
                    visitor.visitCell( location, ((QInternalMatrix) table).getCell( location, scratchCell ) );
                }
            }
        }
        
        visitor.endVisiting();
    }
    
    /**
     * Recurses over the range list by position. An outer range spanning all of its category's
     * items adds no key; otherwise each of its leaf items is set into the key before the next
     * level, and removed afterwards. Once inner levels are done, a selected range visits its
     * sibling nodes with the current key. first stays true only along the first item of every
     * outer range.
     */
    protected void visitSelectedNodes( List<NodeSelectionRange> list, int offset, NodeContext.Mutable key, SelectionVisitor visitor, boolean first, boolean reverse )
    {
    	NodeSelectionRange range = list.get(offset);
        QCategory category = range.from().getCategory();
        
        if ( offset < list.size() - 1 )
        {
        	// Item bounds come from item counts. For example, 4 items before from(), 6 before to()
        	// and 2 under to() give start 4 and end 8, so items 4..7.
        	int end = range.to().getItemCountBefore() + range.to().getItemCount();
        	int start = range.from().getItemCountBefore();
        	
            if ( start <= 0 && end >= category.getItemCount() )
                visitSelectedNodes( list, offset + 1, key, visitor, first, reverse );
            else 
            {
                if ( reverse )
                {
                    for ( int ct = ( end - 1 ); ct >= start; ct-- )
                    {
                    	QItem item = category.getItemAt( ct );
                        key.setItemForCategory( item  );
                        visitSelectedNodes( list, offset + 1, key, visitor, first && ( ct == start ), reverse );
                    }
                }
                else
                {
                    for ( int ct = start; ct < end; ct++ )
                    {
                    	QItem item = category.getItemAt( ct );   
                        key.setItemForCategory( item );
                        visitSelectedNodes( list, offset + 1, key, visitor, first && ( ct == start ), reverse );
                    }
                }
                key.removeItemForCategory( category );
            }
        }
    	
        if ( range.isSelected() )
        {
            // Nodes are read from the first node's parent by child index, from from() to to()
            // inclusive.
            QNode parent = range.from().getParent();
            int end = range.to().getChildIndex() + 1;
			if ( reverse )
			{
				for ( int ct = end - 1; ct >= range.from().getChildIndex(); ct-- )
				{
					QNode node = (QNode) parent.getChildren().get( ct );
					visitSelectedNodeAndChildren( node, key, visitor, first, reverse );  
				}
				return;
			} 
			else
			{
				for ( int ct = range.from().getChildIndex(); ct < end; ct++ )
				{
					QNode node = (QNode) parent.getChildren().get( ct );
					visitSelectedNodeAndChildren( node, key, visitor, first, reverse );
				}
				return;
			}
        }
   }
    
    /**
     * Forward traversal is pre-order: the node comes before its children. Reverse traversal is
     * post-order: children in reverse, then the node. Children are visited only when the visitor
     * asks for them and descendants are included.
     */
    private void visitSelectedNodeAndChildren( QNode node, NodeContext.Mutable key, SelectionVisitor visitor, boolean first, boolean reverse )
    {
        if ( node.getChildren() != null && reverse && visitor.visitDirectChildren() && includesDescendants )
        {
            ArrayList<QNode> children = new ArrayList<QNode>( node.getChildren() );
            Collections.reverse( children );
            for ( QNode child : children )
            {
                visitSelectedNodeAndChildren( child, key, visitor, first, reverse );
            }
        }
        if ( first )
        {
            visitor.firstVisitNode( node );
        }
        visitor.visitNode( node, key );
        if ( node.getChildren() != null && !reverse && visitor.visitDirectChildren() && includesDescendants )
        {
            List<? extends QNode> children = (List<? extends QNode>) node.getChildren();
            for ( QNode child : children )
            {
                visitSelectedNodeAndChildren( child, key, visitor, first, reverse );
            }
        }
    }
   
    ///////////
    // QITEMNODE
    ///////////
    
    public boolean isSelectionDescendent( QAxisNode<? extends QNode> axisNode ) 
	{
        // Walks up through axis parents. It is true at the first ancestor the selection contains,
        // and false at the first ancestor whose category has a range that does not contain it.
        if ( axisNode == null )
            return false;

        for ( QAxisNode<? extends QNode> ancestor = axisNode; ancestor != null; ancestor = (QAxisNode<? extends QNode>) ancestor.getParent() )
        {
            if ( containsNode( ancestor) )
                return true;
            QCategory ancestorCategory = ancestor.getNode().getCategory();
            if ( getRangeFor(ancestorCategory) != null )
                return false;
        }
        return false;
    }
    
    /**
     * Outside sorted rows, every node in the axis node's stack whose category has a range must be
     * an ancestor of that range's anchor. On the row axis with a sorted anchor, the offset must
     * lie in the span; unlike hasSortedSelection, the Sort mode is not rechecked here.
     */
    public boolean isSelectionAncestor( QAxisNode<? extends QNode> axisNode )
    {
        if(axisNode == null)
        	return false;    
        
        
        boolean sortedRows = (sortedSelectionAnchor != -1 && projection.getAxisOf( axisNode.getNode() ) == projection.getRowAxis());	
        
        if(!sortedRows)
        {
        	for ( QNode node : (List<QNode>)axisNode.getNodes(false) )
        	{
	            NodeSelectionRange r = categoryRanges.get(node.getCategory());
	            if( r != null && !isAncestor(node, r))
	            	return false;
        	}
        	
        	return true;
        }   
        
        else
        {
        	int offset = projection.getRowAxis().offsetForLeafNodeStack(axisNode);
            if(offset < getMinSortedIndex() || offset > getMaxSortedIndex())
            	return false;
            
            return true;
        }
    }
    
    /**
     * Walks from the anchor's parent up to the category, which is its own category. Range nodes
     * themselves are not ancestors, and a range directly under its category has none.
     */
    private boolean isAncestor(QNode node, NodeSelectionRange r)
    {
    	QInternalNode anchor = r.anchor().getParent();
        while(anchor != anchor.getCategory())
        {
        	if(anchor == node)
        		return true;
        	
        	anchor = anchor.getParent();
        }
    	
    	return false;
    }
 
    ///////////
    // DEFAULT
    ///////////
    
    @Override    
    public NodeSelection clone()
    {
        // The range map is rebuilt with cloned ranges, which still share their nodes. All other
        // fields, the target included, come from the superclass clone unchanged.
        NodeSelection clone = (NodeSelection) super.clone();
        clone.categoryRanges = new HashMap<QCategory, NodeSelectionRange>();
        QCategory key;
        for ( Iterator<QCategory> iterator = categoryRanges.keySet().iterator();iterator.hasNext(); )
        {
        	key = iterator.next();
            clone.categoryRanges.put( key, categoryRanges.get(key).clone() );
        }
        return clone;
    }
    
    /**
     * True when the target's axis is the column axis; false with no target.
     */
    public boolean isColumnSelection()
    {
        if ( projection.getColumnAxis() == targetAxis() )
            return true;
        else
            return false;
    }  

    
    /**
     * Throws when no item can be created. One item is created per value and named from its string
     * form. Each call computes the same insertion point, one past this selection's target start
     * node, because that node does not move. The clone then selects from the first created item to
     * the last, with its target moved to the first one.
     */
    @Override
	public QInternalProjectionNodeRange createItems(Iterator<QValue> iterator) 
	{
		QNode firstChild = null;
    	QInternalNode lastChild = null;
    	
    	NodeSelection ret = clone();
    	if ( !canCreateItem())
    		throw new RuntimeException( Messages.getString("NodeSelection13") );
        while ( iterator.hasNext() )
        {
        	lastChild = (QInternalNode) createItem( false, 1).get( 0 );
            if ( firstChild == null )
                firstChild = lastChild; // save first child to return selection
            lastChild.forceName( iterator.next().getStringRepresentation() );
        }
        
        if ( firstChild != null )
        {
        	ret.target = (QInternalAxisNode<? extends QInternalNode>) ret.target.getCategoryPeer((QInternalNode)firstChild);
        	ret._selectNode(firstChild, false, true);
            ret._selectNode(lastChild, true, true);
           
            return ret;
        }
        else
            return this;
	}

	/**
	 * A row or column offset overlaps when its axis node is an ancestor or a descendant of the
	 * selection; an offset with no axis node does not.
	 */
	private boolean containsCellsWithin(AxisNode<? extends QNode> axisNode)
	{
		if(axisNode == null)
			return false;
		
		if(!isSelectionAncestor(axisNode) && !isSelectionDescendent(axisNode))
			return false;
		
		return true;
	}
	
    @Override
	public boolean overlapsColumn(int column) 
	{
		return containsCellsWithin(projection.getColumnAxis().getAxisNodeAtOffset( column ));
	}

    @Override
	public boolean overlapsRow(int row) 
	{
		return containsCellsWithin(projection.getRowAxis().getAxisNodeAtOffset( row ));
	}
    
	/**
	 * Needs valid ranges and a single one-node range whose anchor is a parent node that allows a
	 * summary item.
	 */
	public boolean canInsertSummaryItem()
    {
        if ( getIsValid())
        {
            if ( isSingleCategorySelection() )
            {
                NodeSelectionRange range = categorySelection();
                if ( range.size() == 1 )
                {
                    if ( range.anchor() instanceof QInternalParentNode && ( (QInternalParentNode) range.anchor()).canCreateSummaryItem() )
                        return true;
                    else
                        return false;
                }
            }
        }
        
        return false;
    }

    /**
     * Creates the summary item on the single range's anchor under ExpandAbove. With no single
     * range, categorySelection is null, so canInsertSummaryItem should be checked first.
     */
    public QItem insertSummaryItem( final SummaryType type )
	{
	    
		QItem item =  RangeExpansionPolicy.performWithExpansionPolicy( RangeExpansionPolicy.ExpandAbove,
	            new IOperation<QItem>()
	            {
	                public QItem perform()
	                {
	                    NodeSelectionRange range = categorySelection();
	                    return ((QInternalParentNode) range.anchor()).createSummaryItem( type );
	                }


	            } );
		
		return item;
		
	}

	//////
	// QProjectionNodeRange
	/////
	
    public boolean isNodesOnly()
    {
        return nodesOnly;
    }

    /**
     * Returns a clone with nodes-only scope and cellsOnly cleared.
     */
    public NodeSelection createViaSettingNodesOnly()
	{
    	NodeSelection ret = clone();
        ret.nodesOnly = true;
        ret.cellsOnly = false;
        return ret;
	}

    public NodeSelection createViaSettingCellsOnly( boolean flag )
	{
    	NodeSelection ret = clone();
        ret.nodesOnly = false;
		ret.cellsOnly = flag;
		return ret;
	}

    /**
     * Changing the flag also switches the clone to nodes-only scope. Asking for the current value
     * returns this.
     */
    public NodeSelection createViaSettingIncludesDescendants( boolean flag )
    {
        if ( flag != includesDescendants )
        {
        	NodeSelection ret = clone();
            ret.includesDescendants = flag;
            ret.cellsOnly = false;
            ret.nodesOnly = true;
            return ret;
        }
        else
            return this;
    }

    //////////
    // QHasOrderedItems
    //////////
   
    private boolean isAllowedMove()
    {
        // Needs one category and the target start node's parent allowing that node to move.
        QNode node = getTargetStartNode();
        return isSingleCategorySelection() && node.getParent().canMoveNode( node );
    }
    
	/**
	 * Possible when to() is not its parent's last child.
	 */
	public boolean canMoveDown()
    {
    	if ( getIsValid() && isAllowedMove() )
        {
    		NodeSelectionRange range = categorySelection();
    		if ( range.to().getChildIndex() < range.to().getParent().getChildCount() - 1 )
    			return true;
    		else
    			return false;
        }
        else
            return false;
    }
    

	public boolean canMoveUp()
    {
    	if ( getIsValid() && isAllowedMove() )
        {
    		NodeSelectionRange range = categorySelection();
    		if ( range.from().getChildIndex() > 0 )
    			return true;
    		else
    			return false;
        }
        else
            return false;
    }
    

	/**
	 * Moves the sibling just after the range to from()'s index instead of moving the range nodes,
	 * so anchor and end still name the same nodes.
	 */
	public void doMoveDown()
    {
        if ( canMoveDown() )
        {
        	NodeSelectionRange range = categorySelection();
        	QNode nodeToMove = range.to().getParent().getChildAt( range.to().getChildIndex() + 1 );
            int newIndex = range.from().getChildIndex();
            range.to().getParent().moveNode( nodeToMove, newIndex );
        }
    }

    /**
     * Moves the sibling just before the range to to()'s index. The range nodes themselves are not
     * moved.
     */
    public void doMoveUp()
    {
        if ( canMoveUp() )
        {
        	NodeSelectionRange range = categorySelection();
        	QNode nodeToMove = range.from().getParent().getChildAt( range.from().getChildIndex() - 1 );
            int newIndex = range.to().getChildIndex();
            range.to().getParent().moveNode( nodeToMove, newIndex );
        }
    }
    
	////////
	// QHasSortableItems
	/////////


	public boolean canSortByName() 
	{
        // Needs canCreateItem, which brings a single category, more than one node, and the parent
        // allowing both index ranges passed below to be removed.
        boolean canSortByName = false;
		if(canCreateItem())
		{
            NodeSelectionRange range = categorySelection();
			if ( range.size() > 1 && range.parent().canRemoveChildNodes(1, range.size()-1) &&
                    range.parent().canRemoveChildNodes(0, range.size()-1) )
			{
				canSortByName = true;
			}
		}
		return canSortByName;
	}

	public void doSortByName(boolean ascending)
	{
        // Only runs when sorting is allowed and the projection has a model. The work happens
        // inside a compound audit record with calculation stopped, and both are restored in
        // finally.
        IProgressManager manager = ThreadProgressManager.getCurrent();
        if(canSortByName() && getProjection().getModel() != null )
        {
            CompoundAuditRecord record = CompoundAuditRecord.beginCompoundRecord(Messages.getString("NodeSelection14"));
            getProjection().getModel().stopCalculation();
            try
            {
                manager.update(Messages.getString("NodeSelection15"));
                manager.update(0.0);
                NodeSelectionRange range = categorySelection();
				QParentNode parent = range.parent();
                QNode[] nodes = range.getNodes();

                // Sorts the range's nodes by lowercase name using NodeComparator.
                Arrays.sort( nodes, new NodeComparator(ascending ) );
                
                int start2 = range.from().getChildIndex();
                applySortChanges( parent, start2, nodes,manager) ;

                // Anchor and end are reset to the first and last sorted nodes, so the range spans
                // the same child slots after the reorder.
                range._anchor = (QInternalNode) nodes[0];
                range._end = (QInternalNode) nodes[nodes.length-1];          
            } 
            finally
            {
            	getProjection().getModel().startCalculation();
            	record.endRecord();
            }
        }
	}

    /**
     * Puts nodes[ct] at child index start2 + ct, skipping nodes already in place, and returns
     * whether any move happened. Progress starts at about 10%: with 20 children, total is 22.0 and
     * done starts at 2, then rises by one per range node.
     */
    private boolean applySortChanges( QParentNode parent, int start2, QNode[] nodes,IProgressManager manager)
    {
        boolean changed = false;
        double total = parent.getChildCount()*1.1;
        int done = (int) total-parent.getChildCount();
        manager.update(done/total);
        manager.update(Messages.getString("NodeSelection16"));
        for ( int ct = 0; ct < nodes.length; ct++ )
        {
            int index = start2 + ct;
            if ( parent.getChildAt(index) != nodes[ct] )
            {
                changed = true;
                ((QInternalParentNode)parent).moveNode( nodes[ct], index );
            }
            done++;
            manager.update(done/total);
        }
        return changed;
    }
    
    /**
     * A run of siblings under one parent. The anchor stays where the selection began, the end
     * moves when extending, and the flag is false when the range only constrains. from() and to()
     * order anchor and end by child index. Traversal and sorting write the public fields directly.
     */
    public static class NodeSelectionRange implements Cloneable, QNodeSelectionRange, IXMLable
    {
        public QInternalNode _anchor; 
        public QInternalNode _end; 
        public boolean _selected;

        /**
         * Used when restoring from XML, where setXMLTagValue fills the fields.
         */
        public NodeSelectionRange()
        {            
        }
        
        public NodeSelectionRange( QNode anchor, QNode end, boolean selected )
        {
            this._anchor = (QInternalNode) anchor;
            this._end = (QInternalNode) end;
            this._selected = selected;
        }
        
		/**
		 * Shallow: the clone shares anchor and end nodes. The class is Cloneable, so the wrapped
		 * exception does not arise in practice.
		 */
		@Override
		public NodeSelectionRange clone()
        {            
            try
            {
				return (NodeSelectionRange) super.clone();
			}
            catch (CloneNotSupportedException e)
            {
				throw new RuntimeException(e);
			}
        }
        
        /**
         * A peer under the anchor's parent extends the range and keeps the anchor. Any other peer
         * starts a new range anchored at itself.
         */
        public NodeSelectionRange createViaSelection( QNode peer, boolean selected )
        {
            QNode anchor = peer.getParent() == anchor().getParent() ? _anchor : peer;
            return new NodeSelectionRange( anchor, peer, selected );
        }

        public QParentNode parent()
        {
            return anchor().getParent();
        }

        /**
         * Inclusive count: child indexes 2 to 5 give 4.
         */
        public int size()
        {
            return to().getChildIndex() - (from().getChildIndex()) + 1;
        }

        public QInternalNode anchor()
        {
            return _anchor;
        }

        public QInternalNode end()
        {
            return _end;
        }

        /**
         * With equal indexes, end is returned, which is the anchor itself when both name the same
         * node.
         */
        public QInternalNode from()
        {
            if ( anchor().getChildIndex() < end().getChildIndex() )
                return anchor();
            else
                return end();
        }

        public QInternalNode to()
        {
            if ( anchor().getChildIndex() < end().getChildIndex() )
                return end();
            else
                return anchor();
        }

        /**
         * Climbs from the node to the ancestor whose parent is the anchor's parent, so descendants
         * of range nodes count as contained. Then it checks that ancestor's child index against
         * the anchor and end indexes, inclusive. Nodes outside that parent's subtree are not
         * contained.
         */
        boolean containsNode( QNode node )
        {
                while ( node.getParent() != null && node.getParent() != anchor().getParent() )
                {
                    node = node.getParent();
                }

                if ( node.getParent() == anchor().getParent() )
                {
                    int nodeIdx = node.getChildIndex();
                    int fromIndex = anchor().getChildIndex();
                    int toIndex = end().getChildIndex();
                    
                    if(toIndex < fromIndex) { 
                    	// swap so that fromIndex <= toIndex
                    	int tmp = toIndex;
                    	toIndex = fromIndex;
                    	fromIndex = tmp;
                    }
                    
                    if ( fromIndex <= nodeIdx && nodeIdx <= toIndex )
                        return true;
                    else
                        return false;
                }
                else
                    return false;
        }

        /**
         * The deepest child depth among the range nodes, plus the anchor's level.
         */
        public int depth()
        {
            int maxChildDepth = 0;
            int end = to().getChildIndex();
            for ( int ct = from().getChildIndex(); ct <= end; ct++ )
            {
                int temp = ((QInternalNode) anchor().getParent().getChildren().get( ct ) ).getDepth(); 
                if ( temp > maxChildDepth )
                    maxChildDepth = temp;
            }
            return maxChildDepth + anchor().getLevel();
        }
        
        /**
         * Sums the item counts of each node in the range.
         */
        public int itemCount()
        {
        	int itemCount = 0;
            int end = to().getChildIndex();
        	for ( int ct = from().getChildIndex(); ct <= end; ct++ )
            {
                itemCount += ((QInternalNode) anchor().getParent().getChildren().get( ct ) ).getItemCount();
            }
        	return itemCount;
        }

        /**
         * True when any range node is the node itself or one of its ancestors.
         */
        public boolean containsOrContainsAncestorOf( QNode node )
        {   
        	final QInternalNode iNode = (QInternalNode) node;
        
            int end = to().getChildIndex();
            for ( int ct = from().getChildIndex(); ct <= end; ct++ )
            {
            	if(((QInternalNode) anchor().getParent().getChildren().get( ct ) ).isAncestorOfOrEqualTo(iNode))
                    return true;
            }
            return false;
        }
        
        /**
         * Nodes in child order starting at from(), with size() entries.
         */
        public QNode[] getNodes()
        {
            QParentNode parent = parent();
            int length = size();
            QNode[] nodes = new QNode[length];
            int start = from().getChildIndex();
            for ( int ct = 0; ct < length; ct++ )
            {
                nodes[ct] = parent.getChildAt( start+ct );
            }
            return nodes;
        }

        public boolean isSelected()
        {
            return _selected;
        }
        
        /**
         * Compares anchor and end by identity together with the flag, so the same nodes with
         * anchor and end swapped are not equal.
         */
        @Override
        public boolean equals( Object object)
        {
            if ( object instanceof NodeSelectionRange )
            {
                NodeSelectionRange other = (NodeSelectionRange) object;
                if ( _anchor == other._anchor && _end == other._end && _selected == other._selected )
                    return true;
                else
                    return false;
            }
            else
                return false;
        }
        
        @Override
        public int hashCode()
        {
            // XOR does not depend on order, so ranges with anchor and end swapped hash alike;
            // equals still tells them apart.
            return _anchor.hashCode() ^ _end.hashCode() ^ ( _selected ? 0 : 1 );
        }
        
        @Override
        public String toString()
        {
            return Printf.format( "NodeSelectionRange[{0}..{1}]", new Object[] { _anchor, _end } );
        }

        public List<XMLTag> getXMLTags()
        {
            List<XMLTag> tags = CollectionUtilities.createArrayList();
            tags.add(cAnchorTag);
            tags.add(cEndTag);
            tags.add(cSelectedTag);
            return tags;
        }

        /**
         * Unknown tags throw InvalidTagException.
         */
        public Object getXMLTagValue( XMLTag tag )
        {
            if(tag == cAnchorTag)
                return _anchor;

            else if (tag == cEndTag)
            	return _end;

            else if(tag == cSelectedTag)
                return _selected;

            else
            	throw new InvalidTagException(this,tag);
        }

        public void setXMLTagValue( XMLTag tag, Object value )
        {
            if(tag == cAnchorTag)
                _anchor = (QInternalNode) value;
            else if (tag == cEndTag)
            	_end = (QInternalNode) value;
            else if(tag == cSelectedTag)
                _selected = (Boolean) value;
            else
            	throw new InvalidTagException(this,tag);
        }
    }

    /**
     * Reads the property from every node the traversal visits. When two nodes disagree, it throws
     * MultipleValueException carrying the first value read.
     */
    public <T> T getProperty( XAnonymousProperty<T> key ) throws MultipleValueException
    {
        final PropertyStoreVisitor<T> visitor = new PropertyStoreVisitor<T>( key, null, false );
		traverse(visitor);
        if ( visitor.multiple )
            throw new MultipleValueException(visitor.getValue());
        return visitor.getValue();
    }

    /**
     * Writes the value to each visited node, then sends one change notice.
     */
    protected <T> void _setProperty( XAnonymousProperty<T> key, T value )
    {
        traverse( new PropertyStoreVisitor<T>( key, value, true ) );
        notifyChanged();
    }

    /**
     * Adds the listener to every visited node. removePropertyListener reaches the same nodes only
     * if the selection has not changed in between.
     */
    protected void addPropertyListener( final PropertyListenerWrapper listener )
    {
        traverse( new SelectionVisitor()
        {
            @Override
            public void visitNode( QNode node, NodeContext key )
            {
                 node.addListener( listener );
            }
        } );

    }

    protected void removePropertyListener( final PropertyListenerWrapper listener)
    {
        traverse( new SelectionVisitor()
        {
            @Override
            public void visitNode( QNode node, NodeContext key )
            {
                node.removeListener( listener );
            }

        } );
    }

    /**
     * Writes in set mode. In get mode it keeps the first value and sets multiple at the first
     * differing value, after which later nodes are not read.
     */
    private class PropertyStoreVisitor<T> extends SelectionVisitor
    {
        T value;
        XAnonymousProperty<T> key;
        boolean isSetting;
        boolean first;
        boolean multiple = false;
        
        public PropertyStoreVisitor( XAnonymousProperty<T> key, T value, boolean isSetting )
        {
            this.key = key;
            this.value = value;
            this.isSetting = isSetting;
            this.first = true;
        }

        @Override
        public void visitNode( QNode node, NodeContext contextKey )
        {
            if ( isSetting )
            {
                node.set( key, value );
            }
            else if ( first )
            {
            	value = node.get(key);
                first = false;
            }
            else if ( !multiple )
            {
            	T val=node.get(key);
            	// null matches only null. For example, values 3, 3, 5 set multiple and leave value
            	// at 3.
            	if ( ( val == null && value != null ) || ( val != null && !val.equals( value ) ) )
                {
            		multiple = true;
                }
            	else
            		value = val;
            }
        }
        
        public T getValue()
        {
            return value;
        }
    }
    
    @Override
    public boolean canSetProperties()
    {
        // Properties cannot be set on cells-only selections.
        return !isCellsOnly();
    }
    
	public int getCellCount() {
		// The volume of getRange, narrowed to int.
		return (int) getRange().getVolume();
	}

    @Override
    public boolean canCreateCompleteRange()
    {
        return true;
    }

    /**
     * Starts from a blank clone. On a sorted row axis the span becomes 0 to the last leaf row;
     * otherwise every row category is constrained to all of its children. Column and page
     * categories are constrained to all their children either way.
     */
    public NodeSelection createCompleteRange()
    {
        NodeSelection ret = createBlankRange();
        if ( projection.getRowAxis().getMode() == QRowAxis.Mode.Sort )
        {
            ret.sortedSelectionAnchor = 0;
            ret.sortedSelectionEnd = projection.getRowAxis().getLeafItemCount()-1;
        }
        else
            ret._selectAllOnCategories( (List<? extends QCategory>) projection.getRowAxis().getCategories() );
        ret._selectAllOnCategories( (List<? extends QCategory>) projection.getColumnAxis().getCategories() );
        ret._selectAllOnCategories( (List<? extends QCategory>) projection.getPageAxis().getCategories() );
        return ret;
    }

    private void _selectAllOnCategories( List<? extends QCategory> categories )
    {
        for ( Iterator<? extends QCategory> iterator = categories.iterator(); iterator.hasNext(); )
        {
            QCategory category = iterator.next();
            constrainSelection( category.getFirstChild(), category.getLastChild(), true );
        }
    }

    @Override
	protected boolean isSelectingAllCells()
    {
        // Nodes-only selections select no cells. A sorted span must cover every leaf row, and
        // every ranged category must cover all of its items.
        if ( isNodesOnly() )
            return false;
        if ( hasSortedSelection() )
        {
        	if ( getMinSortedIndex() != 0 ||
                 getMaxSortedIndex() != projection.getRowAxis().getLeafItemCount()-1 )
                return false;
        }
        for ( Iterator<QCategory> categories = categoryRanges.keySet().iterator(); categories.hasNext(); )
        {
            QCategory category = categories.next();
            NodeSelectionRange range = categoryRanges.get(category);
            if ( range.itemCount() != category.getItemCount() )
                return false;
        }
        return true;
    }
	
    @Override
    public List<XRange> getContiguousCoordinateRanges()
    {
        // Nodes-only selections leave this to the superclass.
        if ( nodesOnly ) // no cells
            return super.getContiguousCoordinateRanges();
        List<XRange> list = CollectionUtilities.createArrayList(1);
        XRange range = getRange();
        // With sorted rows, it produces one range per sorted row: a copy of getRange whose row
        // part is filled for that offset, because sorted rows need not be adjacent in matrix
        // order.
        if ( hasSortedSelection() )
        {
            int end = getMaxSortedIndex();
            for ( int ct = getMinSortedIndex(); ct <= end; ct++ )
            {
                XRange.Mutable newRange = range.mutableCopy();
                projection.getRowAxis().fillRangeForOffset(newRange, ct, ct);
                list.add(newRange);
            }
        }
        else
            list.add( range );
        return list;
    }

	//////////
	// MENU
	/////////

	public boolean canInsertGroup() 
	{
		// Refused on the sorted row axis. Otherwise it needs valid ranges, one category, and the
		// parent allowing size() children from from()'s index to be grouped.
		if(getIsValid() && isSingleCategorySelection())
        {
            NodeSelectionRange range = categorySelection();
            if(projection.getAxisOf(range.anchor().getCategory()) == projection.getRowAxis() && projection.getRowAxis().getMode() == QRowAxis.Mode.Sort)
            	return false;
            return range.parent().canGroupChildNodes( range.from().getChildIndex(), range.size() );
        }
		else
			return false;
	}
	
	public boolean canRemoveGroup() 
	{
        // categorySelection is null unless exactly one range exists, which rules out removal.
        NodeSelectionRange range = categorySelection();
        
        if( range == null || (projection.getAxisOf(range.anchor().getCategory()) == projection.getRowAxis() && projection.getRowAxis().getMode() == QRowAxis.Mode.Sort))
        	return false;
        
        else if ( range.size() == 1 && range.anchor() instanceof QGroup && range.anchor().getParent().canUngroupChildNodes( (QGroup) range.anchor() ) )
            return true;
        else
            return false;
	}

	/**
	 * Groups the range's nodes, then selects the new group in a clone and moves that clone's
	 * target to the group's peer. Throws OperationFailedException when grouping is not allowed.
	 */
	public NodeSelection doInsertGroup() 
	{
        if ( canInsertGroup() )
        {
        	NodeSelectionRange range = categorySelection();
            QNode group = range.parent().groupChildNodes( range.from().getChildIndex(), range.size() );
            NodeSelection newRange = clone();
        	newRange._selectNode( group, false, true );
            newRange.target = newRange.target.getCategoryPeer((QInternalNode) group);
            
            return newRange;
        }
        else
            throw new OperationFailedException(Messages.getString("NodeSelection17"));
	}

	/**
	 * The clone selects the group's first through last child and takes the first child as target
	 * before the group is dissolved, while the children are still reachable through it. Throws
	 * OperationFailedException when not allowed.
	 */
	public NodeSelection doRemoveGroup() 
	{
        if ( canRemoveGroup() )
        {
            NodeSelectionRange range = categorySelection();
            QGroup group = (QGroup) range.anchor();
            QNode firstChild = (QNode) group.getChildren().get(0);
        	NodeSelection newRange = clone();
        	newRange._selectNode( firstChild, false, true );
        	newRange._selectNode( (QNode) group.getChildren().get(group.getChildren().size() - 1), true, true );
            newRange.target = newRange.target.getCategoryPeer((QInternalNode) firstChild);
        	group.getParent().ungroupChildNodes( group );
            return newRange;
        }
        else
            throw new OperationFailedException(Messages.getString("NodeSelection_RemoveGroupFailed"));
	}

    /**
     * Needs validity, a single axis and collapse permission. A collapse state that differs across
     * nodes raises MultipleValueException, and that case counts as collapsible.
     */
    public boolean canCollapse()
    {
        if ( getIsValid() && assertCollapseExpandInvariants() == null  && cCanCollapse.checkPermission(this, null) )
        {
            try
            {
                return !isCollapsed();
            }
            catch (MultipleValueException e)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Same checks as canCollapse; a mixed collapse state also counts as expandable.
     */
    public boolean canExpand()
    {
        if ( getIsValid() && assertCollapseExpandInvariants() == null && cCanExpand.checkPermission(this, null) )
        {
            try
            {
                return isCollapsed();
            }
            catch (MultipleValueException e)
            {
                return true;
            }
        }
        return false;
        
    }
    
    /**
     * Returns null when the selection lies on one axis, and an error message otherwise.
     */
    protected String assertCollapseExpandInvariants()
    {
        if ( !isSingleAxisSelection() )
            return Messages.getString("NodeSelection18"); 
        return null;
    }

    public boolean canCollapseAllOther()
    {
        if ( getIsValid() && cCanCollapse.checkPermission(this, null) )
            return true;
        return false;
    }
    
    /**
     * Copying needs descendants included, unless the selection is cells-only, as well as the
     * superclass's check.
     */
    public boolean canCopy()
    {
        if ( ( !includesDescendants && !cellsOnly ) || !super.canCopy() )
            return false;
        
        return true;
    }

	@SuppressWarnings("deprecation")
	public void collapseAllOther()
    {
        // Throws when collapse permission is missing.
        cCanCollapse.assertPermission(this,null);
        // For a page-axis target, every other item of the target's category is collapsed in each
        // context built from the selection. On other axes the projection collapses non-selected
        // items, limited to the target axis only when the selection is on one axis.
        if ( projection.getAxisOf(getTargetStartNode()) == projection.getPageAxis() ) 
        {
            QCategory category = getTargetStartNode().getCategory();
            List<NodeContext> contexts = getNodeContextsFor( getTargetStartNode() );
            for ( QItemContext context : contexts )
            {
                for ( int ct = 0; ct < category.getItemCount(); ct++ )
                {
                    QItem item = category.getItemAt( ct );
                    if ( item != getTargetStartNode() )
                    {
                        projection.getNodeFormat( item, context ).setCollapsed( true );
                    }
                }
            }
        }
        else
        {
            ProjectionAxis axis = null;
    		if(isSingleAxisSelection()) 
    			axis = targetAxis(); 

        	projection.collapseNonSelectedItems( this, true, axis );
        }     
        
        notifyChanged();
    }
	
	@SuppressWarnings("deprecation")
	public void collapse()
	{
        // Throws on missing permission or a selection across several axes. A page-axis target is
        // collapsed in each of its contexts; other axes traverse with CollapseVisitor on the
        // target axis.
        cCanCollapse.assertPermission(this,null);

        String invariant = assertCollapseExpandInvariants();
        if ( invariant != null )
            throw new OperationInvalidException( invariant );
        if ( projection.getAxisOf(getTargetStartNode()) == projection.getPageAxis() ) 
        {
            List<NodeContext> contexts = getNodeContextsFor( getTargetStartNode() );
            for ( QItemContext context : contexts )
            {
                projection.getNodeFormat( getTargetStartNode(), context ).setCollapsed( true );
                notifyChanged();
            }
        }
        else
        {
            traverse( new CollapseVisitor(targetAxis(), true) );
            notifyChanged();

        }
	}
	
	@SuppressWarnings("deprecation")
	public void expand()
	{
        // Mirrors collapse with the collapsed state set to false.
        cCanExpand.assertPermission(this,null);
        
        String invariant = assertCollapseExpandInvariants();
        if ( invariant != null )
            throw new OperationInvalidException( invariant );
        if ( projection.getAxisOf(getTargetStartNode()) == projection.getPageAxis() ) 
        {
            List<NodeContext> contexts = getNodeContextsFor( getTargetStartNode() );
            for ( QItemContext context : contexts )
            {
                projection.getNodeFormat( getTargetStartNode(), context ).setCollapsed( false );
	            notifyChanged();
            }
        }
        else
        {
	        traverse( new CollapseVisitor(targetAxis(), false) );
	        notifyChanged();
        }
	}
	
	/** 
	 * Collapses or expands each visited node on the axis, collecting the
	 * affected offset ranges. Children are not visited.
	 */
	private static class CollapseVisitor extends SelectionVisitor
	{
	    /**
	     * Offset ranges filled in by the projection during begin, each node, and end of the
	     * operation.
	     */
	    List<OffsetRange> ranges = CollectionUtilities.createArrayList();

		ProjectionAxis axis;
		boolean collapse;

		@Override
		public boolean visitDirectChildren() {
			return false;
		}

		CollapseVisitor( ProjectionAxis axis, boolean collapse)
		{
			this.axis = axis;
			this.collapse = collapse;
		}
		
		@Override
		public void beginVisiting()
		{
		    axis.getProjection().beginCollapseOperation( axis, collapse, ranges );
		}

        @Override
        public void visitNode( QNode node, NodeContext key )
        {
            axis.getProjection().setCollapsed( node, key, collapse, ranges );
        }
		
		@Override
		public void endVisiting()
		{
		    axis.getProjection().endCollapseOperation( axis, collapse );
		}
	}

	public boolean canInsertItem() 
	{		
		return canCreateItem();
	}

	/**
	 * Returns null when items cannot be inserted.
	 */
	public List<? extends QInternalItem> insertItems(boolean createBefore, int count) 
	{
		if(canInsertItem())
			return createItem(createBefore, count);
		else
			return null;
	}

	public QHasOrderedItems.Orientation getOrientation() 
	{
		// Horizontal when the target lies on the column axis, vertical otherwise, including when
		// there is no target.
		return isColumnSelection() ? QHasOrderedItems.Orientation.HORIZONTAL : QHasOrderedItems.Orientation.VERTICAL;
	}
	
    public String getSelectionType()
    {
        // A page-axis target is reported as a filter tray item, anything else as an item.
        if (projection.getAxisOf(getTargetStartNode()) == projection.getPageAxis())
        {
            return "FilterTrayItem";
        }
        else
            return "Item";

    }

	///////////
	// QHasSortableItems
	//////////
	
	public boolean canClearSort()
	{
	    // Needs validity, a sorted row axis, and the row axis allowing its sort to be cleared.
	    if (getIsValid() && projection.getRowAxis().getMode() == QRowAxis.Mode.Sort && projection.getRowAxis().canClearSort() )
	        return true;
	    
		return false;
		
	}
    
    /**
     * Copies the target's item context and sets the target item into it. Then, for each ranged
     * category, it sets the first item of the range's from() node, which replaces the target item
     * for the target's own category when that category is ranged.
     */
    private NodeContext.Mutable getSortContext()
    {        
        NodeContext.Mutable context = (NodeContext.Mutable) getTarget().getItemContext().mutableCopy();
        if(getTarget().getNode() instanceof QItem)
        	context.setItemForCategory((QItem) getTarget().getNode());
    
        Iterator<QCategory> iterator = categoryRanges.keySet().iterator();
        QCategory category;
        NodeSelectionRange range;
        
        while(iterator.hasNext())
        {
        	category = iterator.next();
        	range = categoryRanges.get(category);
        	context.setItemForCategory((QItem) range.from().getFirstItem());
        }

        return context;
    }
	
	public boolean canSort(boolean ascending)
	{
		// Only an item target can be sorted by, and the row axis must accept the sort context.
		if(getIsValid() && (getTargetStartNode() instanceof QItem) && projection.getRowAxis().canSort(getSortContext(),ascending))
		{
		    return true;
		}
		return false;
		
	}


	public void clearSort()
	{
		projection.getRowAxis().clearSort();
	}

	public void sort(final boolean ascending)
	{
		projection.getRowAxis().sort(getSortContext(), ascending);	
	}
	
	/////////////
	// QItemDescriptorOwner
	/////////////

    public boolean isSelectedItemDescriptor(QItemDescriptor descriptor)
	{
		// Descriptors are judged by their axis node, the same way as nodes.
		return isSelectedNode( descriptor.getAxisNode() );
	}

	public boolean isHighlitItemDescriptor(QItemDescriptor descriptor) 
	{
		return isConstrainingNode( descriptor.getAxisNode() );
	}

	/**
	 * Moves or extends from the target. Extending on the sorted row axis moves the sorted end one
	 * non-collapsed offset; elsewhere the range end moves to its next or previous non-collapsed
	 * peer. Plain moves depend on direction relative to the axis: backward or forward along it,
	 * out to the parent or a descriptor, or in to a child, descriptor or cell. Moves that cannot
	 * go anywhere return this.
	 */
	public ProjectionSelection createViaMove(Direction direction, int step, boolean addToSelection)
	{
		ProjectionAxis viewAxis = projection.getRowColumnAxis( getTargetStartNode() );

		if ( addToSelection ) // extending the selection
		{
		if (viewAxis == projection.getRowAxis() && projection.getRowAxis().getMode() == QRowAxis.Mode.Sort )
        {
    	    // Down moves one offset forward; any other direction moves back.
    	    int direction2 = direction == Direction.cDown ? 1 : -1;
    	    QInternalAxisNode<? extends QInternalNode> newStack = projection.getRowAxis().findNextNonCollapsedOffset( sortedSelectionEnd, direction2 );
            if ( newStack == null )
                return this;
            
            return (ProjectionSelection) createViaSelection( newStack, true, true );
        }
        else
        {
		    // Forward means right on a horizontal axis or down on a vertical one.
		    boolean next = ( direction == Direction.cRight && viewAxis.isHorizontal() ) || ( direction == Direction.cDown && !viewAxis.isHorizontal() );

		    QInternalAxisNode<? extends QInternalNode> endAxisNode = (QInternalAxisNode<? extends QInternalNode>) getTarget().getCategoryPeer(getTargetEndNode());
		    if ( next )
		    {
		        endAxisNode = (QInternalAxisNode<? extends QInternalNode>) viewAxis.getNextNonCollapsedPeer( endAxisNode,addToSelection);
		    }
		    else
		    {
		        endAxisNode = (QInternalAxisNode<? extends QInternalNode>) viewAxis.getPreviousNonCollapsedPeer( endAxisNode,  addToSelection );
		    }
		    if ( endAxisNode != null )
		    {
		        // Extending through the node form keeps the range's existing selected flag, so the
		        // false passed here applies only when there is no range yet.
		        return (ProjectionSelection) createViaSelection( endAxisNode.getNode() , true, false );
		    }
		    return this;
        }
		}
		else // (not addToSelection)
		{
		    if ( ( direction == Direction.cLeft && viewAxis.isHorizontal() ) || ( direction == Direction.cUp && !viewAxis.isHorizontal() ) )
		    {
		        if( hasSortedSelection())
		        {
		            // Steps back, clamped at 0. If that lands in a collapsed block, it moves to
		            // the offset just before the block, or to the first non-collapsed offset when
		            // the block starts at 0. For example, end 5 and step 3 give offset 2.
		            int offset = Math.max( 0, sortedSelectionEnd - step );
		            if ( viewAxis.isOffsetCollapsed( offset ) )
		            {
		                offset = viewAxis.firstCollapsedOffset( offset );
		                if ( offset > 0 )
		                    offset--;
		                else
		                    offset = viewAxis.getFirstNonCollapsedOffset();
		            }
		            AxisNode<QInternalItem> node = viewAxis.getAxisNodeAtOffset(offset);
		            if(node == null)
		            	return this;
		            
		            NodeSelection newRange  = createViaSelection(node, addToSelection, true);
		            return newRange;
		        }
		        else
		        {
		        	QInternalAxisNode<? extends QInternalNode> previous = (QInternalAxisNode<? extends QInternalNode>) viewAxis.getPreviousNonCollapsedPeer( target, addToSelection);
		            if ( previous != null )
		            {
		                NodeSelection newRange = createViaSelection( previous, addToSelection, true );
		                return newRange;
		            }

		            // At the first peer, when several views are synchronized, selection moves to
		            // the last non-collapsed node of the previous view's axis with the same
		            // orientation.
		            if ( !addToSelection && viewAxis.otherAxis().getSynchronizer().isSynchronizingMulipleViews() )
		            {
		                AbstractProjection nextView = viewAxis.otherAxis().getSynchronizer().getAdjacentProjection( viewAxis.getProjection(),-1);
		                if ( nextView != null )
		                {
		                    ProjectionAxis nextAxis;
		                    if(viewAxis.isHorizontal())
		                        nextAxis = (ProjectionAxis) nextView.getColumnAxis();
		                    else
		                        nextAxis = (ProjectionAxis) nextView.getRowAxis();

		                    AxisNode<QInternalItem> lastNode = nextAxis.getAxisNodeAtOffset(  nextAxis.getLastNonCollapsedOffset());
		                    if(lastNode == null)
		            			return this;
		                    
		                    NodeSelection newRange = nextView.createNodeRange(lastNode);
		                    return newRange;
		                }
		            }
		        }
		    }
		    else if ( ( direction == Direction.cRight && viewAxis.isHorizontal() ) || ( direction == Direction.cDown && !viewAxis.isHorizontal() ) )
		    {
		        if ( hasSortedSelection() )
		        {
		            // Steps forward, clamped to the last leaf. A collapsed landing spot moves just
		            // past the block, or to the last non-collapsed offset.
		            int offset = Math.min( viewAxis.getLeafItemCount() - 1, sortedSelectionEnd + step );
		            if ( viewAxis.isOffsetCollapsed( offset ) )
		            {
		                offset = viewAxis.lastCollapsedOffset( offset );
		                if ( offset < viewAxis.getLeafItemCount() - 1 )
		                    offset++;
		                else
		                    offset = viewAxis.getLastNonCollapsedOffset();
		            }
		            AxisNode<QInternalItem> node = viewAxis.getAxisNodeAtOffset( offset );
		            if ( node == null )
		            	return this;
		            
		            NodeSelection newRange = createViaSelection(node, addToSelection, true);
		            return newRange;
		        }
		        
		        else
		        {
		        	QInternalAxisNode<? extends QInternalNode> after = (QInternalAxisNode<? extends QInternalNode>) viewAxis.getNextNonCollapsedPeer(target, addToSelection);
		            if ( after != null )
		            	return (ProjectionSelection) createViaSelection(after, addToSelection, true);
		
		            // At the last peer, moves to the first non-collapsed node of the next
		            // synchronized view.
		            if ( !addToSelection && viewAxis.otherAxis().getSynchronizer().isSynchronizingMulipleViews() )
		            {
		                AbstractProjection nextView = viewAxis.otherAxis().getSynchronizer().getAdjacentProjection( viewAxis.getProjection(), 1 );
		                if ( nextView != null )
		                {
		                    ProjectionAxis nextAxis;
		        
		                    if ( viewAxis.isHorizontal() )
		                        nextAxis = (ProjectionAxis) nextView.getColumnAxis();
		                    else
		                        nextAxis = (ProjectionAxis) nextView.getRowAxis();
		                    
		                    // An adjacent view with no categories on that axis has no node to move
		                    // to.
		                    if(nextAxis.getCategories().size() == 0)
		                    	return this;
		
		                    AxisNode<QInternalItem> lastNode = nextAxis.getAxisNodeAtOffset(  nextAxis.getFirstNonCollapsedOffset());
		                    if(lastNode == null)
		            			return this;
		                    
		                    NodeSelection newRange = nextView.createNodeRange(lastNode);
		                    return newRange;
		                }            
		            }
		        }
		    }
		    else if ( ( direction == Direction.cUp && viewAxis.isHorizontal() ) || ( direction == Direction.cLeft && !viewAxis.isHorizontal() ) )
		    {
		        // Moving outward from a sorted row selection does nothing.
		        if ( hasSortedSelection() )
		        {
		        	return this;
		        }
		        else
		        {
		        	// A top-level target whose outer category has visible descriptors moves to the
		        	// last of those descriptors on the target's ancestor item node.
		        	QCategory outerCategory =  viewAxis.getPreviousCategory( getTargetStartNode().getCategory() );
		        	if ( getTargetStartNode().getParent() instanceof QCategory && outerCategory != null)
		        	{
		        		if(projection.getCategoryFormatFor( outerCategory ).getVisibleDescriptors().size()>0)
		            	{
		            		List<String> descriptors = projection.getCategoryFormatFor( outerCategory ).getVisibleDescriptors();
			            	return projection.createItemDescriptorRange(getTarget().getFirstAncestorItemNode(), descriptors.get(descriptors.size()-1));
		            	}
		        	}

		        	// Otherwise it moves to the nearest non-collapsed parent on the axis.
		        	QInternalAxisNode<? extends QInternalNode> higher = (QInternalAxisNode<? extends QInternalNode>) viewAxis.getNonCollapsedParent( target );
		            if ( higher != null )
		            {
		                NodeSelection newRange = createViaSelection( higher, addToSelection, true );
		                return newRange;
		            }
		
		            // Otherwise it moves to a cell in the previous synchronized view. On a
		            // horizontal axis that cell keeps the target's column and takes the view's
		            // last non-collapsed row; on a vertical axis it keeps the row and takes the
		            // last non-collapsed column.
		            if ( !addToSelection && viewAxis.getSynchronizer().isSynchronizingMulipleViews() )
		            {
		                AbstractProjection nextView = viewAxis.getSynchronizer().getAdjacentProjection( viewAxis.getProjection(),
		                        -1 );
		                if ( nextView != null )
		                {
		                    int column, row;
		                    if ( viewAxis.isHorizontal() )
		                    {
		                        column = target.getFirstAxisOffset();
		                        row  = nextView.getRowAxis().getLastNonCollapsedOffset();
		                    }
		                    else
		                    {
		                    	row = target.getFirstAxisOffset();
		                        column = nextView.getColumnAxis().getLastNonCollapsedOffset();
		                    }
		                    ProjectionSelection newRange = (ProjectionSelection) nextView.createCellRange( row, column );
		                    return newRange;
		                }
		            }
		        }
		    }
		    else if ( (direction == Direction.cDown && viewAxis.isHorizontal()) || ( direction == Direction.cRight  && !viewAxis.isHorizontal() ) )
		    {
		        // An item target with visible descriptors moves to the first one on its item node.
		        if (getTargetStartNode() instanceof QItem && projection.getCategoryFormatFor( getTargetStartNode().getCategory() ).getVisibleDescriptors().size() > 0)
		        {
		        	List<String> descriptors = projection.getCategoryFormatFor( getTargetStartNode().getCategory() ).getVisibleDescriptors();
			        return projection.createItemDescriptorRange( getTarget().getFirstItemNode(), descriptors.get(0));
		        }

		        // Otherwise it moves to the first non-collapsed child. Without one, it moves to a
		        // cell at the first non-collapsed row and column, with the target's own axis
		        // coordinate replaced by the target's offset; a row offset is converted from
		        // native to sorted order.
		        QInternalAxisNode<? extends QInternalNode> lower = (QInternalAxisNode<? extends QInternalNode>) viewAxis.getFirstNonCollapsedChild( target );
	            if ( lower != null )
	            	return (ProjectionSelection) createViaSelection( lower, addToSelection, true );

		        int row = projection.getRowAxis().getFirstNonCollapsedOffset();
		        int column = projection.getColumnAxis().getFirstNonCollapsedOffset();
		        // A negative offset means an axis has no visible offset, so the selection stays.
		        if ( row < 0 || column < 0 )
		        	return this;
		        
		        QCategoryAxis axis = projection.getAxisOf( getTargetStartNode().getCategory() );
		        if ( axis instanceof ProjectionAxis )
		        {
		            if ( axis == projection.getRowAxis() )
		                row = ((ProjectionRowAxis) axis).nativeToSorted( target.getFirstAxisOffset() );
		            else if ( axis == projection.getColumnAxis() )
		                column = target.getFirstAxisOffset();
		        }
		        return projection.createCellRange( row, column );
		    }
		}
		
		return this;
	}
	
	/**
	 * -1 when there is no sorted selection.
	 */
	public int getEndOffset()
	{
		return sortedSelectionEnd;
	}
	
	public int getAnchorOffset()
	{
		return sortedSelectionAnchor;
	}
	
    /**
     * Each range's from() and to() need a parent and a category that maps to a matrix axis; a
     * negative axis means the category is not in the matrix. No ranges counts as valid.
     */
    public boolean getIsValid()
    {
        QMatrix table = getProjection().getMatrix();
 
        Iterator<NodeSelectionRange> iterator = categoryRanges.values().iterator();
        
        while(iterator.hasNext())
        {
        	NodeSelectionRange range = iterator.next();
        	//check to make sure the nodes actually have parents
        	if ( range.from().getParent() == null    || range.to().getParent() == null ){
        		return false;
        	}
        	//check to make sure the category gets mapped to an axis in the table
        	else if (table.getAxisOf( range.from().getCategory() ) < 0 || table.getAxisOf( range.to().getCategory() ) < 0 )
            {
                return false;
            }
        }
        return true;
    }
    
    public Class<?> getPrimaryType() {
        return QInternalProjectionNodeRange.class;
    }
    
    /////
    // QHasSizeList
    /////

    @Override
	public boolean canSetRowHeight()
    {
		 // Needs settable format, a selection on the row axis alone, and a target in the row
		 // axis's leaf category.
		 if(canSetFormat() && isRowAxisSelection() && projection.getRowAxis().leafCategory() == getTargetStartNode().getCategory())
		     return true;
		     
		 else 
			 return false;
    }
 
    @Override
	public boolean canSetColumnWidth()
    {
		 if(canSetFormat() && isColumnAxisSelection() && projection.getColumnAxis().leafCategory() == getTargetStartNode().getCategory())
		     return true;
		     
		 else 
			 return false;
    }
    
    @Override
	public int getColumnWidth()
    {
    	// The size of the target's first leaf item node, or -1 when the target is not on the
    	// column axis.
    	if(projection.getAxisOf( getTargetStartNode() ) == projection.getColumnAxis())
    		return projection.getColumnAxis().primarySizeFor( getTarget().getFirstLeafItemNode() );
    		
    	else
    		return -1;
    }

    @Override
	public void setColumnWidth( int width )
    {
		 // Does nothing unless width can be set. Widths under 10 collapse the selection instead of
		 // sizing it; otherwise all descendants of the target start node get the width.
		 if(canSetColumnWidth())
			 if(width < 10)
				 collapse();
			 else
				 projection.getColumnAxis().setDescendantPrimarySizes(getTargetStartNode(), width,this);
    }
    
    @Override
	public int getRowHeight()
    {
    	// Uses the target's first item node, not its first leaf, and gives -1 off the row axis.
    	if(projection.getAxisOf( getTargetStartNode() ) == projection.getRowAxis())
    		return projection.getRowAxis().primarySizeFor( getTarget().getFirstItemNode() );
    	
    	else
    		return -1;
    }

    @Override
	public void setRowHeight( int height )
    {
		 // Heights under 10 collapse; otherwise descendants of the target start node get the
		 // height.
		 if(canSetRowHeight())
			 if(height < 10)
				 collapse();
			 else
				 projection.getRowAxis().setDescendantPrimarySizes(getTargetStartNode(), height,this);
    }
    
    ///////////
	// QHasSizeScalarList
	//////////
    
    public boolean canSetOutlineHeight()
    {
    	// Needs a selection on the row axis alone, not cells-only, with the target in the leaf row
    	// category.
    	if(isRowAxisSelection() && !isCellsOnly() && projection.getRowAxis().leafCategory() == getTargetStartNode().getCategory())
    		return true;
    	
    	 return false;
    }
    
    public int getOutlineHeight()
    {
    	if(projection.getAxisOf( getTargetStartNode()) == projection.getRowAxis())    	
    		return  projection.getNodeFormatFor(getTarget().getFirstLeafItemNode()).getOutlineHeight();
    	
    	else
    		return -1;
    }
    
    @SuppressWarnings("deprecation")
	public void setOutlineHeight( final int height)
    {
    	// The old value is read before the change. Listeners receive old and new heights whether
    	// or not the traversal ran.
    	int old = getOutlineHeight();
    	
        if (canSetOutlineHeight())
            traverse(new NodesOnlySelectionVisitor()
            {
                @Override
                public void visitNode( QNode node, NodeContext key )
                {
                    // Each visited node's format is looked up with its traversal context, so
                    // outline height is set per context.
                    projection.getNodeFormat( node, key ).setOutlineHeight(height);
                }
            });
    	
        IPropertyObject.Mutable.Listener[] listeners = getListenerArray(IPropertyObject.Mutable.Listener.class);
    	for(IPropertyObject.Mutable.Listener listener:listeners)
    		listener.propertyDidChange(this, QHasNodeFormat.outlineHeight, old, height);    	
    }
    
    @SuppressWarnings("deprecation")
	public boolean isColumnAxisSelection()
    {
        // Needs all ranges on one axis and that axis to be the column axis.
        if ( isSingleAxisSelection() && targetAxis() == projection.getColumnAxis() )
            return true;

        return false;
    }
    
    @SuppressWarnings("deprecation")
	public boolean isRowAxisSelection()
    {
        if ( isSingleAxisSelection() && targetAxis() == projection.getRowAxis() )
                return true;

        return false;
    }
    
    protected QLevelFormat getCategoryLevelFormat()
    {
        // The level format at which the target's end node sits in the target category's secondary
        // format.
        QHasSecondarySizeInfo format = projection.getSecondaryFormatFor(getTargetCategory(), false);
        return format.getFormatForLevel(format.findLevel( getTargetEndNode(), null ) );
    } 
    
    @Override
    protected void gatherSubFormats( final List<Object> list )
    {
        // Cells-only selections contribute no node formats.
        if ( isCellsOnly() )
            return;
        
        if ( getTarget() != null )
            list.add(getCategoryLevelFormat());

        traverse( new NodesOnlySelectionVisitor()
        {
            @Override
            public void visitNode( QNode node, NodeContext context )
            {
                // The context is copied because the traversal keeps reusing and changing its key.
                QNodeFormatMutable f = projection.getNodeFormat(node,new NodeContext(context)); 
                list.add(f);
            }
        } );
    }

    
    @Override
    public QNodeRange getNodeRange()
    {
        // For each matrix category in order, it uses the range's from() and to(), or the
        // category's first and last child when it has no range, so the matrix gets one bound per
        // category.
        List<QNode> fromList = CollectionUtilities.createArrayList();
        List<QNode> toList = CollectionUtilities.createArrayList();

        for ( QCategory category : getProjection().getMatrix().getCategories() )
        {
            QNodeSelectionRange range = getRangeFor( category );
            if ( range == null )
            {
                fromList.add(category.getFirstChild());
                toList.add(category.getLastChild());
            }
            else
            {
                fromList.add(range.from());
                toList.add(range.to());
            }
        }
        return getProjection().getMatrix().getNodeRange( fromList, toList );
    }
    
    public List<XMLTag> getXMLTags()
    {
        List<XMLTag> tags = super.getXMLTags();
        tags.add(cTargetStackTag);
        tags.add(cCategoryRangesTag);
        tags.add(cCellsOnlyTag);
        tags.add(cNodesOnlyTag);
        tags.add(cIncludesDescendants);

        return(tags);
    }

    public Object getXMLTagValue(XMLTag tag)
    {
        if ( tag == cTargetStackTag )
            return target != null ? target.getNodes(false) : null;
        if ( tag == cCategoryRangesTag )
            return categoryRanges;
        else if ( tag == cCellsOnlyTag )
            return cellsOnly;
        else if ( tag == cNodesOnlyTag )
            return nodesOnly;
        else if ( tag == cIncludesDescendants )
            return includesDescendants;
        else
            return super.getXMLTagValue(tag);
    }

    public void setXMLTagValue(XMLTag tag, Object value)
    {
        if ( tag == cTargetStackTag )
        {
            if ( value != null )
            {
                List<QNode> stack =(List<QNode>)value;
                // Rebuilds the target on the axis that holds the stack's last node, so the
                // projection must already be set when this tag is restored.
                target = (QInternalAxisNode<? extends QInternalNode>) AxisNode.convert( projection.getAxisOf(stack.get(stack.size()-1)), stack);
            }
            else
                target = null;
        }
        else if ( tag == cCategoryRangesTag )
            categoryRanges = CollectionUtilities.cloneHashMap((Map<QCategory, NodeSelectionRange>) value);
        else if ( tag == cCellsOnlyTag )
            cellsOnly = (Boolean) value;
        else if ( tag == cNodesOnlyTag )
            nodesOnly = (Boolean) value;
        else if ( tag == cIncludesDescendants )
            includesDescendants = (Boolean) value;        
        else
            super.setXMLTagValue(tag,value);
    }
    
    @Override
    public Set<XProperty<?, ?>> getBindableProperties()
    {
        Set<XProperty<?, ?>> set = super.getBindableProperties();
        // Adds the collapsed property to the inherited bindable set.
        set.add(collapsed);     
      
        return set;
    }

    protected <T extends IPropertyObject, V> void _set(XProperty<T,V> property, V value)
    { 
        // Applies the property to whatever getInterface finds for its target class, which may be a
        // wrapper over the target nodes. Nothing is set when none is found or when the result is
        // this selection itself.
        T target = getInterface(property.getTargetClass());
        if ( target != null && target != this )
            property.set( target, value );
    }

    protected <T extends IPropertyObject, V> V _get(XProperty<T,V> property, V defaultValue) throws MultipleValueException
    {
        
        // Same lookup as _set; when nothing other than this selection is found, the default is
        // returned.
        T target = getInterface(property.getTargetClass());
        if ( target != null && target != this )
            return property.get( target );
        else
            return defaultValue;
    }
    
    protected <V> boolean _canSet(XProperty<?, V> property)
    {
        // Cells-only blocks node format and line properties; nodes-only blocks number format,
        // conditional format and constrained values; everything else falls to canSetFormat.
        if ( isCellsOnly() )
        {
            Class<?> clazz = property.getTargetClass();
            if ( clazz == QHasNodeFormat.class || clazz == IHasLine.class || clazz == IHasDoubleLine.class )
                return false;
        }
        else if ( isNodesOnly() )
        {
            Class<?> clazz = property.getTargetClass();
            if ( clazz == IHasNumberFormat.class || clazz ==  QHasConditionalFormat.class || clazz == QHasConstrainedValues.class )
                return false;
        }
        return canSetFormat();
    }
    
    /**
     * The nodes that adapters wrap. Sorted rows give the span's items, and nodes-only gives the
     * sibling nodes between anchor and end. Otherwise it gives the category's items from the lower
     * first item to the higher last item. The subList results are views of those lists. With no
     * target or range, the result is empty.
     */
    private Collection<? extends QNode> getTargetNodes()
    {
        if ( hasSortedSelection() )
        {
            int start = Math.min(sortedSelectionAnchor, sortedSelectionEnd);
            int end = Math.max(sortedSelectionAnchor, sortedSelectionEnd);
            List<QItem> items = CollectionUtilities.createArrayList();
            for ( int ct = start; ct <= end; ct++ )
            	items.add( (QItem) projection.getRowAxis().itemAt( ct ) );
            return items;
        }
        else if ( getTarget() != null )
        {
            QNode node = getTarget().getNode();
            NodeSelectionRange range = getRangeFor(node.getCategory());
            if ( range != null )
            {
                if ( isNodesOnly() )
                {
                    int start = Math.min(range.anchor().getChildIndex(),range.end().getChildIndex());
                    int end = Math.max(range.anchor().getChildIndex(),range.end().getChildIndex());
                    return node.getParent().getChildren().subList(start,end+1);
                }
                else
                {
                    int start = Math.min(range.anchor().getFirstItem().getItemIndex(),range.end().getFirstItem().getItemIndex());
                    int end = Math.max(range.anchor().getLastItem().getItemIndex(),range.end().getLastItem().getItemIndex());
                    return node.getCategory().getItems().subList(start,end+1);
                    }
            }
        }
        return Collections.emptySet();
    }
    
    public Set<Class<?>> getAllInterfaces()
    {
        Set<Class<?>> interfaces = super.getAllInterfaces();
        // Adds every interface the target nodes can be wrapped as.
        interfaces.addAll(AdaptableUtilities.getAllWrapInterfaces(getTargetNodes()));
        return interfaces;
    }
    
    @Override
    public <I> I getInterface(Class<I> clazz)
    {
        // The superclass is asked first; only when it finds nothing are the target nodes searched
        // or wrapped.
        I result = super.getInterface(clazz);
        if ( result == null )
           result = AdaptableUtilities.findOrWrap(getTargetNodes(),clazz);
        return result;
    }

    /**
     * Pairs every row offset run with every column offset run. For example, 2 row runs and 3
     * column runs give 6 pairs of corner cells.
     */
    public List<Pair<RowColumn, RowColumn>> getContiguousRowColumnRanges()
    {
        List<Pair< RowColumn, RowColumn>> ranges = CollectionUtilities.createArrayList();
        List<AxisOffsetRange> rowRanges = getContiguousOffsetRanges(getProjection().getRowAxis());
        List<AxisOffsetRange> columnRanges = getContiguousOffsetRanges(getProjection().getColumnAxis());
        for ( AxisOffsetRange rowRange : rowRanges )
        {
            for ( AxisOffsetRange columnRange : columnRanges )
            {
                ranges.add(Pair.create(new RowColumn(rowRange.from,columnRange.from),new RowColumn(rowRange.to,columnRange.to)));
            }
        }
        return ranges;
    }

    /**
     * An inclusive offset run, with size being the total offset count of the axis at that level.
     */
    private class AxisOffsetRange
    {
        final int from;
        final int to;
        final int size;
        public AxisOffsetRange( int from, int to, int size )
        {
            this.from = from;
            this.to = to;
            this.size = size;
        }
    }

    private List<AxisOffsetRange> getContiguousOffsetRanges(ProjectionAxis axis) 
    {
        // An axis with no categories is treated as one offset, run 0..0 with size 1.
        if ( axis.getCategories().isEmpty() ) // handle empty table specially
        {
            return Collections.singletonList(new AxisOffsetRange(0,0,1));
        }
        else
            return getContiguousOffsetRanges(axis,0);
    }

    /**
     * Recurses from the outer category inward. For outer 3 items and inner 4, an inner range of
     * 1..2 with the outer unranged gives runs 1..2, 5..6 and 9..10, with size 12. A whole inner
     * range with outer items 1..2 gives a single run 4..11.
     */
    private List<AxisOffsetRange> getContiguousOffsetRanges(ProjectionAxis axis, int level)
    {
        QInternalCategory category = axis.getCategory(level);
        NodeSelectionRange range = getRangeFor(category);
        int start;
        int end;
        if ( range != null )
        {
            start = range.from().getFirstItem().getItemIndex();
            end = range.to().getLastItem().getItemIndex();
        }
        else
        {
            start = 0;
            end = category.getItemCount()-1;
        }
        List<AxisOffsetRange> ranges;
        if ( level < axis.getCategories().size()-1 )
        {
            List<AxisOffsetRange> below = getContiguousOffsetRanges(axis,level+1);
            int size = category.getItemCount()*below.get(0).size;
            // The inner level is one whole run, so outer items map to one contiguous block.
            if ( below.size() == 1 && below.get(0).from == 0 && below.get(0).to + 1 == below.get(0).size )
            {
                if ( start == 0 && end == category.getItemCount()-1 )
                {
                    ranges = Collections.singletonList(new AxisOffsetRange(0,size-1,size)); // return if it's the whole range.
                }
                else // handle common case of single big range.
                {
                    ranges = Collections.singletonList(new AxisOffsetRange(start*below.get(0).size,end*below.get(0).size+below.get(0).to,size));
                }
            }
            else
            {
                ranges = CollectionUtilities.createArrayList(below.size()*(end-start+1));
                for ( int offset = start; offset <= end; offset++ )
                {
                    // Each outer item shifts the inner runs by the inner size, giving one run per
                    // outer item and inner run.
                    int shift = offset * below.get(0).size;
                    for ( AxisOffsetRange b : below )
                    {
                        ranges.add(new AxisOffsetRange(shift+b.from,shift+b.to,size));
                    }
                }
            }

        }
        else // last level so just return range
            ranges = Collections.singletonList(new AxisOffsetRange(start,end,category.getItemCount()));
        return ranges;
    }

    /**
     * Gradient fill is allowed for node selections.
     */
    public boolean allowGradientFill()
    {
        return true;
    }

    /**
     * Choosing no fill is not offered for node selections.
     */
    public boolean allowNoFill()
    {
        return false;
    }


    public static class Factory implements IFactory<QInternalProjectionNodeRange> {

        public NodeSelection create() {
            return (NodeSelection) XPropertyObjectGenerator.cInstance.createPropertyObject(Impl.class);
        }

        public String getLabel() {
            return Messages.getString("NodeSelection_NodeSelectionFactoryLabel");
        }

        public boolean created(Object object) {
            return object instanceof NodeSelection;
        }

        public Class<QInternalProjectionNodeRange> getProducedType() {
            return QInternalProjectionNodeRange.class;
        }

        public NodeSelection create( QProjection view )
        {
            return create(view, (QInternalAxisNode<? extends QInternalNode>) null);
        }

        public NodeSelection create( QProjection view, QInternalAxisNode<? extends QInternalNode> targetAxisNode)
        {
	        // Rejects a target whose category is not in the view's matrix, naming the node and
	        // matrix in the message.
	        if ( targetAxisNode != null && ! view.getMatrix().getCategories().contains( targetAxisNode.getNode().getCategory() ) ) {
	            throw new RuntimeException( "Category for " + targetAxisNode.getNode() + " not found in " + view.getMatrix().getName() );
	        }
	
	        NodeSelection selection = create();
            selection.setup( (AbstractProjection) view, targetAxisNode );
	        return selection;
	    }

	    /**
	     * For each matrix axis not fully covered by the XRange, it selects the from item and then
	     * extends to the to item. For example, 2..5 of 10 items picks items 2 and 5. Axes that are
	     * fully covered get no range, so they stay unconstrained.
	     */
	    public NodeSelection create(QProjection view, XRange range)
	    {
	        NodeSelection selection = create(view);
	        int end = view.getMatrix().getArity();
	        for ( int ct = 0; ct < end; ct++ ) {
	            QCategory category = view.getMatrix().getCategoryAt( ct );
	            int from = range.getMin( ct );
	            int to = range.getMax( ct );
	            if ( from != 0 || to != category.getItemCount() - 1) {
	                QItem fromItem = category.getItemAt( from );
	                QItem toItem = category.getItemAt( to );
	                selection = selection.createViaSelection( fromItem, true, true );
	                selection = selection.createViaSelection( toItem, true, true );
	            }
	        }
	        return selection;
	    }
    }

    /**
     * Connects the generic property store to _canSet, _get and _set, and notifies listeners after
     * each set.
     */
    public static abstract class Impl extends NodeSelection implements IGenericPropertyStore.Mutable<Impl>
    {
        public <V> boolean canSet(XProperty<? super Impl, V> property)
        {
            return _canSet( property );
        }
        
        public <V> V get(XProperty<? super Impl, V> property, V defaultValue) throws MultipleValueException
        {
            return _get( property, defaultValue );
        }
        
        public <V> V getDefaultValue(XProperty<? super Impl, V> property)
        {
            return null;
        }
        
        @SuppressWarnings("deprecation")
        public <V> void set(XProperty<? super Impl, V> property, V value)
        {
            V oldValue;
            try
            {
                  // With mixed values, the first value stands for the old value in the
                  // notification.
                  oldValue = get(property, null);
            }
            catch ( MultipleValueException e )
            {
                  oldValue = (V)e.getFirstValue();
            }
            _set( property, value );
            IPropertyObject.Mutable.Listener[] listeners = getListenerArray(IPropertyObject.Mutable.Listener.class);
            for(IPropertyObject.Mutable.Listener listener:listeners)
                listener.propertyDidChange( this, property, oldValue, value);
        }
        
        public Object unknownMethod(Method method, Object[] args)
        {
            // Any method the generated object cannot route is rejected with its name.
            throw new RuntimeException( "UNKNOWN METHOD NodeSelection."+method.getName() );
        }
    }
    
    /**
     * A visitor that visits nodes but declines cells.
     */
    static class NodesOnlySelectionVisitor extends SelectionVisitor
    {
        @Override
        public boolean visitCells()
        {
            return false;
        }
    }
    
	/**
	 * Writes the empty value into each visited cell and does not descend into child nodes.
	 */
	protected class CellClearer extends SelectionVisitor
	{
        @Override
        public void visitCell( XCoordinate location, QInternalCell cell )
        {
            try
            {
                projection.getMatrix().setCellValue( location, QValueFactory.cEmptyValue );
            }
            catch (PermissionException ex)
            {
               // cells that may not be written are left unchanged
            }
        }

        @Override
        public boolean visitDirectChildren()
        {
            return false;
        }
	}
	
	/**
	 * When a node is first visited, it applies a clone of the clipboard's format list for the next
	 * node in order. Visited cells take clipboard values in sequence, so the iteration order
	 * decides which value goes where.
	 */
	protected static class NodeSelectionPaster extends SelectionVisitor
    {
        IValueSetter.QContext context;
        QValueList cellValues;
        ArrayList<QNode> newNodes;
        ClipboardNode selectionData;
        int cellIndex;
        int nodeIndex;
        AbstractProjection view;
        
        public NodeSelectionPaster( IValueSetter.QContext context, ClipboardNode selectionData, AbstractProjection view, QModelDocument targetModel)
        {
            this.context = context;
            this.selectionData = selectionData;
            this.cellValues = selectionData.getCells();
            this.newNodes = selectionData.getNodes(targetModel);
            this.cellIndex = 0;
            this.nodeIndex = 0;
            this.view = view;
        }
        
        @Override
        public void firstVisitNode( QNode node )
        {
            NodeFormatList list = selectionData.getNodeListFormatForNthNode(nodeIndex);
            if ( list != null )
                view.setNodeFormatListFor(node,list.clone());
            nodeIndex++;
        }
        
        @Override
        public void visitCell( XCoordinate location, QInternalCell cell )
        {
            // Cells beyond the clipboard's value count are left unset, but the index still
            // advances.
            if ( cellIndex < cellValues.size() )
            {
                QValue source = cellValues.getValue(cellIndex);
                context.setValue( location, source );
            }
            cellIndex++;
        }
    }

    /**
     * Compares names after toLowerCase, so case is ignored; descending order swaps the operands.
     */
    class NodeComparator implements Comparator<QNode> {
		boolean ascending;
		
		NodeComparator(boolean ascending){
			this.ascending = ascending;
		}
		
		public int compare(QNode o1, QNode o2) 
		{
			if(ascending)
				return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
			else
				return o2.getName().toLowerCase().compareTo(o1.getName().toLowerCase());
		}    	
    }
}
