/*
 * Builds and renders a tree of Using steps that links a formula's right-hand range to its target
 * matrix. Each node holds mutually parallel usings (the first is the root), an optional list of
 * child nodes, and a backwards flag that swaps which side of the step is local and which is
 * remote. A node with no usings only groups its children. UsingClause builds the tree, and merge
 * folds parallel branches together. createTerm then walks it depth first, nesting select,
 * concatenate, permute and dimension terms into one term, while append renders it as indented
 * text.
 */
package com.sytalin.engine.internal.formula;

import com.sytalin.engine.api.formula.term.TermException;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.internal.category.Category;
import com.sytalin.engine.internal.functions.internal.ForceListContext;
import com.sytalin.engine.internal.functions.internal.InternalConcatenate;
import com.sytalin.engine.internal.functions.internal.InternalPermute;
import com.sytalin.engine.internal.matrix.Matrix;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class UsingPath {
    /**
     * Every entry is parallel with entry 0, as addUsing enforces; the list is empty only in a
     * grouping node.
     */
    List<Using> usings = new ArrayList<Using>();
    List<UsingPath> next;
    boolean backwards;

    public UsingPath() {
        this(null, false);
    }
    
    public UsingPath(Using using, boolean backwards) {
        if (using != null) {
            usings.add(using);
        }
        this.backwards = backwards;
    }

    /**
     * Throws IndexOutOfBoundsException on a grouping node with no usings.
     */
    protected Using getRoot() {
        return usings.get(0);
    }
    
    /**
     * Needs a non-empty node; a using not parallel with the root is rejected with a
     * RuntimeException.
     */
    protected void addUsing(Using using) {
        if (getRoot().isParallel(using)) {
            usings.add(using);
        } else {
            throw new RuntimeException(Messages.getString("UsingPath0")); //$NON-NLS-1$
        }
    }
    
    protected void addNext(UsingPath using) {
        if (next == null) {
            next = new ArrayList<UsingPath>();
        }
        next.add(using);
    }
    
    /**
     * Target category of each using, in order, with duplicates kept.
     */
    protected List<Category> getAsCategories() {
        List<Category> rval = new ArrayList<Category>(usings.size());
        Iterator<Using> i = usings.iterator();
        while (i.hasNext()) {
            rval.add(i.next().getTargetCategory());
        }
        
        return rval;
    }

    /**
     * Union of all usings' non-referenced categories with duplicates removed; the HashSet gives no
     * fixed order.
     */
    protected List<Category> getRangeCategories() {
        Set<Category> rval = new HashSet<Category>();
        Iterator<Using> i = usings.iterator();
        while (i.hasNext()) {
            rval.addAll(i.next().getNonReferencedCategories());
        }
        
        return new ArrayList<Category>(rval);
    }

    /**
     * Forward, the remote side is the target categories and target matrix, and the local side is
     * the non-referenced categories and the using's own matrix; backwards swaps both pairs, as the
     * getters below show.
     */
    protected List<Category> getRemoteCategories() {
        if (backwards) {
            return getRangeCategories();
        } else {
            return getAsCategories();
        }
    }

    protected List<Category> getLocalCategories() {
        if (backwards) {           
            return getAsCategories();
        } else {
            return getRangeCategories();
        }
    }

    private Matrix getRemoteTable() {
        if (backwards) {
            return getRoot().getMatrix();
        } else {
            return getRoot().getTargetMatrix();
        }
    }

    private Matrix getLocalTable() {
        if (backwards) {
            return getRoot().getTargetMatrix();
        } else {
            return getRoot().getMatrix();
        }
    }
    
    /**
     * Starts from a plain reference to the range, with its non-referenced categories as those in
     * play and its matrix as the source.
     */
    protected Term createTerm(Formula formula, AbstractRHSRange range) throws InternalParseException {
        return createTerm(formula, new RangeTerm(range), range.getNonReferencedCategories(), range.getMatrix());
    }

    /**
     * Keeps only categories the matrix has, so others are dropped without notice. MinimumName
     * elements for the using categories come first, then Silent elements, and a TermException here
     * becomes unchecked.
     */
    private DimensionFunctionTerm createDimensionInfoTerm(Matrix matrix,
            List<Category> usingCategories, List<Category> silentCategories) {
        List<Category> categories = new ArrayList<Category>(usingCategories);
        categories.retainAll(matrix.getCategories());
        
        List<Category> silents = new ArrayList<Category>(silentCategories);
        silents.retainAll(matrix.getCategories());
        
        List<DimensionFunctionElement> elements = CollectionUtilities.createArrayList(categories.size());
        Iterator<Category> iter = categories.iterator();
        while (iter.hasNext()) {
            elements.add(new DimensionFunctionElement.MinimumName(matrix, iter.next()));
        }
        
        iter = silents.iterator();
        while (iter.hasNext()) {
            elements.add(new DimensionFunctionElement.Silent(matrix, iter.next()));
        }
        
        try {
            return new DimensionFunctionTerm(matrix, elements, ""); //$NON-NLS-1$
        } catch (TermException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * There are three cases. A node with usings becomes select(thisTerm, power, nextThis). A
     * grouping node passes straight to a single child or permutes several. A node with neither
     * returns null.
     */
    private Term createTerm(Formula formula, Term thisTerm, List<Category> mine,
            Matrix sourceMatrix) throws InternalParseException {
        if (usings.size() > 0) {
            FunctionTerm select = null;
           
            try {    
                select = new UsingSelectTerm();
            } catch (TermException e) {
                throw new InternalParseException(e.getMessage());
            }
            select.addArgument(thisTerm);

            Matrix matrix = getRoot().getTargetMatrix();
            // Example: mine [Region, Year, Product], one using with non-referenced [Region] and
            // target Area, and formula matrix categories [Product] give usingCategories [Area] and
            // othersCategories [Year]. Year then becomes a Silent element if the target matrix has
            // it.
            List<Category> usingCategories = new ArrayList<Category>(usings.size());
            List<Category> othersCategories = new ArrayList<Category>(mine);
            
            Using using;
            for (int i = 0; i < usings.size(); i++) {
                using = usings.get(i);
                usingCategories.add(using.getTargetCategory());
                othersCategories.removeAll(using.getNonReferencedCategories());
                othersCategories.remove(using.getTargetCategory());
            }
            othersCategories.removeAll(formula.getMatrix().getCategories());
            
            DimensionFunctionTerm categoryTerm = createDimensionInfoTerm(matrix, usingCategories,
                    othersCategories);

            FunctionTerm rangeTerm = new FunctionTerm(new InternalConcatenate());
            for (int i = 0; i < usings.size(); i++) {
                using = usings.get(i);
                rangeTerm.addArgument(new RangeTerm(using.createRHSRange(formula)));
            }

            // Forward selects by the target-side dimension term and carries the concatenated
            // ranges down; backwards swaps the two roles.
            Term powerTerm;
            if (backwards) {
                powerTerm = rangeTerm;
            } else {
                powerTerm = categoryTerm;
            }
            select.addArgument(powerTerm);

            Object nextThis;
            QInternalMatrix origThisTable= getRoot().getTargetMatrix();
            
            if (backwards) {
                nextThis = categoryTerm;
            } else {
                nextThis = rangeTerm;
            }
            
            // Children continue from this step's result using its local side. Several children go
            // through a temporary grouping node so that they take the permute branch below.
            if (next != null && next.size() > 0) {
                if (next.size() == 1) {
                    nextThis = next.get(0).createTerm(formula, (Term) nextThis, getLocalCategories(), getLocalTable());
                } else {
                    // Several children are joined from this step's local side as a root joins its
                    // children: a select over the permuted child terms.
                    UsingPath children = new UsingPath();
                    children.next = next;
                    nextThis = children.createTerm(formula, (Term) nextThis, getLocalCategories(), getLocalTable());
                }
            } else if (origThisTable != formula.getMatrix()
                    && !formula.getMatrix().getCategories().containsAll(
                            categoryTerm.getReferencedNodes(true))) {
                //range is from another table and terms need to be forced into the range
                FunctionTerm force = new FunctionTerm(new ForceListContext());
                force.addArgument((Term) nextThis);
                nextThis = force;
            }
            select.addArgument((Term) nextThis);
            
            // When thisTerm renders the same text as the power term, the select is skipped and
            // nextThis is returned alone.
            if (thisTerm.toString().equals(powerTerm.toString())) {
                return (Term) nextThis;
            } else {
                return select;
            }
        } else if (next != null) {
            // A lone child reuses this call's term, categories and source matrix unchanged.
            if (next.size() == 1) {
                return next.get(0).createTerm(formula, thisTerm, mine, sourceMatrix);
            } else {                
                // Each child starts from a dimension term over its own remote table and
                // categories, and the permute joins their results.
                FunctionTerm permute = new FunctionTerm(new InternalPermute());
                Iterator<UsingPath> iter =  next.iterator();
                UsingPath nextPath;
                Term dimensionInfo;
                List<Category> allCategories = new ArrayList<Category>();
                while (iter.hasNext()) {
                     nextPath = iter.next();
                     allCategories.addAll(nextPath.getRemoteCategories());
                     dimensionInfo = createDimensionInfoTerm(nextPath.getRemoteTable(), nextPath.getRemoteCategories(),
                            new ArrayList<Category>());
                     permute.addArgument(nextPath.createTerm(formula, dimensionInfo, nextPath
                        .getRemoteCategories(), nextPath.getRemoteTable())); 
                }               
                // Categories in play here but reached by no child and absent from the formula's
                // matrix become Silent elements on the source matrix.
                ArrayList<Category> selectionCategories = new ArrayList<Category>(mine);
                selectionCategories.removeAll(allCategories);
                selectionCategories.removeAll(formula.getMatrix().getCategories());
                
                Term term2 = createDimensionInfoTerm(sourceMatrix, allCategories, selectionCategories);
                
                FunctionTerm select = null;
                try {
                    select = new UsingSelectTerm();
                } catch (TermException e) {
                    throw new InternalParseException(e.getMessage());
                }
                
                select.addArgument(thisTerm);
                select.addArgument(term2);
                select.addArgument(permute);

                return select;
            }
        } else {
            return null;
        }
    }

    /**
     * Indents four spaces per level and joins the node's usings with " && ", wrapping them in "~"
     * when backwards. It then writes " =>" and each child on its own line one level deeper; a
     * grouping node writes only its children.
     */
    public void append(StringBuffer buff, int level) {
        for (int i = 0;i < level;++i) {
            buff.append("    "); //$NON-NLS-1$
        }

        Using using;
        int min = 0;
        int max = usings.size();
        
        if (backwards) {
            buff.append("~"); //$NON-NLS-1$
        }
        for (int i = min;i < max;++i) {
            using = usings.get(i);
            if (i > min) {
                buff.append(" && "); //$NON-NLS-1$
            }
            using.append(buff, true);
        }
        if (backwards) {
            buff.append("~"); //$NON-NLS-1$
        }
        
        if (next != null) {
            buff.append(" =>"); //$NON-NLS-1$
            Iterator<UsingPath> iter = next.iterator();
            while (iter.hasNext()) {
                buff.append("\n"); //$NON-NLS-1$
                UsingPath nextPath = iter.next();
                nextPath.append(buff, level + 1);
            }
        }
    }
    
    public String toString() {
        StringBuffer buff = new StringBuffer();
        buff.append("UsingPath: \n"); //$NON-NLS-1$
        append(buff,0);
        return buff.toString();
    }
    
    /**
     * Every using here must be parallel with every using in the other node, so the result is true
     * when either node has no usings.
     */
    public boolean isParallel(UsingPath othersPath) {
        Iterator<Using> alt = usings.iterator();
        while (alt.hasNext()) {
            Using thisUsing = alt.next();
            Iterator<Using> ahead = othersPath.usings.iterator();
            while (ahead.hasNext()) {
                Using othersUsing = ahead.next();
                if (!thisUsing.isParallel(othersUsing)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * When the nodes are parallel, adds the other node's usings that are not already present. It
     * then merges each of the other node's children into the first of this node's children that
     * accepts it and appends the rest; if this node had no children, it takes a copy of the list
     * that shares the child nodes. Returns false and changes nothing when the nodes are not
     * parallel.
     */
    public boolean merge(UsingPath path) {
        boolean rval = false;
        if (isParallel(path)) {
            Iterator<Using> i = path.usings.iterator();
            while (i.hasNext()) {
                Using using = i.next();
                if (!usings.contains(using)) {
                    usings.add(using);
                }
            }
            
            if (path.next != null) {
                if (next != null) {
                    Iterator<UsingPath> j = path.next.iterator();
                    while (j.hasNext()) {
                        UsingPath other = j.next();
                        Iterator<UsingPath> k = next.iterator();
                        while (k.hasNext()) {
                            UsingPath nextPath = k.next();
                            if (nextPath.merge(other)) {
                                other = null;
                                break;
                            }
                        }
                        
                        if (other != null) {
                            next.add(other);
                        }
                    }
                } else {
                    next = new ArrayList<UsingPath>(path.next);
                }
            }            

            rval = true;
        }
        
        return rval;
    }

    public void addNexts(List<UsingPath> nexts) {
        Iterator<UsingPath> i = nexts.iterator();
        while (i.hasNext()) {
            addNext(i.next());
        }
    }
    
    /**
     * Being an inner class, each instance needs an enclosing UsingPath; createTerm builds its
     * three-argument selects with it.
     */
    public class UsingSelectTerm extends FunctionTerm {

        public UsingSelectTerm() throws TermException {
            super(null, "select");
        }

        /**
         * The dimension, range and permute arguments therefore add no references.
         */
        @Override
        public void gatherReferences(boolean dependentsOnly, Collection<String> ranges,
                boolean useOrdinals) {
            // Only want to gather from arguments[0]
            arguments.get(0).gatherReferences(dependentsOnly, ranges, useOrdinals);
        }

    }
}
