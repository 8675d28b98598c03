/*
 * An editor panel for one script's text that keeps a working copy in editString, separate from the
 * script's stored text. Typing marks the panel dirty: the commit button appears and the viewport
 * gets a green border. A commit, started by the button or by the editor losing focus, writes the
 * copy to the script through the document's undo manager and then reloads it. Escape, or an undo
 * about to run, discards the copy by reloading it from the script. Subclasses supply the help text
 * and the Groovy context. wire attaches the three model listeners and unwire detaches them.
 */
package com.sytalin.scripting.ui.internal;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.scripting.core.api.QScript;
import com.sytalin.scripting.core.api.QScriptLibrary;
import com.sytalin.scripting.core.iapi.QInternalScriptManager;
import com.sytalin.scripting.ui.iapi.GroovyTextArea;
import com.dornelix.general.core.api.change.XUndoManager;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.transaction.ITransaction;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.change.SingletonAfterChange;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleAction;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleInspectorAction;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleUpdater;
import com.dornelix.general.ui.api.actions.swing.AbstractSubxAction;
import com.dornelix.general.ui.iapi.actions.AbstractValueAction;
import com.dornelix.general.ui.iapi.swing.SubxBevelBorder;
import com.dornelix.general.ui.iapi.widgets.CheckBox;
import com.dornelix.general.ui.iapi.widgets.HelpTextArea;
import com.dornelix.general.ui.iapi.widgets.TextField;
import com.dornelix.general.ui.iapi.widgets.WidgetPanel;
import com.dornelix.scripting.core.api.XGroovyContext;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.net.URI;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * Pane for displaying and editing script text
 *
 */
@SuppressWarnings("serial")
public abstract class AbstractScriptEditorComponent extends WidgetPanel {

    /**
     * Holds uncommitted edits. resynch overwrites it from the script, and commit copies it into
     * the script.
     */
    protected String editString;
    protected QInternalScriptManager manager;
    protected QScriptLibrary library;
    protected ScriptViewUI ui;
    protected JButton commitButton;
    protected CheckBox expander;
    protected GroovyTextArea editor;
    protected JScrollPane editorScrollPane;
    protected TextField<String> nameField;
    protected JToolBar helpButton;
    /**
     * Text area that contains the help
     */
    protected JTextArea helpTextArea;
    private QScript script;
    /**
     * A single static border shared by all instances, shown around the viewport while edits are
     * uncommitted.
     */
    protected static final Border cDirtyBorder = new SubxBevelBorder(Color.GREEN);

    /**
     * Constructor
     *
     * @param ui
     */
    public AbstractScriptEditorComponent(final ScriptViewUI ui) {
        this.ui = ui;
        // The script must be set before the next two lines and resynch, because getScript only
        // returns this field.
        this.script = ui.getDocumentView().getScript();
        this.manager = QInternalScriptManager.cFactory.get(ui.getModelFrame().getDocument());
        this.library = manager.getLibraryForScript(getScript());
        // Loading the working copy before the editor is built makes the editor's first read return
        // the stored text.
        resynch();

        AbstractSubxAction commitAction = new AbstractSubxAction() {

            protected void performAction(ActionEvent e) {
                performCommit();
            }
        };
        ImageIcon commitIcon = Images.instance().getIcon("Commit_Button.png"); //$NON-NLS-1$
        commitAction.setIcon(commitIcon);
        commitButton = new JButton(commitAction);
        commitButton.setFocusable(false);
        commitButton.setContentAreaFilled(false);
        commitButton.setBorder(null);

        // The checkbox reads and writes the manager's show-help flag directly, so the state is
        // shared through the manager rather than held per panel.
        expander = new CheckBox(new AbstractSimpleInspectorAction<Boolean>() {

            {
                // Not using text
                setName(null);
            }

            @Override
            public Boolean getValue() {
                return manager.isShowHelp();
            }

            @Override
            public void setValue(Boolean value) {
                manager.setShowHelp(value);
            }
        });
        expander.setIcon(Images.instance().getIcon("HelpExpander_Closed.png")); //$NON-NLS-1$
        expander.setSelectedIcon(Images.instance().getIcon("HelpExpander_Open.png")); //$NON-NLS-1$
        // Only the initial tooltip is set here. managerListener rewrites it whenever the flag
        // changes.
        expander.setToolTipText(Printf.format(Messages
                .getString("AbstractScriptEditorComponent_ShowOrHideInstructions"), //$NON-NLS-1$
                manager.isShowHelp() ? Messages.getString("AbstractScriptEditorComponent_Hide")
                        //$NON-NLS-1$
                		: Messages.getString("AbstractScriptEditorComponent_Show"))); //$NON-NLS-1$

        // The help text is read once, during this constructor and before any subclass field
        // initializers run. So getHelpText, and getContext below, must not rely on subclass
        // fields.
        AbstractInspectorAction<String> helpTextAction = new AbstractSimpleUpdater<String>() {

            private final String sHelpText;

            {
                sHelpText = getHelpText();
            }

            @Override
            public String getValue() {
                return sHelpText;
            }

            @Override
            protected void updateAction() {
                super.updateAction();
                // On each update the help area is shown or hidden to match the show-help flag.
                setVisible(manager.isShowHelp());
            }
        };

        helpTextArea = new HelpTextArea(helpTextAction);

        nameField = new TextField<String>(new AbstractSimpleInspectorAction<String>() {

            @Override
            public String getValue() {
                return getScript().getName();
            }

            @Override
            public void setValue(String value) {
                // Renames only when the name actually changes and an undo manager exists, and goes
                // through that manager so the rename can be undone. Setting the same name does
                // nothing.
                if (!getScript().getName().equals(value) && AbstractScriptEditorComponent.this.ui != null && getUndoManager() != null) {
                    getUndoManager().perform(
                            Printf.format(Messages
                                    .getString("AbstractScriptEditorComponent_RenameActionUndoName"), //$NON-NLS-1$
                                    getScript()), new VoidOperation() {

                                public void execute() {
                                    getScript().setName(value);
                                }
                            });
                }
            }
        });

        helpButton = new JToolBar(SwingConstants.HORIZONTAL);
        helpButton.setFloatable(false);
        helpButton.add(new AbstractSimpleAction() {
            {
                setIcon(Images.instance().getIcon("Help_Button.png")); //$NON-NLS-1$
                setTooltip(Messages.getString("AbstractScriptEditorComponent_HelpButtonTooltip")); //$NON-NLS-1$
            }

            @Override
            protected void perform() {
                try {
                    // Opens the help page in the system browser. Any failure, such as an
                    // unsupported desktop or a browse error, is shown to the user as an error
                    // dialog with the exception message.
                    Desktop.getDesktop().browse(new URI("http://www.product-vendor.example/scripting.htm")); //$NON-NLS-1$
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(AbstractScriptEditorComponent.this, e.getMessage(),
                            Messages.getString("AbstractScriptEditorComponent_ErrorHeading"),
                            JOptionPane.ERROR_MESSAGE);
                }
            }

			// Overridden so the help button is always enabled.
			@Override
			public boolean isEnabled() { return true; }
        });

        editor = new GroovyTextArea(new AbstractValueAction<String>() {

            @Override
            protected void setValue(String value) {
                // The comparison is with the previous working copy, not the stored text. So typing
                // and then restoring the original text still leaves the panel dirty, although
                // performCommit then finds no change and records no undo step.
                if (!value.equals(getValue())) {
                    enableCommitButton();
                }
                editString = value;
            }

            @Override
            protected String getValue() {
                return editString;
            }
        }, true, getContext());

        // Losing focus commits, so switching away from the editor keeps the edit.
        editor.addFocusListener(createFocusListener());

        editorScrollPane = editor.createScroller();
        editorScrollPane.setOpaque(true);

        // reset text on Escape
        editor.getActionMap().put("cancel-action", new AbstractAction() {

            // Escape discards edits by reloading the copy from the script, clears the dirty state
            // and refreshes the widgets.
            public void actionPerformed(ActionEvent e) {
                resynch();
                disableCommitButton();
                update();
            }
        });
        editor.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel-action");
        // The panel starts clean: the commit button is hidden and the border is plain.
        disableCommitButton();
        update();
    }

    protected FocusListener createFocusListener() {
        return new FocusAdapter() {

            @Override
            public void focusLost(FocusEvent e) {
                performCommit();
            }
        };
    }

    protected XUndoManager getUndoManager() {
        final QModelDocument doc = ui.getModelFrame().getModelDocument();
        // Null when the frame has no model document, and every caller checks for that.
        return doc == null ? null : doc.getUndoManager();
    }

    protected void enableCommitButton() {
        commitButton.setVisible(true);
        // The scroll pane is created after the editor, so the border change is skipped if this
        // runs before the pane exists. disableCommitButton guards for the same reason.
        if (editorScrollPane != null) {
            editorScrollPane.setViewportBorder(cDirtyBorder);
        }
    }

    protected void disableCommitButton() {
        commitButton.setVisible(false);
        if (editorScrollPane != null) {
            editorScrollPane.setViewportBorder(new EmptyBorder(2, 2, 1, 1));
        }
    }

    protected QScript getScript() {
        return script;
    }

    /**
     * The dirty state is cleared first, whatever happens next. A commit is recorded only when the
     * copy differs from the stored text. Without an undo manager the method returns and the edit
     * stays only in editString.
     */
    protected final void performCommit() {
        disableCommitButton();
        if (scriptChanged()) {
            final XUndoManager undoManager = getUndoManager();
            if (undoManager == null) {
                return;
            }
            undoManager.perform(
                    Printf.format(Messages
                            .getString("AbstractScriptEditorComponent_EditScriptUndoName"), getScript()), //$NON-NLS-1$
                    new VoidOperation() {

                        public void execute() {
                            commit();
                            // After the commit, reloading the copy and refreshing are deferred
                            // through a SingletonAfterChange tied to this panel rather than run
                            // inside the operation.
                            new SingletonAfterChange(AbstractScriptEditorComponent.this) {

                                public void singleAfter() {
                                    resynch();
                                    update();
                                }
                            }.post();
                        }
                    });
        }
    }

    protected void commit() {
        getScript().setScript(editString);
    }

    protected void resynch() {
        editString = getScript().getScript();
    }

    protected abstract String getHelpText();

    protected abstract XGroovyContext getContext();

    protected boolean scriptChanged() {
        // Compares the stored text with the working copy. It is true for any difference, including
        // whitespace.
        return !getScript().getScript().equals(editString);
    }

    protected QInternalScriptManager.Listener managerListener = new QInternalScriptManager.ListenerAdapter() {

        @Override
        public void showHelpChanged(QInternalScriptManager sender, boolean expanded) {
            expander
                    .setToolTipText(Printf.format(Messages
                            .getString("AbstractScriptEditorComponent_ShowOrHideInstructions"), //$NON-NLS-1$
                            manager.isShowHelp() ? Messages
                                    .getString("AbstractScriptEditorComponent_Hide") : Messages
                                    .getString("AbstractScriptEditorComponent_Show"))); //$NON-NLS-1$ //$NON-NLS-2$
            update();
            // Revalidation is queued on the event thread because showing or hiding the help area
            // changes the layout.
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    revalidate();
                }
            });
        }
    };
    protected QScriptLibrary.Listener libraryListener = new QScriptLibrary.ListenerAdapter() {

        @Override
        public void scriptNameChanged(QScriptLibrary sender, QScript script) {
            // Matches by identity, so only renames of this panel's own script trigger a refresh.
            if (script == getScript()) {
                new SingletonAfterChange(AbstractScriptEditorComponent.this) {

                    public void singleAfter() {
                        update();
                    }
                }.post();
            }
        }
    };
    protected XUndoManager.Listener undoManagerListener = new XUndoManager.ListenerAdapter() {

        @Override
        public void undoManagerWillUndo(XUndoManager sender, ITransaction transaction) {
            // Uncommitted edits are dropped before an undo runs, so the editor does not keep text
            // that disagrees with the undone script.
            resynch();
            update();
        }
    };

    /**
     * Add listeners to model objects
     */
    public void wire() {
        manager.addListener(managerListener);
        library.addListener(libraryListener);
        // Needs getUndoManager to return a manager here, and unwire must be called later with the
        // same listener objects to detach them.
        getUndoManager().addListener(undoManagerListener);
    }

    public void unwire() {
        manager.removeListener(managerListener);
        library.removeListener(libraryListener);
        // Detaching tolerates a frame that no longer has a model document.
        if (getUndoManager() != null) {
            getUndoManager().removeListener(undoManagerListener);
        }
    }
}
