/*
 * Provides an interactive Groovy console pane. Each edit stores the text and recompiles it into
 * scriptClass, or records a message in error. The menu shortcut plus Enter runs the compiled class
 * on a progress panel, as a named frame operation with a timeout and captured output. The four
 * fields scriptString, scriptClass, error and success are shared by the editor, the run path and
 * the status label, which reads them on every update. A button wraps the text as an action script
 * and adds it to a library chosen in a dialog, creating that library if needed.
 */
package com.sytalin.scripting.ui.internal;

import com.sytalin.scripting.core.api.CompileErrorProcessor;
import com.sytalin.scripting.core.api.QScriptLibrary;
import com.sytalin.scripting.core.api.QScriptManager;
import com.sytalin.scripting.core.api.QScriptedAction;
import com.sytalin.scripting.core.iapi.QInternalScriptManager;
import com.sytalin.scripting.core.iapi.ScriptingProgressRunner;
import com.sytalin.scripting.ui.iapi.GroovyTextArea;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.view.AbstractToolPane;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.util.ExceptionUtilities;
import com.dornelix.general.core.iapi.util.StringUtilities;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleUpdater;
import com.dornelix.general.ui.api.actions.swing.AbstractSubxAction;
import com.dornelix.general.ui.api.async.AbstractAsyncTask;
import com.dornelix.general.ui.api.widgets.DialogState;
import com.dornelix.general.ui.iapi.actions.AbstractValueAction;
import com.dornelix.general.ui.iapi.dialogs.DialogContentPane;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.progress.ProgressPanel;
import com.dornelix.general.ui.iapi.widgets.Label;
import com.dornelix.general.ui.iapi.widgets.MigButtonPanel;
import com.dornelix.scripting.core.api.ScriptExecutionError;
import com.dornelix.scripting.core.api.XGroovyFactory;

import groovy.lang.Script;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.codehaus.groovy.control.CompilationFailedException;
import org.fife.ui.rtextarea.RTextScrollPane;

public class Console extends AbstractToolPane
{
	private String scriptString = ""; //$NON-NLS-1$
	private Class<?> scriptClass = null;
	/**
	 * Holds either a compile or run error message or, after a successful run, the script's
	 * non-null return value as text.
	 */
	private String error = null;
	/**
	 * True only after the last run finished without an exception. It is reset by every edit.
	 */
	private boolean success;

	@Override
	public void setup(final QModelDocumentFrame frame)
	{
		setLayout(new MigLayout("ins 0")); //$NON-NLS-1$
		JPanel left = new JPanel(new MigLayout("ins 0")); //$NON-NLS-1$

		final GroovyTextArea area = new GroovyTextArea(new AbstractValueAction<String>() {
			/* (non-Javadoc)
			 * @see com.dornelix.general.ui.iapi.actions.AbstractValueAction#setValue(java.lang.Object)
			 */
			@Override
			protected void setValue(String value)
			{
				// All state is reset before compiling, so a stale class or error never survives an
				// edit.
				scriptString = value;
				error = null;
				scriptClass = null;
				success = false;
				try
				{
					// The text is precompiled before Groovy compiles it. Compile failures become a
					// readable message in error, and any other exception is rethrown unchecked.
					scriptClass = XGroovyFactory.cInstance.compileScript(frame, QInternalScriptManager.Precompiler.precompile(scriptString));
				}
				catch (CompilationFailedException e)
				{
					error = CompileErrorProcessor.process(e);
				}
				catch (ScriptExecutionError e)
				{
					error = e.getMessage();
				}
				catch (Exception e)
				{
					throw new RuntimeException(e);
				}
				// Refreshes the status label so it shows the new compile result at once.
				Console.this.update();
			}

			/* (non-Javadoc)
			 * @see com.dornelix.general.ui.iapi.actions.AbstractValueAction#getValue()
			 */
			@Override
			protected String getValue()
			{
				return scriptString;
			}
		}, true, XGroovyFactory.cInstance.getGroovyContext(frame));
		area.getActionMap().put("run-script", new AbstractAction() { //$NON-NLS-1$
			/**
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			@Override
			public void actionPerformed(ActionEvent arg0)
			{
				// Running does nothing when the text is empty or failed to compile, because
				// scriptClass is then null.
				if (scriptClass == null)
					return;
				final VoidOperation runScriptOperation = new VoidOperation() {
					/**
					 * @see com.dornelix.general.core.api.operation.IOperation#execute()
					 */
					@Override
					public void execute()
					{
						try
						{
							// A fresh Script instance is created and bound for each run.
							final Script instance = (Script)scriptClass.newInstance();
							XGroovyFactory.cInstance.getGroovyContext(frame).createBindingOn(instance);

							// The captured output is headed by a timestamp of this run.
							String consoleOutputHeader = Printf.format(Messages.getString("Console_OutputTimestamp"), new Object[] { new Date(System.currentTimeMillis()) }); //$NON-NLS-1$

							// The script runs under a timeout, and its printed output is captured
							// by the document's script manager.
							ScriptingProgressRunner.runScriptWithTimeout(() -> QInternalScriptManager.cFactory.get(frame.getModelDocument()).captureOutput(consoleOutputHeader, new VoidOperation() {
								/**
								 * @see com.dornelix.general.core.api.operation.IOperation#execute()
								 */
								@Override public void execute()
								{
									Object value = instance.run();
									// A non-null return value is kept in error. With success true,
									// the label shows it as a return value rather than as a
									// failure.
									if (value != null)
										error = value.toString();
									else
										error = null;
								}
							}));
							success = true;
						}
						catch (Exception e)
						{
							// Checked exceptions are wrapped so they reach the async task's
							// exception handler.
							if (e instanceof RuntimeException)
								throw (RuntimeException)e;
							else
								throw new RuntimeException(e);
						}
						// The frame context is refreshed only after a run that did not throw.
						frame.forceContextChanged();
					}
				};

				// A progress panel runs the operation off the editor so a long script can be
				// watched.
				ProgressPanel.run(frame.getFrame(), Messages.getString("Console_ConsoleScript"), new AbstractAsyncTask<Void>() { //$NON-NLS-1$
					@Override
					public Void run() throws Exception
					{
						frame.perform(Messages.getString("Console_ConsoleScript"), (IOperation)runScriptOperation); //$NON-NLS-1$
						return null;
					}

					@Override
					public void exception(Exception t) throws Exception
					{
						// A failure shows the root cause's message in red and prints its stack
						// trace.
						success = false;
						Throwable root = ExceptionUtilities.getRootCause(t);
						error = "Error: " + root.getMessage(); //$NON-NLS-1$
						root.printStackTrace();
					}

					@Override
					public void done()
					{
						// The label is updated for both outcomes. Focus is returned to the editor
						// later on the event thread.
						update();
						SwingUtilities.invokeLater(new Runnable()
						{
							@Override
							public void run()
							{
								area.requestFocusInWindow();
							}
						});
					}
				});
			}
		});
		// The key is Ctrl+Enter on most platforms and Cmd+Enter on macOS, following the platform's
		// menu shortcut mask.
		area.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "run-script"); //$NON-NLS-1$
		addUpdatable(area.getInspectorAction());
		left.add(new RTextScrollPane(area), "grow,push,span,wrap"); //$NON-NLS-1$

		final Label errorLabel = new Label(""); //$NON-NLS-1$
		errorLabel.setAction(new AbstractSimpleUpdater<String>() {
			@Override
			public String getValue()
			{
				// Checked in priority order: a successful run (with or without a return value),
				// then an empty editor hint, then an error, then a ready-to-run hint.
				if (success)
					if (error != null)
						return Printf.format(Messages.getString("Console_ScriptCompletedWithReturnValue"), new Object[]{error}); //$NON-NLS-1$
					else
						return Messages.getString("Console_ScriptCompleted"); //$NON-NLS-1$
				else if (scriptString == null || scriptString.length() == 0)
					return Printf.format(Messages.getString("Console_EnterScriptThenType"), new Object[]{Platform.isOSX() ? Messages.getString("Console_CmdEnter") : Messages.getString("Console_CtrlEnter")}); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				else if (error != null)
					return error;
				else
					return Printf.format(Messages.getString("Console_Type"), new Object[]{Platform.isOSX() ? Messages.getString("Console_CmdEnter") : Messages.getString("Console_CtrlEnter"), Messages.getString("Console_ToRun")}); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			}

			@Override
			protected void updateAction()
			{
				super.updateAction();
				// Red marks only an unsuccessful state with a message. A return value after
				// success stays gray.
				if (error != null && !success)
					errorLabel.setForeground(Color.red);
				else
					errorLabel.setForeground(Color.gray);
			}
		});
		addUpdatable(errorLabel.getInspectorAction());
		left.add(errorLabel, "pushx, growx"); //$NON-NLS-1$
		JButton saveAsActionButton = new JButton(Messages.getString("Console_SaveAsActionButtonLabel")); //$NON-NLS-1$
		saveAsActionButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Each line of the console text is tabbed into a perform() body, and an enabled()
				// that returns true is added. For example, "a\nb" becomes "void perform()
				// {\n\ta\n\tb\n}" followed by the enabled method.
				final String script = "\nvoid perform()\n{\n\t"+area.getText().replaceAll("\n", "\n\t")+"\n}\n\nboolean enabled()\n{\n\treturn true;\n}\n"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				final QScriptManager manager = QScriptManager.cFactory.get(frame.getModelDocument());
				final SubxDialog dialog = SubxDialog.createDialog(frame.getFrame(), Messages.getString("Console_SaveAsActionDialogTitle"), true); //$NON-NLS-1$
				dialog.setContentPane(new DialogContentPane(dialog, new MigLayout("insets dialog, gapy 6", "[grow 0][]")) { //$NON-NLS-1$ //$NON-NLS-2$
						private JTextField nameField;
						private JComboBox libraryList;
						private KeyAdapter updater = new KeyAdapter(){
							@Override
							public void keyReleased(KeyEvent e)
							{
								update();
							}
						};
						{
							// The proposed name is the first legal action name, so OK is enabled
							// from the start.
							nameField = new JTextField(StringUtilities.firstLegalName(QScriptedAction.cDefaultNameRoot, manager));
							libraryList = new JComboBox(CollectionUtilities.stringify(manager.getAllLibraries()).toArray(new String[0]));
							libraryList.setEditable(true);
							// When there are no libraries, the editable combo is prefilled with a
							// legal library name so OK is possible without typing.
							if (manager.getAllLibraries().isEmpty())
								libraryList.getEditor().setItem(StringUtilities.firstLegalName(QScriptLibrary.cDefaultNameRoot, manager));
							// Each key release re-checks whether OK can be pressed.
							nameField.addKeyListener(updater);
							libraryList.getEditor().getEditorComponent().addKeyListener(updater);
							add(new JLabel(Messages.getString("Console_ActionNameLabel")), "align label"); //$NON-NLS-1$ //$NON-NLS-2$
							add(nameField, "wrap, growx, pushx"); //$NON-NLS-1$
							add(new JLabel(Messages.getString("Console_SelectedLibraryLabel")), "align label"); //$NON-NLS-1$ //$NON-NLS-2$
							add(libraryList, "wrap, growx, pushx"); //$NON-NLS-1$
							AbstractSubxAction[] actionArr = {createOKAction(), createCancelAction()};
							add(new MigButtonPanel.HorizontalButtonPanel(actionArr, 0, false,
									"ok, cancel"), "alignx right, aligny bottom, spanx, pushx, growx, pushy 1, gaptop 10");//$NON-NLS-1$ //$NON-NLS-2$
						}
						@Override
						public boolean canPerformOKAction()
						{
							// OK needs a non-empty action name, a non-empty library text and a
							// name the manager accepts as legal.
							if (nameField.getText().isEmpty() || ((String)libraryList.getEditor().getItem()).isEmpty())
								return false;

							if (!manager.isLegalName(nameField.getText()))
								return false;

							return true;
						}
						@Override
						public void performOKAction()
						{
							// Commits the typed combo text as the selected item, so
							// getSelectedItem returns a newly typed library name.
							libraryList.actionPerformed(null);
							// The dialog result carries the action name and the library name, in
							// that order.
							dialog.setDialogState(new DialogState(ReturnState.State.OK, new String[]{nameField.getText(), (String)libraryList.getSelectedItem()}));
							dialog.setVisible(false);
							dialog.dispose();
						}
						public void performCancelAction()
						{
							dialog.setDialogState(new DialogState(null));
							dialog.setVisible(false);
							dialog.dispose();
						}
					});
				dialog.pack();
				dialog.centerToOwner();
				dialog.setMinimumSize(dialog.getSize());
				dialog.setVisible(true);

				// Cancelling or closing the dialog leaves the state unset or not OK, and nothing
				// is saved.
				if (dialog.getDialogState() == null || dialog.getDialogState().result != ReturnState.State.OK)
					return;

				final String name = ((String[])dialog.getDialogState().value)[0];
				final String libraryName = ((String[])dialog.getDialogState().value)[1];
				final QScriptedAction action = QScriptedAction.cFactory.create(name, script);

				frame.perform(Messages.getString("Console_SaveAsActionUndoName"), new VoidOperation() { //$NON-NLS-1$
						@Override
						public void execute()
						{
							QScriptLibrary library = null;
							// The library is matched by exact name, and the first match wins. If
							// no name matches, a new library is registered and renamed to the
							// typed name.
							for (QScriptLibrary lib : manager.getAllLibraries())
							{
								if (lib.getName().equals(libraryName))
								{
									library = lib;
									break;
								}
							}
							if (library == null)
							{
								library = manager.createAndRegisterNewLibrary();
								library.setName(libraryName);
							}
							library.addScript(action);
						}
					});
			}
		});
		left.add(saveAsActionButton);
		add(left, "grow,push"); //$NON-NLS-1$
		update();
	}

	@Override
	public boolean canShow(QModelDocumentFrame frame)
	{
		// The pane is offered only where the document's script manager can manage scripts.
		if (!super.canShow(frame))
			return false;
		if (!QScriptManager.cFactory.get(frame.getDocument()).canManageScripts())
			return false;
		return true;
	}
}
