/*
 * A panel for editing an ordered list of objects in a headerless one-column table with one blank
 * row at the bottom for appending. Typing into the blank row appends, clearing a row's text
 * removes it, and three buttons remove the selection or move the selected block up or down. The
 * button actions are created with the names MoveUp, MoveDown and Remove against this panel,
 * matching the actionDo and actionCan pairs here, and each selection change calls update so they
 * refresh. The table model reads and writes the list field directly, so getList returns the same
 * list that edits change.
 */
package com.dornelix.general.ui.iapi.editors;

import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.iapi.MigLayoutConstants;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.widgets.ButtonPanel;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;

import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import net.miginfocom.swing.MigLayout;

public class ListEditor extends JPanel implements IUpdatable, ListSelectionListener {

	
	protected List<Object> list;
	protected JTable table;

    /**
     * Selects the whole cell text when editing starts; the cast assumes the editor component is a
     * JTextField, as with the default editor for the single Object column.
     */
    public class Table extends JTable {
        public Table(TableModel dm) {
            super(dm);
        }
        public boolean editCellAt(int row, int column, EventObject e) {
            if (super.editCellAt(row,column,e)) {
                ((JTextField)editorComp).selectAll();
                return true;
            }
            return false;
        }
    }
    
    /**
     * Filled with the three button actions in the constructor; update walks this set.
     */
    Set<AbstractInspectorAction<?>> actions = new HashSet();
	public ListEditor(List<?> initial) {
		super();
		// The list is copied, so the caller's initial list is never changed by edits.
		if (initial != null) {
			list = new LinkedList(initial);
		} else {
			list = new LinkedList();
		}
		setLayout(new MigLayout(MigLayoutConstants.extendZeroInsetConstraints("wrap 1, nocache")));
		table = new Table(new ListModel());
		table.setTableHeader(null);
		table.getSelectionModel().addListSelectionListener(this);
		// Single-interval selection keeps the selection one contiguous block, which the move
		// methods rely on.
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		JTextArea area = UIUtilities.createNonInteractiveTextArea(this, Messages.getString("ListEditor0")); //$NON-NLS-1$
		SimpleWidgetAction[] acts = new SimpleWidgetAction[3];
		acts[0] = new SimpleWidgetAction(Messages.getString("ListEditor1"), "MoveUp", this); //$NON-NLS-1$ //$NON-NLS-2$
		actions.add(acts[0]);
		acts[1] = new SimpleWidgetAction(Messages.getString("ListEditor2"), "MoveDown", this); //$NON-NLS-1$ //$NON-NLS-2$
		actions.add(acts[1]);
		add(area, "pushx, growx"); //$NON-NLS-1$
		add(new JScrollPane(table), "width 300, height 250, push, grow"); //$NON-NLS-1$
		acts[2] = new SimpleWidgetAction(Messages.getString("ListEditor3"), "Remove", this); //$NON-NLS-1$ //$NON-NLS-2$
		actions.add(acts[2]);
		ButtonPanel button = new ButtonPanel.HorizontalButtonPanel(acts, JButton.RIGHT);
		add(button, "growx, align right"); //$NON-NLS-1$
		// Sets the buttons' initial state before any selection exists.
		update();
	}
	
	public void actionDoRemove() {
		// remove each selected item from the list
		stopEditing();
		int[] rows = table.getSelectedRows();
		// The span is taken before indices are shifted, so the event covers the originally
		// selected item rows.
		int max = Integer.MIN_VALUE;
		int min = Integer.MAX_VALUE;
		for (int element : rows) {
			// The blank append row has no list entry and is skipped.
			if (element >= list.size())
				continue;
			if (element > max)
				max = element;
			if (element < min)
				min = element;
		}
		// Each removal shifts the later selected indices down by one; with rows {1, 3}, index 1 is
		// removed, 3 becomes 2, then index 2 is removed.
		for (int ct = 0; ct < rows.length; ct++) {
			if (rows[ct] < list.size()) {
				list.remove(rows[ct]);
				for (int i = ct + 1; i < rows.length; i++) {
					if (rows[i] > rows[ct]) {
						rows[i]--;
					}
				}
			}
		}
		// Only true when at least one real item row was selected.
		if (min <= max)
			((AbstractTableModel)table.getModel()).fireTableRowsDeleted(min, max);
	}
	
	public boolean actionCanRemove() {
		if (table.getSelectedRows().length > 0 && list.size() > 0)
			return true;
		return false;
	}
	
	public void actionDoMoveUp() {
		stopEditing();
		// The item just above the block is taken out and put back below it: with [a,b,c,d,e] and
		// rows 2..4 selected, startIndex 1 and finalIndex 4 give [a,c,d,e,b], and the selection
		// becomes 1..3.
		int anchorIndex = table.getSelectionModel().getAnchorSelectionIndex();
		int leadIndex = table.getSelectionModel().getLeadSelectionIndex();
		int startIndex = table.getSelectedRow() - 1;
		int finalIndex = getMaxSelectedRow();
		moveList(startIndex, finalIndex);
		table.setRowSelectionInterval(anchorIndex - 1, leadIndex - 1);
	}
	
	public boolean actionCanMoveUp() {
		// The maximum check keeps a selection that includes the blank append row from moving.
		if (table.getSelectedRow() > 0 && getMaxSelectedRow() < list.size())
			return true;
		return false;
	}
	
	public void actionDoMoveDown() {
		stopEditing();
		int anchorIndex = table.getSelectionModel().getAnchorSelectionIndex();
		int leadIndex = table.getSelectionModel().getLeadSelectionIndex();
		// Mirror of move up: with [a,b,c,d] and rows 1..2 selected, the item at 3 is removed and
		// inserted at 1, giving [a,d,b,c], and the selection becomes 2..3.
		int startIndex = getMaxSelectedRow() + 1;
		int finalIndex = table.getSelectedRow();
		moveList(startIndex, finalIndex);
		table.setRowSelectionInterval(anchorIndex + 1, leadIndex + 1);
	}
	
	/**
	 * Removes one element and reinserts it on the far side of the block, then repaints every row
	 * between the two positions.
	 */
	private void moveList(int startIndex, int finalIndex) {
		Object elem = list.remove(startIndex);
		list.add(finalIndex, elem);
        ((AbstractTableModel)table.getModel()).fireTableRowsUpdated(Math.min(startIndex, finalIndex), Math.max(startIndex, finalIndex));
	}
	
	public boolean actionCanMoveDown() {
		int row = getMaxSelectedRow();
		// The last real item cannot move down, and a selection reaching the blank row is refused
		// as well.
		if (row >= 0 && row < list.size() - 1)
			return true;
		return false;
	}
	
	/**
	 * Returns -1 when nothing is selected.
	 */
	private int getMaxSelectedRow() {
		int[] selectedRows = table.getSelectedRows();
		int maxRow = -1;
		for (int element : selectedRows)
			if (element > maxRow) 
				maxRow = element;
		return maxRow;
	}
	
	public List<Object> getList() {
		return list;
	}
	
	/**
	 * Presents the list plus one trailing empty row; edits are mapped onto list add, set and
	 * remove.
	 */
	private class ListModel extends AbstractTableModel {

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			if (columnIndex == 0)
				return true;
			return false;
		}
		
		public void setValueAt(Object aValue, final int rowIndex, int columnIndex) {
			// An edit on the trailing blank row appends the value when its text is non-empty, else
			// leaves the list unchanged.
			if (rowIndex == list.size()) {
				if (aValue != null && aValue.toString().length() > 0) {
					list.add(rowIndex, aValue);
		            fireTableRowsInserted(rowIndex, rowIndex);
				    // Deferred until the current event has finished, then selects the new blank
				    // row so the user can type the next entry.
				    SwingUtilities.invokeLater(new Runnable() {
				        public void run() {
				        	table.getSelectionModel().setSelectionInterval(rowIndex+1, rowIndex+1);
				        }
				    });
				} else {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
				        	table.getSelectionModel().setSelectionInterval(rowIndex, rowIndex);					}
					});
				}
			} else {
				// Clearing an existing row's text deletes that item rather than storing an empty
				// value.
				if (aValue == null || aValue.toString().length() == 0) {
					list.remove(rowIndex);
		            fireTableRowsDeleted(rowIndex, rowIndex);
				    SwingUtilities.invokeLater(new Runnable() {
				        public void run() {
				        	table.getSelectionModel().setSelectionInterval(rowIndex, rowIndex);
				        }
				    });
				} else {
					list.set(rowIndex, aValue);
					fireTableRowsUpdated(rowIndex, rowIndex);
				}
			}
		}
		
		public int getColumnCount() {
			return 1;
		}

		public int getRowCount() {
			// One extra row for appending.
			return list.size() + 1;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			if (rowIndex == list.size())
				return null;
			else
				return list.get(rowIndex);
		}
		
	}

	public void update() {
		for (AbstractInspectorAction<?> act : actions)
			act.update();
	}

	public void valueChanged(ListSelectionEvent e) {
		update();
	}

	public void stopEditing() {
		// Commits the active edit, if any, through the cell editor.
		if (table.getCellEditor() != null)
			table.getCellEditor().stopCellEditing();
	}

}
