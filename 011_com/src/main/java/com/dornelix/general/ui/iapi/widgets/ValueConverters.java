/*
 * Factories for ValueConverter instances, each returning a new anonymous converter that turns an
 * arbitrary object into one target type. The identity, string, object and number converters decide
 * inline; the Double, Float, Long, Integer and Boolean converters hand the work to
 * ObjectUtilities, so their handling of null or unparsable input is whatever that class does. The
 * converters keep no state and can be called in any order.
 */
package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.core.iapi.util.ObjectUtilities;

public class ValueConverters
{
  public static <T> ValueConverter<T> getIdentityConverter(final Class<T> clazz)
  {
    return new ValueConverter<T>()
    {
      public T convert(Object val)
      {
        // Yields the object itself only if it is an instance of clazz or a subclass, else null;
        // e.g. with Number.class an Integer passes through and a String gives null.
        return (val == null || !(clazz.isAssignableFrom(val.getClass()))) ? null : clazz.cast(val);
      }
    };
  }

  public static ValueConverter<String> getStringConverter()
  {
    return new ValueConverter<String>()
    {
      public String convert(Object val)
      {
        // Null stays null instead of becoming the text "null".
        return (val == null) ? null : val.toString();
      }
    };
  }

  public static ValueConverter<Object> getObjectConverter()
  {
    return new ValueConverter<Object>()
    {
      public Object convert(Object val)
      {
        // Passes the object through unchanged, null included.
        return val;
      }
    };
  }

  public static ValueConverter<Double> getDoubleConverter()
  {
    return new ValueConverter<Double>()
    {
      public Double convert(Object val)
      {
        // Delegates to ObjectUtilities.getDoubleValue.
        return ObjectUtilities.getDoubleValue(val);
      }
    };
  }

  public static ValueConverter<Float> getFloatConverter()
  {
    return new ValueConverter<Float>()
    {
      public Float convert(Object val)
      {
        return ObjectUtilities.getFloatValue(val);
      }
    };
  }

  public static ValueConverter<Long> getLongConverter()
  {
    return new ValueConverter<Long>()
    {
      public Long convert(Object val)
      {
        return ObjectUtilities.getLongValue(val);
      }
    };
  }

  public static ValueConverter<Integer> getIntegerConverter()
  {
    return new ValueConverter<Integer>()
    {
      public Integer convert(Object val)
      {
        return ObjectUtilities.getIntegerValue(val);
      }
    };
  }

  public static ValueConverter<Boolean> getBooleanConverter()
  {
    return new ValueConverter<Boolean>()
    {
      public Boolean convert(Object val)
      {
        return ObjectUtilities.getBooleanValue(val);
      }
    };
  }

  public static ValueConverter<Number> getNumberConverter()
  {
    return new ValueConverter<Number>()
    {
      public Number convert(Object val)
      {
        // Any Number is returned unchanged, keeping its own type, so an Integer stays an Integer
        // rather than being widened.
        if (val instanceof Number)
        {
          return (Number)val;
        }
        else
        {
          // Only non-Number input is converted, and it always comes back as a Double.
          return ObjectUtilities.getDoubleValue(val);
        }
      }
    };
  }
}
