/*
 * Describes an invertable trapezoid whose short side length is editable as a Percentage; it adds
 * the "shortSideLength" descriptor to the inherited inverted flag.
 */
package com.dornelix.canvas.core.iapi.shape;

import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.iapi.math.Percentage;

public interface XTrapezoid extends IInvertableShape
{
	
	
   public final static XProperty<XTrapezoid,Percentage> cShortSideLengthProperty
      = XProperty.cFactory.create(XTrapezoid.class,"shortSideLength", Percentage.class);
   
    public Percentage getShortSideLength();
    public boolean canSetShortSideLength();
    public void setShortSideLength(Percentage length);
     
   
}
