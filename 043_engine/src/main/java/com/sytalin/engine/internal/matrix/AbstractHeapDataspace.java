/*
 * Stores each cell as one int that packs a two-bit type, flag bits and an offset into a double
 * heap (numbers) or a string heap (errors and strings), with 0.0 sharing one fixed double-heap
 * slot instead of allocating. The setters switch a cell between types by reusing, allocating or
 * freeing heap entries so that each non-zero value owns exactly one entry. Subclasses supply only
 * the int storage through getCellValue and setCellValue. Backups record heap addresses as a stack
 * during insertions and removals.
 */
package com.sytalin.engine.internal.matrix;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.internal.general.Heap;
import com.sytalin.engine.internal.general.HeapClient;
import com.sytalin.engine.internal.value.Value;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.array.XSparseIntArray;

/**
 * All non-dense dataspaces use double and string heaps.
 */
public abstract class AbstractHeapDataspace extends AbstractDataspace {

	/**
	 * The types of data that a dataspace stores.
	 */
	public static final int sEmpty			= 0x00000000;
	/**
	 * Type codes sit in the top two bits: Error is 10, String 01, Number 11, and Empty is all bits
	 * clear.
	 */
	public static final int sError			= 0x80000000;
	public static final int sString			= 0x40000000;
	public static final int sNumber			= 0xC0000000;

	/**
	 * The number 0.0 uses this offset in the double heap.
	 */
	protected static final int cZeroHeapOffset				= 1;
	/**
	 * Equals 0xC0000001; every cell holding 0.0 carries this same code, so the zero counter can
	 * compare whole ints.
	 */
	public static final int cZeroValue    = sNumber | cZeroHeapOffset;
	public static final int cEmptyValue   = sEmpty;

	protected static final int sTypeMask		= 0xC0000000;

	/**
	 * Ineditable flag
	 */
	protected static final int sIneditableMask 	= 0x20000000;

	/**
	 * User flags, available for use by dataspace
	 */
	protected static final int sUserFlagsMask	= 0x1C000000;

	/**
	 * Non type flags, available for use by dataspace
	 */
	protected static final int sNonTypeFlagsMask	= sUserFlagsMask | sIneditableMask;

	/**
	 * Flag bitfield base mask
	 */
	protected static final int sFlagsMask		= sTypeMask | sNonTypeFlagsMask;

	/**
	 * Offsets masks
	 */
	protected static final int sOffsetMask		= ~sFlagsMask;

	/**
	 * The heap manager for floating point numbers.  Each
	 * value is actually an index into the double heap,
	 * with sType instructing the manner in which to treat
	 * the contents at that index.
	 */
	protected Heap doubleHeapManager;

	/**
	 * The array that represents the double heap.
	 */
	protected double[] doubleHeap;

	/**
	 * The heap manager for string values.  Each value is actually an
	 * index into the string heap, with the sType of the value instructing
	 * the manner in which to treat the contents at that index.
	 */
	protected Heap stringHeapManager;

	/**
	 * The array that represents the string heap.
	 */
	protected String[] stringHeap;

	/**
	 * Each constructor reaches init through AbstractDataspace, so the heaps exist before any cell
	 * is initialized.
	 */
	public AbstractHeapDataspace() {
		super();
	}

	public AbstractHeapDataspace(XCoordinate newSize) {
		super(newSize);
	}

	public AbstractHeapDataspace(int size) {
		super(size);
	}

	protected AbstractHeapDataspace(AbstractDataspace other) {
		super(other);
	}
	public AbstractHeapDataspace clone() {
		XCloneContext.cInstance.begin();
		try {
			AbstractHeapDataspace clone = (AbstractHeapDataspace) XCloneContext.cInstance.clone(this, super.clone());

			// Going through the setters registers new heap clients, so growth of the cloned heaps
			// updates the clone's arrays and not this object's.
			clone.setDoubleHeapManager(doubleHeapManager.clone());
			clone.setStringHeapManager(stringHeapManager.clone());

			return clone;
		} finally {
			XCloneContext.cInstance.end();
		}
	}

	protected void copyCellValue(int offset, int value) {
		setCellValue(offset, value);
	}

	protected abstract int getCellValue(int offset);
	protected abstract void setCellValue(int offset, int value);
	/**
	 * Keeps the zero and empty density counters in step; the comparison uses the whole int, so any
	 * flag bit set on a zero or empty cell keeps it from being counted.
	 */
	protected void added(int value) {
		if (value==cZeroValue) ++zeros;
		else if (value==cEmptyValue) ++empties;
	}

	protected void removed(int value) {
		if (value==cZeroValue) --zeros;
		else if (value==cEmptyValue) --empties;
	}

	/**
	 * Will initialze both heaps as well as the dataspace to the number
	 * of passed size
	 * 
	 * @param count the number of cells the dataspace should hold
	 */

	protected void init(int count) {
		// The double heap must exist first because the single alloc here reserves a slot before
		// any cell is initialized with a number.
		setDoubleHeapManager(new Heap(32, double.class, null, "Double Heap"));
		doubleHeapManager.alloc();
		doubleHeap[0]=0.0d;

		setStringHeapManager(new Heap(8, String.class, null, "String Heap"));
		super.init(count);
	}

	/**
	 * Shares the heap managers and arrays of the other dataspace rather than copying them, then
	 * copies each encoded cell int unchanged, so the offsets stay valid against the shared heaps.
	 */
	protected void copyFrom(AbstractHeapDataspace other) {
		table = other.getTable();
		if (other.getSize()!=null) size = other.getSize().mutableCopy();

		setDoubleHeapManager(other.doubleHeapManager);
		doubleHeap = other.doubleHeap;

		setStringHeapManager(other.stringHeapManager);
		stringHeap = other.stringHeap;

		defaultValue = other.defaultValue;

		int end = other.getLength();
		for (int ct = 0; ct<end; ++ct) {
			copyCellValue(ct, other.getCellValue(ct));
		}
	}

	private void setStringHeapManager(Heap heap) {
		this.stringHeapManager = heap;

		// The heap manager reports its backing array through setHeap, so the stringHeap field
		// follows whenever the manager replaces its array.
		stringHeapManager.setClient(new HeapClient() {
			public void setHeap(Object newHeap) {
				stringHeap = (String[])newHeap;
			}
		});
	}

	private void setDoubleHeapManager(Heap heap) {
		this.doubleHeapManager = heap;

		doubleHeapManager.setClient(new HeapClient() {
			public void setHeap(Object newHeap) {
				doubleHeap = (double[])newHeap;
			}
		});
	}


	/**
	 * With a default value, each cell receives its own heap entry except 0.0, which uses the
	 * shared slot.
	 */
	protected void initCell(int offset) {
		if (defaultValue!=null)
			setCellValue(offset, allocateData(this, defaultValue));
		else
			setCellValue(offset, sEmpty);          
	}

	/**
	 * The shared zero slot is never freed, because many cells may point at it; errors and strings
	 * both live in the string heap.
	 */
	protected static void freeData(AbstractHeapDataspace dataspace, int cell) {
		if ((cell & sTypeMask)!=0) {
			if ((cell & sTypeMask)==sNumber) {
				if ((cell & sOffsetMask)!=cZeroHeapOffset) {
					dataspace.doubleHeapManager.free(cell & sOffsetMask);
				}
			} else {
				dataspace.stringHeapManager.free(cell & sOffsetMask);
			}
		}	               	
	}
	/**
	 * For example, a number 2.5 allocated at double-heap offset 5 encodes as 0xC0000005, while 0.0
	 * skips allocation and encodes as 0xC0000001. An Empty value leaves offset 0 and type 0,
	 * giving 0.
	 */
	protected static int allocateData(AbstractHeapDataspace dataspace, Value v) {
		int offset=0;
		int type=sEmpty;
		double d;

		switch (v.getType()) {
		case Error:
			offset=dataspace.stringHeapManager.alloc();
			dataspace.stringHeap[offset] = v.getErrorValue();
			type = sError;
			break;
		case String:
			offset=dataspace.stringHeapManager.alloc();
			dataspace.stringHeap[offset] = v.getStringValue();
			type = sString;
			break;
		case Number: {
			d=v.getNumberValue();
			if (d==0.0) offset=cZeroHeapOffset;
			else {
				offset=dataspace.doubleHeapManager.alloc();
				dataspace.doubleHeap[offset] = d;
			}

			type = sNumber;
			break;
		}
		}

		return type | offset;
	}

	@Override
	public Backup createBackup(int axis, int offset, int count, boolean mayRequireBackup) {
		if (mayRequireBackup) {
			// Capacity equals the cells in count slices: with productBelow 4, productAbove 2 and
			// count 3, room for 24 addresses.
			return new ActualBackup(size.productAbove(axis), size.productBelow(axis)*count);
		} else {
			return new NullBackup();
		}
	}

	protected static interface HeapBackup extends Backup {
		public int pop();
		public void push(int address);
	}

	/**
	 * A stack of heap addresses: push stores at end and advances it, pop steps back first, so
	 * addresses come out in reverse order.
	 */
	private static class ActualBackup implements HeapBackup {
		XSparseIntArray backup;
		int end;

		public ActualBackup(int numberOfInsertions, int offsetsPerInsertion) {
			backup = XSparseIntArray.cFactory.create(numberOfInsertions*offsetsPerInsertion, 0);
		}
		public int pop() {
			return backup.get(--end);
		}
		public void push(int address) {
			backup.set(end++, address);
		}


	}
	/**
	 * Used when no backup is needed; pushed addresses are discarded and pop always yields 0.
	 */
	private static class NullBackup implements HeapBackup {
		public int pop() {
			return 0;
		}

		public void push(int address) {

		}
	}

	@Override
	public String getErrorValue(int offset) {
		int f=getCellValue(offset);
		return (f & sTypeMask)==sError? stringHeap[f & sOffsetMask]: null;
	}
	@Override
	public double getNumberValue(int offset) {
		int f=getCellValue(offset);
		return (f & sTypeMask)==sNumber? doubleHeap[f & sOffsetMask]: 0.0;
	}
	@Override
	public String getStringValue(int offset) {
		int f=getCellValue(offset);
		return (f & sTypeMask)==sString? stringHeap[f & sOffsetMask]: null;
	}
	@Override
	protected QValue.Type getType(int offset) {
		switch(getCellValue(offset) & sTypeMask) {
		case sEmpty: 	return QValue.Type.Empty;
		case sError: 	return QValue.Type.Error;
		case sString: 	return QValue.Type.String;
		case sNumber: 	return QValue.Type.Number;
		default: throw new IllegalStateException(Messages.getString("Cell0"));
		}
	}
	@Override
	public boolean isEmpty(int offset) {
		if ((getCellValue(offset) & sTypeMask)==sEmpty) return true;
		return false;
	}
	@Override
	public void setEmpty(int offset) {

		// The type is read before the cell is overwritten so the old heap entry can still be
		// located and released.
		int f=getCellValue(offset);
		if ((f & sTypeMask)!=0) {
			setCellValue(offset, sEmpty);
			if ((f & sTypeMask)==sNumber) {
				if ((f & sOffsetMask)!=cZeroHeapOffset) {
					doubleHeapManager.free(f & sOffsetMask);
				}
			} else {
				stringHeapManager.free(f & sOffsetMask);
			}
		}		
	}
	@Override
	public void setErrorValue(int offset, String value) {
		int f = getCellValue(offset);
		int type = f & sTypeMask;

		// Errors and strings share the string heap, so switching between them only rewrites the
		// type bits and keeps the entry and flags.
		if (type == sString) {
			setCellValue(offset, (f & ~sTypeMask) | sError);
		} else if (type == sNumber) {
			int oldType = f;
			// Flag bits are carried over so that changing the value does not clear the ineditable
			// or user flags.
			f = sError | stringHeapManager.alloc() | ((f & sNonTypeFlagsMask));
			setCellValue(offset, f);

			//Finally, free the double heap.
			if ((oldType & sOffsetMask)!=cZeroHeapOffset) {
				doubleHeapManager.free(oldType & sOffsetMask);
			}
		} else if (type == sEmpty) {
			f = sError | stringHeapManager.alloc() | ((f & sNonTypeFlagsMask));
			setCellValue(offset, f);
		}		
		// Runs on every path, including when the cell was already an error, which just overwrites
		// the existing entry.
		stringHeap[f & sOffsetMask] = value;
	}
	@Override
	public void setNumberValue(int offset, double value) {
		// NaN is never stored as a number; it turns the cell into the error text NaN.
		if (Double.isNaN(value)) setErrorValue(offset, "NaN");
		else {
			int f = getCellValue(offset);
			int type = f & sTypeMask;

			if (value == 0.0d) {
				// anything but the shared zero number releases its heap entry
				if (type != sNumber || (f & sOffsetMask)!=cZeroHeapOffset) {
					int oldType = f;

					setCellValue(offset, cZeroHeapOffset | (f & sNonTypeFlagsMask) | sNumber);

					//Finally, free the old heap entry.
					if (type==sNumber) {
						doubleHeapManager.free(oldType & sOffsetMask);
					} else if (type != sEmpty) {
						stringHeapManager.free(oldType & sOffsetMask);
					}
				} else {
					setCellValue(offset, cZeroHeapOffset |(f & sNonTypeFlagsMask) | sNumber);
				}
			} else {
				// A non-number cell or the shared zero slot needs a fresh double entry; a number
				// cell with its own entry is reused in place.
				if (type != sNumber) {
					int oldType = f;
					f = doubleHeapManager.alloc() | ((f & sNonTypeFlagsMask)) | sNumber;
					setCellValue(offset, f);

					//Finally, free the string heap.
					if (type != sEmpty) {
						stringHeapManager.free(oldType & sOffsetMask);
					}
				} else if ((f & sOffsetMask)==cZeroHeapOffset) {
					f = doubleHeapManager.alloc() | ((f & sNonTypeFlagsMask)) | sNumber;
					setCellValue(offset, f);
				}	
				int heapIndex = f & sOffsetMask;
				doubleHeap[heapIndex] = value;
			}
		}		
	}
	@Override
	public void setStringValue(int offset, String value) {
		// An empty string is not stored; it empties the cell and frees any heap entry.
		if (value.length()==0) setEmpty(offset);
		else {
			int f = getCellValue(offset);
			int type = f & sTypeMask;

			if (type == sError) {
				setCellValue(offset, (f & ~sTypeMask) | sString);
			} else if (type == sNumber) {
				int oldType = f;
				f = sString | stringHeapManager.alloc() | ((f & sNonTypeFlagsMask));
				setCellValue(offset, f);
				/*
				 * And lastly, free the double heap.
				 */
				if ((oldType & sOffsetMask)!=cZeroHeapOffset) {
					doubleHeapManager.free(oldType & sOffsetMask);
				}
			} else if (type == sEmpty) {
				f = sString | stringHeapManager.alloc() | ((f & sNonTypeFlagsMask));
				setCellValue(offset, f);
			}	

			// Interning lets equal strings in many cells share one String instance.
			stringHeap[f & sOffsetMask] = value.intern();
		}
	}
    @Override
    protected int getFlags(int offset) {
    	// Masking with sFlagsMask adds nothing since it contains sUserFlagsMask; only the three
    	// user-flag bits are returned, never the ineditable bit.
    	return getCellValue(offset) & sFlagsMask & sUserFlagsMask;
    }
    
    @Override
    protected void setFlags(int offset, int flags) {
    	flags &= sFlagsMask & sUserFlagsMask;
    	// Writing is skipped when the masked flags already match, so an unchanged call leaves the
    	// cell untouched.
    	if (flags!=getFlags(offset)) {
        	int cell = getCellValue(offset);
        	// zero the user flags ...
        	cell &= ~(sFlagsMask & sUserFlagsMask);
        	// ... and add new ones
    		cell |= flags;
    		setCellValue(offset, cell);
    	}
    }
}
