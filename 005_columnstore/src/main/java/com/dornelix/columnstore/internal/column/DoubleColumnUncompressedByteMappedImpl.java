/*
 * Reads a double column where each row is a single byte indexing a table of doubles stored after
 * min and max in the header. next() reads one byte per row and looks its value up in the table,
 * and positive infinity in the value stands for null. split() walks the column once to seed each
 * piece with the index and value of the row just before its first, then rewinds and caches the
 * pieces. duplicate() gives an independent cursor over the same data and table.
 */
package com.dornelix.columnstore.internal.column;

import com.dornelix.columnstore.api.column.CompressionType;
import com.dornelix.columnstore.api.column.XDoubleColumn;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class DoubleColumnUncompressedByteMappedImpl extends AbstractColumn implements XDoubleColumn, XDoubleColumn.Mapped {
	double min;
	double max;
	int currentOffset;
	double currentValue;
	/**
	 * Values get() reports before the first next(); a piece starts with those of the row just
	 * before it.
	 */
	double initialCurrentValue;
	int initialCurrentMapOffset;
	int currentMapOffset;
	double[] map;
	
	DoubleColumnUncompressedByteMappedImpl[] cachedSplits;
	
	public DoubleColumnUncompressedByteMappedImpl(File file) throws IOException {
		super(file);
	}
	
	private DoubleColumnUncompressedByteMappedImpl(ByteBuffer data, int length, double[] map, int initialCurrentMapOffset, double initialCurrentValue ) {
		super(data,length);
		
		this.initialCurrentMapOffset = initialCurrentMapOffset;
		this.currentMapOffset = initialCurrentMapOffset;

		this.map=map;
		
		this.initialCurrentValue = initialCurrentValue;
		this.currentValue = initialCurrentValue;
	}
	
	@Override
	protected void init() {
		super.init();
		min = data.getDouble();
		max = data.getDouble();
		// The header continues with the table size as an int and then that many doubles.
		int length = data.getInt();
		this.map = new double[length];
		for (int ct=0;ct<length;ct++) {
			map[ct]=data.getDouble();
		}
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
	}

	public DoubleColumnUncompressedByteMappedImpl[] split(int pieces) {
		if (pieces <=1) {
			return new DoubleColumnUncompressedByteMappedImpl[] {this.duplicate()};
		}
		
		// A cached array is returned as fresh copies of its pieces, each at its first row.
		if (this.cachedSplits != null && cachedSplits.length==pieces) {
			return copy(cachedSplits);
		}
		
		this.rewind();
		
		//Adjust the number of splits so that it meets the limits on segmentation.
		int actual = Math.max(1, Math.min(pieces,this.length));		
		
		DoubleColumnUncompressedByteMappedImpl[] split = new DoubleColumnUncompressedByteMappedImpl[actual];
		// Example: length 7 in 2 pieces gives 7/2=3, so the pieces hold 3 and 4 rows.
		int splitLength = this.length/actual;
		for (int ct=0;ct<actual;ct++) {
			ByteBuffer splitBuffer = getSplitBuffer();
			splitBuffer.mark();
			// Every piece but the last gets its own copy of the table, and the main column reads
			// past that piece's rows before the next piece is seeded.
			if (ct<actual-1) {
				split[ct] = new DoubleColumnUncompressedByteMappedImpl(splitBuffer,splitLength,Arrays.copyOf(this.map,this.map.length),this.currentMapOffset, this.currentValue);
				for (int i=0;i<splitLength;i++) this.next();  //Advance main column
			} else {
				split[ct] = new DoubleColumnUncompressedByteMappedImpl(splitBuffer,this.length-(splitLength*(actual-1)),this.map,this.currentMapOffset, this.currentValue);
			}		
		}

		// The walk left the cursor at the last piece's first row, so this returns it to the start.
		this.rewind();
		
		this.cachedSplits=split;
		return split;
	}

	public DoubleColumnUncompressedByteMappedImpl duplicate() {
		// Copies the present cursor as well as the start state, so the new view continues from
		// this row.
		DoubleColumnUncompressedByteMappedImpl value = new DoubleColumnUncompressedByteMappedImpl(this.data.duplicate(),this.length, this.map, this.initialCurrentMapOffset, this.initialCurrentValue );
		value.currentMapOffset=this.currentMapOffset;
		value.currentValue=this.currentValue;
		value.currentOffset=this.currentOffset;
		return value;
	}


	//Mapped//////////////////////////////////////////////////////////////////////////////////////////////////////////
	public int getMapSize() {
		return map.length;
	}
	/**
	 * Boxes the table, with positive-infinity entries returned as null.
	 */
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
	/**
	 * Returns the table array itself, so writes to it change what next() yields.
	 */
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
			// Example: table [1.5, 7.0] and bytes 1, 0, 1 give rows 7.0, 1.5, 7.0.
			currentMapOffset=data.get();
			currentValue=map[currentMapOffset];
			currentOffset++;
			return true;
		} else {
			return false;
		}
	}

	public CompressionType getCompression() {
		return CompressionType.UncompressedByteMapped;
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
