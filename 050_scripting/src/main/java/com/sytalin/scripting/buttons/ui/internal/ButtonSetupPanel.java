/*
 * Runs a modal dialog that lists every scripted action from all libraries of a document, plus a
 * trailing "Create new Script" entry, and keeps the user's current choice in the action field.
 * pickAction serves a button not yet on the canvas: it returns the choice and leaves library
 * registration to the caller. Editing an existing button goes through willDismiss instead, which
 * adds an unregistered choice to the document's library and assigns it to the button.
 */
package com.sytalin.scripting.buttons.ui.internal;

import com.sytalin.canvas.core.iapi.QCanvasEnvironment;
import com.sytalin.core.api.QModelDocument;
import com.sytalin.scripting.buttons.core.api.QCanvasButton;
import com.sytalin.scripting.buttons.core.iapi.CanvasButtonModel;
import com.sytalin.scripting.core.api.QScriptLibrary;
import com.sytalin.scripting.core.api.QScriptManager;
import com.sytalin.scripting.core.api.QScriptedAction;
import com.sytalin.scripting.core.iapi.QInternalScriptManager;
import com.dornelix.canvas.ui.iapi.AbstractSetupPanel;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.iapi.util.StringUtilities;
import com.dornelix.general.ui.iapi.dialogs.DialogContentPane;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

/**
 * Standard Canvas Setup Panel dialog for resetting the action of a button
 */
public class ButtonSetupPanel extends AbstractSetupPanel<QCanvasButton> {

  // Internal

  private transient QScriptedAction action;
  /**
   * Document whose script manager supplies the list; pickAction sets it, and setupDefaults fills
   * it from the button's canvas only while it is still null.
   */
  private transient QModelDocument doc;

  /**
   * Set once pickAction runs; it makes willDismiss skip its changes, so the caller decides what to
   * do with the returned action.
   */
  private boolean isNewButton = false;

  // Construction

  @Override
  protected void setupPane() {
    setLayout(new MigLayout("insets 0, gapy 6")); //$NON-NLS-1$

    action = getCanvasObject().getAction();

    int selectedIndex = 0;
    DefaultListModel listModel = new DefaultListModel();

    // TODO only return those that are accessible in the current scripting language
    // TODO sort
    QScriptManager sm = QScriptManager.cFactory.get(doc);
    for (QScriptLibrary thisLibrary : sm.getAllLibraries())
      for (QScriptedAction thisAction : thisLibrary.getAllActions()) {
        listModel.addElement(thisAction);
        // The index is the list size after adding, minus one; with libraries of 2 and 3 actions
        // and a match on the third of the second, the size is 5 and the index is 4.
        if (thisAction.equals(action))
          selectedIndex = listModel.getSize() - 1;
      }
    {
      // Appended after every library action, so it is the last element; its default body is what a
      // new script starts with.
      QScriptedAction emptyAction = QScriptedAction.cFactory.create( //
        "<html><i>Create new Script</i></html>", "alert(\"Hello, world!\")\n", null);
      listModel.addElement(emptyAction);
    }

    final JList list = new JList(listModel);
    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    list.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        int index;
        // With no selection, fall back to the last element, the create-new entry, so action still
        // gets a value.
        if ((index = list.getSelectedIndex()) == -1)
          index = listModel.getSize() - 1;
        action = (QScriptedAction) listModel.get(index);
      }
    });
    list.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent evt) {
        if (evt.getButton() == MouseEvent.BUTTON1 && evt.getClickCount() == 2)
          pane.performOKAction();
      }
    });
    add(new JScrollPane(list), "grow, push, width :200:, wrap"); //$NON-NLS-1$
    (list).setSelectedIndex(selectedIndex);
    update();
  }

  public QScriptedAction pickAction(QCanvasButton obj_, Component parent, IActionContext ctxt_, QModelDocument doc_) {
    isNewButton = true;
    doc = doc_;
    if (CreateButtonAction.isScriptingEnabled()) {
      // The list listener updates action while the dialog runs; only an OK or Yes result returns
      // it, and any other result yields null.
      ReturnState.State state = run(obj_, parent, ctxt_, null); // complete modally
      if (state == ReturnState.State.OK || state == ReturnState.State.Yes) {
        return action;
      }
    } else {
      JOptionPane.showMessageDialog(parent, Messages.getString("ButtonSetupPanel_CannotCfgScriptWithStandardEd"), //$NON-NLS-1$
          Messages.getString("ButtonSetupPanel_SytalinStandardEdition"), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$
    }
    return null;
  }

  //
  // Modify the system only if we are still alive at dismiss time
  //

  @Override
  protected void willDismiss(boolean ok_) {
    super.willDismiss(ok_);

    // Only for an existing button confirmed with OK: a choice that is in no library, such as the
    // create-new entry, gets the first free default name and is added before the button is pointed
    // at it.
    if (ok_ && !isNewButton) {
      QScriptManager sm = QScriptManager.cFactory.get(doc);
      if (sm.getLibraryForScript(action) == null) {
        action.setName(StringUtilities.firstLegalName(QScriptedAction.cDefaultNameRoot, sm));
        QInternalScriptManager.Utilities.addScript(action, doc);
      }
      getCanvasObject().setAction(action);
    }
  }

  @Override
  protected void setupDefaults(IActionContext ctxt_) {
    CanvasButtonModel model = (CanvasButtonModel) canvasObj;
    if (doc == null && model.getCanvas() != null)
      doc = ((QCanvasEnvironment) model.getCanvas().getCanvasEnvironment()).getModelDocument();
  }

  public QModelDocument getDocument() {
    return doc;
  }

  public DialogContentPane getDialogContentPane() {
    return pane;
  }

  @Override
  protected String getTitle() {
    return Messages.getString("ButtonSetupPanel_EditButton"); //$NON-NLS-1$
  }

}
