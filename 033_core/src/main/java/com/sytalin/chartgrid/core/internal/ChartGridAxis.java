/*
 * Arranges a chart grid's categories along one axis and works out, for each leaf offset, whether
 * it is collapsed. It merges explicit collapsed formats down the node tree with the projection's
 * auto-collapse. The result is cached for one row and column pair at a time. Listeners on the
 * grid's format source and projection clear that cache and notify axis listeners when a collapsed
 * format or the filters change. Offsets turn into coordinates and node paths by splitting the
 * offset across the categories.
 */
package com.sytalin.chartgrid.core.internal;

import com.sytalin.chartgrid.core.api.QChartGridAxis;
import com.sytalin.core.api.grid.QItemContext;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.api.grid.RowColumn;
import com.sytalin.core.api.grid.SimpleAxisVisitor;
import com.sytalin.core.api.grid.format.QFormatSource;
import com.sytalin.core.api.grid.format.QHasNodeFormat;
import com.sytalin.core.api.grid.format.QNodeFormat;
import com.sytalin.core.iapi.view.filter.QCanHideEmptyOffsets;
import com.sytalin.core.iapi.view.filter.QHideEmptyFilter;
import com.sytalin.core.iapi.view.spreadsheet.AbstractCategoryAxis;
import com.sytalin.core.iapi.view.spreadsheet.NodeContext;
import com.sytalin.core.iapi.view.spreadsheet.QInternalAxisNode;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalModel;
import com.sytalin.engine.iapi.QInternalNode;
import com.dornelix.general.core.api.change.NotifyChange;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.xml.XMLBooleanTag;

import java.util.BitSet;
import java.util.List;
import java.util.Stack;

public class ChartGridAxis extends AbstractCategoryAxis implements QChartGridAxis, QCanHideEmptyOffsets {
  /**
   * When true, isHideEmpty asks QHideEmptyFilter about the matrix instead of the superclass. It is
   * stored under the hide-empty XML tag.
   */
  private boolean hideEmptyOffsets;
  protected transient ChartGrid chartGrid;
  /**
   * Holds the state computed for cachedRowColumn. clearCache nulls both fields, so the next query
   * recomputes.
   */
  protected transient BitSet collapsedCache;
  protected transient boolean hasManuallyCollapsedNode;
  private transient RowColumn cachedRowColumn;
  private QFormatSource.Listener formatListener;
  private QProjection.Listener filterListener;

  /**
   * Leaves chartGrid null and registers no listeners until setChartGrid is called.
   */
  public ChartGridAxis() { this(null); }

  public ChartGridAxis(ChartGrid chartGrid) {
    if (chartGrid != null) {
      this.chartGrid = chartGrid;
      listen();
    }
  }

  /**
   * The format listener reacts only to the collapsed property, and the projection listener to
   * changes in the filter set and in filter results.
   */
  private void listen() {
    formatListener = new QFormatSource.ListenerAdapter() {
      public <V> void nodeFormatChanged(QFormatSource sender, QNode node,
              QItemContext context, XProperty<? super QHasNodeFormat, V> property,
              V oldValue, V newValue) {
        if (property==QNodeFormat.collapsed)
          clearCachesAndNotifyListeners();
      }
    };
    filterListener = new QProjection.ListenerAdapter() {
      public void filterResultsChanged(QProjection sender) {
        clearCachesAndNotifyListeners();
      }

      @Override
      public void filterSetChanged(QProjection sender) {
        clearCachesAndNotifyListeners();
      }
    };
    if (chartGrid!=null) {
      chartGrid.getFormatSource().addListener(formatListener);
      chartGrid.getProjection().addListener(filterListener);
    }
  }

  private void unlisten() {
    if (chartGrid!=null) {
      chartGrid.getFormatSource().removeListener(formatListener);
      chartGrid.getProjection().removeListener(filterListener);
    }
  }

  /**
   * Runs inside an XCloneContext begin/end pair, so the clone's chartGrid becomes the counterpart
   * cloned in the same context.
   */
  public ChartGridAxis clone() {
    XCloneContext.cInstance.begin();
    try {
      ChartGridAxis clone = (ChartGridAxis) XCloneContext.cInstance.clone(this, (ChartGridAxis) super.clone());
      clone.chartGrid = (ChartGrid) XCloneContext.cInstance.getCloned(chartGrid, false);
      return clone;
    } finally {
      XCloneContext.cInstance.end();
    }
  }

  /**
   * Local caches are dropped before the superclass notifies, so a listener that queries during
   * notification gets a fresh computation.
   */
  protected void clearCachesAndNotifyListeners() {
    clearCache();
    super.clearCachesAndNotifyListeners();
  }

  protected void clearCache() {
    new NotifyChange() {
      protected void change() {
        cachedRowColumn = null;
        collapsedCache = null;
      }
    }.post();
  }

  /**
   * Returns one bit per leaf offset, set when that leaf is collapsed. A row or column below zero
   * adds no context from that axis. The returned BitSet is the cached instance itself.
   */
  public BitSet getCollapsedState(final int row, final int column) {
    if (collapsedCache==null || cachedRowColumn==null || cachedRowColumn.row!=row ||
            cachedRowColumn.column!=column) {
      final boolean [] manuallyCollapsed = new boolean [] { false };
      final BitSet collapsedState = new BitSet(getLeafItemCount());
      final NodeContext.Mutable nodeContext = new NodeContext.Mutable();
      // The context starts from the filter axis's selected items. Row and column nodes then add
      // their own item context and item.
      List<QItem> items = chartGrid.getFilterAxis().getCategorySlicer().getSelectedItems();
      for (QItem item:items) if (item!=null) nodeContext.setItemForCategory(item);
      if (row>=0) {
        QInternalAxisNode<QInternalItem> node = chartGrid.getRowAxis().getAxisNodeAtOffset(row);
        if (node!=null) {
          nodeContext.addAll(node.getItemContext());
          nodeContext.setItemForCategory((QItem) node.getNode());
        }
      }
      if (column>=0) {
        QInternalAxisNode<QInternalItem> node = chartGrid.getColumnAxis().getAxisNodeAtOffset(column);
        if (node!=null) {
          nodeContext.addAll(node.getItemContext());
          nodeContext.setItemForCategory((QItem) node.getNode());
        }
      }
      // The stack passes a parent's collapsed flag down. For example, a collapsed parent over a
      // leaf with no format still gives that leaf a set bit.
      visitAxis(new SimpleAxisVisitor() {
        private Stack<Boolean> collapsedStack = new Stack<Boolean>();
        int index = 0;

        public void visitBeforeChildren(QNode node, QItemContext context) {
          boolean collapsed = chartGrid.getFormatSource().getNodeFormatProperty(node, context, QHasNodeFormat.collapsed);
          // Records any explicit collapse, even one that only repeats an ancestor's.
          manuallyCollapsed[0] |= collapsed;
          if (!collapsedStack.isEmpty())
            collapsed = collapsed || collapsedStack.peek();
          // Pushed for every node before its children and popped after them, so peek always gives
          // the nearest ancestor's merged flag.
          collapsedStack.push(collapsed);
        }

        public void visitLeaf(QItem node, QItemContext context) {
          boolean collapsed = chartGrid.getFormatSource().getNodeFormatProperty(node, context, QHasNodeFormat.collapsed);
          manuallyCollapsed[0] |= collapsed;
          // Auto-collapse from the projection is checked only for leaves.
          collapsed |= chartGrid.getProjection().isItemAutoCollapsed(node, context);
          if (!collapsedStack.isEmpty())
            collapsed = collapsed || collapsedStack.peek();
          // Leaves are counted in visit order, so the bit index matches the leaf offset.
          collapsedState.set(index, collapsed);
          index++;
        }

        public void visitAfterChildren(QNode node, QItemContext context) {
          collapsedStack.pop();
        }
      }, nodeContext);
      // Only the latest pair is kept. A query with a different row or column recomputes and
      // replaces it.
      cachedRowColumn = new RowColumn(row, column);
      collapsedCache = collapsedState;
      hasManuallyCollapsedNode = manuallyCollapsed[0];
    }
    return collapsedCache;
  }

  public boolean isHideEmpty(XCoordinate slice) {
    if (hideEmptyOffsets)
      return QHideEmptyFilter.cInstance.isCollapsed(slice, getMatrix());
    return super.isHideEmpty(slice);
  }

  /**
   * Adding or removing a category changes the leaf layout, so the cached state is dropped.
   */
  public void addCategory(QCategory category, int offset) {
    super.addCategory(category, offset);
    clearCache();
  }

  public void removeCategory(QCategory category) {
    clearCache();
    super.removeCategory(category);
  }

  public ChartGrid getChartGrid() { return chartGrid; }
  public QInternalMatrix getMatrix() { return chartGrid.getMatrix(); }
  public QInternalModel getModel() {
    QInternalMatrix matrix = getMatrix();
    return matrix!=null ? getMatrix().getModel() : null;
  }

  /**
   * Detaches from the previous grid before attaching to the new one. With a null grid the
   * listeners are created but not registered.
   */
  protected void setChartGrid(ChartGrid chartGrid) {
    if (this.chartGrid!=null)
      unlisten();
    this.chartGrid = chartGrid;
    listen();
  }

  /**
   * Splits the offset as mixed-radix digits, with the last category varying fastest. For
   * categories of 3 and 4 items, offset 7 gives 7%4=3 to the second and 1%3=1 to the first.
   */
  public void fillCoordinateForOffset(XCoordinate.Mutable coordinate, int offset) {
    int ct = getCategories().size();
    int remaining = offset;
    while (ct-- > 0) {
      QInternalCategory category = categories.get(ct);
      int newOffset = remaining % category.getItemCount();
      remaining /= category.getItemCount();
      coordinate.setDimensionValue(chartGrid.getMatrix().getAxisOf(category), newOffset);
    }
  }

  public boolean isOffsetCollapsed(int index) {
    BitSet collapsedState = getCollapsedState(-1, -1);
    // The state comes from getCollapsedState(-1, -1), without row or column context.
    return collapsedState.size()==0 ? false : collapsedState.get(index);
  }

  /**
   * Uses the same decomposition. Each category's item and its ancestors below the category are
   * inserted at the front. Categories are handled from last to first, so the first category's path
   * comes first. This returns null when there are no categories.
   */
  public Stack<QNode> nodeStackAtOffset(int offset) {
    int ct = categories.size();
    if (ct==0) return null;
    Stack<QNode> nodeStack = new Stack<QNode>();
    while (ct-- > 0) {
      QInternalCategory category = categories.get(ct);
      int newOffset = offset % category.getItemCount();
      offset /= category.getItemCount();
      QInternalNode node = (QInternalNode) category.getItemAt(newOffset);
      nodeStack.add(0, node);
      // walk up to the category, placing ancestors before the item
      while (node.getParent()!=node.getCategory())
        nodeStack.add(0, node = (QInternalNode) node.getParent());
    }
    return nodeStack;
  }


  public void collapsedStateChanged() {
    this.clearCachesAndNotifyListeners();
  }


  public boolean isHideEmptyOffsets() { return hideEmptyOffsets; }

  /**
   * Does nothing when unchanged. Otherwise the value is posted as a ValueChange, the chart grid is
   * told, and caches are cleared with listeners notified.
   */
  public void setHideEmptyOffsets(final boolean hideEmptyOffsets) {
    if (this.hideEmptyOffsets!=hideEmptyOffsets) {
      new ValueChange<Boolean>(this.hideEmptyOffsets, hideEmptyOffsets) {
        protected void set(Boolean value) {
          ChartGridAxis.this.hideEmptyOffsets = value;
        }
      }.post();
      chartGrid.hideEmptyOffsetsChanged(this, hideEmptyOffsets);
      collapsedStateChanged();
    }
  }

  public QProjection getProjection() { return chartGrid.getProjection(); }

  public String getAxisLabel() {
    // Any axis other than the grid's series axis gets the points label.
    return Messages.getString(this == chartGrid.getSeriesAxis() ? "ChartGridAxis_Series" : "ChartGridAxis_Points"); //$NON-NLS-1$ //$NON-NLS-2$
  }

  private static final XMLTag sHideEmptyTag = new XMLBooleanTag("hide-empty", false);

  public List<XMLTag> getXMLTags() {
    List<XMLTag> tags = super.getXMLTags();
    tags.add(sHideEmptyTag);
    return tags;
  }

  public Object getXMLTagValue(XMLTag tag) {
    if (tag==sHideEmptyTag)
      return hideEmptyOffsets;
    return super.getXMLTagValue(tag);
  }

  /**
   * Assigns the flag directly, with no change posting, cache clearing or grid notification.
   */
  public void setXMLTagValue(XMLTag tag, Object value) {
    if (tag==sHideEmptyTag)
      hideEmptyOffsets = (Boolean) value;
    else
      super.setXMLTagValue(tag, value);
  }

  /**
   * Computes the (-1, -1) state only for its side effect, recomputing if the cache holds another
   * pair, so the flag reflects the whole axis without row or column context.
   */
  public boolean hasManuallyCollapsedNodes() {
    getCollapsedState(-1, -1);
    return hasManuallyCollapsedNode;
  }
}
