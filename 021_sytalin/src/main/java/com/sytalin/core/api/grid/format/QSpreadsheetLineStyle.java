/*
 * Describes a grid line's colour, thickness, dash pattern, doubling and spacing, paints it onto a
 * Graphics2D and gives an HTML equivalent. The derive methods return a style that differs in
 * pattern, thickness or colour. Instances come from the nested Factory held in cFactory; that
 * Factory builds SpreadsheetLineStyle objects, and its private constructor limits construction to
 * this interface's own code.
 */
package com.sytalin.core.api.grid.format;

import com.sytalin.core.internal.view.spreadsheet.SpreadsheetLineStyle;
import com.dornelix.general.core.api.style.XLineStyle;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.iapi.factory.GenericFactory;

import java.awt.Color;
import java.awt.Graphics2D;

public interface QSpreadsheetLineStyle extends IXMLable, XLineStyle
{
  int thickness();
  boolean isDoubled();
  int totalThickness();
  boolean isSolid();
  int getMinimumLength();
  int getMinimumThickness();
  /**
   * This overload takes totalThickness from the caller, while the shorter one below omits it; the
   * style also reports its own value through totalThickness().
   */
  void paintLine(Graphics2D g2d, int x, int y, boolean horizontal,
                 int length, int totalThickness);
  String HTMLEquivalent();
  void paintLine(Graphics2D g2d, int x, int y, boolean horizontal,
                 int length);
  Color getColor();
  XLineStyle.LinePattern getLinePattern();
  int getLineThickness();
  int getDoubleSpacing();
  boolean getIsDoubled();
  int[] dashPattern();
  QSpreadsheetLineStyle deriveLineStyle(XLineStyle.LinePattern linePattern);
  QSpreadsheetLineStyle deriveLineStyle(int thickness);
  QSpreadsheetLineStyle deriveLineStyle(Color color);

  public static class Factory extends GenericFactory<QSpreadsheetLineStyle>
  {
    private Factory()
    {
      super(SpreadsheetLineStyle.class);
    }

    @Override
    public QSpreadsheetLineStyle create()
    {
      // The no-argument create goes through GenericFactory for SpreadsheetLineStyle. The two
      // overloads below call constructors directly, one with a raw dash array and one with a named
      // LinePattern.
      return super.create();
    }

    public QSpreadsheetLineStyle create(Color color, int thickness,
                                        int[] dashPattern, boolean isDoubled, int doubleSpacing)
    {

      return new SpreadsheetLineStyle(color, thickness, dashPattern, isDoubled, doubleSpacing);
    }

    public QSpreadsheetLineStyle create(Color color, int thickness,
                                        XLineStyle.LinePattern linePattern, boolean isDouble, int spacing)
    {
      return new SpreadsheetLineStyle(color, thickness, linePattern, isDouble, spacing);
    }
  }
  static final Factory cFactory = new Factory();
}
