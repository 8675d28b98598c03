package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.widgets.UpdatablePanel;
import com.dornelix.general.ui.iapi.actions.AbstractWidgetAction;

import java.awt.Component;
import java.awt.Container;
import java.awt.LayoutManager;

import javax.swing.AbstractButton;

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

  /** Add {@link IUpdatable}s in the passed component.
   * @param comp
   */
  protected void addImpl(Component comp, Object constraints, int index)
  {
    // The component is added first, so it is already in the panel when its updatables are
    // registered.
    super.addImpl(comp, constraints, index);
    addUpdatablesFrom(comp);
  }

  /** Remove {@link IUpdatable}s in the component at the passed index.
   * @param index
   */
  public void remove(int index)
  {

    // The component is fetched before removal, because afterwards the index no longer refers to
    // it.
    Component comp = getComponent(index);
    removeUpdatablesFrom(comp);
    super.remove(index);
  }

  /** Remove {@link IUpdatable}s in all components of this panel
   * and also remove *all* components.
   */
  public void removeAll()
  {
    // Takes a snapshot of the children before super.removeAll empties the panel.
    Component comps[] = getComponents();
    for (Component comp : comps)
    {
      removeUpdatablesFrom(comp);
    }
    super.removeAll();
  }

  /** Add Updatables from the passed component, which may recursively
   * searched for nested updatables.
   * @param comp
   */
  private void addUpdatablesFrom(Component comp)
  {
    // The checks are exclusive and run in order. An IWidget or WidgetPanel matches first, so its
    // children are never searched here.
    if (comp instanceof IWidget)
    {
      IWidget<?> widget = (IWidget)comp;
      AbstractInspectorAction<?> action = widget.getInspectorAction();
      addUpdatable(action);

// Register this panel as the updatable of the widget's action.
      if (action instanceof AbstractWidgetAction)
      {
            ((AbstractWidgetAction)action).setUpdatable(this);
      }
    }
    else if (comp instanceof WidgetPanel)
    {
      ((WidgetPanel)comp).addUpdatable(this);
      // Links the nested panel and this panel to each other in both directions;
      // removeUpdatablesFrom undoes both links.
      this.addUpdatable((WidgetPanel)comp);
    }
    else if (comp instanceof IUpdatable)
    {
      addUpdatable((IUpdatable)comp);
    }
    else if (comp instanceof AbstractButton)
    {
      // Only the button's action is registered, and only when it is an IUpdatable; the button
      // itself is not.
      if((((AbstractButton)comp).getAction()) instanceof IUpdatable)
      {
        addUpdatable((IUpdatable)((AbstractButton)comp).getAction());
      }
    }
    else if (comp instanceof Container)
    {
      // Plain containers are searched recursively, so updatables at any depth are found.
      Component nested[] = ((Container)comp).getComponents();
      for (Component c : nested)
      {
        addUpdatablesFrom(c);
      }
    }
  }



  /** Remove updatables from passed component, which may be searched
   * recursively.
   * */
  private void removeUpdatablesFrom(Component comp)
  {
    // Mirrors addUpdatablesFrom branch for branch. Both must change together, or registrations
    // made on add will outlive removal.
    if (comp instanceof IWidget)
    {
      IWidget<?> widget = (IWidget)comp;
      AbstractInspectorAction<?> action = widget.getInspectorAction();
      removeUpdatable(action);

// Detach this panel from the widget's action.
      if (action instanceof AbstractWidgetAction)
      {
            ((AbstractWidgetAction)action).setUpdatable(null);
      }
    }
    else if (comp instanceof WidgetPanel)
    {
      ((WidgetPanel)comp).removeUpdatable(this);
      this.removeUpdatable((WidgetPanel)comp);
    }
    else if (comp instanceof IUpdatable)
    {
      removeUpdatable((IUpdatable)comp);
    }
    else if (comp instanceof AbstractButton)
    {
      if((((AbstractButton)comp).getAction()) instanceof IUpdatable)
      {
        removeUpdatable((IUpdatable)((AbstractButton)comp).getAction());
      }
    }
    else if (comp instanceof Container)
    {
      Component nested[] = ((Container)comp).getComponents();
      for (Component c : nested)
      {
        removeUpdatablesFrom(c);
      }
    }
  }


}
