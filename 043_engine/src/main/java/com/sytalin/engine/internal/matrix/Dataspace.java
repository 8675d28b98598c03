/*
 * Stores every cell of a dataspace in one int array indexed by cell offset. All cells start at 0
 * and are counted as empties, and setCellValue keeps the zeros/empties counters current through
 * removed and added. insertOffsets and removeOffsets shift array ranges with System.arraycopy and
 * exchange the displaced values through a HeapBackup stack, popping in reverse of the push order.
 * optimize turns the array into a CompressedDataspace when zero or empty cells dominate, unless
 * auto-compression has been switched off.
 */
package com.sytalin.engine.internal.matrix;

import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;
import com.dornelix.general.core.iapi.privilege.Priv;

import java.security.AccessController;
import java.util.List;

public class Dataspace extends AbstractHeapDataspace {
	private static final Logger sLogger = Logger.getLogger("com.sytalin.engine.internal.Dataspace");

	/**
	 * Read once when the class loads, from a system property through a privileged action; because
	 * it is static, setAutoCompress changes it for every instance.
	 */
	private static boolean cSuppressAutoCompression = AccessController.doPrivileged(Priv.getBooleanSystemProperty("com.sytalin.engine.Dataspace.SuppressCompression"));
	
	/**
	 * Passing true allows optimize to compress; passing false suppresses it.
	 */
	public static void setAutoCompress(boolean flag) {
		cSuppressAutoCompression = !flag;
	}

	
	protected int[] cells;

	
	protected Dataspace(AbstractHeapDataspace other) {
		// The no-arg constructor leaves cells null, and copyFrom then allocates an array of the
		// other dataspace's length.
		this();
		
		copyFrom(other);
	}
	
	public Dataspace() {
	}
	
	public Dataspace(XCoordinate newSize) {
		super(newSize);
	}
	
	public Dataspace(int size) {
		super(size);
	}
	
	public Dataspace(AbstractDataspace other) {
		super(other);
	}
	
	public Dataspace clone() {
		Dataspace clone = (Dataspace) super.clone();
		clone.cells = cells.clone();
		return clone;
	}
	
	
	protected int getLength() {
		return cells.length;
	}
	
	@Override
	protected void copyFrom(AbstractHeapDataspace other) {
		// A new int array is all zeros, so every cell is counted as empty before super.copyFrom
		// writes the real values.
		this.cells = new int[other.getLength()];
		this.zeros = 0;
		this.empties = this.cells.length;
		super.copyFrom(other);
	}
	
	@Override
	protected void init(int size) {
		this.cells = new int[size];
		this.zeros = 0;
		this.empties = this.cells.length;
		super.init(size);
	}
	
	@Override
	protected void moveOffsets(int firstBatchStart, int batchSize, int batchCount, int batchSpacing, int delta) {
		int[] batchBackup = new int[batchSize];
		for (int batch = 0; batch < batchCount; batch++) {
			int batchStart = firstBatchStart + batch * batchSpacing;
			// Saves the batch, shifts the Math.abs(delta) cells on the far side across by
			// batchSize, then writes the saved batch at batchStart + delta; arraycopy handles the
			// overlapping ranges.
			System.arraycopy(cells, batchStart, batchBackup, 0, batchSize);
			
			int orig, dest;
			if (delta > 0) {
				orig = batchStart + batchSize;
				dest = orig - batchSize;
			} else {
				orig = batchStart + delta;
				dest = orig + batchSize;
			}
			
			System.arraycopy(cells, orig, cells, dest, Math.abs(delta));
			
			System.arraycopy(batchBackup, 0, cells, batchStart + delta, batchSize);
		}
	}
	
	
	@Override
	protected void insertOffsets(int start, int offsetsPerInsertion, int insertionCount, int insertionSpacing, Backup genericBackup) {
		final HeapBackup backup = (HeapBackup) genericBackup;
		
		int[] oldCells = cells;
		// Allocates a larger array only when the current one is too short; otherwise it rearranges
		// in place. Work proceeds from the end toward the front, so cells that are still unread
		// are never overwritten.
		int oldEnd = cellCount(size);
		int newEnd = oldEnd + offsetsPerInsertion * insertionCount;
		
		int[] newCells;
		if (cells.length < newEnd)
			newCells = new int[newEnd];
		else
			newCells = cells;
		
		cells = newCells;
		
		int cellCount = insertionSpacing - start;
		oldEnd -= cellCount;
		newEnd -= cellCount;
		System.arraycopy(oldCells, oldEnd, newCells, newEnd, cellCount);
		
		// For each insertion, fills offsetsPerInsertion slots downward with popped backup values,
		// then copies the insertionSpacing cells before them up to their new place.
		for (int ct, cellCount2 = offsetsPerInsertion; insertionCount-- > 0; ) {
			for (ct = 0; ct < cellCount2; ct++) {
				newEnd--;
				cells[newEnd] = backup.pop();
				
				added(cells[newEnd]);
			}
			if (insertionCount > 0) {
				oldEnd -= insertionSpacing;
				newEnd -= insertionSpacing;
				System.arraycopy(oldCells, oldEnd, newCells, newEnd, insertionSpacing);
			}
		}
		
		// Cells before the insertion point keep their positions.
		System.arraycopy(oldCells, 0, newCells, 0, start);
		
		cells = newCells;
	}
	
	@Override
	protected void removeOffsets(int start, int batch, int batchCount, int batchSpacing, Backup genericBackup) {
		final HeapBackup backup = (HeapBackup) genericBackup;
		
		// Compacts in place: oldStart reads and newStart writes. Each batch is counted out and
		// pushed, and the spacing cells that follow are copied down over it.
		int oldStart = start;
		int newStart = start;
		
		for (;batchCount-- > 0;) {
			for (int ct = 0; ct < batch; ct++) {
				removed(cells[oldStart]);
				backup.push(cells[oldStart]);
				
				oldStart++;
			}
			if (batchCount > 0) {
				System.arraycopy(cells, oldStart, cells, newStart, batchSpacing);
				newStart += batchSpacing;
				oldStart += batchSpacing;
			}
		}
		
		// Moves the remaining tail, batchSpacing - start cells, down behind the last kept spacing
		// block.
		System.arraycopy(cells, oldStart, cells, newStart, batchSpacing - start);
	}
	
	public void readFromFileDictionary(List<Object> data) {
		// More entries than cells are ignored. Double values set numbers, and any other entry is
		// cast to String and parsed, falling back to setString when it isn't numeric.
		if (data.size() < getLength()) {
			throw new RuntimeException("Dataspace size mismatch");
		}

		for (int ct = 0, end = getLength(); ct < end; ct++) {
			Object value = data.get(ct);
			if (value instanceof Double) {
				getCell(ct).setNumber((Double)value);
			} else {
				try {
					getCell(ct).setNumber(Double.parseDouble((String)value));
				} catch (NumberFormatException nfe) {
					getCell(ct).setString((String)value);
				}
			}
		}
	}
	
	@Override
	protected void setCellValue(int offset, int value) {
		// There is no equality check here, so the counters always see one removal and one
		// addition.
		removed(cells[offset]);
		cells[offset] = value;
		added(value);
	}
	
	@Override
	protected int getCellValue(int offset) {
		return cells[offset];
	}
	
	@Override
	protected void intraCalculationOptimize() {
		// NOP
	}
	
	@Override
	public AbstractDataspace optimize() {
		if (cDebugCompression)
			printSparsity();
		
		if (cSuppressAutoCompression)
			return this;
		
		int    optimizeValue;
		// This local shadows the field, so the array length below is read through this.cells.
		int    cells;
		
		// -1073741823 is the cell value counted as zero
		if (zeros > empties) {
			optimizeValue = -1073741823;
			cells         = zeros;
		} else {
			optimizeValue = 0;
			cells         = empties;
		}
	
		long start = 0L;
		if (cDebugCompression)
			start = System.currentTimeMillis();
		
		AbstractDataspace newOne = null;
		// The threshold is 72% of the length, for example more than 720 of 1000 cells. After such
		// a conversion, at most 280 cells are stored, which is below the 600 that would make
		// CompressedDataspace.optimize convert back.
		if (cells > this.cells.length * 1.2 * 1.2 / 2.0) {
			if (cDebugCompression)
				sLogger.log(Level.cInfo, "Converting to compressed ({0})...", optimizeValue == 0 ? "empty" : "zero");
			
			newOne = new CompressedDataspace(this, optimizeValue);
			
			if (table != null)
				table.dataspace = newOne;

			if (cDebugCompression) {
				long stop = System.currentTimeMillis();
				sLogger.log(Level.cInfo, "Conversion: {0}ms", Long.toString(stop - start));
			}

			return newOne;
		} else {
			if (cDebugCompression)
				sLogger.log(Level.cInfo, "No conversion.");
			
			return this;
		}
	}
	
	@Override
	protected void adjust(int delta) {
		// Resizes by delta and keeps the leading cells that still fit; added cells are 0, and the
		// counters are not updated.
		int[] newCells = new int[cells.length + delta];
		System.arraycopy(cells, 0, newCells, 0, Math.min(cells.length, newCells.length));
		cells = newCells;
	}

	@Override
	public double getCompression() {
		return 0;
	}
}
