/*
 * Builds the Swing editor for one scripted action: a top row with the name field, a
 * menu-visibility check box, an expert-mode check box, a hotkey picker and help, then the main
 * script editor, then an optional enablement-condition editor. In expert mode the whole script
 * text is edited in `editString`; otherwise `editString` holds only the perform body and
 * `enablementEditString` holds the enablement body. `resynch` fills these buffers from the script,
 * `scriptChanged` compares them with it, and `commit` writes them back. Listeners added in `wire`
 * and removed in `unwire` call `update` when the edit mode, accelerators or menu visibility
 * change.
 */
package com.sytalin.scripting.ui.internal;

import com.sytalin.scripting.core.api.QScriptLibrary;
import com.sytalin.scripting.core.api.QScriptedAction;
import com.sytalin.scripting.core.api.ScriptFormatException;
import com.sytalin.scripting.core.iapi.QInternalScriptManager;
import com.sytalin.scripting.ui.iapi.GroovyTextArea;
import com.dornelix.general.core.api.change.NotifyChange;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleInspectorAction;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.iapi.actions.AbstractValueAction;
import com.dornelix.general.ui.iapi.widgets.CheckBox;
import com.dornelix.general.ui.iapi.widgets.WidgetPanel;
import com.dornelix.scripting.core.api.XGroovyContext;
import com.dornelix.scripting.core.api.XGroovyFactory;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

/**
 * ScriptedActionEditorComponent defines the ui for the user to create,
 * edit and run script actions
 * 
 */
public class ScriptedActionEditorComponent extends AbstractScriptEditorComponent {

	/**
	 * Hosts a scroll pane with a commit button absolutely positioned over its top-right corner.
	 */
	protected static class FunkyWidgetPanel extends WidgetPanel {

		protected FunkyWidgetPanel() {
			// Only a 6-pixel top inset; hidemode 2 lets hidden children shrink to zero size.
			setLayout(new MigLayout("insets 6 0 0 0, hidemode 2"));
		}

		/**
		 * Allows overlapping children, so the absolutely positioned commit
		 * button can paint on top of the scroll pane
		 */
		@Override
		public boolean isOptimizedDrawingEnabled() {
			return false;
		}

	}

	/**
	 * Pending text of the enablement editor, kept apart from the script until commit;
	 * `getEnablementCondition` reads it only while the enablement box is checked.
	 */
	String enablementEditString;

	/**
	 * Second button sharing the main commit action, so both commit the same way; it is visible
	 * only while the enablement text is dirty.
	 */
	JButton enablementCommitButton;
	private JScrollPane enablementScrollPane;
	private JPanel enablementPanel;
	private CheckBox enablementCheckBox;
	private JLabel hotKeyLabel;
	private HotkeyPickerButton hotKeyButton;

	@Override
	protected QScriptedAction getScript() {
		return (QScriptedAction) super.getScript();
	}

	public ScriptedActionEditorComponent(final ScriptViewUI ui) {
		super(ui);
		// One component per row (button panel, editor, enablement panel), with a 6-pixel gap after
		// the first row.
		setLayout(new MigLayout("insets 0, hidemode 2, wrap 1", "", Printf.format("[]{0}[][]", new Object[] { "6" })));

		enablementCommitButton = new JButton(commitButton.getAction());
		enablementCommitButton.setFocusable(false);
		enablementCommitButton.setContentAreaFilled(false);

		WidgetPanel buttonPanel = new WidgetPanel();
		// The row gap is 6 pixels on OSX and 0 elsewhere.
		buttonPanel.setLayout(new MigLayout("insets 0, hidemode 2", "", Printf.format("[]{0}[]0", new Object[] { Platform.isOSX() ? "6" : "0" })));
		buttonPanel.add(expander, Printf.format("growy {0}", new Object[] { Platform.isOSX() ? ", gapbefore 3" : "" }));
		buttonPanel.add(nameField, "growx, pushx");

		// add the check box that determines whether the action appears in menus
		buttonPanel.add(new CheckBox(new AbstractSimpleInspectorAction<Boolean>() {

			{
				setName(Messages.getString("ScriptedActionEditorComponent_MenuVisibilityCheckboxLabel")); //$NON-NLS-1$
			}

			@Override
			public Boolean getValue() {
				return library.isActionInMenu(getScript());
			}

			@Override
			public void setValue(Boolean value) {
				// Hotkeys apply only to actions shown in menus, so the hotkey controls follow this
				// box.
				hotKeyLabel.setEnabled(value);
				hotKeyButton.setEnabled(value);				
				library.setActionIsInMenu(getScript(), value);
			}

		}), "shrink");

		// add the check box that determines whether the script is being edited
		// in expert mode
		buttonPanel.add(new CheckBox(new AbstractSimpleInspectorAction<Boolean>() {

			{
				setName(Messages.getString("ScriptedActionEditorComponent_ExpertModeCheckboxLabel")); //$NON-NLS-1$
			}

			@Override
			public Boolean getValue() {
				return manager.isInExpertEditorMode();
			}

			@Override
			public void setValue(Boolean value) {
				// Entering expert mode also turns help off; leaving it leaves help as it was.
				if (value) {
					manager.setShowHelp(false);
				}

				manager.setInExpertEditorMode(value);
			}
		}));

		JPanel hotKeyPanel = new JPanel(new MigLayout("insets 0"));
		hotKeyLabel = new JLabel(Messages.getString("ScriptedActionEditorComponent_HotkeyLabel")); //$NON-NLS-1$
		hotKeyPanel.add(hotKeyLabel);
		// Picker values are -1 for no hotkey, or 0 to 9.
		hotKeyButton = new HotkeyPickerButton(new AbstractSimpleInspectorAction<Integer>() {

			public Integer getValue() {
				return manager.getAcceleratorForAction(getScript());
			}

			public void setValue(final Integer value) {
				// Runs as a background operation, clearing the old key before binding the new one
				// so the action keeps at most one key. Example: the current key is 3 and the user
				// picks 5, so the calls are (3, null) then (5, script); picking -1 only clears 3.
				AsyncUtilities.runOperation(ScriptedActionEditorComponent.this, Messages.getString("ScriptedActionEditorComponent_AssignHotkey"), ui.getModelFrame(), new VoidOperation() { //$NON-NLS-1$
					public void execute() {
						int currentHotkey = manager.getAcceleratorForAction(getScript());
						if (currentHotkey != -1) {
							manager.setActionForAccelerator(currentHotkey, null);
						}
						if (value != -1) {
							manager.setActionForAccelerator(value, getScript());
						}
					}
				});
			}

			public Collection<? extends Integer> getOptions() {
				// Lists only free keys; with keys 2 and 7 taken the list is [-1, 0, 1, 3, 4, 5, 6,
				// 8, 9].
				List<Integer> currentOptions = CollectionUtilities.createArrayList();
				// -1 stands for "no hotkey"
				currentOptions.add(-1);
				for (int i = 0; i < 10; i++) {
					if (manager.getActionForAccelerator(i) == null) {
						currentOptions.add(i);
					}
				}
				return currentOptions;
			}

		}, new HotkeyPickerButton.IVetoProvider() {

			public String getPrompt(int newHotkey) {
				// Names both the key and the action that now owns it.
				return Printf.format(Messages.getString("ScriptedActionEditorComponent_ReassignHotkeyPrompt"), new Object[] { newHotkey, manager.getActionForAccelerator(newHotkey).getName() }); //$NON-NLS-1$
			}

			public boolean shouldPrompt(int newHotkey) {
				// Asks before a reassignment only when the current owner is a menu-visible action.
				return manager.getMenuVisibleActions().contains(manager.getActionForAccelerator(newHotkey));
			}

		}, manager);
		// Registers the picker so each `update` refreshes it.
		addUpdatable(hotKeyButton);
		// Fixes the width at the initial preferred size so the row does not jump as the label
		// changes.
		hotKeyPanel.add(hotKeyButton, Printf.format("width {0}!", new Object[] { hotKeyButton.getPreferredSize().width }));
		buttonPanel.add(hotKeyPanel, "alignx 50%, pushx");
		buttonPanel.add(helpButton, "wrap");
		buttonPanel.add(helpTextArea, Printf.format("growx, wrap, spanx {0}", new Object[] { Platform.isOSX() ? ", gapright 3, gapleft 3" : "" }));

		final WidgetPanel editorPanel = new FunkyWidgetPanel();
		editorPanel.setLayout(new MigLayout("insets 0"));
		// Commits the pending text, then runs the action in the background only if it is enabled
		// in the frame's current action context.
		editor.getActionMap().put("perform-action", new AbstractAction() { //$NON-NLS-1$

			public void actionPerformed(ActionEvent e) {
				performCommit();
				if (getScript().isEnabled(ui.getModelFrame().getActionContext())) {
					AsyncUtilities.runOperation(ScriptedActionEditorComponent.this, getScript().getName(), ui.getModelFrame(), new VoidOperation() {
						public void execute() {
							getScript().perform(ui.getModelFrame().getActionContext());
						}
					});
				}
			}
		});

		// bind the action to the platform's menu shortcut key plus enter
		editor.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "perform-action"); //$NON-NLS-1$

		// Places the overlaid button left of the vertical scroll bar. Example: a 15-pixel bar plus
		// a 1-pixel right inset gives 16, or 17 on OSX.
		int commitButtonRightPadding = editorScrollPane.getVerticalScrollBar().getPreferredSize().width + editorScrollPane.getInsets().right;

		if (Platform.isOSX()) {
			commitButtonRightPadding++;
		}

		// Added before the scroll pane so it sits earlier in the Swing z-order and paints over it;
		// its right edge is `main.x2` minus the padding, just below the top inset.
		editorPanel.add(commitButton, Printf.format("pos n (main.y + {0}) (main.x2 - {1}) n", new Object[] { editorScrollPane.getInsets().top + 1, commitButtonRightPadding }));
		// The id "main" is what the commit button's `pos` refers to.
		editorPanel.add(editorScrollPane, "grow, push, id main, wrap");

		final GroovyTextArea enablementEditor = new GroovyTextArea(new AbstractValueAction<String>() {
			@Override
			protected void setValue(String value) {
				// Compares before storing, so only a real change marks the enablement editor
				// dirty.
				if (!value.equals(getValue())) {
					enableEnablementCommitButton();
				}

				enablementEditString = value;
			}

			@Override
			protected String getValue() {
				return enablementEditString;
			}
		}, true, XGroovyFactory.cInstance.getGroovyContext(ui.getModelFrame().getActionContext()));

		enablementPanel = new FunkyWidgetPanel();
		enablementScrollPane = enablementEditor.createScroller();
		enablementScrollPane.setOpaque(true);

		// Recomputed for the enablement scroll pane, whose bar and insets may differ.
		commitButtonRightPadding = enablementScrollPane.getVerticalScrollBar().getPreferredSize().width + enablementScrollPane.getInsets().right;

		if (Platform.isOSX()) {
			commitButtonRightPadding++;
		}

		// Same overlay layout as the main commit button, anchored to the id "enablement".
		enablementPanel.add(enablementCommitButton, Printf.format("pos n (enablement.y + {0}) (enablement.x2 - {1}) n", new Object[] { enablementScrollPane.getInsets().top + 1, commitButtonRightPadding }));

		// Checked means the action uses a custom enablement condition; unchecked means the fixed
		// "return true;".
		enablementPanel.add(enablementCheckBox = new CheckBox(new AbstractSimpleInspectorAction<Boolean>() {

			// Set true once the user checks the box, so it stays checked even while the condition
			// text still equals "return true;".
			private boolean valSet;

			{
				// run this after enablementCheckbox has been assigned
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						setValue(getValue());
					}
				});

				valSet = false;
			}

			public Boolean getValue() {
				// Any enablement text other than exactly "return true;" counts as a custom
				// condition. Example: "return x > 0;" gives true even when `valSet` is false.
				if (valSet || !ObjectUtilities.equals(getScript().getEnablementScript(), "return true;")) { //$NON-NLS-1$
					return true;
				} else {
					return false;
				}
			}

			public void setValue(Boolean value) {
				valSet = value;
				// The label shows only while unchecked, and the editor only while checked.
				setName(value ? null : Messages.getString("ScriptedActionEditorComponent_EnableCondtionCheckboxLabel")); //$NON-NLS-1$
				enablementScrollPane.setVisible(value);

				try {
					// Writes the condition to the script at once, so unchecking stores "return
					// true;" without a separate commit.
					if (getEnablementCondition() != null) {
						getScript().setScriptBodies(null, getEnablementCondition());
					}
				} catch (ScriptFormatException sfe) {
					throw new RuntimeException(sfe);
				}
			}
		}), "top"); //$NON-NLS-1$

		// The enablement editor is fixed at 50 pixels high.
		enablementPanel.add(enablementScrollPane, "grow, push, h 50!, id enablement, gap top 5"); //$NON-NLS-1$
		enablementCommitButton.setBorder(null);
		enablementEditor.addFocusListener(createFocusListener());

		// Hidden in expert mode, where the enablement code is part of the single full-script text.
		enablementPanel.setVisible(!manager.isInExpertEditorMode());

		enablementEditor.getActionMap().put("cancel-action", new AbstractAction() { //$NON-NLS-1$

			public void actionPerformed(ActionEvent e) {
				// Escape throws away the pending edits by reloading both buffers, hiding the dirty
				// state and refreshing.
				resynch();
				disableCommitButton();
				update();
			}
		});

		// escape discards the pending edits
		enablementEditor.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel-action"); //$NON-NLS-1$

		add(buttonPanel, "pushx, growx");
		add(editorPanel, "push, grow");
		add(enablementPanel, "pushx, growx");
		// Starts in the clean state with no commit buttons shown.
		disableCommitButton();
		update();
	}

	@Override
	protected void resynch() {
		editString = manager.isInExpertEditorMode() ? getScript().getScript() : getScript().getPerformScript();
		// A null enablement body cannot be edited in split mode. The user is warned and expert
		// mode is switched on later; the resulting `editModeChanged` calls `resynch` again, and
		// with expert mode on this check no longer fires.
		if (((enablementEditString = getScript().getEnablementScript()) == null) && (!manager.isInExpertEditorMode())) {
			JOptionPane.showMessageDialog(null, Printf.format(Messages.getString("ScriptedActionEditorComponent_ExpertModeVetoWarning"), new Object[] { getScript() })); //$NON-NLS-1$
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					manager.setInExpertEditorMode(true);
				}
			});
		}
	}

	@Override
	protected boolean scriptChanged() {
		// Expert mode compares the full text; split mode reports a change if either body differs.
		if (manager.isInExpertEditorMode()) {
			return !ObjectUtilities.equals(editString, getScript().getScript());
		} else {
			return !ObjectUtilities.equals(editString, getScript().getPerformScript()) || !ObjectUtilities.equals(enablementEditString, getScript().getEnablementScript());
		}
	}

	private void enableEnablementCommitButton() {
		enablementCommitButton.setVisible(true);
		// The dirty border marks that the enablement text has uncommitted edits.
		enablementScrollPane.setViewportBorder(cDirtyBorder);
	}

	@Override
	protected void disableCommitButton() {
		super.disableCommitButton();

		// The button is created in the constructor, so while it is still null only the superclass
		// part runs.
		if (enablementCommitButton != null) {
			enablementCommitButton.setVisible(false);
			// Swaps the dirty border back for a plain empty one.
			enablementScrollPane.setViewportBorder(new EmptyBorder(2, 2, 1, 1));
		}
	}

	@Override
	protected void commit() {
		try {
			if (manager.isInExpertEditorMode()) {
				getScript().setScript(editString);
			} else {
				// Split mode stores both bodies together, using "return true;" when the box is
				// unchecked.
				getScript().setScriptBodies(editString, getEnablementCondition());
			}
		} catch (ScriptFormatException sfe) {
			throw new RuntimeException(sfe);
		}
	}

	private String getEnablementCondition() {
		// Depends on `enablementCheckBox`, so it must not run before the constructor has assigned
		// it.
		return enablementCheckBox.getValue() ? enablementEditString : "return true;"; //$NON-NLS-1$
	}

	@Override
	protected String getHelpText() {
		return Messages.getString("ScriptedActionEditorComponent_HelpText"); //$NON-NLS-1$
	}

	@Override
	protected XGroovyContext getContext() {
		// Scripts are evaluated against the model frame's current action context.
		return XGroovyFactory.cInstance.getGroovyContext(ui.getModelFrame().getActionContext());
	}

	protected QInternalScriptManager.Listener managerListener = new QInternalScriptManager.ListenerAdapter() {

		public void editModeChanged(QInternalScriptManager sender, boolean expert) {
			resynch();
			enablementPanel.setVisible(!expert);
			// Re-applies the box's own value to refresh its label and visibility and to write the
			// condition back for the new mode.
			enablementCheckBox.setValue(enablementCheckBox.getValue());
			update();
		}

		public void acceleratorsChanged(QInternalScriptManager sender) {
			new NotifyChange() {
				protected void change() {
					// `invokeLater` puts the refresh on the Swing event thread.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							update();
						}
					});
				}
			}.post();
		}

	};

	protected QScriptLibrary.Listener menuVisibilityListener = new QScriptLibrary.ListenerAdapter() {

		public void menuVisibilityUpdated(QScriptLibrary sender) {
			update();
		}

	};

	@Override
	public void wire() {
		super.wire();
		// Listeners are added after `super.wire()` and removed in reverse order in `unwire`.
		manager.addListener(managerListener);
		library.addListener(menuVisibilityListener);
	}

	@Override
	public void unwire() {
		manager.removeListener(managerListener);
		library.removeListener(menuVisibilityListener);
		super.unwire();
	}

}
