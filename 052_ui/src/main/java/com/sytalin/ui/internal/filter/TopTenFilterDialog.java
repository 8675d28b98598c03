/*
 * Modal dialog for a top-or-bottom filter. Two combo boxes choose top versus bottom and percent
 * versus count, and a spinner sets the number; together they make a QTopTenFilter on OK. The
 * starting state is top, count and 10, or the settings of an existing QTopTenFilter passed in. The
 * spinner's upper bound is 100 in percent mode and otherwise the row axis leaf item count, at
 * least 1, and it is rebuilt whenever the percent choice flips. OK is always enabled.
 */
package com.sytalin.ui.internal.filter;

import com.sytalin.core.api.grid.ISpreadsheetFilter;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.iapi.view.filter.QTopTenFilter;
import com.sytalin.ui.iapi.grid.QMatrixGridComponent;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.widgets.ComboBox;
import com.dornelix.general.ui.iapi.widgets.LabelLine;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

public class TopTenFilterDialog extends FilterDialog {

  /**
   * Options for combo1: the first entry means top, the second means bottom.
   */
  private static final List<String> sOptions1 = Arrays.asList(Messages.getString("TopTenFilterDialog0"), //$NON-NLS-1$
      Messages.getString("TopTenFilterDialog1") //$NON-NLS-1$
      );

  /**
   * Options for combo2: the first entry means percent, the second means a plain count.
   */
  private static final List<String> sOptions2 = Arrays.asList(Messages.getString("TopTenFilterDialog2"), //$NON-NLS-1$
      Messages.getString("TopTenFilterDialog3") //$NON-NLS-1$
      );

  HashSet<AbstractInspectorAction<?>> actions = new HashSet<AbstractInspectorAction<?>>();
  private XCoordinate.Mutable constraint;
  private JSpinner numberSpinner;
  private JComboBox combo1;
  private JComboBox combo2;

  private boolean top = true;
  private boolean percent = false;
  /**
   * Kept at or below the spinner's maximum by createContentPane and rebuildNumberModel.
   */
  private int number = 10;

  public TopTenFilterDialog(QMatrixGridComponent<?> comp, XCoordinate.Mutable constraint, ISpreadsheetFilter filter) {

    super(comp, Messages.getString("TopTenFilterDialog_Title"), true);//$NON-NLS-1$

    if (filter != null && filter instanceof QTopTenFilter) {

      QTopTenFilter ttfilter = (QTopTenFilter) filter;
      top = ttfilter.isTop();
      percent = ttfilter.isPercent();
      number = ttfilter.getNumber();

    }

    this.constraint = constraint;

    createContentPane();

  }

  public TopTenFilterDialog(QMatrixGridComponent<?> comp, XCoordinate.Mutable selection) {
    this(comp, selection, null);
  }

  protected void createContentPane() {
    JPanel contentPanel = new JPanel(new MigLayout("insets dialog, gapy 6")); //$NON-NLS-1$

    SimpleWidgetAction<String> action = new SimpleWidgetAction<String>("SetTop", this); //$NON-NLS-1$
    actions.add(action);
    combo1 = new ComboBox(action);

    action = new SimpleWidgetAction<String>("SetPercent", this); //$NON-NLS-1$
    actions.add(action);
    combo2 = new ComboBox(action);

    int rowCount = ((QProjection) spreadsheetComponent.getProjection()).getRowAxis().getLeafItemCount();
    // Example: with 4 leaf rows and number 10, max is 4, so the spinner starts at 4. With no rows,
    // max is still 1, which keeps the range 1..max valid. Percent mode allows up to 100.
    int max = percent ? 100 : Math.max(rowCount, 1);
    number = number < max ? number : max;
    numberSpinner = new JSpinner(new SpinnerNumberModel(number, 1, max, 1));
    numberSpinner.setValue(Integer.valueOf(number));

    LabelLine line = new LabelLine(Messages.getString("TopTenFilterDialog4")); //$NON-NLS-1$

    contentPanel.add(line, "spanx 3, growx, wrap"); //$NON-NLS-1$
    contentPanel.add(combo1);
    contentPanel.add(numberSpinner, "width 60");
    contentPanel.add(combo2, "wrap"); //$NON-NLS-1$

    contentPanel.add(createOKCancelPanel(), "alignx right, aligny bottom, spanx, pushx, growx, pushy 1, gaptop 10");
    setContentPane(contentPanel);

    // Runs after both actions are added and after createOKCancelPanel, so both combos and the OK
    // button show the current state.
    update();
    setResizable(false);
    pack();
    centerToOwner();
  }

  private void rebuildNumberModel() {
    // The user's current value is read first so it carries into the new range, clamped if it no
    // longer fits: 70 in percent mode, switched to count with 25 rows, becomes 25.
    number = ((Integer) numberSpinner.getValue()).intValue();
    int rowCount = ((QProjection) spreadsheetComponent.getProjection()).getRowAxis().getLeafItemCount();
    int max = percent ? 100 : Math.max(rowCount, 1);
    number = number < max ? number : max;
    numberSpinner.setModel(new SpinnerNumberModel(number, 1, max, 1));
    numberSpinner.setValue(Integer.valueOf(number));
  }

  public void actionDoSetTop(IWidget<String> widget) {
    // Any text other than the first option clears top.
    top = (widget.getValue()).equals(sOptions1.get(0));
  }

  public void actionUpdateSetTop(SimpleWidgetAction<String> action) {
    action.setCurrentValue(top ? sOptions1.get(0) : sOptions1.get(1));
  }

  public Collection<String> actionGetOptionsSetTop() {
    return sOptions1;
  }

  public void actionDoSetPercent(IWidget<String> widget) {
    boolean oldPercent = percent;
    percent = (widget.getValue()).equals(sOptions2.get(0));
    // The bound differs only between modes, so the model is rebuilt only on an actual switch.
    if (oldPercent != percent) {
      rebuildNumberModel();
    }
  }

  public void actionUpdateSetPercent(SimpleWidgetAction<String> action) {
    action.setCurrentValue(percent ? sOptions2.get(0) : sOptions2.get(1));
  }

  public Collection<String> actionGetOptionsSetPercent() {
    return sOptions2;
  }

  protected void handleOKAction() {
    // If the model's value is null, the count falls back to 10.
    Integer number = (Integer) numberSpinner.getModel().getValue();
    QTopTenFilter filter = QTopTenFilter.cFactory.create(constraint, top, percent, number != null ? number.intValue()
        : 10);

    dialogState.value = filter;
    // A null factory result is recorded as Cancel rather than OK.
    dialogState.result = filter != null ? ReturnState.State.OK : ReturnState.State.Cancel;
    dispose();
  }

  @Override
  public void update() {
    Iterator<AbstractInspectorAction<?>> iterator = actions.iterator();
    while (iterator.hasNext()) {
      (iterator.next()).update();
    }
    super.update();
  }

  @Override
  protected boolean hasValidFilter() {
    return true;
  }

}
