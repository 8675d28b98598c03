/*
 * Stores a resizable byte array in 4096-byte pages: a null page stands for all zeros, a sparse
 * page keeps just its nonzero bytes in an open-addressing hash table, and a dense page keeps a
 * plain byte array. Page mutators return the page the caller must keep, because a write can grow,
 * shrink or switch a page between sparse and dense form, so the array's methods store that result
 * back into pages. Bulk insert, remove and batch move shift ranges through the private move, which
 * copies page-bounded pieces via copyBatch in memmove order. remove can save the deleted bytes
 * into a Backup that a matching insert writes back into the new gaps.
 */
package com.sytalin.engine.internal.matrix;

import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.iapi.array.XSparseByteArray;

import java.util.Arrays;

//TODO: code gen
public class PaginatedCompressedByteArray implements SubxPublicCloneable
{
	/**
	 * Every array offset splits into a page index (offset / 4096) and an in-page offset (offset %
	 * 4096); offset 5000, for example, is page 1, offset 904.
	 */
	private static final int cPageSize = 4096;
	/**
	 * Two bytes per short key; rehashUp also multiplies by it, so a sparse table doubles when it
	 * grows.
	 */
	private static final short cKeySize = Short.SIZE / Byte.SIZE;
	/**
	 * With two key bytes, a sparse table of capacity c costs c*3 bytes, which is compared against
	 * cPageSize to decide when dense storage is smaller.
	 */
	private static final short cElementSize = 1;
	
	/**
	 * When false, createPage makes pages that stay dense and never track or switch form.
	 */
	final boolean compress;
	
	/**
	 * Dense page base: each of the array's bytes, zero or not, is stored at its own index.
	 */
	private static abstract class AbstractBytePageUncompressed
	{
		byte[] data;
		
		AbstractBytePageUncompressed()
		{
			this(cPageSize);
		}
		
		/**
		 * Sizes other than cPageSize are used for move's reusable batch buffer.
		 */
		AbstractBytePageUncompressed(int size)
		{
			data = new byte[size];
		}
		
		@Override
		public AbstractBytePageUncompressed clone()
		{
			try
			{
				AbstractBytePageUncompressed clone = (AbstractBytePageUncompressed)super.clone();
				// The array is copied so the clone and the original can be written independently.
				clone.data = data.clone();
				return clone;
			}
			catch(CloneNotSupportedException e)
			{
				throw new RuntimeException(e);
			}
		}
		
		public byte get(int offset)
		{
			return data[offset];
		}
		
		/**
		 * A zero count returns true without reading data.
		 */
		public boolean isEmpty(int offset, int count)
		{
			for(int ct = offset; ct < offset + count; ct++)
				if(data[ct] != 0)
					return false;
			return true;
		}
		
		/**
		 * Dense pages report no compression and no hash collisions.
		 */
		public double getCompression()
		{
			return 0;
		}
		
		public double getCollisionFactor()
		{
			return 0;
		}
		
		/**
		 * Unsafe for modification, only for efficient initialization from a backup.
		 */
		public void unsafeSet(int offset, byte value)
		{
			// Writes straight into data without touching any nonzero count a subclass keeps, so
			// callers must maintain that count themselves.
			data[offset] = value;
		}
	}
	
	/**
	 * remove returns a ByteBackupImpl behind this type, and insert casts it back to BytePage to
	 * read the saved bytes.
	 */
	public static interface Backup {
	}
	
	/**
	 * Holds bytes deleted by remove, laid out chunk after chunk, so its length is the total
	 * deleted count and may exceed one page; its mutators return this and never switch form.
	 */
	private static class ByteBackupImpl implements BytePage, Backup {
		XSparseByteArray backing;
		
		public ByteBackupImpl(int size) {
			backing = XSparseByteArray.cFactory.create(size);
		}
		
		@Override
		public ByteBackupImpl clone()
		{
			// Backups are only sources or targets of copies and are never stored in pages, so
			// cloning the array does not reach this.
			throw new UnsupportedOperationException("Clone not supported on backup");
		}
		
		@Override
		public byte get(int offset) {
			return backing.get(offset);
		}

		@Override
		public void unsafeSet(int offset, byte value) {
			backing.set(offset, value);
		}

		@Override
		public BytePage set(int offset, byte value) {
			unsafeSet(offset, value);
			return this;
		}

		@Override
		public BytePage clear(int offset, int count) {
			backing.fill(offset, count, (byte)0);
			return this;
		}

		@Override
		public BytePage copyFrom(BytePage from, int fromOffset, int toOffset, int count) {
			// A backup is never set into until it is being copied from, so we can always forward from, with no check for cycles
			for(int ct = 0; ct < count; ct++)
				backing.set(toOffset + ct, from.get(fromOffset + ct));
			return this;
		}

		@Override
		public boolean isEmpty(int offset, int count) {
			return backing.isFilled(offset, count, (byte)0);
		}

		@Override
		public double getCompression() {
			return backing.getCompression();
		}

		@Override
		public double getCollisionFactor() {
			return backing.getCollisionFactor();
		}
		
	}
	
	
	/**
	 * Contract for pages: set, clear and copyFrom return the page that replaces the receiver,
	 * which may be a new object of another kind.
	 */
	private static interface BytePage extends Cloneable
	{
		byte get(int offset);
		BytePage set(int offset, byte value);
		/**
		 * For efficient initialization from a backup, never for general use.
		 */
		void unsafeSet(int offset, byte value);
		BytePage clear(int offset, int count);
		BytePage copyFrom(BytePage from, int fromOffset, int toOffset, int count);
		boolean isEmpty(int offset, int count);
		double getCompression();
		double getCollisionFactor();
		BytePage clone();
	}
	
	/**
	 * Sparse page: keys hold in-page offsets and values their bytes, with linear probing; capacity
	 * stays a power of two of at least 16 so address can mask with keys.length-1, and zero bytes
	 * are never stored.
	 */
	private static class BytePageCompressed implements BytePage
	{
		byte[] values;
		short[] keys;
		/**
		 * Number of occupied slots; remove and _set keep it current, while bulk fills through
		 * unsafeSet set it afterwards.
		 */
		short nonzeros = 0;

		/**
		 * Hash multiplier; the product is masked down to the table size in address.
		 */
		private static final int cFactor = 2531;
		
		public BytePageCompressed() {
			this(16);
		}
		
		private BytePageCompressed(int capacity)
		{
			keys = new short[capacity];
			// -1 marks an empty slot, since valid keys are 0 to 4095.
			Arrays.fill(keys, 0, keys.length, (short)-1);
			values = new byte[capacity];
		}
		
		@Override
		public BytePageCompressed clone()
		{
			try
			{
				BytePageCompressed clone = (BytePageCompressed)super.clone();
				clone.values = values.clone();
				clone.keys = keys.clone();
				return clone;
			}
			catch(CloneNotSupportedException e)
			{
				throw new RuntimeException(e);
			}
		}
		
		@Override
		public double getCompression()
		{
			// Share of the page's offsets that are zero: 1024 nonzeros gives (4096-1024)/4096 =
			// 0.75.
			return (double)(cPageSize - nonzeros) / cPageSize;
		}
		
		@Override
		public double getCollisionFactor()
		{
			// Counts occupied slots that sit away from their home address, as a fraction of
			// capacity; empty slots are skipped by the -1 test.
			int collisions = 0;
			for(int ct=0; ct<keys.length; ct++)
			{
				int address = address(keys[ct]);
				// If the data is in its address slot, its a collision-free slot
				if(keys[ct] != -1 && address != ct)
					collisions++;
			}
			return (double)collisions / keys.length;
		}
		
		@Override
		public byte get(int offset)
		{
			// Probing stops at the key or at an empty slot, and an empty slot means the offset
			// holds zero; rehashUp keeps the table below full, so the search ends.
			int slot = findSlot(offset);
			if(keys[slot] == -1)
				return 0;
			else
				return values[slot];
		}
		
		@Override
		public boolean isEmpty(int offset, int count)
		{
			for(int ct = offset; ct < offset + count; ct++)
				if(get(ct) != 0)
					return false;
			return true;
		}
		
		private int address(int key)
		{
			// With capacity 16, key 1 gives 2531 & 15 = 3, so it probes from slot 3.
			return (key * cFactor) & (keys.length - 1);
		}
		
		// Find the first address containing either the matching or empty value
		private int findSlot(int key)
		{
			int length = keys.length;
			int offset = address(key);
			int key2;
			// Linear probing, wrapping from the last slot to slot 0.
			while((key2 = keys[offset]) != -1 && key2 != key)
			{
				offset++;
				if(offset == length)
					offset = 0;
			}
			return offset;
		}
		
		/**
		 * Deletes by backward shifting instead of leaving a marker, so findSlot can still stop at
		 * the first empty slot; returns false when the key is absent.
		 */
		private boolean remove(int offset)
		{
			int slot = findSlot(offset);
			if(keys[slot] != -1)
			{
				int keysLength = keys.length;
				int last = slot;
				slot++;
				if(slot == keysLength)
					slot = 0;
				short key;
				while((key = keys[slot]) != -1)
				{
					int idx = address(key);
					// Moves the entry into the hole at last unless its home address lies
					// cyclically in (last, slot]; e.g. capacity 16, keys homed at 3 in slots 3 and
					// 4, removing slot 3: idx 3 <= last 3, so slot 4's key moves to slot 3 and the
					// hole moves to 4.
					if( (idx > slot || idx <= last) && (idx <= last || last <= slot) && (last <= slot || slot < idx))
					{
						keys[last] = key;
						values[last] = values[slot];
						last = slot;
					}
					slot++;
					if(slot == keysLength)
						slot = 0;
				}
				// The scan stopped at an empty slot, so the final hole becomes empty.
				keys[last] = -1;
				values[last] = 0;
				nonzeros--;
				return true;
			}
			return false;
		}
		
		/**
		 * Unsafe for modification, only for efficient initialization from a backup.
		 */
		@Override
		public void unsafeSet(int offset, byte value)
		{
			// Places the entry without counting it or resizing; callers ensure room and set
			// nonzeros.
			int slot = findSlot(offset);
			keys[slot] = (short)offset;
			values[slot] = value;
		}
		
		private BytePage _set(int offset, byte value)
		{
			int slot = findSlot(offset);
			if(keys[slot] == -1)
			{
				// The count rises before rehashUp so the load check includes the new entry, and a
				// rebuilt page copies that count, which is why the value is then placed with
				// unsafeSet.
				nonzeros++;
				BytePage rehash = rehashUp();
				// A new page means the slot found above belongs to the old table, so the value
				// goes into the returned page instead.
				if(rehash != this)
				{
					rehash.unsafeSet(offset, value);
					return rehash;
				}
			}
			keys[slot] = (short)offset;
			values[slot] = value;
			return this;
		}
		
		@Override
		public BytePage set(int offset, byte value)
		{
			// Writing zero removes the key, keeping zeros out of the table, and may shrink it.
			if(value == 0)
			{
				if(remove(offset))
					return rehashDown();
				return this;
			}
			return _set(offset, value);
		}
		
		private BytePage rehash(int capacity)
		{
			// Rebuilds into a fresh table of the given power-of-two capacity; reinsertion
			// recomputes every home address.
			BytePageCompressed rehash = new BytePageCompressed(capacity);
			for(int ct = 0; ct < keys.length; ct++)
			{
				int key = keys[ct];
				if(key != -1)
					rehash.unsafeSet(key, values[ct]);
			}
			rehash.nonzeros = nonzeros;
			return rehash;
		}
		
		private BytePage rehashUp()
		{
			// Grows once load passes 3/4: a 16-slot table grows on its 13th entry. At 1024 slots
			// the doubled table would cost 2048*3 = 6144 bytes, at least 4096, so the 769th entry
			// turns the page dense.
			if(nonzeros > keys.length / 4 * 3)
			{
				int doubleLength = keys.length * cKeySize; 
				if(doubleLength * cKeySize + doubleLength * cElementSize >= cPageSize)
					return new BytePageUncompressed(this);
				else
					return rehash(doubleLength);
			}
			return this;
		}
		
		private BytePage rehashDown()
		{
			int target = 16;
			// Smallest power of two of at least 16 holding nonzeros*1.6+1: 10 nonzeros gives 17,
			// so 32; a 64-slot table then shrinks to 32, while tables never grow here.
			int capacity = nonzeros * 8/5 + 1;
			// TODO: make this smaller after profiling
			while(target < capacity)
				target *= 2;
			if(target < keys.length)
				return rehash(target);
			return this;
		}
		
		private boolean _clear(int offset, int count)
		{
			// After the first successful removal the rest of the range is removed without
			// tracking, since changed is already known.
			boolean changed = false;
			int end = offset + count;
			for(int ct = offset; ct < end; ct++)
			{
				if(remove(ct))
				{
					changed = true;
					for(ct++; ct < end; ct++)
						remove(ct);
					break;
				}
			}
			return changed;
		}
		
		@Override
		public BytePage clear(int offset, int count)
		{
			// Only shrinks when something was removed, saving the size check otherwise.
			if(_clear(offset, count))
				return rehashDown();
			return this;
		}
		
		@Override
		public BytePage copyFrom(BytePage from, int fromOffset, int toOffset, int count)
		{
			BytePage self = this;
			// A dense source is read from its array directly; each set may hand back a new page,
			// so the loop continues on self.
			if(from instanceof AbstractBytePageUncompressed)
			{
				AbstractBytePageUncompressed castFrom = (AbstractBytePageUncompressed)from;
				for(int ct=0; ct<count; ct++)
					self = self.set(toOffset+ct, castFrom.data[fromOffset+ct]);
				return self;
			}
			
			//TODO: make this faster using a page
			if(toOffset > fromOffset)
			{
				for(int ct=count-1; ct >= 0; ct--)
					self = self.set(toOffset+ct, from.get(fromOffset+ct));
				return self;
			}
			
			// Copy forward
			for(int ct=0; ct<count; ct++)
				self = self.set(toOffset+ct, from.get(fromOffset+ct));
			return self;
		}
	}
	
	/**
	 * Dense page without a nonzero count; it never switches to sparse, serving uncompressed arrays
	 * and move's batch buffer.
	 */
	private static class BytePageNeverCompressed extends AbstractBytePageUncompressed implements BytePage {
		
		BytePageNeverCompressed() {
		}
		
		BytePageNeverCompressed(int size) {
			super(size);
		}
		
		@Override
		public BytePageNeverCompressed clone()
		{
			return (BytePageNeverCompressed)super.clone();
		}
		
		@Override
		public BytePage set(int offset, byte value) {
			unsafeSet(offset, value);
			return this;
		}
		
		@Override
		public BytePage clear(int offset, int count)
		{
			for(int ct=offset; ct<offset+count; ct++)
				data[ct] = 0;
			return this;
		}
		
		@Override
		public BytePage copyFrom(BytePage from, int fromOffset, int toOffset, int count)
		{
			// A non-dense source is a different object, so a forward byte-by-byte copy through get
			// cannot overlap itself.
			if(!(from instanceof AbstractBytePageUncompressed))
			{
				//TODO: make this faster using small page
				for(int ct=0; ct<count; ct++)
					data[toOffset+ct] = from.get(fromOffset+ct);
				return this;
			}
			// System.arraycopy copies as if through a temporary, so overlapping ranges of the same
			// page come out correct.
			System.arraycopy(((AbstractBytePageUncompressed)from).data, fromOffset, data, toOffset, count);
			return this;
		}
	}
	
	/**
	 * Dense page made when a sparse page outgrows its budget; it counts nonzeros so compress can
	 * switch back.
	 */
	private static class BytePageUncompressed extends AbstractBytePageUncompressed implements BytePage
	{
		short nonzeros;
		
		public BytePageUncompressed(BytePageCompressed compressed)
		{
			// The byte array starts zeroed, so just the stored entries need writing.
			nonzeros = compressed.nonzeros;
			
			for(int ct = 0; ct < compressed.keys.length; ct++)
			{
				int key = compressed.keys[ct];
				if(key != -1)
					data[key] = compressed.values[ct];
			}
		}
		
		@Override
		public BytePageUncompressed clone()
		{
			return (BytePageUncompressed)super.clone();
		}
		
		private BytePage compress()
		{
			// Switches back only when a table of nextPowerOf2(nonzeros*1.6+1) slots costs under
			// 4096 bytes, that is up to 1024 slots, or 639 nonzeros; with growth at 769 this gap
			// keeps a page from flipping at every write.
			int compressedCount = nextPowerOf2(nonzeros * 8/5 + 1);
			if(compressedCount * cKeySize + compressedCount * cElementSize < cPageSize)
			{
				BytePageCompressed compressed = new BytePageCompressed(compressedCount);
				for(int ct=0; ct<cPageSize; ct++)
				{
					byte datum = data[ct];
					if(datum != 0)
						compressed.unsafeSet(ct, datum);
				}
				compressed.nonzeros = nonzeros;
				return compressed;
			}
			
			return this;
		}
		
		@Override
		public BytePage set(int offset, byte value) {
			// Count bookkeeping: +1 when the old byte was zero, -1 when the new one is, so 0 to 0
			// nets zero and nonzero to 0 nets -1.
			if(data[offset] == 0)
				nonzeros++;
			unsafeSet(offset, value);
			if(value == 0)
				nonzeros--;
			return compress();
		}

		private void _clear(int offset, int count)
		{
			for(int ct=offset; ct<offset+count; ct++)
			{
				if(data[ct] != 0)
				{
					nonzeros--;
					data[ct] = 0;
				}
			}
		}
		
		@Override
		public BytePage clear(int offset, int count)
		{
			_clear(offset, count);
			return compress();
		}
		
		@Override
		public BytePage copyFrom(BytePage from, int fromOffset, int toOffset, int count)
		{
			// TODO: maybe consider copying in to a temporary instead, so we don't waste time setting to compressed page just to screw, and 
			// if we do this, optimize rememberZeroes method of matrix
			
			if(from instanceof AbstractBytePageUncompressed)
			{
				AbstractBytePageUncompressed castFrom = (AbstractBytePageUncompressed)from;
				
				// Counts against the destination and source before the copy, which matches what
				// arraycopy writes even when both are this page.
				for(int ct=0; ct<count; ct++)
				{
					if(data[toOffset+ct] == 0)
						nonzeros++;
					if(castFrom.data[fromOffset+ct] == 0)
						nonzeros--;
				}
				
				System.arraycopy(castFrom.data, fromOffset, data, toOffset, count);
			}
			else if(toOffset > fromOffset)
			{
				//TODO: performance - use a buffer		
				// Copy backward
				for(int ct=count-1; ct>=0; ct--)
				{
					int offset = toOffset + ct;
					if(data[offset] == 0)
						nonzeros++;
					byte datum = from.get(fromOffset+ct);
					data[toOffset+ct] = datum;
					if(datum == 0)
						nonzeros--;
				}
			}
			else
				// Copy forward
				for(int ct=0; ct<count; ct++)
				{
					int offset = toOffset + ct;
					if(data[offset] == 0)
						nonzeros++;
					byte datum = from.get(fromOffset+ct);
					data[toOffset+ct] = datum;
					if(datum == 0)
						nonzeros--;
				}

			// Every mutation ends with a chance to return to sparse form.
			return compress();
		}
	}

	/**
	 * Page i covers offsets i*4096 to i*4096+4095; a null entry reads as zeros, and the array has
	 * ceil(size/4096) entries.
	 */
	BytePage[] pages;
	int size;
	
	{
		pages = new BytePage[0];
		size = 0;
	}

	public PaginatedCompressedByteArray() {
		this(true);
	}
	
	public PaginatedCompressedByteArray(boolean compress) {
		this.compress = compress;
	}

	@Override
	public PaginatedCompressedByteArray clone()
	{
		try
		{
			PaginatedCompressedByteArray clone = (PaginatedCompressedByteArray)super.clone();
			clone.pages = new BytePage[pages.length];
			for(int ct = 0; ct < pages.length; ct++)
				clone.pages[ct] = pages[ct] != null ? pages[ct].clone() : null;
			return clone;
		}
		catch(CloneNotSupportedException e)
		{
			throw new RuntimeException(e);
		}
	}
	
	private static int nextPowerOf2(int value)
	{
		// Never returns less than 16: 17 becomes 32, 5 becomes 16.
		int target = 16;
		while(target < value)
			target *= 2;
		return target;
	}
	
	public byte get(int offset)
	{
		// A null page reads as zero without allocating anything.
		BytePage page = pages[offset / cPageSize];
		if(page == null)
			return 0;
		else
			return page.get(offset % cPageSize);
	}

	private BytePage createPage() {
		if (compress)
			return new BytePageCompressed();
		else
			return new BytePageNeverCompressed();
	}
	
	public void set(int offset, byte value)
	{
		int pageIndex = offset / cPageSize;
		BytePage page = pages[pageIndex];
		if(page != null)
		{
			// The page's reply replaces it, since the write may convert or rebuild it.
			BytePage newPage = page.set(offset % cPageSize, value);
			if(page != newPage)
				pages[pageIndex] = newPage;
			return;
		}
		
		// Writing zero into an absent page changes nothing, so no page is made.
		if(value != 0)
			pages[pageIndex] = createPage().set(offset % cPageSize, value);
	}
	
	private void setSize(int size)
	{
		// Resizes to ceil(size/4096) pages; size 5000 keeps 2, and new entries are null.
		pages = Arrays.copyOf(pages, size / cPageSize + (size % cPageSize > 0 ? 1 : 0));
		this.size = size;
		
		if(pages.length == 0)
			return;
		
		BytePage page = pages[pages.length-1];
		if(page != null)
		{
			int endOffset = (size-1) % cPageSize;
			// Clears the last page past the logical end so shrunk-away bytes cannot reappear when
			// the array grows; size 5000 gives endOffset 903 and clears 904 to 4095, and an exact
			// multiple of 4096 clears nothing.
			pages[pages.length-1] = page.clear(endOffset + 1, cPageSize - endOffset - 1);
		}
	}
	
	private void move(int from, int to, int length)
	{
		// Both ranges must lie inside the current size.
		if(from < 0 || to < 0 || from + length > size || to + length > size)
			throw new IndexOutOfBoundsException("Out of bounds.");
		
		// Moving toward higher offsets walks backward from the range ends so overlapping source
		// bytes are read before being overwritten, like memmove.
		if(to > from)
		{
			int fromIndex = (from + length) / cPageSize;
			int fromOffset = (from + length) % cPageSize;
			int toIndex = (to + length) / cPageSize;
			int toOffset = (to + length) % cPageSize;

			while(length > 0)
			{
				// Offsets here count bytes before the end within the current page; from=0, to=100,
				// length=5000 starts with ends at page 1 offsets 904 and 1004, copying 904 bytes,
				// then 100 bytes from page 0 offset 3996 to page 1 offset 0.
				int batch = Math.min(Math.min(fromOffset, toOffset), length);
				// A zero batch happens when an end sits on a page boundary, where the index can be
				// one past the last page, so pages is not read then.
				if(batch > 0)
				{
					fromOffset -= batch;
					toOffset -= batch;
					copyBatch(pages[fromIndex], fromOffset, toIndex, toOffset, batch);
				}
				
				if(fromOffset == 0)
				{
					fromIndex--;
					fromOffset = cPageSize;
				}
				
				if(toOffset == 0)
				{
					toIndex--;
					toOffset = cPageSize;
				}

				length -= batch;
			}
		}
		else if(from > to)
		{
			int fromIndex = from / cPageSize;
			int fromOffset = from % cPageSize;
			int toIndex = to / cPageSize;
			int toOffset = to % cPageSize;
			
			while(length > 0)
			{
				// Forward walk: each batch stops where the source or target page ends.
				int batch = Math.min(Math.min(cPageSize-fromOffset, cPageSize-toOffset), length);
				
				copyBatch(pages[fromIndex], fromOffset, toIndex, toOffset, batch);
				
				fromOffset += batch;
				toOffset += batch;
				if(fromOffset == cPageSize)
				{
					fromIndex++;
					fromOffset = 0;
				}
				if(toOffset == cPageSize)
				{
					toIndex++;
					toOffset = 0;
				}

				length -= batch;
			}
		}
	}

	/**
	 * The source is one page addressed linearly, so a backup longer than 4096 bytes is read
	 * straight through while the target advances page by page.
	 */
	private void copyFrom(int destinationOffset, BytePage source, int sourceOffset, int length) {
		int pageIndex = destinationOffset / cPageSize;
		int pageOffset = destinationOffset % cPageSize;

		while(length > 0)
		{
			int batch = Math.min(cPageSize-pageOffset, length);
			copyBatch(source, sourceOffset, pageIndex, pageOffset, batch);
			length -= batch;
			sourceOffset += batch;
			
			pageIndex++;
			pageOffset = 0;
		}
	}

	private void copyBatch(BytePage source, int sourceOffset, int destinationIndex, int destinationOffset, int batch) {
		// Copying zeros only clears the target and never creates a page for it.
		if(source == null || source.isEmpty(sourceOffset, batch))
		{
			BytePage destination = pages[destinationIndex];
			if(destination != null)
				pages[destinationIndex] = destination.clear(destinationOffset, batch);
		}
		else
		{
			BytePage destination = pages[destinationIndex];
			if(destination == null)
				destination = createPage();
			destination = destination.copyFrom(source, sourceOffset, destinationOffset, batch);
			pages[destinationIndex] = destination;
		}
	}	
	
	public void insert(int start, int offsetsPerInsertion, int numberOfInsertions, int insertionSpacing, Backup genericBackup)
	{
		// TODO: optimize this to swap at page level when possible, instead
		//       of having to do a getPage from our generic move, and doing a setPage on a value other than what was copied from
		BytePage backup = (BytePage)genericBackup;
		// Inserts numberOfInsertions gaps of offsetsPerInsertion bytes before offsets start,
		// start+spacing, and so on; with start 10, 2 bytes, 3 gaps, spacing 5 and size 30, the
		// gaps land at 10-11, 17-18 and 24-25 and old bytes 20-29 end at 26-35.
		int backupEnd = numberOfInsertions * offsetsPerInsertion;
		setSize(size + backupEnd);
		
		// Get set to move back in chunks
		int oldEnd = start + (numberOfInsertions-1) * insertionSpacing;
		int newEnd = oldEnd + backupEnd;
		// The tail after the last insertion point moves out first, opening room for the backward
		// pass.
		move(oldEnd, newEnd, size - backupEnd - oldEnd);
		while(numberOfInsertions-- > 0)
		{
			newEnd -= offsetsPerInsertion;
			if(backup != null)
			{
				backupEnd -= offsetsPerInsertion;
				// The backup is read from its end, so gap k receives backup bytes
				// k*offsetsPerInsertion onward, matching the layout remove writes.
				copyFrom(newEnd, backup, backupEnd, offsetsPerInsertion);
			}
			else
				clear(newEnd, offsetsPerInsertion);
			
			if(numberOfInsertions > 0)
			{
				oldEnd -= insertionSpacing;
				newEnd -= insertionSpacing;
				// Each earlier spacing segment then shifts up by the gaps still to be opened
				// before it.
				move(oldEnd, newEnd, insertionSpacing);
			}
		}
		
	}
	
	/**
	 * Reads this array into a page; the callers ignore the returned page because backups and dense
	 * buffers return themselves.
	 */
	private BytePage copyTo(int sourceOffset, BytePage destination, int destinationOffset, int length)
	{
		int pageIndex = sourceOffset / cPageSize;
		int pageOffset = sourceOffset % cPageSize;
		
		while(length > 0)
		{
			int batch = Math.min(cPageSize-pageOffset, length);
			
			BytePage page = pages[pageIndex];
			if(page == null)
				destination = destination.clear(destinationOffset, batch);
			else
				destination = destination.copyFrom(page, pageOffset, destinationOffset, batch);
			
			length -= batch;
			destinationOffset += batch;
			
			pageIndex++;
			pageOffset = 0;
		}
		return destination;
	}
	
	/**
	 * Reverse of insert: deletes numberOfDeletions chunks separated by deletionSpacing kept bytes,
	 * closing each gap as it goes; undoing the insert example, chunks at 10, 17 and 24 are saved
	 * into backup bytes 0-5.
	 */
	public Backup remove(int start, int offsetsPerDeletion, int numberOfDeletions, int deletionSpacing, boolean save)
	{
		// TODO: optimize this to swap at page level when possible, instead
		//       of having to do a getPage from our generic move, and doing a setPage on a value other than what was copied from
		ByteBackupImpl backup = null;
		if(save)
			backup = new ByteBackupImpl(offsetsPerDeletion * numberOfDeletions);
		int newSize = size - numberOfDeletions * offsetsPerDeletion;
		
		int backupStart = 0;
		int oldStart = start;
		int newStart = start;
		
		while(numberOfDeletions-- > 0)
		{
			if(backup != null)
			{
				copyTo(oldStart, backup, backupStart, offsetsPerDeletion);
				backupStart += offsetsPerDeletion;
			}
			
			oldStart += offsetsPerDeletion;
			
			if(numberOfDeletions > 0)
			{
				move(oldStart, newStart, deletionSpacing);
				newStart += deletionSpacing;
				oldStart += deletionSpacing;
			}
		}
		// The tail moves while size is still the old one, so move's bounds check holds, and
		// setSize then trims and clears the end.
		move(oldStart, newStart, size - oldStart);
		setSize(newSize);
		return backup;
	}
	
	/**
	 * Moves each batch by delta, shifting the neighbouring delta bytes the other way: start 100,
	 * size 10, delta 5 buffers 100-109, moves 110-114 to 100-104, then writes the buffer at
	 * 105-114.
	 */
	public void move(int firstBatchStart, int batchSize, int batchCount, int batchSpacing, int delta)
	{
		// TODO: optimize this to swap at page level when possible, instead
		//       of having to do a getPage from our generic move, and doing a setPage on a value other than what was copied from
		BytePageNeverCompressed batchBackup = new BytePageNeverCompressed(batchSize);
		for(int batch=0; batch<batchCount; batch++)
		{
			int batchStart = firstBatchStart + batch * batchSpacing;
			copyTo(batchStart, batchBackup, 0, batchSize);
			int orig, dest;
			if(delta > 0)
			{
				orig = batchStart + batchSize;
				dest = orig - batchSize;
			}
			else
			{
				orig = batchStart + delta;
				dest = orig + batchSize;
			}
			move(orig, dest, Math.abs(delta));
			copyFrom(batchStart + delta, batchBackup, 0, batchSize);
		}
	}

	public void clear(int offset, int count)
	{
		if(count == 0)
			return;
		
		int pageIndex = offset / cPageSize;
		int pageOffset = offset % cPageSize;
	
		// Zero to the end of the page
		if(pageOffset > 0)
		{
			int batch = Math.min(cPageSize-pageOffset, count);
			BytePage page = pages[pageIndex];
			if(page != null)
				pages[pageIndex] = page.clear(pageOffset, batch);
			
			pageIndex++;
			pageOffset = 0;
			count -= batch;
		}
		
		// Null out full pages
		while(count >= cPageSize)
		{
			pages[pageIndex] = null;
			pageIndex++;
			count -= cPageSize;
		}
		
		// Clear partial last pages
		if(count > 0)
		{
			BytePage page = pages[pageIndex];
			if(page != null)
			{
				// Check for partial last pages to null out, to improve sparse scans
				if(page.isEmpty(count, cPageSize-count))
					pages[pageIndex] = null;
				else
					pages[pageIndex] = page.clear(0, count);
			}
		}
	}

	public void add(int count) {
		// Appends count zero bytes: the tail move has length zero and the null backup makes insert
		// clear the new range.
		insert(size, count, 1, 0, null);
	}
	
	public void andor(int offset, byte and, byte or)
	{
		int pageIndex = offset / cPageSize;
		BytePage page = pages[pageIndex];
		if(page != null)
		{
			int pageOffset = offset % PaginatedCompressedByteArray.cPageSize;
			// New byte is (old & and) | or: old 6, and 3, or 8 gives 2 | 8 = 10.
			BytePage newPage = page.set(pageOffset, (byte)(page.get(pageOffset) & and | or));
			if(page != newPage)
				pages[pageIndex] = newPage;
			return;
		}
		
		// An absent page reads as zero, giving just or, so a page is made only when or is nonzero.
		if(or != 0)
			pages[pageIndex] = createPage().set(offset % cPageSize, or);
	}
	
	public double getCompression()
	{
		double total = 0;
		for(BytePage page : pages)
		{
			if(page != null)
				total += page.getCompression();
			else
				total += 1;
		}
		total /= pages.length;
		return total;
	}
	
	public double getCollisionFactor()
	{
		double total = 0;
		for(BytePage page : pages)
		{
			if(page != null)
				total += page.getCollisionFactor();
		}
		// Missing pages add nothing yet still count in the divisor.
		return total / pages.length;
	}
	
	public byte[] toArray()
	{
		byte[] array = new byte[size];
		for(int ct=0; ct<size; ct++)
			array[ct] = get(ct);
		return array;
	}
}
