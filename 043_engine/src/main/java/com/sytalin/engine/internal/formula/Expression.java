/*
 * Expression holds one formula for a matrix: a left-hand slice range and a right-hand term, each
 * kept both as text and in parsed form. reparse and willReparse post undoable Changes whose redo
 * and undo call _reparse or deactivate. _reparse parses both texts and activates the result, or
 * records an error and registers a WeakReparsable with the matrix so it can be parsed again later.
 * While active, evaluate and evaluateValues run the term at a coordinate, and evalLocation holds
 * that coordinate during the call. Listeners added through the notifier hear value changes, text
 * changes, invalidation and revalidation, and the XML tags store the matrix, two flags and a
 * "range=expression" condition string.
 */
package com.sytalin.engine.internal.formula;

import com.sytalin.engine.internal.value.ValueList;
import com.sytalin.engine.internal.value.ValueListFactory;
import com.sytalin.engine.api.QCell;
import com.sytalin.engine.api.QEnvironment;
import com.sytalin.engine.api.QExpression;
import com.sytalin.engine.api.QExpressionLHSRange;
import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.api.formula.term.QTerm;
import com.sytalin.engine.api.formula.term.TermException;
import com.sytalin.engine.iapi.QInternalExpression;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.internal.category.Category;
import com.sytalin.engine.internal.formula.parser.FormulaParser;
import com.sytalin.engine.internal.formula.parser.ParseException;
import com.sytalin.engine.internal.formula.parser.TokenMgrError;
import com.sytalin.engine.internal.value.Value;
import com.sytalin.engine.internal.value.ValueFactory;
import com.sytalin.engine.internal.matrix.Matrix;
import com.sytalin.engine.internal.matrix.WeakReparsable;
import com.sytalin.engine.internal.model.Model;
import com.dornelix.general.core.api.change.Change;
import com.dornelix.general.core.api.change.NotifyChange;
import com.dornelix.general.core.api.collection.SubxIterator;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.INotifier;
import com.dornelix.general.core.api.notification.IndirectNotifier;
import com.dornelix.general.core.api.notification.WeakReferenceListener;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.api.xml.IXMLWriteNotify;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.clipboard.CopyContext;
import com.dornelix.general.core.iapi.xml.XMLBooleanTag;
import com.dornelix.general.core.iapi.xml.XMLInternalContext;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;
import com.dornelix.general.core.iapi.xml.XMLStringTag;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class Expression extends ExpressionContext implements INotifier, IXMLWriteNotify, QInternalExpression {

	/**
	 * All QExpression.Listener events go out through this notifier.
	 */
	protected IndirectNotifier notifier = new IndirectNotifier();

	/**
	 * Non-null only after a failed parse or activation; it stays registered with the matrix until
	 * the next _reparse or release removes it.
	 */
	protected WeakReparsable reparsable;

	/**
	 * Left-hand text; null means getSliceRangeString derives it from range on the next call.
	 */
	protected String sliceRangeString;

	/**
	 * Right-hand text; null means getExpressionString regenerates it from term, as happens after
	 * stringDidChange or setLogicalRepresentation.
	 */
	protected String expressionString;

	/**
	 * Appended only by getExpressionStringWithIncludedTables; set through setRHSTail.
	 */
	protected String tail;

	/**
	 * Replaced by the result of preActivate during activate, so other code should not keep its own
	 * reference across a reparse.
	 */
	protected Term term;

	protected Matrix table;

	protected ExpressionLHSRange range;

	protected RangeNonEval inRange;

	protected QEnvironment environment;

	protected boolean listsAreAggressive = true;

	protected boolean active = false;

	/**
	 * True between willNotifyParts and didNotifyParts; a recalculate call in that window only sets
	 * needsRecalculation, and didNotifyParts then runs it once.
	 */
	protected boolean inTermNotify = false;

	protected boolean needsRecalculation = false;

	/**
	 * Passed to generateTermString when the right-hand text is rebuilt from the term.
	 */
	protected boolean forceTables = false;

	/**
	 * Non-null only while evaluate or evaluateValues is running; getCurrentlyCalculatingCell
	 * exposes it.
	 */
	private transient XCoordinate evalLocation;

	/**
	 * The type the term is activated for: cValue for one value per cell, cValueList for a list.
	 */
	protected FunctionParameterType desiredType = FunctionParameterType.cValue;

	public Expression() {
	}

	/**
	 * Parses straight away; with a null matrix, _reparse returns early and the expression stays
	 * inactive.
	 */
	public Expression(Matrix table, String sliceRangeString,
			String expressionString,
			boolean aggressiveLists,
			boolean forceTables) {
		this.sliceRangeString = sliceRangeString;
		this.expressionString = expressionString;
		this.table = table;
		listsAreAggressive = aggressiveLists;
		this.forceTables = forceTables;
		reparse();
	}

	/**
	 * Leaves text and term unset, so setters such as setXMLTagValue must fill them before the
	 * expression can parse.
	 */
	public Expression(Matrix matrix) {
		this.table = matrix;
	}

	/**
	 * The range and term are cast to ExpressionLHSRange and Term, so other implementations of the
	 * interfaces throw ClassCastException.
	 */
	public Expression(Matrix matrix, QExpressionLHSRange range, QTerm term,
			boolean aggresiveLists) {
		table = matrix;
		listsAreAggressive = aggresiveLists;
		setLogicalRepresentation(range, term);
	}

	/**
	 * The copy is built from text, so it gets newly parsed term and range objects. Setting
	 * desiredType afterwards reparses the copy a second time only if it is active and the type
	 * differs.
	 */
	public Expression duplicate() {
		Expression expression = new Expression(table, getSliceRangeString(),
				getExpressionString(), listsAreAggressive, forceTables);
		expression.setDesiredType(desiredType);
		return expression;
	}

	public void setEnvironment(QEnvironment passedEnvironment) {
		// The environment change sits between willReparse and reparse, so the term is parsed again
		// under the new environment.
		willReparse();
		this.environment = passedEnvironment;
		reparse();
	}

	public QEnvironment getEnvironment() {
		if (environment != null)
			return environment;
		// Needs a non-null matrix when no environment of its own was set.
		return table.getEnvironment();
	}

	/**
	 * Exits early in this order: deferred during a notification, registered with the model while
	 * calculation is suspended, ignored while inactive. Otherwise listeners get the left-hand
	 * range, or the whole matrix range when there is none.
	 */
	public void recalculate() {
		if (inTermNotify) {
			needsRecalculation = true;
			return;
		}

		if (getModel() != null && getModel().isCalculationSuspended()) {
			getModel().registerRecalculator(this);
			return;
		}

		if (!active)
			return;

		XRange coords;
		if (range != null) {
			coords = range.getXRange();
		} else {
			coords = table.getFullRange();
		}

		for (QExpression.Listener listener : notifier
				.getListenerArray(QExpression.Listener.class))
			listener.expressionValueChanged(this, coords);
	}

	/**
	 * Must be called whenever anything external changes that could affect
	 * parsing.
	 * 
	 */
	public void willReparse() {

		// The inverse of reparse's Change: redo deactivates and undo parses again.
		new Change() {
			public void undo() {
				_reparse();
			}

			public void redo() {
				deactivate();
			}
		}.post();

	}

	public void reparse() {

		// Error state is read before posting and active after, so listeners hear
		// expressionDidRevalidate when an erroneous expression becomes active and
		// expressionDidInvalidate when an error-free one ends up inactive.
		boolean wasError = errorMessage != null;

		new Change() {
			public void redo() {
				_reparse();
			}

			public void undo() {
				deactivate();
			}
		}.post();

		if (wasError && active)
			for (QExpression.Listener listener : notifier
					.getListenerArray(QExpression.Listener.class))
				listener.expressionDidRevalidate(this);

		if (!wasError && !active)
			for (QExpression.Listener listener : notifier
					.getListenerArray(QExpression.Listener.class))
				listener.expressionDidInvalidate(this);
	}

	private void _reparse() {

		if (table == null)
			return;

		// Caches both texts from the current term and range first, because the parse below
		// replaces term and range.
		getExpressionString();
		getSliceRangeString();

		deactivate();

		errorMessage = null;
		errorPosition = -1;

		// Drops any earlier registration so that at most one WeakReparsable per expression is held
		// by the matrix.
		if (reparsable != null) {
			table.removeReparsable(reparsable);
			reparsable = null;
		}

		// parse expression
		try {
			// A lexer failure and a TermException leave no position; a ParseException with a
			// current token maps that token's end line and column to a position in
			// expressionString.
			term = FormulaParser.parseTerm(table, getExpressionString(),
					ExpressionRHSRange.class, this);
		} catch (TokenMgrError e) {
			errorMessage = e.getMessage();
			errorPosition = -1;
		} catch (ParseException e) {
			errorMessage = e.getMessage();
			if (e.currentToken != null) {
				errorPosition = FormulaParser.calculatePosition(expressionString,
						e.currentToken.endLine, e.currentToken.endColumn);
			} else
				errorPosition = -1;
		} catch (TermException e) {
			errorMessage = e.getMessage();
			errorPosition = -1;
		}

		// parse range
		if ((sliceRangeString != null) && (sliceRangeString.length() > 0)) {
			try {
				range = (ExpressionLHSRange) FormulaParser.parseRange(table,
						sliceRangeString, ExpressionLHSRange.class);
				range.setExpression(this);
				inRange = range.getAutoConstrainingRange();
			} catch (Exception e) {
				errorMessage = Printf.format(Messages.getString("Expression0"), //$NON-NLS-1$
						new Object[] { sliceRangeString, e.getMessage() });
				errorPosition = -1;
			}
		} else {
			// An empty or null slice text gives a default range starting at a
			// FormulaNodeCoordinate of the matrix.
			range = new ExpressionLHSRange();
			range.setExpression(this);
			range.setFrom(new FormulaNodeCoordinate(table));
			inRange = range.getAutoConstrainingRange();
		}

		if (errorMessage == null) {
			activate();
		}

		// Not an else of the check above, because activate can itself set errorMessage, for
		// example "Matrix not ready".
		if (errorMessage != null) {
			reparsable = new WeakReparsable(table, this);
			table.addReparsable(reparsable);
		}
	}

	/**
	 * Synchronized because evalLocation is shared state set for the length of each call.
	 */
	public synchronized Value evaluate(
			XCoordinate location) {
		if (!active) {
			return ValueFactory.instance().createErrorValue("#EXPR"); //$NON-NLS-1$
		}

		XCoordinate.Mutable preppedLocation;
		// A caller's location is copied, so setValueWhereUnspecified does not change the caller's
		// coordinate.
		if (location != null)
			preppedLocation = location.mutableCopy();
		else if (range != null)
			preppedLocation = range.getXRange().getMinCoordinate();
		else
			preppedLocation = XCoordinate.cFactory.createMutable(getMatrix().getArity());

		// For example a two-axis range with a three-axis location gives #ERROR instead of a
		// partial evaluation.
		if (range != null && range.getXRange().getArity() != preppedLocation.getArity())
			return ValueFactory.instance().createErrorValue("#ERROR"); //$NON-NLS-1$

		// Axes left unspecified are taken as 0.
		preppedLocation.setValueWhereUnspecified(0);

		evalLocation = preppedLocation;

		try {
			ValueList list = term.evaluateSlice(preppedLocation);
			Value ret;
			// Only the first value is kept; an empty list gives cEmptyValue.
			if (list.size() > 0)
				ret = list.getFirstValue();
			else
				ret = ValueFactory.cEmptyValue;
			term.calculationRunDidEnd();
			return ret;
		} finally {
			evalLocation = null;
		}
	}

	/**
	 * All the values the term gives at the location, rather than only the first as evaluate
	 * gives; read the list straight away, since the term may reuse it. The location comes from
	 * the caller, else the range's minimum corner, else an origin with the matrix's arity. A
	 * location whose arity differs from the range's gives #ERROR rather than a partial evaluation.
	 */
	public synchronized QValueList evaluateValues(XCoordinate location) {
		if (!active) {
			return ValueListFactory.error("#EXPR"); //$NON-NLS-1$
		}

		XCoordinate.Mutable preppedLocation;
		if (location != null)
			preppedLocation = location.mutableCopy();
		else if (range != null)
			preppedLocation = range.getXRange().getMinCoordinate().mutableCopy();
		else
			preppedLocation = XCoordinate.cFactory.createMutable(getMatrix().getArity());

		if (range != null && range.getXRange().getArity() != preppedLocation.getArity())
			return ValueListFactory.error("#ERROR"); //$NON-NLS-1$

		preppedLocation.setValueWhereUnspecified(0);
		evalLocation = preppedLocation;
		try {
			ValueList list = term.evaluateSlice(preppedLocation);
			term.calculationRunDidEnd();
			return list;
		} finally {
			evalLocation = null;
		}
	}

	public XCoordinate getCurrentlyCalculatingCell() {
		return evalLocation;
	}

	public String getSliceRangeString() {
		if (sliceRangeString == null && range != null)
			sliceRangeString = range.toString();
		// Null when neither the text nor a range is present.
		return sliceRangeString;
	}

	public String getExpressionString() {
		if (expressionString == null)
			expressionString = term.generateTermString(forceTables);
		return expressionString;
	}

	/**
	 * Always stringifies with tables included, whatever forceTables says, and appends tail; the
	 * result is not cached.
	 */
	public String getExpressionStringWithIncludedTables() {
		TermStringifier stringifier = new TermStringifier(true);
		term.visit(stringifier);
		if (tail != null)
			stringifier.append(tail);
		return stringifier.toString();
	}

	/**
	 * Needs an active model on the matrix. The range, then its auto-constraining range, then the
	 * term are activated; a TermException deactivates everything that got activated.
	 */
	protected void activate() {
		if ((table.getModel() == null) || !table.getModel().isActive()) {
			errorMessage = "Matrix not ready";
			return;
		}

		try {
			if (range != null) {
				range.preActivate();
				range.activate();
				inRange.activate();
			}
			// preActivate may return a different term, so the field takes the result.
			term = term.preActivate(this, desiredType, false);
			term.activate();
			// Wrapped weakly; when the matrix reports tableDeactivated, the listener releases this
			// expression.
			table.addListener(WeakReferenceListener.create(tableDeactivatedListener));
			active = true;

		} catch (TermException e) {
			errorMessage = e.getMessage();
			errorPosition = -1;
			deactivate();
		}
	}

	/**
	 * Sets the type the term is activated for, activating it again when the type changes.
	 */
	public void setDesiredType(FunctionParameterType type) {
		if (type != desiredType) {
			desiredType = type;
			if (active)
				reparse();
		}
	}

	public FunctionParameterType getDesiredType() {
		return desiredType;
	}

	/**
	 * Drops the parsed term and keeps the text, so that reparse() builds it again. Undoing it
	 * parses the expression again.
	 */
	public void unparse() {
		getExpressionString();
		getSliceRangeString();
		willReparse();
	}

	/**
	 * Beyond deactivate, unregisters any WeakReparsable so the matrix no longer holds a request to
	 * parse this expression again.
	 */
	public void release() {
		deactivate();
		if (reparsable != null) {
			table.removeReparsable(reparsable);
			reparsable = null;
		}
	}

	public boolean isActive() {
		return active;
	}

	/**
	 * Each part is null-checked, so this is callable on a half-built expression; clear() from
	 * ExpressionContext runs last.
	 */
	public void deactivate() {
		active = false;

		if (table != null)
			table.removeListener(WeakReferenceListener.create(tableDeactivatedListener));

		if (term != null)
			term.deactivate(this);

		if (range != null) {
			range.deactivate();
			if (inRange != null) {
				inRange.deactivate();
			}
		}

		clear();
	}

	protected QInternalMatrix.Listener tableDeactivatedListener = new QInternalMatrix.ListenerAdapter() {
		public void tableDeactivated(QInternalMatrix sender) {
			Expression.this.release();
		}
	};

	protected void expressionWillInvalidate(QInternalMatrix table) {
		// Own listeners are told before the inherited handling runs.
		for (QExpression.Listener listener : notifier
				.getListenerArray(QExpression.Listener.class))
			listener.expressionWillInvalidate(this);

		super.expressionWillInvalidate(table);
	}

	public String getError() {
		return errorMessage;
	}

	public Matrix getMatrix() {
		return table;
	}

	public AbstractLHSRange getLHSRange() {
		return range;
	}

	public RangeNonEval getInRange() {
		return inRange;
	}

	protected void setIsSummaryAlong(int axis) {
	}

	protected void registerSizeMismatch(int axis, SizeMismatch mismatch) {
	}

	/**
	 * Needs a non-null range.
	 */
	public XCoordinate size() {
		return range.getSize();
	}

	private final static XMLTag sConditionTag = new XMLStringTag("condition");

	private final static XMLTag sAggressiveListsTag = new XMLBooleanTag(
			"aggressive-lists", true);

	private final static XMLTag sTableTag = XMLObjectTag.createGlobalObjectTag(
			"table", Matrix.class);

	private final static XMLTag sForceTablesTag = new XMLBooleanTag(
			"force-tables", false);

	public List<XMLTag> getXMLTags() {
		List<XMLTag> tags = new ArrayList<XMLTag>();
		tags.add(sTableTag);
		tags.add(sAggressiveListsTag);
		tags.add(sConditionTag);
		tags.add(sForceTablesTag);
		return tags;
	}

	public Object getXMLTagValue(XMLTag aTag) {
		if (aTag == sTableTag)
			return table;
		if (aTag == sAggressiveListsTag)
			return listsAreAggressive;
		// A slice text "S" and expression text "E" give "S=E".
		if (aTag == sConditionTag)
			return getSliceRangeString() + "=" + getExpressionString();
		if (aTag == sForceTablesTag)
			return Boolean.valueOf(forceTables);

		throw new InvalidTagException(this, aTag);
	}

	public void setXMLTagValue(XMLTag aTag, Object aValue) {
		if (aTag == sTableTag)
			table = (Matrix) aValue;
		else if (aTag == sAggressiveListsTag)
			listsAreAggressive = (Boolean) aValue;
		else if (aTag == sConditionTag) {
			String temp = (String) aValue;
			// Splits at the first '=', so "S=a=b" gives range "S" and expression "a=b". Text with
			// no '=' makes substring(0, -1) throw StringIndexOutOfBoundsException.
			int idx = temp.indexOf('=');
			sliceRangeString = temp.substring(0, idx);
			expressionString = temp.substring(idx + 1);

			// If the table tag has not been read yet, _reparse returns early because table is
			// null.
			reparse();
		} else if (aTag == sForceTablesTag)
			forceTables = ((Boolean) aValue).booleanValue();
		else
			throw new InvalidTagException(this, aTag);
	}

	public void didWriteXML() {
	}

	public void willWriteXML() {
		// During a copy, a matrix outside the copied set has an id forced for it as a global
		// object.
		if (CopyContext.isInCopy()) {
			XMLInternalContext context = XMLInternalContext.getCurrentContext();
			Set<?> copiedMatrices = (Set<?>) context.peek("CopiedMatrices");
			if (copiedMatrices == null || !copiedMatrices.contains(table)) {
				context.forceIdForGlobalObject(table, true);
			}
		}
	}

	public void setRHSTail(String tail) {
		this.tail = tail;
	}

	public boolean getListsAreAggressive() {
		return listsAreAggressive;
	}

	public Term createUsingTerm(AbstractRHSRange range,
			FunctionParameterType desiredType, boolean forSubRange) {
		// Always null for this class.
		return null;
	}

	public Model getModel() {
		return getMatrix().getModel();
	}

	public SubxIterator<XCoordinate> getIterator(boolean backwards) {
		return range.getXRange().iterator(backwards);
	}

	public void finalize() {
		// Errors are printed and swallowed so they don't leave the finalizer.
		try {
			release();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public boolean addListener(IListener aListener) {
		return notifier.addListener(aListener);
	}

	public boolean removeListener(IListener aListener) {
		return notifier.removeListener(aListener);
	}

	public void rangeChanged(XRange range) {
		for (QExpression.Listener listener : notifier
				.getListenerArray(QExpression.Listener.class))
			listener.expressionValueChanged(this, range);
	}

	public void stringDidChange() {
		// Only for an error-free expression: the cached texts are cleared through a NotifyChange
		// so both getters rebuild them, and then listeners hear expressionChanged.
		if (errorMessage == null) {
			new NotifyChange() {
				protected void change() {
					expressionString = null;
					sliceRangeString = null;
				}
			}.post();

			for (QExpression.Listener listener : notifier
					.getListenerArray(QExpression.Listener.class))
				listener.expressionChanged(this);
		}
	}

	public void itemsDidChange(Category c) {
	}

	public boolean constraintsContainArrayAccess(int axis) {
		return false;
	}

	protected void didNotifyParts(QInternalMatrix table) {
		inTermNotify = false;
		if (needsRecalculation)
			recalculate();
	}

	/**
	 * Created once, so getTableListener always returns the same wrapper instance.
	 */
	IListener weakListener = WeakReferenceListener.create(tableListener);

	protected IListener getTableListener() {
		return weakListener;
	}

	protected void willNotifyParts(QInternalMatrix table) {
		inTermNotify = true;
		needsRecalculation = false;
	}

	/**
	 * Compares matrix identity, both texts and the aggressive-lists flag; desiredType and
	 * forceTables are ignored. hashCode uses only the matrix, which equal objects always share.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof Expression) {
			Expression expr = (Expression) obj;
			if (expr.table == table) {
				if (expr.getSliceRangeString().equals(getSliceRangeString())
						&& expr.getExpressionString().equals(
								getExpressionString())
						&& expr.listsAreAggressive == listsAreAggressive)
					return true;
			}
		}
		return false;
	}

	public int hashCode() {
		return table.hashCode();
	}

	public QTerm getExpressionTerm() {
		return term;
	}

	public QExpressionLHSRange getSliceRange() {
		return range;
	}

	public void setLogicalRepresentation(QExpressionLHSRange qSliceRange,
			QTerm qTerm) {
		// The texts are cleared so _reparse regenerates them from the given range and term and
		// then parses them again, which means the passed term is replaced by a newly parsed one.
		sliceRangeString = null;
		expressionString = null;
		range = (ExpressionLHSRange) qSliceRange;
		term = (Term) qTerm;
		term.setContext(this);
		reparse();
	}

	public boolean isForceTables() {
		return forceTables;
	}

	public boolean referencesCell(QCell cell) {
		// False when no term has been set.
		return term != null && term.referencesCell(cell);
	}
}
