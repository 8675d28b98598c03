/*
 * Stores a growable int array as 4096-element pages, where a null page reads as all zeros and each
 * present page picks its own storage. A page is a small open-addressed hash table of short offsets
 * to values while sparse, a plain int array once dense, or always a plain array when compression
 * is off. Every page mutator returns the page to use from then on, so the outer class writes that
 * result back into pages after each call. Insert, remove and the public move are built from a
 * bounded range move that copies page by page, choosing direction so overlapping ranges are read
 * before they are overwritten. Blocks saved by remove go into a sparse backup that insert can copy
 * back in the same order.
 */
package com.sytalin.engine.internal.matrix;

import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.iapi.array.XSparseIntArray;

import java.util.Arrays;

/**
 * This array is organised into blocks of fixed size.  Each block contains backing storage
 * for a fixed number of integers.  The implementation of this interior storage varies,
 * depending on the population of the block.  Sparse blocks hold their non-zero values in an
 * open-addressed hash map of 16-bit offset to integer, with entries deleted using the algorithm described
 * in "An Efficient Algorithm for Deleting an Element from an Unsorted Linear Open Addressing Table".
 * <p/>
 * Entries are hashed by multiplying the index by 0x9e3.
 */
public class PaginatedCompressedIntArray implements SubxPublicCloneable {
    
    
    /**
     * Plain-array storage shared by the dense page kinds; data holds one int per offset, cPageSize
     * of them unless a size is given, and both statistics read as 0.
     */
    private abstract static class AbstractIntPageUncompressed{
        int[] data;
        AbstractIntPageUncompressed(){
            this(cPageSize);
        }
        AbstractIntPageUncompressed(int size){
            data = new int[size];
        }
        /**
         * Copies the data array as well, so a clone and its source can be written separately.
         */
        @Override
        public AbstractIntPageUncompressed clone(){
            try {
                AbstractIntPageUncompressed clone = (AbstractIntPageUncompressed) super.clone();
                clone.data = data.clone();
                return clone;
            }
            catch (CloneNotSupportedException e) {
                throw new RuntimeException(e);
            }            
        }
        public int get(int offset) {
            return data[offset];
        }
        /**
         * Scans offsets offset to offset+count-1; a count of 0 gives true.
         */
        public boolean isEmpty(int offset,int count){
            for(int ct=offset;ct< offset +count;++ct){
                if(data[ct]!=0){
                    return false;
                }
            }
            return true;
        }

        public double getCompression(){
            return 0;
        }
        public double getCollisionFactor(){
            return 0;
        }
        public void unsafeSet(int offset,int value){
            data[offset]=value;
        }
    }
    /**
     * Handle for values saved by remove; insert casts it to the private page type, so it only
     * accepts null or an object that remove returned.
     */
    public interface Backup{
    }
    /**
     * Page over a sparse int array sized for every element one remove saves; it is only a copy
     * source or destination, never changes representation, and each mutator returns itself.
     */
    private static class IntBackupImpl implements IntPage,Backup{
        XSparseIntArray backing;
        public IntBackupImpl(int size){
            backing=XSparseIntArray.cFactory.create(size);
        }
        @Override
        public IntBackupImpl clone() {
            throw new UnsupportedOperationException("Clone not supported on backup");
        }
        @Override
        public int get(int offset) {
            return backing.get(offset);
        }
        @Override
        public void unsafeSet(int offset, int value) {
            backing.set(offset, value);
        }
        @Override
        public IntPage set(int offset,int value){
            unsafeSet(offset, value);
            return this;
        }

        @Override
        public IntPage clear(int offset,int count){
            backing.fill(offset,count,0);
            return this;
        }
        @Override
        public IntPage copyFrom(IntPage from,int fromOffset,int toOffset,int count){
            for(int ct=0;ct< count;++ct){
                backing.set(toOffset +ct,from.get(fromOffset +ct));
            }
            return this;
        }
        @Override
        public boolean isEmpty(int offset,int count){
            return backing.isFilled(offset,count,0);
        }
        @Override
        public double getCompression(){
            return backing.getCompression();
        }
        @Override
        public double getCollisionFactor(){
            return backing.getCollisionFactor();
        }
    }
    /**
     * set, clear and copyFrom may return a different object when a page switches between hashed
     * and plain storage, so callers must replace their reference with the result; unsafeSet writes
     * in place and skips counting and resizing.
     */
    private interface IntPage extends Cloneable{
        int get(int offset);

        IntPage set(int offset, int value);

        void unsafeSet(int offset, int value);
        IntPage clear(int offset,int count);
        IntPage copyFrom(IntPage from,int fromOffset,int toOffset,int count);
        boolean isEmpty(int offset,int count);
        double getCompression();

        double getCollisionFactor();
        
        IntPage clone();
    }
    /**
     * Sparse page as a linear-probing table: keys holds page offsets as shorts with -1 marking a
     * free slot, values holds the matching int in the same slot, and nonzeros counts occupied
     * slots. Zero is never stored, because writing zero removes the key.
     */
    private static class IntPageCompressed implements IntPage{

        int[] values;
        short[] keys;
        
        /**
         * A short is enough because a page has at most cPageSize offsets.
         */
        short nonzeros = 0;

        /**
         * Hash multiplier; address multiplies the key by it and keeps the low bits.
         */
        private static final int cFactor=2531;
        
        public IntPageCompressed(){
            this(16);
        }
        /**
         * capacity must be a power of two, because address masks with length-1; callers pass 16, a
         * doubled length or a nextPowerOf2 result.
         */
        private IntPageCompressed(int capacity){
            keys = new short[capacity];
            // -1 marks free slots, since 0 is a valid offset.
            Arrays.fill(keys, 0, keys.length, (short) -1);
            values = new int[capacity];
        }        
        
        public IntPageCompressed clone(){
            try {
                IntPageCompressed clone = (IntPageCompressed) super.clone();
                clone.values = values.clone();
                clone.keys = keys.clone();
                return clone;
            }
            catch (CloneNotSupportedException e) {
                throw new RuntimeException(e);
            }            
        }

        /**
         * Share of the page's offsets that hold zero, not a memory ratio: 1024 stored values give
         * (4096-1024)/4096 = 0.75.
         */
        public double getCompression() {            
            return (cPageSize-nonzeros)/(double)cPageSize;
        }
        
        /**
         * Fraction of table slots whose key sits away from its home address because probing
         * displaced it.
         */
        public double getCollisionFactor() {            
            int collisions=0;
            for(int ct=0;ct<keys.length;ct++){
                int address=address(keys[ct]);
                if(keys[ct]!=-1 && address!=ct){
                    ++collisions;
                }
            }
            return (double)collisions/keys.length;
        }        

        /**
         * A probe ending on a free slot means the offset holds zero.
         */
        public int get(int offset) {
            int slot=findSlot(offset);
            if(keys[slot]==-1){
                return 0;
            }
            return values[slot];
        }        
        public boolean isEmpty(int offset,int count){
            for(int ct=offset;ct< offset +count;++ct){
                if(get(ct)!=0){
                    return false;
                }
            }
            return true;
        }

        /**
         * Home slot, for example key 1 in a 16-slot table gives 2531 & 15 = 3.
         */
        private int address(int key){
            return (key * cFactor) & (keys.length - 1);
        }
        /**
         * Probes forward from the home slot and wraps at the end. It stops at the matching key or
         * at the first free slot, which is where a new key would go. It ends because the growth
         * and shrink rules keep the table at most three quarters full.
         */
        private int findSlot(int key){
            int length=keys.length;
            int offset=address(key);
            int key2;
            while((key2=keys[offset]) != -1 && key2 != key){
                if (++offset == length)
                    offset = 0;
            }
            return offset;
        }
        /**
         * An Efficient Algorithm for Deleting an Element from an Unsorted Linear Open Addressing Table
         */
        private boolean remove(int offset){
            int slot=findSlot(offset);
            if(keys[slot] == -1){
                return false;
            }
            int keysLength=keys.length;
            // last is the hole left by the removed key. The scan walks the rest of the cluster up
            // to the next free slot and fills the hole with any key whose probe path passes
            // through it. The hole then moves to that key's old slot. Otherwise findSlot would
            // stop at the hole and miss those keys.
            int last=slot;
            if (++slot == keysLength){
                slot=0;
            }
            short key;
            while((key=keys[slot]) != -1){
                int idx=address(key);
                // The three clauses test that idx lies outside the cyclic interval (last, slot].
                // Without wrap (last <= slot) they reduce to idx > slot or idx <= last; once slot
                // wraps they reduce to slot < idx <= last. Example: removing from slot 3 of 16, a
                // key in slot 4 with home 3 moves to slot 3, while a key in slot 5 with home 5
                // stays.
                if((idx > slot || idx <= last) &&
                    (idx <= last || last <= slot) &&
                    (last <= slot  || slot < idx)){
                    keys[last]=key;
                    values[last]=values[slot];
                    last=slot;                    
                }
                if (++slot == keysLength)
                    slot = 0;
            }
            // The final hole becomes free and the count drops; the caller decides whether to
            // shrink.
            keys[last]=-1;
            values[last]=0;
            --nonzeros;
            return true;
        }        
        /**
         * Used where the count is already right, such as refilling a table sized beforehand or
         * placing the value after _set grew the page.
         */
        @Override
        public void unsafeSet(int offset,int value){
            int slot=findSlot(offset);
            keys[slot]=(short) offset;
            values[slot]=value;
        }
        /**
         * A new key raises nonzeros first, so rehashUp sees the count including it. A replacement
         * page carries that count and takes the value via unsafeSet; otherwise the value goes into
         * the slot already found.
         */
        private IntPage _set(int offset,int value){
            int slot=findSlot(offset);
            if(keys[slot]==-1){
                ++nonzeros;
                IntPage rehash=rehashUp();
                if(rehash!=this){
                    rehash.unsafeSet(offset,value);
                    return rehash;
                }
                
            }
            keys[slot]=(short) offset;
            values[slot]=value;
            return this;
        }
        
        /**
         * Zero means delete, and only an actual removal can shrink the table.
         */
        public IntPage set(int offset,int value){
            if(value==0){
                boolean changed=remove(offset);
                if(changed){
                    return rehashDown();
                }
                return this;
            }
            else{
                return _set(offset,value);
            }
        }
        /**
         * Rebuilds into a fresh table of the given capacity by reinserting every key, then copies
         * the count.
         */
        private IntPage rehash(int capacity){
            IntPageCompressed rehash=new IntPageCompressed(capacity);
            for(int ct=0;ct<keys.length;ct++){
                int key=keys[ct];
                if(key!=-1){
                    rehash.unsafeSet(key, values[ct]);
                }
            }
            rehash.nonzeros=nonzeros;
            return rehash;
        }
        /**
         * Grows past three quarters full, so a 16-slot table doubles on its 13th key. A doubled
         * table costs 6 bytes per slot (2-byte key plus 4-byte value). If that reaches the 16384
         * bytes of a plain 4096-int page, the table turns into a plain page. With power-of-two
         * lengths this happens when a 2048-slot table passes 1536 keys.
         */
        private IntPage rehashUp() {
            if(nonzeros > keys.length / 4 * 3){
                int doubleLength=2*keys.length;
                if(doubleLength*6>=16384){
                    return new IntPageUncompressed(this);
                }
                return rehash(doubleLength);
            }
            return this;            
        }
        /**
         * Picks the smallest power of two, at least 16, not below nonzeros*8/5+1, and only ever
         * shrinks. With 32 slots, 9 keys give 15 and shrink to 16 slots, while 10 keys give 17 and
         * keep 32.
         */
        private IntPage rehashDown() {
            int capacity=(nonzeros*8)/5+1;
            int result=16;
            while(result<capacity){
                result=result*2;
            }
            if(result<keys.length){
                return rehash(result);
            }
            return this;
            
        }
        /**
         * clear a range, returns true if values were removed
         */
        private boolean _clear(int offset,int count){
            // The outer loop stops at the first removal only to record a change, and the inner
            // loop removes the rest of the range. A range holding no keys leaves changed false, so
            // no shrink is tried.
            boolean changed=false;
            for(int ct=offset;ct< offset +count;++ct){
                if(remove(ct)){                    
                    changed=true;
                    //remove the rest of the range
                    for(ct++;ct< offset +count;++ct){
                        remove(ct);
                    }
                    break;
                }
            }
            return changed;
        }
        public IntPage clear(int offset,int count){
            if(_clear(offset,count)){
                return rehashDown();
            }
            return this;
        }
        /**
         * Writes through set so counts and resizing stay right, carrying the possibly replaced
         * page in self. A plain source is read straight from its array. Other sources use get and
         * run backwards when the target lies after the source, so a copy within this same page
         * reads each value before overwriting it.
         */
        public IntPage copyFrom(IntPage from,int fromOffset,int toOffset,int count){
            IntPage self=this;
            if(from instanceof AbstractIntPageUncompressed){
                AbstractIntPageUncompressed castFrom=(AbstractIntPageUncompressed) from;
                for(int ct=0;ct< count;++ct){
                    self=self.set(toOffset +ct, castFrom.data[fromOffset +ct]);
                }
            }
            else if(toOffset>fromOffset){
                //move backwards from interior
                for(int ct= count -1;ct>=0;--ct){
                    self=self.set(toOffset +ct, from.get(fromOffset +ct));
                }
                
            }
            else{
                for(int ct=0;ct< count;++ct){
                    self=self.set(toOffset +ct, from.get(fromOffset +ct));
                }                
            }
            return self;
        }
    }
    /**
     * Plain page used when compression is off and as a temporary buffer; it keeps no count and
     * every mutator returns itself.
     */
    private static class IntPageNeverCompressed extends AbstractIntPageUncompressed implements IntPage{
        IntPageNeverCompressed(){
        }
        IntPageNeverCompressed(int size){
            super(size);
        }
        @Override
        public IntPageNeverCompressed clone(){
            return (IntPageNeverCompressed) super.clone();
        }
        public IntPage set(int offset,int value){
            unsafeSet(offset, value);
            return this;
        }
        public IntPage clear(int offset,int count){
            for(int ct=offset;ct< offset +count;++ct){
                data[ct]=0;
            }            
            return this;
        }
        public IntPage copyFrom(IntPage from,int fromOffset,int toOffset,int count){
            if(from instanceof AbstractIntPageUncompressed){
                // arraycopy copies correctly even when the source is this page and the ranges
                // overlap.
                System.arraycopy(((AbstractIntPageUncompressed) from).data, fromOffset, data, toOffset, count);
            }
            else{
                for(int ct=0;ct< count;++ct){
                    data[toOffset +ct]=from.get(fromOffset +ct);
                }
            }
            return this;
        }
    }
    /**
     * Dense page made when a hashed page outgrows the size limit; it keeps nonzeros current on
     * every write and, after each change, tries to become a hashed page again.
     */
    private static class IntPageUncompressed extends AbstractIntPageUncompressed implements IntPage {
        short nonzeros;
        
        /**
         * Spreads the table's entries over a 4096-int array, keeping the count the table already
         * raised for the value being added.
         */
        public IntPageUncompressed(IntPageCompressed compressed){
            nonzeros=compressed.nonzeros;
            for(int ct=0;ct< compressed.keys.length;ct++){
                int key=compressed.keys[ct];
                if(key!=-1){
                    data[key]=compressed.values[ct];
                }
            }
        }
        public IntPageUncompressed clone(){
            return (IntPageUncompressed) super.clone();
        }
        /**
         * Sizes a table as rehashDown does and converts only below 16384 bytes at 6 per slot, so
         * at most 2048 slots, which fits up to 1279 values (1279*8/5+1 = 2047). A page created at
         * 1537 values stays plain until it drops to 1279, so a count hovering near one limit does
         * not convert back and forth.
         */
        private IntPage compress() {
            int compressedCount=nextPowerOf2(1+(nonzeros*8/5));
            if(compressedCount*6<16384){
                IntPageCompressed compressed=new IntPageCompressed(compressedCount);
                for(int ct=0;ct<cPageSize;++ct){
                    int datum=data[ct];
                    if(datum!=0){
                        compressed.unsafeSet(ct, datum);
                    }
                }
                compressed.nonzeros=nonzeros;
                return compressed;
            }
            return this;
        }
        /**
         * A zero slot counts as gaining a value and is taken back if the new value is zero. The
         * net change is +1 for zero to non-zero, -1 for the reverse, and none otherwise.
         */
        public IntPage set(int offset,int value){
            if(data[offset]==0){
                ++nonzeros;
            }
            unsafeSet(offset,value);
            if(value==0){
                --nonzeros;
            }            
            return compress();
        }
        private void _clear(int offset,int count){
            
            for(int ct=offset;ct< offset +count;++ct){
                if(data[ct]!=0){
                    --nonzeros;
                    data[ct]=0;
                }
            }
        }
        public IntPage clear(int offset,int count){
            _clear(offset,count);
            return compress();
        }
        /**
         * Adjusts the count for each target slot as set does. For a plain source the adjustments
         * come first and the copy is one arraycopy. Other sources run backwards when the target
         * lies after the source, as in the hashed page.
         */
        public IntPage copyFrom(IntPage from,int fromOffset,int toOffset,int count){
            if(from instanceof AbstractIntPageUncompressed){
                AbstractIntPageUncompressed castFrom=(AbstractIntPageUncompressed) from;
                for(int ct=0;ct< count;++ct){
                    if(data[toOffset +ct]==0){
                        ++nonzeros;
                    }
                    if(castFrom.data[fromOffset +ct]==0){
                        --nonzeros;
                    }
                }
                System.arraycopy(castFrom.data, fromOffset, data, toOffset, count);
            }
            else if(toOffset>fromOffset){
                //move backwards from interior
                for(int ct= count -1;ct>=0;--ct){
                    int offset=toOffset+ct;
                    if(data[offset]==0){
                        ++nonzeros;
                    }
                    int datum=from.get(fromOffset +ct);
                    data[toOffset +ct]=datum;
                    if(datum==0){
                        --nonzeros;
                    }
                }
                
            }
            else{
                for(int ct=0;ct< count;++ct){
                    int offset=toOffset+ct;
                    if(data[offset]==0){
                        ++nonzeros;
                    }
                    int datum=from.get(fromOffset +ct);
                    data[toOffset +ct]=datum;
                    if(datum==0){
                        --nonzeros;
                    }
                }                
            }
            return compress();
        }
    }
    //tune this for memory vs time
    private static final int cPageSize=4096;
    private static final short cKeySize=2;
    private static final short cElementSize=4;    

    /**
     * True makes new pages hashed, false makes plain pages that never convert.
     */
    final boolean compress;
    /**
     * ceil(size/4096) entries after setSize; a null entry reads as all zeros.
     */
    IntPage[] pages;
    /**
     * Logical length; move checks against it, while get and set are bounded only by the page
     * array.
     */
    int size;
    
    public PaginatedCompressedIntArray(){
        this(true);
    }
    
    public PaginatedCompressedIntArray(boolean compress){
        pages=new IntPage[0];
        size=0;
        this.compress=compress;
    }
    
    /**
     * Clones each page so the copy holds its own pages; null pages stay null.
     */
    public PaginatedCompressedIntArray clone(){
        try {
            PaginatedCompressedIntArray clone = (PaginatedCompressedIntArray) super.clone();
            clone.pages=new IntPage[pages.length];
            for(int ct=0;ct<pages.length;ct++){
                clone.pages[ct]= pages[ct]!=null?pages[ct].clone():null;
            }
            return clone;
        }
        catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }        

    /**
     * Smallest power of two not below value, but at least 16: 2049 gives 4096 and 3 gives 16.
     */
    private static int nextPowerOf2(int value){
        int result=16;
        while(result<value){
            result=result*2;
        }
        return result;
    }
    /**
     * Return the element at offset
     */
    public int get(int offset){
        // An offset past the last page throws ArrayIndexOutOfBoundsException.
        IntPage page=pages[offset / cPageSize];
        if(page==null){
            return 0;
        }
        return page.get(offset % cPageSize);
    }
    private IntPage createPage(){
        if(compress){
            return new IntPageCompressed();
        }
        return new IntPageNeverCompressed();
    }
    /**
     * set the element at offset to value
     */
    public void set(int offset, int value){
        int pageIndex=offset / cPageSize;
        IntPage page=pages[pageIndex];
        if(page != null){
            // The page may come back as another representation, so the result is stored.
            IntPage newPage=page.set(offset % cPageSize, value);
            if(page!=newPage){
                pages[pageIndex]=newPage;
            }
        }
        else if(value!=0){
            // Writing zero into an absent page changes nothing, so no page is made.
            pages[pageIndex]=createPage().set(offset % cPageSize, value);
        }
    }

    /**
     * Make the array exactly size elements in size.  Pages past the new end are dropped and the
     * remainder of the last page beyond the new end is cleared.
     */
    private void setSize(int size){
        // The page count is size over 4096 rounded up (4097 gives 2), and copyOf drops trailing
        // pages or pads with nulls. The last page is then cleared from (size-1)%4096+1 to its end,
        // zeroing values past the new size. When size is a multiple of 4096 that range is empty.
        pages=Arrays.copyOf(pages,size / cPageSize + (size%cPageSize > 0?1:0));
        this.size=size;
        if(pages.length==0){
            return;
        }
        IntPage page=pages[pages.length -1];
        if(page!=null){
            int endOffset=(size-1)%cPageSize;
            pages[pages.length -1]=page.clear(endOffset +1,cPageSize-endOffset-1);
        }
    }

    /**
     * Move length elements from offset from to offset to, both ranges must lie within the array.
     */
    private void move(int from, int to,int length){
        // Equal from and to copy nothing.
        if(from < 0 || to < 0 || from+length > size || to+length > size){
            throw new IndexOutOfBoundsException("Out of bounds.");
        }
        else if(to>from){
            // Ranges may overlap, so a move upward copies backwards from one past each range's
            // end, and each batch stays inside one source page and one target page. Example: from
            // 4000 to 4100 with length 200 starts at page 1 offsets 104 and 204. It copies 104
            // values from page 1 offset 0 to offset 100, then steps back and copies 96 from page 0
            // offset 4000 to page 1 offset 4.
            int fromIndex=(from+length) / cPageSize;
            int fromOffset=(from+length) % cPageSize;
            int toIndex=(to+length) / cPageSize;
            int toOffset=(to+length) % cPageSize;
             while(length>0){
                 int batch=Math.min(Math.min(fromOffset, toOffset), length);
                 // A cursor at offset 0, even exactly at the array end where fromIndex equals
                 // pages.length, gives a batch of 0; the guard skips reading that page before
                 // stepping back.
                 if(batch>0){
                     fromOffset-=batch;
                     toOffset-=batch;
                     copyBatch(pages[fromIndex], fromOffset, toIndex, toOffset, batch);
                 }                 
                 if(fromOffset==0){
                     --fromIndex;
                     fromOffset = cPageSize;
                 }
                 if(toOffset==0){
                     --toIndex;
                     toOffset = cPageSize;
                 }
                 length-=batch;
            }
        }
        else if(from > to){
             
            // A move downward runs forward, each batch limited by the room left in both current
            // pages.
            int fromIndex=from / cPageSize;
            int fromOffset=from % cPageSize;
            int toIndex=to / cPageSize;
            int toOffset=to % cPageSize;
             while(length>0){
                 int batch=Math.min(Math.min(cPageSize-fromOffset, cPageSize-toOffset), length);
                 copyBatch(pages[fromIndex], fromOffset, toIndex, toOffset, batch);
                 fromOffset+=batch;
                 toOffset+=batch;
                 if(fromOffset==cPageSize){
                     ++fromIndex;
                     fromOffset = 0;
                 }
                 if(toOffset==cPageSize){
                     ++toIndex;
                     toOffset = 0;
                 }
                 length-=batch;
            }

        }
    }
    /**
     * The source offset keeps counting across batches in the source page's own index space, so a
     * backup or buffer of any length can be the source.
     */
    private void copyFrom(int destinationOffset, IntPage source,int sourceOffset,int length){
        int pageIndex=destinationOffset / cPageSize;
        int pageOffset=destinationOffset % cPageSize;
        while(length>0){
            int batch=Math.min(cPageSize - pageOffset, length);
            copyBatch(source, sourceOffset, pageIndex, pageOffset, batch);
            length-=batch;
            sourceOffset+=batch;
            ++pageIndex;
            pageOffset =0;
        }
    }

    /**
     * An absent or all-zero source range becomes a clear of the target, which never creates a
     * page; otherwise a missing target page is made first. Either way the returned page is stored.
     */
    private void copyBatch(IntPage source, int sourceOffset, int destinationIndex, int destinationOffset, int batch){
        if (source!=null && !source.isEmpty(sourceOffset,batch)){
            IntPage destination=pages[destinationIndex];
            if(destination==null){
                destination=createPage();
            }
            destination=destination.copyFrom(source,sourceOffset,destinationOffset, batch);
            pages[destinationIndex]=destination;
        }
        else{
            IntPage destination=pages[destinationIndex];
            if(destination!=null){
                pages[destinationIndex] = destination.clear(destinationOffset, batch);                
            }
        }
    }
    /**
     * Insert numberOfInsertions blocks of offsetsPerInsertion at start,  with block i at start+i*insertionSpacing.
     */
    public void insert(int start,int offsetsPerInsertion,int numberOfInsertions,int insertionSpacing,Backup genericBackup){
    	// With a null backup the new blocks are zeros.
    	IntPage backup=(IntPage) genericBackup;
    	// Total inserted; it also walks the backup from its end, so block i gets backup range
    	// [i*offsetsPerInsertion, (i+1)*offsetsPerInsertion).
    	int backupEnd=numberOfInsertions*offsetsPerInsertion;
        //expand to fit
        setSize(size+backupEnd);
        // Blocks go before old offsets start, start+spacing, and so on. With start 10, blocks of
        // 2, 3 blocks, spacing 5 and size 30, the array grows to 36 and [20,30) moves to [26,36).
        // Then a block goes to [24,26), [15,20) moves to [19,24), a block goes to [17,19), [10,15)
        // moves to [12,17), and the last block goes to [10,12).
        int oldEnd=start + (numberOfInsertions-1)*insertionSpacing;
        int newEnd=oldEnd+backupEnd;
        move(oldEnd, newEnd, size-backupEnd-oldEnd);
        while(numberOfInsertions-->0){
            newEnd-=offsetsPerInsertion;
            if(backup!=null){
                backupEnd-=offsetsPerInsertion;
                copyFrom(newEnd, backup, backupEnd, offsetsPerInsertion);
            }
            else{
                clear(newEnd, offsetsPerInsertion);
            }
            if(numberOfInsertions>0){
                oldEnd-=insertionSpacing;
                newEnd-=insertionSpacing;
                move(oldEnd,newEnd,insertionSpacing);
            }
        }
    }

    /**
     * Reads array values from sourceOffset into the page, clearing where a page is absent, and
     * returns the page as possibly replaced.
     */
    private IntPage copyTo(int sourceOffset, IntPage destination,int destinationOffset,int length){
        int pageIndex=sourceOffset / cPageSize;
        int pageOffset=sourceOffset % cPageSize;
        while(length>0){
            int batch=Math.min(cPageSize - pageOffset, length);
            IntPage page=pages[pageIndex];
            if(page==null){
                destination=destination.clear(destinationOffset,batch);
            }
            else{
                destination=destination.copyFrom(page,pageOffset,destinationOffset, batch);
            }
            length-=batch;
            destinationOffset+=batch;
            ++pageIndex;
            pageOffset =0;
        }
        return destination;
    }    
    
    /**
     * Inverse of insert: blocks sit deletionSpacing kept elements apart, are saved in order to one
     * backup if save is set, and the run after each is moved down over the gap. With start 10,
     * blocks of 2, 3 blocks, spacing 5 and size 36, it saves [10,12), [17,19) and [24,26). It
     * moves [12,17), [19,24) and [26,36) to [10,15), [15,20) and [20,30], then sets size 30.
     * Returns null unless saving.
     */
    public Backup remove(int start, int offsetsPerDeletion, int numberOfDeletions, int deletionSpacing, boolean save){
    	IntBackupImpl backup=null;
        if(save){
            backup=new IntBackupImpl(offsetsPerDeletion*numberOfDeletions);
        }
        int newSize=size-(numberOfDeletions*offsetsPerDeletion);

        int backupStart=0;
        int oldStart=start;
        int newStart=start;
        while(numberOfDeletions-->0){
            if(backup!=null){
                copyTo(oldStart, backup, backupStart, offsetsPerDeletion);
                backupStart+=offsetsPerDeletion;
            }
            oldStart+=offsetsPerDeletion;
            if(numberOfDeletions>0){
                move(oldStart,newStart,deletionSpacing);
                newStart+=deletionSpacing;
                oldStart+=deletionSpacing;
            }
        }
        move(oldStart,newStart,size-oldStart);
        setSize(newSize);
        return backup;
    }
    /**
     * Moves each block by delta, shifting the |delta| elements it passes the other way. The block
     * is buffered, the passed elements fill its place, and the buffer is written at
     * batchStart+delta. Example: start 10, size 3, delta 4 saves [10,13), moves [13,17) to
     * [10,14), and writes the saved values to [14,17).
     */
    public void move(int firstBatchStart,int batchSize,int batchCount,int batchSpacing,int delta){
        //cheat, copy ranges out of one by one and bulk back
        IntPageNeverCompressed batchBackup=new IntPageNeverCompressed(batchSize);
        for(int ct=0;ct<batchCount;++ct){
            int batchStart=firstBatchStart+ct*batchSpacing;
            copyTo(batchStart, batchBackup,0,batchSize);
            int orig,dest;
            if(delta>0){
                orig=batchStart + batchSize;
                dest=orig - batchSize;
            }
            else{
                orig=batchStart + delta;
                dest=orig + batchSize;
            }
            move(orig,dest,Math.abs(delta));
            copyFrom(batchStart + delta, batchBackup,0,batchSize);
        }
    }    
    /**
     * Clear count elements from offset inclusive
     */
    public void clear(int offset,int count){
        if(count==0){
            return;
        }
        int pageIndex=offset / cPageSize;
        int pageOffset=offset % cPageSize;
        // A range starting mid-page first clears to the end of that page or of the range.
        if(pageOffset>0){
            int batch=Math.min(cPageSize - pageOffset, count);
            IntPage page=pages[pageIndex];
            if(page!=null){
                pages[pageIndex]=page.clear(pageOffset,batch);
            }
            ++pageIndex;
            pageOffset = 0;
            count-=batch;            
        }
        // Whole pages inside the range are dropped rather than cleared.
        while(count>=cPageSize){
            pages[pageIndex] = null;
            ++pageIndex;
            count-=cPageSize;
        }
        if(count>0){
            IntPage page=pages[pageIndex];
            if(page!=null){
                // If everything after the cleared head is already zero the page would end up
                // empty, so it is dropped; otherwise only the head is cleared.
                if(page.isEmpty(count, cPageSize-count)){
                    //trim to null is possible
                    pages[pageIndex] = null;
                }
                else{
                    pages[pageIndex]=page.clear(0,count);
                }
            }
        }
    }
    
    /**
     * One block at the current end with no backup, so insert moves nothing and clears the new
     * tail.
     */
    public void add(int count){
        insert(size,count,1,0,null);
    }

    /**
     * Stores (old & and) | or; an absent page counts as 0, so the result is just or. Example: old
     * 0b1100, and 0b1010, or 0b0001 give 0b1001.
     */
    public void andor(int offset, int and, int or){
        int pageIndex=offset / cPageSize;
        IntPage page=pages[pageIndex];
        if(page != null){
            int pageOffset=(offset % cPageSize);
            IntPage newPage=page.set(pageOffset, (page.get(pageOffset) & and) | or);
            if(page!=newPage){
                pages[pageIndex]=newPage;
            }
        }
        else if(or!=0){
            pages[pageIndex]=createPage().set(offset % cPageSize, or);
        }
    }
    /**
     * Stats
     */

    public double getCompression(){
        // Mean zero share per page, where absent pages count as fully zero and plain pages as 0.
        // With no pages the division gives NaN.
        double total=0;
        for(IntPage page:pages){
            if(page!=null){
                total+=page.getCompression();
            }
            else{
                total+=1.0;
            }
        }
        total/=pages.length;
        return total;
    }
    /**
     * Stats
     */
    public double getCollisionFactor(){
        // Absent and plain pages add 0 but still count in the divisor.
        double total=0;
        for(IntPage page:pages){
            if(page!=null){
                total+=page.getCollisionFactor();
            }
        }
        return total/pages.length;
    }    
    /**
     * Absent pages come out as zeros.
     */
    public int[] toArray(){
        int[] array=new int[size];
        for(int ct=0;ct<size;ct++){
            array[ct]=get(ct);
        }
        return array;
    }
    
}
