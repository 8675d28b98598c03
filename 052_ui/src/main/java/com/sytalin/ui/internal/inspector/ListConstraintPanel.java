/*
 * Edits a list-of-allowed-values input constraint: a JList shows the current entries, a button
 * opens a modal editor dialog for them, and checkboxes set the sort, convert-to-numbers and
 * not-empty flags. The fields currentList, sort, convertToNumbers and notEmpty are shared by the
 * widgets, getValue and setValue. Each change calls fireAction so the owning action can read the
 * new constraint through getValue. setValue turns the stored values into display strings, and
 * getValue turns those strings back into values, parsed with the range's input number format when
 * conversion is on.
 */
package com.sytalin.ui.internal.inspector;

import com.sytalin.core.api.grid.range.QFullProjectionRange;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.constraint.QInputCellConstraint;
import com.sytalin.engine.api.constraint.QInputCellConstraintList;
import com.sytalin.engine.api.constraint.QListConstraint;
import com.sytalin.engine.api.constraint.QNotEmptyConstraint;
import com.sytalin.engine.iapi.QInternalValueFactory;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.Converter;
import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleInspectorAction;
import com.dornelix.general.ui.api.widgets.DialogState;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.MigLayoutConstants;
import com.dornelix.general.ui.iapi.dialogs.DialogContentPane;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.editors.ListEditor;
import com.dornelix.general.ui.iapi.swing.SubxScrollPane;
import com.dornelix.general.ui.iapi.widgets.Button;
import com.dornelix.general.ui.iapi.widgets.CheckBox;
import com.dornelix.general.ui.iapi.widgets.PanelWidget;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;
import com.dornelix.general.ui.iapi.widgets.TextArea;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.JList;

import net.miginfocom.swing.MigLayout;

public class ListConstraintPanel extends PanelWidget<QInputCellConstraintList>
{
	/**
	 * Entries as plain text, or null when there is no list. The list model reads it live, editList
	 * replaces it, and getValue converts it.
	 */
	protected List<String> currentList;  
	
	private ListModel displayModel;
	
	/**
	 * Sorted flag copied into the built constraint. It is set by the Sort checkbox and by
	 * setValue, but setValue does not reset it when the incoming value has no list constraint.
	 */
	private boolean sort;
	
	protected String message;
	private QModelDocumentFrame modelFrame;
	
	boolean notEmpty = false;
	/**
	 * Starts true, so entries are parsed as numbers unless the box is cleared or a loaded
	 * constraint says otherwise.
	 */
	boolean convertToNumbers = true;
	
	/**
	 * Stays null when no range is given; parsing then gets a null format and numbers display
	 * through Double.toString.
	 */
	XStandardNumberFormat format = null;
	
	public ListConstraintPanel(String message, AbstractInspectorAction<QInputCellConstraintList> action,
							   QModelDocumentFrame modelFrame,
							   QFullProjectionRange range)
    {
        setName("ListConstraintPanel"); //$NON-NLS-1$
        
        this.message = message;
        this.modelFrame = modelFrame;
        setAction(action);
        if(range != null)
            format = range.getNumberFormat().getInputNumberFormat();
		// Runs after message and format are set, because initComponents reads message and ends
		// with update().
		initComponents();
    }
	
    protected void initComponents()
    {
    	setLayout(new MigLayout("ins 0 2 2 2"));
    	
    	TextArea messageArea = new TextArea(message, false);
    	messageArea.setBackground(this.getBackground());
    	add(messageArea, "growx, pushx ,spanx 2, wrap");
    	messageArea.setSize(new Dimension(200, 400));

    	// The model holds no data of its own; it only exposes currentList to the JList.
    	displayModel = new ListModel();
    	JList displayList = new JList(displayModel);
    	displayList.setName("DisplayList");
    	add(new SubxScrollPane(displayList), "width 150:150:, growx 100, growy 100");

    	
    	// The action id "EditList" matches the actionDoEditList and actionCanEditList methods
    	// below, and "Sort" further down matches actionDoSort and actionUpdateSort.
    	final SimpleWidgetAction<Void> buttonAction = new SimpleWidgetAction<Void>(Messages.getString("ListConstraintPanel16"), "EditList", this); //$NON-NLS-1$ //$NON-NLS-2$
		addAction(buttonAction);
		Button<Void> pushbutton = new Button<Void>(buttonAction);
		add(pushbutton, "aligny top, wrap"); //$NON-NLS-1$
		
    	SimpleWidgetAction<Boolean> booleanAction = new SimpleWidgetAction<Boolean>(Messages.getString("ListConstraintPanel19"), "Sort", this); //$NON-NLS-1$ //$NON-NLS-2$
		addAction(booleanAction);
		CheckBox checkBox = new CheckBox(booleanAction);
		add(checkBox, "spanx 2, wrap"); //$NON-NLS-1$
		
		// The getter reads the field each time it is asked, so a value loaded by setValue shows up
		// on the next update.
		AbstractSimpleInspectorAction<Boolean> parseAction =
			new AbstractSimpleInspectorAction<Boolean>(Messages.getString("ListConstraintPanel_ConvertToNumberLabel")) {
				@Override
				public Boolean getValue() {
					return convertToNumbers;
				}
	
				@Override
				public void setValue(Boolean value) {
					// Like the not-empty flag, this setter fires an action so the change is applied.
					convertToNumbers = value;
					ListConstraintPanel.this.fireAction();
				}
		};
		
		parseAction.setTooltip(Messages.getString("ListConstraintPanel_ConvertToNumberTooltip")); //$NON-NLS-1$
		add(new CheckBox(wire(parseAction)), "wrap"); //$NON-NLS-1$

    	add(new CheckBox(wire(new AbstractSimpleInspectorAction<Boolean>(ConstraintPane.cNotEmptyCheckBoxLabel)
    	{
    		@Override
    		public Boolean getValue()
    		{
    			return notEmpty;
    		}

    		@Override
    		public void setValue(Boolean value)
    		{
    			notEmpty = value;
    			ListConstraintPanel.this.fireAction();
    		}
    	})), "wrap"); //$NON-NLS-1$

    	// Brings the list display and every checkbox in line with the starting field values.
    	update();
    }
    
    public void actionDoEditList()
    {
    	editList();
    }
    
    /**
     * Editing is always allowed, even when no list exists yet, because editList creates one.
     */
    public boolean actionCanEditList()
    {
    	return true;
    }
    
    public void actionDoSort(IWidget<Boolean> widget)
    {
    	// Copies the checkbox state first, so the fireAction that follows makes getValue build a
    	// constraint with the new flag.
    	sort = widget.getValue();
    	fireAction();
    }
    
    public void actionUpdateSort(SimpleWidgetAction<Boolean> action)
    {
    	// Pushes the stored flag back into the checkbox during a refresh, for example after
    	// setValue loads a constraint.
    	action.setCurrentValue(sort);
    }

    /**
	 * {@inheritDoc}
	 */
	public QInputCellConstraintList getValue()
	{
		// A null or empty list yields no constraint at all; the not-empty flag is then dropped
		// too, even when it is ticked.
		if ((currentList == null) || (currentList.size() <= 0))
			return null;
		
		List<QValue> values = createValuesList(currentList);
		QListConstraint constraint = (QListConstraint) QListConstraint.cFactory.create(values);
		constraint.setSorted(sort);
		constraint.setConvertToNumbers(convertToNumbers);
		// With not-empty ticked, the result holds two constraints, the list constraint first and
		// then the not-empty one.
		if (notEmpty)
			return (QInputCellConstraintList) QInputCellConstraintList.cFactory.create(Arrays.asList(new QInputCellConstraint[] { constraint, (QInputCellConstraint) QNotEmptyConstraint.cFactory.create() }));
		else
			return (QInputCellConstraintList) QInputCellConstraintList.cFactory.create(constraint);
	}
	
	/**
	 * Keeps the input order and length; whether each entry is parsed or wrapped as text is decided
	 * by the current convertToNumbers setting.
	 */
	private List<QValue> createValuesList(List<String> list) {
		List<QValue> values = new ArrayList<QValue>();
		for (String value : list) {
			if (convertToNumbers)
				values.add(QInternalValueFactory.cInstance.createByParsing(value, format, null));
			else
				values.add(QInternalValueFactory.cInstance.createStringValue(value));
		}
		return values;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setValue(QInputCellConstraintList value)
	{
		// Resetting first means a value without a list constraint leaves an empty list and an
		// unticked not-empty box.
		currentList = null;
		notEmpty = false;
		if (value != null)
		{
			// Picks the list constraint out of the constraint list by its class; it is null if
			// there is none.
			QListConstraint constraint = (QListConstraint) ConstraintPane.getConstraint(value, QListConstraint.class);
			if (constraint != null)
			{
				currentList = CollectionUtilities.convertToList(constraint.getListValues(),
						new Converter<QValue, String>()
				{
					// Errors show their error text, strings their own text, and numbers go through
					// the range format or Double.toString (with no format, 3 shows as "3.0");
					// empty values become "".
					public String convert(QValue value)
					{
						String formatted = null;
						if (value.isError())
							formatted = value.getErrorValue();
						else if (value.isString())
							formatted = value.getStringRepresentation();
						else if (!value.isEmpty())
							formatted = format == null ? Double.toString(value.getNumberValue()) : format.format(value.getNumberValue());
						return (formatted == null ? "" : formatted);
					}
				});
	    		sort = constraint.isSorted();
	    		convertToNumbers = constraint.isConvertToNumbers();
			}
    		// Read even when no list constraint was found, so a not-empty-only value still ticks
    		// the box.
    		notEmpty = ConstraintPane.hasNotEmptyConstraint(value);
		}
		// A null value clears the list and the not-empty flag, then refreshes the display.
		update();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void update()
	{
		// The model is null until initComponents assigns it, so update can safely run before then.
		if (displayModel != null)
			displayModel.update();
		
		super.update();
	}
	
    /**
     * Opens a modal dialog on a list editor and reads its result as soon as setVisible returns.
     */
    public void editList()
    {
		SubxDialog dialog = new SubxDialog(modelFrame.getFrame(), Messages.getString("ListConstraintPanel60"), true); //$NON-NLS-1$
		
		// Gives the editor a list to work on; if the dialog is cancelled, currentList stays this
		// empty list, and getValue still returns null.
		if (currentList == null)
			currentList = new ArrayList<String>();
		
		dialog.setDialogState(new DialogState(currentList));
		
		final ListEditor editor = new ListEditor(currentList);
		DialogContentPane contentPane = new DialogContentPane(dialog)
		{
			public void performOKAction()
			{
				dialog.getDialogState().result = ReturnState.State.OK; 
				// Commits any cell still being edited, so getList includes that last change.
				editor.stopEditing();
				dialog.getDialogState().value = editor.getList();
				dialog.dispose();
			}
		};
		contentPane.setLayout(new MigLayout(MigLayoutConstants.extendContentPaneConstraints("wrap 1")));
        contentPane.add(editor, "push, grow"); 
        contentPane.add(contentPane.createButtonPanel(), "alignx right, aligny bottom, spanx, pushx, growx, pushy 1, gaptop 10"); 
        
        dialog.setContentPane(contentPane);
        dialog.pack();
        
        dialog.pack();
        dialog.centerToOwner();
        
        // The packed size becomes the minimum, so the dialog cannot shrink below its laid-out
        // content.
        dialog.setMinimumSize(dialog.getSize());
        dialog.setVisible(true);

        // Only OK replaces the list and notifies listeners; closing the dialog any other way keeps
        // the previous entries.
        if (dialog.getDialogState().result == ReturnState.State.OK)
        {
			currentList = (List<String>) dialog.getDialogState().value;
			fireAction();
        }
    }
		
	/**
	 * Reads currentList on every call, so it reflects the latest list without copying it.
	 */
	private class ListModel extends AbstractListModel implements IUpdatable
	{
		public int getSize()
		{
			return currentList != null ? currentList.size() : 0;
		}

		public Object getElementAt(int index)
		{
			return (currentList != null ? (String) currentList.get(index) : null);
		}
	    
	    public void update()
	    {
	    	// Marks every row as changed, for example rows 0 to 2 for three entries, or 0 to -1
	    	// for an empty list.
	    	fireContentsChanged(this, 0, getSize() - 1);
	    }
	}
}
