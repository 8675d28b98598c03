/*
 * Describes a brace shape with two editable values, a Percentage vertical center and an integer
 * text width, each registered as a property descriptor.
 */
package com.dornelix.canvas.core.iapi.shape;

import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.iapi.math.Percentage;

public interface XBrace extends IPropertyObject.Mutable
{
   public final static XProperty<XBrace,Percentage> cVerticalCenterProperty
      = XProperty.cFactory.create(XBrace.class,"verticalCenter",Percentage.class);
   /**
    * Descriptor for the integer "textWidth" value that the three text-width methods below read and
    * write.
    */
   public final static XProperty<XBrace,Integer> textWidth
      = XProperty.cFactory.create(XBrace.class,"textWidth",Integer.class);
   	
   public int getTextWidth();
   public boolean canSetTextWidth();
   public void setTextWidth(int textWidth);
   
   public Percentage getVerticalCenter();
   public boolean canSetVerticalCenter();
   public void setVerticalCenter(Percentage verticalCenter);
}
