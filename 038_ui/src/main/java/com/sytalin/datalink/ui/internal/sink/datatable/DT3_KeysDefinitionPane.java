/*
 * Lets the user link each foreign-key column of the data table sink to a primary key category from
 * the sink's model. The table model has one row per foreign key and shows the column name,
 * read-only, next to the linked key. CategoryCombo edits that link and PrimaryKeyRenderer displays
 * it. Only categories whose primary key has exactly one column can be chosen or stored.
 */
package com.sytalin.datalink.ui.internal.sink.datatable;

import com.sytalin.datalink.core.api.QPrimaryKeyCategory;
import com.sytalin.datalink.core.iapi.sink.datatable.DataSinkUtilities;
import com.sytalin.datalink.core.iapi.sink.datatable.DataTableDataSink;
import com.sytalin.datalink.core.iapi.sink.datatable.ForeignKeyDefinition;
import com.sytalin.engine.iapi.QInternalModel;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.iapi.MigLayoutConstants;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.widgets.LabelLine;
import com.dornelix.general.ui.iapi.widgets.WidgetPanel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;

import net.miginfocom.swing.MigLayout;

public class DT3_KeysDefinitionPane extends DataTableWizletPane {

	JTable columnConfigTable;

	/**
	 * Combo editor for the key column; it is disabled when the sink has no model.
	 */
	private class CategoryCombo extends AbstractCellEditor implements TableCellEditor {

		PrimaryKeyComboBox box = new PrimaryKeyComboBox( new AbstractInspectorAction<QPrimaryKeyCategory>() {

			@Override
			protected void performAction(ActionEvent e) {
				// Commits the choice immediately so setValueAt runs on selection.
				fireEditingStopped();
			}
		});
		
		// Only calculate it on the first access to this model
		List<QPrimaryKeyCategory> values;

		@Override
		public Object getCellEditorValue() {
			return box.getSelectedItem();
		}
		
		/**
		 * Builds the option list once per editor and caches it, so later changes to the model's
		 * primary keys are not picked up.
		 */
		private List<QPrimaryKeyCategory> getOptions() {
			if (values == null) {
				DataTableDataSink sink = getSink();
				QInternalModel model = (sink != null) ? sink.getModel() : null;
				
				// This local list shadows the cached field and is stored into it only once it is
				// fully built.
				List<QPrimaryKeyCategory> values = CollectionUtilities.createArrayList();
				
				// A leading null option lets the user clear the association.
				values.add( null);
				
				if (model != null) {
					List<QPrimaryKeyCategory> primaryKeys = DataSinkUtilities.getPrimaryKeys( model);
					
					for (QPrimaryKeyCategory primaryKey : primaryKeys) {
						// Keys with more than one column are left out; a two-column key cannot
						// match a single foreign-key column.
						if (primaryKey.getPrimaryKeyColumnNames().size() == 1) {
							values.add( primaryKey);
						}
					}
				}
				
				this.values = values;
			}
			
			return values;
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
				int column) {
			
			DataTableDataSink sink = getSink();
			QInternalModel model = (sink != null) ? sink.getModel() : null;
			
			// Without a model the box is disabled, and its options and value are not changed.
			box.setEnabled( model != null);
			
			if (model != null) {
				box.getInspectorAction().setCurrentOptions( getOptions());
				
				if (value == null) {
					box.getInspectorAction().setCurrentValue( null);
				} else {
					box.getInspectorAction().setCurrentValue((QPrimaryKeyCategory) value);
				}
			}
			
			return box;
		}
	}

	@Override
	protected WidgetPanel createContents() {
		WidgetPanel panel = new WidgetPanel();
	
		panel.setLayout( new MigLayout( MigLayoutConstants.extendZeroInsetConstraints( "hidemode 2"))); //$NON-NLS-1$
		
		String helpString = Messages.getString("DT3_KeysDefinitionPane_Instructions"); //$NON-NLS-1$
		panel.add( getHelpArea( helpString), "growx, pushx, growy, wrap"); //$NON-NLS-1$
		
		panel.add( new LabelLine(Messages.getString("DT3_KeysDefinitionPane_ForeignKeysLabel")), "growx, pushx, wrap"); //$NON-NLS-1$ //$NON-NLS-2$
		
		columnConfigTable = new JTable( new ColumnConfigTableModel());
		// False turns off shading, since this table's grey name cells would otherwise all be
		// shaded.
		columnConfigTable.setDefaultRenderer( Object.class, new DT2_ColumnConfigurationPane.DefaultRenderer( false));
		columnConfigTable.setDefaultEditor( QPrimaryKeyCategory.class, new CategoryCombo());
		columnConfigTable.setDefaultRenderer( QPrimaryKeyCategory.class, new PrimaryKeyRenderer());
		
		TableColumnModel columnModel = columnConfigTable.getColumnModel();
		// Col 1
		//
		columnModel.getColumn(0).setMinWidth(150);
		
		// Height 100 gives the foreign-key list a fixed starting height inside the pane.
		panel.add( new JScrollPane( columnConfigTable, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER), "height 100, growy, growx,pushx,wrap"); //$NON-NLS-1$
		
		return panel;
	}
	
	@Override
	public void willTransitionTo(boolean next) {
		super.willTransitionTo(next);
		if (next) {
			// Rows are resized when entering forward so the combo editor fits.
			UIUtilities.setPreferredTableRowHeight( columnConfigTable);
		}
	}
	
	private class ColumnConfigTableModel extends AbstractTableModel {

		@Override
		public int getRowCount() {
			// One row per foreign key, or none while no sink is available.
			return (getSink() != null) ? getSink().getForeignKeys().size() : 0;
		}

		@Override
		public int getColumnCount() {
			return 2;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			ForeignKeyDefinition def = getSink().getForeignKeys().get(rowIndex);
			switch (columnIndex) {
			case 0: // Name
				return def.getColumn().getColumnName();
			case 1: // Key
				// The stored category is converted to a QPrimaryKeyCategory through
				// AdaptableUtilities for display and editing.
				return AdaptableUtilities.getInterface( def.getAssociatedCategory(), QPrimaryKeyCategory.class);
			}

			return null;
		}

		@Override
		public String getColumnName(int column) {
			switch (column) {
			case 0:
				return Messages.getString("DT3_KeysDefinitionPane_ColumnHeader"); //$NON-NLS-1$
			case 1:
				return Messages.getString("DT3_KeysDefinitionPane_KeyHeader"); //$NON-NLS-1$
			}

			return super.getColumnName(column);
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case 0: // Name
				return String.class;
			case 1: // Key
				return QPrimaryKeyCategory.class;
			}

			return super.getColumnClass(columnIndex);
		}
		
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			
			switch (columnIndex) {
			case 0: // Name
				// Names come from the sink's columns and are never edited here.
				return false;
			case 1: // Key
				return true;
			}
			
			return super.isCellEditable(rowIndex, columnIndex);
		}
		
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			ForeignKeyDefinition def = getSink().getForeignKeys().get(rowIndex);

			if (columnIndex == 1) {
				if ( aValue != null) {
					QPrimaryKeyCategory qPrimaryKeyCategory = (QPrimaryKeyCategory) aValue;
					
					// A category with more than one key column is not stored, yet update and the
					// table refresh still run.
					if (qPrimaryKeyCategory.getPrimaryKeyColumnNames().size() == 1) {
						def.setAssociatedCategory( qPrimaryKeyCategory.getCategory());
					}
				} else {
					// Choosing the null entry removes the foreign key's association.
					def.setAssociatedCategory( null);
				}
			}

			update();
			fireTableDataChanged();
		}
	}

	/**
	 * Shows the key cell with the same text the combo box uses, so displayed and edited values
	 * match.
	 */
	private class PrimaryKeyRenderer extends DefaultTableCellRenderer {
	
		@Override
		public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {
			// Use a bit more inset
			//			
			setBackground( null);
	
			JLabel comp = (JLabel) super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column);
			comp.setBorder( new EmptyBorder( 2, 2, 2, 0));
			
			// The text is replaced after super, which would otherwise show the category's
			// toString.
			comp.setText( PrimaryKeyComboBox.getRendererValue( (QPrimaryKeyCategory) value));
			
			return comp;
		}
	}
}
