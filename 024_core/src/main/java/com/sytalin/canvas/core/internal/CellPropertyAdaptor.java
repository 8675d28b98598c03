/*
 * Presents a CellWidget as read-only cell format properties. wrap stores the widget, and each
 * getter passes one property descriptor inherited from QHasCellFormatProperties to get, which asks
 * AdaptableUtilities for the part of the widget implementing that descriptor's target interface
 * and reads the value from it. wrap must be called before any getter, and one adaptor can be
 * rewrapped to serve another widget.
 */
package com.sytalin.canvas.core.internal;

import com.sytalin.core.api.grid.format.QConditionalFormat;
import com.sytalin.core.api.grid.format.QHasCellFormatProperties;
import com.sytalin.engine.api.constraint.QInputCellConstraint;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.value.Alignment;

import java.awt.Color;

public class CellPropertyAdaptor implements QHasCellFormatProperties.Single
{
  private CellWidget wrapped;

  public void wrap(final CellWidget object)
  {
    wrapped = object;
  }

  @SuppressWarnings("unchecked")
  private <V,T extends IPropertyObject> V get(XProperty<T,V> prop)
  {
    // A MultipleValueException is rethrown unchecked, because the Single getters have no way to
    // report more than one value.
    try
    {
      return prop.get(AdaptableUtilities.getInterface(wrapped, prop.getTargetClass()));
    }
    catch (MultipleValueException mve)
    {
      // Should never happen (adaptor is for single).
      throw new RuntimeException(mve);
    }
  }

  public String getFontFace()
    {return get(fontFace) ;}
  public float getFontSize()
    {return get(fontSize) ;}
  /**
   * Primitive return types unbox the stored value, so a null property value here throws
   * NullPointerException.
   */
  public boolean isFontBold()
    {return get(fontBold) ;}
  public boolean isFontItalic()
    {return get(fontItalic) ;}
  public boolean isFontStrikethrough()
    {return get(fontStrikethrough) ;}
  public boolean isFontUnderline()
    {return get(fontUnderline) ;}
  public SubxPaint getBackgroundColor()
    {return get(backgroundColor) ;}
  public Color getForegroundColor()
    {return get(foregroundColor) ;}
  public Alignment.VerticalAlignment getVerticalAlignment()
    {return get(verticalAlignment) ;}
  public Alignment.HorizontalAlignment getHorizontalAlignment()
    {return get(horizontalAlignment) ;}
  /**
   * The cast throws ClassCastException if the stored format is not an INumberFormat.Single.
   */
  public INumberFormat.Single getNumberFormat()
    {return (INumberFormat.Single) get(numberFormat) ;}
  public QConditionalFormat getConditionalFormat()
    {return get(conditionalFormat) ;}
  public QInputCellConstraint getValueConstraint()
    {return get(valueConstraint) ;}
}
