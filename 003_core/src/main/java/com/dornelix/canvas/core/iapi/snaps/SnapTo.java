package com.dornelix.canvas.core.iapi.snaps;

import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;

/**
 * Used to suggest a point ( and bounds) to snap to.
 * 
 *
 */ 
public class SnapTo extends SubxPoint
{
   /**
    * Fixed at 7 with no setter, so every caller shares one sensitivity.
    */
   private final static int cSnapSensitivity = 7;
   
   public static int getSnapSensitivity()
   {
      return cSnapSensitivity;
   }
   
   /**
    * Snap indicators
    */
   protected boolean  isHorizontal;
   protected boolean  isVertical;
   
   /**
    * Bounds of bbox used to calculate snap
    */
   protected SubxRectangle bounds;
   
   public SnapTo()
   {
      // Default snap is the origin with neither axis flagged and empty bounds.
      this(new SubxPoint(), false, false);
   }
   /**
    * Constructs snap to points
    * @param pt
    * @param isHorizontal
    * @param isVertical
    */
   public SnapTo( SubxPoint pt, boolean isHorizontal, boolean isVertical )
   {
      this(pt,null, isHorizontal, isVertical);
   }
   
   /**
    * Extended constructor, passing bounds of rectangle used to calculate snap
    * @param pt
    * @param bounds  bounds used in calculation of snap
    * @param isHorizontal
    * @param isVertical
    */
   public SnapTo( SubxPoint pt, SubxRectangle bounds, boolean isHorizontal, boolean isVertical )
   {
      super(pt);
      
      this.isHorizontal = isHorizontal;
      this.isVertical = isVertical;
      
      // Bounds are never null: a null argument becomes an empty rectangle.
      this.bounds = bounds == null ? new SubxRectangle() : bounds;
   }

   public boolean isHorizontal()
   {
      return isHorizontal;
   }
   
   public boolean isVertical()
   {
      return isVertical;
   }
   
   /**
    * True only when the snap applies on both axes at once.
    */
   public boolean isBoth()
   {
      if(isHorizontal && isVertical)
         return true;
      else
         return false;
   }
   
   /**
    * True when no axis snapped, so the point's coordinates carry no snap.
    */
   public boolean isNeither()
   {
      if(!isHorizontal && !isVertical)
         return true;
      else
         return false;
   }
   
   /*
    * Convenience method for splitting out the individual components to
    * the snap if it has both a vertical and horizontal component.  Using
    * this method, the individual components can be read.  For example:
    * 
    * snapTo.split(xFrom, yFrom);
    * 
    * Will properly give the components to xFrom and yFrom for
    * convenience.
    */
   public void split(SnapTo x, SnapTo y)
   {
      // A target is written only when its flag is set, so the caller must pre-initialize both.
      // Example: a both-axes snap (5,8) yields x=(5,0) horizontal and y=(0,8) vertical. Target
      // bounds are never touched.
      if(isHorizontal())
      {
         x.x = this.x;
         x.y = 0;
         
         x.isHorizontal = true;
         x.isVertical = false;
         
      }
  
      if(isVertical())
      {
         y.x = 0;
         y.y = this.y;
       
         y.isHorizontal = false;
         y.isVertical = true;
      }
   }
   
   
   /**
    * Controls if snap is based on horizontal motion
    * @param isHorizontal
    */
   public void setHorizontal(boolean isHorizontal)
   {
      this.isHorizontal = isHorizontal;
   }
   
   /**
    * Controls if snap is based on vertical motion
    * @param isVertical
    */
   public void setVertical(boolean isVertical)
   {
      this.isVertical = isVertical;
   }
   
   /**
    * Sets bounds
    * @param bounds
    */
   public void setBounds(SubxRectangle bounds)
   {
      // Same rule as the constructor: null is replaced by an empty rectangle.
      this.bounds = bounds == null ? new SubxRectangle() : bounds;
   }
   
   /**
    * @return bounds used in delta calculation of snapto;
    */
   public SubxRectangle getBounds()
   {
      return bounds;
   }
}
