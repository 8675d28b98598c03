package com.dornelix.canvas.core.iapi.shape;

import com.dornelix.general.core.api.IHasDirection;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.iapi.math.Percentage;

/*
 * All shapes that implement this class can be used as lines with arrowheads.
 * 
 * 
 */

public interface XHasArrowHead extends IHasDirection
{
   /**
    * XArrow extends this interface, so arrows carry this arrow length alongside their own shaft
    * thickness.
    */
   public final static XProperty<XHasArrowHead,Percentage> cArrowLengthProperty
      = XProperty.cFactory.create(XHasArrowHead.class,"arrowLength",Percentage.class);
   
   public Percentage getArrowLength();
   public boolean canSetArrowLength();
   public void setArrowLength(Percentage length);
   
}
