package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.actions.AbstractWidgetAction;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;

import net.miginfocom.swing.MigLayout;

/**
 * CheckList is a selectable list where multiple choices can be selected. This List is configured with a RowAction that is used to show current element state.
 * 
 * <p>
 * <table>
 * <tr>
 * <td>{@link #setSelectedOption} <td> sets current RowAction value
 * <tr>
 * <td>{@link #actionDoRowAction} <td> called by RowAction in performAction.
 * <tr>
 * <td>{@link #actionUpdateRowAction} <td> called by RowAction in update() to determine what the current state is.
 * <tr>
 * <td>{@link #actionGetOptionsRowAction} <td> called by RowAction in update() to determine current available options.
 * </table>
 * <p>
 * <table>
 * <tr>
 * <td>{@link #setValues} <td> sets the checked values
 * <tr>
 * <td>{@link #getValues} <td> returns the checked values
 * <tr>
 * <td>{@link #setValueOptions} <td> sets available options
 * <tr>
 * <td>{@link #getValueOptions} <td> returns available options
 * <tr>
 * <td>{@link #setSelectedOption} <td> sets current option.
 * <tr>
 * <td>{@link #getSelectedOption} <td> gets current option.
 * </table>
 * 
 * 
 * @param <T> value type of widget
 * @extends AbstractMultipleWidget
 * @constructors <table>
 * 
 *               <tr>
 *               <td><code>public CheckList(AbstractWidgetAction&lt;Collection&lt;T&gt;&gt;  action, boolean showSelectButtons, boolean showSelection)</code></td>
 *               <td>&nbsp;&nbsp;Construct the CheckList, setting the action. </td>
 *               </tr>
 * 
 *               </table>
 */
public class CheckList<T> extends AbstractMultipleWidget<T> {

	/**
	 * Construct the CheckList, setting the action.
	 * 
	 * @param showSelectButtons boolean flag; if true select all, clear all options will be displayed
	 * @param showSelection boolean flag; if true the selected row will be highlighted
	 */
	public CheckList(AbstractWidgetAction<Collection<T>> action, boolean showSelectButtons, boolean showSelection) {
		// The action is bound only after init, so the list and buttons exist when it is applied; a
		// null action leaves the widget unbound.
		super(null);
		this.showSelection = showSelection;
		init(showSelectButtons);
		if (action != null) {
			setAction(action);
		}
	}

	protected void init(boolean showSelectButtons) {
		// Setup layout
		setLayout(new MigLayout("insets 0, gapy 6"));

		// Add list
		SimpleWidgetAction<T> lAction = new SimpleWidgetAction<T>("RowAction", this);
		// The row action calls back into actionDoRowAction, actionUpdateRowAction and
		// actionGetOptionsRowAction below.
		addUpdatable(lAction);
		// Row text goes through CheckList.getValueString, so one override changes both the list
		// and the renderer.
		list = new SingleListWidget<T>(lAction, false) {
			@Override
			protected String getValueString(T value) {
				return CheckList.this.getValueString(value);
			}
		};
		// The renderer draws the checked state from selected and the highlight from
		// selectedOption, not from the JList selection.
		list.setCellRenderer(new CheckListRenderer());
		list.addMouseListener(new CheckListener());
		add(new JScrollPane(list), "push, grow, wrap");

		// Select Buttons
		if (showSelectButtons) {
			// The names SelectAll and ClearAll match the actionCan/actionDo method pairs below.
			SimpleWidgetAction<Void> selectall = new SimpleWidgetAction<Void>(Messages.getString("CheckList0"), "SelectAll", this);
			addUpdatable(selectall);
			SimpleWidgetAction<Void> clearall = new SimpleWidgetAction<Void>(Messages.getString("CheckList1"), "ClearAll", this);
			addUpdatable(clearall);
			SimpleWidgetAction[] actions = new SimpleWidgetAction[] { selectall, clearall };

			MigButtonPanel.HorizontalButtonPanel buttonPanel = new MigButtonPanel.HorizontalButtonPanel(actions, 0, false, "right, right");
			add(buttonPanel, "alignx right, pushx, growx");
		}

		update();
	}

	public boolean actionCanSelectAll() {
		// Enabled while fewer values are checked than there are options.
		if (options != null && selected.size() < options.size()) {
			return true;
		} else {
			return false;
		}
	}

	/** Checks every option */
	public void selectAll() {
		actionDoSelectAll();
	}

	public void actionDoSelectAll() {
		// selected is a set, so options that are already checked are not added twice.
		selected.addAll(options);
		fireAction();
		repaint();
	}

	public boolean actionCanClearAll() {
		if (selected.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	public void actionDoClearAll() {
		selected.clear();
		fireAction();
		repaint();
	}

	/**
	 * A row click only moves the highlighted option; checking is toggled by CheckListener.
	 */
	public void actionDoRowAction(IWidget<T> w) {
		selectedOption = w.getValue();
		fireAction();
	}

	public void actionUpdateRowAction(SimpleWidgetAction<T> a) {
		a.setCurrentOptions(options);
		a.setCurrentValue(selectedOption);
	}

	public Collection<T> actionGetOptionsRowAction() {
		return options;
	}

	/**
	 * The options are copied and null gives an empty list. Checked values missing from the new
	 * options are dropped, e.g. checked {a, c} with options [a, b] leaves {a}.
	 */
	public void setValueOptions(Collection<? extends T> items) {
		if (items != null) {
			options = new ArrayList<T>(items);
		} else {
			options = new ArrayList<T>();
		}
		selected.retainAll(options);
		update();
	}

	public Collection<? extends T> getValueOptions() {
		return options;
	}

	public T getSelectedOption() {
		return selectedOption;
	}

	/**
	 * Repaint so the renderer redraws the highlight for the new option.
	 */
	public void setSelectedOption(T val) {
		this.selectedOption = val;
		update();
		repaint();
	}

	/**
	 * Override method to change the way entries are displayed in the list.
	 * 
	 * @param val value to get string for
	 * @return String value to display for val
	 */
	protected String getValueString(T val) {
		// Entries must be non-null; override this to display null.
		return val.toString();
	}

	private class CheckListener extends MouseAdapter {

		public void mousePressed(MouseEvent e) {
			// Only clicks on the check box area toggle the row
			if (e.getX() <= 16) {
				// locationToIndex gives the closest row and returns -1 only when there is none.
				int index = list.getUI().locationToIndex(list, e.getPoint());
				if (index >= 0 && list.getUI().getCellBounds(list, index, index).contains(e.getPoint())) {
					// List rows must match options by index.
					if (selected.contains(options.get(index))) {
						selected.remove(options.get(index));
					} else {
						selected.add(options.get(index));
					}
					fireAction();
					repaint();
				}
			}
		}

	}

	public class CheckListRenderer extends JCheckBox implements ListCellRenderer<T> {

		public Component getListCellRendererComponent(JList<? extends T> list, T value, int index, boolean isSelected, boolean cellHasFocus) {
			setSelected(selected.contains(value));
			setText(getValueString(value));

			// Highlight the selected option when enabled.
			if (showSelection && ObjectUtilities.equals(value, selectedOption)) {
				setForeground(list.getSelectionForeground());
				setBackground(list.getSelectionBackground());
			} else {
				setForeground(list.getForeground());
				setBackground(list.getBackground());
			}

			return this;
		}
	}

	/**
	 * Returns the backing set itself; changes made through it alter the checked state without
	 * firing an action.
	 */
	public Collection<T> getValues() {
		return selected;
	}

	/**
	 * The values are copied and null clears them. They are not checked against the options.
	 */
	public void setValues(Collection<T> values) {
		if (values != null) {
			selected = new HashSet<T>(values);
		} else {
			selected = new HashSet<T>();
		}
		update();
	}

	protected boolean showSelection;
	protected SingleListWidget<T> list;
	protected Set<T> selected = new HashSet<T>();
	protected List<T> options = CollectionUtilities.createArrayList();
	protected T selectedOption;
}
