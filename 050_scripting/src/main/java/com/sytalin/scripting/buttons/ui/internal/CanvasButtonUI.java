/*
 * Wraps a Swing button around a canvas button model: pressing it runs the model's scripted action
 * asynchronously, in an action context found through the canvas UI, and its label tracks the
 * action's name. The enabled state follows the action's isEnabled for that context. It is
 * refreshed after each press and on each context change, through a listener attached in addNotify
 * and detached in removeNotify. A separate property listener moves with the model in setModel and
 * re-titles the button when the action property changes.
 */
package com.sytalin.scripting.buttons.ui.internal;

import com.sytalin.presentation.ui.api.QPresentationViewUI;
import com.sytalin.scripting.buttons.core.iapi.CanvasButtonModel;
import com.sytalin.scripting.core.api.QScriptedAction;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.ui.iapi.ComponentWrapperUI;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.iapi.change.InsignificantAfterChange;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.async.AsyncUtilities;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

/**
 * Basic button UI for the canvas button.
 */
public class CanvasButtonUI extends ComponentWrapperUI {

  @Override
  public CanvasButtonModel getModel() {
    return (CanvasButtonModel) super.getModel();
  }

  ////////////////////////////////////////////////
  // Component UI Implementation
  ////////////////////////////////////////////////

  @SuppressWarnings("synthetic-access")
  @Override
  protected JButton createComponent() {
    // The action is run in the context found through the canvas UI rather than
    // in whatever context Swing hands to the button.
    return new JButton(new AbstractAction() {
      public void actionPerformed(ActionEvent event_) {
        // With no context, the press does nothing but refresh the enabled state.
        IActionContext ctx = getContext();

        if (ctx != null) {
          final QScriptedAction action = getModel().getAction();
          VoidOperation op = new VoidOperation() {
            @Override
            public void execute() {
              action.perform(ctx);
            }
          };
          // The action runs as an operation parented on the canvas component and labelled with the
          // action's name, rather than inline in this handler.
          AsyncUtilities.runOperation(getCanvasUI().getCanvasComponent().getComponent(), //
            action.getName(), ctx, op);
        }
        updateEnabled();
      }
    });
  }

  @Override
  public JButton getTargetComponent() {
    return (JButton) super.getTargetComponent();
  }

  private IActionContext getContext() {
    QPresentationViewUI pvui = getCanvasUI().getUIContext().getInterface(QPresentationViewUI.class);
    // A presentation view takes priority and its parent view's model frame serves as the context;
    // otherwise the UI context's own IActionContext is used, which may be null.
    return pvui != null ? pvui.getParentView().getModelFrame()
                       : getCanvasUI().getUIContext().getInterface(IActionContext.class);
  }

  private final transient IActionContext.Listener contextListener = //
                            new IActionContext.ListenerAdapter() {
                              @Override
                              public void contextChanged(IActionContext context_) {
                                updateEnabled();
                              }
                            };

  private void updateEnabled() {
    IActionContext context = getContext();
    getTargetComponent().setEnabled(context != null && getModel().getAction().isEnabled(context));
  }

  @Override
  public void addNotify() {
    super.addNotify();
    // The listener and the script-manager registration are set up only for an active model,
    // deferred to a later turn of the event-dispatch thread.
    if (getModel().isActive()) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          IActionContext context = getContext();
          if (context != null)
            context.addListener(contextListener);
          updateEnabled();
          getModel().registerWithScriptManager();
        }
      });
    }
  }

  @Override
  public void removeNotify() {
    final IActionContext context = getContext();
    if (context != null)
      context.removeListener(contextListener);
    super.removeNotify();
  }

  private void resetTitle() {
    // The text change is posted as an insignificant after-change instead of being applied
    // immediately.
    new InsignificantAfterChange() {
      @Override
      public void after() {
        getTargetComponent().setText(getModel().getAction().getName());
      }
    }.post();
  }

  ////////////////////////////////////////////////
  // XCanvasObjectUI Implementation
  ////////////////////////////////////////////////

  @Override
  public void setModel(XCanvasObject obj) {
    // The property listener is moved from the old model to the new one, so only the current model
    // re-titles this button.
    if (getModel() != null)
      getModel().removeListener(listener);
    super.setModel(obj);
    if (getModel() != null) {
      getModel().addListener(listener);
      resetTitle();
    }
  }

  private IPropertyObject.Mutable.Listener listener = new IPropertyObject.Mutable.ListenerAdapter() {
    @Override
    public <T extends IPropertyObject.Mutable, V> void propertyDidChange(T target_, XProperty<? super T, V> prop_, V old_, V new_) {
      // Compared by identity to the action property; other property changes leave the label alone.
      if (prop_ == CanvasButtonModel.action)
        resetTitle();
    }
  };

}
