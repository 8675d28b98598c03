/*
 * Gives a mutable shape a depth held as a Percentage, published as the "depth" property descriptor
 * and handled through getDepth, canSetDepth and setDepth.
 */
package com.dornelix.canvas.core.iapi.shape;

import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.iapi.math.Percentage;

public interface X3DShape extends IPropertyObject.Mutable
{
   public final static XProperty<X3DShape,Percentage> cDepthProperty
      = XProperty.cFactory.create(X3DShape.class,"depth",Percentage.class);
   
   
         
   public Percentage getDepth();
   public boolean canSetDepth();
   public void setDepth(Percentage depth);
}
