/*
 * Holds the formatting state of a 2D category axis, where the axis color, line color and
 * foreground color all read one stored value, the foreground color. Setting that value stores it
 * and then tells every listener on the backing AxisState that both the axis color and the line
 * color changed. Line and foreground color are reported as silent properties, while the axis color
 * is made bindable.
 */
package com.sytalin.chart.core.internal.axis;

import com.sytalin.chart.core.api.axis.QAxisState;
import com.sytalin.chart.core.api.axis.QCategoryAxisFormat;
import com.sytalin.chart.core.iapi.axis.AbstractAxisFormat;
import com.sytalin.chart.core.internal.AxisState;
import com.dornelix.general.core.api.property.IHasForeground;
import com.dornelix.general.core.api.property.IHasLine;
import com.dornelix.general.core.api.property.IHasSilentProperties;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;

import java.awt.Color;
import java.util.Set;

public class CategoryAxisFormat extends AbstractAxisFormat
    implements QCategoryAxisFormat, IHasSilentProperties
{
  /**
   * create a category axis with no scale model
   */
  public CategoryAxisFormat()
  {
  }

  /**
   * create a category axis using the given scale model
   * 
   * @param format the axis format
   */
  public CategoryAxisFormat(QAxisState format)
  {
    super(format);
  }

  @Override
  public boolean isNumeric()
  {
    return false;
  }

  public Color getAxisColor()
  {
    return getForegroundColor();
  }

  public void setAxisColor(Color color)
  {
    setForegroundColor(color);
  }

  public Color getForegroundColor()
  {
    // Black is the default when no foreground color has been stored.
    return get(foregroundColor, Color.black);
  }

  public boolean canSetForegroundColor()
  {
    return format.canSetAxisFormat();
  }

  public void setForegroundColor(Color aValue)
  {
    // The old value is read before the store so listeners get a before and after pair; for
    // example, changing black to red fires two events, each carrying black and red.
    Color oldValue = getForegroundColor();

    set(foregroundColor, aValue);

    // The cast requires the axis state to be an AxisState; any other QAxisState implementation
    // throws ClassCastException here, after the new color has already been stored.
    for (IPropertyObject.Mutable.Listener lListener :
      ((AxisState) format).getListenerArray(IPropertyObject.Mutable.Listener.class))
    {
      lListener.propertyDidChange(format, XAnonymousProperty.cFactory.getAnalog(axisColor),
          oldValue, aValue);
    }

    for (IPropertyObject.Mutable.Listener lListener :
      ((AxisState) format).getListenerArray(IPropertyObject.Mutable.Listener.class))
    {
      lListener.propertyDidChange(format, XAnonymousProperty.cFactory.getAnalog(lineColor),
          oldValue, aValue);
    }
  }

  public boolean canSetAxisColor()
  {
    return canSetForegroundColor();
  }

  public Color getLineColor()
  {
    return getForegroundColor();
  }

  /**
   * The line color only mirrors the foreground color, so it cannot be set on its own.
   */
  public boolean canSetLineColor()
  {
    return false;
  }

  @Override
  public Set<XProperty<?, ?>> getBindableProperties()
  {
    Set<XProperty<?,?>> set = super.getBindableProperties();
    set.add(QCategoryAxisFormat.axisColor);
    return set;
  }

  public Set<XProperty<?, ?>> getSilentProperties()
  {
    Set<XProperty<?,?>> result = CollectionUtilities.createHashSet();
    result.add(IHasLine.lineColor);
    result.add(IHasForeground.foregroundColor);
    return result;
  }
}
