/*
 * Edits a constraint's range expression. A read-only HTML description sits above a label and an
 * expression widget whose completions are limited to ranges. The widget reads and writes the
 * expression field through a ValueAction, so each committed edit stores the expression and fires
 * the panel action. Its validator rejects parse errors, terms that are not ranges, and ranges on
 * the inherited matrix. setValue only seeds the field while no expression is held, so values
 * passed in later are ignored.
 */
package com.sytalin.ui.internal.constraint;

import com.sytalin.core.api.grid.range.QFullProjectionRange;
import com.sytalin.engine.api.QExpression;
import com.sytalin.engine.api.formula.term.QRangeTerm;
import com.sytalin.engine.api.formula.term.QTerm;
import com.sytalin.engine.iapi.formula.FormulaUtilities;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.iapi.spreadsheet.ExpressionWidgetNew;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.WidgetValidator;
import com.dornelix.general.ui.iapi.actions.ValueAction;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

@SuppressWarnings("serial")
public class RangeExpressionPanel extends ConstraintExpressionPanelWidget {

	/**
	 * ## --------------------------------------------------- RangeExpressionPanel
	 * --------------------------------------------------- ## ##
	 * 
	 */

	protected QExpression expression;
	/**
	 * endEdit delegates to this widget to finish any edit in progress.
	 */
	protected ExpressionWidgetNew rangeWidget;

	public RangeExpressionPanel(AbstractInspectorAction<QExpression> action, final QModelDocumentFrame modelFrame,
			QFullProjectionRange projectionRange) {
		// The expression parser is taken from the projection range given to the constructor.
		super(modelFrame, projectionRange.getExpressionParser());
		setName("SelectExpressionPanel");
		// Uses three columns: a label column that does not grow, a 6-pixel gap, a filling column
		// for the widget, and a trailing column.
		setLayout(new MigLayout("insets 0", "[grow 0]6[fill][]"));
		initComponents();
		setAction(action);
	}

	private void initComponents() {
		String messageString = generateHtmlInstructions();
		JEditorPane reason = new JEditorPane("text/html", messageString);
		reason.setBackground(this.getBackground());
		reason.setEditable(false);
		// The description spans all three columns with a minimum and preferred width of 250, and
		// leaves a 10-pixel gap before the label row.
		add(reason, "spanx 3,growx, pushx, growy, w 250:250:, wrap 10");
		add(new JLabel(Messages.getString("RangeExpressionPanel.Range")));

		// Reads go through getExpression and writes go through setExpression, which also fires the
		// panel action.
		ValueAction<QExpression> expressionAction = new ValueAction<>(this::getExpression, this::setExpression);
		rangeWidget = new ExpressionWidgetNew(frame, matrix, expressionAction);
		// Completion suggestions are limited to ranges, so formulas are not offered.
		rangeWidget.setListAreAggressive(false);
		rangeWidget.getEditor().getCompletionProvider().setRangesOnly(true);
		rangeWidget.setValidator(value -> {
			return checkExpression(value);
		});
		add(rangeWidget, "pushx, growx, growy, h 22::, w 200");
		update();
	}

	private String generateHtmlInstructions() {

		StringBuilder mb = new StringBuilder("<html>");

		// basic font stylings
		mb.append("<p style=\"margin:0;");
		mb.append(DynamicListConstraintPanel.buildFontStyle(UIManager.getFont("TextField.font"),
				UIManager.getColor("TextField.foreground")));
		mb.append("\">");

		mb.append(Messages.getString("RangeExpressionPanel.Description"));

		mb.append("</p></html>");
		return mb.toString();
	}

	@Override
	protected void endEdit() {
		rangeWidget.endEditing(false);
	}

	private QExpression getExpression() {
		return expression;
	}

	private void setExpression(QExpression expression) {
		this.expression = expression;
		// Every expression the widget writes back notifies the panel's action.
		fireAction();

	}

	/**
	 * ## --------------------- Value --------------------- ## ##
	 * 
	 */

	@Override
	public QExpression getValue() {
		// Returns null when no expression has been entered.
		if (expression != null)
			return expression;
		else
			return null;
	}

	@Override
	public void setValue(QExpression value) {
		// A value is accepted only when no expression is held yet and its term is a range. Any
		// other value is dropped, and update still runs in every case.
		if ((value != null) && (expression == null)) {
			QTerm term = value.getExpressionTerm();
			if (term instanceof QRangeTerm) {
				expression = value;
			}
		}
		update();
	}

	/**
	 * ## --------------------- Validation --------------------- ## ##
	 * 
	 */

	private WidgetValidator.ValidationResult checkExpression(QExpression value) {
		// Parse errors are checked first and reported with a readable message built from the
		// expression's error.
		if ((value != null) && (value.getError() != null))
			return new WidgetValidator.ValidationResult(WidgetValidator.ValidationLevel.ERROR,
					FormulaUtilities.getHumanReadableErrorMessage(value.getError()));
		if (value != null) {
			QTerm term = value.getExpressionTerm();
			if (term instanceof QRangeTerm) {
				QRangeTerm rTerm = (QRangeTerm) term;
				try {
					// A range on the same matrix as this panel is rejected. The comparison is by
					// identity, not by equality.
					if (rTerm.getRange().getMatrix() == matrix)
						return new WidgetValidator.ValidationResult(WidgetValidator.ValidationLevel.ERROR,
								Messages.getString("RangeExpressionPanel.ErrorMessage"));
					// Any range on another matrix passes validation.
					return new WidgetValidator.ValidationResult(WidgetValidator.ValidationLevel.OK);
				} catch (Exception e) {
					// we reach this code block if we have an invalid range expression
					return new WidgetValidator.ValidationResult(WidgetValidator.ValidationLevel.ERROR,
							Messages.getString("SelectExpressionListConstraintPanel.NotValidRangeError"));
				}
			} else {
				// A term that is not a range but has text is an error. A null term, or one with
				// empty text, gets NONE, so a blank field shows neither an error nor OK.
				if ((term != null) && (!term.generateTermString().isEmpty())) {
					return new WidgetValidator.ValidationResult(WidgetValidator.ValidationLevel.ERROR,
							Messages.getString("SelectExpressionListConstraintPanel.NotValidRangeError"));
				} else {
					return new WidgetValidator.ValidationResult(WidgetValidator.ValidationLevel.NONE);
				}
			}

		}
		// A null value also gets NONE rather than an error.
		return new WidgetValidator.ValidationResult(WidgetValidator.ValidationLevel.NONE);
	}
}
