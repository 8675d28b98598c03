/*
 * Presents a multi-dimensional matrix as a spreadsheet-like grid by placing each of its categories
 * on a row axis, a column axis or a page axis, and keeps that layout in step with the matrix.
 * Anonymous listeners built in createListeners turn matrix structure, cell, calculation and format
 * events into protected hooks, which clear axis caches, update the FilterSet and notify
 * QProjection listeners; activate attaches these listeners and deactivate detaches them. Saved
 * settings such as the matrix, name, scale, display flags and per-node format lists live in a
 * ProjectionState. The three axes, the filter set and a lazily built category-to-axis map are held
 * here. The class also converts between grid offsets and matrix coordinates, parses textual range
 * descriptions into selections, collapses and expands nodes, and reads and writes itself as XML
 * tags.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.internal.view.filter.INeedsDateConversion;
import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.grid.IProjectionOwner;
import com.sytalin.core.api.grid.ISpreadsheetFilter;
import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.api.grid.QCategoryAxis;
import com.sytalin.core.api.grid.QCategorySlicer;
import com.sytalin.core.api.grid.QHasCategories;
import com.sytalin.core.api.grid.QHasCategorySlicer;
import com.sytalin.core.api.grid.QHasProjectionProperties;
import com.sytalin.core.api.grid.QItemContext;
import com.sytalin.core.api.grid.QItemDescriptor;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.api.grid.RowColumn;
import com.sytalin.core.api.grid.SimpleAxisVisitor;
import com.sytalin.core.api.grid.format.QCategoryFormat;
import com.sytalin.core.api.grid.format.QFormatSource;
import com.sytalin.core.api.grid.format.QHasNodeFormat;
import com.sytalin.core.api.grid.format.QHasSecondarySizeInfo;
import com.sytalin.core.api.grid.format.QItemDescriptorFormat;
import com.sytalin.core.api.grid.range.QProjectionNodeRange;
import com.sytalin.core.iapi.OffsetRange;
import com.sytalin.core.iapi.view.filter.FilterFactoryRegistry;
import com.sytalin.core.iapi.view.filter.QCanHideEmptyOffsets;
import com.sytalin.core.iapi.view.spreadsheet.AbstractCategoryAxis;
import com.sytalin.core.iapi.view.spreadsheet.NodeContext;
import com.sytalin.core.iapi.view.spreadsheet.QInternalAxisNode;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionCategory;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionNodeRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRange;
import com.sytalin.core.iapi.view.spreadsheet.QMultipleMatrixCategorySlicer;
import com.sytalin.core.iapi.view.spreadsheet.QNodeFormatMutable;
import com.sytalin.core.internal.view.filter.HideEmptyFilter;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QEnvironment;
import com.sytalin.engine.api.QGroup;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.api.QNodeRange;
import com.sytalin.engine.api.QParentNode;
import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.api.QValueListFactory;
import com.sytalin.engine.api.constraint.QInputCellConstraint;
import com.sytalin.engine.api.constraint.QInputCellConstraintList;
import com.sytalin.engine.iapi.AbstractNodeVisitor;
import com.sytalin.engine.iapi.Environment;
import com.sytalin.engine.iapi.NameQuoter;
import com.sytalin.engine.iapi.NodeNameList;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalGroup;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalModel;
import com.sytalin.engine.iapi.QInternalNode;
import com.sytalin.engine.iapi.QInternalParentNode;
import com.sytalin.engine.iapi.QInternalValueFactory;
import com.dornelix.general.core.api.IFormatable;
import com.dornelix.general.core.api.change.NotifyChange;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.notification.AbstractNotifier;
import com.dornelix.general.core.api.notification.ILifecycleObject;
import com.dornelix.general.core.api.permission.PermissionException;
import com.dornelix.general.core.api.property.IHasDoubleLine;
import com.dornelix.general.core.api.property.IHasLine;
import com.dornelix.general.core.api.property.IHasName;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.property.XAnonymousPropertyStore;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.api.xml.IXMLReadNotify;
import com.dornelix.general.core.api.xml.IXMLWriteNotify;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLContext;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.api.xml.XMLTagFactory;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.change.InsignificantAfterChange;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.property.Setter;
import com.dornelix.general.core.iapi.xml.XMLBooleanTag;
import com.dornelix.general.core.iapi.xml.XMLDoubleTag;
import com.dornelix.general.core.iapi.xml.XMLObjectArrayTag;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;
import com.dornelix.general.core.iapi.xml.XMLStringTag;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class AbstractProjection extends AbstractNotifier implements QInternalProjection,
        IXMLReadNotify, IXMLWriteNotify, ISpreadsheetFilter.Context {
    
    protected IProjectionOwner owner;
    protected ProjectionRowAxis rowAxis;
    protected ProjectionColumnAxis columnAxis;
    protected ProjectionPageAxis pageAxis;
    /**
     * Filters are created with this projection as their context, and it receives
     * filterResultsChanged and filterSetChanged back from them; clone replaces this set with a
     * duplicate, and XML reading replaces it with one built from the stored list.
     */
    protected FilterSet filterSet = new FilterSet(this);
    /** Set while the user's filters are kept but not applied */
    protected boolean ignoreFilters;
    /**
     * These listener objects are rebuilt by createListeners but are only registered with the
     * matrix, model, format source and state between activate and deactivate.
     */
    private QInternalMatrix.Listener tableListener;
    private QMatrix.CellListener cellListener;
    /**
     * In cellChanged, a non-null reorganizer suppresses the immediate refilter that a changed cell
     * would otherwise trigger.
     */
    protected Runnable reorganizer;
    private QModel.CalculationThreadListener calcListener;
    private QFormatSource.Listener formatListener;
    protected ProjectionState.Listener stateListener;
    /**
     * Set in willReplaceCategory and cleared in didReplaceCategory. While it is set,
     * categoryDidAdd puts a newly added category at replaceIndex on this axis instead of choosing
     * an axis from the hint.
     */
    protected transient AbstractCategoryAxis replaceAxis;
    protected transient int replaceIndex;
	/**
	 * True between batchUpdateWillBegin and batchUpdateDidEnd. While it is set, per-cell
	 * refiltering and per-range cellValuesChanged notifications are held back and sent once when
	 * the batch ends.
	 */
	protected boolean inBatchUpdate = false;
	/**
	 * Answers the PageCategoryItem and PageItem variables through getEnvironmentVariable and first
	 * asks the matrix's own environment for any variable.
	 */
	private ProjectionEnvironment environment = new ProjectionEnvironment(this);
    protected ProjectionState projectionState;
    /**
     * Maps each category to the axis holding it. getAxisOf builds it on demand, and
     * clearCategoryAxisMap drops it whenever categories are added, removed or moved, so the map is
     * never consulted across a structural change.
     */
    private transient Map<QCategory, AbstractCategoryAxis> axisMap; 

    /**
     * With no matrix no axes are created, so the three axis fields stay null until setXMLTagValue
     * supplies them or didReadXML creates defaults.
     */
    public AbstractProjection() {
        this(null);
    }

    public AbstractProjection(QInternalMatrix table) {
        this(table, null);
    }

    /**
     * Without a hint, categories alternate by position: even counts go to the column axis and odd
     * counts to the row axis. A hint of "column" picks the column axis, and any other non-null
     * hint, including "page", picks the row axis. Each category is inserted at index 0, so later
     * categories land in front of earlier ones. Example: unhinted A, B and C give a column axis of
     * [C, A] and a row axis of [B].
     */
    public AbstractProjection(QInternalMatrix table, QFormatSource source) {

        createListeners();
        projectionState = createProjectionState((FormatSource) source);
        environment = new ProjectionEnvironment(this);
        projectionState.setMatrix(table);
        environment.didSetTable();
        if (table != null) {
            columnAxis = new ProjectionColumnAxis(this, true);
            rowAxis = createRowAxis(table);
            pageAxis = new ProjectionPageAxis(this);
            int ct = 0;
            for (Iterator<? extends QInternalCategory> iterator = table.getCategories().iterator(); iterator.hasNext();) {
                QInternalCategory category = iterator.next();
                String axis = category.get(QInternalProjection.categoryAxisHint);
                if (axis != null) {
                    if (axis.equals("column")) {
                        getColumnAxis().addCategory(category, 0);
                    } else {
                        getRowAxis().addCategory(category, 0);
                    }
                } else {
                    if ((ct % 2) == 0) {
                        getColumnAxis().addCategory(category, 0);
                    } else {
                        getRowAxis().addCategory(category, 0);
                    }
                }
                // A category that already has descriptors gets all of them made visible in its
                // category format, so a new projection shows them from the start.
                if (category.getDescriptors().size() > 0) {
                    getCategoryFormatFor(category).setVisibleDescriptors(category.getDescriptors());
                }
                ct++;
            }
        }
        // No matrix, model or format listeners are attached yet; that happens only in activate.
        notifySheetLayoutChanged();
        createListeners();
    }

    /**
     * This hook runs from the superclass constructor, so an override sees its own subclass fields
     * still uninitialised; the source passed in may be null.
     */
    protected ProjectionState createProjectionState(FormatSource source) {
    	return new ProjectionState(source);
    }

    protected ProjectionState getProjectionState() {
    	return projectionState;
    }

    protected void notifySheetLayoutChanged() {
        for (QProjection.Listener listener : getListenerArray(QProjection.Listener.class)) {
            listener.sheetLayoutChanged(this);
        }
    }

    /**
     * Builds new listener objects bound to this instance. Both the constructor and clone call it,
     * so a copy never shares listeners with its original. Most of the matrix callbacks first
     * compare the sender with getMatrix() and ignore events from any other matrix.
     */
    protected void createListeners() {
        tableListener = new QInternalMatrix.ListenerAdapter() {
            public void categoryDidAdd(
                    QMatrix source,
                    QCategory category,
                    int offset) {

                if (source != getMatrix()) {
                    return;
                }
                // The added category is looked up again through the matrix by its offset instead
                // of using the category object passed with the event.
                AbstractProjection.this.categoryDidAdd(getMatrix().getCategoryAt(offset));
            }

		    public void categoryWillAdd(QMatrix sender, QCategory category, int axis) {
		        super.categoryWillAdd(sender, category, axis);
		        if (sender != getMatrix()) {
		        	return;
		        }
		        AbstractProjection.this.categoryWillAdd((QInternalCategory) category, axis);
		    }

            public void categoryWillRemove(QMatrix source, QCategory category, int axis) {
                if (source != getMatrix()) {
                    return;
                }
                // The category to remove is resolved through getCategoryAt using the axis argument
                // of the event.
                AbstractProjection.this.categoryWillRemove(getMatrix().getCategoryAt(axis));
            }

            public void categoryDidRemove(QMatrix source, QCategory category, int offset) {
                if (source != getMatrix()) {
                    return;
                }
                AbstractProjection.this.categoryDidRemove((QInternalCategory)category, offset);
            }

            public void nodeDidRename(QMatrix source, QNode node) {
                if (source != getMatrix()) {
                    return;
                }
                AbstractProjection.this.nodeDidRename((QInternalNode)node);
            }

            public void categoryItemNumberFormatDidChange(QMatrix source, QCategory category) {
                if (source != getMatrix()) {
                    return;
                }
                AbstractProjection.this.notifySheetPropertiesChanged();
            }

            public void groupDidAdd(QMatrix source, QGroup group) {
                if (source != getMatrix()) {
                    return;
                }
                AbstractProjection.this.groupAdded((QInternalGroup)group);
            }

            public void groupDidRemove(QMatrix source, QParentNode groupParent) {
                if (source != getMatrix()) {
                    return;
                }
                AbstractProjection.this.groupRemoved((QInternalParentNode)groupParent);
            }

            public void itemsWillAdd(QMatrix source, QCategory category, int offset, int count) {
                if (source != getMatrix()) {
                    return;
                }
                AbstractProjection.this.itemsWillAdd((QInternalCategory)category, offset, count);
            }

            public void itemsDidAdd(QMatrix source, QCategory category, int offset, int count) {
                if (source != getMatrix()) {
                    return;
                }
                AbstractProjection.this.itemsDidAdd((QInternalCategory)category, offset, count);
            }

            public void itemsWillRemove(QMatrix source, QCategory category, int offset, int count) {
                if (source != getMatrix()) {
                    return;
                }
                AbstractProjection.this.itemsWillRemove((QInternalCategory) category, offset, count);
            }

            public void itemsDidRemove(QMatrix source, QCategory category, int offset, int count) {
                if (source != getMatrix()) {
                    return;
                }
                AbstractProjection.this.itemsDidRemove((QInternalCategory) category);
            }

            // There is no sender check here. Each added subtree is walked after its children, so
            // nested groups are registered before the groups that contain them, and each group
            // goes into the projection state before the axis is told.
            public void nodesDidAdd(QMatrix sender, QParentNode parent, QNode[] nodes, int childOffset) {
                for (QNode node : nodes) {
                    ((QInternalNode) node).visit(new AbstractNodeVisitor() {
                        @Override
                        public void afterChildren(QNode node) {
                            if (node instanceof QInternalGroup) {
                                getProjectionState().groupAdded((QInternalGroup) node);
                                AbstractProjection.this.groupAdded((QInternalGroup) node);
                            }
                        }
                    });
                }
            }

            // The parent of the removed nodes is reported as the changed group. The axis is
            // updated before the state, which is the reverse of the order used when nodes are
            // added.
            public void nodesDidRemove(QMatrix sender, QParentNode parent, QNode[] nodes, int childOffset) {
                AbstractProjection.this.groupRemoved((QInternalParentNode) parent);
                getProjectionState().groupRemoved((QInternalParentNode) parent);
            }

            public void itemsWillMove(QMatrix sender, QCategory category, int from,
                    int to, int count) {
                if (sender != getMatrix()) {
                    return;
                }
                AbstractProjection.this.itemsWillMove((QInternalCategory) category,
                        from, to, count);
            }

            public void itemsDidMove(QMatrix sender, QCategory category, int from,
                    int to, int count) {
                if (sender != getMatrix()) {
                    return;
                }
                AbstractProjection.this.itemsDidMove((QInternalCategory) category,
                        from, to, count);
            }

            // The calculation listener moves with the matrix: it is taken off the current model
            // before the matrix joins a new one, and didAddToModel adds it to the new model
            // afterwards.
            public void willAddToModel(QInternalMatrix sender, QInternalModel model) {
                if (getMatrix().getModel() != null) {
                    getMatrix().getModel().removeListener(calcListener);
                }
            }

            // Once re-registered, calculation runs on the new model again bracket row-axis batch
            // cell updates.
            public void didAddToModel(QInternalMatrix sender, QInternalModel model) {
                if (getMatrix().getModel() != null) {
                    getMatrix().getModel().addListener(calcListener);
                }
            }

            public void didReplaceCategory(QMatrix matrix, QCategory oldCategory,
                    QCategory newCategory) {
                if (getMatrix() == matrix) {
                    replaceAxis = null;
                }
            }

            // The old category's axis and index are recorded so that, if the replacement is added
            // before didReplaceCategory clears replaceAxis, categoryDidAdd puts it in exactly the
            // same slot.
            public void willReplaceCategory(QMatrix matrix, QCategory oldCategory,
                    QCategory newCategory) {
                if (getMatrix() == matrix) {
                    replaceAxis = getAxisOf(oldCategory);
                    if (replaceAxis != null) {
                        replaceIndex = replaceAxis.getCategories().indexOf(oldCategory);
                    }
                }
            }

			@Override
			public <V> void nodePropertyDidChange(QMatrix sender, QNode node,
					XProperty<? super QNode, V> property, V oldValue, V newValue) {
				// A change to the data-item category property can alter which cells show data, so
				// it is reported as a layout change rather than a property change.
				if (property == QInternalCategory.cDataItemCategoryProperty) {
					notifySheetLayoutChanged();
				}
			}
        };
        cellListener = new QMatrix.CellListenerAdapter() {
            // The row axis is told to begin batching so it can defer per-cell work until
            // batchUpdateDidEnd.
            public void batchUpdateWillBegin(QMatrix source) {
                if (source != getMatrix()) {
                    return;
                }
                inBatchUpdate = true;
                AbstractProjection.this.getRowAxis().beginBatchCellUpdates();
            }

            // A batch that changed structure always refilters. A cells-only batch refilters only
            // when filters or hide-empty settings depend on cell values. Cells-only batches also
            // send the single cellValuesChanged that was held back during the batch.
            // endBatchCellUpdates comes last so the row axis sees the refiltered state.
            public void batchUpdateDidEnd(QMatrix source, boolean cellsOnly) {
                if (source != getMatrix()) {
                    return;
                }
                inBatchUpdate = false;
                if (!cellsOnly || cellChangeAffectsStructure()) {
                    
                    filterResultsChanged(null);
                }
                if (cellsOnly) {
                    for (QProjection.Listener listener : getListenerArray(QProjection.Listener.class)) {
                        listener.cellValuesChanged(AbstractProjection.this);
                    }
                }
                AbstractProjection.this.getRowAxis().endBatchCellUpdates();
            }

            // Listeners hear about range changes only for this projection's matrix and only
            // outside a batch, but the row axis is given the ranges for every sender.
            public void cellRangesChanged(QMatrix sender, Collection<? extends XRange> ranges) {
                if (sender == getMatrix() && !inBatchUpdate) {
                    for (QProjection.Listener listener : getListenerArray(QProjection.Listener.class)) {
                        listener.cellValuesChanged(AbstractProjection.this);
                    }
                }
                AbstractProjection.this.getRowAxis().cellsChanged(ranges);
            }

            // Only cells on the currently shown page slice matter. Outside a batch, when filters
            // or hide-empty settings exist and no reorganizer is set, one changed cell can show or
            // hide rows, so the filters are re-run at once.
            public void cellChanged(QMatrix source, XCoordinate location) {
                if (source != getMatrix()) {
                    return;
                }
                if (isPageShowing(location)) {
                    if (!inBatchUpdate
                            && (AbstractProjection.this.filterSet.hasFilters() || isHideEmptyRows() || isHideEmptyColumns())
                            && reorganizer == null) {
                        filterResultsChanged(null);
                    }
                    AbstractProjection.this.getRowAxis().cellChanged(location);
                }
            }

	        public void cellConstraintChanged(QMatrix sender, XRange range, QInputCellConstraintList constraint) {
	        	notifySheetPropertiesChanged();
	        }
        };
        // Calculation runs bracket row-axis batch updates in the same way as matrix batch updates,
        // so the many cell changes of one run are handled together.
        calcListener = new QModel.CalculationThreadListenerAdapter() {
            public void calculationRunStarting(QModel source) {
                AbstractProjection.this.getRowAxis().beginBatchCellUpdates();
            }
            public void calculationRunEnded(QModel source) {
                AbstractProjection.this.getRowAxis().endBatchCellUpdates();
            }
        };
        formatListener = new QFormatSource.ListenerAdapter() {
        
        	@Override
        	public void categoryFormatChanged(QFormatSource sender,
        			QCategoryFormat format) {
        		AbstractProjection.this.notifySheetPropertiesChanged();
        	}
        
            // Only categories on a ProjectionAxis have their sizes recomputed; for a category on
            // any other axis, or a format with no category, nothing happens.
            @Override
            public void categoryLevelFormatChanged(
                    QFormatSource sender,
                    QCategoryFormat format) {
                QCategory category = format.getCategory();
                if (category != null) {
                	QCategoryAxis axis = getAxisOf(category);
                	if (axis instanceof ProjectionAxis) {
                        ((ProjectionAxis)axis).categoryFormatSizeChanged(category);
                	}
                }
            }

            // Listeners learn which category changed before the layout is invalidated with
            // notification, because visible descriptors change header sizes.
            @Override
            public void descriptorsChanged(
                    QFormatSource sender,
                    QCategoryFormat format) {

                for (QProjection.Listener listener : getListenerArray(QProjection.Listener.class)) {
                    listener.descriptorsChanged(AbstractProjection.this, format
                            .getCategory());
                }
                invalidateLayout(true);
            }

            @Override
            public <V> void nodeFormatChanged(
                    QFormatSource sender,
                    QNode node,
                    QItemContext context,
                    XProperty<? super QHasNodeFormat, V> property,
                    V oldValue,
                    V newValue) {

                notifyNodeFormatChanged(node, context, property, oldValue, newValue);
            }
        };
        // The state listener comes from the subclass hook, so its reactions to state changes are
        // defined there.
        stateListener = createProjectionStateListener();
    }

	protected abstract ProjectionState.Listener createProjectionStateListener();

    protected ProjectionRowAxis createRowAxis(QInternalMatrix table2) {
        return new ProjectionRowAxis(this);
    }

    /**
     * Listeners are attached in this order: matrix, model, cells, format source, state and filter
     * set. deactivate detaches them in reverse order. A projection without a matrix still attaches
     * format, state and filter listeners. The final full layout invalidation and the lifecycle
     * event let views redraw from the freshly attached state.
     */
    public void activate() {
        if (getMatrix() != null) {
            getMatrix().addListener(tableListener);
            if (getMatrix().getModel() != null) {
                getMatrix().getModel().addListener(calcListener);
            }
            getMatrix().addCellListener(cellListener);
            updatePageEnvironmentVariables();
        }
        getFormatSource().addListener(formatListener);
        getProjectionState().addListener(stateListener);
        filterSet.activate();
        invalidateLayout(true);
        for (ILifecycleObject.Listener listener : getListenerArray(ILifecycleObject.Listener.class)) {
            listener.objectDidActivate(this);
        }
    }

    public void deactivate() {
        filterSet.deactivate();
        getProjectionState().removeListener(stateListener);
        getFormatSource().removeListener(formatListener);
        if (getMatrix() != null) {
            getMatrix().removeCellListener(cellListener);
            if (getMatrix().getModel() != null) {
                getMatrix().getModel().removeListener(calcListener);
            }
            getMatrix().removeListener(tableListener);
        }
        // Any page slicer except a QMultipleMatrixCategorySlicer is deactivated with the
        // projection; that kind is left as it is.
        if (!(getPageAxis().getCategorySlicer() instanceof QMultipleMatrixCategorySlicer)) {
        	getPageAxis().getCategorySlicer().deactivate();
        }
        for (ILifecycleObject.Listener listener : getListenerArray(ILifecycleObject.Listener.class)) {
            listener.objectDidDeactivate(this);
        }
    }

    /**
     * A projection needs both a matrix and an owner to count as alive, so a fresh clone, whose
     * owner is null, is not alive until setOwner is called.
     */
    public boolean isAlive() {
        if (getMatrix() == null || getOwner() == null) {
            return false;
        }
        return true;
    }

    protected QInternalModel getModel() {
        return getMatrix() != null ? getMatrix().getModel() : null;
    }

    /**
     * The matrix lives in the projection state, so replacing projectionState, as XML reading does,
     * also changes what getMatrix returns.
     */
    public QInternalMatrix getMatrix() {
    	return projectionState.getMatrix();
    }

    public ProjectionRowAxis getRowAxis() {
        return rowAxis;
    }

    public ProjectionColumnAxis getColumnAxis() {
        return columnAxis;
    }

    public ProjectionPageAxis getPageAxis() {
        return pageAxis;
    }

    public boolean isPageShowing(XCoordinate coordinate2) {
        return getPageAxis().isPageShowing(coordinate2);
    }

    public boolean isShowingNotes() {
        return projectionState.isShowingNotes();
    }

    public boolean canSetShowingNotes() {
        return true;
    }

    public void setShowingNotes(boolean showNotes) {
        projectionState.setShowingNotes(showNotes);
    }

    public boolean isShowingPageBreaks() {
        return projectionState.isShowingPageBreaks();
    }

    public void setShowingPageBreaks(boolean flag) {
        projectionState.setShowingPageBreaks(flag);
    }

    public boolean canSetShowingPageBreaks() {
        return true;
    }

    /**
     * The page breaks are those that Insert > Page Break set on the items.
     */
    public boolean canResetAllPageBreaks() {
        // Each call scans every formatted node and all of its format entries, so the cost grows
        // with the number of formatted nodes.
        return !getPageBreakEntries().isEmpty();
    }

    /**
     * Entries are collected first and changed afterwards, so the format lists are not modified
     * while they are being iterated. Each break is cleared with a FALSE delta in its own item
     * context.
     */
    public void resetAllPageBreaks() {
        for (Map.Entry<QNode, QItemContext> entry : getPageBreakEntries()) {
            getFormatSource().applyNodeFormatDelta((QInternalNode) entry.getKey(), entry.getValue(), QHasNodeFormat.pageBreak, Setter.create(Boolean.FALSE));
        }
    }

    /**
     * Yields one node and context pair for each format entry whose pageBreak is explicitly TRUE;
     * an unset value, read as null, does not count.
     */
    private List<Map.Entry<QNode, QItemContext>> getPageBreakEntries() {
        List<Map.Entry<QNode, QItemContext>> ret = new ArrayList<Map.Entry<QNode, QItemContext>>();
        for (Iterator<? extends QNode> nodes = getFormattedNodeIterator(); nodes.hasNext();) {
            QNode node = nodes.next();
            for (Iterator<NodeFormatList.Entry> entries = getFormatSource().getNodeFormatListFor(node).entryIterator(); entries.hasNext();) {
                NodeFormatList.Entry entry = entries.next();
                if (Boolean.TRUE.equals(entry.format().get(QHasNodeFormat.pageBreak, null))) {
                    ret.add(new AbstractMap.SimpleEntry<QNode, QItemContext>(node, entry.getContext()));
                }
            }
        }
        return ret;
    }

    /**
     * Both axes get the same flag, and isIgnoreCollapsed reads only the row axis on the assumption
     * that the two stay equal.
     */
    public void setIgnoreCollapsed(boolean flag) {
        getRowAxis().setIgnoreCollapsed(flag);
        getColumnAxis().setIgnoreCollapsed(flag);
    }

    public boolean isIgnoreCollapsed() {
        return getRowAxis().getIgnoreCollapsed();
    }

    /**
     * The whole copy runs inside one XCloneContext begin and end, so objects reached more than
     * once map to a single copy. The cloned state is installed between the new environment's
     * willSetTable and didSetTable calls, the page slicer is pointed at the clone's own format
     * source, and the filters are duplicated for the clone.
     */
    @Override
    public AbstractProjection clone() {
        XCloneContext.cInstance.begin();
        try {
            AbstractProjection clone = (AbstractProjection) XCloneContext.cInstance.clone(this, (AbstractProjection) super.clone());

            // The clone has no owner and is not activated, so it hears no matrix events until
            // activate is called.
            clone.owner = null;
            clone.createListeners();
            clone.environment = new ProjectionEnvironment(clone);
            clone.environment.willSetTable();
            clone.projectionState = (ProjectionState) XCloneContext.cInstance.clone(projectionState);
            clone.environment.didSetTable();
            clone.columnAxis = (ProjectionColumnAxis) XCloneContext.cInstance.clone(this.columnAxis);
            clone.rowAxis = (ProjectionRowAxis) XCloneContext.cInstance.clone(this.rowAxis);
        	clone.pageAxis = (ProjectionPageAxis) XCloneContext.cInstance.clone(this.pageAxis);
            // Without this step the clone's page slicer would still read formats from the original
            // projection's format source.
            clone.getPageAxis().getCategorySlicer().setFormatSource(clone.getFormatSource());
            clone.filterSet = this.filterSet.duplicate(clone);
            clone.clearCategoryAxisMap();
            return clone;
        } finally {
            XCloneContext.cInstance.end();
        }
    }

    /**
     * The state is registered as its own counterpart in the clone context before clone runs, so
     * the clone step for projectionState resolves to this same state object and the copy shares it
     * rather than getting a separate one.
     */
    public AbstractProjection createCopy() {
        XCloneContext.cInstance.begin();
        try {
            XCloneContext.cInstance.clone(projectionState, this.projectionState);
            return clone();
        } finally {
            XCloneContext.cInstance.end();
        }
    }

    public boolean isHideCollapsed() {
        return projectionState.isHideCollapsed();
    }

    public boolean canSetHideCollapsed() {
        return canSetFormat();
    }

    /**
     * The permission is asserted before anything changes, so a refusal leaves the state untouched.
     * The full layout invalidation follows because collapsed rows and columns appear or disappear.
     */
    public void setHideCollapsed(boolean newHideCollapsed) {
        cCanFormatProjection.assertPermission(this, null);

        projectionState.setHideCollapsed(newHideCollapsed);
        invalidateLayout(true);
    }

    public boolean isHideCategoryTiles() {
        return projectionState.isHideCategoryTiles();
    }

    public boolean canSetHideCategoryTiles() {
        return QProjection.cCanToggleHideCategoryTiles.checkPermission(this, null);
    }

    public void setHideCategoryTiles(boolean flag) {
        QProjection.cCanToggleHideCategoryTiles.assertPermission(this, null);
        projectionState.setHideCategoryTiles(flag);
    }

    public boolean isHideEmptyRows() {
        return getRowAxis().isHideEmptyOffsets();
    }

    public boolean canSetHideEmptyColumns() {
        return QInternalFullProjection.cCanFilter.checkPermission(this, null);
    }

    public boolean canSetHideEmptyRows() {
        return QInternalFullProjection.cCanFilter.checkPermission(this, null);
    }

    public void setHideEmptyRows(boolean flag) {
        getRowAxis().setHideEmptyOffsets(flag);
    }

    /**
     * Called after an axis has changed its hide-empty flag. The property event reports the old
     * value as the inverse of the new one. The projection-level listeners are notified next, and
     * filterSetChanged then schedules the relayout.
     */
    protected void hideEmptyChanged(ProjectionAxis axis) {
    	boolean value = axis.isHideEmptyOffsets();
        for (IPropertyObject.Mutable.Listener listener : getListenerArray(IPropertyObject.Mutable.Listener.class)) {
        	if (axis == rowAxis) {
        		listener.propertyDidChange(this, QInternalFullProjection.hideEmptyRows, !value, value);
        	} else {
        		listener.propertyDidChange(this, QInternalFullProjection.hideEmptyColumns, !value, value);
        	}
        }
        hideEmptyOffsetsChanged(axis, value);
        filterSetChanged();
	}

    public void hideEmptyOffsetsChanged(QCanHideEmptyOffsets axis, boolean hide) {
        for (QInternalProjection.Listener listener : getListenerArray(QInternalProjection.Listener.class)) {
            listener.hideEmptyOffsetsChanged(this, axis, hide);
        }
    }

    public boolean isIgnoreFilters() {
        return ignoreFilters;
    }

    public boolean canSetIgnoreFilters() {
        return cCanFilter.checkPermission(this, null);
    }

    /**
     * Posted as a value change; the filters stay in place and the layout is redone without them.
     */
    public void setIgnoreFilters(boolean flag) {
        // Nothing happens when the flag already has the requested value. Otherwise the property
        // listeners receive !flag as the old value and the filter set change is announced so the
        // layout is rebuilt.
        cCanFilter.assertPermission(this, null);
        if (flag != ignoreFilters) {
            new ValueChange<Boolean>(ignoreFilters, flag) {
                @Override
                protected void set(Boolean value) {
                    ignoreFilters = value;
                }
            }.post();
            for (IPropertyObject.Mutable.Listener listener : getListenerArray(IPropertyObject.Mutable.Listener.class)) {
                listener.propertyDidChange(this, QHasProjectionProperties.ignoreFilters, !flag, flag);
            }
            filterSetChanged();
        }
    }

    /**
     * True while this projection, or the whole document it belongs to, ignores the user's filters.
     */
    boolean isIgnoringFilters() {
        // Without an owner there is no document, so only this projection's own flag counts.
        QModelDocument document = owner != null ? owner.getModelDocument() : null;
        return ignoreFilters || (document != null && document.isIgnoreAllFilters());
    }

    public boolean isHideEmptyColumns() {
        return getColumnAxis().isHideEmptyOffsets();
    }

    public void setHideEmptyColumns(boolean flag) {
        getColumnAxis().setHideEmptyOffsets(flag);
    }

    /**
     * When filters or hide-empty settings are active, cell values decide which rows and columns
     * are shown, so a cells-only change can still alter the grid's structure.
     */
    protected boolean cellChangeAffectsStructure() {
        if (hasFilters() || isHideEmptyRows() || isHideEmptyColumns()) {
            return true;
        }
        return false;
    }

    public boolean canSetScale() {
        return cCanSetScale.checkPermission(this, null);
    }

    public double getScale() {
        return projectionState.getScale();
    }

    /**
     * Sizes are stored unscaled and multiplied by the scale when read, so every cached position
     * becomes stale and the layout is rebuilt with notification.
     */
    public void setScale(double aScale) {
        cCanSetScale.assertPermission(this, null);
        projectionState.setScale(aScale);
        invalidateLayout(true);
    }

    public void setDrawDefaultLines(boolean flag) {
        projectionState.setDrawDefaultLines(flag);
    }

    public boolean isDrawDefaultLines() {
        return projectionState.isDrawDefaultLines();
    }

    public boolean canSetDrawDefaultLines() {
        return canSetFormat();
    }

    public boolean canSetColumnHeaderVisible() {
        return canSetFormat();
    }

    public boolean canSetRowHeaderVisible() {
        return canSetFormat();
    }

    public boolean isRowHeaderVisible() {
        return getRowAxis().isVisible();
    }

    /**
     * The old value is read before setVisible, and listeners are notified even when the value does
     * not change.
     */
    public void setRowHeaderVisible(boolean newVisible) {
        boolean oldValue = getRowAxis().isVisible();

        getRowAxis().setVisible(newVisible);
        for (IPropertyObject.Mutable.Listener listener : getListenerArray(IPropertyObject.Mutable.Listener.class)) {
            listener.propertyDidChange(this, QInternalFullProjection.rowHeaderVisible, oldValue, newVisible);
        }
    }

    public boolean isColumnHeaderVisible() {
        return getColumnAxis().isVisible();
    }

    public void setColumnHeaderVisible(boolean newVisible) {
        boolean oldValue = getColumnAxis().isVisible();

        getColumnAxis().setVisible(newVisible);
        for (IPropertyObject.Mutable.Listener listener : getListenerArray(IPropertyObject.Mutable.Listener.class)) {
            listener.propertyDidChange(this, QInternalFullProjection.columnHeaderVisible, oldValue, newVisible);
        }
    }

    public String getName() {
        return projectionState.getName();
    }

    public boolean canSetName() {
        return cCanSetName.checkPermission(this, null);
    }

    public void setName(String newName) {
        cCanSetName.assertPermission(this, newName);
        projectionState.setName(newName);
    }

    protected void doToggleOutlineMode() {
        getRowAxis().doToggleOutlineMode();
    }

    /**
     * Every dimension starts at 0, and only the page categories are then set from the selected
     * page items; the row and column dimensions stay at item 0. This needs a matrix, because the
     * arity comes from it.
     */
    public XCoordinate.Mutable getCurrentCoordinate() {
        XCoordinate.Mutable coordinate = XCoordinate.cFactory.createMutable(getMatrix().getArity());
        coordinate.setAllDimensions(0);
        if (getPageAxis() != null) {
            getPageAxis().fillCoordinate(coordinate);
        }
        return coordinate;
    }

    /**
     * The passed coordinate is reused only when it is non-null and has the matrix's arity;
     * otherwise a new one is made and returned. Page items are filled first, then the column
     * offset, then the row offset. Each axis writes only the dimensions of its own categories, so
     * the three parts do not overwrite each other.
     */
    public XCoordinate.Mutable fillCoordinate(XCoordinate.Mutable coordinate, int row, int column) {
        if (coordinate == null || coordinate.getArity() != getMatrix().getArity()) {
            coordinate = XCoordinate.Mutable.cFactory.createMutable(getMatrix().getArity());
        }
        getPageAxis().fillCoordinate(coordinate);
        getColumnAxis().fillCoordinateForOffset(coordinate, column);
        getRowAxis().fillCoordinateForOffset(coordinate, row);
        return coordinate;
    }

    public boolean isCellCollapsed(int row, int column) {
        if (getColumnAxis().isOffsetCollapsed(column) || getRowAxis().isOffsetCollapsed(row)) {
            return true;
        }
        return false;
    }

    /**
     * The scratch coordinate's arity is forced to the matrix arity first, so fillCoordinate reuses
     * it instead of allocating a new one.
     */
    public XCoordinate.Mutable getCoordinateAt(int row, int column, XCoordinate.Mutable scratch) {
        if (scratch == null) {
            scratch = getNewCoordinate();
        } else {
            scratch.setArity(getMatrix().getArity());
        }
        return fillCoordinate(scratch, row, column);
    }

    public XCoordinate getCoordinateAt(int row, int column) {
        return getCoordinateAt(row, column, null);
    }

    /**
     * genericProperty with null old and new values is a catch-all signal that some sheet property
     * changed, without saying which one.
     */
    public void notifySheetPropertiesChanged() {
        for (IPropertyObject.Mutable.Listener listener : getListenerArray(IPropertyObject.Mutable.Listener.class)) {
            listener.propertyDidChange(this, genericProperty, null, null);
        }
    }

    /**
     * The page axis caches are not cleared here, unlike in invalidateLayout, and only
     * sheetPageChanged is sent, not sheetLayoutChanged.
     */
    public void notifySheetPageChanged(QInternalCategory category, QInternalItem item) {
        getRowAxis().clearCaches();
        getRowAxis().clearSortMapping();
        getColumnAxis().clearCaches();
        updatePageEnvironmentVariables();
        for (QProjection.Listener listener : getListenerArray(QProjection.Listener.class)) {
            listener.sheetPageChanged(this, category, item);
        }
    }

    /**
     * This does nothing until all three axes exist, which covers construction without a matrix and
     * the time during XML reading before didReadXML. Callers pass false when they send their own
     * more specific notification.
     */
    public void invalidateLayout(boolean notify) {
        if (getRowAxis() == null || getColumnAxis() == null || getPageAxis() == null) {
            return;
        }
        getRowAxis().clearCaches();
        getRowAxis().clearSortMapping();
        getColumnAxis().clearCaches();
        getPageAxis().clearCaches();
        updatePageEnvironmentVariables();
        if (notify) {
            notifySheetLayoutChanged();
        }
    }

    /**
     * The category is placed directly after its predecessor. Example: on an axis [A, B, C] with
     * predecessor B, dropIndex is 2.
     */
    public void moveCategoryAfterCategory(QInternalCategory category, QCategory predecessor) {
        QCategoryAxis to = getAxisOf(predecessor);
        int dropIndex = to.indexOf(predecessor) + 1;
        moveCategory(category, to, dropIndex);
    }

    public void moveCategory(QCategory category, QCategoryAxis to) {
        moveCategory(category, to, to.getCategories().size());
    }

    public RowColumn getCellForLocation(XCoordinate location) {
        return getCellForLocation(location, null);
    }

    /**
     * The column is resolved before the row, and a negative offset on either axis yields null. The
     * returned object is the scratch instance when one is given.
     */
    public RowColumn getCellForLocation(XCoordinate location, RowColumn scratch) {
        if (scratch == null) {
            scratch = new RowColumn(0, 0);
        }
        int column = getColumnAxis().getOffsetForCoordinate(location);
        if (column < 0) {
            return null;
        }
        int row = getRowAxis().getOffsetForCoordinate(location);
        if (row < 0) {
            return null;
        }
        scratch.row = row;
        scratch.column = column;
        return scratch;
    }

    /**
     * Both axes are warned that their dimensions will change, and the cached axis map is dropped
     * before listeners react.
     */
    protected void categoryWillAdd(QInternalCategory category, int axis) {
        getRowAxis().dimensionsWillChange();
        getColumnAxis().dimensionsWillChange();
        clearCategoryAxisMap();
        for (QProjection.Listener listener : getListenerArray(QProjection.Listener.class)) {
            listener.categoryWillAdd(this, category);
        }
    }

    /**
     * The filter set is updated first, using the category's matrix dimension. A category not yet
     * on any axis goes to the recorded replacement slot if there is one. Otherwise the hint "row"
     * or "page" picks an axis, with the column axis as the default, and the category is appended.
     * If that axis refuses it, the page axis is tried, and a PermissionException is thrown when
     * the page axis refuses too. Example: a "row" hint on a row axis that forbids additions puts
     * the category last on the page axis.
     */
    protected void categoryDidAdd(QInternalCategory category) {
        filterSet.categoryDidAdd(getMatrix().getAxisOf(category));
        QCategoryAxis categoryAxis = getAxisOf(category);
        if (categoryAxis == null) {
        	AbstractCategoryAxis axis = columnAxis;
        	int index;
            if (this.replaceAxis != null) {
            	axis = this.replaceAxis;
            	index = this.replaceIndex;
            } else {
                String string = category.get(QInternalProjection.categoryAxisHint);
                if ("row".equals(string)) {
                    axis = rowAxis;
                } else if ("page".equals(string)) {
                    axis = pageAxis;
                }

                // canMoveCategory checks both permission to remove from the current axis and
                // permission to add to the target axis.
                if (!canMoveCategory(category, axis)) {
                    if (!canMoveCategory(category, pageAxis)) {
                        throw new PermissionException(Messages.getString("AbstractProjection_AxisPermissionMsg")); //$NON-NLS-1$
                    }
                    axis = pageAxis;
                }
                index = axis.getCategories().size();
            }
            axis.addCategory(category, index);
        }
        clearCategoryAxisMap();

        invalidateLayout(false);
        for (QProjection.Listener listener : getListenerArray(QProjection.Listener.class)) {
            listener.categoryDidAdd(this, category);
        }
    }
    
    /**
     * Drops the cached category-to-axis map through a posted change.
     */
    private void clearCategoryAxisMap() {    	
        new NotifyChange() {
             protected void change() {
            	// Once the map is null, the next getAxisOf call rebuilds it from the current axes.
            	axisMap = null;
            }
        }.post();
	}

    /**
     * Axes are resolved by the node's category. The map is built on first use from all three axes.
     * A category that is not found in it is looked up directly and cached on success. The result
     * is null for a null node or for a category on no axis, and such misses are not cached, so
     * they are scanned again on every call.
     */
    public AbstractCategoryAxis getAxisOf(QNode node) {
        if (node == null) {
            return null;
        }
        if (axisMap == null) {
        	axisMap = CollectionUtilities.createHashMap();
        	for (AbstractCategoryAxis axis: getAxes()) {
        		for (QCategory category : axis.getCategories()) {
		        	axisMap.put(category, axis);
        		}
        	}
        }
        QCategory category = node.getCategory();
		AbstractCategoryAxis axis = axisMap.get(category);
		// This fallback catches categories added to an axis after the map was built but before it
		// was cleared.
		if (axis == null) {
			for (AbstractCategoryAxis candidate: getAxes()) {
				if (candidate.getCategories().contains(category)) {
					axis = candidate;
					axisMap.put(category, axis);
					break;
				}
			}
		}
		return axis;
    }

    /**
     * The result is null whenever the node's axis is not a ProjectionAxis or the category is on no
     * axis. Callers such as getNodeFormat and setCollapsed treat null as the page or unplaced
     * case.
     */
    public ProjectionAxis getRowColumnAxis(QNode node) {
        QCategoryAxis axis = getAxisOf(node);
        if (axis instanceof ProjectionAxis) {
            return (ProjectionAxis) axis;
        }
        return null;
    }

    /**
     * Listeners are told while the category is still on its axis, then the filter set is updated,
     * and only then is the category taken off the axis.
     */
    protected void categoryWillRemove(QInternalCategory category) {
        for (QProjection.Listener listener : getListenerArray(QProjection.Listener.class)) {
            listener.categoryWillRemove(this, category);
        }
        filterSet.categoryWillRemove(getMatrix().getAxisOf(category));
        removeCategoryFromAxis(category);
        clearCategoryAxisMap();
    }

    /**
     * A null category is passed to structureDidRemove because the category itself is already gone
     * from the matrix.
     */
    protected void categoryDidRemove(QInternalCategory category, int axis) {
        getRowAxis().structureDidRemove(null);
        clearCategoryAxisMap();
        invalidateLayout(false);
        for (QProjection.Listener listener : getListenerArray(QProjection.Listener.class)) {
            listener.categoryDidRemove(this, category);
        }
    }

    /**
     * Only ProjectionAxisAbstract axes have caches to clear here, and a row axis also drops its
     * sort mapping because item positions have changed.
     */
    protected void clearCachesOfViewAxis(QInternalCategory category) {
        QCategoryAxis viewAxis = getAxisOf(category);
        if (viewAxis instanceof ProjectionAxisAbstract) {
            ((ProjectionAxisAbstract) viewAxis).clearCaches();
            if (viewAxis instanceof ProjectionRowAxis) {
                ((ProjectionRowAxis) viewAxis).clearSortMapping();
            }
        }
    }

    /**
     * Listeners receive the source index in the "will" event and the destination index in the
     * "did" event. Caches are cleared both before and after the move so no stale offsets survive
     * it.
     */
    protected void itemsWillMove(QInternalCategory category, int from, int to, int count) {
        for (QProjection.Listener listener : getListenerArray(QProjection.Listener.class)) {
            listener.itemsWillMove(this, category, from, count);
        }
        clearCachesOfViewAxis(category);
    }

    protected void itemsDidMove(QInternalCategory category, int from, int to, int count) {
        clearCachesOfViewAxis(category);
        filterSet.itemsDidMove(getMatrix().getAxisOf(category), from, to, count);
        for (QProjection.Listener listener : getListenerArray(QProjection.Listener.class)) {
            listener.itemsDidMove(this, category, to, count);
        }
    }

    protected void itemsWillAdd(QInternalCategory category, int index, int count) {
        for (QProjection.Listener listener : getListenerArray(QProjection.Listener.class)) {
            listener.itemsWillAdd(this, category, index, count);
        }
        clearCachesOfViewAxis(category);
    }

    /**
     * Caches are cleared before the filter set is updated, so filters that look up offsets see the
     * new items.
     */
    protected void itemsDidAdd(QInternalCategory category, int index, int count) {
        clearCachesOfViewAxis(category);
        filterSet.itemsDidAdd(category, index, count);
        for (QProjection.Listener listener : getListenerArray(QProjection.Listener.class)) {
            listener.itemsDidAdd(this, category, index, count);
        }
        
    }

    /**
     * The filter set learns of the removal while the items still exist, before the listeners and
     * before the caches are cleared.
     */
    protected void itemsWillRemove(QInternalCategory category, int index, int count) {
        filterSet.itemsWillRemove(category, index, count);
        for (QProjection.Listener listener : getListenerArray(QProjection.Listener.class)) {
            listener.itemsWillRemove(this, category, index, count);
        }
        clearCachesOfViewAxis(category);
    }

    protected void itemsDidRemove(QInternalCategory category) {
        clearCachesOfViewAxis(category);
        getRowAxis().structureDidRemove(category);
        for (QProjection.Listener listener : getListenerArray(QProjection.Listener.class)) {
            listener.itemsDidRemove(this, category);
        }
        
    }

    protected void nodeDidRename(QInternalNode node) {
        for (QProjection.Listener listener : getListenerArray(QProjection.Listener.class)) {
            listener.nodeNameChanged(this, node);
        }
    }

    /**
     * inside=true inserts the new category at the neighbor's index, in front of it; false inserts
     * it after the neighbor. Example: a neighbor at index 1 gives index 1 or 2. Without a neighbor
     * the category is appended. moveCategory does nothing if the matrix's add event has already
     * put the category at that index.
     */
    public QInternalCategory createCategory(QInternalCategory neighbor, QCategoryAxis axis, boolean inside) {
        QInternalCategory newCategory = getMatrix().createCategory();

        if (neighbor != null) {
            moveCategory(newCategory, axis, axis.indexOf(neighbor) + (inside ? 0 : 1));
        } else {
            moveCategory(newCategory, axis);
        }
        return newCategory;
    }

    public QInternalCategory createCategory(QInternalCategory category, boolean inside) {
        return createCategory(category, getAxisOf(category), inside);
    }

    public void replaceCategory(QInternalCategory category, QInternalCategory newCategory) {
        replaceCategory(category, newCategory, null);
    }

    /**
     * Reads the carried item formats from the given source, or from this projection when null.
     */
    public void replaceCategory(QInternalCategory category, QInternalCategory newCategory, QFormatSource formatSource) {
        // A non-null formatSource must be a FormatSource. The axis and index are read before the
        // matrix swap, because afterwards the old category is no longer on the axis.
        FormatSource source = formatSource != null ? (FormatSource) formatSource : null;
        QCategoryAxis axis = getAxisOf(category);
        int index = axis.indexOf(category);

        getMatrix().replaceCategory(category, newCategory);
        moveCategory(newCategory, axis, index);

        // Formats move by item position, and only for the first min(new, old) items. Example: an
        // old category with 5 items and a new one with 3 transfers formats for items 0 to 2, and
        // the old items 3 and 4 keep theirs. Each list is cloned before it is attached, and the
        // old item's list is then cleared.
        for (int ct = 0; ct < Math.min(newCategory.getItemCount(), category.getItemCount()); ct++) {
            QInternalItem oldItem = category.getItemAt(ct);
            NodeFormatList list = source != null ? source.getNodeFormatListFor(oldItem) : getNodeFormatListFor(oldItem);
            if (list != null) {
                list = list.clone();
            }
            setNodeFormatListFor(newCategory.getItemAt(ct), list);
            setNodeFormatListFor(oldItem, null);
        }
    }

    /**
     * The axis hint is written before linking so that the add event places the category correctly;
     * a hint of "page" is used for any axis that is not a ProjectionAxisAbstract. original must be
     * a non-null FormatSource. Every item then receives a cloned copy of its format list from
     * original.
     */
    public void linkCategory(QCategory category, QCategoryAxis axis, int index, QFormatSource original) {
        QInternalCategory cat = (QInternalCategory) category;

        String axisHint = ((axis instanceof ProjectionAxisAbstract))
                ? ((ProjectionAxisAbstract) axis).getAxisHint() : "page";
        category.set(QInternalFullProjection.categoryAxisHint, axisHint);

        getMatrix().linkCategory(cat);
        moveCategory(category, axis, index);

        FormatSource source = (FormatSource) original;
        
        Iterator<? extends QInternalItem> iter = cat.getItemIterator();
        while (iter.hasNext()) {
            QInternalItem item = iter.next();
            NodeFormatList flist = source.getNodeFormatListFor(item);
            if (flist != null) {
                flist = flist.clone();
            }
            setNodeFormatListFor(item, flist);
        }
    }

    /**
     * The category is swapped in the matrix for its own clone in the same axis slot. The clone is
     * expected to have the same items, so the formats of every item index are moved across and
     * cleared from the old items.
     */
    public void unlinkCategory(QCategory category) {
        QCategory newCategory = category.clone();
        QCategoryAxis axis = getAxisOf(category);
        int index = axis.indexOf(category);

        getMatrix().replaceCategory(category, newCategory);
        moveCategory(newCategory, axis, index);

        for (int ct = 0; ct < category.getItemCount(); ct++) {
            QItem item = category.getItemAt(ct);
            NodeFormatList flist = getNodeFormatListFor(item);
            if (flist != null) {
                flist = flist.clone();
            }
            setNodeFormatListFor(newCategory.getItemAt(ct), flist);
            setNodeFormatListFor(item, null);
        }
    }

    /**
     * Returns the category to select after the deletion: the next one on the axis, otherwise the
     * previous one, otherwise null. Example: on [A, B, C], deleting C returns B and deleting A
     * returns B, and the last remaining category returns null. The category leaves the axis
     * through the matrix's remove events, in categoryWillRemove.
     */
    public QInternalCategory deleteCategory(QInternalCategory category) {
        QCategoryAxis axis = getAxisOf(category);
        int previousIndex = axis.indexOf(category);
        int previousSize = axis.getCategories().size();
        QCategory adjacentCategory;
        if (previousIndex + 1 < previousSize) {
            adjacentCategory = (QCategory) axis.getCategories().get(previousIndex + 1);
        } else if (previousSize > 1) {
            adjacentCategory = (QCategory) axis.getCategories().get(previousIndex - 1);
        } else {
            adjacentCategory = null;
        }

        getMatrix().removeCategory(category);
        

        return (QInternalCategory) adjacentCategory;
    }

    public NodeFormat getDefaultNodeFormat() {
        return getFormatSource().getDefaultNodeFormat();
    }

    protected boolean isOutOfBounds(RowColumn target) {
        if (target.column < 0 || target.column >= getColumnAxis().getLeafItemCount()
                || target.row < 0 || target.row >= getRowAxis().getLeafItemCount()) {
            return true;
        }
        return false;
    }

    /**
     * Each parsed name extends the selection. A category stands for its whole span, from its first
     * child to its last. Only the first name uses the caller's add flag and first=true; every
     * later name is added to the selection. An empty string or a name that does not resolve throws
     * IllegalArgumentException.
     */
    protected QInternalProjectionNodeRange addRangeToSelection(QInternalProjectionNodeRange selection, String range2, boolean add) {

        if (range2.length() == 0) {
            throw new IllegalArgumentException(Printf.format(Messages.getString("Projection17"), new Object[] { range2 })); //$NON-NLS-1$
        }
        Iterator<? extends QInternalNode> iterator = NodeNameList.parse(range2, getMatrix());
        boolean first = true;
        QInternalProjectionNodeRange newSelection = selection;
        while (iterator.hasNext()) {
            QInternalNode node = iterator.next();

            if (node == null) {
                throw new IllegalArgumentException(Printf.format(Messages.getString("Projection17"),
                        new Object[] { range2 })); //$NON-NLS-1$
            }
            if (!(node instanceof QInternalCategory)) {
            	newSelection = newSelection.createViaSelection(node, add, first);
            } else {
            	newSelection = newSelection.createViaSelection(((QInternalCategory) node).getFirstChild(), add, first);
            	newSelection = newSelection.createViaSelection(((QInternalCategory) node).getLastChild(), true, first);
            }
            add = true;
            first = false;
        }
        return newSelection;
    }

    /**
     * A trailing '*' or '^' is stripped first and applied at the end: '*' limits the selection to
     * cells and '^' to nodes. An empty remainder means the complete range. Otherwise the text is
     * split at the first unquoted ".."; the start replaces the selection and the end extends it.
     * Example: "X..Y*" selects X through Y, cells only.
     */
    public QInternalProjectionNodeRange getNodeRange(String rangeDescription) {
        char qualifier = 0;
        QInternalProjectionNodeRange selection = createNodeRange((QAxisNode)null);
        if (rangeDescription.endsWith("*") || rangeDescription.endsWith("^")) {
        	qualifier = rangeDescription.charAt(rangeDescription.length()-1);
        	rangeDescription = rangeDescription.substring(0, rangeDescription.length()-1);
        }
        if ("".equals(rangeDescription)) {
        	selection = selection.createCompleteRange();
        } else {
	        int indexOfSeparator = NameQuoter.unquotedIndexOf(rangeDescription, "..");
	        String startRange = null;
	        String endRange = null;
	        if (indexOfSeparator >= 0) {
	            startRange = rangeDescription.substring(0, indexOfSeparator).trim();
	            endRange = rangeDescription.substring(indexOfSeparator + 2).trim();
	        } else {
				startRange = rangeDescription;
	        }
	        
	        selection = addRangeToSelection(selection, startRange, false); 
	        if (endRange != null) {
	        	selection = addRangeToSelection(selection, endRange, true); 
	        }
        }
        if (qualifier == '*') {
        	selection = selection.createViaSettingCellsOnly(true);
        } else if (qualifier == '^') {
        	selection = selection.createViaSettingNodesOnly();
        } 
        return selection;
    }

    public int getCategoryPositionOnAxis(QCategory category, QCategoryAxis axis) {
        return axis.indexOf(category);
    }
    
    public int getSecondarySize(QNode node, boolean horizontal) {
    	QHasSecondarySizeInfo format = getSecondaryFormatFor(node.getCategory());
    	int level = secondaryLevel((QInternalNode)node);
        if (horizontal) {
            return format.getFormatForLevel(level).getSecondaryHeight();
        } else {
            return format.getFormatForLevel(level).getSecondaryWidth();
        }
    }

    /**
     * The given size is in scaled units, so it is divided by the scale, rounded and clamped to the
     * axis minimum. Example: a scale of 2.0 and a size of 45 give round(22.5) = 23. A horizontal
     * size sets a height and resizes the column axis; otherwise a width is set and the row axis is
     * resized.
     */
    public void setSecondarySize(QNode node, int size, boolean horizontal) {
        QInternalCategory category = (QInternalCategory) node.getCategory();
    	QHasSecondarySizeInfo format = getSecondaryFormatFor(category);
    	int level = secondaryLevel((QInternalNode)node);
        size = (int) Math.round(size /getScale());
        if (horizontal) {
            format.getFormatForLevel(level).setSecondaryHeight(Math.max(size, getColumnAxis().minimumSecondarySize()));
            getColumnAxis().categoryFormatSizeChanged(category);
        } else {
            format.getFormatForLevel(level).setSecondaryWidth(Math.max(size, getRowAxis().minimumSecondarySize()));
            getRowAxis().categoryFormatSizeChanged(category);
        }
    }

	/**
	 * A parent node uses its own level and a leaf uses the category's deepest level. Example: in a
	 * category of depth 3, every leaf uses level 2, whatever its nesting.
	 */
	private int secondaryLevel(QInternalNode node) {
		if (node.hasChildren()) {
			return node.getLevel();
		} else {
			return node.getCategory().getDepth()-1;
		}
	}

    /**
     * When the context lacks items for some of the axis categories, every combination of items is
     * enumerated for the missing categories that sit before the node's category on the axis, and
     * one range is collected per combination; missing categories after it are ignored. Example: on
     * [Region, Product, Month] with an empty context, a Month node gives ranges for each Region
     * and Product pair. Otherwise a single range is produced.
     */
    protected ArrayList<OffsetRange> gatherRangesForNodeInContext(QNode node, QItemContext key) {
        ProjectionAxis axis = getRowColumnAxis(node);
        QCategory nodeCategory = node.getCategory();
        ArrayList<OffsetRange> list = new ArrayList<OffsetRange>();

        if (axis != null) {
            if (key.size() < axis.getCategories().size() - 1) {
                ArrayList<QCategory> categories = new ArrayList<QCategory>();

                Iterator<? extends QCategory> iterator = axis.getCategories().iterator();
                int nodeAxisIndex = axis.getCategories().indexOf(node.getCategory());
                for (; iterator.hasNext();) {
                    QCategory category = iterator.next();
                    if (key.getContextItem(category) == null && category != nodeCategory) {
                        if (nodeAxisIndex > axis.getCategories().indexOf(category)) {                        
                        	categories.add(category);
                        }
                    }
                }
                gatherRanges(list, node, key.mutableCopy(), categories, 0);
                return list;
            } else {
                OffsetRange range = getOffetRangeForNodeInContext(node, key);

                if (range != null) {
                    list.add(range);
                }
            }
        }
        return list;

    }

    /**
     * Builds the combinations recursively, setting one category's item per level in a single
     * shared mutable context; a range is computed at depth categories.size() and skipped if it is
     * null.
     */
    void gatherRanges(ArrayList<OffsetRange> ranges, QNode node, QItemContext.Mutable context, ArrayList<QCategory> categories, int index) {
        if (index != categories.size()) {
            QCategory category = categories.get(index);
            int end = category.getItemCount();
            for (int ct = 0; ct < end; ct++) {
                QItem item = category.getItemAt(ct);                
                context.setItemForCategory(item);
                gatherRanges(ranges, node, context, categories, index + 1);
            }
        } else {
            OffsetRange range = getOffetRangeForNodeInContext(node, context);
            if (range != null) {
                ranges.add(range);
            }
        }
    }

    void beginCollapseOperation(ProjectionAxis axis, boolean collapse, List<OffsetRange> ranges) {
    	
        if (collapse) {
            for (QProjection.Listener listener : getListenerArray(QProjection.Listener.class)) {
                listener.rangesWillCollapse(this, axis);
            }
        } else {
            for (QProjection.Listener listener : getListenerArray(QProjection.Listener.class)) {
                listener.rangesWillExpand(this, axis);
            }
        }
        ranges.clear();
    }

    /**
     * The format change is applied between two range computations. When collapsing, ranges are
     * taken before the flag is set, and when expanding, after it, so in both cases they describe
     * the rows or columns that are visible while expanded. Nodes on no row or column axis are
     * ignored.
     */
    void setCollapsed(QNode node, QItemContext key, boolean collapse, List<OffsetRange> ranges) {
        ProjectionAxis axis = getRowColumnAxis(node);
        if (axis == null) {
            return;
        }

        ArrayList<OffsetRange> newRanges = null;
        QNodeFormatMutable delta = getNodeFormat(node, key);

        if (collapse) {
            newRanges = gatherRangesForNodeInContext(node, key);
        }

        delta.setCollapsed(collapse);
        if (!collapse) {
            newRanges = gatherRangesForNodeInContext(node, key);
        }
        if (newRanges != null && newRanges.size() > 0) {
            ranges.addAll(newRanges);
        }
    }

    void endCollapseOperation(ProjectionAxis axis, boolean collapse) {
        if (collapse) {
            for (QProjection.Listener listener : getListenerArray(QProjection.Listener.class)) {
                listener.rangesDidCollapse(this, axis);
            }
        } else {
            for (QProjection.Listener listener : getListenerArray(QProjection.Listener.class)) {
                listener.rangesDidExpand(this, axis);
            }
        }
    }

    /**
     * A coordinate is built from the context, then the page items, then the item's own dimension.
     * The item counts as collapsed when its axis hides it as empty or a filter collapses that
     * slice; manual collapse is not considered here.
     */
    public boolean isItemAutoCollapsed(QItem item, QItemContext context) {

        XCoordinate.Mutable scratchCoordinate = XCoordinate.cFactory.createMutable();
        scratchCoordinate.setArity(getMatrix().getArity());
        context.fillCoordinate(scratchCoordinate, getMatrix());
        if (getPageAxis() != null) {
            getPageAxis().fillCoordinate(scratchCoordinate);
        }
        scratchCoordinate.setDimensionValue(getMatrix().getAxisOf(item.getCategory()), item.getItemIndex());
         
        AbstractCategoryAxis axis = getAxisOf(item);
        boolean collapsed = axis != null && axis.isHideEmpty(scratchCoordinate);          
        if (!collapsed) {
			collapsed = filterSet.isSliceCollapsed(scratchCoordinate);
        }
        return collapsed;        
    }

    void addPageAxisContext(QItemContext.Mutable context) {
        for (Iterator<? extends QCategory> iterator = getPageAxis().getCategories().iterator(); iterator.hasNext();) {
            QCategory category = iterator.next();
            context.setItemForCategory(getPageAxis().getSelectedItem(category));
        }
    }

    public Iterator<? extends QNode> getFormattedNodeIterator() {
        return getFormatSource().getFormattedNodeIterator();
    }

    public NodeFormatList getNodeFormatListFor(QNode node) {
    	return getProjectionState().getNodeFormatListFor(node);
    }

    public void setNodeFormatListFor(QNode node, NodeFormatList list) {
    	getProjectionState().setNodeFormatListFor(node, list);
    }

    public QNodeFormatMutable getNodeFormatFor(QAxisNode<? extends QNode> axisNode) {
    	return getNodeFormatFor(axisNode, true);
    }

    /**
     * The axis node's context is copied before the page items are added, so the axis node itself
     * is not changed.
     */
    private QNodeFormatMutable getNodeFormatFor(QAxisNode<? extends QNode> axisNode, boolean scale) {
        if (axisNode != null) {
            QItemContext.Mutable context = axisNode.getItemContext().mutableCopy();
            addPageAxisContext(context);
            return getNodeFormat(axisNode.getNode(), context, scale);
        }
        return null;
    }

    public QNodeFormatMutable getNodeFormat(QAxisNode<? extends QNode> axisNode) {
        return getNodeFormat(axisNode.getNode(), axisNode.getItemContext());
    }

    public QNodeFormatMutable getNodeFormat(QNode node, QItemContext context) {
    	return getNodeFormat(node, context, true);
    }
    
    /**
     * Nodes on no row or column axis read their format through the page slicer's format source.
     * Others get a NodeFormatInfo tied to their axis synchronizer and the default node format. An
     * unscaled request uses a scale of 1.
     */
    public QNodeFormatMutable getNodeFormat(QNode node, QItemContext context, boolean scale) {
        ProjectionAxis axis = getRowColumnAxis(node);
        QNodeFormatMutable format;
        if (axis == null) {
            format = (QNodeFormatMutable) getPageAxis().getCategorySlicer().getFormatSource().getNodeFormat(node, context, scale ? getScale() : 1);
        } else {
            format = (NodeFormatInfo.cFactory.create((QInternalNode)node, context,
                                                      getFormatSource(),
                                                      axis.getSynchronizer(),
                                                      getFormatSource().getDefaultNodeFormat(),
                                                      scale ? getScale() : 1));
        }
        return format;
    }

    /**
     * The node covers item indices [start, end) in its category, and its first and last visible
     * leaf offsets come from forward and backward scans. Example: a group spanning items 2 to 4
     * scans from 2 up and from 4 down, and null means every leaf under it is collapsed.
     */
    protected OffsetRange getOffetRangeForNodeInContext(QNode node, QItemContext context) {
        QInternalNode inode = (QInternalNode) node;
        XCoordinate.Mutable coordinate = getNewCoordinate();
        context.fillCoordinate(coordinate, getMatrix());
        QInternalCategory category = inode.getCategory();
        ProjectionAxis viewAxis = getRowColumnAxis(category);
        int axisIndex = viewAxis.getCategories().indexOf(category);
        int startIndex = category.indexOf(inode.getFirstItem());
        int endIndex = category.indexOf(inode.getLastItem()) + 1;

        int firstOffset = findFirstNonCollapsedLeafIndex(viewAxis, axisIndex, startIndex, endIndex, coordinate, false);
        if (firstOffset == -1) {
            return null;
        }
        int lastOffset = findFirstNonCollapsedLeafIndex(viewAxis, axisIndex, startIndex, endIndex, coordinate, true);
        return new OffsetRange(firstOffset, lastOffset);
    }

    /**
     * Walks the axis categories from axisIndex outward. Only the first level is limited to [start,
     * end); deeper levels receive -1 and so span their whole category. Past the last category, the
     * axis offset for the filled coordinate is returned, and -1 moves on to the next item. The
     * coordinate keeps the values of the match that was found.
     */
    protected int findFirstNonCollapsedLeafIndex(ProjectionAxis viewAxis,
                                                 int axisIndex,
                                                 int start, int end,
                                                 XCoordinate.Mutable context,
                                                 boolean backwards) {
        if (axisIndex < viewAxis.getCategories().size()) {
        	QInternalCategory category = viewAxis.getCategory(axisIndex);
            int axis = getMatrix().getAxisOf(category);
            if (end < 0) {
                end = category.getItemCount();
            }
            if (start < 0) {
                start = 0;
            }

            if (!backwards) {
                for (int ct = start; ct < end; ct++) {
                    context.setDimensionValue(axis, ct);
                    int index = findFirstNonCollapsedLeafIndex(viewAxis, axisIndex + 1, -1, -1, context, backwards);
                    if (index != -1) {
                        return index;
                    }
                }
            } else {
                for (int ct = end - 1; ct >= start; ct--) {
                    context.setDimensionValue(axis, ct);
                    int index = findFirstNonCollapsedLeafIndex(viewAxis, axisIndex + 1, -1, -1, context, backwards);
                    if (index != -1) {
                        return index;
                    }
                }
            }
            return -1;
        }
        return viewAxis.getOffsetForCoordinate(context);
    }

    public CategoryFormat getCategoryFormatFor(QCategory category) {
        return getFormatSource().getCategoryFormat(category);
    }
    
    public QHasSecondarySizeInfo getSecondaryFormatFor(QCategory category) {
    	return getSecondaryFormatFor(category, true);
    }

    /**
     * Row and column categories get size info from their axis's secondary source, scaled only when
     * the scale is not 1. Page or unplaced categories fall back to the unscaled category format.
     */
    public QHasSecondarySizeInfo getSecondaryFormatFor(QCategory category, boolean scaled) {
        ProjectionAxis axis = getRowColumnAxis(category);
        if (axis != null) {
        	if (scaled && getScale() != 1) {
                return axis.getSecondarySource().getSecondarySizeInfo(category, axis, getScale());
        	} else {
        		return axis.getSecondarySource().getSecondarySizeInfo(category, axis);
        	}
        }
        return getCategoryFormatFor(category);
    }
    
    public boolean canFilter() {
        return (cCanFilter.checkPermission(this, null));
    }

    /**
     * A null filter is ignored before the permission check, so it never throws.
     */
    public void addFilter(ISpreadsheetFilter filter) {
		if (filter != null) {
			cCanFilter.assertPermission(this, null);
			filterSet.addFilter(filter);
		}
    }
    
    public void removeFilter(ISpreadsheetFilter filter) {
		if (filter != null) {
			cCanFilter.assertPermission(this, null);
			filterSet.removeFilter(filter);
		}
    }

    public ISpreadsheetFilter getFilter(XCoordinate coordinate2) {
		return filterSet.getFilter(coordinate2);
	}
	
    public void clearFilters() {
        cCanFilter.assertPermission(this, null);
        filterSet.clear();
    }

    public boolean canClearFilters() {
       	if (filterSet.hasFilters() && cCanFilter.checkPermission(this, null)) {
            return true;
        }
        return false;
    }
        
    public boolean canRestoreFilters() {
       	if (filterSet.canRestore() && cCanFilter.checkPermission(this, null)) {
            return true;
        }
        return false;
    }
    
    public void restoreFilters() {
    	cCanFilter.assertPermission(this, null);
   		filterSet.restore();
    }
    
    public boolean hasFilters() {
		return filterSet.hasFilters();
	}

	/**
	 * Subclasses of filterClass also match, because the test uses isAssignableFrom.
	 */
	public boolean hasFilter(XCoordinate coordinate2, Class<?> filterClass) {
		ISpreadsheetFilter filter = getFilter(coordinate2);
		if (filter != null && filterClass.isAssignableFrom(filter.getClass())) {
			return true;
		}
		return false;
	}

	/**
	 * Only item nodes have a filter; their coordinate is built from the axis node's chain of
	 * nodes. Groups and categories return null.
	 */
	public ISpreadsheetFilter getFilter(QAxisNode<? extends QNode> axisNode) {
		if (axisNode.getNode() instanceof QItem) {
	        XCoordinate.Mutable scratchCoordinate = XCoordinate.cFactory.createMutable();
	        getMatrix().fillInCoordinate(scratchCoordinate, axisNode.getNodes(false));
			return getFilter(scratchCoordinate);
		} 
		return null;
    }
	
    public void clearAllFormats() {
        getProjectionState().clearAllFormats();        
        invalidateLayout(true);
    }

    public void clearNodeFormats() {
        getFormatSource().clear(false);
        invalidateLayout(true);
    }

    /**
     * Flushing makes the next lookup of these variables recompute the text from the current page
     * selection.
     */
    protected void updatePageEnvironmentVariables() {
        environment.flush("PageCategoryItem");
        environment.flush("PageItem");
    }

    /**
     * Produces one line per page category, in axis order, with a "Name:" prefix when
     * includeCategories is set. Example: page items East and Plan on Region and Scenario give
     * "Region:East\nScenario:Plan", or "East\nPlan" without prefixes.
     */
    protected String getCurrentPageString(boolean includeCategories) {
        StringBuffer items = new StringBuffer();
 
        for (Iterator<? extends QCategory> iterator = getPageAxis().getCategories().iterator(); iterator.hasNext();) {
            QCategory category = iterator.next();
            QItem item = getPageAxis().getSelectedItem(category);
            if (items.length() > 0) {
                items.append("\n"); //$NON-NLS-1$
            }
            if (includeCategories) {
                items.append(category.getName());
                items.append(":"); //$NON-NLS-1$
            }
            items.append(item.getMinimalName(getMatrix(), true));
        }
        return items.toString();
    }

    /**
     * Interning lets == compare against the string literals, which are interned; any other
     * variable returns null here.
     */
    public QValueList getEnvironmentVariable(String variable) {
        variable = variable.intern();
        if (variable == "PageCategoryItem") {
            return QValueListFactory.cInstance.createSingletonValueList(QInternalValueFactory.cInstance.createStringValue(getCurrentPageString(true)));
        } else if (variable == "PageItem") {
            return QValueListFactory.cInstance.createSingletonValueList(QInternalValueFactory.cInstance.createStringValue(getCurrentPageString(false)));
        }
        return null;
    }

    public Environment getEnvironment() {
        return environment;
    }

	/**
	 * The selection is cloned and rebound to this projection before collapsing. Hide-collapsed is
	 * then switched on, which asserts format permission.
	 */
	public void collapseAllOther(QProjectionNodeRange selection2) {
		NodeSelection mySelection = ((NodeSelection)selection2).clone();
		mySelection.projection = this;
		mySelection.collapseAllOther();
		setHideCollapsed(true);
	}

	/**
	 * A null axis means both the column axis and the row axis. Each axis gets its own range list
	 * and its own begin and end collapse notifications.
	 */
	protected void collapseNonSelectedItems(QInternalProjectionNodeRange nodeSelection,
			boolean collapse, ProjectionAxis axis) {
		if (axis == getColumnAxis() || axis == null) {
			ArrayList<OffsetRange> ranges = new ArrayList<OffsetRange>();
			
	        beginCollapseOperation(getColumnAxis(), collapse, ranges);
			getColumnAxis().simpleVisitNodes(new CollapseOtherVisitor(nodeSelection, collapse, getColumnAxis(), ranges));
	        endCollapseOperation(getColumnAxis(), collapse);
		}
		if (axis == getRowAxis() || axis == null) {
			ArrayList<OffsetRange> ranges = new ArrayList<OffsetRange>();
			
	        beginCollapseOperation(getRowAxis(), collapse, ranges);
			getRowAxis().simpleVisitNodes(new CollapseOtherVisitor(nodeSelection, collapse, getRowAxis(), ranges));
	        endCollapseOperation(getRowAxis(), collapse);
		}
	}

	/**
	 * The constructor gathers every selected node with all its descendants, together with their
	 * ancestors up to the category. During the visit, nodes of categories that have a selection
	 * range are collapsed unless they are selected or already collapsed; categories without a
	 * range are left alone.
	 */
	private class CollapseOtherVisitor implements SimpleAxisVisitor {
		QInternalProjectionNodeRange nodeSelection;
		boolean collapse;
		ProjectionAxis axis;
		ArrayList<OffsetRange> ranges;
		Set<QNode> selectedNodes = new HashSet<QNode>();
		
		public CollapseOtherVisitor(QInternalProjectionNodeRange selection,
				boolean collapse2, ProjectionAxis axis2,
				ArrayList<OffsetRange> ranges2) 
		{
			nodeSelection = selection;
			collapse = collapse2;
			axis = axis2;
			ranges = ranges2;
			
			for (QCategory category: nodeSelection.getCategoriesWithRanges()) {
				NodeSelection.NodeSelectionRange categoryRange = (NodeSelection.NodeSelectionRange) nodeSelection.getRangeFor(category);
				QInternalParentNode parent = categoryRange.from().getParent();
				int fromIndex = categoryRange.from().getChildIndex();
				int toIndex = categoryRange.to().getChildIndex();
				for (int ct = fromIndex; ct <= toIndex; ct++) {
					addNodeAndChildren(selectedNodes, parent.getChildAt(ct));
				}
				// Ancestors are added so the path to the selection stays expanded; the loop stops
				// at the category root, which is never added.
				while (parent != parent.getCategory()) {
					selectedNodes.add(parent);
					parent = parent.getParent();
				}
			}
		}

		private void addNodeAndChildren(Set<QNode> nodes, QNode node) {
			nodes.add(node);
			for (QNode child : node.getChildren()) {
				addNodeAndChildren(nodes, child);
			}
		}

		public void visitLeaf(QItem node, QItemContext context) {
			collapseIfNecessary(node, context);
		}

		public void visitBeforeChildren(QNode node, QItemContext context) {
			collapseIfNecessary(node, context);
		}

		public void visitAfterChildren(QNode node, QItemContext context) {
		}

		/**
		 * The null check on the category's range keeps categories outside the selection from being
		 * touched.
		 */
		private void collapseIfNecessary(QNode node, QItemContext context) {
			if ( nodeSelection.getRangeFor(node.getCategory()) != null && 
					!axis.isNodeCollapsed(node, context, null) &&
					!selectedNodes.contains(node)) 
			{
				setCollapsed(node, context, collapse, ranges);
			}
		}
		
	}

	/**
	 * Every node on all three axes is expanded in the empty item context, followed by an expand
	 * notification per axis and one full layout invalidation at the end.
	 */
	public void expandAllNodes() {
		getRowAxis().simpleVisitNodes(new NodeExpandAllVisitor());
        for (QProjection.Listener listener : getListenerArray(QProjection.Listener.class)) {
            listener.rangesDidExpand(this, getRowAxis());
        }
		getColumnAxis().simpleVisitNodes(new NodeExpandAllVisitor());
        for (QProjection.Listener listener : getListenerArray(QProjection.Listener.class)) {
            listener.rangesDidExpand(this, getColumnAxis());
        }
		getPageAxis().simpleVisitNodes(new NodeExpandAllVisitor());
        for (QProjection.Listener listener : getListenerArray(QProjection.Listener.class)) {
            listener.rangesDidExpand(this, getRowAxis());
        }
        invalidateLayout(true);
	}

	/**
	 * The set makes each node expand once, even when it repeats under several parent items during
	 * the walk.
	 */
	private class NodeExpandAllVisitor implements SimpleAxisVisitor {
	
		HashSet<QNode> nodes = new HashSet<QNode>();
		QItemContext emptyContext = new NodeContext();
		
		public NodeExpandAllVisitor() {			
		}

		public void visitBeforeChildren(QNode node, QItemContext context) {
			if (!nodes.contains(node)) {
				nodes.add(node);
				getNodeFormat(node, emptyContext).setCollapsed(false);
			}
		}

		public void visitLeaf(QItem node, QItemContext context) {
			if (!nodes.contains(node)) {
				nodes.add(node);
				getNodeFormat(node, emptyContext).setCollapsed(false);
			}
		}

		public void visitAfterChildren(QNode node, QItemContext context) {
		}
	}

	public QItemDescriptorFormat getDescriptorFormat(QItemDescriptor descriptor) {
		return getDescriptorFormat(descriptor, true);
	}
	
	/**
	 * The result is null when the category has no format for this descriptor; otherwise the
	 * descriptor format is overlaid with the format of its axis node.
	 */
	public QItemDescriptorFormat getDescriptorFormat(QItemDescriptor descriptor, boolean scale) {
		QItemDescriptorFormat format = getSecondaryFormatFor(descriptor.getItem().getCategory(), scale).getDescriptorFormat(descriptor.getDescriptor());
		if (format == null) {
			return format;
		}
		return format.createOverlayedFormat(getNodeFormat(descriptor.getAxisNode()));
	}

	public void setVisibleItemDescriptors(QCategory category, List<String> descriptors) {
		QCategoryFormat format = getCategoryFormatFor(category);
		format.setVisibleDescriptors(descriptors);
	}

	public void setItemDescriptorVisible(QCategory category, String descriptor, boolean flag) {
		CategoryFormat format = getCategoryFormatFor(category);
		
		if (flag) {
			format.addDescriptor(descriptor);
		} else {
			format.hideDescriptor(descriptor);
		}
	}

	public Collection<String> getVisibleItemDescriptors(QCategory category) {
		QCategoryFormat format = getCategoryFormatFor(category);
		List<String> descriptors = format.getVisibleDescriptors();
		return descriptors;
	}
	
	public boolean isItemDescriptorVisible(QCategory category, String descriptor) {
		QCategoryFormat format = getCategoryFormatFor(category);
		return format.getVisibleDescriptors().contains(descriptor);
	}

	/**
	 * Item constraints exist only while the global cIncludeItemConstraint flag is set; otherwise
	 * reads return null and setItemConstraint does nothing.
	 */
	public QInputCellConstraint getItemConstraint(QCategory category) {
		if (QInputCellConstraint.cIncludeItemConstraint) {
			return category.get(QInputCellConstraint.categoryItemConstraint);
		} else {
			return null;
		}
	}

	public boolean canSetItemConstraint() {
		if (QInputCellConstraint.cIncludeItemConstraint && cCanFormatProjection.checkPermission(this, null)) {
			return true;
		}
		return false;
	}
	
	public void setItemConstraint(QCategory category, QInputCellConstraint constraint) {
		if (QInputCellConstraint.cIncludeItemConstraint) {
			cCanFormatProjection.assertPermission(this, null);
			category.set(QInputCellConstraint.categoryItemConstraint, constraint);
		}
	}

	/**
	 * The environment's parent is cleared first, so a null owner leaves no parent, and a non-null
	 * owner's environment becomes the new parent.
	 */
	public void setOwner(IProjectionOwner newOwner) {
		new ValueChange<IProjectionOwner>(owner, newOwner) {
			public void set(IProjectionOwner value) {
				environment.setParent(null);
				AbstractProjection.this.owner = value;
				if (AbstractProjection.this.owner != null) {
					environment.setParent(AbstractProjection.this.owner.getEnvironment());
				}
			}
		}.post();
	}

	public IProjectionOwner getOwner() {
		return owner;
	}

	/**
	 * Groups on a row or column axis are passed to that axis. Otherwise clearCachesOfViewAxis
	 * clears whatever caches the category's axis has. Either way, a layout change is announced.
	 */
	protected void groupAdded(QInternalGroup group) {
        QInternalCategory category = group.getCategory();
        ProjectionAxis viewAxis = getRowColumnAxis(category);
        if (viewAxis != null) {
			viewAxis.groupAdded(group);
        } else {
            clearCachesOfViewAxis(category);
        }
        notifySheetLayoutChanged();
	}

	protected void groupRemoved(QInternalParentNode parent) {
        QInternalCategory category = parent.getCategory();
        ProjectionAxis viewAxis = getRowColumnAxis(category);
        if (viewAxis != null) {
			viewAxis.groupRemoved(parent);
        } else {
            clearCachesOfViewAxis(category);
        }
        notifySheetLayoutChanged();
	}

	public boolean isInBatchUpdate() {
		return inBatchUpdate;
	}

	public QInternalItem getZAxisItem(QInternalCategory category) {
		if (getPageAxis().getCategorySlicer().hasCategory(category)) {
		    return (QInternalItem) getPageAxis().getCategorySlicer().getSelectedItem( category );
		} else {
			return null;
		}
	}
	
	public List<QInternalItem> getZAxisItems() {
		ArrayList<QInternalItem> list = new ArrayList<QInternalItem>(getPageAxis().getCategories().size());
		for (Iterator<? extends QCategory> iter = getPageAxis().getCategories().iterator(); iter.hasNext();) {
			list.add( (QInternalItem)getPageAxis().getSelectedItem(iter.next()));
		}
		return list;
	}
	
	public void setZAxisItems(List<QInternalItem> items) {
		List<QItem> selected = new ArrayList<QItem>(items);
		getPageAxis().getCategorySlicer().setSelectedItems( selected );
	}	

	/**
	 * Page items are checked in axis order, each in the context of the items before it. A missing
	 * item or a collapsed one makes the whole sheet count as collapsed. Example: with page
	 * categories [P, Q], a collapsed P item returns true at once, and the Q item is looked up with
	 * P's item in the context.
	 */
	public boolean isEntirelyCollapsed() {
		NodeContext.Mutable context = new NodeContext.Mutable();
		for (QInternalItem item : getZAxisItems()) {
			if (item == null ||
					getPageAxis().getCategorySlicer().getFormatSource().getNodeFormat(item, context, 1).isCollapsed()) 
			{
				return true;
			}
			context.setItemForCategory(item);
		}
		return false;
	}

	/**
	 * The page-changed notification is sent even when the category is not on the slicer and
	 * nothing was selected.
	 */
	public void setZAxisItem(QInternalCategory category, QInternalItem item) {
        if (getPageAxis().getCategorySlicer().hasCategory(category)) {
            getPageAxis().getCategorySlicer().setSelectedItem(item, true);
        }
        notifySheetPageChanged(category, item);
	}

	public boolean canSetFormat() {
		return cCanFormatProjection.checkPermission(this, null);
	}

	protected XCoordinate.Mutable getNewCoordinate() {
	    if (getMatrix() == null) {
			return XCoordinate.cFactory.createMutable();
	    }
		return XCoordinate.cFactory.createMutable(getMatrix().getArity());
	}

	/**
	 * Every format change reaches listeners. Only the listed properties, which affect geometry
	 * through collapse, sizes, lines or page breaks, clear the axis caches and send a layout
	 * change.
	 */
	public <V> void notifyNodeFormatChanged(QNode node, QItemContext context, 
			XProperty<? super QNodeFormatMutable, V> property, V oldValue, V newValue) 
    {
   		for (QProjection.Listener listenr: getListenerArray(QProjection.Listener.class)) {
   			listenr.nodeFormatChanged(this, node);
   		}
    	
        if (property == QNodeFormatMutable.collapsed
        		|| property == QNodeFormatMutable.outlineHeight
        		|| property == QNodeFormatMutable.primaryHeight
        		|| property == QNodeFormatMutable.primaryWidth
        		|| property == IHasDoubleLine.doubled
        		|| property == IHasDoubleLine.doubleSpacing
        		|| property == IHasLine.lineThickness
        		|| property == IHasLine.linePattern
        		|| property == QNodeFormatMutable.pageBreak
        		|| property == IHasLine.lineColor) 
    	{
    		QCategoryAxis axis = getAxisOf(node);
    		if (axis instanceof ProjectionAxisAbstract) {
    			((ProjectionAxisAbstract)axis).clearCaches();
    		}
    		notifySheetLayoutChanged();
    	}        
    }

    /**
     * The page axis or any unknown axis returns itself.
     */
    protected ProjectionAxis getOtherAxis(ProjectionAxis projectionAxis) {
    	if (getRowAxis() == projectionAxis) {
    		return getColumnAxis();
    	} else if (getColumnAxis() == projectionAxis) {
    		return getRowAxis();
    	}
		return projectionAxis;
	}

	public boolean isSynchronizedOnAxis() {
		if (!getColumnAxis().getSynchronizer().isSynchronizingMulipleViews() &&
				!getRowAxis().getSynchronizer().isSynchronizingMulipleViews()) {
			return false;
		}
		return true;
	}

    public String toString() {
        StringBuffer buffer = new StringBuffer(super.toString());

        buffer.append("["); //$NON-NLS-1$
        buffer.append(getName());
        buffer.append("]"); //$NON-NLS-1$

        return buffer.toString();
    }

    public FormatSource getFormatSource() {
        return projectionState.getFormatSource();
    }
    
    public <V> V get(XAnonymousProperty<V> property) {
		return projectionState.get(property);
	}

    public <V> void set(XAnonymousProperty<V> property, V value) {
		projectionState.set(property, value);
	}

	/**
	 * True for this projection itself or for its own format source.
	 */
	public <T extends ILifecycleObject & IXMLable & IHasName.Single> boolean implies(T other) {
    	if (equals(other)) {
    		return true;
    	}
    	if (other == getFormatSource()) {
    		return true;
    	}
    	
		return false;
	}

	public Set<XProperty<?, ?>> getBindableProperties() {
		Set<XProperty<?, ?>> set = CollectionUtilities.createHashSet();
		set.add(QProjection.columnHeaderVisible);
		set.add(QProjection.rowHeaderVisible);
		set.add(QProjection.hideCategoryTiles);
		set.add(QProjection.showingNotes);
		return set;
	}

    void notifySortChanged() {
		for (QProjection.Listener listener : getListenerArray(QProjection.Listener.class)) {
		    listener.sortChanged(this);
		}
	}

	public List<ISpreadsheetFilter> getFilters() {
		return filterSet.getFilters();
	}

	/**
	 * Lets each filter that keeps date criteria as numbers convert them, then refilters once.
	 */
	public void convertFiltersToUseDates() {
		for (ISpreadsheetFilter filter : filterSet.getFilters()) {
			if (filter instanceof INeedsDateConversion) {
				((INeedsDateConversion) filter).convertToUseDates();
			}
		}
		filterResultsChanged(null);
	}

	/**
	 * The relayout is posted as an InsignificantAfterChange whose after step invalidates without
	 * notifying, while listeners are told directly; filterSetChanged works the same way.
	 */
	public void filterResultsChanged(ISpreadsheetFilter filter) {
		new InsignificantAfterChange() {
		     public void after() {
		    	 invalidateLayout(false);
		     }
		}.post();
	    for (QProjection.Listener listener : getListenerArray(QProjection.Listener.class)) {
		        listener.filterResultsChanged(this);
	    }
	}

	public void filterSetChanged() {
		new InsignificantAfterChange() {
		     public void after() {
		    	 invalidateLayout(false);
		     }
		}.post();
	    for (QProjection.Listener listener : getListenerArray(QProjection.Listener.class)) {
		        listener.filterSetChanged(this);
	    }
	}

	public void filterInvalidated(ISpreadsheetFilter filter) {
		filterSet.filterInvalidated(filter);
	}

    /**
     * Only the first five tags are answered by getXMLTagValue; the deprecated tags are handled
     * only in setXMLTagValue, and getXMLTagValue throws InvalidTagException for them.
     */
    private static final XMLTag sColumnAxis = XMLObjectTag.createGlobalObjectTag("column-axis", ProjectionColumnAxis.class); //$NON-NLS-1$
    private static final XMLTag sRowAxis = XMLObjectTag.createGlobalObjectTag("row-axis", ProjectionRowAxis.class); //$NON-NLS-1$
    private static final XMLTag sPageAxis = XMLObjectTag.createGlobalObjectTag("page-axis", ProjectionPageAxis.class); //$NON-NLS-1$
    /**
     * Filter elements are created through FilterFactoryRegistry, so each stored filter type needs
     * a registered factory.
     */
    private static final XMLTag sFiltersTag = XMLObjectArrayTag.createRegisteredObjectArrayTag("filters", FilterFactoryRegistry.instance(), "filter", true);
    private static final XMLTag sStateTag = XMLTagFactory.createObjectTag("state", ProjectionState.cRegistry, true);
    private static final XMLTag sTable = XMLObjectTag.createGlobalObjectTag("table", (IFactory) QInternalMatrix.cFactory).deprecate();
    private static final XMLTag sHideCategoryTiles = new XMLBooleanTag("hide-category-tiles").deprecate();
    private static final XMLTag sHideCollapsed = new XMLBooleanTag("hide-collapsed").deprecate();
    private static final XMLTag sShowNotes = new XMLBooleanTag("show-notes").deprecate();
    private static final XMLTag sShowBreaks = new XMLBooleanTag("show-breaks", false).deprecate();
    private static final XMLTag sHideEmptyRowsTag = new XMLBooleanTag("hide-empty-rows", false).deprecate();
    private static final XMLTag sHideEmptyColumnsTag = new XMLBooleanTag("hide-empty-columns", false).deprecate();
    private static final XMLTag sScaleTag = new XMLDoubleTag("scale").deprecate();
    private static final XMLTag sPropertiesTag = XAnonymousPropertyStore.cFactory.createTag("properties").deprecate(); 
    private static final XMLTag sDrawDefaultLines = new XMLBooleanTag("draw-default-lines").deprecate();
    private static final XMLTag sFormatSourceTag = XMLObjectTag.createObjectTag("format-source", FormatSource.class).deprecate();
    private static final XMLTag sNameTag = new XMLStringTag("name").deprecate();
    
    public List<XMLTag> getXMLTags() {
        List<XMLTag> tags = new ArrayList<XMLTag>();
       
        tags.add(sStateTag);
        tags.add(sColumnAxis);
        tags.add(sRowAxis);
        tags.add(sPageAxis);
        tags.add(sFiltersTag);
        
        tags.add(sTable);
        tags.add(sHideCategoryTiles);
        tags.add(sHideCollapsed);
        tags.add(sShowNotes);
        tags.add(sShowBreaks);
        tags.add(sHideEmptyRowsTag);
        tags.add(sHideEmptyColumnsTag);
        tags.add(sScaleTag);
        tags.add(sPropertiesTag);
        tags.add(sDrawDefaultLines);
        tags.add(sFormatSourceTag);
        tags.add(sNameTag);
        
        return tags;
    }
    
    /**
     * The matrix and the projection are pushed so nested objects can find them while reading or
     * writing; unregisterInXMLContext pops them in reverse order.
     */
    private void registerInXMLContext() {
		XMLContext.getCurrentContext().push("currentMatrix", getMatrix());
		XMLContext.getCurrentContext().push(cProjectionXMLContextTag, this);
    }
    
    private void unregisterInXMLContext() {
		XMLContext.getCurrentContext().pop(cProjectionXMLContextTag);    	
		XMLContext.getCurrentContext().pop("currentMatrix");
    }

    public void willReadXML() {
    	registerInXMLContext();
    }

    /**
     * The context is popped first. Any axis missing from the XML is created with defaults, then
     * the page axis is initialised, the row sort is rebuilt and the projection is activated, so a
     * projection read from XML is live.
     */
    public void didReadXML() {

    	unregisterInXMLContext();

        if (rowAxis == null) {
            rowAxis = new ProjectionRowAxis(this, false);
        }

        if (columnAxis == null) {
            columnAxis = new ProjectionColumnAxis(this, true);
        }

        if (pageAxis == null) {
            pageAxis = new ProjectionPageAxis(this);
        }

        getPageAxis().initialize(this);
        getRowAxis().sortChanged();
        activate();
    }
 
	public void willWriteXML() {
    	registerInXMLContext();
    }

    public void didWriteXML() {
    	unregisterInXMLContext();
    }

    public Object getXMLTagValue(XMLTag tag) {
        if (tag == sColumnAxis) {
            return getColumnAxis();
        } else if (tag == sRowAxis) {
            return getRowAxis();
        } else if (tag == sPageAxis) {
            return getPageAxis();
        } else if (tag == sFiltersTag) {
            return filterSet.getFilters();
        } else if (tag == sStateTag) {
            return projectionState;
        } 
        throw new InvalidTagException(this, tag);
    }

    /**
     * A null table value becomes a new empty matrix, and the "currentMatrix" context entry is
     * replaced so later tags resolve against it. Axis tags reinitialise their axes with row=false
     * and column=true. The legacy hide-empty tags need the axes to be set already.
     */
    public void setXMLTagValue(XMLTag tag, Object value) {
        if (tag == sTable) {
        	QInternalMatrix matrix = (QInternalMatrix) value;
        	if (matrix == null) {
        		matrix = QInternalMatrix.cFactory.create();
        	}
        	environment.willSetTable();
        	projectionState.setMatrix(matrix);
        	environment.didSetTable();
            XMLContext.getCurrentContext().pop("currentMatrix");
            XMLContext.getCurrentContext().push("currentMatrix", matrix);
        } else if (tag == sStateTag) {
            projectionState = (ProjectionState) value;
        } else if (tag == sColumnAxis) {
            columnAxis = (ProjectionColumnAxis) value;
            columnAxis.initialize(this, true);
        } else if (tag == sRowAxis) {
            rowAxis = (ProjectionRowAxis) value;
            rowAxis.initialize(this, false);
        } else if (tag == sPageAxis) {
            pageAxis = (ProjectionPageAxis) value;
        } else if (tag == sHideCategoryTiles) {
            projectionState.setHideCategoryTiles(((Boolean)value).booleanValue());
        } else if (tag == sHideCollapsed) {
            projectionState.setHideCollapsed(((Boolean)value).booleanValue());
        } else if (tag == sShowNotes) {
            projectionState.setShowingNotes(((Boolean)value).booleanValue());
        } else if (tag == sShowBreaks) {
            projectionState.setShowingPageBreaks(((Boolean)value).booleanValue());
        } else if (tag == sHideEmptyRowsTag) {
            rowAxis.setHideEmptyOffsets(((Boolean)value).booleanValue());
        } else if (tag == sHideEmptyColumnsTag) {
            columnAxis.setHideEmptyOffsets(((Boolean)value).booleanValue());
        } else if (tag == sFiltersTag) {
        	// Hide-empty settings are kept on the axes, so a HideEmptyFilter in a stored filter
        	// list is dropped.
        	filterSet = new FilterSet(this, (List<ISpreadsheetFilter>) value);
            filterSet.removeFilter(HideEmptyFilter.instance());
        } else if (tag == sScaleTag) {
            projectionState.setScale(((Number)value).doubleValue());
        } else if (tag == sPropertiesTag) {
        	projectionState.setProperties((XAnonymousPropertyStore)value);
        } else if (tag == sDrawDefaultLines) {
        	projectionState.setDrawDefaultLines(((Boolean)value).booleanValue());
        } else if (tag == sFormatSourceTag) {
        	projectionState.setFormatSource((FormatSource)value);
        } else if (tag == sNameTag) {
            projectionState.setName((String)value);

        } else {
            throw new InvalidTagException(this, tag);
        }
    }

    public NodeSelection createNodeRange() {
        return createNodeRange((QAxisNode) null);
    }
    
    public NodeSelection createNodeRange(QAxisNode<? extends QNode> targetAxisNode) {
    	return NodeSelection.cFactory.create(this, (QInternalAxisNode) targetAxisNode);
    }

    /**
     * from and to must share a parent. The range starts at from's first instance on its axis and
     * is extended to to.
     */
    public NodeSelection createNodeRange(QNode from, QNode to) {
    	if (from.getParent() != to.getParent()) {
            throw new IllegalArgumentException("from and to must have same parents");
    	}
    	NodeSelection range = createNodeRange (QInternalAxisNode.cFactory.createFirstInstance(getAxisOf(from), from));
    	return range.createViaSelection(to, true, true);
    }
    
    public NodeSelection createNodeRange(QNodeRange range) {
    	return NodeSelection.cFactory.create(this, range.getCoordinateRange());
    }

    public CellSelection createCellRange(int offsetRow, int offsetColumn) {
    	return createCellRange(offsetRow, offsetColumn, offsetRow, offsetColumn);
	}

    public CellSelection createCellRange(int startRow, int startColumn, int endRow, int endColumn) {
    	return CellSelection.cFactory.create(this, new RowColumn(startRow, startColumn), new RowColumn(endRow, endColumn));
	}

    public EmptySelection createEmptyRange() {
    	return EmptySelection.cFactory.createEmpty(this);
    }

    public ItemDescriptorSelection createItemDescriptorRange(QAxisNode<? extends QItem> axisNode, String descriptor) {
    	return ItemDescriptorSelection.cFactory.create(this, (QInternalAxisNode) axisNode, descriptor);
    }

	public Rectangle getCellBounds(int row, int column) {
		return getCellBounds(row, column, true);
	}

	/**
	 * Any index that is -1 or too large yields a rectangle of all -1s. Otherwise position and size
	 * come from the axes. With includeLines false, the line thickness is subtracted; for example a
	 * width of 64 with a 1-unit line gives 63.
	 */
	public Rectangle getCellBounds(int row, int column, boolean includeLines) {
		Rectangle rect = new Rectangle();
		if (column == -1 || row == -1 || 
				row >= getRowAxis().getLeafItemCount() || 
				column >= getColumnAxis().getLeafItemCount()) 
		{
			rect.height = -1;
			rect.width = -1;
			rect.y = -1;
			rect.x = -1;
		} else {
			rect.x = getColumnAxis().positionOfItemIndex(column);
			rect.width = getColumnAxis().itemSizeAt(column);
			if (!includeLines) {
				rect.width -= getColumnAxis().itemLineStyleAt(column).totalThickness();
			}
			rect.y = getRowAxis().positionOfItemIndex(row);
			rect.height = getRowAxis().itemSizeAt(row);
			if (!includeLines) {
				rect.height -= getRowAxis().itemLineStyleAt(row).totalThickness();
			}
		}
		
		return rect;
	}
	
	/**
	 * Negative indices, from points above or left of the grid, clamp to 0; no upper clamp is
	 * applied.
	 */
	public RowColumn getCellAt(Point p) {
		RowColumn cell = new RowColumn(0, 0);
		cell.row = Math.max(getRowAxis().itemIndexAtPosition(p.y),0);
		cell.column = Math.max(getColumnAxis().itemIndexAtPosition(p.x),0);
		return cell;
	}

	private void removeCategoryFromAxis(QInternalCategory category) {
		getAxisOf(category).removeCategory(category);
	}

    /**
     * A new list is built on each call, in the order row, column, page, and getAxisOf scans the
     * axes in this order.
     */
    public List<AbstractCategoryAxis> getAxes() {
        List<AbstractCategoryAxis> list = CollectionUtilities.createArrayList();
        list.add(rowAxis);
        list.add(columnAxis);
        list.add(pageAxis);
        return list;
    }

    /**
     * Both checks must pass: removal from the current axis, when there is one, and placement on
     * the target, whose check also receives the source axis.
     */
    public boolean canMoveCategory(QCategory category, QCategoryAxis toAxis) {
        AbstractCategoryAxis fromAxis = getAxisOf(category);
        if (fromAxis != null &&
                !QHasCategories.cCanRemoveCategoryFromAxis.checkPermission(fromAxis, null)) {
            return false;
        }
    	return QHasCategories.cCanPutCategoryOnAxis.checkPermission(toAxis, fromAxis);
    }
    /**
     * Nothing happens when the category is already at that index on the target. Removal comes
     * before insertion, so a move within one axis shifts the indices. Example: moving A to index 2
     * in [A, B, C] gives [B, C] after the removal and [B, C, A] after the insertion. The target
     * must be one of this projection's three axes.
     */
    public void moveCategory(QCategory cat, QCategoryAxis toAxis, int index) {

    	if (toAxis.getCategories().indexOf(cat) == index) {
    		return;
    	}
        QInternalCategory category = (QInternalCategory) cat;

        if (!getAxes().contains(toAxis)) {
            throw new IllegalArgumentException("Bad destination axis."); 
        }

        AbstractCategoryAxis fromAxis = getAxisOf(category);
        QHasCategories.cCanPutCategoryOnAxis.assertPermission(toAxis, fromAxis);
    	
        for (QProjection.Listener listener : getListenerArray(QProjection.Listener.class)) {
            listener.categoryWillMove(this, category, fromAxis, toAxis, index);
        }

        if (fromAxis != null) {
            QHasCategories.cCanRemoveCategoryFromAxis.assertPermission(fromAxis, null);
            fromAxis.removeCategory(category);
        }

        ((AbstractCategoryAxis)toAxis).addCategory(category, index);
	    clearCategoryAxisMap();

        invalidateLayout(false);
        for (QProjection.Listener listener : getListenerArray(QProjection.Listener.class)) {
            listener.categoryDidMove(this, category, fromAxis, toAxis, index);
        }
    }

	public AbstractProjection getProjection() {
		return this;
	}

	public boolean overlapsCurrentSlice(XRange range) {
		return getPageAxis().containsOnAxis(range, getCurrentCoordinate());
	}

    public boolean canSort() {
    	return QProjection.cCanSort.checkPermission(this, null);
    }

    
    public List<IFormatable> getFormatableChildren() {
        return Collections.emptyList();
    }

    public QCategorySlicer getCategorySlicer() {
    	return getPageAxis().getCategorySlicer();
    }

    public List<QHasCategorySlicer> getChildren() {
    	return Collections.emptyList();
    }
    public String getFullName() {
    	return getName();
    }
 
    /**
     * Matches "<r,c>" with an optional "-<r,c>" end cell; the numbers are 1-based.
     */
    private static final Pattern cCellRangePattern = Pattern.compile("<\\s*(\\d+)\\s*,\\s*(\\d+)\\s*>(\\s*-\\s*<\\s*(\\d+)\\s*,\\s*(\\d+)\\s*>)?");
    /**
     * Cell forms are converted to 0-based rows and columns and checked against the leaf counts.
     * Example: "<2,3>-<4,5>" gives rows 1 to 3 and columns 2 to 4. A number too large for an int
     * makes parseInt throw NumberFormatException. Other text is tried as a category name, then as
     * a descriptor form, then as a node range.
     */
    public QInternalProjectionRange getRange(String rangeDescription) throws ArrayIndexOutOfBoundsException {
    	QInternalProjectionRange range = null;
    	rangeDescription = rangeDescription.trim();
    	Matcher matcher = cCellRangePattern.matcher(rangeDescription);
    	if (matcher.matches()) {
    		int x = Integer.parseInt(matcher.group(1)) - 1;
    		int y = Integer.parseInt(matcher.group(2)) - 1;
    		int x2 = x;
    		int y2 = y;
    		if (matcher.group(4) != null) {
    			x2 = Integer.parseInt(matcher.group(4)) - 1;
    			y2 = Integer.parseInt(matcher.group(5)) - 1;
    		}
    		if ((x < 0) || (x > this.getRowAxis().getLeafItemCount() - 1)) {
    			throw new ArrayIndexOutOfBoundsException(Messages.getString("AbstractProjection_StartingRowOutOfBounds"));
    		}
    		else if ((y < 0) || (y > this.getColumnAxis().getLeafItemCount() - 1)) {
    			throw new ArrayIndexOutOfBoundsException(Messages.getString("AbstractProjection_StartingColumnOutOfBounds"));
    		}
    		else if ((x2 < 0) || (x2 > this.getRowAxis().getLeafItemCount() - 1)) {
    			throw new ArrayIndexOutOfBoundsException(Messages.getString("AbstractProjection_EndingRowOutOfBounds"));
    		}
    		else if ((y2 < 0) || (y2 > this.getColumnAxis().getLeafItemCount() - 1)) {
    			throw new ArrayIndexOutOfBoundsException(Messages.getString("AbstractProjection_EndingColumnOutOfBounds"));
    		}
			range = (getProjection().createCellRange(x, y, x2, y2));
    	} else {
	    	QCategory category;
	    	if ((category = getProjection().getMatrix().getCategoryNamed(rangeDescription)) != null) {
	    		range = (QInternalProjectionCategory.cFactory.create(getProjection(), category));
	    	} else {
		    	int index;
		    	// The form is "name{descriptor}" or "a..b{descriptor}". The result stays null when
		    	// a node is missing or its category lacks that descriptor. Example: "A..B{D}"
		    	// selects descriptor D from A's first item to B's last item.
		    	if ((index = NameQuoter.unquotedIndexOf(rangeDescription, "{")) >= 0) {
		    		String name = rangeDescription.substring(0, index);
		    		String descriptor = NameQuoter.dequote(rangeDescription.substring(index+1, rangeDescription.indexOf('}', index+1)));
		    		QInternalNode start = null;
		    		QInternalNode end = null;
		    		
		    		index = NameQuoter.unquotedIndexOf(name, "..");
		    		if (index > 0) {
		    			start = getProjection().getMatrix().getNodeNamed(NameQuoter.dequote(name.substring(0, index)));
		    			end = getProjection().getMatrix().getNodeNamed(NameQuoter.dequote(name.substring(index+2)));
		    		} else {
		    			start = getProjection().getMatrix().getNodeNamed(NameQuoter.dequote(name));
		    			end = start;
		    		}
		    		if (start != null && end != null) {
		    			if (start.getCategory().getDescriptors().contains(descriptor)) {
		    				QCategoryAxis axis = getProjection().getAxisOf(start);
		    				QAxisNode<QInternalItem> startAxisNode = QAxisNode.cFactory.createFirstInstance(axis, start.getFirstItem());
		    				QAxisNode<QInternalItem> endAxisNode = QAxisNode.cFactory.createFirstInstance(axis, end.getLastItem());
		    				ItemDescriptorSelection ids = ItemDescriptorSelection.cFactory.create(getProjection(), new ItemDescriptor(startAxisNode, descriptor));
		    				ids = ids.createViaSelection(new ItemDescriptor(endAxisNode, descriptor));
		    				range = ids;
		    			}
		    		}
		    	} else {
					range = getNodeRange(rangeDescription);
		    	}
	    	}
    	}
    	return range;
    }

	/**
	 * True when either axis has manually collapsed nodes, or a hide-empty setting is actually
	 * hiding leaves, shown by fewer non-collapsed items than leaf items.
	 */
	public boolean hasCollapsedItems() {
		if (getRowAxis().hasManuallyCollapsedNodes() || columnAxis.hasManuallyCollapsedNodes() ||	
			(isHideEmptyRows() && getRowAxis().nonCollapsedItemCount() != getRowAxis().getLeafItemCount()) ||
			(isHideEmptyColumns() && getColumnAxis().nonCollapsedItemCount() != getColumnAxis().getLeafItemCount())) 
		{
			return true;
		}
		return false;
	}

	
	/**
	 * Looks up variables in the matrix's environment before its own. willSetTable and didSetTable
	 * move the listener between matrix environments and must surround any change of matrix.
	 */
	class ProjectionEnvironment extends  Environment {
		
		public ProjectionEnvironment(QEnvironment.Owner owner) {
			super(owner);
		}

		protected void willSetTable() {
			if (getMatrix() != null) {
				getMatrix().getEnvironment().removeListener(listener);
			}
		}

		protected void didSetTable() {
			if (getMatrix() != null) {
				getMatrix().getEnvironment().addListener(listener);
			}
		}

		/**
		 * The inherited lookup runs only when there is no matrix or the matrix has no value for
		 * the variable.
		 */
		public QValueList get(String variable) {
			QValueList list = getMatrix() != null ? getMatrix().getEnvironment().get(variable) : null;
			if (list == null) {
				list = super.get(variable);
			}

			return list;
		}
		
	}
}
