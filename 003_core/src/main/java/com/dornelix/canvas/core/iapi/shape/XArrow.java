/*
 * Adds a Percentage shaft thickness to shapes that already carry an arrowhead; the
 * "shaftThickness" descriptor pairs with a getter, a canSet query and a setter.
 */
package com.dornelix.canvas.core.iapi.shape;

import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.iapi.math.Percentage;

public interface XArrow extends XHasArrowHead
{
   public final static XProperty<XArrow,Percentage> cShaftThicknessProperty
           = XProperty.cFactory.create(XArrow.class,"shaftThickness",Percentage.class);
   
         
   public Percentage getShaftThickness();
   public boolean canSetShaftThickness();
   public void setShaftThickness(Percentage thickness);
}
