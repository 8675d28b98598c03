/*
 * Swing slider bound to a ContextActionWrapper whose wrapped action must be an
 * AbstractSliderAction. configure finds the wrapper by the "action-name" entry. setAction then
 * reads range, tick spacing and tooltip from it and subscribes to its property changes. After
 * that, action changes flow into the slider and user moves flow back through fireAction. The
 * updating flag keeps the range setup from reaching the action as a user change.
 */
package com.dornelix.canvas.ui.iapi.widgets;

import com.dornelix.general.ui.api.actions.AbstractContextInspectorAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.widgets.IContextConfigurable;
import com.dornelix.general.ui.iapi.actions.ActionRegistry;
import com.dornelix.general.ui.iapi.actions.ContextActionWrapper;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;

import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 *  This component extends a JSlider and can work with widget action registry to
 *  interact with inspector actions
 */
 public class SubxSlider extends JSlider implements PropertyChangeListener, IContextConfigurable {
  
  protected ContextActionWrapper<Number> action;
  private boolean updating = false;
  
  /**
   * Constructor.
   */
  public  SubxSlider() { 
      // Horizontal, 0..100, starting at 0 until an action supplies its own range.
      super(SwingConstants.HORIZONTAL, 0, 100, 0);
      // JSlider fires change events on every value change, dragging included, so each intermediate
      // value reaches fireAction.
      addChangeListener(new ChangeListener() {
          public void stateChanged(ChangeEvent e) {
              fireAction();            
          }        
      });
  }
  /**
   * Set the inspector action for this slider
   * 
   * @param aAction
   */
  public void setAction(ContextActionWrapper<Number> aAction) {
      // Unsubscribes from the old action first so it no longer drives this slider.
      if (action != null) {
          action.removePropertyChangeListener(this);
      }
      this.action = aAction;
      if (action != null) {
          action.addPropertyChangeListener(this);
          updating = true;
          // Casting through Object lets the Number wrapper's inner action be treated as an
          // AbstractSliderAction; at run time any other type throws ClassCastException.
          AbstractSliderAction sa = (AbstractSliderAction)(Object)aAction.getWrappedAction();
          setMinimum(sa.getMinimumValue());
          setMaximum(sa.getMaximumValue());
          setMajorTickSpacing(sa.getTickSpacing());
          setToolTipText(aAction.getTooltip());
          updating = false;
      }     
  }
  
  public ContextActionWrapper<Number> getAction() {
      return action;
  }
  
  /** 
   * Update status/value from action.
   *
   * @param aEvent
   *     property change event.
   */
  @Override
  public void propertyChange(PropertyChangeEvent aEvent) {
      // Property names are matched exactly, including case: "CurrentValue", "enabled" and
      // "Visible".
      if ("CurrentValue".equals(aEvent.getPropertyName())) {
          if (getAction() != null) {
              setValue(getAction().getCurrentValue());
          }
      
      } else if ("enabled".equals(aEvent.getPropertyName())) {
          if (getAction() != null) {
              setEnabled(getAction().isEnabled());
          }
      
      } else if ("Visible".equals(aEvent.getPropertyName())) {
          if (getAction() != null) {
              setVisible(getAction().isVisible());
          }
      }
  }
  
  private void setValue(Number aNewValue) {
      // The model clamps the int into minimum..maximum, so 150 on a 0..100 slider shows 100, and a
      // fractional value such as 42.9 is truncated to 42.
      super.setValue(aNewValue.intValue());
  }
  
  protected void fireAction() {     
      // Invokes the action only when one is attached, it is enabled, and setAction is not applying
      // the range.
      if (action != null && action.isEnabled() && !updating) {
          action.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
      }
  }
  
  /**
   * Configure this slider.
   *
   * @param aConfig
   *      configuration parameters.
   * @param aContext
   *      a context.
   */
  @Override
  public void configure(Map<String, Object> aConfig, IActionContext aContext) {
      // If the lookup yields null, setAction only detaches the previous action.
      String actionName = (String)aConfig.get("action-name");
      ContextActionWrapper<Number> abAction = ActionRegistry.instance()
          .getAction(actionName, aContext);
      setAction(abAction);
  }
  
  /**
 * Base class for actions like this.
 */
public static abstract class AbstractSliderAction extends AbstractContextInspectorAction<Number>
{
    /**
     * Minimum, maximum and tick spacing are read once in setAction, so later changes are not
     * picked up until a new action is set.
     */
    public abstract int getMinimumValue();
    public abstract int getTickSpacing();
    public abstract int getMaximumValue();
  
    @Override
    public boolean runInTransaction() {
        return false;
    }
    
    @Override
    public boolean runSynchronously() {
        return true;
    }
}

}
