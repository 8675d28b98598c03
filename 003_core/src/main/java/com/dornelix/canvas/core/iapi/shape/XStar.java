/*
 * Describes a mutable star with an integer count of points and a double inner radius ratio, each
 * backed by its own property descriptor.
 */
package com.dornelix.canvas.core.iapi.shape;

import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;

public interface XStar extends IPropertyObject.Mutable
{
   /**
    * Registered under the name "points", which matches getPoints rather than the constant's name.
    */
   public final static XProperty<XStar,Integer> cVerticesProperty
      = XProperty.cFactory.create(XStar.class,"points", Integer.class);
   public final static XProperty<XStar,Double> cInnerRadiusRatioProperty
      = XProperty.cFactory.create(XStar.class, "innerRadiusRatio", Double.class);  
   
   public int getPoints();
   public boolean canSetPoints();
   public void setPoints(int points);

   public double getInnerRadiusRatio();
   public boolean canSetInnerRadiusRatio();
   public void setInnerRadiusRatio(double ratio);
}
