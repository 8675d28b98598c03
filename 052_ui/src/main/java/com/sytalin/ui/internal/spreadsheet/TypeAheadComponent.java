/*
 * A text-field lookup editor with a dropdown of string matches that works as a cell editor nested
 * inside a parent editor. Starting an edit refreshes the lookup action and fills the text field.
 * Enter or Tab picks the highlighted match, stops editing on the parent and asks the selection
 * handler to move the grid selection. Escape or a permanent loss of focus cancels instead. Each
 * stop or cancel hides the dropdown before passing the call on to the parent editor.
 */
package com.sytalin.ui.internal.spreadsheet;

import com.dornelix.general.core.api.Direction;
import com.dornelix.general.ui.api.IEditor;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.swing.lookup.GenericLookupWidgetModel;
import com.dornelix.general.ui.api.swing.lookup.SubxLookupComponentUI;
import com.dornelix.general.ui.api.swing.lookup.SubxLookupWidget;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JTextField;

public class TypeAheadComponent extends SubxLookupWidget<String> implements IEditor {
  protected IEditor parentEditor;
  protected SelectionHandler selectionHandler;

  public TypeAheadComponent(AbstractInspectorAction<String> action, GenericLookupWidgetModel.Matcher<String> matcher, IEditor parentEditor, SelectionHandler handler) {
    // Strings are their own display text, so the model maps each item to itself.
    super(action, new GenericLookupWidgetModel<>(matcher, t -> t));
    this.parentEditor = parentEditor;
    this.selectionHandler = handler;
    setDropdownMaxRowCount(12);
    setShowScrollBarInPopup(true);
    getModel().setReturnAllResults(true);
  }

  public void edit(String value) {
    // The action is updated before the text is placed in the field.
    getInspectorAction().update();

    SubxLookupComponentUI<String> lookupUI = (SubxLookupComponentUI<String>)getUI();
    JTextField textField = lookupUI.getTextField(); 
    
    textField.setText(value);

  }

  @Override
  public void cancelEditing() {
    SubxLookupComponentUI<String> lookupUI = (SubxLookupComponentUI<String>)getUI();
    // The dropdown is hidden first so it does not stay open after the parent closes the editor.
    lookupUI.getDropdown().setVisible(false);

    parentEditor.cancelEditing();
  }

  @Override
  public void stopEditing() {
    SubxLookupComponentUI<String> lookupUI = (SubxLookupComponentUI<String>)getUI();
    lookupUI.getDropdown().setVisible(false);
    
    parentEditor.stopEditing();
  }

  public interface SelectionHandler {
    void moveSelection(Direction direction);
  }

  @Override
  public void updateUI() {
    setUI(new SubxLookupComponentUI<String>(this, true) {

      @Override
      protected void configureTextField(JTextField textField) {
        // Focus traversal keys are disabled so Tab reaches the key listener below instead of
        // moving focus away.
        textField.setFocusTraversalKeysEnabled(false);
        super.configureTextField(textField);
      }

      @Override
      protected JButton createButton() {
        // No button is created, leaving only the text field.
        return null;
      }

      protected FocusListener createFocusListener() {
        return new FocusAdapter() {
          @Override
          public void focusLost(FocusEvent e) {
            // Temporary focus loss is ignored; only a permanent loss cancels the edit.
            if (!e.isTemporary()) {
              TypeAheadComponent.this.cancelEditing();
            }
          }
        };
      }

      @Override
      protected KeyListener createKeyListener() {
        return new KeyAdapter() {
          @Override
          public void keyPressed(KeyEvent e) {
            // With the dropdown open, Up and Down are forwarded to it to move the highlight, and
            // Enter or Tab commits the highlighted value.
            if (dropdown.isVisible()) {
              if (e.getKeyCode() == KeyEvent.VK_DOWN || e.getKeyCode() == KeyEvent.VK_UP) {
                dropdown.dispatchEvent(e);
                e.consume();
              } else if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_TAB) {
                e.consume();
                dropdownValueSelected(dropdown.getSelectedValue());
                TypeAheadComponent.this.stopEditing();
                // Tab moves right, Shift+Tab moves left and Enter moves down; the move is
                // requested only after editing has stopped.
                Direction direction;
                if (e.getKeyCode() == KeyEvent.VK_TAB) {
                  direction = e.isShiftDown() ? Direction.cLeft : Direction.cRight;
                } else {
                  direction = Direction.cDown;
                }
                if (selectionHandler != null) selectionHandler.moveSelection(direction);
              }
            } else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
              // With the dropdown closed, Down stops any pending delayed query and runs the query
              // for the current text at once.
              dropdownTimer.stop();
              runQuery(textField.getText());
            }
            // Escape is checked whether or not the dropdown is open; it hides the dropdown, stops
            // the pending query and cancels editing.
            if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
              e.consume();
              dropdown.setVisible(false);
              dropdownTimer.stop();
              TypeAheadComponent.this.cancelEditing();
            }
          }
        };
      }
    });
  }
}
