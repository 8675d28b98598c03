/*
 * Lets the user choose which of the data table sink's import columns are included and what type
 * each one has, and set three sink-wide flags. The table model reads and writes the sink's
 * ImportColumn list directly through getSink(). The custom editors call fireEditingStopped on each
 * click or selection, after which JTable passes the editor value to setValueAt. Every change calls
 * update() so that controls whose state reads the sink can refresh. The foreign-key pane follows
 * only when the sink has foreign keys.
 */
package com.sytalin.datalink.ui.internal.sink.datatable;

import com.sytalin.datalink.core.iapi.sink.datatable.ImportColumn;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleInspectorAction;
import com.dornelix.general.ui.api.wizard.WizardPane;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.widgets.ButtonPanel;
import com.dornelix.general.ui.iapi.widgets.CheckBox;
import com.dornelix.general.ui.iapi.widgets.ComboBox;
import com.dornelix.general.ui.iapi.widgets.WidgetPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import net.miginfocom.swing.MigLayout;

public class DT2_ColumnConfigurationPane extends DataTableWizletPane {

	/**
	 * One class serves as both renderer and editor for the Boolean include column, drawing each
	 * cell with a single shared CheckBox.
	 */
	private class BooleanEditor extends AbstractCellEditor implements TableCellEditor, TableCellRenderer {

		/**
		 * Because this one box is reused for every cell drawn, colors and text are reset on each
		 * call rather than left from the previous cell.
		 */
		CheckBox box = new CheckBox(new AbstractInspectorAction<Boolean>() {

			@Override
			protected void performAction(ActionEvent e) {
				// Ends the edit at once on click, so JTable reads getCellEditorValue and stores it
				// through setValueAt without waiting for focus to leave the cell.
				fireEditingStopped();
			}
		});

		@Override
		public Object getCellEditorValue() {
			return box.isSelected();
		}

		@Override
		public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {

			// Rendering and editing share one path so that an edited cell looks the same as a
			// displayed one.
			return getTableCellEditorComponent(table, value, isSelected, row, column);
		}

		@Override
		public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column) {

			if (isSelected) {
				box.setBackground(table.getSelectionBackground());
				box.setForeground(table.getSelectionForeground());
			}
			else {
				// When not selected, a cell the model reports as not editable is shaded with
				// sDisabledColor; include cells are always editable, so only unselected editable
				// cells get the table background here.
				if (!table.isCellEditable(row, column))
					box.setBackground(sDisabledColor);
				else
					box.setBackground(table.getBackground());
				
				box.setForeground(table.getForeground());
			}
			
			// Only column 0 shows the import column's name beside the box; for example, row 2 is
			// labelled with getColumns().get(2).getColumnName().
			if ((getSink() != null) && (column == 0)) {
				box.setText( getSink().getColumns().get( row).getColumnName());
			}
			else {
				box.setText(null);
			}

			box.getInspectorAction().setCurrentValue((Boolean) value);

			return box;
		}

		public BooleanEditor() {
		}
	}

	/**
	 * Editor for the type column: a combo box over all ImportColumn.Type values that commits as
	 * soon as a value is picked.
	 */
	private class TypeCombo extends AbstractCellEditor implements TableCellEditor {

		ComboBox<ImportColumn.Type> box = new ComboBox<ImportColumn.Type>( new AbstractInspectorAction<ImportColumn.Type>() {

			@Override
			protected void performAction(ActionEvent e) {
				fireEditingStopped();
			}
		});

		@Override
		public Object getCellEditorValue() {
			return box.getSelectedItem();
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
				int column) {
			
			// The options are reset to every enum value on each edit, and the current cell value
			// is preselected.
			box.getInspectorAction().setCurrentOptions( Arrays.asList(ImportColumn.Type.values()));
			box.getInspectorAction().setCurrentValue( (ImportColumn.Type) value);
			
			return box;
		}
	};

	/**
	 * Light grey used to shade cells that cannot be edited; DefaultRenderer in this package also
	 * uses it.
	 */
	static final Color sDisabledColor = new Color( 240, 240, 240);
	
	/**
	 * Assigned inside createContents, which runs from the superclass constructor; the field has no
	 * initializer, since an initializer would run afterwards and overwrite the table.
	 */
	JTable columnConfigTable;
	private DT3_KeysDefinitionPane nextPane = new DT3_KeysDefinitionPane();

	@Override
	protected WidgetPanel createContents() {
		WidgetPanel panel = new WidgetPanel();
	
		panel.setLayout( new MigLayout( "insets 0, gapy 6"));
		
		String helpString = Messages.getString("DT2_ColumnConfigurationPane_Instructions"); //$NON-NLS-1$
		panel.add( getHelpArea( helpString), "growx, pushx, growy, wrap");
		
		columnConfigTable = new JTable( new ColumnConfigTableModel());
		// Passing true makes non-editable cells, such as the type of an excluded column, render
		// shaded.
		columnConfigTable.setDefaultRenderer( Object.class, new DefaultRenderer( true));
		
		// Renderer and editor are separate instances, so the component being edited is never the
		// same box used to paint the other cells.
		columnConfigTable.setDefaultRenderer( Boolean.class, new BooleanEditor());
		columnConfigTable.setDefaultEditor( Boolean.class, new BooleanEditor());
		columnConfigTable.setDefaultEditor( ImportColumn.Type.class, new TypeCombo());
		
		TableColumnModel columnModel = columnConfigTable.getColumnModel();
		// Col 1
		//
		columnModel.getColumn(0).setMinWidth(150);
		
		// Horizontal scrolling is disabled, so the table's columns are fitted to the viewport
		// width.
		panel.add( new JScrollPane( columnConfigTable, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER), "growx, pushx,wrap");
		
		
		AbstractInspectorAction<Void> action;
		AbstractInspectorAction<Void>[] actions;
		
		//
		// Add the select all/clear all
		//
		action = new AbstractInspectorAction<Void>() {
			@Override
			public void init() {
				setName( Messages.getString("DT2_ColumnConfigurationPane_SelectAllButton")); //$NON-NLS-1$
			}
			
			@Override
			protected void performAction(ActionEvent e) {
				selectAll( true);
			}
		};
		action = wire( action);
		actions = new AbstractInspectorAction[] { action};
		
		action = new AbstractInspectorAction<Void>() {
			@Override
			public void init() {
				setName( Messages.getString("DT2_ColumnConfigurationPane_ClearAllButton")); //$NON-NLS-1$
			}
			
			@Override
			protected void performAction(ActionEvent e) {
				selectAll( false);
			}
		};
		action = wire( action);
		// The array is rebuilt so the button panel gets Select All first and Clear All second.
		actions = new AbstractInspectorAction[] { actions[0], action};
		
		
		
		panel.add( new ButtonPanel.HorizontalButtonPanel( actions, 5), "wrap");
		
		//
		// Add the item category control
		//
		AbstractSimpleInspectorAction<Boolean> action2 = new AbstractSimpleInspectorAction<Boolean>( Messages.getString("DT2_ColumnConfigurationPane_SuppressItemCategory")) { //$NON-NLS-1$
		
			@Override
			public Boolean getValue() {
				// Reads true only while the sink is not using the data item category and the
				// control is enabled; with two data items the control is disabled and reads false,
				// whatever the sink flag says.
				if ((getSink().isUseDataItemCategory() == false) && (getIsEnabled())) {
					return true;
				}
				
				return false;
			}
			
			@Override
			public void setValue( Boolean value) {
				// The checkbox means suppress, so the stored flag is its inverse.
				getSink().setUseDataItemCategory( !value);
			}
			
			@Override
			public boolean getIsEnabled() {
				// Enabled only when exactly one column is both included and typed DataItem.
				if (getDataItems().size() == 1)
					return true;
				
				return false;
			}
		};
		
		action2 = wire( action2);
		
		CheckBox checkbox = new CheckBox( action2);
		checkbox.setToolTipText( Messages.getString("DT2_ColumnConfigurationPane_SuppressItemCategoryTooltip")); //$NON-NLS-1$
		
		panel.add( checkbox, "wrap"); //$NON-NLS-1$

		///
		/// Add the synchronize keys control
		///
		action2 = new AbstractSimpleInspectorAction<Boolean>( Messages.getString("DT2_ColumnConfigurationPane_SynchronizeKeysLabel")) { //$NON-NLS-1$
		
			@Override
			public boolean getIsEnabled() {
				// Synchronizing keys is offered only when the sink's primary key is valid.
				return getSink().getPrimaryKey().isValid();
			}
			
			@Override
			public Boolean getValue() {
				return ( getSink().isSynchronizeKeys());
			}
			
			@Override
			public void setValue(Boolean value) {
				getSink().setSynchronizeKeys( value);
			}
		};
		
		action2 = wire( action2);
		
		CheckBox cb = new CheckBox( action2);
		cb.setToolTipText( Messages.getString("DT2_ColumnConfigurationPane_SynchronizeKeysTooltip")); //$NON-NLS-1$
		
		panel.add( cb, "wrap"); //$NON-NLS-1$
		
		///
		/// Add the read-only control
		///
		action2 = new AbstractSimpleInspectorAction<Boolean>( Messages.getString("DT2_ColumnConfigurationPane_ReadOnlyLabel")) { //$NON-NLS-1$
		
			@Override
			public boolean getIsEnabled() {
				// Read-only, like key synchronization, needs a valid primary key.
				return getSink().getPrimaryKey().isValid();
			}
			
			@Override
			public Boolean getValue() {
				return ( getSink().isPrimaryKeyReadOnly());
			}
			
			@Override
			public void setValue(Boolean value) {
				getSink().setPrimaryKeyReadOnly( value);
			}
		};
		
		action2 = wire( action2);
		
		cb = new CheckBox( action2);
		cb.setToolTipText( Messages.getString("DT2_ColumnConfigurationPane_ReadOnlyTooltip")); //$NON-NLS-1$
		
		panel.add( cb, "wrap"); //$NON-NLS-1$
		
		return panel;
	}

	/**
	 * Sets the include flag on every sink column. It changes the columns directly, not through
	 * setValueAt, so the model fires no event and the table is repainted by hand.
	 */
	private void selectAll(boolean select) {
		List<ImportColumn> defs = getSink().getColumns();

		for (ImportColumn col : defs) {
			col.setIncluded( select);
		}
		
		columnConfigTable.repaint();
		update();
	}

	@Override
	public WizardPane getNextPane() {
		// With a sink that has no foreign keys there is no next pane, so the wizard cannot move on
		// to key definition; with no sink yet, the foreign-key pane is still returned.
		if ((getSink() != null) && (getSink().getForeignKeys().size() <= 0)) {
			return null;
		}
		else {
			return nextPane;
		}
	}
	
	/**
	 * Lists every pane that can follow, whether or not getNextPane would currently return it.
	 */
	public WizardPane[] getAllNextPanes() {
		return new WizardPane[] {
			nextPane,
		};
	}

	@Override
	public void willTransitionTo(boolean next) {
		super.willTransitionTo(next);
		if (next) {
			((ColumnConfigTableModel) columnConfigTable.getModel()).fireTableStructureChanged();
			// fireTableStructureChanged rebuilds the table's columns from the model, which drops
			// the earlier minimum width, so it is set again here.
			TableColumnModel columnModel = columnConfigTable.getColumnModel();
			// Col 1
			//
			columnModel.getColumn(0).setMinWidth(150);
			
			// Row height is recomputed after the rebuild so the checkbox and combo editors fit
			// their rows.
			UIUtilities.setPreferredTableRowHeight( columnConfigTable);
		}

		update();
		revalidate();
	}

	@Override
	public boolean canAdvance() {
		// Advancing also needs at least one included DataItem column.
		if (super.canAdvance()) {
			return (hasDataItems());
		}
		return false;
	}

	private class ColumnConfigTableModel extends AbstractTableModel {

		@Override
		public int getRowCount() {
			// With no sink yet, the table shows no rows instead of failing.
			return (getSink() != null) ? getSink().getColumns().size() : 0;
		}

		@Override
		public int getColumnCount() {
			return 2;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			ImportColumn def = getSink().getColumns().get(rowIndex);
			switch (columnIndex) {
			case 0: // Checkbox
				return def.isIncluded();
			case 1: // Key Type combo
				return def.getType();
			}

			return null;
		}

		@Override
		public String getColumnName(int column) {
			switch (column) {
			case 0:
				return Messages.getString("DT2_ColumnConfigurationPane_IncludeHeaderLabel"); //$NON-NLS-1$
			case 1:
				return Messages.getString("DT2_ColumnConfigurationPane_TypeHeaderLabel"); //$NON-NLS-1$
			}

			return super.getColumnName(column);
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case 0: // Checkbox
				return Boolean.class;
			case 1: // Key Type combo
				return ImportColumn.Type.class;
			}

			return super.getColumnClass(columnIndex);
		}
		
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			ImportColumn settings = getSink().getColumns().get(rowIndex);
			
			switch (columnIndex) {
			case 0: // Checkbox
				return true;
			case 1: // Key Type combo
				// The type can be changed only while the column is included; excluded rows render
				// shaded through the renderers' isCellEditable check.
				return settings.isIncluded();
			}
			
			return super.isCellEditable(rowIndex, columnIndex);
		}
		
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			ImportColumn settings = getSink().getColumns().get(rowIndex);

			switch (columnIndex) {
			case 0: // Checkbox
				settings.setIncluded((Boolean) aValue);
				break;
			case 1: // Key Type combo
				settings.setType((ImportColumn.Type) aValue);
				break;
			}

			// fireTableDataChanged follows every edit because toggling inclusion changes whether
			// the row's type cell is editable and shaded.
			update();
			fireTableDataChanged();
		}
	}

	/**
	 * Text renderer that optionally shades non-editable cells and uses a tighter left inset.
	 */
	static class DefaultRenderer extends DefaultTableCellRenderer {

		private final boolean showDisabled;

		DefaultRenderer(boolean showDisabled) {
			super();
			this.showDisabled = showDisabled;
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {
			// Shade non-editable cells
			if (showDisabled && !table.isCellEditable(row, column) && !isSelected) {
				// DefaultTableCellRenderer keeps the color given to setBackground as its
				// unselected background, so it must be set before the call to super.
				setBackground( DT2_ColumnConfigurationPane.sDisabledColor);
			}
			else {
				// Null restores the table's own background for this reused renderer.
				setBackground( null);
			}
			// Use a bit more inset
			//

			Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// Set after super, which assigns its own border, so this inset replaces it on every
			// cell, the focused one included.
			setBorder( new EmptyBorder(2, 2, 2, 0));

			return comp;
		}
	}
}
