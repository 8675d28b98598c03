/*
 * Holds the single image loader for this package, resolving icon paths under the "images"
 * directory through AbstractImages and exposing fixed icons as static fields.
 */
package com.sytalin.ui.internal;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.dornelix.general.ui.iapi.AbstractImages;

import java.awt.Cursor;

import javax.swing.ImageIcon;

public class Images extends AbstractImages {

  /**
   * Declared before the icon fields because static fields initialize in textual order, and those
   * fields call getIcon on this instance.
   */
  final static Images instance = new Images();

  public static Images instance() {
    return instance;
  }

  private Images() {
    // no instantiation by clients (singleton instance is "instance")
  }

  @Override
  public String getImagePath() {
    return "images";
  }

  public static ImageIcon SORT_PANEL_DECORATOR = instance.getIcon("icons/Sort_Panel_Decorator.png");

  public static ImageIcon SORT_TOGGLE_ASCENDING = instance.getIcon("icons/SortToggle_Ascending.png");

  public static ImageIcon SORT_TOGGLE_DESCENDING = instance.getIcon("icons/SortToggle_Descending.png");

  public static ImageIcon SORT_TOGGLE_DESCENDING_HOVERED = instance.getIcon("icons/SortToggle_Descending_Hovered.png");

  public static ImageIcon SORT_TOGGLE_ASCENDING_HOVERED = instance.getIcon("icons/SortToggle_Ascending_Hovered.png");

  public static ImageIcon REMOVE_BUTTON = instance.getIcon("icons/Remove.png");

  public static ImageIcon REMOVE_BUTTON_HOVER = instance.getIcon("icons/Remove_Hovered.png");

  public static ImageIcon REMOVE_BUTTON_PRESSED = instance.getIcon("icons/Remove_Pressed.png");

  public static ImageIcon HANDLE = instance.getIcon("icons/Dot_Handle.png");

  /**
   * Memoized, so the cursor is built on the first get() and the same one is returned afterwards.
   */
  public final static Supplier<Cursor> FORMAT_PAINTER_CURSOR = Suppliers.memoize(() -> instance.createUnscaledCustomCursor("icons/PainterCursor_Medium_White.png", "Format Painter", 0, 8, false));

}
