/*
 * Shows a fixed description and always yields a constraint list holding one not-empty constraint;
 * the panel has no editable options. setValue ignores what it is given and only refreshes.
 */
package com.sytalin.ui.internal.constraint;

import com.sytalin.engine.api.constraint.QInputCellConstraintList;
import com.sytalin.engine.api.constraint.QNotEmptyConstraint;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.iapi.widgets.PanelWidget;
import com.dornelix.general.ui.iapi.widgets.TextArea;

import java.awt.Dimension;

import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

@SuppressWarnings("serial")
public class NotEmptyConstraintPanel extends PanelWidget<QInputCellConstraintList> {
  /**
   * Created lazily on the first getValue call and reused after that.
   */
  QNotEmptyConstraint constraint;

  public NotEmptyConstraintPanel(String text, AbstractInspectorAction<QInputCellConstraintList> action) {

    setLayout(new MigLayout("ins 0 2 2 2"));

    JTextArea descriptionArea = new TextArea(text, false);
    // Uses the panel's background so the text reads as a label rather than an input box.
    descriptionArea.setBackground(getBackground());
    descriptionArea.setSize(new Dimension(200, 300));
    add(descriptionArea, "growx, pushx, wrap");

    setAction(action);
    update();
  }

  @Override
  public QInputCellConstraintList getValue() {
    // Every getValue call wraps the same constraint instance in a new list.
    if (constraint == null) {
      constraint = QNotEmptyConstraint.cFactory.create();
    }
    return QInputCellConstraintList.cFactory.create(constraint);
  }

  @Override
  public void setValue(QInputCellConstraintList value) {
    // The incoming list is ignored, because this panel has no settings to load.
    update();
  }
}
