package com.sytalin.core.iapi.print;

import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjection;
import com.sytalin.engine.iapi.QInternalItem;
import com.dornelix.general.core.api.print.XPageFormat;
import com.dornelix.general.core.iapi.print.PrintUtilities;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.Arrays;
import java.util.List;

/**
 * Encapsulates all of the complicated mathematics that goes into figuring out where pages break in a grid for a given page format.
 */
public class SpreadsheetPageCalculator
{   
   public interface CacheCompletionListener
   {
      public void cacheStarted();
      
      public void cacheComplete();
   }
   
   @FunctionalInterface
   public interface PrintInsetsProvider {
      public Insets getPrintInsets(QMatrixGridPageFormat pageFormat);
   }
   
   /**
    * Get the available space, which is the body height in pixels minus our reserved space 
    */
   private Dimension getAvailableSpace(QMatrixGridPageFormat pageFormat, double scale)
   {
      // Reserved space is removed after scaling. For example, body height 700, scale 0.5 and the
      // default 1px insets give 1400 - 2 = 1398.
      Insets reservedSpace = reservedSpaceCalculator.getPrintInsets(pageFormat);      
      int height = (int) Math.round((pageFormat.getBodyHeight() / scale - (reservedSpace.top +  reservedSpace.bottom)));
      int width = (int) Math.round((pageFormat.getBodyWidth() / scale - (reservedSpace.left + reservedSpace.right)));
      return new Dimension(width, height);
   }
   
   /**
    * Does the messy calculation of vertical slices.
    * @param spf the QMatrixGridPageFormat to use
    * @param newScale the scale to use
    * @return a List<PageOffset> where each PageOffSet indicates a top of a new page
    */
   protected List<PageOffset> calculateVerticalPageBreaks(QMatrixGridPageFormat spf, double newScale)
   {
      // Manual breaks are used except in PrintToFit with a fixed count down, where the fitted
      // scale alone decides the breaks.
      boolean getAllPages = 
            (spf.getPrintMode() != XPageFormat.PrintMode.PrintToFit) || (spf.getDesiredPagesDown() == Integer.MAX_VALUE);
      return getVerticalPageBreaks(spf, getAvailableSpace(spf, newScale).height, getAllPages);
   }
   
   /**
    * Lays out horizontal slices 
    * @param spf the QMatrixGridPageFormat to use
    * @param newScale the scale to use
    * @return a List<PageOffset> where each PageOffset indicates the left side of a new page
    */
   protected List<PageOffset> calculateHorizontalPageBreaks(final QMatrixGridPageFormat spf, final double newScale)
   {      
      // Same rule as the vertical case, using the count across.
      boolean getAllPages = 
            (spf.getPrintMode() != XPageFormat.PrintMode.PrintToFit) || (spf.getDesiredPagesAcross() == Integer.MAX_VALUE);
      return getHorizontalPageBreaks(spf, getAvailableSpace(spf, newScale).width, getAllPages);
   }
   
   /**
    * Throw out the current cached scale and recompute
    */
   public void clearScale()
   {
      // Ignored while ensureCache runs, so a clear triggered during the computation cannot discard
      // the state being built. Double.MAX_VALUE and -1 mark the scale and the total as not yet
      // computed.
      if (!calculatingPageBreaks)
      {
         cachedScale = Double.MAX_VALUE;
         filterTrayPageCounts = null;
         totalPages = -1;
      }
   }
   
   /**
    * Given the input QMatrixGridPageFormat, returns the number of pixels per point scaling amount that will get the desired amount of slices on the
    * page.
    * @param pf the XPageFormat which determines how many pages to needed ensure 
    * @return the scaling for pixels per points 
    */
   public double getPixelsToPointsConversionFactor(XPageFormat pf)
   {
      ensureCache(pf);
      return cachedScale;
   }
   
   private transient boolean calculatingPageBreaks = false;   
   /**
    * Note assume the cache has been created already
    * @return the scale multiplier to apply to the canvas painting (which is in pixels)
    */
   public double getPixelsToPointsConversionFactor()
   {
      // Returns Double.MAX_VALUE if no scale has been computed since the last clearScale.
      return cachedScale;
   }
   
   /**
    * @param pf the XPageFormat that determines how many pages to needed ensure 
    * @return get the number of horizontal pages for the current paper
    */
   public int getNumberOfPagesAcross(XPageFormat pf)
   {
      ensureCache(pf);
      // Each break marks the end of a page, so the list size is the page count.
      return horizontalPageBreaks.size();
   }
   
   /**
    * @param pf the XPageFormat that determines how many pages to needed ensure 
    * @return the number of vertical pages for the current page format
    */
   public int getNumberOfPagesDown(XPageFormat pf)
   {
      ensureCache(pf);
      return verticalPageBreaks.size();
   }
   
   /**
    * Throw out the current horizontal/vertical slice locations and scale and recompute
    */
   public void clearCache()
   {
      // Keeps cachedScale, the filter tray counts and the total; only clearScale resets those.
      if (!calculatingPageBreaks) 
      {
         this.cacheFormat = null;
         this.horizontalPageBreaks = null;
         this.verticalPageBreaks = null;
      }
   }
   
   /**
    * Scan the page format and recompute the page breaks if the parameters have changed
    */
   protected void ensureCache(XPageFormat format)
   {
      // Recomputed only when the format differs from the clone saved at the end of the last run.
      if(cacheFormat == null || !cacheFormat.equals(format))
      {
         calculatingPageBreaks = true;
         try
         {
            if (completionListener != null)
            {
               completionListener.cacheStarted();
            }
            // The format must be a QMatrixGridPageFormat, or this cast throws.
            QMatrixGridPageFormat spf = (QMatrixGridPageFormat) format;
            if (format.getPrintMode() == XPageFormat.PrintMode.PrintToFit)
            {
               // Scale the printing to make it look better.
               if (cachedScale == Double.MAX_VALUE)
               {
                  // The fitted scale is searched only once. After clearCache alone, new breaks are
                  // laid out at the scale found before.
                  final CategoryPager pager = new CategoryPager(view.getPageAxis().getCategorySlicer());

                  double verticalScale = 1;
                  if (spf.getDesiredPagesDown() != Integer.MAX_VALUE)
                  {
                     // With all filter pages printed, the scale is fitted to the tallest one so
                     // every page stays within the count down. The view is left showing that page
                     // while the search runs.
                     if (spf.isPrintAllPages())
                     {
                        // Find the filter page with the tallest rows
                        int biggest = -1, biggestSize = -1, end = pager.getSize();
                        for (int ct = 0; ct < end; ct++)
                        {
                         pager.setupForPage(ct);
                         view.setZAxisItems(pager.getCurrentItems());
                         int size = view.getRowAxis().totalHeight();
                         if (size > biggestSize)
                         {
                           biggestSize = size;
                           biggest = ct;
                         }
                        }
                        pager.setupForPage(biggest);
                        view.setZAxisItems(pager.getCurrentItems());
                     }
                     // Each trial scale is multiplied by 0.75, matching the factor applied to
                     // cachedScale below, so the count found here is the count the final breaks
                     // produce.
                     verticalScale = PrintUtilities.findScale(
                           new PrintUtilities.PageCalculator()
                           {
                              public int calculatePages(double testScale)
                              {
                                 // Apply a minimum scale
                                 testScale *= 0.75;
                                 // Look at vertical slices
                                 return calculateVerticalPageBreaks(spf, testScale).size();
                              }
                           },
                           format.getDesiredPagesDown());
                  }

                  double horizontalScale = 1;
                  if (spf.getDesiredPagesAcross() != Integer.MAX_VALUE)
                  {
                     // Same as the vertical case, fitted to the widest filter page.
                     if (spf.isPrintAllPages())
                     {
                        // Find the filter page with the widest columns
                        int biggest = -1, biggestSize = -1, end = pager.getSize();
                        for (int ct = 0; ct < end; ct++)
                        {
                         pager.setupForPage(ct);
                         view.setZAxisItems(pager.getCurrentItems());
                         int size = view.getColumnAxis().totalWidth();
                         if (size > biggestSize)
                         {
                           biggestSize = size;
                           biggest = ct;
                         }
                        }
                        pager.setupForPage(biggest);
                        view.setZAxisItems(pager.getCurrentItems());
                     }
                     horizontalScale = PrintUtilities.findScale(
                           new PrintUtilities.PageCalculator()
                           {
                              public int calculatePages(double testScale)
                              {
                                 // Apply a minimum scale
                                 testScale *= 0.75;
                                 // Look at horizontal slices
                                 return calculateHorizontalPageBreaks(spf, testScale).size();
                              }
                           },
                           format.getDesiredPagesAcross());
                  }
                  // The smaller scale leaves more pixels per page, so it is kept. For example, 0.8
                  // down and 1.2 across give 0.8.
                  if (horizontalScale < verticalScale)
                  {
                     cachedScale = horizontalScale;
                  }
                  else
                  {
                     cachedScale = verticalScale;
                  }
                  pager.reset();
                  // For example, a found scale of 1.2 becomes 0.9, the same value calculatePages
                  // tested as 1.2 * 0.75.
                  cachedScale *= .75;
               }
               verticalPageBreaks = calculateVerticalPageBreaks(spf, cachedScale);
               horizontalPageBreaks = calculateHorizontalPageBreaks(spf, cachedScale);      
            }
            else
            {
               // Outside PrintToFit the format supplies the scale directly, and manual breaks are
               // always used.
               cachedScale = format.getPixelsToPointsConversionFactor();
               verticalPageBreaks = calculateVerticalPageBreaks(spf, cachedScale);
               horizontalPageBreaks = calculateHorizontalPageBreaks(spf, cachedScale);
            }
            //This must happen or we'll remember the scale and pages are done
            cacheFormat = format.clone();
            if (completionListener != null)
            {
               completionListener.cacheComplete();
            }
         }
         finally
         {
            // Reset in finally so clear calls work again even if the computation throws;
            // cacheComplete is skipped in that case.
            calculatingPageBreaks = false;
         }
      }
   }
   
   public void setView(QProjection view)
   {
      // The view must be a QInternalProjection. Only the breaks are cleared; the scale and page
      // totals stay until clearScale.
      this.view = (QInternalProjection) view;
      clearCache();
   }

   /**
    * Gets a rectangle identifying the pixels which identify this page's region in the grid
    * @param pageAcross the page number across, from zero
    * @param pageDown the page number down, from zero
    * @param pageClip the rectangle to update with the x, y, width, and height that identifies the page's
    * clip rectangle (this is to avoid attempting to create a huge number of rectangles)
    */
   public void getPageClip(int pageAcross, int pageDown, Rectangle pageClip)
   {         
      // Each break is the end of a page, so page n runs from break n-1 (0 for the first) to break
      // n. For example, breaks 500 and 900 give page 1 x = 500, width 400. The cache must already
      // be built, and indices must be below the page counts.
      pageClip.x = (pageAcross == 0) ? 0 : horizontalPageBreaks.get(pageAcross- 1).getPixels();
      pageClip.y = (pageDown == 0) ? 0 : verticalPageBreaks.get(pageDown - 1).getPixels();
      pageClip.width = horizontalPageBreaks.get(pageAcross).getPixels() - pageClip.x;
      pageClip.height = verticalPageBreaks.get(pageDown).getPixels() - pageClip.y;
   }

   /**
    * @param spf the page format to compute the breaks for
    * @return the list of PageOffset objects that represent the break points in the horizontal direction
    */
   public List<PageOffset> getHorizontalPageBreaks(QMatrixGridPageFormat spf)
   {
      ensureCache(spf);
      return horizontalPageBreaks;
   }

   /**
    * @param spf the page format to compute the breaks for
    * @return the list of PageOffset objects that represent the break points in the vertical direction
    */
   public List<PageOffset> getVerticalPageBreaks(QMatrixGridPageFormat spf)
   {
      ensureCache(spf);
      return verticalPageBreaks;
   }   
   
   /**
    * This method initializes a CategoryPager, then essentially displays each category in the filter tray 
    * with the PageView.  With each update, it call the getHorizontalPageBreaks() and
    * getVerticalPageBreaks() and then adds the size of each array to a running total.
    * <p>
    *    Note this assumes you are using only a single category slicer.
    * </p>
    * @return the page counts
    */
   public int[] getFilterTrayPageCounts(QMatrixGridPageFormat spf)
   {
      if (filterTrayPageCounts == null)
      {
         // Built once and cleared only by clearScale, not by clearCache.
         ensureCache(spf);
         
         int[] counts = null;
         if(spf.isPrintAllPages())
         {
            List<QInternalItem> currentPage = view.getZAxisItems();
            
            CategoryPager pager = new CategoryPager(view.getPageAxis().getCategorySlicer());
            counts = new int[pager.getSize()];
            int end = pager.getSize();
            for (int ct = 0; ct < end; ct++)
            {
             pager.setupForPage(ct);
             // Must override the display
             view.setZAxisItems(pager.getCurrentItems());
             // Clearing works here because ensureCache is not running. The breaks are recomputed
             // for each filter page at the scale already cached.
             clearCache();
             // Pages across times pages down; for example, 3 across and 2 down give 6.
             counts[ct] = getHorizontalPageBreaks(spf).size() * getVerticalPageBreaks(spf).size();
            }
            // So the display doesn't change
            view.setZAxisItems(currentPage);
            clearCache();
         }
         else
         {  
            // Without print all pages, only the filter page currently shown is counted.
            counts = new int[1];
            counts[0] = getHorizontalPageBreaks(spf).size() * getVerticalPageBreaks(spf).size();
         }

         filterTrayPageCounts = counts;
      }

      return filterTrayPageCounts;
   }
   
   /**
    * Returns the total number of printable pages, summed over the filter tray page counts.
    * @return int 
    */
   public int getTotalPages(QMatrixGridPageFormat spf)
   {        
      // -1 means not computed; only clearScale resets it.
      if ((totalPages == -1) )
      {
         int pages = 0;
         int[] counts = getFilterTrayPageCounts(spf);
         for (int p : counts)
         {
            pages += p;
         }
         totalPages = pages;
      }

      return totalPages;
   }
   
   /**
    * Same as getVerticalPageBreaks but for horizontal breaks  
    * @param spf the {@link QMatrixGridPageFormat} to use
    * @param widthInPixels the width of a page
    * @param useManualBreaks whether manual page breaks should be used
    * @return a List of PageOffset objects identifying the pixels where there are new horizontal pages
    */
   protected List<PageOffset> getHorizontalPageBreaks(QMatrixGridPageFormat spf, int widthInPixels, boolean useManualBreaks)
   {
      // The first page always loses the row header width; later pages lose it only when row
      // headers repeat. For example, width 800 and headers 120 give 680 first, then 680 or 800.
      int firstPageSizeInPixels = widthInPixels - view.getRowAxis().totalWidth();
      int restPageSizeInPixels = firstPageSizeInPixels;
      if (! spf.isRepeatRowHeaders())
      {
         restPageSizeInPixels = widthInPixels;
      }
      
      // If we only have one non-collapsed item along the column axis, don't try to break it up.  its confusing
      if (view.getColumnAxis().nonCollapsedItemCount() == 1 &&
            stretchMode)
      {
         // In stretch mode a single item stays on one page, whose break is the first page width.
         return Arrays.asList(
               new PageOffset[] {new PageOffset(firstPageSizeInPixels)});
      }
      return view.getColumnAxis().getPageBreakOffsets(firstPageSizeInPixels, restPageSizeInPixels, useManualBreaks);
   }
   
   /**   
    * @param spf the {@link QMatrixGridPageFormat} to use
    * @param heightInPixels how many pixels tall the page contents may be
    * @return a List of PageOffset objects identifying the pixels where there are new vertical pages
    */
   protected List<PageOffset> getVerticalPageBreaks(QMatrixGridPageFormat spf, int heightInPixels, boolean useManualBreaks)
   {
      // Same as the horizontal case, using the column header height and repeated column headers.
      int firstPageSizeInPixels = heightInPixels - view.getColumnAxis().totalHeight() ;
      int restPageSizeInPixels = firstPageSizeInPixels;
      if (! spf.isRepeatColumnHeaders())
      {
         restPageSizeInPixels = heightInPixels;
      }
      
      // TODO enumerate problem cases here
      if (view.getRowAxis().nonCollapsedItemCount() == 1 && stretchMode)
      {
         return Arrays.asList(
               new PageOffset[] {new PageOffset(firstPageSizeInPixels)});
      }
      return view.getRowAxis().getPageBreakOffsets(firstPageSizeInPixels, restPageSizeInPixels, useManualBreaks);
   }  
   
   protected QInternalProjection view;
   protected List<PageOffset> horizontalPageBreaks, verticalPageBreaks;
   protected double cachedScale;
   protected XPageFormat cacheFormat;   
   
   protected int[] filterTrayPageCounts;
   protected int totalPages;
   private CacheCompletionListener completionListener = null;
   /**
    * Should stretch out to fill in the physical page if there is only a single slice item
    */
   private boolean stretchMode = false;
   /**
    * Reserves 1 pixel on each side. A null provider in the constructor keeps this default.
    */
   protected PrintInsetsProvider reservedSpaceCalculator  = new PrintInsetsProvider() {
      public Insets getPrintInsets(QMatrixGridPageFormat pageFormat) {
         return new Insets(1, 1, 1, 1);
      }
   };
   
   
   /**
    * Create a zero arg version with no listener and stretch mode off
    */
   public SpreadsheetPageCalculator()
   {
      this(null, false);
   }
   
   /**
    * @param completionListener and object which should be notified when the cache starts and completes 
    */
   public SpreadsheetPageCalculator(CacheCompletionListener completionListener, boolean collapseHeaders)
   {
      this(completionListener, collapseHeaders, null);
   }
   
   public SpreadsheetPageCalculator(CacheCompletionListener completionListener, boolean collapseHeaders,
         PrintInsetsProvider borderInsets)
   {
      this.completionListener = completionListener;
      // collapseHeaders turns on stretchMode, so an axis with one non-collapsed item is kept on
      // one page.
      this.stretchMode = collapseHeaders;
      this.reservedSpaceCalculator = (borderInsets != null) ? borderInsets : this.reservedSpaceCalculator;
      // Sets the markers for no scale computed and no total pages counted.
      clearScale();
   }
}
