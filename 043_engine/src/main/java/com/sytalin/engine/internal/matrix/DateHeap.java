/*
 * Interns DateTime values as small int handles with reference counts, so callers can store an int
 * in place of a date. Two maps are kept in step: dates maps a handle to an Entry holding the date
 * and its count, and map maps the date back to its handle. retain hands out or reuses a handle and
 * raises the count, release lowers it and drops both mappings at zero, and get resolves a handle.
 */
package com.sytalin.engine.internal.matrix;

import com.dornelix.general.core.api.AbstractCloneable;
import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.iapi.value.DateTime;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMaps;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntMaps;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

public class DateHeap implements SubxPublicCloneable {
    private Int2ObjectMap<Entry> dates = Int2ObjectMaps.synchronize(new Int2ObjectOpenHashMap<Entry>());

    private Object2IntMap<DateTime> map = Object2IntMaps.synchronize(new Object2IntOpenHashMap<DateTime>());

    /**
     * Candidate for the next new handle; it only ever moves up, so handles freed below it are not
     * handed out again.
     */
    private int next = 0;

    private class Entry extends AbstractCloneable implements SubxPublicCloneable {
        DateTime date;

        int refCount = 0;

        Entry(DateTime value) {
            date = value;
        }

        @Override
        public Entry clone() {
            return (Entry) super.clone();
        }

    }

    /**
     * Returns the existing handle when an equal date is present, else takes the first free handle
     * at or above next. Example: on an empty heap retain(d) gives 0 with count 1 and next becomes
     * 1; a second retain(d) gives 0 again with count 2.
     */
    public synchronized int retain(DateTime value) {
        // -1 marks an absent date; handles start at 0, so it never collides with a real handle.
        int index = map.getOrDefault(value, -1);
        Entry entry;
        if (index == -1) {
            entry = new Entry(value);
            while (dates.containsKey(next)) {
                next++;
            }
            index = next;
            dates.put(index, entry);
            map.put(value, index);
            next++;
        } else {
            entry = dates.get(index);
        }
        entry.refCount++;
        return index;
    }

    @Override
    public DateHeap clone() {
        try {
            DateHeap clone = (DateHeap)super.clone();
            clone.dates = Int2ObjectMaps.synchronize(new Int2ObjectOpenHashMap<Entry>());
            dates.forEach((key, value) -> {
                clone.dates.put(key, value.clone());
            });
            clone.map = Object2IntMaps.synchronize(new Object2IntOpenHashMap<DateTime>(map));
            return clone;
        }
        catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Each retain must be matched by one release; when the count reaches 0 both mappings go, so
     * get on that handle then returns null.
     */
    public synchronized void release(int offset) {
        Entry entry = dates.get(offset);
        entry.refCount--;
        if (entry.refCount == 0) {
            dates.remove(offset);
            map.removeInt(entry.date);
        }
    }

    /**
     * Returns null for a handle never issued or already fully released.
     */
    public DateTime get(int offset) {
        Entry entry = dates.get(offset);
        if (entry == null) {
            return null;
        } else {
            return entry.date;
        }
    }

}
