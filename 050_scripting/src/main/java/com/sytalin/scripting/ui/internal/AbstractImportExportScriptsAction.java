/*
 * Provides the shared steps for importing and exporting script libraries. setup reads a settings
 * flag that decides whether a library moves through a file on disk or through a named entry in the
 * user configuration store under this plugin's id. getFile runs a file chooser for the disk route.
 * getConfiguration and getFileFromConfiguration run modal dialogs for the store route. In all
 * three, a null initialName means import and a non-null name means export, and a null result means
 * no target was chosen. Names carry the .qsl suffix: it is added whenever an entry or file is
 * looked up and stripped when stored entries are shown to the user.
 */
package com.sytalin.scripting.ui.internal;

import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.general.QActionUtils;
import com.sytalin.ui.iapi.QInternalModelDocumentFrame;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.api.preferences.IConfiguration;
import com.dornelix.general.core.api.preferences.IConfigurationNode;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.config.ConfigurationException;
import com.dornelix.general.ui.api.actions.XAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.widgets.DialogState;
import com.dornelix.general.ui.iapi.MigLayoutConstants;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.dialogs.DialogContentPane;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.miginfocom.swing.MigLayout;

/**
 * Base class for import/export actions.
 *
 */
@SuppressWarnings("serial")
public abstract class AbstractImportExportScriptsAction extends AbstractScriptsAction {

    /**
     * The suffix is appended to every library name, for disk files and store entries alike.
     * getFileFromConfiguration cuts exactly this many characters off each stored name, so it takes
     * for granted that every stored entry ends with it.
     */
    public static final String cFileExtension = ".qsl"; //$NON-NLS-1$
    private final static String cFromFile = "file"; //$NON-NLS-1$
    private final static String cTypeLookupKey = "importExportType"; //$NON-NLS-1$
    /**
     * True only when the settings value under the type key equals "file". It stays false, meaning
     * the store route, when the key is absent or holds any other value, and getFile then skips the
     * chooser and returns null.
     */
    protected boolean toOrFromFile = false;

    @Override
    public void setup(XAction action, Map<String, Object> settings)
            throws ConfigurationException {
        super.setup(action, settings);
        if (settings.containsKey(cTypeLookupKey)) {
            // Calling equals on the constant rather than on the settings value means a null value
            // in the map simply yields false instead of throwing.
            toOrFromFile = cFromFile.equals(settings.get(cTypeLookupKey));
        }
    }

    /**
     * Returns the file chosen by the user (if appropriate)
     *
     * @param context
     * @param initialName
     * @return File
     */
    protected File getFile(IActionContext context, String initialName) {
        // The frame is the owner of every dialog below. It is cast to the internal frame type only
        // on the file route, to reach its chooser.
        QModelDocumentFrame frame = QActionUtils.cInstance.getModelFrame(context);
        File file = null;
        if (toOrFromFile) {
            JFileChooser chooser = ((QInternalModelDocumentFrame) frame).getExportFileChooser();
            // The filter is given the extension without its leading dot ("qsl" from ".qsl"),
            // because FileNameExtensionFilter matches the text after the last dot of a file name.
            chooser.addChoosableFileFilter(new FileNameExtensionFilter(Printf.format(
                    Messages.getString("AbstractImportExportScriptsAction_ScriptLibraryFileDesignation"), //$NON-NLS-1$
                    cFileExtension), cFileExtension.substring(1)));
            if (initialName != null) {
                // On export the proposed name is preselected with the suffix, so "MyLib" appears
                // as "MyLib.qsl".
                chooser.setSelectedFile(new File(initialName + cFileExtension));
            }

            int result = -1;
            // The dialog kind follows the same null convention as the rest of the class: an open
            // dialog for import and a save dialog for export.
            if (initialName == null) {
                result = UIUtilities.showFileChooser(chooser, JFileChooser.OPEN_DIALOG, frame.getFrame());
            } else {
                result = UIUtilities.showFileChooser(chooser, JFileChooser.SAVE_DIALOG, frame.getFrame());
            }
            // Cancel or an error leaves file null, which also skips both checks below.
            if (result == JFileChooser.APPROVE_OPTION) {
                file = chooser.getSelectedFile();
            }
        }
        // Exporting onto a file that already exists needs an explicit Yes. No, or closing the
        // prompt, returns null so the caller writes nothing.
        if (initialName != null && file != null && file.exists()) {
            // exporting, overwrite a file?
            int result = JOptionPane.showConfirmDialog(frame.getFrame(), Messages
                    .getString("AbstractImportExportScriptsAction_OverwriteFileConfirmationMessage"), //$NON-NLS-1$
                    Messages.getString("AbstractImportExportScriptsAction_OverwriteFileConfirmationTitle"), //$NON-NLS-1$
                    JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            if (result != JOptionPane.YES_OPTION) {
                return null;
            }
        }
        // On import the user can type a name that does not exist. That case is reported and turned
        // into null, so the caller never receives a missing file.
        if (initialName == null && file != null && !file.exists()) {
            // importing, does our file actually exist?
            JOptionPane.showMessageDialog(frame.getFrame(), Messages
                    .getString("AbstractImportExportScriptsAction_MissingFileMessage"), Messages //$NON-NLS-1$
                    .getString("AbstractImportExportScriptsAction_MissingFileTitle"), //$NON-NLS-1$
                    JOptionPane.WARNING_MESSAGE);
            file = null;
        }
        // Always null on the store route, since the chooser block above did not run.
        return file;
    }

    /**
     * Gets the selected configuration node
     *
     * @param frame
     * @param initialName
     * @return IConfigurationNode
     */
    protected IConfigurationNode getConfiguration(final QModelDocumentFrame frame, final String initialName) {
        // Import goes straight to the list dialog, and only export continues below.
        if (initialName == null) {
            return getFileFromConfiguration(frame);
        }

        // if this is an export operation, now that we have the file name we
        // need to know what the user wants to do with it if it already exists
        final IConfiguration config = IConfiguration.cFactory.create();
        // Looks up the entry for initialName plus the suffix. If it is null or does not exist yet,
        // it is returned unchanged at the end without any prompt.
        IConfigurationNode node = config.getUserConfigurationNode(Activator.getInstance().getId(), initialName
                + cFileExtension);
        if (node != null && node.exists()) {
            // already there, what are they gonna do with it?
            SubxDialog dialog = SubxDialog.createDialog(frame.getFrame(), Messages
                    .getString("AbstractImportExportScriptsAction_ExportNameCollisionTitle"), true); //$NON-NLS-1$
            // The collision dialog offers overwrite, which is preselected, or export under another
            // name. The choice is passed back through the dialog's DialogState, whose value is a
            // bare name without the suffix.
            dialog
                    .setContentPane(new DialogContentPane(dialog, new MigLayout(MigLayoutConstants
                            .extendContentPaneConstraints("wrap"), "", "[][]0[][]")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                            {
                                // The field is declared here, not as a local variable, because the
                                // two button listeners created before it refer to it. They only
                                // run on clicks after this initializer has assigned it.
                                private JTextField newNameField;
                                private JRadioButton newNameButton;

                                {
                                    // do as overwrite by default
                                    JTextArea alreadyExistsText = UIUtilities.createNonInteractiveTextArea(this,
                                            Messages.getString("AbstractImportExportScriptsAction_ExportNameCollisionMessage")); //$NON-NLS-1$
                                    add(alreadyExistsText, "pushx, growx, width :250:"); //$NON-NLS-1$
                                    JRadioButton overwriteButton = new JRadioButton(Messages
                                            .getString("AbstractImportExportScriptsAction_OverwriteOptionLabel")); //$NON-NLS-1$
                                    newNameButton = new JRadioButton(
                                            Messages
                                                    .getString("AbstractImportExportScriptsAction_ExportWithNewNameOptionLabel")); //$NON-NLS-1$
                                    overwriteButton.addActionListener(new ActionListener() {

                                        public void actionPerformed(ActionEvent e) {
                                            newNameField.setEnabled(false);
                                        }
                                    });
                                    newNameButton.addActionListener(new ActionListener() {

                                        public void actionPerformed(ActionEvent e) {
                                            newNameField.setEnabled(true);
                                        }
                                    });
                                    newNameField = new JTextField();
                                    // It starts disabled because overwrite is preselected a few
                                    // lines below. Only the new-name button enables it again.
                                    newNameField.setEnabled(false);

                                    ButtonGroup group = new ButtonGroup();
                                    group.add(overwriteButton);
                                    group.add(newNameButton);
                                    overwriteButton.setSelected(true);

                                    add(overwriteButton);
                                    add(newNameButton);
                                    add(newNameField, "gapleft 20, growx"); //$NON-NLS-1$

                                    add(createButtonPanel(), "alignx right, aligny bottom, spanx, pushx, growx, pushy 1, gaptop 10"); //$NON-NLS-1$
                                }

                                @Override
                                public void performOKAction() {
                                    // If the alternative name is also taken, a second prompt asks
                                    // for confirmation. Answering No returns without closing, so
                                    // the user can type another name.
                                    if (newNameButton.isSelected()) {
                                        IConfigurationNode newFile = config.getUserConfigurationNode(Activator
                                                .getInstance().getId(), newNameField.getText() + cFileExtension);
                                        if (newFile.exists()) {
                                            int result = JOptionPane.showConfirmDialog(frame.getFrame(), Messages
                                                            .getString("AbstractImportExportScriptsAction_ExportNameCollisionAlternateChoiceTakenMessage"), //$NON-NLS-1$
                                                    Messages
                                                            .getString("AbstractImportExportScriptsAction_ExportNameCollisionTitle"), //$NON-NLS-1$
                                                    JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                                            if (result != JOptionPane.YES_OPTION) {
                                                return;
                                            }
                                        }
                                    }
                                    // The value is the typed name when the new-name option is
                                    // chosen, and initialName when overwriting. Either way it has
                                    // no suffix, which is added once after the dialog closes.
                                    dialog.setDialogState(new DialogState(ReturnState.State.OK,
                                            newNameButton.isSelected() ? newNameField.getText() : initialName));
                                    dialog.setVisible(false);
                                    dialog.dispose();
                                }

                                @Override
                                public void performCancelAction() {
                                    // A state with a null result is treated as cancel by the check
                                    // after the dialog closes.
                                    dialog.setDialogState(new DialogState(null));
                                    dialog.setVisible(false);
                                    dialog.dispose();
                                }
                            });
            dialog.pack();
            dialog.pack();
            dialog.centerToOwner();
            // Fixing the packed size as the minimum lets the user enlarge the dialog but not
            // shrink it below its content.
            dialog.setMinimumSize(dialog.getSize());
            // The dialog is modal, so this call blocks until OK or cancel hides it, and the state
            // read below is final.
            dialog.setVisible(true);
            String fileName = null;
            // A missing state or any result other than OK counts as cancel and leads to a null
            // return.
            if (dialog.getDialogState() != null && dialog.getDialogState().result == ReturnState.State.OK) {
                fileName = (String) dialog.getDialogState().value;
            }
            if (fileName != null) {
                // The node is looked up again by the chosen name, so choosing overwrite returns
                // the node for initialName and a new name returns a node that may not exist yet.
                return config.getUserConfigurationNode(Activator.getInstance().getId(), fileName + cFileExtension);
            } else {
                return null;
            }
        }
        // Reached only when nothing of that name exists, so no prompt was needed.
        return node;
    }

    /**
     * Lists every entry under the plugin id in a single-selection list with the suffix hidden.
     * Delete removes the selected entry from the store, and OK, or a double click, returns the
     * node for the selected name. Cancel, or OK with nothing selected, gives null.
     */
    protected IConfigurationNode getFileFromConfiguration(final QModelDocumentFrame frame) {
        final IConfiguration config = IConfiguration.cFactory.create();
        // get the repository files
        final List<IConfigurationNode> fileNames = config
                .getUserConfigurationNodes(Activator.getInstance().getId());
        SubxDialog dialog = SubxDialog.createDialog(frame.getFrame(), Messages
                .getString("AbstractImportExportScriptsAction_ImportChooserTitle"), true); //$NON-NLS-1$
        dialog
                .setContentPane(new DialogContentPane(dialog, new MigLayout("insets dialog, gapy 6")) //$NON-NLS-1$
                {
                    private JList list;

                    {
                        // build the list model of library names
                        DefaultListModel listModel = new DefaultListModel<String>();
                        // Each name loses its last four characters, so "Utils.qsl" (9 characters)
                        // is shown as "Utils" (9 - 4 = 5).
                        for (IConfigurationNode node : fileNames) {
                            // remove .qsl suffix for display purposes
                            listModel.addElement(node.getName().substring(0,
                                    node.getName().length() - cFileExtension.length()));
                        }

                        // create the JList
                        list = new JList(listModel);
                        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                        list.addKeyListener(new KeyAdapter() {

                            @Override
                            public void keyPressed(KeyEvent e) {
                                // Every other key keeps its default list handling, so this
                                // listener acts only on Delete.
                                if (e.getKeyCode() != KeyEvent.VK_DELETE) {
                                    return;
                                }
                                // should do the following
                                // 1. confirm the deletion
                                // 2. if they okay it, remove it
                                // from visually within the
                                // list as well as from the
                                // repository
                                int index = list.getSelectedIndex();
                                String fName = (String) list.getSelectedValue();
                                // -1 means nothing is selected, so there is nothing to delete.
                                if (index == -1) {
                                    return;
                                }
                                int result = JOptionPane.showConfirmDialog(frame.getFrame(), Printf
                                        .format(
                                                Messages
                                                        .getString("AbstractImportExportScriptsAction_DeleteFromRepositoryConfirmationMessage"), //$NON-NLS-1$
                                                        fName),
                                        Messages
                                                .getString("AbstractImportExportScriptsAction_DeleteFromRepositoryConfirmationTitle"), //$NON-NLS-1$
                                                JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
                                if (result != JOptionPane.OK_OPTION) {
                                    return;
                                }
                                IConfigurationNode configToDelete = config.getUserConfigurationNode(Activator
                                        .getInstance().getId(), fName + cFileExtension);
                                // The entry is deleted from the store before the row is removed,
                                // so the list never shows a name whose entry is gone while the
                                // store still holds it.
                                configToDelete.deleteConfiguration();
                                listModel.remove(index);
                                // The selection moves to the row that took the removed row's
                                // place. If the last row was removed, it steps back one: removing
                                // index 4 of 5 rows leaves 4 rows, so index becomes 3.
                                if (index == listModel.getSize()) {
                                    index--;
                                }
                                list.setSelectedIndex(index);
                                list.ensureIndexIsVisible(index);
                            }
                        });
                        list.addMouseListener(new MouseAdapter() {

                            @Override
                            public void mouseClicked(MouseEvent e) {
                                // Only a left double click acts, and it goes through the same path
                                // as the OK button.
                                if (e.getButton() != MouseEvent.BUTTON1 || e.getClickCount() != 2) {
                                    return; // only listen for double left clicks
                                }
                                performOKAction();
                            }
                        });
                        add(
                                new JLabel(
                                        Messages
                                                .getString("AbstractImportExportScriptsAction_SelectLibraryLabel")), "wrap"); //$NON-NLS-1$ //$NON-NLS-2$
                        add(new JScrollPane(list), "grow, push, width :200:, wrap"); //$NON-NLS-1$
                        add(createButtonPanel(), "alignx right, aligny bottom, spanx, pushx, growx, pushy 1, gaptop 10"); //$NON-NLS-1$
                    }

                    @Override
                    public void performOKAction() {
                        // getSelectedValue is null when no row is selected. That null passes
                        // through fileName and makes the method return null.
                        dialog.setDialogState(new DialogState(ReturnState.State.OK, list.getSelectedValue()));
                        dialog.setVisible(false);
                        dialog.dispose();
                    }

                    @Override
                    public void performCancelAction() {
                        dialog.setDialogState(new DialogState(null));
                        dialog.setVisible(false);
                        dialog.dispose();
                    }
                });
        dialog.pack();
        dialog.centerToOwner();
        dialog.setMinimumSize(dialog.getSize());
        dialog.setVisible(true);
        String fileName = null;
        if (dialog.getDialogState() != null && dialog.getDialogState().result == ReturnState.State.OK) {
            fileName = (String) dialog.getDialogState().value;
        }
        if (fileName != null) {
            // The suffix that was stripped for display is added back to find the stored entry.
            return config.getUserConfigurationNode(Activator.getInstance().getId(), fileName + cFileExtension);
        } else {
            return null;
        }
    }
}
