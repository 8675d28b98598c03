/*
 * Shows a popup in which the user filters the document's views by name, picks one, and then opens
 * it. performAction sorts the views by full name and builds the dialog pane, filter box and list,
 * then centres the popup on the frame but keeps it on the screen. The fields filter and view hold
 * the dialog's state: the filter box, the clear button and the list all read and write them, and
 * the selection defaults to the first matching view. When the popup closes without being canceled,
 * openView checks permission, shows the view's UI, logs usage and selects its first item.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.iapi.QInternalModelDocument;
import com.sytalin.core.internal.view.browser.ViewNode;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.iapi.browser.QInternalBrowserTreeNodeUI;
import com.sytalin.ui.iapi.browser.QInternalModelBrowser;
import com.sytalin.ui.iapi.view.ModelDocumentViewUI;
import com.sytalin.ui.internal.browser.BrowserNodeUIRegistry;
import com.sytalin.ui.internal.general.ModelFrame;
import com.dornelix.general.ui.api.actions.swing.SimpleAction;
import com.dornelix.general.ui.api.swing.XSwingUtilities;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.actions.ValueAction;
import com.dornelix.general.ui.iapi.dialogs.DialogContentPane;
import com.dornelix.general.ui.iapi.preferences.LookupPreferences;
import com.dornelix.general.ui.iapi.swing.SearchBox;
import com.dornelix.general.ui.iapi.viewui.IHasSelectionCycle;
import com.dornelix.general.ui.iapi.widgets.SingleListWidget;
import com.dornelix.general.ui.iapi.widgets.SubxPopupWidgetFactory;
import com.dornelix.general.ui.iapi.widgets.TextField;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

public class OpenViewAction extends AbstractSytalinDocAction
{
  /**
   * Key and category passed to logUsage each time a view is opened through this action.
   */
  private static final String USAGE_KEY = "Open View";
  private static final String USAGE_CATEGORY = "ACTION";

  /**
   * Current filter text and selected view, shared by the dialog's lambdas and reset at the start
   * of every performAction call; view is empty when no view matches the filter.
   */
  private String filter;
  private Optional<QDocumentView> view;

  @Override
  public void performAction(final ModelFrame frame)
  {
    // With no frame there is no document to list views from, so the action does nothing.
    if (frame == null)
    {
      return;
    }

    // List of all the views
    filter = new String();
    // Sorted by full name with String.compareTo, so the order is case-sensitive: "Zeta" sorts
    // before "alpha".
    List<QDocumentView> viewList = frame.getModelDocument().getViews()
        .stream().sorted((v1, v2)
            -> v1.getFullName().compareTo(v2.getFullName()))
        .collect(Collectors.toList());
    // view default - use the first view
    view = viewList.stream().findFirst();
    
    DialogContentPane panel = new DialogContentPane()
    {
      @Override
      public boolean canPerformOKAction()
      {
        // OK stays disabled while no view is selected, for example when the filter matches
        // nothing.
        return view.isPresent();
      }
      
      @Override
      public void performOKAction()
      {
        // OK, double click and Enter all close the popup with false; the close callback below
        // opens the view only when its canceled flag is false.
        SubxPopupWidgetFactory.getSharedInstance().hidePopup(false);
      }
      
      @Override
      public void performCancelAction()
      {
        // Cancel and Escape close with true, so no view is opened.
        SubxPopupWidgetFactory.getSharedInstance().hidePopup(true);
      }
    };

    panel.setLayout(new MigLayout(new LC().width("400").height("400")));
    panel.add(new JLabel(Messages.getString("OpenViewAction_Label")), //$NON-NLS-1$
        new CC().wrap());
    TextField<String> filterBox = new TextField<>(new ValueAction<>(
        () -> filter,
        v ->
        {
          // Recomputes only when the text really changes, and then moves the selection to the
          // first match, dropping any row the user had picked.
          if (!filter.equals(v))
          {
            filter = v;
            // update the view list and set the first one as default
            view = getViewOptions(viewList, filter).stream().findFirst();
          }
        }), true);
    panel.add(SearchBox.createClearableTextBox(filterBox,
        () ->
        {
          // The clear button resets the filter and sets the selection to the first view of the
          // full list, then update refreshes the widgets from these fields.
          filter = new String();
          view = viewList.stream().findFirst();
          panel.update();
        }), new CC().pushX().grow().wrap());
    // The list reads and writes the shared view field and takes its rows from getViewOptions, so
    // its contents follow the current filter.
    SingleListWidget<QDocumentView> list
        = new SingleListWidget<QDocumentView>(
            new ValueAction<>(
                () -> view.orElse(null),
                v -> view = Optional.ofNullable(v),
                () -> getViewOptions(viewList, filter)),
            false);
    QInternalModelBrowser browser = (QInternalModelBrowser) frame
        .getModelBrowser();
    list.setCellRenderer(new DefaultListCellRenderer()
    {
      @Override
      public Component getListCellRendererComponent(JList<?> list,
          Object value, int index,
          boolean isSelected, boolean cellHasFocus)
      {
        // Shows the full name rather than the value's own string form, and builds a ViewNode for
        // each row so the node UI registered for it, set up with the frame's browser, can supply
        // the row icon.
        super.getListCellRendererComponent(list,
            ((QDocumentView) value).getFullName(), index, isSelected,
            cellHasFocus);
        // set the view icon
        ViewNode node = new ViewNode((QDocumentView) value);
        QInternalBrowserTreeNodeUI nodeUI = (QInternalBrowserTreeNodeUI) BrowserNodeUIRegistry
            .instance().getComponentFor(node);
        nodeUI.setup(node, browser);
        setIcon(nodeUI.getIcon());
        return this;
      }
    });

    // set open view on double click
    list.setDoubleClickAction(new SimpleAction(
        () ->
        {
          SubxPopupWidgetFactory.getSharedInstance().hidePopup(false);
        }));

    // allow certain keys to be passed to the list from the filter box
    filterBox.addKeyListener(new KeyAdapter()
    {
      @Override
      public void keyPressed(KeyEvent e)
      {
        switch (e.getKeyCode())
        {
        case KeyEvent.VK_ENTER:
        case KeyEvent.VK_ESCAPE:
        case KeyEvent.VK_UP:
        case KeyEvent.VK_DOWN:
        case KeyEvent.VK_PAGE_UP:
        case KeyEvent.VK_PAGE_DOWN:
          list.dispatchEvent(e);
          break;
        default:
          break;
        }
      }
    });
    list.addKeyListener(new KeyAdapter()
    {

      @Override
      public void keyPressed(KeyEvent e)
      {
        switch (e.getKeyCode())
        {
        // Enter accepts and Escape cancels, matching the OK and Cancel buttons.
        case KeyEvent.VK_ENTER:
          SubxPopupWidgetFactory.getSharedInstance().hidePopup(false);
          break;
        case KeyEvent.VK_ESCAPE:
          SubxPopupWidgetFactory.getSharedInstance().hidePopup(true);
          break;
        default:
          break;
        }
      }
    });

    panel.add(new JScrollPane(list),
        new CC().push().grow().wrap());
    panel.add(panel.createButtonPanel(), new CC().alignX("right")); //$NON-NLS-1$
    panel.update();

    Rectangle screenBounds = UIUtilities.getScreenBounds();
    Dimension panelSize = panel.getPreferredSize();
    Rectangle frameBounds = frame.getBounds();
    // Centres the panel on the frame, then clamps it to the screen. Example: with a screen from 0
    // to 1920, a panel 400 wide and a frame at x 1700 that is 400 wide, the centre gives 1700,
    // which is capped at 1920 - 400 = 1520.
    int x = Math
        .max(screenBounds.x, Math.min(
            (int) screenBounds.getMaxX() - panelSize.width,
            frameBounds.x + (frameBounds.width - panelSize.width) / 2));
    // Same clamp vertically; max is applied last, so a panel taller than the screen is pinned to
    // the screen's top edge.
    int y = Math
        .max(screenBounds.y,
            Math.min(
                (int) screenBounds.getMaxY() - panelSize.height, frameBounds.y
                    + (frameBounds.height - panelSize.height) / 2));
    SubxPopupWidgetFactory.getSharedInstance()
        .showFocusablePopup(frame.getFrame(),
            panel, new Point(x, y),
            canceled ->
            {
              if (!canceled)
              {
                // Reads the field when the popup closes, so it gets the last selection made in the
                // dialog.
                openView(view, frame);
              }
            },
          null);
  }
  
  /**
   * Matches without regard to case, by prefix or by substring as the lookup preference says.
   * Example: the filter "sal" matches "Q1 Sales" under substring matching but not under prefix
   * matching. The preference is read again for each view tested.
   */
  private List<QDocumentView> getViewOptions(List<QDocumentView> views, String filter)
  {
    Predicate<QDocumentView> test = view -> 
      LookupPreferences.getLookupMatchingAlgorithm() == LookupPreferences.MatchingAlgorithm.PREFIX ?
          view.getFullName().toLowerCase().startsWith(filter.toLowerCase()) :
          view.getFullName().toLowerCase().contains(filter.toLowerCase());
    return views.stream().filter(test).collect(Collectors.toList());
  }

  private void openView(Optional<QDocumentView> view, QModelDocumentFrame frame)
  {
    // If the permission check fails or findUIForView returns null, the Optional is empty and
    // nothing is opened or logged.
    view
        // make sure you can see this view
        .filter(v -> QDocumentView.cCanHideShowView.checkPermission(v, null))
        // find the the actual UI
        .map(v -> frame.findUIForView(v, true))
        // open it
        .ifPresent(tView ->
        {
          tView.setVisible(true);
          tView.moveToFront();
          ((QInternalModelDocument) frame.getDocument()).logUsage(USAGE_KEY,
              USAGE_CATEGORY);
          // now select the first row
          XSwingUtilities.invokeLater(frame.getFrame(),
              () ->
              // if we are a modeling view select the first item
              {
                // Model document views expose the selection cycle through their spreadsheet
                // component, while other views are asked directly; if neither has the interface,
                // nothing is selected.
                if (tView.getView() instanceof ModelDocumentViewUI)
                {
                  // get the item selection list
                  Optional<IHasSelectionCycle> selection = Optional
                      .ofNullable((((ModelDocumentViewUI) tView
                          .getView()).getSpreadsheetComponent())
                          .getInterface(IHasSelectionCycle.class));
                  // if we found it
                  selection.ifPresent(IHasSelectionCycle::selectFirst);
                }
                else
                {
                  // see if we can get the selection cycle interface to select
                  // the first
                  Optional<IHasSelectionCycle> selection = Optional
                      .ofNullable((tView
                          .getInterface(IHasSelectionCycle.class)));
                  // and select it
                  selection.ifPresent(IHasSelectionCycle::selectFirst);
                }
              });
        });
  }

  /**
   * Reports that the action runs synchronously and outside a transaction.
   */
  @Override
  public boolean runSynchronously()
  {
    return true;
  }

  @Override
  public boolean runInTransaction()
  {
    return false;
  }

}
