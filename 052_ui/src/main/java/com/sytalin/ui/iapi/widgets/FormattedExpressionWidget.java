/*
 * Shows a formatted expression as read-only text beside Edit and Clear buttons, and keeps the
 * chosen expression as the widget's value. Edit gathers a matrix and left-hand side from the
 * action's context, opens a FormattedExpressionPanel in a dialog, and on OK stores the returned
 * expression and fires the action. Clear sets the value to null and fires. setValue and
 * setupExpressionSource share the table and leftHandSide fields that the edit panel is built from.
 * update() refreshes the display text and button states from these fields.
 */
package com.sytalin.ui.iapi.widgets;

import com.sytalin.core.api.expression.QFormattedExpression;
import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.api.view.QProjectedView;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.ui.api.widgets.DialogState;
import com.dornelix.general.ui.iapi.actions.AbstractSwingContextAction;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.layout.SubxLayout;
import com.dornelix.general.ui.iapi.layout.SubxLayoutConstants;
import com.dornelix.general.ui.iapi.widgets.Button;
import com.dornelix.general.ui.iapi.widgets.PanelWidget;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;
import com.dornelix.general.ui.iapi.widgets.TextField;

/**
 * 	This widget displays a display field and edit/clear buttons, and takes a
 *	{@link AbstractSwingContextAction}<{@link QFormattedExpression}> as its action
 */

public class FormattedExpressionWidget extends PanelWidget<QFormattedExpression> 
implements SubxLayoutConstants{

	/**
	 * Text shown when no expression is set; the constructor turns a null argument into "", so it
	 * is never null afterwards.
	 */
	private String nullExpressionString;
	private QFormattedExpression formattedExpression;
	/**
	 * Left-hand side passed to the edit panel: ":" when taken from a projected view, or the
	 * expression's slice range string after setValue.
	 */
	private String leftHandSide;
	protected TextField<String> displayField;
	
	/**
	 * Matrix handed to the edit panel, taken from the projected view in context or from the
	 * current expression's own matrix.
	 */
	private QMatrix table;
	
	public FormattedExpressionWidget(AbstractSwingContextAction<QFormattedExpression> myAction,
			String nullExpressionString) {
		super(myAction);
		
		if(nullExpressionString != null) {
			this.nullExpressionString = nullExpressionString;
		} else {
			this.nullExpressionString = "";
		}
		
		SubxLayout layout = new SubxLayout();
		setLayout(layout);
		
		// Each action's name ("Display", "Edit", "Clear") matches a group of actionDo, actionCan
		// and actionUpdate methods on this widget.
		SimpleWidgetAction<String> displayAction = new SimpleWidgetAction<String>("Display", this);
		addAction(displayAction);
		displayField = new TextField<String>(displayAction);
		displayField.setEditable(false);
		add(displayField, "display");

		SimpleWidgetAction<Void> buttonAction;
		
		buttonAction = new SimpleWidgetAction<Void>(com.sytalin.ui.internal.inspector.Messages.getString("FormattedExpressionWidget3"), "Edit", this);
		addAction(buttonAction);
		Button<Void> button = new Button<Void>(buttonAction);
		add(button, "edit");
		
		buttonAction = new SimpleWidgetAction<Void>(com.sytalin.ui.internal.inspector.Messages.getString("FormattedExpressionWidget6"), "Clear", this);
		addAction(buttonAction);
		button = new Button<Void>(buttonAction);
		add(button, "clear");
		
		// The display field is pinned to the container's left edge with width 130 and shares the
		// Edit button's top and bottom, so both have the same height. Edit sits 6 to its right and
		// Clear 4 right of Edit, both at the container's top.
		layout.addConstraint("display", cLeft, "_container", cLeft);
		layout.addConstraint("display", cTop, "edit", cTop);	
		layout.addConstraint("display", cBottom, "edit", cBottom);
		layout.addConstraint("display", cWidth, 130);
		
		layout.addConstraint("edit", cLeft, "display", cRight, 6);
		layout.addConstraint("edit", cTop, "_container", cTop);
		
		layout.addConstraint("clear", cLeft, "edit", cRight, 4);
		layout.addConstraint("clear", cTop, "_container", cTop);
		
		// Runs after all three actions are added so that the initial text and enabled states show
		// the placeholder.
		update();
	}
	
	public AbstractSwingContextAction<QFormattedExpression> getAction() {
		
		return (AbstractSwingContextAction<QFormattedExpression>) super.getAction();
	}
	
	public void setEnabled(boolean enabled) {
		
		super.setEnabled(enabled);
		// Re-evaluates the actions so the field and buttons follow the new enabled state.
		update();
	}
	
	/************************** DISPLAY ****************************/
	
	public void actionDoDisplay() {
		// The display field is read-only; its text comes from actionUpdateDisplay
	}
	
	public void actionUpdateDisplay(SimpleWidgetAction<String> action) {
		
		// Show the current expression, or the placeholder text when there is none
		if (formattedExpression != null) {
			// Only the raw expression string is shown, not its formatting.
			String value = formattedExpression.getExpression().getExpressionString();
			
			action.setCurrentValue(value);
		} else {
			action.setCurrentValue(nullExpressionString);
		}
	}
	
	public boolean actionCanDisplay() {
	
		return getAction().isEnabled();
	}
	
	/************************** EDIT ****************************/

	public void actionDoEdit() {
		
		// Refreshes table and leftHandSide from a projected view in the context when there is one;
		// otherwise the values set earlier, possibly null, are passed on.
		setupExpressionSource();
		
		SubxDialog dialog = SubxDialog.createDialog(this, 
				com.sytalin.ui.internal.inspector.Messages.getString("FormattedExpressionWidget21"), true);
		FormattedExpressionPanel panel = new FormattedExpressionPanel(getAction().getContext().getInterface(QModelDocumentFrame.class),
				dialog, formattedExpression, table, leftHandSide);
		dialog.setContentPane(panel);
		
		dialog.pack();
		dialog.centerToOwner();
		dialog.setVisible(true);
		
		// On any result other than OK the value is left unchanged and no action fires.
		DialogState state = dialog.getDialogState();
		if(state.result == ReturnState.State.OK) {
			formattedExpression = (QFormattedExpression) state.value;
			fireAction();
		}
	}
	
	private void setupExpressionSource() {
		
		AbstractSwingContextAction<QFormattedExpression> action = getAction();
		
		QProjectedView actionable = action.getContext().getInterface(QProjectedView.class);
		
		// Without a projected view in the context, both fields keep their previous values.
		if (actionable != null) {
			QFullProjection projection = actionable.getProjection();
			table = projection.getMatrix();
			leftHandSide = ":";
		}
	}

	public boolean actionCanEdit() {
	
		// The edit panel is built from the context's QModelDocumentFrame, so Edit is offered only
		// when one exists.
		if (getAction().isEnabled()
				&& getAction().getContext().getInterface(QModelDocumentFrame.class) != null)
			return true;
		else
			return false;
	}
	
	 /************************** CLEAR ****************************/
	public void actionDoClear() {
	
		formattedExpression = null;
		
		fireAction();
	}
	
	public boolean actionCanClear() {
		
		// Clear is offered only when there is an expression to remove.
		if (getAction().isEnabled() && formattedExpression != null) {
			return true;
		} else {
			return false;
		}
	}
	
	public QFormattedExpression getValue() {
		
		return formattedExpression;
	}
	
	public void setValue(QFormattedExpression value) {
	
		formattedExpression = value;
		
		// A set expression supplies its own matrix and slice range; a null one falls back to the
		// context's projected view.
		if (formattedExpression != null) {
			this.table = formattedExpression.getExpression().getMatrix();		
			leftHandSide = formattedExpression.getExpression().getSliceRangeString();
		} else {
			setupExpressionSource();
		}
		update();	
	}
}
