/*
 * A wizard page where the user sets up each column of an OLAP 2D data sink: whether it is
 * imported, its role type, its sort order and, when a target matrix exists, the matrix category it
 * matches. The table model reads and writes the sink's ColumnDefinition objects directly, so the
 * sink holds all the state. Each cell edit calls update() and refires the table, and changes to
 * inclusion, type or category also run the check that warns when there are more than 16
 * categories. Controls below the table set the item category name, whether the item category is
 * suppressed, and how blank category cells are treated, through the
 * actionUpdate/actionDo/actionGetOptions methods named after each action. willTransitionTo
 * re-syncs the columns with the data, and getNextPane shows the group/descriptor pane only when an
 * included column is a Descriptor or Group.
 */
package com.sytalin.datalink.ui.internal.sink.olap;

import com.sytalin.datalink.core.iapi.sink.olap.ColumnDefinition;
import com.sytalin.datalink.core.iapi.sink.olap.OLAP2DDataSink;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.data.core.api.Sort;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleInspectorAction;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.wizard.WizardPane;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.layout.SubxLayout;
import com.dornelix.general.ui.iapi.layout.SubxLayoutConstants;
import com.dornelix.general.ui.iapi.widgets.ButtonPanel;
import com.dornelix.general.ui.iapi.widgets.CheckBox;
import com.dornelix.general.ui.iapi.widgets.ComboBox;
import com.dornelix.general.ui.iapi.widgets.Label;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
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

public class OW2_CategoryDefinition extends OLAPWizletPane implements SubxLayoutConstants
{
	/**
	 * Stays null until the constructor creates it, which happens after the item category actions
	 * are registered. The update methods for those actions treat null as "not suppressed".
	 */
	AbstractSimpleInspectorAction<Boolean> suppressItemCategoryAction;
	
	public OW2_CategoryDefinition() {
		SubxLayout layout = new SubxLayout();
		this.setLayout(layout);
		
		//add help header
		String helpString = Messages.getString("OW2_CategoryDefinition0"); //$NON-NLS-1$
		this.add(this.getHelpArea(helpString), SubxLayoutConstants.sHelpArea);
		
		//add table
		this.columnConfigTable = new JTable(new ColumnConfigTableModel());
		// Renderers and editors are chosen by the class that ColumnConfigTableModel.getColumnClass
		// reports, so each entry applies to exactly one table column. BooleanEditor serves as both
		// renderer and editor for the inclusion column.
		this.columnConfigTable.setDefaultRenderer(Object.class, new DefaultRenderer());
		this.columnConfigTable.setDefaultRenderer(Boolean.class, new BooleanEditor());
		this.columnConfigTable.setDefaultEditor(Boolean.class, new BooleanEditor());
		this.columnConfigTable.setDefaultEditor(ColumnDefinition.Type.class, new TypeCombo());
		this.columnConfigTable.setDefaultEditor(QInternalCategory.class, new CategoryCombo());
		this.columnConfigTable.setDefaultRenderer(QInternalCategory.class, new DefaultRenderer());
		this.columnConfigTable.setDefaultEditor(Sort.class, new SortCombo());
		TableColumnModel cmodel = this.columnConfigTable.getColumnModel();
		// Column 2 is the Sort column and column 0 is the inclusion checkbox, which also shows the
		// column name. willTransitionTo repeats these widths because a structure change rebuilds
		// the columns.
		cmodel.getColumn(2).setPreferredWidth(50);
		cmodel.getColumn(0).setMinWidth(150);
		// The horizontal scrollbar is off, so the table columns are squeezed to fit the pane's
		// width.
		this.add(new JScrollPane(this.columnConfigTable, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER), "scroller"); //$NON-NLS-1$
		
		//create widget
		SimpleWidgetAction action = new SimpleWidgetAction("SetItemCategoryLabel", this); //$NON-NLS-1$
		this.add(new Label(Messages.getString("OW2_CategoryDefinition8"), action), "itemCategoryLabel"); //$NON-NLS-1$ //$NON-NLS-2$
		SimpleWidgetAction action2 = new SimpleWidgetAction("SetItemCategory", this);
		this.add(new ComboBox(action2), "itemCategoryCombo");
		addAction(action);
		addAction(action2);
		
		suppressItemCategoryAction = new AbstractSimpleInspectorAction<Boolean>(Messages.getString("OW2_CategoryDefinition_SuppressItemCategoryMsg")) {
			@Override
			public Boolean getValue() {
				// The stored sink flag is kept even when more than one item column is included; in
				// that case it simply reads as false here.
				if (OW2_CategoryDefinition.this.getSink().isSuppressItemCategory() && getIsEnabled())
					return true;
				return false;
			}
			@Override
			public void setValue(Boolean value) {
				OW2_CategoryDefinition.this.getSink().setSuppressItemCategory(value);
			}
			
			/** This action is enabled when zero or one data item columns are included to be imported */
			public boolean getIsEnabled() {
				// Only included columns of type Item are counted, and the loop exits as soon as
				// the count reaches 2. For example, with Item (included), Item (skipped) and Item
				// (included), the count goes 1, 1, 2 and the method returns false on the third
				// column.
				int count = 0;
				for (ColumnDefinition def : getSink().getColumns()) {
					if (!def.isSkipped() && def.getType() == ColumnDefinition.Type.Item)
						count++;
					if (count > 1)
						return false;
				}
				return true;
			}
		};
		addAction(suppressItemCategoryAction);
		CheckBox supPrsItmCat = new CheckBox(suppressItemCategoryAction);
		supPrsItmCat.setToolTipText(Messages.getString("OW2_CategoryDefinition_SuppressItemCategoryTooltip"));
		this.add(supPrsItmCat, "suppressbox");
		
		//add select all controls
		this.add(new ButtonPanel.HorizontalButtonPanel(new AbstractInspectorAction[]{this.selectAllAction, this.clearAllAction}, 5), "buttons"); //$NON-NLS-1$
		
		//add blank cell definition
		SimpleWidgetAction action_blankdefaults = new SimpleWidgetAction(Messages.getString("OW2_CategoryDefinition12"), "SetBlankCategoryCells", this); //$NON-NLS-1$ //$NON-NLS-2$
		this.addAction(action_blankdefaults);
		CheckBox cb_blankdefaults = new CheckBox(action_blankdefaults);
		this.add(cb_blankdefaults, "blanks"); //$NON-NLS-1$
		
		//layoutHelpArea
		this.layoutHelpArea(layout);
		
		//set constraints
		layout.addConstraint("header",  cTop,		sHelpArea,  cBottom,	5);		//$NON-NLS-1$
		layout.addConstraint("header",  cLeft,		"scroller", cLeft);		//$NON-NLS-1$ //$NON-NLS-2$
		layout.addConstraint("header",  cRight,  	"scroller", cRight);	//$NON-NLS-1$ //$NON-NLS-2$
		layout.addConstraint("scroller",cTop, 		sHelpArea,  cBottom,	5);	//$NON-NLS-1$
		layout.addConstraint("scroller",cLeft, 		"_container",cLeft,			10);	//$NON-NLS-1$//$NON-NLS-2$
		layout.addConstraint("scroller",cRight, 	"_container",cRight,		-10);	//$NON-NLS-1$//$NON-NLS-2$
		layout.addConstraint("scroller",cBottom,   	"buttons",   cTop,		-8);	//$NON-NLS-1$//$NON-NLS-2$
		layout.addConstraint("buttons", cBottom, 	"blanks",    cTop,		-8);	//$NON-NLS-1$//$NON-NLS-2$
		layout.addConstraint("buttons", cLeft,		"scroller",  cLeft);		//$NON-NLS-1$//$NON-NLS-2$
		layout.addConstraint("itemCategoryCombo",cLeft, "itemCategoryLabel",cRight,			4);		//$NON-NLS-1$//$NON-NLS-2$
		layout.addConstraint("itemCategoryCombo",cBottom, "_container",cBottom,				-24);	//$NON-NLS-1$//$NON-NLS-2$
		layout.addConstraint("itemCategoryLabel",cLeft, "buttons",cLeft);							//$NON-NLS-1$//$NON-NLS-2$
		layout.addConstraint("itemCategoryLabel",cVerticalCenter, "itemCategoryCombo",cVerticalCenter);	//$NON-NLS-1$//$NON-NLS-2$
		layout.addConstraint("blanks",cLeft, "buttons",cLeft);											//$NON-NLS-1$//$NON-NLS-2$
		layout.addConstraint("blanks",cBottom, "itemCategoryCombo",cTop,			-8);	//$NON-NLS-1$//$NON-NLS-2$
		layout.addConstraint("suppressbox",cLeft, "buttons",cLeft);										//$NON-NLS-1$//$NON-NLS-2$
		layout.addConstraint("suppressbox",cTop, "itemCategoryCombo",cBottom,		4);	//$NON-NLS-1$//$NON-NLS-2$
		
	}
	
	private void selectAll(boolean option) {
		// Marks every sink column as included (option true) or skipped (option false).
		ColumnDefinition[] setters = this.getSink().getColumns();
		for (int ct = 0; ct < setters.length; ct++)
			setters[ct].setSkipped(!option);
		// Repaint is enough here because the model reads the sink on every call and the row count
		// does not change.
		this.columnConfigTable.repaint();
		this.update();
	}
	
	public void actionUpdateSetItemCategoryLabel(SimpleWidgetAction<String> action) {
		OLAP2DDataSink settings = this.getSink();
		// The label is enabled only for an existing matrix that has data items, and only while the
		// item category is not suppressed.
		action.setEnabled(settings.isExistingMatrix() && settings.hasDataItems() && (this.suppressItemCategoryAction == null  || suppressItemCategoryAction.getValue() == false));
	}
	public void actionDoSetItemCategoryLabel(IWidget<String> widget) {
		
	}
	
	/**
	 * Stands in for a null item category name inside the combo. actionUpdateSetItemCategory maps
	 * null to this label, and actionDoSetItemCategory maps it back to null.
	 */
	public final static String cNewCategoryLabel = Messages.getString("OW2_CategoryDefinition5"); //$NON-NLS-1$
	public void actionUpdateSetItemCategory(SimpleWidgetAction<String> action) {
		OLAP2DDataSink settings = this.getSink();
		String value = settings.getItemCategoryName();
		if (value == null)
			value = cNewCategoryLabel;
		action.setCurrentValue(value);
		action.setEnabled(settings.isExistingMatrix() && settings.hasDataItems() && (this.suppressItemCategoryAction == null  || suppressItemCategoryAction.getValue() == false));
	}
	public void actionDoSetItemCategory(IWidget<String> widget) {
		String value = widget.getValue();
		if (cNewCategoryLabel.equals(value))
			value = null;
		this.getSink().setItemCategoryName(value);
		this.checkNumberOfCategories();
	}
	public Collection<String> actionGetOptionsSetItemCategory() {
		// The list is copied into an ArrayList because the list from Arrays.asList is fixed-size
		// and would reject the add below. The current name is put first.
		List<String> values = new ArrayList<String>(Arrays.asList(getSink().getPossibleRendezvousCategories()));
		if (this.getSink().getItemCategoryName() != null)
			values.add(0, this.getSink().getItemCategoryName());
		
		return values;
	}
	
	public void actionUpdateSetBlankCategoryCells(SimpleWidgetAction<Boolean> action) {
		OLAP2DDataSink settings = this.getSink();
		action.setCurrentValue(Boolean.valueOf(settings.getBlankCategoryCellsAssumePrevious()));
	}
	public void actionDoSetBlankCategoryCells(IWidget<Boolean> widget) {
		Boolean b = widget.getValue();
		// A null widget value leaves the stored setting unchanged.
		if (b != null)
			this.getSink().setBlankCategoryCellsAssumePrevious(b.booleanValue());
	}
	public Collection<Boolean> actionGetOptionsSetBlankCategoryCells() {
		return CollectionUtilities.cBooleans;
	}
	
	@Override
	public WizardPane getNextPane() {
		// If any included column is a Descriptor or Group, the group/descriptor pane comes next.
		// Otherwise that pane is skipped: it is first given this wizard context so that its own
		// getNextPane can resolve the page after it.
		for (ColumnDefinition def : this.getSink().getColumns()) {
			if (!def.isSkipped() && (def.getType() == ColumnDefinition.Type.Descriptor || def.getType() == ColumnDefinition.Type.Group)) {
				return this.groupAndDescriptorConfigPane;
			}
		}
		this.groupAndDescriptorConfigPane.setWizardContext(this.getWizardContext());
		return this.groupAndDescriptorConfigPane.getNextPane();
	}
	
	/**
	 * The group pane is listed as the only next pane, even though getNextPane can skip past it.
	 */
	public WizardPane[] getAllNextPanes() {
		return new WizardPane[]{this.groupAndDescriptorConfigPane};
	}
	
	@Override
	public void willTransitionTo(boolean forward) {
		super.willTransitionTo(forward);
		
		//synchronize file columns to the stored column definitions
		this.getSink().synchronizeColumnsToData();
		
		// The structure change is fired only when moving forward. It also picks up a change in
		// column count, which is 3 without a target matrix and 4 with one. It resets column
		// widths, so they are set again below.
		if (forward) {
			((ColumnConfigTableModel)this.columnConfigTable.getModel()).fireTableStructureChanged();
			TableColumnModel cmodel = this.columnConfigTable.getColumnModel();
			cmodel.getColumn(2).setPreferredWidth(50);
			cmodel.getColumn(0).setMinWidth(150);
			UIUtilities.setPreferredTableRowHeight(this.columnConfigTable);
		}
		
		this.update();
		this.revalidate();
	}
	
	@Override
	public boolean canAdvance() {
		// Advancing is blocked while the sink has more than 16 categories, the same limit
		// checkNumberOfCategories warns about.
		if (super.canAdvance()) {
			if (getSink().getCategoryCount() <= 16)
				return true;
			
			return false;
		}
		
		return false;
	}
	
	/**
	 * There is one row per sink column. The rendezvous-category column exists only when the sink
	 * has a target matrix.
	 */
	private class ColumnConfigTableModel extends AbstractTableModel {
		public int getRowCount() {
			// With no sink the table shows no rows.
			return OW2_CategoryDefinition.this.getSink() != null?OW2_CategoryDefinition.this.getSink().getColumns().length:0;
		}
		public int getColumnCount() {
			return 3 + (OW2_CategoryDefinition.this.getSink() != null && OW2_CategoryDefinition.this.getSink().getTargetMatrix() != null?1:0);
		}
		public Object getValueAt(int rowIndex, int columnIndex) {
			// The sink's column array is read on every call, so edits made elsewhere show up on
			// the next repaint.
			ColumnDefinition def = OW2_CategoryDefinition.this.getSink().getColumns()[rowIndex];
			switch (columnIndex) {
			// The checkbox shows inclusion, which is the inverse of the skipped flag.
			case 0: return !def.isSkipped();
			case 1: return def.getType();
			case 2: return def.getSort();
			case 3: return def.getRendezvousCategory();
			}
			return null;
		}
		public String getColumnName(int column) {
			switch (column) {
			case 0: return Messages.getString("OW2_CategoryDefinition54"); //$NON-NLS-1$
			case 1: return Messages.getString("OW2_CategoryDefinition56"); //$NON-NLS-1$
			case 2: return Messages.getString("OW2_CategoryDefinition58"); //$NON-NLS-1$
			case 3: return Messages.getString("OW2_CategoryDefinition60"); //$NON-NLS-1$
			}
			return super.getColumnName(column);
		}
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case 0: return Boolean.class;
			case 1: return ColumnDefinition.Type.class;
			case 2: return Sort.class;
			case 3: return QInternalCategory.class;
			}
			return super.getColumnClass(columnIndex);
		}
		/**
		 * A skipped row locks every cell except its checkbox. Sort is editable only for category
		 * or Group columns, and the rendezvous category only for category columns.
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			ColumnDefinition settings = OW2_CategoryDefinition.this.getSink().getColumns()[rowIndex];
			switch (columnIndex) {
			case 0: return true;
			case 1: return !settings.isSkipped();
			case 2: return !settings.isSkipped() && (settings.isCategory() || settings.getType() == ColumnDefinition.Type.Group);
			case 3: return !settings.isSkipped() && settings.isCategory();
			}
			return super.isCellEditable(rowIndex, columnIndex);
		}
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			ColumnDefinition settings = OW2_CategoryDefinition.this.getSink().getColumns()[rowIndex];
			switch (columnIndex) {
			// When a Group column is unchecked, its own grouped-by link is cleared, and so is the
			// link of any column that was grouped by it. For example, if B is grouped by group
			// column A and A is unchecked, both A's and B's links become null.
			case 0: settings.setSkipped(!((Boolean)aValue).booleanValue());
				if (settings.isSkipped() && settings.getType() == ColumnDefinition.Type.Group) {
					settings.setGroupedByColumn(null);
					for (ColumnDefinition def : OW2_CategoryDefinition.this.getSink().getColumns())
						if (def.getGroupedByColumn() == settings)
							def.setGroupedByColumn(null);
				}
				
				OW2_CategoryDefinition.this.checkNumberOfCategories();
				break;
			case 1: settings.setType((ColumnDefinition.Type)aValue);

				OW2_CategoryDefinition.this.checkNumberOfCategories();
				break;
			case 2: settings.setSort((Sort)aValue); break;
			case 3: settings.setRendezvousCategory((QInternalCategory)aValue);

				OW2_CategoryDefinition.this.checkNumberOfCategories();
				break;
			}
			// The whole table is refreshed because one edit can change what is editable elsewhere
			// in the row. For example, switching a type to Group makes the Sort cell editable and
			// drops its grey background.
			OW2_CategoryDefinition.this.update();
			this.fireTableDataChanged();
		}
	}
	/**
	 * The combo's action fires editing-stopped as soon as a value is chosen, so the choice is
	 * committed without leaving the cell.
	 */
	private class TypeCombo extends AbstractCellEditor implements TableCellEditor {
		ComboBox<ColumnDefinition.Type> box;
		public TypeCombo() {
			super();
			this.box = new ComboBox<ColumnDefinition.Type>(new AbstractInspectorAction<ColumnDefinition.Type>() {
				protected void performAction(java.awt.event.ActionEvent e) {
					fireEditingStopped();
				}
			});
		}
		public Object getCellEditorValue() {
			return this.box.getSelectedItem();
		}
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			// The options are reset on each edit to all the Type values, and then the cell's
			// current value is selected.
			this.box.getInspectorAction().setCurrentOptions(Arrays.asList(ColumnDefinition.Type.values()));
			this.box.getInspectorAction().setCurrentValue((ColumnDefinition.Type)value);
			return this.box;
		}
	}
	private class SortCombo extends AbstractCellEditor implements TableCellEditor {
		ComboBox<Sort> box;
		public SortCombo() {
			super();
			this.box = new ComboBox<Sort>(new AbstractInspectorAction<Sort>() {
				protected void performAction(java.awt.event.ActionEvent e) {
					fireEditingStopped();
				}
			});
		}
		public Object getCellEditorValue() {
			return this.box.getSelectedItem();
		}
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			// The options are all the Sort values, reloaded each time the editor opens.
			this.box.getInspectorAction().setCurrentOptions(Arrays.asList(Sort.values()));
			this.box.getInspectorAction().setCurrentValue((Sort)value);
			return this.box;
		}
	}
	private class CategoryCombo extends AbstractCellEditor implements TableCellEditor {
		ComboBox<QInternalCategory> box;
		public CategoryCombo() {
			super();
			this.box = new ComboBox<QInternalCategory>(new AbstractInspectorAction<QInternalCategory>() {
				protected void performAction(java.awt.event.ActionEvent e) {
					fireEditingStopped();
				}
			});
		}
		public Object getCellEditorValue() {
			return this.box.getSelectedItem();
		}
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			// The options are the target matrix's categories. With no sink or no matrix, the combo
			// is shown disabled and keeps whatever options it had before.
			QInternalMatrix matrix = OW2_CategoryDefinition.this.getSink() != null?OW2_CategoryDefinition.this.getSink().getTargetMatrix():null;
			this.box.setEnabled(matrix != null);
			if (matrix != null) {
				this.box.getInspectorAction().setCurrentOptions(matrix.getCategories());
				this.box.getInspectorAction().setCurrentValue((QInternalCategory)value);
			}
			return this.box;
		}
	}
	/**
	 * One CheckBox is shared for rendering every boolean cell and for editing. Each call resets
	 * its colours, text and value, so nothing carries over from the previous cell.
	 */
	private class BooleanEditor extends AbstractCellEditor implements TableCellEditor, TableCellRenderer {
		CheckBox box;
		public BooleanEditor() {
			super();
			this.box = new CheckBox(new AbstractInspectorAction<Boolean>() {
				protected void performAction(java.awt.event.ActionEvent e) {
					fireEditingStopped();
				}
			});
		}
		public Object getCellEditorValue() {
			return Boolean.valueOf(this.box.isSelected());
		}
		
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// Rendering reuses the editor setup, so a cell looks the same whether or not it is
			// being edited.
			return this.getTableCellEditorComponent(table, value, isSelected, row, column);
		}
		
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			// Selected cells take the table's selection colours. Otherwise cells that cannot be
			// edited get the grey disabled background.
			if (isSelected) {
				this.box.setBackground(table.getSelectionBackground());
				this.box.setForeground(table.getSelectionForeground());
			}
			else {
				if (!table.isCellEditable(row, column)) {
					this.box.setBackground(sDisabledColor);
				} else {
					this.box.setBackground(table.getBackground());
				}
				this.box.setForeground(table.getForeground());
			}
			// In column 0 the checkbox label is the column's name, so that column also serves as
			// the name column. Any other boolean cell gets no text.
			if (OW2_CategoryDefinition.this.getSink() != null && column == 0)
				this.box.setText(OW2_CategoryDefinition.this.getSink().getColumns()[row].getName());
			else
				this.box.setText(null);
			this.box.getInspectorAction().setCurrentValue((Boolean)value);
			return this.box;
		}
	}
    /**
     * The grey background shared by both renderers for cells that cannot be edited.
     */
    static final Color sDisabledColor = new Color(240,240,240); // DISABLED BACKGROUND
    private class DefaultRenderer extends DefaultTableCellRenderer {
    	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    		// Setting the background to null makes DefaultTableCellRenderer fall back to the
    		// table's own background for editable or selected cells.
    		if (!table.isCellEditable(row,column) && !isSelected)
    			this.setBackground(sDisabledColor);
    		else
    			this.setBackground(null);
    		Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    		// The border is set after super, so it replaces the focus border that super may have
    		// just applied.
    		this.setBorder(new EmptyBorder(2, 2, 2, 0));
    		return comp;
    	}
    }

    	
	JTable columnConfigTable;
	/**
	 * Created together with this pane and returned by getNextPane and getAllNextPanes.
	 */
	OW3_CategoryGroupDefinition groupAndDescriptorConfigPane = new OW3_CategoryGroupDefinition();
	
	/**
	 * The actions behind the select-all and clear-all buttons, which include or skip every column
	 * through selectAll.
	 */
	private final AbstractInspectorAction<Void> selectAllAction = new AbstractInspectorAction<Void>() {
		public void init() {
			this.setName(Messages.getString("OW2_CategoryDefinition88")); //$NON-NLS-1$
		}
		protected void performAction(ActionEvent e) {
			OW2_CategoryDefinition.this.selectAll(true);
		}
	};
	private final AbstractInspectorAction<Void> clearAllAction = new AbstractInspectorAction<Void>() {
		public void init() {
			this.setName(Messages.getString("OW2_CategoryDefinition89")); //$NON-NLS-1$
		}
		protected void performAction(ActionEvent e) {
			OW2_CategoryDefinition.this.selectAll(false);
		}
	};
	/**
	 * Only warns; the change that raised the count is kept, and canAdvance is what blocks moving
	 * on while the count is above 16.
	 */
	private void checkNumberOfCategories() {
		//warn when the number of categories exceeds the limit of 16
		if (this.getSink().getCategoryCount() > 16) {
			this.getWizardContext().showMessageDialog(Messages.getString("OW2_CategoryDefinition90"), Messages.getString("OW2_CategoryDefinition91"), //$NON-NLS-1$ //$NON-NLS-2$
					2);
		}
	}
}
