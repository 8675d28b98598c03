/*
 * Internal axis-node contract that adds navigation over an axis tree: ancestor and item lookups,
 * parent, children and siblings, peers on other categories, offset ranges and node lists. Its
 * Factory builds nodes either by converting a node stack through AxisNode.convert, or from a node
 * plus an item context. The context can be checked, skipped for speed, or filled with the first
 * item of each earlier category.
 */
package com.sytalin.core.iapi.view.spreadsheet;

import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.api.grid.QCategoryAxis;
import com.sytalin.core.api.grid.QItemContext;
import com.sytalin.core.iapi.OffsetRange;
import com.sytalin.core.internal.view.spreadsheet.AxisNode;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.engine.iapi.QInternalNode;

import java.util.List;

public interface QInternalAxisNode<T extends QNode> extends QAxisNode<T>
{
  /**
   * Shared factory instance used to build internal axis nodes.
   */
  public static final QInternalAxisNode.Factory cFactory = new QInternalAxisNode.Factory();
  
  public QInternalAxisNode<QInternalItem> getFirstAncestorItemNode();
  
  public QInternalAxisNode<QInternalItem> getNextItemNode(boolean overCollapses);
  
  public QInternalAxisNode<QInternalItem> getPreviousItemNode(boolean overCollapses);
  
  public QInternalAxisNode<QInternalItem> getFirstItemNode();
  
  public QInternalAxisNode<QInternalItem> getLastItemNode();

  public QInternalAxisNode<QInternalItem> getFirstLeafItemNode();

  public QInternalAxisNode<QInternalItem> getLastLeafItemNode();
  
  public QInternalAxisNode<QInternalNode> getParent();
  
  public QInternalAxisNode<QInternalNode> getChild(int childIndex);
  
  public List<? extends QInternalAxisNode<QInternalNode>> getChildren();
  
  public Iterable<? extends QInternalAxisNode<QInternalNode>> asIterable();
  
  public List<QInternalNode> getNodes(boolean traverseCollapses);
  
  public <T1 extends QInternalNode> QInternalAxisNode<T1> getCategoryPeer(T1 nodeOnOtherAxis);
  
  public QInternalAxisNode<? extends QInternalNode> getCategoryPeer(int relativeOffset, boolean overCategoryFounds, boolean withinCollapses);
  
  public OffsetRange getOffsetRange();
  
  public List<QInternalAxisNode<? extends QNode>> getAxisNodes(boolean includeCollapses);

  public QInternalAxisNode<? extends QInternalNode> getNextSibling();

  public QInternalAxisNode<? extends QInternalNode> getPreviousSibling();

  public static class Factory implements QAxisNode.Factory
  {
    /**
     * Converts the stack into an axis node and then takes its item-node form.
     */
    public QInternalAxisNode<QInternalItem> createItemNode(final QCategoryAxis axis, final List<? extends QNode> stack)
    {
      return AxisNode.convert(axis, stack).asItemNode();
    }
    
    @SuppressWarnings("unchecked")
    public QInternalAxisNode<? extends QInternalNode> create(final QCategoryAxis axis, final List<? extends QNode> stack)
    {
      // The stack conversion returns the internal node type, so no cast is needed here.
      return AxisNode.convert(axis, stack);
    }
    
    public <T extends QNode> QInternalAxisNode<T> create(final QCategoryAxis axis, final T node, final QItemContext context)
    {
      // Builds the node through the checked constructor, which is unlike createQuick.
      return new AxisNode<T>(axis, node, context);
    }

    /**
     * Like create, without checking the context against the axis: for visitors that walk the
     * axis and so already hold a valid context.
     */
    public <T extends QNode> QInternalAxisNode<T> createQuick(final QCategoryAxis axis, final T node, final QItemContext context)
    {
      return AxisNode.createUnchecked(axis, node, context);
    }
    
    /**
     * Builds the first occurrence of a node on the axis by choosing the first item of every
     * earlier category.
     */
    public <T extends QNode> QInternalAxisNode<T> createFirstInstance(final QCategoryAxis axis, final T node)
    {
      QItemContext.Mutable context = QItemContext.cFactory.create();

      // Use the first item of every category that precedes the node's own category
      for (final QCategory category : axis.getCategories())
      {
        if (category.equals(node.getCategory()))
        {
          break;
        }
        context.setItemForCategory(category.getFirstItem());
      }

      return create(axis, node, context );
    }
    
    @SuppressWarnings("unchecked")
    public QInternalAxisNode<? extends QInternalNode> cast(final QAxisNode<? extends QNode> axisNode)
    {
      // This is a runtime-checked cast to the internal interface, and it throws ClassCastException
      // for any other implementation.
      return (QInternalAxisNode<? extends QInternalNode>)axisNode;
    }
  }
}
