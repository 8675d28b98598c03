/*
 * Gives a mutable shape an editable bracket spacing as a Percentage, registered under the property
 * name "bracketSpacing", which matches the accessor names rather than the constant
 * cSpacingProperty.
 */
package com.dornelix.canvas.core.iapi.shape;

import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.iapi.math.Percentage;

public interface XDoubleBracket extends IPropertyObject.Mutable
{
	public final static XProperty<XDoubleBracket,Percentage> cSpacingProperty
      = XProperty.cFactory.create(XDoubleBracket.class,"bracketSpacing", Percentage.class);
   
   public Percentage getBracketSpacing();
   public boolean canSetBracketSpacing();
   public void setBracketSpacing(Percentage spacing);
}
