/*
 * Lists font names and draws each one in its own face with FontCellRenderer at size 13, while the
 * value stays the plain name. The model starts empty. Row height and cell width come from static
 * fields shared by all instances. On the first addNotify that finds a Graphics, a background
 * thread measures every name in UIUtilities.cFontNames. It stores the widest width and applies it
 * on the event thread.
 */
package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.util.FontUtilities;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.swing.lookup.StringLookupWidgetModel;
import com.dornelix.general.ui.api.swing.lookup.SubxLookupWidget;
import com.dornelix.general.ui.iapi.UIUtilities;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Collections;

import javax.swing.SwingUtilities;

/**
 * A combobox for selecting a font name. It presents the font names with a specific size, but maintains
 * and returns the font name.
 */
public class FontComboBox extends SubxLookupWidget<String> {
  static int defaultCellHeight = 22;
  /**
   * Starts at 222 on macOS and 196 elsewhere, and may be replaced by the widest measured name.
   */
  static int defautlCellWidth = Platform.isOSX() ? 222 : 196;
  static boolean fontSizesInitialized = false;
  
  public FontComboBox() {
    this(null);
  }
  
  public FontComboBox(AbstractInspectorAction<String> action) {
    super(action, new StringLookupWidgetModel(Collections.emptyList()));
    getModel().setReturnAllResults(true);
    
    // Use the font cell renderer to actually render the font
    setRenderer(new FontCellRenderer(13));
    setColumns(18);
    setDropdownMaxRowCount(15);
    setShowScrollBarInPopup(true);
  }
  
  public void addNotify() {
    super.addNotify();
    
    initializeFontCellSize();
  }

  protected static Font getFont(String fontName, int size) {
    return FontUtilities.getFont(fontName, Font.PLAIN, size);
  }
  
  private void initializeFontCellSize() {
    setRowHeights(defaultCellHeight);
    setCellWidth(defautlCellWidth);
    // The flag is set inside the thread, so after one measurement no other instance starts a
    // thread; if g is null the thread returns without setting it, and a later addNotify tries
    // again.
    if (fontSizesInitialized) return;
    Graphics g = getGraphics();
    Thread t = new Thread(() -> {
      if (g == null) return;
      fontSizesInitialized = true;
      
      int maxWidth = 0;
      for (String value : UIUtilities.cFontNames) {
          // Each name is measured in its own font at the renderer's size, because that is how the
          // cell draws it.
          int size = ((FontCellRenderer)getRenderer()).fontSize;
          FontMetrics fm = g.getFontMetrics(getFont(value, size));
          int w = fm.stringWidth(value);
        if (w > maxWidth)
          maxWidth = w;
      }
      g.dispose();
      
      // A width of 0, for example from an empty font list, leaves the default width in place.
      if (maxWidth > 0) {
        defautlCellWidth = maxWidth;
        // The thread is not the event thread, so the width is applied through invokeLater.
        SwingUtilities.invokeLater(() -> {
          setCellWidth(defautlCellWidth);
        });
      }
    }, "Font warmup");
    t.start();
  }
  
}
