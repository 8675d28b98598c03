/*
 * Base Swing panel for inspector panes that holds an action context and a set of updatables. setup
 * stores the context, which getAction and each createBeanAction hand to the actions they fetch or
 * build. update fans out to every IUpdatable registered through addUpdatable. A created action
 * takes whatever context the field holds at that moment, so setup must run before any action is
 * created.
 */
package com.dornelix.document.ui.iapi.inspector;

import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.iapi.actions.ActionRegistry;
import com.dornelix.general.ui.iapi.actions.BeanPropertyContextAction;
import com.dornelix.general.ui.iapi.actions.ContextActionWrapper;
import com.dornelix.general.ui.iapi.layout.SubxLayoutConstants;

import java.util.Collection;
import java.util.HashSet;

import javax.swing.JPanel;

/**
 * 
 * <br>The base class for stand alone Inspector Top Level Windows or Multi-pane inspector panes.
 * 
 */
public abstract class AbstractInspectorPane extends JPanel implements IUpdatable, SubxLayoutConstants {

  private static final long serialVersionUID = 1244181275781401845L;
  
  protected IActionContext inspector;
  
  /**
   * Because this is a HashSet, adding the same updatable twice keeps one entry, and update visits
   * entries in no fixed order.
   */
  private final HashSet<IUpdatable> actions = new HashSet<IUpdatable>();
  
  public AbstractInspectorPane(){
    setOpaque(true);
    setFocusable(true);
    setBorder(null);
  }
  
  public void setup(final IActionContext context){
    inspector = context;
  }

  /**
   * The cast to the caller's T is unchecked, so a mismatch only shows up as a ClassCastException
   * where the result is used.
   */
  @SuppressWarnings("unchecked")
  protected <T> ContextActionWrapper<T> getAction(final String key){
    return (ContextActionWrapper<T>)ActionRegistry.instance().getAction(key,inspector);
  }
  
  public <T extends IPropertyObject.Mutable,V> BeanPropertyContextAction<T,V> createBeanAction(
      final Class<T> clazz,
      final String property,
      final String name){
    // Delegates with a null tooltip.
    return createBeanAction(clazz, property, name, null);
  }
  
  public <T extends IPropertyObject.Mutable,V> BeanPropertyContextAction<T,V> createBeanAction(
      final Class<T> clazz,
      final String property,
      final String name,
      final String tooltip){
    final BeanPropertyContextAction<T,V> action = 
      new BeanPropertyContextAction<T,V>(clazz,property);
    action.setName(name);
    action.setTooltip(tooltip);
    action.setContext(inspector);
    return action;
  }
  
  public <T extends IPropertyObject.Mutable,V> BeanPropertyContextAction<T,V> createBeanAction(
      final Class<T> clazz,
      final String property,
      final String name,
      final String tooltip,
      final Collection<V> options){
    final BeanPropertyContextAction<T,V> action = 
      new BeanPropertyContextAction<T,V>(clazz,property);
    action.setName(name);
    action.setTooltip(tooltip);
    // Same as the four-argument form, plus the given options collection.
    action.setCurrentOptions(options);
    action.setContext(inspector);
    return action;
  }
  
  protected void addUpdatable(final IUpdatable updatable){
    actions.add(updatable);
  }
  
  protected void removeUpdatable(final IUpdatable updatable){
    actions.remove(updatable);
  }

  @Override
  public void update() {
    for(IUpdatable i : actions){
      i.update();
    }
  }



}
