/*
 * Modal dialog where the user types an expression that becomes a QExpressionFilter over the first
 * item slice of the selected range. The ExpressionPanel edits through a SimpleWidgetAction named
 * SetExpression, which is matched by name to actionDoSetExpression and actionUpdateSetExpression
 * here. Each edit stores the expression and switches the help text between its valid and invalid
 * messages. OK is enabled through hasValidFilter, and pressing it either stores the filter in
 * dialogState and closes, or shows the expression's error and keeps the dialog open.
 */
package com.sytalin.ui.internal.filter;

import com.sytalin.core.api.grid.ISpreadsheetFilter;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.iapi.view.filter.QExpressionFilter;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionNodeRange;
import com.sytalin.engine.api.QExpression;
import com.sytalin.engine.iapi.QInternalExpression;
import com.sytalin.ui.iapi.grid.QMatrixGridComponent;
import com.sytalin.ui.internal.general.ModelFrame;
import com.sytalin.ui.internal.spreadsheet.ExpressionPanel;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.widgets.Label;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class ExpressionFilterDialog extends FilterDialog {

  /**
   * Widget actions refreshed by update; createContentPane adds the one action the dialog uses.
   */
  private final Set<AbstractInspectorAction<?>> actions = new HashSet<AbstractInspectorAction<?>>();
  protected QProjection projection;
  /**
   * Taken from the selection's first item slice and handed unchanged to the filter factory on OK.
   */
  protected XCoordinate.Mutable constraint;
  protected QExpression expression;
  protected Label helpLabel;
  protected ExpressionPanel expressionPanel;

  public ExpressionFilterDialog(QMatrixGridComponent<?> frame, QInternalProjectionNodeRange selection) {
    this(frame, selection, null);
  }

  public ExpressionFilterDialog(QMatrixGridComponent<?> frame, QInternalProjectionNodeRange selection,
      ISpreadsheetFilter oldFilter) {

    super(frame, Messages.getString("ExpressionFilterDialog0"), true); //$NON-NLS-1$

    this.projection = frame.getProjection();
    this.constraint = selection.getTarget().getFirstItemSlice();

    // When an existing expression filter is passed in, its expression is rebuilt by parsing its
    // slice range string, its expression string and its two flags against its own matrix. The
    // update call in createContentPane can then push it into the panel. Any other filter kind
    // leaves expression null.
    if (oldFilter != null && oldFilter instanceof QExpressionFilter) {
      QExpressionFilter filter = (QExpressionFilter) oldFilter;
      QInternalExpression temp = (QInternalExpression) filter.getExpression();
      this.expression = temp.getMatrix().parseExpression(temp.getSliceRangeString(),
          temp.getExpressionString(), temp.getListsAreAggressive(), temp.isForceTables());
    }

    createContentPane();
    pack();
    // Using the packed size as the minimum keeps the dialog from shrinking below its laid-out
    // content.
    setMinimumSize(getSize());

    // center the dialog over its owner
    centerToOwner();
  }

  @Override
  protected void createContentPane() {
    JPanel contentPanel = new JPanel(new MigLayout("insets dialog, gapy 6")); //$NON-NLS-1$

    SimpleWidgetAction<QExpression> action = new SimpleWidgetAction<QExpression>("SetExpression", this); //$NON-NLS-1$
    actions.add(action);
    ModelFrame frame = ModelFrame.getModelFrameFor(spreadsheetComponent.getComponent());
    expressionPanel = new ExpressionPanel(action, frame, projection.getMatrix(), false);
    helpLabel = new Label(" "); //$NON-NLS-1$

    contentPanel.add(expressionPanel, "growx, pushx, growy, pushy, wrap");
    contentPanel.add(helpLabel, "wrap"); //$NON-NLS-1$

    contentPanel.add(createOKCancelPanel(), "alignx right, aligny bottom, spanx, pushx, growx, pushy 1, gaptop 10");

    // Runs after createOKCancelPanel, so okAction exists and OK starts enabled only for a valid
    // expression.
    update();

    setContentPane(contentPanel);
  }

  @Override
  protected void handleOKAction() {
    // Uses the same test as hasValidFilter. On failure the dialog stays open, and a null
    // expression shows a fallback message where the error text would go.
    if (expression != null && expression.getError() == null) {
      QExpressionFilter filter = QExpressionFilter.cFactory.create(constraint, expression);
      dialogState.result = ReturnState.State.OK;
      dialogState.value = filter;
      dispose();
    }
    else {
      JOptionPane.showMessageDialog(this,
          Printf.format(Messages.getString("ExpressionFilterDialog22"), //$NON-NLS-1$
              expression != null ? expression.getError() : Messages.getString("ExpressionFilterDialog23")), //$NON-NLS-1$
          Messages.getString("ExpressionFilterDialog24"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
    }
  }

  @Override
  public void dispose() {
    // Ends any edit still open in the panel before the window is released.
    expressionPanel.stopEditing();
    super.dispose();
  }

  public void actionDoSetExpression(IWidget<QExpression> widget) {
    this.expression = widget.getValue();

    if (expression != null && expression.getError() == null) {
      helpLabel.setText(Messages.getString("ExpressionFilterDialog26")); //$NON-NLS-1$
    }
    else {
      helpLabel.setText(Messages.getString("ExpressionFilterDialog25")); //$NON-NLS-1$
    }
  }

  /**
   * Pushes the stored expression back into the widget whenever the action is updated.
   */
  public void actionUpdateSetExpression(SimpleWidgetAction<QExpression> action) {
    action.setCurrentValue(expression);
  }

  @Override
  public void update() {
    Iterator<AbstractInspectorAction<?>> iterator = actions.iterator();
    while (iterator.hasNext()) {
      (iterator.next()).update();
    }

    super.update();
  }

  @Override
  protected boolean hasValidFilter() {
    if (expression != null && expression.getError() == null) {
      return true;
    }
    return false;
  }

}
