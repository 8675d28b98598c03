/*
 * Steps a category slicer through combinations of category items so that each printed page shows
 * one combination. It maps print page numbers to category pages and sets the slicer's selected
 * items to match. The constructor saves the original selection so that reset can restore it after
 * printing. With ignoreCollapsed false, pages come from the slicer's own slices; with it true,
 * every combination of all category items is enumerated by decoding the page number.
 * getTextForItems turns a selection into a page label.
 */
package com.sytalin.core.iapi.print;

import com.sytalin.core.iapi.view.spreadsheet.QInternalCategorySlicer;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.iapi.QInternalItem;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CategoryPager
{
  protected QInternalCategorySlicer slicer;
  private int printPagesPerCategoryPage;
  private List<QItem> backup;
  private boolean ignoreCollapsed;

  public CategoryPager(QInternalCategorySlicer inSlicer)
  {
    this(inSlicer, false);
  }

  public CategoryPager(QInternalCategorySlicer inSlicer, boolean ignoreCollapsed)
  {
    backup = new ArrayList<QItem>(inSlicer.getSelectedItems());
    this.ignoreCollapsed = ignoreCollapsed;
    // The divisor must be set before nextPrintPage(0) runs below, and slicer must be assigned too,
    // because that call reads both.
    setPrintPagesPerCategoryPage(1);
    slicer = inSlicer;
    if (inSlicer.getSliceCount() > 0)
      nextPrintPage(0);
  }

  public void reset()
  {
    slicer.setSelectedItems(backup);
  }

  public int getSize()
  {
    return getCategoryPermutations();
  }

  public void windTo(List<QInternalItem> selectedItems)
  {
    List<QItem> selected = CollectionUtilities.convertByCasting(selectedItems);
    slicer.setSelectedItems(selected);
  }

  public List<QInternalItem> getCurrentItems()
  {
    return CollectionUtilities.convertByCasting(slicer.getSelectedItems());
  }

  public void setPrintPagesPerCategoryPage(int printPagesPerCategoryPage)
  {
    this.printPagesPerCategoryPage = printPagesPerCategoryPage;
  }

  public boolean nextPrintPage(int printPage)
  {
    // Several print pages can share one category page: with 3 print pages per category page, print
    // page 7 maps to category page 2. A divisor of zero would throw ArithmeticException.
    int currentCategoryPage = printPage / printPagesPerCategoryPage;
    List<QItem> items = (List<QItem>) getCategoryPermutation(currentCategoryPage);
    // The slicer is updated only when the selection differs. A null combination leaves it
    // unchanged and makes the method return false.
    if (items != null && !items.equals(slicer.getSelectedItems()))
      slicer.setSelectedItems(items);
    if (items != null)
      return true;
    else
      return false;
  }

  protected int getCategoryPermutations()
  {
    if (ignoreCollapsed)
    {
      // The page count is the product of the item counts: categories of 2 and 3 items give 6
      // pages, and any empty category gives 0.
      int p = 1;
      for (QCategory category : slicer.getCategories())
        p *= category.getItemCount();
      return p;
    }
    else
    {
      return slicer.getSliceCount();
    }
  }

  protected List<? extends QItem> getCategoryPermutation(int page)
  {
    if (ignoreCollapsed)
    {
      List<QItem> scratch = CollectionUtilities.createArrayList(slicer.getCategories().size());
      // Decodes page as a mixed-radix number in which the last category varies fastest. With
      // categories of 2 and 3 items, page 4 gives item 1 of the second category, then item 1 of
      // the first. The list therefore holds items in reverse category order. Pages past the
      // product wrap around, so this branch never returns null, and a category with no items would
      // divide by zero.
      for (QCategory category : CollectionUtilities.reversed(slicer.getCategories()))
      {
        int index = page % category.getItemCount();
        scratch.add(category.getItemAt(index));
        page /= category.getItemCount();
      }
      return scratch;
    }
    else
      return slicer.getSlice(page);
  }

  public String getTextForCurrentCategoryPage(boolean includeCategoryNames)
  {
    return getTextForItems(getCurrentItems(), includeCategoryNames);
  }

  public static String getTextForItems(List<? extends QItem> items, boolean includeCategoryNames)
  {
    StringBuffer buffer = new StringBuffer();
    for (Iterator<? extends QItem> itemIterator = items.iterator(); itemIterator.hasNext();)
    {
      QItem item = itemIterator.next();
      // Items are joined with ", ", giving for example "Region : North, Quarter : Q1" when
      // category names are included.
      if (buffer.length() > 0)
        buffer.append(", ");
      if (includeCategoryNames)
        buffer.append(item.getCategory().getName()).append(" : ");
      buffer.append(item.getName());
    }
    return buffer.toString();
  }

  public QInternalCategorySlicer getSlicer()
  {
    return slicer;
  }

  public void setIgnoreCollapsed(boolean ignoreCollapsed)
  {
    this.ignoreCollapsed = ignoreCollapsed;
  }

  public boolean isIgnoreCollapsed()
  {
    return ignoreCollapsed;
  }
}
