package com.dornelix.general.ui.iapi.widgets;

import com.brunchboy.util.swing.relativelayout.AttributeType;
import com.brunchboy.util.swing.relativelayout.Constraint;
import com.dornelix.general.core.iapi.IntegerCache;
import com.dornelix.general.core.iapi.math.SubxMath;
import com.dornelix.general.ui.iapi.layout.LayoutInfo;

import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollBar;

/**
 * Various static utility methods.
 *
  */
public class Utils
{

  public static void makeChangesToUIManagerDefaults()
  {
  }


  /** Filter Double and Float objects if they are mathematically
   * equivalent to an Integer value.
   * Uses full floating point range for rounding, ie no rounding
   * is done.
   *@param number
   *@returns number An Integer, if it can be converted without loss of precision,
   * else the original Number.
   **/
  public static Number filterNumberForDisplay(Number number)
  {
    return filterNumberForDisplay(number, NO_ROUND);
  }
  /**
   * Any negative roundTo disables rounding, not only -1, because the test is roundTo >= 0.
   */
  public static final int NO_ROUND = -1;

  /** Filter Double and Float objects if they are mathematically
   * equivalent to an Integer value, and round others to
   * the precision.
   *@param number The number we are rounding.
   *@param roundTo The # of decimal places to round to, or NO_ROUND,
   * to avoid rounding and just convert floating value which are equivalent
   * to integers to Integer values.
   *@returns number An Integer, if it can be converted without loss of precision,
   * else the original Number.
   **/
  public static Number filterNumberForDisplay(Number number, int roundTo)
  {
    if (number == null) return null;
    // Written as negated comparisons so that NaN counts as in range here. NaN then fails the rint
    // test below, so it is never turned into an Integer.
    boolean inIntRange = (!(number.doubleValue() > Integer.MAX_VALUE) && !(number.doubleValue() < Integer.MIN_VALUE));
    boolean doRound = roundTo >= 0;
    // Only whole values inside int range become Integer. For example 3.0 gives 3 and Long 7 gives
    // 7, but 3.5 does not qualify.
    if (inIntRange && Math.rint(number.doubleValue()) == number.doubleValue())
    {
      return IntegerCache.get(number.intValue());
    }
    else if(doRound)
    {
      // A rounded value that is not whole is returned as a Float whatever the input type was, so a
      // Double loses precision here.
      return filterNumberForDisplay(new Float(SubxMath.round(number.doubleValue(), roundTo)), NO_ROUND);
    }
    // With NO_ROUND, fractional or out-of-range values come back as the same object that was
    // passed in.
    return number;
  }

  /**
   * Integer.MIN_VALUE marks "not measured yet". The width is measured once on first use and kept
   * for the life of the class.
   */
  private static int sScrollbarWidth = Integer.MIN_VALUE;

  /** Get the width of a vertical scrollbar in this system's
   * Java Swing.
   **/
  public static int getScrollbarWidth()
  {
    if (sScrollbarWidth == Integer.MIN_VALUE)
    {
      sScrollbarWidth = (new JScrollBar()).getPreferredSize().width;
    }
    return sScrollbarWidth;
  }


  /**
   * Uses the same size for min, preferred and max, so layouts that honour all three keep the
   * component at exactly d.
   */
  public static void setSize(JComponent comp, Dimension d)
  {
    comp.setMaximumSize(d);
    comp.setPreferredSize(d);
    comp.setMinimumSize(d);
  }


  /**
   * Only the width changes; the current preferred height is kept. Both become fixed, since an
   * explicit preferred size is now set.
   */
  public static void setPreferredWidth(JComponent comp, int width)
  {
    Dimension d = comp.getPreferredSize();
    d.width = width;
    comp.setPreferredSize(d);
  }

  /**
   * Measures a throwaway JButton per text under the current look and feel. An empty array gives 0.
   */
  public static int getButtonMaxPreferredWidth(String[] buttonTexts)
  {
    int retWidth = 0;
    for(String buttonText : buttonTexts)
    {
      retWidth = (Math.max(new JButton(buttonText).getPreferredSize().width, retWidth));
    }
    return retWidth;
  }

  /**
   * Takes two passes: the maximum must be known before any width is changed. Heights are kept, and
   * an empty array returns 0.
   */
  public static int setPreferredWidthsToExistingMax(JComponent[] buttons)
  {
    int retWidth = 0;
    for(JComponent button : buttons)
    {
      retWidth = (Math.max(button.getPreferredSize().width, retWidth));
    }
    for(JComponent button : buttons)
    {
       setPreferredWidth(button, retWidth);
    }
    return retWidth;
  }


  public static void setPreferredHeight(JComponent comp, int height)
  {
    Dimension d = comp.getPreferredSize();
    d.height = height;
    comp.setPreferredSize(d);
  }


  /**
   * Bundles the attribute/constraint pairs in argument order: element i holds pair i+1.
   */
  public static LayoutInfo[] layout
    (AttributeType attribute,
     Constraint constraint)
  {
    LayoutInfo[] arr = new LayoutInfo[1];
    arr[0] = new LayoutInfo(attribute, constraint);
    return arr;
  }

  public static LayoutInfo[] layout
    (AttributeType attribute1,
     Constraint constraint1,
     AttributeType attribute2,
     Constraint constraint2)
  {
    LayoutInfo[] arr = new LayoutInfo[2];
    arr[0] = new LayoutInfo(attribute1, constraint1);
    arr[1] = new LayoutInfo(attribute2, constraint2);
    return arr;
  }

  public static LayoutInfo[] layout
    (AttributeType attribute1,
     Constraint constraint1,
     AttributeType attribute2,
     Constraint constraint2,
     AttributeType attribute3,
     Constraint constraint3)
  {
    LayoutInfo[] arr = new LayoutInfo[3];
    arr[0] = new LayoutInfo(attribute1, constraint1);
    arr[1] = new LayoutInfo(attribute2, constraint2);
    arr[2] = new LayoutInfo(attribute3, constraint3);
    return arr;
  }

  public static LayoutInfo[] layout
    (AttributeType attribute1,
     Constraint constraint1,
     AttributeType attribute2,
     Constraint constraint2,
     AttributeType attribute3,
     Constraint constraint3,
     AttributeType attribute4,
     Constraint constraint4)
  {
    LayoutInfo[] arr = new LayoutInfo[4];
    arr[0] = new LayoutInfo(attribute1, constraint1);
    arr[1] = new LayoutInfo(attribute2, constraint2);
    arr[2] = new LayoutInfo(attribute3, constraint3);
    arr[3] = new LayoutInfo(attribute4, constraint4);
    return arr;
  }

  public static LayoutInfo[] layout
    (AttributeType attribute1,
     Constraint constraint1,
     AttributeType attribute2,
     Constraint constraint2,
     AttributeType attribute3,
     Constraint constraint3,
     AttributeType attribute4,
     Constraint constraint4,
     AttributeType attribute5,
     Constraint constraint5)
  {
    LayoutInfo[] arr = new LayoutInfo[5];
    arr[0] = new LayoutInfo(attribute1, constraint1);
    arr[1] = new LayoutInfo(attribute2, constraint2);
    arr[2] = new LayoutInfo(attribute3, constraint3);
    arr[3] = new LayoutInfo(attribute4, constraint4);
    arr[4] = new LayoutInfo(attribute5, constraint5);
    return arr;
  }

}
