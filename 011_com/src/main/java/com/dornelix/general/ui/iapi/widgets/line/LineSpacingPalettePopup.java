/*
 * Palette popup for line spacing gaps, drawn like the spacing combo box cells.
 */
package com.dornelix.general.ui.iapi.widgets.line;

import com.dornelix.general.ui.iapi.widgets.PalettePopup;

import javax.swing.ListCellRenderer;

public class LineSpacingPalettePopup extends
  PalettePopup<Integer>
{

  protected ListCellRenderer getCellRenderer()
  {
    // The popup acts as the renderer's parent component.
    return new LineSpacingComboBox.LineSpacingCellRenderer(this);
  }


}
