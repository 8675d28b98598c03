/*
 * Shows a lookup component's matches in a popup list placed under the component, or above it when
 * there is no room below. The popup holds the list in the centre, optionally inside a vertical
 * scroll pane, an optional header in the north and one status label in the south. Callers pass
 * query results to show, or call showInProgress while a query runs. Each call replaces the list
 * model, sizes the popup from row count, insets, header and label, then shows it. Selection
 * follows the mouse, starts on the first row, and getSelectedValue reads it back from the current
 * model.
 */
package com.lanratia.helper.ui.api.lookup;

import com.dornelix.general.ui.iapi.UIUtilities;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.PopupMenuListener;

public class JDropdownList<ITEM_TYPE>
{
   /**
    * Owner of the popup: it supplies the renderer, row height, cell width, scroll-bar choice and
    * minimum width, and is the anchor the popup is shown relative to.
    */
   private JLookupComponent<ITEM_TYPE> lookupComponent;

   private JPopupMenu popup;
   private JList<ITEM_TYPE> list;
   /**
    * Replaced on every show; getSelectedValue reads from this field, so it must stay the model the
    * list currently uses.
    */
   private CollectionListModel<ITEM_TYPE> listModel;

   protected JLabel moreMatchesLabel;
   protected JLabel noMatchesLabel;
   protected JLabel inProgressLabel;

   private JComponent popupHeader;

   /**
    * The popup and list are made non-focusable, so showing the popup does not request keyboard
    * focus. Row height and cell width are fixed only when the component's values are positive; the
    * default of -1 leaves the list to measure each cell.
    */
   public JDropdownList(JLookupComponent<ITEM_TYPE> lookupComponent)
   {
      this.popup = new JPopupMenu();
      this.popup.setFocusable(false);
      this.popup.setBorder(BorderFactory.createLineBorder(UIManager.getColor("ComboPopup.borderColor")));
      this.popup.setLayout(new BorderLayout());
      this.lookupComponent = lookupComponent;
      listModel = new CollectionListModel<ITEM_TYPE>();
      list = new JList<>(listModel);
      list.setBorder(UIUtilities.NO_BORDER);
      list.setFocusable(false);
      list.setRequestFocusEnabled(false);
      
      if (lookupComponent.getRowHeights() > 0) {
    	  list.setFixedCellHeight(lookupComponent.getRowHeights());
      }
      if (lookupComponent.getCellWidth() > 0) {
    	  list.setFixedCellWidth(lookupComponent.getCellWidth());
      }
      if (lookupComponent.isShowScrollBarInPopup())
      {
    	  JScrollPane comp = new JScrollPane(list, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    	  comp.setBorder(UIUtilities.NO_BORDER);
    	  popup.add(comp, BorderLayout.CENTER);
      }
      else
    	  popup.add(list, BorderLayout.CENTER);
      
      // All three labels are added to the south slot, but BorderLayout lays out only the last one
      // added there; show re-adds whichever label it needs.
      moreMatchesLabel = new JLabel("... refine your search to see more matches ...");
      moreMatchesLabel.setOpaque(true);
      moreMatchesLabel.setBackground(list.getBackground());
      moreMatchesLabel.setFont(moreMatchesLabel.getFont().deriveFont(Font.ITALIC));
      popup.add(moreMatchesLabel, BorderLayout.SOUTH);
      
      noMatchesLabel = new JLabel("no matches found");
      noMatchesLabel.setOpaque(true);
      noMatchesLabel.setBackground(list.getBackground());
      noMatchesLabel.setFont(noMatchesLabel.getFont().deriveFont(Font.ITALIC));
      popup.add(noMatchesLabel, BorderLayout.SOUTH);
      
      inProgressLabel = new JLabel("please wait while matches are determined ...");
      inProgressLabel.setOpaque(true);
      inProgressLabel.setBackground(list.getBackground());
      inProgressLabel.setFont(inProgressLabel.getFont().deriveFont(Font.ITALIC));
      popup.add(inProgressLabel, BorderLayout.SOUTH);

      // Hovering selects the row under the pointer, so the value getSelectedValue returns tracks
      // the mouse.
      list.addMouseMotionListener(new MouseAdapter()
      {
         @Override
         public void mouseMoved(MouseEvent e)
         {
            list.setSelectedIndex(list.locationToIndex(e.getPoint()));
         }
      });
   }

   /**
    * Chooses the south label: the refine-search hint when more matches exist, even if values is
    * empty; otherwise the no-matches label for an empty list; otherwise none.
    */
   public void show(List<? extends ITEM_TYPE> values, int maxVisibleItems, boolean moreAvailable)
   {
      show(values, maxVisibleItems, moreAvailable ? moreMatchesLabel : values.isEmpty() ? noMatchesLabel : null);
   }

   /**
    * With an empty list, visibleRowCount is 0 whatever maxVisibleItems is, so the popup gets
    * exactly one row of height, for the label.
    */
   public void showInProgress()
   {
      show(Collections.emptyList(), 1, inProgressLabel);
   }

   private void show(List<? extends ITEM_TYPE> values, int maxVisibleItems, JLabel southLabel)
   {
      list.clearSelection();
      listModel = new CollectionListModel<>(values);
      list.setModel(listModel);
      list.setCellRenderer(lookupComponent.getRenderer());

      // Rows shown are capped at maxVisibleItems; for example, 30 values with a maximum of 20 give
      // 20 rows.
      int visibleRowCount = values.size() > maxVisibleItems ? maxVisibleItems : values.size();
      // Counts one extra row for the south label so the viewport height used for prefHeight leaves
      // room for it. The count is set back after sizing: 20 rows plus a label size the popup for
      // 21 rows, then the list shows 20.
      list.setVisibleRowCount(visibleRowCount + (southLabel != null ? 1 : 0));

      Insets popupInsets = popup.getInsets();
      Insets listInsets = list.getInsets();
      // Height is header, list viewport and the top and bottom insets of popup and list. The
      // label's height is not added here because the extra row above accounts for it.
      int prefHeight = (popupHeader != null?(int)popupHeader.getPreferredSize().getHeight():0)+ list.getPreferredScrollableViewportSize().height + popupInsets.bottom + popupInsets.top + listInsets.bottom + listInsets.top;
      // The popup is never narrower than the lookup component itself.
      int prefWidth = Math.max(lookupComponent.getWidth(), list.getPreferredSize().width + popupInsets.left + popupInsets.right + listInsets.left + listInsets.right);
      
      if (lookupComponent.isShowScrollBarInPopup())
      {
    	  // A throwaway vertical scroll bar is created only to measure the scroll bar width, which
    	  // is added so the scroll pane's bar does not narrow the rows.
    	  JScrollBar jScrollBar = new JScrollBar(JScrollBar.VERTICAL);
    	  prefWidth += jScrollBar.getPreferredSize().width;
      }

      // Only the chosen label stays visible; with a null southLabel all three are hidden.
      moreMatchesLabel.setVisible(southLabel == moreMatchesLabel);
      noMatchesLabel.setVisible(southLabel == noMatchesLabel);
      inProgressLabel.setVisible(southLabel == inProgressLabel);

      if(southLabel != null)
      {
         // Re-adding to the south slot makes this label the one BorderLayout lays out, replacing
         // whichever label the previous call used.
         popup.add(southLabel, BorderLayout.SOUTH);
         prefWidth = Math.max(prefWidth, southLabel.getPreferredSize().width + popupInsets.left + popupInsets.right);
      }

      list.setVisibleRowCount(visibleRowCount);
      // Starts with the first row selected; on an empty list there is no row, so nothing is
      // selected.
      list.setSelectedIndex(0);
      popup.setPreferredSize(new Dimension(prefWidth, prefHeight));

      // y is relative to the lookup component: its height drops the popup below it, and minus the
      // popup height opens it above.
      int y = ensureOnScreen(lookupComponent, prefHeight);

      popup.show(lookupComponent, 0, y);
   }

   /**
    * Converts the component's bottom-left corner to screen coordinates and checks the popup's
    * bottom against the usable screen area. Example: a bottom at screen y 920, prefHeight 300 and
    * a maximum y of 1040 give 1220 > 1040, so it returns -300 and the popup opens above.
    */
   protected int ensureOnScreen(JLookupComponent<ITEM_TYPE> lookupComponent, int prefHeight)
   {
      int height = this.lookupComponent.getHeight();
      Point point = new Point(0,height);
      SwingUtilities.convertPointToScreen(point, lookupComponent);
      Rectangle maxWindowBounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
      if(point.y + prefHeight > maxWindowBounds.getMaxY())
      {
         return -prefHeight;
      }
      else return height;
   }

   /**
    * The header goes in the north slot, and its preferred height is added to the popup height on
    * later shows; a second call replaces the header that is laid out.
    */
   public void setPopupHeaderComponent(JComponent component)
   {
      this.popupHeader = component;
      this.popup.add(component, BorderLayout.NORTH);
   }


   public void addListMouseListener(MouseListener mouseListener)
   {
      list.addMouseListener(mouseListener);
   }

   /**
    * Returns null when nothing is selected, for example after an empty list is shown.
    */
   public ITEM_TYPE getSelectedValue()
   {
      int selectedIndex = list.getSelectedIndex();

      return selectedIndex != -1 ? listModel.getElementAt(selectedIndex) : null;
   }

   /**
    * Forwards an event straight to the list, a way for events to reach it while it is
    * non-focusable.
    */
   public void dispatchEvent(AWTEvent e)
   {
      list.dispatchEvent(e);
   }

   public JList<ITEM_TYPE> getJList()
   {
      return list;
   }

   public boolean isVisible()
   {
      return popup.isVisible();
   }

   public void setVisible(boolean visible)
   {
      popup.setVisible(visible);
   }

   public void addPopupMenuListener(PopupMenuListener listener)
   {
      popup.addPopupMenuListener(listener);
   }

   public void removePopupMenuListener(PopupMenuListener listener)
   {
      popup.removePopupMenuListener(listener);
   }


   /**
    * Also enables or disables the owning lookup component, not just the popup and list.
    */
   public void setEnabled(boolean enabled)
   {
      if(list != null)
      {
         list.setEnabled(enabled);
      }
      
      if(lookupComponent != null)
      {
    	  lookupComponent.setEnabled(enabled);
      }

      if(popup != null)
      {
         popup.setEnabled(enabled);
      }
   }
}
