/*
 * Lets the user name the destination schema and table and edit, per source field, the target
 * column name, data type and whether it is included. Each table row reads and writes one
 * QDataPushColumn from the columns list, which willTransitionTo reloads from the config each time
 * the page is entered. Edits go straight into those column objects, and the pane's update is then
 * called. canAdvance lets the wizard move on only when a table name is set, every column validates
 * and at least one column is included.
 */
package com.sytalin.datapush.ui.internal.wizard;

import com.sytalin.datapush.core.api.QDataPushColumn;
import com.sytalin.datapush.core.api.QDataPushConfig;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.data.core.api.DataType;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleInspectorAction;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.editors.TextCellEditor;
import com.dornelix.general.ui.iapi.widgets.LabelLine;
import com.dornelix.general.ui.iapi.widgets.TextField;
import com.dornelix.general.ui.iapi.widgets.WidgetPanel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.AbstractTableModel;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.autocomplete.ComboBoxCellEditor;

/**
 * Instructions at top.
 * <p>
 * Destination schema and table, followed by the per-field column configuration.
 */
public class DPW02_ColumnConfigPane extends DataPushWizardPane
{
	/**
	 * Shared with the inner table model; until willTransitionTo fills it, the table shows no rows
	 * and allColumnsValid reports false.
	 */
	protected List<QDataPushColumn> columns;

	private class TableModel extends AbstractTableModel
	{
		/**
		 * These indices must match the count of 5 in getColumnCount.
		 */
		private static final int DATA_TYPE_COLUMN = 3;
		private static final int COLUMN_NAME_COLUMN = 2;
		private static final int FIELD_NAME_COLUMN = 1;
		private static final int VALIDATION_COLUMN = 0;
		private static final int INCLUDE_COLUMN = 4;

		@Override
		public int getColumnCount()
		{
			return 5;
		}

		@Override
		public int getRowCount()
		{
			if (columns == null)
				return 0;
			return columns.size();
		}

		@Override
		public Class<?> getColumnClass(int columnIndex)
		{
			// Reporting Boolean makes JTable use its checkbox renderer and editor for the include
			// column; other columns fall back to AbstractTableModel's Object class.
			if (columnIndex == INCLUDE_COLUMN)
				return(Boolean.class);
			return(super.getColumnClass(columnIndex));
		};

		@Override
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			QDataPushColumn column = columns.get(rowIndex);
			// The validation column returns the whole column object rather than one property, so
			// its renderer can judge the column as a whole.
			if (columnIndex == VALIDATION_COLUMN)
				return column;
			else if (columnIndex == FIELD_NAME_COLUMN)
				return column.getName();
			else if (columnIndex == COLUMN_NAME_COLUMN)
				return column.getColumnName();
			else if (columnIndex == DATA_TYPE_COLUMN)
				return column.getDataType();
			else if (columnIndex == INCLUDE_COLUMN)
				return isIncluded(column);
			else
				return null;
		}

		public void update()
		{
			// A structure change, not just a data change, makes JTable rebuild its columns, which
			// is why updateModel reapplies headers, editors and widths right after calling this.
			fireTableStructureChanged();
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex)
		{
			// Only the column name, data type and include flag are editable; any index outside
			// 0..4 throws, as setValueAt also does.
			if (columnIndex == VALIDATION_COLUMN)
				return false;
			else if (columnIndex == FIELD_NAME_COLUMN)
				return false;
			else if (columnIndex == COLUMN_NAME_COLUMN)
				return true;
			else if (columnIndex == DATA_TYPE_COLUMN)
				return true;
			else if (columnIndex == INCLUDE_COLUMN)
				return true;
			else
				throw new RuntimeException("Invalid column");
		}

		@Override
		public void setValueAt(Object value, int rowIndex, int columnIndex)
		{
			QDataPushColumn column = columns.get(rowIndex);

			if (columnIndex == COLUMN_NAME_COLUMN)
			{
				column.setColumnName(ObjectUtilities.getStringValue(value));
			}
			else if (columnIndex == DATA_TYPE_COLUMN)
			{
				// The cast relies on the data type column's editor being the DataType combo box
				// set up in updateModel.
				column.setDataType((DataType) value);
			}
			else if (columnIndex == INCLUDE_COLUMN)
			{
				setIncluded(column, ObjectUtilities.getBooleanValue(value));
			}
			else
			{
				throw new RuntimeException("Invalid column " + columnIndex);
			}
			// Qualified with the outer instance because the model has its own update method; this
			// refreshes the enclosing pane after every edit.
			DPW02_ColumnConfigPane.this.update();
		}
	}

	TableModel model;
	JTable table;

	protected DPW02_ColumnConfigPane()
	{
		// Constructing this pane also constructs the DPW03_JDBCSetup pane handed to the
		// superclass, which in turn builds its own successor.
		super(new DPW03_JDBCSetup());
		setLayout(new MigLayout("insets 0 0 5 0"));
		String helpMessage = Messages.getString("DPW02_ColumnConfigPane_Instructions");
		add(getHelpArea(helpMessage), "wmin 20,growx,growy,wrap");

		add(new LabelLine(Messages.getString("DPW02_ColumnConfigPane_DestinationTableLabel")), "gaptop 10,growx, pushx, wrap");

		JPanel inner = new WidgetPanel(new MigLayout("insets 0"));
		inner.add(new JLabel(Messages.getString("DPW02_ColumnConfigPane_SchemaNameLabel")), "pushx 0");
		AbstractSimpleInspectorAction<String> action = wire(new AbstractSimpleInspectorAction<String>()
		{
			@Override
			public String getValue()
			{
				return getConfig().getSchema();
			}

			@Override
			public void setValue(String value)
			{
				getConfig().setSchema(value);
			}
		});
		inner.add(new TextField(action, true), "growx,pushx 100");
		inner.add(new JLabel(Messages.getString("DPW02_ColumnConfigPane_OptionalLabel")), "wrap");

		inner.add(new JLabel(Messages.getString("DPW02_ColumnConfigPane_TableLabel")), "pushx 0");

		action = wire(new AbstractSimpleInspectorAction<String>()
		{
			@Override
			public String getValue()
			{
				return getConfig().getTable();
			}

			@Override
			public void setValue(String value)
			{
				getConfig().setTable(value);
			}
		});
		inner.add(new TextField(action, true), "growx,pushx 100");

		Component validationWidget = wire(new ValidationWidget(new IValidationSource()
		{
			@Override
			public Validation validate()
			{
				// Shows an error beside the table field while the table name is null or empty;
				// returning null means no problem.
				if (getConfig().getTable() != null && getConfig().getTable().length() != 0)
					return(null);
				return(new Validation(Validation.Type.Error, Messages.getString("DPW02_TableAndCustomFields_4")));
			}
		}));

		inner.add(validationWidget, "w 17!,wrap");
		add(inner, "gap 10,growx,pushx,wrap");

		add(new LabelLine("Columns"), "gaptop 10,growx, pushx, wrap");
		model = new TableModel();
		table = new JTable(model);
		// Applied here because the model and table exist only from this point; willTransitionTo
		// repeats it whenever the columns list is replaced.
		updateModel();

		add(new JScrollPane(table, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER), "gap 10, pushx, growx, pushy, growy, wrap");
	}

	@Override
	public void willTransitionTo(boolean next)
	{
		columns = getConfig().getColumnConfigurations();
		// model is null until the constructor body assigns it, so a call that arrives earlier only
		// stores the list.
		if (model != null)
			updateModel();
		super.willTransitionTo(next);
	}

	@Override
	protected void _update()
	{
		super._update();
		// Marks every row as changed, so the validation icons and include checkboxes repaint after
		// any update.
		model.fireTableRowsUpdated(0, model.getRowCount() - 1);
	}

	private void updateModel()
	{
		model.update();
		// Every column setting below must come after model.update, because the structure change
		// has just replaced the table's column objects and dropped earlier renderers, editors,
		// headers and widths.
		table.getColumnModel().getColumn(TableModel.VALIDATION_COLUMN).setHeaderValue(" "); //$NON-NLS-1$
		table.getColumnModel().getColumn(TableModel.VALIDATION_COLUMN)
				.setCellRenderer(new ColumnValidationCellRenderer(this));
		table.getColumnModel().getColumn(TableModel.VALIDATION_COLUMN).setMaxWidth(17);
		table.getColumnModel().getColumn(TableModel.VALIDATION_COLUMN).setMinWidth(17);
		table.getColumnModel().getColumn(TableModel.FIELD_NAME_COLUMN)
				.setHeaderValue(Messages.getString("DPW02_ColumnConfigPane_Column1Label")); //$NON-NLS-1$
		table.getColumnModel().getColumn(TableModel.COLUMN_NAME_COLUMN).setCellEditor(new TextCellEditor());
		table.getColumnModel().getColumn(TableModel.COLUMN_NAME_COLUMN)
				.setHeaderValue(Messages.getString("DPW02_ColumnConfigPane_Column2Label")); //$NON-NLS-1$
		table.getColumnModel().getColumn(TableModel.DATA_TYPE_COLUMN)
				.setHeaderValue(Messages.getString("DPW02_ColumnConfigPane_Column3Label")); //$NON-NLS-1$
		final JComboBox box = new JComboBox<DataType>(DataType.values());
		final ComboBoxCellEditor cellEditor = new ComboBoxCellEditor(box);
		// Commits the choice as soon as an item is picked; the firing flag stops a nested action
		// event, raised while editing stops, from calling stopCellEditing again.
		box.setAction(new AbstractAction()
		{
			boolean firing = false;

			@Override
			public void actionPerformed(ActionEvent e)
			{
				if (!firing)
				{
					firing = true;
					cellEditor.stopCellEditing();
					firing = false;
				}
			}
		});
		table.getColumnModel().getColumn(TableModel.DATA_TYPE_COLUMN).setCellEditor(cellEditor);
		table.getColumnModel().getColumn(TableModel.INCLUDE_COLUMN)
				.setHeaderValue(Messages.getString("DPW02_ColumnConfigPane_Column4Label")); //$NON-NLS-1$
		table.getColumnModel().getColumn(TableModel.INCLUDE_COLUMN).setMaxWidth(50);
		table.getColumnModel().getColumn(TableModel.INCLUDE_COLUMN).setMinWidth(20);
		UIUtilities.setPreferredTableRowHeight(table);
	}

	@Override
	public boolean canAdvance()
	{
		if (super.canAdvance())
		{
			// Needs the superclass check, valid columns and a table name of nonzero length; an
			// empty name blocks advancing just as null does.
			if (allColumnsValid() && getConfig().getTable() != null && getConfig().getTable().length() > 0)
				return(true);
		}
		return(false);
	}

	/**
	 * True only when the list exists, every column, included or not, returns an empty validation
	 * list, and at least one column is included; for example, three valid columns with none
	 * included give a count of 0 and therefore false.
	 */
	private boolean allColumnsValid()
	{
		QDataPushConfig config = getConfig();
		if (columns == null)
			return(false);
		int count = 0;
		for (QDataPushColumn column : columns)
		{
			if (column.isIncluded())
				count++;
			if (config.validate(column).size() > 0)
				return(false);
		}
		if (count > 0)
			return(true);
		return(false);
	}

	protected boolean isIncluded(QDataPushColumn column)
	{
		return(column.isIncluded());
	}

	/**
	 * Paired with isIncluded as the protected hooks behind the include column; this version stores
	 * the flag and then refreshes the pane.
	 */
	protected void setIncluded(QDataPushColumn column, boolean included)
	{
		column.setIncluded(included);
		update();
	}
}
