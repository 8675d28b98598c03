/*
 * Toolbar pull-down that pushes data for the current matrix, for configurations the user picks, or
 * for all configurations of the document. configure builds the popup with three PullDownAction
 * items, wires a listener to the action context and installs the button's own action. On each
 * context change the listener remembers the model frame and the matrix of the current view, then
 * refreshes the three actions before the button's action, whose state is derived from theirs.
 * unwireActions removes the context listener.
 */
package com.sytalin.datapush.ui.internal;

import com.sytalin.core.iapi.view.IHasProjection;
import com.sytalin.datapush.core.api.DataPushManager;
import com.sytalin.datapush.core.api.QDataPushConfig;
import com.sytalin.datapush.core.iapi.DataPushLicensee;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.general.QActionUtils;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.iapi.dialogs.SelectionDialog;
import com.dornelix.general.ui.iapi.widgets.InspectorCheckBoxMenuItem;
import com.dornelix.general.ui.iapi.widgets.InspectorMenuItem;
import com.dornelix.general.ui.iapi.widgets.InspectorToolBarPulldownButton;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.JPopupMenu;

public class DataPushToolbarButton extends InspectorToolBarPulldownButton {

  private QModelDocumentFrame modelFrame;
  private QMatrix sourceMatrixToPush;
  private IActionContext context;

  private IActionContext.Listener listener =new IActionContext.Listener() {
    // Hidden while unlicensed; in that case the stored frame, matrix and action states are left as
    // they were.
    public void contextChanged(IActionContext aContext) {
      setVisible(DataPushLicensee.isLicensed());
      if (DataPushLicensee.isLicensed()) {
        QModelDocumentFrame frame = QActionUtils.cInstance.getModelFrame(aContext);
        // A context without a model frame keeps the last frame, while a missing projection clears
        // the matrix so push current disables.
        if (frame != null) {
          modelFrame = frame;
        }

        IHasProjection mmt = aContext.getInterface(IHasProjection.class);
        if (mmt != null && mmt.getProjection() != null) {
          sourceMatrixToPush = mmt.getProjection().getMatrix();          
        } else {
          sourceMatrixToPush = null;
        }
        pushAction.update();
        pushAllAction.update();
        pushMultipleAction.update();
        // Must follow the pull-down updates, since the button's own updateAction reads their
        // enabled state.
        getInspectorAction().update();
      }
    }
  };

  @Override
  public void configure(Map<String, Object> aConfig, IActionContext aContext) {
    popup = new JPopupMenu();
    pushAction.setTooltip(Messages.getString("DataPushToolbarButton_PushCurrentTooltip")); //$NON-NLS-1$
    pushMultipleAction.setTooltip(Messages.getString("DataPushToolbarButton_PushMultipleTooltip")); //$NON-NLS-1$
    pushAllAction.setTooltip(Messages.getString("DataPushToolbarButton_PushAllTooltip")); //$NON-NLS-1$
    popup.add(new InspectorMenuItem(pushAction));
    popup.add(new InspectorMenuItem(pushMultipleAction));
    popup.add(new InspectorMenuItem(pushAllAction));

    // Kept so unwireActions can remove the listener.
    context = aContext;
    aContext.addListener(listener);
    super.configure(aConfig, aContext);

    setInspectorAction(new AbstractInspectorAction<Object>() {
      @Override
      protected void init() {
        super.init();
        setName("DataPush"); //$NON-NLS-1$
        setIcon(Images.instance().getIcon("Push2.png")); //$NON-NLS-1$
      }

      // A click on the button pushes the current matrix when possible, otherwise opens the
      // selection dialog; with both disabled it does nothing.
      protected void performAction(ActionEvent e) {
        if (pushAction.isEnabled()) {
          pushAction.performAction(e);
        } else if (pushMultipleAction.isEnabled()) {
          pushMultipleAction.performAction(e);
        }
      }

      protected void updateAction() {
        boolean pushEnabled = pushAction.isEnabled();
        setEnabled(pushEnabled || pushMultipleAction.isEnabled());
        // The tooltip names whichever of the two actions a click will run.
        setTooltip(pushEnabled ? sPushLabel : sPushMultipleLabel);
      }
    });
  }

  public void showPopup() {
    if (popup != null) {
      // Refreshes checkbox items before display; the popup is null until configure has run.
      for (int ct = 0; ct < popup.getComponentCount(); ct++) {
        if (popup.getComponent(ct) instanceof InspectorCheckBoxMenuItem) {
          ((InspectorCheckBoxMenuItem) popup.getComponent(ct)).getInspectorAction().update();
        }
      }
    }
    super.showPopup();
  }

  @Override
  public void unwireActions() {
    if (context != null) {
      context.removeListener(listener);
    }
    super.unwireActions();
  }

  private enum Scope {
    Current, Multiple, All
  }

  private class PullDownAction extends AbstractInspectorAction<Boolean> {

    private Scope scope;

    private PullDownAction(String aName, Scope aScope) {
      scope = aScope;
      // "Name" is the key behind Swing's Action.NAME, which menu items show as their text.
      putValue("Name", aName); //$NON-NLS-1$
    }

    @Override
    protected void performAction(ActionEvent aEvent) {
      List<QDataPushConfig> dataPushList = CollectionUtilities.createArrayList();
      // Multiple falls to the default branch, which asks the user to choose among all of the
      // document's configurations.
      switch (scope) {
        case Current:
          // updateAction enables this scope only when this lookup returns a configuration that can
          // push.
          QDataPushConfig config = DataPushManager.getDataPush(sourceMatrixToPush);
          dataPushList.add(config);
          break;
        case All:
          dataPushList.addAll(DataPushManager.getDataPushManager(modelFrame.getDocument()).getDataPushes());
          break;
        default:
          List<QDataPushConfig> prospectiveList = DataPushManager.getDataPushManager(modelFrame.getDocument()).getDataPushes();
          Collection<QDataPushConfig> configsToPush = SelectionDialog.selectObjects(
              modelFrame.getFrame(), 
              Messages.getString("DataPushToolbarButton_SelectorDialogTitle"), //$NON-NLS-1$
              Messages.getString("DataPushToolBarButton_SelectorDialogMessage"), //$NON-NLS-1$
              prospectiveList, 
              prospectiveList, 
              new SelectionDialog.LabelGenerator<QDataPushConfig>() {
                // Destination is schema.table when a schema is set, e.g. schema sales and table
                // orders give "sales.orders"; a missing table counts as empty, so schema sales
                // alone gives "sales.".
                public String getLabel(QDataPushConfig aValue) {
                  String destination = ((aValue.getTable() != null) ? aValue.getTable() : ""); //$NON-NLS-1$
                  if (aValue.getSchema() != null) {
                    destination = new StringBuilder(aValue.getSchema()).append(".").append(destination).toString(); //$NON-NLS-1$
                  }
                  return Printf.format(
                      Messages.getString("DataPushToolBarButton_ValueStringPattern"), new Object[]{ //$NON-NLS-1$
                      aValue.getMatrix().getName(), destination
                  });
                }
              });
          dataPushList.addAll(configsToPush);
          break;
      }
      
      // Two or more configurations go through pushAll with the document, exactly one is pushed
      // alone, and an empty list pushes nothing.
      if (dataPushList.size() >1) {
        Pusher.pushAll(modelFrame.getFrame(), modelFrame.getDocument(), dataPushList, false);
      } else if (dataPushList.size() == 1) {
        Pusher.push(modelFrame.getFrame(), dataPushList.get(0));
      }
    }

    protected void updateAction() {
      boolean enabled = false;
      // Current scope needs a remembered matrix with a configuration that can push; the other
      // scopes need a document in which at least one configuration can push, and the |= keeps true
      // once any does.
      if (scope == Scope.Current) {
        if (sourceMatrixToPush != null) {
          QDataPushConfig config = DataPushManager.getDataPush(sourceMatrixToPush);
          enabled = config != null && config.canPush(); 
        }
      } else if (modelFrame != null && modelFrame.getDocument() != null) {
        DataPushManager manager = DataPushManager.getDataPushManager(modelFrame.getDocument());
        for (QDataPushConfig config : manager.getDataPushes()) {
          enabled |= config.canPush();
        }
      }
      setEnabled(enabled);
    }
  }

  /**
   * Static, so loaded once when the class initialises and ready before the action fields below are
   * built from them.
   */
  private static String sPushLabel = Messages.getString("DataPushToolbarButton_PushCurrentLabel"); //$NON-NLS-1$
  private static String sPushMultipleLabel = Messages.getString("DataPushToolbarButton_PushMultipleLabel"); //$NON-NLS-1$
  private static String sPushAllLabel = Messages.getString("DataPushToolbarButton_PushAllLabel"); //$NON-NLS-1$

  final PullDownAction pushAction =new PullDownAction(sPushLabel, Scope.Current);
  final PullDownAction pushMultipleAction =new PullDownAction(sPushMultipleLabel, Scope.Multiple);

  final PullDownAction pushAllAction =new PullDownAction(sPushAllLabel, Scope.All);
}
