/*
 * Reports a warning problem for model cells whose value fails their input constraints, and tells
 * registered problem-view listeners when such problems may have changed. wire attaches listeners
 * to the document's model and its matrices; cell, constraint and structure events that touch a
 * constrained range lead to problemsMayChange, which notifies each
 * IProblemViewContributor.Listener. refresh rescans the matrices that have invalid cells, rebuilds
 * the shared coords set and returns its problems. wire must be called before unwire or refresh,
 * since both read the frame it sets.
 */
package com.sytalin.ui.internal.problems;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.grid.RowColumn;
import com.sytalin.core.api.problems.IProblemLocation;
import com.sytalin.core.api.problems.IProblemViewContributor;
import com.sytalin.core.api.problems.Problem;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.api.view.QModelingMatrixView;
import com.sytalin.core.iapi.view.QInternalProjectedView;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QCell;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.api.QParentNode;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.constraint.QInputCellConstraintList;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.view.QSplitViewUI;
import com.sytalin.ui.api.view.QTabView;
import com.sytalin.ui.iapi.grid.QMatrixGridComponent;
import com.sytalin.ui.internal.Application;
import com.sytalin.ui.internal.spreadsheet.MatrixViewUI;
import com.dornelix.general.core.api.collection.SubxIterator;
import com.dornelix.general.core.api.notification.AbstractNotifier;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.progress.TaskProgress;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.change.ListenerChange;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.Converter;
import com.dornelix.general.core.iapi.transaction.TransactionManager;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.iapi.viewui.SplitView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class ConstraintProblemContributor extends AbstractNotifier
        implements IProblemViewContributor {
    /**
     * Problems found by the last refresh; cleared at the start of each refresh and filled cell by
     * cell.
     */
    private Set<CoordProb> coords = CollectionUtilities.createHashSet();
    private QMatrix.CellListener cellListener;
    private QModel.Listener modelListener;
    private QMatrix.StructureListener matrixListener;
    /**
     * When true, inputCellChanged prints the coords set; no other code reads it.
     */
    private boolean DEBUG = false;
    private QModelDocumentFrame frame;

    /**
     * Prints the coords set to standard output. Type 1 opens with a header and ends with "...",
     * type 2 ends with a closing brace and a blank line, and type 3 does both, so a 1 followed by
     * a 2 brackets one block.
     */
    private void trace(int type)
    {
        // Index 3 skips the getStackTrace frame, trace itself and trace's caller, so the header
        // names the method that called that caller.
        StackTraceElement[] element = Thread.currentThread().getStackTrace();
        if(type == 1 || type == 3)
            System.out.println(element[3].getMethodName() + " {");
        CoordProb[]	probs;
        int	length;
        CoordProb cp;
        length = (probs = coords.toArray(new CoordProb[0])).length;
        for(int i = 0; i < length; i++)
        {
            cp = probs[i];
            System.out.println(cp.coord.toString(true) + " / " + cp.problem);
        }

        if(type == 1)
            System.out.println("...");
        else
        {
            System.out.println("}");
            System.out.println();
        }
    }

    /**
     * Builds the three listeners; each anonymous class is bound to this instance, which is why
     * clone calls this again for the copy.
     */
    private void createListeners()
    {
        cellListener = new QMatrix.CellListenerAdapter() {

            // Only emits debug traces; a single input cell change does not notify problem
            // listeners here.
            @Override
            public void inputCellChanged(QMatrix sender, XCoordinate location, QValue oldValue, QValue newValue)
            {
                if(DEBUG)
                    trace(1);
                if(DEBUG)
                    trace(2);
            }


            @Override
            public void inputCellsChanged(QMatrix sender, Collection<? extends XRange> ranges)
            {
                // Notifies at most once per event: the first range that has a constraint, or whose
                // constraint lookup throws MultipleValueException, fires problemsMayChange and
                // ends the loop, while ranges without constraints are skipped.
                for(XRange range : ranges)
                {
                    try {
                        if(!QInputCellConstraintList.Util.hasConstraint(sender.getCellValueConstraint(range)))
                            continue;
                        problemsMayChange();
                    } catch(MultipleValueException e) {
                        // The exception is treated the same as a found constraint.
                        problemsMayChange();
                    }
                    break;
                }
            }

                public void cellConstraintChanged(QMatrix sender, XRange range, QInputCellConstraintList constraint) {
                    problemsMayChange();
                }


                @Override
                public void cellChanged(QMatrix sender, XCoordinate location)
                {
                    // Notifies only when the changed cell's location carries a constraint.
                    if(QInputCellConstraintList.Util.hasConstraint(sender.getCellValueConstraint(location)))
                        problemsMayChange();
                }
            };

            modelListener = new QModel.ListenerAdapter() {
                @Override
                public void matrixDidAdd(QModel sender, QMatrix table)
                {
                    // Only the cell listener is posted for a newly added matrix.
                    new ListenerChange(table, cellListener, true).post();
                }

                @Override
                public void matrixDidRemove(QModel sender, QMatrix table)
                {
                    // A null node checks the whole matrix before its listeners are detached.
                    checkProblem(table, null);
                    // Both the cell and the structure listener are removed, unlike matrixDidAdd,
                    // which posts only the cell listener.
                    new ListenerChange(table, cellListener, false).post();
                    new ListenerChange(table, matrixListener, false).post();
                }
            };

            // Category changes check the whole matrix; node additions and removals check the
            // parent's span, and a rename checks the renamed node's span.
            matrixListener = new QMatrix.StructureListenerAdapter() {
                @Override
                public void categoryDidAdd(QMatrix sender, QCategory category, int axis)
                {
                    checkProblem(sender, null);
                }

                @Override
                public void categoryWillRemove(QMatrix sender, QCategory category, int axis)
                {
                    checkProblem(sender, null);
                }

                @Override
                public void nodesDidAdd(QMatrix sender, QParentNode parent, QNode[] nodes, int childOffset)
                {
                    checkProblem(sender, parent);
                }

                @Override
                public void nodesWillRemove(QMatrix sender, QParentNode parent, QNode[] nodes, int childOffset)
                {
                    checkProblem(sender, parent);
                }

                @Override
                public void nodeDidRename(QMatrix sender, QNode node)
                {
                    checkProblem(sender, node);
                }
            };
        }

        /**
         * Listeners are built here but attached only by wire.
         */
        public ConstraintProblemContributor()
        {
            createListeners();
        }

        public void wire(QModelDocument document)
        {
            // The frame is kept for unwire, refresh and CellLocation.gotoProblem.
            frame = Application.instance().getUIForDocument(document, true);
            frame.getModel().addListener(modelListener);
            // Matrices already in the model get both listeners here.
            for(QMatrix matrix : frame.getModel().getMatrices())
            {
                matrix.addListener(cellListener);
                matrix.addListener(matrixListener);
            }

        }

        public void unwire()
        {
            // Requires a prior wire, since frame is null until then; listeners are removed only
            // from matrices currently in the model.
            frame.getModel().removeListener(modelListener);
            for(QMatrix matrix : frame.getModel().getMatrices())
            {
                matrix.removeListener(cellListener);
                matrix.removeListener(matrixListener);
            }

        }

        /**
         * Defers the constraint test to just before the current transaction commits; when no
         * transaction is open, nothing is checked or reported.
         */
        protected void checkProblem(final QMatrix sender, final QNode node)
        {
            if(TransactionManager.instance().isInTransaction())
                TransactionManager.instance().performBeforeCommit(new VoidOperation() {
                    public void execute()
                    {
                        if(hasConstraint(sender, node))
                            problemsMayChange();
                    }
                });
        }

        private boolean hasConstraint(final QMatrix sender, final QNode node)
        {
            // Starts from the whole matrix; for a node, its category's axis is narrowed to the
            // node's first through last item index. Example: a node spanning items 4 to 7 on axis
            // 1 of a two-axis matrix gives a range covering all of axis 0 and indexes 4 to 7 of
            // axis 1.
            XRange.Mutable range = sender.getFullRange();
            if(node != null)
            {
                int start = node.getFirstItem().getItemIndex();
                int end = node.getLastItem().getItemIndex();
                int axis = sender.getAxisOf(node.getCategory());
                range.setRange(axis, start, end);
            }
            try
            {
                QInputCellConstraintList list = sender.getCellValueConstraint(range);
                return QInputCellConstraintList.Util.hasConstraint(list);
            }
            catch(MultipleValueException e)
            {
                // MultipleValueException counts as having a constraint, so listeners are still
                // told.
                return true;
            }
        }

        /**
         * Notifies each registered listener with this contributor as the source; the listener
         * array is fetched once before the loop.
         */
        protected void problemsMayChange()
        {
            IProblemViewContributor.Listener	listener;
            IProblemViewContributor.Listener[] listenerArray;
            int length;
            length = (listenerArray = getListenerArray(IProblemViewContributor.Listener.class)).length;
            for(int i = 0; i < length; i++) {
                listener = listenerArray[i];
                listener.problemsChanged(this);
            }
        }

        /**
         * Turns a cell into per-axis items: for each axis ct, the item of category ct at the
         * location's ct-th value. Example: in a two-axis matrix, location (3, 0) gives item 3 of
         * the first category and item 0 of the second.
         */
        private TransientNodeCoordinate getCoordinate(QCell cell)
        {
            QMatrix matrix = cell.getMatrix();
            XCoordinate.Mutable location = cell.getLocation();
            List<QItem> items = new ArrayList<QItem>();
            int ct;
            int end = matrix.getArity();
            for(ct = 0; ct < end; ct++)
                items.add(((QCategory) matrix.getCategories().get(ct)).getItemAt(location.getDimensionValue(ct)));
            return new TransientNodeCoordinate(matrix, items);
        }

        /**
         * Pairs a problem with the coordinate it came from. Equality uses only the name cached
         * from coord.toString(), so rehash must run if the coordinate's text changes, or set
         * lookups keep using the old name.
         */
        private class CoordProb
        {
            private TransientNodeCoordinate coord;
            private Problem problem;
            private String name;
            public CoordProb(TransientNodeCoordinate coord, Problem problem)
            {
                this.coord = coord;
                this.problem = problem;
                rehash();
            }

            /**
             * True only for the same matrix and a stored coordinate that passes
             * isEqualWhereSpecified against otherCoord.
             */
            public boolean referencesCoordinate(QMatrix matrix, XCoordinate otherCoord)
            {
                if(coord.getMatrix().equals(matrix) && coord.getCoordinate(null).isEqualWhereSpecified(otherCoord))
                    return true;
                return false;
            }

            public boolean equals(Object obj)
            {
                if(this == obj)
                    return true;
                if(obj == null || getClass() != obj.getClass())
                    return false;
                else
                    return ObjectUtilities.equals(name, ((CoordProb) obj).name);
            }

            public void rehash()
            {
                name = coord.toString();
            }

            /**
             * Multiplies 31 by the matrix hash and adds the name hash; int overflow simply wraps.
             */
            public int hashCode()
            {
                int p = 31;
                p *= coord.getMatrix().hashCode();
                return p + name.hashCode();
            }

            public String toString()
            {
                return name;
            }

        }
        /**
         * Problem location for one cell; gotoProblem reveals and selects the cell in its matrix
         * view, and displayString shows the coordinate text.
         */
        class CellLocation
        implements IProblemLocation
        {
            private TransientNodeCoordinate coord;
            public CellLocation(TransientNodeCoordinate coord)
            {
                this.coord = coord;
            }
            public void gotoProblem()
            {
                QMatrix matrix = coord.getMatrix();
                QModelingMatrixView matrixView = frame.getModelDocument().getModelingMatrixViewFor(matrix);
                QTabView tview = frame.findUIForView(matrixView, true);
                // Returns without doing anything when the matrix has no view or tab, the view is
                // hidden, or the show/hide permission check fails.
                if(tview == null || matrixView == null || matrixView.isHidden() || !QDocumentView.cCanHideShowView.checkPermission(matrixView, null))
                    return;
                tview.setVisible(true);
                tview.moveToFront();
                QSplitViewUI sview = (QSplitViewUI)tview.getView();
                // A split view collapsed to its minimum is restored to normal before selecting.
                if(sview.getState() == SplitView.State.CollapsedMinimum)
                    sview.setState(SplitView.State.Normal);
                QInternalFullProjection projection = ((QInternalProjectedView)matrixView).getProjection();
                // The projection maps the cell coordinate to the grid's row and column.
                RowColumn rc = projection.getCellForLocation(coord.getCoordinate(null));
                QMatrixGridComponent<?> table = tview.getInterface(QMatrixGridComponent.class);
                // For a MatrixViewUI, the spreadsheet's own grid replaces the component found
                // through getInterface.
                if(tview.getView() instanceof MatrixViewUI)
                    table = ((MatrixViewUI)tview.getView()).getSpreadsheetComponent().getMatrixGrid();
                // Selects exactly that one cell; nothing is selected when no grid component was
                // found.
                if(table != null)
                    table.setSelection(projection.createCellRange(rc.row, rc.column), true);
            }

            public String displayString()
            {
                return coord.toString();
            }

        }

        private Problem checkForProblems(QCell cell)
        {
            // Only invalid cells yield a problem, always at WARNING level, with the message
            // returned by validating the cell's value against its location's constraint list;
            // valid cells give null.
            if(!cell.isValid())
            {
                QInputCellConstraintList constraintList = cell.getMatrix().getCellValueConstraint(cell.getLocation());
                String msg = QInputCellConstraintList.Util.validate(constraintList, cell.getValue());
                return new Problem(Problem.Level.WARNING, msg, new CellLocation(getCoordinate(cell)), null);
            } else
            {
                return null;
            }
        }


        /**
         * Synchronized so concurrent refreshes do not interleave on the shared coords set; returns
         * an empty list when the frame has no model.
         */
        public synchronized List<Problem> refresh()
        {
            if(frame.getModel() == null)
                return Collections.emptyList();
            coords.clear();
            // Starting at 1 keeps the progress division off zero when there are no cells; the
            // total counts the cells of every matrix, including matrices skipped below.
            double cellCount = 1.0D;
            for(QMatrix matrix : frame.getModel().getMatrices())
            {
                cellCount += matrix.getCellCount();
            }
            int count = 0;
            for(QMatrix matrix : frame.getModel().getMatrices())
            {
                TaskProgress.update(Printf.format(Messages.getString("ConstraintProblemContributor_ProgressMessage"), new Object[] {
                    matrix.getName()
                        }));
                // Matrices without invalid cells are skipped without iterating, so their cells
                // never advance count.
                if(matrix.getInvalidCellCount() == 0)
                    continue;
                SubxIterator iter = matrix.getCellIterator();
                do
                {
                    if(!iter.hasNext())
                        break;
                    QCell cell = (QCell)iter.next();
                    // Progress is reported for the 1st, 1001st, 2001st cell and so on, because
                    // count is tested before the increment. Example: with 1999 cells in total,
                    // cellCount is 2000 and the first two updates are 1/2000 and 1001/2000.
                    if(count++ % 1000 == 0)
                        TaskProgress.update((double)count / cellCount);
                    Problem problem = checkForProblems(cell);
                    if(problem != null)
                        coords.add(new CoordProb(getCoordinate(cell), problem));
                } while(true);
            }

            // Problems come back in the set's iteration order, not in cell order.
            return CollectionUtilities.convertToList(coords, new Converter<CoordProb, Problem>() {
                @Override
                public Problem convert(CoordProb cp)
                {
                    return cp.problem;
                }
            });
        }

        @Override
        public ConstraintProblemContributor clone()
        {
            // Listeners bound to the clone and an empty set replace what super.clone carried over,
            // so the clone's events and refreshes do not go through the original's listener
            // objects or coords set.
            ConstraintProblemContributor clone = (ConstraintProblemContributor)super.clone();
            clone.createListeners();
            clone.coords = CollectionUtilities.createHashSet();
            return clone;
        }

    }
