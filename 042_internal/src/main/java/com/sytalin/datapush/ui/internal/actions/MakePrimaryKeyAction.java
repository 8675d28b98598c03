/*
 * Toggles a primary key on one category of a two-category matrix. perform chooses between two
 * paths. In the make path, a modal PrimaryKeyBuilderPane collects the key source, and once the
 * dialog closes its fields drive an asynchronous write of key properties onto each item and the
 * category. In the clear path, the user confirms and those properties are removed, along with
 * foreign keys anywhere in the model that hold this category's UUID. update relabels and enables
 * the action using the same canMakePrimaryKey and canClearPrimaryKey checks that perform uses.
 */
package com.sytalin.datapush.ui.internal.actions;

import com.sytalin.core.api.grid.range.QProjectionCategory;
import com.sytalin.datalink.core.api.QPrimaryKeyCategory;
import com.sytalin.datalink.core.iapi.sink.datatable.DataTableKeys;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.engine.iapi.QInternalModel;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.general.QActionUtils;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.data.core.api.DataType;
import com.dornelix.general.ui.api.actions.XAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleInspectorAction;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.iapi.MigLayoutConstants;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.dialogs.DialogContentPane;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.widgets.CheckBox;
import com.dornelix.general.ui.iapi.widgets.ComboBox;
import com.dornelix.general.ui.iapi.widgets.RadioButton;

import java.awt.Color;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * Action to create a primary key on a category in a matrix.
 */
public class MakePrimaryKeyAction extends AbstractDataPushAction {

    /**
     * How each item's key value is produced: DataItem reads the cell in the chosen item of the
     * other category, Integer numbers items from 1, String gives each item a random UUID, and
     * ItemName uses the item's minimal name.
     */
    public enum KeyGenOption
    {
	DataItem,
	String,
	Integer,
	ItemName
    }

    /**
     * canMakePrimaryKey fails whenever any category in the matrix, the target included, already
     * has a key, so a keyed target falls through to the clear branch; a null target does nothing.
     */
    @Override
    protected void perform(IActionContext context) 
    {
	QProjectionCategory target = getTarget(context);

	if (target != null)
	{
	    if (canMakePrimaryKey(target))
	    {
		convertToPrimaryKey(QActionUtils.cInstance.getModelFrame(context), target.getProjection().getMatrix(), target.getCategory());
	    }
	    else if (canClearPrimaryKey(target))
	    {
		clearPrimaryKey(QActionUtils.cInstance.getModelFrame(context), target);
	    }
	}
    }

    /**
     * Does nothing unless the category exposes QPrimaryKeyCategory; after an OK confirmation the
     * removal runs through AsyncUtilities against the model frame.
     */
    private void clearPrimaryKey(final QModelDocumentFrame modelFrame, QProjectionCategory target)
    {
	QPrimaryKeyCategory pk = target.getCategory().getInterface(QPrimaryKeyCategory.class);

	if (pk != null)
	{
	    int option = JOptionPane.showConfirmDialog(modelFrame.getFrame(), Messages.getString("MakePrimaryKeyAction_ClearPrimaryKeyWarningMessage"), Messages.getString("MakePrimaryKeyAction_ClearPrimaryKeyTitle"), JOptionPane.OK_CANCEL_OPTION); //$NON-NLS-1$ //$NON-NLS-2$
	    if (option == JOptionPane.OK_OPTION)
	    {
		final QCategory category = pk.getCategory();
		AsyncUtilities.runOperation(modelFrame.getFrame(), Messages.getString("MakePrimaryKeyAction_ClearPrimaryKeyTitle"), modelFrame, new VoidOperation() 
			{
			    @Override
			    public void execute() 
			    {
				// Remove items
				for (QItem item : category.getItems())
				{
				    // Setting a property to null removes the item's key value.
				    item.set(DataTableKeys.cPrimaryKeyProperty, null);
				}

				// Remove category level information
				category.set(DataTableKeys.cHomeMatrixProperty, null);
				category.set(DataTableKeys.cPrimaryKeyColumnsProperty, null);
				category.set(DataTableKeys.cPrimaryKeyLabelProperty, null);
				category.set(DataTableKeys.cPrimaryKeyReadOnlyProperty, null);
				category.set(DataTableKeys.cPrimaryKeyTypesProperty, null);

				// Remove any foreign keys that reference this primary key
				String uuid = category.getUUID();
				// Foreign keys store the UUID of the key category, so every data-item category in
				// the model is scanned and only matching items are cleared; calling equals on uuid
				// also copes with items whose property is unset.
				for (QCategory cat : ((QInternalModel)modelFrame.getModel()).getAllCategoriesInModel())
				{
				    if (cat.isDataItemCategory())
				    {
					for (QItem item : cat.getItems())
					{
					    if (uuid.equals(item.get(DataTableKeys.cForeignKeyProperty)))
					    {
						item.set(DataTableKeys.cForeignKeyProperty, null);
					    }
					}
				    }
				}
			    }
			});
	    }
	}
    }

    /**
     * The dialog is modal, so setVisible blocks until it closes; only then are contentPane's
     * option, selectedItem and replace read, and a cancel leaves the model untouched.
     */
    private void convertToPrimaryKey(final QModelDocumentFrame frame, final QMatrix matrix, final QCategory category)
    {
	final SubxDialog dialog = new SubxDialog(frame.getFrame(), Messages.getString("MakePrimaryKeyAction_ConvertToPrimaryKeyTitle"), true); //$NON-NLS-1$
	final PrimaryKeyBuilderPane contentPane = new PrimaryKeyBuilderPane(matrix, category);
	dialog.setContentPane(contentPane);

	dialog.pack();
	dialog.centerToOwner();
	dialog.pack();
	dialog.setVisible(true);

	// Now perform the action
	if (dialog.getDialogState().result == ReturnState.State.OK)
	{
	    // Run later in EDT so that dialog looks like it disappears
	    // as the op runs.
	    SwingUtilities.invokeLater(new Runnable()
	    {
		@Override
		public void run()
		{
		    AsyncUtilities.runOperation(frame.getFrame(), Messages.getString("MakePrimaryKeyAction_SetPrimaryKeyOperation"), frame, new VoidOperation() //$NON-NLS-1$
			    {
			@Override
			public void execute()
			{
			    // ItemName ignores the replace checkbox; the other three options pass it through.
			    switch (contentPane.option)
			    {
			    case DataItem:
				setupPrimaryKeyFromItem(matrix, category, contentPane.selectedItem, contentPane.replace);
				break;
			    case String:
				setupPrimaryKey(matrix, category, false, contentPane.replace);
				break;
			    case Integer:
				setupPrimaryKey(matrix, category, true, contentPane.replace);
				break;
			    case ItemName:
				setupPrimaryKey(matrix, category);
				break;
			    }
			}
			    });
		}
	    });
	}
    }

    /**
     * ItemName keys: each item's key is its minimal name, the key column is recorded as the
     * category's own name, the type is String, no items are renamed and no label property is set.
     */
    private void setupPrimaryKey(QMatrix matrix, QCategory category)
    {
	// set up keys
	for (QItem item : category.getItems())
	{
	    item.set(DataTableKeys.cPrimaryKeyProperty, item.getMinimalName(false));
	}

	// set up key information
	category.set(DataTableKeys.cHomeMatrixProperty, matrix.getUUID());
	category.set(DataTableKeys.cPrimaryKeyColumnsProperty, category.getName());
	category.set(DataTableKeys.cPrimaryKeyTypesProperty, DataType.String.name());
    }

    /**
     * Example: if the target is on axis 0 and the selected item "Code" has index 2 on axis 1, item
     * i reads cell (i, 2). The key type becomes String if any cell is a string, and Integer
     * otherwise.
     */
    private void setupPrimaryKeyFromItem(QMatrix matrix, QCategory category, QItem selectedItem, boolean replace)
    {
	// Create a mutable coordinate of the proper arity that
	// has the dimension which is the selected item set properly.
	// Then we can loop over all of the items in the category and
	// just update that dimension and pull the values from the cells.
	XCoordinate.Mutable coord = XCoordinate.cFactory.createMutable(matrix.getArity());
	int axis = matrix.getAxisOf(category);
	int otherAxis = matrix.getAxisOf(selectedItem.getCategory());
	// The selected item's dimension is fixed once; the loop changes only the target axis.
	coord.setDimensionValue(otherAxis, selectedItem.getItemIndex());

	boolean dataTypeIsString = false;
	List<Pair<QItem, String>> redos = CollectionUtilities.<Pair<QItem, String>>createArrayList();
	for (QItem item : category.getItems())
	{
	    coord.setDimensionValue(axis, item.getItemIndex());
	    QValue value = matrix.getCell(coord).getValue();
	    // Once a string cell is seen the flag stays true, so a single string forces the whole key
	    // to String.
	    if (!dataTypeIsString && value.isString())
	    {
		dataTypeIsString = true;
	    }
	    String key;
	    if (value.isNumber())
	    {
		// The cast truncates, for example 12.0 gives "12"; checkStatus has already rejected
		// non-integer numbers for this option.
		key = Integer.toString((int)value.getNumberValue());
	    }
	    else
	    {
		key = value.getStringRepresentation();
	    }
	    if (replace)
	    {
		// The rename happens now when it is legal; otherwise it is queued in redos for the pass
		// below.
		rename(item, key, redos);
	    }
	    item.set(DataTableKeys.cPrimaryKeyProperty, key);
	}

	// We need to rename the items in reverse order from which
	// we discovered that we needed to rename them to prevent
	// conflicts
	if (redos.size() > 0)
	{
	    // Queued renames use forceName without a second legality check.
	    for (int ct = redos.size() - 1; ct >= 0; ct--)
	    {
		Pair<QItem, String> redo = redos.get(ct);
		((QInternalItem)redo.getItem1()).forceName(redo.getItem2());
	    }
	}

	// set up key information
	category.set(DataTableKeys.cHomeMatrixProperty, matrix.getUUID());
	// The key column is the selected item's name; the label keeps the category name only when item
	// names were not overwritten by the keys.
	category.set(DataTableKeys.cPrimaryKeyColumnsProperty, selectedItem.getName());
	if (!replace)
	{
	    category.set(DataTableKeys.cPrimaryKeyLabelProperty, category.getName());
	}
	category.set(DataTableKeys.cPrimaryKeyTypesProperty, dataTypeIsString ? DataType.String.name() : DataType.Integer.name());
    }

    private void rename(QItem item, String name, List<Pair<QItem, String>> redos)
    {
	if (!name.equals(item.getName()))
	{
	    if (((QInternalItem)item).isLegalName(name))
	    {
		((QInternalItem)item).forceName(name);
	    }
	    else
	    {
		//Then put on a list to be redone in reverse order
		redos.add(new Pair(item, name));
	    }
	}
    }

    /**
     * Example with integerValues and three items: keys "1", "2", "3", because key++ is evaluated
     * only on the integer branch; in the String case each item gets a fresh random UUID.
     */
    private void setupPrimaryKey(QMatrix matrix, QCategory category, boolean integerValues, boolean replace)
    {
	// set up keys, either sequential integers or random UUID strings
	int key = 1;
	List<Pair<QItem, String>> redos = CollectionUtilities.<Pair<QItem, String>>createArrayList();
	for (QItem item : category.getItems())
	{
	    String keyString = integerValues ? Integer.toString(key++) : UUID.randomUUID().toString();
	    if (replace)
	    {
		rename(item, keyString, redos);
	    }
	    if (integerValues)
	    {
		item.set(DataTableKeys.cPrimaryKeyProperty, keyString);
	    }
	    else
	    {
		item.set(DataTableKeys.cPrimaryKeyProperty, keyString);
	    }
	}

	// Rename the remaining items in reverse order to prevent conflicts
	if (redos.size() > 0)
	{
	    for (int ct = redos.size() - 1; ct >= 0; ct--)
	    {
		Pair<QItem, String> redo = redos.get(ct);
		((QInternalItem)redo.getItem1()).forceName(redo.getItem2());
	    }
	}

	// set up key information
	category.set(DataTableKeys.cHomeMatrixProperty, matrix.getUUID());
	// Generated keys always record the fixed column name "id", whatever the option.
	category.set(DataTableKeys.cPrimaryKeyColumnsProperty, "id"); //$NON-NLS-1$
	category.set(DataTableKeys.cPrimaryKeyTypesProperty, integerValues ? DataType.Integer.name() : DataType.String.name());
	if (!replace)
	{
	    category.set(DataTableKeys.cPrimaryKeyLabelProperty, category.getName());
	}
    }

    /**
     * Dialog content whose package-visible fields option, selectedItem and replace are read by
     * convertToPrimaryKey after the dialog closes; valid holds the result of the latest
     * checkStatus run.
     */
    static class PrimaryKeyBuilderPane extends DialogContentPane
    {
	private final QMatrix matrix;
	private final QCategory category;

	/**
	 * The first matrix category that is not the target; canMakePrimaryKey has already required
	 * exactly two categories.
	 */
	QCategory otherCategory;
	KeyGenOption option = KeyGenOption.DataItem;
	QItem selectedItem;
	boolean replace = false;
	/**
	 * Starts false because the default DataItem option has no selected item, and it stays false
	 * until checkStatus runs.
	 */
	boolean valid = false;

	JLabel messageLabel = new JLabel();
	
	public PrimaryKeyBuilderPane(QMatrix matrix, QCategory category)
	{
	    this.matrix = matrix;
	    this.category = category;

	    // Compared by identity, so the loop stops at the first category object other than the
	    // target.
	    for (QCategory cat : matrix.getCategories())
	    {
		if (cat != category)
		{
		    otherCategory = cat;
		    break;
		}
	    }

	    setLayout(new MigLayout("insets dialog, gapy 6")); //$NON-NLS-1$

	    // Note: Should have an overarching title or something.

	    add(UIUtilities.createNonInteractiveTextArea(Messages.getString("MakePrimaryKeyAction_SelectMethodMessage")), "wmin 20,spanx 2,pushx,growx, wrap"); //$NON-NLS-1$ //$NON-NLS-2$

	    // Each radio button is bound to an OptionAction, so it shows as selected exactly when its
	    // option equals the shared option field.
	    RadioButton r1 = new RadioButton(wire(new OptionAction(Messages.getString("MakePrimaryKeyAction_DataItemKeys"), KeyGenOption.DataItem))); //$NON-NLS-1$
	    RadioButton r2 = new RadioButton(wire(new OptionAction(Messages.getString("MakePrimaryKeyAction_IntegerKeys"), KeyGenOption.Integer))); //$NON-NLS-1$
	    RadioButton r3 = new RadioButton(wire(new OptionAction(Messages.getString("MakePrimaryKeyAction_StringKeys"), KeyGenOption.String))); //$NON-NLS-1$
	    RadioButton r4 = new RadioButton(wire(new OptionAction(Messages.getString("MakePrimaryKeyAction_CategoryName"), KeyGenOption.ItemName))); //$NON-NLS-1$

	    add(r1, ""); //$NON-NLS-1$
	    // The item chooser is enabled only in DataItem mode; it lists the other category's items,
	    // and picking one revalidates.
	    add(new ComboBox(wire(new AbstractSimpleInspectorAction<QItem>()
	    {
		public boolean getIsEnabled()
		{
		    if (option == KeyGenOption.DataItem)
		    {
			return true;
		    }
		    return false;
		}

		public Collection<? extends QItem> getOptions()
		{
		    return otherCategory.getItems();
		}

		@Override
		public QItem getValue()
		{
		    return selectedItem;
		}

		@Override
		public void setValue(QItem value)
		{
		    selectedItem = value;
		    checkStatus();
		}
	    })), "width 150::, wrap"); //$NON-NLS-1$
	    add(r2, "wrap"); //$NON-NLS-1$
	    add(r3, "wrap"); //$NON-NLS-1$
	    add(r4, "wrap"); //$NON-NLS-1$

	    messageLabel.setForeground(Color.red);
	    add(messageLabel, "gapy 10, spanx 2,height 20!,pushx, growx, wrap");

	    // The checkbox binds replace directly and does not call checkStatus, because replace has
	    // no effect on validity.
	    add(new CheckBox(wire(new AbstractSimpleInspectorAction<Boolean>(Messages.getString("MakePrimaryKeyAction_ReplaceItemNamesOption")) //$NON-NLS-1$
	    {
		@Override
		public Boolean getValue()
		{
		    return replace;
		}

		@Override
		public void setValue(Boolean value)
		{
		    replace = value;
		}
	    })), "wrap"); //$NON-NLS-1$

	    add(createOKCancelButtons(), MigLayoutConstants.extendButtonPanelConstraints("spanx 2")); //$NON-NLS-1$

	    update();
	}

	/**
	 * In DataItem mode the selected item's slice is scanned, and the first failing cell sets a
	 * message and stops the scan. For example, values 4, 2.5 stop at 2.5 because (int)2.5 is 2,
	 * and values 1, 2, 2 stop at the duplicate. Every other option is valid with no checks.
	 */
	protected void checkStatus()
	{
	    // Check the values in the selected item if that option is selected
	    String message = null;
	    switch (option)
	    {
	    case DataItem:
		if (selectedItem == null)
		{
		    valid = false;
		}
		else
		{
		    Set<String> values = CollectionUtilities.<String>createHashSet();
		    XRange.Mutable range = matrix.getFullRange();
		    int index = selectedItem.getItemIndex();
		    // Narrows the full range to the selected index on the other category's axis, so it
		    // iterates one cell per target item.
		    range.setRange(matrix.getAxisOf(otherCategory), index, index);
		    for (XCoordinate coord : range)
		    {
			QValue value = matrix.getCell(coord).getValue();
			if (value.isEmpty())
			{
			    message = Messages.getString("MakePrimaryKeyAction_WarningMessage1"); //$NON-NLS-1$
			    break;
			}
			else if (value.isNumber() && (int)value.getNumberValue() != value.getNumberValue())
			{
			    message = Messages.getString("MakePrimaryKeyAction_WarningMessage2"); //$NON-NLS-1$
			    break;
			}
			else
			{
			    // Duplicates are detected by string representation, the same text the key setup
			    // uses for non-numeric cells.
			    String key = value.getStringRepresentation();
			    if (values.contains(key))
			    {
				message = Messages.getString("MakePrimaryKeyAction_WarningMessage3");
				break;
			    }
			    values.add(key);
			}
		    }
		    valid = (message == null);
		}
		break;
	    default:
		valid = true;
		break;
	    }

	    // A null message clears any earlier warning.
	    messageLabel.setText(message);
	}

	@Override
	public void performOKAction()
	{
	    super.performOKAction();
	}

	/**
	 * Returns the flag last computed by checkStatus.
	 */
	public boolean canPerformOKAction()
	{
	    return valid;
	}

	/**
	 * Binds one radio button to one KeyGenOption. setValue ignores its argument and always selects
	 * this option, then revalidates.
	 */
	private class OptionAction extends AbstractSimpleInspectorAction<Boolean>
	{
	    KeyGenOption myOption;
	    OptionAction(String name, KeyGenOption theOption)
	    {
		super(name);
		myOption = theOption;
	    }

	    @Override
	    public Boolean getValue()
	    {
		if (myOption == option)
		{
		    return true;
		}
		return false;
	    }

	    @Override
	    public void setValue(Boolean value)
	    {
		option = myOption;
		checkStatus();
	    }
	}
    }

    /**
     * The label shows the clear wording whenever the target already has a key. The action is
     * enabled only if clearing or making is possible and the category can add child items.
     */
    @Override
    public void update(XAction action, IActionContext context)
    {
	QProjectionCategory target = getTarget(context);

	boolean canClear = canClearPrimaryKey(target);
	boolean canMake = canMakePrimaryKey(target);

	if (canClear)
	{
	    action.setName(Messages.getString("MakePrimaryKeyAction_ClearPrimaryKeyLabel")); //$NON-NLS-1$
	    action.setTooltip(Messages.getString("MakePrimaryKeyAction_ClearPrimaryKeyTooltip")); //$NON-NLS-1$
	}
	else
	{
	    action.setName(Messages.getString("MakePrimaryKeyAction_MakePrimaryKeyLabel")); //$NON-NLS-1$
	    action.setTooltip(Messages.getString("MakePrimaryKeyAction_MakePrimaryKeyTooltip")); //$NON-NLS-1$
	}	

	if (target != null)
	{
	    action.setEnabled((canClear || canMake) && target.getCategory().canAddChildItem());
	}
	else
	{
	    action.setEnabled(false);
	}
    }

    protected QProjectionCategory getTarget(IActionContext context)
    {
	return context.getInterface(QProjectionCategory.class);
    }

    /**
     * A key can be made only on a non-data-item category in a matrix with exactly two categories,
     * and only when no category of that matrix is already a key.
     */
    protected boolean canMakePrimaryKey(QProjectionCategory target)
    {
	if (target != null)
	{
	    QMatrix matrix = target.getProjection().getMatrix();
	    QCategory category = target.getCategory();
	    if (!category.isDataItemCategory() && matrix.getCategories().size() == 2)
	    {
		// Make sure the other category isn't itself a primary key, 
		// otherwise where would the item names come from, you couldn't
		// have a composite primary key???
		for (QCategory cat : matrix.getCategories())
		{
		    QPrimaryKeyCategory pk = cat.getInterface(QPrimaryKeyCategory.class);
		    if (pk != null)
		    {
			return false;
		    }
		}

		return true;
	    }
	}

	return false;
    }

    /**
     * True exactly when the target category exposes QPrimaryKeyCategory.
     */
    protected boolean canClearPrimaryKey(QProjectionCategory target)
    {
	if (target != null)
	{
	    QPrimaryKeyCategory pk = target.getCategory().getInterface(QPrimaryKeyCategory.class);
	    if (pk != null)
	    {
		return true;
	    }
	}

	return false;
    }
}
