package com.dornelix.canvas.core.iapi.snaps;

import com.dornelix.canvas.core.api.snaps.XAlignmentMarker;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * SnapDelta- is the processed delta between a set of snappables and a
 * set of snappables it snaps to.
 * 
 *
 */
public class SnapDelta extends SubxPoint
{
   /**
    * Each delta owns its own list, and getAlignmentMarkers returns this list itself, so caller
    * edits change this delta.
    */
   private List<XAlignmentMarker> alignments = CollectionUtilities.createArrayList();
   
   /**
    * Constructs snap delta from a point
    * @param point2D
    */
   public SnapDelta(Point2D point2D)
   {
      super(point2D);
   }

   public SnapDelta(double x, double y)
   {
      super(x,y);
      
   }
   
   /**
    * Constructs snap delta using a point and alignment markers to display
    * @param point
    * @param alignments
    */
   public SnapDelta(Point2D point, Collection<XAlignmentMarker> alignments)
   {
      this(point.getX(),point.getY(),alignments);
   }
   
   public SnapDelta(double x, double y, Collection<XAlignmentMarker> alignments)
   {
      this(x,y);
      // Markers are copied into this delta's own list; later changes to the passed collection are
      // not seen.
      this.alignments.addAll(alignments);
   }
   
   /**
    * Adds alignment marker to snap delta object
    * @param marker
    */
   public void addAlignment(XAlignmentMarker marker)
   {
      alignments.add(marker);
   }
   
   public void addAlignments(List<XAlignmentMarker> alignments)
   {
      this.alignments.addAll(alignments);
   }
   /**
    * @return list of alignment markers
    */
   public List<XAlignmentMarker> getAlignmentMarkers()
   {
      return alignments;
   }
   
   @Override
   public SnapDelta add(Point2D point)
   {
      // Returns a new delta and leaves this one unchanged. Markers from both sides are
      // concatenated, duplicates kept. Example: (2,3) + (1,-1) gives (3,2).
      List<XAlignmentMarker> markers = new ArrayList<XAlignmentMarker>(alignments);
      // A plain Point2D contributes only its coordinates, no markers.
      if(point instanceof SnapDelta)
      {
         markers.addAll(((SnapDelta)point).alignments);
      }
      
      return new SnapDelta(x+point.getX(),y+point.getY(),markers);
   }
 
   @Override
   public SnapDelta subtract(Point2D point)
   {
      // Subtracting still merges markers; it never removes any.
      List<XAlignmentMarker> markers = new ArrayList<XAlignmentMarker>(alignments);
      if(point instanceof SnapDelta)
      {
         markers.addAll(((SnapDelta)point).alignments);
      }
           
      return new SnapDelta(x-point.getX(),y-point.getY(),markers);
   }
   
}
