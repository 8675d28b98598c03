package com.sytalin.engine.internal.formula;

import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.api.formula.term.TermException;
import com.sytalin.engine.iapi.QInternalFormulaRange;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalNodeRange;
import com.sytalin.engine.internal.category.Category;
import com.sytalin.engine.internal.category.CategoryNode;
import com.sytalin.engine.internal.category.Group;
import com.sytalin.engine.internal.category.Item;
import com.sytalin.engine.internal.matrix.Matrix;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.WeakReferenceListener;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.iapi.Printf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractFormulaRange implements FormulaRegenerator, ExpressionComponent, QInternalFormulaRange {
/**
 * How the reference to this range is used for the specified axis.
 * In normal formul, this is always <CODE>ReferenceType.Regular</CODE>.  In L and R maps, if 
 * either end of the range is a recurrence, we will have a warning here.
 * There should be an enum constant for each legal ReferenceType.
 */
public enum ReferenceType {
    /** The range refers to all the values down the specified axis;  this is the only legal possibilty for normal formulas */
    Regular,            // the axis is used normally;  no recurrence
    /** The axis is a recurrence in the <CODE>L</CODE> map;  this is normal for <CODE>L</CODE> maps in hard formulas. */
    Recurrence,         // the axis is a recurrence in the L map
    /** A wildcard recurrence item with no parent */
    SoftRecurrence,
    /** The range is unparameterized along the specified axis.  This is legal only in parameters, where
     * the range will be created on both ends of the expression, creating an array from the parameter. */
    Array,              // the range is unparameterized along the specified axis
    /** There is no reference along the axis */
    NoReference;
    
    /**
     * Return true if the reference is one of the recurrence types
     * @return true for <CODE>Recurrence</CODE> and <CODE>SoftRecurrence</CODE>
     */
    public boolean isRecurrence()
        {
        return (this == SoftRecurrence || this == Recurrence);
        }
    };

/**
 * References to the table for which this range is a component.  This will be one end of the range (<CODE>fromNode</CODE> or <CODE>toNode</CODE>).
 */
    protected Matrix table;
    protected ExpressionContext context;
/**
 * The range becomes inactive when a category is moved between tables, in which case the formula will be regenerated.
 */
    protected boolean active;
/**
 * If there is a user formula prefix, this specifies it.
 */
    protected String userFormulaPrefix;
/**
 * If there is a user formula suffix, this specifies it.
 */
    protected String userFormulaSuffix;
 /**
  * The low end of this range.
  */
    protected FormulaNodeCoordinate fromNode;
    /**
     * The high end of this range.
     */
    protected FormulaNodeCoordinate toNode;
/**
 * Current bounds of this range as determined by evaluating the range endpoints.
 * This is null until the range has been recached.
 */
    protected XRange cache = null;
    /**
     * A list of all the categories that are not referenced by this range.  This is needed for evaluating references
     * to 'all' items.  It is initialized lazily.
     */
    protected List<Category> nonReferencedCategories;
    protected ReferenceType[] referenceTypes;
    protected AbstractFormulaRange() {
    	// createListeners is overridable and runs from this constructor, so an override executes
    	// before any subclass field initializers have run; nodeListener must exist before
    	// registerWithNodes is called.
    	createListeners();
    }
    private class NodeListener extends QNode.ListenerAdapter {
        public void nodeMinimalNameDidChange(QNode sender,QMatrix matrix, String oldName, String newName) {
        	// Only renames seen in this range's own table change the formula text; renames
        	// reported for other tables are ignored.
        	if (matrix == table) {
        		context.stringDidChange();
        	}
        }
    }
    protected NodeListener nodeListener;
    /**
     * Return a string that can be used to format this object.
     * @return the formatted value.
     */
    public String generateString()	{ return simpleString(); }
    protected void createListeners() {
    	nodeListener = this.new NodeListener();
    }
    public void initialize(ExpressionContext context,FormulaNodeCoordinate first) {
        this.context = context;
        setFrom(first);
    }
    public Matrix getMatrix() {
        return table;
    }
    public ExpressionContext getContext() {
    	return context;
    }
    void setFrom(FormulaNodeCoordinate from) {
        fromNode = from;                              // initialize range to be a single point
        toNode = from;
        // The table is taken from the first endpoint only; setTo never changes it, so both ends
        // are expected to lie in the same table.
        table = from.getTable();
    }
    public void setTo(FormulaNodeCoordinate to) {
        toNode = to;
    }
/**
 * Set a prefix for this range when regenerating formulas;  used in slicing expressions.
 * @param prefix the prefix
 */
    public void setUserFormulaPrefix(String prefix) { userFormulaPrefix = prefix; }
/** Set a suffix for this range when regenerating formulas;  used in slicing expressions.
 * @param suffix the suffix
 */
    void setUserFormulaSuffix(String suffix) { userFormulaSuffix = suffix; }

    /**
     * Appends a string representing the range into a string buffer in the context of a formula.
     * Any prefix or suffix that the user added may be plugged into the result.
     * @param buffer the buffer to write to.
     */
    public void appendUserFormula(StringBuffer buffer)  { appendUserFormula(buffer,false); }
    public void appendUserFormula(StringBuffer buffer,boolean forceTable) {
        if (userFormulaPrefix != null)  buffer.append(userFormulaPrefix);
        append(buffer,true,forceTable);
        if (userFormulaSuffix != null)  buffer.append(userFormulaSuffix);
    }
    public String simpleString()			{ StringBuffer buffer = new StringBuffer(); append(buffer,true); return buffer.toString(); }
    public String toString()                { return toString(true); }
    public String toString(boolean badRefAsRed)   { StringBuffer sb = new StringBuffer(); append(sb,badRefAsRed); return sb.toString(); }
    public String generateExpressionRange()	{ return toString(true); }
    protected void append(StringBuffer sb,boolean badRefAsRed) { append(sb,badRefAsRed,false); }
    protected void append(StringBuffer sb,boolean badRefAsRed,boolean forceTable) {
        fromNode.append(this,sb,badRefAsRed);
        // Ends are compared by identity: a single-point range, where setFrom made both ends the
        // same object, prints once without " .. ".
        if (toNode != fromNode) {
            sb.append(" .. ");
            toNode.append(this,sb,badRefAsRed);
        }                
    }
        /**
         * Register the range as interested in events from its endpoints.  Once this is done, any changes that invalidate
         * the nodes in the range will be reported back to the range.
         */
    protected void registerWithNodes(ExpressionContext formula) {
    		// A null context skips formula bookkeeping but still registers the listener with the
    		// nodes.
    		if (formula != null)   formula.addComponent(getMatrix(),this);
            // Nodes receive a weak-reference wrapper around nodeListener rather than nodeListener
            // itself.
            IListener listener = WeakReferenceListener.create(nodeListener);
            fromNode.registerWithNodes(listener);
            // The identity test keeps a single-point range from registering twice with the same
            // node.
            if (fromNode != toNode)   toNode.registerWithNodes(listener);
    }
        /**
         * Remove the range from the interested parties list for any of its nodes and from its formula.
         */
    protected void unregisterWithNodes(ExpressionContext formula) {
            IListener listener = WeakReferenceListener.create(nodeListener);
            // Unregistration runs in the reverse order of registerWithNodes.
            if (fromNode != toNode)  toNode.unregisterWithNodes(listener);
            fromNode.unregisterWithNodes(listener);
            if (formula != null) formula.removeComponent(getMatrix(),this);
    }
        /**
         * Default implementation relies on the table to give us our base bounds.
         */
    protected void fillBase(XRange.Mutable buffer) {
        // Subclasses may supply a different base; recache then narrows it per end.
        buffer.copy(table.getFullRange());    // get bounds of table
    }
        /**
         * Return the bounds of the range.
         */
    public XRange getXRange() {
        // This is null until recache has run, through activate or a structural change;
        // getSizeAlong, getCellCount and getSize dereference it directly.
        return cache;
    }
    /**
     * Get the actual range to display
     */
    public QInternalNodeRange getRange() {
        return QInternalNodeRange.cFactory.create(table,generateExpressionRange());
    }
        /**
         * Recalculate the reference types and the cached bounds.
         */
    final protected void recache() {
        // Every axis starts as NoReference, and each distinct end then marks the axes it
        // references; a single-point range contributes only once.
        referenceTypes = new ReferenceType[table.getArity()];
        Arrays.fill(referenceTypes, ReferenceType.NoReference);
        fromNode.contributeToTypes(referenceTypes);
		if (fromNode != toNode) {
			toNode.contributeToTypes(referenceTypes);
		}
        // The bounds are built in a scratch buffer and published as an immutable copy, so the
        // cache is replaced whole rather than edited in place.
        XRange.Mutable buffer = XRange.cFactory.createMutableArity(table.getArity());
        recache(buffer);
        cache = buffer.immutableCopy();
    }
        /**
         * Recalculate the cache
         * @param buffer the buffer to record the bounds in
         */
    protected void recache(XRange.Mutable buffer) {
        // Order matters: the base bounds come first, then the low end narrows the start and the
        // high end narrows the end of each axis.
        fillBase(buffer);
        fromNode.fill(this,buffer,FormulaNodeCoordinate.End.Low);
        toNode.fill(this,buffer,FormulaNodeCoordinate.End.High);
    }
    /**
     * Some statements refer to the 'rhs' of the definition.  This is only legal in the parent map for L,R formulas.
     * @return true if this range can appear on the right-hand side
     */
    protected boolean isRHS() { return false; }
        /**
         * Set up to work the first time.  This recaches the bounds, checks the references for errors and
         * registers the range with its nodes.
         */
    protected void activate() throws TermException {
        if(!active) {
        	// The flag is set before any check, so a second call does nothing even if the first
        	// one threw.
        	active = true;
        	recache();
            int end = cache.getArity();
            for (int ct = 0;ct < end;ct++) {         // first check for errors because registration makes exceptions hard to roll back from
                ReferenceType type = referenceTypes[ct];
                // Soft recurrences are exempt from the legality check; any other illegal axis
                // fails with a message that depends on whether it is a recurrence.
                if (!cache.isLegal(ct) && type != ReferenceType.SoftRecurrence) {
                    if (type.isRecurrence())
                        throw new TermException(Printf.format(Messages.getString("Range1"),new Object[]{fromNode.getReferenceOnAxis(ct).getNode().getName()})); //$NON-NLS-1$
                    else
                        throw new TermException(Printf.format(Messages.getString("Range3"),new Object[]{simpleString()})); //$NON-NLS-1$
                }
                // A recurrence axis is rejected when the two ends differ and recurrence ranges are
                // not allowed, or when the subclass disallows recurrences entirely.
                if (type.isRecurrence()) {
                    if (fromNode != toNode && !areRecurrenceRangesAllowed())
                        throw new TermException(Printf.format(Messages.getString("Range4"),new Object[]{simpleString()})); //$NON-NLS-1$
                    if (!isRecurrenceAllowed())
                        throw new TermException(Printf.format(Messages.getString("Range5"),new Object[]{simpleString()})); //$NON-NLS-1$
                }
        	}
            // Registration happens only after every axis has passed, so a failed activation leaves
            // no listeners or formula component behind.
            registerWithNodes(context);
        }
    }
    /**
     * Indicate if single nodes can contain references to recurrence items.
     * @return true if recurrence references are allowed.
     */
    protected boolean isRecurrenceAllowed() { return true; }
    /**
     * Indicate if recurrence references are allowed on axes in which the range is not a single node.
     * @return true if recurrence ranges are allowed.
     */
    protected boolean areRecurrenceRangesAllowed() { return false; }
        /**
         * Shut down the range because of some structural change in the table.  The range will no longer be able to return values.
         */
    protected void deactivate() {
        if(active) {
            unregisterWithNodes(context);
            active = false;
        }
    }
        /**
         * Return the size of the range along an axis.
         * @return number of positions along the axis
         */
    public int getSizeAlong(int axis) {
        return cache.getSize(axis);
    }
    public ReferenceType getReferenceTypeAlong(int axis) {
        return referenceTypes[axis];
    }
        /**
         * Return the number of cells encompassed by the range.
         * @return number of cells in this range
         */
    public int getCellCount() {
        // The volume is cast to int before returning.
        return (int) cache.getVolume();
    }
        /**
         * Return the size along the axes of the range.<p>
         * This is extracted from the cache.
         * @return size of range in an XCoordinate
         */
    public XCoordinate getSize() {
        return cache.getSize();
    }
        /**
         * Determine the coordinates necessary to access a particular item in the range.
         * @param slice the position within the range
         * @param scratch buffer for the result
         * @return the coordinate of the specified position
         */
    public XCoordinate getCoordinateForSlice(XCoordinate slice,XCoordinate.Mutable scratch) {
        // Maps a position relative to the range onto a coordinate in the table.
        return getXRange().getLocation(slice, scratch);
    }
        /**
         * A group is being added to a category.  Both ends of the range are told about it.
         */
    public void groupDidAdd(Matrix table,Group group) {
        fromNode.groupDidAdd(nodeListener,group);
        if (toNode != fromNode)   toNode.groupDidAdd(nodeListener,group);
            }
        /**
         * Removing the group will invalidate the range if either end of the range is invalidated by it.
         */
    public boolean groupRemovalWillInvalidate(Matrix table,Group group) {
        // The second end is consulted only when it is a different object from the first.
        return fromNode.groupRemovalWillInvalidate(group) || (toNode != fromNode && toNode.groupRemovalWillInvalidate(group));
    }
        /**
         * Notify anything this range is listening to that it is being deleted.
         */
    public void groupWillRemove(Matrix table,Group group) {
        fromNode.groupWillRemove(nodeListener,group);
        if (toNode != fromNode)   toNode.groupWillRemove(nodeListener,group);
    }
        /**
         * After a group is removed from this range's table, the formula text has changed.
         */
    public void groupDidRemove(Matrix table,Category category) {
        if(table == this.table) {
            context.stringDidChange();
        }
    }
    public void matrixWillRemove(Matrix table) {
    	}
    	public void matrixDidRemove(Matrix table) {
    	}

    	public boolean matrixRemovalWillInvalidate(Matrix table) {
    		// Removing this range's own table always invalidates it; other tables never do.
    		if (table == this.table) {
    			return true;
    		}
    		return false;
    	}
    protected boolean itemRemovalWillInvalidateRange(QInternalMatrix table, Category category,int from,int count) {
        if (table == this.table) {
            // Removal only matters for this range's own table. Each distinct end is checked
            // against the category's reference, which may be null when that end does not reference
            // the category.
            NodeReference reference = fromNode.getReferenceForCategory(category);
            if (itemRemovalWillInvalidateReference(reference,from,count))  return true;
            if (fromNode != toNode) {         // if there is only one node this will be the same anyways
                reference = toNode.getReferenceForCategory(category);
                if (itemRemovalWillInvalidateReference(reference,from,count))  return true;
            }
        }
        return false;
    }
    /**
     * Returns true when removing count items starting at index from would leave the reference
     * without enough items; a null reference is never invalidated.
     */
    protected boolean itemRemovalWillInvalidateReference(NodeReference reference,int from,int count) {
        if (reference != null) {
            CategoryNode node = reference.getNode();
            if (reference.isArray() || reference.isRecurrence()) {
                    /*
                     * For recurrences or arrays, we will invalidate if we remove all the items (obvious) or if the offset
                     * covers the remaining items.
                     */
                if (reference.isSoftRecurrence()) {
                	// This holds even though soft recurrences also count as recurrences.
                	return false;	// soft references cannot be invalidated by moving items
                }
                // parentTo is exclusive. For a node spanning items 10..14, parentFrom is 10 and
                // parentTo is 15.
                int parentFrom = node.getFirstItem().getItemIndex();	// get parent item
                int parentTo = node.getLastItem().getItemIndex() + 1;
                if (parentFrom >= from && parentTo <= from + count) {
                	return true;	// all the items of the node are removed
                }
                int parentItemsDeleted = 0;	// number of items of the node that are removed
                if (from > parentFrom || from + count <= parentTo) {
                	// Counts the overlap of the removed span with the node. Removing from=12,
                	// count=2 from items 10..14 gives min(14,15) - max(12,10) = 2.
                	parentItemsDeleted = Math.max(0, Math.min(from + count, parentTo) - Math.max(from, parentFrom));
                }
                int offset;
                if (reference.isArray()) {
                    // Array references use only their own offset, while recurrences combine the
                    // node offset with the reference offset.
                    offset = reference.getOffset();        // get reference offset for range variable
                } else {
                    offset = reference.getTotalOffset();   // combine node and reference offset
                }
                // The remaining items must outnumber the offset's magnitude in either direction.
                // With 5 items, 2 removed and offset -3, 3 <= 3 invalidates the reference.
                if (parentTo - parentFrom - parentItemsDeleted <= Math.abs(offset)) {
                	return true;	// need more forbears than we have
                }
            } else {
                    /*
                     * A regular reference is invalidated if all the items of the referenced node are removed.
                     */
                int fromIndex = node.getFirstItem().getItemIndex();
                // toIndex is inclusive here, unlike parentTo above. A node at items 4..6 is lost
                // by removing from=3, count=4, because 6 < 7.
                int toIndex = node.getLastItem().getItemIndex();
                if (fromIndex >= from && toIndex < from + count) {
                    return true;
                }
            }
        }
        return false;
    }
        /**
         * Calculate whether this addition would invalidate the range.  This always returns false.
         * @param table the table pointed at by the reference
         * @param category the affected category
         * @param at item index of the first item being added
         * @param count number of items being added
         */
    public boolean itemAdditionWillInvalidate(Matrix table,Category category,int at,int count) {
        // Adding items never invalidates a range; itemsDidAdd only recaches the bounds.
        return false;
    }
    public void itemsWillAdd(Matrix table,Category category,int at,int count) {
        // no action
    }
    public void itemsDidAdd(Matrix table,Category category,int at,int count) {
        recache();
    }
    public void scheduleRecalcForItemAddition(Matrix table,Category category,int at,int count) {
    		// nothing to do
    }
        /**
         * Determine if any item removal would cause a loss of a reference to an item, which translates to a rewrite of the formula.
         */
    	public boolean itemRemovalWillInvalidate(Matrix table,Category category,int from,int count) {
        return itemRemovalWillInvalidateRange(table,category,from,count);
    }
    public void itemsWillRemove(Matrix table,Category category,int from,int count) {
    		// nothing to do
    	}
    public void itemsDidRemove(Matrix table,Category category,int from,int count) {
        recache();
    }
    public void scheduleRecalcForItemRemoval(Matrix table,Category category,int from,int count) {
    		// nothing to do
    }
    public void categoryWillAdd(Matrix table,Category category,int axis) {
        // The cached list of non-referenced categories is cleared before the category set changes
        // and rebuilt on the next call to getNonReferencedCategories.
        nonReferencedCategories = null;               // invalidate cache which is used during area movement and cannot be maintained dynamically;  just rebuild it when needed
    }
    public boolean categoryAdditionWillInvalidate(Matrix table,Category category,int axis) {
        return false;                                 // a new category cannot invalidate a range        
    }
    public void categoryDidAdd(Matrix table,Category category,int axis) {
        recache();
    }
    public void scheduleRecalcForCategoryAddition(Matrix table,Category category,int axis) {
        // nothing to do;  a new category couldn't cause a problem
    }
        /**
         * If we have a reference along this axis, then that reference is in the table and we lose it if we remove a category. 
         */
   public boolean categoryRemovalWillInvalidate(Matrix table,Category category,int axis) {
    	// Any reference on the axis makes removal fatal. referenceTypes must already have been
    	// filled by recache, and axis must be within the table's arity.
    	if (table == this.table && referenceTypes[axis] != ReferenceType.NoReference) {
    		return true;
    	}
    	return false;
    }
    public void categoryWillRemove(Matrix table,Category category,int axis) {
        nonReferencedCategories = null;               // invalidate cache which is used during area movement and cannot be maintained dynamically;  just rebuild it when needed
    }
    public void categoryDidRemove(Matrix table,Category category,int axis) {
        recache();
    }
    
    public void scheduleRecalcForCategoryRemoval(Matrix table,Category category,int axis) {
        // nothing to do
    }
    public boolean itemMoveWillInvalidate(Matrix table,int axis,int from,int to,int count) {
        // A move is checked as if the moved block were removed from its source position.
        return itemRemovalWillInvalidateRange(table,table.getCategoryAt(axis),from,count);
    }
    public void itemsWillMove(Matrix table,int axis,int from,int to,int count) {
        // nothing can be done prehand
    }
    public void itemsDidMove(Matrix table,int axis,int from,int to,int count) {
        recache();          // regenerate all indexes
    }
    public void scheduleRecalcForItemMove(Matrix table,int axis,int from,int to,int count) {
        // A move is scheduled as a removal at the source followed by an addition at the target, so
        // subclass overrides of either hook also apply to moves.
        scheduleRecalcForItemRemoval(table,table.getCategoryAt(axis),from,count);
        scheduleRecalcForItemAddition(table,table.getCategoryAt(axis),to,count);
    }        
        /**
         * At parse time, make sure the categories on the two ends line up so that the nodes are addressable.
         */
    public void checkForErrors() throws InternalParseException {
            // Both directions are checked: each category referenced on one end must also be
            // referenced on the other, or parsing fails.
            if (fromNode != toNode) {
                for (Category category: fromNode.getCategoriesFromReferences()) {
                    if (toNode.getReferenceOnAxis(table.getAxisOf(category))== null) {
                        throw new InternalParseException(Printf.format(Messages.getString("Range6"),new Object[]{this,category.getQuotedName()})); //$NON-NLS-1$
                    }
                }
                for (Category category: toNode.getCategoriesFromReferences()) {
                    if (fromNode.getReferenceOnAxis(table.getAxisOf(category)) == null) {
                        throw new InternalParseException(Printf.format(Messages.getString("Range9"),new Object[]{this,category.getQuotedName()})); //$NON-NLS-1$
                    }
                }
            }        
    }
    /**
     * The whole range, wherever its formula calculates; a right-hand range narrows it to the
     * location.
     */
    public XRange getRangeForCalculationLocation(XCoordinate location) {
        return getXRange();
    }

    /**
     * The range's cells: the one rectangle of its extent.
     */
    public List<XRange> getCoordinateRanges() {
        return Collections.singletonList(getXRange());
    }

    /**
     * Whether a timeline may narrow the range along the axis to the time it shares with another
     * matrix: only where neither end names nodes of that axis, so the range follows the whole axis.
     */
    public boolean shouldRestrictTimeAlong(int axis) {
        return axis >= 0 && fromNode.getReferenceOnAxis(axis) == null && toNode.getReferenceOnAxis(axis) == null;
    }
        /**
         * Return true if both ends of the range refer to the same single item along the axis.
         */
    public boolean isSingleItemReference(int axis) {
        NodeReference fromRef = fromNode.getReferenceOnAxis(axis);
        if (fromRef != null && fromRef.getNode() instanceof Item) {
            // True only when both ends name the identical Item node on this axis; groups never
            // qualify.
            if (fromRef.getNode() == toNode.getReferenceOnAxis(axis).getNode()) {
                return true;
            }
        }
        return false;
    }
/**
 * This caches a list of the non-referenced categories, which must be recalculated if the category configuration changes.
 */
    protected synchronized List<Category> getNonReferencedCategories() {
        if (nonReferencedCategories == null) {
            nonReferencedCategories = new ArrayList<Category>(table.getCategories());
            nonReferencedCategories.removeAll(fromNode.getReferencedCategories());
        }
        return nonReferencedCategories;
    }
            /**
     * Determine equality by identity.
     * @param object the object to compare against
     * @return true if the object has the same identity
     */
    public boolean equals(Object object) {
        // Ranges with identical text are still distinct components, and hashCode matches this by
        // using identity.
        return object == this;
    }
    /**
     * Hash by identity.
     * @return the identity hash code
     */
    public int hashCode() {
        return System.identityHashCode(this);
    }
    	/**
    	 * This can't be cloned
    	 */
    public AbstractFormulaRange clone() { throw new RuntimeException(new CloneNotSupportedException()); }
    public ExpressionContext getExpressionContext() { return context; }

};
