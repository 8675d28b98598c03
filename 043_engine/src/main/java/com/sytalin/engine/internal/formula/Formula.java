/*
 * Holds one formula of a matrix: its user text is parsed by FormulaParser into an optional
 * in-range, a left-hand-side range, a right-hand-side term, an optional using clause and skip
 * ranges, and activation then wires those parts into the matrix and model so cells can be
 * calculated. Text edits go through setStringRepresentation, which stops model calculation, posts
 * an undoable change that deactivates, clears, parses and reactivates, and then restarts
 * calculation. While active, each formula records which earlier and later formulae overlap its
 * left-hand range, and these eclipses drive the calculated ranges, warning and eclipse texts and
 * auto-skip insertion. Calculation evaluates the right-hand side at a coordinate and writes the
 * result back only when it changed. XML tags, a file dictionary and nested reader/writer classes
 * persist the text, the cycle flags and an anonymous property store.
 */
package com.sytalin.engine.internal.formula;

import com.sytalin.engine.internal.value.ValueList;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QFormula;
import com.sytalin.engine.api.QGroup;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.api.QParentNode;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.api.formula.IFormulaCalculationInterceptor;
import com.sytalin.engine.api.formula.IFunction;
import com.sytalin.engine.api.formula.QFormulaConstraintRange;
import com.sytalin.engine.api.formula.QFormulaLHSRange;
import com.sytalin.engine.api.formula.QUsingClause;
import com.sytalin.engine.api.formula.term.QTerm;
import com.sytalin.engine.api.formula.term.TermException;
import com.sytalin.engine.iapi.Environment;
import com.sytalin.engine.iapi.NameQuoter;
import com.sytalin.engine.iapi.QInternalFormula;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalModel;
import com.sytalin.engine.iapi.formula.IFormulaVisitor;
import com.sytalin.engine.internal.category.Category;
import com.sytalin.engine.internal.category.Group;
import com.sytalin.engine.internal.formula.parser.FormulaParser;
import com.sytalin.engine.internal.value.Value;
import com.sytalin.engine.internal.value.ValueFactory;
import com.sytalin.engine.internal.matrix.Cell;
import com.sytalin.engine.internal.matrix.Matrix;
import com.sytalin.engine.internal.matrix.MatrixRange;
import com.sytalin.engine.internal.model.Model;
import com.dornelix.general.core.api.change.Change;
import com.dornelix.general.core.api.change.NotifyChange;
import com.dornelix.general.core.api.change.StubChange;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.collection.SubxIterator;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.IndirectNotifier;
import com.dornelix.general.core.api.property.IHasProperties;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.property.XAnonymousPropertyStore;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.region.IBounded;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XIndexMap;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLContext;
import com.dornelix.general.core.api.xml.XMLDataReader;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.api.xml.XXMLWriter;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.array.XSparseObjectArray;
import com.dornelix.general.core.iapi.audit.AuditRecordBus;
import com.dornelix.general.core.iapi.change.BooleanValueChange;
import com.dornelix.general.core.iapi.change.Transactional;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.Converter;
import com.dornelix.general.core.iapi.collection.Fold;
import com.dornelix.general.core.iapi.file.FileDictionary;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;
import com.dornelix.general.core.iapi.math.DoubleMath;
import com.dornelix.general.core.iapi.privilege.Priv;
import com.dornelix.general.core.iapi.property.DeprecatedPropertyStoreTag;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.core.iapi.xml.IHasDeprecatedTags;
import com.dornelix.general.core.iapi.xml.XMLBooleanTag;
import com.dornelix.general.core.iapi.xml.XMLStringTag;
import com.dornelix.general.core.iapi.xml.XMLValueWriter;

import java.security.AccessController;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class Formula extends ExpressionContext implements
    QInternalFormula, IHasDeprecatedTags, IBounded, Transactional
{
  /**
   * Read once through a privileged system-property lookup; when true, createUsingTerm logs each
   * using path it builds and prints the resulting term tree.
   */
  private static final boolean    sDebugUsingPhrase = AccessController.doPrivileged( Priv.getBooleanSystemProperty( "com.sytalin.engine.internal.Formula.DebugUsingClause" ) );
  private static final boolean    sActuallyCalculate = true;

	/**
	 * Set true only at the end of a successful activate with a non-null left-hand range, and
	 * cleared by every deactivate; isActive additionally requires the left-hand range to exist.
	 */
	protected boolean							active = false;
  protected Matrix              table;
  /**
   * When non-null this text wins over userString in getStringRepresentation; every
   * _setStringRepresentation sets it back to null.
   */
  protected String              primedUserString;
  /**
   * Cached formula text; null means getStringRepresentation must rebuild it from the registered
   * regenerators on its next call.
   */
  protected String              userString;
  protected XAnonymousPropertyStore   propertyStore;
  /**
   * Holds the listeners added through addListener; notifyPropertyChanged walks its property
   * listeners.
   */
  protected IndirectNotifier    notifier;

  /**
   * Per-thread coordinate of the cell being calculated, set for the length of calculateUnchecked
   * and removed in its finally block, so other threads and later calls see null.
   */
  protected ThreadLocal <XCoordinate>     currentCell = new ThreadLocal<XCoordinate>();

  protected RangeNonEval        inRange;
  protected FormulaLHSRange           leftHandSideRange;
  protected Term                rightHandSide;
  protected UsingClause         usingClause;
  /**
   * Stays null until the first addSkipRange call, so every reader checks for null before
   * iterating.
   */
  protected ArrayList<RangeNonEval>                skipRanges;
  /**
   * Text appended after all regenerator output in regenerateString; set by setRHSTail.
   */
  protected String              endOfUserFormulaString;
  /**
   * Created lazily by addRightHandSideRange; getSizeMismatch returns cNoMismatch outright while it
   * is null.
   */
  protected ArrayList<FormulaRHSRange>             rightHandSideRanges;
  /**
   * Kept in registration order, which is the order regenerateString asks them to append their
   * pieces.
   */
  protected ArrayList<FormulaRegenerator>          formulaRegenerators;

  //  eclipsing formulae appear after this one in the matrix and eclipse
  //  some of this formula's range.
	protected final ArrayList<Formula> eclipsingFormulae = new ArrayList<Formula>(); //  formulae after this one whose ranges intersect with mine.
  //  eclipsed formulae appear prior to this one in the matrix and are
  //  partly eclipsed by this formula.
  protected final ArrayList<Formula> eclipsedFormulae = new ArrayList<Formula>();  //  formulae prior to this one whose ranges intersect with mine.

	/**
	 * Cached eclipse description; null means getEclipseString rebuilds it on the next call, which
	 * it does only while active.
	 */
	protected String              eclipseString;

  /**
   * One Boolean per matrix axis, created lazily by setIsSummaryAlong and reset to null on
   * activate, deactivate and clear, so null means no summarized axis.
   */
  protected ArrayList<Boolean>  summaryCategories;
  /**
   * Committed cycle state from the last completed calculation run; it is persisted in XML and
   * makes calculationRunWillStart dirty the whole left-hand range.
   */
  protected boolean                    isInvolvedInCycles;
  /**
   * Pending flag: reset by calculationRunStarting, set by cycleDetected during the run, then
   * copied into isInvolvedInCycles at calculationRunEnded or discarded on interruption.
   */
  protected boolean                    willBeInvolvedInCycles;  //  used during calculation run to identify members of cycles.
  /**
   * While true and in cycles, the cycle note moves from the warning text to the eclipse text;
   * cleared after a run in which the formula is no longer in cycles.
   */
  protected boolean                    cyclesAcknowledged;
  /**
   * Combined mismatch over all axes; null means not yet computed and getSizeMismatch will
   * recompute it.
   */
  protected SizeMismatch               sizeMismatch = null;
  /**
   * Per-axis mismatch, indexed by matrix axis, so its length matches the arity at the time
   * registerSizeMismatch created it.
   */
  protected List<SizeMismatch>   sizeMismatches;
	/**
	 * Cached warning text, rebuilt by getWarningString whenever it is null.
	 */
	protected String              warningString;
  /**
   * Axis permutation built by calculateOrder from the right-hand side's interest priorities.
   */
  protected XIndexMap                  dimensionOrder;
  protected XCoordinate.Immutable      dimensionOrderH;

  /**
   * Orders formulae by their 1-based position in the matrix's formula list; getNumber uses
   * indexOf, so each comparison scans that list.
   */
  public static final Comparator<Formula> cFormulaOrderComparator = new Comparator<Formula>()
  {
    public int compare( final Formula inX, final Formula inY )
    {
      final int xIndex = inX.getNumber();
      final int yIndex = inY.getNumber();

      if ( xIndex < yIndex )
        return -1;
      if ( xIndex > yIndex )
        return 1;

      return 0;
    }
  };

  /**
   * Error state captured just before a reparse clears the formula, so setError can tell whether
   * the new error really differs from the previous one.
   */
  private String beforeParseErrorMessage;
  private int    beforeParseErrorPosition;

	/**
	 * A formula built with a null matrix must receive one through setTable before any method that
	 * reads the matrix or model is used.
	 */
	public Formula()
	{
    this( null, null );
	}

  public Formula( Matrix table )
  {
    this( table, null );
  }

  /**
   * The notifier is created here rather than at its declaration, so all three constructors share
   * this path.
   */
  public Formula( Matrix table, String userString )
  {
    notifier = new IndirectNotifier();

    setTable( table );
    this.userString = userString;
  }

  public void setTable( Matrix table )
  {
    this.table = table;
  }

  public Matrix getMatrix()
  {
    return table;
  }

  public Model getModel()
  {
    return table.getModel();
  }

  /**
   * Changes the formula text as an undoable step: permission is checked against this formula's
   * index, model calculation is paused, and only a differing text is reparsed, audited and
   * reported to the matrix. Calculation is restarted in every case, balancing the stop above.
   */
  public void setStringRepresentation( String formula )
  {
    QMatrix.cCanChangeFormula.assertPermission(table, table._getFormulae().indexOf(this));

    if ( getModel() != null )
    {
      getModel().stopCalculation();
    }

    final String oldValue = this.userString;

    // The comparison goes through getStringRepresentation, which may regenerate the text first, so
    // an unchanged canonical text causes no reparse.
    if ( !this.getStringRepresentation().equals(formula) )
    {
      FormulaEclipseNotifier.beginBatchNotification();
      new ValueChange<String>(this.userString, formula)
      {
        // Carries cell values captured by deactivation into the next set call, so reapplying this
        // change hands the same values back to the left-hand range.
        XSparseObjectArray<Value> values;

        @Override
        public void set(String value)
        {
          // The audit message uses the 1-based formula number, the new text and the matrix name.
          values = Formula.this._setStringRepresentation(value, true, values );
          AuditRecordBus.instance().postAuditEvent(Printf.format(Messages.getString("Formula28"),
                                                                           new Object[]{getMatrix()._getFormulae().indexOf(Formula.this) + 1,
                                                                                        value, getMatrix().getName()}));
        }
      }.post();
      // Eclipse notifications raised during the reparse are batched and released here.
      FormulaEclipseNotifier.finishBatchNotification();

      // Matrix notification comes after the batch closes, so listeners see the finished reparse.
      this.notifyChanged(true);
      this.table.formulaStringChanged(this, oldValue, formula);
    }

    if ( getModel() != null )
    {
      getModel().startCalculation();
    }
  }

  /**
   * Passes clearCaches through to the matrix; cycle and property changes pass false, text and
   * structure changes pass true.
   */
  private void notifyChanged(boolean clearCaches)
  {
    this.table.formulaChanged(this, clearCaches);
  }

	/**
	 * Duplicates are ignored, so eclipseChanged fires only when the list actually grows.
	 */
	protected void addToEclipsedFormulae( Formula inX )
	{
		if ( !eclipsedFormulae.contains(inX) )
		{
			eclipsedFormulae.add( inX );
			eclipseChanged();
		}
	}

	/**
	 * List.remove reports whether the formula was present, so a missing entry triggers no eclipse
	 * notification.
	 */
	protected void removeFromEclipsedFormulae( ExpressionContext inX )
	{
		if (eclipsedFormulae.remove(inX))
      eclipseChanged();
	}

	protected void addToEclipsingFormulae( Formula inX )
	{
		if ( !eclipsingFormulae.contains(inX) )
		{
			eclipsingFormulae.add( inX );
			eclipseChanged();
		}
	}

	protected void removeFromEclipsingFormulae( ExpressionContext inX )
	{
		if (eclipsingFormulae.remove(inX))
      eclipseChanged();
	}

	/**
	 * When a cached eclipse text exists it is cleared through an undoable change and the eclipse
	 * notifier is told; with no cached text there is nothing to invalidate, because the next read
	 * rebuilds it anyway.
	 */
	private void eclipseChanged()
	{
		if ( eclipseString != null )
		{
      new ValueChange<String>(this.eclipseString, null)
      {
        @Override
        protected void set(String value)
        {
          Formula.this.eclipseString = value;
        }
      }.post();
			FormulaEclipseNotifier.notifyEclipseChanged( this );
		}
	}

	/**
	 * Because && binds tighter than ||, a warning exists when the formula is active with a size
	 * mismatch, or when it is in cycles that have not been acknowledged, even if it is inactive.
	 */
	public boolean hasWarning()
	{
		if ( this.isActive() && getSizeMismatch() != SizeMismatch.cNoMismatch
              || isInvolvedInCycles && !cyclesAcknowledged )
		{
			return true;
		}

		return false;
	}

	/**
	 * Built once and cached: a sentence for axes where the left side is larger, one for axes where
	 * the right side is larger, then the cycle note, joined by two spaces; each sentence uses a
	 * singular or plural message chosen by the number of matching axes.
	 */
	public String getWarningString()
	{
    if ( this.warningString == null )
    {
      StringBuffer warningBuffer = new StringBuffer();
      StringBuffer buffer = new StringBuffer();

      if ( getSizeMismatch() != SizeMismatch.cNoMismatch )
      {
        if ( getSizeMismatch() == SizeMismatch.cLHSLarger ||
             getSizeMismatch() == SizeMismatch.cBoth )
        {
          // Axes marked cBoth count for both kinds; for example per-axis [cLHSLarger, cNoMismatch,
          // cBoth] gives a count of 2 and selects the plural message.
          final int count = countMismatchesOfType( SizeMismatch.cLHSLarger );
          this.appendCategoriesForSizeMismatchType(buffer, SizeMismatch.cLHSLarger );
          warningBuffer.append( Printf.format(count > 1
                ? Messages.getString("Formula4") : Messages.getString("Formula5"),
                                              new Object[] { buffer.toString() } ) );
        }

        if ( getSizeMismatch() == SizeMismatch.cRHSLarger ||
             getSizeMismatch() == SizeMismatch.cBoth )
        {
          // The separator test looks at the category buffer from the left-hand part, which is
          // non-empty exactly when that part was written.
          if ( buffer.length() > 0 )
            warningBuffer.append( "  " );

          buffer = new StringBuffer();

          final int count = countMismatchesOfType( SizeMismatch.cRHSLarger );
          this.appendCategoriesForSizeMismatchType(buffer, SizeMismatch.cRHSLarger );
          warningBuffer.append( Printf.format(count > 1
                ? Messages.getString("Formula7") : Messages.getString("Formula8"),
                                              new Object[] { buffer.toString() } ) );
        }
      }

      if ( isInvolvedInCycles && !cyclesAcknowledged )
      {
        if ( warningBuffer.length() > 0 )
          warningBuffer.append( "  " );

        warningBuffer.append( Messages.getString("Formula11") );
      }

      this.warningString = warningBuffer.toString();
    }

    return this.warningString;
	}

  /**
   * Only reached after getSizeMismatch reported a mismatch, which means registerSizeMismatch ran
   * and created the per-axis list.
   */
  private int countMismatchesOfType( SizeMismatch inType )
  {
    final int end = this.sizeMismatches.size();

    int count = 0;
    for ( int ct = 0; ct < end; ++ct )
    {
      final SizeMismatch axisType = this.sizeMismatches.get(ct);
      if ( axisType == inType || axisType == SizeMismatch.cBoth )
        ++count;
    }

    return count;
  }

  /**
   * The list index is used as the axis index into the matrix categories, so names come out in axis
   * order, comma-separated.
   */
  private void appendCategoriesForSizeMismatchType( StringBuffer inBuffer, SizeMismatch inType )
  {
    final int end = this.sizeMismatches.size();
    boolean first = true;

    for ( int ct = 0; ct < end; ++ct )
    {
      SizeMismatch axisType = this.sizeMismatches.get(ct);
      if ( axisType == inType || axisType == SizeMismatch.cBoth )
      {
        if ( !first )
          inBuffer.append( ", " );
        else
          first = false;

        inBuffer.append( getMatrix().getCategories().get(ct).getName() );
      }
    }
  }

  /**
   * Merges one axis report into the per-axis list, which is created lazily at the matrix arity and
   * filled with cNoMismatch, and into the combined value. Repeating the same kind keeps it, and a
   * different kind becomes cBoth; for example cLHSLarger then cRHSLarger on axis 1 leaves axis 1
   * and the combined value at cBoth.
   */
  protected void registerSizeMismatch( int inAxis, SizeMismatch inSizeMismatch )
  {
    if ( this.sizeMismatches == null )
    {
      final int size = getMatrix().getArity();
      this.sizeMismatches = new ArrayList<SizeMismatch>();
      for ( int ct = 0; ct < size; ++ct )
        this.sizeMismatches.add(SizeMismatch.cNoMismatch);
    }

    // Null and cNoMismatch both mean nothing has been recorded yet.
    if ( this.sizeMismatch == null || this.sizeMismatch == SizeMismatch.cNoMismatch )
    {
      this.sizeMismatch = inSizeMismatch;
    }
    else if ( this.sizeMismatch != inSizeMismatch )
    {
      this.sizeMismatch = SizeMismatch.cBoth;
    }

    SizeMismatch dimensionMismatch = this.sizeMismatches.get( inAxis );
    if ( dimensionMismatch == SizeMismatch.cNoMismatch ||
         dimensionMismatch == inSizeMismatch )
      dimensionMismatch = inSizeMismatch;
    else
      dimensionMismatch = SizeMismatch.cBoth;

    this.sizeMismatches.set( inAxis, dimensionMismatch );
  }

  /**
   * getEclipseString may build the text here; it also contains the acknowledged-cycle note, so
   * that note alone makes this return true.
   */
  public boolean hasEclipses()
  {
    if ( this.getEclipseString() != null &&
         this.getEclipseString().length() > 0 )
      return true;

    return false;
  }

  /**
   * indexOf returns -1 for a formula not in the list, so a detached formula numbers as 0.
   */
  public int getNumber()
  {
    return getMatrix()._getFormulae().indexOf(this) + 1;
  }

  /**
   * Counts left-hand cells not covered by skips, without regard to eclipses. Each skip is
   * intersected with the left-hand range, and its overlap with every earlier skip range is
   * subtracted so shared cells are removed once; for example a volume of 100 with a first skip of
   * 20 cells and a second of 10 cells, 4 of them shared with the first, gives 100 - 20 - (10 - 4)
   * = 74.
   */
  public int getActualCalculatedCellCount()
  {
    if ( this.leftHandSideRange == null )
      return 0;

    int count = (int)this.leftHandSideRange.getXRange().getVolume();

    if ( this.skipRanges != null )
    {
      final Iterator <RangeNonEval> iterator = this.skipRanges.iterator();
      ArrayList<XRange> otherSkips = new ArrayList<XRange>( this.skipRanges.size() );
      while( iterator.hasNext() )
      {
        final RangeNonEval skip = iterator.next();
        final XRange skipRange = skip.getXRange().intersectionRange( this.leftHandSideRange.getXRange() );
        int delta = 0;

        if ( skipRange != null )
        {
          delta = (int)skipRange.getVolume();

          Iterator<XRange> iterator2 = otherSkips.iterator();
          while( iterator2.hasNext() )
          {
            final XRange overlap = skipRange.intersectionRange( iterator2.next() );
            if ( overlap != null )
              delta -= (int)overlap.getVolume();
          }
        }

        otherSkips.add( skip.getXRange() );
        count -= delta;
      }

      return count;
    }

    return count;
  }

	/**
	 * Rebuilt only while active and when no cached text exists; an inactive formula with nothing
	 * cached returns null. Both eclipse lists are sorted in place by formula number, so the listed
	 * numbers come out ascending.
	 */
	public String getEclipseString()
	{
    if ( this.eclipseString == null && active )
    {
      StringBuffer buffer = new StringBuffer();

      Collections.sort( this.eclipsingFormulae, cFormulaOrderComparator);
      Collections.sort( this.eclipsedFormulae,  cFormulaOrderComparator);

      if ( this.eclipsingFormulae.size() > 0 )
      {
        Iterator<Formula> iterator = eclipsingFormulae.iterator();
        boolean first = true;

        buffer.append( Messages.getString("Formula13") );

        while( iterator.hasNext() )
        {
          if ( !first )
            buffer.append( ", " );

          first = false;
          buffer.append(iterator.next().getNumber());
        }

        buffer.append( ".  " );
      }

      if ( this.eclipsedFormulae.size() > 0 )
      {
        Iterator<Formula> iterator = eclipsedFormulae.iterator();
        boolean first = true;

        buffer.append( Messages.getString("Formula16") );
        while( iterator.hasNext() )
        {
          if ( !first )
            buffer.append( ", " );
          first = false;
          buffer.append(iterator.next().getNumber());
        }
        buffer.append('.');
      }

      // Acknowledged cycles are reported here, while unacknowledged ones appear in the warning
      // text instead.
      if ( isInvolvedInCycles && cyclesAcknowledged )
      {
        if ( buffer.length() > 0 )
          buffer.append( "\n" );

        buffer.append( Messages.getString("Formula19") );
      }

      this.eclipseString = buffer.toString();
    }

		return this.eclipseString;
	}

	/**
	 * The order matters: the formula leaves the matrix's reparse list, is deactivated so the
	 * left-hand range can hand over its cell values, has its error snapshotted and is cleared, and
	 * is then parsed and activated again. After a successful activation the text is regenerated
	 * into its canonical form; otherwise the raw input is kept so the user's text with its error
	 * survives.
	 */
	protected XSparseObjectArray<Value> _setStringRepresentation( String inString, boolean captureValues, XSparseObjectArray<Value> values )
	{
    table.removeReparsable( this );
    this.deactivate( values );

    // Snapshot taken before clear, because clear resets errorMessage and errorPosition.
    beforeParseErrorMessage = errorMessage;
    beforeParseErrorPosition = errorPosition;

    this.clear();
    // Null or empty text is not parsed, so the left-hand range stays null and activate leaves the
    // formula inactive.
    if ( inString != null && inString.length() > 0 )
    {
      FormulaParser.parse( this, inString );
    }
    values = this.activate( captureValues );

    primedUserString = null;
    if ( active )
    {
      userString = null;
      getStringRepresentation();
    }
    else
    {
      userString = inString;
    }

    return values;
	}

  public AbstractLHSRange getLHSRange()
  {
    return leftHandSideRange;
  }

  public FormulaLHSRange getFormulaLHSRange()
  {
    return leftHandSideRange;
  }

  /**
   * The flag list is allocated at the matrix arity and filled with FALSE on first use, so any axis
   * index below the arity can be set.
   */
  protected void setIsSummaryAlong( int inAxis )
  {
    if ( this.summaryCategories == null )
    {
      summaryCategories = new ArrayList<Boolean>(getMatrix().getArity());

      int ct = table.getArity();
      while(ct-->0)
      {
        summaryCategories.add( Boolean.FALSE );
      }
    }

    summaryCategories.set( inAxis, Boolean.TRUE ) ;
  }

  public boolean isSummary()
  {
    //  after activation, summaryCategories will be null unless there is a summarized axis.  before activation,
    //  summaryCategories will be null.
    if ( summaryCategories != null &&
         CollectionUtilities.fold( summaryCategories, new Fold.SimpleOr() ).booleanValue() )
      return true;

    return false;
  }

  /**
   * Returns false for every axis while no summary flag list exists.
   */
  public boolean isSummaryAlong( int inAxis )
  {
    if ( summaryCategories == null )
      return false;

    return summaryCategories.get( inAxis).booleanValue();
  }

  /**
   * Throws if already active. It registers the model and matrix listeners, activates the in-range
   * and skips, pre-activates both sides, activates the left-hand range (capturing cell values when
   * asked), the using clause and the right-hand side, computes the axis order, marks the formula
   * active, registers eclipses and dirties every left-hand cell. Any failure deactivates again and
   * records the error, which also puts the formula on the matrix's reparse list.
   */
  XSparseObjectArray<Value> activate( boolean captureValues )
	{
    XSparseObjectArray<Value> values = null;

    if ( active ) {
		  throw new RuntimeException(Messages.getString("Formula20"));
    }

    try {
      summaryCategories = null;

      if ( table.getModel() != null )
		    table.getModel().addListener( modelListener );
      table.addListener( matrixListener );

      if ( inRange != null )
        inRange.activate();

      if ( skipRanges != null )
      {
        Iterator<RangeNonEval> iterator = skipRanges.iterator();
        while( iterator.hasNext() )
        {
            iterator.next().activate();
        }
      }

      if ( leftHandSideRange != null ) {
        leftHandSideRange.preActivate();
        // Pre-activation returns the term to use, so the right-hand side is replaced by whatever
        // it returns.
        rightHandSide = rightHandSide.preActivate( this, FunctionParameterType.cValue, false );
        values = leftHandSideRange.activate( captureValues );
        if ( usingClause != null )
        {
          usingClause.activate( this );
        }
        rightHandSide.activate();

        // Run before the cells are dirtied, so the axis order exists when calculation next visits
        // them.
        calculateOrder();

        active = true;
        registerEclipses();
        // Marks every left-hand cell for recalculation so new results replace whatever the cells
        // held.
        leftHandSideRange.dirtyAll();
      }
      else {
        active = false;
      }

      // The calculation-order component is attached only to active formulae; deactivate removes it
      // in either case.
      if ( active )
        addComponent( table, calculationOrderComponent );
    }
    catch ( TermException exc ) {
      // Term errors keep their own message; any other throwable is reported with its class name
      // and message and logged with its stack trace.
      deactivate( values );
      setError( exc.getMessage() );
    }
    catch ( Throwable exc ) {
      deactivate( values );
      setError( Printf.format( Messages.getString("Formula21"), new Object[] { exc.getClass().getName(), exc.getMessage() } ) );
      Logger.getLogger( "com.sytalin.engine.internal.Formula" ).log( Level.cWarning, exc.getMessage(), exc );
    }

    return values;
	}

  /**
   * Requires a parsed left-hand range; it returns the extent of that range along each axis.
   */
  public XCoordinate size()
  {
    return leftHandSideRange.getXRange().getSize();
  }

	/**
	 * Walks the matrix's formula list in order: an active overlapping formula seen before this one
	 * is eclipsed by it, and one seen after eclipses it, and both sides record the relation.
	 * Inactive formulae and this formula itself are passed over.
	 */
	protected void registerEclipses()
	{
		boolean seenSelf = false;
    List<Formula> formulae = getMatrix()._getFormulae();
    final int end = formulae.size();

    for ( int ct = 0; ct < end; ++ct )
		{
			Formula other = formulae.get(ct);
			if ( other == this )
			{
				seenSelf = true;
			}
			else if ( other.isActive() && other.overlaps( this ) )
			{
				if ( ! seenSelf )
				{
					other.addToEclipsingFormulae( this );
					addToEclipsedFormulae( other );
				}
				else
				{
					other.addToEclipsedFormulae( this );
					addToEclipsingFormulae( other );
				}
			}
		}
	}

	/**
	 * Each partner first drops this formula from its opposite list, which can trigger its own
	 * eclipseChanged, and then this formula's lists are emptied.
	 */
	protected void deregisterEclipses()
	{
		if ( eclipsedFormulae.size() > 0 )
		{
			for(Formula formula : eclipsedFormulae)
			{
        formula.removeFromEclipsingFormulae( this );
			}
			eclipsedFormulae.clear();
		}
		if ( eclipsingFormulae.size() > 0 )
		{
			for(Formula formula : eclipsingFormulae)
			{
        formula.removeFromEclipsedFormulae( this );
			}
			eclipsingFormulae.clear();
		}
	}

	/**
	 * Two formulae overlap only if some part of the intersection of their left-hand ranges
	 * survives both formulae's skips; for example an intersection wholly inside one formula's skip
	 * range gives false.
	 */
	public boolean overlaps( Formula other )
	{
		if ( other.getLHSRange() != null && this.leftHandSideRange != null )
    {
			final XRange intersection = this.leftHandSideRange.getXRange().intersectionRange(other.getLHSRange().getXRange());

      if (intersection!=null)
      {
        List<XRange> ranges = Collections.singletonList(intersection);
        ranges = this.subtractSkips(ranges);
        ranges = other.subtractSkips(ranges);

        if ( ranges.size() > 0 )
          return true;
        return false;
      }
    }

		return false;
	}

  /**
   * Each skip in turn is subtracted from every current piece, and XRange.subtract returns a list
   * of remaining pieces, so the result can hold more pieces than the input; with no skips the
   * input list is returned as given.
   */
  public List<XRange> subtractSkips( List <XRange> inXRanges )
  {
    if ( skipRanges != null && skipRanges.size() > 0 )
    {
      final int end = skipRanges.size();
      for ( int ct = 0; ct < end; ++ct )
      {
        XRange skipRange = skipRanges.get(ct).getXRange();

        List<XRange> newRanges = CollectionUtilities.createArrayList();

        final int end2 = inXRanges.size();
        for ( int ct2 = 0; ct2 < end2; ++ct2 )
        {
          XRange range = inXRanges.get(ct2);
          newRanges.addAll(range.subtract( skipRange ));
        }

        inXRanges = newRanges;
      }

      return inXRanges;
    }

    return inXRanges;
  }

	protected void deactivate()
	{
    deactivate( null );
	}

  /**
   * Posted as a change; the null mismatch makes the next getSizeMismatch recompute and the null
   * warning makes the text rebuild.
   */
  protected void resetSizeMismatch()
  {
    new NotifyChange()
    {
      public void change()
      {
        sizeMismatch = null;
        sizeMismatches = null;
        warningString = null;
      }
    }.post();
  }

  void deactivate( XSparseObjectArray<Value> values )
  {
    this.deactivate( values, false );
  }

  /**
   * Undoes activation: listeners and the order component are removed and eclipses deregistered;
   * when a left-hand range exists the right-hand side and using clause are deactivated before the
   * left-hand range, which receives the value holder and shutdown flag. The skips and in-range
   * follow, and the range caches are reset directly rather than through a posted change.
   */
  void deactivate( XSparseObjectArray<Value> values, boolean forShutdown )
	{
		table.removeListener( matrixListener );
    if ( table.getModel() != null )
    {
      table.getModel().removeListener( modelListener );
    }
    removeComponent( table, calculationOrderComponent );

		deregisterEclipses();

		if ( leftHandSideRange != null )
		{
      if ( rightHandSide != null )
      {
        rightHandSide.deactivate( this );
      }
      if ( usingClause != null )
      {
        usingClause.deactivate();
      }

      active = false;

      if (leftHandSideRange != null)
      {
        leftHandSideRange.deactivate( values, forShutdown );
      }
		}

    if ( skipRanges != null )
    {
      Iterator<RangeNonEval> iterator = skipRanges.iterator();
      while( iterator.hasNext() )
      {
          iterator.next().deactivate();
      }
    }

    if ( inRange != null )
    {
      inRange.deactivate();
    }

    active = false;
    summaryCategories = null;

    this._resetRangeCaches();
	}

	/**
	 * A primed text takes priority; otherwise a null cache is rebuilt from the regenerators and
	 * stored.
	 */
	public String getStringRepresentation()
	{
    if ( primedUserString != null )
      return primedUserString;

    if (userString == null)
    {
      userString = this.regenerateString();
    }
		return userString;
	}

  public void registerFormulaRegenerator( FormulaRegenerator inRegenerator )
  {
    if ( this.formulaRegenerators == null )
      this.formulaRegenerators = new ArrayList<FormulaRegenerator>();

    this.formulaRegenerators.add( inRegenerator );
  }

  /**
   * A formula in error yields the fixed text "//ERROR"; otherwise the text is the regenerators'
   * pieces in registration order followed by the stored tail.
   */
  public String regenerateString()
  {
    StringBuffer buffer = new StringBuffer();

    if (hasError())
    {
      return "//ERROR";
    }

    if ( this.formulaRegenerators != null  )
    {
      final int end = formulaRegenerators.size();
      for( int ct = 0; ct < end; ++ct )
      {
        this.formulaRegenerators.get(ct).appendUserFormula( buffer );
      }
    }

    if ( endOfUserFormulaString != null )
    {
      buffer.append( endOfUserFormulaString );
    }  

    return buffer.toString();
  }

  /**
   * The stored text is passed through separator translation before it becomes the formula text.
   */
  public void readFromFileDictionary(FileDictionary hash)
  {
    userString = QInternalFormula.Util.translateSeparatorsInFormula(hash.getString("formula"));
  }

  public void writeToFileDictionary(FileDictionary formulaDict )
  {
    formulaDict.put( "formula", this.getStringRepresentation() );
  }

  public String toString()
  {
    return getStringRepresentation();
  }

	/**
	 * Posts a change whose redo deactivates and whose undo parses the text again without capturing
	 * values, inside an eclipse notification batch.
	 */
	public void willReparse()
	{
    FormulaEclipseNotifier.beginBatchNotification();
    new Change()
    {
      public void undo() {
        _reparse( false, null );
      }

      public void redo() {
        deactivate();
      }
    }.post();
    FormulaEclipseNotifier.finishBatchNotification();
	}

  /**
   * Reparses the current text as an undoable step with calculation paused; redo captures cell
   * values into the change and undo deactivates with them. The matrix is notified only when the
   * error message differs from the one before the reparse.
   */
  public void reparse()
  {
    if ( getModel() != null )
    {
      getModel().stopCalculation();
    }

    final String msg = this.getErrorMessage();

    FormulaEclipseNotifier.beginBatchNotification();
    new StubChange()
    {
      XSparseObjectArray<Value> values;

      public void redo() {
        values = _reparse( true, values );
      }

      public void undo() {
        deactivate( values );
      }
    }.post();
    FormulaEclipseNotifier.finishBatchNotification();

    if ( !ObjectUtilities.equals( msg, this.getErrorMessage() ) )
    {
      this.notifyChanged(true);
    }

    if ( getModel() != null )
    {
      getModel().startCalculation();
    }
  }

	/**
	 * Like reparse but posts no value capture, no calculation pause and no notification, and undo
	 * simply deactivates.
	 */
	public void firstParse()
	{
    FormulaEclipseNotifier.beginBatchNotification();
    new StubChange()
    {
      public void redo() {
        _reparse( false, null );
      }

      public void undo() {
        deactivate();
      }
    }.post();
    FormulaEclipseNotifier.finishBatchNotification();
	}

  /**
   * Does nothing and returns null when the matrix has no model; otherwise the current text,
   * possibly regenerated, is set again.
   */
  private XSparseObjectArray<Value> _reparse( boolean captureValues, XSparseObjectArray<Value> values )
  {
    if ( getModel() != null )
    {
      String formula = getStringRepresentation();
      return this._setStringRepresentation( formula, captureValues, values );
    }
    return null;
  }

	public boolean hasError()
	{
		if ( errorMessage != null )
      return true;

		return false;
	}

	/**
	 * Resets every parse result, error and cache, and sets the link counter back to 0 so
	 * getNextLinkIndex restarts. userString is left alone, so the text survives for a later
	 * reparse.
	 */
	public void clear()
	{
    super.clear();

    if ( rightHandSideRanges != null )
    {
      rightHandSideRanges.clear();
    }

    inRange = null;
    leftHandSideRange = null;
    rightHandSide = null;
    usingClause = null;
    skipRanges = null;
    endOfUserFormulaString = null;
    errorMessage = null;
    errorPosition = -1;
    eclipseString = null;
    warningString = null;
    sizeMismatch = null;
    sizeMismatches = null;
    summaryCategories = null;

    if ( formulaRegenerators != null )
    {
      formulaRegenerators.clear();
    }

    willBeInvolvedInCycles = false;

    linkIndex = 0;
	}

	public void setError( String inErrorMessage )
  {
    this.setError( inErrorMessage, -1, false );
  }

  public void setErrorAndNotify( String inErrorMessage )
  {
    this.setError( inErrorMessage, -1, true );
  }

	public void setError( String inErrorMessage, int position )
  {
    this.setError( inErrorMessage, position, false );
  }

  /**
   * validator is true when the message or position differs from the pre-parse snapshot; for
   * example a reparse that hits the same error at the same position sends no notification. The
   * formula is cleared before the error is stored, so a formula in error holds no parsed parts,
   * and it is added to the matrix's reparse list.
   */
  private void setError( String inErrorMessage, int position, boolean doNotification )
  {
    boolean validator = !ObjectUtilities.equals( beforeParseErrorMessage, inErrorMessage ) ||
            position != beforeParseErrorPosition;
    this.clear();

    errorMessage = inErrorMessage;
    errorPosition = position;
    beforeParseErrorMessage = null;
    beforeParseErrorPosition = -1;

    table.addReparsable( this );

    if ( validator && doNotification )
      this.notifyChanged(true);
  }

  public int getErrorPosition()
  {
    return errorPosition;
  }

  public String getErrorMessage()
  {
    return errorMessage;
  }

  /**
   * The argument must be a RangeNonEval, or the cast throws ClassCastException.
   */
  public void setInRange( QFormulaConstraintRange inInRange )
  {
    this.inRange = (RangeNonEval)inInRange;
  }

  public void setLeftHandSideRange( FormulaLHSRange inLeftHandSideRange )
  {
    leftHandSideRange = inLeftHandSideRange;
  }

  public void setRightHandSide( Term inRightHandSide )
  {
    rightHandSide = inRightHandSide;
  }

  public void addRightHandSideRange( FormulaRHSRange inRange )
  {
    if ( rightHandSideRanges == null )
      rightHandSideRanges = new ArrayList<FormulaRHSRange>();

    rightHandSideRanges.add( inRange );
  }

  protected void removeRightHandSideRange( FormulaRHSRange inRange )
  {
    if ( rightHandSideRanges != null )
      rightHandSideRanges.remove( inRange );
  }

  public void setUsingClause( UsingClause inUsingClause )
  {
    usingClause = inUsingClause;
  }

  public UsingClause getUsingClause()
  {
    return usingClause;
  }

  /**
   * Skip ranges must likewise be RangeNonEval instances; the list is created on first use.
   */
  public void addSkipRange( QFormulaConstraintRange inRange )
  {
    if ( skipRanges == null  )
    {
      skipRanges = new ArrayList<RangeNonEval>();
    }

    skipRanges.add( (RangeNonEval)inRange );
  }

  public void setRHSTail( String value )
  {
    endOfUserFormulaString = value;
  }

	/**
	 * Sets only the pending flag; the committed flag changes when the calculation run ends.
	 */
	public void cycleDetected()
	{
    willBeInvolvedInCycles = true;
	}

	/**
	 * Added to the matrix in activate and removed in deactivate.
	 */
	protected IListener matrixListener = new MatrixListener();

  /**
   * After structural changes to the matrix (categories, groups, items, nodes and formulae) the
   * cached calculated and skip ranges are posted for reset; the "will" callbacks and descriptor
   * callbacks do nothing.
   */
  protected class MatrixListener extends QMatrix.StructureListenerAdapter implements QMatrix.LogicListener
  {
    public void categoryWillAdd(QMatrix sender, QCategory category, int pos)
    {
    }

    public void categoryDidAdd(QMatrix sender, QCategory category, int pos)
    {
      Formula.this.resetRangeCaches();
    }

    public void categoryWillRemove(QMatrix sender, QCategory category, int index)
    {
    }

    public void categoryDidRemove(QMatrix sender, QCategory category, int index)
    {
      Formula.this.resetRangeCaches();
    }

    public void categoryItemNumberFormatDidChange(QMatrix sender, QCategory category)
    {
      Formula.this.resetRangeCaches();
    }

    public void groupWillAdd(QMatrix matrix, QParentNode parent,
        QGroup group)
    {
    }

    public void groupDidAdd(QMatrix sender, QGroup group)
    {
      Formula.this.resetRangeCaches();
    }

    public void groupWillRemove(QMatrix sender, QGroup group)
    {
    }

    public void groupDidRemove(QMatrix sender, QParentNode group)
    {
      Formula.this.resetRangeCaches();
    }

    public void itemsWillAdd(QMatrix sender, QCategory category, int baseIndex, int length)
    {
    }

    public void itemsDidAdd(QMatrix sender, QCategory category, int baseIndex, int length)
    {
      Formula.this.resetRangeCaches();
    }

    public void itemsWillRemove(QMatrix sender, QCategory category, int baseIndex, int length)
    {
    }

    public void itemsDidRemove(QMatrix sender, QCategory category, int baseIndex, int length)
    {
      Formula.this.resetRangeCaches();
    }

    public void itemsWillMove(QMatrix sender, QCategory category, int from, int to, int length)
    {
    }

    public void itemsDidMove(QMatrix sender, QCategory category, int from, int to, int length)
    {
      Formula.this.resetRangeCaches();
    }

    public void itemDescriptorValueChanged(QMatrix sender, QItem item, String oldValue)
    {
    }

    public void itemDescriptorWillRemove(QMatrix sender, QCategory category, String oldDescriptor)
    {
    }

    public void itemDescriptorRenamed(QMatrix sender, QCategory category, String oldDescriptor, String newDescriptor)
    {
    }

    public void itemDescriptorAdded(QMatrix sender, QCategory category, String newDescriptor)
    {
    }

    public void nodesWillAdd(QMatrix sender, QParentNode parent, QNode[] nodes, int pos)
    {
    }

    public void nodesDidAdd(QMatrix sender, QParentNode parent, QNode[] nodes, int pos)
    {
      Formula.this.resetRangeCaches();
    }

    public void nodesWillRemove(QMatrix sender, QParentNode parent, QNode[] nodes, int pos)
    {
    }

    public void nodesDidRemove(QMatrix sender, QParentNode parent, QNode[] nodes, int pos)
    {
      Formula.this.resetRangeCaches();
    }

    public void nodesWillMove(QMatrix matrix, QParentNode fromParent, int fromIndex, QParentNode toParent, int toIndex, int length)
    {
    }

    public void nodesDidMove(QMatrix matrix, QParentNode fromParent, int fromIndex, QParentNode toParent, int toIndex, int length)
    {
      Formula.this.resetRangeCaches();
    }

    public void nodeDidRename(QMatrix sender, QNode node)
    {
      Formula.this.resetRangeCaches();
      // The warning text names categories, so a rename must also drop the cached warning.
      new NotifyChange()
      {
        protected void change()
        {
          warningString = null;
        }
      }.post();
    }

    public <V> void nodePropertyDidChange(QMatrix sender, QNode node, XProperty<? super QNode,V> property, V oldValue, V newValue)
    {
    }

    public void formulaWillRemove(QMatrix sender, QFormula formula) {

    }

    public void formulaDidRemove(QMatrix sender, QFormula formula) {
      Formula.this.resetRangeCaches();
    }

    public void formulaStringChanged(QMatrix sender, QFormula formula, String oldValue,
        String newValue) {
    }

    public void formulaWillMove(QMatrix sender, int fromIndex, int toIndex) {

    }

    public void formulaDidMove(QMatrix sender, int fromIndex, int toIndex) {
      Formula.this.resetRangeCaches();
    }

    public void formulaDidChange(QMatrix sender, QFormula formula) {
      Formula.this.resetRangeCaches();
    }

    public void formulaDidAdd(QMatrix sender, QFormula formula) {
      Formula.this.resetRangeCaches();
    }
  }

	/**
	 * Added to the model in activate and removed in deactivate.
	 */
	protected IListener modelListener = new ModelListener();

  protected class ModelListener extends QInternalModel.ListenerAdapter implements QModel.CalculationThreadListener
  {
    public void calculationThreadException( QModel sender, Throwable inThrowable )
    {
    }

    public void calculationIterationWillBegin( QModel sender )
    {
    }

    public void calculationIterationDidComplete( QModel sender )
    {
    }

    /**
     * A formula known to be in cycles dirties its whole left-hand range at the start of each run.
     */
    public void calculationRunWillStart( QModel sender )
    {
      if ( Formula.this.isInvolvedInCycles )
      {
        Formula.this.recalculate();
      }
    }

    /**
     * The pending cycle flag is committed here; only a change clears both cached texts and
     * notifies the matrix without clearing its caches. An acknowledgement is dropped once the
     * formula leaves its cycles, so a later cycle warns again, and the right-hand side is told the
     * run is over.
     */
    public void calculationRunEnded( QModel sender )
    {
      if ( Formula.this.willBeInvolvedInCycles != Formula.this.isInvolvedInCycles )
      {
        Formula.this.isInvolvedInCycles = Formula.this.willBeInvolvedInCycles;
        Formula.this.eclipseString = null;
        Formula.this.warningString = null;
        Formula.this.notifyChanged(false);
      }

      if ( !Formula.this.isInvolvedInCycles )
      {
        Formula.this.cyclesAcknowledged = false;
      }

      if ( Formula.this.rightHandSide != null )
      {
        Formula.this.rightHandSide.calculationRunDidEnd();
      }
    }

    /**
     * An interrupted run resets the pending flag to the committed state, so partial results never
     * change the cycle state.
     */
    public void calculationRunInterrupted( QModel sender )
    {
      Formula.this.willBeInvolvedInCycles = Formula.this.isInvolvedInCycles;
    }

    /**
     * The pending flag starts false on every run; cycleDetected sets it during the run.
     */
    public void calculationRunStarting( QModel sender )
    {
      Formula.this.willBeInvolvedInCycles = false;
    }

    public void calculationSkipEmptiesDidChange( QInternalModel sender )
    {
    }
  }

	/**
	 * When a category is added or removed the arity changes, so the size mismatch is reset and the
	 * axis order recomputed; such changes report invalidation only when a summary flag list
	 * exists.
	 */
	protected ExpressionComponent calculationOrderComponent = new ExpressionComponent()
  {
    @Override
    public void categoryDidAdd( Matrix sender, Category category, int pos )
    {
      Formula.this.resetSizeMismatch();
      Formula.this.calculateOrder();
    }

    @Override
    public void categoryDidRemove( Matrix sender, Category category, int index )
    {
      Formula.this.resetSizeMismatch();
      Formula.this.calculateOrder();
    }

    @Override
    public boolean categoryAdditionWillInvalidate( Matrix sender, Category category, int pos )
    {
      if ( Formula.this.summaryCategories != null )
        return true;
      return false;
    }

    @Override
    public boolean categoryRemovalWillInvalidate( Matrix sender, Category category, int index )
    {
      if ( Formula.this.summaryCategories != null )
        return true;
      return false;
    }

    public void matrixWillRemove( Matrix sender )
    {
    }

    public void matrixDidRemove( Matrix sender )
    {
    }

    public boolean matrixRemovalWillInvalidate( Matrix sender )
    {
      return false;
    }

    public void categoryWillAdd( Matrix sender, Category category, int pos )
    {
    }

    public void categoryWillRemove( Matrix sender, Category category, int index )
    {
    }

    public void groupDidAdd( Matrix sender, Group group )
    {
    }

    public void groupWillRemove( Matrix sender, Group group )
    {
    }

    public void groupDidRemove( Matrix sender, Category category )
    {
    }

    public boolean groupRemovalWillInvalidate( Matrix sender, Group group )
    {
      return false;
    }

    public void itemsWillAdd( Matrix sender, Category category, int baseIndex, int length )
    {
    }

    public void itemsDidAdd( Matrix sender, Category category, int baseIndex, int length )
    {
    }

    public void itemsWillRemove( Matrix sender, Category category, int baseIndex, int length )
    {
    }

    public void itemsDidRemove( Matrix sender, Category category, int baseIndex, int length )
    {
    }

    public boolean itemAdditionWillInvalidate( Matrix sender, Category category, int pos, int length )
    {
      return false;
    }

    public boolean itemRemovalWillInvalidate( Matrix sender, Category category, int pos, int length )
    {
      return false;
    }

    public void itemsWillMove( Matrix sender, int axis, int from, int to, int length )
    {
    }

    public void itemsDidMove( Matrix sender, int axis, int from, int to, int length )
    {
    }

    public boolean itemMoveWillInvalidate( Matrix sender, int axis, int from, int to, int length )
    {
      return false;
    }

    public void scheduleRecalcForCategoryAddition( Matrix matrix, Category category, int axis )
    {
    }

    public void scheduleRecalcForCategoryRemoval( Matrix matrix, Category category, int axis )
    {
    }

    public void scheduleRecalcForItemAddition( Matrix matrix, Category category, int index, int length )
    {
    }

    public void scheduleRecalcForItemRemoval( Matrix matrix, Category category, int index, int length )
    {
    }

    public void scheduleRecalcForItemMove( Matrix sender, int axis, int from, int to, int length )
    {
    }
  };

  /**
   * Resets the size mismatch after the items changed and notifies the matrix with cache clearing.
   */
  public void itemsDidChange( Category category )
  {
    //  the SizeMismatch state has to be reevaluated after the items changed.
    this.resetSizeMismatch();
    this.notifyChanged(true);
  }

  /**
   * Requires a parsed left-hand range; a coordinate is skipped when it lies outside that range or
   * inside any skip range. Eclipses by other formulae are not considered here.
   */
  public boolean shouldSkip( XCoordinate inXCoordinate )
	{
		if ( !leftHandSideRange.getXRange().contains( inXCoordinate ))
		{
			return true;
		}

    if ( skipRanges != null )
    {
      final int end = skipRanges.size();
      for ( int ct = 0; ct < end; ++ct )
      {
        RangeNonEval current = skipRanges.get(ct);
        if ( current.getXRange().contains( inXCoordinate ))
          return true;
      }
    }

		return false;
	}

	public void visitForLocation( IFormulaVisitor inVisitor, XCoordinate inXCoordinate )
	{
    visitForLocation( inVisitor, inXCoordinate, false );
  }

  /**
   * Only coordinates this formula calculates are passed to the right-hand side's slice visit.
   */
  public void visitForLocation( IFormulaVisitor inVisitor, XCoordinate inXCoordinate, boolean traverseForBranch )
	{
		if ( this.calculates(inXCoordinate) )
		{
			rightHandSide.visitSlice( inVisitor, inXCoordinate, traverseForBranch );
		}
	}

  public boolean isActive()
  {
    if ( this.active && leftHandSideRange != null )
      return true;

    return false;
  }

	/**
	 * Null coordinates and inactive or unparsed formulae calculate nothing; otherwise the
	 * coordinate must pass shouldSkip.
	 */
	public boolean calculates( XCoordinate inXCoordinate )
	{
    if ( inXCoordinate == null )
      return false;

		if ( active && leftHandSideRange != null && !this.shouldSkip( inXCoordinate ))
			return true;

		return false;
	}

  public Term getRightHandSide()
  {
    return rightHandSide;
  }

  /**
   * Collects, as matrix ranges, every range the right-hand side visits for this location.
   */
  public void gatherPredecessors( XCoordinate location, List<MatrixRange> list )
  {
    this.rightHandSide.visitSlice( new PredecessorGatherer( list ), location, false );
  }

	/**
	 * Wraps the flat cell offset in a Cell on this matrix and calculates it with the checks below.
	 */
	public boolean calculate( int offset, XCoordinate inXCoordinate )
	{
    Cell cell = new Cell( table, offset );
    return this.calculate( cell, inXCoordinate );
	}

  /**
   * Checks activity and skips before calculating; calculateUnchecked trusts the caller to have
   * done both.
   */
  public boolean calculate( Cell cell, XCoordinate inXCoordinate )
  {
    if (!active)
      return false;

    if ( shouldSkip(inXCoordinate) )
      return false;

    return this.calculateUnchecked( cell, inXCoordinate );
  }

	public boolean calculateUnchecked( int offset, XCoordinate inXCoordinate )
	{
    Cell cell = new Cell( table, offset );
    return this.calculateUnchecked( cell, inXCoordinate );
	}

	/**
	 * Synchronized on the formula, so only one cell per formula is evaluated at a time. The first
	 * value of the right-hand side's result is taken, its properties copied to the cell,
	 * infinities and NaN turned into an error value and near-zero numbers into zero; the cell is
	 * written only when something differs, and the matrix hears about the cell only when the value
	 * or the interceptor reports a change.
	 */
	public synchronized boolean calculateUnchecked( Cell cell, XCoordinate inXCoordinate )
	{
    this.currentCell.set(inXCoordinate);
    try
    {
      boolean changed = false;
      ValueList result = null;
      Value value;

      // A null or empty result list becomes the empty value.
      result = rightHandSide.evaluateSlice(inXCoordinate);
      if ( result != null &&
          result.size() > 0 ) {

        value = result.getFirstValue();
      } else {
        value = ValueFactory.cEmptyValue;
      }
      //  copy any properties carried by the value onto the cell.
      if ( !(value instanceof Cell) && value.getProperties() != null )
      {
        // Copying properties counts as a change even when the value itself is equal.
        IHasProperties properties = value.getProperties();
        table.copyAllPropertiesFrom( cell, properties );
        changed = true;
      }

      //  disallow infinite and NaN values; snap values close to zero to zero.
      if ( value.isNumber() )
      {
        final double number = value.getNumberValue();

        if ( Double.isInfinite( number ) || Double.isNaN( number ) )
          value = ValueFactory.instance().createErrorValue("#NUM!", false, false);
        else if ( DoubleMath.approximatelyEqual(number, 0.0) )
          value = ValueFactory.cZero;
      }

      // When user flags are in use, the result list's two flags are folded into a new value so
      // they are compared and stored with it.
      if (Value.cUserFlagsInUse && result != null)
        value = ValueFactory.instance().createValue(value, result.getFlag1(), result.getFlag2());

      changed = changed || !cell.isEqualTo(value, false) ||
              (Value.cUserFlagsInUse && cell.getFlags() != value.getFlags());

      if ( changed )
        cell.internalSetValue( value );

      
      // The interceptor is a static hook on Model; its report is OR-ed in, so it can force a
      // change notification but cannot cancel one.
      IFormulaCalculationInterceptor interceptor = Model.sInterceptor;

      if ( interceptor != null )
        changed = interceptor.cellDidCalculate( cell ) || changed;

      if ( changed )
        table.calculatedCellChanged(inXCoordinate, cell);

      return changed;
    }
    finally
    {
      // Cleared in finally so an exception does not leave a stale coordinate on the thread.
      this.currentCell.remove();
    }
	}

  public XCoordinate getCurrentlyCalculatingCell()
  {
    return this.currentCell.get();
  }

  public void unparse()
  {
    this.unparse(false);
  }

  /**
   * Outside shutdown the unparse is posted as an undoable change whose undo reparses; at shutdown
   * it runs directly with no change posted.
   */
  public void unparse(boolean forShutdown)
  {
    if (!forShutdown)
    {
      FormulaEclipseNotifier.beginBatchNotification();
      new StubChange()
      {
        public void redo() {
          _unparse( false );
        }

        public void undo() {
          _reparse( false, null );
        }
      }.post();
      FormulaEclipseNotifier.finishBatchNotification();
    }
    else
    {
      _unparse(forShutdown);
    }
  }

  /**
   * The text is read first so that, while the regenerators still exist, it is cached in
   * userString, which clear does not touch, and the formula can be reparsed later from it.
   */
  private void _unparse(boolean forShutdown)
  {
    this.getStringRepresentation();
    deactivate( null, forShutdown);
    this.clear();
  }

	/**
	 * When the left-hand range says changes in this category matter, eclipses are rebuilt in both
	 * directions and the cached eclipse text is dropped.
	 */
	public void updateEclipsesForItemRange( Category category, int index, int length )
	{
		if ( leftHandSideRange != null )
		{
			if ( leftHandSideRange.shouldCheckEclipsesForItemChange( category ) )
			{
				deregisterEclipses();
				registerEclipses();
        eclipseChanged();
			}
		}
	}

  /**
   * Formula numbers appear in eclipse texts, so after the list indexes change the texts of this
   * formula and of the formulae it eclipses are invalidated.
   */
  public void indexesChanged()
  {
    for(Formula formula : eclipsedFormulae)
    {
      formula.eclipseChanged();
    }
    eclipseChanged();
  }

	/**
	 * Pauses calculation, marks every left-hand cell dirty and restarts it; without a parsed
	 * left-hand range or a model nothing happens.
	 */
	public void recalculate()
	{
    if ( this.leftHandSideRange != null && this.getModel() != null)
    {
      this.getModel().stopCalculation();
      leftHandSideRange.dirtyAll();
      this.getModel().startCalculation();
    }
	}

	public boolean hasSkips()
	{
		if ( skipRanges != null && skipRanges.size() > 0 )
		{
      return true;
		}

		return false;
	}

  /**
   * The right-hand side scores each axis, and the axes are then sorted by descending score, with
   * ties going to the axis whose category has more items. For example, starting from the identity
   * map, scores [0, 2, 2] and item counts [5, 10, 3] order the axes 1, 2, 0.
   */
  protected void calculateOrder()
  {
    if ( this.rightHandSide != null )
    {
      final XCoordinate.Mutable dimensionPriority = XCoordinate.cFactory.createMutable(getMatrix().getArity());

      dimensionPriority.setAllDimensions(0);

      this.dimensionOrder = XIndexMap.cFactory.create( getMatrix().getArity() );
      this.dimensionOrder.setIdentity();
      this.rightHandSide.prioritizeInterests( dimensionPriority );
      this.dimensionOrder.sort( new Comparator <Integer> ()
      {
        public int compare( Integer inX, Integer inY )
        {
          // Comparator inputs are passed through the map being sorted before the scores are looked
          // up.
          inX = dimensionOrder.mapTo( inX.intValue() );
          inY = dimensionOrder.mapTo( inY.intValue() );

          int xValue = dimensionPriority.getDimensionValue( inX.intValue() );
          int yValue = dimensionPriority.getDimensionValue( inY.intValue() );

          //  if the priorities are the same, order by the category with more items first
          if ( xValue == yValue )
          {
            xValue = getMatrix().getCategoryAt( inX.intValue() ).getItemCount();
            yValue = getMatrix().getCategoryAt( inY.intValue() ).getItemCount();
          }

          // Returning y minus x makes the higher value sort first.
          return yValue - xValue;
        }
      });
    }
  }

  public XIndexMap getDimensionOrder()
  {
    return this.dimensionOrder;
  }

  /**
   * Auto skips are possible only when the formula overlaps some other formula in either direction.
   */
  public boolean canInsertAutoSkips()
  {
    if ( this.eclipsingFormulae.isEmpty() && this.eclipsedFormulae.isEmpty() )
      return false;
    return true;
  }

  /**
   * Appends to the text a skip for each overlapping formula, as that formula's left-hand range
   * describes the part of this formula's range it covers. A trailing line comment is split off
   * first and reattached afterwards, duplicate skip texts are written once, and the new text is
   * set through the normal undoable path.
   */
  public void insertAutoSkips()
  {
    if ( !this.canInsertAutoSkips() )
      return;

    StringBuffer buffer = new StringBuffer();
    boolean first = true;
    final String rep = this.getStringRepresentation();
    final int end = rep.length();
    // The default cut point is the last character, so without a trailing comment the kept text is
    // the whole text minus trailing whitespace.
    int commentstarts = end - 1;
    for ( int i=0; i<end; )
    {
      //  single quote
      if ( rep.charAt(i) == '\'' )
      {
        do
        {
          i++;
        } while ( rep.charAt(i) != '\'');
        i++;
        continue;
      }

      //  double quote with escaped double quote
      if ( rep.charAt(i) == '\"')
      {
        do
        {
          i++;
          if ( rep.charAt(i) == '\"')
          {
            i++;
            break;
          }
          if ( rep.charAt(i) == '\\')
            i++;
        } while ( true );
        continue;
      }

      // The index moves past the slash here, so the checks below look at the character after it.
      if ( rep.charAt(i++) == '/' )
      {
        if ( i==end )
          break;
        if ( rep.charAt(i) == '*' )
        {
          do
          {
            i++;
            if ( rep.charAt(i) == '*')
            {
              i++;
              if ( rep.charAt(i) == '/')
              {
                i++;
                break;
              }
            }
          } while ( true );
          continue;
        }
        if ( rep.charAt(i) == '/' )
        {
          // This is the character just before the first slash; for example in "A = B // c" it is
          // the space at index 5, the trim below backs up to 'B' at 4, and the increment makes the
          // cut 5, giving "A = B" and " // c".
          int possible = i-2;
          while (i<end)
          {
            final char c = rep.charAt(i++);
            if ( c == '\n' )
              break;
          }
          // Only a line comment that runs to the end of the text counts as trailing; one followed
          // by a newline stays in the kept text.
          if ( i == end )
            commentstarts = possible;
        }
      }
    }
    // The index is tested before each character is read, so an empty or blank text gives an empty
    // meat rather than reading before its start.
    while( commentstarts>=0 && Character.isWhitespace(rep.charAt(commentstarts)) ){
      commentstarts--;
    }
    commentstarts++;
    String meat = rep.substring(0,commentstarts);
    String comment = rep.substring(commentstarts);

    buffer.append(meat);
    // Without existing skips a new skip line is opened; otherwise first is cleared so the first
    // new skip is preceded by a comma after the kept text.
    if (!hasSkips()) {
        buffer.append("\nskip ");
    } else {
      first = false;
    }
    //  build a set of skip ranges that aren't doubled up.
    HashSet<String> done = new HashSet<String>();
    final AbstractLHSRange lhsRange = getLHSRange();
    //  create a single list that contains all of the possible eclipsers.
    ArrayList<Formula> eclipsers = new ArrayList<Formula>(eclipsingFormulae.size() + eclipsedFormulae.size());
    eclipsers.addAll( eclipsingFormulae );
    eclipsers.addAll( eclipsedFormulae  );

    Iterator<Formula> iterator = eclipsers.iterator();
    while ( iterator.hasNext() )
    {
      final Formula formula = iterator.next();
      //  for each eclipser, find the skip that would be needed and add it if not already there.
      if ( formula != this && formula.getLHSRange() != null )
      {
        // An eclipser's range may yield no skip text, in which case nothing is written for it.
        String skip = formula.getFormulaLHSRange().getSkipFor( lhsRange.getXRange() );
        if ( skip != null && !done.contains( skip ) )
        {
          if ( !first )
            buffer.append( "," );
          buffer.append( skip );
          first = false;

          done.add( skip );
        }
      }
    }

    buffer.append(comment);
    this.setStringRepresentation( buffer.toString() );
  }

  public RangeNonEval getInRange()
  {
    return this.inRange;
  }

	/**
	 * Reads a formula from XML character data: the text accumulates across append calls and
	 * getValue builds a formula with no matrix, carrying the text and the cycles attribute.
	 */
	public static class Reader extends XMLDataReader
	{
    StringBuffer buffer = new StringBuffer();
    boolean      cycles;

    public void append( char[] characters, int start, int length ) {
      buffer.append( characters, start, length );
    }

		public XMLDataReader beginChildTag( String inTagName, Hashtable<String,Object> inAttributes ) {
			return null;
		}

		public void endChildTag( String inTagName, XMLDataReader inReader ) {

		}

		public Object getValue() {
			Formula formula = new Formula( null, buffer.toString() );
      formula.isInvolvedInCycles = cycles;
      return formula;
		}

    public void begin(Hashtable<String, Object> inAttributes)
    {
      super.begin( inAttributes );
      // The cycles flag is set only when the attribute is present and exactly the string "true".
      this.cycles = inAttributes != null && "true".equals( inAttributes.get( "cycles" ) );
    }

    public void reset() {
      super.reset();
      buffer.setLength(0);
      this.cycles = false;
    }

    /**
     * Each clone gets its own buffer, so readers cloned from one another do not share text.
     */
    public XMLDataReader clone()
    {
      Reader reader = (Reader)super.clone();
  		reader.buffer = new StringBuffer();
  		return reader;
    }
  }

  /**
   * Writes the escaped formula text, adding a cycles="true" attribute only for formulae in cycles.
   */
  public static class Writer extends XMLValueWriter {
    public Map <String, Object> getAttributes() {
      if ( ((Formula)value).isInvolvedInCycles )
        return Collections.singletonMap( "cycles", "true" );
      return null;
    }

    public void writeContent( XXMLWriter inWriter ) {
      inWriter.writeEscapedString( ((Formula)value).getStringRepresentation() );
    }
  }

  /**
   * The property store is created on first access.
   */
  private XAnonymousPropertyStore getPropertyStore()
  {
    if(propertyStore == null)
    {
      propertyStore = XAnonymousPropertyStore.cFactory.create();
    }

    return propertyStore;
  }
  
  public boolean addListener( IListener listener )
  {
    return notifier.addListener(listener);
  }

  public boolean removeListener( IListener listener )
  {
    return notifier.removeListener(listener);
  }

  public <V> V get(XAnonymousProperty<V> property)
  {
    return property.getValueClass().cast(getPropertyStore().get(property));
  }

  /**
   * The old value is read before storing so listeners receive both values.
   */
  public <V> void set( XAnonymousProperty<V> property, V newValue )
  {
    final V oldValue = get( property );
    getPropertyStore().set( property, newValue );
    notifyPropertyChanged( property, oldValue, newValue );
  }

  /**
   * Property listeners registered on the notifier are told first, then the matrix, if attached,
   * without clearing caches.
   */
  protected <V> void notifyPropertyChanged( XAnonymousProperty<V> property, V oldValue, V newValue )
  {
    for(final IPropertyObject.Mutable.Listener listener : notifier.getListenerArray(IPropertyObject.Mutable.Listener.class))
    {
      listener.propertyDidChange(this, property, oldValue, newValue);
    }

    if(table != null)
    {
      this.notifyChanged(false);
    }
  }

  private static final XMLTag sFormulaTag = new XMLStringTag("formula-string");
  private static final XMLTag sCyclesTag = new XMLBooleanTag("in-cycle", false);
  private static final XMLTag sCyclesAcknowledgedTag = new XMLBooleanTag("cycle-acknowledged", false);
  private static final XMLTag sPropertyStoreTag = XAnonymousPropertyStore.cFactory.createTag("properties");

  public List<XMLTag> getXMLTags()
  {
    final List <XMLTag> list = new ArrayList<XMLTag>(4);
    list.add(sFormulaTag);
    list.add(sCyclesTag);
    list.add(sCyclesAcknowledgedTag);
    list.add(sPropertyStoreTag);
    return list;
  }

  public Object getXMLTagValue(XMLTag inTag)
  {
    if(inTag == sFormulaTag)
    {
      return getStringRepresentation();
    }
    else if(inTag == sCyclesTag)
    {
      return isInvolvedInCycles ? Boolean.TRUE : Boolean.FALSE;
    }
    else if(inTag == sCyclesAcknowledgedTag)
    {
      return cyclesAcknowledged ? Boolean.TRUE : Boolean.FALSE;
    }
    else if(inTag == sPropertyStoreTag)
    {
      return getPropertyStore();
    }
    else
    {
      throw new InvalidTagException(this, inTag);
    }
  }

  /**
   * Formula text is stored raw and, for documents whose tag version is below 2000 or 2100,
   * rewritten by the requote passes, dollar signs first; setting it does not reparse.
   */
  public void setXMLTagValue(XMLTag inTag, Object inValue)
  {
    if (inTag == sFormulaTag)
    {
      this.userString = (String)inValue;

      final int documentVersion = XMLContext.getCurrentContext().getTagVersion();
      if (documentVersion < 2000)
      {
        requoteForDollarSignUsage();
      }
      if (documentVersion < 2100)
      {
        requoteForUsingAsUsage();
      }
    }
    else if ( inTag == sCyclesTag )
    {
      this.isInvolvedInCycles = ((Boolean)inValue).booleanValue();
    }
    else if ( inTag == sCyclesAcknowledgedTag )
    {
      this.cyclesAcknowledged = ((Boolean)inValue).booleanValue();
    }
    else if(inTag == sPropertyStoreTag)
    {
      // A null property store value leaves the current store in place.
      if(inValue != null)
      {
        propertyStore = (XAnonymousPropertyStore)inValue;
      }
    }
    else
    {
      throw new InvalidTagException(this, inTag);
    }
  }

	private static final XMLTag sPropertiesTag = new DeprecatedPropertyStoreTag("properties").deprecate();

	/**
	 * For tag versions below 3000 an element named "properties" is read through the deprecated
	 * store tag, and resolveNameForTag maps that tag back to the current store tag's name.
	 */
	public XMLTag findDeprecatedTag(String inName)
	{
		int version = XMLContext.getCurrentContext().getTagVersion();
		if ( version < 3000 && sPropertiesTag.getName().equals(inName) )
		{
			return sPropertiesTag;
		}
		else
			return null;
	}

	public String resolveNameForTag(XMLTag inDeprecatedTag, Object inReader)
	{
		if ( inDeprecatedTag == sPropertiesTag ) {
			return sPropertyStoreTag.getName();
		}
		else
		{
			return null;
		}
	}

  public boolean isInvolvedInCycles()
  {
    return this.isInvolvedInCycles;
  }

  public boolean isSuppressCycleWarnings()
  {
    return this.cyclesAcknowledged;
  }

  /**
   * Posted as an undoable change; both caches are cleared because acknowledgement moves the cycle
   * note from the warning text to the eclipse text.
   */
  public void suppressCycleWarnings()
  {
    new BooleanValueChange( this.cyclesAcknowledged, true )
    {
      public void set(boolean value)
      {
        Formula.this.cyclesAcknowledged = value;
        Formula.this.eclipseString = null;
        Formula.this.warningString = null;
      }
    }.post();
    this.notifyChanged(false);
  }

  public SubxIterator<XCoordinate> getIterator( boolean inBackwards )
  {
    return new FormulaIterator( this, inBackwards );
  }

	/**
	 * Visitor that records every range visited as a matrix range in the caller's list.
	 */
	private class PredecessorGatherer extends IFormulaVisitor.Adapter
	{
    List<MatrixRange> list;

    PredecessorGatherer( List <MatrixRange> inList )
    {
      list = inList;
    }

		public void visitRange(QMatrix matrix, XRange inXRange)
		{
      list.add( new MatrixRange( matrix, inXRange ) );
		}
	}

  public Environment getEnvironment()
  {
    return getMatrix().getEnvironment();
  }

  /**
   * Scans userString outside quoted sections and, at each standalone "using" or "as" word, wraps
   * the surrounding name phrase in single quotes, copying the text between phrases unchanged. An
   * unmatched quote ends the scan, and the rest is copied as it is.
   */
  private void requoteForUsingAsUsage()
  {
    StringBuffer buffer = null;
    int index = 0;
    int count = userString.length();
    int lastCopied = 0;
    while (index < count)
    {
      char c = userString.charAt( index );
      if ( c == '\'' || c == '\"' )
      {
        //  scan forward to next quote character.
        int match = userString.indexOf( c, index + 1 );
        if ( match < 0 )
          break;
        index = match + 1;
      }
      else if ( seeWord( "using", index ) || seeWord( "as", index ) )
      {
        if (buffer == null)
        {
          buffer = new StringBuffer();
        }
        //  find the bounds of the phrase around the keyword.
        int start = findStartOfPhrase( index );
        int end = findEndOfPhrase( index );

        buffer.append( userString.substring( lastCopied, start ) );
        buffer.append( '\'' );
        buffer.append( userString.substring( start, end ) );
        buffer.append( '\'' );

        // Scanning resumes after the phrase, so the keyword just quoted is not visited again.
        lastCopied = end;
        index = end;
      }
      else
      {
        ++index;
      }
    }

    if ( buffer != null )
    {
      if ( lastCopied < count )
      {
        buffer.append( userString.substring( lastCopied ) );
      }
      userString = buffer.toString();
    }
  }

  /**
   * Whitespace and any character that is not a name character delimits a word.
   */
  private boolean characterIsWordDelimiter( char c )
  {
    if ( Character.isWhitespace( c ) || !NameQuoter.isNameCharacter( c, false ) )
      return true;
    return false;
  }

  /**
   * Case-insensitive match of the word at startAt with a delimiter or text boundary on both sides;
   * a negative startAt makes regionMatches return false. In "Basket", "as" at index 1 is rejected
   * when the preceding letter counts as a name character.
   */
  private boolean seeWord( String inWord, int startAt )
  {
    final int len = inWord.length();

    if ( userString.regionMatches( true, startAt, inWord, 0, len ) &&
         (startAt + len >= userString.length() || characterIsWordDelimiter( userString.charAt(startAt + len ) )) &&
         (startAt == 0 || characterIsWordDelimiter(userString.charAt(startAt - 1) ))
       )
    {
      return true;
    }

    return false;
  }

  /**
   * True when startAt is 0 or less, or when every character before startAt is whitespace; for
   * example "  in X" with startAt 2 gives true.
   */
  private boolean whitespaceUpTo( int startAt )
  {
    do
    {
      if ( startAt-- <= 0 )
        return true;
    } while( Character.isWhitespace(userString.charAt( startAt ) ) );

    return false;
  }

  /**
   * Walks backward over name characters, stopping right after a leading "in" that has only
   * whitespace before it or right after "skip", then steps forward past leading whitespace to the
   * phrase's first character.
   */
  private int findStartOfPhrase( int index )
  {
    int end = userString.length();

    while ( index >= 0 && NameQuoter.isNameCharacter( userString.charAt( index ), true ) &&
            /*  stop after a leading 'in' keyword  */
            !(seeWord("in", index-2) && whitespaceUpTo(index-2)) &&
            /*  stop after a 'skip' keyword  */
            !seeWord("skip", index - 4)
          )
    {
      --index;
    }

    // The loop stops one position before the phrase, or at -1 at the text start, so one step
    // forward is needed.
    ++index;

    while ( index < end - 1 && Character.isWhitespace(userString.charAt( index ) ) )
      ++index;

    return index;
  }

  /**
   * Walks forward over name characters until an "in" or "skip" word begins, then backs up over
   * trailing whitespace so the closing quote sits right after the phrase.
   */
  private int findEndOfPhrase( int index )
  {
    int end = userString.length();

    //  just scan to the first thing that isn't considered part of a name
    while ( index < end && NameQuoter.isNameCharacter( userString.charAt( index ), true ) &&
            /*  helps us make sure we don't walk into text in which the user clearly didn't intend to include
                in the name.  */
            !seeWord("in", index ) &&
            !seeWord("skip", index)
          )
    {
      ++index;
    }

    //  scan backwards to skip trailing spaces
    while ( index > 0 && Character.isWhitespace(userString.charAt( index - 1 )) )
      --index;

    return index;
  }

  /**
   * For each '$' outside quotes, a dollar sign preceded (spaces ignored) by a name character is
   * left alone, unless that character ends "skip" or "in"; otherwise the '$' and the name
   * characters after it are wrapped in single quotes. For example "skip $Total" becomes "skip
   * '$Total'" when letters count as name characters, while "A = B$C" stays unchanged.
   */
  private void requoteForDollarSignUsage()
  {
    StringBuffer buffer = null;
    int index = 0;
    int end = userString.length();
    int lastCopied = 0;
    while (index < end)
    {
      char c = userString.charAt( index );
      if ( c == '\'' || c == '\"' )
      {
        //  scan forward to next quote character.
        int match = userString.indexOf( c, index + 1 );
        if ( match < 0 )
          break;
        index = match + 1;
      }
      else if ( c == '$' )
      {
        //  scan backward to skip preceding spaces.
        int ptr = index - 1;
        while ( ptr >= 0 && Character.isWhitespace(userString.charAt(ptr)) )
          --ptr;
        // The ptr guards keep both substring calls from starting before index 0.
        if ( ptr >= 0 && NameQuoter.isNameCharacter( userString.charAt(ptr), false ) &&
               ( ptr          <= 2 || !userString.substring( ptr - 3, ptr + 1 ).equalsIgnoreCase("skip")) &&
               ( ptr          <= 0 || !userString.substring( ptr - 1, ptr + 1 ).equalsIgnoreCase("in"))
        )
        {
          ++index;
        }
        else
        {
          if ( buffer == null )
            buffer = new StringBuffer();

          buffer.append( userString.substring( lastCopied, index ) );
          buffer.append( '\'' );

          ptr = index + 1;
          while ( ptr < end && NameQuoter.isNameCharacter(userString.charAt(ptr),true))
            ++ptr;

          --ptr;
          // Trailing whitespace is dropped so the closing quote follows the last non-space
          // character.
          while ( Character.isWhitespace(userString.charAt(ptr) ) )
            --ptr;

          buffer.append( userString.substring( index, ptr + 1 ) );
          buffer.append( '\'' );
          lastCopied = ptr + 1;

          index = ptr + 1;
        }
      }
      else
      {
        ++index;
      }
    }

    if ( buffer != null )
    {
      if ( lastCopied < end )
      {
        buffer.append( userString.substring( lastCopied ) );
      }
      userString = buffer.toString();
    }
  }

  protected boolean getListsAreAggressive()
  {
    return false;
  }

  /**
   * The trailing space is part of the primed text, which is returned until the next
   * _setStringRepresentation clears it.
   */
  public void primeStringRepresentation( String inString )
  {
    this.primedUserString = inString + " ";
  }

  /**
   * Clears the cache of every term in the right-hand side, function terms included, before their
   * children are visited.
   */
  public void clearCaches()
  {
    if ( rightHandSide != null )
    {
      rightHandSide.visit( new TermVisitor()
      {
        public void visit( Term inTerm )
        {
          inTerm.clearCache();
        }

        public void visitBeforeChildren( FunctionTerm inTerm )
        {
          inTerm.clearCache();
        }

        public void visitAfterChildren( FunctionTerm inTerm )
        {
        }

        public void visitAfterChild( FunctionTerm inTerm )
        {
        }
      });
    }
  }

  /**
   * Set while a using term pre-activates, so nested createUsingTerm calls return null and ranges
   * inside the using path are not rewritten again.
   */
  private boolean activatingUsingTerm = false;

  /**
   * Only ranges in another matrix, and only when a using clause exists, are rewritten: the clause
   * finds a path from the left-hand range, and no path means null. Any failure is logged and
   * rethrown wrapped in a RuntimeException.
   */
  public Term createUsingTerm( AbstractRHSRange inRange, FunctionParameterType desiredType, boolean summary)
  {
    if ( usingClause != null && !activatingUsingTerm &&
         inRange.getMatrix() != this.getMatrix() )
    {
      try
      {
        final UsingPath path = usingClause.findUsingPath( getLHSRange(), inRange );
        if ( path == null )
          return null;
        final Term usingTerm = path.createTerm( this, inRange );
        activatingUsingTerm = true;
        try
        {
          usingTerm.preActivate( this, desiredType, summary );
        }
        finally
        {
          activatingUsingTerm = false;
        }

        if ( sDebugUsingPhrase )
        {
          Logger.getLogger( "com.sytalin.engine.internal.Formula").log( Level.cInfo, path.toString() );
          usingTerm.printTree();
        }

        return usingTerm;
      }
      catch ( Throwable t )
      {
        Logger.getLogger( "com.sytalin.engine.internal.Formula" ).log( Level.cWarning, t.getMessage(), t );
        throw new RuntimeException( Printf.format(Messages.getString("Formula54"), new Object[] {t.getMessage()}), t );
      }
    }

    return null;
  }

  /**
   * Both bounds require a parsed left-hand range.
   */
  public int getMin(int axis)
  {
    return leftHandSideRange.getXRange().getMin(axis);
  }

  public int getMax(int axis)
  {
    return leftHandSideRange.getXRange().getMax(axis);
  }
  
  /**
   * -1 marks a formula with no parsed left-hand range.
   */
  public int getArity()
  {
    if(leftHandSideRange == null)
    {
      return -1;
    }
    else
    {
      return leftHandSideRange.getMatrix().getArity();
    }
  }

  /**
   * Formulae in error keep their raw text; others drop the cached text through a posted change and
   * rebuild it immediately before notifying.
   */
  public void stringDidChange()
  {
    if ( !hasError() )
    {
      new NotifyChange()
      {
        public void change()
        {
          userString = null;
        }
      }.post();
      this.getStringRepresentation();
      this.notifyChanged(true);
    }
  }

  /**
   * No right-hand ranges means no mismatch. Otherwise, when nothing is cached, the combined value
   * starts at cNoMismatch with no per-axis list and each right-hand range registers its
   * mismatches, which registerSizeMismatch merges.
   */
  protected SizeMismatch getSizeMismatch()
  {
    if ( rightHandSideRanges == null )
      return SizeMismatch.cNoMismatch;

    if ( sizeMismatch == null )
    {
      sizeMismatch = SizeMismatch.cNoMismatch;
      sizeMismatches = null;

      final int end = rightHandSideRanges.size();
      for ( int ct = 0; ct < end; ++ct )
      {
        rightHandSideRanges.get(ct).registerSizeMismatches();
      }
    }

    return sizeMismatch;
  }

  /**
   * True when the in-range or any skip range has array access on the given left-hand axis.
   */
  public boolean constraintsContainArrayAccess( int inLHSAxis )
  {
    if ( inRange != null && inRange.hasArrayAccessOn( inLHSAxis ) )
      return true;
    if ( skipRanges != null )
    {
      for(RangeNonEval skip : skipRanges)
      {
        if(skip.hasArrayAccessOn(inLHSAxis))
        {
          return true;
        }
      }
    }
    return false;
  }

  protected void willNotifyParts(QInternalMatrix matrix)
  {
  }

  protected void didNotifyParts(QInternalMatrix matrix)
  {
  }

  /**
   * Inactive formulae report an empty set. onlyForeign leaves out the in-range, the left-hand
   * range and the skips, while the right-hand side and using clause filter for themselves.
   */
  public Set<String> getReferences(boolean onlyForeign, boolean includeOffsets)
  {
    Set<String> ranges = new HashSet<String>();
    if(active)
    {
      if(!onlyForeign)
      {
        if(inRange != null)
        {
          ranges.add(inRange.toString());
        }

        if(leftHandSideRange != null)
        {
          ranges.add(leftHandSideRange.toString());
        }
      }

      if(rightHandSide != null)
      {
        rightHandSide.gatherReferences(onlyForeign, ranges, includeOffsets);
      }

      if(!onlyForeign && skipRanges != null)
      {
        for(RangeNonEval range : skipRanges)
        {
          ranges.add(range.toString());
        }
      }

      if(usingClause != null)
      {
        usingClause.gatherReferences(onlyForeign, ranges, includeOffsets);
      }
    }

    return ranges;
  }

  /**
   * Null when no skip has been added, otherwise an unmodifiable view of the skip list.
   */
  public List<QFormulaConstraintRange> getSkipRanges()
  {
    if(skipRanges == null)
    {
      return null;
    }
    return CollectionUtilities.unmodifiableList((List<? extends QFormulaConstraintRange>) skipRanges);
  }

  public QFormulaLHSRange getLeftHandSide()
  {
    return leftHandSideRange;
  }
  
  /**
   * Posted as a change; deactivate calls _resetRangeCaches directly instead.
   */
  public void resetRangeCaches()
  {
    new NotifyChange()
    {
      protected void change()
      {
        _resetRangeCaches();
      }
    }.post();
  }
  
  /**
   * Synchronized on the formula, while the cache getters lock the matrix.
   */
  private synchronized void _resetRangeCaches()
  {
    xcalcs=null;
    xallSkips=null;
  }
  
  /**
   * Cached calculated ranges and combined skip-plus-eclipse ranges; null means recompute on next
   * access.
   */
  volatile transient List<XRange> xcalcs=null;
  volatile transient List<XRange> xallSkips=null;
  
  /**
   * The left-hand range minus skips only, recomputed on every call and ignoring eclipses; for
   * example a one-dimensional range 1 to 10 with a skip 4 to 5 gives the pieces 1 to 3 and 6 to
   * 10.
   */
  public List<XRange> getDesiredCalculationRanges()
  {
    List<XRange> list=Collections.singletonList(this.leftHandSideRange.getXRange());
    if(skipRanges!=null)
    {
      for(XRange skip : CollectionUtilities.convertToList(skipRanges,new Converter<RangeNonEval,XRange>(){
        @Override
        public XRange convert(final RangeNonEval inValue)
        {
          return inValue.getXRange();
        }}))
      {
        List<XRange> newList=CollectionUtilities.createArrayList();
        for(XRange range : list)
        {
          newList.addAll(range.subtract(skip));
        }
        list=newList;
      }
      return list;
    }
    return list;
  }
  
  /**
   * The left-hand range minus skips and minus the parts claimed by later eclipsing formulae,
   * computed under the matrix lock and cached. Since each eclipser's own calculated ranges already
   * exclude its later eclipsers, a shared cell ends up with the last formula covering it; without
   * a left-hand range the result is empty.
   */
  public List<XRange> getCalculatedRanges()
  {
    List<XRange> cr=xcalcs;
    
    if(cr==null)
    {
      //synchronized only when we actually need it
      synchronized(table)
      {
        if(leftHandSideRange!=null)
        {
          List<XRange> list=Collections.singletonList(this.leftHandSideRange.getXRange());
          
          for(XRange skip : this.getAllSkipAndEclipsedXRanges())
          {
            List<XRange> newList=CollectionUtilities.createArrayList();
            for(XRange range : list)
            {
              newList.addAll(range.subtract(skip));
            }
            list=newList;
          }
          xcalcs=list;
        }
        else
        {
          xcalcs=Collections.emptyList();
        }
        cr=xcalcs;
      }
    }
    return cr;
  }
  
  /**
   * Skip ranges followed by each eclipsing formula's calculated ranges clipped to this left-hand
   * range, computed under the matrix lock with a second null check inside it.
   */
  public List<XRange> getAllSkipAndEclipsedXRanges()
  {
    if(xallSkips==null)
    {
      synchronized(table)
      {
        if(xallSkips==null)
        {
          List<XRange> list=CollectionUtilities.createArrayList();
          if(skipRanges!=null)
          {
            list.addAll(CollectionUtilities.convertToList(skipRanges,new Converter<RangeNonEval,XRange>(){
              @Override
              public XRange convert(final RangeNonEval inValue)
              {
                return inValue.getXRange();
              }}));
          }
          for(Formula formula : this.eclipsingFormulae)
          {
            list.addAll(CollectionUtilities.convertToList(formula.getCalculatedRanges(),new Converter<XRange,XRange>(){
              @Override
              public XRange convert(final XRange inValue)
              {
                return inValue.intersectionRange(leftHandSideRange.getXRange());
              }}));
          }
          // intersectionRange returns null for disjoint ranges, and those entries are removed
          // here.
          list.removeAll(Collections.singleton(null));
          xallSkips=list;
        }
      }
    }
    
    return xallSkips;
  }
  
  /***
   * adds a minimum of spaces to a formula for use with the formula display.
   *  1) puts a space both before and after =
   *  2) puts a space both before and after +
   *  3) puts a space both before and after -
   *  4) puts a space both before and after *
   *  5) puts a space both before and after /
   *  6) puts a space after commas.
   *  7) Collapses multiple adjacent spaces into a single space.
   */
  public void autoFormat() {
    // The text is cut into chunks that start at a single quote and end with the next unpaired one,
    // a doubled '' staying inside its chunk; only chunks that do not start with a quote are
    // respaced. For example "A=B+C" becomes "A =B +C", then "A = B + C".
    String original = this.getStringRepresentation();
    List<String> quotedSplit = CollectionUtilities.createArrayList();
    String currentChunk="";
    boolean inQuotes=false;
    //first, split up the string into quoted chunks.
    for(int i=0;i<original.length();i++){
      char currentChar=original.charAt(i);
      if(inQuotes){
        if(currentChar=='\''){
          // A doubled quote is an escaped quote and does not end the quoted chunk.
          if(lookahead(original,i))  {//deal with ''
            //quoted '
            currentChunk+="''";
            i++;
          }else{//done with this quote
            quotedSplit.add(currentChunk+"'");
            currentChunk="";
            inQuotes=false;
          }
        }else{
          currentChunk+=currentChar;
        }
      }else{
        if(currentChar=='\''){
          if(lookahead(original,i)){
            currentChunk+="''";
            i++;
          }else{
            quotedSplit.add(currentChunk);
            currentChunk="'";
            inQuotes=true;
          }
        }else{
          currentChunk+=currentChar;
        }
      }
    }
    // The last chunk is kept even when its closing quote is missing.
    if(currentChunk.length()>0){
      quotedSplit.add(currentChunk);
    }
    String spaced="";
    for(String split:quotedSplit){
      String cleanup=split;
      if(split.length()>0&&split.charAt(0)!='\''){//don't mess with quotes. may be couple of words back to back, not just one.
        cleanup=addSpace(cleanup,true,"=","+","-","*","/");//1,2,3,4,5
        cleanup=addSpace(cleanup,false,"=","+","-","*","/",",");//1,2,3,4,5,6
        cleanup=cleanup.replaceAll("\\s+"," ");//7
      }
      spaced=spaced+cleanup;
    }
    
    this.setStringRepresentation(spaced);
  }
  
  /**
   * True when the next character exists and is a single quote.
   */
  private boolean lookahead(String original,int index)
  {
    index++;
    if(index<original.length())
    {
      if(original.charAt(index)=='\'')
      {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Each token is quoted with Pattern.quote so symbols such as "+" and "*" match literally, and
   * the replacement holds no '$' or '\', so it is taken literally too.
   */
  private String addSpace(String original, boolean before, String... chars){
    String ret=original;
    for(String regex:chars){
      ret=ret.replaceAll(Pattern.quote(regex),before?" "+regex:regex+" ");
    }
    return ret;
  }
  
  /**
   * Forwards the unregistration to the right-hand side so terms that use the function can react.
   */
  public void functionDidUnregister(IFunction inFunction)
  {
    if(rightHandSide != null)
    {
      rightHandSide.functionDidUnregister(inFunction);
    }
  }

  public void setLogicalRepresentation(QFormulaLHSRange lhs, QTerm rhs) throws TermException {
    this.setLogicalRepresentation(lhs, rhs, null, null, null);
  }

  /**
   * Builds formula text from structured parts: the left-hand range is set and both sides
   * pre-activated, the using clause activated, then the text is assembled as an optional "In"
   * prefix, "lhs = rhs", the using clause and a "SKIP" line. setStringRepresentation then reparses
   * that text, which clears and rebuilds every part.
   */
  public void setLogicalRepresentation(QFormulaLHSRange lhs, QTerm rhs,
      QFormulaConstraintRange inRange, List<QFormulaConstraintRange> skips, QUsingClause using)
      throws TermException {
    this.setLeftHandSideRange((FormulaLHSRange) lhs);
    ((FormulaLHSRange) lhs).preActivate();
    ((Term) rhs).preActivate(this, FunctionParameterType.cValue, false);
    ((Term) rhs).setContext(this);
    if (using != null) {
      ((UsingClause) using).activate(this);
    }
    StringBuffer buff = new StringBuffer();
    if (inRange != null) {
      buff.append("In ");
      buff.append(inRange.generateExpressionRange());
      buff.append(", ");
    }
    buff.append(lhs.generateExpressionRange());
    buff.append(" = ");
    buff.append(rhs.generateTermString());
    if (using != null) {
      buff.append(using.generateUsingClause());
    }
    if (skips != null) {
      buff.append("\nSKIP ");
      boolean comma = false;
      for (QFormulaConstraintRange skip : skips) {
        if (comma) {
          buff.append(", ");
        }
        comma = true;
        buff.append(skip.generateExpressionRange());
      }
    }
    this.setStringRepresentation(buff.toString());
  }
  
  /**
   * Counter handed out by getNextLinkIndex and reset to 0 by clear.
   */
  int linkIndex=0;
  public int getNextLinkIndex(){
    return linkIndex++;
  }
  
	/**
	 * Requires a parsed right-hand side; the answer is whatever that term reports.
	 */
	public boolean isSingleThreadOnly() {
    return rightHandSide.isSingleThreadOnly ();
	}
  
}
