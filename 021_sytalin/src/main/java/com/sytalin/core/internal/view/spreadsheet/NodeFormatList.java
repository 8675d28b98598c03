/*
 * Stores per-node formats as a singly linked list of entries, each pairing an immutable copy of an
 * item context with an interned NodeFormat, kept in ascending order of context size. Lookups
 * recurse to the tail first, so an entry further along wins over an earlier one whenever it
 * supplies a value and its context subsumes the query. Applying a whole format or a
 * single-property delta either merges into the entry with an equal context or links a new entry at
 * its sorted position. It then clears the applied properties from later entries whose contexts the
 * new context subsumes, and unlinks any entry left empty.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.api.grid.QItemContext;
import com.sytalin.core.api.grid.format.QHasNodeFormat;
import com.sytalin.core.iapi.view.spreadsheet.QNodeFormatList;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.iapi.property.IDelta;

import java.util.HashSet;
import java.util.Iterator;

public class NodeFormatList implements SubxPublicCloneable, QNodeFormatList {
    /**
     * First entry, holding a context of the smallest size; null while nothing has been applied or
     * inserted.
     */
    Entry head;

    public static class Entry implements QEntry {
        QItemContext context;
        NodeFormat format;
        Entry next;

        /**
         * Takes an immutable copy of the context and interns the format through NodeFormatUniquer,
         * so entries with equal formats share one instance.
         */
        Entry(QItemContext itemContext, NodeFormat newFormat) {
            context = itemContext.immutableCopy();
            format = NodeFormatUniquer.getUniqueFormat(newFormat);
        }

        /**
         * Asks the rest of the chain first and falls back to this entry only on null. Example: A
         * (size 1, bold=true) then B (size 2, bold=false). If both contexts subsume the query, B
         * answers false and A is never consulted. If B lacks bold or does not subsume the query, A
         * answers true.
         */
        @Override
        public <T> T getValueForProperty(QItemContext itemContext,
                                         XProperty<? super QHasNodeFormat, T> property) {
            T value = null;

            if (next != null) {
                value = next.getValueForProperty(itemContext, property);
            }
            if (value == null) {
                if (context.subsumes(itemContext)) {
                    value = format.get(property, null);
                }
            }
            return value;
        }

        // For every entry whose context uses removedItem, inserts a copy right after it
        // with newItem in its place, keeping the same format.
        public void updateContextFormatsForNewItem(QInternalItem newItem,
                                                   QInternalItem removedItem) {
            // Compares by identity the item this context holds for newItem's category with
            // removedItem.
            if (context.getContextItem(newItem.getCategory()) == removedItem) {
                QItemContext.Mutable newContext = context.mutableCopy();

                newContext.setItemForCategory(newItem);

                Entry newEntry = new Entry(newContext, format);

                // Links the copy directly after this entry, ahead of the rest of the chain.
                newEntry.next = next;
                next = newEntry;

                // continue with the entries after the inserted copy
                if (newEntry.next != null) {
                    // Recursion resumes after the copy, so the copy, which now holds newItem, is
                    // not examined again.
                    newEntry.next.updateContextFormatsForNewItem(newItem, removedItem);
                }
            } else if (next != null) {
                next.updateContextFormatsForNewItem(newItem, removedItem);
            }
        }

        @Override
        public QItemContext getContext() {
            return context;
        }

        @Override
        public Iterator<QItem> contextNodeIterator() {
            return context.getContextItems().iterator();
        }

        @Override
        public NodeFormat format() {
            return format;
        }

        /**
         * Places newEntry before the first entry whose context is strictly larger and returns the
         * new head of this sub-chain. Entries of equal size keep their arrival order, with the
         * newcomer going after them.
         */
        private Entry insert(Entry newEntry) {
            if (context.size() > newEntry.context.size()) {
                newEntry.next = this;

                return newEntry;
            } else {
                if (next == null) {
                    next = newEntry;
                } else {
                    next = next.insert(newEntry);
                }

                return this;
            }
        }

        /**
         * Returns the head of this sub-chain after merging newFormat at newContext. Example: with
         * a chain of sizes 1 and 3 and a newContext of size 2, the walk passes the first entry,
         * finds the second larger, and links a new entry in front of it.
         */
        protected Entry apply(QItemContext newContext, NodeFormat newFormat,
                              NodeFormat defaultFormat) {
            if (context.equals(newContext)) {
                // Merges newFormat into the existing format against defaultFormat and re-interns
                // the result.
                format = NodeFormatUniquer.getUniqueFormat(format.apply(newFormat, defaultFormat));
                if (next != null) {
                    // Clears newFormat's properties from later entries that newContext subsumes,
                    // so their older values no longer override the one just applied during lookup.
                    next = next.cleanup(newContext, newFormat);
                }
            } else if (context.size() > newContext.size()) {
                // Only properties that differ from defaultFormat are stored. Cleanup then runs on
                // this entry and everything after it, which may unlink this entry.
                Entry entry = new Entry(newContext,
                        newFormat.subtractEqualProperties(defaultFormat));

                entry.next = cleanup(newContext, newFormat);

                return entry;
            } else if (next == null) {
                Entry entry = new Entry(newContext,
                        newFormat.subtractEqualProperties(defaultFormat));

                entry.next = null;
                next = entry;
            } else {
                next = next.apply(newContext, newFormat, defaultFormat);
            }
            return this;
        }

        /**
         * Same placement as the format variant, but for one property changed by delta; a new
         * entry's format comes from cFactory.create with the delta and the default.
         */
        protected <V> Entry apply(QItemContext itemContext,
                                  XProperty<? super QHasNodeFormat, V> property, IDelta<V> delta,
                                  NodeFormat defaultFormat) {
            if (context.equals(itemContext)) {
                format = (NodeFormatUniquer.getUniqueFormat
                        (format.apply(property, delta, defaultFormat)));

                if (next != null) {
                    next = next.cleanup(itemContext, property);
                }
            } else if (context.size() > itemContext.size()) {
                Entry entry = new Entry(itemContext,
                        NodeFormat.cFactory.create(property, delta, defaultFormat));

                entry.next = cleanup(itemContext, property);

                return entry;
            } else if (next == null) {
                Entry entry = new Entry(itemContext,
                        (NodeFormat.cFactory.create
                                (property, delta, defaultFormat)));

                entry.next = null;
                next = entry;
            } else {
                next = next.apply(itemContext, property, delta, defaultFormat);
            }

            return this;
        }

        /**
         * Clears property from this entry and from every later one whose context newContext
         * subsumes, and returns the chain with any entry left without properties unlinked. The
         * tail is processed before this entry decides whether to drop itself.
         */
        private Entry cleanup(QItemContext newContext,
                              XProperty<? super QHasNodeFormat, ?> property) {
            if (newContext.subsumes(context)) {
                format = NodeFormatUniquer.getUniqueFormat(format.clear(property));
            }

            if (next != null) {
                next = next.cleanup(newContext, property);
            }

            if (!format.hasProperties()) {
                return next;
            }

            return this;
        }

        /**
         * Same as the property cleanup, but clears every property that is non-null in mask.
         */
        private Entry cleanup(QItemContext newContext, NodeFormat mask) {
            if (newContext.subsumes(context)) {
                format = (NodeFormatUniquer.getUniqueFormat
                        (format.clear(new HashSet<>(mask.getNonNullProperties()))));
            }
            if (next != null) {
                next = next.cleanup(newContext, mask);
            }

            if (!format.hasProperties()) {
                return next;
            }

            return this;
        }

        /**
         * Copies the chain recursively, building one new entry per node, so relinking the clone
         * leaves this chain untouched; recursion depth equals the chain length.
         */
        @Override
        public Entry clone() {
            Entry entry = shallowClone();

            if (next != null) {
                entry.next = next.clone();
            }

            return entry;
        }

        public boolean isValidInTable(QInternalMatrix theTable) {
            return context.isValidInTable(theTable);
        }

        public Entry shallowClone() {
            return new Entry(context, format);
        }

        /**
         * Returns the first entry whose context equals itemContext, or null.
         */
        public Entry getEntryFor(QItemContext itemContext) {
            if (context.equals(itemContext)) {
                return this;
            } else if (next != null) {
                return next.getEntryFor(itemContext);
            }
            return null;
        }

        /**
         * Returns the new head of this sub-chain. It replaces entryToSwap with replacementEntry,
         * removes entryToSwap when replacementEntry is null, or, when entryToSwap is null, inserts
         * replacementEntry before the first larger context or at the tail. The detached entry gets
         * next set to null, and a non-null entryToSwap that is not found leaves the chain as it
         * was.
         */
        public Entry swapEntry(Entry entryToSwap, Entry replacementEntry) {
            if (this == entryToSwap) {
                if (replacementEntry != null) {
                    replacementEntry.next = next;
                } else {
                    replacementEntry = next;
                }
                next = null;

                return replacementEntry;
            } else if (replacementEntry != null && entryToSwap == null
                       && context.size() > replacementEntry.context.size()) {
                replacementEntry.next = this;

                return replacementEntry;
            } else if (next != null) {
                next = next.swapEntry(entryToSwap, replacementEntry);
            } else if (entryToSwap == null) {
                next = replacementEntry;
            }

            return this;
        }

        /**
         * Formats each entry as its context items, a colon and the short format form. It keeps the
         * lines containing filter, or all of them when filter is null, and joins them with a comma
         * and a space.
         */
        public String grep(String filter) {
            String line
                    = new StringBuilder(String.valueOf(context.getContextItems())).append(":").append
                    (format.toStringShortForm()).toString();
            String rest = next == null ? "" : next.grep(filter);
            return (filter != null && !line.contains(filter)
                    ? rest
                    : new StringBuilder(String.valueOf(line)).append
                            (rest.isEmpty() ? "" : new StringBuilder(", ")
                                    .append(rest).toString()).toString());
        }
    }

    /**
     * Walks the chain from the head as it was when the iterator was created; removal is not
     * supported.
     */
    private class EntryIterator implements Iterator<Entry> {
        Entry current;

        EntryIterator() {
            current = head;
        }

        public boolean hasNext() {
            if (current != null) {
                return true;
            }

            return false;
        }

        public Entry next() {
            Entry entry = current;

            current = current.next;

            return entry;
        }

        public void remove() {
            throw new RuntimeException("Can't remove from EntryIterator");
        }
    }

    <T> T getValueForProperty(QItemContext itemContext,
                              XProperty<? super QHasNodeFormat, T> property, T defaultValue,
                              double scale) {
        T value = null;

        if (head != null) {
            value = head.getValueForProperty(itemContext, property);
        }

        // An empty list, or no matching entry supplying the property, yields defaultValue.
        if (value == null) {
            value = defaultValue;
        }

        return value;
    }

    /**
     * mask holds the properties to set and format holds the defaults; an empty list gets a single
     * entry storing only the properties that differ from the defaults.
     */
    public void apply(QItemContext itemContext, NodeFormat mask,
                      NodeFormat format) {
        if (head == null) {
            head = new Entry(itemContext, mask.subtractEqualProperties(format));
        } else {
            head = head.apply(itemContext, mask, format);
        }
    }

    <V> void apply(QItemContext itemContext,
                   XProperty<? super QHasNodeFormat, V> property, IDelta<V> delta,
                   NodeFormat format) {
        if (head == null) {
            head = new Entry(itemContext, NodeFormat.cFactory
                    .create(property, delta, format));
        } else {
            head = head.apply(itemContext, property, delta, format);
        }
    }

    /**
     * Adds, for every entry whose context uses removedItem, a copy using newItem, keeping the
     * originals.
     */
    public void updateContextFormatsForNewItem(QInternalItem newItem,
                                               QInternalItem removedItem) {
        if (head != null) {
            head.updateContextFormatsForNewItem(newItem, removedItem);
        }
    }

    public Iterator<Entry> entryIterator() {
        return new EntryIterator();
    }

    /**
     * Links entry at its sorted position by context size without merging it with an entry of equal
     * context.
     */
    void insert(Entry entry) {
        if (head == null) {
            head = entry;
        } else {
            head = head.insert(entry);
        }
    }

    /**
     * Deep copy of the chain; an empty list clones to an empty list.
     */
    public NodeFormatList clone() {
        NodeFormatList nodeFormatList = new NodeFormatList();

        if (head != null) {
            nodeFormatList.head = head.clone();
        }

        return nodeFormatList;
    }

    /**
     * On an empty list the replacement becomes the head directly, which leaves the list empty when
     * to is null.
     */
    public void swapEntry(Entry from, Entry to) {
        if (head != null) {
            head = head.swapEntry(from, to);
        } else {
            head = to;
        }
    }

    public Entry getEntryFor(QItemContext itemContext) {
        if (head != null) {
            return head.getEntryFor(itemContext);
        }

        return null;
    }

    public String toString() {
        return grep(null);
    }

    private String grep(String filter) {
        return new StringBuilder("[").append
                (head == null ? "" : head.grep(filter)).append("]").toString();
    }
}
