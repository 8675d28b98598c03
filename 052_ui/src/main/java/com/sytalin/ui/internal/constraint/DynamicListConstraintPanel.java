/*
 * Edits a cell-constraint list whose central entry is an expression-based list constraint. Three
 * sub-panels, one per Selector, are stacked as cards, and each one reads and writes the single
 * shared expression field through its own ValueAction. Switching the radio button therefore shows
 * that card and adopts its current expression. getValue turns the expression and the sort,
 * number-conversion and not-empty flags into a constraint list. setValue reads those back and
 * picks the card through inferType. buildFontStyle is a static helper that GenericExpressionPanel
 * also uses for its HTML text.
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
import com.sytalin.ui.api.QModelDocumentFrame;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.iapi.util.HTMLUtilities;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.iapi.actions.ValueAction;
import com.dornelix.general.ui.iapi.widgets.CheckBox;
import com.dornelix.general.ui.iapi.widgets.PanelWidget;
import com.dornelix.general.ui.iapi.widgets.RadioButton;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.Arrays;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Edit panel for a list constraint whose values come from a simple range, a select() call or a general expression. The list may
 * also be sorted, converted to numbers and required to be not empty.
 */
public class DynamicListConstraintPanel extends PanelWidget<QInputCellConstraintList>
	{
	/**
	 * Each constant is both the radio-button state and, through name(), the CardLayout key of its
	 * sub-panel.
	 */
	enum Selector
		{
		SIMPLE_SELECT, SIMPLE_RANGE, EXPRESSION
		}

	/**
	 * These three flags are bound to the check boxes and are copied into the constraint only when
	 * getValue builds it.
	 */
	private boolean convertToNumbers = false;
	private boolean sort = false;
	private boolean notEmpty = false;
	/**
	 * Shared by all three sub-panels and by setValue; while it is null or carries an error,
	 * getValue returns null.
	 */
	private QExpression expression;

	/**
	 * SIMPLE_RANGE is the default, and it is also what inferType picks when there is no
	 * expression.
	 */
	private Selector selector = Selector.SIMPLE_RANGE;
	private QModelDocumentFrame frame;
	private QFullProjectionRange range;

	List<XRange> targetRanges;
	private JPanel cardPanel;
	private CardLayout cardLayout;
	private ConstraintExpressionPanelWidget rangeExprPanel;
	private ConstraintExpressionPanelWidget selectPanel;
	private ConstraintExpressionPanelWidget expressionPanel;

	public DynamicListConstraintPanel(AbstractInspectorAction<QInputCellConstraintList> action, QModelDocumentFrame modelFrame,
			QFullProjectionRange projectionRange)
		{
		setName("DynamicListConstraintPanel");
		frame = modelFrame;
		range = projectionRange;
		// frame and range must be assigned before initComponents, because the sub-panels are built
		// from them there.
		targetRanges = projectionRange.getContiguousCoordinateRanges();
		setLayout(new MigLayout("insets 0"));
		initComponents();
		setAction(action);
		}

	private void initComponents()
		{

		// The radio's getter compares against the current selector, so update() refreshes which
		// button is checked. Choosing a button routes through setSelected.
		RadioButton rangeButton = new RadioButton(
				new ValueAction(Messages.getString("DynamicListConstraintPanel.RangeButton"), () -> selector == Selector.SIMPLE_RANGE,
						ignored -> setSelected(Selector.SIMPLE_RANGE)));
		add(rangeButton, "split");

		RadioButton selectButton = new RadioButton(
				new ValueAction(Messages.getString("DynamicListConstraintPanel.SelectButton"), () -> selector == Selector.SIMPLE_SELECT,
						ignored -> setSelected(Selector.SIMPLE_SELECT)));
		add(selectButton);

		RadioButton expressionButton = new RadioButton(
				new ValueAction(Messages.getString("DynamicListConstraintPanel.ExpressionButton"), () -> selector == Selector.EXPRESSION,
						ignored -> setSelected(Selector.EXPRESSION)));
		add(expressionButton, "wrap");

		cardLayout = new CardLayout();
		cardPanel = new JPanel(cardLayout);
		cardPanel.setBorder(new EmptyBorder(0, 8, 0, 0));

		// Each card gets its own action, but all three are bound to the same getExpression and
		// setExpression. Whichever panel fires last therefore sets the shared expression.
		ValueAction<QExpression> rangeAction = new ValueAction<QExpression>(this::getExpression, this::setExpression);
		rangeExprPanel = new RangeExpressionPanel(rangeAction, frame, range);
		cardPanel.add(rangeExprPanel, Selector.SIMPLE_RANGE.name());

		ValueAction<QExpression> selectAction = new ValueAction<QExpression>(this::getExpression, this::setExpression);
		selectPanel = new SelectExpressionPanel(selectAction, frame, range);
		cardPanel.add(selectPanel, Selector.SIMPLE_SELECT.name());

		ValueAction<QExpression> exprAction = new ValueAction<QExpression>(this::getExpression, this::setExpression);
		expressionPanel = new GenericExpressionPanel(exprAction, frame, range);
		cardPanel.add(expressionPanel, Selector.EXPRESSION.name());

		// Only the card area grows vertically; the radio row and the check boxes keep their
		// natural height.
		add(cardPanel, "pushx,growx, pushy,growy, wrap");

		CheckBox box = new CheckBox(
				new ValueAction<>(Messages.getString("SelectExpressionListConstraintPanel.SortListBox"), () -> sort, s -> sort = s));
		add(box, "pushx, wrap");

		box = new CheckBox(new ValueAction<>(Messages.getString("SelectExpressionListConstraintPanel.ConvertNumbersBox"),
				() -> convertToNumbers, v -> convertToNumbers = v));
		add(box, "pushx, wrap");

		box = new CheckBox(new ValueAction<>(ConstraintPane.cNotEmptyCheckBoxLabel, () -> notEmpty, v -> notEmpty = v));
		add(box, "pushx, wrap");

		// Pushes the initial field values (SIMPLE_RANGE, all flags false) into the widgets just
		// created.
		update();
		}

	/**
	 * Shows the chosen card and then replaces the shared expression with that card's current
	 * value, which fires the action. For example, switching from range to expression while the
	 * expression card is still empty sets the expression to whatever that card returns, possibly
	 * null.
	 */
	protected void setSelected(Selector selector)
		{
		this.selector = selector;
		switch (this.selector)
			{

			case SIMPLE_RANGE:
				cardLayout.show(cardPanel, Selector.SIMPLE_RANGE.name());
				setExpression(rangeExprPanel.getValue());
				break;
			case SIMPLE_SELECT:
				cardLayout.show(cardPanel, Selector.SIMPLE_SELECT.name());
				setExpression(selectPanel.getValue());
				break;
			// Every selector other than the two simple ones falls here, which in practice means
			// EXPRESSION.
			default:
				cardLayout.show(cardPanel, Selector.EXPRESSION.name());
				setExpression(expressionPanel.getValue());
			}
		update();
		}

	protected void setExpression(QExpression expression)
		{
		this.expression = expression;
		fireAction();
		}

	protected QExpression getExpression()
		{
		return expression;
		}

	@Override
	public QInputCellConstraintList getValue()
		{
		QExpressionBasedListConstraint constraint = null;
		if (expression == null || expression.getError() != null)
			{
			// no usable expression, so no constraint
			return null;
			}
		QExpressionBasedListConstraint.Builder builder = QExpressionBasedListConstraint.cFactory.getBuilder();
		// The not-empty flag is not part of this builder; it is added as a separate constraint
		// below.
		constraint = builder.withExpression(expression).sorted(sort).convertToNumbers(convertToNumbers).result();
		// With notEmpty set, the result holds two entries: the list constraint first, then a
		// not-empty constraint.
		if (notEmpty)
			return QInputCellConstraintList.cFactory.create(
					Arrays.<QInputCellConstraint> asList(constraint, (QInputCellConstraint) QNotEmptyConstraint.cFactory.create()));
		return QInputCellConstraintList.cFactory.create(constraint);
		}

	@Override
	public void setValue(QInputCellConstraintList value)
		{
		if (value != null)
			{
			// If the value holds no expression-based list constraint, expression, sort and
			// convertToNumbers keep their previous values. notEmpty is recomputed whenever value
			// is non-null.
			QExpressionBasedListConstraint constraint = ConstraintPane.getConstraint(value, QExpressionBasedListConstraint.class);
			if (constraint != null)
				{
				expression = constraint.getExpression().duplicate();
				sort = constraint.isSorted();
				convertToNumbers = constraint.isConvertToNumbers();
				}
			notEmpty = ConstraintPane.hasNotEmptyConstraint(value);
			}
		update();
		// Without this guard, setSelected would overwrite the just-read expression with a
		// sub-panel's value and fire again.
		if (!firing) // this could be because the action firing triggered a new value, and thus we
						// do not want to reinitialize
			{
			setSelected(inferType());
			}
		}

	/**
	 * Classifies an expression by its top term. A1:A5 gives SIMPLE_RANGE. select(A1:A5,B1:B5)
	 * gives SIMPLE_SELECT. select(A1:A5,1) gives EXPRESSION because one argument is not a range.
	 * An expression whose term is null also gives EXPRESSION.
	 */
	private Selector inferType()
		{
		if (expression == null)
			return Selector.SIMPLE_RANGE;
		if (expression.getExpressionTerm() == null)
			return Selector.EXPRESSION;
		QTerm term = expression.getExpressionTerm();
		if (term instanceof QFunctionTerm && "select".equals(((QFunctionTerm) term).getFunction().getName()))
			{
			// any argument that is not a plain range makes it a general expression
			Selector s = Selector.SIMPLE_SELECT;
			QFunctionTerm fTerm = (QFunctionTerm) term;
			// The loop does not stop early, and a select() with no arguments stays SIMPLE_SELECT.
			for (QTerm t : fTerm.getArgumentTerms())
				{
				if (!(t instanceof QRangeTerm))
					{
					s = Selector.EXPRESSION;
					}
				}
			return s;
			}
		if (term instanceof QRangeTerm)
			return Selector.SIMPLE_RANGE;
		return Selector.EXPRESSION;
		}

	/**
	 * Builds inline CSS declarations, not a whole style attribute. A bold, non-italic 12pt font of
	 * family Dialog yields "font-family:Dialog;font-size:12pt;font-weight:bold;color:" followed by
	 * the HTMLUtilities colour string and ";".
	 */
	public static String buildFontStyle(Font font, Color foreground)
		{
		StringBuilder b = new StringBuilder();
		b.append("font-family:");
		b.append(font.getFamily()).append(";");
		b.append("font-size:");
		b.append(font.getSize()).append("pt;");
		if (font.isBold())
			b.append("font-weight:bold;");
		if (font.isItalic())
			b.append("font-style:italic;");
		b.append("color:");
		b.append(HTMLUtilities.getColorStringFromColor(foreground));
		b.append(";");
		return b.toString();
		}

	}
