/*
 * Combo box for line thickness, whose cells draw a solid line of the chosen width. It relies on
 * ComboBox for updating from its action and only adds the renderer. The nested renderer also
 * accepts a ready XLineStyle, which lets LineThicknessPalettePopup reuse it.
 */
package com.dornelix.general.ui.iapi.widgets.line;

import com.dornelix.general.core.api.style.XLineStyle;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.style.LineStyleFactory;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.iapi.widgets.CellRendererComponent;
import com.dornelix.general.ui.iapi.widgets.ComboBox;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class LineThicknessComboBox extends
  ComboBox<Integer>
{

  public LineThicknessComboBox(AbstractInspectorAction<Integer> action)
  {
    super(action);
    // The renderer takes this combo box as its parent component.
    setRenderer(new LineThicknessCellRenderer(this));
  }

  public static class LineThicknessCellRenderer extends CellRendererComponent
    implements ListCellRenderer
  {

    public LineThicknessCellRenderer(JComponent parentComp)
    {
      super(parentComp);
    }

    public Component getListCellRendererComponent(
      JList list,
      Object value,
      int index,
      boolean isSelected,
      boolean cellHasFocus)
    {

      setup(list, value, index, isSelected);
      if (value != null)
      {
        // The thickness value is filled into the LineThicknessComboBox0 message.
        setToolTipText(Printf.format(Messages.getString("LineThicknessComboBox0"), new Object[]{value}));
      }
      else
      {
        // Clears the tooltip so a null cell does not show the previous cell's text.
        setToolTipText(null);

      }
      return this;

    }


    public void drawCell(Graphics g, Object value, Color foreground, int width)
    {
      // Draws from x 4 to width minus 8 at half the height; a 100 by 20 cell runs from 4 to 92 at
      // y 10.
      int x2 = width - 8;
      int y = getHeight() / 2;
      drawCell(g, value, 4, x2, y, false, foreground);
    }


    /** Draw the passed value at the passed parameters.
     *@param g
     *@param value
     **/
    public void drawCell(Graphics g, Object value,
                          int x1, int x2, int y,
                          boolean isPattern, Color foreground)
    {
      XLineStyle style = null;
      int thickness = 1;

      if(value != null)
      {
        // A given style is drawn with its own stroke; any other non-null value must be an Integer
        // thickness.
        if (value instanceof XLineStyle)
        {
          style = (XLineStyle)value;
        }
        else
        {
          thickness = ((Integer)value).intValue();
          // An Integer becomes a solid black style of that width, e.g. 3 gives a 3-pixel line.
          style = LineStyleFactory.create(XLineStyle.LinePattern.cSolid, thickness,
                                               java.awt.Color.BLACK);
        }

        Graphics2D g2 = (Graphics2D)g;
        Stroke oldStroke = g2.getStroke();
        style.setupGraphics(g2);
        // Set after setupGraphics so the foreground colour replaces the style's colour.
        g2.setColor(foreground);
        g2.drawLine(x1, y, x2, y);
        // Restores the stroke for later painting; the colour stays as foreground.
        g2.setStroke(oldStroke);
      }
    }
  }


}
