/*
 * Reads a double column stored as runs, each a short row count followed by the run's double value,
 * after a header of min and max. next() steps one row, reading a new count and value only when the
 * current run is used up, and positive infinity in the value stands for null. split() walks the
 * column once to seed each piece with the run count left and the value at its first row, then
 * rewinds and caches the pieces.
 */
package com.dornelix.columnstore.internal.column;

import com.dornelix.columnstore.api.column.CompressionType;
import com.dornelix.columnstore.api.column.XDoubleColumn;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public class DoubleColumnShortCompressedUnmappedImpl extends AbstractColumn implements XDoubleColumn {
	double min;
	double max;
	int currentOffset;
	double currentValue;
	double initialCurrentValue;
	int currentRunRemaining;
	/**
	 * Start run count for rewind(); zero makes the first next() read a pair, while a piece carries
	 * the rows left of a run it begins inside.
	 */
	int initialRunRemaining=0;
	
	DoubleColumnShortCompressedUnmappedImpl[] cachedSplits;
	
	public DoubleColumnShortCompressedUnmappedImpl(File file) throws IOException {
		super(file);
	}
	
	private DoubleColumnShortCompressedUnmappedImpl(ByteBuffer data, int length, int initialRunRemaining, double initialCurrentValue ) {
		super(data,length);
		
		this.initialRunRemaining=initialRunRemaining;
		this.currentRunRemaining=initialRunRemaining;
		
		this.initialCurrentValue = initialCurrentValue;
		this.currentValue = initialCurrentValue;
	}
	
	@Override
	protected void init() {
		super.init();
		min = data.getDouble();
		max = data.getDouble();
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
		// A piece that began mid-run serves its carried rows again after a rewind before it reads
		// a pair.
		this.currentRunRemaining=this.initialRunRemaining;
	}

	public DoubleColumnShortCompressedUnmappedImpl[] split(int pieces) {
		if (pieces <=1) {
			return new DoubleColumnShortCompressedUnmappedImpl[] {this.duplicate()};
		}
		
		// A cached array is returned as fresh copies of its pieces, each at its first row.
		if (this.cachedSplits != null && cachedSplits.length==pieces) {
			return copy(cachedSplits);
		}
		
		this.rewind();
		
		//Adjust the number of splits so that it meets the limits on segmentation.
		int actual = Math.max(1, Math.min(pieces,this.length));		
		
		DoubleColumnShortCompressedUnmappedImpl[] split = new DoubleColumnShortCompressedUnmappedImpl[actual];
		// Example: length 10 in 3 pieces gives 10/3=3. The pieces are 3, 3 and 4.
		int splitLength = this.length/actual;
		for (int ct=0;ct<actual;ct++) {
			ByteBuffer splitBuffer = getSplitBuffer();
			splitBuffer.mark();
			// The piece takes the run state before the main column advances over its rows: with a
			// first run of 5 and splitLength 3, piece two starts with 2 rows of that value left.
			if (ct<actual-1) {
				split[ct] = new DoubleColumnShortCompressedUnmappedImpl(splitBuffer,splitLength,this.currentRunRemaining,this.currentValue);
				for (int i=0;i<splitLength;i++) this.next();  //Advance main column
			} else {
				split[ct] = new DoubleColumnShortCompressedUnmappedImpl(splitBuffer,this.length-(splitLength*(actual-1)),this.currentRunRemaining, this.currentValue);
			}		
		}

		// Puts the cursor, left at the last piece's first row by the walk, back at row 0.
		this.rewind();
		
		this.cachedSplits=split;
		return split;
	}

	/**
	 * Copies both the seeded start state and the present cursor into a view over a duplicated
	 * buffer, so it continues from this row and rewinds to the same start.
	 */
	public DoubleColumnShortCompressedUnmappedImpl duplicate() {
		DoubleColumnShortCompressedUnmappedImpl value = new DoubleColumnShortCompressedUnmappedImpl(this.data.duplicate(),this.length, this.initialRunRemaining, this.initialCurrentValue );
		value.currentRunRemaining=this.currentRunRemaining;
		value.currentOffset=this.currentOffset;
		value.currentValue=this.currentValue;
		return value;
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
			// Zero means the run is used up. Example: count 4 then value 2.5 yields four rows of
			// 2.5 for a single 10-byte read.
			if (currentRunRemaining==0) {
				currentRunRemaining = data.getShort();
				currentValue=data.getDouble();
			}
			currentRunRemaining--;
			currentOffset++;
			return true;
		} else {
			return false;
		}
	}

	public CompressionType getCompression() {
		return CompressionType.ShortCompressedUnmapped;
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
