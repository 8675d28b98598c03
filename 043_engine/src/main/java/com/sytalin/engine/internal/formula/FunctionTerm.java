package com.sytalin.engine.internal.formula;

import com.sytalin.engine.api.QExpressionContext;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.api.formula.IFunction;
import com.sytalin.engine.api.formula.QFunctionContext;
import com.sytalin.engine.api.formula.term.QFunctionTerm;
import com.sytalin.engine.api.formula.term.QTerm;
import com.sytalin.engine.api.formula.term.TermException;
import com.sytalin.engine.api.solver.NonlinearException;
import com.sytalin.engine.iapi.formula.IFormulaVisitor;
import com.sytalin.engine.iapi.formula.QFunction;
import com.sytalin.engine.internal.functions.If;
import com.sytalin.engine.internal.matrix.MatrixRange;
import com.sytalin.engine.internal.model.Model;
import com.sytalin.engine.internal.solver.LinearFunction;
import com.sytalin.engine.internal.value.Value;
import com.sytalin.engine.internal.value.ValueFactory;
import com.sytalin.engine.internal.value.ValueList;
import com.sytalin.engine.internal.value.ValueListFactory;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.Fold;
import com.dornelix.general.core.iapi.factory.GenericFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * This class represents a function call.  The arguments to the function
 * are contained within.
 */
public class FunctionTerm extends Term implements QFunctionTerm
{
    /**
     * Factory instance for function terms.
     */
    public static final Factory cFactory = new Factory();
    
    /**
     * Factory for function terms.
     */
    public static class Factory extends GenericFactory<QFunctionTerm> implements QFunctionTerm.Factory
    {
        /**
         * Constructor.
         */
        public Factory()
        {
            super(FunctionTerm.class);
        }
        
        /**
         * @see QFunctionTerm.Factory#createByName(String, QTerm[])
         */
        public QFunctionTerm createByName(String functionName, QTerm ... terms) throws TermException
        {
            // A null model resolves the name against the global registry.
            return createByName(null, functionName, terms);
        }
        
        /**
         * @see QFunctionTerm.Factory#create(IFunction, QTerm[])
         */
        public QFunctionTerm create(IFunction function, QTerm ... terms)
        {
            return new FunctionTerm(function, terms);
        }
        
        /**
         * @see QFunctionTerm.Factory#createByName(QModel, String, QTerm...)
         */
        public QFunctionTerm createByName(QModel model, String functionName, QTerm ... terms)
            throws TermException
        {
            return new FunctionTerm(model, functionName, terms);
        }
        
    }


    /**
     * The argument terms of the function call.
     */
    List<Term> arguments;
    
    /**
     * The result of the evaluation.  This value is cached and will be re-used by
     * the function on multiple invocations.
     */
    ValueList result;
    
    /**
     * The function to calculate.
     */
    IFunction function;
    
    /**
     * Indicates that the function is being evaluated as an argument in a
     * summary function.  This flag is cached from the preActivate call.
     */
    boolean summary;
    
    /**
     * Set once the function has been registered with the context in
     * {@link #preActivate(ExpressionContext,FunctionParameterType, boolean)},
     * so that it is only unregistered when it was registered.
     */
    boolean registered;
    
    /**
     * By default, all function calls use slice caching.
     */
    private static final boolean sUseCache = true;
    
    
    /**
     * Constructs an empty function term.
     */
    private FunctionTerm()
    {
        
    }
    
                
    /**
     * Construct a function that is filled in through a model or parser.
     * @param model the model that instantiated this term.
     * @param function the name of the function we represent
     * @throws TermException if the function doesn't exist
     */
    public FunctionTerm(QModel model, String function) throws TermException
    {
        // Without a model, names resolve against the global registry; otherwise the model's local
        // registry is used, so the model must be a Model.
        AbstractFunctionRegistry reg;
        if (model == null) {
            reg = GlobalFunctionRegistry.instance();
        } else {
            reg = ((Model) model).getLocalFunctionRegistry();
        }
        
        // The registry returns null for an unknown name, which is reported as a TermException.
        this.function = reg.getFunctionNamed(function);
        if (this.function == null)
        {
            throw new TermException(Printf.format(Messages.getString("FunctionTerm0"), new Object[] {function})); //$NON-NLS-1$
        }
        // Function is not registered until preactive
        
        arguments = new ArrayList<Term>(this.function.getArgumentTypes().length);
    }
    
    
    /**
     * Construct a function that is filled in through a model or parser.
     * @param model the model that instantiated this term.
     * @param function the name of the function we represent
     * @param terms an array of terms which represent the arguments to the function
     * @throws TermException if the function doesn't exist
     */
    public FunctionTerm(QModel model, String function, QTerm ... terms) throws TermException
    {
        this(model, function);
        
        // This replaces the empty list from the other constructor, so the given terms become the
        // arguments without the slot checks in addArgument.
        arguments = CollectionUtilities.convertByCasting(Arrays.asList(terms));
    }
    
    
    /**
     * Construct a function call with a known function.  This is typically
     * used only in internal scenarios that want to avoid the expense of
     * looking up the function.
     * @param function the function we represent
     */
    FunctionTerm(IFunction function)
    {
        this.function = function;
        
        arguments = new ArrayList<Term>(function.getArgumentTypes().length);
    }
    
    
    /**
     * Construct a function that is filled in through a model or parser.
     * @param function the function we represent
     * @param terms an array of terms which represent the arguments to the function
     */
    public FunctionTerm(IFunction function, QTerm ... terms)
    {
        this(function);
        
        // This replaces the empty list from the other constructor, so the given terms become the
        // arguments without the slot checks in addArgument.
        arguments = CollectionUtilities.convertByCasting(Arrays.asList(terms));
    }
    
    
    public List<QTerm> getArgumentTerms()
    {
        // Callers get a read-only view; changes go through addArgument or getArguments.
        return CollectionUtilities.unmodifiableList(arguments);
    }
    
    
    /**
     * The function's linear form of its arguments' linear forms; when these are all constants,
     * the constants of the function's values.
     */
    @Override
    public List<LinearFunction> linearize(XCoordinate slice, List<MatrixRange> inputs)
    {
        List<List<LinearFunction>> linearArguments = new ArrayList<List<LinearFunction>>();
        for (Term argument : arguments)
            linearArguments.add(argument.linearize(slice, inputs));
        if (linearArguments.stream().flatMap(List::stream).allMatch(LinearFunction::isConstant))
            return super.linearize(slice, inputs);
        if (!(function instanceof Function))
            throw new NonlinearException(function.getName());
        return ((Function) function).linearize(linearArguments);
    }

    @Override
    protected Iterator<Term> children()
    {
        return arguments.iterator();
    }

    
    /**
     * Indiciates whether this function term is evaluated as a summary function argument.
     * @return true if it is, otherwise, false
     */
    public boolean isSummary()
    {
        return summary;
    }
    
    
    /**
     * OVERRIDDEN: @see com.sytalin.engine.internal.formula.Term#calculationRunDidEnd()
     * This method just calls the member terms and then continues up the inheritance
     * hierarchy by calling <code>super.calculationRunDidEnd()</code>
     */
    protected void calculationRunDidEnd()
    {
        for (Term term: arguments) {
            term.calculationRunDidEnd();
        }
        super.calculationRunDidEnd();
    }

    
    /**
     * OVERRIDDEN: @see com.sytalin.engine.internal.formula.Term#prioritizeInterests(com.dornelix.general.core.api.region.XCoordinate.Mutable)
     * This makes sure the child terms keep their interest vector up-to-date with the
     * interests vector from this parent term.
     */
    protected void prioritizeInterests(XCoordinate.Mutable dimensionPriority)
    {
        for (Term term: arguments) {
            term.prioritizeInterests(dimensionPriority);
        }                
        super.prioritizeInterests(dimensionPriority);
    }

    
    /**
     * At this level, this method decides how important the term's
     * dimension priority ordering is depending on the function types
     * of the arguments.
     */
    protected int getInterestPrioritizationWeight()
    {
        // Determine dimension weight
        FunctionParameterType[] types = function.getArgumentTypes();
        // Any searchable list parameter makes the dimension ordering matter 100 times more than
        // for plain functions.
        for (FunctionParameterType type: types) {
            if (type.isSearchableListType()) {
                return 100;
            }
        }
        
        return 1;
    }

    
    /**
     * Add an argument to the function's argument collection.
     * @param arg the argument to add
     * @throws InternalParseException if the argument is not allowed
     */
    public void addArgument(Term arg) throws InternalParseException
    {
        FunctionParameterType[] types = function.getArgumentTypes();
        int argToAdd = arguments.size();
        // An argument is accepted while a formal slot is left, or without limit when the last
        // formal is cRepeat. With types {cValue, cRepeat}, a fifth argument is still accepted.
        if ( !(argToAdd < types.length ||
               (types.length > 0 && types[types.length - 1] == FunctionParameterType.cRepeat))) {
            throw new InternalParseException(Printf.format(Messages.getString("FunctionTerm2"), new Object[] {function.getName()})); //$NON-NLS-1$
        }
        
        // If argument is managed by a non-mandatory type slot its ok if 
        // we get an EmptyTerm
        if (arg instanceof EmptyTerm && argToAdd < types.length)
        {
            FunctionParameterType thisType = types[argToAdd];
            if (!thisType.isOptional()) {
                throw new InternalParseException(Printf.format(Messages.getString("FunctionTerm4"), new Object[] { new Integer(argToAdd + 1), function.getArgumentNames()[argToAdd] })); //$NON-NLS-1$
            }
        }
        arguments.add(arg);            
    }

    
    /**
     * OVERRIDDEN: @see com.sytalin.engine.internal.formula.Term#activate()
     * Activates the child terms followed by self.
     */
    void activate() throws TermException
    {
        // Arguments are activated from last to first, and always before this term itself.
        int ct = arguments.size();
        while (ct-- > 0) {
            Term term = arguments.get(ct);
            term.activate();
        }
        super.activate();
    }

    
    /**
     * Retrieve the type that a particular argument needs for this function.  Note: an argument
     * that matches the repeatable argument will yield the same type as the previous arguments type.
     * An Any argument yields the desired type.
     * @param arg the argument number (0 based index)
     * @return type
     */
    public FunctionParameterType getRawType(int arg)
    {
        FunctionParameterType[] types = function.getArgumentTypes();
        // Past the formal list, only a trailing cRepeat is valid; it maps to the type before it.
        // With {cValue, cRepeat}, index 5 becomes index 0, which is cValue. With {cRepeat} alone
        // the index becomes -1, so cValue is returned.
        if (arg >= types.length) {
            if (types[types.length - 1] != FunctionParameterType.cRepeat) throw new IndexOutOfBoundsException(Printf.format(Messages.getString("FunctionTerm6"), new Object[] {new Integer(arg)})); //$NON-NLS-1$
            arg = types.length - 2;
            if (arg < 0) return FunctionParameterType.cValue;
        }
        FunctionParameterType type = types[arg];
        if (type == FunctionParameterType.cRepeat) {
            type = types[arg -1];
        }
        // cAny resolves to the type last given to preActivate.
        if (type == FunctionParameterType.cAny) {
            type = desiredType;
        }
        return type;
    }
    
    
    /**
     * Retrieve the type that a particular argument needs for this function.  The type will
     * be the actual type of the functions parameters, and never the optional variants.
     * @param arg the argument number (0 based index)
     * @return type
     */
    public FunctionParameterType getType(int arg)
    {
        FunctionParameterType type = getRawType(arg);
        // Optional variants map to their mandatory counterparts, and cOptionalAny to the desired
        // type.
        if (type == FunctionParameterType.cOptionalValue) type = FunctionParameterType.cValue;
        else if (type == FunctionParameterType.cOptionalSortedValueList) type = FunctionParameterType.cSortedValueList;
        else if (type == FunctionParameterType.cOptionalSortedMappedValueList) type = FunctionParameterType.cSortedMappedValueList;
        else if (type == FunctionParameterType.cOptionalOrderedValueList) type = FunctionParameterType.cOrderedValueList;
        else if (type == FunctionParameterType.cOptionalValueList) type = FunctionParameterType.cValueList;
        else if (type == FunctionParameterType.cOptionalAny) type = desiredType;
        
        return type;
    }
    
    
    /**
     * OVERRIDDEN: @see com.sytalin.engine.internal.formula.Term#preActivate(ExpressionContext, FunctionParameterType, boolean)
     */
    public Term preActivate(ExpressionContext context,
                            FunctionParameterType desiredType, boolean summary)
        throws TermException
    {
        FunctionParameterType[] types = function.getArgumentTypes();
        
        // Stored before the arguments are activated; getRawType, getActualType and evaluateSlice
        // all read it.
        this.desiredType = desiredType;
        
        // Ensure required argument count is satisfied.                
        
        int requiredArgs = countRequiredArgs(types);
        // This count runs before padding, because the EmptyTerms added below would otherwise hide
        // missing mandatory arguments.
        int c = arguments.size();
        if (c < requiredArgs)
                    throw new TermException(Printf.format(Messages.getString("FunctionTerm7"), //$NON-NLS-1$
                                    new Object[] { function.getName() }));
        
        // Being a summary is contagious
        summary = summary || function instanceof Function && ((Function) function).isSummaryFunction();
        // Once set by a parent or by this function, the summary flag is passed to every argument
        // below.
        this.summary = summary;
        
        // Add empty terms to arguments to pad out out the full complement of optional parameters
        c = arguments.size();
        FunctionParameterType[] fullArgList = function.getArgumentTypes();
        // Each missing formal slot except cRepeat gets an EmptyTerm. With {cValue, cOptionalValue,
        // cOptionalValue} and one argument, two EmptyTerms are added, giving three.
        while (c < fullArgList.length) {
            if (fullArgList[c] != FunctionParameterType.cRepeat) {
                arguments.add(new EmptyTerm());                
            }
            c++;
        }

        c = arguments.size();
        int counter = 0;
        for (int ct = 0; ct < c; ct++) {
            // counter stops advancing at cRepeat, so every later argument reuses the type before
            // it. Running past the formal list without a cRepeat means too many arguments.
            if (counter >= types.length) {
                throw new TermException(Printf.format(Messages.getString("FunctionTerm9"), //$NON-NLS-1$
                                new Object[] { function.getName() }));              
            }
            
            FunctionParameterType type = types[counter];
            if (type == FunctionParameterType.cRepeat) {
                if (counter > 0) {
                    type = types[counter - 1];
                }
                else {
                    // A leading cRepeat has no previous type, so plain values are used.
                    type = FunctionParameterType.cValue;
                }
            }
            else {
                counter ++;
            }
            
            // Tell lower level that type will be List for flexible collection
            // functions
            if (type == FunctionParameterType.cAny || type == FunctionParameterType.cOptionalAny)
            {
                // cAny arguments take their form from the caller: an ordered list stays ordered,
                // any other list type becomes cValueList, and anything else becomes cValue.
                if (desiredType.isListType())
                {
                    if (desiredType == FunctionParameterType.cOrderedValueList)
                    {
                        type = FunctionParameterType.cOrderedValueList;
                    }
                    else
                    {
                        type = FunctionParameterType.cValueList;
                    }
                }
                else
                {
                    type = FunctionParameterType.cValue;
                }
            }
            else if (type == FunctionParameterType.cOptionalValue)
            {
                type = FunctionParameterType.cValue;
            }
            else if (type == FunctionParameterType.cOptionalSortedValueList)
            {
                type = FunctionParameterType.cSortedValueList;
            }
            else if (type == FunctionParameterType.cOptionalSortedMappedValueList)
            {
                type = FunctionParameterType.cSortedMappedValueList;
            }
            else if (type == FunctionParameterType.cOptionalOrderedValueList)
            {
                type = FunctionParameterType.cOrderedValueList;
            }
            else if (type == FunctionParameterType.cOptionalValueList)
            {
                type = FunctionParameterType.cValueList;
            }
            
            // Activate the argument with the according context data
            Term arg = arguments.get(ct).preActivate(context, type, summary);
            // preActivate may return a different term, which takes the argument's place.
            arguments.set(ct, arg);
        }
        
        // Register the function

        if (function instanceof Function) {
            ((Function) function).register(context, this);
        }
        else {
            function.register(context);      
        }
        // Set only after every argument activated and registration succeeded, so deactivate never
        // unregisters a function that was not registered.
        registered = true;
        return super.preActivate(context, desiredType, summary);
    }
    
    
    /**
     * OVERRIDDEN: @see com.sytalin.engine.internal.formula.Term#deactivate(ExpressionContext)
     */
    void deactivate(ExpressionContext context)
    {
        // Arguments are deactivated first. The flag is cleared before unregistering, so a second
        // deactivate does not unregister again.
        Iterator<Term> ci = arguments.iterator();
        while (ci.hasNext()) {
            ci.next().deactivate(context);
        }
        
        if (registered) {
            registered = false;
            if (function instanceof Function) {
                ((Function) function).unregister(context, this);
            }
            else {
                function.unregister(context);
            }
        }
    }
    
    
    /**
     * Determines how many of the formal arguments are mandatory.
     * @param types the formal argument collection
     * @return count
     */
    private int countRequiredArgs(FunctionParameterType ... types)
    {
        // Counts every non-optional formal, wherever it sits in the list.
        int count = 0;
        for (FunctionParameterType type: types) {
            if (!type.isOptional()) {
                count ++;
            }
        }
        
        return count;
    }
    
    /**
     * OVERRIDDEN: @see com.sytalin.engine.internal.formula.Term#getActualType()
     * Indicates the type that will be truly returned from this function.
     */
    public FunctionParameterType getActualType()
    {
        FunctionParameterType type = this.function.getReturnType();
        // A cAny return type resolves to the type the caller asked for.
        if (type == FunctionParameterType.cAny) {
            type =  desiredType;
        }

        return  type;
    }
    
    
    /**
     * @see com.sytalin.engine.internal.formula.Term#evaluateSlice(com.dornelix.general.core.api.region.XCoordinate)
     */
    public final ValueList evaluateSlice(final XCoordinate where)
    {
        // Discover if we have any cached results and return them immediately
        ValueList cachedResults = getCachedResults(where);
        // A hit for this location returns without evaluating any argument.
        if (cachedResults != null) {
            return cachedResults;
        }
                                    
        // The buffer is created once and cleared on every call, so a list handed out from it
        // earlier is overwritten here.
        if (result == null) {
            FunctionParameterType type = this.function.getReturnType();
            if (type == FunctionParameterType.cAny) {
                type =  desiredType;
                result = ValueListFactory.instance().createMultipleValueList();
            }
            else if (type == FunctionParameterType.cValue) {
                // A cValue return type gets a singleton list.
                result = ValueListFactory.instance().createSingletonValueList(null);
            }
            else {
                result = ValueListFactory.instance().createMultipleValueList();
            }
        }
        result.clear();            
    
        final int end = arguments.size();

        // Internally implement the function context
        QFunctionContext context = new QFunctionContext() {
            // Each argument is evaluated on first request and at most once per call, so an
            // argument the function never reads is never evaluated.
            private QValueList [] argumentList = new QValueList[end];

            public QValueList getArgument(int i)
            {
                if (argumentList[i] == null) {
                    return argumentList[i] = arguments.get(i).evaluateSlice(where);
                }
                else {
                    return argumentList[i];
                }                
            }


            public int getNumberOfArguments()
            {
                return end;
            }



            public XCoordinate getLocation()
            {
                // Location and matrix are read from the term's expression context at the time of
                // the call.
                return FunctionTerm.this.context.getCurrentlyCalculatingCell();
            }


            public QMatrix getMatrix()
            {
                return FunctionTerm.this.context.getMatrix();
            }

        };
            
        // Check if we can avoid calculating
        for (int ct = 0; ct < end; ct++) {
            // When the function marks this slot as shortcut, the model treats empties as missing,
            // and the slot is exactly cValue, an empty first value yields an empty result without
            // calling the function. This result is not cached. The argument is only evaluated once
            // the first three conditions hold.
            if (function instanceof Function && ((Function) function).isShortcutEmpties(ct)
                && (getContext().getMatrix().getModel().getTreatEmptiesAsMissing())
                && (getRawType(ct) == FunctionParameterType.cValue) && context.getArgument(ct).getSafeFirstValue().isEmpty()) 
            {
                result.addValue(ValueFactory.cEmptyValue);
                return result;                
            }
        }        
        
        // Invoke the part of the function that's actually implemented
        ValueList calcResult;
        
        try {
            calcResult = (ValueList) function.evaluate(context, result);
        } catch (EmptyValueListException e)
        {
            // Partial output is dropped and the error value is returned uncached.
            result.clear();
            result.addValue(ValueFactory.instance().createErrorValue("#VALUE!", false, false)); //$NON-NLS-1$ $NON-NLS-2$
            return result;
        }
        
        // Convert the result to the list form of the desired type
        calcResult = listForDesiredType(calcResult);

        // Propagate flags through all arguments
        if (Value.cUserFlagsInUse && function.getPropagateFlags())
        {
            // Flags are the OR over all arguments, which evaluates every argument. Flags 1 and 4
            // give 5; with no arguments they are 0.
            int flags = 0;
            if (end > 0)
            {
                flags = ((ValueList) context.getArgument(0)).getFlags();
                for (int ct = 1; ct < end; ct++)
                {
                    flags |= ((ValueList) context.getArgument(ct)).getFlags();
                }
            }

            calcResult.setFlags(flags);
        }
        
        
        // Cache the result to speed future requests for the same location
        cacheResults(where, calcResult);
       
        return calcResult;
    }

    
    
    
        
    
    public void visitSlice(IFormulaVisitor visitor, XCoordinate where, boolean branch)
    {
        visitor.visitFunctionBeforeArgs(function);
        
        // Branch based on if-evaluation if we're presenting results for an
        // actual slice.
        if (branch && function instanceof If) {
            
            // Evaluate condition in the context of this slice and branch depending
            // on its truth value
            ValueList args = arguments.get(0).evaluateSlice(where);
            // Only the chosen branch is visited, and the condition is not. This reads the third
            // argument, so it must exist.
            if (args.getSafeFirstValue().getBooleanValue()) {
                arguments.get(1).visitSlice(visitor, where, branch);
            }
            else {
                arguments.get(2).visitSlice(visitor, where, branch);
            }
        }
        else {
            int c = arguments.size();

            // Skip empty tail arguments
            while (c > 1 && arguments.get(c - 1) instanceof EmptyTerm) {
                c--;
            }
            for (int ct = 0; ct < c; ct++) {
                if (ct > 0) {
                    visitor.visitFunctionBetweenArgs(function);
                }
                Term arg = arguments.get(ct);
                arg.visitSlice(visitor, where, branch);
            }
        }

        visitor.visitFunctionAfterArgs(function);
    }


    
    /**
     * OVERRIDDEN: @see com.sytalin.engine.internal.formula.Term#calculateInterestVector()
     * Calculates this function's interest vector, and delegates and merges interest
     * vectors for each argument.  To provide hints for entirely static functions, we
     * check for the {@link QFunction#canCacheResults()} flag, and cache if allowed, or
     * don't cache if not allowed.
     */
    protected XCoordinate calculateInterestVector()
    {
        // Only functions that allow caching get an interest vector
        if (function instanceof QFunction && 
            ((QFunction) function).canCacheResults()) {
            
            // The vector starts at 0 in every dimension of the matrix, and each argument raises it
            // to the larger value per dimension. An argument that cannot be cached disables
            // caching for the whole term. A cache-all argument adds nothing.
            XCoordinate.Mutable vector = XCoordinate.cFactory.createMutable(context.getMatrix().getArity());
            vector.setAllDimensions(0);
            
            // Fold interest vector for all arguments together
            int end = arguments.size();
            for (int ct = 0; ct < end; ct++) {
                Term arg = arguments.get(ct);
                XCoordinate argInterests = arg.getInterestVector();
                if (argInterests == sNoCacheMarker) return sNoCacheMarker;
                if (argInterests != sCacheAllMarker) {
                    vector.takeGreaterDimensionValues(argInterests);
                }
            }
            return vector;
        }
        else {
            // Functions that are not QFunction, or refuse caching, are never cached.
            return sNoCacheMarker;
        }

    }



    
    
    
    @SuppressWarnings("nls")
    protected void printTree(StringBuffer buffer, int indent)
    {
        indent(buffer, indent);
        buffer.append(function.getName());
        buffer.append("\n");
        int end = arguments.size();
        indent++;
        for (int ct = 0; ct < end; ct++) {
            arguments.get(ct).printTree(buffer, indent);
        }
    }
    
    /**
     * OVERRIDDEN: @see com.sytalin.engine.internal.formula.Term#generateTermString()
     */
    public String generateTermString()
    {
        if (this.function.isInfix()) {
            // Infix form uses exactly the first two arguments.
            return Printf.format("{0} {1} {2}", new Object[] {         //$NON-NLS-1$
                operandString(this.arguments.get(0), false),
                this.function.getName(),
                operandString(this.arguments.get(1), true)
            });
        }
        else {
            StringBuffer buff = new StringBuffer();
            buff.append(function.getName());
            buff.append("("); //$NON-NLS-1$
            
            int c = arguments.size();
            for (int ct = 0; ct < c; ct++) {
                Term t = arguments.get(ct);
                // Note that empty terms are ignored in construction of this string
                if (!(t instanceof EmptyTerm)) {
                    if (ct > 0) {
                        buff.append(", "); //$NON-NLS-1$
                    }
                    buff.append(t.generateTermString());
                }
            }
            buff.append(")"); //$NON-NLS-1$
            
            return buff.toString();
        }        
    }



    /**
     * How tightly an infix operator binds as the parser reads it: comparisons, then &, + and -,
     * * and /, and ^ tightest.
     */
    private static int precedence(String operator)
    {
        switch (operator) {
        case "&": return 2; //$NON-NLS-1$
        case "+": case "-": return 3; //$NON-NLS-1$ //$NON-NLS-2$
        case "*": case "/": return 4; //$NON-NLS-1$ //$NON-NLS-2$
        case "^": return 5; //$NON-NLS-1$
        default: return 1;
        }
    }

    /**
     * Parentheses are not kept as terms, so an infix argument gets them where the parser would
     * otherwise group it with its neighbours: when it binds less tightly than this operator, or
     * as tightly on the side the operator does not group towards (the right; for ^ the left).
     * (a + b) * c so stays as it is, where it would come back as a + b * c.
     */
    private String operandString(Term argument, boolean right)
    {
        String text = argument.generateTermString();
        if (argument instanceof FunctionTerm && ((FunctionTerm) argument).function.isInfix()) {
            int own = precedence(function.getName());
            int inner = precedence(((FunctionTerm) argument).function.getName());
            boolean power = "^".equals(function.getName()); //$NON-NLS-1$
            if (inner < own || (inner == own && right != power) || (power && !right))
                return "(" + text + ")"; //$NON-NLS-1$ //$NON-NLS-2$
        }
        return text;
    }

    public void setContext(QExpressionContext context) {
        // The context is pushed down to every argument.
        super.setContext(context);
        for (Term arg : this.arguments) {
            arg.setContext(context);
        }
    }

    public List<Term> getArguments()
    {
        // This is the live list, so changes affect this term.
        return arguments;
    }

    /**
     * OVERRIDDEN: @see com.sytalin.engine.internal.formula.Term#visit(TermVisitor)
     */
    public void visit(TermVisitor visitor)
    {
        visitor.visitBeforeChildren(this);
        
        int end = arguments.size();
        for (int ct = 0; ct < end; ct++) {
            Term term = arguments.get(ct);
            term.visit(visitor);
            // visitAfterChild follows every argument, including the last.
            visitor.visitAfterChild(this);
        }
        
        visitor.visitAfterChildren(this);
    }
    
    public IFunction getFunction() {
        return this.function;
    }

    /**
     * @return the number of argument terms
     */
    public int getArgumentCount()
    {
        return this.arguments.size();
    }

    /**
     * @see com.sytalin.engine.internal.formula.Term#gatherReferences(boolean, Collection, boolean)
     */
    public void gatherReferences(boolean onlyForeign, Collection<String> ranges, boolean includeOffsets)
    {
        int end = arguments.size();
        for (int ct = 0; ct < end; ct++) {
            arguments.get(ct).gatherReferences(onlyForeign, ranges, includeOffsets);
        }
    }
    
    
    @Override
    public void functionDidUnregister(final IFunction function)
    {
        // Functions are matched by name. Another function's removal is passed down to the
        // arguments; removal of this term's function reparses the whole expression.
        if (function.getName().equals(this.function.getName()) == false)
        {
            int end = arguments.size();
            for (int ct = 0; ct < end; ct++) {
                Term term = arguments.get(ct);
                term.functionDidUnregister(function);
            }
            return;
        }
        
        this.context.willReparse();
        this.context.reparse();
    }

    /**
     * @see com.sytalin.engine.internal.formula.Term#isValid()
     */
    @Override
    public boolean isValid()
    {
        boolean active = true;
        for (Term term: arguments) {
            // &= checks every argument without stopping early. With no arguments the term is
            // valid.
            active &= term.isValid();
        }
        
        return active;
    }
    
    /**
     * @see com.sytalin.engine.internal.formula.Term#isSingleThreadOnly()
     */
    @Override
    public boolean isSingleThreadOnly() {
        // True if any argument is single-thread-only; the function's own flag is supplied through
        // empty().
        return CollectionUtilities.fold(this.arguments, new Fold.Or<Term>() {
            public boolean test(Term value)
            {
                return value.isSingleThreadOnly();
            }

            public Boolean empty()
            {
                return FunctionTerm.this.function.isSingleThreadOnly();
            }});
    }
}
