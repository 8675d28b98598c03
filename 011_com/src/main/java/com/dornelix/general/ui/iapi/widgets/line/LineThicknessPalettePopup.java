/*
 * Palette popup typed for XLineStyle values, whose cells are drawn by LineThicknessCellRenderer
 * with each style's own stroke.
 */
package com.dornelix.general.ui.iapi.widgets.line;

import com.dornelix.general.core.api.style.XLineStyle;
import com.dornelix.general.ui.iapi.widgets.PalettePopup;

import javax.swing.ListCellRenderer;

public class LineThicknessPalettePopup extends
  PalettePopup<XLineStyle>
{
  protected ListCellRenderer getCellRenderer()
  {
    // The popup is the renderer's parent component.
    return new LineThicknessComboBox.LineThicknessCellRenderer(this);
  }

}
