/*
 * Asks the user for one column width or row height and returns it as a Length. run puts the pane
 * in a new SubxDialog owned by the header's frame. The constructor fills a text field with the
 * selection's current size, converted from grid units to points and then to the user's preferred
 * unit. OK parses the field into value and Cancel clears it. The auto-resize button closes the
 * dialog and has the header size the target node itself, without setting value.
 */
package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.core.iapi.view.spreadsheet.QInternalAxisNode;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionNodeRange;
import com.sytalin.engine.iapi.QInternalNode;
import com.sytalin.ui.internal.grid.MatrixGridHeaderComponent;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.preferences.SubxPreferences;
import com.dornelix.general.core.iapi.value.Length;
import com.dornelix.general.core.iapi.value.LengthFormatException;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleAction;
import com.dornelix.general.ui.api.actions.swing.AbstractSubxAction;
import com.dornelix.general.ui.iapi.dialogs.DialogContentPane;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.widgets.MigButtonPanel;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class CellSizeDialog extends DialogContentPane {
	private Length value;
	private JTextField field;

	/**
	 * getValue is read as soon as setVisible returns, so this relies on the dialog, created with
	 * true as its third argument, blocking until dismissed; the result is null unless OK accepted
	 * a parsed size.
	 */
	public static Length run(MatrixGridHeaderComponent header, QInternalProjectionNodeRange selection,
			String title, boolean width) {
		JFrame owner = (JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, header);
		SubxDialog dialog = new SubxDialog(owner, title, true);
		CellSizeDialog pane = new CellSizeDialog(dialog, header, selection, width);
		dialog.setContentPane(pane);
		dialog.pack();
		dialog.centerToOwner();
		dialog.setResizable(false);
		// Packs again after resizing is switched off, so the final size is computed with that
		// setting in place.
		dialog.pack();
		dialog.setVisible(true);
		return pane.getValue();
	}

	/**
	 * Read from user preferences once per dialog; used both to show the current size and as the
	 * unit for input typed without one.
	 */
	private Length.Unit defaultUnit = Length.defaultUnitOfMeasure(SubxPreferences.instance().getUserPreferences());
	private QInternalProjectionNodeRange selection;
	private MatrixGridHeaderComponent header;
	private double scale;

	private CellSizeDialog(SubxDialog dialog, MatrixGridHeaderComponent header, QInternalProjectionNodeRange selection,
			boolean width) {
		super(dialog, new MigLayout("insets dialog, gapy 6", "", "20[]10[]"));
		this.header = header;
		this.selection = selection;
		// Selection sizes are divided by the projection scale to get points, e.g. a column width
		// of 150 at scale 1.5 shows as 100 points before unit conversion.
		scale = selection.getProjection().getScale();
		double sz;
		if (width) {
			sz = selection.getColumnWidth() / scale;
		} else {
			sz = selection.getRowHeight() / scale;
		}
		Length size = new Length(sz, Length.cPoint);
		//Text
		JLabel label = new JLabel(
			width ? Messages.getString("CellSizeDialog_ColumnWidthLabel") : Messages.getString("CellSizeDialog_RowHeightLabel"));
		size = size.convertTo(defaultUnit);
		field = new JTextField(10);
		field.setText(size.toString());
		add(label, "align center, split");
		add(field, "wrap");
		//Actions
		AbstractSubxAction[] actions = new AbstractSubxAction[] {
			createOKAction(),
			createCancelAction(),
			new AbstractSimpleAction(Messages.getString("CellSizeDialog_AutoResize")) { //$NON-NLS-1$
				protected void perform() {
					actionDoAutoResize();
				}
			}
		};
		MigButtonPanel panel = new MigButtonPanel.HorizontalButtonPanel(actions, 0, false, "ok, cancel, left"); //$NON-NLS-1$
		setDefaultButton(panel.getButtons()[0]);
		add(panel, "alignx right, aligny bottom, spanx, pushx, growx, pushy 1, gaptop 10");
	}

	@Override
	public void performCancelAction() {
		value = null;
		super.performCancelAction();
	}

	@Override
	public void performOKAction() {
		try {
			// A parse failure shows a warning and returns early, so the dialog stays open and
			// value keeps its previous content.
			value = Length.parse(field.getText(), defaultUnit.toString());
		} catch (LengthFormatException e) {
			JOptionPane.showMessageDialog(
				dialog,
				Printf.format(Messages.getString("CellSizeDialog_ErrorMessage"), new Object[] { field.getText() }), //$NON-NLS-1$
				Messages.getString("CellSizeDialog_ErrorMessageTitle"), JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$
			return;
		}
		super.performOKAction();
	}

	public Length getValue() {
		return value;
	}

	public void actionDoAutoResize() {
		// Dismisses first, then autosizes; when the selection has no target node the size is left
		// untouched.
		dismiss();
		QInternalAxisNode<? extends QInternalNode> node = selection.getTarget();
		if (node != null) {
			header.autosize(header.getResizeRectHit(node));
		}
	}
}
