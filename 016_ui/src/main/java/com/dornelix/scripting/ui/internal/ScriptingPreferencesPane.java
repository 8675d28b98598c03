/*
 * Builds a Swing preferences pane where the user edits the allowed imports held by
 * XScriptingPreferences as a one-column editable table. getPane builds the panel once and then
 * calls reset, which reloads the preferences object and pushes its allowed imports into the list
 * widget. cancel just reloads. commit drops null and blank rows and then stores and commits the
 * rest. The table model holds its own ArrayList copy, so edits reach the preferences only through
 * commit.
 */
package com.dornelix.scripting.ui.internal;

import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleAction;
import com.dornelix.general.ui.api.preferences.IPreferencesPane;
import com.dornelix.general.ui.api.widgets.UpdatablePanel;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.widgets.TextField;
import com.dornelix.scripting.core.api.XScriptingPreferences;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import net.miginfocom.swing.MigLayout;

/**
 * Preferences pane for scripting options.
 */
public class ScriptingPreferencesPane implements IPreferencesPane 
{
	/**
	 * Reassigned on every reset, so commit writes to whichever instance the last reset fetched.
	 */
	XScriptingPreferences preferences;
	UpdatablePanel panel;

	private ListWidget importsListWidget;

	@Override
	public void reset()
	{
		preferences = XScriptingPreferences.getPreferences();
		// Before getPane has run, importsListWidget is still null, so reset only reloads the
		// preferences.
		if (panel != null)
		{
			importsListWidget.setList(preferences.getAllowedImports());
			panel.update();
		}
	}

	@Override
	public JComponent getPane()
	{
		if (panel == null)
		{
			panel = new UpdatablePanel();
			panel.setLayout(new MigLayout("wrap"));

			final String message = Messages.getString("ScriptingPreferencesPane.Instructions"); //$NON-NLS-1$
			final JTextArea instructions = UIUtilities.createNonInteractiveTextArea(panel, message);
			instructions.setSize(400, 10000);
			panel.add(instructions, "pushx, growx, wmin 100px"); //$NON-NLS-1$

			importsListWidget = new ListWidget(""); //$NON-NLS-1$
			panel.add(importsListWidget);
		}
		// Runs on every getPane call, so a reopened pane shows the stored imports rather than
		// earlier uncommitted edits.
		reset();
		return panel;
	}

	@Override
	public void commit() 
	{
		if (panel != null)
		{
			// Rows added with "+" start as the empty default, so an untouched row such as "" or "
			// " is filtered out here instead of being saved.
			Predicate<String> filter = Objects::nonNull;
			filter = filter.and(text -> !text.trim().isEmpty());
			preferences.setAllowedImports(importsListWidget.getList().stream().filter(filter).collect(Collectors.toList()));
			preferences.commit();
		}
	}

	@Override
	public void cancel() 
	{
		reset();
	}
	
	private class ListWidget extends UpdatablePanel
	{
		JTable list;
		/**
		 * Holds -1 when no row is selected. The "-" action reads it in both getIsEnabled and
		 * perform.
		 */
		int selectedIndex = -1;
		String defaultValue;

		ListWidget(String initialValue)
		{
			this.defaultValue = initialValue;
			setLayout(new MigLayout("", "[grow]4[]")); //$NON-NLS-1$ //$NON-NLS-2$
			setBorder(UIUtilities.NO_BORDER);
			list = new JTable(new ArrayListModel<String>());
			list.setTableHeader(null);
			
			final JTextField textField = new TextField();
			list.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(textField));
			
			list.setPreferredScrollableViewportSize(new Dimension(400, 200));
			list.setShowVerticalLines(false);
			list.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION); 
			list.getSelectionModel().addListSelectionListener(new ListSelectionListener()
			{
				@Override
				public void valueChanged(ListSelectionEvent e)
				{
					// Acts only on the final event of a selection change, skipping the
					// intermediate adjusting ones.
					if (!e.getValueIsAdjusting())
					{
						selectedIndex = list.getSelectedRow();
						ListWidget.this.update();
					}
				}
			});

			this.add(new JScrollPane(list), "height pref!"); //$NON-NLS-1$

			final JPanel buttons = new JPanel(new MigLayout("gapx 0, wrap", "[fill]", "0[]5[]")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			buttons.add(new JButton(new AbstractSimpleAction("+"){ //$NON-NLS-1$
				@Override
				protected void perform()
				{
					// Appends defaultValue, which is the empty string from getPane, as a new last
					// row.
					getListModel().add(defaultValue);
				}
				
			}));
			buttons.add(new JButton(new AbstractSimpleAction("-"){ //$NON-NLS-1$
				@Override
				protected boolean getIsEnabled()
				{
					return selectedIndex >= 0;
				}
				
				@Override
				protected void perform()
				{
					// getSelectedRow gives -1 when nothing is selected, which this test rejects.
					if (selectedIndex >= 0 && getListModel().getRowCount() > 0)
					{
						getListModel().remove(selectedIndex);
					}
				}
			}));
			
			this.add(buttons, "aligny top,wrap"); //$NON-NLS-1$
		}
		
		public void setList(List<String> newList)
		{
			// Setting a new model makes JTable rebuild its columns, which loses the editor set in
			// the constructor, so column 0 gets a fresh one.
			list.setModel(new ArrayListModel<String>(newList));
			list.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(new JTextField()));
		}
		
		public List<String> getList()
		{
			// Returns the model's live list rather than a copy, so commit sees in-place cell
			// edits.
			return getListModel().getList();
		}

		protected ArrayListModel<String> getListModel()
		{
			// The cast relies on the model always being an ArrayListModel, which holds for both
			// the constructor and setList.
			return ObjectUtilities.cast(list.getModel());
		}
	}
	
	public static class ArrayListModel<T> extends AbstractTableModel
	{
		private ArrayList<T> arrayList;
		
		public ArrayListModel()
		{
			this(new ArrayList<T>());
		}
		
		public ArrayListModel(List<T> list)
		{
			// Copies the given list, so table edits never change the caller's list.
			this.arrayList = new ArrayList<T>(list);
		}

		@Override
		public int getRowCount()
		{
			return arrayList.size();
		}

		@Override
		public int getColumnCount()
		{
			return 1;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			if (columnIndex == 0)
				return arrayList.get(rowIndex);
			return null;
		}
		
		
		public List<T> getList()
		{
			return arrayList;
		}

		public void add(T element)
		{
			arrayList.add(element);
			// Reports the new last index, e.g. a size of 3 after the add gives row 2.
			fireTableRowsInserted(arrayList.size() - 1, arrayList.size() - 1);
		}

		public void remove(int index)
		{
			arrayList.remove(index);
			fireTableRowsDeleted(index, index);
		}
		
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex)
		{
			return columnIndex == 0;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) 
		{
			if (columnIndex == 0)
			{
    			// Values from the column's cell editor land here through an unchecked cast to T.
    			arrayList.set(rowIndex, (T) aValue);
    			fireTableCellUpdated(rowIndex, columnIndex);
			}
	    }
	}
}
