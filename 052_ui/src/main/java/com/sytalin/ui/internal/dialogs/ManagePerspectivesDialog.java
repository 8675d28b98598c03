/*
 * Shows a dialog for reordering, renaming and removing a model frame's perspectives. It works on a
 * copy of the frame's perspective list, shown through the inner list model. Renames and removals
 * are logged as ModelFrame.PerspectiveChange entries, and the list and log reach the frame only in
 * performOKAction. selectedIndex follows the list selection, and four button actions (up, down,
 * edit, remove) derive their enabled state from it and the list size. Every insert, removal or
 * rename goes through the list model's fire methods, which notify the JList and then call update()
 * to refresh those actions.
 */
package com.sytalin.ui.internal.dialogs;

import com.sytalin.core.iapi.general.PerspectiveData;
import com.sytalin.ui.internal.general.ModelFrame;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.actions.AbstractWidgetAction;
import com.dornelix.general.ui.iapi.dialogs.DialogContentPane;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.widgets.Button;
import com.dornelix.general.ui.iapi.widgets.Label;
import com.dornelix.general.ui.iapi.widgets.MigButtonPanel;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;
import com.dornelix.general.ui.iapi.widgets.TextField;

import java.awt.Dimension;
import java.awt.Frame;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

public class ManagePerspectivesDialog extends DialogContentPane {

    /**
     * Packs the dialog, then keeps the packed height as the minimum while setting a minimum width
     * of 215.
     */
    public static void showManagePerspectivesDialog(ModelFrame frame) {
        SubxDialog dialog = new SubxDialog(frame, Messages
                .getString("ManagePerspectivesDialog_Title"), true); //$NON-NLS-1$
        dialog.setContentPane(new ManagePerspectivesDialog(dialog, frame));
        dialog.pack();
        dialog.setMinimumSize(new Dimension(215, dialog.getSize().height));
        dialog.centerToOwner();
        dialog.setVisible(true);
    }

	protected JList list;

    /**
     * The four button actions; update() refreshes each of them.
     */
    private List<IUpdatable> updatables = CollectionUtilities.createArrayList();

    private ModelFrame modelFrame;

    /**
     * Working copy edited by the buttons; the frame's own list is replaced only on OK.
     */
    private List<PerspectiveData> perspectives;

    /**
     * Rename and removal log, in order, passed to the frame together with the final list.
     */
    private List<ModelFrame.PerspectiveChange> changes = CollectionUtilities.createArrayList();

    /**
     * Index of the selected row, or -1 when nothing is selected, as JList.getSelectedIndex
     * reports; it can also point past the end of an empty list, so every action checks it against
     * the size.
     */
    private int selectedIndex;

    Model listModel;

    private ManagePerspectivesDialog(SubxDialog parent, ModelFrame modelFrame) {
        super(parent, new MigLayout("insets dialog, gapy 6")); //$NON-NLS-1$

        this.modelFrame = modelFrame;
        perspectives = CollectionUtilities.createArrayList(modelFrame.getPerspectives());
        if (perspectives == null) {
            perspectives = Collections.emptyList();
        }

        listModel = new Model();
        list = new JList(listModel);
        list.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The first row is selected before the listener is attached, so selectedIndex is set by
        // hand. On an empty list JList ignores the call and selectedIndex stays 0, which the size
        // checks treat as no selection: with size 0, up needs 0 > 0, down 0 < -1, edit and remove
        // 0 < 0, all false.
        selectedIndex = 0;
        list.setSelectedIndex(selectedIndex);
        list.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                selectedIndex = ((JList)e.getSource()).getSelectedIndex();
                update();
            }
        });
        AbstractWidgetAction<Void> action = new AbstractWidgetAction<Void>(this) {
            @Override
            protected void init() {
                setName(Messages.getString("ManagePerspectivesDialog_UpButton")); //$NON-NLS-1$
            }

            @Override
            protected void updateAction() {
                // Up needs a row above: with three perspectives, indexes 1 and 2 qualify.
                setEnabled(selectedIndex > 0 && selectedIndex < perspectives.size());
            }

            protected void performAction(IWidget<Void> widget) {
				// newIndex is taken before the removal because removing a row can fire a selection
				// change that rewrites selectedIndex. The row is then inserted one place higher
				// and addPerspective selects it there.
				int newIndex = selectedIndex - 1;
				PerspectiveData perspective = removePerspective(selectedIndex);
				addPerspective(newIndex, perspective);
            }
        };
        updatables.add(action);
        Button<Void> upButton = new Button<Void>(action);
        action = new AbstractWidgetAction<Void>(this) {
            @Override
            protected void init() {
                setName(Messages.getString("ManagePerspectivesDialog_DownButton")); //$NON-NLS-1$
            }

            @Override
            protected void updateAction() {
                // Down needs a row below: with three perspectives, indexes 0 and 1 qualify.
                setEnabled(selectedIndex >= 0 && selectedIndex < perspectives.size() - 1);
            }

            protected void performAction(IWidget<Void> widget) {
                int newIndex = selectedIndex + 1;
                PerspectiveData perspective = removePerspective(selectedIndex);
				addPerspective(newIndex, perspective);
            }
        };
        updatables.add(action);
        Button<Void> downButton = new Button<Void>(action);
        action = new AbstractWidgetAction<Void>(this) {
            @Override
            protected void init() {
                setName(Messages.getString("ManagePerspectivesDialog_RemoveButton")); //$NON-NLS-1$
            }

            @Override
            protected void updateAction() {
                setEnabled(selectedIndex >= 0 && selectedIndex < perspectives.size());
            }

            protected void performAction(IWidget<Void> widget) {
            	removePerspective(selectedIndex);
            }
        };
        updatables.add(action);
        Button<Void> removeButton = new Button<Void>(action);
        action = new AbstractWidgetAction<Void>(this) {
            @Override
            protected void init() {
                setName(Messages.getString("ManagePerspectivesDialog_EditButton")); //$NON-NLS-1$
            }

            @Override
            protected void updateAction() {
                setEnabled(selectedIndex >= 0 && selectedIndex < perspectives.size());
            }

            protected void performAction(IWidget<Void> widget) {
                edit(selectedIndex);
            }
        };
        updatables.add(action);
        Button<Void> editButton = new Button<Void>(action);

        JPanel editButtons = new JPanel(new MigLayout("gapy 6, insets 0")); //$NON-NLS-1$
        editButtons.add(upButton, "wrap"); //$NON-NLS-1$
        editButtons.add(downButton, "wrap"); //$NON-NLS-1$
        editButtons.add(editButton, "wrap"); //$NON-NLS-1$
        editButtons.add(removeButton, "wrap"); //$NON-NLS-1$

        JComponent okCancelButtons = createButtonPanel();

        add(new JScrollPane(list, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED),
                "growx, pushx, growy, pushy, width :125:"); //$NON-NLS-1$
        add(editButtons, "aligny top, wrap"); //$NON-NLS-1$
        add(
                okCancelButtons,
                "alignx right, aligny bottom, spanx, pushx, growx, pushy 1, gaptop 10"); //$NON-NLS-1$

        // Sets the buttons' initial enabled state from the preselected row.
        update();
    }

    /**
     * Reads the rename dialog's result as soon as setVisible returns, which relies on the dialog
     * being modal. A cancel, a null name or an unchanged name changes nothing. Otherwise the row
     * is replaced by a new PerspectiveData built from the new name and the old perspective, and
     * the rename is logged from the old name to the new one.
     */
    protected void edit(int index) {
        PerspectiveData perspective = perspectives.get(index);
        String name = perspective.getName();
        EditPerspectiveNameDialog dialog = new EditPerspectiveNameDialog(modelFrame.getFrame(), name);
        // The dialog packs itself in its constructor, so this keeps the packed size as the
        // smallest allowed.
        dialog.setMinimumSize(dialog.getSize());
        dialog.setVisible(true);
        if (!dialog.cancelled) {
            if ((dialog.name != null) && (!dialog.name.equals(name))) {
                PerspectiveData p = new PerspectiveData(dialog.name, perspective);
                perspectives.set(index, p);
                changes.add(new ModelFrame.PerspectiveChange(name, dialog.name));
				listModel.fireItemChanged(index);
            }
        }
    }

    /**
     * Small dialog asking for a perspective name. name starts as the initial value and tracks
     * every edit through actionDoSetName; OK just closes, Cancel sets cancelled before closing,
     * and the caller reads both fields afterwards.
     */
    public static class EditPerspectiveNameDialog extends SubxDialog {
        String name;

        boolean cancelled = false;

        EditPerspectiveNameDialog(Frame frame, String initialValue) {
            super(frame, Messages.getString("ManagePerspectivesDialog_EditButton"), true); //$NON-NLS-1$
            name = initialValue;

            DialogContentPane panel = new DialogContentPane();
            MigLayout layout = new MigLayout("insets dialog, gapy 6"); //$NON-NLS-1$
            panel.setLayout(layout);

            panel.add(new Label(Messages.getString("ManagePerspectivesDialog_InputMessage")), "wrap"); //$NON-NLS-1$ //$NON-NLS-2$
            // "SetName", "OK" and "Cancel" match the actionDoSetName, actionDoOK and
            // actionDoCancel methods below.
            SimpleWidgetAction<String> action = new SimpleWidgetAction<String>(
                    "SetName", this); //$NON-NLS-1$
            TextField<String> field = new TextField<String>(action, 18);
            field.setText(name);

            panel.add(
                    field,
                    "growx, pushx, width :200:, wrap"); //$NON-NLS-1$
            SimpleWidgetAction<Void> okAction = new SimpleWidgetAction<Void>(Messages
                    .getString("ManagePerspectivesDialog_OK"), "OK", this); //$NON-NLS-1$ //$NON-NLS-2$
            SimpleWidgetAction<Void> cancelAction = new SimpleWidgetAction<Void>(Messages
                    .getString("ManagePerspectivesDialog_Cancel"), "Cancel", this); //$NON-NLS-1$ //$NON-NLS-2$
            SimpleWidgetAction[] actionArr = { okAction, cancelAction };
            MigButtonPanel buttonPanel = new MigButtonPanel.HorizontalButtonPanel(actionArr, 0,
                    false, "ok, cancel"); //$NON-NLS-1$

            panel.add(
                    buttonPanel,
                    "alignx right, aligny bottom, spanx, pushx, growx, pushy 1, gaptop 10"); //$NON-NLS-1$
            panel.setDefaultButton(buttonPanel.getButtons()[0]);
            setContentPane(panel);
            pack();
            centerToOwner();
            // Selected after packing so typing replaces the old name.
            field.selectAll();
        }

        public void actionDoOK() {
            dispose();
        }

        public void actionDoCancel() {
            cancelled = true;
            dispose();
        }

        public void actionDoSetName(IWidget<String> widget) {
            name = widget.getValue();
        }
    }

	/**
	 * Inserts at newIndex and selects the row there, which through the selection listener moves
	 * selectedIndex and refreshes the actions.
	 */
	protected void addPerspective(int newIndex, PerspectiveData perspective) {
		perspectives.add(newIndex, perspective);
		listModel.fireItemAdded(newIndex);
		list.setSelectedIndex(newIndex);
	}

	/**
	 * Logs a change with a null new name before removing the perspective; the up and down moves
	 * also go through here. The name is read before remove so it is still found at index.
	 */
	protected PerspectiveData removePerspective(int index) {
		changes.add(new ModelFrame.PerspectiveChange(perspectives.get(index).getName(), null));
		PerspectiveData p = perspectives.remove(index);
		listModel.fireItemRemoved(index);
		return p;
	}
	
    /**
	 * @see com.dornelix.general.ui.iapi.dialogs.DialogContentPane#performOKAction()
	 */
	@Override
	public void performOKAction() {
		// Hands the edited list and the change log to the frame; modelFrame is written nowhere
		// else in this class.
		modelFrame.setPerspectives(perspectives, changes);
		dismiss();
	}

    /**
     * Refreshes only the four button actions, each of which recomputes its enabled state.
     */
    @Override
    public void update() {
        for (IUpdatable updatable : updatables) {
            updatable.update();
        }
    }
	
	/**
	 * List model reading straight from perspectives, so every change to that list must be followed
	 * by one of its fire methods for the JList to stay in step.
	 */
	private class Model extends AbstractListModel {
		
		public Object getElementAt(int index) {
			return perspectives.get(index);
		}
		
		public int getSize() {
			return perspectives.size();
		}

		/**
		 * Each fire method reports a single row to the list's listeners and then refreshes the
		 * button actions.
		 */
		protected void fireItemAdded(int index) {
			super.fireIntervalAdded(this, index, index);
			ManagePerspectivesDialog.this.update();
		}
		
		protected void fireItemRemoved(int index) {
			super.fireIntervalRemoved(this, index, index);
			ManagePerspectivesDialog.this.update();
		}
		
		protected void fireItemChanged(int index) {
			super.fireContentsChanged(this, index, index);
			ManagePerspectivesDialog.this.update();
		}
		
	}

}
