/*
 * A Swing inspector panel that edits a list-type input-cell constraint built from three range
 * expressions (values, keys and key), which it combines into a select(values, keys, key) formula.
 * Each expression editor is bound through a ValueAction getter/setter pair to a private field, and
 * three check boxes are bound to the sort, convert-to-numbers and not-empty flags. setValue
 * releases the current expressions, rebuilds them from the arguments of a select function and
 * copies the flags back. update then re-validates each field against the target ranges and sets
 * its warning icon. getValue returns null unless all three fields hold valid ranges and the
 * combined formula parses without error.
 */
package com.sytalin.ui.internal.constraint;

import com.sytalin.core.api.grid.range.QFullProjectionRange;
import com.sytalin.engine.api.QExpression;
import com.sytalin.engine.api.constraint.QExpressionBasedListConstraint;
import com.sytalin.engine.api.constraint.QInputCellConstraint;
import com.sytalin.engine.api.constraint.QInputCellConstraintList;
import com.sytalin.engine.api.constraint.QNotEmptyConstraint;
import com.sytalin.engine.api.formula.term.QFunctionTerm;
import com.sytalin.engine.api.formula.term.QRangeTerm;
import com.sytalin.engine.api.formula.term.QTerm;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.internal.general.Images;
import com.sytalin.ui.internal.general.ModelFrame;
import com.sytalin.ui.internal.spreadsheet.ExpressionPanel;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.iapi.util.HTMLUtilities;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.iapi.actions.ValueAction;
import com.dornelix.general.ui.iapi.widgets.CheckBox;
import com.dornelix.general.ui.iapi.widgets.PanelWidget;

import java.awt.Color;
import java.awt.Font;
import java.util.Arrays;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

public class SelectExpressionListConstraintPanel extends PanelWidget<QInputCellConstraintList>
{
	/**
	 * These flags are bound to the check boxes, copied into the built constraint by getValue and
	 * restored from an existing constraint by setValue.
	 */
	private boolean convertToNumbers = false;
	private boolean sort = false;
	private boolean notEmpty = false;
	private ModelFrame frame;
	private QInternalMatrix matrix;
	/**
	 * Contiguous coordinate ranges of the projection being constrained; validate rejects any
	 * source range on the same matrix that intersects one of them.
	 */
	private List<XRange> targetRanges;
	/**
	 * Each warning label sits beside its expression field and shows an OK icon, an error icon with
	 * a tooltip, or nothing.
	 */
	protected JLabel valuesWarning;
	protected JLabel keysWarning;
	protected JLabel keyWarning;

	private QExpression valuesExpression;
	private QExpression keysExpression;
	private QExpression keyExpression;

	public SelectExpressionListConstraintPanel(AbstractInspectorAction<QInputCellConstraintList> action, QModelDocumentFrame modelFrame, QFullProjectionRange projectionRange)
	{
		this.setName("ExpressionListConstraintPanel");
		// The projection range's expression parser is cast and used as the matrix for parsing and
		// for the same-matrix overlap check, so it must be a QInternalMatrix.
		this.matrix = (QInternalMatrix)projectionRange.getExpressionParser();
		this.targetRanges = projectionRange.getContiguousCoordinateRanges();
		this.frame = (ModelFrame)modelFrame;

		this.setLayout(new MigLayout("insets 0", "[grow 0]6[fill][]"));

		// Runs only after matrix, targetRanges and frame are assigned, because the editors and
		// validation built here use them.
		this.initComponents();

		this.setAction(action);
	}

	private void initComponents()
	{
		JEditorPane pane = new JEditorPane("text/html", this.generateHtmlInstructions());
		pane.setBackground(this.getBackground());
		pane.setEditable(false);
		this.add(pane, "spanx 3,growx, pushx, growy, w 250:250:, wrap");

		this.add(new JLabel(Messages.getString("SelectExpressionListConstraintPanel.ValueListLabel")));
		valuesWarning = new JLabel();
		// Edits go straight into valuesExpression with no checks; validity is judged later by
		// validate and getRangeTerm.
		ValueAction<QExpression> action = new ValueAction<>(this::getValuesExpression, this::setValuesExpression);
		ExpressionPanel valuesWidget = new ExpressionPanel(action, frame, matrix, false, 22);
		// Completion is limited to ranges, matching validate, which accepts only range terms.
		valuesWidget.getExpressionEditor().getCompletionProvider().setRangesOnly(true);
		this.add(valuesWidget, "pushx, growx, growy, w 200");
		this.add(valuesWarning, "w 16!, wrap");

		this.add(new JLabel(Messages.getString("SelectExpressionListConstraintPanel.KeyListLabel")));
		keysWarning = new JLabel();
		action = new ValueAction<>(this::getKeysExpression, this::setKeysExpression);
		ExpressionPanel keysWidget = new ExpressionPanel(action, frame, matrix, false, 22);
		keysWidget.getExpressionEditor().getCompletionProvider().setRangesOnly(true);
		this.add(keysWidget, "pushx, growx, growy, w 200");
		this.add(keysWarning, "w 16!, aligny 50%, wrap");

		this.add(new JLabel(Messages.getString("SelectExpressionListConstraintPanel.KeyLabel")));
		keyWarning = new JLabel();
		action = new ValueAction<>(this::getKeyExpression, this::setKeyExpression);
		ExpressionPanel keyWidget = new ExpressionPanel(action, frame, matrix, false, 22);
		this.add(keyWidget, "pushx, growx, growy, w 200");
		keyWidget.getExpressionEditor().getCompletionProvider().setRangesOnly(true);
		this.add(keyWarning, "w 16!, aligny 50%, wrap");

		// These lambdas write the check-box state directly into the fields that getValue reads.
		CheckBox box = new CheckBox(new ValueAction<>(Messages.getString("SelectExpressionListConstraintPanel.SortListBox"),//$NON-NLS-1$
				() -> sort,
				(s) -> sort = s));
		this.add(box, "spanx 3, pushx, wrap");

		box = new CheckBox(new ValueAction<>(Messages.getString("SelectExpressionListConstraintPanel.ConvertNumbersBox"),//$NON-NLS-1$
				() -> convertToNumbers,
				(v) -> convertToNumbers = v));
		this.add(box, "spanx 3, pushx, wrap");
		
		box = new CheckBox(new ValueAction<>(ConstraintPane.cNotEmptyCheckBoxLabel,
				() -> notEmpty,
				(v) -> notEmpty = v));		
		this.add(box, "spanx 3, pushx, wrap");		
		
		// At construction all three expressions are null, so validate returns "" and every warning
		// icon starts cleared.
		this.update();
	}

	private String generateHtmlInstructions()
	{
		// The message supplies the opening of the HTML document, and this method appends the
		// closing html tag.
		StringBuilder mb = new StringBuilder(Messages.getString("SelectExpressionListConstraintPanel.26"));

		mb.append("<p style=\"margin:0;");
		mb.append(buildFontStyle(UIManager.getFont("TextField.font"), UIManager.getColor("TextField.foreground")));
		mb.append("\">");
		mb.append(Messages.getString("SelectExpressionListConstraintPanel.InstructionsLine1"));
		mb.append("</p></html>");
		return mb.toString();
	}

	/**
	 * Builds CSS declarations for an inline style attribute; for example, a bold 12 pt Dialog font
	 * gives "font-family:Dialog;font-size:12pt;font-weight:bold;color:" followed by the colour
	 * string and ";".
	 */
	public static String buildFontStyle(Font font, Color foreground)
	{
		StringBuilder b = new StringBuilder();
		b.append("font-family:");
		b.append(font.getFamily()).append(";");
		b.append("font-size:");
		b.append(font.getSize()).append("pt;");
		if(font.isBold())
		{
			b.append("font-weight:bold;");
		}
		if(font.isItalic())
		{
			b.append("font-style:italic;");
		}
		b.append("color:");
		b.append(HTMLUtilities.getColorStringFromColor(foreground));
		b.append(";");
		return b.toString();
	}

	private QExpression getValuesExpression()
	{
		return this.valuesExpression;
	}

	private void setValuesExpression(QExpression expr)
	{
		this.valuesExpression = expr;
	}

	private QExpression getKeysExpression()
	{
		return this.keysExpression;
	}

	private void setKeysExpression(QExpression expr)
	{
		this.keysExpression = expr;
	}

	private QExpression getKeyExpression()
	{
		return this.keyExpression;
	}

	private void setKeyExpression(QExpression expr)
	{
		this.keyExpression = expr;
	}

	/**
	 * Yields a range term only when validate returns null (a valid, non-overlapping range); empty,
	 * erroneous or non-range input gives null.
	 */
	private QRangeTerm getRangeTerm(QExpression expression)
	{
		if(expression != null && this.validate(expression) == null)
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
	 * Maps the three outcomes of validate(QExpression) onto the label: null shows the OK icon, a
	 * non-empty message shows the error icon with that message as tooltip, and "" clears both.
	 */
	protected void validate(QExpression expression, JLabel warningLabel)
	{
		String validate = this.validate(expression);
		if(validate == null)
		{
			warningLabel.setIcon(Images.cFormulaOKIcon);
			warningLabel.setToolTipText(null);
		}
		else if(validate.length() > 0)
		{
			warningLabel.setToolTipText(validate);
			warningLabel.setIcon(Images.instance().getIcon("ProblemError.png"));
		}
		else
		{
			warningLabel.setIcon(null);
			warningLabel.setToolTipText(null);
		}
	}

	/**
	 * Returns null for a usable range, an error message for bad input, and "" when nothing was
	 * entered (a null expression, or a term whose text is empty).
	 */
	protected String validate(QExpression expression)
	{
		if(expression != null && expression.getError() != null)
		{
			return expression.getError();
		}
		if(expression != null)
		{
			QTerm term = expression.getExpressionTerm();
			if(term instanceof QRangeTerm)
			{
				QRangeTerm rTerm = (QRangeTerm)term;
				try
				{
					// Resolving the coordinate ranges can throw; any exception here is reported as
					// an invalid range rather than propagated.
					List<XRange> ranges = rTerm.getRange().getCoordinateRanges();
					// Overlap is tested only when the source range is on the same matrix; for
					// example, target A1:A10 and values A5:A20 intersect, so the values field
					// fails.
					if(rTerm.getRange().getMatrix() == this.matrix && this.targetRanges.stream().
							anyMatch(r -> ranges.stream().anyMatch(o -> r.intersectionRange(o) != null)))
					{
						return Messages.getString("SelectExpressionListConstraintPanel.RangeOverlapsError");
					}
					return null;
				}
				catch(Exception e)
				{
					return Messages.getString("SelectExpressionListConstraintPanel.NotValidRangeError");
				}
			}
			// A non-range term that renders as text, such as a literal number, is rejected as not
			// a valid range.
			if(term != null && !term.generateTermString().isEmpty())
			{
				return Messages.getString("SelectExpressionListConstraintPanel.NotValidRangeError");
			}
		}
		return "";
	}

	@Override
	public QInputCellConstraintList getValue()
	{
		// The constraint is built only when every field yields a range term; if any one is missing
		// or invalid, the method returns null.
		QExpressionBasedListConstraint constraint = null;
		QRangeTerm keysTerm = this.getRangeTerm(this.keysExpression);
		QRangeTerm keyTerm = this.getRangeTerm(this.keyExpression);
		QRangeTerm valuesTerm = this.getRangeTerm(this.valuesExpression);
		if(keysTerm != null && valuesTerm != null && keyTerm != null)
		{
			StringBuilder exp = new StringBuilder();
			// Argument order is values, keys, key; with those ranges as B1:B10, C1:C10 and D1, the
			// text would be select(B1:B10, C1:C10, D1).
			exp.append("select(");
			exp.append(valuesTerm.generateTermString());
			exp.append(", ");
			exp.append(keysTerm.generateTermString());
			exp.append(", ");
			exp.append(keyTerm.generateTermString());
			exp.append(")");
			// The combined text is parsed again because a null result or a parse error must also
			// return null instead of a constraint.
			QExpression expression = this.matrix.parseExpression(null, exp.toString());
			if(expression != null && expression.getError() == null)
			{
				QExpressionBasedListConstraint.Builder builder7 = QExpressionBasedListConstraint.cFactory.getBuilder();
				constraint = builder7.withExpression(expression).sorted(this.sort).convertToNumbers(this.convertToNumbers).result();
				// With not-empty ticked, the list holds the select constraint first and a
				// QNotEmptyConstraint second.
				if(this.notEmpty)
				{
					return QInputCellConstraintList.cFactory.create(Arrays.asList(new QInputCellConstraint[] {constraint, (QInputCellConstraint)QNotEmptyConstraint.cFactory.create()}));
				}
				return QInputCellConstraintList.cFactory.create(constraint);
			}
			else
			{
				return null;
			}
		}
		return null;
	}

	@Override
	public void setValue(QInputCellConstraintList value)
	{
		// Returns early while firing is set, leaving the current fields untouched.
		if(this.firing)
		{
			return;
		}
		// All three expressions are released and cleared first, so a null or unrecognised value
		// leaves every field empty.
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
		if(value != null)
		{
			// Only the expression-based list constraint is taken from the list; the not-empty
			// check is read separately below.
			QExpressionBasedListConstraint constraint = ConstraintPane.getConstraint(value, QExpressionBasedListConstraint.class);
			if(constraint != null)
			{
				QTerm term = constraint.getExpression().getExpressionTerm();
				// Arguments 0, 1 and 2 are read as values, keys and key, which is the order
				// getValue writes them in.
				if(term instanceof QFunctionTerm && ((QFunctionTerm)term).getFunction().getName().equalsIgnoreCase("select"))
				{
					QFunctionTerm ft = (QFunctionTerm)term;
					List<QTerm> argumentTerms = ft.getArgumentTerms();
					QTerm valuesTerm = argumentTerms.get(0);
					this.valuesExpression = QExpression.cFactory.create(this.matrix, null, valuesTerm.generateTermString());
					QTerm keysTerm = argumentTerms.get(1);
					this.keysExpression = QExpression.cFactory.create(this.matrix, null, keysTerm.generateTermString());
					QTerm keyTerm = argumentTerms.get(2);
					this.keyExpression = QExpression.cFactory.create(this.matrix, null, keyTerm.generateTermString());

					this.validate(this.valuesExpression, this.valuesWarning);
					this.validate(this.keysExpression, this.keysWarning);
					this.validate(this.keyExpression, this.keyWarning);
				}
				// The flags are copied whenever an expression-based constraint exists, even if its
				// formula is not a select call.
				this.sort = constraint.isSorted();
				this.convertToNumbers = constraint.isConvertToNumbers();
			}
			// notEmpty is taken from the whole list, independently of whether a list constraint
			// was found.
			this.notEmpty = ConstraintPane.hasNotEmptyConstraint(value);
		}
		this.update();
	}

	@Override
	public void update()
	{
		// All three fields are re-validated so their icons match the current expressions before
		// the base widget refreshes.
		this.validate(this.keyExpression, this.keyWarning);
		this.validate(this.keysExpression, this.keysWarning);
		this.validate(this.valuesExpression, this.valuesWarning);
		super.update();
	}
}
