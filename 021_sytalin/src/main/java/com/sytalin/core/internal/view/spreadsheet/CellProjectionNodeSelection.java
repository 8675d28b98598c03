/*
 * Represents a selection of row and column nodes in a spreadsheet projection that also reads and
 * writes the cells under those nodes. A nested factory builds instances through a property-object
 * generator and sets them up on a projection, optionally narrowed by a starting node or a
 * coordinate range. Cell values, value constraints and format properties are read by walking the
 * selection's cells or its contiguous coordinate ranges, and reads that meet differing values
 * raise MultipleValueException. Paste picks a node, data or grid path based on what the clipboard
 * offers. Property listeners are bridged to matrix cell changes through a wrapper, and a
 * projection-level format listener is added when the first property listener registers.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.grid.ISpreadsheetFilter;
import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.api.grid.RowColumn;
import com.sytalin.core.api.grid.format.QConditionalFormat;
import com.sytalin.core.api.grid.format.QHasCellFormatProperties;
import com.sytalin.core.api.grid.range.QFullProjectionRange;
import com.sytalin.core.api.grid.range.QProjectionNodeRange;
import com.sytalin.core.iapi.data.RawSpreadsheetData;
import com.sytalin.core.iapi.view.filter.QPickFilter;
import com.sytalin.core.iapi.view.spreadsheet.CellIterator;
import com.sytalin.core.iapi.view.spreadsheet.QInternalAxisNode;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjectionNodeRange;
import com.sytalin.core.internal.clipboard.ClipboardNode;
import com.sytalin.engine.api.IValueSetter;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QCell;
import com.sytalin.engine.api.QHasValue;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.constraint.QInputCellConstraint;
import com.sytalin.engine.api.constraint.QInputCellConstraintList;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalCell;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalValueFactory;
import com.dornelix.general.core.api.OperationInvalidException;
import com.dornelix.general.core.api.collection.SubxIterator;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.WeakReferenceListener;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XIndexMap;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.audit.CompoundAuditRecord;
import com.dornelix.general.core.iapi.clipboard.ApplicationClipboard;
import com.dornelix.general.core.iapi.clipboard.ApplicationClipboardOwner;
import com.dornelix.general.core.iapi.clipboard.SubxTransferableCollection;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.property.IGenericPropertyStore;
import com.dornelix.general.core.iapi.property.XPropertyObjectGenerator;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * A {@link NodeSelection}, in a {@link Projection}, that displays and modifies the underlying cells.
 * 
 */
public abstract class CellProjectionNodeSelection extends NodeSelection
		implements QInternalFullProjectionNodeRange, CellProjectionSelection, IGenericPropertyStore.Mutable<CellProjectionNodeSelection> {

	/**
	 * Factory for {@link CellProjectionNodeSelection} instances
	 */
	public static class Factory implements IFactory<QInternalFullProjectionNodeRange> {

		/**
		 * @return Create a NEW, BLANK cell node selection.
		 * @see com.dornelix.general.core.api.factory.IFactory#create()
		 */
		@Override
		public CellProjectionNodeSelection create() {
			// Instances come from the property-object generator rather than a constructor; the
			// object returned here is not yet set up on any projection.
			return XPropertyObjectGenerator.cInstance.createPropertyObject(CellProjectionNodeSelection.class);
		}

		/**
		 * Indicate what type of object is produced by this factory.
		 * 
		 * @return {@link QInternalFullProjectionNodeRange} -- the "interface" for the selections
		 *         produced by this factory.
		 * @see com.dornelix.general.core.api.factory.IFactory#getProducedType()
		 */
		public Class<QInternalFullProjectionNodeRange> getProducedType() {
			return QInternalFullProjectionNodeRange.class;
		}

		/**
		 * @see com.dornelix.general.core.api.factory.IFactory#created(java.lang.Object)
		 */
		@Override
		public boolean created(Object created) {
			// Accepts CellProjectionNodeSelection and any subclass of it; everything else,
			// including null, gives false.
			return (created instanceof CellProjectionNodeSelection ? true : false);
		}

		/**
		 * @see com.dornelix.general.core.api.factory.IFactory#getLabel()
		 */
		public String getLabel() {
			return Messages.getString("NodeSelection_NodeSelectionFactoryLabel");
		}

		/**
		 * Create a new instance on a specified view, for all cells.
		 * 
		 * @param view
		 *            {@link QInternalFullProjection} - the view object for the new selection.
		 * @return CellProjectionNodeSelection - newly created.
		 */
		public CellProjectionNodeSelection create(QInternalFullProjection view) {
			// A null start gives a selection with no starting node; the cast only picks the
			// two-argument overload.
			return create(view, (QAxisNode) null);
		}

		/**
		 * Create a new instance on a specified view, with an initial row/column.
		 * 
		 * @param view
		 *            {@link QInternalFullProjection} - the view object for the new selection.
		 * @param start
		 *            QAxisNode<? extends QNode> - specified starting (row/column) node.
		 * @return CellProjectionNodeSelection - newly created.
		 */
		public CellProjectionNodeSelection create(QInternalFullProjection view, QAxisNode<? extends QNode> start) {

			// validate the starting node, if present, to ensure it is in the projection.
			if (start != null && !view.getMatrix().getCategories().contains(start.getNode().getCategory()))
				throw new RuntimeException("Category for " + start.getNode() + " not found in " + view.getMatrix().getName());

			// create a new instance
			CellProjectionNodeSelection s = create();

			// set it up on projection specified.
			s.setup((Projection) view, (QInternalAxisNode) start);

			// The starting node was checked against the matrix categories before setup, so a node
			// from a category outside the matrix never reaches setup.
			return s;
		}

		/**
		 * Create a new instance on a specified view, selecting the items bounding the given range on each restricted axis.
		 */
		public CellProjectionNodeSelection create(QInternalFullProjection view, XRange range) {
			CellProjectionNodeSelection sel = null;

			// Starts from a selection over the whole view and narrows it axis by axis; each
			// createViaSelection call returns a new selection that replaces sel.
			sel = create(view);
			boolean atStart = true;

			int numAxes = view.getMatrix().getArity();
			for (int i = 0; i < numAxes; i++) {
				QInternalCategory category = view.getMatrix().getCategoryAt(i);
				int start = range.getMin(i);
				int sliceEnd = range.getMax(i);

				// An axis counts as unrestricted only when its range runs from 0 to the category's
				// item count minus one. For example, with 4 items, min 0 and max 3 leave the axis
				// alone, while any other bounds add the items at both ends to the selection.
				if (start != 0 || sliceEnd != category.getItemCount() - 1) {
					QInternalItem startItem = category.getItemAt(start);
					QInternalItem endItem = category.getItemAt(sliceEnd);

					// For the first restricted axis atStart is true and for every later one it is
					// false; both end items of an axis get the same flag, and a one-item slice
					// passes the same item twice.
					sel = sel.createViaSelection(startItem, true, atStart);
					sel = sel.createViaSelection(endItem, true, atStart);
					atStart = false;
				}
			}

			return sel;
		}

	}

	/**
	 * Convenience factory instance.
	 */
	public static final Factory cFactory = new Factory();

	/**
	 * We flip between a set of properties and just listening to base property changes on the projection.
	 */
	CellFormatPropertyListener propertyListener = new CellFormatPropertyListener(this);

	/**
	 * Re-reads the property from this selection and forwards it to every property listener; the
	 * old value is always reported as null, and when cells disagree the new value is null too.
	 */
	@Override
	public <V> void notifyPropertyChanged(XProperty<? super QHasCellFormatProperties, V> property) {
		V newValue;
		try {
			newValue = property.get(this);
		} catch (MultipleValueException e) {
			newValue = null;
		}

		for (IPropertyObject.Mutable.Listener listener : getListenerArray(IPropertyObject.Mutable.Listener.class)) {
			listener.propertyDidChange(this, property, null, newValue);
		}
	}

	/**
	 * Suppresses the format property listener while the property is being set.
	 */
	@Override
	protected <T extends IPropertyObject, V> void _set(XProperty<T, V> property, V value) {
		// The flag is cleared in finally so an exception from the base setter cannot leave the
		// format listener muted.
		try {
			propertyListener.suppress = true;
			super._set(property, value);
		} finally {
			propertyListener.suppress = false;
		}
	}

	@Override
	public void postDataToApplicationClipboard(ApplicationClipboard clipboard, ApplicationClipboardOwner owner) {
		try {
			// If memory runs out while building or posting the clipboard data, the error is
			// reported as a warning through SoftException and the method returns normally.
			ClipboardNode clipboardData = new ClipboardNode(this);
			clipboard.post(ProjectionSelection.cClipboardNodeSelection, clipboardData, owner);
		} catch (OutOfMemoryError e) {
			SoftException.raise("com.sytalin.core.internal.view.spreadsheet.CellProjectionNodeSelection", Level.cWarning, e);
		}
	}

	@Override
	public void contributeTransferables(SubxTransferableCollection transferableCollection) {
		CellProjectionSelectionUtilities.contributeTransferables(this, transferableCollection);
	}

	/**
	 * @see com.sytalin.core.internal.view.spreadsheet.NodeSelection#getProjection()
	 */
	@Override
	public Projection getProjection() {
		return (Projection) super.getProjection();
	}

	/**
	 * @see com.sytalin.core.internal.view.spreadsheet.NodeSelection#getFilteredValuesList(com.sytalin.core.api.grid.ISpreadsheetFilter,
	 *      java.util.List)
	 */
	@Override
	public List<QPickFilter.FormattedValue> getFilteredValuesList(ISpreadsheetFilter filter, List<QPickFilter.FormattedValue> oValueList) {
		// A non-null filter must be this package's Filter type or the cast throws; with a null
		// filter oValueList is never added to, but the full value list is still returned.
		Filter f = (Filter) filter;

		// Collects every distinct value, starting with the empty one; values that pass the filter are also added to
		// oValueList.
		TreeSet<QPickFilter.FormattedValue> allValues = new TreeSet<QPickFilter.FormattedValue>();

		// The empty entry uses the default number format for the owner's locale and is in the
		// returned list whether or not any cell is empty.
		QPickFilter.FormattedValue empty = new QPickFilter.FormattedValue(QInternalValueFactory.cEmptyValue,
				XStandardNumberFormat.cFactory.getDefaultFormat(projection.getOwner().getLocale()));
		allValues.add(empty);

		// Only the cells under this selection's target node stack are scanned, using the range
		// built by getRangeForStack.
		XRange rangeToIterate = CellProjectionNodeSelection.getRangeForStack(this.getTarget(), projection.getMatrix());

		// Whether the empty value passes the filter is tested once, at the range's minimum
		// coordinate only.
		if (f != null && !f.isCollapsed(rangeToIterate.getMinCoordinate(), QInternalValueFactory.cEmptyValue))
			oValueList.add(empty);

		for (XCoordinate c : rangeToIterate) {
			QValue value = QInternalValueFactory.cInstance.createValue(projection.getMatrix().getCell(c));
			// Empty and error values are skipped here, so the only empty entry is the one seeded
			// above.
			if (!value.isEmpty() && !value.isError()) {
				INumberFormat nf = this.getProjection().getCellFormatFor(c).getNumberFormat();
				QPickFilter.FormattedValue fv = new QPickFilter.FormattedValue(value, nf);
				// TreeSet.add returns false for a value that compares equal to one already seen,
				// so the filter is consulted only at the first coordinate where each distinct
				// value appears; if 5 sits at c1 and then c2, only isCollapsed(c1, 5) decides.
				if (allValues.add(fv) && f != null) {
					if (!f.isCollapsed(c, value))
						oValueList.add(fv);
				}
			}
		}

		// The list follows the TreeSet's sorted order, not the order of cells in the range.
		ArrayList<QPickFilter.FormattedValue> list = new ArrayList<QPickFilter.FormattedValue>(allValues);
		return list;
	}

	/**
	 * Get an XRange on the body cells represented by the given node stack.
	 */
	public static XRange getRangeForStack(QAxisNode<? extends QNode> stack, QInternalMatrix matrix) {
		// Starts from the whole matrix and pins one axis per context item to that item's index; in
		// a 3-axis matrix with a context item at index 2 on axis 0, axis 0 becomes 2..2 while axes
		// 1 and 2 keep their full span.
		XRange.Mutable r = matrix.getFullRange();

		for (QItem item : stack.getItemContext().getContextItems()) {
			int axis = matrix.getAxisOf(item.getCategory());
			int member = item.getItemIndex();

			r.setRange(axis, member, member);
		}

		// The stack's own node narrows its axis only when it is an item; any other node kind
		// leaves that axis at its full span.
		if (stack.getNode() instanceof QItem) {
			int axis = matrix.getAxisOf(stack.getNode().getCategory());
			int member = ((QItem) stack.getNode()).getItemIndex();

			r.setRange(axis, member, member);
		}

		return r;

	}

	/**
	 * @see com.sytalin.core.internal.view.spreadsheet.NodeSelection#internalPaste(com.sytalin.core.api.QModelDocument)
	 */
	@Override
	public CellProjectionNodeSelection internalPaste(final QModelDocument targetModel) {
		// Paste paths are tried in order, nodes with data, nodes only, data into existing cells,
		// then raw grid, and only the first allowed branch runs.
		ApplicationClipboard cb = ApplicationClipboard.instance();

		if (canPasteNodesAndData()) {
			// The second argument is true here, carrying data with the nodes, and false in the
			// nodes-only branch below.
			return (CellProjectionNodeSelection) this.pasteNodes(targetModel, true);
		} else if (canPasteNodes()) {
			if (cb.isTypeAvailable(ProjectionSelection.cClipboardNodeSelection)) {
				return (CellProjectionNodeSelection) this.pasteNodes(targetModel, false);
			} else {
				// With no node selection on the clipboard, nodes are pasted from grid data
				// instead.
				return (CellProjectionNodeSelection) this.pasteNodesFromGrid();
			}
		} else if (canPasteData()) {

			final ClipboardNode selectionData = cb.get(ProjectionSelection.cClipboardNodeSelection);
			// When no iteration order is available for this selection, the clipboard's raw data is
			// pasted as a grid instead.
			final XIndexMap iterationOrder = selectionData.getIterationOrder(this);

			if (iterationOrder != null) {
				// All values are written inside one setValues call over the selection's contiguous
				// ranges; the callback walks this selection in the clipboard's iteration order and
				// a paster writes each value through the given context.
				projection.getMatrix().setValues(getContiguousCoordinateRanges(), new IValueSetter() {
					public void setValues(QContext s) {
						CellProjectionNodeSelection.this.traverse(new NodeSelection.NodeSelectionPaster(s, selectionData,
								CellProjectionNodeSelection.this.getProjection(), targetModel), iterationOrder);
					}
				});
			} else {
				pasteGridIntoSelection(selectionData.getRawData());
			}
		} else if (canPasteGrid()) {
			RawSpreadsheetData data = null;
			if (ApplicationClipboard.instance().isTypeAvailable(ProjectionSelection.cClipboardNodeSelection)) {
				ClipboardNode selectionData = ApplicationClipboard.instance().get(
						ProjectionSelection.cClipboardNodeSelection);
				// A failure reading raw cell data is swallowed, leaving data null so the system
				// clipboard is tried next.
				try {
					data = selectionData.getRawCellData();
				} catch (Exception e) {
					// problem unflattening data.
				}
			}

			if (data == null) {
				data = CellProjectionSelectionUtilities.getRawDataFromClipboard();
			}

			if (data != null) {
				pasteGridIntoSelection(data);
			}
		}

		// The data and grid branches return this selection, as does the case where no branch
		// applies.
		return this;
	}

	/**
	 * @see com.sytalin.core.api.grid.format.CanSetFormatProperties#canSetConditionalFormat()
	 */
	@Override
	public Boolean isWordWrap() throws MultipleValueException {
		// Only an explicit TRUE counts; null gives false, and mixed values propagate as
		// MultipleValueException from get.
		return Boolean.TRUE.equals(get(QHasCellFormatProperties.wordWrap, null));
	}

	public boolean canSetWordWrap() {
		return canSet(QHasCellFormatProperties.wordWrap);
	}

	public void setWordWrap(Boolean wordWrap) {
		set(QHasCellFormatProperties.wordWrap, wordWrap);
	}

	public boolean canSetConditionalFormat() {
		// false if we are nodes only.
		if (canSetFormat() && !isNodesOnly() && this.getStringRepresentation() != null)
			return true;

		return false;
	}

	/**
	 * @see com.sytalin.core.api.grid.format.ModifiesFormatProperties#setConditionalFormat(com.sytalin.core.api.grid.format.QConditionalFormat)
	 */
	@Override
	public void setConditionalFormat(QConditionalFormat format) {
		// Throws OperationInvalidException for node-only selections or ones without a string
		// representation; unlike canSetConditionalFormat, format permission is not checked here.
		if (!isNodesOnly() && getStringRepresentation() != null)
			this.set(QHasCellFormatProperties.conditionalFormat, format);
		else
			throw new OperationInvalidException(Messages.getString("NodeSelection24")); //$NON-NLS-1$
	}

	/**
	 * @see com.sytalin.core.api.grid.range.QFullProjectionNodeRangeCellInfo#canSetValueConstraints()
	 */
	@Override
	public boolean canSetValueConstraints() {
		// Requires cells in the selection and the matrix's input-constraint permission, which is
		// checked with a null second argument.
		if (isNodesOnly() || !QMatrix.cCanSetInputConstraints.checkPermission(this.projection.getMatrix(), null))
			return false;

		return true;
	}

	/**
	 * @see com.sytalin.core.api.grid.range.QFullProjectionNodeRangeCellInfo#setValueConstraints(com.sytalin.engine.api.constraint.QInputCellConstraintList)
	 */
	@Override
	public void setValueConstraints(QInputCellConstraintList constList) {
		// The same constraint list is applied separately to each contiguous range.
		for (XRange r : getContiguousCoordinateRanges()) {
			projection.getMatrix().setCellValueConstraint(constList, r);
		}

	}

	/**
	 * @see com.sytalin.core.api.grid.range.QFullProjectionNodeRangeCellInfo#getValueConstraints()
	 */
	@Override
	public QInputCellConstraintList getValueConstraints() throws MultipleValueException {
		QInputCellConstraintList constList = null;
		// Returns the list shared by all ranges, or null when there are no ranges; the first range
		// whose list is not equal raises MultipleValueException carrying the list seen first.
		for (XRange r : getContiguousCoordinateRanges()) {
			QInputCellConstraintList list = projection.getMatrix().getCellValueConstraint(r);
			if (constList == null)
				constList = list;
			else if (!constList.equals(list))
				throw new MultipleValueException(constList);
		}

		return constList;
	}

	/**
	 * @see com.sytalin.core.api.grid.range.QFullProjectionNodeRangeCellInfo#getValueConstraint()
	 */
	@Override
	public QInputCellConstraint getValueConstraint() throws MultipleValueException {
		// Only the first constraint of the shared list is returned, and disagreement between
		// ranges still throws.
		QInputCellConstraintList list = getValueConstraints();
		if (list != null)
			return list.get(0);

		return null;
	}

	// ------------------------- QNodeRange Implementation ---------------------------

	/**
	 * @see com.sytalin.core.api.grid.range.QProjectionNodeRange.Mutable#canSetValue()
	 */
	public boolean canSetValue() {
		// cannot set the value if this is a nodes only range.
		if (isNodesOnly())
			return false;

		// need to check to see that the values are not controlled by and expression or similar.
		CellIterator iter = getCellIterator();
		// A single cell that refuses a value makes the whole selection non-settable, and node-only
		// selections are never settable.
		while (iter.hasNext()) {
			QInternalCell cell = iter.nextCell();
			if (!cell.canSetValue())
				return false;
		}

		return true;
	}

	/**
	 * @see com.sytalin.core.api.grid.range.QProjectionNodeRange.Mutable#setValue(com.sytalin.engine.api.QValue)
	 */
	public void setValue(QValue value) {
		// Cells that cannot take a value are skipped without error, so only some cells may change;
		// canSetValue reports whether every cell would accept it.
		CellIterator iter = getCellIterator();
		while (iter.hasNext()) {
			QInternalCell cell = iter.nextCell();
			if (cell.canSetValue())
				cell.setValue(value);
		}
	}

	/**
	 * @see com.sytalin.core.api.grid.range.QProjectionNodeRange#getValue()
	 */
	public QValue getValue() throws MultipleValueException {
		// Returns null for a selection with no cells, otherwise the common value; the first cell
		// whose value differs throws MultipleValueException with the value seen first.
		QValue value = null;
		CellIterator iter = getCellIterator();
		while (iter.hasNext()) {
			QInternalCell cell = iter.nextCell();
			if (value == null)
				value = cell.getValue();
			else if (!value.equals(cell.getValue()))
				throw new MultipleValueException(value);
		}

		return value;
	}

	// ------------------------- IGenericPropertyStore.Mutable Implementation ---------------------------
	//
	// this will add all of the property support stuff to this selection object.
	//
	// ---------------------------------------------------------------------------------------------------
	/**
	 * @see com.dornelix.general.core.api.property.IGenericPropertyStore.Mutable#canSet(XProperty)
	 */
	public <V> boolean canSet(XProperty<? super CellProjectionNodeSelection, V> name) {
		return _canSet(name);
	}

	/**
	 * @see com.dornelix.general.core.api.property.IGenericPropertyStore#get(XProperty, Object)
	 */
	public <V> V get(XProperty<? super CellProjectionNodeSelection, V> name, V defaultValue) throws MultipleValueException {
		return _get(name, defaultValue);
	}

	/**
	 * @see com.dornelix.general.core.api.property.IGenericPropertyStore#getDefaultValue(XProperty)
	 */
	public <V> V getDefaultValue(XProperty<? super CellProjectionNodeSelection, V> name) {
		// This store has no defaults, so every property reports null here.
		return null;
	}

	public <V> void set(XProperty<? super CellProjectionNodeSelection, V> name, V value) {
		V oldValue;
		try {
			// The old value is read before writing so listeners receive both; when cells disagree,
			// the first value found is reported as the old one.
			oldValue = get(name, null);
		} catch (MultipleValueException e) {
			// anyone that wires up to property changes on this object ends up breaking.
			// make sure to return something meaningful here that will not trigger null pointers.
			oldValue = (V) e.getFirstValue();
		}
		// The _set override in this class mutes the format property listener during the write, and
		// the loop below notifies listeners directly.
		_set(name, value);

		// fire appropriate property changed messages here.
		for (IPropertyObject.Mutable.Listener e : getListenerArray(IPropertyObject.Mutable.Listener.class)) {
			e.propertyDidChange(this, name, oldValue, value);
		}

	}

	/**
	 * This is a hook that will handle dynamic invoking of properties. <br>
	 * <br>
	 * <b>In case it is not obvious, you should not be calling this method.</b>
	 * 
	 * @see com.dornelix.general.core.api.property.IPropertyObject#unknownMethod(Method, Object[])
	 */
	public Object unknownMethod(Method method, Object[] args) {
		// Any dynamic call not matched as a property ends here and fails with a RuntimeException
		// naming the method.
		throw new RuntimeException("UNKNOWN METHOD NodeSelection." + method.getName());
	}

	/**
	 * We handle CellListener stuff here as appropriate.
	 * 
	 * @see com.dornelix.general.core.api.notification.INotifyer#addListener(com.dornelix.general.core.api.notification.IListener)
	 */
	@Override
	synchronized public boolean addListener(IListener listener) {
		// Each property listener also gets a wrapper on the matrix so cell value changes reach it;
		// the projection format listener is added, through a weak reference, only when this
		// registration makes the count exactly one.
		if (listener instanceof IPropertyObject.Mutable.Listener) {
			boolean retValue = super.addListener(listener);
			projection.getMatrix().addCellListener(this.new CellListenerWrapper((IPropertyObject.Mutable.Listener) listener));
			if (retValue && getListenerArray(IPropertyObject.Mutable.Listener.class).length == 1) {
				projection.addListener(WeakReferenceListener.create(propertyListener));
			}
			return retValue;
		} else {
			return super.addListener(listener);
		}

	}

	/**
	 * We listen to the removal to remove cell listening.
	 * 
	 * @see com.dornelix.general.core.api.notification.INotifyer#removeListener(com.dornelix.general.core.api.notification.IListener)
	 */
	@Override
	synchronized public boolean removeListener(IListener listener) {
		if (listener instanceof IPropertyObject.Mutable.Listener) {
			// A new wrapper is built here; CellListenerWrapper's equals and hashCode compare only
			// the wrapped listener, so it equals the one built in addListener.
			projection.getMatrix().removeCellListener(this.new CellListenerWrapper((IPropertyObject.Mutable.Listener) listener));
			boolean retValue = super.removeListener(listener);
			// Once the last property listener is gone, removal of the projection format listener
			// is requested.
			if (retValue && getListenerArray(IPropertyObject.Mutable.Listener.class).length == 0) {
				projection.removeListener(WeakReferenceListener.create(propertyListener));
			}
			return retValue;
		} else {
			return super.removeListener(listener);
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.sytalin.core.internal.view.spreadsheet.NodeSelection#gatherSubFormats(java.util.List)
	 */
	@Override
	protected void gatherSubFormats(List<Object> subFormats) {
		// A contiguous-format entry follows the base sub-formats, and only when the selection
		// includes cells.
		super.gatherSubFormats(subFormats);
		if (!isNodesOnly()) {
			ContiguousFormat cf = ContiguousFormat.cFactory.create();
			cf.setup(this);
			subFormats.add(cf);
		}
	}

	/**
	 * Pastes raw grid data into the cells of this selection, as one audit record and with calculation stopped.
	 */
	@Override
	public CellProjectionNodeSelection pasteGridIntoSelection(RawSpreadsheetData rawData) {
		// Null data, data with no rows or columns, or a node-only selection leave the cells
		// untouched, and the selection is returned either way.
		if (rawData != null && rawData.getRowCount() > 0 && rawData.getColumnCount() > 0 && !isNodesOnly()) {
			CompoundAuditRecord record = CompoundAuditRecord.beginCompoundRecord(Printf.format(
					Messages.getString("NodeSelection6"), new Object[] { getStringRepresentation() }));
			// Calculation is stopped during the write and restarted in finally, where the audit
			// record is also closed, so an exception still restores both.
			getProjection().getMatrix().getModel().stopCalculation();
			try {
				CellProjectionSelectionUtilities.hammerData(this, rawData, true);
			} finally {
				getProjection().getMatrix().getModel().startCalculation();
				record.endRecord();
			}
		}
		return this;
	}

	@Override
	public boolean canPasteValues() {
		// Requires that a grid paste is possible and that the matrix accepts values in every
		// contiguous range of this selection.
		if (canPasteGrid() && getProjection().getMatrix().canSetValues(getContiguousCoordinateRanges()))
			return true;

		return false;
	}

	@Override
	public QInternalFullProjectionNodeRange pasteValues() {
		// When a node selection is on the clipboard, a failure reading its raw data leaves data
		// null and the system clipboard is not tried, unlike internalPaste; no audit record or
		// calculation stop wraps this write.
		RawSpreadsheetData data = null;
		if (ApplicationClipboard.instance().isTypeAvailable(ProjectionSelection.cClipboardNodeSelection)) {
			try {
				ClipboardNode selectionData = ApplicationClipboard.instance().get(
						ProjectionSelection.cClipboardNodeSelection);
				data = selectionData.getRawCellData();
			} catch (Exception e) {
				// problem unflattening data.
			}
		} else {
			data = CellProjectionSelectionUtilities.getRawDataFromClipboard();
		}

		if (data != null) {
			CellProjectionSelectionUtilities.hammerData(this, data, true);
		}
		return this;
	}

	@Override
	public CellProjectionNodeSelection createViaSelection(QAxisNode<? extends QNode> nodeStack, boolean add, boolean selected) {
		// These overrides only narrow the return type; the cast throws ClassCastException if the
		// base returns another selection type.
		return (CellProjectionNodeSelection) super.createViaSelection(nodeStack, add, selected);
	}

	@Override
	public CellProjectionNodeSelection createViaSelection(QNode node, boolean add, boolean selected) {
		return (CellProjectionNodeSelection) super.createViaSelection(node, add, selected);
	}

	@Override
	public CellProjectionNodeSelection createViaSettingScope(QProjectionNodeRange.Scope scope) {
		// CellsAndNodes maps to cells-only false; any other scope returns this selection
		// unchanged.
		switch (scope) {
			case NodesOnly:
				return createViaSettingNodesOnly();
			case CellsOnly:
				return createViaSettingCellsOnly(true);
			case CellsAndNodes:
				return createViaSettingCellsOnly(false);
			default:
				return this;
		}
	}

	@Override
	public CellProjectionNodeSelection createViaSettingCellsOnly(boolean flag) {
		return (CellProjectionNodeSelection) super.createViaSettingCellsOnly(flag);
	}

	@Override
	public CellProjectionNodeSelection createViaSettingIncludesDescendants(boolean flag) {
		return (CellProjectionNodeSelection) super.createViaSettingIncludesDescendants(flag);
	}

	@Override
	public CellProjectionNodeSelection createViaSettingNodesOnly() {
		return (CellProjectionNodeSelection) super.createViaSettingNodesOnly();
	}

	@Override
	public CellProjectionNodeSelection createBlankRange() {
		return (CellProjectionNodeSelection) super.createBlankRange();
	}

	@Override
	public CellProjectionNodeSelection createCompleteRange() {
		return (CellProjectionNodeSelection) super.createCompleteRange();
	}

	@Override
	public CellIterator getCellIterator() {
		// Iterates in the default axis order of NodeSelectionCellIterator.
		return new CellIterator.NodeSelectionCellIterator(this);
	}

	@Override
	public CellIterator getCellIterator(QFullProjectionRange.IterationDirection direction) {
		QInternalMatrix table = projection.getMatrix();
		int arity = table.getArity();
		// Starts from the identity order over every matrix axis, then moves page categories down,
		// followed by row then column categories for cLeftToRight, or column then row for the
		// other direction.
		XIndexMap order = XIndexMap.cFactory.create(arity);
		order.setIdentity();

		// page categories first, then the outer and inner display axes for the requested direction.
		Iterator<? extends QCategory> iter = getProjection().getPageAxis().getCategories().iterator();
		while (iter.hasNext()) {
			order.moveDimensionValueDown(table.getAxisOf(iter.next()));
		}

		iter = direction == QFullProjectionRange.IterationDirection.cLeftToRight
				? getProjection().getRowAxis().getCategories().iterator()
				: getProjection().getColumnAxis().getCategories().iterator();
		while (iter.hasNext()) {
			order.moveDimensionValueDown(table.getAxisOf(iter.next()));
		}

		iter = direction == QFullProjectionRange.IterationDirection.cLeftToRight
				? getProjection().getColumnAxis().getCategories().iterator()
				: getProjection().getRowAxis().getCategories().iterator();
		while (iter.hasNext()) {
			order.moveDimensionValueDown(table.getAxisOf(iter.next()));
		}

		return new CellIterator.NodeSelectionCellIterator(this, order);
	}

	@Override
	public SubxIterator<? extends QCell> getCellIterator(List<QCategory> iterationOrder) {
		int arity = projection.getMatrix().getArity();
		XIndexMap order = XIndexMap.cFactory.create(arity);
		order.setIdentity();
		// Categories are moved in reverse list order, so the first category in iterationOrder is
		// the last one moved.
		for (int i = iterationOrder.size() - 1; i >= 0; i--) {
			QCategory category = iterationOrder.get(i);
			order.moveDimensionValueDown(projection.getMatrix().getAxisOf(category));
		}
		return new CellIterator.NodeSelectionCellIterator(this, order);
	}

	@Override
	public Class<?> getPrimaryType() {
		return QInternalFullProjectionNodeRange.class;
	}

	@Override
	public String getDescription() {
		// Uses the string representation built with the true flag.
		return getStringRepresentation(true);
	}

	@Override
	public QHasCellFormatProperties.Single getDefaultFormat() {
		return getProjection().getDefaultCellFormat();
	}

	@Override
	public QMatrix getExpressionParser() {
		return getProjection().getMatrix();
	}

	@Override
	public boolean allowGradientFill() {
		// Gradient fills are offered for this selection, while allowNoFill below always refuses a
		// no-fill choice.
		return true;
	}

	@Override
	public boolean allowNoFill() {
		return false;
	}

	/**
	 * Forwards changes to cells inside this selection to a wrapped property listener as value changes.
	 */
	private class CellListenerWrapper extends QMatrix.CellListenerAdapter {

		/**
		 * The wrapped listener is the only state, and it alone decides equals and hashCode.
		 */
		IPropertyObject.Mutable.Listener wrapped;

		public CellListenerWrapper(IPropertyObject.Mutable.Listener wrapped) {
			super();
			this.wrapped = wrapped;
		}

		public void cellChanged(QMatrix sender, XCoordinate location) {
			// Changes arriving after the selection stops being valid are ignored.
			if (getIsValid()) {
				// The matrix coordinate is mapped to a projection row and column, and only cells
				// inside this selection notify, as a value change with null for the old value.
				RowColumn loc = projection.getCellForLocation(location);
				if (CellProjectionNodeSelection.this.contains(loc.row, loc.column)) {
					wrapped.propertyDidChange(CellProjectionNodeSelection.this, QHasValue.value, null, projection.getMatrix().getCell(
							location).getValue());
				}
			}
		}

		public void cellRangesChanged(QMatrix sender, Collection<? extends XRange> range) {
			if (getIsValid()) {
				for (XRange r : range) {
					// Each coordinate in each changed range goes through cellChanged, so a range
					// of n cells can send up to n notifications.
					for (XCoordinate c : r) {
						cellChanged(sender, c);
					}
				}
			}
		}

		/**
		 * @see java.lang.Object#hashCode()
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// The hash depends only on the wrapped listener, matching equals, so wrappers around
			// the same listener count as the same listener.
			result = prime * result + ((wrapped == null) ? 0 : wrapped.hashCode());
			return result;
		}

		/**
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			// Exact class comparison means a subclass of CellListenerWrapper never equals one of
			// this class.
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
}
