/*
 * Describes an invertable parallelogram with an editable acute angle; it inherits the inverted
 * flag and adds an Angle-valued "acuteAngle" descriptor with get, canSet and set methods.
 */
package com.dornelix.canvas.core.iapi.shape;

import com.dornelix.general.core.api.geom.Angle;
import com.dornelix.general.core.api.property.XProperty;

public interface XParallelogram extends IInvertableShape
{
   /**
    * Acute angle of parallelogram
    */
   public final static XProperty<XParallelogram,Angle> cAcuteAngleProperty
      = XProperty.cFactory.create(XParallelogram.class,"acuteAngle",Angle.class);
   
   
         
   public Angle getAcuteAngle();
   public boolean canSetAcuteAngle();
   public void setAcuteAngle(Angle angle);
}
