/*
 * Stores a growable logical array of doubles as pages of cPageSize entries. A page is null when it
 * is all zero; otherwise it takes one of three forms: an open-addressed hash of nonzero offsets, a
 * full array that counts its nonzeros and turns back into a hash when sparse, or a full array that
 * never converts, as the compress flag chooses. Every page mutator returns the page to use
 * afterwards, so callers must store the result back into pages. Public insert, remove, batch move
 * and clear are built from a private range move and page-wise copies. remove can return a Backup
 * that a matching insert replays.
 */
package com.sytalin.engine.internal.matrix;

import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.iapi.array.XSparseDoubleArray;

import java.util.Arrays;

public class PaginatedCompressedDoubleArray
  implements SubxPublicCloneable
{
  /**
   * An offset maps to page offset / cPageSize and slot offset % cPageSize; for example, offset
   * 5000 is slot 904 of page 1.
   */
  private static final int cPageSize = 4096;
  /**
   * The literals 10 and 32768 in the form-switch tests equal cKeySize + cElementSize and cPageSize
   * * cElementSize, so those tests compare a hash table of key-value slots with a full page of
   * doubles in the same units.
   */
  private static final short cKeySize = 2;
  private static final short cElementSize = 8;
  /**
   * Fixed at construction: true makes new pages start hashed and change form with density, false
   * makes every new page a plain array.
   */
  final boolean compress;
  
  /**
   * Base for both plain-array forms; super.clone succeeds because the concrete subclasses
   * implement DoublePage, which extends Cloneable.
   */
  private static abstract class AbstractDoublePageUncompressed
  {
    double[] data = new double[cPageSize];
    
    AbstractDoublePageUncompressed() {}
    
    AbstractDoublePageUncompressed(int size)
    {
      this.data = new double[size];
    }
    
    public AbstractDoublePageUncompressed clone()
    {
      try
      {
        AbstractDoublePageUncompressed clone = (AbstractDoublePageUncompressed)super.clone();
        clone.data = this.data.clone();
        return clone;
      }
      catch (CloneNotSupportedException e)
      {
        throw new RuntimeException(e);
      }
    }
    
    public double get(int offset)
    {
      return this.data[offset];
    }
    
    public boolean isEmpty(int offset, int count)
    {
      for (int ct = offset; ct < offset + count; ct++) {
        if (this.data[ct] != 0.0D) {
          return false;
        }
      }
      return true;
    }
    
    /**
     * Plain-array pages report 0 for both measures, so the array-wide averages count them as
     * uncompressed.
     */
    public double getCompression()
    {
      return 0.0D;
    }
    
    public double getCollisionFactor()
    {
      return 0.0D;
    }
    
    public void unsafeSet(int offset, double value)
    {
      this.data[offset] = value;
    }
  }
  
  /**
   * Opaque handle returned by remove and accepted by insert, which casts it back to DoublePage, so
   * only handles from remove fit.
   */
  public static abstract interface Backup {}
  
  /**
   * Holds removed values in one sparse array of any length, so a single backup can span many pages
   * of deletions. It is used only as a copy source or target and is not placed into pages, so the
   * array's clone never reaches this clone.
   */
  private static class DoubleBackupImpl
    implements PaginatedCompressedDoubleArray.DoublePage, PaginatedCompressedDoubleArray.Backup
  {
    XSparseDoubleArray backing;
    
    public DoubleBackupImpl(int size)
    {
      this.backing = XSparseDoubleArray.cFactory.create(size);
    }
    
    public DoubleBackupImpl clone()
    {
      throw new UnsupportedOperationException("Clone not supported on backup");
    }
    
    public double get(int offset)
    {
      return this.backing.get(offset);
    }
    
    public void unsafeSet(int offset, double value)
    {
      this.backing.set(offset, value);
    }
    
    public PaginatedCompressedDoubleArray.DoublePage set(int offset, double value)
    {
      unsafeSet(offset, value);
      return this;
    }
    
    public PaginatedCompressedDoubleArray.DoublePage clear(int offset, int count)
    {
      this.backing.fill(offset, count, 0.0D);
      return this;
    }
    
    public PaginatedCompressedDoubleArray.DoublePage copyFrom(PaginatedCompressedDoubleArray.DoublePage from, int fromOffset, int toOffset, int count)
    {
      for (int ct = 0; ct < count; ct++) {
        this.backing.set(toOffset + ct, from.get(fromOffset + ct));
      }
      return this;
    }
    
    public boolean isEmpty(int offset, int count)
    {
      return this.backing.isFilled(offset, count, 0.0D);
    }
    
    public double getCompression()
    {
      return this.backing.getCompression();
    }
    
    public double getCollisionFactor()
    {
      return this.backing.getCollisionFactor();
    }
  }
  
  /**
   * Mutators return the page holding the result: either the receiver, or a new page of another
   * capacity or form after a rehash or conversion, after which the old page must be dropped.
   * unsafeSet writes without updating counts or changing form.
   */
  private static abstract interface DoublePage
    extends Cloneable
  {
    public abstract double get(int offset);
    
    public abstract DoublePage set(int offset, double value);
    
    public abstract void unsafeSet(int offset, double value);
    
    public abstract DoublePage clear(int offset, int count);
    
    public abstract DoublePage copyFrom(DoublePage from, int fromOffset, int toOffset, int count);
    
    public abstract boolean isEmpty(int offset, int count);
    
    public abstract double getCompression();
    
    public abstract double getCollisionFactor();
    
    public abstract DoublePage clone();
  }
  
  /**
   * Maps in-page offsets, stored as shorts, to nonzero values. Capacity is always a power of two
   * of at least 16, so address can mask instead of taking a remainder.
   */
  private static class DoublePageCompressed
    implements PaginatedCompressedDoubleArray.DoublePage
  {
    double[] values;
    short[] keys;
    /**
     * Occupied slots; _set and remove keep it current, rehash and conversion copy it, and it
     * cannot exceed cPageSize, so a short holds it.
     */
    short nonzeros = 0;
    private static final int cFactor = 2531;
    
    public DoublePageCompressed()
    {
      this(16);
    }
    
    private DoublePageCompressed(int capacity)
    {
      this.keys = new short[capacity];
      // -1 marks an empty slot because 0 is a valid key.
      Arrays.fill(this.keys, 0, this.keys.length, (short)-1);
      this.values = new double[capacity];
    }
    
    public DoublePageCompressed clone()
    {
      try
      {
        DoublePageCompressed clone = (DoublePageCompressed)super.clone();
        clone.values = this.values.clone();
        clone.keys = this.keys.clone();
        return clone;
      }
      catch (CloneNotSupportedException e)
      {
        throw new RuntimeException(e);
      }
    }
    
    public double getCompression()
    {
      // Fraction of the page's offsets that are zero; for example, 1024 nonzeros give 0.75.
      return (cPageSize - this.nonzeros) / (double) cPageSize;
    }
    
    /**
     * Fraction of all slots, empty ones included, whose occupant sits away from its home address
     * because probing displaced it.
     */
    public double getCollisionFactor()
    {
      int collisions = 0;
      for (int ct = 0; ct < this.keys.length; ct++)
      {
        int address = address(this.keys[ct]);
        if ((this.keys[ct] != -1) && (address != ct)) {
          collisions++;
        }
      }
      return (double)collisions / this.keys.length;
    }
    
    /**
     * findSlot stops at the key or at an empty slot, so an empty result means the offset holds no
     * entry and reads as 0.
     */
    public double get(int offset)
    {
      int slot = findSlot(offset);
      if (this.keys[slot] == -1) {
        return 0.0D;
      }
      return this.values[slot];
    }
    
    public boolean isEmpty(int offset, int count)
    {
      for (int ct = offset; ct < offset + count; ct++) {
        if (get(ct) != 0.0D) {
          return false;
        }
      }
      return true;
    }
    
    private int address(int key)
    {
      // Because * and - bind tighter than &, this is (key * cFactor) & (length - 1); for example,
      // key 3 in 16 slots gives 7593 & 15 = 9.
      return key * cFactor & this.keys.length - 1;
    }
    
    // Linear probing: returns the slot holding the key, or the first free slot
    private int findSlot(int key)
    {
      // The loop ends only because the table always keeps an empty slot, which rehashUp ensures by
      // growing once occupancy passes three quarters.
      int length = this.keys.length;
      int offset = address(key);
      
      int key2;
      while (((key2 = this.keys[offset]) != -1) && (key2 != key))
      {
        offset++;
        if (offset == length) {
          offset = 0;
        }
      }
      return offset;
    }
    
    // Removes the key and shifts following entries of the probe chain back into the gap
    private boolean remove(int offset)
    {
      int slot = findSlot(offset);
      if (this.keys[slot] != -1)
      {
        int keysLength = this.keys.length;
        int last = slot;
        slot++;
        if (slot == keysLength) {
          slot = 0;
        }
        short key;
        while ((key = this.keys[slot]) != -1)
        {
          int idx = address(key);
          // The entry moves back into the gap unless its home lies cyclically in (last, slot],
          // where probing from home would no longer reach it. The first two terms cover the
          // unwrapped case (last <= slot) and the last two the wrapped one. Example: A (home 5) at
          // slot 5, B (home 5) at 6 and C (home 7) at 7; removing A moves B to 5, while C stays.
          if (((idx > slot) || (idx <= last)) && ((idx <= last) || (last <= slot)) && ((last <= slot) || (slot < idx)))
          {
            this.keys[last] = key;
            this.values[last] = this.values[slot];
            last = slot;
          }
          slot++;
          if (slot == keysLength) {
            slot = 0;
          }
        }
        // The final gap becomes an empty slot, its value zeroed, ending the probe chain there.
        this.keys[last] = -1;
        this.values[last] = 0.0D;
        this.nonzeros = ((short)(this.nonzeros - 1));
        return true;
      }
      return false;
    }
    
    /**
     * Neither counts nor grows, so the caller must guarantee a free slot and set nonzeros itself,
     * as rehash and compress do afterwards.
     */
    public void unsafeSet(int offset, double value)
    {
      int slot = findSlot(offset);
      this.keys[slot] = ((short)offset);
      this.values[slot] = value;
    }
    
    private PaginatedCompressedDoubleArray.DoublePage _set(int offset, double value)
    {
      int slot = findSlot(offset);
      // A new key raises the count first so rehashUp judges the load including it. If the table
      // was replaced, the entry goes into the replacement, because it was not in this table when
      // the table was copied.
      if (this.keys[slot] == -1)
      {
        this.nonzeros = ((short)(this.nonzeros + 1));
        
        PaginatedCompressedDoubleArray.DoublePage rehash = rehashUp();
        if (rehash != this)
        {
          rehash.unsafeSet(offset, value);
          return rehash;
        }
      }
      this.keys[slot] = ((short)offset);
      this.values[slot] = value;
      return this;
    }
    
    public PaginatedCompressedDoubleArray.DoublePage set(int offset, double value)
    {
      // Zero is never stored: it removes the key, and a successful removal may shrink the table.
      if (value == 0.0D)
      {
        if (remove(offset)) {
          return rehashDown();
        }
        return this;
      }
      return _set(offset, value);
    }
    
    /**
     * The capacity must be a power of two above nonzeros so every reinserted key finds a free
     * slot.
     */
    private PaginatedCompressedDoubleArray.DoublePage rehash(int capacity)
    {
      DoublePageCompressed rehash = new DoublePageCompressed(capacity);
      for (int ct = 0; ct < this.keys.length; ct++)
      {
        int key = this.keys[ct];
        if (key != -1) {
          rehash.unsafeSet(key, this.values[ct]);
        }
      }
      rehash.nonzeros = this.nonzeros;
      return rehash;
    }
    
    // Grows the table past 75% load, switching to a plain array once the hashed form stops saving space
    private PaginatedCompressedDoubleArray.DoublePage rehashUp()
    {
      // Example: a table of 16 slots grows to 32 when a 13th key arrives, since 13 > 12.
      if (this.nonzeros > this.keys.length / 4 * 3)
      {
        int doubleLength = 2 * this.keys.length;
        // The first doubling that would reach 4096 slots (from 2048 slots past 1536 nonzeros)
        // fails this test, so the page becomes a full array instead.
        if (doubleLength * 10 >= 32768) {
          return new PaginatedCompressedDoubleArray.DoublePageUncompressed(this);
        }
        return rehash(doubleLength);
      }
      return this;
    }
    
    private PaginatedCompressedDoubleArray.DoublePage rehashDown()
    {
      int target = 16;
      // Picks the smallest power of two, at least 16, that keeps the load near 5/8; for example,
      // 20 nonzeros need 33 slots, giving 64. This path only shrinks the table, never grows it.
      int capacity = this.nonzeros * 8 / 5 + 1;
      while (target < capacity) {
        target *= 2;
      }
      if (target < this.keys.length) {
        return rehash(target);
      }
      return this;
    }
    
    private boolean _clear(int offset, int count)
    {
      boolean changed = false;
      int end = offset + count;
      // After the first successful removal, the inner loop removes the rest of the range and also
      // ends the outer one, so rehashDown runs once.
      for (int ct = offset; ct < end; ct++) {
        if (remove(ct))
        {
          changed = true;
          for (ct++; ct < end; ct++) {
            remove(ct);
          }
        }
      }
      return changed;
    }
    
    public PaginatedCompressedDoubleArray.DoublePage clear(int offset, int count)
    {
      if (_clear(offset, count)) {
        return rehashDown();
      }
      return this;
    }
    
    public PaginatedCompressedDoubleArray.DoublePage copyFrom(PaginatedCompressedDoubleArray.DoublePage from, int fromOffset, int toOffset, int count)
    {
      PaginatedCompressedDoubleArray.DoublePage self = this;
      // A plain-array source is read directly from its data. self is reassigned because each set
      // may return a resized or converted page.
      if ((from instanceof PaginatedCompressedDoubleArray.AbstractDoublePageUncompressed))
      {
        PaginatedCompressedDoubleArray.AbstractDoublePageUncompressed castFrom = (PaginatedCompressedDoubleArray.AbstractDoublePageUncompressed)from;
        for (int ct = 0; ct < count; ct++) {
          self = self.set(toOffset + ct, castFrom.data[(fromOffset + ct)]);
        }
        return self;
      }
      // When the destination lies above the source, copying from the high end keeps an overlapping
      // source in the same page from being overwritten before it is read.
      if (toOffset > fromOffset) {
        for (int ct = count - 1; ct >= 0; ct--) {
          self = self.set(toOffset + ct, from.get(fromOffset + ct));
        }
      } else {
        for (int ct = 0; ct < count; ct++) {
          self = self.set(toOffset + ct, from.get(fromOffset + ct));
        }
      }
      return self;
    }
  }
  
  /**
   * Used when compress is false and as the batch-move scratch page; set, clear and copyFrom always
   * return this.
   */
  private static class DoublePageNeverCompressed
    extends PaginatedCompressedDoubleArray.AbstractDoublePageUncompressed
    implements PaginatedCompressedDoubleArray.DoublePage
  {
    DoublePageNeverCompressed() {}
    
    DoublePageNeverCompressed(int size)
    {
      super(size);
    }
    
    public DoublePageNeverCompressed clone()
    {
      return (DoublePageNeverCompressed)super.clone();
    }
    
    public PaginatedCompressedDoubleArray.DoublePage set(int offset, double value)
    {
      unsafeSet(offset, value);
      return this;
    }
    
    public PaginatedCompressedDoubleArray.DoublePage clear(int offset, int count)
    {
      for (int ct = offset; ct < offset + count; ct++) {
        this.data[ct] = 0.0D;
      }
      return this;
    }
    
    public PaginatedCompressedDoubleArray.DoublePage copyFrom(PaginatedCompressedDoubleArray.DoublePage from, int fromOffset, int toOffset, int count)
    {
      if (!(from instanceof PaginatedCompressedDoubleArray.AbstractDoublePageUncompressed))
      {
        for (int ct = 0; ct < count; ct++) {
          this.data[(toOffset + ct)] = from.get(fromOffset + ct);
        }
        return this;
      }
      // System.arraycopy behaves as if copying through a temporary array, so overlapping ranges in
      // one page come out right in either direction.
      System.arraycopy(((PaginatedCompressedDoubleArray.AbstractDoublePageUncompressed)from).data, fromOffset, this.data, toOffset, count);
      return this;
    }
  }
  
  /**
   * Entered from a crowded hashed page; it keeps nonzeros current on every write, so compress can
   * decide without scanning.
   */
  private static class DoublePageUncompressed
    extends PaginatedCompressedDoubleArray.AbstractDoublePageUncompressed
    implements PaginatedCompressedDoubleArray.DoublePage
  {
    short nonzeros;
    
    public DoublePageUncompressed(PaginatedCompressedDoubleArray.DoublePageCompressed compressed)
    {
      this.nonzeros = compressed.nonzeros;
      for (int ct = 0; ct < compressed.keys.length; ct++)
      {
        int key = compressed.keys[ct];
        if (key != -1) {
          this.data[key] = compressed.values[ct];
        }
      }
    }
    
    public DoublePageUncompressed clone()
    {
      return (DoublePageUncompressed)super.clone();
    }
    
    // Switches back to the hashed form when few enough nonzeros remain
    private PaginatedCompressedDoubleArray.DoublePage compress()
    {
      // The test passes only up to 2048 slots, which allows at most 1279 nonzeros, while growth
      // converts at 1537. Pages with counts in between keep their current form rather than
      // flipping on every write.
      int compressedCount = PaginatedCompressedDoubleArray.nextPowerOf2(this.nonzeros * 8 / 5 + 1);
      if (compressedCount * 10 < 32768)
      {
        PaginatedCompressedDoubleArray.DoublePageCompressed compressed = new PaginatedCompressedDoubleArray.DoublePageCompressed(compressedCount);
        for (int ct = 0; ct < cPageSize; ct++)
        {
          double datum = this.data[ct];
          if (datum != 0.0D) {
            compressed.unsafeSet(ct, datum);
          }
        }
        compressed.nonzeros = this.nonzeros;
        return compressed;
      }
      return this;
    }
    
    public PaginatedCompressedDoubleArray.DoublePage set(int offset, double value)
    {
      // The net change is +1 for zero to nonzero, -1 for nonzero to zero, and 0 otherwise.
      if (this.data[offset] == 0.0D) {
        this.nonzeros = ((short)(this.nonzeros + 1));
      }
      unsafeSet(offset, value);
      if (value == 0.0D) {
        this.nonzeros = ((short)(this.nonzeros - 1));
      }
      return compress();
    }
    
    private void _clear(int offset, int count)
    {
      for (int ct = offset; ct < offset + count; ct++) {
        if (this.data[ct] != 0.0D)
        {
          this.nonzeros = ((short)(this.nonzeros - 1));
          this.data[ct] = 0.0D;
        }
      }
    }
    
    public PaginatedCompressedDoubleArray.DoublePage clear(int offset, int count)
    {
      _clear(offset, count);
      return compress();
    }
    
    public PaginatedCompressedDoubleArray.DoublePage copyFrom(PaginatedCompressedDoubleArray.DoublePage from, int fromOffset, int toOffset, int count)
    {
      if ((from instanceof PaginatedCompressedDoubleArray.AbstractDoublePageUncompressed))
      {
        PaginatedCompressedDoubleArray.AbstractDoublePageUncompressed castFrom = (PaginatedCompressedDoubleArray.AbstractDoublePageUncompressed)from;
        // The count is adjusted from the old values before arraycopy overwrites them, by the same
        // per-position rule as set.
        for (int ct = 0; ct < count; ct++)
        {
          if (this.data[(toOffset + ct)] == 0.0D) {
            this.nonzeros = ((short)(this.nonzeros + 1));
          }
          if (castFrom.data[(fromOffset + ct)] == 0.0D) {
            this.nonzeros = ((short)(this.nonzeros - 1));
          }
        }
        System.arraycopy(castFrom.data, fromOffset, this.data, toOffset, count);
      }
      else
      {
        double datum;
        if (toOffset > fromOffset) {
          for (int ct = count - 1; ct >= 0; ct--)
          {
            int offset = toOffset + ct;
            if (this.data[offset] == 0.0D) {
              this.nonzeros = ((short)(this.nonzeros + 1));
            }
            datum = from.get(fromOffset + ct);
            this.data[(toOffset + ct)] = datum;
            if (datum == 0.0D) {
              this.nonzeros = ((short)(this.nonzeros - 1));
            }
          }
        } else {
          for (int ct = 0; ct < count; ct++)
          {
            int offset = toOffset + ct;
            if (this.data[offset] == 0.0D) {
              this.nonzeros = ((short)(this.nonzeros + 1));
            }
            datum = from.get(fromOffset + ct);
            this.data[(toOffset + ct)] = datum;
            if (datum == 0.0D) {
              this.nonzeros = ((short)(this.nonzeros - 1));
            }
          }
        }
      }
      return compress();
    }
  }
  
  /**
   * One entry per cPageSize offsets; null reads as all zeros.
   */
  DoublePage[] pages = new DoublePage[0];
  int size = 0;
  
  public PaginatedCompressedDoubleArray()
  {
    this(true);
  }
  
  public PaginatedCompressedDoubleArray(boolean compress)
  {
    this.compress = compress;
  }
  
  public PaginatedCompressedDoubleArray clone()
  {
    try
    {
      PaginatedCompressedDoubleArray clone = (PaginatedCompressedDoubleArray)super.clone();
      clone.pages = new DoublePage[this.pages.length];
      for (int ct = 0; ct < this.pages.length; ct++) {
        clone.pages[ct] = (this.pages[ct] != null ? this.pages[ct].clone() : null);
      }
      return clone;
    }
    catch (CloneNotSupportedException e)
    {
      throw new RuntimeException(e);
    }
  }
  
  private static int nextPowerOf2(int value)
  {
    int target = 16;
    while (target < value) {
      target *= 2;
    }
    return target;
  }
  
  /**
   * size is not checked here; an offset past the last page fails on the array access.
   */
  public double get(int offset)
  {
    DoublePage page = this.pages[(offset / cPageSize)];
    if (page == null) {
      return 0.0D;
    }
    return page.get(offset % cPageSize);
  }
  
  private DoublePage createPage()
  {
    if (this.compress) {
      return new DoublePageCompressed();
    }
    return new DoublePageNeverCompressed();
  }
  
  /**
   * Writing zero into an absent page leaves it absent, so zeros never allocate. The returned page
   * replaces the old one when its form or capacity changed.
   */
  public void set(int offset, double value)
  {
    int pageIndex = offset / cPageSize;
    DoublePage page = this.pages[pageIndex];
    if (page != null)
    {
      DoublePage newPage = page.set(offset % cPageSize, value);
      if (page != newPage) {
        this.pages[pageIndex] = newPage;
      }
    }
    else if (value != 0.0D)
    {
      DoublePage newPage = createPage();
      newPage = newPage.set(offset % cPageSize, value);
      this.pages[pageIndex] = newPage;
    }
  }
  
  private void setSize(int size)
  {
    // The page count is size rounded up, so 5000 gives 2; Arrays.copyOf pads with null or drops
    // trailing pages.
    this.pages = Arrays.copyOf(this.pages, size / cPageSize + (size % cPageSize > 0 ? 1 : 0));
    
    this.size = size;
    
    if (this.pages.length == 0) {
      return;
    }
    // Clear whatever lies past the new end in the last page
    DoublePage page = this.pages[(this.pages.length - 1)];
    if (page != null)
    {
      // For size 5000, endOffset is 903 and slots 904 to 4095 are cleared; an exactly full page
      // clears 0. Without this, values left by a shrink would reappear after a later grow.
      int endOffset = (size - 1) % cPageSize;
      this.pages[(this.pages.length - 1)] = page.clear(endOffset + 1, cPageSize - endOffset - 1);
    }
  }
  
  /**
   * Both ranges are checked against size; the copy direction lets overlapping source elements be
   * read before they are overwritten.
   */
  private void move(int from, int to, int length)
  {
    if ((from < 0) || (to < 0) || (from + length > this.size) || (to + length > this.size)) {
      throw new IndexOutOfBoundsException("Out of bounds.");
    }
    if (to > from)
    {
      // Overlapping move towards higher offsets: copy backwards from the end
      int fromIndex = (from + length) / cPageSize;
      // Offsets are exclusive ends, and batch is what fits before either end reaches the start of
      // its page. Example: from 100, to 5000 and length 200 give ends at page 0 offset 300 and
      // page 1 offset 1104, so one batch of 200. An end on a page boundary yields batch 0, so
      // pages[fromIndex] is not read when that index equals pages.length.
      int fromOffset = (from + length) % cPageSize;
      int toIndex = (to + length) / cPageSize;
      int toOffset = (to + length) % cPageSize;
      while (length > 0)
      {
        int batch = Math.min(Math.min(fromOffset, toOffset), length);
        if (batch > 0)
        {
          fromOffset -= batch;
          toOffset -= batch;
          copyBatch(this.pages[fromIndex], fromOffset, toIndex, toOffset, batch);
        }
        length -= batch;
        if (fromOffset == 0)
        {
          fromIndex--;
          fromOffset = cPageSize;
        }
        if (toOffset == 0)
        {
          toIndex--;
          toOffset = cPageSize;
        }
      }
    }
    else if (from > to)
    {
      int fromIndex = from / cPageSize;
      int fromOffset = from % cPageSize;
      int toIndex = to / cPageSize;
      int toOffset = to % cPageSize;
      while (length > 0)
      {
        int batch = Math.min(Math.min(cPageSize - fromOffset, cPageSize - toOffset), length);
        copyBatch(this.pages[fromIndex], fromOffset, toIndex, toOffset, batch);
        fromOffset += batch;
        toOffset += batch;
        if (fromOffset == cPageSize)
        {
          fromIndex++;
          fromOffset = 0;
        }
        if (toOffset == cPageSize)
        {
          toIndex++;
          toOffset = 0;
        }
        length -= batch;
      }
    }
  }
  
  /**
   * The source is a standalone page (a backup or scratch page) whose offsets run freely past
   * cPageSize; the destination advances one array page at a time.
   */
  private void copyFrom(int destinationOffset, DoublePage source, int sourceOffset, int length)
  {
    int pageIndex = destinationOffset / cPageSize;
    int pageOffset = destinationOffset % cPageSize;
    while (length > 0)
    {
      int batch = Math.min(cPageSize - pageOffset, length);
      copyBatch(source, sourceOffset, pageIndex, pageOffset, batch);
      length -= batch;
      sourceOffset += batch;
      pageIndex++;
      pageOffset = 0;
    }
  }
  
  private void copyBatch(DoublePage source, int sourceOffset, int destinationIndex, int destinationOffset, int batch)
  {
    // A zero source range only clears the destination and leaves an absent page absent, so copying
    // zeros never allocates.
    if ((source == null) || (source.isEmpty(sourceOffset, batch)))
    {
      DoublePage destination = this.pages[destinationIndex];
      if (destination != null) {
        this.pages[destinationIndex] = destination.clear(destinationOffset, batch);
      }
    }
    else
    {
      DoublePage destination = this.pages[destinationIndex];
      if (destination == null) {
        destination = createPage();
      }
      destination = destination.copyFrom(source, sourceOffset, destinationOffset, batch);
      this.pages[destinationIndex] = destination;
    }
  }
  
  /**
   * Opens numberOfInsertions gaps of offsetsPerInsertion elements, the first at start and each
   * later one insertionSpacing old elements further on. The gaps are filled from backup, taken
   * from its end, or with zeros. Example: start 10, gaps of 2, 3 gaps, spacing 5, size 30. This
   * moves 20..29 to 26..35 and fills 24..25; then moves 15..19 to 19..23 and fills 17..18; then
   * moves 10..14 to 12..16 and fills 10..11.
   */
  public void insert(int start, int offsetsPerInsertion, int numberOfInsertions, int insertionSpacing, Backup genericBackup)
  {
    DoublePage backup = (DoublePage)genericBackup;
    
    int backupEnd = numberOfInsertions * offsetsPerInsertion;
    // Size must grow before moving, because the range move checks against size.
    setSize(this.size + backupEnd);
    
    int oldEnd = start + (numberOfInsertions - 1) * insertionSpacing;
    int newEnd = oldEnd + backupEnd;
    move(oldEnd, newEnd, this.size - backupEnd - oldEnd);
    while (numberOfInsertions-- > 0)
    {
      newEnd -= offsetsPerInsertion;
      if (backup != null)
      {
        backupEnd -= offsetsPerInsertion;
        // Gap i receives backup entries from i * offsetsPerInsertion, the layout remove writes, so
        // insert with remove's arguments restores the removed values.
        copyFrom(newEnd, backup, backupEnd, offsetsPerInsertion);
      }
      else
      {
        clear(newEnd, offsetsPerInsertion);
      }
      if (numberOfInsertions > 0)
      {
        oldEnd -= insertionSpacing;
        newEnd -= insertionSpacing;
        move(oldEnd, newEnd, insertionSpacing);
      }
    }
  }
  
  /**
   * Absent pages become cleared ranges in the destination. The callers here pass DoubleBackupImpl
   * and DoublePageNeverCompressed, which always return themselves, so they can ignore the result.
   */
  private DoublePage copyTo(int sourceOffset, DoublePage destination, int destinationOffset, int length)
  {
    int pageIndex = sourceOffset / cPageSize;
    int pageOffset = sourceOffset % cPageSize;
    while (length > 0)
    {
      int batch = Math.min(cPageSize - pageOffset, length);
      DoublePage page = this.pages[pageIndex];
      if (page == null) {
        destination = destination.clear(destinationOffset, batch);
      } else {
        destination = destination.copyFrom(page, pageOffset, destinationOffset, batch);
      }
      length -= batch;
      destinationOffset += batch;
      
      pageIndex++;
      pageOffset = 0;
    }
    return destination;
  }
  
  /**
   * Deletes numberOfDeletions blocks of offsetsPerDeletion elements, each next block after
   * deletionSpacing kept elements, saving them in order when save is true. Kept segments move down
   * over the gaps, then the tail, and setSize trims the end. Example: start 10, blocks of 2, 3
   * blocks, spacing 3, size 30 removes 10, 11, 15, 16, 20 and 21, leaving size 24.
   */
  public Backup remove(int start, int offsetsPerDeletion, int numberOfDeletions, int deletionSpacing, boolean save)
  {
    DoubleBackupImpl backup = null;
    if (save) {
      backup = new DoubleBackupImpl(offsetsPerDeletion * numberOfDeletions);
    }
    int newSize = this.size - numberOfDeletions * offsetsPerDeletion;
    
    int backupStart = 0;
    int oldStart = start;
    int newStart = start;
    while (numberOfDeletions-- > 0)
    {
      if (backup != null)
      {
        copyTo(oldStart, backup, backupStart, offsetsPerDeletion);
        backupStart += offsetsPerDeletion;
      }
      oldStart += offsetsPerDeletion;
      if (numberOfDeletions > 0)
      {
        move(oldStart, newStart, deletionSpacing);
        newStart += deletionSpacing;
        oldStart += deletionSpacing;
      }
    }
    move(oldStart, newStart, this.size - oldStart);
    setSize(newSize);
    return backup;
  }
  
  /**
   * Shifts each batch by delta, moving the |delta| elements it passes over into the vacated space.
   * Example: batch 10..12 with delta 4 moves 13..16 to 10..13 and writes the batch to 14..16; with
   * delta -4 it moves 6..9 to 9..12 and writes the batch to 6..8.
   */
  public void move(int firstBatchStart, int batchSize, int batchCount, int batchSpacing, int delta)
  {
    // One scratch page serves every batch; copyTo rewrites all batchSize entries each time, so
    // earlier contents do not carry over.
    DoublePageNeverCompressed batchBackup = new DoublePageNeverCompressed(batchSize);
    for (int batch = 0; batch < batchCount; batch++)
    {
      int dest;
      int batchStart = firstBatchStart + batch * batchSpacing;
      copyTo(batchStart, batchBackup, 0, batchSize);
      int orig;
      if (delta > 0)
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
  
  /**
   * A partial first page is cleared in place and whole pages are dropped. A partial last page is
   * dropped when nothing nonzero remains after the range; otherwise only its head is cleared.
   */
  public void clear(int offset, int count)
  {
    if (count == 0) {
      return;
    }
    int pageIndex = offset / cPageSize;
    int pageOffset = offset % cPageSize;
    if (pageOffset > 0)
    {
      int batch = Math.min(cPageSize - pageOffset, count);
      DoublePage page = this.pages[pageIndex];
      if (page != null) {
        this.pages[pageIndex] = page.clear(pageOffset, batch);
      }
      pageIndex++;
      pageOffset = 0;
      count -= batch;
    }
    for (; count >= cPageSize; count -= cPageSize)
    {
      this.pages[pageIndex] = null;
      pageIndex++;
    }
    if (count > 0)
    {
      DoublePage page = this.pages[pageIndex];
      if (page != null) {
        if (page.isEmpty(count, cPageSize - count)) {
          this.pages[pageIndex] = null;
        } else {
          this.pages[pageIndex] = page.clear(0, count);
        }
      }
    }
  }
  
  /**
   * Appends count zeros as a single insertion at the end; the tail move has length 0 and the gap
   * is cleared.
   */
  public void add(int count)
  {
    insert(this.size, count, 1, 0, null);
  }
  
  /**
   * An absent page counts as 1 and a plain-array page as 0.
   */
  public double getCompression()
  {
    double total = 0.0D;
    DoublePage[] pages;
    int length = (pages = this.pages).length;
    for (int i = 0; i < length; i++)
    {
      DoublePage page = pages[i];
      if (page != null) {
        total += page.getCompression();
      } else {
        total += 1.0D;
      }
    }
    total /= this.pages.length;
    
    return total;
  }
  
  /**
   * Absent pages add 0 but still count in the divisor.
   */
  public double getCollisionFactor()
  {
    double total = 0.0D;
    DoublePage[] pages;
    int length = (pages = this.pages).length;
    for (int i = 0; i < length; i++)
    {
      DoublePage page = pages[i];
      if (page != null) {
        total += page.getCollisionFactor();
      }
    }
    return total / this.pages.length;
  }
  
  public double[] toArray()
  {
    double[] array = new double[this.size];
    for (int ct = 0; ct < this.size; ct++) {
      array[ct] = get(ct);
    }
    return array;
  }
}
