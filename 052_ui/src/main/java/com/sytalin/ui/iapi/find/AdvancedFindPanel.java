/*
 * Searches the frame's model for a term and replaces the selected matches, showing results in a
 * tree and status in a bottom banner. Typing, popup edits and tree selection all lead to update(),
 * which re-evaluates the button enablers, the search tooltip and the banner from the panel's
 * fields. A search runs through the async runner and stores both its results and a clone of the
 * options it used. When the tree calls back about its results, the panel can restore that term and
 * those options and search again. Replacement runs as one operation under a compound audit record,
 * with model calculation stopped while locations are edited.
 */
package com.sytalin.ui.iapi.find;

import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.internal.general.ModelFrame;
import com.dornelix.general.core.api.OperationCanceledException;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.progress.TaskProgress;
import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.audit.CompoundAuditRecord;
import com.dornelix.general.core.iapi.find.FindOptions;
import com.dornelix.general.core.iapi.find.IFindContext;
import com.dornelix.general.core.iapi.find.IFindLocation;
import com.dornelix.general.core.iapi.find.IFinder;
import com.dornelix.general.core.iapi.find.XFindOptions;
import com.dornelix.general.core.iapi.find.XFindResultSet;
import com.dornelix.general.ui.api.actions.SimpleUpdater;
import com.dornelix.general.ui.api.actions.swing.SimpleAction;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.api.async.VoidAsyncTask;
import com.dornelix.general.ui.api.swing.SOptionPane;
import com.dornelix.general.ui.api.swing.SessionActionListener;
import com.dornelix.general.ui.api.swing.XSwingUtilities;
import com.dornelix.general.ui.api.widgets.UpdatablePanel;
import com.dornelix.general.ui.iapi.actions.ValueAction;
import com.dornelix.general.ui.iapi.swing.PromptField;
import com.dornelix.general.ui.iapi.swing.SearchBox;
import com.dornelix.general.ui.iapi.widgets.CheckBox;
import com.dornelix.general.ui.iapi.widgets.Label;
import com.dornelix.general.ui.iapi.widgets.PopupPanelButton;
import com.dornelix.general.ui.iapi.widgets.RadioButton;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.Timer;

import net.miginfocom.swing.MigLayout;

/**
 * Implements a panel that searches a model and can replace the found
 * locations.
 */
public class AdvancedFindPanel extends UpdatablePanel
{
    /**
     * Action map key for the shortcut that moves focus to the replace field.
     */
    private static final String HIGHLIGHT_REPLACE = "HighlightReplace";

    /**
     * Action map key for the shortcut that selects every result in the tree.
     */
    private static final String SELECT_ALL = "SelectAll";

    /**
     * Banner text colour while the post-replace success message is shown; the banner font is also
     * made bold then.
     */
    private static final Color SUCCESS_MESSAGE_COLOR = Color.decode("#58A045");

    /**
     * Held as ModelFrame because the constructor needs createFindRoot and the replace needs
     * getModel; the cast in the constructor fails for any other QModelDocumentFrame.
     */
    private ModelFrame frame;

    private UpdatingPromptField searchField;

    private UpdatingPromptField replaceField;

    /**
     * Finder created once from the frame; every search goes through it.
     */
    private IFinder root;

    /**
     * Results of the last search, or null after a clear; the tree reads and writes it through a
     * ValueAction, so the panel and the tree see the same value.
     */
    private XFindResultSet cachedResults;

    /**
     * Options the popups edit; showInvalidResultsDialog may replace this object with the snapshot
     * held in originalOptions.
     */
    private XFindOptions options = new FindOptions();

    private FindResultsTree resultsTree;

    /**
     * Clone of options taken when the last search finished, so edits made after that search do not
     * change what a re-run repeats.
     */
    private XFindOptions originalOptions;

    /**
     * True for three seconds after a replace with no failures; getBottomBanner and the banner
     * styling both read it.
     */
    private boolean displayingSuccessfulReplaceMessage = false;

    /**
     * Count shown in the success banner; read only while displayingSuccessfulReplaceMessage is
     * true.
     */
    private int successfulReplaceCount;

    public AdvancedFindPanel(QModelDocumentFrame frame)
    {
        this.frame = (ModelFrame)frame;
        this.root = this.frame.createFindRoot();

        // Two columns: a filling one for the text fields and the tree, and one for the Search and
        // Replace buttons.
        setLayout(new MigLayout("", "[fill][]", ""));

        // Enter in the search field runs the same search as the button; the prompt stays visible
        // while editing.
        searchField = new UpdatingPromptField(
                Messages.getString("AdvancedFindPanel_SearchFieldPrompt"), true, this::performSearch);
        JButton searchButton = new JButton(new SimpleAction(Messages.getString("AdvancedFindPanel_SearchButton"),
                this::performSearch, (SimpleAction.Enabler)this::canSearch));
        add(searchField.createClearable(), "hmin 20");
        add(searchButton, "grow, wrap");
        // Recomputed on every update, so the tooltip tracks the text, scope and type state that
        // canSearch checks.
        addUpdatable(() -> searchButton.setToolTipText(getSearchButtonTooltip()));

        String currentViewScope = Messages.getString("AdvancedFindPanel_CurrentViewScope");
        String selectedViewScope = Messages.getString("AdvancedFindPanel_SelectedViewTypesScope");
        String types = Messages.getString("AdvancedFindPanel_TypesDropdown");
        // The label is computed on each read from options, so it follows setCurrentViewOnly.
        PopupPanelButton scopeButton = new PopupPanelButton(
                () -> options.isCurrentViewOnly() ? currentViewScope : selectedViewScope, createScopePopup());
        // The minimum width is pinned to the preferred width measured here, with the label chosen
        // from the initial options, so a later label change does not shrink the button below it.
        add(scopeButton, "split, span, wmin " + scopeButton.getPreferredSize().width);
        add(new PopupPanelButton(() -> types, createTypePopup()), "gapafter push");
        add(new PopupPanelButton(com.sytalin.ui.internal.general.Images.SETTINGS_GEAR_ICON, createOptionsPopup()),
                "al right, wrap");

        // The tree shares cachedResults through the ValueAction and is given
        // showInvalidResultsDialog as a callback.
        add(resultsTree = new FindResultsTree(new ValueAction<>(() -> cachedResults, v -> cachedResults = v),
                this.frame, this::showInvalidResultsDialog), "span, grow, push");
        // Selection changes refresh the banner count and the Replace button's enablement, which
        // both read the selected locations.
        resultsTree.addTreeSelectionListener(e -> update());

        // Banner text comes from getBottomBanner on each update.
        Label bannerLabel = new Label(null, new SimpleUpdater(this::getBottomBanner));
        bannerLabel.setHorizontalAlignment(JLabel.CENTER);
        add(bannerLabel, "spanx 2, wrap");
        // The label's initial colour and font are captured so the banner can return to them when
        // the success message ends.
        Color defaultBannerForeground = bannerLabel.getForeground();
        Font plainFont = bannerLabel.getFont();
        Font boldFont = plainFont.deriveFont(Font.BOLD);
        addUpdatable(() -> {
            if (displayingSuccessfulReplaceMessage)
            {
                bannerLabel.setForeground(SUCCESS_MESSAGE_COLOR);
                bannerLabel.setFont(boldFont);
            } else
            {
                bannerLabel.setForeground(defaultBannerForeground);
                bannerLabel.setFont(plainFont);
            }
        });

        // Enter in the replace field runs the replace; unlike the search field, its prompt hides
        // while editing.
        replaceField = new UpdatingPromptField(
                Messages.getString("AdvancedFindPanel_ReplaceFieldPrompt"), false, this::performReplace);
        JButton replaceButton = new JButton(new SimpleAction(Messages.getString("AdvancedFindPanel_ReplaceButton"),
                this::performReplace, (SimpleAction.Enabler)this::canReplace));
        add(replaceField.createClearable(), "hmin 20");
        add(replaceButton);
        // Registered on the options object present now; showInvalidResultsDialog registers it again
        // on the options it restores.
        options.addListener((XFindOptions.Listener)__ -> resultsTree.clearNoResultsMessage());

        // Cmd+R on macOS and Ctrl+R elsewhere, active while focus is anywhere inside this panel;
        // with onKeyRelease false it fires on key press.
        this.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_R,
                Platform.isOSX() ? KeyEvent.META_DOWN_MASK : KeyEvent.CTRL_DOWN_MASK, false), HIGHLIGHT_REPLACE);
        this.getActionMap().put(HIGHLIGHT_REPLACE, new SimpleAction(() -> replaceField.focus()));
        this.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_A,
                Platform.isOSX() ? KeyEvent.META_DOWN_MASK : KeyEvent.CTRL_DOWN_MASK, false), SELECT_ALL);
        // Bound at panel level, so Ctrl or Cmd+A selects all results while focus is anywhere
        // inside the panel.
        this.getActionMap().put(SELECT_ALL, new SimpleAction(() -> resultsTree.selectAll()));
        // Initial update so enablers, tooltip and banner reflect the empty state from the start.
        update();
    }

    public void clearResults()
    {
        // The assignment expression clears the cache and the tree together.
        resultsTree.setValue(cachedResults = null);
        update();
    }

    public void setSearchText(String newSearch)
    {
        // Old results are cleared first so they are never shown next to a term they were not found
        // for.
        resultsTree.setValue(cachedResults = null);
        searchField.setText(newSearch);
        update();
    }

    public void focusSearchField()
    {
        searchField.focus();
    }

    private boolean canSearch()
    {
        // An empty or null term, or no active type or scope, disables searching; the same check
        // guards performSearch, whether it comes from the button or from Enter.
        return searchField.getText() != null && !searchField.getText().isEmpty()
                && options.hasAtLeastOneActiveType() && options.hasAtLeastOneActiveScope();
    }

    private String getSearchButtonTooltip()
    {
        // Returns null when searching is possible; otherwise the first failing check wins, in the
        // order scope, then type, then the default tooltip, which is what remains when only the
        // text is missing. Example: empty text with a type and a scope active gives the default
        // tooltip.
        if (canSearch())
        {
            return null;
        } else if (!options.hasAtLeastOneActiveScope())
        {
            return Messages.getString("AdvancedFindPanel_NoViewTypesTooltip");
        } else if (!options.hasAtLeastOneActiveType())
        {
            return Messages.getString("AdvancedFindPanel_NoTypesTooltip");
        } else
        {
            return Messages.getString("AdvancedFindPanel_SearchButtonDefaultTooltip");
        }
    }

    private void performSearch()
    {
        if (canSearch())
        {
            AsyncUtilities.run(frame, Messages.getString("AdvancedFindPanel_SearchProgressTitle"), //$NON-NLS-1$
                    VoidAsyncTask.create(() -> {
                        // Results are stored in the cache and the tree in one step; the options
                        // are cloned only after find returns, so originalOptions holds the options
                        // as they stand when the results arrive.
                        resultsTree.setValue(cachedResults = root.find(searchField.getText(), options));
                        originalOptions = options.clone();
                        update();
                    }), 200);
        }
    }

    public void showInvalidResultsDialog()
    {
        // Without cached results there is no search to repeat, so no dialog is shown.
        if (cachedResults != null)
        {
            int userSelection = SOptionPane.showConfirmDialog(frame,
                    Messages.getString("AdvancedFindPanel_ResultsHaveChangedDialogText"), //$NON-NLS-1$
                    Messages.getString("AdvancedFindPanel_ResultsHaveChangedDialogTitle"), //$NON-NLS-1$
                    JOptionPane.OK_CANCEL_OPTION);
            // JOptionPane.YES_OPTION and OK_OPTION are both 0, so this branch is taken for the OK
            // button.
            if (userSelection == JOptionPane.YES_OPTION)
            {
                // The cached term is restored rather than the field's current text, so the re-run
                // repeats the earlier search.
                searchField.setText(cachedResults.getSearchTerm());
                // Restores the term and options of the cached search so the re-run repeats it;
                // options and originalOptions then share one object until the next search clones
                // it. The popups read the options field, so they edit the restored object.
                options = originalOptions;
                options.addListener((XFindOptions.Listener)__ -> resultsTree.clearNoResultsMessage());
                // performSearch still checks canSearch against the restored term and options
                // before running.
                performSearch();
            }
        }
    }

    private boolean canReplace()
    {
        // An empty replacement string is allowed; only a null text or an empty selection disables
        // Replace.
        return replaceField.getText() != null && !resultsTree.getSelectedLocations().isEmpty();
    }

    private void performReplace()
    {
        if (canReplace())
        {
            // All replacements of one click happen inside this single operation, named by the undo
            // operation name.
            AsyncUtilities.runOperation(this,
                    Messages.getString("AdvancedFindPanel_ReplaceUndoOperationName"), //$NON-NLS-1$
                    frame, (VoidOperation)(() -> {
                        // The compound record is ended in finally, so it closes even if a replace
                        // throws or the user cancels a partial replace.
                        CompoundAuditRecord auditRecord = CompoundAuditRecord.beginCompoundRecord(
                                Messages.getString("AdvancedFindPanel_ReplaceCompoundAuditRecordEntry")); //$NON-NLS-1$
                        try
                        {
                            // Calculation is stopped before any location changes and started again
                            // once every selected location has been processed.
                            frame.getModel().stopCalculation();
                            int invalidCount = 0;
                            int permissionViolations = 0;
                            int validCount = 0;
                            String replaceTerm = replaceField.getText();
                            // The selection is read once, so the counts and the progress total
                            // refer to the same list.
                            List<IFindLocation<?>> selection = resultsTree.getSelectedLocations();
                            TaskProgress.beginTask(selection.size());
                            // Each location lands in exactly one count: invalid if it is no longer
                            // valid, a permission violation if canReplace refuses the term,
                            // otherwise replaced.
                            for (IFindLocation<?> loc: selection)
                            {
                                if (loc.isValid())
                                {
                                    if (loc.canReplace(replaceTerm))
                                    {
                                        loc.replace(replaceTerm);
                                        validCount++;
                                    } else
                                    {
                                        permissionViolations++;
                                    }
                                } else
                                {
                                    invalidCount++;
                                }
                                TaskProgress.increment();
                            }
                            frame.getModel().startCalculation();
                            // The tree refreshes its results after the edits, then the panel
                            // updates the banner and buttons from them.
                            resultsTree.updateResults();
                            this.update();
                            TaskProgress.endTask();

                            // Any invalid or refused location leads to a dialog; only a run
                            // without failures and with at least one replacement gets the timed
                            // banner.
                            if (invalidCount > 0 || permissionViolations > 0)
                            {
                                // The first entry reports the successes, or total failure; later
                                // entries name each failure kind, with the count formatted in only
                                // when it is above one.
                                List<String> messages = new ArrayList<>();
                                if (validCount > 0)
                                {
                                    messages.add(validCount > 1
                                            ? MessageFormat.format(
                                                    Messages.getString("AdvancedFindPanel_SuccessfulReplacementPlural"), //$NON-NLS-1$
                                                    validCount)
                                            : Messages.getString("AdvancedFindPanel_SuccessfulReplacementSingular")); //$NON-NLS-1$
                                } else
                                {
                                    messages.add(Messages.getString("AdvancedFindPanel_FailedReplace")); //$NON-NLS-1$
                                }
                                if (invalidCount > 0)
                                {
                                    messages.add(invalidCount > 1
                                            ? MessageFormat.format(Messages.getString("AdvancedFindPanel_FailedReplaceDueToModelChangePlural"), //$NON-NLS-1$
                                                    invalidCount)
                                            : Messages.getString("AdvancedFindPanel_FailedReplaceDueToModelChangeSingular")); //$NON-NLS-1$
                                }
                                if (permissionViolations > 0)
                                {
                                    messages.add(permissionViolations > 1
                                            ? MessageFormat.format(Messages.getString("AdvancedFindPanel_FailedReplaceDueToPermissionsPlural"), //$NON-NLS-1$
                                                    permissionViolations)
                                            : Messages.getString("AdvancedFindPanel_FailedReplaceDueToPermissionsSingular")); //$NON-NLS-1$
                                }
                                // Joined with a newline and dash so entries after the first read
                                // as an indented list. Example: 3 replaced and 1 invalid give the
                                // plural success text, then a line starting with "  - " and the
                                // singular model-change text.
                                String message = String.join("\n  - ", messages); //$NON-NLS-1$
                                if (validCount > 0)
                                {
                                    // This local array shadows the options field inside this
                                    // block.
                                    String[] options = new String[] {
                                            Messages.getString("AdvancedFindPanel_AcceptPartialReplaceButton"), //$NON-NLS-1$
                                            Messages.getString("AdvancedFindPanel_CancelPartialReplaceButton") }; //$NON-NLS-1$
                                    int userChoice = SOptionPane.showOptionDialog(frame, message,
                                            Messages.getString("AdvancedFindPanel_PartialReplaceDialogTitle"), //$NON-NLS-1$
                                            JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, options,
                                            options[0]);
                                    // Index 1 is the cancel button in the array above; choosing it
                                    // throws OperationCanceledException out of the operation
                                    // instead of keeping the partial result, and any other return
                                    // keeps it.
                                    if (userChoice == 1)
                                    {
                                        throw new OperationCanceledException();
                                    }
                                } else
                                {
                                    // With nothing replaced there is no partial result to accept,
                                    // so only a warning is shown.
                                    SOptionPane.showMessageDialog(frame, message,
                                            Messages.getString("AdvancedFindPanel_UnableToReplaceDialogTitle"), //$NON-NLS-1$
                                            JOptionPane.WARNING_MESSAGE);
                                }
                            } else if (validCount > 0)
                            {
                                displaySuccessfulReplaceMessage(validCount);
                            }
                        } finally
                        {
                            auditRecord.endRecord();
                        }
                    }));
        }
    }

    private String getBottomBanner()
    {
        // The success message takes precedence over the selection count while its timer runs.
        if (displayingSuccessfulReplaceMessage)
        {
            return successfulReplaceCount == 1
                    ? Messages.getString("AdvancedFindPanel_SuccessfulReplaceMessageSingular") //$NON-NLS-1$
                    : MessageFormat.format(Messages.getString("AdvancedFindPanel_SuccessfulReplaceMessagePlural"), //$NON-NLS-1$
                            successfulReplaceCount);
        } else if (cachedResults != null && cachedResults.getNumberOfResults() != 0)
        {
            // The selection is counted only for a non-empty result set. Example: 2 selected
            // locations give the plural text formatted with 2, and 0 gives the no-selection text.
            int selectionSize = resultsTree.getSelectedLocations().size();
            if (selectionSize == 0)
            {
                return Messages.getString("AdvancedFindPanel_NoSelectedResultsDisplay"); //$NON-NLS-1$
            } else if (selectionSize == 1)
            {
                return Messages.getString("AdvancedFindPanel_SelectedResultDisplaySingular"); //$NON-NLS-1$
            } else
            {
                return MessageFormat.format(
                        Messages.getString("AdvancedFindPanel_SelectedResultDisplayPlural"), selectionSize); //$NON-NLS-1$
            }
        } else
        {
            // No results means no banner text.
            return null;
        }
    }

    private void displaySuccessfulReplaceMessage(int count)
    {
        // State is set before update so the banner text and its colour and font switch together.
        displayingSuccessfulReplaceMessage = true;
        successfulReplaceCount = count;
        update();
        // One-shot Swing timer: after 3000 ms it clears the flag and updates, which brings back
        // the selection text and the default styling.
        Timer timer = new Timer(3000, new SessionActionListener(this, () -> {
            displayingSuccessfulReplaceMessage = false;
            update();
        }));
        timer.setRepeats(false);
        timer.start();
    }

    private UpdatablePanel createScopePopup()
    {
        UpdatablePanel scopePopup = new UpdatablePanel();
        scopePopup.setName("Scope"); //$NON-NLS-1$
        scopePopup.setLayout(new MigLayout("wrap")); //$NON-NLS-1$
        // Each radio button writes a fixed flag and ignores the value passed in; its selected
        // state is read from options.
        scopePopup.add(new RadioButton(new ValueAction(
                Messages.getString("AdvancedFindPanel_CurrentViewScopeRadioButton"), //$NON-NLS-1$
                () -> options.isCurrentViewOnly(), ignored -> setCurrentViewOnly(true))));
        scopePopup.add(new RadioButton(new ValueAction(
                Messages.getString("AdvancedFindPanel_SelectedViewTypesScopeRadioButton"), //$NON-NLS-1$
                () -> !options.isCurrentViewOnly(), ignored -> setCurrentViewOnly(false))));
        // One checkbox per scope, indented, enabled only when the search is not limited to the
        // current view.
        for (IFindContext.Scope scope: IFindContext.SCOPES.getAllFindScopes())
        {
            scopePopup.add(new CheckBox(new ValueAction<>(scope.getUserLabel(),
                    () -> options.isScopeActive(scope),
                    v -> {
                        options.setScopeActive(scope, v);
                        // Updates after each toggle because canSearch and the search tooltip
                        // depend on the active scopes.
                        update();
                    }).setEnabler(() -> !options.isCurrentViewOnly())), "gapbefore 20"); //$NON-NLS-1$
        }
        return scopePopup;
    }

    private UpdatablePanel createTypePopup()
    {
        UpdatablePanel typePopup = new UpdatablePanel();
        typePopup.setName("Type"); //$NON-NLS-1$
        typePopup.setLayout(new MigLayout("wrap")); //$NON-NLS-1$
        // One checkbox per find type; each toggle updates, because canSearch needs at least one
        // active type.
        for (XFindOptions.Type type: XFindOptions.TYPES.getAllFindTypes())
        {
            CheckBox checkbox = new CheckBox(new ValueAction<>(type.getUserLabel(), () -> options.isTypeActive(type),
                    v -> {
                        options.setTypeActive(type, v);
                        update();
                    }));
            // A type without a registered tooltip gets none.
            String tooltip = FindTypeUIRegistry.INSTANCE.getTooltip(type);
            if (tooltip != null)
            {
                checkbox.setToolTipText(tooltip);
            }
            typePopup.add(checkbox);
        }
        return typePopup;
    }

    private UpdatablePanel createOptionsPopup()
    {
        UpdatablePanel optionsPopup = new UpdatablePanel();
        optionsPopup.setLayout(new MigLayout("wrap")); //$NON-NLS-1$
        // Getter and setter read the options field on each call, so they follow restored options.
        optionsPopup.add(new CheckBox(new ValueAction<>(Messages.getString("AdvancedFindPanel_CaseSensitiveOptionCheckbox"), //$NON-NLS-1$
                () -> options.isCaseSensitive(), v -> options.setCaseSensitive(v))));
        // canSearch and canReplace do not read case sensitivity or whole word, so, unlike the
        // scope and type setters, these setters do not call update.
        optionsPopup.add(new CheckBox(new ValueAction<>(Messages.getString("AdvancedFindPanel_WholeWordOptionCheckbox"), //$NON-NLS-1$
                () -> options.isWholeWord(), v -> options.setWholeWord(v))));
        return optionsPopup;
    }

    private void setCurrentViewOnly(boolean flag)
    {
        // update refreshes the scope button label and the scope checkboxes' enablement, which both
        // read this flag.
        options.setCurrentViewOnly(flag);
        update();
    }

    /**
     * Inner class so that its listeners can call the enclosing panel's update.
     */
    private class UpdatingPromptField extends PromptField
    {
        private static final String PERFORM = "perform"; //$NON-NLS-1$

        public UpdatingPromptField(String prompt, boolean showPromptWhileEditing, Runnable performOnEnter)
        {
            super(prompt);
            setPromptWhileEditing(showPromptWhileEditing);
            addKeyListener(new KeyAdapter()
            {
                @Override
                public void keyTyped(KeyEvent e)
                {
                    // Deferred so update runs after the typed character has reached the text that
                    // canSearch and canReplace read.
                    XSwingUtilities.invokeLater(AdvancedFindPanel.this, AdvancedFindPanel.this::update);
                }
            });
            // Enter fires on key release, since onKeyRelease is true, and only while this field
            // has focus.
            this.getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), PERFORM);
            this.getActionMap().put(PERFORM, new SimpleAction(performOnEnter));
        }

        public UpdatablePanel createClearable()
        {
            // The clear button sets the text to empty, updates the panel and refocuses the field.
            return SearchBox.createClearableTextBox(this, () -> setTextAndUpdate(new String()));
        }

        private void setTextAndUpdate(String text)
        {
            this.setText(text);
            AdvancedFindPanel.this.update();
            this.focus();
        }

        public void focus()
        {
            // Selects now, then requests focus and selects again two event-queue turns later,
            // after events already queued and any they queue in turn.
            selectAll();
            XSwingUtilities.invokeLater(AdvancedFindPanel.this,
                    () -> XSwingUtilities.invokeLater(() -> {
                        requestFocusInWindow();
                        selectAll();
                    }));
        }
    }
}
