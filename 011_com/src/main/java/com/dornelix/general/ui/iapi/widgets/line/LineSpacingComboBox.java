/*
 * Combo box for line spacing gaps, held as Integer pixel offsets, whose cells draw a pair of lines
 * separated by the gap. updateDisplay copies the action's current gap and enabled state into the
 * model. cSpacingGaps supplies the standard choices, getSpacingStyleString gives the tooltip text,
 * and the nested renderer is also used by the spacing palette popup.
 */
package com.dornelix.general.ui.iapi.widgets.line;

import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.iapi.widgets.CellRendererComponent;
import com.dornelix.general.ui.iapi.widgets.ComboBox;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 *@warning Assumes offsets represented as Integers and positive values.
 */
public class LineSpacingComboBox extends
  ComboBox<Integer>
{
  public LineSpacingComboBox(AbstractInspectorAction<Integer> action)
  {
    super(action);
    setRenderer(new LineSpacingCellRenderer(this));
  }

  public void updateDisplay()
  {
    AbstractInspectorAction<Integer> action =
      (AbstractInspectorAction)getAction();
    if (action != null)
    {
      // The current gap value itself, matched against the model items by equals.
      Integer gap = action.getCurrentValue();
      getModel().setSelectedItem(gap);
      setEnabled(action.isEnabled());
    }
  }

  /**
   * Offered gaps: 0 to 5, then 7 and 10; the drawing below handles gaps up to 10 as lines. The
   * array is public and mutable.
   */
  public static Integer[] cSpacingGaps =
  {
    new Integer(0),
    new Integer(1),
    new Integer(2),
    new Integer(3),
    new Integer(4),
    new Integer(5),
    new Integer(7),
    new Integer(10)
  };

  /**
   * Zero uses its own message; any other offset fills the LineProp1 message, e.g. 3 is formatted
   * into it.
   */
  public static String getSpacingStyleString(int offset)
  {
    if (offset == 0)
    {
      return Messages.getString("LineProp0");
    }
    return Printf.format(Messages.getString("LineProp1"), new Object[]{offset});
  }

  /**
   * Renderer for drawing line spacings in a combo box list.
   */
  public static class LineSpacingCellRenderer extends CellRendererComponent
    implements ListCellRenderer
  {

    public LineSpacingCellRenderer(JComponent parentComp)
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
        int offset = ((Integer)value).intValue();
        setToolTipText(getSpacingStyleString(offset));
      }
      else
      {
        // Clears the tooltip so a null cell does not keep the text of the previously rendered
        // cell.
        setToolTipText(null);
      }
      return this;
    }

    public void drawCell(Graphics g, Object value, Color foreground, int width)
    {
      int x2 = width - 8;
      int y = getHeight() / 2;
      g.setColor(foreground);
      if (value == null)
      {
        return;
      }
      // A non-Integer value is drawn like gap 0, a single line.
      int gap = 0;
      if (value instanceof Integer)
      {
        gap = ((Integer)value).intValue();
      }
      Graphics2D g2 = (Graphics2D)g;
      if (gap == 0)
      {
        g2.drawLine(4, y, x2, y);
      }
      // WARNING: assumes positive increasing gaps
      //
      else if (gap <= 10)
      {
        // The lines sit so that exactly gap blank rows lie between them: at y 10, gap 3 gives
        // lines at 8 and 12 (blank rows 9 to 11), gap 4 gives 8 and 13.
        int y1 = y - (gap + 1) / 2;
        int y2 = y + (gap) / 2 + 1;
        g2.drawLine(4, y1, x2, y1);
        g2.drawLine(4, y2, x2, y2);
      }
      else
      {
        g2.setFont(getFont());
        FontMetrics fm = g.getFontMetrics();
        // Centres the text vertically on y: baseline is y minus half the font height plus the
        // ascent.
        int baseline = y - fm.getHeight()/2 + fm.getAscent();
        // Gaps above 10 are too wide for the cell, so the number is written as text instead.
        String valueString = Printf.format(Messages.getString("LineSpacingComboBox0"), new Object[]{new Integer(gap)});
        g2.drawString(valueString, 4, baseline);
      }
    }
  }
}
