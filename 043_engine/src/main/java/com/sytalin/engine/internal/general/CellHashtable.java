/*
 * Stores one value per matrix cell, keyed by the cell's integer offset, and keeps those keys on
 * the same cells as the attached matrix changes shape. A listener on the matrix turns category and
 * item additions, removals and moves into posted change objects whose redo and undo rebuild or
 * shift the offset map. A removal hands its dropped entries to the matching add so they can be
 * restored. A nested XML tag writes the map as offset and global-id pairs and reads it back into a
 * table with no matrix attached.
 */
package com.sytalin.engine.internal.general;

import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QCell;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.iapi.QCellMap;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.internal.matrix.AbstractDataspace;
import com.sytalin.engine.internal.matrix.Cell;
import com.sytalin.engine.internal.matrix.Matrix;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.xml.XMLContext;
import com.dornelix.general.core.iapi.change.AddRemoveChange;
import com.dornelix.general.core.iapi.change.InsignificantChange;
import com.dornelix.general.core.iapi.change.Transactional;
import com.dornelix.general.core.iapi.collection.IntegerHashtable;
import com.dornelix.general.core.iapi.xml.XMLException;
import com.dornelix.general.core.iapi.xml.XMLIntegerArrayTag;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CellHashtable<T> implements Transactional, QCellMap<T>{
    /**
     * Keys are cell offsets from getOffset. Inserts and removals replace this whole map, while
     * moves edit it in place.
     */
    protected IntegerHashtable<T> map;
    protected Matrix table;

    public CellHashtable() {
        this(null);
    }

    /**
     * The listener field is initialized before this body runs, so it exists when setTable attaches
     * it; with a null table nothing is attached.
     */
    public CellHashtable(Matrix table) {
        map = new IntegerHashtable<T>();
        setTable(table);
    }

    /**
     * Each handler returns early on an empty map, since no offsets need recomputing; only the move
     * handler posts its change regardless.
     */
    protected QInternalMatrix.Listener listener =
            new QInternalMatrix.ListenerAdapter() {
                public void categoryDidAdd(QMatrix sender, QCategory category, int axis) {
                    if (map.size() == 0) {
                        return;
                    }
                    // A new category with n items is treated as n - 1 items inserted at position 1
                    // of its axis, so existing entries land on item 0.
                    if (category.getItemCount() > 1) {
                        new ItemAddRemoveChange(axis, 1, category.getItemCount() - 1, true).post();
                    }
                }

                // Mirrors categoryDidAdd: every item but the first is removed along the axis
                // before the category goes.
                public void categoryWillRemove(QMatrix sender, QCategory category, int axis) {
                    if (map.size() == 0) {
                        return;
                    }

                    if (category.getItemCount() > 1) {
                        new ItemAddRemoveChange(axis, 1, category.getItemCount() - 1, false).post();
                    }
                }

                // remove() keeps the entries it drops in removal, and a later add() passes them
                // back to their old offsets, then clears the stash.
                class ItemAddRemoveChange extends AddRemoveChange {
                    int offset;
                    int count;
                    int axis;
                    IntegerHashtable<T> removal;

                    ItemAddRemoveChange(int axis, int offset, int count, boolean add) {
                        super(add);
                        this.axis = axis;
                        this.offset = offset;
                        this.count = count;
                    }

                    protected void add() {
                        rehashForItemAdd(axis, offset, count, removal);
                        removal = null;
                    }

                    protected void remove() {
                        removal = rehashForItemRemove(axis, offset, count);
                    }
                }

                public void itemsDidAdd(QMatrix sender, QCategory category, int offset, int count) {
                    if (map.size() == 0) {
                        return;
                    }
                    new ItemAddRemoveChange(table.getAxisOf(category), offset, count, true).post();
                }

                public void itemsWillRemove(QMatrix sender, QCategory category, int offset, int count) {
                    if (map.size() == 0) {
                        return;
                    }
                    new ItemAddRemoveChange(table.getAxisOf(category), offset, count, false).post();
                }

                public void itemsDidMove(QMatrix sender, QCategory category, int from, int to, int count) {
                    // Redo moves the block from from to to; undo moves it from to back to from,
                    // the inverse shift.
                    final int axis = table.getAxisOf(category);

                    new InsignificantChange() {
                        public void redo() {
                            rehashForMove(axis, count, from, to);
                        }

                        public void undo() {
                            rehashForMove(axis, count, to, from);
                        }
                    }.post();
                }
            };


    /**
     * The QCell overloads cast to Cell, so any other QCell implementation raises
     * ClassCastException.
     */
    public T get(QCell cell) {
        return get((Cell)cell);
    }

    @Override
    public void put(QCell cell, T value) {
        put((Cell)cell, value);
    }

    public T remove(QCell cell) {
        return remove((Cell)cell);
    }


    public void put(Cell cell, T value) {
        map.put(cell.getOffset(), value);
    }

    public T get(Cell cell) {
        return map.get(cell.getOffset());
    }

    public T remove(Cell cell) {
        return map.remove(cell.getOffset());
    }

    public Collection<T> values() {
        return map.values();
    }

    /**
     * The listener is detached from the old table before the switch and attached to the new one
     * afterwards, on undo and redo too, so only the current table notifies this map.
     */
    public void setTable(Matrix newTable) {
        new ValueChange<Matrix>(table, newTable) {
            protected void set(Matrix value) {
                if (table != null) {
                    table.removeListener(listener);
                }
                table = value;
                if (table != null) {
                    table.addListener(listener);
                }
            }
        }.post();
    }

    /**
     * Converts each stored offset back to a cell through the attached table, so a table must be
     * set.
     */
    @Override
    public Cell[] keys() {
        int[] keys = map.keys();
        Cell[] cellKeys = new Cell[keys.length];
        for (int ct = 0; ct < keys.length; ct++) {
            cellKeys[ct] = table.getCellForOffset(keys[ct]);
        }
        return cellKeys;
    }

    /**
     * Without a table, returns a newly created mutable coordinate from the factory.
     */
    protected XCoordinate tableSize() {
        if (table != null) {
            return table.getSize();
        } else {
            return XCoordinate.cFactory.createMutable();
        }
    }

    private void setMap(IntegerHashtable<T> newMap) {
        map = newMap;
    }

    /**
     * Runs after insertion, so the size already includes the new items. Each offset moves forward
     * one inserted section per earlier group along higher axes, plus one if it lies at or after
     * the index in its own group. Offsets past the new cell count are dropped.
     */
    private void rehashForItemAdd(int axis, int index, int count, IntegerHashtable<T> removal) {
        int keys[] = map.keys();
        IntegerHashtable<T> newMap = new IntegerHashtable<T>(map.size());
        XCoordinate size = tableSize();

        int newCellCount = AbstractDataspace.cellCount(size); // N.b. these sizes are AFTER the insertion
        int cellsPerItem = size.productBelow(axis);
        int sizeAlongAxis = size.getDimensionValue(axis) - count;
        int cellsPerInsertion = cellsPerItem * count;


        for (int oldOffset : keys) {
            if (oldOffset >= 0) {

                // Example: 2 cells per item, 2 items before inserting 1 at index 1 (groups of 4).
                // Offset 5 sits at position 1, before index 1's cells, so it moves by 2 to 7.
                // Offset 6 sits at position 2, so it moves by 4 to 10.
                int numInsertions = oldOffset / (cellsPerItem * sizeAlongAxis);
                int offsetInItem = oldOffset % (cellsPerItem * sizeAlongAxis);
                if (offsetInItem >= index * cellsPerItem) {
                    numInsertions++;
                }
                int newOffset = oldOffset + numInsertions * cellsPerInsertion;
                if (newOffset < newCellCount) {
                    newMap.put(newOffset, map.get(oldOffset));
                }
            }
        }

        // Entries stashed by the earlier removal go back at the offsets they had before it.
        if (removal != null) {
            for (int removed : removal.keys()) {
                newMap.put(removed, removal.get(removed));
            }
        }
        setMap(newMap);
    }

    /**
     * Works in place, once per repetition of the axis across higher axes. The count items starting
     * at from are copied aside, the cells between them and their target slide by batchSize the
     * other way, and the copy is written at the target. With 1 cell per item, 5 items, count 1,
     * from 1, to 3, the order 0,1,2,3,4 becomes 0,2,3,1,4.
     */
    private void rehashForMove(int axis, int count, int from, int to) {      
        XCoordinate size = tableSize();
        int cellsPerItem = size.productBelow(axis);

        int delta = (to - from) * cellsPerItem;
        int batchSize = count * cellsPerItem;
        int batchSpacing = size.getDimensionValue(axis) * cellsPerItem;
        int batchCount = size.productAbove(axis);
        int firstBatchStart = from * cellsPerItem;

        // A null here means no entry, so each write below removes the target key instead of
        // storing null.
        List<T> batchBackup = new ArrayList<T>(batchSize);

        for (int batch = 0; batch < batchCount; batch++) {
            int batchStart = firstBatchStart + batch * batchSpacing;
            
            // Make a backup copy of the shifted block of cells
            batchBackup.clear();
            for (int offset = 0; offset < batchSize; offset++) {
                batchBackup.add(map.get(batchStart + offset));
            }
            
            // Shift the batches so they don't overlap
            if (delta > 0) {
                // Moving forward, the cells after the block slide back, walked upward so each
                // source is read before it is overwritten.
                int start = batchStart + batchSize;
                int end = start + delta;
                for (int offset = start; offset < end; offset++) {
                    T value = map.get(offset);
                    if (value != null) {
                        map.put(offset - batchSize, value);
                    } else {
                        map.remove(offset - batchSize);
                    }
                }
            } else {
                // Moving backward, the cells before the block slide forward, walked downward for
                // the same reason.
                int end = batchStart;
                int start = batchStart + delta;
                for (int offset = end-1; offset >= start; offset--) {
                    T value = map.get(offset);
                    if (value != null) {
                        map.put(offset + batchSize, value);
                    } else {
                        map.remove(offset + batchSize);
                    }
                }                   
            }
            
            // Put the shifted block of cells in place
            for (int offset = 0; offset < batchSize; offset++) {
                T value = batchBackup.get(offset);
                if (value != null) {
                    map.put(batchStart + offset + delta, value);
                } else {
                    map.remove(batchStart + offset + delta);
                }
            }
        }
    }
    
    /**
     * Runs before removal, so the size still counts the removed items. Entries in the removed
     * range go into the returned table under their old offsets. Others move back one removed
     * section per earlier group, plus one if they lie past the range. Example: 2 cells per item, 3
     * items, remove 1 at index 1: offset 8 (position 2) is stashed, and offset 10 (position 4)
     * becomes 10 - 2*2 = 6.
     */
    private IntegerHashtable<T> rehashForItemRemove(int axis, int index, int count) {
        int keys[] = map.keys();
        IntegerHashtable<T> newMap = new IntegerHashtable<T>(map.size());
        IntegerHashtable<T> removal = new IntegerHashtable<T>(count);
        XCoordinate size = tableSize();

        int totalCells = AbstractDataspace.cellCount(size); // N.b. this is before removal
        int cellsPerItem = size.productBelow(axis);
        int sizeAlongAxis = size.getDimensionValue(axis);
        int cellsPerRemovedSection = cellsPerItem * count;


        for (int oldOffset : keys) {
            // Offsets outside the current cell range are discarded.
            if (oldOffset >= 0 && oldOffset < totalCells) {
                int newOffset = -1;
                int numRemovals = oldOffset / (cellsPerItem * sizeAlongAxis);
                int offsetInItem = oldOffset % (cellsPerItem * sizeAlongAxis);
                if (offsetInItem < index * cellsPerItem) {
                    newOffset = oldOffset - (numRemovals) * cellsPerRemovedSection;
                } else if (offsetInItem >= (index + count) * cellsPerItem) {
                    newOffset = oldOffset - (numRemovals + 1) * cellsPerRemovedSection;
                } else {
                    removal.put(oldOffset, map.get(oldOffset));
                }
                if (newOffset > -1) {
                    newMap.put(newOffset, map.get(oldOffset));
                }
            }
        }
        setMap(newMap);
        return removal;
    }

    /**
     * Stores a table as a flat int array of offset and global-object-id pairs, resolved through
     * the current XMLContext.
     */
    public static class CellPropertyStoreTag extends XMLIntegerArrayTag {
        public CellPropertyStoreTag(String name) {
            super(name);
        }

        /**
         * Reads two ints per entry; an id with no registered object aborts with XMLException.
         */
        public Object unwrap(Object object) {
            int[] values = (int[]) object;
            XMLContext context = XMLContext.getCurrentContext();
            CellHashtable<Object> table = new CellHashtable<Object>();
            IntegerHashtable<Object> map = new IntegerHashtable<Object>(values.length);
            for (int i = 0; i < values.length; i = i + 2) {
                Object obj = context.getGlobalObject(Integer.toString(values[i + 1]));
                if (obj != null) {
                    map.put(values[i], obj);
                } else {
                    throw new XMLException("Unable to find global id: " + values[i + 1]);
                }
            }
            table.setMap(map);
            return table;
        }

        /**
         * Values without a global id are skipped, and the array is trimmed to the pairs written.
         */
        public Object wrap(Object object) {
            XMLContext context = XMLContext.getCurrentContext();
            CellHashtable table = (CellHashtable) object;
            int keys[] = table.map.keys();
            int values[] = new int[keys.length * 2];

            int index = 0;
            for (int key : keys) {
                Object obj = table.map.get(key);
                Integer ref = context.getIdForGlobalObject(obj);
                if (ref != null) {
                    values[index * 2] = key;
                    values[index * 2 + 1] = ref;
                    index++;
                }
            }
            if (index < keys.length) {
                int temp[] = new int[index * 2];
                System.arraycopy(values, 0, temp, 0, index * 2);
                values = temp;
            }
            return values;
        }

        public boolean isWriteIfEmpty() {
            return false;
        }
    }
}
