/*
 * Reads a double column stored as runs: after a header of min, max and a table of doubles, each
 * run is a short row count and a short index into that table. next() steps one row, reading a new
 * pair only when the current run is used up, and positive infinity in the value stands for null.
 * split() walks the column once so each piece starts with the run count, index and value at its
 * first row, then rewinds and caches the pieces. duplicate() gives a cursor over a duplicated
 * buffer that continues from this row.
 */
package com.dornelix.columnstore.internal.column;

import com.dornelix.columnstore.api.column.CompressionType;
import com.dornelix.columnstore.api.column.XDoubleColumn;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class DoubleColumnShortCompressedShortMappedImpl extends AbstractColumn implements XDoubleColumn, XDoubleColumn.Mapped {
	double min;
	double max;
	int currentOffset;
	double currentValue;
	/**
	 * Start state that rewind() returns to; a piece is given the run state at its first row, while
	 * the file-backed column keeps the defaults of 0, so its first next() reads a run pair.
	 */
	double initialCurrentValue;
	int initialCurrentMapOffset;
	int currentMapOffset;
	double[] map;
	/**
	 * Rows still to serve from the current run before next() reads another pair.
	 */
	int currentRunRemaining;
	int initialRunRemaining=0;
	
	DoubleColumnShortCompressedShortMappedImpl[] cachedSplits;
	
	public DoubleColumnShortCompressedShortMappedImpl(File file) throws IOException {
		super(file);
	}
	
	private DoubleColumnShortCompressedShortMappedImpl(ByteBuffer data, int length, double[] map, int initialCurrentMapOffset, int initialRunRemaining, double initialCurrentValue ) {
		super(data,length);
		
		this.initialCurrentMapOffset = initialCurrentMapOffset;
		this.currentMapOffset = initialCurrentMapOffset;

		this.map=map;
		
		this.initialRunRemaining=initialRunRemaining;
		this.currentRunRemaining=initialRunRemaining;
		
		this.initialCurrentValue = initialCurrentValue;
		this.currentValue = initialCurrentValue;
	}
	
	@Override
	protected void init() {
		super.init();
		// Header order is min, max, table size as an int, then that many doubles.
		min = data.getDouble();
		max = data.getDouble();
		int length = data.getInt();
		this.map = new double[length];
		for (int ct=0;ct<length;ct++) {
			map[ct]=data.getDouble();
		}
		data.getInt();  //Skip an unused header value
	}
	
	public double getMinDouble() {
		return min;
	}
	
	public double getMaxDouble() {
		return max;
	}

	public void rewind() {
		super.rewind();
		this.currentOffset=0;
		this.currentValue=initialCurrentValue;
		this.currentMapOffset = this.initialCurrentMapOffset;
		// A piece that began mid-run serves its carried rows again after a rewind before it reads
		// a pair.
		this.currentRunRemaining=this.initialRunRemaining;
	}

	public DoubleColumnShortCompressedShortMappedImpl[] split(int pieces) {
		if (pieces <=1) {
			return new DoubleColumnShortCompressedShortMappedImpl[] {this.duplicate()};
		}
		
		// A cached array is returned as fresh copies of its pieces, each at its first row.
		if (this.cachedSplits != null && cachedSplits.length==pieces) {
			return copy(cachedSplits);
		}
		
		this.rewind();
		
		//Adjust the number of splits so that it meets the limits on segmentation.
		int actual = Math.max(1, Math.min(pieces,this.length));		
		
		// More pieces than rows gives one row each, e.g. 8 pieces of 5 rows gives 5 pieces; an
		// empty column still gives one empty piece.
		DoubleColumnShortCompressedShortMappedImpl[] split = new DoubleColumnShortCompressedShortMappedImpl[actual];
		// The last piece takes whatever is left. Example: length 11 in 3 pieces gives 11/3=3, so
		// the pieces are 3, 3 and 5.
		int splitLength = this.length/actual;
		// Each piece is seeded with the run state before the main column advances over its rows.
		// Example: a first run of 5 rows and splitLength 3 leaves 2 rows at the same index, so
		// piece two serves those 2 rows before reading its own pair.
		for (int ct=0;ct<actual;ct++) {
			ByteBuffer splitBuffer = getSplitBuffer();
			splitBuffer.mark();
			if (ct<actual-1) {
				split[ct] = new DoubleColumnShortCompressedShortMappedImpl(splitBuffer,splitLength,Arrays.copyOf(this.map,this.map.length),this.currentMapOffset,this.currentRunRemaining,this.currentValue);
				for (int i=0;i<splitLength;i++) this.next();  //Advance main column
			} else {
				split[ct] = new DoubleColumnShortCompressedShortMappedImpl(splitBuffer,this.length-(splitLength*(actual-1)),this.map,this.currentMapOffset,this.currentRunRemaining, this.currentValue);
			}		
		}

		// The walk left the cursor at the last piece's first row, so this returns it to the start.
		this.rewind();
		
		this.cachedSplits=split;
		return split;
	}

	/**
	 * Copies both the seeded start state and the present cursor into a view over a duplicated
	 * buffer sharing this table, so it continues from this row and rewinds to the same start.
	 */
	public DoubleColumnShortCompressedShortMappedImpl duplicate() {
		DoubleColumnShortCompressedShortMappedImpl value = new DoubleColumnShortCompressedShortMappedImpl(this.data.duplicate(),this.length, this.map, this.initialCurrentMapOffset,this.initialRunRemaining, this.initialCurrentValue );
		value.currentMapOffset=this.currentMapOffset;
		value.currentRunRemaining=this.currentRunRemaining;
		value.currentValue=this.currentValue;
		value.currentOffset=this.currentOffset;
		return value;
	}


	//Mapped//////////////////////////////////////////////////////////////////////////////////////////////////////////
	public int getMapSize() {
		return map.length;
	}
	public Double[] getMap() {
		Double[] obj = new Double[map.length];
		for (int ct=0;ct<map.length;ct++) {
			if (map[ct]==Double.POSITIVE_INFINITY) {
				obj[ct]=null;
			} else {
				obj[ct]=Double.valueOf(map[ct]);
			}
		}
		return obj;
	}
	public double[] getDoubleMap() {
		return this.map;
	}
	public int getMapOffset() {
		return currentMapOffset;
	}

	public boolean isNull() {
		if (currentValue==Double.POSITIVE_INFINITY) {
			return true;
		} else {
			return false;
		}		
	}
	public Object get() {
		if (currentValue==Double.POSITIVE_INFINITY) {
			return null;
		} else {
			return Double.valueOf(currentValue);
		}
	}
	public double getDouble() {
		return currentValue;
	}
	public boolean next() {
		if (currentOffset<this.length) {
			// Zero means the run is used up. Example: pairs (3, 2) then (1, 0) give three rows of
			// map[2] and then one row of map[0].
			if (currentRunRemaining==0) {
				currentRunRemaining = data.getShort();
				currentMapOffset=data.getShort();
				currentValue = map[currentMapOffset];
			}
			currentRunRemaining--;
			currentOffset++;
			return true;
		} else {
			return false;
		}
	}

	public CompressionType getCompression() {
		return CompressionType.ShortCompressedShortMapped;
	}


	@Override
	public Object getMin() {
		return Double.valueOf(getMinDouble());
	}

	@Override
	public Object getMax() {
		return Double.valueOf(getMaxDouble());
	}
}
