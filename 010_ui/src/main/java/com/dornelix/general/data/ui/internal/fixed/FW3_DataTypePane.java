/*
 * Lets the user name and type the columns set up in the column step, while showing a table preview
 * of the data. The table allows selecting whole columns only, and each change of selection calls
 * update. The update makes the name field and the type combo show the value shared by all selected
 * columns, or nothing when they differ, and disables both when no column is selected. Edits in
 * those widgets are written to the source for every selected column. A checkbox stores whether the
 * first row holds headers and makes the table rebuild its columns.
 */
package com.dornelix.general.data.ui.internal.fixed;

import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.data.core.api.DataType;
import com.dornelix.general.data.core.iapi.fixed.XFixedWidthFileDataSource;
import com.dornelix.general.data.ui.iapi.AbstractDataSourceWizletPane;
import com.dornelix.general.data.ui.iapi.text.Raw2DDataTableModel;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.layout.SubxLayout;
import com.dornelix.general.ui.iapi.layout.SubxLayoutConstants;
import com.dornelix.general.ui.iapi.swing.SubxScrollPane;
import com.dornelix.general.ui.iapi.widgets.CheckBox;
import com.dornelix.general.ui.iapi.widgets.ComboBox;
import com.dornelix.general.ui.iapi.widgets.Label;
import com.dornelix.general.ui.iapi.widgets.LabelLine;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;
import com.dornelix.general.ui.iapi.widgets.TextField;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * Wizlet pane for selecting data types using the fixed width file data source.
 * This displays elements from the file, and allows users to
 * determine what the data types and column names should be.
 * 
 * This pane handles a representation of the data read from the file selected by
 * FW1_FilePane.
 * 
 */
public class FW3_DataTypePane
        extends AbstractDataSourceWizletPane
        implements SubxLayoutConstants, ListSelectionListener
{
    /**
     * Table model built over this pane, shown by the preview table.
     */
    protected AbstractTableModel                   previewModel;
    protected ComboBox<DataType>      dataTypeCombo;
    protected TextField<String> nameField;
    protected JTable            previewTable;

    /**
     * Wizlet constructor.
     */
    public FW3_DataTypePane()
    {
        SubxLayout layout = new SubxLayout();
        setLayout(layout);

        String helpMsg = Messages.getString("FW3_DataTypePane_HelpMsg");
        add(getHelpArea(helpMsg), sHelpArea);

        // Column settings
        add(new LabelLine(Messages.getString("FW3_DataTypePane_ColumnSettingLabel")), "columnSettingsLabel");
        
        add(new Label(Messages.getString("FW3_DataTypePane_DataTypeLabel")), "comboLabel");
        SimpleWidgetAction<DataType> action = new SimpleWidgetAction<DataType>("SetDataType", this);
        addAction(action);
        dataTypeCombo = new ComboBox<DataType>(action);

        add(dataTypeCombo, "combo");
        
        SimpleWidgetAction<String> nameAction = new SimpleWidgetAction<String>("SetName", this);
        addAction(nameAction);
        nameField = new TextField<String>(nameAction, true);
        
        add(new JLabel(Messages.getString("FW3_DataTypePane_NameLabel")), "nameLabel");
        add(nameField, "nameField");
        
        add(new LabelLine(Messages.getString("FW3_DataTypePane_OtherOptionsHeadingLabel")), "rowLabel");
        
        SimpleWidgetAction<Boolean> boolAction = 
            new SimpleWidgetAction<Boolean>(Messages.getString("FW3_DataTypePane_FirstRowIsColumnHeaderLabel"), "SetUseFirstRow", this);
        addAction(boolAction);
        add(new CheckBox(boolAction), "useFirstRowCheckBox");

        // Preview pane showing table of current values
        previewModel = new Raw2DDataTableModel(this);
        previewTable = new JTable();
        previewTable.setModel(previewModel);
        previewTable.setTableHeader(null);
        previewTable.setShowHorizontalLines(false);
        // Only whole columns can be selected, so getSelectedColumns gives exactly the columns the
        // settings apply to.
        previewTable.setRowSelectionAllowed(false);  
        previewTable.setColumnSelectionAllowed(true);
        previewTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Listening on the column model's selection catches changes of column selection, which is
        // what drives update.
        previewTable.getColumnModel().getSelectionModel().addListSelectionListener(this);
        // With auto resize off, columns keep their widths, and the scroll pane scrolls sideways
        // when they do not fit.
        previewTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        previewTable.setBackground(Color.white);
        previewTable.setName("PreviewTable");
        JScrollPane previewScroller = new SubxScrollPane(previewTable);
        previewScroller.setPreferredSize(new Dimension(300,100));
        add(previewScroller, "previewPane");
        add(new Label(Messages.getString("FW3_DataTypePane_PreviewLabel")), "previewLabel");

        layoutHelpArea(layout);

        layout.addConstraint("columnSettingsLabel", cLeft, sHelpArea, cLeft);
        layout.addConstraint("columnSettingsLabel", cTop, sHelpArea, cBottom, 10);
        layout.addConstraint("columnSettingsLabel", cRight, sHelpArea, cHorizontalCenter, -5);

        layout.addConstraint("nameLabel", cVerticalCenter, "nameField", cVerticalCenter);
        layout.addConstraint("nameLabel", cLeft, "columnSettingsLabel", cLeft, 5);
        
        layout.addConstraint("nameField", cTop, "columnSettingsLabel", cBottom, 10);
        layout.addConstraint("nameField", cLeft, "comboLabel, nameLabel", cRight, 4);
        layout.addConstraint("nameField", cRight, "columnSettingsLabel", cRight, -4);
        
        layout.addConstraint("comboLabel", cVerticalCenter, "combo", cVerticalCenter);
        layout.addConstraint("comboLabel", cLeft, "nameLabel", cLeft);
        layout.addConstraint("combo", cTop, "nameField", cBottom, 5);
        layout.addConstraint("combo", cLeft, "nameField", cLeft);
        
        layout.addConstraint("rowLabel", cLeft, sHelpArea, cHorizontalCenter, 5);
        layout.addConstraint("rowLabel", cTop, "columnSettingsLabel", cTop);
        layout.addConstraint("rowLabel", cRight, sHelpArea, cRight);
        layout.addConstraint("useFirstRowCheckBox", cLeft, "rowLabel", cLeft, 8);
        layout.addConstraint("useFirstRowCheckBox", cTop, "rowLabel", cBottom);
        
        layout.addConstraint("previewLabel", cLeft, "_container", cLeft);
        layout.addConstraint("previewLabel", cBottom, "previewPane", cTop, -4);

        layout.addConstraint("previewPane", cBottom, "_container", cBottom);
        layout.addConstraint("previewPane", cLeft, "previewLabel", cLeft);
        layout.addConstraint("previewPane", cRight, "_container", cRight);
        // Fixes the preview height at 100, the same as the scroll pane's preferred height.
        layout.addConstraint("previewPane", cHeight, 100);

        update();
    }

    /**
     * @return the fixed width file data source for this wizlet's widgets
     */
    public XFixedWidthFileDataSource getSource()
    {
        return (XFixedWidthFileDataSource) super.getSource();
    }

    public void valueChanged(ListSelectionEvent e)
    {
        // Reruns the update handlers so the combo and the name field follow the new selection.
        update();
    }

    public void actionDoSetDataType(IWidget<DataType> target)
    {
        DataType dt = target.getValue();
        int[] selectedCols = previewTable.getSelectedColumns();
        for (int ct = 0; ct < selectedCols.length; ct++)
        {
            // The table's selected column indexes are passed straight to the source.
            getSource().setColumnType(selectedCols[ct], dt);
        }
        // Repaints so the preview shows the new types.
        previewTable.repaint();
    }

    public void actionUpdateSetDataType(SimpleWidgetAction<DataType> target)
    {
        DataType dt = null;
        int[] selectedCols = previewTable.getSelectedColumns();
        // The combo is disabled when no column is selected.
        boolean hasSelection = (selectedCols.length > 0);
        target.setEnabled(hasSelection);
        for (int ct = 0; ct < selectedCols.length; ct++)
        {
            DataType ctDt = getSource().getColumnType(selectedCols[ct]);
            // Example: selected columns typed A and A give A, while A then B gives null, so the
            // combo shows no value for a mixed selection.
            if (dt == null) {
                dt = ctDt;
            } else if (!ObjectUtilities.equals(dt, ctDt))
            {
                dt = null;
                break;
            }
        }
        target.setCurrentValue(dt);
    }

    public void actionDoSetUseFirstRow(IWidget<Boolean> target)
    {
        getSource().setFirstRowIsHeaders(target.getValue());
        // A structure change makes the table rebuild its columns and rows with the new header
        // setting.
        previewModel.fireTableStructureChanged();
    }

    public void actionUpdateSetUseFirstRow(SimpleWidgetAction<Boolean> target)
    {
        if (getSource() != null)
        {
            target.setCurrentValue(getSource().getFirstRowIsHeaders());
        }
    }

    public Collection<DataType> actionGetOptionsSetDataType()
    {
        // Every DataType constant is offered in the combo.
        return Arrays.asList(DataType.values());
    }

    public void actionDoSetName(IWidget<String> target)
    {
        String name = target.getValue();
        int[] selectedCols = previewTable.getSelectedColumns();
        for (int ct = 0; ct < selectedCols.length; ct++)
        {
            // Every selected column gets the same name.
            getSource().setColumnName(selectedCols[ct], name);
        }
    }

    public void actionUpdateSetName(SimpleWidgetAction<String> target)
    {
        String name = null;
        int[] selectedCols = previewTable.getSelectedColumns();
        target.setEnabled(selectedCols.length > 0);
        for (int ct = 0; ct < selectedCols.length; ct++)
        {
            String nameCt = getSource().getColumnName(selectedCols[ct]);
            if (name == null)
                name = nameCt;
            else if (!ObjectUtilities.equals(name, nameCt))
            {
                // Differing names clear the field, in the same way as the type combo.
                name = null;
                break;
            }
        }
        target.setCurrentValue(name);
    }

    /**
     * Overridden to update the set of headers to be used in the table.
     */
    @Override
    public void willTransitionTo(boolean toLater)
    {
        // When toLater is true, the table rebuilds its columns from the source and the selection
        // is cleared, since old column indexes may not match the rebuilt columns.
        if (toLater)
        {
            previewModel.fireTableStructureChanged();
            previewTable.clearSelection();
        }
        super.willTransitionTo(toLater);
    }

    @Override
    protected void _update()
    {
        // Adds nothing to the superclass update.
        super._update();
    }
}
