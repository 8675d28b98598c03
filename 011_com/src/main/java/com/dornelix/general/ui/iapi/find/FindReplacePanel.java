/*
 * Runs a find-and-replace dialog over a FindableRoot, using one shared panel that is rebuilt each
 * time the dialog opens and emptied when it closes. showFindReplaceDialog wraps the panel in a
 * non-modal dialog, reset binds it to the findable and its options, and the widgets call the
 * actionDo/actionCan/actionUpdate/actionGetOptions methods whose names match their action names.
 * currentContext holds the last match location and newSearch marks that the next Find Next starts
 * from scratch, and these two fields decide what each find, replace and status update does. The
 * find and replace strings mirror the combo editors, and each one used is kept in a history list,
 * newest first. The read-only context field shows the text around the match, with the match
 * selected and painted yellow by FindHighlighter.
 */
package com.dornelix.general.ui.iapi.find;

import com.dornelix.general.core.api.find.FindUtilities;
import com.dornelix.general.core.api.find.IFindLocation;
import com.dornelix.general.core.api.find.XFindOptions;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.operation.IOperationContext;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.progress.ThreadProgressManager;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.find.FindableRoot;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.api.async.AbstractAsyncTask;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.widgets.UpdatablePanel;
import com.dornelix.general.ui.iapi.MigLayoutConstants;
import com.dornelix.general.ui.iapi.actions.AbstractWidgetAction;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.layout.SubxLayoutConstants;
import com.dornelix.general.ui.iapi.plaf.SubxUtilities;
import com.dornelix.general.ui.iapi.widgets.Button;
import com.dornelix.general.ui.iapi.widgets.CheckBox;
import com.dornelix.general.ui.iapi.widgets.ComboBox;
import com.dornelix.general.ui.iapi.widgets.IMultipleWidget;
import com.dornelix.general.ui.iapi.widgets.RadioButton;
import com.dornelix.general.ui.iapi.widgets.SelectionGrid;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;
import com.dornelix.general.ui.iapi.widgets.ValueConverters;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

import net.miginfocom.swing.MigLayout;

/**
 * Only one instance exists, built by the static field through the private constructor, so the
 * search histories persist from one dialog opening to the next.
 */
public class FindReplacePanel extends UpdatablePanel implements SubxLayoutConstants {
	private Window parentWindow;
	/**
	 * Never null once reset has run, because reset replaces a null argument with cNullContext.
	 */
	private IOperationContext operationContext=IOperationContext.cNullContext;
	protected FindableRoot findable;
	protected XFindOptions options;
	protected List<String> allTypes;
	/**
	 * Location of the last match, or null before the first find and after a search runs past the
	 * last match without wrapping.
	 */
	protected IFindLocation currentContext;
	protected String findString=null;
	protected String replaceString=null;
	/**
	 * Most recent first, no duplicates; neither reset nor clear empties these lists, so earlier
	 * strings stay offered in the combos.
	 */
	protected List<String> foundStrings=CollectionUtilities.createArrayList();
	protected List<String> replacedStrings=CollectionUtilities.createArrayList();
	protected JTextField contextField;
	protected ComboBox<String> findCombo;
	protected ComboBox<String> replaceCombo;
	protected Button<Void> findButton;
	/**
	 * Match count from the last Replace All, set on the event thread; updateStatusField shows it
	 * once and then resets it to null.
	 */
	private Number replaced=null;
	/**
	 * True until a find runs after the string, scope, types or an option changes; findNext and
	 * updateStatusField treat a null currentContext differently depending on it.
	 */
	protected boolean newSearch=true;
	private boolean findOnly;

	private static FindReplacePanel panel=new FindReplacePanel();

	public static void showFindReplaceDialog(final JFrame parent, final FindableRoot findable, IOperationContext operationContext, boolean findOnly) {
		// A second request while the dialog is visible is ignored, so the open dialog keeps its
		// current findable.
		if (panel.isShowing()) {
			return;
		}
		SubxDialog dialog=new SubxDialog(parent, (findOnly ? Messages.getString("FindReplacePanel_FindTitle") : Messages.getString("FindReplacePanel0")), false); //$NON-NLS-1$ //$NON-NLS-2$
		// Must run before setContentPane, because it builds the controls the dialog is sized
		// around.
		panel.reset(dialog, findable, operationContext, findOnly);
		dialog.setContentPane(panel);
		dialog.pack();
		dialog.pack();
		// Uses the packed size as the minimum, so the dialog can grow but cannot shrink below its
		// preferred layout.
		dialog.setMinimumSize(dialog.getSize());
		dialog.centerToOwner();
		// windowClosed fires after dispose, for example from Cancel, and releases the findable and
		// options through clear.
		dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				panel.clear();
			}
		});
		dialog.setVisible(true);
	}

	private FindReplacePanel() {
	}

	/**
	 * The fields are assigned before initContents because the scope panel iterates
	 * options.allScopes() and the types grid reads allTypes while the controls are built. findable
	 * must be non-null.
	 */
	public void reset(final Window parentWindow, FindableRoot findable, IOperationContext operationContext, boolean findOnly) {
		if (operationContext==null) {
			operationContext=IOperationContext.cNullContext;
		}
		this.findOnly=findOnly;
		this.operationContext=operationContext;
		this.parentWindow=parentWindow;
		this.findable=findable;
		this.options=findable.getFindOptions();
		this.allTypes=Arrays.asList(findable.getFindableTypes());
		initContents();
		this.currentContext=null;
		// Clears the old match and sets newSearch, so the first Find Next starts fresh in the new
		// findable.
		restartSearch();
		replaceCombo.setEnabled(!findOnly);
		if (this.findCombo!=null) {
			this.findCombo.requestFocus();
		}
	}

	private void clear() {
		// The controls go too, so no update queued by the closing action reads the dropped options.
		this.removeAll();
		this.parentWindow=null;
		this.findable=null;
		this.options=null;
		this.allTypes=null;
	}

	public void restartSearch() {
		this.newSearch=true;
		update();
		invalidate();
	}

	private void initContents() {
		// Removes the previous opening's controls so repeated resets do not stack them.
		this.removeAll();
		setLayout(new MigLayout(MigLayoutConstants.extendContentPaneConstraints("wrap"))); //$NON-NLS-1$
		add(createFindPanel(), "growx"); //$NON-NLS-1$
		// Scope, options and types share one row, split into three cells.
		add(createScopePanel(), "growy, split 3"); //$NON-NLS-1$
		add(createOptionsPanel());
		add(createTypesPanel());
		add(createButtonPanel(), MigLayoutConstants.extendButtonPanelConstraints("gaptop 6")); //$NON-NLS-1$
	}

	private Component createFindPanel() {
		JPanel panel=new JPanel();
		panel.setLayout(new MigLayout(MigLayoutConstants.extendZeroInsetConstraints("wrap 2"))); //$NON-NLS-1$

		SimpleWidgetAction<String> action=new SimpleWidgetAction<String>("FindString", this); //$NON-NLS-1$
		addAction(action);
		this.findCombo=new ComboBox<String>(action);
		this.findCombo.setValueConverter(ValueConverters.getStringConverter());
		this.findCombo.setEditable(true);
		this.findCombo.getEditor().getEditorComponent().addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent e) {
				// Enter changes no text; it searches in keyPressed, and restarting the search here
				// would clear the status it shows.
				if (e.getKeyChar()=='\n') {
					return;
				}
				// The keyTyped event arrives before the character reaches the editor's document,
				// so the text is read later on the event queue, after it includes the typed
				// character.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						updateFindString();
					}
				});
			}

			public void keyReleased(KeyEvent e) {
			}

			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode()==KeyEvent.VK_ENTER) {
					// Enter in the find box runs Find Next directly when it is enabled, then moves
					// focus to the Find button.
					if (actionCanFindNext()) {
						actionDoFindNext(null);
					}
					findButton.requestFocus();
				}
			}
		});
		panel.add(new JLabel(Messages.getString("FindReplacePanel2"))); //$NON-NLS-1$
		panel.add(this.findCombo, "pushx, growx"); //$NON-NLS-1$

		action=new SimpleWidgetAction<String>("ReplaceString", this); //$NON-NLS-1$
		addAction(action);
		this.replaceCombo=new ComboBox<String>(action);
		this.replaceCombo.setValueConverter(ValueConverters.getStringConverter());
		this.replaceCombo.setEditable(true);
		this.replaceCombo.getEditor().getEditorComponent().addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent e) {
				// Deferred for the same reason as the find box, so the replace string includes the
				// typed character.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						updateReplaceString();
					}
				});
			}

			public void keyReleased(KeyEvent e) {
			}

			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode()==KeyEvent.VK_ENTER) {
					findButton.requestFocus();
				}
			}
		});
		panel.add(new JLabel(Messages.getString("FindReplacePanel3"))); //$NON-NLS-1$
		panel.add(this.replaceCombo, "pushx, growx"); //$NON-NLS-1$

		// Mouse events are swallowed so the user cannot move the selection; only updateStatusField
		// sets it, and the selection marks the match.
		this.contextField=new JTextField() {
			@Override
			protected void processMouseMotionEvent(MouseEvent e) {
			}

			@Override
			protected void processMouseEvent(MouseEvent e) {
			}
		};
		this.contextField.setFont(new java.awt.Font("Dialog", 0, 12));
		this.contextField.setFocusable(false);
		this.contextField.setEditable(false);
		this.contextField.setBorder(null);
		this.contextField.setHorizontalAlignment(SwingConstants.LEFT);
		// The custom highlighter paints the selection yellow, which shows even though the field
		// never has focus.
		this.contextField.setHighlighter(new FindHighlighter());
		this.contextField.setOpaque(false);
		this.contextField.setBackground(getBackground());
		panel.add(this.contextField, "grow, push, skip 1"); //$NON-NLS-1$
		return panel;
	}

	protected void updateFindString() {
		// Reads the editor's text rather than the chosen item, so text that is typed but not yet
		// confirmed is searched.
		this.findString=(String)findCombo.getEditor().getItem();
		this.newSearch=true;
		// Keeps the old position only while it still matches the longer or shorter string.
		// Example: if "foo" matched at offset 10 and the text there reads "food", typing "d" keeps
		// that position; otherwise the next find starts over from null.
		if (currentContext!=null && !currentContextHasMatch()) {
			currentContext=null;
		}
		clearStatusField();
		update();
	}

	/**
	 * True only if FindUtilities.match, starting at the context's offset, finds the string exactly
	 * at that offset, so a match further along the context string does not count.
	 */
	protected boolean currentContextHasMatch() {
		if (currentContext==null||this.findString==null) {
			return false;
		}
		if (FindUtilities.match(currentContext.getContextString(), findString, currentContext.getOffset(), this.options)==currentContext.getOffset()) {
			return true;
		}
		return false;
	}


	protected void updateReplaceString() {
		this.replaceString=(String)replaceCombo.getEditor().getItem();
		clearStatusField();
		update();
	}

	//
	//FindString action
	//
	public void actionDoFindString(IWidget<String> widget) {
		this.findString=widget.getValue();
		if (!this.foundStrings.contains(findString)) {
			// Inserted at the front, so the newest string is the first option in the combo.
			this.foundStrings.add(0,findString);
		}
	}

	public Collection<String> actionGetOptionsFindString() {
		// Returns a copy, so the combo cannot change the history list.
		return new ArrayList<String>(this.foundStrings);
	}

	//
	//ReplaceString action
	//
	public void actionDoReplaceString(IWidget<String> widget) {
		this.replaceString=widget.getValue();
		if (!this.replacedStrings.contains(replaceString)) {
			this.replacedStrings.add(0,replaceString);
		}
	}

	public Collection<String> actionGetOptionsReplaceString() {
		return new ArrayList<String>(this.replacedStrings);
	}

	//
	//Cancel action
	//
	public void actionDoCancel(IWidget<Void> widget) {
		// Disposing fires windowClosed, which runs clear.
		parentWindow.dispose();
	}

	private Component createButtonPanel() {
		// Four columns for the find and replace buttons, then a pushing gap of at least 5% that
		// keeps Cancel apart on the right.
		JPanel panel=new JPanel(new MigLayout(MigLayoutConstants.extendZeroInsetConstraints("aligny bottom"),"[][][][]5%:push[]")); //$NON-NLS-1$ //$NON-NLS-2$
		Button<Void> button;
		SimpleWidgetAction<Void> action;

		action=new SimpleWidgetAction<Void>(Messages.getString("FindReplacePanel4"), "FindNext", this); //$NON-NLS-1$ //$NON-NLS-2$
		addAction(action);
		this.findButton=new Button<Void>(action);
		panel.add(this.findButton, "sizegroup buttonSizeGroup"); //$NON-NLS-1$

		action=new SimpleWidgetAction<Void>(Messages.getString("FindReplacePanel5"), "ReplaceNext", this); //$NON-NLS-1$ //$NON-NLS-2$
		addAction(action);
		button=new Button<Void>(action);
		panel.add(button, "sizegroup buttonSizeGroup"); //$NON-NLS-1$

		action=new SimpleWidgetAction<Void>(Messages.getString("FindReplacePanel6"), "Replace", this); //$NON-NLS-1$ //$NON-NLS-2$
		addAction(action);
		button=new Button<Void>(action);
		panel.add(button, "sizegroup buttonSizeGroup"); //$NON-NLS-1$

		action=new SimpleWidgetAction<Void>(Messages.getString("FindReplacePanel7"), "ReplaceAll", this); //$NON-NLS-1$ //$NON-NLS-2$
		addAction(action);
		button=new Button<Void>(action);
		panel.add(button, "sizegroup buttonSizeGroup"); //$NON-NLS-1$

		action=new SimpleWidgetAction<Void>(Messages.getString("FindReplacePanel1"), "Cancel", this); //$NON-NLS-1$ //$NON-NLS-2$
		addAction(action);
		button=new Button<Void>(action);
		panel.add(button, "sizegroup buttonSizeGroup"); //$NON-NLS-1$
		return panel;
	}

	//
	//FindNext action
	//
	protected void findNext() {
		if (findable!=null) {
			// After a search has run off the end with wrapping off, further Find Next presses do
			// nothing until something sets newSearch again.
			if (currentContext==null && (!newSearch && !options.isWrapSearch())) {
				return;
			}
			// From a null context the search starts afresh; the final argument is true here and
			// false in Replace All's loop.
			currentContext=findable.findNext(currentContext, findString,options,true);
			if (currentContext==null && options.isWrapSearch()) {
				// With wrapping on, a failed search is retried once from a null context, which
				// starts the search over.
				currentContext=findable.findNext(currentContext, findString,options,true);
			}
			newSearch=false;
			if (!foundStrings.contains(this.findString)) {
				foundStrings.add(0,this.findString);
			}
		}
	}

	private boolean replace() {
		if (findable!=null && canReplace()) {
			// Runs the replacement through the operation context as one named operation, then
			// unboxes its Boolean result.
			return this.operationContext.perform(Messages.getString("FindReplacePanel_ReplaceOperation"), new IOperation<Boolean>(){ //$NON-NLS-1$
				public Boolean perform() {
					return _replace(true);
				}
			}).booleanValue();
		}
		return false;
	}

	protected boolean _replace(boolean changeSelection) {
		if (findable!=null && canReplace()) {
			// Replaces findString.length() characters at the current match, using an empty string
			// when no replacement was typed, and the findable returns the new location.
			this.currentContext=findable.replace(currentContext,this.findString.length(), (replaceString==null?"":replaceString),this.options,changeSelection); //$NON-NLS-1$
			//Save strings
			if (!replacedStrings.contains(this.replaceString)) {
				replacedStrings.add(0,this.replaceString);
			}
			return true;
		}
		return false;
	}

	public void actionDoFindNext(IWidget<Void> widget) {
		findNext();
		updateStatusField();
	}

	public boolean actionCanFindNext() {
		if (findable!=null && hasFindString()) {
			return true;
		}
		return false;
	}

	//
	//ReplaceNext action
	//
	public void actionDoReplaceNext(IWidget<Void> widget) {
		// Find Next runs whether or not the replace succeeded, so a disabled replace still moves
		// on to the next match.
		replace();
		findNext();
		updateStatusField();
	}

	public boolean actionCanReplaceNext() {
		return canReplace();
	}

	//
	//Replace action
	//
	public void actionDoReplace(IWidget<Void> widget) {
		replace();
		updateStatusField();
	}

	public boolean actionCanReplace() {
		return canReplace();
	}

	//
	//ReplaceAll action
	//
	protected boolean canReplace() {
		// Replacement needs a current match that still starts at its stored offset. After the find
		// text is edited, the Replace buttons stay disabled until a find lands on matching text
		// again.
		if (findOnly ||
		    !hasFindString() ||
		    !currentContextHasMatch() ||
		    findable==null ||
		    currentContext==null ||
		    !findable.canReplace(currentContext, findString.length(), replaceString,options)) {
			return false;
		}
		return true;
	}

	public void actionDoReplaceAll(IWidget<Void> widget) {
		// The loop runs as an async task with a progress title and is wrapped as a single
		// operation, so the whole Replace All is one operation.
		AsyncUtilities.run(this, Messages.getString("FindReplacePanel_ReplaceAllProgressTitle"), new AbstractAsyncTask<Void>(){ //$NON-NLS-1$
			public Void run() throws Exception {
				operationContext.perform(Messages.getString("FindReplacePanel_ReplaceAllOperation"), new VoidOperation() { //$NON-NLS-1$
					@Override
					public void execute() {
						// Starts from a null context and loops until findNext returns null. The
						// loop never retries from the start itself, unlike findNext's wrap
						// handling.
						currentContext=null;
						newSearch=true;
						int count=0;
						// If the findable declines to begin, nothing is replaced and the count
						// stays 0.
						if (findable.beginReplaceAll()) {
							try {
								do {
									currentContext=findable.findNext(currentContext, findString, options,false);
									newSearch=false;
									if (currentContext!=null) {
										// _replace updates currentContext to the location after
										// the replacement, and the next findNext continues from
										// there.
										if (_replace(false)) {
											count++;
											// Reports the running count to the progress manager of
											// the current thread.
											ThreadProgressManager.getCurrent().update(Printf.format(Messages.getString("FindReplacePanel_ReplaceAllProgress"), new Object[]{Integer.valueOf(count)})); //$NON-NLS-1$
										}
									}
								} while (currentContext!=null);
							}
							finally {
								// Runs even when a find or replace throws, so every successful
								// beginReplaceAll is paired with endReplaceAll.
								findable.endReplaceAll();
							}
						}
						// The loop runs off the event thread, so the count is copied into a final
						// local and the status is updated on the Swing thread.
						final int total=count;
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								replaced=Integer.valueOf(total);
								updateStatusField();
							}
						});
					}
				});
				return null;
			}
		});
	}

	public boolean actionCanReplaceAll() {
		// Unlike canReplace, this needs no current match, because Replace All starts its own
		// search from the beginning.
		if (findOnly || findable==null || !hasFindString()) {
			return false;
		}
		else {
			return true;
		}
	}

	private boolean hasFindString() {
		if (findString!=null && findString.length()>0) {
			return true;
		}
		return false;
	}

	//
	//Options panel
	//
	private Border getTitledBorder(String title) {
		return BorderFactory.createTitledBorder(title);
	}

	private Component createTypesPanel() {
		JPanel panel=new JPanel(new MigLayout("insets 0, gapy 6")); //$NON-NLS-1$
		panel.setBorder(getTitledBorder(Messages.getString("FindReplacePanel8"))); //$NON-NLS-1$

		SimpleWidgetAction<Collection<String>> action=new SimpleWidgetAction<Collection<String>>("SelectTypes", this); //$NON-NLS-1$
		addAction(action);
		SelectionGrid<String> grid=new SelectionGrid<String>(action,2);
		// Enter on any focusable child of the grid moves focus to the Find button.
		for (int ct=0; ct<grid.getComponentCount(); ct++) {
			Component comp=grid.getComponent(ct);
			if (comp.isFocusable()) {
				comp.addKeyListener(new FindFocuser());
			}
		}
		panel.add(grid);
		return panel;
	}

	public void actionDoSelectTypes(IMultipleWidget<String> widget) {
		Collection<String> values=widget.getValues();
		// Types change what is searchable, so the search restarts and the controls update.
		options.setTypes(values);
		restartSearch();
	}

	public void actionUpdateSelectTypes(SimpleWidgetAction<Collection<String>> action) {
		action.setCurrentValue(this.options.getTypes());
	}

	public Collection<? extends Collection<String>> actionGetOptionsSelectTypes() {
		// The single option is the full list of findable types captured in reset.
		return CollectionUtilities.singletonList(this.allTypes);
	}

	private Component createOptionsPanel() {
		JPanel panel=new JPanel(new MigLayout(MigLayoutConstants.extendZeroInsetConstraints("wrap, gapy 0"))); //$NON-NLS-1$
		panel.setBorder(getTitledBorder(Messages.getString("FindReplacePanel9"))); //$NON-NLS-1$
		CheckBox box;
		SimpleWidgetAction<Boolean> action;

		action=new SimpleWidgetAction<Boolean>(Messages.getString("FindReplacePanel10"), "SetCaseSensitive", this); //$NON-NLS-1$ //$NON-NLS-2$
		addAction(action);
		box=new CheckBox(action);
		panel.add(box);

		action=new SimpleWidgetAction<Boolean>(Messages.getString("FindReplacePanel11"), "SetWholeWord", this); //$NON-NLS-1$ //$NON-NLS-2$
		addAction(action);
		box=new CheckBox(action);
		panel.add(box);

		action=new SimpleWidgetAction<Boolean>(Messages.getString("FindReplacePanel12"), "SetWrap", this); //$NON-NLS-1$ //$NON-NLS-2$
		addAction(action);
		box=new CheckBox(action);
		panel.add(box);
		for (int ct=0; ct<panel.getComponentCount(); ct++) {
			Component comp=panel.getComponent(ct);
			if (comp.isFocusable()) {
				comp.addKeyListener(new FindFocuser());
			}
		}
		return panel;
	}

	public void actionDoSetCaseSensitive(IWidget<Boolean> widget) {
		this.options.setCaseSensitive(widget.getValue().booleanValue());
		// Only flags a fresh search; no update runs here, unlike actionDoSelectTypes.
		this.newSearch=true;
	}

	public void actionUpdateSetCaseSensitive(SimpleWidgetAction<Boolean> action) {
		action.setCurrentValue(this.options.isCaseSensitive());
	}

	public void actionDoSetWholeWord(IWidget<Boolean> widget) {
		this.options.setWholeWord(widget.getValue().booleanValue());
		this.newSearch=true;
	}

	public void actionUpdateSetWholeWord(SimpleWidgetAction<Boolean> action) {
		action.setCurrentValue(this.options.isWholeWord());
	}

	public void actionDoSetWrap(IWidget<Boolean> widget) {
		this.options.setWrapSearch(widget.getValue().booleanValue());
		this.newSearch=true;
	}

	public void actionUpdateSetWrap(SimpleWidgetAction<Boolean> action) {
		action.setCurrentValue(this.options.isWrapSearch());
	}

	private Component createScopePanel() {
		JPanel panel=new JPanel(new MigLayout(MigLayoutConstants.extendZeroInsetConstraints("wrap"))); //$NON-NLS-1$
		panel.setBorder(getTitledBorder(Messages.getString("FindReplacePanel13"))); //$NON-NLS-1$
		// One radio button per scope that the options object reports.
		for (String element : options.allScopes()) {
			ScopeAction action=new ScopeAction(this, element);
			addAction(action);
			RadioButton button=new RadioButton(action);
			panel.add(button);
		}
		for (int ct=0; ct<panel.getComponentCount(); ct++) {
			Component comp=panel.getComponent(ct);
			if (comp.isFocusable()) {
				comp.addKeyListener(new FindFocuser());
			}
		}
		return panel;
	}

	/**
	 * Each instance drives one scope radio button, reporting it as selected when the options'
	 * scope is this action's scope string.
	 */
	private class ScopeAction extends AbstractWidgetAction<Boolean> {
		String scope;
		public ScopeAction(IUpdatable updatable, String name) {
			super(updatable, name);
			this.scope=name;
		}

		@Override
		protected void updateAction() {
			setCurrentValue(this.scope==options.getScope());
		}

		@Override
		protected void performAction(IWidget<Boolean> widget) {
			// Choosing a scope also flags a fresh search, like the option checkboxes.
			options.setScope(this.scope);
			FindReplacePanel.this.newSearch=true;
		}
	}

	//
	//Direction actions
	//
	public void actionDoForward(IWidget<Boolean> widget) {
		options.setForwards(true);
	}

	public void actionUpdateForward(SimpleWidgetAction<Boolean> action) {
		action.setCurrentValue(options.isForwards());
	}

	public void actionDoBackward(IWidget<Boolean> widget) {
		options.setForwards(false);
	}

	public void actionUpdateBackward(SimpleWidgetAction<Boolean> action) {
		action.setCurrentValue(!options.isForwards());
	}

	//
	//Status field
	//
	private void updateStatusField() {
		// The field exists only after initContents has run.
		if (this.contextField==null) {
			return;
		}
		String text;
		int startOffset;
		int endOffset;
		this.contextField.setForeground(Color.black);
		// Shows a status message instead of match text for a fresh search, a null match or a
		// context with no text.
		if (newSearch || currentContext==null||currentContext.getContextString()==null) {
			this.contextField.setForeground(Color.blue);
			text=null;
			// A Replace All result takes priority and is shown only once.
			if (replaced!=null && replaced.intValue()>0) {
				text=Printf.format(Messages.getString("FindReplacePanel18"), new Object[] {replaced}); //$NON-NLS-1$
				replaced=null;
			}
			else {
				// Without a match after a search has run, the message depends on whether wrapping
				// is on.
				if (currentContext==null && !newSearch) {
					text=options.isWrapSearch()?Messages.getString("FindReplacePanel17"):Messages.getString("FindReplacePanel19"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			this.contextField.setText(text);
		}
		else {
			// Estimates how many characters fit from the width of 'n'. Example: a field 300 pixels
			// wide with 'n' 7 pixels wide gives 42.
			int maxLength=contextField.getWidth()/contextField.getFontMetrics(contextField.getFont()).charWidth('n');
			// The whole context fits, so the selection uses the original offsets.
			if (maxLength>=currentContext.getContextString().length()) {
				text=currentContext.getContextString();
				startOffset=currentContext.getOffset();
				if (currentContextHasMatch()) {
					endOffset=currentContext.getOffset()+findString.length();
				}
				else {
					endOffset=startOffset;
				}
			}
			else {
				startOffset=currentContext.getOffset();
				// Centers the match in the window. Example: maxLength 42 and find string "foo"
				// give extra 19, so a match at offset 100 shows text 81 to 123 with the selection
				// starting at 19.
				int extra=(maxLength-findString.length())/2;
				int startOffset2=Math.max(0, startOffset-extra);
				text=currentContext.getContextString().substring(startOffset2,
				                               Math.min(currentContext.getContextString().length(), startOffset2+maxLength));
				startOffset=startOffset-startOffset2;
				if (currentContextHasMatch()) {
					// Clamped so the selection cannot pass the end of the shortened text.
					endOffset=Math.min(text.length(), startOffset+findString.length());
				}
				else {
					endOffset=startOffset;
				}
			}
			contextField.setText(text);
			// Selecting moves the caret, so FindHighlighter's caretUpdate picks up the new range
			// for painting.
			contextField.select(startOffset, endOffset);
		}
		// Repaints the panel so the field's new text and highlight are drawn.
		this.repaint();
	}

	private void clearStatusField() {
		this.contextField.setText(""); //$NON-NLS-1$
	}

	/**
	 * Holds at most one highlight, which follows the text component's selection through caret
	 * events instead of through addHighlight.
	 */
	public static class FindHighlighter implements Highlighter, CaretListener {
		private JTextComponent comp;
		private Highlighter.Highlight highlight;

		public void removeAllHighlights() {
			this.highlight=null;
		}

		public void paint(Graphics g) {
			if (comp!=null && highlight!=null) {
				// Painting is limited to the part of the component inside the graphics clip.
				Rectangle rect=comp.getBounds().intersection(g.getClipBounds());
				this.highlight.getPainter().paint(g, this.highlight.getStartOffset(), this.highlight.getEndOffset(), rect, comp);
			}
		}

		public void removeHighlight(Object tag) {
			this.highlight=null;
		}

		public void changeHighlight(Object tag, int p0, int p1)
		    throws BadLocationException {
			this.highlight=new TextHighlight(p0, p1);
		}

		public Highlight[] getHighlights() {
			// The array always has one element, which is null after removeHighlight or
			// removeAllHighlights.
			return new Highlight[] {this.highlight};
		}

		public void deinstall(JTextComponent c) {
			this.comp.removeCaretListener(this);
			this.removeHighlight(null);
			this.comp=null;
		}

		public void install(JTextComponent c) {
			this.comp=c;
			// Starts as an empty range at offset 0 until the first caret event.
			this.highlight=new TextHighlight(0, 0);
			this.comp.addCaretListener(this);
		}

		public Object addHighlight(int p0, int p1,
		                           HighlightPainter painter)
		    throws BadLocationException {
			return null;
		}

		public void caretUpdate(CaretEvent event) {
			// Orders dot and mark so start is never greater than end, whichever way the selection
			// was made.
			int start=Math.min(event.getDot(), event.getMark());
			int end=Math.max(event.getDot(), event.getMark());
			try {
				changeHighlight(null, start, end);
			}
			catch (BadLocationException e) {
				SoftException.raise("com.dornelix.general.ui.iapi.find.FindReplacePanel", Level.cWarning, e); //$NON-NLS-1$
			}
		}

		private class TextHighlight implements Highlight, HighlightPainter {
			private int startOffset;
			private int endOffset;

			public TextHighlight(int start, int end) {
				this.startOffset=start;
				this.endOffset=end;
			}

			public int getEndOffset() {
				return this.endOffset;
			}

			public int getStartOffset() {
				return this.startOffset;
			}

			public Highlighter.HighlightPainter getPainter() {
				return this;
			}

			/**
			 * Fills a yellow rectangle from p0's view position, as wide as the selected text
			 * measured with the graphics font. Nothing is painted when there is no selection.
			 */
			public void paint(Graphics g, int p0, int p1,
			                  Shape bounds, JTextComponent c) {
				String text=c.getSelectedText();
				if (text!=null) {
					try {
						FontMetrics metrics=g.getFontMetrics();
						g.setColor(Color.yellow);
						Rectangle start=c.modelToView(p0);
						start.width=SubxUtilities.getStringWidth(metrics, text);
						g.fillRect(start.x, start.y, start.width, start.height);
					}
					catch (BadLocationException e) {
						SoftException.raise("com.dornelix.general.ui.iapi.find.FindReplacePanel", Level.cWarning, e); //$NON-NLS-1$
					}
				}
			}
		}
	}

	/**
	 * Null after the dialog has closed, because clear drops the options.
	 */
	public XFindOptions getFindOptions() {
		return this.options;
	}

	/**
	 * Lets Enter on a scope, option or type control move focus to the Find button.
	 */
	private class FindFocuser extends KeyAdapter {
		public void keyPressed(KeyEvent e) {
			if (e.getKeyCode()==KeyEvent.VK_ENTER) {
				findButton.requestFocus();
			}
		}
	}
}
