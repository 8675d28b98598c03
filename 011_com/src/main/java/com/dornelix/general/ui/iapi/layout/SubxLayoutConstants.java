package com.dornelix.general.ui.iapi.layout;

import com.brunchboy.util.swing.relativelayout.AttributeType;

/**
 * Here we re-import the attribute tags as constants so we don't have to
 * use "Attr.LEFT" in our layout method calls.
 */
public interface SubxLayoutConstants {
  /** The root component. */
  public static final String	cRoot				= SubxLayout.ROOT;
  /** The name wizard panes give their help text area. */
  public static final String	sHelpArea			= "helpArea"; //$NON-NLS-1$
  /**
   * These are the same objects as the Attr constants, so the two spellings are interchangeable.
   * LayoutPanel implements this interface to use the short names.
   */
  public static final AttributeType cLeft = Attr.LEFT;
  public static final AttributeType cRight = Attr.RIGHT;
  public static final AttributeType cHorizontalCenter = Attr.HORIZONTAL_CENTER;
  public static final AttributeType cTop = Attr.TOP;
  public static final AttributeType cBottom = Attr.BOTTOM;
  public static final AttributeType cVerticalCenter = Attr.VERTICAL_CENTER;
  public static final AttributeType cWidth = Attr.WIDTH;
  public static final AttributeType cHeight = Attr.HEIGHT;
}
