/*
 * Restricts a cell's input to a list of values obtained by evaluating an expression at that cell's
 * location. The list is deduplicated, has empty values removed, is optionally sorted, and has
 * numbers and strings converted according to the convertToNumbers flag. The list for the most
 * recently asked-for cell is kept, and per-value results are held in a validity cache. Both are
 * cleared by listeners on the expression and on the matrix the constraint is activated on.
 * activate/deactivate attach those listeners and reparse the expression. A
 * ModelCircularReferenceMonitor on the model may call disable()/enable() while formula cycles
 * exist. The expression and the two flags are saved and loaded as XML tags.
 */
package com.sytalin.engine.internal.constraint;

import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QCell;
import com.sytalin.engine.api.QExpression;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.api.QParentNode;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.QValueFactory;
import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.api.constraint.QConstraintValidityCache;
import com.sytalin.engine.api.constraint.QExpressionBasedListConstraint;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.api.formula.term.QFunctionTerm;
import com.sytalin.engine.api.formula.term.QRangeTerm;
import com.sytalin.engine.api.formula.term.QTerm;
import com.sytalin.engine.iapi.QInternalValueFactory;
import com.sytalin.engine.internal.formula.Expression;
import com.sytalin.engine.internal.matrix.Cell;
import com.sytalin.engine.internal.matrix.Matrix;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.change.NotifyChange;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLContext;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.api.xml.XMLTagFactory;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.change.ListenerChange;
import com.dornelix.general.core.iapi.change.SingletonAfterChange;
import com.dornelix.general.core.iapi.logging.StaticLoggerFactory;
import com.dornelix.general.core.iapi.util.ExceptionUtilities;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;

public class ExpressionBasedListConstraint extends AbstractConstraint implements QExpressionBasedListConstraint {
	private static Logger logger = StaticLoggerFactory.getLogger(ExpressionBasedListConstraint.class);
	private static boolean sDebug = logger.isDebugEnabled();

	
	/**
	 * Every call edits the one constraint created with the builder, so calling result() twice
	 * returns the same object. result() fails unless withExpression was given a non-null
	 * expression.
	 */
	public static class BuilderImpl implements QExpressionBasedListConstraint.Builder {
		ExpressionBasedListConstraint constraint = new ExpressionBasedListConstraint();
		
		@Override
		public QExpressionBasedListConstraint.Builder withExpression(QExpression expression) {
			this.constraint.setExpression(expression);
			return this;
		}

		@Override
		public QExpressionBasedListConstraint.Builder sorted(boolean sorted) {
			constraint.setSorted(sorted);
			return this;
		}

		@Override
		public QExpressionBasedListConstraint result() {
			if (constraint.getExpression() == null) {
				throw new IllegalStateException("This Constraint requires an expression in order to be constructed.");
			}
			return this.constraint;
		}

		@Override
		public Builder convertToNumbers(boolean convertToNumbers) {
			constraint.setConvertToNumbers(convertToNumbers);
			return this;
		}
	}
	
	/**
	 * Built in createListeners; clone() calls it again so that a clone's inner-class listeners
	 * refer to the clone and not to the original.
	 */
	protected QMatrix.StructureListener structureListener;
	protected QMatrix.CellListener cellListener;
	protected QExpression.Listener exprListener;
	private boolean sorted;
	private boolean convertToNumbers;
	private QExpression expression;

	private Matrix matrix;
	
	/**
	 * One-entry cache for getListValues: the offset of the last cell evaluated and its list;
	 * clearCache resets them to -1 and null.
	 */
	private transient int currentCell;
	private transient List<QValue> currentList;
	
	/**
	 * Remembers per-value, per-cell validation outcomes so repeated validation of the same input
	 * avoids re-evaluating the expression.
	 */
	private QConstraintValidityCache cache = QConstraintValidityCache.create(this);
	/**
	 * Set by disable() and cleared by enable(); while true, every cell-context validation fails
	 * with the disabled message.
	 */
	private boolean disabledDueToCircularRefs = false;
	
	public ExpressionBasedListConstraint() {
		this(null);
	}
	
	/**
	 * The field initializer has already created the cache, so the clearCache run by setExpression
	 * works here; there is no previous expression, so the still-null exprListener is never
	 * touched.
	 */
	public ExpressionBasedListConstraint(QExpression expression) {
		this.setExpression(expression);
		createListeners();
	}

	/**
	 * Any expression event drops all cached results and tells the matrix the constraint changed;
	 * structural edits only clear the caches, because the values may now sit at other coordinates.
	 */
	protected void createListeners() {
		this.exprListener = new QExpression.Listener() {
			@Override
			public void expressionChanged(QExpression sender) {
				ExpressionBasedListConstraint.this.clearCache();
				ExpressionBasedListConstraint.this.notifyChanged();
			}

			@Override
			public void expressionDidInvalidate(QExpression sender) {
				ExpressionBasedListConstraint.this.clearCache();
				ExpressionBasedListConstraint.this.notifyChanged();
			}

			@Override
			public void expressionDidRevalidate(QExpression sender) {
				ExpressionBasedListConstraint.this.clearCache();
				ExpressionBasedListConstraint.this.notifyChanged();
			}

			@Override
			public void expressionValueChanged(QExpression sender, XRange range) {
				ExpressionBasedListConstraint.this.clearCache();
				ExpressionBasedListConstraint.this.notifyChanged();
			}
		};
		
		this.structureListener = new QMatrix.StructureListenerAdapter() {
			public void categoryDidAdd(QMatrix sender, QCategory category, int axis) {
				ExpressionBasedListConstraint.this.clearCache();
			}

			public void categoryWillRemove(QMatrix sender, QCategory category, int axis) {
				ExpressionBasedListConstraint.this.clearCache();
			}

			public void itemsDidAdd(QMatrix sender, QCategory category, int offset, int count) {
				ExpressionBasedListConstraint.this.clearCache();
			}

			public void itemsDidMove(QMatrix sender, QCategory category, int from, int to, int count) {
				ExpressionBasedListConstraint.this.clearCache();
			}

			public void itemsWillMove(QMatrix sender, QCategory category, int from, int to, int count) {
				ExpressionBasedListConstraint.this.clearCache();
			}

			public void itemsWillRemove(QMatrix sender, QCategory category, int offset, int count) {
				ExpressionBasedListConstraint.this.clearCache();
			}

			public void nodesDidAdd(QMatrix sender, QParentNode parent, QNode[] nodes, int childOffset) {
				ExpressionBasedListConstraint.this.clearCache();
			}

			public void nodesWillRemove(QMatrix sender, QParentNode parent, QNode[] nodes, int childOffset) {
				ExpressionBasedListConstraint.this.clearCache();
			}
			
			public void nodesDidMove(QMatrix matrix, QParentNode fromParent, int fromIndex, QParentNode toParent, int toIndex, int count) {
				ExpressionBasedListConstraint.this.clearCache();                                                                              
			} 
			
			public void nodesWillMove(QMatrix matrix, QParentNode fromParent, int fromIndex, QParentNode toParent, int toIndex, int count) {
				ExpressionBasedListConstraint.this.clearCache();                                                                              
			}
		};
	
		this.cellListener = new QMatrix.CellListenerAdapter() {

			@Override
			public void inputCellChanged(QMatrix sender, XCoordinate location, QValue oldValue, QValue newValue) {
				// Only input edits in the matrix this constraint is activated on matter; a single
				// changed coordinate drops only the validity entries for that location.
				if (sender == matrix) {
					ExpressionBasedListConstraint.this.clearCache(location);
				}
			}

			@Override
			public void inputCellsChanged(QMatrix sender, Collection<? extends XRange> ranges) {
				if (sender == matrix) {
					ExpressionBasedListConstraint.this.clearCache();
				}
			}
		};
	}
	

	protected synchronized void clearCache(XCoordinate location) {
		cache.clear(this.matrix, location);
	}
	
	protected synchronized void clearCache() {
		if (sDebug) logger.debug("Clearing cache {}",this);
		// The one-cell list reset is passed to NotifyChange.post and runs when that change
		// mechanism runs it, while the validity cache below is cleared at once.
		NotifyChange.post(() -> {
			 this.currentCell = -1; this.currentList = null;
		});
		cache.clear();
	}
	
	protected void notifyChanged() {
		if (this.matrix != null) {
			this.matrix.constraintChanged(this);
		}
	}

	/**
	 * Without a cell there is no location at which to evaluate the expression, so both cell-less
	 * variants return an empty list.
	 */
	@Override
	public Collection<QValue> getUnsortedListValues() {
		return Collections.emptyList();
	}

	public Collection<QValue> getListValues() {
		return getUnsortedListValues();
	}

	@Override
	public synchronized Collection<QValue> getListValues(final QCell cell) {
		if (cell == null) return Collections.emptyList();
		
		Cell aCell = (Cell)cell;
		
		// A hit needs a non-null list and the same cell offset: validating offset 7 twice
		// evaluates once, and switching to offset 8 re-evaluates and replaces the entry.
		if (this.currentList != null && this.currentCell == aCell.getOffset()) {
			if (sDebug) logger.debug("Cache HIT {}", cell.getCellName());
		} else {
			if (sDebug) logger.debug("Cache MISS {}", cell.getCellName());
			this.currentCell = aCell.getOffset();
			// The offset is stored first, so an inactive expression caches an empty list for this
			// cell until a clear happens.
			if (!this.expression.isActive()) {
				this.currentList = Collections.emptyList();
			} else {
				final QValueList valueList = expression.evaluateValues(aCell.getLocation());

				// A LinkedHashSet removes duplicates by QValue equality and keeps first-seen
				// order, which is the order used when sorting is off.
				final Set<QValue> set = new LinkedHashSet<QValue>(valueList.size());
				for (QValue value: valueList) {
					// Range results may be cells themselves; their contents are what is compared.
					if (value instanceof QCell) {
						value = ((QCell)value).getValue();
					}
					// The list is normalised to one kind: with the flag off, numbers become their
					// string representation; with it on, strings are parsed. validate(String,
					// QCell) converts its input the same way, so like compares with like.
					if (!this.convertToNumbers && value.isNumber()) {
						value = QValueFactory.cInstance.createStringValue(value.getStringRepresentation());
					} else if (this.convertToNumbers && value.isString()) {
						value = QInternalValueFactory.cInstance.createByParsing(value.getStringValue(), null, null); 
					}
					// Blank entries never become choices; validate accepts an empty value
					// separately.
					if (!value.isEmpty()) {
						set.add(value);
					}
				}
				final List<QValue> list;
				if (this.isSorted()) {
					// Sorting uses QValue's natural ordering, applied after deduplication.
					list = set.stream().sorted().collect(Collectors.toList());
				} else {
					list = new ArrayList<QValue>(set);
				}
				this.currentList = list;
			}
		}
		
		return this.currentList;
	}
	
	void setConvertToNumbers(boolean convertToNumbers) {
		this.convertToNumbers = convertToNumbers;
		clearCache();
	}

	@Override
	public boolean isConvertToNumbers() {
		return this.convertToNumbers;
	}

	/**
	 * Detaching the old expression also runs deactivate on that expression's matrix, which removes
	 * the matrix listeners and clears the matrix field. The cast requires the internal Expression
	 * implementation so its result can be forced to a value list.
	 */
	void setExpression(QExpression expression) {
		if (this.expression != null) {
			this.deactivate(this.expression.getMatrix());
			this.expression.removeListener(exprListener);
		}
		this.expression = expression;
		if (this.expression != null) {
			((Expression)this.expression).setDesiredType(FunctionParameterType.cValueList);
		}
		clearCache();
	}

	public QExpression getExpression() {
		return this.expression;
	}

	/**
	 * Changing the flag changes the list contents, so the cached list and validity results are
	 * dropped.
	 */
	void setSorted(final boolean value) {
		this.sorted = value;
		clearCache();
	}

	public boolean isSorted() {
		return this.sorted;
	}

	/**
	 * Applies the numeric half of the list's normalisation: non-numbers pass through unchanged,
	 * and numbers become strings unless convertToNumbers is set. Strings are not parsed here.
	 */
	public QValue convert( final QValue value ) {
		if ( !value.isNumber() || this.isConvertToNumbers() )
			return value;

		return QValueFactory.cInstance.createStringValue(value.getStringRepresentation());
	}

	/**
	 * A plain value has no location to evaluate at, so only a cell can validate, checked as both
	 * value and cell; null means valid.
	 */
	@Override
	public String validate(QValue value) {
		if (value instanceof QCell) {
			return validate(value, (QCell) value).orElse(null);
		} else {
			return Messages.getString("ExpressionBasedListConstraint.RequiresCellMsg");
		}
	}
	
	@Override
	public String validate(String inputString) { 
		return Messages.getString("ExpressionBasedListConstraint.RequiresCellMsg");
	}

	@Override
	public synchronized Optional<String> validate(QValue value, QCell cell) {
		// A null cell falls back to the single-argument form, which fails unless the value is
		// itself a cell.
		if (cell == null) {
			return Optional.ofNullable(validate(value));
		}
		
		// The disabled check comes first because disable() also unparses the expression, which
		// would otherwise report it as merely inactive.
		if (this.disabledDueToCircularRefs) {
			return Optional.of(Messages.getString("ExpressionBasedListConstraint.DisabledConstraintMsg"));
		}
		
		if (!this.expression.isActive()) {
			return Optional.of(Messages.getString("ExpressionBasedListConstraint.InactiveConstraintMsg"));
		}

		// The cached boolean is true when the value is empty or isEqualTo matches some list entry;
		// true maps to an empty Optional, meaning no violation.
		return cache.getOrCache(value, cell, (c) -> {
			return value.isEmpty() || getListValues(cell).stream().anyMatch(v -> v.isEqualTo(value));
		}) ? Optional.empty() : Optional.of(Messages.getString("ExpressionBasedListConstraint.ViolationMessage"));
	}
	
	/**
	 * Example: with convertToNumbers off, "5" is tested as a string, matching the list entry built
	 * from a number 5 only if its string representation equals "5".
	 */
	@Override
	public Optional<String> validate(String inputString, QCell cell) {
		QValue testValue;
		if (this.convertToNumbers) {
			testValue = QInternalValueFactory.cInstance.createByParsing(inputString, null, null);
		} else {
			testValue = QValueFactory.cInstance.createStringValue(inputString);
		}
		return validate(testValue, cell);
	}

	@Override
	public boolean requiresCellContext() { return true; }

	@Override
	public String getType() {
		return "DynamicList";
	}

	@Override
	public String getName() { 
		return NAME;
	}

	@Override
	public String getDescription() {
		return MessageFormat.format(Messages.getString("ExpressionBasedListConstraint.Description"), getName(), this.expression);
	}

	@Override
	public boolean isDynamic() {
		return false;
	}

	/**
	 * Moving to a different matrix first unparses the expression. The matrix field, listener
	 * registrations and any replacement expression are all set through the change posting helpers.
	 */
	@Override
	public void activate(QMatrix matrix) {
		if (this.expression != null && !Objects.equals(this.matrix, matrix)) {
			this.expression.unparse();
		}
		ValueChange.post(this.matrix,matrix,(m)->this.matrix = (Matrix) m);
		ListenerChange.post(matrix,structureListener,true);
		ListenerChange.post(matrix,cellListener,true);
		if (this.expression != null) {
			// An expression owned by another matrix is parsed again from its slice range and text
			// in this matrix and given the value-list type. Otherwise it is reparsed in place,
			// unless cycles disabled it, so a disabled constraint stays unparsed.
			if (!Objects.equals(this.matrix,this.expression.getMatrix())) {
				if (getMatrix() != null) {
					Expression newExpression = getMatrix().parseExpression(this.expression.getSliceRangeString(),this.expression.getExpressionString(), false, false);
					newExpression.setDesiredType(FunctionParameterType.cValueList);
					ValueChange.post(this.expression,newExpression, (exp) -> this.expression = (Expression) exp);
				}
			} else if (!this.disabledDueToCircularRefs) {
				this.expression.reparse();
			}
			ListenerChange.post(this.expression, this.exprListener, true);
		}
		
		// Activation can create or remove cycle involvement, so the model's monitor re-checks
		// after the change completes; getModel is called on the argument, so it must not be null.
		ModelCircularReferenceMonitor monitor = ModelCircularReferenceMonitor.get(matrix.getModel());
		if (monitor != null) { 
			SingletonAfterChange.post(monitor::checkAndUpdate, true, matrix.getModel());
		}
	}

	protected Matrix getMatrix() {
		return this.matrix;
	}

	/**
	 * Listener removal and clearing the matrix happen only when attached to a matrix; the caches
	 * are cleared in every case.
	 */
	@Override
	public void deactivate(QMatrix matrix) {
		if (this.expression != null) {
			ListenerChange.post(this.expression, exprListener,false);
			this.expression.unparse();
		}
		if (this.matrix != null) {
			ListenerChange.post(matrix,structureListener,false);
			ListenerChange.post(matrix, cellListener, false);
			ValueChange.post(this.matrix, null, m->this.matrix = m);
		}
		clearCache();
	}
	
	/** 
	 * Returns true if it was previously inactive and it is now active 
	 */
	public boolean enable() {
		// The flag is cleared first so later validations are no longer rejected. Work is done only
		// if the expression was unparsed, and the return value tells the monitor whether anything
		// changed.
		this.disabledDueToCircularRefs = false;
		boolean reparse = !this.expression.isActive();
		if (reparse) {
			this.expression.reparse();
			notifyChanged();
		}
		return reparse;
	}
	
	/**
	 * Returns true if disabling it required work to be done.
	 */
	public boolean disable() {
		// The flag is set even when the expression is already inactive, and then false is returned
		// because nothing needed unparsing.
		this.disabledDueToCircularRefs = true;
		boolean unparse = this.expression.isActive();
		if (unparse) {
			this.expression.unparse();
			clearCache();
			notifyChanged();
		}
		return unparse;
	}
	
	public boolean isDisabled() {
		return this.disabledDueToCircularRefs;
	}
	
	/**
	 * Inside one XCloneContext session the matrix maps to its cloned counterpart, and the
	 * expression is duplicated. A fresh cache and fresh listeners are bound to the clone so
	 * nothing mutable is shared with the original.
	 */
	@Override
	public ExpressionBasedListConstraint clone() {
		XCloneContext.cInstance.begin();
		try {
			ExpressionBasedListConstraint clone = (ExpressionBasedListConstraint) XCloneContext.cInstance.clone(this,(ExpressionBasedListConstraint) super.clone());
			clone.matrix = (Matrix) XCloneContext.cInstance.getCloned(this.matrix,true);
			clone.expression = this.expression.duplicate();
			clone.cache = QConstraintValidityCache.create(clone);
			clone.createListeners();

			return clone;
			
		} catch (CloneNotSupportedException e) {
			throw ExceptionUtilities.asRuntime(e);
		} finally {
			XCloneContext.cInstance.end();
		}
	}
	
	
	/**
	 * Shared tag instances; get/set below match them by identity.
	 */
	private static final XMLTag sExpressionTag = XMLTagFactory.createObjectTag("expression",QExpression.cFactory,false);
	private static final XMLTag sSortTag = XMLTagFactory.createBooleanTag("sort");
	private static final XMLTag sConvertTag = XMLTagFactory.createBooleanTag("convertToNumbers");
	
	@Override
	public List<XMLTag> getXMLTags() {
		List<XMLTag> tags = super.getXMLTags();
		
		tags.add(sExpressionTag);
		tags.add(sSortTag);
		tags.add(sConvertTag);
		
		return tags;
	}
	

	@Override
	public Object getXMLTagValue(XMLTag tag) throws InvalidTagException {
		if (tag == sExpressionTag) {
			
			return this.expression;
		} else if (tag == sSortTag) {
			return this.sorted;
		} else if (tag == sConvertTag) {
			return this.convertToNumbers;
		}
		return super.getXMLTagValue(tag);
	}

	@Override
	public void setXMLTagValue(XMLTag tag, Object value) throws InvalidTagException {
		// Loading assigns the field directly, without setExpression's detach, desired-type and
		// cache steps. After the document completes, the model's circular-reference monitor is
		// created if absent.
		if (tag == sExpressionTag) {
			this.expression = (QExpression) value;
			XMLContext.getCurrentContext().addCompletionListener((obj)->{
				QModel model = AdaptableUtilities.getInterface(obj, QModel.class);
				/* ensure circular reference monitor exists */
				ModelCircularReferenceMonitor.get(model);
			});
		} else if (tag == sSortTag) {
			this.sorted = ((Boolean)value).booleanValue();
		} else if (tag == sConvertTag) {
			this.convertToNumbers = ((Boolean)value).booleanValue();
		} else {
			super.setXMLTagValue(tag, value);
		}
	}

	/**
	 * A disabled constraint reports true so the monitor keeps it disabled while cycles remain;
	 * once cycles clear, the monitor enables it regardless of this answer.
	 */
	public boolean referencesCalculatedCells() {
		// if disabled we need to re-enable ourselves when we are free to re-enable ourselves
		if (disabledDueToCircularRefs) {
			return true;
		}
		if (this.expression.isActive()) {
			for (QRangeTerm term : getRangeTerms(this.expression)) {
				Matrix matrix = (Matrix) term.getRange().getMatrix();
				// Each range term is checked in its own matrix: any coordinate range overlapping a
				// calculation region means the list depends on calculated values.
				if (!term.getRange().getCoordinateRanges().stream().map( matrix.getCalculationRanges()::getRegionsOverlapping).allMatch( Collection::isEmpty )) {
					return true;
				}
			}
		}
		return false;
	}

	public List<QRangeTerm> getRangeTerms(QExpression expr) {
		List<QRangeTerm> rangeTerms = new ArrayList<>();
		fill(expr.getExpressionTerm(),rangeTerms);
		return rangeTerms;
	}

	/**
	 * Depth-first walk: range terms are collected, function arguments are descended into, and any
	 * other term kind is skipped.
	 */
	private void fill(QTerm term, List<QRangeTerm> rangeTerms) {
		if (term instanceof QRangeTerm) {
			rangeTerms.add((QRangeTerm) term);
		} else if (term instanceof QFunctionTerm) {
			for (QTerm t: ((QFunctionTerm)term).getArgumentTerms()) {
				fill(t,rangeTerms);
			}
		}
	}

	/**
	 * The hash uses the same fields as equals, including the mutable flags and matrix, so it
	 * changes after setters or activation; the cache and disabled flag are left out of both.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (convertToNumbers ? 1231 : 1237);
		result = prime * result + ((expression == null) ? 0 : expression.hashCode());
		result = prime * result + ((matrix == null) ? 0 : matrix.hashCode());
		result = prime * result + (sorted ? 1231 : 1237);
		return result;
	}

	/**
	 * The matrix is compared by identity while the expression uses equals.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ExpressionBasedListConstraint other = (ExpressionBasedListConstraint) obj;
		if (convertToNumbers != other.convertToNumbers)
			return false;
		if (expression == null) {
			if (other.expression != null)
				return false;
		} else if (!expression.equals(other.expression))
			return false;
		if (matrix != other.matrix)
			return false;
		if (sorted != other.sorted)
			return false;
		return true;
	}
}
