/*
 * Provides the general-expression card: a read-only description, an expandable explanation, an
 * expression editor and a status label. The editor reads and writes this panel's own expression
 * field. Each write forces the expression's desired type to a value list and fires the action. On
 * every update, updateWarningLabel classifies the expression as empty, erroneous, overlapping,
 * list-typed or not list-typed. checkForOverlap walks the term tree and rejects any range on the
 * same matrix that intersects the cells the constraint is applied to.
 */
package com.sytalin.ui.internal.constraint;

import com.sytalin.core.api.grid.range.QFullProjectionRange;
import com.sytalin.engine.api.QExpression;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.api.formula.term.QDimensionInfoTerm;
import com.sytalin.engine.api.formula.term.QDirectNameTerm;
import com.sytalin.engine.api.formula.term.QEmptyTerm;
import com.sytalin.engine.api.formula.term.QFunctionTerm;
import com.sytalin.engine.api.formula.term.QRangeTerm;
import com.sytalin.engine.api.formula.term.QTerm;
import com.sytalin.engine.api.formula.term.QValueTerm;
import com.sytalin.engine.iapi.formula.FormulaUtilities;
import com.sytalin.engine.internal.formula.Expression;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.iapi.spreadsheet.ExpressionWidgetNew;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.WidgetValidator;
import com.dornelix.general.ui.iapi.actions.ValueAction;
import com.dornelix.general.ui.iapi.widgets.ExplanationWidget;

import java.text.MessageFormat;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

public class GenericExpressionPanel extends ConstraintExpressionPanelWidget
	{

	/**
	 * Owned by this card. The enclosing dynamic panel only sees it through getValue and the
	 * action.
	 */
	private QExpression expression;
	/**
	 * The cells being constrained, taken from the projection; checkForOverlap compares every
	 * referenced range against them.
	 */
	List<XRange> targetRanges;
	/**
	 * Reset at the start of each updateWarningLabel call and set true only when checkForOverlap
	 * returns a message.
	 */
	boolean overlaps = false;
	protected JLabel warningLabel;
	protected ExpressionWidgetNew exprEditor;

	public GenericExpressionPanel(AbstractInspectorAction<QExpression> action, QModelDocumentFrame modelFrame,
			QFullProjectionRange projectionRange)
		{
		// The frame and matrix used by the editor in initComponents come from the superclass
		// constructor.
		super(modelFrame, projectionRange.getExpressionParser());
		setName("ExpressionListConstraintPanel");
		targetRanges = projectionRange.getContiguousCoordinateRanges();
		setLayout(new MigLayout("insets 0"));
		initComponents();
		setAction(action);
		}

	private void initComponents()
		{
		JEditorPane pane = new JEditorPane("text/html", generateShortHtml());
		pane.setBackground(getBackground());
		pane.setEditable(false);
		add(pane, "growx, pushx, growy, w 300:300:,split");
		// The explanation widget gets a supplier, so the longer HTML is built only when it asks
		// for it.
		add(new ExplanationWidget(this::generateMoreHtml), "gapx 0, aligny bottom, wrap 10");

		add(new JLabel(Messages.getString("GenericExpressionPanel.ExpressionLabel")), "split");
		warningLabel = new JLabel();
		add(warningLabel, "wrap");

		ValueAction<QExpression> action = new ValueAction<QExpression>(this::getExpression, this::setExpression);
		// The editor goes through the same getExpression and setExpression as the panel, so its
		// edits pass through setExpression's type setting.
		exprEditor = new ExpressionWidgetNew(frame, matrix, action, false).setListAreAggressive(false);

		add(exprEditor, "growx, pushx, growy, h 50:50:, w 250:250:, wrap");

		// Registering the label refresh means every later update() re-runs the warning checks.
		addUpdatable(this::updateWarningLabel);

		update();
		}

	/**
	 * Wraps the description in a margin-less paragraph styled with the text-field font and colour,
	 * so the read-only HTML pane matches ordinary field text.
	 */
	private String generateShortHtml()
		{
		StringBuilder mb = new StringBuilder("<html>");
		mb.append("<p style=\"margin:0;");
		mb.append(DynamicListConstraintPanel.buildFontStyle(UIManager.getFont("TextField.font"), UIManager.getColor("TextField.foreground")));
		mb.append("\">");
		mb.append(Messages.getString("GenericExpressionPanel.Description"));

		mb.append("</p></html>");
		return mb.toString();
		}

	private String generateMoreHtml()
		{
		StringBuilder mb = new StringBuilder("<html>");
		mb.append("<p style=\"margin:0;");
		mb.append(DynamicListConstraintPanel.buildFontStyle(UIManager.getFont("TextField.font"), UIManager.getColor("TextField.foreground")));
		mb.append("\">");

		mb.append(Messages.getString("GenericExpressionPanel.Description3"));
		mb.append(Messages.getString("GenericExpressionPanel.Description4"));

		mb.append("</p></html>");
		return mb.toString();
		}

	@Override
	protected void endEdit()
		{
		exprEditor.endEditing(false);
		}

	/**
	 * Checks run in priority order. No expression clears the label. A parse error shows the error
	 * text. An overlap counts as an error even when the type is a list. A non-list type only
	 * warns.
	 */
	private void updateWarningLabel()
		{
		overlaps = false;
		if (expression == null)
			{
			warningLabel.setIcon(null);
			warningLabel.setToolTipText(null);
			}
		else if (expression.getError() != null)
			{
			warningLabel.setIcon(WidgetValidator.ERROR_ICON);
			String errorMsg = FormulaUtilities.getHumanReadableErrorMessage(expression.getError());
			warningLabel.setToolTipText(errorMsg);
			}
		else
			{
			// The type is read before the overlap check, but it is used only when no overlap
			// message is returned.
			FunctionParameterType type = expression.getExpressionTerm().getActualType();
			String checkForOverlapWarning = checkForOverlap(expression.getExpressionTerm());
			if (checkForOverlapWarning != null)
				{
				overlaps = true;
				warningLabel.setIcon(WidgetValidator.ERROR_ICON);
				warningLabel.setToolTipText(checkForOverlapWarning);
				}
			else if (type.isListType())
				{
				warningLabel.setIcon(WidgetValidator.OK_ICON);
				warningLabel.setToolTipText(null);
				}
			else
				{
				warningLabel.setIcon(WidgetValidator.WARN_ICON);
				warningLabel.setToolTipText(Messages.getString("GenericExpressionPanel.WarningLabel"));
				}
			}
		}

	/**
	 * Returns the first message found depth-first, or null when the term is acceptable. With
	 * target A1:A10, the term sum(B1:B5,A3) on the same matrix returns the overlap message at A3.
	 * Ranges on another matrix are never reported, because the match is an identity check.
	 */
	private String checkForOverlap(QTerm term)
		{
		if (term instanceof QRangeTerm)
			{
			QRangeTerm rTerm = (QRangeTerm) term;
			try
				{
				List<XRange> ranges = rTerm.getRange().getCoordinateRanges();
				if (rTerm.getRange().getMatrix() == matrix && targetRanges.stream().anyMatch(r -> ranges.stream()
						.anyMatch(o -> (r.intersectionRange(o) != null))))
					return Messages.getString("SelectExpressionListConstraintPanel.RangeOverlapsError");
				return null;
				} catch (Exception e)
				{
				// Any exception while resolving or intersecting the range becomes the
				// invalid-range message rather than propagating.
				return Messages.getString("SelectExpressionListConstraintPanel.NotValidRangeError");
				}
			}
		else if (term instanceof QFunctionTerm)
			{
			QFunctionTerm ft = (QFunctionTerm) term;
			// Arguments are checked recursively, and the first non-null message ends the search.
			for (QTerm t : ft.getArgumentTerms())
				{
				String msg = checkForOverlap(t);
				if (msg != null)
					return msg;
				}
			}
		else if (term instanceof QDimensionInfoTerm) { return null; }
		else if (term instanceof QDirectNameTerm) { return null; }
		else if (term instanceof QValueTerm)
			{
			return null; // constant values are accepted as they are
			}
		else if (term instanceof QEmptyTerm) { return null; }
		else
			{
			// Any term kind not listed above is rejected with a message that includes its formula
			// text.
			return MessageFormat.format(Messages.getString("GenericExpressionPanel.ErrorMessage"), term.generateTermString());
			}
		// Reached only by a function term whose arguments all passed.
		return null;
		}

	protected QExpression getExpression()
		{
		return expression;
		}

	protected void setExpression(QExpression expression)
		{
		this.expression = expression;
		if (expression != null)
			((Expression) expression).setDesiredType(FunctionParameterType.cValueList);
		fireAction();
		}

	@Override
	public QExpression getValue()
		{
		if (expression == null)
			return null;
		return expression;
		}

	@Override
	public void setValue(QExpression value)
		{
		// Only the first non-null value is adopted; once an expression is held, later values are
		// ignored and the current one is kept.
		if (value != null && expression == null)
			expression = value;
		update();
		}

	}
