/*
 * Reads a double column where each row is a raw eight-byte double following a header of min and
 * max, with positive infinity standing for null. next() reads one double per row; split() walks
 * the column once, seeding each piece with the value of the row just before its first, then
 * rewinds and caches the pieces. duplicate() gives a cursor over a duplicated buffer that
 * continues from this row.
 */
package com.dornelix.columnstore.internal.column;

import com.dornelix.columnstore.api.column.CompressionType;
import com.dornelix.columnstore.api.column.XDoubleColumn;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public class DoubleColumnUncompressedUnmappedImpl extends AbstractColumn implements XDoubleColumn {
	double min;
	double max;
	int currentOffset;
	double currentValue;
	/**
	 * Value reported before the first next(); rewind() restores it.
	 */
	double initialCurrentValue;
	
	/**
	 * Last array built by split(), reused when the same piece count is asked for again.
	 */
	DoubleColumnUncompressedUnmappedImpl[] cachedSplits;
	
	public DoubleColumnUncompressedUnmappedImpl(File file) throws IOException {
		super(file);
	}
	
	private DoubleColumnUncompressedUnmappedImpl(ByteBuffer data, int length, double initialCurrentValue ) {
		super(data,length);
		
		this.initialCurrentValue = initialCurrentValue;
		this.currentValue = initialCurrentValue;
	}
	
	@Override
	protected void init() {
		super.init();
		min = data.getDouble();
		max = data.getDouble();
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
	}

	public DoubleColumnUncompressedUnmappedImpl[] split(int pieces) {
		if (pieces <=1) {
			return new DoubleColumnUncompressedUnmappedImpl[] {this.duplicate()};
		}
		
		// A cached array is returned as fresh copies of its pieces, each at its first row.
		if (this.cachedSplits != null && cachedSplits.length==pieces) {
			return copy(cachedSplits);
		}
		
		// Starts the walk below from row 0 wherever the cursor was.
		this.rewind();
		
		//Adjust the number of splits so that it meets the limits on segmentation.
		int actual = Math.max(1, Math.min(pieces,this.length));		
		
		DoubleColumnUncompressedUnmappedImpl[] split = new DoubleColumnUncompressedUnmappedImpl[actual];
		// Example: length 10 in 3 pieces gives 10/3=3. The pieces are 3, 3 and 4.
		int splitLength = this.length/actual;
		for (int ct=0;ct<actual;ct++) {
			ByteBuffer splitBuffer = getSplitBuffer();
			splitBuffer.mark();
			// The piece starts at the current cursor, then the main column reads past its
			// splitLength rows, eight bytes each.
			if (ct<actual-1) {
				split[ct] = new DoubleColumnUncompressedUnmappedImpl(splitBuffer,splitLength,this.currentValue);
				for (int i=0;i<splitLength;i++) this.next();  //Advance main column
			} else {
				split[ct] = new DoubleColumnUncompressedUnmappedImpl(splitBuffer,this.length-(splitLength*(actual-1)), this.currentValue);
			}		
		}

		// Returns the cursor, left at the last piece's first row, to the start.
		this.rewind();
		
		this.cachedSplits=split;
		return split;
	}

	public DoubleColumnUncompressedUnmappedImpl duplicate() {
		DoubleColumnUncompressedUnmappedImpl value = new DoubleColumnUncompressedUnmappedImpl(this.data.duplicate(),this.length, this.initialCurrentValue );
		// Carries the present value and row count so the copy continues from this row.
		value.currentValue=this.currentValue;
		value.currentOffset=this.currentOffset;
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
			// Example: a 3-row view reads 24 bytes in all; a fourth next() returns false and reads
			// nothing.
			currentValue=data.getDouble();
			currentOffset++;
			return true;
		} else {
			return false;
		}
	}

	public CompressionType getCompression() {
		return CompressionType.UncompressedUnmapped;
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
