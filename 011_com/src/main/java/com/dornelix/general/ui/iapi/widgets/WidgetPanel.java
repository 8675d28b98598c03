package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.UpdatablePanel;

import java.awt.LayoutManager;

/**
 * Specialized JPanel which keeps track of, and calls {@link IUpdatable#update}
 * on {@link AbstractInspectorAction}s loaded into the panel.
 *
 *
  */
public class WidgetPanel extends UpdatablePanel
{

  /**
   * Constructor.
   */
  public WidgetPanel()
  {
    super();
  }

  /**
   * Constructor.
   *@param isDoubleBuffered True if you want to double buffer.
   */
  public WidgetPanel(boolean isDoubleBuffered)
  {
    super(isDoubleBuffered);
  }

  /**
   * Constructor.
   *@param layout The layout manager.
   *@param isDoubleBuffered
   */
  public WidgetPanel(LayoutManager layout,
                     boolean isDoubleBuffered)
  {
    super(layout, isDoubleBuffered);
  }

  /**
   * Constructor.
   *@param layout The layout manager.
   */
  public WidgetPanel(LayoutManager layout)
  {
    super(layout);
  }
}
