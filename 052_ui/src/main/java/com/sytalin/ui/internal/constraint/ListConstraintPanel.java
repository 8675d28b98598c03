/*
 * Edits a fixed list of entered strings as a list constraint. The strings live in currentList. An
 * inner ListModel displays them directly, and editList replaces them through a dialog. getValue
 * converts each string to a value, parsing it with the chosen number format when convertToNumbers
 * is set. It then wraps the values with the sort and not-empty settings. setValue formats the
 * stored values back to strings with the same format. Which format applies is decided once in the
 * constructor.
 */
package com.sytalin.ui.internal.constraint;

import com.sytalin.core.api.grid.range.QFullProjectionRange;
import com.sytalin.core.iapi.view.spreadsheet.FormatUtilities;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.constraint.QInputCellConstraint;
import com.sytalin.engine.api.constraint.QInputCellConstraintList;
import com.sytalin.engine.api.constraint.QListConstraint;
import com.sytalin.engine.api.constraint.QNotEmptyConstraint;
import com.sytalin.engine.iapi.QInternalValueFactory;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.api.numberformat.LocaleResolver;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;
import com.dornelix.general.core.iapi.value.DateTimeConfiguration;
import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.actions.swing.SimpleAction;
import com.dornelix.general.ui.api.widgets.DialogState;
import com.dornelix.general.ui.iapi.MigLayoutConstants;
import com.dornelix.general.ui.iapi.actions.ValueAction;
import com.dornelix.general.ui.iapi.dialogs.DialogContentPane;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.editors.ListEditor;
import com.dornelix.general.ui.iapi.swing.SubxScrollPane;
import com.dornelix.general.ui.iapi.widgets.CheckBox;
import com.dornelix.general.ui.iapi.widgets.PanelWidget;
import com.dornelix.general.ui.iapi.widgets.TextArea;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.AbstractListModel;
import javax.swing.JButton;
import javax.swing.JList;

import net.miginfocom.swing.MigLayout;

/**
 * The implementation of list constraint edit panel.
 */
public class ListConstraintPanel extends PanelWidget<QInputCellConstraintList>
	{
	/**
	 * Shared by the display model, the editor dialog and getValue; while it is null or empty,
	 * getValue returns null.
	 */
	protected List<String> currentList;
	private ListModel displayModel;
	private boolean sort;
	protected String message;
	boolean notEmpty = false;
	boolean convertToNumbers = false;
	/**
	 * Used both to parse strings into values and to format values back into strings. It stays null
	 * when the date-object setting is off and no range is given.
	 */
	XStandardNumberFormat format = null;

	public ListConstraintPanel(String message, AbstractInspectorAction<QInputCellConstraintList> action, QFullProjectionRange range)
		{
		setName("ListConstraintPanel");
		this.message = message;
		setAction(action);
		// Format choice: the system-locale default when date objects are in use, otherwise the
		// range's input number format, otherwise null.
		if (DateTimeConfiguration.useDateObject())
			format = XStandardNumberFormat.cFactory.getDefaultFormat(LocaleResolver.unassessedSystemDefault());
		else if (range != null)
			format = range.getNumberFormat().getInputNumberFormat();
		// Components are built after the format and action are set, and the list model is created
		// there.
		initComponents();
		}

	protected void initComponents()
		{
		setLayout(new MigLayout("ins 0 2 2 2"));

		TextArea messageArea = new TextArea(message, false);
		messageArea.setBackground(getBackground());
		add(messageArea, "growx, pushx ,spanx 2, wrap");
		messageArea.setSize(new Dimension(200, 400));

		displayModel = new ListModel();
		JList<String> displayList = new JList<String>(displayModel);
		displayList.setName("DisplayList");
		add(new SubxScrollPane(displayList), "width 150:150:,growx 100, growy 100");
		// The list itself is display-only; all changes go through this button's dialog.
		SimpleAction buttonAction = new SimpleAction(Messages.getString("ListConstraintPanel16"), this::editList);
		JButton pushbutton = new JButton(buttonAction);
		add(pushbutton, "aligny top, wrap");

		ValueAction<Boolean> booleanAction = new ValueAction<Boolean>(Messages.getString("ListConstraintPanel19"), () -> sort, v -> sort = v);
		CheckBox checkBox = new CheckBox(booleanAction);

		add(checkBox, "spanx 2, wrap");

		ValueAction<Boolean> parseAction = new ValueAction<Boolean>(Messages.getString("ListConstraintPanel_ConvertToNumberLabel"),
				() -> convertToNumbers, v -> convertToNumbers = v);
		parseAction.setTooltip(Messages.getString("ListConstraintPanel_ConvertToNumberTooltip"));
		add(new CheckBox(parseAction), "wrap");

		add(new CheckBox(new ValueAction<>(ConstraintPane.cNotEmptyCheckBoxLabel, () -> notEmpty, v -> notEmpty = v)), "wrap");

		update();
		}

	@Override
	public QInputCellConstraintList getValue()
		{
		if (currentList == null || currentList.isEmpty())
			return null;
		List<QValue> values = createValuesList(currentList);
		// The builder receives the already converted values, so the number-conversion flag affects
		// both the values and the stored setting.
		QListConstraint.Builder builder = QListConstraint.cFactory.getBuilder(values);
		QListConstraint constraint = builder.sorted(sort).convertToNumbers(convertToNumbers).result();
		// With notEmpty set, the list constraint comes first, followed by a not-empty constraint.
		if (notEmpty)
			return QInputCellConstraintList.cFactory.create(
					Arrays.<QInputCellConstraint> asList(constraint, (QInputCellConstraint) QNotEmptyConstraint.cFactory.create()));
		return QInputCellConstraintList.cFactory.create(constraint);
		}

	/**
	 * Conversion follows convertToNumbers at the moment getValue runs. Toggling the box therefore
	 * changes how the same strings become values, for example "12" as a parsed number rather than
	 * a string.
	 */
	private List<QValue> createValuesList(List<String> list)
		{
		List<QValue> values = new ArrayList<>();
		for (String string : list)
			{
			if (convertToNumbers)
				{
				values.add(QInternalValueFactory.cInstance.createByParsing(string, format, null));
				}
			else
				values.add(QInternalValueFactory.cInstance.createStringValue(string));
			}
		return values;
		}

	@Override
	public void setValue(QInputCellConstraintList value)
		{
		// Cleared first, so a value without a list constraint shows an empty list. In that case
		// sort and convertToNumbers keep their previous values.
		currentList = null;
		if (value != null)
			{
			QListConstraint constraint = ConstraintPane.getConstraint(value, QListConstraint.class);
			if (constraint != null)
				{
				// Values are formatted with the same format used for parsing in createValuesList.
				Function<QValue, String> stringifier = val -> FormatUtilities.format(format, val, false);
				currentList = constraint.getListValues().stream().map(stringifier).collect(Collectors.toList());
				sort = constraint.isSorted();
				convertToNumbers = constraint.isConvertToNumbers();
				}
			notEmpty = ConstraintPane.hasNotEmptyConstraint(value);
			}
		update();
		}

	@Override
	public void update()
		{
		// displayModel stays null until initComponents creates it, so update() can run before that
		// without failing.
		if (displayModel != null)
			displayModel.update();
		super.update();
		}

	/**
	 * This invokes the editor to modify the list items; it doesn't edit items directly in the list.
	 */
	public void editList()
		{
		// The code after setVisible reads the dialog result, so it relies on setVisible returning
		// only after the dialog closes.
		SubxDialog dialog = SubxDialog.createDialog(this, Messages.getString("ListConstraintPanel60"), true); //$NON-NLS-1$
		// Ensures the editor and the dialog state always get a list, even before any value has
		// been set.
		if (currentList == null)
			currentList = new ArrayList<String>();

		dialog.setDialogState(new DialogState(currentList));
		ListEditor editor = new ListEditor(currentList);

		DialogContentPane contentPane = new DialogContentPane(dialog)
			{
			@Override
			public void performOKAction()
				{
				// Editing is stopped before getList is read, and the result is marked OK before
				// the list is stored and the dialog disposed.
				dialog.getDialogState().result = ReturnState.State.OK;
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
		dialog.setMinimumSize(dialog.getSize());
		dialog.setVisible(true);
		// Only OK replaces currentList and fires the action; any other result leaves both alone.
		if (dialog.getDialogState().result == ReturnState.State.OK)
			{
			currentList = (List<String>) dialog.getDialogState().value;
			fireAction();
			}
		}

	/**
	 * A live view over currentList with no copy of its own, so it reflects reassignment of
	 * currentList once update() fires.
	 */
	private class ListModel extends AbstractListModel<String> implements IUpdatable
		{

		@Override
		public int getSize()
			{
			return currentList != null ? currentList.size() : 0;
			}

		@Override
		public String getElementAt(int index)
			{
			return currentList != null ? currentList.get(index) : null;
			}

		@Override
		public void update()
			{
			// Signals the whole range as changed. For example, 3 items send indices 0 to 2, and an
			// empty or null list sends 0 to -1.
			fireContentsChanged(this, 0, getSize() - 1);

			}

		}

	}
