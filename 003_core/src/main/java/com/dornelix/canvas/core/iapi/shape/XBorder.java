/*
 * Lets a mutable shape carry an integer border thickness, exposed as the "borderThickness"
 * descriptor with matching get, canSet and set methods.
 */
package com.dornelix.canvas.core.iapi.shape;

import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;

public interface XBorder extends IPropertyObject.Mutable
{
   public final static XProperty<XBorder,Integer> cBorderThicknessProperty
           = XProperty.cFactory.create(XBorder.class,"borderThickness",Integer.class);
   
   public int getBorderThickness();
   public boolean canSetBorderThickness();
   public void setBorderThickness(int thickness);
}
