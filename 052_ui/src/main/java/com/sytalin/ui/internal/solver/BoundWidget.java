/*
 * Text-field widget that edits a solver input bound. Typed text is parsed into a
 * QInternalSolverInputBound against the matrix found at parse time, and the previous bound is
 * deactivated before it is replaced. The raw user string is kept beside the parsed value, so the
 * field shows exactly what was typed. An invalid bound is marked by a small cross painted over the
 * panel. After each undo or redo on the model document's undo manager, the current text is parsed
 * again and the widget's action fires.
 */
package com.sytalin.ui.internal.solver;

import com.sytalin.core.iapi.QInternalModelDocument;
import com.sytalin.core.iapi.QInternalModelDocumentApplication;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.iapi.solver.QInternalSolverInputBound;
import com.dornelix.general.core.api.change.XUndoManager;
import com.dornelix.general.core.api.notification.WeakReferenceListener;
import com.dornelix.general.core.api.transaction.ITransaction;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.iapi.actions.ValueAction;
import com.dornelix.general.ui.iapi.widgets.PanelWidget;
import com.dornelix.general.ui.iapi.widgets.TextField;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

public class BoundWidget extends PanelWidget<QInternalSolverInputBound>
   {
  private Color errorLabelColor = UIManager.getColor("Label.errorForeground");

  /**
   * Null when the text is empty. Each non-null value is deactivated before it is replaced or
   * cleared.
   */
  protected QInternalSolverInputBound value = null;
  protected String userString = "";
  protected Function<String, QInternalSolverInputBound> parser;
  protected Function<QInternalSolverInputBound, String> toString;

  protected Predicate<QInternalSolverInputBound> validator;

  protected TextField<String> editor;

  /**
   * Undo and redo build the bound again from the same text, against whatever matrix the supplier
   * returns at that moment.
   */
  private XUndoManager.Listener undoListener = new XUndoManager.Listener()
     {

    @Override
    public void undoManagerDidRedo(XUndoManager sender, ITransaction transaction)
       {
      processText(getText());
 
       }

    @Override
    public void undoManagerDidUndo(XUndoManager sender, ITransaction transaction)
       {
      processText(getText());
       }

     };

  public BoundWidget(QModel model, Supplier<QMatrix> matrixFinder, AbstractInspectorAction<QInternalSolverInputBound> action)
     {
    super(action);

    // Null or empty text gives no bound and skips parsing. The matrix supplier is called on every
    // parse, not once here.
    parser = text -> (text != null && !text.isEmpty()) ? QInternalSolverInputBound.INTERNAL_FACTORY.create(text, matrixFinder.get()) : null;
    toString = bound -> bound == null ? new String() : bound.getUserString();
    // A missing bound counts as valid, so an empty field shows no error mark.
    validator = bound -> bound == null || bound.isValid();

    this.setLayout(new MigLayout("insets 0"));
    this.add(editor = new TextField<String>(new ValueAction<String>(this::getText, this::setText), true), "pushx, growx");

    QInternalModelDocument doc = QInternalModelDocumentApplication.cFactory.getInstance().getDocumentForModel(model);
    // The listener is added through a weak-reference wrapper; the undoListener field holds the
    // actual listener for as long as this widget exists.
    doc.getUndoManager().addListener(WeakReferenceListener.create(undoListener));
     }

  public BoundWidget setPromptText(String text, boolean showWhileEditing)
     {
    editor.setPromptText(text);
    editor.setPromptWhileEditing(showWhileEditing);
    return this;
     }

  @Override
  public void paint(Graphics g)
     {
    super.paint(g);

    // Draws a small error cross just past the right edge of the editor, kept inside the panel.
    if(!validator.test(value))
       {
      Graphics2D g2 = (Graphics2D)g;
      g.setColor(errorLabelColor);
      // Example: an editor at x=0, 100 wide, in a panel 104 wide gives min(98, 96) = 96, so the
      // cross spans x 98 to 102.
      int x = Math.min(editor.getLocation().x + editor.getWidth() - 2, getWidth() - 8);
      int y = editor.getLocation().y + 1;

      // Draw the "x" normally drawn to mark the widget as invalid
      g2.drawLine(x + 6, y, x + 2, y + 4);
      g2.drawLine(x + 2, y, x + 6, y + 4);
       }
     }

  @Override
  public QInternalSolverInputBound getValue()
     {
    return value;
     }

  @Override
  public void setValue(QInternalSolverInputBound value)
     {
    // An equal value is ignored, so the current bound is not deactivated for nothing.
    if(!Objects.equals(this.value, value))
       {
      if(this.value != null)
         {
        this.value.deactivate();
         }

      this.value = value;
      // The text follows the new value; a null value shows an empty string.
      userString = toString.apply(value);

      this.update();
       }
     }

  /**
   * Resets the bound and text only; it neither updates the display nor fires the action.
   */
  public void clear()
     {
    if(value != null)
       {
      value.deactivate();
       }

    value = null;
    userString = "";
     }

  public String getText()
     {
    return userString;
     }

  public void setText(String text)
     {
    // Skipping unchanged text avoids parsing again and firing the action when the editor writes
    // back the same string.
    if(!Objects.equals(text, userString))
       {
      processText(text);
       }
     }

  @Override
  public void update()
     {
    super.update();
    repaint();
     }

  /**
   * The text is stored before parsing, so getText always matches the text that produced value.
   * fireAction then passes the new bound to the widget's action.
   */
  private void processText(String text)
     {
    if(value != null)
       {
      value.deactivate();
       }

    value = parser.apply(userString = text);

    this.fireAction();
     }
   }
