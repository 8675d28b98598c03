/*
 * Builds a popup panel that edits the filter on one field (the constraint) of a spreadsheet
 * projection. The user picks one of five modes with radio buttons, and each mode has its own
 * FilterPanel that shows itself only while its mode is current. Every widget reads and writes the
 * outer pane's shared fields through getter/setter lambdas, and update() refreshes them all.
 * setupInitialValues seeds those fields from the filters already on the constraint. OK or Enter
 * runs _apply through frame.perform, which strips the four filter kinds from the constraint and
 * then adds the new main filter plus an optional top-N limit filter.
 */
package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.core.api.grid.ISpreadsheetFilter;
import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.iapi.view.filter.QContainsFilter;
import com.sytalin.core.iapi.view.filter.QExpressionFilter;
import com.sytalin.core.iapi.view.filter.QPickFilter;
import com.sytalin.core.iapi.view.filter.QTopTenFilter;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.core.internal.view.filter.PickFilter;
import com.sytalin.engine.api.QExpression;
import com.sytalin.engine.api.QValue;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.internal.Images;
import com.sytalin.ui.internal.general.ModelFrame;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.ui.api.actions.SimpleUpdater;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.actions.swing.AbstractSubxAction;
import com.dornelix.general.ui.api.actions.swing.SimpleAction;
import com.dornelix.general.ui.api.swing.XSwingUtilities;
import com.dornelix.general.ui.api.widgets.UpdatablePanel;
import com.dornelix.general.ui.iapi.actions.AbstractWidgetAction;
import com.dornelix.general.ui.iapi.actions.ValueAction;
import com.dornelix.general.ui.iapi.swing.SearchBox;
import com.dornelix.general.ui.iapi.widgets.CheckBox;
import com.dornelix.general.ui.iapi.widgets.CheckList;
import com.dornelix.general.ui.iapi.widgets.ComboBox;
import com.dornelix.general.ui.iapi.widgets.HelpTextArea;
import com.dornelix.general.ui.iapi.widgets.MigButtonPanel;
import com.dornelix.general.ui.iapi.widgets.RadioButton;
import com.dornelix.general.ui.iapi.widgets.SubxPopupWidgetFactory;
import com.dornelix.general.ui.iapi.widgets.TextArea;
import com.dornelix.general.ui.iapi.widgets.TextField;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.SortedSet;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

/**
 * Popout for an SSF filter
 *
 */
public class FilterPopupPane extends UpdatablePanel {
    /**
     * Large icon shown beside the popup title.
     */
    private static final Icon LARGE_FILTER = Images.instance().getIcon("icons/Filter_24x24.png");

    /**
     * The five editing modes; filterType holds exactly one of them at a time. LIMIT_ONLY creates
     * no main filter, only the top-N limit.
     */
    private enum FilterType {
        CONTAINS, VALUE, COMPARISON, EXPRESSION, LIMIT_ONLY
    }

    /**
     * Constructs and displays a new filter popup to handle filtering the given field
     */
    public static void showPopup(Component parent, Point location, XCoordinate constraint, QFullProjection projection,
            QModelDocumentFrame frame) {
        // The constructor reads the constraint's existing filters, so the popup opens showing the
        // current settings.
        FilterPopupPane pane = new FilterPopupPane(constraint, projection, frame);
        // convertPointToScreen changes the passed Point in place, turning the parent-relative
        // location into screen coordinates before the popup is placed.
        SwingUtilities.convertPointToScreen(location, parent);
        // Key codes from the popup are routed to keyPressed, which lets Enter apply the filter.
        SubxPopupWidgetFactory.getSharedInstance().showFocusablePopup(parent, pane,
                location, null, pane::keyPressed);
    }

    /**
     * A positive whole number with no leading zero, optionally followed by a percent sign. "10"
     * gives group 1 = "10" and no group 2; "25%" also gives group 2 = "%"; "0", "05" and "10 %" do
     * not match.
     */
    private static final Pattern LIMIT_PATTERN = Pattern.compile("([1-9]\\d*)(%)?");

    /**
     * setupInitialValues overwrites this value before any panel is built.
     */
    private FilterType filterType = FilterType.CONTAINS;

    FilterPanel pickFilterPane;
    FilterPanel containsFilterPane;
    FilterPanel comparisonFilterPane;
    FilterPanel expressionFilterPane;
    FilterPanel limitOnlyPane;

    /**
     * The text field in the contains pane and the one in the pick pane are both bound to this
     * field, so text typed in one mode carries over to the other. In VALUE mode it narrows the
     * list; in CONTAINS mode it is the search string.
     */
    private String filterString = "";
    /**
     * Every option the pick list can show, filled by createPickFilterPane. It includes saved
     * values that are no longer in the column.
     */
    private SortedSet<QPickFilter.QPickFilterOption> possibleValues;
    protected Set<QPickFilter.QPickFilterOption> selectedValues;
    /**
     * Saved values that are no longer present in the column; the list renderer greys these out.
     */
    protected Set<QPickFilter.QPickFilterOption> orphanedOptions; // Values in the filter but not in the column

    protected boolean caseSensitive = false;
    protected boolean wholeWord = false;
    /**
     * Comparison mode and expression mode each keep their own expression, so switching modes does
     * not lose the other mode's edit.
     */
    protected QExpression comparisonExpression = null;
    protected QExpression manualExpression = null;
    /**
     * Holds the checkbox state only. Callers should use limitResults(), which also treats
     * LIMIT_ONLY as limiting.
     */
    private boolean limitResults = false;
    /**
     * Kept as raw text and parsed with LIMIT_PATTERN only when the filter is applied.
     */
    private String limitString = "";
    private QTopTenFilter.Style limitType = QTopTenFilter.Style.TOP;

    private XCoordinate constraint;
    private QInternalFullProjection projection;
    private QModelDocumentFrame frame;

    // The component to request focus after a change in the filter UI
    private JComponent focusTaker;

    public FilterPopupPane(XCoordinate constraint, QFullProjection projection, QModelDocumentFrame frame) {
        // The cast requires that callers pass an internal projection; any other implementation
        // throws ClassCastException here.
        this.projection = (QInternalFullProjection) projection;
        this.constraint = constraint;
        this.frame = frame;
        // MigLayout hide mode 3 gives invisible components no space, so only the visible
        // FilterPanel takes up room.
        setLayout(new MigLayout(new LC().minWidth("400")
                .maxWidth("500")
                .minHeight("400")
                .insetsAll("5")
                .hideMode(3)));

        // This must run first. It sets filterType, and findCurrentMainComponent switches on that
        // value, which would throw on null. The panes must also exist before focusTaker is read
        // from them.
        setupInitialValues();
        pickFilterPane = createPickFilterPane();
        containsFilterPane = createContainsFilterPane();
        comparisonFilterPane = createComparisonFilterPane();
        expressionFilterPane = createExpressionFilterPane();
        limitOnlyPane = createLimitOnlyPane();
        // Focus goes to the current mode's main component on the first update(). In LIMIT_ONLY
        // mode this is null, so nothing takes focus.
        focusTaker = findCurrentMainComponent();

        // The setter accepts empty text or a full LIMIT_PATTERN match and otherwise keeps the
        // previous text. Typing "1" then "1a" leaves "1"; typing "0" is rejected. The field is
        // enabled only while limitResults() is true.
        TextField<String> limitResultsTextField = new TextField<>(
                new ValueAction<>(() -> limitString,
                        v -> limitString = (v.isEmpty() || LIMIT_PATTERN.matcher(v).matches()) ? v : limitString)
                                .setEnabler(this::limitResults),
                11, true).setPromptText(Messages.getString("FilterPopupPane_LimitResultsPrompt"));
        // Keeps the entered limit and the prompt visible while the field is disabled.
        limitResultsTextField.setBlankOnDisable(false);
        limitResultsTextField.setPromptOnDisabled(true);

        // Title
        JLabel title = new JLabel(Messages.getString("FilterPopupPane_Title"), LARGE_FILTER, SwingConstants.LEFT);
        // The title uses the default label font at 13pt bold.
        title.setFont(title.getFont().deriveFont(13f).deriveFont(Font.BOLD));
        add(title, new CC().wrap());
        // Radio button group
        add(new RadioButton(new KeyboardableAction<>(
                Messages.getString("FilterPopupPane_TextRadioButton"),
                Messages.getString("FilterPopupPane_TextRadioTooltip"),
                () -> filterType == FilterType.CONTAINS,
                () -> filterType = FilterType.CONTAINS,
                containsFilterPane.getMainComponent())),
                new CC().grow().split(5));
        // Each radio button is checked when filterType equals its mode, sets that mode when
        // clicked, and queues its panel's main component to take focus on the next update.
        // split(5) on the first button keeps all five in one row.
        add(new RadioButton(new KeyboardableAction<>(
                Messages.getString("FilterPopupPane_ValuesRadioButton"),
                Messages.getString("FilterPopupPane_ValuesRadioTooltip"),
                () -> filterType == FilterType.VALUE,
                () -> filterType = FilterType.VALUE,
                pickFilterPane.getMainComponent())),
                new CC().grow());
        add(new RadioButton(new KeyboardableAction<>(
                Messages.getString("FilterPopupPane_ComparisonRadioButton"),
                Messages.getString("FilterPopupPane_ComparisonRadioTooltip"),
                () -> filterType == FilterType.COMPARISON,
                () -> filterType = FilterType.COMPARISON,
                comparisonFilterPane.getMainComponent())),
                new CC().grow());
        add(new RadioButton(new KeyboardableAction<>(
                Messages.getString("FilterPopupPane_ExpressionRadioButton"),
                Messages.getString("FilterPopupPane_ExpressionRadioTooltip"),
                () -> filterType == FilterType.EXPRESSION,
                () -> filterType = FilterType.EXPRESSION,
                expressionFilterPane.getMainComponent())),
                new CC().grow());
        // The limit-only button focuses the limit text field, because the limit-only panel has no
        // main component.
        add(new RadioButton(new KeyboardableAction<>(
                Messages.getString("FilterPopupPane_LimitOnlyRadioButton"),
                Messages.getString("FilterPopupPane_LimitOnlyRadioTooltip"),
                () -> filterType == FilterType.LIMIT_ONLY,
                () -> filterType = FilterType.LIMIT_ONLY,
                limitResultsTextField)),
                new CC().grow().wrap());

        // The panels for each of the filter types
        add(pickFilterPane, new CC().grow().push().wrap());
        // All five panels share the same grid slot in turn. Each one hides itself in update()
        // unless its mode is current.
        add(containsFilterPane, new CC().grow().push().wrap());
        add(comparisonFilterPane, new CC().grow().push().wrap());
        add(expressionFilterPane, new CC().grow().push().wrap());
        add(limitOnlyPane, new CC().grow().push().wrap());

        // The part about limiting results, common to all filter types
        add(new CheckBox(new KeyboardableAction<Boolean>(
                Messages.getString("FilterPopupPane_LimitResultsLabel"),
                Messages.getString("FilterPopupPane_LimitCheckboxTooltip"),
                this::limitResults, () -> limitResults = !limitResults, limitResultsTextField) {
            // The parent action toggles the flag and then targets the limit field for focus. When
            // limiting has just been switched off, that field is disabled, so focus is sent back
            // to the current mode's main component instead.
            @Override
            protected void performAction(ActionEvent e) {
                super.performAction(e);
                if (!limitResults) {
                    focusTaker = findCurrentMainComponent();
                }
            }
        }.setEnabler(() -> filterType != FilterType.LIMIT_ONLY)), new CC().split(3));
        // Shares the checkbox's split row, along with the style combo box.
        add(limitResultsTextField);
        // Offers every QTopTenFilter.Style value; it is enabled only while limiting.
        add(new ComboBox<>(new ValueAction<QTopTenFilter.Style>(() -> limitType, v -> limitType = v,
                () -> Arrays.asList(QTopTenFilter.Style.values()))
                        .setEnabler(this::limitResults)), new CC().wrap("10"));

        // Uses the Runnable constructor, whose getter returns null, and sets no focus target,
        // since the popup closes afterwards.
        add(new JButton(new KeyboardableAction(
                Messages.getString("FilterPopupPane_RemoveFilterButton"), null, this::removeFilter, null)),
                "split 3, gapleft push");
        // OK stays disabled until canApply() is true, which is the same check that Enter uses.
        add(new JButton(new SimpleAction(Messages.getString("FilterPopupPane_OKButton"), this::apply,
                (SimpleAction.Enabler) this::canApply)));
        // Cancel only hides the popup, passing true where OK and Remove pass false; it changes no
        // filters.
        add(new JButton(new SimpleAction(Messages.getString("FilterPopupPane_CancelButton"),
                () -> SubxPopupWidgetFactory.getSharedInstance().hidePopup(true))));

        // The first update applies panel visibility, enabled states and the initial focus.
        update();
    }

    /**
     * Filter kinds are checked in this order: expression, then contains, then pick, so the first
     * one found sets the mode. A top-N filter is then layered on. For example, pick plus top-N
     * gives VALUE mode with limiting on, top-N alone gives LIMIT_ONLY, and no filters gives
     * CONTAINS. Pick values are loaded later, by createPickFilterPane.
     */
    private void setupInitialValues() {
        // null works as a sentinel here, so the top-N check below can tell whether a main filter
        // was found.
        filterType = null;

        if (projection.hasFilter(constraint, QExpressionFilter.class)) {
            projection.getFilter(constraint, QExpressionFilter.class).ifPresent(expr -> {
                QExpression expression = expr.getExpression();
                // Simple logical expressions open in the structured comparison editor; anything
                // else opens in the free-form expression editor.
                if (ConditionalExpressionPanel.isSimpleLogicalExpression(expression)) {
                    comparisonExpression = expression;
                    filterType = FilterType.COMPARISON;
                } else {
                    manualExpression = expression;
                    filterType = FilterType.EXPRESSION;
                }
            });
        } else
            if (projection.hasFilter(constraint, QContainsFilter.class)) {
            filterType = FilterType.CONTAINS;
            projection.getFilter(constraint, QContainsFilter.class).ifPresent(initial -> {
                filterString = initial.getSearchString();
                caseSensitive = initial.isCaseSensitive();
                wholeWord = initial.isWholeWord();
            });
        } else
                if (projection.hasFilter(constraint, QPickFilter.class)) {
            filterType = FilterType.VALUE;
        }

        if (projection.hasFilter(constraint, QTopTenFilter.class)) {
            // A top-N filter with no main filter means the existing setup was limit-only.
            if (filterType == null) {
                filterType = FilterType.LIMIT_ONLY;
            } else {
                limitResults = true;
            }

            projection.getFilter(constraint, QTopTenFilter.class).ifPresent(initial -> {
                // Rebuilds the text the user would type. For example, number 10 with percent
                // becomes "10%", which matches LIMIT_PATTERN.
                limitString = initial.getNumber() + (initial.isPercent() ? "%" : "");
                limitType = initial.getStyle();
            });
        }

        // No recognised filter was found, so the popup opens in text-contains mode.
        if (filterType == null) {
            filterType = FilterType.CONTAINS;
        }
    }

    /**
     * Returns the component that should take focus for the current mode. It requires a non-null
     * filterType and panels that are already built, and it returns null for LIMIT_ONLY.
     */
    private JComponent findCurrentMainComponent() {
        switch (filterType) {
            case VALUE:
                return pickFilterPane.getMainComponent();
            case CONTAINS:
                return containsFilterPane.getMainComponent();
            case COMPARISON:
                return comparisonFilterPane.getMainComponent();
            case EXPRESSION:
                return expressionFilterPane.getMainComponent();
            default:
                return null;
        }
    }

    @Override
    public void update() {
        // The parent update refreshes child widgets, including each FilterPanel's visibility,
        // before focus is moved.
        super.update();

        // Focus is requested later, once the newly shown panel is visible. Several updates can
        // queue runnables; the first one clears focusTaker, so the later ones do nothing.
        if (focusTaker != null) {
            // Wait for the actions to all get applied, and then request focus
            XSwingUtilities.invokeLater(this, () -> {
                if (focusTaker != null)
                    focusTaker.requestFocusInWindow();
                focusTaker = null;
            });
        }
    }

    /**
     * Text-contains mode binds filterString together with the case-sensitive and whole-word flags.
     */
    private FilterPanel createContainsFilterPane() {
        FilterPanel pane = new FilterPanel(FilterType.CONTAINS,
                new TextField<>(new ValueAction<>(() -> filterString, v -> filterString = v),
                        true) {
                    @Override
                    // Keep the field at least tall enough for the search icon
                    public Dimension getPreferredSize() {
                        // Sets the height to at least the search icon's height plus the vertical
                        // insets. With a 16px icon and 3px top and bottom insets, the field is
                        // never shorter than 22px.
                        Dimension size = super.getPreferredSize();
                        Insets insets = getInsets();
                        size.height = Math.max(size.height,
                                SearchBox.SEARCH_ICON.getIconHeight() + insets.top + insets.bottom);
                        return size;
                    }
                });
        // Wraps the field in a search box whose clear button empties filterString and refocuses
        // the field.
        pane.add(SearchBox.createClearableTextBox(pane.getMainComponent(), this::clearFilterString),
                new CC().pushX().grow().wrap());
        // The flags toggle on each click, and focus returns to the search field afterwards.
        pane.add(new CheckBox(new KeyboardableAction<>(
                Messages.getString("FilterPopupPane_CaseSensitiveCheckBox"), null,
                () -> caseSensitive,
                () -> caseSensitive = !caseSensitive, pane.getMainComponent())),
                new CC().split(2));
        pane.add(new CheckBox(new KeyboardableAction<>(
                Messages.getString("FilterPopupPane_WholeWordCheckBox"), null,
                () -> wholeWord,
                () -> wholeWord = !wholeWord, pane.getMainComponent())),
                new CC().wrap());

        return pane;
    }

    /**
     * Value-pick mode lists the column's distinct values with checkboxes. The search field narrows
     * the list without changing the selection.
     */
    private FilterPanel createPickFilterPane() {
        FilterPanel pane = new FilterPanel(FilterType.VALUE,
                new TextField<>(new ValueAction<>(() -> filterString, v -> filterString = v), true)
                        .setPromptIcon(SearchBox.SEARCH_ICON)
                        .setPromptText(Messages.getString("FilterPopupPane_ListFilterPrompt")));
        pane.add(SearchBox.createClearableTextBox(pane.getMainComponent(), this::clearFilterString),
                new CC().pushX().grow().wrap());

        // The full matrix range is narrowed by the constraint, so the options come only from this
        // field's cells.
        XRange.Mutable range = projection.getMatrix().getFullRange();
        range.setWhereSpecified(constraint);
        possibleValues = PickFilter.buildOptions(projection, range, true);
        // Uses the accepted values of an existing pick filter, or an empty set when there is none.
        final Set<QPickFilter.QPickFilterOption> tempSelectedValues = (Set) projection
                .getFilter(constraint, QPickFilter.class)
                .map(QPickFilter::getAcceptedValues)
                .orElseGet(HashSet::new);
        // Saved options are keyed by value, so they can be matched against freshly built column
        // options that are different objects.
        final Map<QValue, QPickFilter.QPickFilterOption> selectedValuesMap = tempSelectedValues.stream()
                .collect(Collectors.toMap(QPickFilter.QPickFilterOption::getValue, Function.identity()));

        // The selection stores the column's own option objects, not the saved ones, so selected
        // entries are the same objects the list shows. Each saved option that finds a match is
        // removed from the orphan set.
        selectedValues = new HashSet<>();
        orphanedOptions = new HashSet<>(tempSelectedValues);
        for (QPickFilter.QPickFilterOption option : possibleValues) {
            QPickFilter.QPickFilterOption selected = selectedValuesMap.get(option.getValue());
            if (selected != null) {
                selectedValues.add(option);
                orphanedOptions.remove(selected);
            }
        }
        // Saved values that are missing from the column stay listed and checked. For example,
        // saved {A,B} against column {A,C} gives possible {A,C,B}, selected {A,B} and orphaned
        // {B}.
        possibleValues.addAll(orphanedOptions);
        selectedValues.addAll(orphanedOptions);

        // The setter copies the list's collection into a new HashSet. The options supplier
        // recomputes the visible list from filterString on each update.
        ValueAction<Collection<QPickFilter.QPickFilterOption>> listAction = new ValueAction<>(
                () -> selectedValues, v -> selectedValues = new HashSet<>(v),
                (Supplier) this::getFilterValues);

        // The list of available values
        FilterableCheckList list = new FilterableCheckList(listAction);
        pane.add(list, new CC().grow().push().wrap());

        // Select-visible and clear-visible act on the list and then clear the search text.
        KeyboardableAction<Void> selectVisibleAction = new KeyboardableAction<Void>(
                Messages.getString("FilterPopupPane_SelectVisibleButton"),
                Messages.getString("FilterPopupPane_SelectVisibleTooltip"),
                list::selectVisible, pane.getMainComponent());

        KeyboardableAction<Void> clearVisibleAction = new KeyboardableAction<Void>(
                Messages.getString("FilterPopupPane_ClearVisibleButton"),
                Messages.getString("FilterPopupPane_ClearVisibleTooltip"), list::clearVisible,
                pane.getMainComponent());

        @SuppressWarnings("unchecked")
        KeyboardableAction<?>[] actionArr = new KeyboardableAction[] { selectVisibleAction, clearVisibleAction };

        // The array is cast to the button panel's action type; the actions are laid out
        // right-aligned.
        pane.add(new MigButtonPanel.HorizontalButtonPanel((AbstractSubxAction[]) actionArr, 0, false, "right, right"),
                new CC().alignX("right").pushX().growX());

        return pane;
    }

    private Collection<Collection<QPickFilter.QPickFilterOption>> getFilterValues() {
        // Matching is a case-insensitive substring test on each option's formatted text, and
        // results are sorted by the options' natural order. "ab" matches "Cab", and empty search
        // text keeps every option.
        Stream<QPickFilter.QPickFilterOption> values = possibleValues.stream()
                .filter(val -> val.formattedValue().toLowerCase().contains(filterString.toLowerCase()))
                .sorted(Comparable::compareTo);
        // The list widget expects its options wrapped in an outer collection, so the single list
        // is wrapped here.
        return Collections.singletonList(values.collect(Collectors.toList()));
    }

    private FilterPanel createComparisonFilterPane() {
        // The comparison editor writes into comparisonExpression, and its operation box is the
        // component that takes focus.
        ConditionalExpressionPanel compPane = new ConditionalExpressionPanel(
                new ValueAction<>(() -> comparisonExpression, v -> comparisonExpression = v),
                (ModelFrame) frame, projection.getMatrix(), false);
        compPane.setTrackSelection(false);

        FilterPanel pane = new FilterPanel(FilterType.COMPARISON, compPane.getOperationBox());

        pane.add(compPane, new CC().growX().pushX().wrap());

        return pane;
    }

    private FilterPanel createExpressionFilterPane() {
        // The free-form editor writes into manualExpression; its editor is the focus target.
        ExpressionPanel expPane = new ExpressionPanel(
                new ValueAction<>(() -> manualExpression, v -> manualExpression = v),
                (ModelFrame) frame, projection.getMatrix(), false, 50);
        expPane.setTrackSelection(false);
        FilterPanel pane = new FilterPanel(FilterType.EXPRESSION, expPane.getExpressionEditor());

        pane.add(expPane, new CC().pushX().grow().height("100px").maxWidth("380px").wrap());

        String parserPrefix = "Encountered";
        String genericError = Messages.getString("FilterPopupPane_GenericExpressionError");
        String empty = " ";
        // Shows the expression's error text, swapping parser messages that begin with
        // "Encountered" for a generic message. When there is no error, it shows a single space
        // rather than empty text.
        TextArea errorText = new TextArea(
                new SimpleUpdater(
                        () -> Optional.ofNullable(manualExpression)
                                .map(QExpression::getError)
                                .map(str -> str.startsWith(parserPrefix) ? genericError : str)
                                .orElse(empty)),
                false);
        errorText.setForeground(UIManager.getColor("Label.errorForeground"));
        pane.add(errorText, new CC().growX().wrap());

        String helpText = Messages.getString("FilterPopupPane_ExpressionAuthoringExplanation");
        pane.add(new HelpTextArea(new SimpleUpdater(() -> helpText)), new CC().growX());

        return pane;
    }

    /**
     * Limit-only mode has no main component; it shows only an explanation, and the shared limit
     * controls do the work.
     */
    private FilterPanel createLimitOnlyPane() {
        FilterPanel pane = new FilterPanel(FilterType.LIMIT_ONLY, null);
        pane.setLayout(new MigLayout());

        String limitOnlyHelpText = Messages.getString("FilterPopupPane_LimitFilterOnlyExplanation");
        pane.add(new HelpTextArea(new SimpleUpdater(() -> limitOnlyHelpText)),
                new CC().growX().pushX());

        return pane;
    }

    /**
     * Empties the search text, and the following update refocuses the current mode's main
     * component.
     */
    private void clearFilterString() {
        filterString = "";
        focusTaker = findCurrentMainComponent();
        update();
    }

    /**
     * Enter applies the filter only when OK would be enabled; other keys are ignored.
     */
    private void keyPressed(int keyCode) {
        if (keyCode == KeyEvent.VK_ENTER
                && canApply()) {
            apply();
        }
    }

    /**
     * LIMIT_ONLY always limits; the other modes limit only when the checkbox is on.
     */
    private boolean limitResults() {
        return filterType == FilterType.LIMIT_ONLY || limitResults;
    }

    /**
     * While limiting, the limit text must match LIMIT_PATTERN, so empty text fails. After that,
     * each mode needs its own input: at least one value, non-empty text, or an expression with no
     * error. LIMIT_ONLY falls to the default case and needs only the limit.
     */
    private boolean canApply() {
        if (limitResults() && !LIMIT_PATTERN.matcher(limitString).matches()) {
            return false;
        }

        switch (filterType) {
            case VALUE:
                return !selectedValues.isEmpty();
            case CONTAINS:
                return !filterString.isEmpty();
            case COMPARISON:
                return comparisonExpression != null && comparisonExpression.getError() == null;
            case EXPRESSION:
                return manualExpression != null && manualExpression.getError() == null;
            default:
                return true;
        }
    }

    /**
     * The removal runs through frame.perform with an undo name, and then the popup closes if one
     * is showing.
     */
    private void removeFilter() {
        frame.perform(Messages.getString("FilterPopupPane_RemoveFilterUndoName"),
                (IOperation) (VoidOperation) this::_removeFilter);
        if (SubxPopupWidgetFactory.getSharedInstance().isCurrentlyShowingAPopup()) {
            SubxPopupWidgetFactory.getSharedInstance().hidePopup(false);
        }
    }

    private void _removeFilter() {
        // Looks up one filter of each of the four kinds on the constraint and removes each one
        // that is present.
        Stream.of(QPickFilter.class, QContainsFilter.class, QExpressionFilter.class, QTopTenFilter.class)
                .map(clazz -> projection.getFilter(constraint, clazz))
                .forEach(filter -> filter.ifPresent(projection::removeFilter));
    }

    /**
     * Both a localised undo name and an English label built from the mode name are passed to
     * frame.perform.
     */
    private void apply() {
        frame.perform(Messages.getString("FilterPopupPane_ApplyFilterUndoName"), MessageFormat.format("Apply {0} Filter", filterType),
                (IOperation) (VoidOperation) this::_apply);
        if (SubxPopupWidgetFactory.getSharedInstance().isCurrentlyShowingAPopup()) {
            SubxPopupWidgetFactory.getSharedInstance().hidePopup(false);
        }
    }

    private void _apply() {
        // Remove any existing filter on this field, whatever its type
        _removeFilter();

        // Create the conditional filter
        ISpreadsheetFilter filter;
        // Builds the main filter from the fields of the current mode. Comparison and expression
        // modes both create an expression filter, just from different fields.
        switch (filterType) {
            case VALUE:
                filter = QPickFilter.cFactory.create(constraint, new ArrayList<>(selectedValues));
                break;
            case CONTAINS:
                filter = QContainsFilter.cFactory.create(constraint, filterString, caseSensitive, wholeWord);
                break;
            case COMPARISON:
                filter = QExpressionFilter.cFactory.create(constraint, comparisonExpression);
                break;
            case EXPRESSION:
                filter = QExpressionFilter.cFactory.create(constraint, manualExpression);
                break;
            case LIMIT_ONLY:
                filter = null;
                break;
            default:
                throw new RuntimeException("Unhandled filter type: " + filterType);
        }
        // LIMIT_ONLY leaves filter null, so only the limit filter below is added.
        if (filter != null) {
            projection.addFilter(filter);
        }

        // Create the filter limiting results
        if (limitResults() && !limitString.trim().isEmpty()) {
            Matcher matcher = LIMIT_PATTERN.matcher(limitString);
            if (!matcher.matches()) {
                throw new RuntimeException("Unexpected limit string");
            }
            projection.addFilter(
                    QTopTenFilter.cFactory.create(constraint, limitType, matcher.group(2) != null,
                            Integer.parseInt(matcher.group(1))));
        }
    }

    /**
     * A mode's panel shows itself only while filterType equals its mode. Its main component is the
     * focus target for that mode.
     */
    private class FilterPanel extends UpdatablePanel {
        private JComponent mainComponent;
        private FilterType type;

        public FilterPanel(FilterType type, JComponent mainComponent) {
            this.mainComponent = mainComponent;
            this.type = type;
            setLayout(new MigLayout(new LC().insetsAll("5")));
        }

        public JComponent getMainComponent() {
            return mainComponent;
        }

        @Override
        public void update() {
            super.update();
            // Visibility is set on the panel and also on each of its direct children.
            Stream.concat(Stream.of(this), Arrays.stream(getComponents()))
                    .forEach(comp -> comp.setVisible(filterType == type));
        }

    }

    /**
     * An inspector action whose name may mark a keyboard mnemonic with '&'. Running it calls the
     * given Runnable and queues an optional component for focus; updating it applies the optional
     * enabler and the getter's current value.
     */
    private class KeyboardableAction<T> extends AbstractInspectorAction<T> {

        private Supplier<T> getter;
        private Runnable action;
        /**
         * When no enabler is set, the enabled state is left as the parent's updateAction sets it.
         */
        private Optional<SimpleAction.Enabler> enabler = Optional.empty();
        private Optional<JComponent> focusAfter;

        public KeyboardableAction(String name, String tooltip, Runnable action, JComponent focusAfter) {
            this(name, tooltip, () -> null, action, focusAfter);
        }

        public KeyboardableAction(String name, String tooltip, Supplier<T> getter, Runnable action,
                JComponent focusAfter) {
            super(html(name));
            this.getter = getter;
            this.action = action;
            this.focusAfter = Optional.ofNullable(focusAfter);
            setTooltip(tooltip);

            // On platforms other than macOS, the character after the first '&' is bound to Alt
            // plus that key on this action's own input map. For example, "&Values" binds Alt+V.
            if (!Platform.isOSX() && name.contains("&")) {
                getActionMap().put(name, this);

                getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                        KeyStroke.getKeyStroke(
                                KeyEvent.getExtendedKeyCodeForChar(name.charAt(name.indexOf('&') + 1)),
                                KeyEvent.ALT_DOWN_MASK, false),
                        name);
            }
        }

        public KeyboardableAction<T> setEnabler(SimpleAction.Enabler enabler) {
            this.enabler = Optional.of(enabler);
            return this;
        }

        @Override
        protected void performAction(ActionEvent e) {
            action.run();
            // The component is only recorded here; the outer update() moves focus later.
            focusAfter.ifPresent(comp -> focusTaker = comp);
        }

        @Override
        final protected void updateAction() {
            super.updateAction();
            enabler.ifPresent(x -> setEnabled(x.isEnabled()));
            // Pushes the getter's value to the bound widget, such as a checkbox state. For the
            // Runnable-only constructor this value is null.
            setCurrentValue(getter.get());
        }

    }

    /**
     * A check list over pick options that greys out orphaned values and can select or clear the
     * currently listed entries.
     */
    private class FilterableCheckList extends CheckList<QPickFilter.QPickFilterOption> {
        private Color missingOptionColor;

        public FilterableCheckList(AbstractWidgetAction<Collection<QPickFilter.QPickFilterOption>> action) {

            super(action, false, false);

            missingOptionColor = javax.swing.UIManager.getColor("textInactiveText");

            list.setCellRenderer(new CheckListRenderer() {
                @Override
                public Component getListCellRendererComponent(JList<? extends QPickFilter.QPickFilterOption> list,
                        QPickFilter.QPickFilterOption object, int index, boolean isSelected, boolean cellHasFocus) {

                    Component c = super.getListCellRendererComponent(list, object, index, isSelected, cellHasFocus);

                    // Orphaned options get the inactive-text colour and a tooltip; all other rows
                    // have the tooltip cleared.
                    if (orphanedOptions.contains(object)) {
                        c.setForeground(missingOptionColor);
                        setToolTipText(Messages.getString("FilterPopupPane.MissingOptionMessage"));
                    } else {
                        setToolTipText(null);
                    }

                    // Returns the renderer itself, which the parent call has configured for this
                    // row.
                    return this;
                }

            });
        }

        @Override
        protected String getValueString(QPickFilter.QPickFilterOption value) {
            return value.formattedValue();
        }

        /**
         * After selecting, the search text is cleared, so the full list reappears.
         */
        public void selectVisible() {
            selectAll();
            clearFilterString();
        }

        public void clearVisible() {
            // Removes every currently listed option from the selection. fireAction then passes the
            // change to selectedValues through the list action.
            selected.removeAll(options);
            fireAction();
            repaint();
            clearFilterString();
        }

        /**
         * Copies the incoming options before refreshing the list.
         */
        public void setValueOptions(Collection<? extends QPickFilter.QPickFilterOption> values) {
            options = new ArrayList<>(values);
            update();
        }

    }

    /**
     * Turns a mnemonic name into a label. "&Values" becomes "<html><u>V</u>alues</html>" elsewhere
     * and "Values" on macOS. Only the first '&' followed by a word character is underlined.
     */
    private static String html(String original) {
        // On macOS the mnemonic is dropped instead of underlined
        if (Platform.isOSX()) {
            return original.replace("&", "");
        }

        return MessageFormat.format("<html>{0}</html>", original.replaceFirst("&(\\w)", "<u>$1</u>"));
    }

}
