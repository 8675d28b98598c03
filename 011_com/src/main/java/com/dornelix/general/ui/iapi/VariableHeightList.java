package com.dornelix.general.ui.iapi;

import com.dornelix.general.core.api.print.XPageFormat;
import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.collection.IntList;
import com.dornelix.general.ui.iapi.print.SubxPaginatedComponent;
import com.dornelix.general.ui.iapi.progress.InvokeLaterRunner;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Abstract generic table representation where different rows have different heights
 */
public abstract class VariableHeightList extends JTable implements SubxPaginatedComponent {

   /**
    * Every row lives in column 0; the renderer methods key on that column's class.
    */
   public VariableHeightList() {
      super();
      // the list consists of a single column
      getColumnModel().addColumn(new TableColumn());
   }

   @Override
   public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend) {
      // On Mac OS X the menu shortcut key (command) toggles the selection
      // instead of the ctrl key
      if (Platform.isOSX()) {
         // Only mouse-driven changes are remapped, so toggling follows the command key. Keyboard
         // changes keep the toggle value passed in.
         AWTEvent e = EventQueue.getCurrentEvent();
         if (e instanceof MouseEvent)
            toggle = ((((MouseEvent)e).getModifiers()
                    & Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) != 0);
      }
      super.changeSelection(rowIndex, columnIndex, toggle, extend);
   }

   /**
    * Set renderer
    * @param renderer
    */
   public void setRenderer(TableCellRenderer renderer) {
      // Registered per column class, so it applies to any column of that class in this table.
      setDefaultRenderer(getColumnClass(0), renderer);
   }

   public TableCellRenderer getRenderer() {
      return getDefaultRenderer(getColumnClass(0));
   }

   /**
    * Calculate height of row<p>
    * This will be called when rows are changed.
    * @param index of row
    */
   public void calculateRowHeight(final int index) {
      InvokeLaterRunner runner = new InvokeLaterRunner(this) {
         @Override
         protected void doRun() {
            // The index is checked again when the runner executes, because rows may have been
            // removed since the request. Invisible lists are skipped.
            if (isVisible() && index >= 0 && index < getRowCount())
               _calculateRowHeight(index);
         }
      };
      UIUtilities.invokeInEventDispatchThread(runner);
   }

   private void _calculateRowHeight(int index) {
      TableCellRenderer renderer = getRenderer();
      Component cell = prepareRenderer(renderer, index, 0);
      int height = cell.getPreferredSize().height;
      // if the renderer isn't set yet, it returns the empty renderer, which has a height of 0
      if (height != 0)
         setRowHeight(index, height);
   }

   /**
    * Coalesces repeated requests into a single queued pass over all rows.
    */
   private boolean settingRowHeights=false;
   private InvokeLaterRunner rowHeightSetter = new InvokeLaterRunner(this) {
      @Override
      protected void doRun() {
         try {
            if (isVisible())
               setRowHeights();
         } finally {
            // Reset in finally so that a failing pass does not block all later requests.
            settingRowHeights=false;
         }
      }
   };

   protected void setRowHeightsLater() {
      if (!settingRowHeights) {
         settingRowHeights=true;
         SwingUtilities.invokeLater(rowHeightSetter);
      }
   }

   /**
    * Set row heights for all rows.
    * If it is necessary to set the row height to a minimum of a (top) header row,
    * then the implementation has to provide for this.
    */
   protected void setRowHeights() {
      TableCellRenderer renderer = getRenderer();
      int rowCount=getModel().getRowCount();
      for (int ct=0; ct<rowCount; ct++)
      {
         int height;
         // if the row is being edited, use the height of the editor, otherwise
         // use the height of the renderered row
         if (ct==getEditingRow()) {
            // getEditingRow is -1 when nothing is edited, so this applies only to the row actually
            // being edited.
            height=getEditorComponent().getPreferredSize().height;
         } else {
        	// if the renderer isn't set yet, it returns the empty renderer, which has a height of 0
            Component cell=prepareRenderer(renderer, ct, 0);
            height=cell.getPreferredSize().height;
         }
         // JTable rejects row heights below 1, so an unset renderer's zero height is skipped.
         if (height!=0)
            setRowHeight(ct, height);
      }
   }

   ///////////////////////////////////////////////////////////
   // Printing support
   ///////////////////////////////////////////////////////////

   @Override
   /** no horizontal breaks */
   public int[] getHorizontalPageBreaks(XPageFormat format, double scale) {
      // One break at the full page width keeps the list a single page wide.
      return new int[]{(int)(format.getBodyWidth()/scale)};
   }

   @Override
   public int[] getVerticalPageBreaks(XPageFormat format, double scale) {
      // calculate page size based on body rectangle and scale
      int pageHeight=(int)(format.getBodyHeight()/scale);
      int pageWidth=(int)(format.getBodyWidth()/scale);
      // resize the comp to the page size
      setSize(pageWidth, pageHeight);
      // get the number of rows
      int numRows=getRowCount();
      // Example: with pageHeight 100 and rows 30 and 250, the breaks are 30, 130, 230 and 280. The
      // tall row is split at page-height steps, and the last break is the total height.
      int height=0, y=0;
      int endOfPage=pageHeight;
      int firstOnPage=0;
      IntList breaks=new IntList();
      // set all rows to preferred height, so the sum of row heights is the preferred component height
      setRowHeights();
      for (int i=0; i<numRows; i++) {
         height=getRowHeight(i);
         // if we have exceeded the height of the current page
         if (y+height > endOfPage) {
            // add a break for the bottom of the last page except on the very first page
            if (firstOnPage!=i) {
               // set firstOnPage so if the row doesn't fit onto this page, it will not create another
               // page break
               firstOnPage=i;
               breaks.add(y);
               // Set endOfPage so the while loop below will iterate chopping the row into
               // page-height bits
               endOfPage=y+pageHeight;
            }
            
            // have to split the row into multiple pages
            while (y+height > endOfPage) {
               // Add another break for the next page of this row and increment endOfPage
               breaks.add(endOfPage);
               endOfPage+=pageHeight;
            }
         }
         y+=height;
      }
      // make sure the last row is included
      breaks.add(y);
      // resize to the preferred size
      Dimension d=getPreferredSize();
      // Keeps the page width while taking the preferred height of all rows.
      d.width=pageWidth;
      setSize(d);

      return breaks.toArray();
   }

   @Override
   public void columnMarginChanged(ChangeEvent e) {
      // A width change can re-wrap cell content and alter row heights, so all heights are
      // recomputed later.
      setRowHeightsLater();
      resizeAndRepaint();
   }

}
