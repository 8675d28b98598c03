package com.sytalin.engine.internal.formula;

import com.sytalin.engine.internal.value.ValueList;
import com.sytalin.engine.internal.value.ValueListFactory;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.api.formula.term.QLinkTerm;
import com.sytalin.engine.api.formula.term.TermException;
import com.sytalin.engine.iapi.NameQuoter;
import com.sytalin.engine.iapi.formula.IFormulaVisitor;
import com.sytalin.engine.internal.category.Category;
import com.sytalin.engine.internal.category.CategoryNode;
import com.sytalin.engine.internal.category.Group;
import com.sytalin.engine.internal.category.Item;
import com.sytalin.engine.internal.formula.parser.FormulaParser;
import com.sytalin.engine.internal.formula.parser.ParseException;
import com.sytalin.engine.internal.value.Value;
import com.sytalin.engine.internal.value.ValueFactory;
import com.sytalin.engine.internal.matrix.Cell;
import com.sytalin.engine.internal.matrix.Matrix;
import com.sytalin.engine.internal.model.LinkManager;
import com.sytalin.engine.internal.model.Model;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.iapi.Printf;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

/**
 * A term that reads a range from a matrix in another model at path. Values come through a local
 * cache matrix, registered in the local model under a name built from path, moniker, owning
 * matrix, formula position and link index.
 */
public class LinkTerm extends Term implements QLinkTerm
{
    /**
	 * Creates LinkTerm Instances
	 */
	static public class Factory implements QLinkTerm.Factory {
        /**
		 * Constructor for Factory
		 */
		public Factory() {
        	super();
        }

        /**
		* Create the sytalin object.
		* @return QLinkTerm link term reference
		*/
        public QLinkTerm create(String path, String range) throws TermException {
        	try {
        		// -1 marks the link index as unassigned; preActivate later takes the next index
        		// from the formula.
        		return createLink(-1, path, range);
        	} catch (ParseException error) {
        		throw new TermException("Error creating Link Term: ", error);
        	}
        }
    }
    
	/**
	 * Factory which creates link term instances
	 */
    public static final Factory cFactory = new Factory();
    /**
     * Index to which link with this properly
     */
    int linkIndex;
    /**
     * Path of the linked model
     */
    protected String path;
    /**
     * Foreign Matrix name::range name
     */
    protected String moniker;
    /**
     * Error String
     */
    String error = null;
    /**
     * Local cache table
     */
    Matrix cache;
    /**
     * Formula Range
     */
    FormulaRHSRange range;
    /**
     * active flag
     */
    boolean active = false;
    /**
     * boolean true if summary items
     */
    boolean summary = false;
    /**
     * Model Version
     */
    int remoteModelVersion = -1;

    /**
	 * Create a valid link 
	 * @param index index to which link with this properly
	 * @param path path of the linked model
	 * @param ref Foreign Matrix name::range name
	 * @return LinkTerm new instance
	 */
    public static LinkTerm createLink(int index, String path, String ref)
    	throws ParseException, TermException {
    		
        LinkTerm retval = new LinkTerm(index, path, ref);

        String matrixName = null;
        try {
            // getMatrixName throws when the moniker has no "::", which is reported as a parse
            // error rather than a term error.
            matrixName = retval.getMatrixName();
        } catch (TermException e) {
            throw new InternalParseException(Messages.getString("LinkTerm2")); //$NON-NLS-1$
        }
        // Runs after the separator check, so a moniker without "::" is reported before an empty
        // path.
        if (path == null || path.length() == 0) {
            throw new TermException(Printf.format(Messages.getString("LinkTerm3"), new Object[]{path})); //$NON-NLS-1$
        }
        if (matrixName == null || matrixName.length() == 0) {
            throw new TermException(
                Printf.format(Messages.getString("LinkTerm4"), new Object[]{ref})); //$NON-NLS-1$
        }
        // The range name is everything after the first "::": moniker "Sales::Total" gives matrix
        // "Sales" (dequoted) and range "Total"; an empty remainder is rejected.
        String rangeName = retval.getRangeName();

        if (rangeName == null || rangeName.length() == 0) {
            throw new TermException(
                Printf.format(Messages.getString("LinkTerm5"), new Object[]{ref})); //$NON-NLS-1$
        }
        return retval;
    }

    /**
	 * Private constructor; use createLink.
	 * @param lIndex index to which link with this properly
	 * @param sNm path of the linked model
	 * @param fullRef Foreign Matrix name::range name
	 */
    private LinkTerm(int lIndex, String sNm, String fullRef) {
        super();
        linkIndex = lIndex;
        path = sNm;
        moniker = fullRef;
    }

    /**
	 * Get the cache name
	 * @return String description name
	 */
    protected String getCacheTableName() {
        // Example: path "a.model", moniker "M::R", owning matrix "Local", formula at index 2, link
        // index 0 gives "__LINK_CACHE__!a.model!M::R_2_Local_2-0". Needs context set, and lookup
        // and removal must both build it this way.
        return "__LINK_CACHE__!" //$NON-NLS-1$
        	+ path + "!" + moniker //$NON-NLS-1$
	        +"_2_"+ context.getMatrix().getName() + "_" //$NON-NLS-1$ //$NON-NLS-2$
	        + context.getMatrix()._getFormulae().indexOf(context) + "-" //$NON-NLS-1$ 
			+ linkIndex;
    }

    /**
	 * Pre activate the expression 
	 * @param context expression context
	 * @param desired function parameter type
	 * @param asSummary on/off
	 */
	public Term preActivate(ExpressionContext context, FunctionParameterType desired, boolean asSummary) 
		throws TermException
	{
		setContext(context);
		desiredType = desired;
		summary = asSummary;
		
		// The link index is part of the cache name, so it must be assigned before ensureCache
		// looks the cache up.
		if (linkIndex == -1)
		{
			linkIndex = ((Formula)context).getNextLinkIndex();
		}
		ensureCache();
		return super.preActivate(context, desired, summary);
	}

	/**
	 * Activate
	 */
    void activate() throws TermException {
        // The cache may have been dropped since preActivate (by an error or deactivation), so it
        // is rebuilt before range is used.
        ensureCache();
        LinkManager.getLinkManager(context.getMatrix().getModel()).addLink(this);
        range.activate();
        // Set after range.activate(); setupRange activates ranges it builds later only while this
        // flag is true.
        active = true;
        super.activate();
    }
    
    /**
	 * Deactivate the expression 
	 * @param context expression context
	 */
	void deactivate(ExpressionContext context) { 
        // The guard makes repeated calls harmless. active is cleared before removeCache so the
        // range, deactivated just below, is not deactivated a second time there.
        if( active ) {
			active = false;
			if( range != null ) {
				range.deactivate();
			}
			removeCache();
			LinkManager.getLinkManager(context.getMatrix().getModel()).removeLink(this);
			super.deactivate(context);
        }
    }
	
	/**
	 * Remove cache
	 */
    private void removeCache() {
        if (range != null) {
        	// Detach the range from the owning formula before it is dropped.
        	if (context != null) ((Formula)context).removeRightHandSideRange(range);
			if (active) {
				range.deactivate();
			}			
        }
        if (cache != null) {
            // The model entry is removed only while the model still lists the cache among its
            // matrices.
            if (cache.getModel() != null &&
                cache.getModel().getMatrices(true).contains(cache)) {
                cache.getModel().removeLinkCache(getCacheTableName());
            }
        }
        cache = null;
        range = null;
        // -1 matches no structure version, so the next update() rebuilds the cache instead of only
        // refreshing values.
        remoteModelVersion = -1;
    }

    /**
	 * Get the value.  If there is an error or the link needs an update report the message
	 * @param slice XCoordinate interesting point
	 * @return ValueList top value for the item
	 */
	public ValueList evaluateSlice(XCoordinate slice) {
		ValueList result;
		
        // A stored link error takes precedence; without a built cache and range the result is
        // #LINK_UPDATE.
        if (error != null) {
            result = ValueListFactory.instance().createSingletonValueList(ValueFactory.instance().createErrorValue("#LINK_ERROR:" + error)); //$NON-NLS-1$
        } else {
        	if ((cache == null) || (range == null))
        	{
            result = ValueListFactory.instance().createSingletonValueList(ValueFactory.instance().createErrorValue("#LINK_UPDATE")); //$NON-NLS-1$
        	}
        	else
        	{
            result = range.getValues(slice);
        }
		}
		
		return result;
    }
	
	/**
	 * This method is for client traversal of the formula hierarchy.
	 * Delegates the visit to the cached range.
	 * @param theVisitor to visit
	 * @param slice to evaluate
	 * @param actualBranches branch selection flag
	 */
    public void visitSlice(IFormulaVisitor theVisitor, XCoordinate slice, boolean actualBranches) 
	{
		// Needs range, which exists only once a cache is built; the actualBranches flag is not
		// passed on.
		range.visitSlice(theVisitor,slice);
    }
	
	/**
	 * Returns the path of the linked model.
	 */
    public String getPath() {
        return path;
    }

	/**
	 * Returns the matrix and range reference of the link.
	 */
    public String getMoniker() {
        return moniker;
    }

    /**
	 * Find the separator between the matrix name and the range name in the moniker
	 * @return integer separator location
	 */
    protected int findMatrixNameIndex() throws TermException {
        // Only the first "::" splits the moniker, so the range part may itself contain "::".
        int partition = moniker.indexOf("::"); //$NON-NLS-1$
        if (partition < 0) {
            throw new TermException(Messages.getString("LinkTerm12")); //$NON-NLS-1$
        }
        return partition;
    }

    /**
	 * get Matrix name
	 * @return String matrix name
	 */
	public String getMatrixName() throws TermException {
        return NameQuoter.dequote(moniker.substring(0, findMatrixNameIndex()));
    }
    
    /**
	 * Get the Range name
	 * @return String range nameString name
	 */
	public String getRangeName() throws TermException {
        // +2 skips the two-character separator.
        return moniker.substring(findMatrixNameIndex() + 2);
    }

    /**
	 * Ensures that the cache is made
	 */
   protected void ensureCache() throws TermException {
        if (cache == null) {
            try {
            	// A cache already registered under this name is reused; otherwise the remote model
            	// is opened and the cache built from it.
            	cache = context.getMatrix().getModel().getLinkCache(getCacheTableName());
            	if (cache != null) {
            		setupRange();
            	}
            	else {
	                Model remote = null;
	                try {
	                    remote = LinkManager.getModelAndUpdateLinks(this);
	                } catch(IOException e) {
	                    throw new TermException(Printf.format(Messages.getString("LinkTerm13"), new Object[]{path, e.getMessage()})); //$NON-NLS-1$
	                }
	                if (remote == null) {            	
	                    throw new TermException(Printf.format(Messages.getString("LinkTerm15"),new Object[]{path}));	             //$NON-NLS-1$
	                }
	                createCache(remote);
	            }	                
            } catch (TermException e) {
            	// Whatever failed, no partial cache or range is left before the exception
            	// propagates.
            	removeCache();
            	throw e;
            }
        }
    }
    
    /**
	 * Update the content of the link
	 * @param remote Model open one
	 * @param recalc boolean set true if calculation allowed
	 */
   public void update(Model remote, boolean recalc) {
        try { 
        	// An unchanged structure version means only values need refreshing; otherwise
        	// categories may differ, so the cache is rebuilt.
        	if (remote.getStructureVersion() == remoteModelVersion) {
        		updateCache(remote);
        	} else {
        		removeCache();
        		createCache(remote);
            }
             
            // The error is cleared only after a successful refresh or rebuild.
            error = null;
        } catch (Exception e) {
            // On any failure the cache is dropped, and the owning formula is deactivated and
            // flagged with the message.
            removeCache();
            if (context != null) {
            	Formula temp = (Formula) context;
            	((Formula) context).deactivate();
            	temp.setErrorAndNotify(e.getMessage());
            }
        }
    }

    /**
	 * Get remote rage
	 * @param remote Model open one
	 * @return RangeLink range
	 */
    protected RangeLink getRemoteRange(Model remote) throws TermException {
        Matrix matrix = remote.getMatrixNamed(getMatrixName());
        if (matrix == null) {
            throw new TermException(Printf.format(Messages.getString("LinkTerm17"),new Object[]{getMatrixName()})); //$NON-NLS-1$
        }

        RangeLink range = null;
        try {
            // The range is parsed against the remote matrix, reads into the cache as its foreign
            // table and is returned active; the caller must deactivate it.
            range = (RangeLink)FormulaParser.parseRange(matrix, getRangeName(),RangeLink.class);
            range.setForeignTable(cache);
            range.preActivate(null, FunctionParameterType.cValue, summary);
            range.activate();
        } catch( Exception e) {
            throw new TermException(Printf.format(Messages.getString("LinkTerm18"),new Object[]{e.getMessage()})); //$NON-NLS-1$
        }
        return range;
    }

    /**
	 * Create the cache
	 * @param remote Model open one
	 */
    protected void createCache(Model remote) throws TermException
    {
        // figure the structure  & get the range
        if (context.getMatrix().getModel() == remote) {
            // A link back into its own model is rejected.
            throw new TermException(Messages.getString("LinkTerm19")); //$NON-NLS-1$
        }
        Matrix localMatrix = context.getMatrix();
        cache = new Matrix(true);

        // Cells not filled from the remote read as #LINK_UPDATE.
        cache.setDefaultValue(ValueFactory.instance().createErrorValue("#LINK_UPDATE")); //$NON-NLS-1$
        cache.setName(getCacheTableName());

        RangeLink range = getRemoteRange(remote);
        Matrix remoteMatrix = range.getMatrix();

        try {
	        
	        // One pass per dimension of the remote range: a local category with the same name is
	        // reused, otherwise one may be built from the remote.
	        for( int i = 0, n = range.getXRange().getArity(); i < n; i++ ) {
	            AbstractFormulaRange.ReferenceType refType = range.getReferenceTypeAlong(i);
	            Category remoteCategory = remoteMatrix.getCategoryAt(i);
	            Category localCategory = localMatrix.getCategoryNamed(remoteCategory.getName());
	
	            switch(refType) {
	                case Regular: {
	                    CategoryNode fromNode = range.getFromNode(i);
	                    CategoryNode toNode = range.getToNode(i);
	                    // Items spanned inclusively: from item index 3 to item index 7 gives 5.
	                    int rangeCount = toNode.getLastItem().getItemIndex() - fromNode.getFirstItem().getItemIndex() + 1;
	                    // A single-item span or a missing local category gets a new category:
	                    // cloned end nodes with blank items between. A span of 5 with one-item
	                    // ends adds 3 blanks; ends that already cover the span add none.
	                    if( rangeCount == 1 || localCategory == null ) {
	                        localCategory = new Category();
	                        localCategory.setName(remoteCategory.getName());
	                        ArrayList<QNode> newNodes = new ArrayList<QNode>();
	                        CategoryNode clonedFrom = cloneNode(fromNode);
	                        CategoryNode clonedTo = null;
	                        int fromAdded = clonedFrom.getItemCount();
	                        newNodes.add(clonedFrom);
	                        if( fromNode != toNode ) { 
	                            clonedTo = cloneNode(toNode);
	                            if( clonedTo.isSummaryItem() ) {
	                                ((Item)clonedTo).clearSummaryType();
	                            }
	                            fromAdded += clonedTo.getItemCount();
	                        }
	                        rangeCount -= fromAdded;
	                        for( int j = 0; j < rangeCount; j++ ) {
	                            Item pi = new Item();
	                            newNodes.add(pi);
	                        }
	                        if( clonedTo != null ) { 
	                            newNodes.add(clonedTo);
	                        }
	                        localCategory.addChildNodes(0,newNodes);
	                    }
	                } break;
	                case Recurrence:
	                case SoftRecurrence: {
	                    // Recurrence needs a matching local category; no substitute is built.
	                    if( localCategory == null ) {
	                        throw new TermException(Printf.format(Messages.getString("LinkTerm21"), new Object[]{remoteCategory.getName()})); //$NON-NLS-1$
	                    }
	                } break;
	                case Array:
	                    if( localCategory == null ) {
	                        localCategory = (Category)cloneNode(remoteCategory);
	                    }
	                    break;
	                case NoReference:
	                    // An unreferenced dimension is copied only when a list result is wanted.
	                    if (desiredType.isListType() && localCategory == null) {
	                        localCategory = (Category)cloneNode(remoteCategory);
	                    }
	                    break;
	            }
	            // Dimensions left without a category are not added, so the cache can have fewer
	            // dimensions than the remote matrix.
	            if( localCategory != null ) {
	                cache.addCategory(localCategory);
	            }
	        }
	        // Registered so later ensureCache calls find and reuse this cache.
	        context.getMatrix().getModel().putLinkCache(getCacheTableName(), cache);
	        setupRange();
	        // Recorded so update() can refresh values without rebuilding while the structure is
	        // unchanged.
	        remoteModelVersion = remote.getStructureVersion();
	        // The range obtained before the categories were added is replaced by one made against
	        // the finished cache, then used to fill it.
	        range.deactivate();
	        range = getRemoteRange(remote);
	        updateCache(range);
        }
        finally {
			// Deactivates whichever remote range is current, on success or failure.
			if (range != null) range.deactivate();
		}
			
    }

    /**
	 * Update cache with remote model
	 * @param remote Model open one
	 */
    protected void updateCache(Model remote) throws TermException
    {
        RangeLink range = getRemoteRange(remote);
        try
        {
	        updateCache(range);
		}
		finally {
			range.deactivate();   			
		}
    }

    /**
	 * Update cache with remote range
	 * @param remoteRange cached model range
	 */
    protected void updateCache(RangeLink remoteRange)
    {
    	// hog the engine lock 
    	context.getMatrix().getModel().stopCalculation();
    	// Calculation is stopped for the whole fill and always restarted in finally.
    	try {
			XRange xrange = cache.getFullRange();
        	// All cache cells are dirtied first. Each then takes the first remote value at the
        	// same coordinate, or the empty value when there is none; unchanged cells are not
        	// rewritten.
        	cache.dirtyRange(xrange, null);
        	for (XCoordinate coordinate : xrange) {
        		ValueList reference = remoteRange.getValues(coordinate);
        		Value toSet;
        		if( reference.size() > 0 ) {
        			toSet = reference.getFirstValue();
        		} else {
        			toSet = ValueFactory.cEmptyValue;
        		}
        		Cell c = cache.getCell(coordinate);
        		if( !c.isEqualTo(toSet) )
        			c.internalSetValue(toSet);
			}
		}
    	finally {
    		context.getMatrix().getModel().startCalculation();		
    	}
    }

    /**
	 * Clone the node 
	 * @param node the tree ode
	 * @return CategoryNode the clone
	 */
    private CategoryNode cloneNode(CategoryNode node) {
        // Summary markers are cleared on the clone so cached copies are plain items.
        CategoryNode retval = node.clone();
        if( !(retval instanceof Item )) {
            ArrayList<Item> singletons = new ArrayList<Item>();
            retval.gatherItems(singletons);
            for( Iterator<Item> it = singletons.iterator(); it.hasNext();) {
                Item i = it.next();
                if( i.isSummaryItem() ) {
                    i.clearSummaryType();
                }
            }
        } else if( retval.isSummaryItem() ) {
            ((Item)retval).clearSummaryType();
        }
        // Each ancestor below the category becomes a new, empty Group of the same name wrapping
        // the clone, so the path is kept without copying siblings.
        while( node.getParent() != null && !(((CategoryNode)node.getParent()) instanceof Category )) {
            node = ((CategoryNode)node.getParent());
            Group newParent = new Group();
            newParent.setName(node.getName());
            newParent.addChildNodes(0,Collections.singletonList(retval));
            retval = newParent;
        }
        return retval;
    }

    /**
	 * Setup the range
	 */
    protected void setupRange() throws TermException {
        try {
            range = (FormulaRHSRange)FormulaParser.parseRange(cache, getRangeName(),FormulaRHSRange.class);
            // The range belongs to the owning formula, is registered with it only when there is a
            // context, and is activated only if this term already is.
            range.formula = (Formula)context;
            range.setIsIntertableRange(true);
            if (context != null) range.formula.addRightHandSideRange(range);
            range.preActivate(context, desiredType, summary);
            if( active ) {
                range.activate();
            }
        } catch(ParseException e ) {
            // A range that fails to parse tears down the cache so no half-built link remains.
            removeCache();
            throw new TermException(e.getMessage());
        }
    }

    /**
	 * Set the file error
	 */
    public void setFileError() {
        // The error is set before the cache is dropped, so evaluateSlice reports it instead of
        // #LINK_UPDATE.
        error = Printf.format(Messages.getString("LinkTerm22"),new Object[]{path});  //$NON-NLS-1$
        removeCache();
        if (context != null) {
        	Formula temp = (Formula) context;
            ((Formula) context).unparse();
        	temp.setErrorAndNotify(error);
        }
    }
  
    /**
	  *  Returns an XCoordinate vector describing all interesting points that children
	  * could possibly interest, as an enclosing coordinate.
	  * @return XCoordinate interesting vector
	  */
    protected XCoordinate calculateInterestVector()
    {
    	return range.calculateInterestVector();
    }

    
    /**
	 * Outputs a representation of the current object, using the given
	 * StringBuffer and level of indentation.
	 * @param result the buffer to store the string
	 * @param indent number of tabs to indent
	 */
    protected void printTree(StringBuffer result, int indent) {
    	this.indent(result, indent);
    	result.append("LINK\n"); //$NON-NLS-1$
    }
    
    /**
	 * Build a description of a link term
	 * @return String description
	 */
	public String generateTermString() {
		// Example: path "a.model" and moniker "M::R" give "!a.model!M::R".
		return Printf.format("!{0}!{1}", new Object[] {path, moniker}); //$NON-NLS-1$
	}

    /**
 	 * Link terms contribute no references.
 	 * @param onlyForeign boolean set true to only gather other matrix references
 	 * @param references Collection to add references
 	 * @param includeOffsets boolean set true to include offsets
 	 */
  	public void gatherReferences(boolean onlyForeign, Collection<String> references, boolean includeOffsets) {
    }


}
