/*
 * Formats the value axis of a 3D chart by reusing the 3D category axis format and adding a stored
 * maximum, minimum, their default flags and a number format, each editable when the axis state's
 * canSetAxisFormat allows. Origin, logarithmic scale, and grid, number and tick spacing are fixed:
 * their getters return constants, their canSet methods return false and their setters discard the
 * value. The foreground and axis color are likewise unsupported, reporting null and never being
 * stored.
 */
package com.sytalin.chart.core.internal.axis;

import com.sytalin.chart.core.api.axis.Q3DNumberAxisFormat;
import com.sytalin.chart.core.api.axis.QAxisState;
import com.sytalin.chart.core.api.axis.QNumberAxisFormat;
import com.dornelix.general.core.api.context.XThreadContext;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;

import java.awt.Color;
import java.util.Locale;

public class Number3DAxisFormat extends Category3DAxisFormat 
  implements Q3DNumberAxisFormat
{
  /**
   * create a 3d number axis with no scale model
   */
  public Number3DAxisFormat()
  {
  }
  
  /**
   * create a 3d number axis using the given scale model
   * 
   * @param format the scale model
   */
  public Number3DAxisFormat(QAxisState format)
  {
    super(format);
  }
  
  @Override
  public boolean isNumeric()
  {
    return true;
  }
  public double getMaximum()
  {
    // With nothing stored, the defaults give a range of 0.0 to 1.0, with both default flags true.
    return get(QNumberAxisFormat.maximum, 1.0);
  }

  public boolean canSetMaximum()
  {
    return format.canSetAxisFormat();
  }

  public void setMaximum(double aValue)
  {
    set(QNumberAxisFormat.maximum, aValue);
  }

  public boolean isMaximumDefault()
  {
    return get(QNumberAxisFormat.maximumDefault, true);
  }

  public boolean canSetMaximumDefault()
  {
    return format.canSetAxisFormat();
  }

  public void setMaximumDefault(boolean aValue)
  {
    set(QNumberAxisFormat.maximumDefault, aValue);
  }

  public double getMinimum()
  {
    return get(QNumberAxisFormat.minimum, 0.0);
  }

  public boolean canSetMinimum()
  {
    return format.canSetAxisFormat();
  }

  public void setMinimum(double aValue)
  {
    set(QNumberAxisFormat.minimum, aValue);
  }

  public boolean isMinimumDefault()
  {
    return get(QNumberAxisFormat.minimumDefault, true);
  }

  public boolean canSetMinimumDefault()
  {
    return format.canSetAxisFormat();
  }

  public void setMinimumDefault(boolean aValue)
  {
    set(QNumberAxisFormat.minimumDefault, aValue);
  }

  public boolean canSetNumberFormat()
  {
    return format.canSetAxisFormat();
  }

  public INumberFormat.Single getNumberFormat()
  {
    // When no format is stored, the default comes from XStandardNumberFormat for the Locale held
    // in the current thread's context, so threads whose contexts hold different locales can get
    // different defaults. The cast assumes any stored value is a Single, which setNumberFormat
    // enforces.
    return (INumberFormat.Single) get(numberFormat, XStandardNumberFormat.cFactory.getDefaultFormat(
        XThreadContext.cInstance.getContextObject(Locale.class)));
  }

  public void setNumberFormat(INumberFormat aValue)
  {
    // Null, or any format that is not a Single, fails the instanceof test, so the call throws
    // before anything is stored.
    if (!(aValue instanceof INumberFormat.Single))
    {
      throw new RuntimeException("Must set instanceof INumberFormat.Single");
    }

    set(numberFormat, aValue);
  }

  public boolean canSetGridSpacing()
  {
    return false;
  }

  public boolean canSetGridSpacingDefault()
  {
    return false;
  }

  public boolean canSetLogarithmic()
  {
    return false;
  }

  public boolean canSetNumberSpacing()
  {
    return false;
  }

  public boolean canSetNumberSpacingDefault()
  {
    return false;
  }

  public boolean canSetOrigin()
  {
    return false;
  }

  public boolean canSetOriginDefault()
  {
    return false;
  }

  public boolean canSetTickSpacing()
  {
    return false;
  }

  public boolean canSetTickSpacingDefault()
  {
    return false;
  }

  /**
   * These constant answers replace stored values: unit spacing, origin 0 and every default flag
   * true, whatever the setters below were given.
   */
  public double getGridSpacing()
  {
    return 1;
  }

  public double getNumberSpacing()
  {
    return 1;
  }

  public double getOrigin()
  {
    return 0;
  }

  public double getTickSpacing()
  {
    return 1;
  }

  public boolean isGridSpacingDefault()
  {
    return true;
  }

  public boolean isLogarithmic()
  {
    return false;
  }

  public boolean isNumberSpacingDefault()
  {
    return true;
  }

  public boolean isOriginDefault()
  {
    return true;
  }

  public boolean isTickSpacingDefault()
  {
    return true;
  }

  /**
   * Setters for the fixed settings accept and ignore their argument, so a later getter still
   * returns the constant above.
   */
  public void setGridSpacing(double aValue)
  {
  }

  public void setGridSpacingDefault(boolean aValue)
  {
  }

  public void setLogarithmic(boolean aValue)
  {
  }

  public void setNumberSpacing(double aValue)
  {
  }

  public void setNumberSpacingDefault(boolean aValue)
  {
  }

  public void setOrigin(double aValue)
  {
  }

  public void setOriginDefault(boolean aValue)
  {
  }

  public void setTickSpacing(double aValue)
  {
  }

  public void setTickSpacingDefault(boolean aValue)
  {
  }

  public boolean canSetAxisColor()
  {
    return canSetForegroundColor();
  }

  /**
   * The axis color routes to the foreground color overrides below, so here it is always null and
   * canSetAxisColor is false.
   */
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
    return null;
  }

  public boolean canSetForegroundColor()
  {
    return false;
  }

  public void setForegroundColor(Color aValue)
  {
  }
}
