/*
 * Holds the formatting state of a 2D numeric axis on top of the category axis format: range
 * bounds, origin, logarithmic scale with its tick style, number spacing and number format. Each is
 * stored as a property with a default and is editable when the axis state's canSetAxisFormat
 * allows. One extra flag, supportsShiftedOrigin, is a plain field rather than a property; it gates
 * origin editing and is written to and read from XML through an extra boolean tag. The logarithmic
 * flag is added to the bindable properties and also decides whether the log tick style can be set.
 */
package com.sytalin.chart.core.internal.axis;

import com.sytalin.chart.core.api.axis.QAxisState;
import com.sytalin.chart.core.api.axis.QNumberAxisFormat;
import com.dornelix.general.core.api.context.XThreadContext;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.xml.XMLBooleanTag;

import java.util.List;
import java.util.Locale;
import java.util.Set;

public class NumberAxisFormat extends CategoryAxisFormat
    implements QNumberAxisFormat
{
  /**
   * Create a number axis model
   */
  public NumberAxisFormat()
  {
  }

  public NumberAxisFormat(QAxisState format)
  {
    // The one-argument form enables a shifted origin.
    this(format, true);
  }

  public NumberAxisFormat(QAxisState format, boolean
      supportsShiftedOrigin)
  {
    super(format);
    // This assignment runs after the field initializer below, so the passed flag replaces its
    // initial true value.
    this.supportsShiftedOrigin = supportsShiftedOrigin;
  }

  @Override
  public boolean isNumeric()
  {
    return true;
  }

  public boolean canSetLogarithmic()
  {
    return format.canSetAxisFormat();
  }

  public double getMaximum()
  {
    return get(maximum, 1.0);
  }

  public void setMaximum(double aValue)
  {
    set(maximum, aValue);
  }

  public boolean isMaximumDefault()
  {
    return get(maximumDefault, true);
  }

  public void setMaximumDefault(boolean aValue)
  {
    set(maximumDefault, aValue);
  }

  public double getMinimum()
  {
    return get(minimum, 0.0);
  }

  public void setMinimum(double aValue)
  {
    set(minimum, aValue);
  }

  public boolean isMinimumDefault()
  {
    return get(minimumDefault, true);
  }

  public void setMinimumDefault(boolean aValue)
  {
    set(minimumDefault, aValue);
  }

  /**
   * Instances built with the no-argument constructor keep this true.
   */
  protected boolean supportsShiftedOrigin =
      true;

  public boolean canSetOrigin()
  {
    // Both conditions must hold; for example, an axis built with supportsShiftedOrigin false
    // reports false even when the axis state allows editing.
    if (supportsShiftedOrigin &&
        format.canSetAxisFormat())
    {
      return true;
    }
    return false;
  }

  public boolean canSetOriginDefault()
  {
    if (supportsShiftedOrigin &&
        format.canSetAxisFormat())
    {
      return true;
    }
    return false;
  }

  public double getOrigin()
  {
    return get(origin, 0.0);
  }

  public void setOrigin(double aValue)
  {
    set(origin, aValue);
  }

  public boolean isOriginDefault()
  {
    return get(originDefault, true);
  }

  public void setOriginDefault(boolean aValue)
  {
    set(originDefault, aValue);
  }

  public boolean isLogarithmic()
  {
    return get(logarithmic, false);
  }

  public void setLogarithmic(boolean aValue)
  {
    set(logarithmic, aValue);
  }

  public boolean canSetNumberFormat()
  {
    return format.canSetAxisFormat();
  }

  public INumberFormat.Single getNumberFormat()
  {
    // The default format comes from the Locale in the current thread context; the cast relies on
    // setNumberFormat rejecting anything that is not a Single.
    return (INumberFormat.Single) get(numberFormat, XStandardNumberFormat.cFactory.getDefaultFormat(
        XThreadContext.cInstance.getContextObject(Locale.class)));
  }

  public void setNumberFormat(INumberFormat aValue)
  {
    if (!(aValue instanceof INumberFormat.Single))
    {
      throw new RuntimeException("Must set instanceof INumberFormat.Single");
    }

    set(numberFormat, aValue);
  }

  public double getNumberSpacing()
  {
    return get(numberSpacing, 1.0);
  }

  public void setNumberSpacing(double aValue)
  {
    set(numberSpacing, aValue);
  }

  public boolean isNumberSpacingDefault()
  {
    return get(numberSpacingDefault, true);
  }

  public void setNumberSpacingDefault(boolean aValue)
  {
    set(numberSpacingDefault, aValue);
  }

  public boolean canSetMaximum()
  {
    return format.canSetAxisFormat();
  }

  public boolean canSetMaximumDefault()
  {
    return format.canSetAxisFormat();
  }

  public boolean canSetMinimum()
  {
    return format.canSetAxisFormat();
  }

  public boolean canSetMinimumDefault()
  {
    return format.canSetAxisFormat();
  }

  public boolean canSetNumberSpacing()
  {
    return format.canSetAxisFormat();
  }

  public boolean canSetNumberSpacingDefault()
  {
    return format.canSetAxisFormat();
  }

  public boolean canSetLogTickStyle()
  {
    // The tick style is only editable on a logarithmic axis, so turning logarithmic off also
    // disables it even when the axis state allows editing.
    if (isLogarithmic() && format.canSetAxisFormat())
    {
      return true;
    }
    return false;
  }

  public LogTickStyle getLogTickStyle()
  {
    return get(logTickStyle, LogTickStyle.Log10);
  }

  public void setLogTickStyle(LogTickStyle aValue)
  {
    set(logTickStyle, aValue);
  }

  @Override
  public Set<XProperty<?, ?>> getBindableProperties()
  {
    Set<XProperty<?,?>> set = super.getBindableProperties();
    set.add(QNumberAxisFormat.logarithmic);
    return set;
  }

  /**
   * One shared tag instance lets getXMLTagValue and setXMLTagValue recognise it by identity rather
   * than by name.
   */
  private static final XMLTag sShiftedOriginTag =
      new XMLBooleanTag("supports-shifted-origin", true);

  @Override
  public List<XMLTag> getXMLTags()
  {
    // Appends to the inherited tag list so the base tags are still written.
    List<XMLTag> tags = super.getXMLTags();
    tags.add(sShiftedOriginTag);
    return tags;
  }

  @Override
  public Object getXMLTagValue(XMLTag aTag)
  {
    if (aTag == sShiftedOriginTag)
    {
      return supportsShiftedOrigin;
    }
    else
    {
      return super.getXMLTagValue(aTag);
    }
  }

  @Override
  public void setXMLTagValue(XMLTag aTag, Object aValue)
  {
    if (aTag == sShiftedOriginTag)
    {
      // The value is unboxed from a Boolean, so a non-Boolean value throws ClassCastException and
      // null throws NullPointerException.
      supportsShiftedOrigin = (Boolean) aValue;
    }
    else
    {
      super.setXMLTagValue(aTag, aValue);
    }
  }
}
