/*
 * Shows the formula behind the selected dependency node as a row of clickable, colour-coded token
 * labels, and lets the user hover over them, select a term or open the formula for editing.
 * setValue rebuilds the labels by walking the formula's term tree: the in clause, the left-hand
 * side, the right-hand side, then any skip and using clauses. For each token it expects, it
 * matches the token against the formula's own text at currentParseIndex, so whitespace, comments,
 * brackets and the user's letter case keep their place in the text. Because userString and
 * currentParseIndex are shared by every add* method, the order of these calls must follow the
 * order of the text. assignBracketsToFunctions then ties brackets and commas to their function
 * terms, and each label that carries a term hovers, highlights and shows a value tooltip.
 * FormulaLayoutManager wraps the labels within the viewport width and keeps closing brackets,
 * commas and "=" on the same line as the token before them.
 */
package com.sytalin.ui.internal.dependency;

import static com.sytalin.ui.internal.FormulaSyntaxPreferences.SyntaxCategory.BRACKETS;
import static com.sytalin.ui.internal.FormulaSyntaxPreferences.SyntaxCategory.COMMENT;
import static com.sytalin.ui.internal.FormulaSyntaxPreferences.SyntaxCategory.DELIMITER;
import static com.sytalin.ui.internal.FormulaSyntaxPreferences.SyntaxCategory.ENVIRONMENT_VARIABLE;
import static com.sytalin.ui.internal.FormulaSyntaxPreferences.SyntaxCategory.FUNCTION;
import static com.sytalin.ui.internal.FormulaSyntaxPreferences.SyntaxCategory.KEYWORD;
import static com.sytalin.ui.internal.FormulaSyntaxPreferences.SyntaxCategory.LOGICAL_OPERATORS;
import static com.sytalin.ui.internal.FormulaSyntaxPreferences.SyntaxCategory.NODE_NAME;
import static com.sytalin.ui.internal.FormulaSyntaxPreferences.SyntaxCategory.NUMERIC_LITERAL;
import static com.sytalin.ui.internal.FormulaSyntaxPreferences.SyntaxCategory.OPERATOR;
import static com.sytalin.ui.internal.FormulaSyntaxPreferences.SyntaxCategory.STRING_LITERAL;
import static com.sytalin.ui.internal.FormulaSyntaxPreferences.SyntaxCategory.STRUCTURAL_OPERATOR;
import static com.dornelix.general.core.iapi.collection.CollectionUtilities.intersperse;
import static com.dornelix.general.core.iapi.collection.CollectionUtilities.restrict;

import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.api.view.QModelingMatrixView;
import com.sytalin.engine.api.QFormula;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.api.formula.IFunction;
import com.sytalin.engine.api.formula.QUsing;
import com.sytalin.engine.api.formula.term.QDimensionInfoTerm;
import com.sytalin.engine.api.formula.term.QEmptyTerm;
import com.sytalin.engine.api.formula.term.QEnvironmentVariableTerm;
import com.sytalin.engine.api.formula.term.QFunctionTerm;
import com.sytalin.engine.api.formula.term.QLinkTerm;
import com.sytalin.engine.api.formula.term.QRangeTerm;
import com.sytalin.engine.api.formula.term.QTerm;
import com.sytalin.engine.api.formula.term.QValueTerm;
import com.sytalin.engine.iapi.QInternalFormulaRange;
import com.sytalin.engine.iapi.formula.QInternalTerm;
import com.sytalin.engine.iapi.formula.QUnaryOperator;
import com.sytalin.engine.internal.formula.DimensionInfoTerm;
import com.sytalin.engine.internal.formula.EmptyTerm;
import com.sytalin.engine.internal.formula.Using;
import com.sytalin.engine.internal.formula.UsingPath.UsingSelectTerm;
import com.sytalin.engine.internal.formula.ValueTerm;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.view.QSplitViewUI;
import com.sytalin.ui.api.view.QTabView;
import com.sytalin.ui.iapi.spreadsheet.QInternalModelingMatrixViewUI;
import com.sytalin.ui.internal.FormulaSyntaxPreferences.SyntaxCategory;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.numberformat.LocaleResolver;
import com.dornelix.general.core.api.value.XTypedValue;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.util.FontUtilities;
import com.dornelix.general.core.iapi.util.HTMLUtilities;
import com.dornelix.general.core.iapi.util.StringUtilities;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.widgets.WidgetAdapter;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.viewui.SplitView;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Scrollable;
import javax.swing.ToolTipManager;

import net.miginfocom.swing.MigLayout;

public class DependencyFormulaPane extends JPanel implements IWidget<DependencyNode>, Scrollable {

	/**
	 * Read once when the class loads, so that mouseExited can put back the shared tooltip delays
	 * that mouseEntered changes.
	 */
	private static final int DEFAULT_INITIAL_DELAY = ToolTipManager.sharedInstance().getInitialDelay();
	private static final int DEFAULT_DISMISS_TIMEOUT = ToolTipManager.sharedInstance().getDismissDelay();
	/**
	 * Background that unhover restores; hover replaces it with a highlight colour.
	 */
	private static final Color DEFAULT_BACKGROUND = UIUtilities.getColorFromUIManager("window");
	private static final String EMPTY_LIST_TOOLTIP = Messages.getString("DependencyFormulaPane_EmptyListTooltip");
	private static final String EMPTY_VALUE_TOOLTIP = Messages.getString("DependencyFormulaPane_EmptyValueTooltip");
	/**
	 * A repeated group of one optional whitespace character, an optional line comment and an
	 * optional block comment. DOTALL lets a block comment span lines, and MULTILINE stops a line
	 * comment at its own line end. The pattern can match the empty string.
	 */
	private static final Pattern WHITESPACE_AND_COMMENTS = Pattern
			.compile("(\\s?(//.*?$)?(/\\*.*?\\*/)?)*", Pattern.MULTILINE | Pattern.DOTALL);
	/**
	 * Zero-width split points at the start and end of every line, so a run such as "a\nb" splits
	 * into "a", "\n" and "b". Empty pieces are filtered out where the pattern is used.
	 */
	private static final Pattern LINEBREAK_SPLITTER = Pattern.compile("^|$", Pattern.MULTILINE);
	/**
	 * Tells a line-terminator piece from the splitter apart from a comment or space piece.
	 */
	private static final Pattern IS_LINEBREAK = Pattern.compile("(\\r?\\n)|\\r");
	/**
	 * Also matches the empty string, so an empty label counts as whitespace in the layout's wrap
	 * and squash rules.
	 */
	private static final Pattern WHITESPACE = Pattern.compile("\\s*");
	/**
	 * A semicolon is treated as an argument separator, just like a comma.
	 */
	private static final Pattern COMMA = Pattern.compile("[,;]");
	/**
	 * asPredicate uses find, so a name is dropped if it contains "number" or "value" followed by a
	 * digit, or "...", anywhere. For example "value2 = " is not shown in the tooltip, but "text =
	 * " is.
	 */
	private static final Predicate<String> INFORMATIVE_ARGUMENT_NAME =
			Pattern.compile("((number|value)\\d)|[.]{3}").asPredicate().negate();
	/**
	 * Group 1 is everything between the first "[" and the last "]", so "[count]" yields "count". A
	 * name without a leading bracket does not match and is kept as it stands.
	 */
	private static final Pattern OPTIONAL_ARGUMENT_NAME_PATTERN = Pattern.compile("\\[(.*)\\].*");

	private static final String IN = "in";
	private static final String SKIP = "skip";
	private static final String USING = "using";
	private static final String AS = "as";
	/**
	 * A single-quoted name in which a doubled apostrophe stands for one apostrophe.
	 */
	private static final String QUOTED_NAME = "'(?:[^']|'')*'";
	/**
	 * Any one character except whitespace, "$" and the listed punctuation.
	 */
	private static final String NAME_LETTER = "[^!\\\\#&()*+,\\-./;:'<=>@\\[\\]\\^{|}\\s$]";
	/**
	 * Inner spaces and "$" are allowed, but the name must end in a name letter, a doubled
	 * apostrophe or "$". That keeps trailing spaces out, so "Net Sales " matches only "Net Sales".
	 */
	private static final String UNQUOTED_NAME =
			NAME_LETTER + "(?:(?:" + NAME_LETTER + "|''|[\\s$])*(?:" + NAME_LETTER + "|''|\\$))?";
	private static final String NAME =
			"(?:" + QUOTED_NAME + "|" + UNQUOTED_NAME + ")";
	/**
	 * A link to another model is text between two "!", or a quoted name between them.
	 */
	private static final String INTERMODEL_LINK = "!(?:" + QUOTED_NAME + "|[^!]*)!";
	private static final String MATRIX_DELIMITER = "::";
	private static final String ITEM_DELIMITER = ":";
	private static final String RANGE_DELIMITER = "..";

	/**
	 * A bracketed reference with an optional "~" after the "[", for example "[~baz]".
	 */
	private static final String REFERENCE = "\\[~?[^]]*\\]";
	private static final String LEVEL = NAME + "(?:"
			+ REFERENCE + ")?";
	private static final String NODE = LEVEL + "(?:\\." + LEVEL + ")*";
	private static final String NODE_COORDINATE = "(?:" + ITEM_DELIMITER + "|" + NODE + "(?:"
			+ ITEM_DELIMITER + NODE + ")*)";
	/**
	 * Group 1 is the model link, group 2 the matrix name without "::", group 3 the first
	 * coordinate and group 4 the coordinate after "..". Each part is optional. For example
	 * "M::a:b..c" gives group 2 "M", group 3 "a:b" and group 4 "c".
	 */
	private static final Pattern RANGE = Pattern.compile(
			"(" + INTERMODEL_LINK + ")?"
			+ "(?:(" + NAME + ")" + MATRIX_DELIMITER + ")?"
			+ "(" + NODE_COORDINATE + ")?" + "\\s*(?:" 
			+ Pattern.quote(RANGE_DELIMITER) + "\\s*(" + NODE_COORDINATE + "))?");
	
	/**
	 * Used with lookingAt to peel one dotted node path off the front of a coordinate.
	 */
	private static final Pattern NODE_REF = Pattern.compile(NODE);

	// Group 1 = level name, group 2 = reference
	private static final Pattern LEVEL_PATTERN = Pattern.compile("(" + NAME + ")(" + REFERENCE + ")?");

	/**
	 * One token of the displayed formula: a padded panel around a JLabel, its syntax category and,
	 * optionally, the term it belongs to. Only labels that carry a term react to the mouse and
	 * show a tooltip.
	 */
	protected class FormulaTokenLabel extends JPanel {
		/**
		 * Empty for brackets, whitespace, comments and keywords, unless assignBracketsToFunctions
		 * later gives a bracket or comma a term.
		 */
		private Optional<QTerm> term = Optional.empty();
		private SyntaxCategory category;
		private JLabel label;

		public FormulaTokenLabel(String s, SyntaxCategory category) {
			this(Optional.empty(), s, category);
		}

		public FormulaTokenLabel(Optional<QTerm> term, String s, SyntaxCategory category) {
			super();
			label = new JLabel(s);
			// Without a model frame the label keeps the default JLabel font. Otherwise the font
			// comes from the formula format of the selected node's calculator and takes the
			// category's style. This relies on selected already being set, which setValue does
			// before it creates any labels.
			if (modelFrame != null) {
				selected.getCalculator().ifPresent(
						f -> label.setFont(FontUtilities.getFont(selected.getProjection().getFormulaFormatFor(f))
								.deriveFont(category.getFontStyle())));
			}
			// Setting the term here also installs the mouse listener and the tooltip.
			term.ifPresent(this::setTerm);
			// Must be assigned before unhover below, which reads the category colour.
			this.category = category;

			setLayout(new MigLayout("ins 0, gap 0"));
			add(label);
			unhover();
		}

		public SyntaxCategory getCategory() {
			return category;
		}

		public String getText() {
			return label.getText();
		}

		public boolean hasTerm() {
			return term.isPresent();
		}

		public Optional<QTerm> getTerm() {
			return term;
		}

		/**
		 * Each call adds another mouse listener and recomputes the tooltip. Labels created without
		 * a term get one only through this method.
		 */
		protected void setTerm(QTerm term) {
			this.term = Optional.of(term);
			addMouseListener(new MouseAdapter() {
				@Override
				public void mouseEntered(MouseEvent me) {
					// While the pointer is over a term, tooltips open at once and stay up for a
					// minute; mouseExited puts back the values captured when the class loaded.
					ToolTipManager.sharedInstance().setDismissDelay(60000);
					ToolTipManager.sharedInstance().setInitialDelay(0);
					if (hoverCallback != null) {
						Optional<QTerm> optionalTerm = getTerm();
						// Only range terms, either direct ones or the first argument of a using
						// select term, are passed to the hover callback. mouseExited always sends
						// empty.
						optionalTerm.flatMap(t -> getAsRangeTerm(t))
								.ifPresent(range -> hoverCallback.accept(Optional.of(range)));
					}
					// This is the term passed to setTerm, not the field, so a bracket given a
					// function's term highlights that whole function call.
					highlightTerm(term);
					setCursor(isSelectable()
							? Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
							: Cursor.getDefaultCursor());
				}
				@Override
				public void mouseExited(MouseEvent me) {
					ToolTipManager.sharedInstance().setDismissDelay(DEFAULT_DISMISS_TIMEOUT);
					ToolTipManager.sharedInstance().setInitialDelay(DEFAULT_INITIAL_DELAY);
					setCursor(Cursor.getDefaultCursor());
					// Clears every label, not just this one, because highlightTerm may have
					// coloured a whole span.
					getFormulaTokenLabels().forEach(FormulaTokenLabel::unhover);
					if (hoverCallback != null) {
						hoverCallback.accept(Optional.empty());
					}
				}
				@Override
				public void mousePressed(MouseEvent e) {
					// A first click clears the flag. When the press leads to a selection, the flag
					// is set, so the second press of a double-click on a selectable label makes
					// handleClick skip opening the editor.
					if (e.getClickCount() == 1) {
						blockingDoubleClick = false;
					}
					if (selectionCallback != null && isSelectable()) {
						selectionCallback.run();
						blockingDoubleClick = true;
					}
				}
				@Override
				public void mouseClicked(MouseEvent e) {
					DependencyFormulaPane.this.handleClick(e);
				}
			});

			// Tooltip text is computed now, not when it is shown; setUseRawValues calls
			// refreshTooltip again.
			refreshTooltip();
		}

		public void refreshTooltip() {
			if (term.isPresent()) {
				setToolTipText(getTooltip());
			}
		}

		public void hover(QTerm hoverTerm) {
			// getFormulaHoverColor gets true only when this label's own term is the hovered term
			// and selection is allowed. Other labels in the span get the false colour.
			setBackground(DependencyRenderUtilities.getFormulaHoverColor(term
					.map(t -> t == hoverTerm && isSelectable())
					.orElse(false)));
		}

		public void unhover() {
			setBackground(DEFAULT_BACKGROUND);
			label.setForeground(category.getColor());
		}

		private boolean isSelectable() {
			return selectableCallback != null && selectableCallback.getAsBoolean();
		}

		/**
		 * The argument name, when one is found and informative, goes in front of the evaluated
		 * value, for example "count = 12". Any exception, including a node without a calculator,
		 * gives the broken-tooltip message instead.
		 */
		private String getTooltip() {
			try {
				return MessageFormat.format("<html>{0}</html>", findArgumentName(selected.getCalculator().get().getRightHandSide(), term.get())
						.filter(INFORMATIVE_ARGUMENT_NAME)
						.orElse("") + calculateValue(term.get()));
			} catch (Exception e) {
				return Messages.getString("DependencyFormulaPane_BrokenTooltip");
			}
		}

		/*
		 * Searches below the ancestor for the function call that takes the
		 * given term as a direct argument and returns that argument's name.
		 * Nothing is returned when the ancestor is the term itself.
		 */
		private Optional<String> findArgumentName(QTerm ancestor, QTerm argument) {
			// Returns empty for any term that is not a function call, which ends the recursion at
			// leaves.
			if (ancestor == argument || !(ancestor instanceof QFunctionTerm)) {
				return Optional.empty();
			}
			QFunctionTerm functionTerm = (QFunctionTerm) ancestor;
			int index = functionTerm.getArgumentTerms().indexOf(argument);
			// The argument must be a direct child here. Otherwise the search goes down through
			// each argument subtree below.
			if (index != -1) {
				/*
				 * Use parent argument name only if it is not infix or unary.
				 */
				if (isInfixOrUnary(functionTerm.getFunction())
						|| index >= functionTerm.getFunction().getArgumentNames().length) {
					return Optional.empty();
				}
				// Any surrounding brackets are stripped and " = " is added, so the declared name
				// "[count]" shows as "count = ".
				return Optional.of(stripOptional(functionTerm.getFunction().getArgumentNames()[index]) + " = ");
			}
			// Depth-first search through the arguments, taking a name found in any subtree.
			return functionTerm.getArgumentTerms().stream()
					.map(kid -> findArgumentName(kid, argument))
					.filter(Optional::isPresent)
					.map(Optional::get)
					.findAny();
		}

		private String stripOptional(String argumentName) {
			Matcher matcher = OPTIONAL_ARGUMENT_NAME_PATTERN.matcher(argumentName);
			return matcher.matches()
					? matcher.group(1)
					: argumentName;
		}

		private String calculateValue(QTerm forTerm) {
			// Evaluates the term at the selected node's location (getFrom) and gives a list of
			// values.
			QValueList list = ((QInternalTerm) forTerm).evaluateSlice(selected.getFrom());
			if (list.isEmpty()) {
				return EMPTY_LIST_TOOLTIP;
			}
			// A single value is cut to 80 characters; two or more are shown through the list
			// tooltip helper.
			if (list.size() == 1) {
				return StringUtilities.truncate(getStringValue(list.getFirstValue()), 80);
			}
			List<String> values = list.stream()
					.map(val -> getStringValue(val))
					.collect(Collectors.toList());
			return StringUtilities.getToolTipForList(values, Messages.getString("DependencyFormulaPane_ListArgumentTooltip"));
		}

		private String getStringValue(QValue value) {
			if (value.isEmpty()) {
				return EMPTY_VALUE_TOOLTIP;
			}
			// Empty values come first, then raw mode, non-numeric values and a missing frame. All
			// of these skip number formatting and show the HTML-encoded plain value.
			if (rawValues || !value.isNumber() || modelFrame == null) {
				return getStringRepresentation(value);
			}
			// Labels of the left-hand side show the selected node's own formatted value and
			// colour, not the evaluated value passed in.
			if (restrict(term, LHSTerm.class).isPresent()) {
				return getColoredString(selected.getValue(false)
						.orElse(""), selected.getFormatColor());
			}
			// Looks for a default number format for this label's term at the node's location and
			// applies it. If none is found, the plain representation is used.
			return term.flatMap(t -> DefaultFormatFinder.findFormat(t, selected.getProjection(),
					selected.getFrom(), LocaleResolver.forDataTransitional(modelFrame.getDocument())))
				.map(format -> applyFormat(format, value.getNumberValue()))
				.orElseGet(() -> getStringRepresentation(value));
		}

		private String getStringRepresentation(QValue value) {
			return HTMLUtilities.HTMLEncode(value.getStringRepresentation());
		}

		private String applyFormat(INumberFormat format, double number) {
			// A format may return no text colour for a number; the string is then left without a
			// font tag.
			return getColoredString(format.format(number), Optional.ofNullable(format.getTextColor(number)));
		}

		private String getColoredString(String string, Optional<Color> color) {
			// The colour goes into an HTML font tag; the string itself is not encoded here.
			return color
				.map(c -> MessageFormat.format("<font color=\"{1}\">{0}</font>", string, HTMLUtilities.getColorStringFromColor(c)))
				.orElse(string);
		}

		@Override
		public String toString() {
			return "Term label: \"" + getText() + "\"";
		}

		public boolean isOpenBracket() {
			return getText().equals("(");
		}

		public boolean isCloseBracket() {
			return getText().equals(")");
		}

		public boolean isComma() {
			// Uses matches, so only a label whose whole text is one comma or one semicolon counts.
			return COMMA.matcher(getText()).matches();
		}

		public boolean isWhitespace() {
			return WHITESPACE.matcher(getText()).matches();
		}

		public boolean isEquals() {
			return getText().equals("=");
		}

		/**
		 * True for labels of non-infix function calls. Labels in the logical operator category,
		 * such as those matched in their "#...#" form, are excluded even when their function is
		 * not infix.
		 */
		public boolean isPrefixFunctionTerm() {
			/*
			 * Treat logical operators specially.
			 */
			return category != SyntaxCategory.LOGICAL_OPERATORS
					&& restrict(term, QFunctionTerm.class)
					.map(QFunctionTerm::getFunction)
					.filter(func -> !func.isInfix())
					.isPresent();
		}
	}
	/**
	 * Stands for a line terminator in the text. The layout manager always starts a new row at it,
	 * unless it is already at the start of a row.
	 */
	private class LineBreak extends FormulaTokenLabel {
		public LineBreak() {
			super("\n", OPERATOR);
		}

		@Override
		public String toString() {
			return "<BR>";
		}
	}

	/**
	 * Registered on the pane and, while the pane is in a scroll pane, on the scroll pane, so a
	 * double-click on empty space also reaches handleClick.
	 */
	private final MouseListener clickListener = new MouseAdapter() {
		@Override
		public void mouseClicked(MouseEvent e) {
			handleClick(e);
		}
	};

	private QModelDocumentFrame modelFrame;
	protected AbstractInspectorAction<DependencyNode> action;
	protected Consumer<Optional<QRangeTerm>> hoverCallback;
	protected Runnable selectionCallback;
	protected BooleanSupplier selectableCallback;
	/**
	 * Set by a press that ran the selection callback, and cleared by handleClick on each click, so
	 * that a double-click used for selection does not also open the editor.
	 */
	private boolean blockingDoubleClick = false;

	/**
	 * The node whose formula is shown. Labels read its calculator, projection and location for
	 * fonts, tooltips and highlighting.
	 */
	private DependencyNode selected;
	/**
	 * When true, tooltips show the plain value representation with no number formatting.
	 */
	private boolean rawValues;

	/**
	 * Position in userString up to which text has already been turned into labels. Each add*
	 * method moves it forward past what it matched.
	 */
	private int currentParseIndex;
	/**
	 * The formula's own text. Every token is matched against it, so the user's spacing, comments
	 * and case are kept.
	 */
	private String userString;

	public DependencyFormulaPane(QModelDocumentFrame modelFrame, AbstractInspectorAction<DependencyNode> action, boolean useRawValues) {
		super();
		setInspectorAction(action);
		setLayout(new FormulaLayoutManager());
		this.modelFrame = modelFrame;
		rawValues = useRawValues;
		// The custom layout manager needs every child to be a FormulaTokenLabel; its casts depend
		// on that.
		addMouseListener(clickListener);
	}

	@Override
	public void addNotify() {
		super.addNotify();
		// The parent is the viewport, so the grandparent is checked. removeNotify removes the same
		// listener again.
		if (getParent().getParent() instanceof JScrollPane) {
			getParent().getParent().addMouseListener(clickListener);
		}
	}

	@Override
	public void removeNotify() {
		if (getParent() != null && getParent().getParent() instanceof JScrollPane) {
			getParent().getParent().removeMouseListener(clickListener);
		}
		super.removeNotify();
	}

	protected void handleClick(MouseEvent e) {
		// Runs only for an unblocked left double-click while a node and a model frame are present.
		if (!blockingDoubleClick && selected != null && modelFrame != null && e.getClickCount() == 2
				&& e.getButton() == MouseEvent.BUTTON1) {
			selected.getCalculator().ifPresent(formula -> {
				QModelingMatrixView matrixView = modelFrame.getDocument()
						.getModelingMatrixViewFor(formula.getMatrix());
				QTabView tview = modelFrame.findUIForView(matrixView, true);
				// The matrix view must exist and have a tab, be visible, allow hide/show, and not
				// hide its formulas. Otherwise the click does nothing and is not consumed.
				if (tview != null && matrixView != null && !matrixView.isHidden()
						&& QDocumentView.cCanHideShowView.checkPermission(matrixView, null)
						&& !matrixView.getAreFormulaeHidden()) {
					tview.setVisible(true);
					tview.moveToFront();

					QSplitViewUI sview = (QSplitViewUI) tview.getView();
					// A split view collapsed to its maximum is restored to normal so the formula
					// editor can be seen.
					if (sview.getState() == SplitView.State.CollapsedMaximum) {
						sview.setState(SplitView.State.Normal);
					}
					((QInternalModelingMatrixViewUI) tview.getView()).editFormula(formula);
					e.consume();
				}
			});
		}
		// Reset on every click, so a block applies to just one click.
		blockingDoubleClick = false;
	}

	public void setUseRawValues(boolean useRawValues) {
		rawValues = useRawValues;
		// Tooltips are stored text, so they are rebuilt for the new mode.
		getFormulaTokenLabels().forEach(FormulaTokenLabel::refreshTooltip);
	}

	public void setHoverCallback(Consumer<Optional<QRangeTerm>> callback) {
		hoverCallback = callback;
	}

	public void setSelectionCallback(Runnable selector, BooleanSupplier enabler) {
		selectionCallback = selector;
		selectableCallback = enabler;
	}

	public void highlight(DependencyNode node) {
		// Each label whose term stands for the node is hovered with its own term, so a selectable
		// label gets the active hover colour.
		getFormulaTokenLabels().filter(FormulaTokenLabel::hasTerm)
				.filter(tl -> termRepresentsNode(tl.term.get(), node))
				.forEach(tl -> tl.hover(tl.getTerm().get()));
	}

	private void highlightTerm(QTerm highlightTerm) {
		// The -1/-2 start values make the second loop skip everything when no label matches.
		int start = -1;
		int end = -2;
		int compCount = getComponentCount();
		for (int index = 0; index < compCount; index++) {
			FormulaTokenLabel ftl = (FormulaTokenLabel) getComponent(index);
			// Finds the first and last label whose term is the highlighted term or lies inside it.
			// Everything between, including brackets, commas and whitespace, is hovered, so
			// hovering "+" in "a + b" colours "a" through "b".
			if (ftl.getTerm().filter(labelTerm -> termIsDescendent(highlightTerm, labelTerm)).isPresent()) {
				if (start == -1) {
					start = index;
				}
				end = index;
			}
		}
		for (int index = start; index <= end; index++) {
			((FormulaTokenLabel) getComponent(index)).hover(highlightTerm);
		}
	}

	private static boolean termIsDescendent(QTerm possibleAncestor, QTerm possibleDescendent) {
		// Terms are compared by identity, and the descent passes only through function-call
		// arguments.
		return (possibleAncestor == possibleDescendent)
				|| children(possibleAncestor).anyMatch(kid -> termIsDescendent(kid, possibleDescendent));
	}

	private static Stream<QTerm> children(QTerm term) {
		// Only function terms have child terms; every other term counts as a leaf.
		return (term instanceof QFunctionTerm)
				? ((QFunctionTerm) term).getArgumentTerms().stream()
				: Stream.empty();
	}

	public boolean termRepresentsNode(QTerm term, DependencyNode node) {
		/*
		 * Highlight the LHS only if it's not circular.
		 */
		if (node.equals(selected)) {
			// On the selected node itself, the left-hand side represents it unless the node is
			// circular. Any other term represents it only when the formula refers to its own cell,
			// which is the circular case.
			if (term instanceof LHSTerm) {
				return !node.isCircularReference();
			}
			if (!node.isCircularReference()) {
				return false;
			}
		}
		// Only range terms and using select terms have a range; other terms give empty and so
		// never match.
		Optional<QInternalFormulaRange> formulaRange =
				getAsRangeTerm(term).map(QRangeTerm::getRange).map(QInternalFormulaRange.class::cast);
		// The range must be in the node's matrix. Once resolved for the selected node's location,
		// it must equal the node's range.
		return formulaRange
				.filter(fr -> fr.getMatrix() == node.getMatrix())
				.map(fr -> fr.getRangeForCalculationLocation(selected.getFrom()))
				.filter(node.getRange().getRange()::equals)
				.isPresent();
	}

	public void clearHighlight() {
		getFormulaTokenLabels().forEach(FormulaTokenLabel::unhover);
	}

	public Stream<FormulaTokenLabel> getFormulaTokenLabels() {
		// Components that are not token labels are skipped.
		return restrict(Arrays.stream(getComponents()), FormulaTokenLabel.class);
	}

	@Override
	public AbstractInspectorAction<DependencyNode> getInspectorAction() {
		return action;
	}

	@Override
	public DependencyNode getValue() {
		return selected;
	}

	@Override
	public void setValue(DependencyNode value) {
		// Old labels are removed even when the new value is null or has no calculator, which
		// leaves the pane empty.
		selected = value;
		removeAll();
		if (selected != null) {
			selected.getCalculator().ifPresent(formula -> {
				// Parsing starts again at the beginning of the new formula's text.
				currentParseIndex = 0;
				userString = formula.getStringRepresentation();
				// Each step consumes text from currentParseIndex, so these calls must follow the
				// order in which the parts appear in the formula text.
				addInClause(formula);
				addLHS(formula);
				addTermLabels(formula.getRightHandSide());
				addSkipsAndUsingClause(formula);
				// Picks up brackets, whitespace and comments left after the last token.
				addNonTerms();
				// Must run after every label exists, because it walks the components in text
				// order.
				assignBracketsToFunctions();
			});
		}

		// Runs after every setValue, so the layout and picture update even when the pane was only
		// cleared.
		revalidate();
		repaint();
	}
	
	private void addInClause(QFormula formula) {
		// The in range, when present, is shown as the keyword, the range and the separator that
		// follows it.
		if (formula.getInRange() != null) {
			addFormulaTokenLabel(IN, KEYWORD);
			addRange(Optional.empty(), formula.getInRange().generateExpressionRange());
			addComma(Optional.empty());
		}
	}
	
	private void addLHS(QFormula formula) {
		// LHSTerm wraps the formula so that labels of the left-hand side carry a term, with their
		// own hover, tooltip and highlighting rules.
		addRange(Optional.of(new LHSTerm(formula)), formula.getLeftHandSide().generateExpressionRange());
		addFormulaTokenLabel("=", OPERATOR);
	}

	private void addSkipsAndUsingClause(QFormula formula) {
		// Moves the parse position to the next keyword so the "skip" test below looks at real
		// text.
		addNonTerms();
		boolean stillHasSkips = formula.getSkipRanges() != null;
		// Skip and using clauses can appear in either order. The text decides: for example "a = b
		// using x as y skip c" adds the using clause first and the skips after it.
		if (stillHasSkips && userString.substring(currentParseIndex).toLowerCase().startsWith(SKIP)) {
			stillHasSkips = false;
			addSkips(formula);
		}
		if (formula.getUsingClause() != null) {
			addUsingClause(formula);
		}
		if (stillHasSkips) {
			addSkips(formula);
		}
	}

	private void addSkips(QFormula formula) {
		addFormulaTokenLabel(SKIP, KEYWORD);
		// Each skip range is shown through its toString text and parsed as a range.
		separateWithCommas(Optional.empty(), formula.getSkipRanges().stream().map(Object::toString), skip -> {
			addRange(Optional.empty(), skip);
		});
	}
	
	private <T> void separateWithCommas(Optional<QTerm> associatedTerm, Stream<T> stream, Consumer<T> handler) {
		// Null marks where a separator goes, so the stream itself must not contain null elements.
		intersperse(stream, null)
			.forEachOrdered(t -> {
				if (t == null) {
					addComma(associatedTerm);
				} else {
					handler.accept(t);
				}
			});
	}
	
	private void addComma(Optional<QTerm> associatedTerm) {
		addNonTerms();
		// Uses find, not lookingAt, so any text between the parse position and the next "," or ";"
		// is passed over. If no separator is left, no label is added and the position stays where
		// it is.
		Matcher matcher = COMMA.matcher(userString);
		if (matcher.find(currentParseIndex)) {
			add(new FormulaTokenLabel(associatedTerm, matcher.group(0), SyntaxCategory.DELIMITER));
			currentParseIndex = matcher.end(0);
		}
	}

	private void addUsingClause(QFormula formula) {
		addFormulaTokenLabel(USING, KEYWORD);
		separateWithCommas(Optional.empty(), formula.getUsingClause().getUsings().stream(), this::addUsing);
	}
	
	private void addUsing(QUsing using) {
		// The using's references are shown with the keyword "as" between them; each reference is
		// parsed as a range.
		intersperse(((Using) using).getReferences(false, true), AS)
				.forEachOrdered(str -> {
					if (str.equalsIgnoreCase(AS)) {
						addFormulaTokenLabel(str, KEYWORD);
					} else {
						addRange(Optional.empty(), str);
					}
		});
	}

	private Optional<QRangeTerm> getAsRangeTerm(QTerm term) {
		QTerm rangeTerm = null;
		if (term instanceof QRangeTerm) {
			rangeTerm = term;
		} else if (term instanceof UsingSelectTerm) {
			// For a using select term, the range is its first argument, which must be a range term
			// for this cast to succeed.
			rangeTerm = ((QRangeTerm)((UsingSelectTerm) term).getArgumentTerms().get(0));
		}
		return Optional.ofNullable((QRangeTerm) rangeTerm);
	}

	private static final boolean isInfixOrUnary(IFunction function) {
		return function.isInfix() || isUnary(function);
	}

	private static final boolean isUnary(IFunction function) {
		return (function instanceof QUnaryOperator);
	}

	private void addTermLabels(QTerm term) {
		// Empty terms add nothing and consume no text.
		if (term instanceof QEmptyTerm) {
			return;
		}
		addNonTerms();
		if (term instanceof QFunctionTerm) {
			QFunctionTerm funcTerm = (QFunctionTerm) term;
			IFunction function = funcTerm.getFunction();
			/*
			 * Unary operator names carry a five-character prefix that is not
			 * shown.
			 */
			String functionName = isUnary(function)
					? function.getName().substring(5) : function.getName();
			
			if (term instanceof UsingSelectTerm) {
				addRange(Optional.of(term), getAsRangeTerm(term).get().generateTermString());
			} else {
				// An empty argument is kept only when it has a comma, so a blank slot such as in
				// "f(a,,b)" still gets its separator.
				Stream<QTerm> arguments = funcTerm.getArgumentTerms().stream()
						.filter(t -> !(t instanceof QEmptyTerm) || ((EmptyTerm) t).hasComma());
				// Prefix calls show the name and then the separated arguments. Infix calls put the
				// name between each pair of arguments, so "a + b" becomes a, +, b.
				if (isPrefix(funcTerm.getFunction())) {
					addFormulaTokenLabel(term, functionName);
					separateWithCommas(Optional.of(term), arguments, this::addTermLabels);
				} else {
					intersperse(arguments, term)
							.forEachOrdered(t -> {
								if (t == term) {
									addFormulaTokenLabel(term, functionName);
								} else {
									addTermLabels(t);
								}
							});
				}
			}
		} else if (term instanceof QDimensionInfoTerm) {
			// A dimension info term shows its operator as a structural operator, then its term
			// string without its first character.
			addFormulaTokenLabel(Optional.of(term),
					((DimensionInfoTerm) term).getOperator(),
					Optional.of(SyntaxCategory.STRUCTURAL_OPERATOR));
			addFormulaTokenLabel(term, term.generateTermString().substring(1));
		} else if (!addLiteral(term)) {
			addFormulaTokenLabel(term, term.generateTermString());
		}
	}

	private boolean isPrefix(IFunction function) {
		// An infix function is never prefix, and any other function except "or" and "and" is
		// always prefix.
		if (function.isInfix()) {
			return false;
		}
		if (!function.getName().equals("or")
				&& !function.getName().equals("and")) {
			return true;
		}
		// "or" and "and" count as prefix only when the text shows the name, then optional
		// whitespace or comments, then "(", for example "OR (a, b)". The check ignores case.
		return Pattern.compile(Pattern.quote(function.getName()) + WHITESPACE_AND_COMMENTS.pattern() + "\\(",
				Pattern.MULTILINE | Pattern.DOTALL | Pattern.CASE_INSENSITIVE)
				.matcher(userString.substring(currentParseIndex)).lookingAt();
	}
	
	private boolean addLiteral(QTerm term) {
		// Only value terms whose text starts with "#" here are checked for a boolean literal.
		if (term instanceof QValueTerm && userString.charAt(currentParseIndex) == '#') {
			Pattern pattern = Pattern.compile("(#(true|false)#)",  Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(userString.substring(currentParseIndex));
			if (matcher.lookingAt()) {
				Optional<QTerm> t = Optional.of(term);
				add(new FormulaTokenLabel(t, matcher.group(1), SyntaxCategory.BOOLEAN_LITERAL));
				// The matcher runs on the remaining substring, so end(1) is the length of the
				// literal and is added to the position.
				currentParseIndex += matcher.end(1);
				return true;
			}
			return false;
		}
		return false;
	}

	private void addFormulaTokenLabel(QTerm term, String expectedToken) {
		// Range and link terms are split into their parts; any other term becomes one label whose
		// category comes from the term.
		if ((term instanceof QRangeTerm) || (term instanceof QLinkTerm)) {
			addRange(Optional.of(term), expectedToken);
		} else {
			addFormulaTokenLabel(Optional.of(term), expectedToken, Optional.empty());
		}
	}

	private void addFormulaTokenLabel(String expectedToken, SyntaxCategory category) {
		addFormulaTokenLabel(Optional.empty(), expectedToken, Optional.of(category));
	}

	private void addRange(Optional<QTerm> term, String expectedToken) {
		// Each part found becomes its own label carrying the same term, so hovering any part
		// highlights the whole range.
		Matcher matcher = RANGE.matcher(expectedToken);
		if (matcher.matches()) {
			String model = matcher.group(1);
			String matrix = matcher.group(2);
			String node = matcher.group(3);
			String toNode = matcher.group(4);
			if (model != null) {
				addFormulaTokenLabel(term, model, Optional.of(SyntaxCategory.INTERMODEL_LINK));
			}
			if (matrix != null) {
				addFormulaTokenLabel(term, matrix, Optional.of(SyntaxCategory.MATRIX_NAME));
				addFormulaTokenLabel(term, MATRIX_DELIMITER, Optional.of(SyntaxCategory.DELIMITER));
			}
			if (node != null) {
				addNodeCoordinate(term, node);
			}
			if (toNode != null) {
				addFormulaTokenLabel(term, RANGE_DELIMITER, Optional.of(DELIMITER));
				addNodeCoordinate(term, toNode);
			}
		} else {
			// Reports a token that does not fit the range grammar through SoftException.
			SoftException.raise(this.getClass(), new RuntimeException("Messed up parsing " + expectedToken + " as a range"));
		}
	}

	private void addNodeCoordinate(Optional<QTerm> term, String expectedToken) {
		/*
		 * A node coordinate can have these forms, among others:
		 *     foo
		 *     foo[~baz].bar
		 *     :foo
		 *
		 * A coordinate starting with ':' is shown as a single delimiter.
		 */
		if (expectedToken.charAt(0) == ':') {
			addFormulaTokenLabel(term, ":", Optional.of(DELIMITER));
			return;
		}
		Matcher matcher = NODE_REF.matcher(expectedToken);
		if (matcher.lookingAt()) {
			addNodeReference(term, matcher.group(0));
			// A longer coordinate continues with ":" after the node. The ":" is shown, skipped
			// with +1, and the rest is parsed the same way, so "a.b:c" gives "a.b", ":", "c".
			if (matcher.end() != expectedToken.length()) {
				addFormulaTokenLabel(term, ":", Optional.of(DELIMITER));
				addNodeCoordinate(term, expectedToken.substring(matcher.end() + 1));
			}
		} else {
			SoftException.raise(this.getClass(), new RuntimeException("Messed up parsing " + expectedToken + " as a node coordinate"));
		}
	}

	private void addNodeReference(Optional<QTerm> term, String expectedToken) {
		Matcher matcher = LEVEL_PATTERN.matcher(expectedToken);
		if (matcher.lookingAt()) {
			addFormulaTokenLabel(term, matcher.group(1), Optional.of(SyntaxCategory.NODE_NAME));
			// The reference group is optional; "foo[~baz].bar" gives the name "foo", the reference
			// "[~baz]", then "." and the level "bar".
			if (matcher.group(2) != null) {
				addFormulaTokenLabel(term, matcher.group(2), Optional.of(SyntaxCategory.REFERENCE));
			}
			if (matcher.end() != expectedToken.length()) {
				addFormulaTokenLabel(term, ".", Optional.of(SyntaxCategory.DELIMITER));
				// Skips the "." after the level and parses the next level.
				addNodeReference(term, expectedToken.substring(matcher.end() + 1));
			}
		} else {
			SoftException.raise(this.getClass(), new RuntimeException("Messed up parsing " + expectedToken + " as a node reference"));
		}
	}

	private void addFormulaTokenLabel(Optional<QTerm> term, String expectedToken, Optional<SyntaxCategory> category) {
		// The "#not#" operator always takes the logical operator colour, whatever category the
		// caller passes.
		if (expectedToken.equalsIgnoreCase("#not#")) {
			category = Optional.of(LOGICAL_OPERATORS);
		}
		// Whitespace and comments go first, so the token match below starts on real text.
		addWhitespaceAndComments();
		if (!expectedToken.startsWith("(")) {
			/*
			 * Add any brackets in front of the token, unless the token itself
			 * starts with one.
			 */
			addNonTerms();
		}
		String quotedToken = Pattern.quote(expectedToken);
		Pattern pattern;
		// For a negative number, the expected token is used as a regular expression, with optional
		// whitespace allowed after the leading minus. For example "-5" also matches "- 5" in the
		// text.
		if (restrict(term, ValueTerm.class)
				.map(ValueTerm::getValue)
				.map(XTypedValue::getNumberValue)
				.filter(n -> n < 0)
				.isPresent()) {
			pattern = Pattern.compile(expectedToken.replaceAll("^-(.*)", "-\\\\s*$1"), Pattern.CASE_INSENSITIVE);
		} else {
			// Case-insensitive match of the literal token or of the token between "#" signs, so
			// "and" also matches "#AND#".
			pattern = Pattern.compile(quotedToken + "|(" + "#" + quotedToken + "#)", Pattern.CASE_INSENSITIVE);
		}
		Matcher matcher = pattern.matcher(userString.substring(currentParseIndex));
		if (matcher.lookingAt()) {
			// Group 1 is set only when the "#" form matched, and then the label is a logical
			// operator. Otherwise the caller's category is used, or the term's category when the
			// caller gives none.
			SyntaxCategory cat = ((matcher.groupCount() == 0) || (matcher.group(1) == null))
					? category.orElseGet(() -> getSyntaxCategory(term)) : LOGICAL_OPERATORS;
			// The label shows the text as written in the formula, keeping the user's case and
			// spacing.
			add(new FormulaTokenLabel(term, matcher.group(0), cat));
			currentParseIndex += matcher.end(0);
		} else {
			// On a mismatch no label is added and the position does not move.
			SoftException.raise(this.getClass(), new RuntimeException("Messed up parsing \"" + userString
					+ "\": Looking for " + expectedToken + " at index " + currentParseIndex));
		}
	}

	/*
	 * Adds the brackets at the current parse position, together with the
	 * whitespace and comments around them, as separate labels.
	 */
	private void addNonTerms() {
		addWhitespaceAndComments();
		// Stops at the end of the text. Each bracket becomes its own label with no term, and any
		// whitespace or comments after it are taken too.
		while (currentParseIndex < userString.length() && (userString.charAt(currentParseIndex) == '(' || userString.charAt(currentParseIndex) == ')')) {
			add(new FormulaTokenLabel(userString.substring(currentParseIndex, currentParseIndex + 1), BRACKETS));
			currentParseIndex++;
			addWhitespaceAndComments();
		}
	}

	private void addWhitespaceAndComments() {
		// find starting at currentParseIndex meets an empty match right there when nothing else
		// does, so only text beginning exactly at the parse position is taken.
		Matcher matcher = WHITESPACE_AND_COMMENTS.matcher(userString);
		// The pattern can match the empty string; nothing is added then.
		if (matcher.find(currentParseIndex) && !matcher.group(0).isEmpty()) {
			// Replace newline characters with LineBreaks.
			LINEBREAK_SPLITTER.splitAsStream(matcher.group(0))
					.filter(str -> !str.isEmpty())
					.map(str -> IS_LINEBREAK.matcher(str).matches()
							? new LineBreak()
							: new FormulaTokenLabel(str, COMMENT))
					.forEachOrdered(this::add);
			// The position moves only when something was added.
			currentParseIndex = matcher.end(0);
		}
	}

	private SyntaxCategory getSyntaxCategory(Optional<QTerm> term) { 
		// Range-like terms and the left-hand side are node names. Function calls are operators
		// when infix or unary and functions otherwise, and a missing term defaults to operator.
		return term.map(t -> {
			if (t instanceof UsingSelectTerm
					|| t instanceof QRangeTerm
					|| t instanceof LHSTerm) {
				return NODE_NAME;
			}
			if (t instanceof QFunctionTerm) {
				return isInfixOrUnary(((QFunctionTerm) t).getFunction()) ? OPERATOR : FUNCTION;
			}
			if (t instanceof QEnvironmentVariableTerm) {
				return ENVIRONMENT_VARIABLE;
			}
			if (t instanceof QValueTerm) {
				QValue val = ((QValueTerm) t).getValue();
				// Empty values are coloured as string literals.
				if (val.isString() || val.isEmpty()) {
					return STRING_LITERAL;
				}
				return NUMERIC_LITERAL;
			}
			if (t instanceof QDimensionInfoTerm) {
				return STRUCTURAL_OPERATOR;
			}
			return OPERATOR;
		}).orElse(OPERATOR);
	}

	/**
	 * Pairs brackets and commas with the prefix function call that owns them. termNestingMap works
	 * as a stack indexed by bracket depth. A prefix function label records its term at the current
	 * depth, and the next '(' at that depth, plus the matching ')', take that term so the whole
	 * call hovers as one unit. The array grows with the depth, which must not go below 0.
	 * Every component must be a FormulaTokenLabel.
	 */
	private void assignBracketsToFunctions() {
		// Bracket depth so far, starting at 0.
		int nesting = 0;
		QTerm[] termNestingMap = new QTerm[20]; // By the end of this loop, the array should return to the all-null state.
		int compCount = getComponentCount();
		for (int index = 0; index < compCount; index++) {
			FormulaTokenLabel ftl = (FormulaTokenLabel) getComponent(index);
			// An open bracket takes the term of the prefix call recorded at the depth it opens
			// from, for example the "(" after "f" in "f(g(x))".
			if (ftl.isOpenBracket()) {
				if (termNestingMap[nesting] != null) {
					ftl.setTerm(termNestingMap[nesting]);
				}
				nesting++;
				// Doubles the stack before the next depth would fall outside it, for example from
				// 20 to 40 slots.
				if (nesting == termNestingMap.length) {
					termNestingMap = Arrays.copyOf(termNestingMap, nesting * 2);
				}
			} else if (ftl.isCloseBracket()) {
				// A close bracket first returns to its opening depth, takes that depth's term,
				// then clears the slot so a later bracket at the same depth does not take it.
				nesting--;
				if (termNestingMap[nesting] != null) {
					ftl.setTerm(termNestingMap[nesting]);
				}
				termNestingMap[nesting] = null;
			} else if (ftl.isComma()) {
				// A separator takes whatever call is recorded at the current depth.
				if (termNestingMap[nesting] != null) {
					ftl.setTerm(termNestingMap[nesting]);
				}
			} else if (ftl.isPrefixFunctionTerm()
					/*
					 * Using-path select terms are shown as ranges, not as
					 * prefix function calls.
					 */
					&& !(ftl.getTerm().orElse(null) instanceof UsingSelectTerm)) {
				// Records the call so the next "(" at this depth can find it.
				termNestingMap[nesting] = ftl.getTerm().get();
			}
		}
	}
	
	public void propertyChange(PropertyChangeEvent evt) {
		// Property changes are handled by WidgetAdapter.
		WidgetAdapter.propertyChange(this, evt);
	}

	public void setInspectorAction(AbstractInspectorAction<DependencyNode> action) {
		// WidgetAdapter is told before and after the action field changes.
		WidgetAdapter.willSetAction(this, action);
		this.action = action;
		WidgetAdapter.didSetAction(this, action);
	}

	public void setOptions(Collection<? extends DependencyNode> values) {
	}
	
	/*
	 * Scrollable support: the pane follows the viewport width so the formula
	 * wraps and scrolls vertically instead of running off the side.
	 */
	@Override
	public Dimension getPreferredScrollableViewportSize() {
		// The viewport asks for the pane's preferred size, which FormulaLayoutManager computes.
		return getPreferredSize();
	}

	@Override
	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
		// Scrolling moves a fixed 10 pixels for a block, whatever the orientation or visible area.
		return 10;
	}

	@Override
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		// Scrolling moves a fixed 10 pixels for a unit step as well.
		return 10;
	}
	
	/*
	 * Tells the JScrollPane to track only the viewport width so the text can
	 * wrap instead of running off the side of the viewport.
	 */
	@Override
	public boolean getScrollableTracksViewportWidth() {
		return true;
	}

	@Override
	public boolean getScrollableTracksViewportHeight() {
		// The height is not tracked, so a formula taller than the viewport scrolls vertically.
		return false;
	}
	
	/**
	 * Places the token labels left to right, starting a new row at a LineBreak or when a token,
	 * with any tokens that must stay attached to it, would go past the width. Every row has the
	 * height of the first label, and rows are VERTICAL_GAP pixels apart.
	 */
	public class FormulaLayoutManager implements LayoutManager {
		private static final int VERTICAL_GAP = 2;
		public FormulaLayoutManager() {}

		@Override
		public Dimension preferredLayoutSize(Container target) {
			return layoutSize(target, Component::getPreferredSize);
		}

		@Override
		public Dimension minimumLayoutSize(Container target) {
			return layoutSize(target, Component::getMinimumSize);
		}

		@Override
		public void addLayoutComponent(String s, Component c) {
		}

		@Override
		public void removeLayoutComponent(Component c) {
		}
		
		/**
		 * Taken from the pane's first component, so all rows use that height, and an empty pane
		 * has height 0.
		 */
		private int labelHeight() {
			return getComponentCount() > 0
					? getComponent(0).getPreferredSize().height : 0;
		}

		/**
		 * Repeats the steps of layoutContainer without placing anything. The width returned is the
		 * container's current width, not the content's width. For example, three rows of height 16
		 * with no insets give a height of 2 × (2 + 16) + 16 = 52.
		 */
		private Dimension layoutSize(Container target, Function<Component, Dimension> componentSizer) {
			synchronized (target.getTreeLock()) {
				Insets insets = target.getInsets();
				int containerWidth = target.getWidth() - insets.left - insets.right;
				int rowHeight = labelHeight();
				int x = 0, y = 0;
				int compCount = target.getComponentCount();
				for (int i = 0; i < compCount; i++) {
					Component component = target.getComponent(i);
					if (component.isVisible()) {
						Dimension d = componentSizer.apply(component);
						boolean squash = false;
						// A token at the start of a row never triggers a wrap, so a token wider
						// than the row stays on its own row instead of leaving an empty one.
						if (x != 0 && shouldWrap(target, i, x + d.width, containerWidth)) {
							// Whitespace that falls at the start of a new row is squashed, taking
							// no width.
							squash = ((FormulaTokenLabel) component).isWhitespace();
							x = 0;
							y += VERTICAL_GAP + rowHeight;
						}
						if (!squash) {
							x += d.width;
						}
					}
				}
				containerWidth += insets.left + insets.right;
				// Adds the last row, which the loop does not count, and the vertical insets.
				y += insets.top + insets.bottom + rowHeight;
				return new Dimension(containerWidth, y);
			}
		}

		private boolean shouldWrap(Container target, int componentIndex, int x, int containerWidth) {
			FormulaTokenLabel comp = (FormulaTokenLabel) target.getComponent(componentIndex);
			// A LineBreak always wraps, as does any token that would go past the width.
			if (comp instanceof LineBreak || x > containerWidth) {
				return true;
			}
			// Nothing can be attached after the last token, and whitespace is a point where a
			// break may happen.
			if (componentIndex + 1 == target.getComponentCount() || comp.isWhitespace()) {
				return false;
			}
			FormulaTokenLabel nextComp = (FormulaTokenLabel) target.getComponent(componentIndex + 1);
			// Closing brackets, separators, "=" and opening brackets stick to the token before
			// them. The check adds the next token's width and repeats, so "foo" moves to the next
			// row together with a ")" that would not fit. For example, with a width of 100, "foo"
			// ending at 95 and ")" 10 wide, 105 > 100 and "foo" wraps.
			if (nextComp.isCloseBracket() || nextComp.isComma() || nextComp.isEquals()
					|| (nextComp.isOpenBracket() && (nextComp.hasTerm() || !nextComp.isWhitespace()))) {
				return shouldWrap(target, componentIndex + 1, x + nextComp.getPreferredSize().width, containerWidth);
			}
			return false;
		}

		@Override
		public void layoutContainer(Container target) {
			synchronized (target.getTreeLock()) {
				Insets insets = target.getInsets();
				int containerWidth = target.getWidth() - insets.left - insets.right;
				int rowHeight = labelHeight();
				int x = 0, y = 0;
				int compCount = target.getComponentCount();
				for (int i = 0; i < compCount; i++) {
					Component component = target.getComponent(i);
					if (component.isVisible()) {
						Dimension d = component.getPreferredSize();
						boolean squash = false;
						// Uses the same wrap and squash decisions as layoutSize, so the computed
						// size matches where the labels are placed.
						if (x != 0 && shouldWrap(target, i, x + d.width, containerWidth)) {
							squash = ((FormulaTokenLabel) component).isWhitespace();
							x = 0;
							y += VERTICAL_GAP + rowHeight;
						}
						// A squashed whitespace label is given zero width so the new row starts
						// flush at the left.
						component.setBounds(x + insets.left, y + insets.top, squash ? 0 : d.width, d.height);
						if (!squash) {
							x += d.width;
						}
					}
				}
			}
		}
	}
}
