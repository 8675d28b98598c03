/*
 * Combo box for choosing a LinePattern, whose list cells draw each pattern as a sample horizontal
 * line rather than text. updateDisplay pulls the current value and enabled state from the bound
 * inspector action into the model. The nested renderer is public so palette popups can draw the
 * same cells, and its drawCell also accepts a ready XLineStyle or the no-line marker.
 */
package com.dornelix.general.ui.iapi.widgets.line;

import com.dornelix.general.core.api.style.XLineStyle;
import com.dornelix.general.core.api.style.XLineStyle.LinePattern;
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

/**
 * Combo box widget for displaying/updating {@link LinePattern}s.
 */
public class LinePatternComboBox extends
  ComboBox<LinePattern>
{
  public LinePatternComboBox(AbstractInspectorAction<LinePattern> action)
  {
    super(action, true, false, false);
    // The renderer is given this combo box as its parent component.
    setRenderer(new LinePatternCellRenderer(this));
  }

  public LinePattern getValue()
  {
    // Reads the selection straight from the model, so it reflects the user's last pick even before
    // any action is consulted.
    return (LinePattern)getModel().getSelectedItem();
  }

  public void updateDisplay()
  {
    AbstractInspectorAction<XLineStyle> action =
      (AbstractInspectorAction)getAction();
    if (action != null)
    {
      // The action's value is matched against the model's items by equals; with no action the
      // display is left as it is.
      getModel().setSelectedItem(action.getCurrentValue());
      setEnabled(action.isEnabled());
    }
  }

  /**
   * Renderer for drawing line patterns in a combo box list.
   */
  public static class LinePatternCellRenderer extends CellRendererComponent
    implements ListCellRenderer
  {

    public LinePatternCellRenderer(JComponent parentComp)
    {
      super(parentComp);
    }

    /**
     * Returns the one renderer instance for every cell, after setup has prepared it for this
     * value, index and selection state.
     */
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
        // Cells with a null value get no tooltip here.
        setToolTipText(((LinePattern)value).toString());
      }
      return this;
    }

    public void drawCell(Graphics g, Object value, Color foreground, int width)
    {
      // The line runs from x 4 to width minus 8 at half the cell height; a 100 by 20 cell draws
      // from 4 to 92 at y 10.
      int x2 = width - 8;
      int y = getHeight() / 2;
      drawCell(g, value, 4, x2, y, foreground);
    }

    /** Draw the passed value at the passed parameters.
     *@param g Graphics context.
     *@param value A {@link LinePattern}, {@link LinePattern#cNoLine}
     *       or an {@link XLineStyle} object.
     *@param x1
     *@param x2
     *@param y
     *@param foreground
     **/
    public void drawCell(Graphics g, Object value, int x1,int x2, int y, Color foreground)
    {
      XLineStyle style = null;
      g.setColor(foreground);
      if(value != null)
      {

        if (value instanceof XLineStyle)
        {
          style = (XLineStyle)value;
        }
        else if (value == LinePattern.cNoLine)
        {
          // The no-line marker is shown as text and returns before any stroke is touched.
          drawTextInCell(g, noneText, x1, x2, y);
          return;
        }
        else
        {
          // Bare patterns are drawn with width 1 and black; the colour is overridden by foreground
          // below.
          style = LineStyleFactory.create((LinePattern)value, 1,
                                               java.awt.Color.BLACK);
        }

        // Widens the line by one pixel at each end, so 4 to 92 becomes 3 to 93.
        x1--;
        x2++;
        Graphics2D g2 = (Graphics2D)g;
        Stroke oldStroke = g2.getStroke();
        style.setupGraphics(g2);
        // Set after setupGraphics so the foreground colour wins over the style's own colour.
        g2.setColor(foreground);
        g2.drawLine(x1, y, x2, y);
        // Restores the stroke so later painting with the same context is not dashed; the colour is
        // left as foreground.
        g2.setStroke(oldStroke);
      }
    }
  }
}
