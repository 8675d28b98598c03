/*
 * Modal dialog that lets the user tick values in a check list and turns the ticked ones into a
 * QPickFilter for the given coordinate constraint. The values are sorted once in the constructor,
 * shown by their formatted text and offered as a single option group. The ticked set lives in
 * selected: the list reads it through actionUpdateCheckList and replaces it through
 * actionDoCheckList. OK is enabled only while at least one value is ticked.
 */
package com.sytalin.ui.internal.filter;

import com.sytalin.core.iapi.view.filter.QPickFilter;
import com.sytalin.core.iapi.view.filter.QPickFilter.FormattedValue;
import com.sytalin.ui.iapi.grid.QMatrixGridComponent;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.QuickSort;
import com.dornelix.general.ui.iapi.MigLayoutConstants;
import com.dornelix.general.ui.iapi.widgets.CheckList;
import com.dornelix.general.ui.iapi.widgets.IMultipleWidget;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class PickValueFilterDialog extends FilterDialog {

  protected List<FormattedValue> values;
  protected CheckList<FormattedValue> list;
  protected XCoordinate.Mutable constraint;
  protected int boxWidth = 16;
  SimpleWidgetAction<Collection<FormattedValue>> listAction;

  protected Set<FormattedValue> selected;

  public PickValueFilterDialog(QMatrixGridComponent<?> comp, XCoordinate.Mutable constraint,
      List<FormattedValue> vals, List<FormattedValue> selVals) {

    super(comp, Messages.getString("PickValueFilterDialog_Title"), true); //$NON-NLS-1$

    this.values = vals;
    // values is the caller's list itself, not a copy, and the check list shows it in this sorted
    // order.
    QuickSort.sort(values);
    this.constraint = constraint;
    // Copied into a set, so ticking never touches the caller's list and duplicates collapse.
    selected = new HashSet<FormattedValue>(selVals);

    createContentPane();
  }

  @Override
  protected void createContentPane() {
    // The row constraint leaves no gap between the check list row and the button row.
    JPanel contentPanel = new JPanel(new MigLayout("insets dialog, gapy 6", "", "[][]0[]")); //$NON-NLS-1$

    listAction = new SimpleWidgetAction<Collection<FormattedValue>>("CheckList", this); //$NON-NLS-1$

    list = new CheckList<FormattedValue>(listAction, true, false) {
      @Override
      protected String getValueString(FormattedValue value) {
        return value.formattedValue();
      }
    };

    list.setName("ValuesList");

    JLabel label = new JLabel(Messages.getString("PickValueFilterDialog6")); //$NON-NLS-1$

    contentPanel.add(label, "growx, pushx, wrap");
    contentPanel.add(list, "growx, pushx, growy, pushy, width :250:, wrap");

    contentPanel.add(createOKCancelPanel(), MigLayoutConstants.extendButtonPanelConstraints("gaptop 6"));
    update();
    setContentPane(contentPanel);
    pack();
    // The packed size becomes the minimum, so the list can grow but the dialog never shrinks below
    // it.
    setMinimumSize(getSize());
    centerToOwner();
  }

  public Collection<? extends Collection<FormattedValue>> actionGetOptionsCheckList() {
    // A one-element collection gives the check list a single group of options.
    return CollectionUtilities.singletonList(values);
  }

  public void actionUpdateCheckList(SimpleWidgetAction<Collection<FormattedValue>> action) {
    action.setCurrentValue(selected);
  }

  public void actionDoCheckList(IMultipleWidget<FormattedValue> widget) {
    selected = new HashSet<FormattedValue>(widget.getValues());
  }

  @Override
  protected void handleOKAction() {
    QPickFilter filter = null;
    // The list is built from the set, so the filter's order follows set iteration, not the sorted
    // display. An empty selection leaves dialogState.value unset and records Cancel.
    List<FormattedValue> list = new ArrayList<FormattedValue>(selected);
    if (list.size() > 0) {
      filter = QPickFilter.cFactory.create(constraint, list);
      dialogState.value = filter;
    }

    dialogState.result = filter != null ? ReturnState.State.OK : ReturnState.State.Cancel;
    dispose();
  } 

  @Override
  protected boolean hasValidFilter() {
    if (selected.size() > 0) {
      return true;
    }
    return false;
  }

  @Override
  public void update() {
    // listAction is created in createContentPane, so update must not run before that.
    listAction.update();
    super.update();
  }

}
