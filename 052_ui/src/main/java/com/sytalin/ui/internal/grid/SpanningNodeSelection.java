package com.sytalin.ui.internal.grid;

import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.iapi.view.spreadsheet.QAxisSynchronizer;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionEmptyRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionNodeRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRowColumnAxis;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.iapi.QInternalNode;
import com.dornelix.general.core.iapi.logging.Level;

import java.util.ArrayList;
import java.util.List;

/**
 * Spanning selection in which every range is a node range.
 */
public class SpanningNodeSelection extends SpanningMatrixGridUISelection
{
	protected SpanningNodeSelection(MatrixGridComponent<?> spreadsheet, QAxisNode<? extends QNode> nodeStack, 
			QProjection targetView)
	{	
		super(spreadsheet);
		
		// targetView must have a row/column axis for the node, because the axis is dereferenced
		// without a check. One range is built per synchronized projection, in the synchronizer's
		// order.
		QInternalProjectionRowColumnAxis axis = (QInternalProjectionRowColumnAxis)targetView.getRowColumnAxis(nodeStack.getNode());
		
		QAxisSynchronizer syncher = axis.getSynchronizer();
		List<QProjection> views = syncher.getProjections();
		List<QInternalProjectionNodeRange> selections = new ArrayList<QInternalProjectionNodeRange>(views.size());
			 
		for (QProjection view : views)
		{
			QInternalProjectionNodeRange newSelection = (QInternalProjectionNodeRange)view.createNodeRange(nodeStack);
			selections.add(newSelection);
		}

		setSelections(selections);
	}
	
	public SpanningNodeSelection(List<QInternalProjectionNodeRange> selections, MatrixGridComponent<?> spreadsheet)
	{
		super(spreadsheet);
		
		setSelections(selections);
	}
	
    protected List<QInternalProjectionNodeRange> getNodeSelections()
    {
        // This unchecked cast holds because both constructors store only node ranges.
        return (List<QInternalProjectionNodeRange>) selections;
    }
	
	public MatrixGridUISelection createViaSelectNode(QAxisNode<? extends QNode> nodeStack,
					boolean addToSelection, boolean selected, MatrixGridComponent<?> spreadsheet)
	{
		// The primary selection must be a node range.
		QInternalProjectionNodeRange targetSelection = (QInternalProjectionNodeRange)selection;
		
		QInternalNode node = (QInternalNode)nodeStack.getNode();
		
		//If we are extending this selection, but it doesn't have the same category of node as our target selection, then we
		//won't be able to create a valid node selection when we try to merge the nodes together into one projection range.  As
		//an optimization, if that is the case, then find the UISelection for the projection that you are trying to select a node
		//in an just extend this non-coherent selection by the selection.
		if (addToSelection && node.getCategory() != targetSelection.getTargetStartNode().getCategory())
        {
            // Mixing categories cannot give one coherent range. The result is therefore a plain
            // selection in the clicked projection only. If no range belongs to that projection, a
            // warning is logged and an empty range is returned.
            for (QInternalProjectionNodeRange sel : getNodeSelections())
            {
                if (sel.getProjection() == spreadsheet.getProjection())
                {
                    sel = sel.createViaSelection(nodeStack, true, selected);
                    return new MatrixGridUISelection(spreadsheet, sel);
                }
            }
            sLogger.log(Level.cWarning, "Unable to create a valid node selection on node: " + nodeStack.getNode());            
            return new MatrixGridUISelection(spreadsheet, QInternalProjectionEmptyRange.cFactory.createEmpty(spreadsheet.getProjection()));
        }
        
		//Probably better to copy the entire occurrences array?  If you are selecting a new node, then probably a good default to 
		//	create selections that get start and end indexes from each selection, rather than just have each selection select its own
		//	indexes.
		List<QInternalProjectionNodeRange> old = getNodeSelections();
		// Each range is extended with nodeStack, or replaced by it when addToSelection is false, on
		// its own indexes, so every view keeps its own positions.
		List<QInternalProjectionNodeRange> selections = new ArrayList<QInternalProjectionNodeRange>(old.size());
		for (QInternalProjectionNodeRange selection : old)
		{
			selection = selection.createViaSelection(nodeStack, 
							addToSelection, selected);
			selections.add(selection);
		}
		
		return new SpanningNodeSelection(selections, spreadsheet);
	}
	
	/**
	 * Spanning node selections never allow paste, copy or cut.
	 */
	public boolean canPaste()
	{
//		TODO this shouldn't be the default either, but for now it is a more safe default than
//			defaulting to true.
		return false;
	}
	
	public boolean canCopy()
	{
//		TODO this shouldn't be the default either, but for now it is a more safe default than
//			defaulting to true.
		
		return false;
	}
	
	public boolean canCut()
	{
//		TODO this shouldn't be the default either, but for now it is a more safe default than
//			defaulting to true.
		
		return false;
	}	
}
