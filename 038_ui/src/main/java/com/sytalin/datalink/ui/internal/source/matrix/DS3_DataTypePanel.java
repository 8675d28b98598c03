/*
 * Wizard page that previews the chosen matrix and lets the user assign a data type to one or more
 * selected preview columns. The type combo reads and writes through the data source for every
 * selected column, and it is enabled only while a column is selected. Column selection changes
 * call update so the combo follows the selection. Each forward entry rebuilds the preview model
 * and selects the first column.
 */
package com.sytalin.datalink.ui.internal.source.matrix;

import com.dornelix.general.data.core.api.DataType;
import com.dornelix.general.data.ui.api.DataSourceWizletPane;
import com.dornelix.general.data.ui.iapi.text.Raw2DDataTableModel;
import com.dornelix.general.ui.iapi.actions.ValueAction;
import com.dornelix.general.ui.iapi.actions.ValueActionBuilder;
import com.dornelix.general.ui.iapi.plaf.SubxTableHeaderUI;
import com.dornelix.general.ui.iapi.swing.SubxScrollPane;
import com.dornelix.general.ui.iapi.widgets.ComboBox;
import com.dornelix.general.ui.iapi.widgets.Label;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Arrays;
import java.util.Objects;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

public class DS3_DataTypePanel extends MatrixSourceWizletPane {

	protected ComboBox<DataType> dataTypeCombo;
	protected JTable previewTable;

	public DS3_DataTypePanel() {
		setLayout(new MigLayout("", "[][grow,align left]")); //$NON-NLS-1$
		String message = Messages.getString("DS3_DataTypePanel.Instructions");
		add(getHelpArea(message), "spanx,growx,growy,wrap"); //$NON-NLS-1$

		Label dataTypeLabel = new Label(Messages.getString("DS3_DataTypePanel.DataTypeLabel")); //$NON-NLS-1$
		add(dataTypeLabel);


		// The options are every DataType constant.
		ValueAction<DataType> dtAction = new ValueActionBuilder<DataType>().
				getter(this::getDataType).setter(this::setDataType).
				enabler(()->previewTable.getSelectedColumns().length > 0).
				optionProvider(()->Arrays.asList(DataType.values())).
				build();

		dataTypeCombo = new ComboBox<>(dtAction);

		add(dataTypeCombo, "gapy 5,wrap 5"); //$NON-NLS-1$

		previewTable = new JTable();
		previewTable.setModel(new MatrixPreviewTableModel(this));
		previewTable.setShowHorizontalLines(false);
		previewTable.setRowSelectionAllowed(false);
		previewTable.setColumnSelectionAllowed(true);
		previewTable.setDragEnabled(false);
		previewTable.getTableHeader().setReorderingAllowed(false);
		SubxTableHeaderUI.TableColumnSelector selector = new SubxTableHeaderUI.TableColumnSelector(previewTable);
		previewTable.getTableHeader().addMouseListener(selector);
		previewTable.getTableHeader().addMouseMotionListener(selector);
		previewTable.getTableHeader().setDefaultRenderer(new SubxTableHeaderUI.ColumnSelectionHeaderRenderer());
		previewTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		previewTable.getColumnModel().getSelectionModel().addListSelectionListener(e -> updateSelection());
		// With auto-resize off, columns keep their widths and the scroll pane scrolls sideways for
		// wide matrices.
		previewTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		previewTable.setBackground(Color.WHITE);
		previewTable.setName("PreviewTable");
		JScrollPane scroller = new SubxScrollPane(previewTable);
		scroller.setPreferredSize(new Dimension(300, 100));

		add(new Label(Messages.getString("DS3_DataTypePanel.PreviewLabel")), "wrap"); //$NON-NLS-1$
		add(scroller, "spanx 2, growx 100, pushx, growy 100, pushy, wrap");

		update();
	}

	/**
	 * Column reordering is disabled, so the selected view indices equal the data source's column
	 * indices. The table repaints afterwards so the preview shows the new type.
	 */
	protected void setDataType(DataType type) {
		int[] columns = previewTable.getSelectedColumns();
		for (int ct = 0; ct < columns.length; ct++)
			getSource().setDataType(columns[ct], type);
		previewTable.repaint();
	}

	/**
	 * Returns the type shared by all selected columns, or null when no column is selected or two
	 * types differ. For example, A, A, B gives null, while A, A gives A.
	 */
	protected DataType getDataType() {
		DataType type = null;
		int[] columns = previewTable.getSelectedColumns();
		for (int ct = 0; ct < columns.length; ct++) {
			DataType dt = getSource().getDataType(columns[ct]);
			if (type == null)
				type = dt;
			else if (!Objects.equals(type, dt)) {
				type = null;
				break;
			}
		}
		return type;
	}

	protected void updateSelection() {
		// Skipped while inUpdate is set, so selection events fired during update do not re-enter
		// it. The header repaint keeps the column highlighting current.
		if (!inUpdate) {
			update();
			previewTable.getTableHeader().repaint();
		}
	}

	@Override
	public void willTransitionTo(boolean next) {
		if (next) {
			// A fresh model reflects the matrix chosen on the previous page. Selecting column 0
			// enables the type combo right away.
			previewTable.setModel(new MatrixPreviewTableModel(this));
			previewTable.setColumnSelectionInterval(0, 0);
		}
		super.willTransitionTo(next);
	}

	// ----------------------------------------------------------------------------------
	// --------------------------- class MatrixPreviewTableModel ------------------------
	// ----------------------------------------------------------------------------------

	static class MatrixPreviewTableModel extends Raw2DDataTableModel {
		public MatrixPreviewTableModel(DataSourceWizletPane pane) {
			super(pane);
		}

		@Override
		public String getColumnName(int column) {
			// Header text comes from the preview data's column names.
			return getPreviewData().getColumnName(column);
		}

		@Override
		public int getRowCount() {
			// The preview shows at most 100 rows, so a 250-row source displays 100.
			return Math.min(super.getRowCount(), 100);
		}
	}
}
