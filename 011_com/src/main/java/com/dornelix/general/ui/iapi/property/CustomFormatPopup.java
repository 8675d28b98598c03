/*
 * Modal-style dialog for choosing a custom number format. The user types a format code or picks
 * one from the locale's saved custom list, sees a sample number formatted with it, and can add or
 * remove list entries. showPopup rebuilds the contents each time and returns the current format
 * once the dialog's setVisible returns; cancel sets that format to null. current and isValid are
 * the shared state, and each change goes through setFormat, which then calls update so the actions
 * registered with addUpdatable can refresh their enabled state, options or shown value.
 */
package com.dornelix.general.ui.iapi.property;

import com.dornelix.general.core.api.numberformat.SubxLocale;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;
import com.dornelix.general.core.iapi.numberformat.LocaleManager;
import com.dornelix.general.core.iapi.numberformat.NumberFormatManager;
import com.dornelix.general.core.iapi.numberformat.NumberFormatTypes;
import com.dornelix.general.core.iapi.numberformat.StandardNumberFormatFactory;
import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.api.actions.swing.AbstractSubxAction;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.actions.AbstractWidgetAction;
import com.dornelix.general.ui.iapi.dialogs.DialogContentPane;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.help.HelpManager;
import com.dornelix.general.ui.iapi.widgets.Button;
import com.dornelix.general.ui.iapi.widgets.Label;
import com.dornelix.general.ui.iapi.widgets.MigButtonPanel;
import com.dornelix.general.ui.iapi.widgets.SingleListWidget;
import com.dornelix.general.ui.iapi.widgets.TextField;
import com.dornelix.general.ui.iapi.widgets.TextFieldPopupWidget;
import com.dornelix.general.ui.internal.numberformat.Messages;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

public class CustomFormatPopup extends DialogContentPane implements TextFieldPopupWidget.Popup<XStandardNumberFormat>,
		IUpdatable {
	/**
	 * Fixed sample value formatted in the preview row.
	 */
	private static final double sTestNumber = 31415.926535897932;
	private Label preview;
	private TextField<String> formatField;
	private SingleListWidget<XStandardNumberFormat> customList;

	public XStandardNumberFormat showPopup(Component parent, XStandardNumberFormat currentValue, int x, int y) {

		// Clears the components of an earlier showing, so initContents starts from an empty panel.
		if (getComponentCount() != 0) {
			removeAll();
		}
		initContents();
		// Must follow initContents because setFormat writes into formatField, which initContents
		// creates.
		setFormat(currentValue, true);
		final SubxDialog dialog = SubxDialog.createDialog(parent, Messages.getString("CustomFormatPopup_Title"), true); //$NON-NLS-1$
		setDialog(dialog);

		dialog.setContentPane(this);
		dialog.pack();

		dialog.pack();
		dialog.centerToOwner();
		// The packed size becomes the minimum, so the dialog cannot shrink below its natural
		// layout.
		dialog.setMinimumSize(dialog.getSize());
		dialog.setVisible(true);
		// null after cancel; otherwise the last format set, which OK only accepts while isValid
		// holds.
		return current;
	}

	/**
	 * Last format that parsed or was picked. Typing an invalid code leaves it unchanged and only
	 * clears isValid.
	 */
	XStandardNumberFormat current;
	protected boolean isValid = false;

	/**
	 * Locale used for parsing codes and for the custom list, taken from the default when the popup
	 * is constructed.
	 */
	SubxLocale locale = LocaleManager.instance().getDefaultLocale();

	public CustomFormatPopup() {
		super(new MigLayout());
	}

	private void initContents() {
		setLayout(new MigLayout("insets dialog, gapy 6", "[grow 0][][]")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		final String message = Messages.getString("CustomFormatPopup_Message"); //$NON-NLS-1$
		final JTextArea messageArea = UIUtilities.createNonInteractiveTextArea(this, message);
		final JLabel prevLabel = new JLabel(Messages.getString("CustomFormatPopup_PreviewLabel")); //$NON-NLS-1$
		final JLabel codeLabel = new JLabel(Messages.getString("CustomFormatPopup_FormatCodeLabel")); //$NON-NLS-1$
		final JLabel listLabel = new JLabel(Messages.getString("CustomFormatPopup_ListLabel")); //$NON-NLS-1$

		AbstractWidgetAction<String> previewAction = new AbstractWidgetAction<String>(this) {

			@Override
			protected void performAction(IWidget<String> source) {
			}

			@Override
			protected void updateAction() {
				// An invalid code blanks the preview rather than keep showing the older format.
				if (current != null && isValid) {
					setCurrentValue(current.format(sTestNumber));
				} else {
					setCurrentValue(null);
				}
			}
		};
		addUpdatable(previewAction);
		preview = new Label(null, previewAction);
		AbstractWidgetAction<String> action = new AbstractWidgetAction<String>(this) {

			@Override
			protected void performAction(IWidget<String> source) {
				// Parses the typed text; the field is not rewritten, so the user's text stays as
				// typed.
				setFormat(source.getValue());
			}
		};
		addUpdatable(action);
		formatField = new TextField<String>(action, true);
		// On each showing this is overwritten right away by the setFormat call in showPopup.
		formatField.setText(current != null ? current.getFormatString() : null);

		AbstractWidgetAction<XStandardNumberFormat> listAction = new AbstractWidgetAction<XStandardNumberFormat>(this) {

			@Override
			protected void performAction(IWidget<XStandardNumberFormat> source) {
				// Picking from the list also copies the format code into the text field.
				setFormat(source.getValue(), true);
			}

			@Override
			protected void updateAction() {
				// Reloads the list on every update, so additions and removals through
				// NumberFormatManager appear.
				setCurrentOptions(getCustomFormats());
				setCurrentValue(current);
			}
		};
		addUpdatable(listAction);
		customList = new SingleListWidget<XStandardNumberFormat>(listAction, false);

		AbstractWidgetAction<Void> addAction = new AbstractWidgetAction<Void>(this) {

			@Override
			protected void init() {
				super.init();
				setName(Messages.getString("CustomFormatPopup_AddButton")); //$NON-NLS-1$
			}

			@Override
			protected void updateAction() {
				// Add is enabled only for a valid format that is not already in the list, as
				// judged by contains.
				setEnabled(current != null && isValid && !getCustomFormats().contains(current));
			}

			@Override
			protected void performAction(IWidget<Void> source) {
				addCustomFormat(current);

			}
		};
		addUpdatable(addAction);
		Button<Void> addButton = new Button<Void>(addAction);

		AbstractWidgetAction<Void> removeAction = new AbstractWidgetAction<Void>(this) {

			@Override
			protected void init() {
				super.init();
				setName(Messages.getString("CustomFormatPopup_RemoveButton")); //$NON-NLS-1$
			}

			@Override
			protected void updateAction() {
				// NumberFormatManager decides for each format whether it may be removed.
				setEnabled(customList.getValue() != null
						&& NumberFormatManager.getInstance().canRemoveFromCustomList(customList.getValue()));
			}

			@Override
			protected void performAction(IWidget<Void> source) {
				XStandardNumberFormat remove = (XStandardNumberFormat) customList.getSelectedValue();
				if (remove != null) {
					NumberFormatManager.getInstance().removeFromCustomList(remove);
				}
			}

		};
		addUpdatable(removeAction);
		Button<Void> removeButton = new Button<Void>(removeAction);

		final JComponent buttons = createButtonPanel();
		add(messageArea, "spanx, growx, wrap"); //$NON-NLS-1$
		add(prevLabel);
		add(preview, "spanx, growx, wrap"); //$NON-NLS-1$
		add(codeLabel);
		add(formatField, "growx, wrap"); //$NON-NLS-1$
		add(listLabel, "top, spany 3"); //$NON-NLS-1$
		add(new JScrollPane(customList), "w 200:200:, spany 3, grow, push"); //$NON-NLS-1$
		// Empty filler in the third column beside the list's first row, so the Add and Remove
		// buttons, skipping the label and list columns, land in the two rows below it.
		add(new JPanel(), "wrap"); //$NON-NLS-1$
		add(addButton, "skip 2, wrap"); //$NON-NLS-1$
		add(removeButton, "skip 2, wrap"); //$NON-NLS-1$
		add(buttons, "alignx right, aligny bottom, spanx, pushx, growx, pushy 1, gaptop 10"); //$NON-NLS-1$
	}

	@Override
	public MigButtonPanel createButtonPanel() {
		return createButtonPanel(new AbstractSubxAction[] { new HelpAction(), createOKAction(), createCancelAction() },
				"help2,ok,cancel"); //$NON-NLS-1$
	}

	protected void setFormat(String string) {
		// Parsed as a custom format in the popup's locale. A result with an error message is not
		// accepted.
		XStandardNumberFormat format = XStandardNumberFormat.cFactory.parse(string,
				NumberFormatTypes.cCustom, locale.getJavaLocale());
		if (format.getErrorMessage() == null) {
			setFormat(format, false);
		} else {
			// The previous format stays in current but is marked invalid, which disables OK and
			// Add and blanks the preview.
			isValid = false;
			update();
		}
	}

	protected List<XStandardNumberFormat> getCustomFormats() {
		// Returns a new list, so changing the result leaves the manager's list untouched.
		return new ArrayList<XStandardNumberFormat>(NumberFormatManager.getInstance().getCustomFormats(locale));
	}

	protected void setFormat(XStandardNumberFormat format, boolean setField) {
		current = format;
		// A null format counts as invalid.
		isValid = current != null && current.getErrorMessage() == null;
		if (setField) {
			formatField.setText(current != null ? current.getFormatString() : null);
		}
		update();
	}

	@Override
	public void performCancelAction() {
		// Cleared before closing so showPopup returns null on cancel.
		current = null;
		super.performCancelAction();
	}

	@Override
	public boolean canPerformOKAction() {
		return isValid;
	}

	protected class HelpAction extends AbstractWidgetAction<Void> {
		HelpAction() {
			super(CustomFormatPopup.this);
			setName(Messages.getString("CustomFormatPopup_HelpAction")); //$NON-NLS-1$
		}

		@Override
		protected void performAction(IWidget<Void> source) {
			HelpManager.instance().showHelpTopic("CustomNumberFormat"); //$NON-NLS-1$
		}
	}

	private void addCustomFormat(XStandardNumberFormat format) {
		String value = JOptionPane.showInputDialog(this,
				Messages.getString("CustomFormatPopup_DescriptionDialogMessage"), //$NON-NLS-1$
				Messages.getString("CustomFormatPopup_AddCustomFormatTitle"), JOptionPane.PLAIN_MESSAGE); //$NON-NLS-1$
		if (value != null) {
			// A blank description still adds the format, only without a description; cancelling
			// the input dialog adds nothing.
			if (value.trim().length() > 0) {
				((StandardNumberFormatFactory) XStandardNumberFormat.cFactory).addDescription(format, value);
			}
			NumberFormatManager.getInstance().addToCustomList(format);
		}
	}
}
