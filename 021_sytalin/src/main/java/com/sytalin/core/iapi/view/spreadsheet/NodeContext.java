/*
 * Stores at most one item per category and exposes it through the item-context interfaces. A
 * context can be built from a collection of items, from a node stack (only the item nodes are
 * kept), or by parsing a colon-separated name string against a matrix. getContextString produces a
 * colon-joined string of the items' minimal names. The nested Mutable subclass shares its map with
 * its cached immutable snapshot until the next change, and copies the map at that point.
 * fillCoordinate maps the context onto matrix axes, and the static encode and decode methods
 * escape and unescape backslashes, newlines and tabs.
 */
package com.sytalin.core.iapi.view.spreadsheet;

import com.sytalin.core.api.grid.QItemContext;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.iapi.NodeNameList;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.EmptyIterator;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Immutable collection of QItem objects, keyed by their category.
 */
public class NodeContext implements QItemContext.Immutable {
  
  /**
   * The key is always the item's own category, so putting a second item of the same category
   * replaces the first. Mutable may share this map with its immutable snapshot, so code here must
   * not change it.
   */
  protected Map<QCategory, QItem> context;
  
  public NodeContext() {
    // Uses a default capacity of one, for a context that is expected to hold a single category.
    this(1);
  }
  
  public NodeContext(int size) {
    context = new HashMap<QCategory, QItem>(size);
  }
  
  /**
   * Item names are joined with ':' in HashMap iteration order, which is unspecified, and the label
   * is prefixed only after the loop so it does not count as an earlier entry.
   */
  public String toString() {
    StringBuffer buffer = new StringBuffer();
    Iterator<QCategory> keys = context.keySet().iterator();
    while (keys.hasNext()) {
      if (buffer.length() > 0)
        buffer.append(":");
      buffer.append(context.get(keys.next()).getName());
    }
    
    buffer.insert(0, "NodeFormatContext: ");
    return buffer.toString();
  }
  
  /**
   * Returns null when any name in the string fails to resolve. A null string yields an empty
   * context.
   */
  public static QItemContext nodeFormatContextFromString(String contextString, QMatrix table) {
    NodeContext context = new NodeContext(3);
    if (!context.parseFromContextString(contextString, table))
      return null;
    else
      return context;
  }
  
  /**
   * Non-item nodes are dropped. When two items share a category, the later one in the stack wins.
   */
  public static QItemContext getNodeContext(Collection<? extends QNode> nodeStack) {
    List<QItem> items = CollectionUtilities.createArrayList();
    for (QNode node : nodeStack) {
      if (node instanceof QItem)
        items.add((QItem) node);
    }
    
    return new NodeContext(items);
  }
  
  /**
   * Entries are put in iteration order, so for duplicate categories the last item wins.
   */
  public NodeContext(Collection<QItem> items) {
    this(items.size());
    Iterator<QItem> iterator = items.iterator();
    while (iterator.hasNext()) {
      QItem item = iterator.next();
      context.put(item.getCategory(), item);
    }
  }
  
  public NodeContext(NodeContext other) {
    this(other, true);
  }
  
  /**
   * With copy false the new context shares other's map rather than copying it. Only
   * Mutable.immutableCopy uses this form, and it relies on copyOnWrite to replace its own map
   * before any change. A null other, or one with a null map, gives an empty context.
   */
  private NodeContext(NodeContext other, boolean copy) {
    if (other == null || other.context == null) {
      context = new HashMap<QCategory, QItem>(1);
    }
    else {
      if (copy) {
        context = new HashMap<QCategory, QItem>(other.context);
      }
      else {
        context = other.context;
      }
    }
  }
  
  public int size() {
    if (context == null)
      return 0;
    return context.size();
  }
  
  public Collection<QCategory> getContextCategories() {
    if (context == null) {
      return Collections.emptySet();
    }
    return context.keySet();
  }
  
  public Iterator<QCategory> getCategoryIterator() {
    if (context == null) {
      return EmptyIterator.getEmptyIterator(QCategory.class);
    }
    return context.keySet().iterator();
  }
  
  public Collection<QItem> getContextItems() {
    if (context == null) {
      return Collections.emptySet();
    }
    return context.values();
  }
  
  public Iterator<QItem> getContextItemIterator() {
    if (context == null) {
      return EmptyIterator.getEmptyIterator(QItem.class);
    }
    return context.values().iterator();
  }
  
  public QItem getContextItem(QCategory category) {
    if (context == null) {
      return null;
    }
    return context.get(category);
  }
  
  /**
   * Returns true when every category in this context maps to the very same item object (compared
   * by reference) in other. The other context may hold extra categories, and an empty context
   * subsumes any context.
   */
  public boolean subsumes(QItemContext other) {
    Iterator<QCategory> iterator = getContextCategories().iterator();
    
    while (iterator.hasNext()) {
      QCategory category = iterator.next();
      if (other.getContextItem(category) != this.getContextItem(category)) {
        return false;
      }
    }
    
    return true;
  }
  
  /**
   * Returns null rather than an empty string when there are no entries. The order of the parts
   * follows the map's iteration order.
   */
  public String getContextString(QMatrix table) {
    if (context.size() == 0)
      return null;
    Iterator<QCategory> iterator = getCategoryIterator();
    StringBuffer buffer = new StringBuffer();
    while (iterator.hasNext()) {
      if (buffer.length() > 0)
        buffer.append(':');
      QCategory category = iterator.next();
      buffer.append(getContextItem(category).getMinimalName(table, true));
    }
    return buffer.toString();
  }
  
  /**
   * A null string leaves the context unchanged and counts as success. The cast assumes every
   * parsed node is an item. A null entry stops parsing with false, but items put before it stay in
   * the map.
   */
  protected boolean parseFromContextString(String contextString, QMatrix table) {
    if (contextString == null)
      return true;
    
    Iterator<? extends QNode> iterator =
        NodeNameList.parse(contextString, (QInternalMatrix) table);
    while (iterator.hasNext()) {
      QItem item = (QItem) iterator.next();
      if (item == null)
        return false;
      context.put(item.getCategory(), item);
    }
    
    return true;
  }
  
  /**
   * Equality depends only on the maps. Because the test uses instanceof, a Mutable equals a plain
   * NodeContext that holds the same entries.
   */
  public boolean equals(Object other) {
    if (other instanceof NodeContext) {
      if (context.equals(((NodeContext) other).context)) {
        return true;
      }
    }
    return false;
  }
  
  public int hashCode() {
    return context.hashCode();
  }
  
  /**
   * The instance is already immutable, so it is returned as is.
   */
  public NodeContext immutableCopy() {
    return this;
  }
  
  public NodeContext.Mutable mutableCopy() {
    return new NodeContext.Mutable(this);
  }
  
  /**
   * Every dimension is first set to Integer.MIN_VALUE, so axes with no category in the context
   * keep that marker. A category with no axis (axis below 0) is skipped. For example, an item at
   * index 3 of its category's item list, with that category on axis 1, sets dimension 1 to 3. An
   * item that is not in the list gives -1.
   */
  public void fillCoordinate(XCoordinate.Mutable coordinate, QMatrix table) {
    Iterator<QCategory> iterator = context.keySet().iterator();
    coordinate.setAllDimensions(Integer.MIN_VALUE);
    while (iterator.hasNext()) {
      QCategory category = iterator.next();
      int axis = table.getAxisOf(category);
      if (axis >= 0) {
        QItem item = context.get(category);
        int itemIndex = category.getItems().indexOf(item);
        coordinate.setDimensionValue(axis, itemIndex);
      }
    }
  }
  
  /**
   * The check uses each item's own category, not the map key. That category must be non-null and
   * be the identical object the table returns for its name.
   */
  public boolean isValidInTable(QMatrix table) {
    Iterator<QCategory> iterator = getCategoryIterator();
    while(iterator.hasNext()) {
      QCategory category = iterator.next();
      QItem item = getContextItem(category);
      category = item.getCategory();
      if(category == null 
          || table.getCategoryNamed(category.getName()) != category) {
        return false;
      }
    }
    return true;
  }
  
  /**
   * Copy-on-write variant: mutators call copyOnWrite first, so a snapshot handed out earlier keeps
   * its entries.
   */
  public static class Mutable extends NodeContext implements QItemContext.Mutable {
    
    /**
     * When non-null, this snapshot shares the current map, and the next mutation must copy that
     * map first.
     */
    NodeContext immutableCopy;
    
    public Mutable() {
      super();
    }

    public Mutable(int size) {
      super(size);
    }

    public Mutable(NodeContext other) {
      super(other);
    }
    
    /**
     * The copy happens before clearing, so an outstanding snapshot keeps its entries.
     */
    public void reset() {
      copyOnWrite();
      context.clear();
    }
    
    /**
     * Repeated calls with no change in between return the same cached snapshot object.
     */
    public NodeContext immutableCopy() {
      if (immutableCopy == null) {
        immutableCopy = new NodeContext(this, false); // Shares the map; copyOnWrite() copies it before the next change
      }
      return immutableCopy;
    }
    
    /**
     * A null item is ignored. An item whose category is already present replaces the old entry.
     */
    public void setItemForCategory(QItem item) {
      if (item != null) {
        copyOnWrite();
        if (context == null)
          context = new HashMap<QCategory, QItem>();
        context.put(item.getCategory(), item);
      }
    }
    
    /**
     * The map is copied only when a snapshot exists. Clearing the reference lets later writes go
     * straight to the new map until immutableCopy is called again. Without this step, changes
     * would show through in the snapshot.
     */
    private void copyOnWrite() {
      if (immutableCopy != null) {
        if (context != null) {
          context = new HashMap<QCategory, QItem>(context);
        }
        immutableCopy = null;
      }
    }
    
    public QItem removeItemForCategory(QCategory category) {
      copyOnWrite();
      if (context != null)
        return context.remove(category);
      
      return null;
    }
    
    /**
     * Each item goes through setItemForCategory, so entries of the same category are replaced and
     * null items are skipped.
     */
    public void addAll(QItemContext itemContext) {
      for (QItem item : itemContext.getContextItems()) {
        this.setItemForCategory(item);
      }
    }
  }
  
  /**
   * Decode a string
   * @param entry
   * @return decoded string
   */
  public static String decode(String entry) {
    // Scans left to right. Replacing a two-character escape with one character shortens the
    // buffer, and the loop then moves past the result, so a produced backslash is never read as
    // the start of a new escape. For example, the characters backslash, backslash, n become
    // backslash, n. Other escapes, such as a backslash before x, and a lone trailing backslash are
    // left as they are.
    StringBuffer buf = new StringBuffer(entry);
    for(int ct = 0; ct  < buf.length(); ct++) {
      char c = buf.charAt(ct);
      if (c != '\\' || ct+1>=buf.length())
        continue;
      char c2 = buf.charAt(ct+1);
      if (c2 == 'n')
        buf.replace(ct, ct+2, "\n");
      else if (c2 == 't')
        buf.replace(ct, ct+2, "\t");
      else if (c2 == '\\')
        buf.replace(ct, ct+2, "\\");
    }
    return buf.toString();
  }
  
  /**
   * Encode a string
   * @param entry
   * @return encoded string
   */
  public static String encode(String entry) {
    // Backslashes are doubled first so that the backslashes added by the newline and tab
    // replacements are not doubled again. For example, a tab becomes a backslash followed by t.
    entry = entry.replace("\\", "\\\\");
    entry = entry.replace("\n", "\\n");
    entry = entry.replace("\t", "\\t");
    
    return entry;
  }
  
}
