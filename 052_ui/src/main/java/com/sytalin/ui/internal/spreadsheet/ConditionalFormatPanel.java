/*
 * Edits a list of up to ten conditional formats, each pairing an expression with a cell format,
 * and rebuilds a QConditionalFormat from them. ConditionalFormatModel copies the incoming
 * conditions into ConditionalFormatEntry rows, and VariableHeightTable shows each row in two
 * columns, expression text and a format preview. The table reports its selection to setValue,
 * which sets currentEntry. The actionDo, actionCan and actionUpdate methods back the actions
 * created in initComponents: they move, add and remove rows through the model, write the edited
 * expression into currentEntry, and open ConditionalFormatSetDialog to replace its format.
 * getNewFormat reads the rows back into a new format.
 */
package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.core.api.QFormat;
import com.sytalin.core.api.grid.format.QBasicFormat;
import com.sytalin.core.api.grid.format.QConditionalFormat;
import com.sytalin.core.api.grid.format.QHasCellFormatProperties;
import com.sytalin.engine.api.QExpression;
import com.sytalin.engine.api.QMatrix;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.util.ColorUtilities;
import com.dornelix.general.core.iapi.util.FontUtilities;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.widgets.DialogState;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.widgets.UpdatablePanel;
import com.dornelix.general.ui.iapi.MigLayoutConstants;
import com.dornelix.general.ui.iapi.swing.SubxDefaultTableCellRenderer;
import com.dornelix.general.ui.iapi.swing.SubxScrollPane;
import com.dornelix.general.ui.iapi.widgets.Button;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.font.TextAttribute;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import net.miginfocom.swing.MigLayout;

public class ConditionalFormatPanel extends UpdatablePanel
{
    /**
     * Owner of the dialog opened by actionDoSetFormat; its modelFrame is handed to the expression
     * panel.
     */
    private final ConditionalFormatDialog parentDialog;
    protected VariableHeightTable expressionList;
    protected ConditionalFormatModel model;
    protected ExpressionPanel expressionPanel;
    /**
     * Format the panel starts from; the model copies its conditions, and the panel writes nothing
     * back to it.
     */
    protected QConditionalFormat conditionalFormat;
    /**
     * Passed both to the expression panel and to the factory call that builds the result in
     * getNewFormat.
     */
    protected QMatrix expressionParser;
    /**
     * Base of every entry's full format, the format subtracted again on export, and the preview
     * style for rows without a usable expression.
     */
    protected QHasCellFormatProperties.Single defaultFormat;
    /**
     * Entry of the selected row, or null when none; set only through setValue, and the target of
     * the expression and format actions.
     */
    protected ConditionalFormatEntry currentEntry;

    @SuppressWarnings("unchecked")
    public ConditionalFormatPanel(ConditionalFormatDialog dialog, 
            QHasCellFormatProperties.Single defaultFormat, 
            QMatrix expressionParser,
            QConditionalFormat newFormat,
            String leftHandSideString)
    {
        setName("ConditionalFormatPanel");
        parentDialog = dialog;
        conditionalFormat = newFormat;
        this.defaultFormat = defaultFormat;

        this.expressionParser = expressionParser;
        // All fields must be assigned first, because building the model and the table reads
        // conditionalFormat and defaultFormat.
        initComponents();
    }

    protected void initComponents()
    {
        // Three layout columns: the table spans the first two and the move buttons sit in the
        // third.
        setLayout(new MigLayout(MigLayoutConstants.extendContentPaneConstraints("insets 0"),
                  "[][][fill]"));

        model = new ConditionalFormatModel(conditionalFormat);
        // The table's constructor selects row 0, which through valueChanged already sets
        // currentEntry to the first entry.
        expressionList = new VariableHeightTable(model);
        expressionList.setName("ExpressionList");
        
        add(new SubxScrollPane(expressionList),
            "h 60:80:, growx, pushy 50,growy, spanx 2");

        JPanel buttons =  new JPanel(new MigLayout("insets 0", "[fill]"));
        // The action name, such as MoveUp, matches the actionDoMoveUp and actionCanMoveUp methods
        // below.
        SimpleWidgetAction<Void> action =
            new SimpleWidgetAction<Void>(Messages.getString("ConditionalFormatPanel3"), "MoveUp", this);
        addUpdatable(action);
        buttons.add(new Button(action), "aligny top,growy 0,wrap");

        action = new SimpleWidgetAction<Void>(Messages.getString("ConditionalFormatPanel6"), "MoveDown", this);
        addUpdatable(action);
        buttons.add(new Button(action), "growy 0, wrap");
        add(buttons, "growy,wrap");

        action = new SimpleWidgetAction<Void>(Messages.getString("ConditionalFormatPanel17"), "SetFormat", this);
        addUpdatable(action);
        Button<Void> button = new Button<Void>(action);
        add(button, "pushx");

        action = new SimpleWidgetAction<Void>(Messages.getString("ConditionalFormatPanel9"), "Add", this);
        addUpdatable(action);
        add(new Button(action), "split");

        action = new SimpleWidgetAction<Void>(Messages.getString("ConditionalFormatPanel12"), "Remove", this);
        addUpdatable(action);
        add(new Button(action), "wrap");

        // Has no label; this action only carries the selected entry's expression between
        // currentEntry and the expression panel.
        SimpleWidgetAction<QExpression> expressionAction = new SimpleWidgetAction<QExpression>("SetExpression", this);
        addUpdatable(expressionAction);
        expressionPanel = new ExpressionPanel(expressionAction, 
                                              parentDialog.modelFrame, 
                                              expressionParser,
                                              false);

        // The width constraint ':N:' sets the expression panel's preferred width to the panel's
        // preferred width, measured from the controls added so far.
        add(expressionPanel,
            new StringBuilder("spanx 3, w :").append(
            getPreferredSize().width).append(":, growx, growy, pushy").toString());

        update();
    }


    public void setValue(Object value)
    {
        // A repeat of the current entry is ignored. Any value that is not an entry, including the
        // null sent when the selection is cleared, resets currentEntry to null.
        if (!ObjectUtilities.equals(value, currentEntry))
        {
            if (value instanceof ConditionalFormatEntry)
            {
                currentEntry = (ConditionalFormatEntry)value;
            }
            else
            {
                currentEntry = null;
            }
            // Refreshes the registered actions against the new entry.
            update();
        }
    }


    //
    //  Actions
    //
    public void actionDoMoveUp()
    {
        // Ends any expression edit before the rows shift under it.
        expressionPanel.stopEditing();
        int index = expressionList.getSelectedIndex();
        if (index > 0)
        {
            // move fires a delete and then an insert, and tableChanged selects the inserted row,
            // so the selection follows the entry: moving up from row 2 leaves row 1 selected.
            model.move(index, index - 1);
        }
    }


    /**
     * Enabled for any selected row except the first; getSelectedIndex is -1 while no row is
     * anchored.
     */
    public boolean actionCanMoveUp()
    {
        if (expressionList.getSelectedIndex() > 0)
        {
            return true;
        }
        return false;
    }


    public void actionDoMoveDown()
    {
        expressionPanel.stopEditing();
        int index = expressionList.getSelectedIndex();
        if (index >= 0 && index < model.conditionalList.size())
        {
            model.move(index, index + 1);
        }
    }


    /**
     * Enabled only when a row exists below the selection: with three rows, for indices 0 and 1.
     */
    public boolean actionCanMoveDown()
    {
        if (expressionList.getSelectedIndex() >= 0
            && expressionList.getSelectedIndex() < model.conditionalList.size() - 1)
        {
            return true;
        }
        return false;
    }


    public void actionDoAdd()
    {
        expressionPanel.stopEditing();
        model.add();
    }


    /**
     * Caps the list at ten rows, the same number of condition slots the model reads in its
     * constructor.
     */
    public boolean actionCanAdd()
    {
        if (model.conditionalList.size() < 10)
        {
            return true;
        }
        return false;
    }


    public void actionDoRemove()
    {
        expressionPanel.stopEditing();
        // If this was the only row, the model puts a blank entry back.
        model.remove(expressionList.getSelectedIndex());
    }


    /**
     * A lone row can be removed only when it holds an expression; removing it just resets it to a
     * blank entry.
     */
    public boolean actionCanRemove()
    {
        if (model.conditionalList.size() > 1 || model.getExpression(0) != null)
        {
            return true;
        }
        return false;
    }


    public void actionDoSetExpression(IWidget<QExpression> widget)
    {
        // Replaces the selected entry's expression with the one edited in the expression panel.
        currentEntry.setConditional(widget.getValue());
        // The preview column falls back to the default format when the expression is missing or
        // has an error, so a new expression can change the preview font and therefore the row
        // height.
        expressionList.setRowHeights();
    }


    public void actionUpdateSetExpression(SimpleWidgetAction<QExpression> action)
    {
        // No selection and an entry without an expression both clear the expression panel's value.
        if (currentEntry != null && currentEntry.getConditional() != null)
        {
            action.setCurrentValue(currentEntry.getConditional());
        }
        else
        {
            action.setCurrentValue(null);
        }
    }


    public void actionDoSetFormat(IWidget<Void> widget)
    {
        expressionPanel.stopEditing();
        // The dialog edits a copy of the entry's format, so Cancel leaves the entry untouched.
        ConditionalFormatSetDialog setDialog = 
            new ConditionalFormatSetDialog(parentDialog, currentEntry.getFormat());

        setDialog.pack();
        setDialog.centerToOwner();
        setDialog.setResizable(false);
        setDialog.pack();
        // Reading the state right below relies on this call returning only after the dialog has
        // closed.
        setDialog.setVisible(true);

        DialogState state = setDialog.getDialogState();

        if (state.result == ReturnState.State.OK)
        {
            // On OK the edited copy replaces the entry's format, and rows are remeasured because
            // its font may differ.
            currentEntry.setFormat((QBasicFormat.Mutable)state.value);
            expressionList.setRowHeights();
        }
        // Editing resumes whatever the dialog result was.
        expressionPanel.resumeEditing();
    }


    public void willDispose()
    {
        expressionPanel.removeEditor();
    }


    /**
     * Only entries with an expression make it into the result.
     */
    public QConditionalFormat getNewFormat()
    {
        return model.getNewFormat();
    }


    /**
     * Column 1 renderer: draws fixed sample text in the entry's style, and its preferred height is
     * what setRowHeights uses as the row height.
     */
    private static class FormatPreviewCellRenderer extends SubxDefaultTableCellRenderer
    {
        /**
         * Style used for rows whose expression is missing or has an error.
         */
        QFormat.Single defaultFormat;


        FormatPreviewCellRenderer(QFormat.Single defaultFormat)
        {
            super();
            this.defaultFormat = defaultFormat;
        }


        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row,
                                                       int column)
        {
            FormatPreviewCellRenderer comp = (FormatPreviewCellRenderer)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            if (value != null)
            {
                QExpression expr = ((ConditionalFormatEntry)value).getConditional();
                QBasicFormat.Mutable mformat = ((ConditionalFormatEntry)value).getFormat();
                comp.setText("123AaBbCc");
                // The entry's own format is shown only for a usable expression, one that is
                // non-null and has no error.
                if (mformat != null && expr != null && expr.getError() == null)
                {
                    comp.setFont(FontUtilities.getFont(mformat));
                    // Selected rows use ColorUtilities' selection variants of the same colors.
                    if (isSelected)
                    {
                        comp.setForeground(ColorUtilities.selectedColor(mformat.getForegroundColor()));
                        comp.setBackgroundPaint(ColorUtilities.selectedPaint(mformat.getBackgroundColor()));
                    }
                    else
                    {
                        comp.setForeground(mformat.getForegroundColor());
                        comp.setBackgroundPaint(mformat.getBackgroundColor());
                    }
                }
                else
                {
                    comp.setFont(FontUtilities.getFont(defaultFormat));
                    if (isSelected)
                    {
                        comp.setForeground(ColorUtilities.selectedColor(defaultFormat.getForegroundColor()));
                        comp.setBackgroundPaint(ColorUtilities.selectedPaint(defaultFormat.getBackgroundColor()));
                    }
                    else
                    {
                        comp.setForeground(defaultFormat.getForegroundColor());
                        comp.setBackgroundPaint(defaultFormat.getBackgroundColor());
                    }
                }
            }

            return comp;
        }


        /**
         * Painted by hand: the background paint fills the whole cell, then the text is drawn at
         * the left inset with its baseline one ascent below the top inset.
         */
        protected void paintComponent(Graphics g)
        {
            if (background != null)
            {
                background.fill((Graphics2D)g, new Rectangle(0,0, this.getWidth(), this.getHeight()));
            }

            Insets insets = this.getInsets();

            g.setColor(getForeground());
            FontMetrics metrics = g.getFontMetrics();
            String text = getText();
            Font font = getFont();
            Map<TextAttribute, ?> attributes = font.getAttributes();

            // AttributedString rejects empty text combined with a non-empty attribute map, so
            // empty text or an attribute-free font takes the plain drawString path.
            if (text.length() > 0 && attributes.size() > 0)
            {
                AttributedString str = new AttributedString(text, attributes);
                g.drawString(str.getIterator(), insets.left, insets.top + metrics.getAscent());
            }
            else
            {
                g.drawString(text, insets.left, insets.top + metrics.getAscent());
            }
        }
    }


    /**
     * Column 0 renderer: shows the expression text, or a message when the expression is missing or
     * has an error, styled with the entry's format in every case.
     */
    private class ExpressionCellRenderer extends SubxDefaultTableCellRenderer
    {
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row,
                                                       int column)
        {
            ExpressionCellRenderer comp = (ExpressionCellRenderer)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            if (value != null)
            {
                String string = null;
                QExpression expr = ((ConditionalFormatEntry)value).getConditional();
                if (expr == null)
                {
                    string = Messages.getString("ConditionalFormatPanel56"); //$NON-NLS-1$
                }
                else if (expr.getError() != null)
                {
                    string = Messages.getString("ConditionalFormatPanel57"); //$NON-NLS-1$
                }
                else
                {
                    string = expr.getExpressionString();
                }

                comp.setText(string);
                QBasicFormat.Mutable format = ((ConditionalFormatEntry)value).getFormat();
                comp.setFont(FontUtilities.getFont(format));
                if (isSelected)
                {
                    comp.setForeground(ColorUtilities.selectedColor(format.getForegroundColor()));
                    comp.setBackgroundPaint(ColorUtilities.selectedPaint(format.getBackgroundColor()));
                }
                else
                {
                    comp.setForeground(format.getForegroundColor());
                    comp.setBackgroundPaint(format.getBackgroundColor());
                }
            }
            return comp;
        }
    }


    /**
     * One table row: an expression, null for a blank row, and a complete cell format.
     */
    public static class ConditionalFormatEntry
    {
        protected QExpression conditional;
        protected QBasicFormat.Mutable format;


        public ConditionalFormatEntry(QExpression conditional, QBasicFormat format, QFormat.Single defaultFormat)
        {
            this.conditional = conditional;
            // Starts from a mutable copy of the default format and applies the given format to it;
            // getNewFormat later subtracts the default format from the result.
            this.format = QBasicFormat.cFactory.create(defaultFormat).mutableCopy();
            this.format.apply(format);
        }


        /**
         * Stores the given object itself; the panel passes in the copy returned by the format
         * dialog.
         */
        public void setFormat(QBasicFormat.Mutable value)
        {
            format = value;
        }


        /**
         * getNewFormat exports only the entries for which this is true.
         */
        public boolean isSet()
        {
            if (conditional != null)
            {
                return true;
            }
            return false;
        }


        public QExpression getConditional()
        {
            return this.conditional;
        }


        public void setConditional(QExpression conditional)
        {
            this.conditional = conditional;
        }


        public QBasicFormat.Mutable getFormat()
        {
            return this.format;
        }
    }


    /**
     * Single-selection table over the model; its selection drives the panel's currentEntry, and
     * its rows are sized by the preview column.
     */
    private class VariableHeightTable extends JTable
    {
        /**
         * Stays null until the JTable constructor returns, which valueChanged checks for.
         */
        ConditionalFormatModel model;

        VariableHeightTable(ConditionalFormatModel model)
        {
            super(model);

            this.model = model;
            getColumnModel().getColumn(0).setCellRenderer(new ExpressionCellRenderer());
            getColumnModel().getColumn(1).setCellRenderer(new FormatPreviewCellRenderer(defaultFormat));
            getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            setRowSelectionAllowed(true);
            setColumnSelectionAllowed(false);

            if (getModel().getRowCount() > 0)
            {
                setSelectedIndex(0);
            }
        }


        public int getSelectedIndex()
        {
            // Anchor index of the selection model, which is -1 before any row has been selected.
            return getSelectionModel().getAnchorSelectionIndex();
        }


        public void setSelectedIndex(int index)
        {
            getSelectionModel().setSelectionInterval(index, index);
        }


        /**
         * Scrolls the anchor row into view and passes its entry to setValue, or passes null for
         * index -1; an index past the end of the list is not forwarded.
         */
        public void valueChanged(ListSelectionEvent e)
        {
            super.valueChanged(e);
            int index = getSelectionModel().getAnchorSelectionIndex();
            scrollRectToVisible(getCellRect(index, 0, true));
            if (model != null && index < model.getSize())
            {
                ConditionalFormatPanel.this.setValue(index >= 0 ? model.getElementAt(index) : null);
            }
        }


        /**
         * Swing components may only be touched on the event dispatch thread, so calls from other
         * threads are queued with invokeLater.
         */
        public void setRowHeights()
        {
            if (SwingUtilities.isEventDispatchThread())
            {
                _setRowHeights();
            }
            else
            {
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        _setRowHeights();
                    }
                });
            }
        }


        private void _setRowHeights()
        {
            // Heights come from the preview column, whose font follows the entry's format.
            TableCellRenderer renderer = getColumnModel().getColumn(1).getCellRenderer();
            int rowCount = getModel().getRowCount();
            for (int ct = 0; ct < rowCount; ct++)
            {
                Component cell = prepareRenderer(renderer, ct, 1);
                int height = cell.getPreferredSize().height;
                // JTable.setRowHeight rejects heights below 1, so a zero measurement leaves that
                // row's height as it is.
                if (height != 0)
                {
                    setRowHeight(ct, height);
                }
            }
        }


        /**
         * After an insert the new row is selected; after a delete the row above it is selected, so
         * deleting row 2 selects row 1.
         */
        public void tableChanged(TableModelEvent e)
        {
            super.tableChanged(e);

            if (e.getType() == TableModelEvent.INSERT)
            {
                setSelectedIndex(e.getFirstRow());
            }
            else if (e.getType() == TableModelEvent.DELETE)
            {
                setSelectedIndex(e.getFirstRow() - 1);
            }
        }
    }


    /**
     * Table model over a list of entries; both columns return the whole entry, and the column
     * renderers pick what to show.
     */
    private class ConditionalFormatModel implements TableModel
    {
        private final EventListenerList listeners = new EventListenerList();
        /**
         * Never left empty: the constructor and remove add a blank entry whenever it would be.
         */
        private List<ConditionalFormatEntry> conditionalList = new ArrayList<ConditionalFormatEntry>();

        ConditionalFormatModel(QConditionalFormat format)
        {
            // Reads condition slots 0 to 9 and skips empty ones, so conditions in slots 0 and 3
            // become rows 0 and 1.
            for (int ct = 0; ct < 10; ct++)
            {
                if (format.getCondition(ct) != null)
                {
                    conditionalList.add(new ConditionalFormatEntry(format.getCondition(ct), format.getFormat(ct), defaultFormat));
                }
            }
            if (conditionalList.size() == 0)
            {
                // Fires an insert event, but during construction no listener is attached yet.
                addEmptyExpression();
            }
        }


        /**
         * Row order becomes condition order. Each kept format is stored as its difference from the
         * default format, as an immutable copy.
         */
        public QConditionalFormat getNewFormat()
        {
            List<QBasicFormat> formats = CollectionUtilities.createArrayList();
            List<QExpression> expressions = CollectionUtilities.createArrayList();
            for (int ct = 0; ct < conditionalList.size(); ct++)
            {
                ConditionalFormatEntry entry = conditionalList.get(ct);
                if (entry.isSet())
                {
                    QBasicFormat.Mutable mutable = entry.getFormat().mutableCopy();
                    mutable.subtract(defaultFormat);
                    formats.add(mutable.immutableCopy());
                    expressions.add(entry.getConditional());
                }
            }

            return QConditionalFormat.cFactory.create(expressions, formats, expressionParser);
        }


        public int getSize()
        {
            return conditionalList.size();
        }


        public Object getElementAt(int index)
        {
            return conditionalList.get(index);
        }


        public QExpression getExpression(int index)
        {
            return conditionalList.get(index).getConditional();
        }


        private void addEmptyExpression()
        {
            QBasicFormat format = QBasicFormat.cFactory.create();
            ConditionalFormatEntry entry = new ConditionalFormatEntry(null, format, defaultFormat);
            conditionalList.add(entry);
            // Announces the new last row, which the table's tableChanged then selects.
            tableRowsInserted(conditionalList.size() - 1);
        }


        public void remove(int index)
        {
            conditionalList.remove(index);
            // Removing the only row puts a blank one back and announces it as an insert plus an
            // update of row 0 instead of a delete.
            if (conditionalList.size() == 0)
            {
                addEmptyExpression();
                tableRowsChanged(0, 0);
            }
            else
            {
                tableRowsRemoved(index);
            }
        }


        public void add()
        {
            addEmptyExpression();
        }


        /**
         * Announced as a delete at oldIndex followed by an insert at newIndex, so newIndex must be
         * at most the list size left after the removal.
         */
        public void move(int oldIndex, int newIndex)
        {
            ConditionalFormatEntry oldConditional = conditionalList.remove(oldIndex);
            tableRowsRemoved(oldIndex);

            conditionalList.add(newIndex, oldConditional);
            tableRowsInserted(newIndex);
        }


        private void tableRowsChanged(int firstRow, int lastRow)
        {
            fireTableModelChanged(new TableModelEvent(this, firstRow, lastRow, TableModelEvent.ALL_COLUMNS, TableModelEvent.UPDATE));
        }


        private void tableRowsInserted(int firstRow)
        {
            fireTableModelChanged(new TableModelEvent(this, 
                    firstRow, firstRow, TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT));
        }


        private void tableRowsRemoved(int index)
        {
            fireTableModelChanged(new TableModelEvent(this, index, index, TableModelEvent.ALL_COLUMNS, TableModelEvent.DELETE));
        }


        public int getColumnCount()
        {
            return 2;
        }


        public int getRowCount()
        {
            return getSize();
        }


        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
            // Cells are never edited in place; changes go through the expression panel and the
            // format dialog.
            return false;
        }


        public Class<?> getColumnClass(int columnIndex)
        {
            if (columnIndex == 0 || columnIndex == 1)
            {
                return ConditionalFormatEntry.class;
            }
            else
            {
                return Object.class;
            }
        }


        public Object getValueAt(int rowIndex, int columnIndex)
        {
            if (columnIndex == 0 || columnIndex == 1)
            {
                return getElementAt(rowIndex);
            }
            else
            {
                return null;
            }
        }


        /**
         * Nothing to store, since no cell is editable.
         */
        public void setValueAt(Object aValue, int rowIndex, int columnIndex)
        {
        }


        public String getColumnName(int columnIndex)
        {
            if (columnIndex == 0)
            {
                return Messages.getString("ConditionalFormatPanel53"); //$NON-NLS-1$
            }
            else if (columnIndex == 1)
            {
                return Messages.getString("ConditionalFormatPanel54"); //$NON-NLS-1$
            }
            else
            {
                return null;
            }
        }


        public void addTableModelListener(TableModelListener l)
        {
            listeners.add(TableModelListener.class, l);
        }


        public void removeTableModelListener(TableModelListener l)
        {
            listeners.remove(TableModelListener.class, l);
        }


        /**
         * Each event reaches every registered TableModelListener, the table included.
         */
        protected void fireTableModelChanged(TableModelEvent event)
        {
            for (EventListener element : listeners.getListeners(TableModelListener.class))
            {
                ((TableModelListener)element).tableChanged(event);
            }
        }


    }

}
