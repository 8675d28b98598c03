package com.dornelix.canvas.core.iapi.snaps;

import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.api.XCanvasParent;
import com.dornelix.canvas.core.api.snaps.SnapFrom;
import com.dornelix.canvas.core.api.snaps.XAlignmentMarker;

import java.util.List;

/**
 * Classes that want to calculate snaps use this interface to calculate
 * and return individual snaps.
 *
 * 
 */
public interface ISnapCalculator
{
   /**
    * The priority for this calculator.
    */
   double getPriority();
   
   /**
    * Computes one snap for the snap sources against the target objects in parent; isResizing tells
    * a resize drag from a move.
    */
   SnapTo getDelta(List<? extends SnapFrom> snaps, List<? extends XCanvasObject> objectsBeingSnappedTo, XCanvasParent parent, List<XAlignmentMarker> alignments, boolean isResizing);
}
