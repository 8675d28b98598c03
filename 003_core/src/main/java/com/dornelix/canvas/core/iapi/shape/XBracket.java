/*
 * Describes a bracket shape with a selectable style and a Percentage curvature; both are property
 * descriptors, and the style values come from the nested BracketStyle enum.
 */
package com.dornelix.canvas.core.iapi.shape;

import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.iapi.math.Percentage;

public interface XBracket extends IPropertyObject.Mutable
{
	public final static XProperty<XBracket,BracketStyle> cStyleProperty  
      = XProperty.cFactory.create(XBracket.class,"style", BracketStyle.class);
	
   public final static XProperty<XBracket,Percentage> cCurvatureProperty
      = XProperty.cFactory.create(XBracket.class,"curvature", Percentage.class);
   
  
   
   /**
    * Each constant takes its display label from the message bundle when the enum class is
    * initialized.
    */
   public enum BracketStyle
   {
      Square(Messages.getString("XBracket_Square")),  //$NON-NLS-1$
      Angle(Messages.getString("XBracket_Angle")),  //$NON-NLS-1$
      Rounded(Messages.getString("XBracket_Rounded"));  //$NON-NLS-1$
      
      BracketStyle(String label)
      {
         mLabel = label;
      }
      
      /**
       * Returns the localized label instead of the constant name, so shown text follows the
       * message bundle.
       */
      public String toString()
      {
         return mLabel;
      }
      
      private String mLabel; 
   }


   public BracketStyle getStyle();
   public boolean canSetStyle();
   public void setStyle(BracketStyle style);
   
   public Percentage getCurvature();
   public boolean canSetCurvature();
   public void setCurvature(Percentage curvature);
   
  
   
}
