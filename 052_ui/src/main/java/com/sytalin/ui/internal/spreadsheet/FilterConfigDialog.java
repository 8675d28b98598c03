/*
 * Edits the filter on one coordinate of a spreadsheet projection through a modal dialog with five
 * modes: text contains, value pick list, comparison, free expression and limit only. The edit
 * state lives in plain fields that the widgets read and write through ValueAction lambdas. The
 * only visible panel is the one whose FilterPanel type equals filterType, and update() both
 * refreshes the widgets and hands keyboard focus to whatever focusTaker holds. On OK, each
 * existing filter of the four kinds on the constraint is removed and the new filter, plus an
 * optional top-ten limit, is added inside one undoable frame operation. showDialog installs a
 * global Enter handler and removeNotify uninstalls it.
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
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.actions.AbstractWidgetAction;
import com.dornelix.general.ui.iapi.actions.ValueAction;
import com.dornelix.general.ui.iapi.dialogs.DialogContentPane;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.swing.SearchBox;
import com.dornelix.general.ui.iapi.widgets.CheckBox;
import com.dornelix.general.ui.iapi.widgets.CheckList;
import com.dornelix.general.ui.iapi.widgets.ComboBox;
import com.dornelix.general.ui.iapi.widgets.HelpTextArea;
import com.dornelix.general.ui.iapi.widgets.MigButtonPanel;
import com.dornelix.general.ui.iapi.widgets.RadioButton;
import com.dornelix.general.ui.iapi.widgets.TextArea;
import com.dornelix.general.ui.iapi.widgets.TextField;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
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

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

public class FilterConfigDialog extends DialogContentPane {

    /**
     * Selects which panel is shown and which filter _apply builds; LIMIT_ONLY builds no main
     * filter and adds only the top-ten limit.
     */
    private enum FilterType {
        CONTAINS,
        VALUE,
        COMPARISON,
        EXPRESSION,
        LIMIT_ONLY;
    }

    /**
     * The all-cells title is used when the constraint reports areAllDimensions for
     * Integer.MIN_VALUE. A null location centres the dialog on its owner; otherwise the location
     * is taken as relative to parent.
     */
    public static void showDialog(Component parent, Point location, XCoordinate constraint, QFullProjection projection, QModelDocumentFrame frame) {
        var pane = new FilterConfigDialog(constraint, projection, frame);
        var title = constraint.areAllDimensions(Integer.MIN_VALUE) ? Messages.getString("FilterConfigDialog.AllCellsFilter") : Messages.getString("FilterPopupPane_Title");
        var dialog = SubxDialog.createDialog(parent, title, true);
        dialog.setContentPane(pane);
        dialog.pack();
        if (location == null) {
            dialog.centerToOwner();
        } else {
            // Converts the caller's Point in place from parent coordinates to screen coordinates,
            // so the caller sees the changed value.
            SwingUtilities.convertPointToScreen(location, parent);
            dialog.setLocation(location);
            UIUtilities.ensureOnScreen(dialog, location);
        }
        dialog.getRootPane().setDefaultButton(pane.okButton);

        // When ENTER is hit, dismiss the dialog
        pane.captureEnterToDimsiss();

        dialog.setVisible(true);
    }

    /**
     * Accepts a positive integer with no leading zero and an optional trailing percent sign: "10"
     * gives group 1 "10" and a null group 2, and "25%" gives group 2 "%". "0", "05" and " 10" are
     * rejected.
     */
    private static final Pattern LIMIT_PATTERN = Pattern.compile("([1-9]\\d*)(%)?");

    /**
     * Overwritten by setupInitialValues before any panel is built.
     */
    private FilterType filterType = FilterType.CONTAINS;
    FilterPanel pickFilterPane;
    FilterPanel containsFilterPane;
    FilterPanel comparisonFilterPane;
    FilterPanel expressionFilterPane;
    FilterPanel limitOnlyPane;

    /**
     * Shared by the contains and pick panes, so text typed in one carries over when the user
     * switches to the other; in the pick pane it narrows the option list.
     */
    private String filterString = "";
    /**
     * Built in createPickFilterPane from the data and extended with orphaned options.
     */
    private SortedSet<QPickFilter.QPickFilterOption> possibleValues;
    protected Set<QPickFilter.QPickFilterOption> selectedValues;
    /**
     * Previously accepted options whose values no longer occur in the data; they stay selected and
     * are drawn greyed.
     */
    protected Set<QPickFilter.QPickFilterOption> orphanedOptions;
    protected boolean caseSensitive = false;
    protected boolean wholeWord = false;
    /**
     * Comparison and free expressions are kept apart, so switching modes does not lose either one.
     */
    protected QExpression comparisonExpression = null;
    protected QExpression manualExpression = null;

    /**
     * Raw checkbox state; the effective setting is limitResults(), which is also true in
     * LIMIT_ONLY mode.
     */
    private boolean limitResults = false;
    private String limitString = "";
    private QTopTenFilter.Style limitType = QTopTenFilter.Style.TOP;

    private XCoordinate constraint;
    private QInternalFullProjection projection;
    private QModelDocumentFrame frame;
    /**
     * Component to focus after the next update(); it is cleared once focus has been requested.
     */
    private JComponent focusTaker;
    private JButton okButton;
    private KeyEventDispatcher enterKeyDispatcher;

    /**
     * Must receive a QInternalFullProjection, because of the cast below. Initial values are read
     * before the panels are built, and focusTaker is computed after them, since
     * findCurrentMainComponent reads the panes.
     */
    public FilterConfigDialog(XCoordinate constraint, QFullProjection projection, QModelDocumentFrame frame) {
        setBorder(new EmptyBorder(8, 8, 8, 8));

        this.projection = (QInternalFullProjection) projection;
        this.constraint = constraint;
        this.frame = frame;
        // hideMode(3) makes hidden components take no space, so the four hidden panels leave no
        // gaps.
        setLayout(new MigLayout(new LC().minWidth("400").maxWidth("500").minHeight("400").insetsAll("5").hideMode(3)));

        setupInitialValues();

        pickFilterPane = createPickFilterPane();
        containsFilterPane = createContainsFilterPane();
        comparisonFilterPane = createComparisonFilterPane();
        expressionFilterPane = createExpressionFilterPane();
        limitOnlyPane = createLimitOnlyPane();

        focusTaker = findCurrentMainComponent();

        // The setter keeps the previous value unless the input is empty or matches LIMIT_PATTERN,
        // so typing "0" leaves limitString unchanged. Empty is allowed here, which is why canApply
        // checks the pattern again.
        TextField<String> limitResultsTextField = new TextField<String>(new ValueAction<String>(() -> limitString, v -> limitString = (v.isEmpty() || LIMIT_PATTERN.matcher(v).matches()) ? v : limitString).setEnabler(this::limitResults), 11, true).setPromptText(Messages.getString("FilterPopupPane_LimitResultsPrompt"));
        limitResultsTextField.setBlankOnDisable(false);
        limitResultsTextField.setPromptOnDisabled(true);

        // Each radio button sets the mode and passes that mode's main component as focusAfter;
        // split(5) puts all five buttons on one row.
        add(new RadioButton(new KeyboardableAction<>(Messages.getString("FilterPopupPane_TextRadioButton"), Messages.getString("FilterPopupPane_TextRadioTooltip"), () -> filterType == FilterType.CONTAINS, () -> filterType = FilterType.CONTAINS, containsFilterPane.getMainComponent())), new CC().grow().split(5));
        add(new RadioButton(new KeyboardableAction<>(Messages.getString("FilterPopupPane_ValuesRadioButton"), Messages.getString("FilterPopupPane_ValuesRadioTooltip"), () -> filterType == FilterType.VALUE, () -> filterType = FilterType.VALUE, pickFilterPane.getMainComponent())), new CC().grow());
        add(new RadioButton(new KeyboardableAction<>(Messages.getString("FilterPopupPane_ComparisonRadioButton"), Messages.getString("FilterPopupPane_ComparisonRadioTooltip"), () -> filterType == FilterType.COMPARISON, () -> filterType = FilterType.COMPARISON, comparisonFilterPane.getMainComponent())), new CC().grow());
        add(new RadioButton(new KeyboardableAction<>(Messages.getString("FilterPopupPane_ExpressionRadioButton"), Messages.getString("FilterPopupPane_ExpressionRadioTooltip"), () -> filterType == FilterType.EXPRESSION, () -> filterType = FilterType.EXPRESSION, expressionFilterPane.getMainComponent())), new CC().grow());
        // The limit-only pane has no main component, so this button focuses the limit text field
        // instead.
        add(new RadioButton(new KeyboardableAction<>(Messages.getString("FilterPopupPane_LimitOnlyRadioButton"), Messages.getString("FilterPopupPane_LimitOnlyRadioTooltip"), () -> filterType == FilterType.LIMIT_ONLY, () -> filterType = FilterType.LIMIT_ONLY, limitResultsTextField)), new CC().grow().wrap());

        // All five panes are added; FilterPanel.update hides every one except the pane for the
        // current mode.
        add(pickFilterPane, new CC().grow().push().wrap());
        add(containsFilterPane, new CC().grow().push().wrap());
        add(comparisonFilterPane, new CC().grow().push().wrap());
        add(expressionFilterPane, new CC().grow().push().wrap());
        add(limitOnlyPane, new CC().grow().push().wrap());

        // Limit controls
        add(new CheckBox(new KeyboardableAction<Boolean>(Messages.getString("FilterPopupPane_LimitResultsLabel"), Messages.getString("FilterPopupPane_LimitCheckboxTooltip"), this::limitResults, () -> limitResults = !limitResults, limitResultsTextField) {
            @Override
            protected void performAction(ActionEvent e) {
                super.performAction(e);
                if (!limitResults) focusTaker = findCurrentMainComponent();
            }
        }.setEnabler(() -> filterType != FilterType.LIMIT_ONLY)), new CC().split(3));
        add(limitResultsTextField);
        // The top-ten style choice is enabled only while the effective limit is on.
        add(new ComboBox<>(new ValueAction<QTopTenFilter.Style>(() -> limitType, v -> limitType = v, () -> Arrays.asList(QTopTenFilter.Style.values())).setEnabler(this::limitResults)), new CC().wrap("10"));

        // OK/Cancel/Remove buttons
        add(new JButton(new KeyboardableAction(Messages.getString("FilterPopupPane_RemoveFilterButton"), null, this::removeFilter, null)), "split 3, gapleft push");
        // OK is enabled only while canApply() holds.
        okButton = new JButton(new SimpleAction(Messages.getString("FilterPopupPane_OKButton"), this::performOKAction, (SimpleAction.Enabler) this::canApply));
        add(okButton);
        add(new JButton(new SimpleAction(Messages.getString("FilterPopupPane_CancelButton"), this::performCancelAction)));

        // The first refresh shows the panel for the initial mode and moves focus into it.
        update();
    }

    /**
     * Registers a dispatcher with the keyboard focus manager so it sees key events before the
     * focused component does. It handles only Enter presses coming from inside this pane, and only
     * while canApply() holds. In that case it consumes the event and runs OK later on the event
     * thread; otherwise Enter is passed on normally.
     */
    protected void captureEnterToDimsiss() {
        enterKeyDispatcher = new KeyEventDispatcher() {
            @Override
            public boolean dispatchKeyEvent(KeyEvent e) {
                if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_ENTER) {
                    if (!SwingUtilities.isDescendingFrom(e.getComponent(), FilterConfigDialog.this)) return false;
                    if (canApply()) {
                        e.consume();
                        SwingUtilities.invokeLater(() -> performOKAction());
                        return true;
                    }
                }
                return false;
            }
        };
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(enterKeyDispatcher);
    }

    /**
     * The dispatcher is registered globally with the focus manager. Without this removal it would
     * stay registered and keep a reference to this pane after the dialog closes.
     */
    @Override
    public void removeNotify() {
        if (enterKeyDispatcher != null) {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(enterKeyDispatcher);
            enterKeyDispatcher = null;
        }
        super.removeNotify();
    }

    /**
     * The character after '&' is the mnemonic. On macOS all ampersands are removed. Elsewhere the
     * first '&' plus word character is turned into an underline, so "&Values" becomes
     * "<html><u>V</u>alues</html>".
     */
    private static String html(String original) {
        if (Platform.isOSX()) {
            return original.replace("&", "");
        } else {
            return MessageFormat.format("<html>{0}</html>", original.replaceFirst("&(\\w)", "<u>$1</u>"));
        }
    }

    /**
     * Expression filters take priority over contains filters, and contains filters over pick
     * filters. A simple logical expression opens in the comparison pane and any other expression
     * in the free expression pane. A top-ten filter alone selects LIMIT_ONLY; next to another
     * filter it turns the limit checkbox on. For example, a pick filter plus a 5% top-ten gives
     * VALUE with limitString "5%". Pick values themselves are loaded in createPickFilterPane.
     */
    private void setupInitialValues() {
        // Null means no main filter has been found yet.
        filterType = null;

        if (projection.hasFilter(constraint, QExpressionFilter.class)) {
            projection.getFilter(constraint, QExpressionFilter.class).ifPresent(expr -> {
                var expression = expr.getExpression();
                if (ConditionalExpressionPanel.isSimpleLogicalExpression(expression)) {
                    comparisonExpression = expression;
                    filterType = FilterType.COMPARISON;
                } else {
                    manualExpression = expression;
                    filterType = FilterType.EXPRESSION;
                }
            });
        } else if (projection.hasFilter(constraint, QContainsFilter.class)) {
            filterType = FilterType.CONTAINS;
            projection.getFilter(constraint, QContainsFilter.class).ifPresent(initial -> {
                filterString = initial.getSearchString();
                caseSensitive = initial.isCaseSensitive();
                wholeWord = initial.isWholeWord();
            });
        } else if (projection.hasFilter(constraint, QPickFilter.class)) {
            filterType = FilterType.VALUE;
        }

        if (projection.hasFilter(constraint, QTopTenFilter.class)) {
            if (filterType == null) {
                filterType = FilterType.LIMIT_ONLY;
            } else {
                limitResults = true;
            }
            projection.getFilter(constraint, QTopTenFilter.class).ifPresent(initial -> {
                // Rebuilds text that matches LIMIT_PATTERN again: number 10 with percent set gives
                // "10%".
                limitString = initial.getNumber() + (initial.isPercent() ? "%" : "");
                limitType = initial.getStyle();
            });
        }
        if (filterType == null) filterType = FilterType.CONTAINS;
    }

    /**
     * Returns null for LIMIT_ONLY. It must not be called before the panes exist.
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
        case LIMIT_ONLY:
            return null;
        default:
            return null;
        }
    }

    /**
     * Focus is requested later, after the visibility changes from this refresh have taken effect.
     * Queued runs after the first one find focusTaker already cleared and do nothing.
     */
    @Override
    public void update() {
        super.update();
        if (focusTaker != null) {
            XSwingUtilities.invokeLater(this, () -> {
                if (focusTaker != null) focusTaker.requestFocusInWindow();
                focusTaker = null;
            });
        }
    }

    /**
     * Keeps the field at least as tall as the search icon plus its insets, so the clearable search
     * box fits the icon. Both checkboxes return focus to the text field.
     */
    private FilterPanel createContainsFilterPane() {
        var pane = new FilterPanel(FilterType.CONTAINS, new TextField<>(new ValueAction<String>(() -> filterString, v -> filterString = v), true) {
            @Override
            public Dimension getPreferredSize() {
                var size = super.getPreferredSize();
                var insets = getInsets();
                size.height = Math.max(size.height, SearchBox.SEARCH_ICON.getIconHeight() + insets.top + insets.bottom);
                return size;
            }
        });
        pane.add(SearchBox.createClearableTextBox(pane.getMainComponent(), this::clearFilterString), new CC().pushX().grow().wrap());
        pane.add(new CheckBox(new KeyboardableAction<>(Messages.getString("FilterPopupPane_CaseSensitiveCheckBox"), null, () -> caseSensitive, () -> caseSensitive = !caseSensitive, pane.getMainComponent())), new CC().split(2));
        pane.add(new CheckBox(new KeyboardableAction<>(Messages.getString("FilterPopupPane_WholeWordCheckBox"), null, () -> wholeWord, () -> wholeWord = !wholeWord, pane.getMainComponent())), new CC().wrap());
        return pane;
    }

    /**
     * Options come from the projection's full range narrowed to the coordinates the constraint
     * specifies. Previously accepted options are then merged in.
     */
    private FilterPanel createPickFilterPane() {
        var pane = new FilterPanel(FilterType.VALUE, new TextField<>(new ValueAction<String>(() -> filterString, v -> filterString = v), true).setPromptIcon(SearchBox.SEARCH_ICON).setPromptText(Messages.getString("FilterPopupPane_ListFilterPrompt")));
        pane.add(SearchBox.createClearableTextBox(pane.getMainComponent(), this::clearFilterString), new CC().pushX().grow().wrap());

        XRange.Mutable range = projection.getMatrix().getFullRange();
        range.setWhereSpecified(constraint);
        possibleValues = PickFilter.buildOptions(projection, range, true);

        // Yields an empty set when no pick filter exists, and then every option starts unselected.
        Set<QPickFilter.QPickFilterOption> tempSelectedValues = (Set) projection.getFilter(constraint, QPickFilter.class).map(QPickFilter::getAcceptedValues).orElseGet(HashSet::new);
        // Options are matched by value rather than by option identity; Collectors.toMap throws if
        // two accepted options share a value.
        Map<QValue, QPickFilter.QPickFilterOption> selectedValuesMap = tempSelectedValues.stream().collect(Collectors.toMap(QPickFilter.QPickFilterOption::getValue, Function.identity()));
        selectedValues = new HashSet<>();
        orphanedOptions = new HashSet<>(tempSelectedValues);
        // Make sure the previously selected options are available, even if they no longer occur in the data
        for (var option : possibleValues) {
            var selected = selectedValuesMap.get(option.getValue());
            if (selected != null) {
                selectedValues.add(option);
                orphanedOptions.remove(selected);
            }
        }
        // possibleValues is sorted, so orphans land in sorted position among the live values.
        possibleValues.addAll(orphanedOptions);
        selectedValues.addAll(orphanedOptions);

        // The setter copies the widget's collection into a new set. The options come from
        // getFilterValues, so the list shows only entries matching filterString.
        ValueAction<Collection<QPickFilter.QPickFilterOption>> listAction = new ValueAction<>(() -> selectedValues, v -> selectedValues = new HashSet<>(v), (Supplier)this::getFilterValues);

        var list = new FilterableCheckList(listAction);
        pane.add(list, new CC().grow().push().wrap());
        // Both buttons act only on the currently listed options and then clear the filter text,
        // which brings the full list back.
        var selectVisibleAction = new KeyboardableAction<Void>(Messages.getString("FilterPopupPane_SelectVisibleButton"), Messages.getString("FilterPopupPane_SelectVisibleTooltip"), list::selectVisible, pane.getMainComponent());
        var clearVisibleAction = new KeyboardableAction<Void>(Messages.getString("FilterPopupPane_ClearVisibleButton"), Messages.getString("FilterPopupPane_ClearVisibleTooltip"), list::clearVisible, pane.getMainComponent());
        AbstractSubxAction[] actionArr = { selectVisibleAction, clearVisibleAction };
        pane.add(new MigButtonPanel.HorizontalButtonPanel(actionArr, 0, false, "right, right"), new CC().alignX("right").pushX().growX());
        return pane;
    }
    /**
     * Matches a case-insensitive substring of each formatted value, so "ab" matches "ABC" and
     * "Tab", and an empty filter matches all. The sorted result is wrapped as the single element
     * of the returned collection.
     */
    private Collection<Collection<QPickFilter.QPickFilterOption>> getFilterValues() {
        var values = possibleValues.stream()
            .filter(val -> val.formattedValue().toLowerCase().contains(filterString.toLowerCase()))
            .sorted(Comparable::compareTo);
        return Collections.singletonList(values.collect(Collectors.toList()));
    }

    /**
     * Bound to comparisonExpression; its operation box takes focus when this mode is chosen.
     */
    private FilterPanel createComparisonFilterPane() {
        var compPane = new ConditionalExpressionPanel(new ValueAction<QExpression>(() -> comparisonExpression, v -> comparisonExpression = v), (ModelFrame) frame, projection.getMatrix(), false);
        compPane.setTrackSelection(false);
        var pane = new FilterPanel(FilterType.COMPARISON, compPane.getOperationBox());
        pane.add(compPane, new CC().growX().pushX().wrap());
        return pane;
    }

    /**
     * Bound to manualExpression. The error area shows that expression's error, replacing messages
     * that start with the parser prefix by the generic text, and shows a single space when there
     * is no expression or no error.
     */
    private FilterPanel createExpressionFilterPane() {
        var expPane = new ExpressionPanel(new ValueAction<QExpression>(() -> manualExpression, v -> manualExpression = v), (ModelFrame) frame, projection.getMatrix(), false, 50);
        expPane.setTrackSelection(false);
        var pane = new FilterPanel(FilterType.EXPRESSION, expPane.getExpressionEditor());
        pane.add(expPane, new CC().pushX().grow().height("100px").maxWidth("380px").wrap());
        // Errors starting with the parser prefix are shown as a generic error instead.
        var parserPrefix = "Encountered";
        var genericError = Messages.getString("FilterPopupPane_GenericExpressionError");
        var empty = " ";
        var errorText = new TextArea(new SimpleUpdater(() -> Optional.ofNullable(manualExpression).map(QExpression::getError).map(message -> message.startsWith(parserPrefix) ? genericError : message).orElse(empty)), false);
        errorText.setForeground(UIManager.getColor("Label.errorForeground"));
        pane.add(errorText, new CC().growX().wrap());
        var helpText = Messages.getString("FilterPopupPane_ExpressionAuthoringExplanation");
        pane.add(new HelpTextArea(new SimpleUpdater(() -> helpText)), new CC().growX());

        return pane;
    }

    /**
     * Has no main component and no contents; the limit controls below the panels serve this mode.
     */
    private FilterPanel createLimitOnlyPane() {
        var pane = new FilterPanel(FilterType.LIMIT_ONLY, null);
        pane.setLayout(new MigLayout());
        return pane;
    }

    /**
     * Resets the shared text, sends focus back to the current mode's main component, and refreshes
     * so the pick list shows every option again.
     */
    private void clearFilterString() {
        filterString = "";
        focusTaker = findCurrentMainComponent();
        update();
    }

    /**
     * The effective limit setting: always on in LIMIT_ONLY mode, otherwise taken from the
     * checkbox.
     */
    private boolean limitResults() {
        return filterType == FilterType.LIMIT_ONLY || limitResults;
    }

    /**
     * The limit is checked first, so an active limit with an empty or invalid string disables OK
     * in every mode. After that, VALUE needs at least one selection, CONTAINS needs non-empty
     * text, and both expression modes need an expression without an error.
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
        case LIMIT_ONLY:
            return true;
        default:
            return true;
        }
    }

    /**
     * Runs the removal as an undoable frame operation, then dismisses the pane without applying
     * any edits.
     */
    private void removeFilter() {
        frame.perform(Messages.getString("FilterPopupPane_RemoveFilterUndoName"), (IOperation) (VoidOperation) this::_removeFilter);
        dismiss();
    }
    /**
     * Looks up each of the four filter kinds on the constraint and removes those that are present;
     * absent kinds are skipped.
     */
    private void _removeFilter() {
        Stream.of(QPickFilter.class, QContainsFilter.class, QExpressionFilter.class, QTopTenFilter.class).map(clazz -> projection.getFilter(constraint, clazz)).forEach(filter -> filter.ifPresent(projection::removeFilter));
    }

    /**
     * The filter is applied before the base class handles OK.
     */
    @Override
    public void performOKAction() {
        apply();
        super.performOKAction();
    }

    /**
     * The second label includes the mode name, for example "Apply VALUE Filter".
     */
    private void apply() {
        frame.perform(Messages.getString("FilterPopupPane_ApplyFilterUndoName"), MessageFormat.format("Apply {0} Filter", filterType), (IOperation) (VoidOperation) this::_apply);
    }

    /**
     * Removing first ensures that switching modes leaves no filter from the earlier mode. The
     * removal and the additions run in the same frame operation.
     */
    private void _apply() {
        _removeFilter();

        ISpreadsheetFilter filter;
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

        if (filter != null) projection.addFilter(filter);

        // The empty check skips the limit when no text is set. Group 2 marks a percentage, so
        // "25%" gives percent true and number 25, while "7" gives false and 7. Integer.parseInt
        // throws on digits beyond the int range.
        if (limitResults() && !limitString.trim().isEmpty()) {
            Matcher matcher = LIMIT_PATTERN.matcher(limitString);
            if (!matcher.matches()) throw new RuntimeException("Unexpected limit string");
            projection.addFilter(QTopTenFilter.cFactory.create(constraint, limitType, matcher.group(2) != null, Integer.parseInt(matcher.group(1))));
        }
    }

    /**
     * Carries its mode and the component that should take focus when that mode is chosen.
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
            // The panel and its direct children are shown only while filterType equals this
            // panel's type.
            Stream.concat(Stream.of(this), Arrays.stream(getComponents())).forEach(comp -> comp.setVisible(filterType == type));
        }
    }

    /**
     * A dialog action whose label goes through html(), whose value comes from getter, and which
     * hands focusAfter to focusTaker once it has run. The short constructor uses a getter that
     * returns null.
     */
    private class KeyboardableAction<T> extends AbstractInspectorAction<T> {
        private Supplier<T> getter;
        private Runnable action;
        private Optional<SimpleAction.Enabler> enabler = Optional.empty();
        private Optional<JComponent> focusAfter;
        public KeyboardableAction(String name, String tooltip, Runnable action, JComponent focusAfter) {
            this(name, tooltip, () -> null, action, focusAfter);
        }
        public KeyboardableAction(String name, String tooltip, Supplier<T> getter, Runnable action, JComponent focusAfter) {
            super(html(name));

            this.getter = getter;
            this.action = action;
            this.focusAfter = Optional.ofNullable(focusAfter);
            setTooltip(tooltip);

            // Register an Alt+mnemonic shortcut for the character following '&'
            if (!Platform.isOSX() && name.contains("&")) {
                // On platforms other than macOS, Alt plus the character after the first '&'
                // triggers the action while focus is anywhere inside the dialog; "&Values" binds
                // Alt+V. Entries are keyed by name, so two actions with the same name share one
                // entry.
                FilterConfigDialog.this.getActionMap().put(name, this);
                FilterConfigDialog.this.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.getExtendedKeyCodeForChar(name.charAt(name.indexOf('&') + 1)), KeyEvent.ALT_DOWN_MASK, false), name);
            }
        }
        public KeyboardableAction<T> setEnabler(SimpleAction.Enabler enabler) {
            this.enabler = Optional.of(enabler);
            return this;
        }
        protected void performAction(ActionEvent e) {
            action.run();
            focusAfter.ifPresent(comp -> focusTaker = comp);
        }
        @Override
        protected final void updateAction() {
            super.updateAction();
            enabler.ifPresent(x -> setEnabled(x.isEnabled()));
            setCurrentValue(getter.get());
        }
    }

    @SuppressWarnings("serial")
    private class FilterableCheckList extends CheckList<QPickFilter.QPickFilterOption> {
        private Color missingOptionColor = UIManager.getColor("textInactiveText");
        public FilterableCheckList(AbstractWidgetAction<Collection<QPickFilter.QPickFilterOption>> action) {
            super(action, false, false);
            list.setCellRenderer(new CheckListRenderer() {
                @Override
                public Component getListCellRendererComponent(JList<? extends QPickFilter.QPickFilterOption> list, QPickFilter.QPickFilterOption object, int index, boolean isSelected, boolean cellHasFocus) {
                    var c = super.getListCellRendererComponent(list, object, index, isSelected, cellHasFocus);
                    if (orphanedOptions.contains(object)) {
                        c.setForeground(missingOptionColor);
                        setToolTipText(Messages.getString("FilterPopupPane.MissingOptionMessage"));
                    } else {
                        setToolTipText(null);
                    }
                    return this;
                }
            });
        }
        @Override
        protected String getValueString(QPickFilter.QPickFilterOption value) {
            return value.formattedValue();
        }
        /**
         * Selects every listed option, then clears the filter text so the full list returns.
         */
        public void selectVisible() {
            selectAll();
            clearFilterString();
        }
        /**
         * Removes only the currently listed options from the selection, pushes the change through
         * the bound action, and repaints before clearing the filter text.
         */
        public void clearVisible() {
            selected.removeAll(options);
            fireAction();
            repaint();
            clearFilterString();
        }
        /**
         * Copies the values into a new list before refreshing.
         */
        public void setValueOptions(Collection<? extends QPickFilter.QPickFilterOption> values) {
            options = new ArrayList<>(values);
            update();
        }
    }
}
