package com.dornelix.canvas.core.iapi.shape;

import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;

/**
 * For shapes that can have a variable number of sides (e.g. general polygon,
 * trapezoid, etc...)
 * 
 *
 */
public interface XPolygon extends IPropertyObject  
{
   /**
    * Read-only: this extends IPropertyObject rather than Mutable, and there is no setter.
    */
   public final static XProperty<XPolygon, Integer> cSidesProperty
       = XProperty.cFactory.create(XPolygon.class, "sides", Integer.class);
       
   /**
    * @return get number of sides in this shape
    */
   public int getSides();
  
}
