/*
 * Collects matrix panes from the "com.sytalin.ui.matrixPane" extension elements named "matrixpane"
 * and orders them by their "sort" attribute. When the panel is added to a displayable hierarchy it
 * shows the first pane that can show. Switching panes rebuilds the toolbar, including a pulldown
 * menu for choosing panes, and swaps the centre component. The panel serves as the panes' context:
 * it holds the current selection, tells listeners before and after each change, and answers
 * interface lookups from the selection, then the shown component, then itself. Formula wiring is
 * forwarded to every formula pane.
 */
package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.core.api.grid.QHasFormulaFormats;
import com.sytalin.core.iapi.view.QInternalModelingMatrixView;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.grid.IMatrixPane;
import com.sytalin.ui.iapi.component.AbstractActionComponent;
import com.sytalin.ui.iapi.spreadsheet.QFormulaPanel;
import com.sytalin.ui.internal.plaf.ColorBorder;
import com.dornelix.framework.Element;
import com.dornelix.framework.Extension;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.QuickSort;
import com.dornelix.general.core.iapi.privilege.Priv;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.actions.context.IActionContextParent;
import com.dornelix.general.ui.api.selection.IHasSelection;
import com.dornelix.general.ui.api.selection.ISelection;
import com.dornelix.general.ui.iapi.actions.AbstractSwingContextAction;
import com.dornelix.general.ui.iapi.config.ManagedToolBar;
import com.dornelix.general.ui.iapi.swing.ToolBar;
import com.dornelix.general.ui.iapi.widgets.InspectorCheckBoxMenuItem;
import com.dornelix.general.ui.iapi.widgets.InspectorToolBarPulldownButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.security.AccessController;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.border.LineBorder;

/**
 * MFVFormulaPanel hosts the matrix panes of a view.
 * It uses extensions to manage which panes are available.
 */
public class MFVFormulaPanel extends AbstractActionComponent implements IMatrixPane.Context, QFormulaPanel {

  /**
   * One record per "matrixpane" element, holding its attributes and the pane built from it.
   */
  static class PaneEntry {
    String id;
    int sort;
    String name;
    String toolbar;
    IMatrixPane pane;
  }

  IMatrixPane currentPane;
  Component currentComponent;
  /**
   * Sorted by ascending sort once the constructor finishes, so this order decides which pane
   * addNotify picks and the order of the pane menu.
   */
  List<PaneEntry> panes = CollectionUtilities.createArrayList();
  private QFormulaPanel.QFormulaPanelParent parentView;
  ToolBar toolBar;

  public MFVFormulaPanel(QFormulaPanel.QFormulaPanelParent parentView) {
    this.parentView = parentView;
    for (Extension paneEx : Extension.getExtensions("com.sytalin.ui.matrixPane")) {
      for (Element paneName : paneEx.getElements()) {
        if ("matrixpane".equals(paneName.getName())) {
          PaneEntry entry = new PaneEntry();
          entry.id = paneName.getAttribute("id");
          entry.name = paneName.getAttribute("name");
          entry.toolbar = paneName.getAttribute("toolbar");
          // The "formulae" id is built directly with this panel as its context; every other id is
          // instantiated from its "class" attribute inside a privileged block.
          if ("formulae".equals(paneName.getAttribute("id"))) {
            entry.pane = new FormulaMatrixPane(this);
          } else {
            try {
              entry.pane = (IMatrixPane) AccessController.doPrivileged(Priv.createExecutableExtension(paneName, "class"));
            } catch (Exception e) {
              SoftException.raise("com.sytalin.ui.internal.spreadsheet.MFVFormulaPanel", "Couldn't load class: "+paneName.getAttribute("class") + " - " + e.getMessage(), e);
              // The failed element is never added to panes, so the list holds only entries that
              // have a pane.
              continue;
            }
          }
          try {
            // A missing or non-numeric attribute makes parseInt throw, and the entry gets
            // Integer.MAX_VALUE. For example, sort="10" gives 10 and no attribute gives MAX_VALUE,
            // so unsorted entries sort after all numbered ones.
            entry.sort =  Integer.parseInt(paneName.getAttribute("sort"));
          } catch (Throwable e) {
            entry.sort = Integer.MAX_VALUE;
          }
          panes.add(entry);
        }
      }
    }
    // Ascending by sort; equal values compare as 0.
    QuickSort.sort(panes, new Comparator<PaneEntry>() {
      public int compare(PaneEntry o1, PaneEntry o2) {
        return (o1.sort < o2.sort) ? -1 : ((o1.sort == o2.sort) ? 0 : 1);
      }
    });
    setLayout(new BorderLayout());
    setBorder(new LineBorder(Color.gray));
  }

  /**
   * Runs each time the panel becomes displayable and reselects the first showable pane. If no pane
   * can show, nothing is shown and toolBar stays null.
   */
  public void addNotify() {
    super.addNotify();
    // Show first pane that will allow showing
    for (PaneEntry entry : panes) {
      if (entry.pane.canShow()) {
        setCurrentPane(entry);
        break;
      }
    }
  }

  /**
   * The toolbar is rebuilt only when the pane actually changes. The centre component is always
   * replaced, so reselecting the current pane fetches its component again and calls didShowPane
   * again.
   */
  void setCurrentPane(final PaneEntry entry) {
    if (entry.pane != currentPane) {
      if (toolBar != null) {
        // The old toolbar is removed and disposed before its replacement is built.
        remove(toolBar);
        toolBar.dispose();
      }
      toolBar = new ManagedToolBar(entry.toolbar, this);
      // Add pane selection menu
      if (panes.size() > 0) {
        // Refreshes the action context just before the menu opens, so each item's enabled and
        // checked state is recomputed at that moment.
        JPopupMenu menu = new JPopupMenu("") {
          @Override
          public void show(Component invoker, int x, int y) {
            MFVFormulaPanel.this.actionContextChanged();
            super.show(invoker, x, y);
          }
        };
        for (final PaneEntry pane : panes) {
          AbstractSwingContextAction<Boolean> paneAction = new AbstractSwingContextAction<Boolean>() {

            protected void init() {
              setName(pane.name);
            }

            protected void performAction(ActionEvent e) {
              setCurrentPane(pane);
            }

            // An item is enabled while its pane can show and checked when it is the entry this
            // toolbar was built for. That captured entry stays correct because the menu is rebuilt
            // on every pane switch.
            protected void _updateAction() {
              setEnabled(pane.pane.canShow());
              setCurrentValue(pane == entry);
            }

            public boolean runInTransaction() {
              return false;
            }

            public boolean runSynchronously() {
              return true;
            }
          };
          paneAction.setContext(this);
          menu.add( new InspectorCheckBoxMenuItem(paneAction));
        }
        InspectorToolBarPulldownButton button = new InspectorToolBarPulldownButton(null, menu);
        button.setText("");
        button.setName("Panes");
        // Index 0 places the pane pulldown ahead of the toolbar's managed items.
        toolBar.add(button, 0);
      }
      // Display updated tool bar
      toolBar.setBorder(new ColorBorder(Color.gray, 0, 0, 0, 1));
      add(toolBar, BorderLayout.NORTH);
    }
    if (currentComponent != null) {
      remove(currentComponent);
      currentComponent = null;
    }
    // The pane receives this context before its component is requested, and didShowPane runs only
    // after the component has been added.
    currentPane = entry.pane;
    currentPane.setContext(this);
    currentComponent = currentPane.getComponent();
    add(currentComponent, BorderLayout.CENTER);
    currentPane.didShowPane();
    revalidate();
    repaint();
  }

  @SuppressWarnings("unchecked")
  public <T> T getInterface(Class<T> class_) {
    T ret = null;
    if (selection != null) {
      ret = selection.getInterface(class_);
    }
    if (ret == null && currentComponent != null) {
      ret = AdaptableUtilities.getInterface(currentComponent, class_);
    }
    if (ret == null) {
      ret = AdaptableUtilities.defaultGetInterface(this, class_);
    }
    // May return null
    return ret;
  }

  /**
   * Unlike getInterface, this merges all three sources instead of stopping at the first.
   */
  public Set<Class<?>> getAllInterfaces() {
    Set<Class<?>> ret = CollectionUtilities.createHashSet();
    if (selection != null) {
      ret.addAll(selection.getAllInterfaces());
    }
    if (currentComponent != null) {
      ret.addAll(AdaptableUtilities.getAllInterfaces(currentComponent));
    }
    ret.addAll(AdaptableUtilities.defaultGetAllInterfaces(this));
    return ret;
  }

  /**
   * Returns null while the parent's spreadsheet component has no projection.
   */
  public QMatrix getMatrix() {
      if (parentView.getSpreadsheetComponent().getProjection() != null) {
        return parentView.getSpreadsheetComponent().getProjection().getMatrix();
      }
      return null;
  }

  public QFormulaPanel.QFormulaPanelParent getParentView() {
    return parentView;
  }

  public QModelDocumentFrame getModelFrame() {
    return parentView.getModelFrame();
  }

  public ToolBar getToolbar() {
    return toolBar;
  }

  protected ISelection selection;
  public void setCurrentSelection(ISelection selection) {
    // While the panel is not the current context, listeners are notified even when the selection
    // is unchanged. The selection is repainted both before and after assignment, so the old region
    // and the new region are redrawn.
    if (!isCurrentContext() || !ObjectUtilities.equals(this.selection, selection)) {
      for (IHasSelection.Listener listener : notifier.getListenerArray(IHasSelection.Listener.class)) {
        listener.selectionWillChange(this, this.selection);
      }
      if (currentPane != null) {
        currentPane.repaintSelection();
      }
      this.selection = selection;
      if (currentPane != null) {
        currentPane.repaintSelection();
      }
      for (IHasSelection.Listener listener : notifier.getListenerArray(IHasSelection.Listener.class)) {
        listener.selectionDidChange(this, this.selection);
      }
      actionContextChanged();
    }
  }

  public ISelection getSelection() {
    return selection;
  }

  /**
   * Redraws the pane's selection when this panel becomes the current context.
   */
  public void didGainCurrent(IActionContextParent parent) {
    if (currentPane != null) {
      currentPane.repaintSelection();
    }
  }

  /**
   * Redraws the pane's selection when this panel stops being the current context.
   */
  public void willLoseCurrent(IActionContextParent parent) {
    if (currentPane != null) {
      currentPane.repaintSelection();
    }
  }

  public boolean isCurrentContext() {
    return parentView.isCurrentContext(this);
  }

  public boolean isShowingToolbar() {
    if (toolBar != null && toolBar.isVisible()) {
      return true;
    }
    return false;
  }

  /**
   * Requires a pane to have been shown first, because toolBar is created only in setCurrentPane.
   */
  public void setShowingToolbar(boolean b) {
    toolBar.setVisible(b);
  }

  /**
   * The first entry with a matching id wins. An unknown id changes nothing.
   */
  public void setCurrentPane(String id) {
    for (PaneEntry entry : panes) {
      if (ObjectUtilities.equals(id, entry.id)) {
        setCurrentPane(entry);
        break;
      }
    }
  }

  /**
   * Returns null when no entry has this id.
   */
  public IMatrixPane getPane(String id) {
    for (PaneEntry entry : panes) {
      if (ObjectUtilities.equals(id, entry.id)) {
        return entry.pane;
      }
    }
    return null;
  }

  /**
   * Only a ModelingMatrixViewUI parent yields a view; any other parent gives null.
   */
  public QInternalModelingMatrixView getDocumentView() {
    QInternalModelingMatrixView ret = null;
    if (parentView instanceof ModelingMatrixViewUI) {
      ret = ((ModelingMatrixViewUI)parentView).getDocumentView();
    }
    return ret;
  }

  public JComponent getComponent() {
  // From QFormulaPanel.
    return this;
  }

  /**
   * Forwarded to every formula pane, whether or not it is the one currently shown.
   */
  public void wireFormulae(QHasFormulaFormats projection) {
    for (PaneEntry entry : panes) {
      if (entry.pane instanceof FormulaMatrixPane) {
        ((FormulaMatrixPane)entry.pane).getFormulae().wireToViewLayer(projection);
      }
    }
  }

  public void unwireFormulae() {
    for (PaneEntry entry : panes) {
      if (entry.pane instanceof FormulaMatrixPane) {
        ((FormulaMatrixPane)entry.pane).getFormulae().unwireFromViewLayer();
      }
    }
  }

}
