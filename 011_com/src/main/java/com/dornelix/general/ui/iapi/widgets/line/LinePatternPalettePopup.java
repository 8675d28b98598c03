/*
 * Palette popup for LinePattern values whose cells are drawn by the same renderer as
 * LinePatternComboBox.
 */
package com.dornelix.general.ui.iapi.widgets.line;

import com.dornelix.general.core.api.style.XLineStyle.LinePattern;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.iapi.widgets.PalettePopup;

import javax.swing.ListCellRenderer;

public class LinePatternPalettePopup extends
  PalettePopup<LinePattern>
{

  /**
   * Leaves the action unset; setAction must be called before the popup reflects any value.
   */
  public LinePatternPalettePopup(){}

  public LinePatternPalettePopup(AbstractInspectorAction<LinePattern> action)
  {
    setAction(action);
  }

  protected ListCellRenderer getCellRenderer()
  {
    // The popup itself is the renderer's parent component.
    return new LinePatternComboBox.LinePatternCellRenderer(this);
  }


}
