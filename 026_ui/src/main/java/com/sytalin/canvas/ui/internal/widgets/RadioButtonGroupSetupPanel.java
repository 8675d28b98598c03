/*
 * Builds the setup dialog panel for a radio button group, where the user edits an ordered list of
 * option labels and their values in a two-column table. setupDefaults seeds the lists, font,
 * colors and number format from the selected cells' list constraint. setupPane then prefers any
 * options the group already has, and builds the table, whose model reads and writes the labels and
 * values lists directly. The remove button's action and the inspector are refreshed through
 * update, which runs on table selection changes and, through the listener, on property changes of
 * the group. willDismiss writes copies of both lists back to the group as its options.
 */
package com.sytalin.canvas.ui.internal.widgets;

import com.sytalin.canvas.core.iapi.QRadioButtonGroup;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjectionCellRange;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.QValueFactory;
import com.sytalin.engine.api.constraint.QInputCellConstraintList;
import com.sytalin.engine.api.constraint.QListConstraint;
import com.dornelix.canvas.ui.iapi.AbstractSetupPanel;
import com.dornelix.canvas.ui.iapi.widgets.TextAndLineWrapper;
import com.dornelix.canvas.ui.iapi.widgets.TextWrapper;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.property.IHasAnonymousProperties;
import com.dornelix.general.core.api.property.IHasBackground;
import com.dornelix.general.core.api.property.IHasFont;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.util.FontUtilities;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.actions.context.XSimpleActionContext;
import com.dornelix.general.ui.api.property.XPropertyInspectorWidget;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.MigLayoutConstants;
import com.dornelix.general.ui.iapi.actions.AbstractWidgetAction;
import com.dornelix.general.ui.iapi.widgets.Button;
import com.dornelix.general.ui.iapi.widgets.TextArea;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import net.miginfocom.swing.MigLayout;

public class RadioButtonGroupSetupPanel extends AbstractSetupPanel<QRadioButtonGroup>
{
	/**
	 * Parallel lists: index i of labels is the caption for the option whose value is index i of
	 * values, so every edit must change both at the same position.
	 */
	protected  List<String> labels = CollectionUtilities.createArrayList();
	protected  List<QValue> values = CollectionUtilities.createArrayList();
	
	private Button<Void> removeButton;
	private LabelValueTable table;
	private INumberFormat.Single cellNumberFormat;
	protected XPropertyInspectorWidget widget;
	
	/**
	 * Refreshes the inspector whenever a property of the group changes; registered at the end of
	 * setupPane and removed in tearDown.
	 */
	protected IListener listener = new IPropertyObject.Mutable.ListenerAdapter() 
	{
		public <TT extends IPropertyObject.Mutable,V> void propertyDidChange(TT object,XProperty<? super TT, V> property,V oldValue,V newValue) 
		{
			if (widget != null)
				widget.update();
		}
	};
	
	@Override
	protected String getTitle() 
	{
		return Messages.getString("RadioButtonGroupSetupPanel_Title");
	}

	@Override
	protected void setupDefaults(IActionContext context) 
	{
		QInternalFullProjectionCellRange selection = context.getInterface(QInternalFullProjectionCellRange.class);
		if (selection != null)
		{
	    	try
	    	{
		    	// Only a list constraint on the selected cells seeds the options; each listed item
		    	// becomes a number or string value through convertValues, labelled with that
		    	// value's string representation.
		    	QInputCellConstraintList constraint = selection.getValueConstraints();
		    	QListConstraint listConstraint = QInputCellConstraintList.Util.getConstraint(constraint,QListConstraint.class);
		    	if(listConstraint != null)
		    	{
		    		List<Object> list = new ArrayList<Object>(listConstraint.getListValues());
		    		values = convertValues(list);
		    		labels = new ArrayList<String>(values.size());
		    		for(QValue value:values)
		    		{
		    			labels.add(value.getStringRepresentation());
		    		}
		    	}
				// A MultipleValueException thrown anywhere in this block skips the rest of it, but
				// the number format below is still read.
				FontUtilities.pushProperties(FontUtilities.getFont(selection), (IHasFont.Mutable)getCanvasObject());

		    	getCanvasObject().setForegroundColor(selection.getForegroundColor());
		    	getCanvasObject().setBackgroundColor(selection.getBackgroundColor());
			}
	    	catch(MultipleValueException e){}
		    
		    // The cast assumes the selection reports a single number format; this format is later
		    // handed to the value column's editor and renderer.
		    cellNumberFormat = (INumberFormat.Single)selection.getNumberFormat();
		}
		
		IHasAnonymousProperties target = context.getInterface(IHasAnonymousProperties.class);
		if (target != null)
		{
			// The format is stored on the context target when the selection supplied one;
			// otherwise a format stored there earlier is read back, so values can still be
			// formatted without a cell selection.
			if (cellNumberFormat != null)
			{
				target.set(AbstractToggleButtonSetupPanel.cTargetCellNumberFormat,cellNumberFormat);
			}
			else
			{
				cellNumberFormat = target.get(AbstractToggleButtonSetupPanel.cTargetCellNumberFormat);
			}
		}
	}

	protected void setupPane() 
	{
		// Six rows, of which the fourth grows to hold the table and a pushing gap keeps the last
		// row at the bottom; the third column is fixed at 220 pixels.
		setLayout(new MigLayout(MigLayoutConstants.extendZeroInsetConstraints("wrap"),"[]10[]10[220]","[][][]10[grow]10[]10:push[]"));
		
		addProperty(QRadioButtonGroup.cLabelProperty);
		// The inspector edits the group through a RadioGroupWrapper context and spans four layout
		// rows.
		widget = addInspector(createContext(),"spany 4",false);
		addProperty(QRadioButtonGroup.cLabelPositionProperty);

		TextArea area = new TextArea(Messages.getString("RadioButtonGroupSetupPanel_Instructions"),false);
		area.setSize(200,100);
		// Both scroll bars are disabled, so the scroll pane only frames the instructions and never
		// scrolls.
		JScrollPane scrollPane = new JScrollPane(area,ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setBorder(null);
		add(scrollPane,"spanx 2, growx");
		
		// Matching the panel background makes the instructions read as plain text rather than an
		// input field.
		area.setBackground(getBackground());

		List<QValue> currentValues = getCanvasObject().getOptions();
		List<String> currentLabels = getCanvasObject().getLabels();
		// Options already on the group replace the constraint-derived defaults; if the group has
		// none, the lists from setupDefaults are kept. The loop indexes currentLabels by the
		// option count, so the group's label list must be at least as long as its option list.
		if(!currentValues.isEmpty())
		{
			values.clear();
			labels.clear();
			for(int ct = 0;ct < currentValues.size();ct++)
			{
				labels.add(currentLabels.get(ct));
				values.add(currentValues.get(ct));
			}
		}
		// The table is built only after the lists are final, because its model reads them directly
		// and its value column takes cellNumberFormat at construction.
		table = new LabelValueTable();
		add(new JScrollPane(table,ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER),"spanx 2, growx, growy, wrap");
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e) 
			{
				update();
			}
		});
		
		AbstractWidgetAction<Void> removeAction = new AbstractWidgetAction<Void>()
		{
			// Row captured when the action was last updated, that is on the latest selection
			// change or update call, not at click time.
			private int row;

			protected void performAction(IWidget<Void> widget) 
			{
				if(row >= 0 && row < values.size())
				{
					table.deleteRow(row);
				}
			}

			protected void updateAction() 
			{
				row = table.getSelectedRow();
				// The trailing blank entry row, at index values.size(), cannot be removed: with
				// three options, rows 0 to 2 enable the button and row 3 disables it; no selection
				// gives -1 and also disables it.
				setEnabled(row >= 0 && row < values.size());
			}
		};
		removeButton = new Button<Void>(removeAction);
		removeButton.setText(Messages.getString("RadioButtonGroupSetupPanel_RemoveLabel"));
		add(removeButton,"skip 1, width pref,align right, wrap");
		
		getCanvasObject().addListener(listener);
		
		update();
	}

	@Override
	protected void tearDown() 
	{
		getCanvasObject().removeListener(listener);
		super.tearDown();
	}

	private XSimpleActionContext<RadioGroupWrapper> createContext() 
	{
		XSimpleActionContext<RadioGroupWrapper> context = XSimpleActionContext.cFactory.create();
		// The raw cast lets one context object be typed both as holding a RadioGroupWrapper and as
		// the TextWrapper context the wrapper's constructor expects.
		context.setValue(new RadioGroupWrapper(getCanvasObject(), (XSimpleActionContext<? extends TextWrapper>)(XSimpleActionContext)context));
		return context;
	}
	/**
	 * Adapts the group for the inspector: text and line properties come from TextAndLineWrapper,
	 * with the group passed as both of its targets, and each background call is forwarded
	 * unchanged to the group.
	 */
	public static class RadioGroupWrapper extends TextAndLineWrapper implements IHasBackground.SingleMutable
	{
		QRadioButtonGroup target;
		public RadioGroupWrapper(QRadioButtonGroup target, XSimpleActionContext<? extends TextWrapper> context)
		{
			super(target,target,(XSimpleActionContext)context);
			this.target = target;
		}
		public SubxPaint getBackgroundColor() {
			return target.getBackgroundColor();
		}
		public boolean canSetBackgroundColor() {
			return target.canSetBackgroundColor();
		}
		public void setBackgroundColor(SubxPaint paint) {
			target.setBackgroundColor(paint);
		}
		public boolean allowGradientFill() {
			return target.allowGradientFill();
		}
		public boolean allowNoFill() {
			return target.allowNoFill();
		}
	}

	@Override
	public void update() 
	{
		super.update();
		// The null checks cover calls made before setupPane has created the button and the
		// inspector.
		if(removeButton != null)
		{
			removeButton.getInspectorAction().update();
		}
		if(widget != null)
		{
			widget.update();
		}
	}

	@Override
	protected void willDismiss(boolean ok) 
	{
		// Fresh lists are handed over so later edits of the panel's lists cannot alter the group's
		// options.
		List<QValue> valueList = new ArrayList<QValue>(values);
		List<String> labelList = new ArrayList<String>(labels);
		getCanvasObject().setOptions(valueList, labelList);
		super.willDismiss(ok);
	}

	protected List<QValue> convertValues(List<Object> list) 
	{
		List<QValue> valueList = new ArrayList<QValue>(list.size());
		for(Object object:list)
		{
			// Each item's toString is tried as a double first: "3.5" becomes number value 3.5,
			// while "Red" throws NumberFormatException and becomes string value "Red".
			String value = object.toString();
			try
			{
				double dv = Double.parseDouble(value);
				valueList.add(QValueFactory.cInstance.createNumberValue(dv));
			}
			catch(NumberFormatException e)
			{
				valueList.add(QValueFactory.cInstance.createStringValue(value));
			}
		}
		return valueList;
	}
	
	private class LabelValueTable extends JTable 
	{
		LabelValueTable() 
		{
			super(new LabelValueTableModel());

			// Separate ValueCellEditor instances serve as editor and renderer for the value
			// column, both using the cell number format.
			getColumnModel().getColumn(1).setCellEditor(new ValueCellEditor(cellNumberFormat));
			getColumnModel().getColumn(1).setCellRenderer(new ValueCellEditor(cellNumberFormat));
			setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			getColumnModel().getColumn(0).setPreferredWidth(100);
			getColumnModel().getColumn(1).setPreferredWidth(100);
			// Row height comes from the value renderer's preferred height for an empty cell at row
			// 0, plus 2 pixels.
			int height = getColumnModel().getColumn(1).getCellRenderer().getTableCellRendererComponent(this,null,true,false,0,1).getPreferredSize().height;
			setRowHeight(height+2);//+2 for spacing
		}
		public void deleteRow(int row) 
		{
			((LabelValueTableModel)getModel()).deleteRow(row);
		}
	}

	private class LabelValueTableModel implements TableModel 
	{
		private EventListenerList listeners = new EventListenerList();

		public LabelValueTableModel() {}

		public void addTableModelListener(TableModelListener l) 
		{
			listeners.add(TableModelListener.class,l);
		}
		public void removeTableModelListener(TableModelListener l) 
		{
			listeners.remove(TableModelListener.class,l);
		}

		// Returns the most specific superclass for all the cell values in
		// the column.
		public Class<?> getColumnClass(int columnIndex) 
		{
			if(columnIndex == 0)
			{
				return String.class;
			}
			else if(columnIndex == 1)
			{
				return QValue.class;
			}
			else
			{
				return Object.class;
			}
		}
		// Returns the number of columns in the model. A
		// JTable uses this method to determine how many columns it
		// should create and display by default.
		public int getColumnCount() 
		{
			return  2;
		}
		// Returns the name of the column at columnIndex. This is used
		// to initialize the table's column header name. Note: this name
		// does not need to be unique; two columns in a table can have the
		// same name.

		public String getColumnName(int columnIndex) 
		{
			if(columnIndex == 0)
			{
				return Messages.getString("RadioButtonGroupSetupPanel_Header0");
			}
			else if(columnIndex == 1)
			{
				return Messages.getString("RadioButtonGroupSetupPanel_Header1");
			}
			else return null;
		}
		// Returns the number of rows in the model. A
		// JTable uses this method to determine how many rows it
		// should display.  This method should be quick, as it
		// is call by JTable quite frequently.

		public int getRowCount() 
		{
			// One row beyond the options is always shown as a blank entry row; typing into it
			// appends a new option.
			return values.size()+1;
		}
		// Returns the value for the cell at columnIndex and
		// rowIndex.

		public Object getValueAt(int rowIndex, int columnIndex) 
		{
			if(columnIndex == 0)
			{
				// The bounds checks return null for the blank entry row, which keeps it empty.
				return rowIndex < labels.size() ? labels.get(rowIndex):null;
			}
			else if(columnIndex == 1)
			{
				return rowIndex < values.size() ? values.get(rowIndex) : null;
			}
			else return null;
		}
		// Returns true if the cell at rowindex and 
		// columnIndex is editable.  Otherwise, setValueAt
		// on the cell will not change the value of that cell.

		public boolean isCellEditable(int rowIndex, int columnIndex) 
		{
			return true;
		}
		// Sets the value in the cell at columnIndex and
		// rowIndex to value.

		public void setValueAt(Object value, int rowIndex, int columnIndex) 
		{
			// Null edits are ignored and send no event.
			if(value != null)
			{
				if(columnIndex == 0)
				{
					if(rowIndex < labels.size())
					{
						labels.set(rowIndex,(String)value);
					}
					else
					{
						// A label typed into the blank row creates an option whose value is that
						// same text as a string value.
						addRow((String)value,QValueFactory.cInstance.createStringValue((String)value));
					}
				}
				else if(columnIndex == 1)
				{
					if(rowIndex < values.size())
					{
						values.set(rowIndex, (QValue)value);
					}
					else
					{
						QValue qv = (QValue)value;
						// A value typed into the blank row is labelled with its string
						// representation, or with the localized empty label when the value is
						// empty.
						String label = qv.isEmpty() ? Messages.getString("RadioButtonGroupSetupPanel_EmptyLabel"):qv.getStringRepresentation();
						addRow(label,qv);
					}
				}
				// An UPDATE event for the edited row is sent even after addRow has already sent
				// its INSERT.
				TableModelEvent e = new TableModelEvent(this,rowIndex,rowIndex,TableModelEvent.ALL_COLUMNS,TableModelEvent.UPDATE);
				for(TableModelListener l:listeners.getListeners(TableModelListener.class))
				{
					l.tableChanged(e);
				}
			}
		}

		public void addRow(String label,QValue value)
		{
			labels.add(label);
			values.add(value);
			
			// The index is the list size after adding, which is where the new blank row now sits:
			// with two options, adding a third makes labels.size() 3, and row 3 is the blank row
			// once getRowCount returns 4.
			TableModelEvent e = new TableModelEvent(this,labels.size(),labels.size(),TableModelEvent.ALL_COLUMNS,TableModelEvent.INSERT);
			for(TableModelListener l:listeners.getListeners(TableModelListener.class))
			{
				l.tableChanged(e);
			}
		}

		public void deleteRow(int row)
		{
			// Deleting the blank entry row is ignored and sends no event.
			if(row < values.size())
			{
				labels.remove(row);
				values.remove(row);

				TableModelEvent e = new TableModelEvent(this,row,row,TableModelEvent.ALL_COLUMNS,TableModelEvent.DELETE);
				for(TableModelListener l:listeners.getListeners(TableModelListener.class))
				{
					l.tableChanged(e);
				}
			}
		}
	}
}
