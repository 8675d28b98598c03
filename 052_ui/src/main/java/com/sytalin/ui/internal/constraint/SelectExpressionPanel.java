/*
 * An inspector panel that edits a single select(values, keys, key) expression from three range
 * editors, rather than a full constraint list. Every setter stores its field and fires the action
 * at once, so each edit flows out through getValue. A shared focus listener remembers the last
 * focused editor, so endEdit can send the end-edit call to that editor. Each editor is given a
 * validator that returns a ValidationResult instead of using warning labels. setValue replaces the
 * fields only when given a select call with exactly three range arguments.
 */
package com.sytalin.ui.internal.constraint;

import com.sytalin.core.api.grid.range.QFullProjectionRange;
import com.sytalin.engine.api.QExpression;
import com.sytalin.engine.api.formula.term.QFunctionTerm;
import com.sytalin.engine.api.formula.term.QRangeTerm;
import com.sytalin.engine.api.formula.term.QTerm;
import com.sytalin.engine.iapi.formula.FormulaUtilities;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.iapi.spreadsheet.ExpressionWidgetNew;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.WidgetValidator;
import com.dornelix.general.ui.iapi.actions.ValueAction;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

public class SelectExpressionPanel extends ConstraintExpressionPanelWidget
{
	private List<XRange> targetRanges;
	private QExpression valuesExpression;
	private QExpression keysExpression;
	private QExpression keyExpression;
	/**
	 * Holds the last editor that gained focus; endEdit sends the end-edit call to it and then
	 * clears it.
	 */
	private ExpressionWidgetNew.Editor currentEditor;
	private FocusListener focusListener = new FocusAdapter()
	{
		@Override
		public void focusGained(FocusEvent e)
		{
			if(e.getComponent() instanceof ExpressionWidgetNew.Editor)
			{
				currentEditor = (ExpressionWidgetNew.Editor)e.getComponent();
			}
		}
	};

	public SelectExpressionPanel(AbstractInspectorAction<QExpression> action, QModelDocumentFrame modelFrame, QFullProjectionRange projectionRange)
	{
		// The base class receives the model frame and the projection's expression parser; the
		// frame and matrix used below are inherited fields.
		super(modelFrame, projectionRange.getExpressionParser());
		this.setName("SelectExpressionPanel");
		this.targetRanges = projectionRange.getContiguousCoordinateRanges();

		this.setLayout(new MigLayout("insets 0", "[grow 0]6[fill][]"));

		this.initComponents();

		this.setAction(action);
	}

	private void initComponents()
	{
		JEditorPane pane = new JEditorPane("text/html", this.generateHtmlInstructions());
		pane.setBackground(this.getBackground());
		pane.setEditable(false);
		this.add(pane, "spanx 3,growx, pushx, growy, w 250:250:, wrap 10");

		this.add(new JLabel(Messages.getString("SelectExpressionListConstraintPanel.ValueListLabel")));
		ValueAction<QExpression> action = new ValueAction<>(this::getValuesExpression, this::setValuesExpression);
		ExpressionWidgetNew valuesWidget = new ExpressionWidgetNew(frame, matrix, action).setListAreAggressive(false);
		// The same listener is added to all three editors so currentEditor always points at
		// whichever one was focused last.
		valuesWidget.getEditor().addFocusListener(focusListener);
		valuesWidget.getEditor().getCompletionProvider().setRangesOnly(true);
		// The widget shows the ValidationResult from validate, which takes the place of the
		// warning labels used by the list panel.
		valuesWidget.setValidator(value -> validate(value));
		this.add(valuesWidget, "pushx, growx, growy, h 22::, w 200, wrap");

		this.add(new JLabel(Messages.getString("SelectExpressionListConstraintPanel.KeyListLabel")));
		action = new ValueAction<>(this::getKeysExpression, this::setKeysExpression);
		ExpressionWidgetNew keysWidget = new ExpressionWidgetNew(frame, matrix, action).setListAreAggressive(false);
		keysWidget.getEditor().addFocusListener(focusListener);
		keysWidget.getEditor().getCompletionProvider().setRangesOnly(true);
		keysWidget.setValidator(value -> validate(value));
		this.add(keysWidget, "pushx, growx, growy, h 22::, w 200, wrap");

		this.add(new JLabel(Messages.getString("SelectExpressionListConstraintPanel.KeyLabel")));
		action = new ValueAction<>(this::getKeyExpression, this::setKeyExpression);
		ExpressionWidgetNew keyWidget = new ExpressionWidgetNew(frame, matrix, action).setListAreAggressive(false);
		keyWidget.getEditor().getCompletionProvider().setRangesOnly(true);
		keyWidget.getEditor().addFocusListener(focusListener);
		keyWidget.setValidator(value -> validate(value));

		this.add(keyWidget, "pushx, growx, growy, h 22::, w 200, wrap");

		this.update();
	}

	private String generateHtmlInstructions()
	{
		StringBuilder mb = new StringBuilder(Messages.getString("SelectExpressionListConstraintPanel.26"));

		mb.append("<p style=\"margin:0;");
		mb.append(DynamicListConstraintPanel.buildFontStyle(UIManager.getFont("TextField.font"), UIManager.getColor("TextField.foreground")));
		mb.append("\">");
		mb.append(Messages.getString("SelectExpressionListConstraintPanel.InstructionsLine1"));
		mb.append("</p></html>");
		return mb.toString();
	}

	@Override
	protected void endEdit()
	{
		// Clearing currentEditor afterwards means a second endEdit call sends nothing until an
		// editor gains focus again.
		if(this.currentEditor != null)
		{
			this.currentEditor.sendEndEdit(null);
		}
		this.currentEditor = null;
	}

	private QExpression getValuesExpression()
	{
		return this.valuesExpression;
	}

	private void setValuesExpression(QExpression expr)
	{
		this.valuesExpression = expr;
		// Firing on every change pushes the rebuilt select expression from getValue to the action
		// immediately.
		this.fireAction();
	}

	private QExpression getKeysExpression()
	{
		return this.keysExpression;
	}

	private void setKeysExpression(QExpression expr)
	{
		this.keysExpression = expr;
		this.fireAction();
	}

	private QExpression getKeyExpression()
	{
		return this.keyExpression;
	}

	private void setKeyExpression(QExpression expr)
	{
		this.keyExpression = expr;
		this.fireAction();
	}

	private QRangeTerm getRangeTerm(QExpression expression)
	{
		// Only the OK level yields a term; NONE (nothing entered) and ERROR both give null.
		if(expression != null && this.validate(expression).getLevel().equals(WidgetValidator.ValidationLevel.OK))
		{
			QTerm term = expression.getExpressionTerm();
			if(term instanceof QRangeTerm)
			{
				return (QRangeTerm)term;
			}
		}
		return null;
	}

	/**
	 * The mapping is ERROR for parse errors, bad ranges or ranges that overlap the target, OK for
	 * a usable range, and NONE when nothing was entered.
	 */
	protected WidgetValidator.ValidationResult validate(QExpression expression)
	{
		if(expression != null && expression.getError() != null)
		{
			// The parser's raw error is converted into a readable message before it is shown.
			return new WidgetValidator.ValidationResult(WidgetValidator.ValidationLevel.ERROR, FormulaUtilities.getHumanReadableErrorMessage(expression.getError()));
		}
		if(expression != null)
		{
			QTerm term = expression.getExpressionTerm();
			if(term instanceof QRangeTerm)
			{
				QRangeTerm rTerm = (QRangeTerm)term;
				try
				{
					List<XRange> ranges = rTerm.getRange().getCoordinateRanges();
					// Overlap is tested only on the same matrix; for example, target A1:A10 and
					// keys A3:A4 intersect, so the field fails.
					if(rTerm.getRange().getMatrix() == this.matrix && this.targetRanges.stream().
							anyMatch(r -> ranges.stream().anyMatch(o -> r.intersectionRange(o) != null)))
					{
						return new WidgetValidator.ValidationResult(WidgetValidator.ValidationLevel.ERROR, Messages.getString("SelectExpressionListConstraintPanel.RangeOverlapsError"));
					}
					return new WidgetValidator.ValidationResult(WidgetValidator.ValidationLevel.OK);
				}
				catch(Exception e)
				{
					return new WidgetValidator.ValidationResult(WidgetValidator.ValidationLevel.ERROR, Messages.getString("SelectExpressionListConstraintPanel.NotValidRangeError"));
				}
			}
			if(term != null && !term.generateTermString().isEmpty())
			{
				return new WidgetValidator.ValidationResult(WidgetValidator.ValidationLevel.ERROR, Messages.getString("SelectExpressionListConstraintPanel.NotValidRangeError"));
			}
		}
		return new WidgetValidator.ValidationResult(WidgetValidator.ValidationLevel.NONE);
	}

	@Override
	public QExpression getValue()
	{
		QRangeTerm keysTerm = this.getRangeTerm(this.keysExpression);
		QRangeTerm keyTerm = this.getRangeTerm(this.keyExpression);
		QRangeTerm valuesTerm = this.getRangeTerm(this.valuesExpression);
		// The text is always built, and invalid or empty fields leave their slot blank; for
		// example, only a valid values range B1:B10 gives select(B1:B10, , ).
		StringBuilder exp = new StringBuilder();
		exp.append("select(");
		if(valuesTerm != null)
		{
			exp.append(valuesTerm.generateTermString());
		}
		exp.append(", ");
		if(keysTerm != null)
		{
			exp.append(keysTerm.generateTermString());
		}
		exp.append(", ");
		if(keyTerm != null)
		{
			exp.append(keyTerm.generateTermString());
		}
		exp.append(")");
		// The parse result is returned as is, so the caller may receive null or an expression
		// carrying an error.
		QExpression expression = this.matrix.parseExpression(null, exp.toString());
		if(expression == null)
		{
			return null;
		}
		return expression;
	}

	@Override
	public void setValue(QExpression value)
	{
		// Returns early while firing is set, so values this panel fires are not read back into the
		// fields.
		if(this.firing)
		{
			return;
		}
		if(value != null)
		{
			QTerm term = value.getExpressionTerm();
			if(term instanceof QFunctionTerm && ((QFunctionTerm)term).getFunction().getName().equalsIgnoreCase("select"))
			{
				QFunctionTerm ft = (QFunctionTerm)term;
				List<QTerm> argumentTerms = ft.getArgumentTerms();
				// Anything other than a select call with exactly three range arguments leaves the
				// current fields unchanged, unlike the list panel, which clears them.
				if(argumentTerms.size() == 3)
				{
					QTerm valuesTerm = argumentTerms.get(0);
					QTerm keysTerm = argumentTerms.get(1);
					QTerm keyTerm = argumentTerms.get(2);
					if(valuesTerm instanceof QRangeTerm && keysTerm instanceof QRangeTerm && keyTerm instanceof QRangeTerm)
					{
						// The old expressions are released only after the new value has been
						// accepted.
						if(this.valuesExpression != null)
						{
							this.valuesExpression.release();
							this.valuesExpression = null;
						}
						if(this.keysExpression != null)
						{
							this.keysExpression.release();
							this.keysExpression = null;
						}
						if(this.keyExpression != null)
						{
							this.keyExpression.release();
							this.keyExpression = null;
						}
						// Each argument is turned back into a standalone expression on this matrix
						// from its rendered term text.
						this.valuesExpression = QExpression.cFactory.create(this.matrix, null, valuesTerm.generateTermString());
						this.keysExpression = QExpression.cFactory.create(this.matrix, null, keysTerm.generateTermString());
						this.keyExpression = QExpression.cFactory.create(this.matrix, null, keyTerm.generateTermString());
					}
				}
			}
		}
		// Refreshes the widgets even when the incoming value was rejected.
		this.update();
	}
}
