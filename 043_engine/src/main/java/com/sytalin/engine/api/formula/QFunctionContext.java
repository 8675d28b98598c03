package com.sytalin.engine.api.formula;

import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.internal.value.ValueList;
import com.dornelix.general.core.api.region.XCoordinate;

public interface QFunctionContext {

  /**
   * Converts between a function context and its argument value lists.
   **/
  public static class Utilities {
    /**
     * The array's runtime type is ValueList[], so an argument that is not a ValueList throws
     * ArrayStoreException.
     */
    public static QValueList[] getArguments(QFunctionContext aContext) {
      final QValueList[] list = new ValueList[aContext.getNumberOfArguments()];
      for (int i = 0; i < list.length; i++) {
        list[i] = aContext.getArgument(i);
      }
      return list;
    }

    /**
     * Wraps the array without copying it, so later writes to it are visible. Location and matrix
     * are always null.
     */
    public static QFunctionContext getContext(final QValueList[] aArguments) {
      return new QFunctionContext() {
        public XCoordinate getLocation() {
          return null;
        }

        public QMatrix getMatrix() {
          return null;
        }

        // An index outside the array throws ArrayIndexOutOfBoundsException.
        public QValueList getArgument(int aIndex) {
          return aArguments[aIndex];
        }

        public int getNumberOfArguments() {
          return aArguments.length;
        }
      };
    }
  }

  public XCoordinate getLocation();

  public QMatrix getMatrix();

  /**
   * @return The number of arguments.
   **/
  public int getNumberOfArguments();

  /**
   * @param aIndex index of the requested argument
   * @return A particular argument of the function.
   **/
  public QValueList getArgument(int aIndex);
}
