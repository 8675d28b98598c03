/*
 * Swing lookup widget that ties a lookup model to an inspector action. Focus loss or a model
 * change copies the formatted value into the editor text and fires the action through
 * WidgetAdapter. A listener on the model drives this, and a flag suppresses it while setValue
 * updates the model, so setting a value in code does not fire the action. setModel enforces that
 * the model is an ILookupWidgetModel.
 */
package com.dornelix.general.ui.api.swing.lookup;

import com.lanratia.helper.ui.api.lookup.JLookupComponent;
import com.lanratia.helper.ui.api.lookup.LookupComponentModel;
import com.lanratia.helper.ui.api.lookup.LookupComponentModelListener;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.IContextConfigurable;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.widgets.WidgetAdapter;
import com.dornelix.general.ui.iapi.actions.ActionRegistry;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.UIManager;

public class SubxLookupWidget<E> extends JLookupComponent<E> implements IWidget<E>, IContextConfigurable {

   static {
      // Maps the UI class ID returned by getUIClassID to the UI delegate class, so the look and
      // feel builds a SubxLookupComponentUI for this widget.
      UIManager.getDefaults().put("SubxLookupComponentUI",
            SubxLookupComponentUI.class.getName());
   }

   private AbstractInspectorAction<E> action;

   private transient boolean updatingValue = false;

   private LookupComponentModelListener<E> listener = new LookupComponentModelListener<E>() {

      @Override
      public void queryCompleted(LookupComponentModel<E> source, List<? extends E> results, boolean moreAvailable) {
         // nop
      }

      @Override
      public void valuesChanged(LookupComponentModel<E> source) {
         // No fireAction() while the value is being set through setValue().
         if ( !SubxLookupWidget.this.updatingValue ) {
            fireAction();
         }
      }
   };

   public SubxLookupWidget(AbstractInspectorAction<E> action, ILookupWidgetModel<E> model) {
      super(model);
      setInspectorAction(action);
      model.addLookupComponentModelListener(listener);
   }

   @Override
   public String getUIClassID() {
      return "SubxLookupComponentUI";
   }

   protected void fireAction() {
      // Brings the editor text in line with the selected value before the action's listeners run.
      getModel().setEditorValue(getModel().getFormattedValue());
      WidgetAdapter.fireAction(this);
   }

   @Override
   public void propertyChange(PropertyChangeEvent evt) {
      WidgetAdapter.propertyChange(this, evt);
   }

   @Override
   public void setInspectorAction(AbstractInspectorAction<E> action) {
      WidgetAdapter.willSetAction(this, action);
      this.action = action;
      WidgetAdapter.didSetAction(this, action);
   }

   @Override
   public AbstractInspectorAction<E> getInspectorAction() {
      return action;
   }

   @Override
   public E getValue() {
      return super.getValue();
   }

   @Override
   public void setValue(E value) {
      // The flag is cleared in finally, so a failing set cannot leave later model changes
      // silenced.
      updatingValue = true;
      try {
         super.setValue(value);
         getModel().setEditorValue(getModel().getFormattedValue());
      } finally {
         updatingValue = false;
      }
   }

   @Override
   public void setOptions(Collection<? extends E> values) {
      if ( values != null ) {
         // A null collection is ignored. Otherwise the model gets its own copy of the values.
         getModel().setOptions(new ArrayList<E>(values));
      }
   }

   @Override
   public void configure(Map<String, Object> config, IActionContext context) {
      // Without an action-name key the current action stays. With one, the action is looked up in
      // the given context.
      String actionName = (String) config.get("action-name");
      if ( actionName != null ) {
         setInspectorAction(ActionRegistry.instance().getAction(actionName, context));
      }
   }

   @Override
   public ILookupWidgetModel<E> getModel() {
      return (ILookupWidgetModel<E>) super.getModel();
   }

   @Override
   public void setModel(LookupComponentModel<E> model) {
      // This check runs before anything changes, so a null or wrong model throws and the old model
      // keeps its listener.
      if ( !(model instanceof ILookupWidgetModel) ) {
         throw new ClassCastException("The model must be an instanceof of ILookupWidgetModel");
      }
      if ( getModel() != null ) {
         // Detaching first stops the old model from firing this widget's action after the swap.
         getModel().removeLookupComponentModelListener(this.listener);
      }
      super.setModel(model);
      model.addLookupComponentModelListener(this.listener);
   }

}
