/*
 * Holds an ordered list of Using links between matrix categories, built from given Using objects
 * or parsed from text such as "USING M::C AS D, ...". It searches those links for chains from the
 * categories of a left-hand range's matrix to those of a right-hand one. Activation, deactivation,
 * reference gathering and text output walk the list in order. The search yields a UsingPath tree:
 * the public findUsingPath seeds it, and the list overload tries six modes per target category and
 * merges parallel results. The single-category overload picks one Using, groups its parallel
 * siblings and recurses on what it still needs.
 */
package com.sytalin.engine.internal.formula;

import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.formula.QUsing;
import com.sytalin.engine.api.formula.QUsingClause;
import com.sytalin.engine.api.formula.term.TermException;
import com.sytalin.engine.internal.category.Category;
import com.sytalin.engine.internal.matrix.Matrix;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UsingClause implements QUsingClause {
    static public final Factory cFactory = new Factory();

    static public class Factory implements QUsingClause.Factory {
        static private Pattern usingPattern;

        /**
         * @see com.sytalin.engine.api.formula.QUsingClause.Factory#create(List<QUsing>)
         */
        @Override
        public QUsingClause create(List<QUsing> usings) {
            UsingClause aNew = new UsingClause();

            for (QUsing qUsing : usings) {
                aNew.addUsing((Using) qUsing);
            }

            return aNew;
        }

        /**
         * @see com.sytalin.engine.api.formula.QUsingClause.Factory#create(QMatrix,
         *      String)
         */
        @Override
        public QUsingClause create(QMatrix matrix, String usingClause) throws TermException {

            // Compiled on first use and kept for later calls. It matches an optional
            // case-insensitive "USING " prefix, then one item "matrix::category AS category" whose
            // names are either single-quoted (with '' for a quote) or runs of non-comma
            // characters, ended by a comma or the end of text; group 4 is the unparsed rest.
            if (usingPattern == null) {
                usingPattern = Pattern.compile("(?:[Uu][Ss][Ii][Nn][Gg]\\s)?"
                        + "(?:\\s*('(?:[^']|'')+'|[^,]+)::('(?:[^']|'')+'|[^,]+)\\s+[Aa][Ss]\\s+('(?:[^']|'')+'|[^,]+)(?:,|$))"
                        + "(.*$)");
            }

            UsingClause clause = new UsingClause();

            String workingClause = usingClause;
            Matcher parser = null;
            // One item per pass: "USING Sales::Region AS Area, Costs::Dept AS Unit" first gives
            // "Sales", "Region", "Area" and leaves " Costs::Dept AS Unit". The pattern skips that
            // leading space on the second pass, which leaves "" and ends the loop. Empty input
            // yields an empty clause.
            while (!workingClause.isEmpty()) {
                parser = usingPattern.matcher(workingClause);

                // A failed match rejects the whole clause, and the message quotes the original
                // text rather than the remaining part.
                if (!parser.matches()) {
                    throw new TermException("'" + usingClause + "' is not a valid Using Clause");
                }

                // Names are passed as matched, so a quoted name keeps its quotes; the source
                // matrix is looked up in the target matrix's model.
                QMatrix fromTable = matrix.getModel().getMatrixNamed(parser.group(1));

                Using newUsing = Using.cFactory.create(fromTable, parser.group(2), matrix,
                        parser.group(3));
                clause.addUsing(newUsing);
                workingClause = parser.group(4);
            }

            return clause;
        }

    }

    List<Using> usings = new ArrayList<Using>();

    @Override
    public List<? extends QUsing> getUsings() {
        // Read-only view over the live list, so later addUsing calls show through it.
        return Collections.unmodifiableList(usings);
    }

    /**
     * Usings activate in order; a TermException stops the loop, leaving the later ones not
     * activated.
     */
    protected void activate(ExpressionContext exprContext) throws TermException {
        Iterator<Using> i = usings.iterator();
        while (i.hasNext()) {
            i.next().activate(exprContext);
        }
    }

    protected void deactivate() {
        Iterator<Using> i = usings.iterator();
        while (i.hasNext()) {
            i.next().deactivate();
        }
    }

    public void addUsing(Using using) {
        usings.add(using);
    }

    public void append(StringBuffer b) {
        Iterator<Using> i = usings.iterator();
        boolean needComma = false;
        while (i.hasNext()) {
            if (needComma) {
                b.append(", ");
            }
            Using using = i.next();
            using.append(b, true);
            needComma = true;
        }
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("UsingClause: ");
        append(buffer);
        return buffer.toString();
    }

    /**
     * Starts with " USING " even when the list is empty.
     */
    public String generateUsingClause() {
        StringBuffer buff = new StringBuffer();
        buff.append(" USING ");
        boolean comma = false;
        for (Using using : usings) {
            if (comma) {
                buff.append(", ");
            }
            comma = true;
            buff.append(using.generateUsingString());
        }

        return buff.toString();
    }

    /**
     * Matrix-category pair whose equality compares both parts by identity; the contains and
     * removeAll calls in the search depend on this.
     */
    private static class CategoryInMatrix {
        public Matrix matrix;
        public Category category;

        public CategoryInMatrix(Matrix aMatrix, Category aCategory) {
            matrix = aMatrix;
            category = aCategory;
        }

        public boolean equals(Object obj) {
            if (obj instanceof CategoryInMatrix) {
                CategoryInMatrix other = (CategoryInMatrix) obj;
                return ((other.category == category) && (other.matrix == matrix));
            }
            return false;
        }

        public int hashCode() {
            return category.hashCode() ^ matrix.hashCode();
        }

        public String toString() {
            return matrix.getName() + "::" + category.getName();
        }
    }

    private List<CategoryInMatrix> gatherPairs(Matrix matrix, List<Category> categories) {
        List<CategoryInMatrix> rval = new ArrayList<CategoryInMatrix>(categories.size());
        Iterator<Category> i = categories.iterator();
        while (i.hasNext()) {
            rval.add(new CategoryInMatrix(matrix, i.next()));
        }
        return rval;
    }

    /**
     * Returns null when the right-hand matrix has no categories or none of them can be reached;
     * otherwise returns a UsingPath with no usings whose children are the per-category paths.
     */
    public UsingPath findUsingPath(AbstractFormulaRange lhsRange, AbstractFormulaRange rhsRange) {
        UsingPath rval = null;

        List<UsingPath> paths;
        if (rhsRange.getMatrix().getCategories().size() > 0) {
            List<CategoryInMatrix> fromCategories = gatherPairs(lhsRange.getMatrix(), lhsRange
                    .getMatrix().getCategories());
            List<CategoryInMatrix> toCategories = gatherPairs(rhsRange.getMatrix(), rhsRange
                    .getMatrix().getCategories());
            paths = findUsingPath(usings, fromCategories, toCategories);
            if (paths.size() > 0) {
                rval = new UsingPath();
                rval.addNexts(paths);
            }
        }

        return rval;
    }

    /**
     * For each target pair, tries modes in a fixed priority and keeps the first hit: forward then
     * backward on the same matrix with clean checking, the same two across matrices, then forward
     * then backward on the same matrix without it. Each try gets a fresh copy of the list because
     * the search removes the usings it consumes.
     */
    protected List<UsingPath> findUsingPath(List<Using> usings,
            List<CategoryInMatrix> fromCategories, List<CategoryInMatrix> toCategories) {
        List<UsingPath> rval = new ArrayList<UsingPath>();
        Iterator<CategoryInMatrix> i = toCategories.iterator();
        while (i.hasNext()) {
            CategoryInMatrix toCategory = i.next();
            UsingPath path = findUsingPath(new ArrayList<Using>(usings), toCategory, fromCategories,
                    true, true, true);
            if (path == null) {
                path = findUsingPath(new ArrayList<Using>(usings), toCategory, fromCategories,
                        false, true, true);
            }
            if (path == null) {
                path = findUsingPath(new ArrayList<Using>(usings), toCategory, fromCategories,
                        true, false, true);
            }
            if (path == null) {
                path = findUsingPath(new ArrayList<Using>(usings), toCategory, fromCategories,
                        false, false, true);
            }
            if (path == null) {
                path = findUsingPath(new ArrayList<Using>(usings), toCategory, fromCategories,
                        true, true, false);
            }
            if (path == null) {
                path = findUsingPath(new ArrayList<Using>(usings), toCategory, fromCategories,
                        false, true, false);
            }

            // A path parallel with an earlier one is merged into it, so targets reached through
            // parallel usings share one node.
            if (path != null) {
                Iterator<UsingPath> j = rval.iterator();
                while (j.hasNext()) {
                    if (j.next().merge(path)) {
                        path = null;
                        break;
                    }
                }

                if (path != null) {
                    rval.add(path);
                }
            }
        }

        return rval;
    }

    /**
     * Takes the first using in list order that reaches to. It goes forward when its target
     * category is to.category (and, with sameMatrix, its target matrix is to.matrix). It goes
     * backward when to.category is among its non-referenced categories and the matrix test below
     * passes. A using whose target category matches is never tried backward.
     */
    protected UsingPath findUsingPath(List<Using> usings, CategoryInMatrix to,
            List<CategoryInMatrix> fromCategories, boolean forward, boolean sameMatrix, boolean clean) {
        UsingPath rval = null;
        List<CategoryInMatrix> categories = null;
        Iterator<Using> i = usings.iterator();
        while (i.hasNext() && rval == null) {
            Using using = i.next();
            if (using.getTargetCategory() == to.category) {
                if (forward
                        && ((!sameMatrix) || (using.getTargetMatrix() == to.matrix))) {
                    rval = new UsingPath(using, false);
                    categories = gatherPairs(using.getMatrix(), using.getNonReferencedCategories());
                    // Removing the chosen using keeps it out of the recursion below, so each level
                    // searches fewer usings and the search ends.
                    i.remove();
                }
            } else if (!forward && using.getNonReferencedCategories().contains(to.category)) {
                // With sameMatrix, the using's own matrix must be to.matrix; otherwise the pair of
                // its expression context's matrix and to.category must not already be a from pair.
                if ((sameMatrix && (using.getMatrix() == to.matrix))
                        || ((!sameMatrix)&& (!fromCategories.contains(new CategoryInMatrix(
                                using.getExpressionContext().getMatrix(), to.category))))) {
                    rval = new UsingPath(using, true);
                    // A backward step still needs its own target pair.
                    categories = new ArrayList<CategoryInMatrix>();
                    categories.add(new CategoryInMatrix(using.getTargetMatrix(), using
                            .getTargetCategory()));
                    i.remove();
                }
            }

            if (rval != null) {
                // Parallel usings join this node and add their needs; they are dropped only from
                // newUsings, the list the recursion gets.
                List<Using> newUsings = new ArrayList<Using>(usings);
                Iterator<Using> j = newUsings.iterator();
                while (j.hasNext()) {
                    Using testUsing = j.next();
                    if (using.isParallel(testUsing)) {
                        rval.addUsing(testUsing);
                        if (rval.backwards) {
                            categories.add(new CategoryInMatrix(testUsing.getTargetMatrix(),
                                    testUsing.getTargetCategory()));
                        } else {
                            categories.addAll(gatherPairs(testUsing.getMatrix(),
                                    testUsing.getNonReferencedCategories()));
                        }
                        j.remove();
                    }
                }

                // Needs met by an exact from pair are dropped, and the rest are searched for from
                // the same from pairs.
                categories.removeAll(fromCategories);
                if (categories.size() > 0) {
                    List<UsingPath> nexts = findUsingPath(newUsings, fromCategories, categories);
                    if (nexts.size() > 0) {
                        rval.addNexts(nexts);
                        usings = newUsings;
                    } else {
                        // With no deeper path, a need also counts as met when any from pair has
                        // its category on any matrix. In clean mode anything still unmet rejects
                        // this using and the scan moves on.
                        Iterator<CategoryInMatrix> iter = categories.iterator();
                        while (iter.hasNext()) {
                            CategoryInMatrix category = iter.next();
                            if (containsCategory(fromCategories, category)) {
                                iter.remove();
                            }
                        }

                        if (clean) {
                            if (categories.size() > 0) {
                                rval = null;
                            }
                        }
                    }
                }
            }
        }

        return rval;
    }

    /**
     * Compares categories by identity and ignores the matrix, unlike CategoryInMatrix.equals.
     */
    protected boolean containsCategory(Collection<CategoryInMatrix> set, CategoryInMatrix category) {
        Iterator<CategoryInMatrix> i = set.iterator();
        while (i.hasNext()) {
            CategoryInMatrix other = i.next();
            if (other.category == category.category) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every using adds into the same ranges set.
     */
    public void gatherReferences(boolean dependentsOnly, Set<String> ranges, boolean useOrdinals) {
        Iterator<Using> i = usings.iterator();
        while (i.hasNext()) {
            Using using = i.next();
            using.gatherReferences(dependentsOnly, ranges, useOrdinals);
        }
    }

}
