/*
 * Implements a formula function that turns a text argument into a live range reference and returns
 * that range's values. The first evaluate call with a new string parses it into an IndirectRange
 * bound to the formula stored by register. The string may name another matrix before a "::"
 * separator. Later calls with the same string reuse that range. A model listener adds the formula
 * to the late calculators before each calculation run and tears the range down when the run ends,
 * so every run parses the text again. register must run before evaluate, since evaluate reads
 * formula and term.
 */
package com.sytalin.engine.internal.functions;

import com.sytalin.engine.api.QModel;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.api.formula.term.TermException;
import com.sytalin.engine.iapi.QInternalModel;
import com.sytalin.engine.internal.formula.ExpressionContext;
import com.sytalin.engine.internal.formula.Formula;
import com.sytalin.engine.internal.formula.FormulaRHSRange;
import com.sytalin.engine.internal.formula.Function;
import com.sytalin.engine.internal.formula.FunctionTerm;
import com.sytalin.engine.internal.formula.parser.FormulaParser;
import com.sytalin.engine.internal.value.Value;
import com.sytalin.engine.internal.value.ValueFactory;
import com.sytalin.engine.internal.matrix.Matrix;
import com.sytalin.engine.internal.model.Model;
import com.dornelix.general.core.api.region.XCoordinate;

public class Indirect extends Function {
  
  /**
   * Set by register and cleared by unregister; evaluate needs the formula to find the matrix and
   * the term for the range's desired type and summary flag.
   */
  Formula formula;
  FunctionTerm term;
  /**
   * Argument text the current range was built from; when the next text matches, evaluate skips
   * parsing. It is also kept after a failed parse, so the same bad text isn't parsed again.
   */
  String rangeString;
  IndirectRange range;
  /**
   * Created on the first parse and reinitialised with ReInit for later strings rather than
   * rebuilt.
   */
  FormulaParser parser;
  
  public String getName() {
    return "indirect";
  }
  
  public boolean canCacheResults() {
    return false;
  }
  
  public FunctionParameterType getReturnType() {
    return FunctionParameterType.cAny;
  }
  
  private static final FunctionParameterType[] sArgumentTypes = {
    FunctionParameterType.cValue
  };
  
  public FunctionParameterType[] getArgumentTypes() {
    return sArgumentTypes;
  }
  
  public String getDescription() {
    return Messages.getString("Indirect1");
  }
  
  private static final String[] argDocs = {Messages.getString("Indirect2")};
  public String[] getArgumentDocs() {
    return argDocs;
  }
  
  private static final String[] argNames = {Messages.getString("Indirect3")};
  public String[] getArgumentNames() {
    return argNames;
  }
  
  /**
   * Releases the built range and forgets its text, so the next evaluate parses whatever string it
   * gets. This runs before each rebuild, after a failed parse, on unregister and at the end of
   * each calculation run.
   */
  protected void teardown() {
    if (null != this.range) {
      this.range.teardown();
      this.range = null;
    }
    this.rangeString = null;
  }
  
  /**
   * Range built by the parser from text. It overrides the registration, reference, size-mismatch
   * and recurrence hooks with empty bodies, so it does none of that setup of its own.
   */
  public static class IndirectRange extends FormulaRHSRange {
    
    public IndirectRange() {
      super();
    }
    
    /**
     * Binds the range to the calling formula's context and marks it as spanning tables when the
     * formula's matrix differs from the range's. It then calls preActivate and activate in that
     * order; teardown undoes this with deactivate.
     */
    public void setup(ExpressionContext formula, FunctionParameterType desiredArgumentType, boolean summary) throws TermException {
      this.context = formula;
      setIsIntertableRange(formula.getMatrix() != getMatrix());
      this.preActivate(this.context, desiredArgumentType, summary);
      this.activate();
    }
    
    protected void registerSizeMismatches() {
    }
    
    protected void addReference() {
    }
    
    protected void removeReference() {
    }
    
    protected void registerWithNodes(ExpressionContext formula) {
    }
    
    protected void unregisterWithNodes(ExpressionContext formula) {
    }
    
    protected void setupRecurrence() {
    }
    
    public void teardown() {
      this.deactivate();
    }
    
    // Also accept ranges that only partly overlap the matrix.
    protected boolean isLegalRange(XCoordinate start, XCoordinate end) {
      boolean result = super.isLegalRange(start, end);
      result |= getMatrix().getFullRange().contains(start);
      result |= getMatrix().getFullRange().contains(end);
      return result;
    }
    
    /**
     * Cells outside the matrix read as the empty value instead of an error value.
     */
    protected Value outOfBoundsErrorValue() {
      return ValueFactory.cEmptyValue;
    }
  }
  
  /**
   * Reads the first value of the single argument. An empty value gives #INDIRECT, an error passes
   * through unchanged, and anything else is read as text naming the range.
   */
  public QValueList evaluate(QValueList[] argumentValues, QValueList resultList) {
    QValue arg_v = argumentValues[0].getSafeFirstValue();
    if (arg_v.isEmpty()) {
      resultList.addValue(ValueFactory.instance().createErrorValue("#INDIRECT"));
    } else if (arg_v.isError()) {
      resultList.addValue(arg_v);
    } else {
      String argRangeString = argumentValues[0].getFirstValue().getStringValue();
      // Null text is treated as empty text, which also gives the equals call below a non-null
      // receiver.
      if (null == argRangeString) {
        argRangeString = "";
      }
      
      // Rebuilds only when the text differs from the last one; on the first call rangeString is
      // null, so any text rebuilds.
      if (!argRangeString.equals(this.rangeString)) {
        this.teardown();
        
        // Example: "'Name'::R" splits into matrix name Name, with the quotes stripped, and range
        // text R. Text without "::" refers to the formula's own matrix.
        int separator = argRangeString.indexOf("::");
        String parseString;
        Matrix matrix;
        if (separator >= 0) {
          String matrixString = argRangeString.substring(0, separator);
          parseString = argRangeString.substring(separator + 2);
          if (matrixString.startsWith("'") && matrixString.endsWith("'")) {
            matrixString = matrixString.substring(1, matrixString.length() - 1);
          }
          // If the lookup gives null, range stays null and the call returns #INDIRECT; rangeString
          // is left unchanged, so the same text is tried again on the next call.
          matrix = formula.getMatrix().getModel().getMatrixNamed(matrixString);
        } else {
          matrix = formula.getMatrix();
          parseString = argRangeString;
        }
        
        if (null != matrix) {
          // Adds a leading colon when it is missing, so "R" and ":R" parse the same.
          if (!parseString.startsWith(":")) {
            parseString = ":" + parseString;
          }
          
          try {
            if (null == this.parser) {
              this.parser = new FormulaParser(parseString);
            } else {
              this.parser.ReInit(parseString);
            }
            
            // Any throwable from parsing, from the cast or from setup lands in the catch below.
            range = (IndirectRange) this.parser.RangeInTable(matrix, IndirectRange.class);
            range.setup(formula, term.getDesiredType(), term.isSummary());
            this.rangeString = argRangeString;
          } catch (Throwable t) {
            this.teardown();
            this.rangeString = argRangeString;
          }
        }
      }
      if (null == this.range) {
        resultList.addValue(ValueFactory.instance().createErrorValue("#INDIRECT"));
      } else {
        // Returns the range's value list for the cell now being calculated, in place of the list
        // that was passed in.
        resultList = range.getValues(formula.getCurrentlyCalculatingCell());
      }
    }
    return resultList;
  }
  
  public Function copyFunction() {
    return new Indirect();
  }
  
  public boolean getPropagateFlags() {
    return false;
  }
  
  /**
   * Accepts only Formula contexts and throws TermException for any other. It stores the formula
   * and term that evaluate relies on and starts listening to the model's calculation runs.
   */
  protected void register(ExpressionContext formula, FunctionTerm term) throws TermException {
    super.register(formula, term);
    if (formula instanceof Formula) {
      this.formula = (Formula) formula;
      this.term = term;
      this.formula.getModel().addListener(this.listener);
    } else {
      throw new TermException(Messages.getString("Indirect0"));
    }
  }
  
  /**
   * The listener is removed through the passed context's model, because this.formula is already
   * null at that point.
   */
  protected void unregister(ExpressionContext formula, FunctionTerm term) {
    super.unregister(formula, term);
    this.teardown();
    this.formula = null;
    this.term = null;
    formula.getModel().removeListener(this.listener);
  }
  
  protected class ModelListener extends QInternalModel.ListenerAdapter implements QInternalModel.Listener, QModel.CalculationThreadListener {
    
    /**
     * Before each run, queues the owning formula as a late calculator in the model's calculator.
     */
    public void calculationRunWillStart(QModel sender) {
      ((Model) sender).getCalculator().addLateCalculator(Indirect.this.formula);
    }
    public void calculationRunStarting(QModel sender) {
    }
    public void calculationIterationWillBegin(QModel sender) {
    }
    public void calculationIterationDidComplete(QModel sender) {
    }
    /**
     * Dropping the range after each run makes evaluate parse the text again in the next run.
     */
    public void calculationRunEnded(QModel sender) {
      Indirect.this.teardown();
    }
    public void calculationThreadException(QModel sender, Throwable exception) {
    }
    public void calculationRunInterrupted(QModel sender) {
    }
  }
  
  /**
   * One listener per instance, added in register and removed in unregister.
   */
  protected ModelListener listener = new ModelListener();
}
