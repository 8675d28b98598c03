/*
 * Keeps a set of hidden category items and answers visibility questions from it: a node counts as
 * filtered when all its items are hidden, and a grid slice is collapsed when its coordinate on
 * some axis equals a hidden item's index. filterOut, filterIn and setHiddenItems change the set
 * and then notify QCategoryFilter.Listener observers. getDescription walks a category's child
 * nodes to turn the hidden set into readable ranges for tooltips. The set is read and written
 * directly through one XML tag, and clone gives each copy its own set.
 */
package com.sytalin.core.internal.view.filter;

import com.sytalin.core.api.grid.ISpreadsheetFilter;
import com.sytalin.core.api.grid.QCategoryFilter;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.iapi.QInternalNode;
import com.dornelix.general.core.api.notification.AbstractNotifier;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.api.xml.XMLTagFactory;
import com.dornelix.general.core.iapi.change.ChangeSet;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Category filter: the items hidden on a projection's axes, kept among the projection's filters.
 */
public class CategoryFilter extends AbstractNotifier implements QCategoryFilter, ISpreadsheetFilter {
  /**
   * Hidden items of every category together; getDescription and getTooltipText narrow it to a
   * single category when they read it.
   */
  private Set<QItem> hiddenItems;
  
  public CategoryFilter() {
    hiddenItems = new ChangeSet();
  }

  @Override
  public boolean isFiltered(QNode node) {
    // A node is filtered only when every one of its items is hidden, and a node with zero items
    // skips the loop and counts as filtered; the cast requires each node passed in to be a
    // QInternalNode.
    for (int i = 0, len = node.getItemCount(); i < len; ++i) {
      if (!hiddenItems.contains(((QInternalNode)node).getItemAt(i))) {
        return false;
      }
    }
    return true;
  }
  
  @Override
  public void filterOut(QNode node) {
    // Hides only the node's own items, and the notification comes after the whole loop so
    // listeners see the finished set.
    for (int i = 0, len = node.getItemCount(); i < len; ++i)
      hiddenItems.add(((QInternalNode)node).getItemAt(i));
    notify(QCategoryFilter.Listener.class, l -> l.categoryFilterChanged(this));
  }
  
  @Override
  public void filterIn(QNode node) {
    // Unhides every hidden item that the node is an ancestor of or equal to, so filtering in a
    // parent also reveals items hidden under its descendants.
    hiddenItems.removeIf(item -> ((QInternalNode) node).isAncestorOfOrEqualTo((QInternalNode) item));
    notify(QCategoryFilter.Listener.class, l -> l.categoryFilterChanged(this));
  }
  
  @Override
  public void setHiddenItems(Set<QItem> hiddenItems) {
    // Clears and refills the existing set instead of replacing it, so any holder of the same set
    // object sees the new contents.
    this.hiddenItems.clear();
    this.hiddenItems.addAll(hiddenItems);
    notify(QCategoryFilter.Listener.class, l -> l.categoryFilterChanged(this));
  }
  
  @Override
  public boolean hasHiddenNodes() {
    return !hiddenItems.isEmpty();
  }

  /**
   * @return Textual explanation of the hidden nodes for the specified category.
   */
  @Override
  public String getDescription(QCategory category) {
    if (hiddenItems.isEmpty()) {
      return "";  //$NON-NLS-1$
    }
    List<String> hiddenRanges = getHiddenRanges(category);
    // Fewer than four ranges are listed by name, e.g. bold labels A..C and E joined by a comma;
    // from four ranges upward the text only gives the count of hidden items in this category
    // against the category's total item count.
    if (hiddenRanges.size() < 4) {
      return MessageFormat.format(Messages.getString("CategoryFilter_HiddenRangesTooltip"), String.join(", ", hiddenRanges));  //$NON-NLS-1$
    } else {
      return MessageFormat.format(Messages.getString("CategoryFilter_HiddenItemsTooltip"), bold(hiddenItems.stream().filter(item -> category.equals(item.getCategory())).count()), bold(category.getItemCount()));  //$NON-NLS-1$
    }
  }

  /**
   * Scans children in order and merges consecutive filtered children into one run; an unfiltered
   * child closes the run and is searched recursively for hidden runs below it, while filtered
   * children are not descended into. Example: children A and B hidden, C visible, D hidden give
   * A..B, then C's own ranges, then D.
   */
  private List<String> getHiddenRanges(QNode node) {
    QNode startNode = null;
    QNode endNode = null;
    List<String> ranges = new ArrayList<>();
    for (QNode child : node.getChildren()) {
      if (isFiltered(child)) {
        if (startNode == null) {
          startNode = child;
        }
        endNode = child;
      } else {
        if (startNode != null) {
          ranges.add(rangeLabel(startNode, endNode));
          startNode = endNode = null;
        }
        ranges.addAll(getHiddenRanges(child));
      }
    }
    // Closes a run that reaches the last child.
    if (startNode != null) {
      ranges.add(rangeLabel(startNode, endNode));
    }
    return ranges;
  }

  private String rangeLabel(QNode startNode, QNode endNode) {
    // Identity check: a run of one child is labelled with its name alone rather than X..X.
    if (startNode == endNode) {
      return bold(startNode.getMinimalName(true));
    }
    return bold(startNode.getMinimalName(true) + ".." + endNode.getMinimalName(true));  //$NON-NLS-1$
  }

  private String bold(Object label) {
    return "<b>" + label + "</b>";  //$NON-NLS-1$//$NON-NLS-2$
  }

  @Override
  public String getTooltipText() {
    // Describes only the category of whichever item the set's iterator yields first; hidden items
    // of other categories are not mentioned.
    return hiddenItems.isEmpty() ? "" : getDescription(hiddenItems.iterator().next().getCategory());  //$NON-NLS-1$
  }

  @Override
  public CategoryFilter duplicate() {
    return clone();
  }

  @Override
  public void activate(ISpreadsheetFilter.Context context) {
  }

  @Override
  public void deactivate(ISpreadsheetFilter.Context context) {
  }

  /**
   * A slice is collapsed when it lies on a hidden item.
   */
  @Override
  public boolean isCollapsed(XCoordinate slice, QMatrix matrix) {
    for (QItem item : hiddenItems) {
      // Hidden items whose category is not on an axis of this matrix give a negative axis and are
      // skipped.
      int axis = matrix.getAxisOf(item.getCategory());
      if (axis >= 0 && slice.getDimensionValue(axis) == item.getItemIndex())
        return true;
    }
    return false;
  }

  @Override
  public CategoryFilter clone() {
    // super.clone copies only the field reference, so the clone is given its own set; otherwise a
    // change to either filter would show in both.
    CategoryFilter instance = (CategoryFilter)super.clone();
    instance.hiddenItems = ChangeSet.create(new HashSet<>(hiddenItems));
    return instance;
  }

  private static final XMLTag HIDDEN_ITEMS_TAG =
      XMLTagFactory.createSetTag("hidden-items", XMLObjectTag.createGlobalObjectTag("item", QItem.cFactory), ChangeSet.class);    //$NON-NLS-1$//$NON-NLS-2$

  public List<XMLTag> getXMLTags() {
    return Collections.singletonList(HIDDEN_ITEMS_TAG);
  }

  public Object getXMLTagValue(XMLTag tag) throws InvalidTagException {
    if (tag == HIDDEN_ITEMS_TAG) {
      return hiddenItems;
    } else {
      throw new InvalidTagException(this, tag);
    }
  }

  public void setXMLTagValue(XMLTag tag, Object value) throws InvalidTagException {
    if (tag == HIDDEN_ITEMS_TAG) {
      // Replaces the set object with the deserialized value and, unlike setHiddenItems, sends no
      // listener notification.
      hiddenItems = ObjectUtilities.cast(value);
    } else {
      throw new InvalidTagException(this, tag);
    }
  }
}
