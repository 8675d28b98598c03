/*
 * Shows a month combo box, a year spinner and a 6 by 7 grid of days, and turns the chosen day into
 * a result. A private Date holds the year, zero-based month and day. The action methods and the
 * table selection write into it, and update redraws the grid from it and reselects the day.
 * Accepting builds the value and checks the optional constraint. Both accepting and cancelling go
 * through finish, which sets done so that only the first outcome is recorded. finish then disposes
 * the dialog, if any, and passes the state to onDone, if set.
 */
package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.iapi.IntegerCache;
import com.dornelix.general.core.iapi.math.SubxDateTime;
import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.DialogState;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.layout.SubxLayout;
import com.dornelix.general.ui.iapi.layout.SubxLayoutConstants;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MouseInputListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Month and year picker over a 7x6 day grid. In a dialog the result is a Double date stored in
 * the dialog's DialogState; in a popup the value is converted by a DateConverter, must pass the
 * constraint, if any, and the DialogState goes to a callback. A double click on a day accepts it.
 *
 * @param <V> the type of the date value
 */
public class DateTimePanel<V> extends JPanel implements IUpdatable, SubxLayoutConstants, ListSelectionListener
{
	/**
	 * Month names in calendar order. The zero-based Date.month indexes this list, and indexOfMonth
	 * maps a chosen name back to that index.
	 */
	private static final List<String> sMonths = Arrays.asList(new String[] {
		Messages.getString("DateTimePanel0"), Messages.getString("DateTimePanel1"), Messages.getString("DateTimePanel2"), Messages.getString("DateTimePanel3"), Messages.getString("DateTimePanel4"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		Messages.getString("DateTimePanel5"), Messages.getString("DateTimePanel6"), Messages.getString("DateTimePanel7"), Messages.getString("DateTimePanel8"), Messages.getString("DateTimePanel9"), Messages.getString("DateTimePanel10"), Messages.getString("DateTimePanel11") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
    });
	
	/**
	 * Spinner bounds. buildUI replaces any starting date outside them because SpinnerNumberModel
	 * rejects an initial value outside its minimum and maximum.
	 */
	private static final int sMinYear = 1900;
	
	private static final int sMaxYear = 3000;
	
	/**
	 * Filled by buildUI. update calls update on each of these before it redraws the grid.
	 */
	private final Set<AbstractInspectorAction<?>> actions = new HashSet<AbstractInspectorAction<?>>();
	
	private CalendarTableModel calendarModel;
	private JTable table;
	/**
	 * The day being edited. Its month is zero-based, as GregorianCalendar expects, and getValue
	 * adds 1 back.
	 */
	private Date date;
	private SubxDialog parent;
	private DialogState state;
	private Consumer<DialogState> onDone;
	private Predicate<V> constraint;
	private DatePicker.DateConverter<V> converter;
	/**
	 * Set by finish so that any later OK or cancel call returns at once and leaves the state and
	 * onDone alone.
	 */
	private boolean done;
	
	public DateTimePanel(SubxDialog dialog, Object initialValue)
	{
		parent = dialog;
        
        // The state starts as Cancel with the initial value, so the dialog keeps that result
        // unless actionDoOK fills this same object.
        state = new DialogState(initialValue);
        state.result = ReturnState.State.Cancel;
        parent.setDialogState(state);
        
		// A non-null initial value is cast to Double here, so any other type throws
		// ClassCastException. With null, buildUI falls back to the current time.
		if (initialValue != null)
			date = new Date((Double)initialValue);
		buildUI();
	}

	/**
	 * A panel for a popup: the initial value is shown through the converter, and accepting or
	 * cancelling hands the DialogState (OK with the value, or Cancel) to onDone once.
	 */
	public DateTimePanel(Consumer<DialogState> onDone, V initialValue, Predicate<V> constraint, DatePicker.DateConverter<V> converter)
	{
		this.onDone = onDone;
		this.constraint = constraint;
		this.converter = converter;
		state = new DialogState(initialValue);
		state.result = ReturnState.State.Cancel;
		if (initialValue != null)
		{
			// The LocalDate's 1-based month is what SubxDateTime.getDate takes. Date then turns it
			// back into a zero-based month.
			LocalDate local = converter.convertToLocalDate(initialValue);
			date = new Date(SubxDateTime.getDate(local.getYear(), local.getMonthValue(), local.getDayOfMonth()));
		}
		buildUI();
	}

	/**
	 * The popup's hide handler: a cancelled hide cancels, any other accepts the shown day, or
	 * cancels if that day fails the constraint.
	 */
	public void dismiss(boolean canceled)
	{
		if (!canceled)
			actionDoOK();
		// This also runs after a successful OK, but done makes it return at once. It therefore
		// only cancels when OK did not finish.
		actionDoCancel();
	}

	private void buildUI()
	{
		// Replacing a missing or out-of-range year keeps the spinner model's starting value inside
		// its bounds.
		if ((date == null) || (date.year < sMinYear) || (date.year > sMaxYear))
			date = new Date(SubxDateTime.convertMillisToSytalinDate(System.currentTimeMillis()));
        
        
        // Construct UI.

        final SubxLayout layout = new SubxLayout();
        this.setLayout(layout);
		this.setBorder(Settings.cContentPanelBorder);
        
        
        calendarModel = new CalendarTableModel();
        table = new JTable(calendarModel);
		// The replaced UI supplies the mouse handling. With both row and column selection on, a
		// single cell rather than a whole row is highlighted.
		table.setUI(new DayTableUI());
        table.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
        table.setColumnSelectionAllowed(true);
        table.setRowSelectionAllowed(true);
        
        // The header uses the same renderer, which tells its String column names apart from
        // Integer or null day cells.
        table.setDefaultRenderer(Integer.class, new TableCellRenderer());
        table.getTableHeader().setDefaultRenderer(new TableCellRenderer());
        
        // Listen to both row and column selection, because a day depends on both. valueChanged
        // reads the cell selected after either one changes.
        table.getSelectionModel().addListSelectionListener(this);
        table.getColumnModel().getSelectionModel().addListSelectionListener(this);
        
        // Limit the width of all columns.
        Enumeration<TableColumn> enumer = table.getColumnModel().getColumns();
        while (enumer.hasMoreElements())
        {
        	TableColumn column = enumer.nextElement();
        	column.setMaxWidth(30);
        }
        
        // A JTable outside a JScrollPane shows no header by itself, so the header is added as its
        // own component and laid out above the table.
        this.add(table.getTableHeader(), "days"); //$NON-NLS-1$
        this.add(table, "table"); //$NON-NLS-1$
        

        Spinner spinner;
        SimpleWidgetAction<Number> yearAction = new SimpleWidgetAction<Number>("SetYear", this); //$NON-NLS-1$
        addAction(yearAction);
        spinner = new Spinner(yearAction, new SpinnerNumberModel(date.year, sMinYear, sMaxYear, 1));
        // The 0000 pattern shows the year as four digits with no grouping separator.
        spinner.getJSpinner().setEditor(new JSpinner.NumberEditor(spinner.getJSpinner(), "0000")); //$NON-NLS-1$
        this.add(spinner, "years"); //$NON-NLS-1$
        
        SimpleWidgetAction<String> monthAction = new SimpleWidgetAction<String>("SetMonth", this); //$NON-NLS-1$
        addAction(monthAction);
        ComboBox<String> box = new ComboBox<String>(monthAction);
        this.add(box, "months"); //$NON-NLS-1$

        
        // Layout components.
        layout.addConstraint("months", cRight, "_container", cHorizontalCenter, -2); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        layout.addConstraint("months", cTop, "_container", cTop); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        
        layout.addConstraint("years", cLeft, "_container", cHorizontalCenter, 2); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        layout.addConstraint("years", cVerticalCenter, "months", cVerticalCenter); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        
        // The header sits 8 below the year and month controls, and the table is pinned to the
        // header's left, right and bottom edges so that its columns line up.
        layout.addConstraint("days", cTop, "years, months", cBottom, 8); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        layout.addConstraint("days", cHorizontalCenter, "_container", cHorizontalCenter); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        
        layout.addConstraint("table", cLeft, "days", cLeft); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        layout.addConstraint("table", cRight, "days", cRight); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        layout.addConstraint("table", cTop, "days", cBottom); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        
        
        // The first update fills the grid for the date's month and selects its day.
        update();
	}
	
	protected void addAction(AbstractInspectorAction<?> action)
    {
		actions.add(action);
    }
	
	public void actionDoSetMonth(IWidget<String> widget)
	{
		String value = widget.getValue();
		// Only the month changes here. A day past the new month's end, such as 31 in a 30-day
		// month, stays until update finds no such cell and selects day 1.
		date.month = indexOfMonth(value);
	}
	
	public void actionUpdateSetMonth(SimpleWidgetAction<String> action)
	{
		action.setCurrentValue(sMonths.get(date.month));
	}
	
	private int indexOfMonth(String value)
	{
		return sMonths.indexOf(value);
	}
	
	public Collection<String> actionGetOptionsSetMonth()
	{
		return sMonths;
	}
	
	public void actionDoSetYear(IWidget<Number> widget)
	{
		// The same day fallback applies after a year change, as with 29 in February of a non-leap
		// year.
		date.year = widget.getValue().intValue();
	}
	
	/**
	 * The shown day: a Double date in a dialog, else the converter's value.
	 */
	public Object getValue()
	{
		// Adding 1 gives the 1-based month that both LocalDate.of and SubxDateTime.getDate take.
		if (converter != null)
			return converter.convertToValue(LocalDate.of(date.year, date.month + 1, date.day));
		return Double.valueOf(SubxDateTime.getDate(date.year, date.month + 1, date.day));
	}
	
	/**
	 * Accepts the shown day, unless it fails the constraint.
	 */
	@SuppressWarnings("unchecked")
	public void actionDoOK()
	{
		Object value = getValue();
		// A value that fails the constraint returns without calling finish, so the state stays
		// Cancel and nothing is disposed. The constraint is null in dialog mode, so the unchecked
		// cast is then never tested.
		if (done || (constraint != null && !constraint.test((V) value)))
			return;
		state.result = ReturnState.State.OK;
		state.value = value;
		finish();
	}
	
	public void actionDoCancel()
	{
		if (done)
			return;
		state.result = ReturnState.State.Cancel;
		finish();
	}

	private void finish()
	{
		// done is set before dispose and onDone run, so any OK or cancel they trigger returns
		// early.
		done = true;
		if (parent != null)
			parent.dispose();
		if (onDone != null)
			onDone.accept(state);
	}
	
	/**
	 * True while updateModel rebuilds the grid, so that valueChanged ignores selection events the
	 * table fires while it reacts to the model change.
	 */
	protected boolean isUpdatingModel = false;
	
    public void valueChanged(ListSelectionEvent evt)
    {
        if (!evt.getValueIsAdjusting() && !isUpdatingModel)
        {
        	// Blank cells yield null and leave date.day unchanged.
        	Integer dayValue = (Integer)calendarModel.getValueAt(table.getSelectedRow(), table.getSelectedColumn());
        	if (dayValue != null)
        	{
        		date.day = dayValue;
        	}
        }
    }

    /**
     * Accepting from the grid goes through actionDoOK, so the done and constraint checks still
     * apply.
     */
    protected void fireAction()
    {
    	this.actionDoOK();
    }
	
	private static class Date
	{
		public int year;
		
		public int month;
		
		public int day;
		
		public Date(double time)
		{
			year = SubxDateTime.getYear(time);
			month = SubxDateTime.getMonth(time) - 1;
			day = SubxDateTime.getDay(time);
		}
	}
	
	/**
	 * Cell (row, column) shows day row*7 + column - firstDayOfMonth + 1 when that falls inside the
	 * month, and null otherwise.
	 */
	public class CalendarTableModel implements TableModel
	{
        /**
         * The column of day 1, from 0 to 6. Column 0 is the Calendar.SUNDAY column because
         * DAY_OF_WEEK starts at 1 for Sunday.
         */
        private int firstDayOfMonth;
        
		private final EventListenerList listenerList = new EventListenerList();

		private Calendar calendar;

		public CalendarTableModel()
		{
			// Starts at the first of the current month. update replaces this through updateModel.
			calendar = new GregorianCalendar();
			calendar.set(Calendar.DATE, 1);
			firstDayOfMonth = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		}
        

        public CalendarTableModel(final int month, final int year)
        {
            updateModel(month, year);
        }



        public void updateModel(final int month, final int year)
        {
        	isUpdatingModel  = true;
        	
            // month is zero-based, like Date.month, and day 1 gives the weekday offset of the
            // first row.
            calendar = new GregorianCalendar(year, month, 1);
            firstDayOfMonth = calendar.get(Calendar.DAY_OF_WEEK) - 1;

            notifyTableChanged();
            
            isUpdatingModel  = false;
        }


        public int getColumnCount()
        {
            return 7;
        }
        
        
        public int getRowCount()
        {
            return 6;
        }
		

		public boolean isCellEditable(int rowIndex, int columnIndex)
		{
			return false;
		}
        
        
        public Class<?> getColumnClass(int columnIndex)
        {
            return Integer.class;
        }

		public Object getValueAt(int rowIndex, int columnIndex)
		{
			// Example: with firstDayOfMonth 3, cell (0,3) is 1, cell (0,0) is -2 and shown blank,
			// and cell (1,0) is 5.
			int value = rowIndex * 7 + (columnIndex - firstDayOfMonth) + 1;
			// getActualMaximum gives the month's real length, so cells past it are null too. Six
			// rows fit even a 31-day month whose first day falls in column 6: day 31 lands in row
			// 5, column 1.
			if ((value >= 1) && (value <= calendar.getActualMaximum(Calendar.DATE)))
				return IntegerCache.get(value);
			else
				return null;
		}
		
		/**
		 * With firstDayOfMonth 3, day 5 gives (4 % 7) + 3 = 7, which wraps to column 0.
		 */
		public int getColumnForDay(int day)
		{
			day--;
			int rowIndex = (day / 7);
			int colIndex = (day % 7) + firstDayOfMonth;
			if (colIndex > 6)
				colIndex %= 7;
			return colIndex;
		}
		
		/**
		 * With firstDayOfMonth 3, day 5 gives 4 / 7 = 0, then the wrap moves it to row 1, matching
		 * getValueAt(1, 0) = 5. The column sum never exceeds 12, so one wrap is enough.
		 */
		public int getRowForDay(int day)
		{
			day--;
			int rowIndex = (day / 7);
			int colIndex = (day % 7) + firstDayOfMonth;
			if (colIndex > 6)
			{
				colIndex %= 7;
				rowIndex++;
			}
			return rowIndex;
		}

		public void setValueAt(Object aValue, int rowIndex, int columnIndex)
		{}

		/**
		 * The names must follow the Sunday-first order that firstDayOfMonth sets.
		 */
		public String getColumnName(int columnIndex)
		{
			switch(columnIndex)
			{
				case 0: return Messages.getString("DateTimePanel33"); //$NON-NLS-1$
				case 1: return Messages.getString("DateTimePanel34"); //$NON-NLS-1$
				case 2: return Messages.getString("DateTimePanel35"); //$NON-NLS-1$
				case 3: return Messages.getString("DateTimePanel36"); //$NON-NLS-1$
				case 4: return Messages.getString("DateTimePanel37"); //$NON-NLS-1$
				case 5: return Messages.getString("DateTimePanel38"); //$NON-NLS-1$
				case 6: return Messages.getString("DateTimePanel39"); //$NON-NLS-1$
			}
			return null;
		}
		

		public void addTableModelListener(TableModelListener l)
		{
			listenerList.add(TableModelListener.class, l);
		}


		public void removeTableModelListener(TableModelListener l)
		{
			listenerList.remove(TableModelListener.class, l);
		}
		

		/**
		 * A TableModelEvent built from only its source marks every row changed, so the JTable
		 * redraws the whole grid.
		 */
		public void notifyTableChanged()
		{
			EventListener[] listeners = listenerList.getListeners(TableModelListener.class);
			TableModelEvent event = new TableModelEvent(this);
			for (EventListener e : listeners)
				((TableModelListener)e).tableChanged(event);
		}
	}
	
	private class TableCellRenderer extends DefaultTableCellRenderer
	{
		public TableCellRenderer()
		{
			setHorizontalAlignment(SwingConstants.CENTER);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// String values are header names and take the panel's background. Null marks a cell
			// outside the month and is shaded grey. Days take the selection or normal table
			// background.
			if (value instanceof String)
				comp.setBackground(DateTimePanel.this.getBackground());
			else if (value == null)
			{
				comp.setBackground(Color.LIGHT_GRAY);
			}
			else
				comp.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
			return comp;
		}
	}
	
	/**
	 * Replaces BasicTableUI's mouse handling, so the grid selects and accepts days only through
	 * the listener below.
	 */
	private class DayTableUI extends BasicTableUI
	{
		@Override
		protected MouseInputListener createMouseInputListener()
		{
			return new DaySelectionListener();
		}

		private class DaySelectionListener implements MouseInputListener
		{
			protected DaySelectionListener()
			{}

			public void mouseClicked(MouseEvent e)
			{}

			public void mouseEntered(MouseEvent e)
			{}

			public void mouseExited(MouseEvent e)
			{}

			public void mousePressed(MouseEvent e)
			{
				int col = table.columnAtPoint(e.getPoint());
				int row = table.rowAtPoint(e.getPoint());
				// Points outside the grid give -1 and are ignored. A press inside it selects that
				// cell even when it is blank.
				if ((row >= 0) && (col >= 0))
				{
					if (table.getSelectedRow() != row)
					{
						table.getSelectionModel().setSelectionInterval(row, row);
					}
					if (table.getSelectedColumn() != col)
					{
						table.getColumnModel().getSelectionModel().setSelectionInterval(col, col);
					}
				}
			}

			public void mouseReleased(MouseEvent e)
			{
				int row = table.getSelectedRow();
				int col = table.getSelectedColumn();
				Object value = table.getValueAt(row, col);
				// Any release while a day cell is selected accepts it, so a single click picks the
				// day. A blank selection does nothing.
				if (value != null)
				{
					fireAction();
				}
			}

			public void mouseDragged(MouseEvent e)
			{
				int col = table.columnAtPoint(e.getPoint());
				int row = table.rowAtPoint(e.getPoint());
				// Dragging moves the selection only over day cells, so dragging across blanks
				// keeps the last day passed.
				if ((row >= 0) && (col >= 0))
				{
					Object obj = table.getValueAt(row, col);
					if (obj != null)
					{
						if (table.getSelectedRow() != row)
						{
							table.getSelectionModel().setSelectionInterval(row, row);
						}
						if (table.getSelectedColumn() != col)
						{
							table.getColumnModel().getSelectionModel().setSelectionInterval(col, col);
						}
					}
				}
			}

			public void mouseMoved(MouseEvent e)
			{}
		}
	}
	
	public void update()
	{
		for (Iterator<AbstractInspectorAction<?>> iterator = actions.iterator(); iterator.hasNext();)
			iterator.next().update();
        
        // Rebuild before locating the day, because its row and column depend on the new
        // firstDayOfMonth.
        calendarModel.updateModel(date.month, date.year);

		int day = date.day;
		int row = calendarModel.getRowForDay(day);
		int col = calendarModel.getColumnForDay(day);
		// A day past the month's length lands on a null cell, for example 31 in a 30-day month,
		// and falls back to day 1.
		if (calendarModel.getValueAt(row, col) == null)
		{
			day = 1;
			row = calendarModel.getRowForDay(day);
			col = calendarModel.getColumnForDay(day);
		}
		// The row and column are set after updateModel has cleared isUpdatingModel. Any selection
		// event they fire therefore reaches valueChanged, which copies the selected day into
		// date.day.
		table.setRowSelectionInterval(row, row);
		table.setColumnSelectionInterval(col, col);
	}
}
