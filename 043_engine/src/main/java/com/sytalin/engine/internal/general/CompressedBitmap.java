/*
 * A fixed-size bit set packing 32 bits into each int of a paginated compressed int array. Bit i
 * lives in word i / 32 at bit i % 32, so bit 37 is bit 5 of word 1.
 */
package com.sytalin.engine.internal.general;

import com.sytalin.engine.iapi.XCompressedBitmap;
import com.sytalin.engine.internal.matrix.PaginatedCompressedIntArray;

public class CompressedBitmap implements XCompressedBitmap
{
    public static class Factory implements XCompressedBitmap.Factory {
        public XCompressedBitmap create(int size) {

            return new CompressedBitmap(size);
        }
    }

    private CompressedBitmap(int size)
    {
        // The word count rounds up, so 33 bits need 2 words.
        int length = size / 32;
        if (size % 32 > 0)
        {
            length+=1;
        }
        backing = new PaginatedCompressedIntArray();
        backing.add(length);
        this.size = size;
    }
    final PaginatedCompressedIntArray backing;
    final int size;

    public void clear(int index)
    {
        // % binds tighter than <<, so the shift is index % 32. The mask keeps every bit but that
        // one, and set passes all-ones with only the target bit.
        backing.andor(index / 32, ~(1 << index % 32), 0);
    }

    public boolean get(int index)
    {
        if (((backing.get(index / 32) >> (index % 32)) & 1) != 0)
            return true;
        else
            return false;
    }

    public void set(int index)
    {

        backing.andor(index / 32, 0xFFFFFFFF, 1 << (index % 32));
    }

    public String toString()
    {
        int end = Math.min(this.size, 100);
        StringBuffer buffer = new StringBuffer(end);
        for(int ct = 0;ct<end;ct++)
        {
            buffer.append(get(ct)? "1" : "0");
        }
        return buffer.toString();
    }
}
