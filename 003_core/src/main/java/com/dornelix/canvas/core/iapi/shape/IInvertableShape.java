/*
 * Gives mutable shapes a Boolean "inverted" flag, registered as a property descriptor and read or
 * written through a getter, a canSet query and a setter.
 */
package com.dornelix.canvas.core.iapi.shape;

import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;

/*
 * Used by shapes that can be inverted.
 *
 */

public interface IInvertableShape extends IPropertyObject.Mutable
{
   XProperty<IInvertableShape,Boolean> cInvertedProperty = XProperty.cFactory.create(IInvertableShape.class,"inverted",Boolean.class); 
      
   public boolean isInverted();
   public boolean canSetInverted();
   public void setInverted(boolean inverted);
}
