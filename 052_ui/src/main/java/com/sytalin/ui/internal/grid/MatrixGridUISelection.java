/*
 * Wraps one grid selection range and turns menu and keyboard actions into operations on that
 * range, its projection and the owning grid component. Most actions first check a can... method
 * that tests the range's runtime type and permission, then cast it to the narrower interface to
 * act. Actions that produce a new range, such as delete, paste, cut and select all, hand the
 * result back to the component as the new selection. Slower projection changes, like filters and
 * cell resizing, run as asynchronous operations on the component, often followed by a posted cache
 * populate change. _setSelection keeps the range's user and copy delegates attached to the current
 * range only.
 */
package com.sytalin.ui.internal.grid;

import com.sytalin.core.api.grid.ISpreadsheetFilter;
import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.api.grid.format.QConditionalFormat;
import com.sytalin.core.api.grid.format.QHasConditionalFormat;
import com.sytalin.core.api.grid.range.QFullProjectionRange;
import com.sytalin.core.api.grid.range.QProjectionRange;
import com.sytalin.core.iapi.QInternalModelDocument;
import com.sytalin.core.iapi.actionable.QHasOrderedItems;
import com.sytalin.core.iapi.clipboard.XMLSpreadsheetDataFlavor;
import com.sytalin.core.iapi.view.filter.QPickFilter;
import com.sytalin.core.iapi.view.spreadsheet.QHasSortableData;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjectionNodeRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionNodeRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRowColumnAxis;
import com.sytalin.engine.api.QItem;
import com.sytalin.ui.iapi.grid.QMatrixGridComponent;
import com.sytalin.ui.iapi.grid.QMatrixGridUISelection;
import com.sytalin.ui.internal.clipboard.SpreadsheetClipboardWriter;
import com.sytalin.ui.internal.filter.ExpressionFilterDialog;
import com.sytalin.ui.internal.filter.FilterDialog;
import com.sytalin.ui.internal.filter.PickValueFilterDialog;
import com.sytalin.ui.internal.filter.TopTenFilterDialog;
import com.sytalin.ui.internal.spreadsheet.CellSizeDialog;
import com.dornelix.general.core.api.OperationCanceledException;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.adaptable.SubxAdaptableObject;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;
import com.dornelix.general.core.iapi.privilege.Priv;
import com.dornelix.general.core.iapi.util.ExceptionUtilities;
import com.dornelix.general.core.iapi.value.Length;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.iapi.config.MenuConfiguration;
import com.dornelix.general.ui.iapi.config.MenuManager;
import com.dornelix.general.ui.iapi.dialogs.SubxOptionPane;

import java.awt.Graphics2D;
import java.security.AccessController;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A representation of the spreadsheet selection, tied to different actions.
 * 
 */
@SuppressWarnings("deprecation")
public class MatrixGridUISelection extends SubxAdaptableObject implements QMatrixGridUISelection
{
    /**
     * Logger used only for the debug timing messages written by copy and paste.
     */
    private static final Logger sLogger = Logger.getLogger("com.sytalin.ui.internal.spreadsheet.ActionablSpreadsheetSelection");

    /**
     * Component that displays this selection; selection changes, scrolling and asynchronous
     * operations all go through it. It is compared by identity in referencesSpreadsheetComponent
     * but by equals in equals and hashCode.
     */
    MatrixGridComponent<?> matrixGridComponent;
    /**
     * Range being actioned, replaced only through _setSelection so that its delegates are detached
     * and reattached together. Most methods dereference it without a null check.
     */
    QInternalProjectionRange selection;

    static
    {
        // Runs once, when the class is first loaded, so the XML spreadsheet flavor is registered
        // before any instance can copy.
        XMLSpreadsheetDataFlavor.register();
    }

    /**
     * Read once at class load, under doPrivileged, from the named boolean system property; being
     * static final, it is fixed for the life of the JVM, and when false resizeForFormatChanges
     * does nothing.
     */
    public static final boolean cDoResize = AccessController.doPrivileged(Priv.getBooleanSystemProperty("com.sytalin.core.internal.view.spreadsheet.View.AutoResize"));

    /**
     * Standard constructor, providing the spreadsheet component and selection
     * information.
     * 
     * @param matrixGridComponent the spreadsheet component
     * @param selection the actual selection, what is being actioned
     */
    public MatrixGridUISelection(MatrixGridComponent<?> matrixGridComponent, QProjectionRange selection)
    {
        // The component is stored first so it is already set when the selection is installed.
        this.matrixGridComponent = matrixGridComponent;
        // Goes through _setSelection rather than a plain assignment so the delegates are attached;
        // the cast throws ClassCastException if the range is not an internal projection range.
        this._setSelection((QInternalProjectionRange) selection);
    }

    @Override
    public QInternalProjectionRange getSelectedProjectionRange()
    {
        return this.selection;
    }

    public boolean canDelete()
    {
        return this.selection.canDelete();
    }

    public void delete()
    {
        // The component's selection is cleared before deleting; the range returned by delete then
        // becomes the new selection.
        this.matrixGridComponent.clearSelection();
        this.matrixGridComponent.setSelection(this.selection.delete(), true);
    }

    public void copy()
    {
        // Does nothing, and logs nothing, when the range does not allow copying.
        if (this.canCopy())
        {
            long start = System.currentTimeMillis();

            // With an owner present, the model document is recalculated before the copy so the
            // clipboard receives calculated values; without an owner the copy proceeds directly.
            if (this.selection.getProjection().getOwner() != null)
            {
                this.selection.getProjection().getOwner().getModelDocument().ensureCalculated(Messages
                                .getString("MatrixGridUISelection0"));
            }

            this.delegateCopy();
            // Elapsed wall time in milliseconds, measured around the recalculation and the copy.
            MatrixGridUISelection.sLogger.log(Level.cDebug, "Copy time: {0}", Long.toString(System.currentTimeMillis()
                            - start));
        }
    }

    public void delegateCopy()
    {
        // The writer is built over the component and the current range.
        SpreadsheetClipboardWriter.Selection clipboardWriter = new SpreadsheetClipboardWriter.Selection(this.matrixGridComponent,
                        this.selection);
        // The system clipboard is written only when the writer offers at least one data flavor;
        // the application clipboard below is written in every case.
        if (clipboardWriter.getAvailableDataFlavors().length > 0)
        {
            clipboardWriter.writeToSystemClipboard();
        }

        clipboardWriter.writeToApplicationClipboard();
    }

    /*
     * Intentionally empty.
     */
    public void delegateCopyView()
    {
    }

    public boolean canCopy()
    {
        return this.selection.canCopy();
    }

    public void paste()
    {
        long start = System.currentTimeMillis();

        try
        {
            // The range pastes into its owner's model document, and the range it returns becomes
            // the new selection.
            this.matrixGridComponent.setSelection(this.selection.paste(this.selection.getProjection().getOwner()
                            .getModelDocument()), true);
        }
        catch (Throwable e)
        {
            // Any throwable is reduced to its root cause, which is recorded as a warning before
            // deciding how to surface it.
            Throwable rootCause = ExceptionUtilities.getRootCause(e);
            SoftException.raise("com.sytalin.ui.internal.MatrixGridUISelection", Level.cWarning, rootCause
                            .getMessage(), rootCause);

            // A cancellation is rethrown after being recorded, so the caller sees it instead of an
            // error dialog.
            if (rootCause instanceof OperationCanceledException)
            {
                throw (OperationCanceledException) rootCause;
            }

            // Any other failure is shown with its class and message; the return skips the scroll
            // and the timing log.
            SubxOptionPane.showNotifyWithDetailsDialog(this.getComponent(), Messages
                            .getString("MatrixGridUISelection5"), Messages.getString("MatrixGridUISelection6"), rootCause
                            .getClass()
                            + " : " + rootCause.getMessage(), false);
            return;
        }

        // Reached only after a successful paste, so the pasted area is brought into view.
        this.matrixGridComponent.scrollSelectionToVisible(true);
        MatrixGridUISelection.sLogger.log(Level.cDebug, "Paste time: {0}", Long.toString(System.currentTimeMillis()
                        - start));
    }

    @Override
    public boolean canPasteValues()
    {
        // Only full projection ranges can paste values; every other range type reports false.
        if (this.selection instanceof QFullProjectionRange)
        {
            return ((QFullProjectionRange) this.selection).canPasteValues();
        }
        else
        {
            return false;
        }
    }

    @Override
    public void pasteValues()
    {
        if (this.canPasteValues())
        {
            try
            {
                // On success the range returned by pasteValues becomes the selection; failures are
                // reported like paste failures, except that cancellation is not rethrown.
                this.matrixGridComponent.setSelection(((QFullProjectionRange) this.selection).pasteValues(), true);
            }
            catch (Throwable e)
            {
                Throwable rootCause = ExceptionUtilities.getRootCause(e);
                SoftException.raise("com.sytalin.ui.internal.MatrixGridUISelection", Level.cWarning, rootCause
                                .getMessage(), rootCause);
                
                SubxOptionPane.showNotifyWithDetailsDialog(this.getComponent(), Messages
                                .getString("MatrixGridUISelection5"), Messages.getString("MatrixGridUISelection6"), rootCause
                                .getClass()
                                + " : " + rootCause.getMessage(), false);
                return;
            }
        }

        // Scrolling sits outside the guarded block, so it also runs when canPasteValues is false;
        // only a failure returns before it.
        this.matrixGridComponent.scrollSelectionToVisible(true);
    }

    public boolean canSelectAll()
    {
        return this.selection.canCreateCompleteRange();
    }

    public void selectAll()
    {
        // The complete range built from the current one is pushed through the component, not
        // stored directly.
        this.setSelection(this.selection.createCompleteRange());
    }

    public boolean canPaste()
    {
        return this.selection.canPaste();
    }

    public void cut()
    {
        try
        {
            // The range returned by cut becomes the selection; on failure a cut-specific message
            // is shown, and unlike paste a cancellation is shown rather than rethrown.
            this.matrixGridComponent.setSelection(this.selection.cut(), true);
        }
        catch (Throwable e)
        {
            Throwable rootCause = ExceptionUtilities.getRootCause(e);
            SoftException.raise("com.sytalin.ui.internal.MatrixGridUISelection", Level.cWarning, rootCause
                            .getMessage(), rootCause);
            
            SubxOptionPane.showNotifyWithDetailsDialog(this.getComponent(), Messages
                            .getString("MatrixGridUISelection_CutErrorMessage"),
                            Messages.getString("MatrixGridUISelection6"), rootCause
                                            .getClass()
                                            + " : " + rootCause.getMessage(), false);
            return;
        }
    }

    public boolean canCut()
    {
        return this.selection.canCut();
    }

    @Override
    public boolean isEmpty()
    {
        return this.selection.isEmptySelection();
    }

    /**
     * Check to see whether the selection has had a formatting change requires
     * that the selection's cells require re-sizing. If so, then perform the
     * resize operation.
     * 
     * @param selection the selection that has just been formatted
     * @param graphics the graphics used to measure the cells
     */
    public void resizeForFormatChanges(final QInternalProjectionNodeRange selection, final Graphics2D graphics)
    {
        // Resizing happens only when the system property enables it and the formatted range lies
        // on a single axis.
        if (MatrixGridUISelection.cDoResize && selection.isSingleAxisSelection())
        {
            // The axis is taken from the range's target category; when the projection has none,
            // nothing is resized.
            final QInternalProjectionRowColumnAxis axis = selection.getProjection().getRowColumnAxis(selection.getTargetCategory());

            if (axis != null)
            {
                // resize the view now
                this.performAsynchronously(Messages.getString("MatrixGridUISelection1"), new VoidOperation()
                {
                    @Override
                    public void execute()
                    {
                        MatrixGridHeaderComponent myAxis, otherAxis;

                        // The axis is compared by identity with the component projection's row
                        // axis; any other axis is treated as the column axis, so the row and
                        // column headers swap roles.
                        if (axis == ((QProjection) MatrixGridUISelection.this.matrixGridComponent.getProjection()).getRowAxis())
                        {
                            myAxis = MatrixGridUISelection.this.matrixGridComponent.getRowHeader();
                            otherAxis = MatrixGridUISelection.this.matrixGridComponent.getColumnHeader();
                        }
                        else
                        {
                            myAxis = MatrixGridUISelection.this.matrixGridComponent.getColumnHeader();
                            otherAxis = MatrixGridUISelection.this.matrixGridComponent.getRowHeader();
                        }

                        // size the selection headers
                        myAxis.setAutoSize(graphics, selection, true, true); //resize myAxis
                        myAxis.setAutoSize(graphics, selection, false, true); //resize both of myAxis' children
                        otherAxis.setAutoSize(graphics, selection, true, true, true); //resize opposite axis' children

                    }
                });
            }
        }
    }

    @Override
    public void setSelection(QInternalProjectionRange selection)
    {
        // Public entry point that hands the range to the component; the field itself is replaced
        // only in _setSelection.
        this.matrixGridComponent.setSelection(selection, true);
    }

    protected void _setSelection(QInternalProjectionRange selection)
    {
        // detach the delegates from the previous selection
        if (this.selection != null)
        {
            // The previous range is detached first so it no longer calls back into this object or
            // the document's delegate after being replaced.
            this.selection.setUserDelegate(null);
            this.selection.setCopyDelegate(null);
        }

        this.selection = selection;

        if (this.selection != null)
        {
            // The user delegate is attached only when both an owner and its model document exist;
            // otherwise only the copy delegate below is set.
            if (this.selection.getProjection().getOwner() != null
                            && this.selection.getProjection().getOwner().getModelDocument() != null)
            {
                this.selection.setUserDelegate(((QInternalModelDocument) this.selection.getProjection().getOwner()
                                .getModelDocument()).getDelegate());
            }
            // allow this class to intercept the actions
            this.selection.setCopyDelegate(this);
        }
    }
    
    @Override
    public String getContextMenuType()
    {
        // The menu type is the range's own selection type, so different kinds of range get
        // different context menus.
        return selection.getSelectionType();
    }

    @Override
    public MenuConfiguration getDefaultConfiguration()
    {
        // The menu configuration is looked up by that same type from the shared menu manager.
        return MenuManager.instance().getConfiguration(getContextMenuType());
    }

    public void selectNone()
    {
        this.matrixGridComponent.clearSelection();
    }

    public boolean canSelectNone()
    {
        // Clearing is offered only when something is selected.
        return !this.selection.isEmptySelection();
    }
    public MatrixGridComponent<?> getComponent()
    {
        return this.matrixGridComponent;
    }

    public boolean canSetConditionalFormat()
    {
        // Requires both the mutable conditional format interface and the range's own permission.
        if (this.selection instanceof QHasConditionalFormat.Mutable
                        && ((QHasConditionalFormat.Mutable) this.selection).canSetConditionalFormat())
        {
            return true;
        }
        return false;
    }

    public void setConditionalFormat(QConditionalFormat conditionalFormat)
    {
        // A format is silently ignored when the range cannot take one.
        if (this.canSetConditionalFormat())
        {
            ((QHasConditionalFormat.Mutable) this.selection).setConditionalFormat(conditionalFormat);
        }
    }

    public QConditionalFormat getConditionalFormat() throws MultipleValueException
    {
        // Ranges without conditional formats give null; a MultipleValueException from the range
        // propagates to the caller.
        if (this.selection instanceof QHasConditionalFormat)
        {
            return ((QHasConditionalFormat) this.selection).getConditionalFormat();
        }

        return null;
    }

    public boolean canClearSort()
    {
        // Needs a sortable range that also reports it can clear its sort.
        if (this.selection instanceof QHasSortableData
                        && ((QHasSortableData) this.selection).canClearSort())
        {
            return true;
        }

        return false;
    }

    public boolean canSort(boolean ascending)
    {
        // The range must be sortable and must allow the requested direction.
        if (!(this.selection instanceof QHasSortableData)
                        || !((QHasSortableData) this.selection).canSort(ascending))
        {
            return false;
        }

        // When the row axis synchronizer links several views, every projection it holds must allow
        // sorting; for example, with two linked views where the second refuses, the result is
        // false.
        if (this.selection.getProjection().getRowAxis().getSynchronizer().isSynchronizingMulipleViews())
        {
            for (QProjection projection : this.selection.getProjection().getRowAxis().getSynchronizer().getProjections())
            {
                if (!((QInternalProjection) projection).canSort())
                {
                    return false;
                }
            }
        }

        return true;
    }

    public void clearSort()
    {
        // Clearing is skipped when canClearSort is false.
        if (this.canClearSort())
        {
            ((QHasSortableData) this.selection).clearSort();
        }

    }

    public void sort(boolean ascending)
    {
        // Sorting is skipped when canSort refuses, including a refusal from any linked view.
        if (this.canSort(ascending))
        {
            ((QHasSortableData) this.selection).sort(ascending);
        }
    }

    public void doFilterTopTen()
    {
        // The range is cast to a node range without a type check.
        final QInternalProjectionNodeRange nodeSelection = (QInternalProjectionNodeRange) this.selection;
        // Filters are keyed by the first item slice of the target; the filter already found there
        // seeds the dialog and is passed on as the one to remove.
        XCoordinate.Mutable coordinate = nodeSelection.getTarget().getFirstItemSlice();
        final ISpreadsheetFilter oldFilter = nodeSelection.getProjection().getFilter(coordinate);
        final FilterDialog dialog = new TopTenFilterDialog(this.matrixGridComponent, coordinate, oldFilter);
        dialog.setVisible(true);

        // The dialog state is read straight after setVisible; only an OK result applies the filter
        // held in its value, any other result leaves filters unchanged.
        if (dialog.getDialogState().result == ReturnState.State.OK)
        {
            this.setFilter((ISpreadsheetFilter) dialog.getDialogState().value, oldFilter);
        }
    }

    /**
     * An actionable method that removes the current filter, if appropriate, and
     * sets the given filter on the current selection.
     * 
     * @param filter the filter to use
     * @param oldFilter the filter to remove (xor null)
     */
    protected void setFilter(final ISpreadsheetFilter filter, final ISpreadsheetFilter oldFilter)
    {
        // Inside the operation, the old filter is removed before the new one is added; a null
        // oldFilter skips the removal. The cache change is posted last so it sees the final filter
        // set. The component's context change waits for the operation's end (the window defers it
        // while its worker runs), so the actions then see the new filter.
        this.performAsynchronously(Messages.getString("MatrixGridUISelection_SetFilter"), new VoidOperation()
        {
            @Override
            public void execute()
            {
                if (oldFilter != null)
                {
                    MatrixGridUISelection.this.selection.getProjection().removeFilter(oldFilter);
                }
                
                MatrixGridUISelection.this.selection.getProjection().addFilter(filter);
                new ForceCachePopulateChange(MatrixGridUISelection.this.selection.getProjection()).post();
                MatrixGridUISelection.this.matrixGridComponent.actionContextChanged();
            }
        });
    }

    public void doFilterCustom()
    {
        final QInternalProjectionNodeRange nodeSelection = (QInternalProjectionNodeRange) this.selection;
        XCoordinate.Mutable coordinate = nodeSelection.getTarget().getFirstItemSlice();
        final ISpreadsheetFilter oldFilter = nodeSelection.getProjection().getFilter(coordinate);
        // Unlike the other filter dialogs, the expression dialog receives the whole node range
        // rather than the coordinate.
        final FilterDialog dialog = new ExpressionFilterDialog(this.matrixGridComponent, nodeSelection, oldFilter);

        dialog.setVisible(true);

        if (dialog.getDialogState().result == ReturnState.State.OK)
        {
            this.setFilter((ISpreadsheetFilter) dialog.getDialogState().value, oldFilter);
        }
    }

    public void doFilterItems()
    {
        final QInternalProjectionNodeRange nodeSelection = (QInternalProjectionNodeRange) this.selection;
        XCoordinate.Mutable coordinate = nodeSelection.getTarget().getFirstItemSlice();
        final ISpreadsheetFilter oldFilter = nodeSelection.getProjection().getFilter(coordinate);
        // Filled by getFilteredValuesList as an output alongside the returned candidate values,
        // then given to the dialog as the values already accepted.
        List<QPickFilter.FormattedValue> acceptedList = new ArrayList<QPickFilter.FormattedValue>();
        List<QPickFilter.FormattedValue> valuesList = ((QInternalFullProjectionNodeRange) this.selection).getFilteredValuesList(
                        oldFilter, acceptedList);
        final FilterDialog dialog = new PickValueFilterDialog(this.matrixGridComponent, coordinate, valuesList,
                        acceptedList);

        dialog.setVisible(true);

        if (dialog.getDialogState().result == ReturnState.State.OK)
        {
            this.setFilter((ISpreadsheetFilter) dialog.getDialogState().value, oldFilter);
        }
    }

    @Override
    public boolean canFilter()
    {
        // Filtering needs a full node range that is not cells-only, whose target starts on an
        // item, on a projection that allows filtering; for example, a cells-only selection returns
        // false even on a filterable projection.
        if (this.selection instanceof QInternalFullProjectionNodeRange)
        {
            QInternalProjectionNodeRange nodeRange = (QInternalProjectionNodeRange) this.selection;

            if (nodeRange.isCellsOnly() || !(nodeRange.getTargetStartNode() instanceof QItem)
                            || !this.selection.getProjection().canFilter())
            {
                return false;
            }

            return true;
        }

        return false;
    }

    @Override
    public void doClearFilters()
    {
        // Clears filters across the whole projection, not just at the selected coordinate.
        this.selection.getProjection().clearFilters();
    }

    @Override
    public boolean canClearFilters()
    {
        // An empty selection disables clearing even when the projection has filters to clear.
        if (this.selection.isEmptySelection() || !this.selection.getProjection().canClearFilters())
        {
            return false;
        }

        return true;
    }

    @Override
    public boolean canRestoreFilters()
    {
        // Same rule as clearing: needs a non-empty selection and the projection's permission.
        if (this.selection.isEmptySelection() || !this.selection.getProjection().canRestoreFilters())
        {
            return false;
        }

        return true;
    }

    @Override
    public void doRestoreFilters()
    {
        this.selection.getProjection().restoreFilters();
    }

    @Override
    public boolean hasFilter(Class<?> filterClass)
    {
        // Only node ranges carry a coordinate; any other range reports no filter.
        if (this.selection instanceof QInternalProjectionNodeRange)
        {
            QInternalProjectionNodeRange nodeSelection = (QInternalProjectionNodeRange) this.selection;
            XCoordinate.Mutable coordinate = nodeSelection.getTarget().getFirstItemSlice();

            // Checks for a filter of the given class at the first item slice of the target.
            return this.selection.getProjection().hasFilter(coordinate, filterClass);
        }

        return false;
    }

    public void doFilterAll()
    {
        final QInternalProjectionNodeRange nodeSelection = (QInternalProjectionNodeRange) this.selection;
        XCoordinate.Mutable coordinate = nodeSelection.getTarget().getFirstItemSlice();
        final ISpreadsheetFilter oldFilter = nodeSelection.getProjection().getFilter(coordinate);

        // With no filter at the coordinate there is nothing to remove and no operation runs;
        // unlike setFilter, no cache populate change is posted.
        if (oldFilter != null)
        {
            this.performAsynchronously(Messages.getString("MatrixGridUISelection_ClearFilter"), new VoidOperation()
            {
                @Override
                public void execute()
                {
                    nodeSelection.getProjection().removeFilter(oldFilter);
                }
            });
        }
    }

    /**
     * Runs an operation asynchronously through the owning component.
     * 
     * @param opName the name of the operation
     * @param operation the operation itself
     */
    private void performAsynchronously(String opName, VoidOperation operation)
    {
        // The component is passed both as the first argument and as the third, and the operation
        // is passed as a plain IOperation.
        AsyncUtilities.runOperation(this.matrixGridComponent, opName, this.matrixGridComponent, (IOperation) operation);
    }

    @Override
    public QProjection getView()
    {
        return this.selection.getProjection();
    }
    
    public void makeCurrent()
    {
        // The range is pushed back to the component only while the component has a projection.
        if (matrixGridComponent.getProjection() != null)
            matrixGridComponent.setSelection(selection, true);
        
    }

    @Override
    public boolean canSetRowHeight()
    {
        // Requires a node range that itself allows setting the row height.
        if (this.selection instanceof QInternalProjectionNodeRange
                        && ((QInternalProjectionNodeRange) this.selection).canSetRowHeight())
        {
            return true;
        }

        return false;
    }

    @Override
    public boolean canSetColumnWidth()
    {
        // Requires a node range that itself allows setting the column width.
        if (this.selection instanceof QInternalProjectionNodeRange
                        && ((QInternalProjectionNodeRange) this.selection).canSetColumnWidth())
        {
            return true;
        }

        return false;
    }

    @Override
    public void doSetRowHeight()
    {
        if (this.canSetRowHeight())
        {
            final QInternalProjectionNodeRange ns = (QInternalProjectionNodeRange) this.selection;
            MatrixGridHeaderComponent rowHeader = this.getComponent().getRowHeader();
            // The dialog returns null when no length is chosen, and then nothing changes; the row
            // dialog passes false where the column dialog passes true.
            Length value = CellSizeDialog.run(rowHeader, ns,
                            Messages.getString("MatrixGridUISelection_RowHeightTitle"), false);

            if (value != null)
            {
                // Points are scaled by the view scale, rounded and clamped at zero; for example,
                // 12 points at scale 1.5 gives 18, and a negative length gives 0.
                final int height = (int) Math.max(0, Math.round(value.getValue(Length.cPoint) * this.getView().getScale()));
                
                // Runs against the row header; the height is applied first, then a cache populate
                // change is posted for the component's projection.
                AsyncUtilities.runOperation(rowHeader,
                                Messages.getString("MatrixGridUISelection_ResizeRowOperationName"),
                                this.matrixGridComponent, new VoidOperation()
                                {
                                    @Override
                                    public void execute()
                                    {
                                        ns.setRowHeight(height);
                                        new ForceCachePopulateChange(
                                                        MatrixGridUISelection.this.matrixGridComponent.getProjection()).post();
                                    }
                                });
            }
        }
    }

    @Override
    public void doSetColumnWidth()
    {
        if (this.canSetColumnWidth())
        {
            final QInternalProjectionNodeRange ns = (QInternalProjectionNodeRange) this.selection;
            final MatrixGridHeaderComponent columnHeader = this.getComponent().getColumnHeader();
            Length value = CellSizeDialog.run(columnHeader, ns,
                            Messages.getString("MatrixGridUISelection_ColumnWidthTitle"), true);

            if (value != null)
            {
                // Same conversion as row height; for example, 7.4 points at scale 2 gives 14.8,
                // which rounds to 15.
                final int width = (int) Math.max(0, Math.round(value.getValue(Length.cPoint) * this.getView().getScale()));
                // Runs against the column header; the width is applied before the cache populate
                // change is posted.
                AsyncUtilities.runOperation(columnHeader,
                                Messages.getString("MatrixGridUISelection_ResizeColumnOperationName"),
                                this.matrixGridComponent, new VoidOperation()
                                {
                                    @Override
                                    public void execute()
                                    {
                                        ns.setColumnWidth(width);
                                        new ForceCachePopulateChange(
                                                        MatrixGridUISelection.this.matrixGridComponent.getProjection()).post();
                                    }
                                });
            }
        }
    }

    @Override
    public boolean isColumnAxisSelection()
    {
        // False for any range that is not a node range.
        if (this.selection instanceof QInternalProjectionNodeRange
                        && ((QInternalProjectionNodeRange) this.selection).isColumnAxisSelection())
        {
            return true;
        }

        return false;
    }

    @Override
    public boolean isRowAxisSelection()
    {
        // False for any range that is not a node range.
        if (this.selection instanceof QInternalProjectionNodeRange
                        && ((QInternalProjectionNodeRange) this.selection).isRowAxisSelection())
        {
            return true;
        }

        return false;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getInterface(Class<T> clazz)
    {
        // Lookup order is this object, then the range, then its projection, then the component;
        // the first non-null answer wins.
        T t = super.getInterface(clazz);

        if (t == null)
        {
            t = this.selection.getInterface(clazz);
        }

        if (t == null)
        {
            t = AdaptableUtilities.getInterface(this.selection.getProjection(), clazz);
        }

        // The component is consulted only when it is set.
        if (t == null && this.matrixGridComponent != null)
        {
            t = AdaptableUtilities.defaultGetInterface(this.matrixGridComponent, clazz);
        }

        return t;
    }

    @Override
    public Set<Class<?>> getAllInterfaces()
    {
        // Gathers interfaces from the same four sources used by getInterface, adding them into the
        // set returned by super.
        Set<Class<?>> set = super.getAllInterfaces();
        set.addAll(this.selection.getAllInterfaces());
        set.addAll(AdaptableUtilities.getAllInterfaces(this.selection.getProjection()));

        if (this.matrixGridComponent != null)
        {
            set.addAll(AdaptableUtilities.defaultGetAllInterfaces(this.matrixGridComponent));
        }

        return set;
    }
    
    public boolean referencesSpreadsheetComponent(QMatrixGridComponent<?> comp)
    {
        // Identity comparison, so an equal but distinct component does not match.
        if (comp == matrixGridComponent)
        {
            return true;
        }
        return false;
    }

    @Override
	public boolean getIsValid() {
		// Validity is entirely that of the underlying range.
		return selection.getIsValid();
	}

    @Override
	public String toString() {
    	// Uses the range's string representation, prefixed with the class name.
    	return new StringBuilder("MatrixGridUISelection on ").append(selection.getStringRepresentation()).toString();
	}

    /*
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        // Combines the same two fields that equals compares, with null contributing 0, so equal
        // selections hash alike.
        final int prime = 31;
        int result = 1;

        result = prime * result + (this.selection == null ? 0 : this.selection.hashCode());
        result = prime * result + (this.matrixGridComponent == null ? 0 : this.matrixGridComponent.hashCode());

        return result;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        
        if (obj == null)
            return false;
        
        // Exact class match, so a subclass instance never equals a base instance.
        if (this.getClass() != obj.getClass())
            return false;

        MatrixGridUISelection other = (MatrixGridUISelection) obj;
        
        if (this.selection == null)
        {
            if (other.selection != null)
                return false;
        }
        else if (!this.selection.equals(other.selection))
        {
            return false;
        }
        
        if (this.matrixGridComponent == null)
        {
            if (other.matrixGridComponent != null)
                return false;
        }
        else if (!this.matrixGridComponent.equals(other.matrixGridComponent))
        {
            return false;
        }

        return true;
    }

    @Override
    public boolean canMoveDown()
    {
        // False for any range that is not a node range.
        if (this.selection instanceof QInternalProjectionNodeRange
                        && ((QInternalProjectionNodeRange) this.selection).canMoveDown())
        {
            return true;
        }

        return false;
    }

    @Override
    public boolean canMoveUp()
    {
        // False for any range that is not a node range.
        if (this.selection instanceof QInternalProjectionNodeRange
                        && ((QInternalProjectionNodeRange) this.selection).canMoveUp())
        {
            return true;
        }

        return false;
    }

    @Override
    public boolean canSortByName()
    {
        // False for any range that is not a node range.
        if (this.selection instanceof QInternalProjectionNodeRange
                        && ((QInternalProjectionNodeRange) this.selection).canSortByName())
            return true;

        return false;
    }

    @Override
    public void doMoveDown()
    {
        // Only the range type is checked here; after the move the selection is scrolled into view
        // and the action context is refreshed.
        if (this.selection instanceof QInternalProjectionNodeRange)
        {
            ((QInternalProjectionNodeRange) this.selection).doMoveDown();
            this.matrixGridComponent.scrollSelectionToVisible(true);
            this.matrixGridComponent.actionContextChanged();
        }
    }

    @Override
    public void doMoveUp()
    {
        // Mirrors doMoveDown, with the same scroll and action context refresh after the move.
        if (this.selection instanceof QInternalProjectionNodeRange)
        {
            ((QInternalProjectionNodeRange) this.selection).doMoveUp();
            this.matrixGridComponent.scrollSelectionToVisible(true);
            this.matrixGridComponent.actionContextChanged();
        }
    }

    @Override
    public void doSortByName(boolean ascending)
    {
        // After sorting the action context is refreshed, but unlike the moves there is no
        // scrolling.
        if (this.selection instanceof QInternalProjectionNodeRange)
        {
            ((QInternalProjectionNodeRange) this.selection).doSortByName(ascending);
            this.matrixGridComponent.actionContextChanged();
        }
    }

    @Override
    public QHasOrderedItems.Orientation getOrientation()
    {
        // Ranges that are not node ranges have no orientation and give null.
        if (this.selection instanceof QInternalProjectionNodeRange)
        {
            return ((QInternalProjectionNodeRange) this.selection).getOrientation();
        }
        
        return null;
    }
    
    public boolean canClearCellFormats()
    {
        // Needs a full projection and a range that allows formatting.
        if (this.selection.getProjection() instanceof QFullProjection && selection.canSetFormat())
        {
            return true;
        }
        
        return false;
    }

    /**
     * Casts the projection to the internal full projection; canClearCellFormats checks it is a
     * full projection.
     */
    public void clearCellFormats()
    {
        ((QInternalFullProjection)this.selection.getProjection()).clearCellFormats(this.selection);
    }

    @Override
    public String getDescription()
    {
        // Same text as toString without the class prefix.
        return selection.getStringRepresentation();
    }
    
}
