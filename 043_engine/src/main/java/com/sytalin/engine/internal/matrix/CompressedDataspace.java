/*
 * Keeps a dataspace's cells sparsely: only cells whose value differs from compressedValue are
 * stored in a hash table keyed by cell offset, and every absent offset reads back as
 * compressedValue. initCounts seeds the inherited zeros/empties counters as if every cell held
 * compressedValue, and each later write adjusts them through removed and added. insertOffsets and
 * removeOffsets rebuild the table with shifted keys and exchange the displaced values through a
 * HeapBackup stack. optimize checks how full the table has become and returns either this object
 * or a replacement, repointing table.dataspace to it.
 */
package com.sytalin.engine.internal.matrix;

import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.iapi.collection.IntIntHashtable;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;

public class CompressedDataspace extends AbstractHeapDataspace {
	private static final Logger sLogger = Logger.getLogger("com.sytalin.engine.internal.CompressedDataspace");

	/**
	 * Holds only cells whose value is not compressedValue, so its size is the number of
	 * non-default cells.
	 */
	IntIntHashtable cells;
	/**
	 * Fixed for the life of the object; optimize builds a new dataspace instead of changing it.
	 */
	int compressedValue = 0;

	public CompressedDataspace(XCoordinate newSize, int compressedValue) {
		// The int constructor runs init with the cell count taken from newSize; the size field is
		// assigned only after that returns.
		this(cellCount(newSize), compressedValue);
		
		size = newSize.mutableCopy();
	}
	
	public CompressedDataspace(int size, int compressedValue) {
		this.compressedValue = compressedValue;
		
		init(size);
	}
	
	public CompressedDataspace(AbstractHeapDataspace dataspace, int compressedValue) {
		// Must be assigned before copyFrom, because initCounts reads it to choose which counter
		// receives the full length.
		this.compressedValue = compressedValue;
		
		copyFrom(dataspace);
	}
	
	public CompressedDataspace(AbstractDataspace other) {
		this(other, 0);
	}
	
	public CompressedDataspace(AbstractDataspace other, int compressedValue) {
		super(other.getSize());
		
		this.compressedValue = compressedValue;
		
		loadFrom(other);
	}
	
	public CompressedDataspace clone() {
		CompressedDataspace clone = (CompressedDataspace) super.clone();
		// Gives the clone a new IntIntHashtable built from this table rather than the reference
		// that super.clone shares.
		clone.cells = new IntIntHashtable(this.cells);
		return clone;
	}
	
	private void initCounts(int size) {
		// -1073741823 is the cell value counted as zero
		if (compressedValue == -1073741823) {
			zeros    = size;		
			empties = 0;
		} else {
			empties = size;
			zeros   = 0;
		}
	}
	
	@Override
	protected void init(int size) {
		// An empty table makes every offset read as compressedValue, which matches the counts
		// initCounts sets next.
		this.cells = new IntIntHashtable();
		
		initCounts(size);
				
		super.init(size);
	}
	
	@Override
	protected void copyFrom(AbstractHeapDataspace other) {
		initCounts(other.getLength());
		
		super.copyFrom(other);
	}

	@Override
	protected void copyCellValue(int offset, int value) {
		// The counters always see the old value removed and the new one added, even when the two
		// are equal; a value equal to compressedValue is not stored.
		removed(getCellValue(offset));
		if (value != compressedValue)
			cells.put(offset, value);
			
		added(value);
	}
	
	@Override
	protected void setCellValue(int offset, int value) {
		int currentValue = getCellValue(offset);
		// An unchanged value leaves the counters alone, and writing compressedValue deletes the
		// entry so the table stays sparse.
		if (currentValue != value) {
			removed(currentValue);
			if (value != compressedValue)
				cells.put(offset, value);
			else
				cells.remove(offset);
			
			added(value);
		}
	}

	@Override
	protected int getCellValue(int offset) {
		int value = cells.get(offset);
		// A -1 from get is taken as a missing key, so the offset reads as compressedValue.
		if (value == -1) {
			return compressedValue;
		}
		return value;
	}
	
	protected int getCompressedValue() {
		return compressedValue;
	}
	
	
	@Override
	protected void moveOffsets(int firstBatchStart, int batchSize, int batchCount, int batchSpacing, int delta) {
		// For each batch starting at firstBatchStart + batch * batchSpacing, saves batchSize
		// entries, shifts the delta cells beside it across by batchSize, then writes the saved
		// entries at batchStart + delta. With batchStart 10, batchSize 3 and delta 2, offsets 13
		// and 14 move to 10 and 11, and the saved 10..12 land on 12..14. Raw table values are
		// moved, so the counters do not change.
		int[] batchBackup = new int[batchSize];
		for (int batch = 0; batch < batchCount; batch++) {
			int batchStart = firstBatchStart + batch * batchSpacing;
			for (int offset = 0; offset < batchSize; offset++) {
				batchBackup[offset] = cells.get(batchStart + offset);
			}
			
			if (delta > 0) {
				for (int offset = batchStart + batchSize; offset < batchStart + batchSize + delta; offset++) {
					int value = cells.get(offset);
					cells.put(offset - batchSize, value);
				}
			} else {
				for (int offset = batchStart-1; offset >= batchStart + delta; offset--) {
					int value = cells.get(offset);
					cells.put(offset + batchSize, value);
				}
			}
			
			for (int offset = 0; offset < batchSize; offset++) {
				cells.put(batchStart + offset + delta, batchBackup[offset]);
			}
		}
	}
	
	@Override
	protected void insertOffsets(int start, int batchSize, int batchCount, int batchSpacing, Backup genericBackup) {
		final HeapBackup backup = (HeapBackup) genericBackup;
		
		if (batchSize <= 0 || batchCount <= 0)
			return;
		
		// Each key at or past start moves up by batchSize once for every insertion point at or
		// before it. With start 5, batchSpacing 4 and batchSize 2, key 5 becomes 7 and key 9
		// becomes 13, which leaves 11 and 12 free for the second insertion.
		IntIntHashtable table = new IntIntHashtable(cells.size());
		for(IntIntHashtable.Iterator iterator = cells.iterator(); iterator.next(); ) {
			int offset = iterator.key();  
			int value  = iterator.value();
			
			if (offset >= start)
				offset += ((offset - start) / batchSpacing + 1) * batchSize;
			
			table.put(offset, value);
		}
		
		cells = table;
		
		// Pops from the last cell of the last batch backwards, which undoes the forward pushes of
		// removeOffsets; every value is counted, but only non-default values are stored.
		for (int i = batchCount-1; i >= 0; i--) {
			for (int j = batchSize-1; j >= 0; j--) {
				int value = backup.pop();  
				added(value);
				
				if (value != compressedValue) {
					int offset = start + i * (batchSpacing + batchSize) + j;
					cells.put(offset, value);
				}
			}
		}
	}
	
	@Override
	protected void removeOffsets(int start, int batchSize, int batchCount, int batchSpacing, Backup genericBackup) {
		final HeapBackup backup = (HeapBackup) genericBackup;
		
		if (batchSize <= 0 || batchCount <= 0)
			return;

		for (int i = 0; i < batchCount; i++) {
			for (int j = 0; j < batchSize; j++) {
				int offset = start + i * (batchSpacing + batchSize) + j;
				int value  = getCellValue(offset);
				removed(value);
				backup.push(value);
				cells.remove(offset);
			}
		}

		// Surviving keys at or past start move down by batchSize for each removed batch before
		// them, with a period of batchSize + batchSpacing in the old layout. With start 5,
		// batchSize 2 and batchSpacing 4, key 7 becomes 5 and key 13 becomes 9.
		IntIntHashtable newTable = new IntIntHashtable(cells.size());
		for(IntIntHashtable.Iterator iterator = cells.iterator(); iterator.next(); ) {
			int offset 	= iterator.key();
			int value  	= iterator.value();
			
			if (offset >= start)
				offset -= ((offset - start) / (batchSize + batchSpacing) + 1) * batchSize; 
			
			newTable.put(offset, value);
		}
		
		cells = newTable;
	}
	
	@Override
	protected void intraCalculationOptimize() {
		optimize();
	}

	@Override
	public AbstractDataspace optimize() {
		if (cDebugCompression)
			printSparsity();
		
		// Converts once stored entries exceed 60% of the length, for example more than 600 of 1000
		// cells. If the other default value (empty or zero) covers more than 600 cells, it
		// recompresses on that value; otherwise it switches to a plain Dataspace.
		if (cells.size() > getLength() * 1.2 / 2.0) {
			int otherValue;
			int otherCount;
			
			if (compressedValue == -1073741823) {
				otherValue = 0;
				otherCount = empties;
			} else {
				otherValue = -1073741823;
				otherCount = zeros;
			}
			
			long start = 0L;
			if (cDebugCompression)
				start = System.currentTimeMillis();
			
			AbstractDataspace newOne;
			if (otherCount > getLength() * 1.2 / 2.0) {
				if (cDebugCompression)
					sLogger.log(Level.cInfo, "Converting to compressed ({0})...", otherValue == 0 ? "empty" : "zero");
					
				newOne = new CompressedDataspace(this, otherValue);
			} else {
				if (cDebugCompression)
					sLogger.log(Level.cInfo, "Converting to uncompressed...");
				
				newOne = new Dataspace(this);
			}
			
			// Points the owning table at the replacement, so callers must continue with the
			// returned object.
			if (table != null)
				table.dataspace = newOne;

			if (cDebugCompression) {
				long stop = System.currentTimeMillis();
				sLogger.log(Level.cInfo, "Conversion: {0}ms", Long.toString(stop - start));
			}
			
			return newOne;
		} else {
			if (cDebugCompression)
				sLogger.log(Level.cInfo, "No conversion...");

			return this;
		}
	}

	
	@Override
	protected void adjust(int delta) {
		//ignore... we auto-size anyways...
	}

	@Override
	public String getName() {
		return super.getName() + "(" + compressedValue + ")";
	}

	@Override
	public String stats() {
		return super.stats() + " (Index Compression: " + getCompression() + ")";
	}

	@Override
	public double getCompression() {
		// Computed from the table's entry count and its current capacity, divided by the entry
		// count.
		return ((double) (cells.size() - cells.currentCapacity())) / cells.size();
	}
}
