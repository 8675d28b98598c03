/*
 * Represents a rectangular block of cells in a spreadsheet projection, and reads, writes, pastes,
 * deletes and names the matrix cells behind it. traverse walks the rectangle row by row and maps
 * each row and column to a matrix coordinate through the projection, so per-cell visitors can
 * gather a property into one value or a MultipleValueException. Writes go to the matrix through
 * the selection's contiguous coordinate ranges. Listeners are wrapped as matrix cell listeners
 * whose equality rests on what they wrap, so removal can build a fresh wrapper. Pastes pause model
 * calculation and group their writes into one audit record.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.api.grid.RowColumn;
import com.sytalin.core.api.grid.format.QHasCellFormatProperties;
import com.sytalin.core.api.grid.format.QHasConstrainedValues;
import com.sytalin.core.api.grid.range.QFullProjectionRange;
import com.sytalin.core.iapi.data.RawSpreadsheetData;
import com.sytalin.core.iapi.utilities.SytalinHtmlHandler;
import com.sytalin.core.iapi.view.spreadsheet.CellIterator;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjectionCellRange;
import com.sytalin.core.internal.clipboard.ClipboardCell;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QHasValue;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.constraint.QInputCellConstraint;
import com.sytalin.engine.api.constraint.QInputCellConstraintList;
import com.sytalin.engine.iapi.QInternalCell;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.dornelix.general.core.api.Direction;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.WeakReferenceListener;
import com.dornelix.general.core.api.property.IHasBackgroundImage;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.api.value.SubxImage;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.audit.CompoundAuditRecord;
import com.dornelix.general.core.iapi.clipboard.ApplicationClipboard;
import com.dornelix.general.core.iapi.clipboard.ApplicationClipboardOwner;
import com.dornelix.general.core.iapi.clipboard.SubxTransferableCollection;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.html.HtmlHandler;
import com.dornelix.general.core.iapi.property.IGenericPropertyStore;
import com.dornelix.general.core.iapi.property.Setter;
import com.dornelix.general.core.iapi.property.XPropertyObjectGenerator;

import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Represents a rectangular selection of cells
 */
public abstract class CellProjectionCellSelection extends CellSelection implements 
	QInternalFullProjectionCellRange,
	CellProjectionSelection,
	IGenericPropertyStore.Mutable<QHasCellFormatProperties>
{
	/**
	 * Instances come from XPropertyObjectGenerator rather than a constructor. create(view, anchor,
	 * extent) also calls setup, while the no-argument create returns an instance that has not been
	 * set up.
	 */
	public static class Factory implements IFactory<QInternalFullProjectionCellRange> {
		/**
		 * The view is cast to Projection, so any other QInternalFullProjection implementation
		 * fails with ClassCastException.
		 */
		public CellProjectionCellSelection create(QInternalFullProjection view, RowColumn anchor, RowColumn extent) {
			CellProjectionCellSelection selection = 
				XPropertyObjectGenerator.cInstance.createPropertyObject(CellProjectionCellSelection.class);
			selection.setup((Projection) view, anchor, extent);
			return selection;
		}

		@Override
        public QInternalFullProjectionCellRange create() {
			return (QInternalFullProjectionCellRange) XPropertyObjectGenerator.cInstance.createPropertyObject(CellProjectionCellSelection.class);
		}
		
        public String getLabel() {
			return Messages.getString("CellSelection_CellSelectionFactoryLabel");
		}

        @Override
        public boolean created(Object object) {
            // Matches any instance of this class or of a subclass of it.
            return object instanceof CellProjectionCellSelection;
        }
        
        public Class<QInternalFullProjectionCellRange> getProducedType() {
            return QInternalFullProjectionCellRange.class;
        }
	}
	
	public static Factory cFactory = new Factory();
	
	/**
	 * Relays projection format changes to this selection's listeners. addListener registers it
	 * with the projection, and set() toggles its suppress flag while it applies format deltas.
	 */
	CellFormatPropertyListener propertyListener = new CellFormatPropertyListener(this);
	
	@Override
    public <V> void notifyPropertyChanged(XProperty<? super QHasCellFormatProperties, V> property) {
		// Forwards to the shared notifier that setBackgroundImage also uses.
		_notifyPropertyChanged(property);
	}

	/**
	 * The reported value is read back from this selection after the change and the old value is
	 * always passed as null. When the cells disagree, the MultipleValueException is swallowed and
	 * null is reported as the new value.
	 */
	protected <V> void _notifyPropertyChanged(XProperty<? super CellProjectionCellSelection, V> property) {
	    V newValue;
	    try {
	        newValue = property.get(this);
	    } catch (MultipleValueException e) {
	        newValue = null;
	    }
	    
        for (IPropertyObject.Mutable.Listener listener : getListenerArray(IPropertyObject.Mutable.Listener.class))
            listener.propertyDidChange(this, property, null, newValue);
    }

    @Override
	public void postDataToApplicationClipboard(ApplicationClipboard clipboard, ApplicationClipboardOwner owner) {
		ApplicationClipboard applicationClipboard = clipboard;
		// The ClipboardCell holds the projection and this selection. internalPaste reads it back
		// whenever this clipboard type is available.
		ClipboardCell data = new ClipboardCell(getProjection(), this);
		applicationClipboard.post(ProjectionSelection.cClipboardCellSelection, data, owner);
	}

	@Override
	public void contributeTransferables(SubxTransferableCollection transferableCollection) {
		CellProjectionSelectionUtilities.contributeTransferables(this, transferableCollection);
	}

	@Override
    public Projection getProjection() {
		// The cast relies on the projection being a Projection, as Factory.create supplies.
		return (Projection) super.getProjection();
	}

	@Override
    public CellProjectionCellSelection createViaSelection(
	    int numRows,
	    int numCols,
	    boolean expand)
	{
		// The covariant overrides below only narrow the inherited result to this class.
		return (CellProjectionCellSelection) super.createViaSelection(numRows, numCols, expand);
	}
	
	@Override
    public CellProjectionCellSelection createViaSelection(
        int row,
        int col,
        boolean add,
        boolean notify)
	{
		return (CellProjectionCellSelection) super.createViaSelection(row, col, add, notify);
	}

	@Override
	public CellProjectionCellSelection createViaSelection(RowColumn rowcolumn) {
		return (CellProjectionCellSelection) super.createViaSelection(rowcolumn);
	}

	@Override
	public boolean canPasteClipboardContents() {
		// Tests only whether the clipboard has something to paste. hasPastePermission answers
		// whether the cells may be written.
		return isCellTypeAvailable();
	}
	
	@Override
	public boolean hasPastePermission() {
		return canPasteGrid();
	}

	protected boolean canPasteGrid() {
		// Permission is asked once for all the matrix ranges that make up the selection.
		return projection.getMatrix().canSetValues(getContiguousCoordinateRanges());
	}

	private boolean isCellTypeAvailable() {
		ApplicationClipboard applicationClipboard = ApplicationClipboard.instance();
		boolean local = applicationClipboard.isTypeAvailable(ProjectionSelection.cClipboardCellSelection);
		
		// CSV, tab-delimited or XML spreadsheet content also allows a paste, even when no local
		// cell selection is present.
		if (canPasteCSV() || canPasteTabDelimited() || canPasteXMLSpreadsheet())
			return true;
		
		return (local);
	}
	
	@Override
    protected CellProjectionCellSelection internalPaste(QModelDocument targetModel) {
		ApplicationClipboard applicationClipboard = ApplicationClipboard.instance();
		boolean local = applicationClipboard.isTypeAvailable(ProjectionSelection.cClipboardCellSelection);
		if (local) {
			ClipboardCell selectionData = applicationClipboard.get(ProjectionSelection.cClipboardCellSelection);
			RawSpreadsheetData rawData = selectionData.getRawData();
			// A local entry with no raw data pastes nothing.
			if (rawData != null)
				pasteGridIntoSelection(rawData);
		} else
			try {
				RawSpreadsheetData rawData = RawSpreadsheetData.rawDataFromClipboard();
				// pasteGridIntoSelection returns early on null data, so no check is needed here.
				pasteGridIntoSelection(rawData);
			}
			catch (UnsupportedFlavorException ufe) {
				SoftException.raise(ufe);
			}
			catch (IOException ioe) {
				SoftException.raise(ioe);
			}
		return this;
	}

    @Override
    public QInternalFullProjectionCellRange pasteGridIntoSelection(RawSpreadsheetData rawData) {
		// Null data, or data with no rows or no columns, returns at once, without opening an audit
		// record or stopping calculation.
		if (rawData == null || rawData.getRowCount() <= 0 || rawData.getColumnCount() <= 0)
			return this;

        // All the cell writes of this paste are grouped into one compound audit record named after
        // this selection.
        CompoundAuditRecord record = CompoundAuditRecord.beginCompoundRecord(Printf.format(Messages.getString("CellSelection1"), new Object[] {getStringRepresentation()})); //$NON-NLS-1$
		
		// Calculation is paused while the cells are written. The finally block restarts it and
		// closes the record even when writing throws or the single-cell branch returns early.
		getProjection().getMatrix().getModel().stopCalculation();
        try {
    		// A single-cell target is grown to the size of the data. For 3 rows by 4 columns it
    		// moves right 3 and then down 2 with the final flag true, the data goes into that
    		// result, and the result is returned instead of this.
    		if (isSingleCell()) {
    			ProjectionSelection moved = createViaMove(Direction.cRight, rawData.getColumnCount() - 1, true);
    			moved = moved.createViaMove(Direction.cDown, rawData.getRowCount() - 1, true);
    			CellProjectionSelectionUtilities.hammerData((CellProjectionSelection) moved, rawData, true);
    			return (QInternalFullProjectionCellRange) moved;
    		}
    	
    		// A multi-cell selection is passed to hammerData as it stands, and its own bounds are
    		// used.
    		CellProjectionSelectionUtilities.hammerData(this, rawData, true);
        } finally {
            getProjection().getMatrix().getModel().startCalculation();
            record.endRecord();
        }

		return this;
	}
	
	@Override
    public boolean canPasteValues() {
		// Uses the same check as an ordinary paste.
		return canPaste();
	}

	@Override
    public QInternalFullProjectionCellRange pasteValues() {
		// Null raw data means nothing is pasted, and this selection is returned unchanged.
		RawSpreadsheetData rawData = CellProjectionSelectionUtilities.getRawDataFromClipboard();
		if (rawData != null)
			pasteGridIntoSelection(rawData);
		return this;
	}
	
	@Override
	protected boolean _canDelete() {
		// Deleting needs the same matrix permission as pasting, because both set cell values.
		return projection.getMatrix().canSetValues(getContiguousCoordinateRanges());
	}

	@Override
	protected CellProjectionCellSelection internalDelete() {
	    // Only the cell contents are cleared; the selection's bounds stay as they are.
	    deleteCellContents();
		return this;
	}

	@Override
	public String stringify(QInternalMatrix table) {
		StringBuffer buffer = new StringBuffer();
		// The corner rows and columns are turned into matrix coordinates. Null means the position
		// has no matrix cell.
		XCoordinate start = projection.getCoordinateAt(getUpperLeft().row, getUpperLeft().column);
		XCoordinate finish = projection.getCoordinateAt(getLowerRight().row, getLowerRight().column);
		if (start == null || finish == null)
			return null;
		
		// The coordinates between start and finish must be exactly the selected cells.
		// isContiguousAlongAxis checks this.
		if (!isValidSelection(XRange.cFactory.createImmutable(start, finish)))
			return null;
		
		// Compared by identity, so the qualifier is left out only for this very matrix.
		if (projection.getMatrix() != table) {
			buffer.append(projection.getMatrix().getQuotedName());
			buffer.append("::"); //$NON-NLS-1$
		}
		buffer.append(projection.getMatrix().getCellName(start));
		// A single cell is written as one name, with no "..".
		if (!start.equals(finish)) {
			buffer.append(".."); //$NON-NLS-1$
			buffer.append(projection.getMatrix().getCellName(finish));
		}
		return buffer.toString();
	}

	@Override
	public void reverseTraverse(SelectionVisitor visitor) {
		throw new RuntimeException("CellSelection reverse traverse is not implemented"); //$NON-NLS-1$
	}
	
	@Override
	public void traverse(SelectionVisitor visitor) {
		RowColumn upperLeft = getUpperLeft();
		RowColumn lowerRight = getLowerRight();
		
		// The coordinate has one slot for each dimension of the matrix.
		XCoordinate.Mutable location = XCoordinate.cFactory.createMutable(projection.getMatrix().getArity());
		QInternalCell cell = QInternalCell.cFactory.create();
		
		for (int row = upperLeft.row; row <= lowerRight.row; ++row)
			for (int column = upperLeft.column; column <= lowerRight.column; ++column) {
			    // Collapsed cells are skipped only while ignoreCollapsed is set.
			    // getCollapseVisitingCellSelection returns a copy with it cleared.
			    if (ignoreCollapsed && projection.isCellCollapsed(row, column))
			        continue;
				projection.fillCoordinate(location, row, column);
				visitor.visitCell(location, projection.getMatrix().getCell(location, cell));
			}
	}

	/**
	 * A cell selection constrains and selects no axis node, yet it counts as a descendant of every
	 * node.
	 */
	@Override
	public boolean isConstrainingNode(QAxisNode<? extends QNode> axisNode) {
		return false;
	}

	@Override
	public boolean isSelectedNode(QAxisNode<? extends QNode> axisNode) {
		return false;
	}

	@Override
    public boolean isSelectionAncestor(QAxisNode<? extends QNode> axisNode) {
		return true;
	}

	@Override
	public CellProjectionCellSelection clone() {
	    return (CellProjectionCellSelection) super.clone();
	}

	@Override
    public boolean isCellsOnly() {
		return true;
	}

	@Override
    public boolean overlapsColumn(int column) {
		// Bounds are inclusive: a selection over columns 2 to 5 overlaps column 5 but not column
		// 6.
		if (column >= getMinColumn() && column <= getMaxColumn())
			return true;
		return false;
	}

	@Override
    public boolean overlapsRow(int row) {
		if (row >= getMinRow() && row <= getMaxRow())
			return true;
		return false;
	}

	@Override
	public boolean isSingleCell() {
		if (getMinRow() == getMaxRow() && getMinColumn() == getMaxColumn())
			return true;
		return false;
	}

	@Override
    public <T> T getProperty(XAnonymousProperty<T> key) throws MultipleValueException {
		// Every visited cell is read. If any two cells differ, a MultipleValueException carrying
		// the earlier value is thrown. An empty traversal returns null, the visitor's starting
		// value.
		CellPropertyVisitor<T> visitor = new CellPropertyVisitor<T>(key, null);
		traverse(visitor);
		if (visitor.multiple)
			throw new MultipleValueException(visitor.getValue());
		return visitor.getValue();
	}
	
	@Override
	protected <T> void _setProperty(XAnonymousProperty<T> key, T value) {
	    // All the contiguous ranges go to the matrix in one call, and then notifyChanged tells
	    // this selection's own listeners.
	    projection.getMatrix().setCellProperty(getContiguousCoordinateRanges(), key, value);
	    notifyChanged();
	}
	
	/**
	 * Passes on matrix property changes only when they touch the ranges captured at construction.
	 * Equality uses the wrapper and those ranges, so removePropertyListener can remove a listener
	 * by building an equal instance.
	 */
	private static class CellPropertyListener extends QMatrix.CellListenerAdapter {
	    private final ProjectionSelection.PropertyListenerWrapper wrapped;
	    private final Collection<? extends XRange> ranges;
	    
	    public CellPropertyListener(ProjectionSelection.PropertyListenerWrapper wrapped, Collection<? extends XRange> ranges) {
	        this.wrapped = wrapped;
            this.ranges = ranges;
        }
	    
        public <V> void cellRangesPropertyChanged(QMatrix sender, Collection<? extends XRange> ranges, XAnonymousProperty<V> key, V oldValue, V newValue) {
            // One overlap is enough to forward the change, and it is forwarded once however many
            // ranges match.
            if (intersects(ranges))
                wrapped.propertyDidChange(key, oldValue, newValue);
        }
        
        private boolean intersects(Collection<? extends XRange> ranges) {
            // Checks every pair of changed and captured ranges and stops at the first overlap. If
            // either collection is empty, the result is false.
            for (XRange range : ranges)
                for (XRange orange: this.ranges)
                    if (range.overlaps(orange))
                        return true;
            return false;
        }
        @Override
        public int hashCode() {
            // Uses the same two fields as equals, so equal listeners land in the same hash bucket.
            final int prime = 31;
            int result = 1;
            result = prime * result + ((ranges == null) ? 0 : ranges.hashCode());
            result = prime * result + ((wrapped == null) ? 0 : wrapped.hashCode());
            return result;
        }
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            CellPropertyListener other = (CellPropertyListener) obj;
            if (ranges == null) {
                if (other.ranges != null)
                    return false;
            } else if (!ranges.equals(other.ranges))
                return false;
            if (wrapped == null) {
                if (other.wrapped != null)
                    return false;
            } else if (!wrapped.equals(other.wrapped))
                return false;
            return true;
        }
	}
	
    @Override
    protected void addPropertyListener(ProjectionSelection.PropertyListenerWrapper listener) {
        getProjection().getMatrix().addCellListener(new CellPropertyListener(listener, getContiguousCoordinateRanges()));
    }
    
    @Override
    protected void removePropertyListener(ProjectionSelection.PropertyListenerWrapper listener) {
        // The new wrapper matches the registered one only if the wrapped listener and the current
        // contiguous ranges equal those captured when it was added.
        getProjection().getMatrix().removeCellListener(new CellPropertyListener(listener, getContiguousCoordinateRanges()));
    }
    
	/**
	 * The first visited cell sets the value. Later cells are compared with it, and the first
	 * difference sets multiple and stops further reads. For cells holding red, red and blue, the
	 * third cell sets multiple and the value stays red.
	 */
	class CellPropertyVisitor<T> extends SelectionVisitor {
		T value;
		XAnonymousProperty<T> key;
		boolean first, multiple;
		
		public CellPropertyVisitor(XAnonymousProperty<T> key, T value) {
			multiple = false;
			this.key = key;
			this.value = value;
			first = true;
		}

		@Override
		public void visitCell(XCoordinate location, QInternalCell cell) {
			if (first) {
				value = projection.getMatrix().getCellProperty(cell, key);
				first = false;
				return;
			}
			if (multiple)
				return;
			T val = projection.getMatrix().getCellProperty(cell, key);
			// Comparison that handles null: null against non-null counts as different in either
			// order, and two nulls count as equal.
			if (val == null && value != null || val != null && !val.equals(value))
				multiple = true;
			else
				value = val;
		}
		
		public T getValue() {
			return value;
		}

		/**
		 * getProperty reads the multiple field directly; this accessor gives the same answer to
		 * other callers.
		 */
		public boolean isMultiple() {
			return multiple;
		}

	}
	
	@Override
	public CellProjectionCellSelection createCompleteRange() {
		return (CellProjectionCellSelection) super.createCompleteRange();
	}
	
	/**
	 * The range passes only if it is contiguous along both the row axis and the column axis.
	 */
	private boolean isValidSelection(XRange range) {
		if (!isContiguousAlongAxis(projection.getRowAxis(), range))
			return false;
		if (!isContiguousAlongAxis(projection.getColumnAxis(), range))
			return false;
		return true;
	}

	/**
	 * For each category on the axis except the last, a range that spans more than one item in it
	 * passes only if every later category starts at item 0 and ends at its last item. With two
	 * categories, the second having 12 items, a range over items 0 to 1 of the first passes only
	 * if the second runs from 0 to 11.
	 */
	private boolean isContiguousAlongAxis(ProjectionAxis axis, XRange range) {
		// The raw cast treats the axis categories as QCategory elements.
		List<QCategory> categories = (List<QCategory>) (List) axis.getCategories();
        // The last category is never tested on its own, because no categories follow it.
        for (int i = 0; i < categories.size() - 1; i++) {
            // getAxisOf gives the matrix dimension that indexes this category in the range's
            // minimum and maximum.
            int dim = projection.getMatrix().getAxisOf(categories.get(i));
            if (range.getMax(dim) - range.getMin(dim) > 0) {
		        boolean fullyFrom = fullySpecified(range, i + 1, categories, true);
		        boolean fullyTo = fullySpecified(range, i + 1, categories, false);
		        if (!fullyFrom || !fullyTo) 
		            return false;
            }
        }
        return true;
	}
	

    /**
     * When from is true, every category from start onward must begin at item 0. When it is false,
     * each must end at item count minus 1. A start past the end of the list returns true.
     */
    private boolean fullySpecified(XRange range, int start, List<QCategory> categories, boolean from) {
	    for (int ct = start; ct < categories.size(); ct++) {
	        QCategory cat = categories.get(ct);
	        int d = projection.getMatrix().getAxisOf(cat);
	        if (from) {
	            if (range.getMin(d) != 0)
	                return false;
	        } else
	            if (range.getMax(d) !=  cat.getItemCount() - 1)
	                return false;
	    }
	    return true;
	}

	@Override
    public boolean canSetCellProperties() {
	    // Cell properties are writable under the same permission as formats.
	    return canSetFormat();
	}

    @Override
    public String getSelectionType() {
	    return "Cell"; //$NON-NLS-1$
    }

    @Override
    public boolean getIsValid() {
        // The selection stays valid while its last row and last column are below the leaf item
        // counts of their axes. With 10 leaf rows, numbered 0 to 9, a selection that reaches row
        // 10 is invalid. The listener wrapper checks this before it maps any location.
        if (getMaxRow() < projection.getRowAxis().getLeafItemCount() && 
            getMaxColumn() < projection.getColumnAxis().getLeafItemCount()) 
            return true;
        return false;
    }

    @Override
    public CellIterator getCellIterator() {
        return new CellIterator.CellSelectionIterator(this);
    }

    @Override
    public CellIterator getCellIterator(
        QFullProjectionRange.IterationDirection direction) {
        return new CellIterator.CellSelectionIterator(this, direction);
    }

    @Override
    public Class<?> getPrimaryType() {
	    return QInternalFullProjectionCellRange.class;
	}

	@Override
    public boolean canSetValueConstraints() {
        // Permission is checked against this projection's matrix, with null as the second
        // argument.
        return QMatrix.cCanSetInputConstraints.checkPermission(projection.getMatrix(), null);
    }

    @Override
    public void setValueConstraints(QInputCellConstraintList constraint) {
        // The old value is taken for the notification. When the ranges disagree, the exception's
        // first value is used.
        QInputCellConstraintList oldValue;
        try {
            oldValue = getValueConstraints();
        } catch (MultipleValueException mve) {
            oldValue = (QInputCellConstraintList) mve.getFirstValue();
        }
        // The same constraint list is set on each contiguous range, and listeners then get the old
        // and new lists under valueConstraints.
        for (XRange range: getContiguousCoordinateRanges())
            projection.getMatrix().setCellValueConstraint(constraint, range);
        for (IPropertyObject.Mutable.Listener listener : getListenerArray(IPropertyObject.Mutable.Listener.class))
            listener.propertyDidChange(this, valueConstraints, oldValue, constraint);
    }

    @Override
    public QInputCellConstraintList getValueConstraints() throws MultipleValueException {
        QInputCellConstraintList constraint = null;
        for (XRange range: getContiguousCoordinateRanges()) {
            QInputCellConstraintList c = projection.getMatrix().getCellValueConstraint(range);
            if (constraint ==null) constraint = c;
            else if (!constraint.equals(c)) throw new MultipleValueException(constraint);
        }
        return constraint;
    }
        
    @Override
    public QInputCellConstraint getValueConstraint() throws MultipleValueException {
        // Returns the first constraint of the shared list, or null when no list is set.
        QInputCellConstraintList valueConstraints = getValueConstraints();
        return valueConstraints != null ? valueConstraints.get(0) : null;
    }
    
    @Override
    public <I> I getInterface(Class<I> clazz) {
        // This selection itself serves the QHasConstrainedValues interfaces it implements.
        if (QHasConstrainedValues.class.isAssignableFrom(clazz) && clazz.isInstance(this))
            return clazz.cast(this);
        return super.getInterface(clazz);
    }
    

    /**
     * Each format property is settable exactly when formats can be set.
     */
    public <V> boolean canSet(XProperty<? super QHasCellFormatProperties, V> property) {
        return canSetFormat();
    }

    /**
     * Returns defaultValue when the interface lookup finds nothing or finds this selection itself.
     * Otherwise the property is read from the object the lookup returns.
     */
    public <V> V get(XProperty<? super QHasCellFormatProperties, V> property, V defaultValue) throws MultipleValueException {
        QHasCellFormatProperties target = getInterface(QHasCellFormatProperties.class);
        if (target == null || target == this) 
            return defaultValue;
        return property.get(getInterface(QHasCellFormatProperties.class));
    }

    /**
     * No property has a default value here.
     */
    public <V> V getDefaultValue(XProperty<? super QHasCellFormatProperties, V> property) {
        return null;
    }

    
    
    /**
     * The old value is taken first, using the first value when the cells are mixed. The deltas are
     * then applied to the projection state with this selection as target, and listeners are told.
     * propertyListener stays suppressed throughout and is released in finally, even if applying
     * throws.
     */
    public <V> void set(XProperty<? super QHasCellFormatProperties, V> property, V value) {
        V old;
        try {
             old = get(property, null);
        }
        catch (MultipleValueException mve) {
            old = (V) mve.getFirstValue();
        }
        try {
            propertyListener.suppress = true;
            getProjection().getProjectionState().applyCellFormatDeltas(property, Setter.create(value), this);
            for (IPropertyObject.Mutable.Listener listener : getListenerArray(IPropertyObject.Mutable.Listener.class))
                listener.propertyDidChange(this, property, old, value);
        } finally {
            propertyListener.suppress = false;
        }
    }

    /**
     * Any method routed here fails at runtime with its name in the message.
     */
    public Object unknownMethod(Method method, Object[] args) {
        throw new RuntimeException("UNKNOWN METHOD: CellSelection." + method.getName()); //$NON-NLS-1$
    }

	/**
	 * Returns false at the first cell that refuses a value. An empty selection returns true.
	 */
	public boolean canSetValue() {
		CellIterator iterator = getCellIterator();
		while (iterator.hasNext()) {
			QInternalCell cell = iterator.nextCell();
			if (!cell.canSetValue())
				return false;
		}
		return true;
	}

	/**
	 * Cells that refuse a value are skipped without error, and every other cell gets the same
	 * value.
	 */
	public void setValue(QValue value) {
        CellIterator iterator = getCellIterator();
        while (iterator.hasNext()) {
            QInternalCell cell = iterator.nextCell();
            if (cell.canSetValue())
                cell.setValue(value);
        }
	}
	
    /**
     * A null cell value is replaced by the next cell's value, while a later difference throws with
     * the value held so far. Cells holding null then 5 return 5, cells holding 5 then null throw,
     * and an empty selection returns null.
     */
    public QValue getValue() throws MultipleValueException {
        QValue value = null;
        CellIterator iterator = getCellIterator();
        while (iterator.hasNext()) {
            QInternalCell cell = iterator.nextCell();
            if (value == null)
                value = cell.getValue();
            else if (!value.equals(cell.getValue()))
                    throw new MultipleValueException(value);
        }
        return value;
    }
    
    @Override
    public synchronized boolean addListener(IListener listener) {
        if (listener instanceof IPropertyObject.Mutable.Listener) {
            // Property listeners are also wrapped as matrix cell listeners so that they hear value
            // changes. The wrapper is added whatever super.addListener returns.
            boolean retValue = super.addListener(listener);
            projection.getMatrix().addCellListener(new CellListenerWrapper((IPropertyObject.Mutable.Listener) listener));
            // the first property listener hooks this selection up to the projection's format changes
            if (retValue && getListenerArray(IPropertyObject.Mutable.Listener.class).length == 1)
                projection.addListener(WeakReferenceListener.create(propertyListener));
            return retValue;
        } 
        else 
            return super.addListener(listener);
    }

    @Override
    public synchronized boolean removeListener(IListener listener) {
        if (listener instanceof IPropertyObject.Mutable.Listener) { 
            // The removal works because CellListenerWrapper equality rests only on the wrapped
            // listener.
            projection.getMatrix().removeCellListener(new CellListenerWrapper((IPropertyObject.Mutable.Listener) listener));
            boolean retValue = super.removeListener(listener);
            if (retValue && getListenerArray(IPropertyObject.Mutable.Listener.class).length == 0) 
                projection.removeListener(WeakReferenceListener.create(propertyListener)); 
            return retValue;
        } 
        else 
            return super.removeListener(listener);
    }

    
    /**
     * Turns matrix value notifications into QHasValue.value changes for one listener, and only for
     * locations inside this selection. Equality uses the wrapped listener alone, so a new wrapper
     * around the same listener can remove the registered one.
     */
    private class CellListenerWrapper extends QMatrix.CellListenerAdapter {
       IPropertyObject.Mutable.Listener wrapped;
       
       public CellListenerWrapper(IPropertyObject.Mutable.Listener wrapped) {super(); this.wrapped = wrapped;}
     
       /**
        * Reports the value now in the matrix, with null as the old value.
        */
       public void cellChanged(QMatrix sender, XCoordinate location) {
           notifyCellValueChanged(sender, location);
       }
       
       /**
        * Tells the wrapped listener about a value change if the location lies
        * within this selection; returns whether it did.
        */
       private boolean notifyCellValueChanged(QMatrix sender, XCoordinate location)
           {
               if (getIsValid()) {
                   // Maps the matrix coordinate back to the projection's row and column so it can
                   // be tested against the rectangle.
                   RowColumn rc = projection.getCellForLocation(location);
                   if (contains(rc.row, rc.column)){
                       wrapped.propertyDidChange(CellProjectionCellSelection.this, 
                               QHasValue.value, null, projection.getMatrix().getCell(location).getValue());
                       return true;
                   }
               }
               return false;
           }

       /**
        * Walks every coordinate of every changed range but stops after the first one inside the
        * selection. The listener thus hears at most one change per batch, with that cell's value.
        */
       public void cellRangesChanged(QMatrix sender, Collection<? extends XRange> ranges) {
           if (getIsValid())
               for (XRange range: ranges)
                   for (XCoordinate coordinate: range)
                       if (notifyCellValueChanged(sender, coordinate)) 
                           return;
       }

       /**
        * Unlike the other callbacks, input changes carry both the old and the new value.
        */
       public void inputCellChanged(QMatrix sender, XCoordinate location, QValue oldValue, QValue newValue) {
           if (getIsValid()) {
               RowColumn rc = projection.getCellForLocation(location);
               if (contains(rc.row, rc.column))
                   wrapped.propertyDidChange(CellProjectionCellSelection.this, QHasValue.value, oldValue, newValue);
           }
       }

       /**
        * Handled like cellRangesChanged: at most one notification per batch.
        */
       public void inputCellsChanged(QMatrix sender, Collection<? extends XRange> ranges) {
           if (getIsValid())
               for (XRange range: ranges)
                   for (XCoordinate coordinate: range)
                       if (notifyCellValueChanged(sender, coordinate)) 
                           return;
       }

       @Override
       public int hashCode() {
           // Hashes only the wrapped listener, which matches equals.
           final int prime = 31;
           int result = 1;
           result = prime * result + ((wrapped == null) ? 0 : wrapped.hashCode());
           return result;
       }

       @Override
       public boolean equals(Object obj) {
           if (this == obj)
               return true;
           if (obj == null)
               return false;
           if (getClass() != obj.getClass())
               return false;
           CellListenerWrapper other = (CellListenerWrapper) obj;
           if (wrapped == null) {
               if (other.wrapped != null)
                   return false;
           } else if (!wrapped.equals(other.wrapped))
               return false;
           return true;
       }
    }

	@Override
	public Set<XProperty<?, ?>> getBindableProperties() {
	    // Adds the cell value to the inherited set of bindable properties by changing the set that
	    // super returns.
	    Set<XProperty<?, ?>> set = super.getBindableProperties();
	    set.add(QHasValue.value);
	    return set;
	}

	@Override
	public void deleteNote() {
		super.deleteNote();
	}

    @Override
    public CellProjectionCellSelection getCollapseVisitingCellSelection() {
        // The copy's traverse also visits collapsed cells. This selection keeps its own setting.
        CellProjectionCellSelection clone = clone();
        clone.ignoreCollapsed = false;
        return clone;
    }

    public boolean isIgnoreCollapsed() {
        return ignoreCollapsed;
    }
    
    @Override
    public String toString() {
        return "CellSelection: " + anchor + " - " + end; //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    protected void gatherSubFormats(List<Object> list) {
        super.gatherSubFormats(list);
        ContiguousFormat cf = ContiguousFormat.cFactory.create();
        cf.setup(this);
        list.add(cf);
    }
    
    public boolean canSetBackgroundImage() {
        // Always true, because isCellsOnly is always true here.
        return isCellsOnly();
    }
        
    public void setBackgroundImage(SubxImage image) {
        // The image is stored as HTML text in each cell's string value. A null image sets each
        // string value to null. Listeners are then told through the shared notifier.
        String stringValue = image == null ? null : new HtmlHandler(image).getContents();
        CellIterator iterator = getCellIterator();
        while (iterator.hasNext())
            iterator.next().setStringValue(stringValue);
        _notifyPropertyChanged(IHasBackgroundImage.backgroundImage);
    }
    
    /**
     * Collects each cell's distinct string value into a hash set. More than one value throws with
     * one of them, taken in hash order. An empty selection returns null. A single value becomes an
     * image only if it is a lone image or anchor, resolved against the owner's model document.
     */
    public SubxImage getBackgroundImage() throws MultipleValueException {
        Set<String> vals = CollectionUtilities.createHashSet();
        CellIterator it = getCellIterator();
        while (it.hasNext())
            vals.add(it.next().getStringValue());
        if (vals.size() > 1) 
            throw new MultipleValueException(vals.iterator().next());
        
        if (vals.isEmpty()) 
            return null;
        
        String value = vals.iterator().next();
        if (value != null && SytalinHtmlHandler.isSingleImageOrAnchor(value))
            return new HtmlHandler(value).getImage(getProjection().getOwner().getModelDocument());
        return null;
    }
        
    public IHasBackgroundImage.ImageType getImageType() {
        // The image type is always Scaled. setImageType ignores its argument, and canSetImageType
        // reports false.
        return IHasBackgroundImage.ImageType.Scaled;
    }
    
    public void setImageType(IHasBackgroundImage.ImageType imageType) {}
    
    public boolean canSetImageType() {
        return false;
    }

    @Override
    public String getDescription() {
        // The description is the string representation built with the flag set to true.
        return getStringRepresentation(true); 
    }

    @Override
    public QHasCellFormatProperties.Single getDefaultFormat() {
        return getProjection().getDefaultCellFormat();
    }

    @Override
    public QMatrix getExpressionParser() {
        // Expressions are parsed against the projection's matrix.
        return getProjection().getMatrix();
    }

    /**
     * Gradient fills are allowed, and the option of no fill is not.
     */
    public boolean allowGradientFill() {
        return true;
    }

    public boolean allowNoFill() {
        return false;
    }

    
}
