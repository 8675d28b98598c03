/*
 * Converts values between column types inside generated Java: convert wraps an expression string
 * in a call to one of the static to_ methods, and those methods run when the query executes. Each
 * method maps between the null markers Integer.MAX_VALUE for int, Double.POSITIVE_INFINITY for
 * double and null for objects.
 */
package com.dornelix.columnstore.internal.query.scalar;

import com.dornelix.columnstore.api.ColumnType;
import com.dornelix.columnstore.api.SimpleDate;

public class Conversion  {

  public static String convert(ColumnType fromType, ColumnType toType, String expr) {
    if (fromType == toType) {
      return expr;
    }
    // Integer to Double is left to Java's implicit widening in the generated code, so no call is
    // added.
    if (toType == ColumnType.Double && fromType == ColumnType.Integer) {
      return expr;
    }
    // The overload is picked when the generated source compiles, from the static type of expr;
    // convert(Integer, String, "x") gives Conversion.to_string(x) with the full class name, which
    // resolves to to_string(int).
    StringBuilder builder = new StringBuilder();
    builder.append(Conversion.class.getName());
    builder.append(".");
    switch (toType) {
    case Boolean:
      builder.append("to_boolean(");
      break;
    case Date:
      builder.append("to_date(");
      break;
    case Double:
      builder.append("to_double(");
      break;
    case Integer:
      builder.append("to_int(");
      break;
    case String:
      builder.append("to_string(");
      break;
    default:
      throw new RuntimeException("cannot auto-convert to:"+toType);
    }
    builder.append(expr);
    builder.append(")");
    return builder.toString();
  }
  
  public static SimpleDate to_date(String value) {
    int len = value.length();
    // Accepts 8 to 10 characters with text before a first dash and a second dash after it, read as
    // year, month and day. A non-numeric part, an extra dash in the day or any other shape ends in
    // the RuntimeException below.
    if (len >= 8 && len <= 10) {
      int ym = value.indexOf('-');
      if (ym > 0) {
        int md = value.indexOf('-', ym+1);
        if (md > 0) {
          // at this point we know there's two dashes, but they might not be symetrical.
          try {
            int year = Integer.parseInt(value.substring(0, ym));
            int month = Integer.parseInt(value.substring(ym + 1, md));
            int day = Integer.parseInt(value.substring(md+1));

            // Month and day are passed to SimpleDate.create minus one, so they go in zero-based.
            return SimpleDate.create(year, month-1, day-1);
          } catch (NumberFormatException nfe) {
            // this exception doesn't really matter. The situation will be handled
            // below
          }
        }
      }
    }
    throw new RuntimeException("Conversion error: " + value);
  }
  
  public static String to_string(int value) {
    if (value == Integer.MAX_VALUE) {
      return null;
    }
    return String.valueOf(value);
  }

  public static String to_string(double value) {
    if (value == Double.POSITIVE_INFINITY) {
      return null;
    }
    return String.valueOf(value);
  }

  public static String to_string(Object value) {
    if (value == null) {
      return null;
    }
    return String.valueOf(value);
  }
  
  public static Boolean to_boolean(double value) {
    if (value == Double.POSITIVE_INFINITY) {
      return null;
    }
    return value != 0 ? Boolean.TRUE : Boolean.FALSE;
  }

  public static Boolean to_boolean(int value) {
    if (value == Integer.MAX_VALUE) {
      return null;
    }
    return value != 0 ? Boolean.TRUE : Boolean.FALSE;
  }

  public static Boolean to_boolean(Object value) {
    if (value == null) {
      return null;
    }
    // parseBoolean is true only for "true" in any letter case, so text such as "1" or "yes" gives
    // FALSE.
    return Boolean.parseBoolean(value.toString()) ? Boolean.TRUE : Boolean.FALSE;
  }

  public static int to_int(Boolean value) {
    if (value == null) {
      return Integer.MAX_VALUE;
    }
    return value ? 1 : 0;
  }

  public static int to_int(double value) {
    // A plain cast keeps the null marker, since Java casts POSITIVE_INFINITY to Integer.MAX_VALUE;
    // NaN becomes 0 and fractions are cut toward zero.
    return (int)value;
  }

  public static int to_int(Object object) {
    if (object == null) {
      return Integer.MAX_VALUE;
    }
    try {
      return Integer.parseInt(object.toString());
    } catch (NumberFormatException nfe) {
      throw new RuntimeException("Cannot convert to int: " + object);
    }
  }

  public static double to_double(Boolean value) {
    if (value == null) {
      return Double.POSITIVE_INFINITY;
    }
    return value ? 1 : 0;
  }

  public static double to_double(Object object) {
    if (object == null) {
      return Double.POSITIVE_INFINITY;
    }
    try {
      return Double.parseDouble(object.toString());
    } catch (NumberFormatException nfe) {
      throw new RuntimeException("Cannot convert to double: " + object);
    }
  }
  
  public static boolean isNumeric(ColumnType ltype) {
    if (ltype == ColumnType.Integer || ltype == ColumnType.Double) {
      return true;
    }
    return false;
  }
  
  /**
   * Double wins at once, Integer beats any non-numeric type, and otherwise the first type listed
   * is kept; no arguments give null. For example, (String, Integer) gives Integer and (Boolean,
   * String) gives Boolean.
   */
  public static ColumnType getPreferred(ColumnType... types) {
    ColumnType best = null;
    for (ColumnType type : types) {
      if (type == ColumnType.Double) {
        return ColumnType.Double;
      }
      if (type == ColumnType.Integer) {
        best = ColumnType.Integer;
      } else {
        if (best == null) {
          best = type;
        }
      }
    }
    return best;
  }
  
  
}
