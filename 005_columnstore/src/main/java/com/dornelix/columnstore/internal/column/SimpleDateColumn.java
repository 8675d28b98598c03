/*
 * Presents a column of SimpleDate values on top of an int column: each stored int becomes a date
 * through SimpleDate.create, and each written date becomes an int through SimpleDate.get. The
 * Factory opens or writes the underlying int column through XIntColumn.cFactory and wraps it,
 * choosing the Mapped subclass when the int column is itself mapped. Cursor calls (rewind, skip,
 * next, isNull) pass straight to the wrapped column, so the date view and the int column always
 * sit on the same row.
 */
package com.dornelix.columnstore.internal.column;

import com.dornelix.columnstore.api.SimpleDate;
import com.dornelix.columnstore.api.column.CompressionType;
import com.dornelix.columnstore.api.column.XDateColumn;
import com.dornelix.columnstore.api.column.XIntColumn;

import java.io.File;
import java.io.IOException;

public class SimpleDateColumn implements XDateColumn {
    /**
     * Adds a date map built once from the wrapped column's int map. Map size and offset come from
     * the int column, so index i in either map names the same entry.
     */
    public static class Mapped extends SimpleDateColumn implements XDateColumn.Mapped {
        SimpleDate[] map;

        Mapped(XIntColumn.Mapped nested) {
            super(nested);
            int[] nestedMap = nested.getIntMap();
            map = new SimpleDate[nestedMap.length];
            // Integer.MAX_VALUE marks a null entry in the nested map
            for (int ct = 0; ct < map.length; ct++)
                if (nestedMap[ct] != Integer.MAX_VALUE)
                    map[ct] = SimpleDate.create(nestedMap[ct]);
        }

        public SimpleDate[] getDateMap() {
            return map;
        }

        public int getMapSize() {
            return ((XIntColumn.Mapped)nested).getMapSize();
        }

        public int getMapOffset() {
            return ((XIntColumn.Mapped)nested).getMapOffset();
        }

        public Object[] getMap() {
            return map;
        }

        /**
         * Splits the int column and wraps each piece in a new Mapped, so every piece builds its
         * own date map from its piece's int map.
         */
        public SimpleDateColumn.Mapped[] split(int pieces) {
            XIntColumn.Mapped[] nestedSplit = ((XIntColumn.Mapped)nested).split(pieces);
            SimpleDateColumn.Mapped[] split = new SimpleDateColumn.Mapped[nestedSplit.length];
            for (int ct = 0; ct < nestedSplit.length; ct++)
                split[ct] = new SimpleDateColumn.Mapped(nestedSplit[ct]);
            return split;
        }

        /**
         * The copy gets its own date map, rebuilt from the duplicated int column.
         */
        public SimpleDateColumn.Mapped duplicate() {
            return new SimpleDateColumn.Mapped(((XIntColumn.Mapped)nested).duplicate());
        }
    }

    public static class Factory implements XDateColumn.Factory {
        /**
         * Opens the int column stored in the file and wraps it; callers can test the result for
         * XDateColumn.Mapped to reach the date map.
         */
        public XDateColumn create(File file) throws IOException {
            XIntColumn nested = XIntColumn.cFactory.create(file);
            if (nested instanceof XIntColumn.Mapped)
                return new SimpleDateColumn.Mapped((XIntColumn.Mapped)nested);
            return new SimpleDateColumn(nested);
        }

        public XDateColumn.Writer createWriter(File file) throws IOException {
            final XIntColumn.Writer nested = XIntColumn.cFactory.createWriter(file);
            return new XDateColumn.Writer() {
                // A null date is written as a null int; otherwise the int from value.get() is
                // written, which get() later turns back into a date with SimpleDate.create.
                public void write(SimpleDate value) throws IOException {
                    if (value == null)
                        nested.writeNull();
                    else
                        nested.write(value.get());
                }

                public void close(boolean commit) throws IOException {
                    nested.close(commit);
                }

                public String getCompressionDescription() {
                    return nested.getCompressionDescription();
                }

                public void writeNull() throws IOException {
                    nested.writeNull();
                }
            };
        }
    }

    /**
     * Int column holding the dates; all reading and positioning is delegated to it.
     */
    XIntColumn nested;

    SimpleDateColumn(XIntColumn nested) {
        this.nested = nested;
    }

    public SimpleDate get() {
        if (nested.isNull())
            return null;
        return SimpleDate.create(nested.getInt());
    }

    public int getInt() {
        return nested.getInt();
    }

    /**
     * Works like get() but keeps only the bits set in mask before building the date; for example,
     * a stored 0x1234 with mask 0xFF00 builds from 0x1200.
     */
    public SimpleDate get(int mask) {
        if (nested.isNull())
            return null;
        return SimpleDate.create(nested.getInt() & mask);
    }

    /**
     * Built from the int column's maximum with no null check, unlike get().
     */
    public SimpleDate getMaxDate() {
        return SimpleDate.create(nested.getMaxInt());
    }

    public SimpleDate getMinDate() {
        return SimpleDate.create(nested.getMinInt());
    }

    public CompressionType getCompression() {
        return nested.getCompression();
    }

    public int getSize() {
        return nested.getSize();
    }

    public void rewind() {
        nested.rewind();
    }

    public void skip(int n) {
        nested.skip(n);
    }

    public boolean next() {
        return nested.next();
    }

    public boolean isNull() {
        return nested.isNull();
    }

    public SimpleDateColumn[] split(int pieces) {
        XIntColumn[] nestedSplit = nested.split(pieces);
        SimpleDateColumn[] split = new SimpleDateColumn[nestedSplit.length];
        for (int ct = 0; ct < nestedSplit.length; ct++)
            split[ct] = new SimpleDateColumn(nestedSplit[ct]);
        return split;
    }

    public SimpleDateColumn duplicate() {
        return new SimpleDateColumn(nested.duplicate());
    }

    public Object getMax() {
        return this.getMaxDate();
    }

    public Object getMin() {
        return this.getMinDate();
    }
}
