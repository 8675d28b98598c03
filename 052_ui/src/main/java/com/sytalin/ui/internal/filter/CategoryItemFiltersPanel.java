/*
 * Shows one collapsible task pane per category of the target filterable's matrix, each holding a
 * CategoryFilterPane, and shows counts of filtered items in the pane titles and in an optional
 * parent task pane title. Listeners on the projection, the matrix structure and every category
 * format schedule a refresh or a full rebuild through SingletonAfterChange, while undo and redo
 * rebuild at once. setTarget moves all listeners from the old target to the new one and then
 * rebuilds. A rebuild clears all components and updatables and makes new panes. Each pane takes
 * the collapsed state that the pane at the same index had before the rebuild.
 */
package com.sytalin.ui.internal.filter;

import com.sytalin.core.api.grid.QCategoryAxis;
import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.api.grid.QProjectionPageAxis;
import com.sytalin.core.api.grid.format.QCategoryFormat;
import com.sytalin.core.iapi.QInternalModelDocument;
import com.sytalin.core.iapi.view.filter.IFilterable;
import com.sytalin.core.iapi.view.spreadsheet.QInternalCategoryAxis;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QGroup;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.api.QParentNode;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.iapi.spreadsheet.CategoryFilterPane;
import com.dornelix.general.core.api.change.XUndoManager;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.transaction.ITransaction;
import com.dornelix.general.core.iapi.change.ListenerChange;
import com.dornelix.general.core.iapi.change.SingletonAfterChange;
import com.dornelix.general.ui.api.widgets.UpdatablePanel;
import com.dornelix.general.ui.iapi.widgets.SubxTaskPaneContainer;

import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.JXTaskPane;

public class CategoryItemFiltersPanel extends UpdatablePanel {

  private final QModelDocumentFrame frame;
  private final JXTaskPane parentTaskPane;

  /**
   * Held as fixed instances so that each post hands over the same object rather than a fresh
   * method reference.
   */
  private final Runnable updateOp = this::update;
  private final Runnable rebuildOp = this::rebuildPanel;

  /**
   * Panes from the last build, in build order; buildCategoryItemFilters reads their collapsed
   * states before it clears and refills this list.
   */
  private final List<FiltersPanel.FilterSubxTaskPane> categoryTaskPanes = new ArrayList<>();

  /**
   * Added to every category format reachable from the target; it reacts only to the filter
   * property, refreshing at once and scheduling one more refresh for after the change.
   */
  private final IPropertyObject.Mutable.Listener categoryFormatListener = new IPropertyObject.Mutable.Listener() {
    @Override
    public <T extends IPropertyObject.Mutable, V> void propertyDidChange(T object, XProperty<? super T, V> property, V oldValue, V newValue) {
      if(property == QCategoryFormat.FILTER_PROPERTY) {
        update();
        updateInChange(false);
      }
    }
  };

  private final QProjection.Listener projectionListener = new QProjection.Listener(){
    @Override
    public void filterSetChanged(QProjection sender) {
      updateInChange(false);
    }
    @Override
    public void categoryDidAdd(QProjection sender, QCategory category) {
      // A category that joins an axis gets the format listener and the panel is rebuilt; a
      // category about to leave loses it first.
      postCategoryFormatListenerChange(sender.getAxisOf(category), category, true);
    }
    @Override
    public void categoryWillRemove(QProjection sender, QCategory category) {
      postCategoryFormatListenerChange(sender.getAxisOf(category), category, false);
    }

    @Override
    public void categoryWillMove(QProjection sender, QCategory category, QCategoryAxis fromAxis, QCategoryAxis toAxis, int dropIndex) {
      // A move within one axis keeps the same format, so nothing is rewired; across axes the
      // listener comes off the old format before the move and goes on the new one after it.
      if(fromAxis != toAxis) {
        postCategoryFormatListenerChange(fromAxis, category, false);
      }
    }
    @Override
    public void categoryDidMove(QProjection sender, QCategory category, QCategoryAxis fromAxis, QCategoryAxis toAxis, int dropIndex) {
      if(fromAxis != toAxis) {
        postCategoryFormatListenerChange(toAxis, category, true);
      }
    }
    // Page-axis formats come from the filterable's own page axis, as in getCategoryFormat. A
    // rebuild is scheduled even when there is no target or axis.
    private void postCategoryFormatListenerChange(QCategoryAxis targetAxis, QCategory category, boolean add) {
      if(targetFilterable != null && targetAxis != null) {
        if(targetAxis instanceof QProjectionPageAxis) {
          targetAxis = targetFilterable.getFilterablePageAxis();
        }
        QCategoryFormat categoryFormat = targetAxis.getFormatSource().getCategoryFormat(category);
        ListenerChange.post(categoryFormat, categoryFormatListener, add);
      }
      updateInChange(true);
    }
  };

  /**
   * Null means the panel shows nothing and no projection, matrix or format listeners are attached.
   */
  private IFilterable.Single targetFilterable;

  public CategoryItemFiltersPanel(QModelDocumentFrame frame, JXTaskPane parentTaskPane) {
    this.frame = frame;
    this.parentTaskPane = parentTaskPane;
    setLayout(new MigLayout("insets 0, wrap 1"));

    // Undo and redo rebuild directly instead of scheduling, but only while a target is set.
    XUndoManager.Listener undoManagerListener = new XUndoManager.Listener() {
      @Override
      public void undoManagerDidUndo(XUndoManager sender, ITransaction transaction) {
        if(targetFilterable != null) {
          rebuildPanel();
        }
      }
      @Override
      public void undoManagerDidRedo(XUndoManager sender, ITransaction transaction) {
        if(targetFilterable != null) {
          rebuildPanel();
        }
      }
    };

    ((QInternalModelDocument)frame.getDocument()).getUndoManager().addListener(undoManagerListener);
  }

  /**
   * true schedules rebuildPanel, false schedules only update.
   */
  private void updateInChange(boolean rebuild) {
    SingletonAfterChange.post(rebuild ? rebuildOp : updateOp, false);
  }

  /**
   * Structure changes only refresh titles and counts; the set of panes is rebuilt only through the
   * projection listener, undo, redo or setTarget.
   */
  private final QMatrix.StructureListener structureListener = new QMatrix.StructureListenerAdapter() {
    @Override
    public void groupDidAdd(QMatrix sender, QGroup group) {
      updateInChange(false);
    }
    @Override
    public void groupDidRemove(QMatrix sender, QParentNode groupParent) {
      updateInChange(false);
    }
    @Override
    public void itemsDidAdd(QMatrix sender, QCategory category, int offset, int count) {
      updateInChange(false);
    }
    @Override
    public void itemsDidMove(QMatrix sender, QCategory category, int from, int to, int count) {
      updateInChange(false);
    }
    @Override
    public void itemsDidRemove(QMatrix sender, QCategory category, int offset, int count) {
      updateInChange(false);
    }
    @Override
    public void nodeMinimalNameDidChange(QMatrix sender, QNode node, String oldMinimalName, String newMinimalName) {
      updateInChange(false);
    }
  };

  /**
   * Sets the filterable this CategoryItemFiltersPanel uses.
   */
  public void setTarget(IFilterable.Single filterable) {
    // Same target: no rewiring and no rebuild.
    if(filterable == targetFilterable) {
      return;
    }

    // Unwiring must run before targetFilterable is replaced, because getCategoryFormat reads it
    // for page-axis categories. Matrix listeners are removed only under the same non-null matrix
    // check used when they were added.
    if(targetFilterable != null) {
      QFullProjection targetProjection = targetFilterable.getFilterableProjection();
      targetProjection.removeListener(projectionListener);
      if(targetProjection.getMatrix() != null) {
        targetProjection.getMatrix().removeListener(structureListener);
        unwireCategoryFormatListeners(targetProjection);
      }
    }
    targetFilterable = filterable;
    // Dropping the old panes discards their collapsed states, so every pane for a new target
    // starts collapsed.
    categoryTaskPanes.clear();
    if(filterable != null) {
      QFullProjection targetProjection = filterable.getFilterableProjection();
      targetProjection.addListener(projectionListener);
      if(targetProjection.getMatrix() != null) {
        targetProjection.getMatrix().addListener(structureListener);
        wireCategoryFormatListeners(targetProjection);
      }
    }
    // Also runs for a null target, so the old panes are cleared.
    rebuildPanel();
  }

  /**
   * Categories on no axis are skipped, since getCategoryFormat returns null for them.
   */
  private void wireCategoryFormatListeners(QProjection projection) {
    QMatrix matrix = projection.getMatrix();
    for(QCategory category : matrix.getCategories()) {
      QCategoryFormat categoryFormat = getCategoryFormat(projection, category);
      if(categoryFormat != null) {
        categoryFormat.addListener(categoryFormatListener);
      }
    }
  }

  /**
   * Uses the same lookup as wireCategoryFormatListeners, so the formats that had the listener
   * added are the ones it is removed from.
   */
  private void unwireCategoryFormatListeners(QProjection projection) {
    QMatrix matrix = projection.getMatrix();
    for(QCategory category : matrix.getCategories()) {
      QCategoryFormat categoryFormat = getCategoryFormat(projection, category);
      if(categoryFormat != null) {
        categoryFormat.removeListener(categoryFormatListener);
      }
    }
  }

  private QCategoryFormat getCategoryFormat(QProjection projection, QCategory category) {
    QCategoryAxis axis = projection.getAxisOf(category);
    if(axis == null) {
      return null;
    }
    if(axis instanceof QProjectionPageAxis) {
      axis = targetFilterable.getFilterablePageAxis();
    }
    return axis.getFormatSource().getCategoryFormat(category);
  }

  /**
   * Rebuilds the contents of this panel.
   */
  public void rebuildPanel() {
    // Remove all components and updatables
    removeAll();
    // The inherited updatables list is cleared together with the components, so no refresh touches
    // panes that are gone.
    if(updatables != null) {
      updatables.clear();
    }

    QFullProjection targetProjection = validateAndPrepareTarget();
    if(targetProjection == null) {
      return;
    }

    SubxTaskPaneContainer itemFiltersSubcontainer = buildCategoryItemFilters(targetProjection);
    add(itemFiltersSubcontainer, "growx, pushx, gap 13 15 8 10");

    setupParentTaskPaneUpdater(targetProjection);

    update();
  }

  /**
   * If the matrix or its model is gone, it detaches the target. setTarget(null) then calls
   * rebuildPanel again, which stops at the first check because the target is now null.
   */
  private QFullProjection validateAndPrepareTarget() {
    if(targetFilterable == null) {
      return null;
    }

    QFullProjection targetProjection = targetFilterable.getFilterableProjection();
    if(targetProjection == null) {
      return null;
    }

    QMatrix matrix = targetProjection.getMatrix();
    if(matrix == null || matrix.getModel() == null) {
      setTarget(null);
      return null;
    }

    return targetProjection;
  }

  private SubxTaskPaneContainer buildCategoryItemFilters(QFullProjection targetProjection) {
    SubxTaskPaneContainer itemFiltersSubcontainer = FiltersPanel.createTaskPane();
    // States are saved by position, not by category. With 3 old panes and 4 categories now,
    // categories 0 to 2 keep the old states and category 3 starts collapsed.
    boolean[] collapsedStates = new boolean[categoryTaskPanes.size()];
    for(int i = 0; i < collapsedStates.length; i++) {
      collapsedStates[i] = categoryTaskPanes.get(i).isCollapsed();
    }
    categoryTaskPanes.clear();

    QMatrix matrix = targetProjection.getMatrix();
    if(matrix != null && matrix.getCategories() != null) {
      for(int i = 0; i < matrix.getCategories().size(); i++) {
        boolean collapsed = (collapsedStates.length > i) ? collapsedStates[i] : true;
        QCategory category = matrix.getCategories().get(i);
        // Page-axis categories are filtered through the filterable's page axis, not the
        // projection's.
        QInternalCategoryAxis axis = (QInternalCategoryAxis) targetProjection.getAxisOf(category);
        if(axis instanceof QProjectionPageAxis) {
          axis = targetFilterable.getFilterablePageAxis();
        }

        // A category on no axis gets no pane, but its index is still used to read the saved
        // states.
        if(axis != null) {
          itemFiltersSubcontainer.add(createTaskPaneForCategory(category, axis, collapsed),
              "growx, pushx, gap 0 0 0 4");
        }
      }
    }
    return itemFiltersSubcontainer;
  }

  /**
   * The parent title updater is added only when a parent pane was given.
   */
  private void setupParentTaskPaneUpdater(QFullProjection targetProjection) {
    if(parentTaskPane == null) {
      return;
    }

    addUpdatable(() -> {
      long totalHidden = calculateTotalHiddenItems(targetProjection);
      parentTaskPane.setTitle(MessageFormat.format(Messages.getString("FiltersToolPane_CategoryItemFilters"), totalHidden));
    });
  }

  /**
   * Adds up filtered items over all categories on an axis. For example, 2 filtered items in one
   * category and 3 in another give 5. Page axes are swapped as in the build.
   */
  private long calculateTotalHiddenItems(QFullProjection targetProjection) {
    long totalHidden = 0;
    QMatrix matrix = targetProjection.getMatrix();
    if(matrix == null || matrix.getCategories() == null) {
      return totalHidden;
    }

    for(QCategory cat : matrix.getCategories()) {
      QInternalCategoryAxis catAxis = (QInternalCategoryAxis) targetProjection.getAxisOf(cat);
      if(catAxis == null) {
        continue;
      }

      if(catAxis instanceof QProjectionPageAxis) {
        catAxis = targetFilterable.getFilterablePageAxis();
      }

      long numFiltered = cat.getItems().stream().filter(catAxis::isFiltered).count();
      totalHidden += numFiltered;
    }
    return totalHidden;
  }

  /**
   * Registers the pane in categoryTaskPanes so its collapsed state can be read at the next
   * rebuild, then wires the title updater and the scroll handling.
   */
  private FiltersPanel.FilterSubxTaskPane createTaskPaneForCategory(QCategory category, QInternalCategoryAxis axis, boolean collapsed) {
    FiltersPanel.FilterSubxTaskPane categoryItemTaskPane = new FiltersPanel.FilterSubxTaskPane(category.getName());
    categoryTaskPanes.add(categoryItemTaskPane);
    categoryItemTaskPane.setLayout(new MigLayout("insets 0"));
    CategoryFilterPane pane = new CategoryFilterPane(category, axis, frame.getActionContext(), false);
    // the filter pane's scroll pane is the second child of its first component
    JScrollPane scrollPane = (JScrollPane)((JComponent)pane.getComponent(0)).getComponent(1);
    categoryItemTaskPane.add(pane, "growx, pushx, width 0:100, hmax 312, gap 12 6 0 0");
    categoryItemTaskPane.setCollapsed(collapsed);
    ((FiltersPanel.FilterSubxTaskPaneUI)(Object)categoryItemTaskPane.getUI()).setIndicatorLeft(true);

    setupCategoryTaskPaneUpdater(categoryItemTaskPane, category, axis);
    setupTaskPaneScrollBehavior(categoryItemTaskPane, pane, scrollPane);

    // Plain style, two points larger than this panel's font: a 12-point panel gives 14-point pane
    // titles.
    Font f = categoryItemTaskPane.getFont().deriveFont(Font.PLAIN, this.getFont().getSize() + 2);
    categoryItemTaskPane.setFont(f);

    return categoryItemTaskPane;
  }

  /**
   * Each update recomputes the filtered count for the right-hand title text and rereads the
   * category name, so renames reported by the structure listener show up.
   */
  private void setupCategoryTaskPaneUpdater(FiltersPanel.FilterSubxTaskPane categoryItemTaskPane, QCategory category, QInternalCategoryAxis axis) {
    addUpdatable(() -> {
      final long numFiltered = category.getItems().stream().filter(axis::isFiltered).count();
      ((FiltersPanel.FilterSubxTaskPaneUI)(Object)categoryItemTaskPane.getUI()).setRightTitleText(
          MessageFormat.format(Messages.getString("FiltersToolPane_CategoryItemFilters_CategoryTaskPane"), numFiltered));
      categoryItemTaskPane.setTitle(category.getName());
    });
  }

  /**
   * A mouse release on the pane rechecks whether the list needs a scroll bar. Expanding the pane
   * scrolls it into view and allows the vertical scroll bar again.
   */
  private void setupTaskPaneScrollBehavior(FiltersPanel.FilterSubxTaskPane categoryItemTaskPane, CategoryFilterPane pane, JScrollPane scrollPane) {
    categoryItemTaskPane.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseReleased(MouseEvent e) {
        updateScrollBarVisibility(pane, scrollPane);
      }
    });

    categoryItemTaskPane.addPropertyChangeListener(new PropertyChangeListener() {
      @Override
      public void propertyChange(PropertyChangeEvent evt) {
        // Reacts only when the pane is expanded, that is when the new collapsed value is false.
        if(evt.getPropertyName().equals("collapsed") && !(Boolean)evt.getNewValue()) {
          pane.scrollRectToVisible(pane.getBounds());
          scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        }
      }
    });
  }

  private void updateScrollBarVisibility(CategoryFilterPane pane, JScrollPane scrollPane) {
    // With 45 added to the tree height: a tree of 200 against a viewport of 240 gives 245 > 240,
    // so a scroll bar may show; against a viewport of 260 the scroll bar is turned off.
    if(pane.getTree().getPreferredSize().height + 45 > pane.getTree().getPreferredScrollableViewportSize().height) {
      scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
    } else {
      scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
    }
  }

}
