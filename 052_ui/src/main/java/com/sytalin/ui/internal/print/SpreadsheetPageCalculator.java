/*
 * Works out how a matrix grid view is split into printed pages: the horizontal and vertical break
 * offsets, the print scale, and page counts for each page-axis slice. Breaks are cached against a
 * clone of the last page format; ensureCache recomputes them only when a different format arrives.
 * clearCache drops the breaks, and clearScale drops the scale and page counts. In print-to-fit
 * mode the scale is searched with PrintUtilities.findScale so the breaks fit the desired pages
 * across and down, optionally measured on the tallest or widest slice. setView must be called
 * before any calculation, because every computation reads the projection.
 */
package com.sytalin.ui.internal.print;

import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.iapi.print.CategoryPager;
import com.sytalin.core.iapi.print.QMatrixGridPageFormat;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjection;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.ui.iapi.grid.QInternalMatrixGridComponent;
import com.sytalin.ui.internal.grid.MatrixGridComponent;
import com.dornelix.general.core.api.geom.SubxDimension;
import com.dornelix.general.core.api.print.XPageFormat;
import com.dornelix.general.ui.api.selection.ISelection;
import com.dornelix.general.core.iapi.print.PrintUtilities;

import java.awt.Insets;
import java.awt.Rectangle;
import java.util.List;

public class SpreadsheetPageCalculator {

  /**
   * By default one unit is reserved on each side of the page body; a non-null provider passed to
   * the constructor replaces this.
   */
  protected QInternalMatrixGridComponent.PrintInsetsProvider reservedSpaceCalculator =
      new QInternalMatrixGridComponent.PrintInsetsProvider() {
        public Insets getPrintInsets(QMatrixGridPageFormat mpf) {
          return new Insets(1, 1, 1, 1);
        }
      };

  protected QInternalProjection view;
  /**
   * Double.MAX_VALUE means no print-to-fit scale has been searched yet; clearScale restores it.
   */
  protected double cachedScale;
  protected XPageFormat cacheFormat;
  /**
   * Per-slice page counts, null until computed. totalPages is -1 until the counts are summed.
   */
  protected int[] filterTrayPageCounts;
  protected int totalPages;
  /**
   * True while ensureCache runs. clearScale and clearCache do nothing then, so a clear requested
   * mid-calculation cannot wipe the scale or breaks being built.
   */
  private transient boolean calculatingPageBreaks = false;
  final MatrixGridComponent<?> spreadsheet;

  public SpreadsheetPageCalculator(MatrixGridComponent<?> spreadsheet) {
    this(spreadsheet, null);
  }

  public SpreadsheetPageCalculator(MatrixGridComponent<?> spreadsheet,
                                      QInternalMatrixGridComponent.PrintInsetsProvider borderInsets) {
    this.spreadsheet = spreadsheet;
    if (borderInsets != null) {
      reservedSpaceCalculator = borderInsets;
    }
    clearScale();
  }

  /**
   * Subtracts the insets, then divides by the scale to get space in unscaled grid units. Example:
   * body height 700, top and bottom insets 1 each, scale 0.5 gives (700 - 2) / 0.5 = 1396.
   */
  private SubxDimension getAvailableSpace(QMatrixGridPageFormat pf, double scale) {
    Insets insets = reservedSpaceCalculator.getPrintInsets(pf);

    double height = pf.getBodyHeight() - (insets.top + insets.bottom);
    double width = pf.getBodyWidth() - (insets.left + insets.right);

    height /= scale;
    width /= scale;

    return new SubxDimension(width, height);
  }

  /**
   * tryadjust is false only in print-to-fit mode with a finite pages-down target; the horizontal
   * method mirrors this with pages across.
   */
  protected int[] calculateVerticalPageBreaks(QMatrixGridPageFormat spf, double scale) {
    SubxDimension dim = getAvailableSpace(spf, scale);
    return getVerticalPageBreaks(spf, (float)dim.height,
        (spf.getPrintMode() != XPageFormat.PrintMode.PrintToFit) ||
        (spf.getDesiredPagesDown() == Integer.MAX_VALUE));
  }

  protected int[] calculateHorizontalPageBreaks(QMatrixGridPageFormat spf, double scale) {
    SubxDimension dim = getAvailableSpace(spf, scale);
    return getHorizontalPageBreaks(spf,(float)dim.width,
        (spf.getPrintMode() != XPageFormat.PrintMode.PrintToFit) ||
        (spf.getDesiredPagesAcross() == Integer.MAX_VALUE));
  }

  protected void ensureCache(XPageFormat format) {
    // Recomputes when nothing is cached or the format differs from the cached clone.
    if (cacheFormat == null || !cacheFormat.equals(format)) {
      calculatingPageBreaks = true;
      try{
        final QMatrixGridPageFormat spf = (QMatrixGridPageFormat) format;
        // save and restore the selection, as changing the z axis could
        // very well change the selection
        ISelection selection = spreadsheet.getSelection();
        if (format.getPrintMode() == XPageFormat.PrintMode.PrintToFit) {
          // The scale is searched once, until clearScale. A later, different print-to-fit format
          // reuses the old scale and only recomputes the breaks.
          if (this.cachedScale == Double.MAX_VALUE) {
            CategoryPager pager = new CategoryPager(view.getPageAxis().getCategorySlicer());
            double verticalScale = 1.0, horizontalScale = 1.0;
            // Loop through all of the pages to determine which has the most
            // rows on it.
            if (spf.getDesiredPagesDown() != Integer.MAX_VALUE) {
              // With all pages printed, every slice is visited and the view is left on the one
              // with the greatest row height, so the scale fits the worst case.
              if (spf.isPrintAllPages()) {
                int count = pager .getSize();
                int largest = -1;
                int size = -1;
                for (int i = 0; i < count; i++) {
                  pager.nextPrintPage(i);
                  view.setZAxisItems(pager.getCurrentItems());
                  int p = view.getRowAxis().totalHeight();
                  if (p > size) {
                    largest = i;
                    size = p;
                  }
                }
                pager.nextPrintPage(largest);
                view.setZAxisItems(pager.getCurrentItems());
              }
              // findScale receives a callback that recomputes the vertical breaks at each trial
              // scale and reports their count, to match the desired pages down.
              verticalScale =  PrintUtilities.findScale(new PrintUtilities.PageCalculator() {
                public int calculatePages(double scale2) {
                  return calculateVerticalPageBreaks(spf, scale2).length;
                }
              }, format.getDesiredPagesDown());
            }

            // Loop through all of the pages to determine which has the most
            // columns on it.
            if (spf.getDesiredPagesAcross() != Integer.MAX_VALUE) {
              if (spf.isPrintAllPages()) {
                int count = pager .getSize();
                int largest = -1;
                int size = -1;
                for (int i = 0; i < count; i++) {
                  pager.nextPrintPage(i);
                  view.setZAxisItems(pager.getCurrentItems());
                  int p = view.getColumnAxis().totalWidth();
                  if (p > size) {
                    largest = i;
                    size = p;
                  }
                }
                pager.nextPrintPage(largest);
                view.setZAxisItems(pager.getCurrentItems());

              }
              horizontalScale =  PrintUtilities.findScale(new PrintUtilities.PageCalculator() {
                public int calculatePages(double scale2) {
                  return calculateHorizontalPageBreaks(spf, scale2).length;
                }
              }, format.getDesiredPagesAcross());
            }
            // The smaller scale is kept so both directions fit. A direction with no page limit
            // stays at 1.0, which caps the result at 1.0 when only one direction is limited.
            if (horizontalScale < verticalScale) {
              cachedScale = horizontalScale;
            }
            else {
              cachedScale = verticalScale;
            }
            pager.reset();
          }
          verticalPageBreaks = calculateVerticalPageBreaks(spf, cachedScale);
          horizontalPageBreaks = calculateHorizontalPageBreaks(spf, cachedScale);
        }
        else {
          // Outside print-to-fit, the format's scale percentage is used directly as the scale.
          cachedScale = format.getScalePercentage();
          verticalPageBreaks = calculateVerticalPageBreaks(spf, cachedScale);
          horizontalPageBreaks = calculateHorizontalPageBreaks(spf, cachedScale);
        }
        // A clone is cached so that later changes to the caller's format object still compare as a
        // different format.
        cacheFormat = format.clone();
        spreadsheet.setCurrentSelection(selection);
      } finally {
        this.calculatingPageBreaks = false;
      }
    }
  }

  public void clearScale() {
    if(!calculatingPageBreaks){
      this.cachedScale = Double.MAX_VALUE;
      filterTrayPageCounts = null;
      totalPages = -1;
    }
  }

  public double getScale(XPageFormat pf) {
    ensureCache(pf);
    return cachedScale;
  }
  public double getScale(){
    return cachedScale;
  }

  public int getNumberOfPagesAcross(XPageFormat pf) {
    ensureCache(pf);
    return horizontalPageBreaks.length;
  }

  public int getNumberOfPagesDown(XPageFormat pf) {
    ensureCache(pf);
    return verticalPageBreaks.length;
  }

  protected int[] horizontalPageBreaks, verticalPageBreaks;

  public void clearCache() {
    if(!calculatingPageBreaks){
      cacheFormat = null;
      horizontalPageBreaks = null;
      verticalPageBreaks = null;
    }
  }

  public void setView(QProjection view) {
    this.view =  (QInternalProjection) view;
    clearCache();
  }

  /**
   * Turns a negative offset n into -n - 1 and leaves other values alone; for example -5 becomes 4.
   * getPageClip applies it to every break it reads.
   */
  protected int correct(int value) {
    if (value < 0) return -value - 1;
    return value;
  }

  /**
   * Reads the break arrays directly, so ensureCache must already have run. A page spans from the
   * previous break (0 for the first page) to its own. Example: horizontal breaks [100, 250] and x
   * = 1 give x = 100 and width 150.
   */
  public void getPageClip(int x, int y, Rectangle pageClip) {
    pageClip.x = x == 0 ? 0 : correct(horizontalPageBreaks[x-1]);
    pageClip.y = y == 0 ? 0 : correct(verticalPageBreaks[y-1]);
    pageClip.width = correct(horizontalPageBreaks[x]) - pageClip.x;
    pageClip.height = correct(verticalPageBreaks[y]) - pageClip.y;
  }

  public int[] getHorizontalPageBreaks(QMatrixGridPageFormat spf) {
    ensureCache(spf);
    return horizontalPageBreaks;
  }
  public int[] getVerticalPageBreaks(QMatrixGridPageFormat spf) {
    ensureCache(spf);
    return verticalPageBreaks;
  }
  /**
   * With all pages printed, each slice is selected in turn and the cache is cleared so its breaks
   * are recomputed; its page count is pages across times pages down. The original Z items are then
   * restored and the cache cleared again. The counts stay cached until clearScale.
   */
  public int[] getFilterTrayPageCounts(QMatrixGridPageFormat spf) {
    if (filterTrayPageCounts == null) {
      ensureCache(spf);
      int[] result;
      if (spf.isPrintAllPages()) {
        List<QInternalItem> currentPage = view.getZAxisItems();
        CategoryPager pager = new CategoryPager(view.getPageAxis().getCategorySlicer());
        result = new int[pager.getSize()];
        int count = pager.getSize();
        for (int i = 0; i < count; i++) {
          pager.nextPrintPage(i);
          view.setZAxisItems(pager.getCurrentItems());
          clearCache();
          result[i] = getHorizontalPageBreaks(spf).length * getVerticalPageBreaks(spf).length;
        }
        view.setZAxisItems(currentPage);
        clearCache();
      }
      else {
        result = new int[1];
        result[0] =  getHorizontalPageBreaks(spf).length * getVerticalPageBreaks(spf).length;
      }
      filterTrayPageCounts = result;
    }
    return filterTrayPageCounts;
  }
  /**
   * Sums the per-slice counts, for example [4, 6] gives 10, and caches the total until clearScale.
   */
  public int getTotalPages(QMatrixGridPageFormat spf) {
    if (totalPages == -1) {
      int total = 0;
      for (int i : getFilterTrayPageCounts(spf)) total += i;
      totalPages = total;
    }
    return totalPages;
  }

  public int[] getHorizontalPageBreaks(QMatrixGridPageFormat spf,
                                          float paperRenderWidth,
                                          boolean tryadjust) {
    // The first page loses the row header width, converted to unscaled units by the view scale.
    // Example: width 800, header 120, view scale 1.5 gives 800 - 80 = 720. Later pages use the
    // same size unless headers are not repeated.
    int firstSize = (int)Math.round(paperRenderWidth - view.getRowAxis().totalWidth() / view.getScale());
    int size = firstSize;
    if (!spf.isRepeatRowHeaders()) {
      // Later pages don't repeat the row headers, so they get the full width
      size = Math.round(paperRenderWidth);
    }

    int[] breaks;

    // A single visible column in stretch mode gets one page whose break is the first-page size.
    if (view.getColumnAxis().nonCollapsedItemCount() == 1 && spreadsheet.getBody().isStretchModeOn()) {
      breaks = new int[]{firstSize};
    }
    else {
      breaks = view.getColumnAxis().getPageBreakOffsets(firstSize, size, tryadjust);
    }

    return breaks;
  }

  public int[] getVerticalPageBreaks(QMatrixGridPageFormat spf,
                                        float paperRenderHeight,
                                        boolean tryadjust) {

    // Mirrors the horizontal case, taking the column header height off the first page and the
    // rows' break offsets.
    int firstSize = (int)Math.round(paperRenderHeight - view.getColumnAxis().totalHeight() / view.getScale());
    int size = firstSize;

    if (!spf.isRepeatColumnHeaders()) {
      // Later pages don't repeat the column headers, so they get the full height
      size = Math.round(paperRenderHeight);
    }

    int[] breaks;
    if (view.getRowAxis().nonCollapsedItemCount() == 1 && spreadsheet.getBody().isStretchModeOn()) {
      breaks = new int[]{firstSize};
    }
    else {
      breaks = view.getRowAxis().getPageBreakOffsets(firstSize, size, tryadjust);
    }

    return breaks;
  }
}
