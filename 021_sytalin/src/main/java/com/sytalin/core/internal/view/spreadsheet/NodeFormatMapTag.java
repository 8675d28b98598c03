/*
 * Reads and writes a map from node to NodeFormatList as a flat XML collection of elements, each
 * carrying an encoded node name, an encoded context string and the format's own tags. For writing,
 * Wrapper walks the map and keeps only nodes whose category is the very object the current matrix
 * returns for that category's name, and only entries valid in that matrix; it fills one reused
 * WrapperEntry per step. For reading, EntryReader fills a WrapperEntry from the attributes and
 * nested tags, and Wrapper.add resolves the name and context against the matrix and inserts the
 * entry into that node's list. Both directions take the matrix from the XMLContext value
 * "currentMatrix" when a Wrapper is built, so it must be in place before wrap or createCollection
 * is called.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.api.grid.QItemContext;
import com.sytalin.core.iapi.view.spreadsheet.NodeContext;
import com.sytalin.engine.iapi.NameQuoter;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalNode;
import com.sytalin.engine.iapi.QuotingStyle;
import com.dornelix.general.core.api.xml.IXMLReadNotify;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.XMLContext;
import com.dornelix.general.core.api.xml.XMLDataReader;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.collection.SimpleCollection;
import com.dornelix.general.core.iapi.collection.SubxWeakHashMap;
import com.dornelix.general.core.iapi.xml.IHasDeprecatedTags;
import com.dornelix.general.core.iapi.xml.XMLObjectCollectionTag;
import com.dornelix.general.core.iapi.xml.XMLObjectReader;
import com.dornelix.general.core.iapi.xml.XMLObjectWriter;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NodeFormatMapTag extends XMLObjectCollectionTag {
    private static final String sNameAttribute = "name";
    private static final String sContextAttribute = "context";

    private class Wrapper implements SimpleCollection<WrapperEntry> {
        Map<QInternalNode, NodeFormatList> formats;
        QInternalMatrix table;

        private class WrapperIterator implements Iterator<WrapperEntry> {
            Iterator<QInternalNode> iterator;
            NodeFormatList.Entry nextEntry = null;
            String nextEntryNodeName;
            /**
             * One instance is refilled on every next(), so a caller must consume it before
             * advancing.
             */
            WrapperEntry wrapperEntry = new WrapperEntry();

            WrapperIterator() {
                iterator = formats.keySet().iterator();
                // Primes the first entry so that hasNext is correct before any call to next.
                primeNext();
            }

            public boolean hasNext() {
                if (nextEntry != null) {
                    return true;
                }
                return false;
            }

            /**
             * Returns entryToFilter or the first entry after it that is valid in table, or null
             * when there is none.
             */
            public NodeFormatList.Entry nextValidEntry(NodeFormatList.Entry entryToFilter) {
                for (/**/; entryToFilter != null; entryToFilter = entryToFilter.next) {
                    if (entryToFilter.isValidInTable(table)) {
                        break;
                    }
                }
                return entryToFilter;
            }

            /**
             * Moves nextEntry to the following valid entry of the current node's list and, once
             * that list is exhausted, on through further nodes. Null nodes, nodes without a
             * category and nodes whose category is not identical to the matrix's category of the
             * same name are skipped.
             */
            public void primeNext() {
                if (nextEntry != null) {
                    nextEntry = nextEntry.next;
                }
                nextEntry = nextValidEntry(nextEntry);
                while (nextEntry == null && iterator.hasNext()) {
                    QInternalNode node = iterator.next();
                    if (node != null) {
                        QInternalCategory category = node.getCategory();
                        if (category != null) {
                            if (table.getCategoryNamed(category.getName()) == category) {
                                NodeFormatList formatList = formats.get(node);
                                nextEntry = nextValidEntry(formatList.head);
                                if (nextEntry != null) {
                                    // The name is taken in escaped minimal form relative to table,
                                    // and is recorded only once a valid entry is found.
                                    nextEntryNodeName = node.getMinimalName
                                            (table, QuotingStyle.Escaped);
                                }
                            }
                        }
                    }
                }
            }

            public WrapperEntry next() {
                if (nextEntry == null) {
                    throw new RuntimeException("No next NodeFormatList.Entry.");
                }
                wrapperEntry.contextString = nextEntry.context.getContextString(table);
                wrapperEntry.nodeName = nextEntryNodeName;
                wrapperEntry.format = nextEntry.format;
                // Advances only after copying, so the returned values belong to the entry that was
                // current.
                primeNext();
                return wrapperEntry;
            }

            public void remove() {
                throw new RuntimeException("Remove not supported");
            }
        }

        Wrapper() {
            this(null);
        }

        Wrapper(Map<QInternalNode, NodeFormatList> theFormats) {
            formats = theFormats;
            if (formats == null) {
                // Reading starts from an empty SubxWeakHashMap when no map is supplied.
                formats = new SubxWeakHashMap();
            }
            table = (QInternalMatrix) XMLContext.getCurrentContext().peek("currentMatrix");
        }

        public void add(WrapperEntry formatWithData) {
            // An entry whose format is null is ignored.
            if (formatWithData.format != null) {
                // Looks the node up by the name as written, then dequoted, then escaped, stopping
                // at the first hit.
                QInternalNode node = table.getNodeNamed(formatWithData.nodeName);
                if (node == null) {
                    node = table.getNodeNamed(NameQuoter.dequote(formatWithData.nodeName));
                    if (node == null) {
                        node
                                = (table.getNodeNamed
                                (QInternalNode.Util.escapeName(formatWithData.nodeName)));
                    }
                }
                QItemContext context = (NodeContext.nodeFormatContextFromString
                        (formatWithData.contextString, table));
                // If either the node or the context cannot be resolved in this matrix, the entry
                // is discarded without notice.
                if (node != null && context != null) {
                    NodeFormatList formatList = formats.get(node);
                    if (formatList == null) {
                        formatList = new NodeFormatList();
                        formats.put(node, formatList);
                    }
                    // insert keeps the list ordered by context size; an entry read twice for the
                    // same context is kept twice.
                    formatList.insert(new NodeFormatList.Entry(context, formatWithData.format));
                }
            }
        }

        public Iterator<WrapperEntry> iterator() {
            return new WrapperIterator();
        }

        /**
         * Counts by walking a fresh iterator with primeNext only, so no context strings are built;
         * the cost grows with the whole map.
         */
        public int size() {
            int i = 0;
            WrapperIterator wrapperIterator = new WrapperIterator();
            while (wrapperIterator.hasNext()) {
                i++;
                wrapperIterator.primeNext();
            }
            return i;
        }
    }

    public NodeFormatMapTag(String string) {
        super(string, new EntryReader(), new EntryWriter(), "node");
    }

    /**
     * unwrap and wrap convert between the raw map and a Wrapper around it.
     */
    public Object unwrap(Object object) {
        return ((Wrapper) (object)).formats;
    }

    public Object wrap(Object object) {
        return new Wrapper((Map<QInternalNode, NodeFormatList>) object);
    }

    /**
     * The size hint is ignored; a new Wrapper over an empty map is returned.
     */
    public Object createCollection(int i) {
        return new Wrapper();
    }

    /**
     * Per-element record that exposes its format's XML tags as its own, so the format's properties
     * become the element's nested tags.
     */
    private static class WrapperEntry implements IXMLable, IXMLReadNotify, IHasDeprecatedTags {
        String nodeName;
        String contextString;
        NodeFormat format;

        /**
         * Creates an empty format on first use, so tag reads and writes always have a target.
         */
        private NodeFormat format() {
            if (format == null) {
                format = NodeFormat.cFactory.create();
            }
            return format;
        }

        public List<XMLTag> getXMLTags() {
            return format().getXMLTags();
        }

        public Object getXMLTagValue(XMLTag xmlTag) {
            return format().getXMLTagValue(xmlTag);
        }

        public void setXMLTagValue(XMLTag xmlTag, Object object) {
            format().setXMLTagValue(xmlTag, object);
        }

        public void willReadXML() {
        }

        public void didReadXML() {
            // Interns the format once reading is finished, so equal formats share one instance.
            format = NodeFormatUniquer.getUniqueFormat(format());
        }

        public XMLTag findDeprecatedTag(String string) {
            return format().findDeprecatedTag(string);
        }

        public String resolveNameForTag(XMLTag xmlTag, Object value) {
            return format().resolveNameForTag(xmlTag, value);
        }
    }

    private static class EntryReader extends XMLObjectReader.ClassObjectReader {
        /**
         * A single record reused for every element this reader handles.
         */
        WrapperEntry entry = new WrapperEntry();

        EntryReader() {
            super(WrapperEntry.class, false);
        }

        public void begin(Hashtable<String, Object> hashtable) {
            if (hashtable != null) {
                entry.nodeName = (String) hashtable.get("name");
                entry.nodeName = NodeContext.decode(entry.nodeName);
                entry.contextString = (String) hashtable.get("context");
                if (entry.contextString != null) {
                    entry.contextString = NodeContext.decode(entry.contextString);
                }
                // Reset so the next element's tags fill a newly created format rather than the
                // previous one.
                entry.format = null;
            }
            // The record is set as the target before the superclass begins reading.
            object = entry;
            super.begin(hashtable);
        }

        @Override
        public XMLDataReader clone_2() {
            EntryReader entryReader = (EntryReader) super.clone_2();
            // A clone gets its own record instead of sharing the original reader's.
            entryReader.entry = new WrapperEntry();
            return entryReader;
        }
    }

    private static class EntryWriter extends XMLObjectWriter {
        EntryWriter() {
            super(false);
        }

        /**
         * Builds at most two attributes: the encoded node name and, only when present, the encoded
         * context string.
         */
        public Map<String, Object> getAttributes() {
            HashMap<String, Object> hashtable = new HashMap<String, Object>(2);
            WrapperEntry entry = (WrapperEntry) object;
            if (entry != null) {
                hashtable.put("name", NodeContext.encode(entry.nodeName));
                if (entry.contextString != null) {
                    hashtable.put("context", NodeContext.encode(entry.contextString));
                } else {
                    hashtable.remove("context");
                }
            }
            return hashtable;
        }
    }
}
