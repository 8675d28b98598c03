package com.sytalin.engine.internal.matrix;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.internal.value.Value;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;
import com.dornelix.general.core.iapi.privilege.Priv;

import java.security.AccessController;
import java.text.DecimalFormat;
import java.util.AbstractList;
import java.util.List;

/**
 * Base class for all dataspaces.
 */
public abstract class AbstractDataspace implements Cloneable{

    private static final Logger sLogger = Logger.getLogger("com.sytalin.engine.internal.AbstractDataspace");

	protected static final double cDensePreference = 1.2;
	protected static final double cHisteresis = 1.2;

	/**
	 * Both switches are read once when the class loads, so changing the system properties later
	 * has no effect.
	 */
	protected static final boolean cDebugCompression = AccessController.doPrivileged(Priv.getBooleanSystemProperty("com.sytalin.engine.internal.Dataspace.DebugCompression"));
	protected static final boolean cAdjustDataspaceSize = AccessController.doPrivileged(Priv.getBooleanSystemProperty("com.sytalin.engine.internal.Dataspace.AdjustDataspaceOnRead"));

	/**
	 * The table that this dataspace holds data for.
	 */
	protected transient Matrix table;

	/**
	 * The size of the logical box of data.
	 */
	protected XCoordinate.Mutable size;

	/**
	 * The default value, used to conserve memory
	 * space if values hold the default.
	 */
	protected Value defaultValue;

	/*
	 * Density statistics
	 */
	protected int zeros;
	protected int empties;

	/**
	 * An empty dataspace.
	 */
	protected AbstractDataspace() {
		// Starts from a coordinate with no dimensions and goes through the same chain as a sized
		// dataspace.
		this(XCoordinate.cFactory.createMutable());
	}

	/**
	 * A dataspace of a coordinate of the passed values' size.
	 * @param size the size of the dataspace in the various dimensions
	 */
	protected AbstractDataspace(int... size) {
		this(XCoordinate.cFactory.createImmutableWithValues(size));
	}

	/**
	 * A dataspace of the passed size
	 * @param newSize the size of the dataspace in the various dimensions
	 */
	protected AbstractDataspace(XCoordinate newSize) {
		// Order matters: init() builds the cells and a one-dimensional size holding the product,
		// and only then is the real shape copied in. init() is overridable and runs inside this
		// constructor, so subclass fields set there must not have field initializers, or those
		// would overwrite them afterwards.
		this(cellCount(newSize));
		size = newSize.mutableCopy();
	}

	/**
	 * The number of cells of a matrix of the given size. A dataspace indexes its cells by int, so
	 * a larger size throws MatrixSizeLimitExceededException.
	 */
	public static int cellCount(XCoordinate size) {
		final long count = size.product();
		if (count > Integer.MAX_VALUE) {
			throw new MatrixSizeLimitExceededException();
		}
		return (int) count;
	}

	/**
	 * A one-dimensional dataspace holding the passed number of cells
	 * @param size the number of cells of the dataspace
	 */
	protected AbstractDataspace(int size) {
		init(size);
	}

	/**
	 * Create a dataspace from the contents of another
	 * dataspace of a different subclass.
	 * @param other
	 */
	protected AbstractDataspace(AbstractDataspace other) {
		// Cells are initialised here while defaultValue is still null, so they start empty before
		// loadFrom fills them.
		this(other.getLength());

		table = other.table;
		size = other.size;
		defaultValue = other.defaultValue;

		// The density counters are taken from other as they are; loadFrom writes through the
		// setters.
		zeros = other.zeros;
		empties = other.empties;

		loadFrom(other);
	}

	/**
	 * Clones within an XCloneContext; the size is copied, not shared.
	 * @see java.lang.Object#clone()
	 */
	@Override
	public AbstractDataspace clone() { 
		// begin/end bracket the whole clone, so subclass clones that call in here run inside the
		// same clone context.
		XCloneContext.cInstance.begin();
		try {
			AbstractDataspace clone;

			clone = (AbstractDataspace) XCloneContext.cInstance.clone(this, super.clone());
			clone.table = (Matrix) XCloneContext.cInstance.getCloned(table, false);
			// The size is copied so that resizing the clone leaves the original's shape alone.
			clone.size = size.mutableCopy();

			return clone;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		} finally {
			XCloneContext.cInstance.end();
		}
	}
	/**
	 * Copies the contents of the other dataspace into this one.
	 * @param other the source dataspace
	 */
	protected void loadFrom(AbstractDataspace other) {
		// Walks other's length, so this dataspace must hold at least as many cells.
		final int end = other.getLength();
		for (int ct = 0; ct<end; ++ct) {
			switch (other.getType(ct)) {
			case Empty:
				setEmpty(ct);
				break;
			case Error:
				setErrorValue(ct, other.getErrorValue(ct));
				break;
			case String:
				setStringValue(ct, other.getStringValue(ct));
				break;
			case Number:
				setNumberValue(ct, other.getNumberValue(ct));
				break;
			}
		}
	}

	/**
	 * Initializes a dataspace to the number of passed length
	 * @param count the number of cells the dataspace should hold
	 */
	protected void init(int count) {
		for (int ct=0; ct<count; ++ct ) {
			initCell(ct);
		}

		// A flat size of count cells; callers replace it when the shape has more dimensions.
		size = XCoordinate.cFactory.createMutable(1);
		size.setDimensionValue(0, count);
	}

	protected abstract void initCell(int offset);

	protected void setDefaultValue(Value value) {
		// An empty default is stored as null, so initCell writes an empty cell instead of
		// allocating.
		if (value.isEmpty()) {
			defaultValue = null;
		} else {
			defaultValue = value;
		}
	}

	protected void setTable(Matrix table) {
		this.table = table;
	}

	protected Cell getCell(XCoordinate coordinate) {
		// The offset depends on the current size, so offsets taken before a resize no longer match
		// afterwards.
		return getCell(coordinate.linearizedIndexIn(size));
	}

	protected Cell getCell(XCoordinate coordinate, Cell cell) {
		return getCell(coordinate.linearizedIndexIn(size), cell);
	}

	protected Cell getCell(int offset) {
		return getCell(offset, null);
	}

	protected Cell getCell(int index, Cell cell) {
		// Passing a cell reuses it and avoids an allocation per lookup; a Cell carries only the
		// table and index.
		if (cell==null) {
			cell = new Cell(table, index);
		} else {
			cell.reset(table, index);
		}

		return cell;
	}

	public int getOffsetForCellAt(XCoordinate start) {
		return start.linearizedIndexIn(size);
	}

	public void visitCells(CellVisitor visitor) {
		final int end = cellCount(size);

		for (int ct = 0; ct<end; ++ct) {
			// Each visit gets a new Cell, so visitors may keep references to them.
			visitor.visit(getCell(ct));
		}
	}

	protected XCoordinate getSize() {
		return size;
	}

	protected int getLength() {
		return cellCount(size);
	}

	protected List<Object> getList() {
		return new DataspaceDictionaryList();
	}

	protected void setSize(XCoordinate size) {
		// Only the cell count is compared. Reshaping 2x3 to 3x2 keeps 6 cells and needs no
		// adjustment; going from 6 to 8 cells calls adjust(2) when enabled and throws otherwise.
		final int newSize = cellCount(size);
		final int oldSize = getLength();

		if (newSize != oldSize) {
			if (cAdjustDataspaceSize) {
				final int delta = newSize - oldSize;
				sLogger.log(Level.cSevere, "WARNING: Adjusting datapsace size of {0} by: {1}", table.getName(), Integer.toString(delta));
				adjust(delta);
			} else {
				//TODO: Localize
				throw new RuntimeException("Size mismatch in dataspace in " + table.getName());
			}
		}

		// The new size is copied, so later changes to the caller's coordinate do not reach this
		// dataspace.
		this.size = size.mutableCopy();
	}

	protected abstract void adjust(int delta);

	protected XCoordinate.Mutable getLocation(int offset, XCoordinate.Mutable location) {
		// A missing location is sized by the table's arity, so table must be set in that case.
		if (location==null) location = XCoordinate.cFactory.createMutable(table.getArity());

		location.decodeFrom(offset, size);

		return location;
	}

	public Matrix getTable() {
		return table;
	}

	/**
	 * Logs the total cell count and the share of empty and zero cells.
	 */
	public void printSparsity() {
		final int end = getLength();
		// With zero cells both ratios are 0/0, which gives NaN.
		double zeroPercent =	(double)zeros/end;
		double emptyPercent = 	(double)empties/end;

		sLogger.log(Level.cInfo, "Total: {0}", Integer.toString(end));
		sLogger.log(Level.cInfo, "Empty: {0}({1})", Integer.toString(empties), sPercentFormat.format(emptyPercent) );
		sLogger.log(Level.cInfo, "Zeros: {0}({1})", Integer.toString(zeros), sPercentFormat.format(zeroPercent) );
	}

	public abstract double getCompression();
	/**
	 * Compress or relocate some data if it is 'best' to do so.
	 * @return this or a new dataspace
	 */
	public abstract AbstractDataspace optimize();
	/**
	 * Return an error value for the cell at the passed offset into the dataspace.
	 * If the offset is not an error value, null is returned.
	 * @param offset the offset into the dataspace.
	 * @return the error value or null.
	 */
	public abstract String getErrorValue(int offset);
	/**
	 * Set the cell at the passed offset into the dataspace to the passed value if it is an error value.
	 * @param offset the offset into the dataspace.
	 * @param value the value to set.
	 */
	public abstract void setErrorValue(int offset, String value);
	/**
	 * Return an number value for the cell at the passed offset into the dataspace.
	 * If the offset is not a number value, 0.0 is returned.
	 * @param offset the offset into the dataspace.
	 * @return the number value or 0.0.
	 */
	public abstract double getNumberValue(int offset);
	/**
	 * Set the cell at the passed offset into the dataspace to the passed value if it is an number value.
	 * @param offset the offset into the dataspace.
	 * @param value the value to set.
	 */
	public abstract void setNumberValue(int offset, double value);
	/**
	 * Return a string value for the cell at the passed offset into the dataspace.
	 * If the offset is not a string value, null is returned.
	 * @param offset the offset into the dataspace.
	 * @return the string value or null.
	 */
	public abstract String getStringValue(int offset);
	/**
	 * Set the cell at the passed offset into the dataspace to the passed value if it is an string value.
	 * @param offset the offset into the dataspace.
	 * @param value the value to set.
	 */
	public abstract void setStringValue(int offset, String value);
	/**
	 * Check if this location is empty
	 * @param offset the offset into the dataspace.
	 * @return true if the cell is empty, false otherwise
	 */
	public abstract boolean isEmpty(int offset);
	/**
	 * Make this offset empty
	 * @param offset the offset into the dataspace.
	 */
	public abstract void setEmpty(int offset);
	/**
	 * Get the type of this cell
	 * @param offset the offset into the dataspace
	 */
	protected abstract QValue.Type getType(int offset);
	/**
	 * Returns the internal state information for this cell.
	 * @param offset The offset into the block of cells
	 * @return An int representing the cell internal state.
	 */
	protected abstract int getFlags(int offset);
	/**
	 * Sets the internal state information for this cell.
	 * @param offset The offset into the block of cells
	 * @param flags An int representing the new cell internal state.
	 */
	protected abstract void setFlags(int offset, int flags);
	/**
	 * Add a dimension of size 1
	 * @param axis The dimension to add after
	 */
	protected void addDimension(int axis) {addDimension(axis, 1);}
	/**
	 * Add a dimension of size sz
	 * @param axis The dimension to add after
	 * @param sz the size
	 */
	protected void addDimension(int axis, int sz) {
		// Only the shape changes; cells are not touched. A size-1 dimension keeps the cell count
		// the same.
		size = size.createByAddingDimension(axis, sz);
	}
	/**
	 * Remove this axis dimension
	 * @param axis The dimension to remove
	 */
	protected void removeDimension(int axis) {
		size = size.createByRemovingDimension(axis);
	}
	/**
	 * Move count items (slices) from origination to destination along axis.
	 * @param axis The dimension to be slid through
	 * @param count     The number of slices to move
	 * @param origination    The offset (in slices)
	 * @param destination    Slices will be moved to this location
	 */
	public void moveItems(final int axis, final int count, final int origination, final int destination) {
		//these are preceded by set-prone dimensions
		final int cellsPerItem = this.size.productBelow(axis);

		// Dimension 0 varies fastest. For size [4,3,5] and axis 1: cellsPerItem 4, batchSpacing
		// 12, batchCount 5. Moving 1 slice from 0 to 2 gives start 0, batch 4, delta 8.
		final int delta        = (destination-origination)*cellsPerItem;
		final int batch        = count*cellsPerItem;

		//these are followed by set-prone dimensions
		final int batchSpacing = this.size.getDimensionValue(axis)*cellsPerItem;
		final int batchCount   = this.size.productAbove(axis);

		moveOffsets(origination*cellsPerItem, batch, batchCount, batchSpacing, delta);
	}
	/**
	 * Insert count items at offset
	 * @param axis The dimension to be slid through
	 * @param offset    The offset (in slices)
	 * @param count     The number of slices to create
	 * @param backup    The backup to use
	 */
	public void insertItems(final int axis, final int offset, final int count, Backup backup) {
		//these are preceded by set-prone dimensions
		final int cellsPerItem = this.size.productBelow(axis);

		// Offsets come from the size before insertion. For [4,3,5], axis 1, offset 1, count 2:
		// start 4, batch 8, spacing 12, batchCount 5. Afterwards axis 1 grows to 5.
		final int batch        = count*cellsPerItem;

		//these are followed by set-prone dimensions
		final int batchSpacing = this.size.getDimensionValue(axis)*cellsPerItem;
		final int batchCount   = this.size.productAbove(axis);

		insertOffsets(offset*cellsPerItem, batch, batchCount, batchSpacing, backup);

		this.size.setDimensionValue(axis, this.size.getDimensionValue(axis)+count);
		optimize();
	}
	/**
	 * Remove count items at offset
	 * @param axis The dimension to be slid through
	 * @param offset    The offset (in slices)
	 * @param count     The number of slices to remove
	 * @param backup    The backup to use
	 */
	public void removeItems(final int axis, final int offset, final int count, Backup backup) {
		//these are preciding by set-prone dimensions
		final int cellsPerItem = this.size.productBelow(axis);

		final int batch        = count*cellsPerItem;

		//these are followed by set-prone dimensions
		final int batchSpacing = (this.size.getDimensionValue(axis)-count)*cellsPerItem;
		final int batchCount   = this.size.productAbove(axis);

		removeOffsets(offset*cellsPerItem, batch, batchCount, batchSpacing, backup);

		this.size.setDimensionValue(axis, this.size.getDimensionValue(axis)-count);
		optimize();
	}
	/**
	 * A marker type; the heap subclass adds push and pop.
	 */
	interface Backup {
	}

	/**
	 * Create a dataspace backup that can be used to restore
	 * a dataspace after an inserion or deletion
	 * @param axis
	 * @param offset
	 * @param count
	 * @param mayRequireBackup
	 * @return the backup to use
	 */
	public abstract Backup createBackup      (int axis, int offset, int count, boolean mayRequireBackup);
	protected abstract void moveOffsets(int start, int batch, int batchCount, int batchSpacing, int delta);
	protected abstract void insertOffsets(int start, int batch, int batchCount, int batchSpacing, Backup backup);
	protected abstract void removeOffsets(int start, int batch, int batchCount, int batchSpacing, Backup backup);
	/**
	 * Both helpers read the flags and write them back, so they go through the subclass masking in
	 * setFlags.
	 */
	protected void andFlags(int offset, int mask) {
		setFlags(offset, getFlags(offset)&mask);
	}
	protected void orFlags(int offset, int mask) {
		setFlags(offset, getFlags(offset)|mask);
	}
	protected abstract void intraCalculationOptimize();

	/**
	 * This implementation of List backs directly into the dataspace.
	 */
	protected class DataspaceDictionaryList extends AbstractList<Object> {

		/**
		 * Get the value of the cell at the linearized offset
		 * @see java.util.List#get(int)
		 */
		@Override
		public Object get(final int index) {
			return getCell(index).valueObject();
		}

		/**
		 * size.product() ie. the size of the table 
		 * not the size of the matrix
		 * @see java.util.List#size()
		 */
		@Override
		public int size() {
			return cellCount(size);
		}
	}

	public String getName() {
		return getClass().getSimpleName();
	}

	public String stats() {
		return "";
	}

	/**
	 * Declared last, but as a static field it is initialised before any instance can call
	 * printSparsity.
	 */
	static final DecimalFormat sPercentFormat = new DecimalFormat("#.##%");
}
