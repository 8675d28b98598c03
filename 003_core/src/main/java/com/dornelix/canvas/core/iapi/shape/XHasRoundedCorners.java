/*
 * Gives a mutable shape a double corner arc ratio, declared as an anonymous property combining a
 * key, a localized label and the Double type.
 */
package com.dornelix.canvas.core.iapi.shape;

import com.dornelix.canvas.core.internal.shape.Messages;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XAnonymousProperty;

public interface XHasRoundedCorners extends IPropertyObject.Mutable
{
   /**
    * Unlike the typed descriptors in these interfaces, this one names no owner interface.
    */
   public final static XAnonymousProperty<Double>  cornerArcRatio = XAnonymousProperty.cFactory.get(
	   	 "cornerArcRatio",      //$NON-NLS-1$
	   	 Messages.getString("RoundedRectangle_ArcRatioPropertyLabel"),  //$NON-NLS-1$
	   	 Double.class);       //$NON-NLS-1$
	     	  	
   boolean canSetCornerArcRatio();
   double getCornerArcRatio();
   void setCornerArcRatio(double percent);
}
