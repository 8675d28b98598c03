/*
 * Sizes grid columns and header cells automatically when cell values, cell formats or item names
 * change. When the component shows a full projection, listeners on the projection and its matrix
 * collect the affected cells into one CellWidthAutoSizeEdit per thread, which is posted once and,
 * in afterRedo, measures preferred widths per column, caps them and applies the changed widths in
 * a single batch. Name and size-format changes on items post an ItemNameAutoSizeEdit instead,
 * which measures the item's header cell and enlarges its primary or secondary size. Every path
 * first passes canAutoSize: a scrollable component, the auto-size preference on, no word wrap, and
 * no manual size on the node.
 */
package com.sytalin.ui.internal.grid;

import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.api.grid.QCategoryAxis;
import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.api.grid.QItemContext;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.api.grid.RowColumn;
import com.sytalin.core.api.grid.SimpleAxisVisitor;
import com.sytalin.core.api.grid.format.QHasCellFormatProperties;
import com.sytalin.core.api.grid.format.QHasNodeFormat;
import com.sytalin.core.iapi.view.spreadsheet.QHasAxisNodeProperties;
import com.sytalin.core.iapi.view.spreadsheet.QInternalAxisNode;
import com.sytalin.core.iapi.view.spreadsheet.QInternalColumnAxis;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRowColumnAxis;
import com.sytalin.core.iapi.view.spreadsheet.QInternalRowAxis;
import com.sytalin.core.iapi.view.spreadsheet.QNodeFormatMutable;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.engine.iapi.QInternalNode;
import com.sytalin.render.iapi.grid.QMatrixGridHeaderRenderer;
import com.sytalin.render.internal.spreadsheet.SpreadsheetHeaderRenderer;
import com.sytalin.ui.internal.MatrixUIPreferences;
import com.dornelix.general.core.api.OperationCanceledException;
import com.dornelix.general.core.api.change.StubChange;
import com.dornelix.general.core.api.numberformat.IHasNumberFormat;
import com.dornelix.general.core.api.progress.TaskProgress;
import com.dornelix.general.core.api.property.IHasFont;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.iapi.util.ObjectUtilities;

import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AutoSizer
{
   /**
    * Font and number-format properties whose change can alter a cell's rendered width;
    * isSizeProperty tests membership here, so any other format change triggers no sizing.
    */
   private static Set<XProperty<?,?>> sSizeProperties = new HashSet<XProperty<?,?>>
      (Arrays.asList (IHasFont.fontSize,
                      IHasFont.fontFace,
                      IHasFont.fontBold,
                      IHasFont.fontItalic,
                      IHasFont.fontStrikethrough,
                      IHasFont.fontUnderline,
                      IHasNumberFormat.numberFormat));

   /**
    * A limit for the number of cells to size per column.
    */
   static final int MAX_ITEMS_TO_SIZE = 1000;
   /**
    * Sizes are not applied at all if this many or more columns would need 
    * to be sized.
    */
   static final int MAX_COLS_TO_SIZE = 200;

   // One pending cell size edit per thread
   private ThreadLocal<CellWidthAutoSizeEdit> currentSizeEdit = new ThreadLocal<CellWidthAutoSizeEdit>();

   
   /**
    * Grid whose projection, body and headers are measured; every projection access goes through
    * it, so sizing follows the component's current projection.
    */
   private MatrixGridComponent<? extends QProjection> component;

   /**
    * Listeners are attached only when the projection is a QFullProjection; for any other
    * projection no change triggers sizing.
    */
   public AutoSizer(MatrixGridComponent<? extends QProjection> component)
   {
      this.component = component;
      if (component.getProjection() instanceof QFullProjection)
      {
         QProjection projection = component.getProjection();
         projection.addListener(projectionListener);
         projection.getMatrix().addCellListener(cellListener);
      }
   }
   
   /**
    * Detaches both listeners from the component's current projection and its matrix.
    */
   public void dispose()
   {
      if (component.getProjection() != null)
      {
         QProjection projection = component.getProjection();
         projection.removeListener(projectionListener);
         projection.getMatrix().removeCellListener(cellListener);
      }
   }
   
   QFullProjection.Listener projectionListener = new QFullProjection.ListenerAdapter()
   {
      // A size-relevant cell format change over a range queues every cell of that range, subject
      // to the per-column limits, into this thread's pending edit.
      public <V> void cellRangeFormatChanged (QFullProjection sender, XRange range, XProperty<? super QHasCellFormatProperties, V> property)
      {
         if (canAutoSize() && isSizeProperty(property))
            getCellSizeEdit().add(range);
      }

      // Renaming an item outside a batch update posts a header sizing edit for it, but only when
      // the item lies on a row or column axis and its width is not manually set; the manual check
      // and the edit both use the empty context.
      public void nodeNameChanged (QProjection sender, QNode node)
      {
         if (node instanceof QItem && canAutoSize() && ! sender.isInBatchUpdate())
         {
            QInternalProjectionRowColumnAxis rowColumnAxis = getProjection().getRowColumnAxis(node);
            if (rowColumnAxis != null)
               if (canAutoSize(rowColumnAxis, node, QItemContext.cEmptyContext, true))
                  new ItemNameAutoSizeEdit ((QInternalItem) node, QItemContext.cEmptyContext, rowColumnAxis).post();
         }
      }

      // Like nodeNameChanged, but for size-relevant format changes; the edit measures with the
      // context of the change, while the manual-size check still uses the empty context.
      public <V> void nodeFormatChanged (QProjection sender, QNode node, QItemContext context, XProperty<? super QNodeFormatMutable,V> property, V oldValue, V newValue)
      {
         if (node instanceof QItem && isSizeProperty(property)
             && ! sender.isInBatchUpdate() && canAutoSize())
         {
            QInternalProjectionRowColumnAxis rowColumnAxis = getProjection().getRowColumnAxis(node);
            if (rowColumnAxis != null)
               if (canAutoSize(rowColumnAxis, node, QItemContext.cEmptyContext, true))
                  new ItemNameAutoSizeEdit ((QInternalItem) node, context, rowColumnAxis).post();
         }
      }
   };

   /**
    * Tracks the matrix's batch state in its own flag, since the input cell notifications below
    * carry none.
    */
   QMatrix.CellListenerAdapter cellListener = new QMatrix.CellListenerAdapter()
   {
      // True between batchUpdateWillBegin and batchUpdateDidEnd.
      protected boolean inBatchUpdate = false;

      public void batchUpdateDidEnd(QMatrix sender, boolean cellsOnly)
      {
         inBatchUpdate = false;
      }

      public void batchUpdateWillBegin (QMatrix sender)
      {
         inBatchUpdate = true;
      }

      // Fetches the pending edit once and adds every reported range to it.
      public void inputCellsChanged(QMatrix sender, Collection<? extends XRange> ranges)
      {
         // Changes made during a batch update are ignored.
         if (! inBatchUpdate) {
            if (canAutoSize())
            {
               CellWidthAutoSizeEdit edit = getCellSizeEdit();
               for (XRange range : ranges)
                  edit.add(range);
            }
         }
      }

      // Single-cell form of inputCellsChanged, queuing just the changed location.
      public void inputCellChanged(QMatrix sender, XCoordinate location, QValue oldValue, QValue newValue)
      {
         if (! inBatchUpdate) {
            if (canAutoSize())
            {
               getCellSizeEdit().add(location);
            }
         }
      }
   };

   /**
    * Posted change that gathers cells by column offset and, on afterRedo, measures and applies
    * column widths. The instance stays in currentSizeEdit until afterRedo removes it, so every
    * change on the thread before then accumulates into this one edit.
    */
   private class CellWidthAutoSizeEdit extends StubChange
   {
      // Map from column number to list of the numbers of rows being edited
      // in that column.
      Map<Integer,List<Integer>> columnToRows =
         new HashMap<Integer,List<Integer>>();

      /**
       * Widths computed by the last afterRedo, keyed by column offset; holds only columns whose
       * width differs from the current one.
       */
      Int2IntOpenHashMap sizesByColumn = new Int2IntOpenHashMap();
      
      /**
       * Converts the matrix coordinate to its grid row and column, and queues it only if that
       * column's axis node allows automatic width.
       */
      void add (XCoordinate coordinate)
      {
         RowColumn rc = getProjection().getCellForLocation (coordinate);
         if (canAutoSizeColumn(getColumnAxis().getAxisNodeAtOffset(rc.column)))
            add(rc.row,rc.column);
      }
      
      // Returns whether we added the cell.
      private boolean add (int row, int column)
      {
         // Creates the column's row list on first use; rows are not deduplicated, so a cell
         // reported twice takes two slots toward the cap.
         List<Integer> byColumn = columnToRows.get(column);
         if (byColumn == null) 
         {
            byColumn = new ArrayList<Integer> ();
            columnToRows.put (column, byColumn);
         }

         // Once a column holds MAX_ITEMS_TO_SIZE (1000) rows, further rows are rejected and false
         // tells the range loop to stop.
         if (byColumn.size() < MAX_ITEMS_TO_SIZE) {
            byColumn.add (row);
            return true;
         } else {
            return false;
         }
      }
      
      /**
       * Maps both range corners to grid cells and queues the rectangle column by column, skipping
       * columns that can't be auto-sized.
       */
      void add (XRange range)
      {
         RowColumn min = getProjection().getCellForLocation(range.getMinCoordinate());
         RowColumn max = getProjection().getCellForLocation(range.getMaxCoordinate());
         for (int c = min.column; c <= max.column; ++c) 
         {
            if (canAutoSizeColumn(getColumnAxis().getAxisNodeAtOffset(c))) 
            {
               // The inclusive bound min(max.row, min.row + 1000) limits the scan, e.g. rows 5 to
               // 2000 scan 5 to 1005 at most; add returning false also ends the loop once the
               // column is full.
               for (int r = min.row; r <= Math.min(max.row, min.row + MAX_ITEMS_TO_SIZE); ++r) {
                  if (! add(r, c)) {
                     break;
                  }
               }
            }
         }
      }

      /**
       * Proceeds only while this thread has an edit in currentSizeEdit, and not at all once the
       * component has no projection.
       */
      public void afterRedo()
      {
         CellWidthAutoSizeEdit edit = currentSizeEdit.get();
         if (edit != null) {
            if (getProjection() == null)
               return;
            QInternalProjectionRowColumnAxis axis = getColumnAxis();
            // Removing the thread's edit first means changes arriving from now on start and post a
            // new edit instead of joining this one.
            currentSizeEdit.remove();

            // On cancellation the method returns without sizing, and the collected rows are
            // dropped along with the removed edit.
            try {
               TaskProgress.checkCanceled();
            } catch (OperationCanceledException e) {
               return;
            }
            // Two progress units: one after measuring, one when applying finishes.
            TaskProgress.beginTask(Messages.getString("AutoSizer_ProgressTaskName"), 2);
            try {
               sizesByColumn = calculateSizes(columnToRows, axis);
               TaskProgress.increment();
               applySizes (sizesByColumn, axis);
            } finally {
               TaskProgress.endTask();
            }
         }
      }
   }

   /**
    * Reports the fraction only every 100 steps, e.g. done 200 of 500 reports 0.4; steps in between
    * are not reported.
    */
   protected void updateTaskProgress (int done, int totalTodo)
   {
      // Don't refresh too much
      if (done % 100 == 0)
         TaskProgress.update (((double) done) / totalTodo);
   }

   /**
    * For each queued column the width starts at the node's current primary width, rises to the
    * widest preferred cell width, and is capped at the header renderer's maximum cell width.
    * Example: current 60, preferred 45 and 80, cap 300 gives 80, which is recorded; current 60
    * with preferred 40 records nothing. Columns whose axis node is null are skipped but still
    * count toward progress.
    */
   protected Int2IntOpenHashMap calculateSizes (Map<Integer,List<Integer>> columnToRows, QInternalProjectionRowColumnAxis axis)
   {
      Int2IntOpenHashMap offsetsToSizes = new Int2IntOpenHashMap();
      int done = 0;
      int total = columnToRows.size();

      for (int offset: columnToRows.keySet())
      {
         List<Integer> rows = columnToRows.get(offset);
         @SuppressWarnings("unchecked") // need cast
         QInternalAxisNode<? extends QItem> axisNodeAtOffset = axis.getAxisNodeAtOffset(offset);
         if (axisNodeAtOffset != null) {
            QHasNodeFormat.SingleMutable nodeFormat = getProjection().getNodeFormat(axisNodeAtOffset);
            int originalSize = nodeFormat.getPrimaryWidth();
   
            int size = originalSize;
            for (int row: rows) 
            {
               int prefWidth = getPrefWidth(row,offset);
               size =  Math.max (size, prefWidth);
            }
   
            // Cap the automatic width.
            size = Math.min (size, QMatrixGridHeaderRenderer.getMaximumCellWidth());
            
            // Only differing widths are recorded; a current width above the cap yields a recorded
            // width smaller than before.
            if (originalSize != size)
               offsetsToSizes.put (offset, size);
         }

         ++done;
         updateTaskProgress (done, total);
      }
      // Empties the collected rows so they are not measured again.
      columnToRows.clear();
      return offsetsToSizes;
   }

   /**
    * An axis without categories takes the size at offset 0 as its single empty size and stops
    * there. Otherwise sizes are set in one batch when fewer than MAX_COLS_TO_SIZE (200) columns
    * changed; with 200 or more nothing is applied and the map is cleared.
    */
   protected void applySizes (Int2IntOpenHashMap offsetsToSizes, final QInternalProjectionRowColumnAxis axis)
   {
      final int total = offsetsToSizes.size();
      if (axis.getCategories().isEmpty())
      {
         // An axis without categories has a single empty size.
         if (offsetsToSizes.containsKey (0))
         {
            axis.setEmptySize (offsetsToSizes.get(0));
            updateTaskProgress (1, 1);
            return;
         }
      }

      if (total < MAX_COLS_TO_SIZE)
         getProjection().setFormatsInBatch (() ->
            {
               int done = 0;
               for (int key: offsetsToSizes.keySet())
               {
                  QInternalAxisNode<? extends QItem> axisNode = axis.getAxisNodeAtOffset(key);
                  // Offsets that no longer resolve to an axis node are skipped but still counted
                  // for progress.
                  if (axisNode != null)
                     axis.setPrimarySize (axisNode.getNode(), axisNode.getItemContext(), offsetsToSizes.get(key), false);
      
                  ++done;
                  updateTaskProgress (done, total);                  
               }
            });
      else
         offsetsToSizes.clear();
   }

   /**
    * Posted change that enlarges one item's header cell to fit its name, measured by a header
    * renderer bound to the header that matches the axis.
    */
   private class ItemNameAutoSizeEdit extends StubChange
   {
      QInternalProjectionRowColumnAxis axis;
      MatrixGridHeaderComponent header;
      private SpreadsheetHeaderRenderer renderer;
      QInternalItem item;
      QItemContext context;
      /**
       * Smallest current width found for the item; staying at MAX_VALUE means no width was found
       * and nothing is sized.
       */
      int oldWidth = Integer.MAX_VALUE;

      public ItemNameAutoSizeEdit (QInternalItem item, 
                                   QItemContext context, 
                                   QInternalProjectionRowColumnAxis axis)
      {
         this.item = item;
         this.axis = axis;
         this.context = context;
         // Only the projection's row axis uses the row header; any other axis is measured against
         // the column header.
         header =  axis == getProjection().getRowAxis()
                   ? component.getRowHeader()
                   : component.getColumnHeader();
         
         renderer = new SpreadsheetHeaderRenderer (header);
      }
      
      /**
       * Sizing runs only for items that have a category and while the component still has a
       * projection; cancellation returns early.
       */
      public void afterRedo()
      {
         if (item.getCategory() != null) 
         {
            if (getProjection() == null)
               return;

            try {
               TaskProgress.checkCanceled();
            } catch (OperationCanceledException e) {
               return;
            }
            // Used only for horizontal axes: for each occurrence of the item, as a leaf or as a
            // parent after its children, oldWidth drops to that occurrence's primary width, so the
            // narrowest occurrence decides.
            SimpleAxisVisitor visitor = new SimpleAxisVisitor()
            {
               public void visitLeaf(QItem node, QItemContext context)
               {
                  if (node == item)
                  {
                     int w = Integer.MAX_VALUE; 
                     if (axis.isHorizontal()) {
                        w = axis.getProjection().getFormatSource().getNodeFormatProperty(
                              node, context, QHasNodeFormat.primaryWidth);
                        oldWidth = Math.min (oldWidth,w);
                     }
                  }
               }

               public void visitBeforeChildren(QNode node, QItemContext context)
               {}

               public void visitAfterChildren(QNode node, QItemContext context)
               {
                  if (node == item)
                  {
                     int w = Integer.MAX_VALUE; 
                     if (axis.isHorizontal()) {
                        w = axis.getProjection().getFormatSource().getNodeFormatProperty(
                              node, context, QHasNodeFormat.primaryWidth);
                        oldWidth = Math.min (oldWidth,w);
                     }
                  }
               }

            };

            // Could do this more efficiently by knowing where the item is on 
            // the axis, but that requires caching all sorts of extra data or
            // caching items and contexts.            
            if (axis.isHorizontal())
               axis.simpleVisitNodes (visitor);
            else
               oldWidth = axis.getSecondarySize(item);
            
            // Horizontal axes get oldWidth from the visitor, vertical axes from the item's
            // secondary size.
            if (oldWidth < Integer.MAX_VALUE)
            {
               QAxisNode<? extends QItem> axisNode;
               // With an empty context on an axis with more than one category, the item's first
               // axis node is measured; otherwise a quick axis node is built from item and
               // context.
               if (context.isEmpty() && axis.getCategories().size() > 1)
                  axisNode = ObjectUtilities.cast(axis.getFirstAxisNode(item));
               else
                  axisNode = QInternalAxisNode.cFactory.createQuick(axis, item, context);
               Dimension newSize = getPrefSize (axisNode, header, renderer);
               // Sizes only grow: on a horizontal axis the item's primary width is set (empty
               // context) and its level's secondary size raised to the new height if larger; on a
               // vertical axis the level's secondary size is raised to the new width.
               if (newSize.width > oldWidth)
               {
                  if (axis.isHorizontal()) {
                     axis.setPrimarySize (item, QItemContext.cEmptyContext, newSize.width, false);
                     if (newSize.height > axis.getSecondarySize(item))
                        axis.setSecondarySize(item.getCategory(),axis.secondaryLevel(item),newSize.height,false);
                  } else {
                     if (newSize.width > axis.getSecondarySize(item))
                        axis.setSecondarySize(item.getCategory(),axis.secondaryLevel(item),newSize.width,false);
                  }
               }
            }
         }
      }      
   }
   

   /**
    * Returns the preferred width of the text in the cell at the given
    * row and column. Does not work with word wrap enabled, so always 
    * check that word wrap is off before calling this function.
    */
   public int getPrefWidth(int row, int column) {
      // Current bounds of the cell, used only for its height.
      Rectangle currentSize = component.getProjection().getCellBounds(row, column, false);
      // Body's preferred width at that height, plus 2.
      return component.getBody().getPreferredWidth(row, column, currentSize.height) + 2;
   }
   
   /**
    * Starts from the header cell's current bounds and replaces the width with the renderer's
    * preferred width. If that exceeds the maximum cell width, the width is capped and the height
    * is recomputed at that width with the orientation flag inverted. When the header returns no
    * Graphics, the current bounds come back unchanged.
    */
   public Dimension getPrefSize(QAxisNode<? extends QItem> axisNode, MatrixGridHeaderComponent header,
         SpreadsheetHeaderRenderer renderer) 
   {
      Dimension size = header.getCellBounds(axisNode, true).getSize();
      Graphics baseGraphics = header.getGraphics();
      if (baseGraphics != null) 
      {
         // Measures on a copy of the header graphics; both the copy and the original are disposed
         // afterwards.
         Graphics2D graphics = (Graphics2D) baseGraphics.create();
         size.width = renderer.getPreferredSize(graphics, axisNode, size.width, size.height, header.isColumnHeader);
         if (size.width > QMatrixGridHeaderRenderer.getMaximumCellWidth()) {
            size.width = QMatrixGridHeaderRenderer.getMaximumCellWidth();
            size.height = renderer.getPreferredSize(graphics, axisNode, size.width, size.height, !header.isColumnHeader);
         }
         graphics.dispose();
         baseGraphics.dispose();
      }
      return size;
   }

   protected QInternalRowAxis getRowAxis()
   {
      return getProjection().getRowAxis();
   }

   protected QInternalColumnAxis getColumnAxis()
   {
      return getProjection().getColumnAxis();
   }

   protected QInternalFullProjection getProjection()
   {
      return (QInternalFullProjection) component.getProjection();
   }

   protected boolean isSizeProperty (XProperty<?,?> property)
   {
      return sSizeProperties.contains(property);
   }

   /**
    * Returns this thread's pending edit, creating and posting it on first use, so every change
    * until its afterRedo joins one edit; synchronized on the sizer.
    */
   private synchronized CellWidthAutoSizeEdit getCellSizeEdit()
   {
      CellWidthAutoSizeEdit edit = currentSizeEdit.get();
      if (edit == null)
      {
         edit = new CellWidthAutoSizeEdit();
         currentSizeEdit.set(edit);
         edit.post();
      }
      return edit;
   }


   /**
    * Global gate checked by every sizing path: a scrollable component, the
    * auto-size-on-cell-changes preference on, and no word wrap in the projection.
    */
   public boolean canAutoSize() 
   {
      return component.isScrollable() 
               && MatrixUIPreferences.getPreferences().isAutoSizeOnCellChanges() 
               && ! getProjection().hasWordWrap();
   }

   /**
    * A null axis node never auto-sizes; otherwise its width is checked for its own axis, node and
    * context.
    */
   public boolean canAutoSizeColumn (QInternalAxisNode<? extends QItem> axisNode)
   {
      if (axisNode == null)
         return false;
      return canAutoSize (axisNode.getAxis(), axisNode.getNode(), axisNode.getItemContext(), true);
   }

   /**
    * On the row axis only width can auto-size, and only while the secondary format of the node's
    * category at its level is not manually sized. On any other axis sizing is allowed unless the
    * node's manualWidth or manualHeight property is true; a null value counts as not manual.
    */
   public boolean canAutoSize (QCategoryAxis axis, QNode node, QItemContext context, boolean widthDimension)
   {
      if (! canAutoSize())
         return false;
      if (axis == getRowAxis()) 
      {
         // Secondary axis sizing case can be auto-sized unless the
         // size has been explicitly set.
         if (widthDimension)
         {
            QInternalRowAxis rowAxis = (QInternalRowAxis)axis;
            int level = rowAxis.secondaryLevel((QInternalNode) node);
            return ! (getProjection().getSecondaryFormatFor(node.getCategory()).getFormatForLevel(level).isManualSecondaryWidth());
         }
         else
            return false;
      } 
      else 
      {
         XProperty<QHasAxisNodeProperties,Boolean> manualProperty = widthDimension
                  ? QHasAxisNodeProperties.manualWidth
                  : QHasAxisNodeProperties.manualHeight;
         
         // Primary axis sizing case can be auto-sized unless the size has
         // been explicitly set.
         return ! Boolean.TRUE.equals(
            getProjection().getFormatSource().getInternalNodeFormatProperty(
               node, context, manualProperty));
      }
   }
}
