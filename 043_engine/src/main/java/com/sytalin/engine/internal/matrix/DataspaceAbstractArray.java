/*
 * Splits a logical array of size elements into pages of pageSize elements, kept in a sparse object
 * array where a null page reads as cleared. Each global offset maps to page offset / pageSize and
 * slot offset % pageSize, and visit, copyTo and copyFrom walk a range one page at a time. insert,
 * remove and the batch move shift ranges through the private move, which copies from the high end
 * first when the target lies above the source, so overlapping data survives. copyBatch allocates a
 * page only when the incoming data is non-empty and passes every touched page to the subclass's
 * compress hook. remove can return the removed elements as a backup array, and insert consumes
 * such an array in the same layout.
 */
package com.sytalin.engine.internal.matrix;

import com.dornelix.general.core.iapi.array.XSparseArray;
import com.dornelix.general.core.iapi.array.XSparseObjectArray;

public abstract class DataspaceAbstractArray<X, T extends XSparseArray<X>> {
	protected interface InternalArrayVisitor<T> {
		/**
		 * Arguments are the page index, the start within that page, the element count in that
		 * page, and the global offset of the first element.
		 */
		void visit(int arrayIndex, int arrayOffset, int arrayCount, int overallOffset);
	}
	
	XSparseObjectArray<T> arrays = XSparseObjectArray.cFactory.create(0);
	int  pageSize;
	/**
	 * Logical length, while the capacity is whole pages: with size 2500 and pageSize 1024 there
	 * are 3 pages, which is 3072 slots.
	 */
	int  size;

	DataspaceAbstractArray() {
		this(1024);
	}
	
	DataspaceAbstractArray(int pageSize) {
		if (pageSize <= 0)
			throw new IllegalArgumentException("pageSize must be > 0");

		this.pageSize = pageSize;
		this.size = 0;
	}
	
	private void setSize(int size) {
		arrays = arrays.realloc((int) Math.ceil(((double) size) / pageSize));
	}
	
	protected T ensure(int offset) {
		// The argument is used as a page index; a missing page is created with pageSize slots and
		// stored.
		T array = arrays.get(offset);
		if (array == null) {
			array = createArray(pageSize);
			arrays.set(offset, array);
		}
		return array;
	}
	
	protected abstract T createArray(int capacity);
	
	private void compact() {
		// Reallocate to size... that will compact the array.
		setSize(size);
	}
	
	public int getSize() {
		return size;
	}
	
	public int getCapacity() {
		return arrays.getSize() * pageSize;
	}
	
	public T toArray() {
		// The result has exactly size elements; null pages become cleared ranges, and other pages
		// are copied at the same global offsets.
		final T result = createArray(size);
		
		visit(
			new InternalArrayVisitor<T>() {
				public void visit(int arrayIndex, int arrayOffset, int arrayCount, int overallOffset) {
					T array = arrays.get(arrayIndex);
					if (array == null) {
						DataspaceAbstractArray.this.clear(result, overallOffset, arrayCount);
					} else {
						DataspaceAbstractArray.this.copyTo(overallOffset, result, overallOffset, arrayCount);
					}
				}
			}
		);
		
		return result;
	}
	
	private void copyTo(int sourceOffset, T destinationArray, int destinationOffset, int length) {
		// Splits the copy at page boundaries: with pageSize 1024, sourceOffset 1000 and length
		// 100, it copies 24 elements from page 0 at slot 1000, then 76 from page 1 at slot 0.
		int arrayIndex  = sourceOffset / pageSize;
		int arrayOffset = sourceOffset % pageSize;
		
		while (length > 0) {
			int batch = Math.min(pageSize - arrayOffset, length);

			XSparseArray<X> array = arrays.get(arrayIndex);
			if (array == null) {
				clear(destinationArray, destinationOffset, batch);
			} else {
				array.copyTo(arrayOffset, destinationArray, destinationOffset, batch);
			}
			
			length -= batch;
			destinationOffset += batch;

			arrayIndex++;
			arrayOffset = 0;
		}
	}
	
	
	private void copyFrom(int destinationOffset, T sourceArray, int sourceOffset, int length) {
		int arrayIndex  = destinationOffset / pageSize;
		int arrayOffset = destinationOffset % pageSize;
		
		while (length > 0) {
			int batch = Math.min(pageSize - arrayOffset, length);
			
			copyBatch(sourceArray, sourceOffset, arrayIndex, arrayOffset, batch);
			
			length -= batch;
			sourceOffset += batch;
			
			arrayIndex++;
			arrayOffset = 0;
		}
	}
	
	private void copyBatch(T sourceArray, int sourceOffset, int destinationIndex, int destinationOffset, int batch) {
		T   destinationArray;
		// An absent or empty source only clears a destination page that already exists, so no page
		// is allocated for empty data.
		if (sourceArray == null || isEmpty(sourceArray, sourceOffset, batch)) {
			destinationArray = arrays.get(destinationIndex);
			if (destinationArray != null)
				clear(destinationArray, destinationOffset, batch);
		} else {
			destinationArray = ensure(destinationIndex);
			sourceArray.copyTo(sourceOffset, destinationArray, destinationOffset, batch);
		}
		
		if (destinationArray != null)
			compress(destinationIndex, destinationArray);
	}

	
	protected abstract boolean isEmpty(T array, int offset, int count);
	protected abstract void clear(T array, int offset, int count);
	
	private void move(int from, int to, int length) {
		// Bounds are checked against size, so a caller must raise size before moving data into
		// newly added space.
		if (from < 0 || to < 0 || from + length > size || to + length > size)
			throw new IndexOutOfBoundsException("Out of bounds.");
		
		// Walks backwards from the exclusive ends, limiting each batch to the smaller page-local
		// remainder so it stays within one source page and one destination page. With pageSize
		// 1024, from 0, to 10 and length 20, one batch copies 0..19 onto 10..29 with no overwrite.
		// An end on a page boundary gives an empty first batch that only steps back a page.
		if (to > from) {
			int fromIndex  = (from + length) / pageSize;
			int fromOffset = (from + length) % pageSize;
			
			int toIndex    = (to   + length) / pageSize;
			int toOffset   = (to   + length) % pageSize;
			
			while (length > 0) {
				int batch  = Math.min(Math.min(fromOffset, toOffset), length);
				if (batch > 0) {
					fromOffset -= batch;
					toOffset   -= batch;
					
					copyBatch(arrays.get(fromIndex), fromOffset, toIndex, toOffset, batch);
				}
				
				length -= batch;
				if (fromOffset == 0) {
					fromIndex--;
					fromOffset = pageSize;
				}
				if (toOffset == 0) {
					toIndex--;
					toOffset = pageSize;
				}
			}
		} else if (from > to) {
			// When the target lies below the source, a forward walk is overlap-safe.
			int fromIndex  = from / pageSize;
			int fromOffset = from % pageSize;
			
			int toIndex    = to   / pageSize;
			int toOffset   = to   % pageSize;
			
			while (length > 0) {
				int batch = Math.min(Math.min(pageSize - fromOffset, pageSize - toOffset), length);
				
				copyBatch(arrays.get(fromIndex), fromOffset, toIndex, toOffset, batch);
				
				length -= batch;
				
				fromOffset += batch;
				toOffset   += batch;
				
				if (fromOffset == pageSize) {
					fromIndex++;
					fromOffset = 0;
				}
				if (toOffset == pageSize) {
					toIndex++;
					toOffset = 0;
				}
			}
		}
	}
	
	
	

	protected void visit(InternalArrayVisitor<T> visitor) {
		visit(0, size, visitor);
	}
	
	protected void visit(int offset, int count, InternalArrayVisitor<T> visitor) {
		int arrayIndex  = offset / pageSize;
		int arrayOffset = offset % pageSize;

		while (count > 0) {
			int batch = Math.min(pageSize - arrayOffset, count);
		
			// The global offset is rebuilt as arrayIndex * pageSize + arrayOffset.
			visitor.visit(arrayIndex, arrayOffset, batch, arrayIndex * pageSize + arrayOffset);
			
			count -= batch;
			
			arrayIndex++;
			arrayOffset = 0;
		}
	}
	
	public void add(int count) {
		int oldSize = size;
		size += count;
		
		setSize(size);
		
		// Clears the grown range so that reused slots in existing pages do not show stale data.
		clear(oldSize, count);
	}

	protected void clear(int offset, int count) {
		visit(
			offset, count,
			new InternalArrayVisitor<T>() {
				public void visit(int arrayIndex, int arrayOffset, int arrayCount, int overallOffset) {
					T array = arrays.get(arrayIndex);
					// A null page already reads as cleared, so only allocated pages are cleared
					// and compressed.
					if (array != null) {
						clear(array, arrayOffset, arrayCount);
						compress(arrayIndex, array);
					}
				}
			}
		);
	}
	
	public void insert(int start, int offsetsPerInsertion, int numberOfInsertions, int insertionSpacing, T backup) {
		// Raises size first so the bounds checks in move pass, then moves the tail of
		// insertionSpacing - start elements to the new end. Each insertion, from last to first,
		// takes offsetsPerInsertion elements from the back of the backup, or clears the slots when
		// the backup is null, then shifts the preceding spacing block up.
		int backupEnd = numberOfInsertions * offsetsPerInsertion;
		
		// new total
		int oldEnd = size;
		int newEnd = oldEnd + backupEnd;
		setSize(newEnd);
		size = newEnd;

		// Shift end
		int cellCount = insertionSpacing - start;
		oldEnd -= cellCount;
		newEnd -= cellCount;
		move(oldEnd, newEnd, cellCount);
		
		while (numberOfInsertions-- > 0) {
			// Replace memory/data
			newEnd -= offsetsPerInsertion;
			if (backup != null) {
				backupEnd -= offsetsPerInsertion;
				
				copyFrom(newEnd, backup, backupEnd, offsetsPerInsertion);
			} else {
				clear(newEnd, offsetsPerInsertion);
			}

			if (numberOfInsertions > 0) {
				oldEnd -= insertionSpacing;
				newEnd -= insertionSpacing;
				
				move(oldEnd, newEnd, insertionSpacing);
			}
		}
	}
	
	
	public T remove(int start, int offsetsPerDeletion, int numberOfDeletions, int deletionSpacing, boolean save) {
		T backup = null;
		// When saving, the backup holds the removed elements in their original order; without save
		// it returns null.
		if (save) {
			backup = createArray(offsetsPerDeletion * numberOfDeletions);
		}

		// Reduce length
		int newSize = size - (numberOfDeletions * offsetsPerDeletion);
		
		int backupStart  = 0;
		int oldStart     = start;
		int newStart     = start;
		
		while (numberOfDeletions-- > 0) {
			if (backup != null) {
				copyTo(oldStart, backup, backupStart, offsetsPerDeletion);
				backupStart += offsetsPerDeletion;
			}
			
			oldStart += offsetsPerDeletion;
			
			if (numberOfDeletions > 0) {
				move(oldStart, newStart, deletionSpacing);
				
				newStart += deletionSpacing;
				oldStart += deletionSpacing;
			}
		}
	
		// Shift end
		move(oldStart, newStart, deletionSpacing - start);


		// size shrinks only after all moves, because move checks bounds against the old size;
		// compact then trims the page table to fit.
		size = newSize;
		compact();
		
		return backup;
	}

	public void move(int firstBatchStart, int batchSize, int batchCount, int batchSpacing, int delta) {
		// Rotates each batch: saves it, shifts the Math.abs(delta) elements on the far side across
		// by batchSize, then writes the batch at batchStart + delta.
		T batchBackup = createArray(batchSize);
		for (int batch = 0; batch < batchCount; batch++) {
			int batchStart = firstBatchStart + batch * batchSpacing;
			
			copyTo(batchStart, batchBackup, 0, batchSize);
			
			int orig, dest;
			if (delta > 0) {
				orig = batchStart + batchSize;
				dest = orig - batchSize;
			} else {
				orig = batchStart + delta;
				dest = orig + batchSize;
			}
			
			move(orig, dest, Math.abs(delta));
			
			copyFrom(batchStart + delta, batchBackup, 0, batchSize);
		}
	}
	

	protected abstract void compress(int arrayIndex, T array);

	public double getCompression() {
		// Averages the page compressions, counting a null page as 1; with no pages the result is
		// 0.0 / 0, which is NaN.
		double total = 0;
		
		for (int ct = 0, end = arrays.getSize(); ct < end; ct++) {
			XSparseArray<?>  array = arrays.get(ct);
			if (array != null) {
				total += array.getCompression();
			} else {
				total += 1;
			}
		}
		
		total /= arrays.getSize();
		
		return total;
	}
}
