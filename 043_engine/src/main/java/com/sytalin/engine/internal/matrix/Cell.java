/*
 * Acts as a movable cursor over one slot of a Matrix's dataspace: a matrix plus an offset, with
 * every getter and setter reading or writing the data at that offset, so one instance can be
 * pointed elsewhere with reset instead of being reallocated. The typed public setters build a
 * value with ValueFactory and pass it to setValue, which checks permission, pauses calculation
 * inside a batch update, posts an undoable CellValueChange, tells the matrix the input changed and
 * then posts an audit record. internalSetValue writes raw data with none of those steps, and it is
 * what change records call when they replay. Flag bits live in the dataspace too; setFlag1 to
 * setFlag3 go through setFlags, which records the change and dirties the cell. Properties,
 * formulas and dependency queries are passed to the matrix with the cell's location.
 */
package com.sytalin.engine.internal.matrix;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.iapi.QInternalCell;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.internal.formula.Formula;
import com.sytalin.engine.internal.value.Value;
import com.sytalin.engine.internal.value.ValueFactory;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.permission.PermissionException;
import com.dornelix.general.core.api.property.IHasProperties;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.audit.LazyAuditRecordChange;
import com.dornelix.general.core.iapi.change.IntValueChange;
import com.dornelix.general.core.iapi.change.Transactional;
import com.dornelix.general.core.iapi.value.DateTime;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

/**
 * Implements the QInternalCell interface by operating on a Matrix.
 */
public class Cell extends Value implements QInternalCell, IHasProperties, Transactional {

	/**
	 * The matrix whose dataspace holds this cell's data; it is null after the no-argument
	 * constructor until reset is called.
	 */
	protected Matrix matrix;
	/**
	 * Slot index in matrix.dataspace used by every read and write; it is -1 before reset, and
	 * changing it repoints the cell without touching any data.
	 */
	protected int offset;

	public Cell() {
		this(null, -1);
	}

	/**
	 * Shares the source's matrix and offset; the change records use this so they keep the position
	 * even if the original cursor is later reset.
	 */
	public Cell(Cell copyFrom) {
		this(copyFrom.matrix, copyFrom.offset);
	}

	public Cell(Matrix iMatrix, int iOffset) {
		reset(iMatrix, iOffset);
	}

	public void reset(Cell copyFrom) {
		reset(copyFrom.matrix, copyFrom.offset);
	}

	/**
	 * Casts to Matrix, so any other QInternalMatrix implementation fails with ClassCastException;
	 * returns this so a reset can be chained.
	 */
	public Cell reset(QInternalMatrix iMatrix, int iOffset) {
		this.matrix = (Matrix) iMatrix;
		this.offset = iOffset;
		return this;
	}

	/**
	 * Moves within the same matrix, which lets a single cursor walk many cells.
	 */
	public void reset(int iOffset) {
		this.offset = iOffset;
	}

	public Matrix getMatrix() {
		return matrix;
	}

	/**
	 * setValue takes this as the before value for its comparison and audit message.
	 */
	public Value getValue() {
		return ValueFactory.instance().createValue(this);
	}

	public XCoordinate.Mutable getLocation() {
		return getLocation(null);
	}

	/**
	 * Passing a coordinate lets callers reuse one object across many cells; with null the
	 * dataspace supplies the result.
	 */
	public XCoordinate.Mutable getLocation(XCoordinate.Mutable preAllocated) {
		return matrix.dataspace.getLocation(offset, preAllocated);
	}

	public QValue.Type getType() {
		return matrix.dataspace.getType(offset);
	}

	public boolean isEmpty() {
		if (getType() == QValue.Type.Empty) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isError() {
		if (getType() == QValue.Type.Error) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isString() {
		if (getType() == QValue.Type.String) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isNumber() {
		if (getType() == QValue.Type.Number) {
			return true;
		} else {
			return false;
		}
	}

	public int getFlags() {
		return matrix.dataspace.getFlags(offset);
	}

	public String getErrorValue() {
		return matrix.dataspace.getErrorValue(offset);
	}

	public String getStringValue() {
		return matrix.dataspace.getStringValue(offset);
	}

	public double getNumberValue() {
		return matrix.dataspace.getNumberValue(offset);
	}

	/**
	 * The dataspace holds no dates: a date set into a cell is kept as its serial number.
	 */
	public DateTime getDateValue() {
		return null;
	}

	/**
	 * Whether a cell is calculated is decided by the matrix at this location, not by the stored
	 * value.
	 */
	public boolean isCalculated() {
		return matrix.isCalculated(getLocation());
	}

	/**
	 * Goes through setValue, so the permission check, change record and audit apply, unlike
	 * forceDate.
	 */
	public void setDateValue(DateTime date) {
		setValue(ValueFactory.instance().createDateValue(date));
	}

	/**
	 * Writes the date straight into the cell, with no check and no change record, as converting a
	 * model's dates does.
	 */
	public void forceDate(DateTime date) {
		internalSetValue(ValueFactory.instance().createDateValue(date));
	}

	public boolean canSetValue() {
		return matrix.canSetCellValue(getLocation());
	}

	public void setErrorValue(String iError) {
		setValue(ValueFactory.instance().createErrorValue(iError));
	}

	public void setNumberValue(double iNumber) {
		setValue(ValueFactory.instance().createNumberValue(iNumber));
	}

	public void setStringValue(String iVal) {
		setValue(ValueFactory.instance().createStringValue(iVal));
	}

	public void setEmptyValue() {
		setValue(ValueFactory.cEmptyValue);
	}

	/**
	 * Returns early when nothing would change; otherwise it throws PermissionException before
	 * touching anything, or writes inside a batch update and then audits.
	 */
	public void setValue(QValue iValue) {
		final QValue before = getValue();

		// Only flag1 and flag2 are compared here; a value that matches in type, content and those
		// two flags is a no-op.
		if (before.equals(iValue)) {
			if (before.getFlag1() == iValue.getFlag1()) {
				if (before.getFlag2() == iValue.getFlag2()) {
					return;
				}
			}
		}

		final QValue finalValue = iValue;
		final XCoordinate loc = getLocation();
		if (matrix.canSetCellValue(loc)) {
			// The batch update and the calculation pause bracket the write, and the finally block
			// undoes both in reverse order even if the write throws.
			matrix.beginBatchUpdate(true);
			if (matrix.getModel() != null) {
				matrix.getModel().stopCalculationIfNotCalculationThread();
			}
			try {
				internalSetValueWithChange(iValue, loc);
			} finally {
				if (matrix.getModel() != null) {
					matrix.getModel().startCalculationIfNotCalculationThread();
				}
				matrix.endBatchUpdate(true);
			}
		} else {
			throw new PermissionException("Cannot set value on cell " + matrix.getName() + " @ " + loc);
		}

		// Only a change of value is audited; a call that changes only flags posts a change record
		// but no audit entry.
		if (!before.equals(iValue)) {
			// The descriptions are built only when requested, and undo swaps the arguments so it
			// reads as the reverse change.
			new LazyAuditRecordChange() {
				protected String getRedoEventDescription() {
					return createCellValueChangeAuditMessage(before, finalValue);
				}

				protected String getUndoEventDescription() {
					return createCellValueChangeAuditMessage(finalValue, before);
				}

				private String createCellValueChangeAuditMessage(QValue fromValue, QValue toValue) {
					// The cell name is resolved when the description is requested, from the
					// location captured when the value was set.
					String cellName = Cell.this.matrix.getCellName(loc);
					// Three message forms: empty to value reads as a set, value to empty as a
					// clear, and anything else names both values.
					if (fromValue.isEmpty()) {
						return Printf.format(Messages.getString("Cell_SetCellValueAuditRecord"), new Object[] { cellName, toValue.getStringRepresentation(), Cell.this.matrix.getName() }); //$NON-NLS-1$
					} else if (toValue.isEmpty()) {
						return Printf.format(Messages.getString("Cell_ClearCellValueAuditRecord"), new Object[] { cellName, fromValue.getStringRepresentation(), Cell.this.matrix.getName() }); //$NON-NLS-1$
					} else {
						return Printf.format(Messages.getString("Table130"), new Object[] { cellName, fromValue.getStringRepresentation(), toValue.getStringRepresentation(), Cell.this.matrix.getName() }); //$NON-NLS-1$
					}
				}
			}.post();
		}

	}

	protected void internalSetValueWithChange(QValue iValue, XCoordinate iLoc) {
		// Acts when the value differs, or when user flags are tracked and the flags differ; it
		// posts a change holding before and after values and then tells the matrix this input cell
		// changed.
		if (!isEqualTo(iValue) || ((cUserFlagsInUse) && ((Value) iValue).getFlags() != getFlags())) {
			Value beforeValue = ValueFactory.instance().createValue(this);
			Value afterValue = ValueFactory.instance().createValue(iValue);

			new CellValueChange(this, beforeValue, afterValue).post();

			matrix.inputCellChanged(iLoc, beforeValue, afterValue);
		}
	}

	/**
	 * Same test and change record as internalSetValueWithChange, but the matrix is not told;
	 * callers must handle notification themselves.
	 */
	protected void internalSetValueWithChangeNoNotify(QValue iValue, XCoordinate iLoc) {
		if (!isEqualTo(iValue) || ((cUserFlagsInUse) && ((Value) iValue).getFlags() != getFlags())) {
			Value beforeValue = ValueFactory.instance().createValue(this);
			Value afterValue = ValueFactory.instance().createValue(iValue);

			new CellValueChange(this, beforeValue, afterValue).post();
		}
	}

	/**
	 * Raw write with no permission check and no change record; null and unknown types become
	 * empty, and flags are copied only when user flags are in use.
	 */
	public void internalSetValue(Value iValue) {
		if (iValue == null) {
			setEmpty();
		} else {
			switch (iValue.getType()) {
				case Error :
					setError(iValue.getErrorValue());
					break;
				case String :
					setString(iValue.getStringValue());
					break;
				case Number :
				// A date is stored as its number, so reading the cell back reports Number.
				case Date :
					setNumber(iValue.getNumberValue());
					break;
				default :
					setEmpty();
					break;
			}
			if (cUserFlagsInUse) {
				internalSetFlags(iValue.getFlags());
			}
		}
	}

	protected void setEmpty() {
		matrix.dataspace.setEmpty(offset);
	}

	public <T> void setCellProperty(final XAnonymousProperty<T> iProperty, final T iValue) {
		matrix.setCellProperty(this, iProperty, iValue);
	}

	public <T> T getCellProperty(final XAnonymousProperty<T> iProperty) {
		return matrix.getCellProperty(this, iProperty);
	}

	/**
	 * Does nothing unless user flags are in use and the flags really change; the old flags are
	 * read before the change is posted, then the matrix is told and the cell dirtied so dependants
	 * recalculate.
	 */
	private void setFlags(int newFlags) {
		if (cUserFlagsInUse) {
			if (newFlags != getFlags()) {
				if (matrix.getModel() != null) {
					matrix.getModel().stopCalculationIfNotCalculationThread();
				}
				int oldFlags = getFlags();
				new CellFlagChange(this, newFlags).post();
				XCoordinate loc = getLocation();

				matrix.notifyCellFlagsChanged(loc, oldFlags, newFlags);
				matrix.dirtyCell(loc);
				if (matrix.getModel() != null) {
					matrix.getModel().startCalculationIfNotCalculationThread();
				}
			}
		}
	}

	protected void internalSetFlags(int iFlags) {
		matrix.dataspace.setFlags(offset, iFlags);
	}

	protected void setError(String err) {
		matrix.dataspace.setErrorValue(offset, err);
	}

	protected void setString(String str) {
		matrix.dataspace.setStringValue(offset, str);
	}

	public void setNumber(double num) {
		matrix.dataspace.setNumberValue(offset, num);
	}

	/**
	 * Equality is by position: two cells at the same offset of the same matrix are equal whatever
	 * they hold, and hashCode combines the same two parts.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof Cell) {
			Cell c = (Cell) obj;
			if (this.offset == c.offset && this.matrix == c.matrix) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	public int hashCode() {
		return this.offset ^ this.matrix.dataspace.hashCode();
	}

	/**
	 * Example: flags 0101 with mask 0010 and true give 0111; flags 0101 with mask 0100 and false
	 * give 0001.
	 */
	private void setFlag(int mask, boolean flag) {
		int flags = getFlags();
		if (flag) {
			flags |= mask;
		} else {
			flags &= ~mask;
		}
		setFlags(flags);
	}

	/**
	 * Writes bits straight into the dataspace with no change record and no notification.
	 */
	public static void setFlag(AbstractDataspace iDataspace, int iOffset, int mask, boolean flag) {
		if (flag) {
			iDataspace.orFlags(iOffset, mask);
		} else {
			iDataspace.andFlags(iOffset, ~mask);
		}
	}

	private boolean getFlag(int mask) {
		return getFlag(matrix.dataspace, offset, mask);
	}

	/**
	 * True only when every bit of the mask is set, so a two-bit mask with one bit set gives false.
	 */
	public static boolean getFlag(AbstractDataspace iDataspace, int iOffset, int mask) {
		int flags = iDataspace.getFlags(iOffset);
		if ((flags & mask) == mask) {
			return true;
		} else {
			return false;
		}
	}

	public boolean getFlag1() {
		return getFlag(sFieldOne);
	}

	public void setFlag1(boolean flag) {
		setFlag(sFieldOne, flag);
	}

	public boolean getFlag2() {
		return getFlag(sFieldTwo);
	}

	public void setFlag2(boolean flag) {
		setFlag(sFieldTwo, flag);
	}

	public boolean getFlag3() {
		return getFlag(sFieldThree);
	}

	public void setFlag3(boolean flag) {
		setFlag(sFieldThree, flag);
	}

	/**
	 * Undo and redo record; set writes through internalSetValue so replaying does not go back
	 * through setValue and post further changes or audits.
	 */
	private static class CellValueChange extends ValueChange<Value> {
		protected Cell cell;

		CellValueChange(Cell c, Value da, Value aa) {
			super(da, aa);
			// Holds its own copy of the cursor so a later reset of the caller's cell cannot
			// redirect the replay.
			this.cell = new Cell(c);
		}

		protected void set(Value iValue) {
			cell.internalSetValue(iValue);
		}
	}

	private static class CellFlagChange extends IntValueChange {
		Cell cell;

		public CellFlagChange(Cell c, int flags) {
			// The old flags are read from the cell now, so the record must be built before the new
			// flags are written.
			super(c.getFlags(), flags);
			this.cell = new Cell(c);
		}

		protected void set(int iValue) {
			cell.internalSetFlags(iValue);
		}
	}

	public int getOffset() {
		return offset;
	}

	/**
	 * True for an empty cell or a number exactly 0; a string cell is never counted, whatever it
	 * contains.
	 */
	public boolean isEmptyOrZero() {
		if (isEmpty()) {
			return true;
		} else if (isNumber() && getNumberValue() == 0) {
			return true;
		}
		return false;
	}

	public String getCellName() {
		return matrix.getCellName(getLocation());
	}

	public String toString() {
		return super.toString() + " @ " + matrix.getCellName(getLocation());
	}

	/**
	 * Returns the shared empty-properties object instead of null when the matrix keeps no store
	 * for this cell.
	 */
	public IHasProperties getProperties() {
		CellPropertyStore properties = matrix.getCellProperties(this);
		if (properties == null) {
			return IHasProperties.cNoProperties;
		} else {
			return properties;
		}
	}

	public <T> T get(XAnonymousProperty<T> iKey) {
		return matrix.getCellProperty(this, iKey);
	}

	public Set<XAnonymousProperty<?>> getKeys() {
		CellPropertyStore cellProps = matrix.getCellProperties(this);
		if (cellProps == null) {
			return Collections.emptySet();
		} else {
			return cellProps.getKeys();
		}
	}

	public boolean hasProperties() {
		CellPropertyStore cellProps = matrix.getCellProperties(this);
		if (cellProps == null) {
			return false;
		} else {
			return cellProps.hasProperties();
		}
	}

	/**
	 * Calculated cells always count as valid here; an input cell is valid when validateValue
	 * returns null.
	 */
	public boolean isValid() {
		XCoordinate loc = getLocation();
		if (!matrix.isCalculated(loc)) {
			if (matrix.validateValue(loc, this) != null) {
				return false;
			}
		}
		return true;
	}

	public Formula getFormula() {
		return matrix.calculator(getLocation());
	}

	public Collection<MatrixRange> getPredecessors() {
		return matrix.calculatePredecessors(getLocation());
	}

	public Collection<MatrixRange> getSuccessors() {
		return matrix.calculateDependants(getLocation());
	}

}
