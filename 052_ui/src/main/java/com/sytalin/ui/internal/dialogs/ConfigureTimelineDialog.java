/*
 * Shows a dialog for creating or editing a matrix's timeline: which of the year, quarter, month
 * and other time units are included, how many items each has and how each is labelled, plus an
 * optional start month and year and a fiscal-year flag. The static entry point builds the dialog,
 * shows it, and once setVisible returns either throws OperationCanceledException or hands back the
 * edited configuration. The constructor works on a clone of the matrix's current configuration, or
 * a new one, and binds the form's controls to it through small action classes whose getters and
 * setters read and write that shared working copy. Their enabled checks compare the working copy
 * with the untouched old configuration and ask the matrix for category and item permissions. On OK
 * the pane warns when realizing the new configuration would delete data, and the user can back
 * out.
 */
package com.sytalin.ui.internal.dialogs;

import com.sytalin.engine.api.permission.CategoryNodePermissionContext;
import com.sytalin.engine.api.permission.IntRange;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.time.MonthCategoryConfiguration;
import com.sytalin.engine.iapi.time.OtherCategoryConfiguration;
import com.sytalin.engine.iapi.time.QuarterCategoryConfiguration;
import com.sytalin.engine.iapi.time.TimeCategoryConfiguration;
import com.sytalin.engine.iapi.time.TimelineConfiguration;
import com.sytalin.engine.iapi.time.YearCategoryConfiguration;
import com.dornelix.general.core.api.Month;
import com.dornelix.general.core.api.OperationCanceledException;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.iapi.util.StringUtilities;
import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleUpdater;
import com.dornelix.general.ui.api.actions.swing.AbstractSubxAction;
import com.dornelix.general.ui.api.actions.swing.SimpleAction;
import com.dornelix.general.ui.api.swing.SOptionPane;
import com.dornelix.general.ui.api.widgets.UpdatablePanel;
import com.dornelix.general.ui.iapi.MigLayoutConstants;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.actions.AbstractValueAction;
import com.dornelix.general.ui.iapi.actions.ValueAction;
import com.dornelix.general.ui.iapi.dialogs.DialogContentPane;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.widgets.CheckBox;
import com.dornelix.general.ui.iapi.widgets.ComboBox;
import com.dornelix.general.ui.iapi.widgets.IntegerTextField;
import com.dornelix.general.ui.iapi.widgets.Label;
import com.dornelix.general.ui.iapi.widgets.MigButtonPanel;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.text.JTextComponent;

import net.miginfocom.swing.MigLayout;

/**
 * Configures a matrix timeline
 */
public class ConfigureTimelineDialog extends DialogContentPane
{
    /**
     * Working configuration that every action in the form reads and writes. It starts as
     * oldConfig.clone(), or as a new TimelineConfiguration when the matrix has no timeline yet,
     * and getConfiguration returns it.
     */
    protected TimelineConfiguration configuration;
    /**
     * The matrix's timeline as it was when the dialog opened, or null when one is being created.
     * Enabled checks, the aggressive quarter rule and the data-loss check in performOKAction all
     * compare against it and use its cached categories.
     */
    protected TimelineConfiguration oldConfig;
    /**
     * Matrix whose timeline is being configured. Category and item permission checks are asked of
     * this matrix.
     */
    protected QInternalMatrix       primaryMatrix;

    /**
     * Picks the creation header when the matrix has no timeline yet, otherwise the modification
     * header, then builds, sizes, centres and shows the dialog. A Cancel result becomes
     * OperationCanceledException; any other result returns the content pane's working
     * configuration.
     */
    public static TimelineConfiguration showConfigureTimelineDialog(Component frame, QInternalMatrix primaryMatrix)
    {
        String dialogHeader = primaryMatrix.getTimelineConfiguration() == null ? Messages
            .getString("ConfigureTimelineDialog_CreationDialogHeader") //$NON-NLS-1$
            : Messages.getString("ConfigureTimelineDialog_DialogHeader"); //$NON-NLS-1$
        SubxDialog dialog = SubxDialog.createDialog(frame, dialogHeader, true);
        dialog.setContentPane(new ConfigureTimelineDialog(dialog, primaryMatrix));

        // Fixes a minimum width of 215 while keeping whatever height the dialog has before
        // packing.
        dialog.setMinimumSize(new Dimension(215, dialog.getSize().height));
        dialog.setResizable(false);
        dialog.pack();
        dialog.pack();
        dialog.centerToOwner();

        dialog.setVisible(true);
        // Only the Cancel state is treated as cancellation; every other dialog result falls
        // through to returning the configuration.
        if (dialog.getDialogState().result == ReturnState.State.Cancel)
        {
            throw new OperationCanceledException();
        }
        else
        {
            // Return the new configuration
            return ((ConfigureTimelineDialog) dialog.getContentPane()).getConfiguration();
        }
    }

    /**
     * Builds the whole form: picks the intro text, creates one action per control, lays the
     * controls out row by row and finally calls update() so the controls reflect the working
     * configuration.
     */
    public ConfigureTimelineDialog(SubxDialog         parent,
                                   QInternalMatrix    primaryMatrix)
    {
        // The column constraints give four columns, used by the per-unit rows as count label,
        // count widget, generator label and a filled generator combo, with gaps of 6 and 15 after
        // the first two.
        super(parent, new MigLayout(MigLayoutConstants.extendContentPaneConstraints("gapy 0"), //$NON-NLS-1$
            "[]6[]15[][fill]" //$NON-NLS-1$
        ));
        oldConfig = primaryMatrix.getTimelineConfiguration();
        configuration = oldConfig == null ? new TimelineConfiguration() : oldConfig.clone();
        this.primaryMatrix = primaryMatrix;

        // Build the introduction text for the dialog header
        JTextComponent intro;
        // With no existing timeline the intro is plain text; otherwise it is a text area that also
        // lists the other matrices sharing the timeline.
        if (oldConfig == null)
        {
            String introString = Messages.getString("ConfigureTimelineDialog_CreationIntro1") + "\n\n" //$NON-NLS-1$ //$NON-NLS-2$
                                 + Messages.getString("ConfigureTimelineDialog_CreationIntro2"); //$NON-NLS-1$
            intro = UIUtilities.createNonInteractiveTextArea(introString);
        }
        else
        {
            // Collects every other matrix in the model whose timeline configuration equals the old
            // one. The primary matrix itself is excluded by identity, and matrices with no
            // timeline are skipped before equals is called.
            List<? extends QInternalMatrix> matrices = primaryMatrix.getModel().getMatrices().stream().filter(matrix -> matrix != primaryMatrix &&
                                                                                   matrix.getTimelineConfiguration() != null &&
                                                                                   matrix.getTimelineConfiguration().equals(oldConfig))
                                                              .collect(Collectors.toList());
            String link = Messages.getString("ConfigureTimelineDialog_Link"); //$NON-NLS-1$
            if (matrices.size() == 1) link = StringUtilities.pluralize(link);
            // Passing "{0}" as the first format argument keeps that placeholder in the result, so
            // only the link text is substituted at this point.
            String introString = Messages.getString("ConfigureTimelineDialog_ModificationIntroLine1") + "\n\n" //$NON-NLS-1$ //$NON-NLS-2$
                                 + MessageFormat.format(Messages.getString("ConfigureTimelineDialog_ModificationIntroLine2"), "{0}", link); //$NON-NLS-1$ //$NON-NLS-2$
            intro = new ListOfMatricesTextArea(introString, matrices, ListOfMatricesTextArea.EmptyOption.Matrices, Messages.getString("ConfigureTimelineDialog_Other")); //$NON-NLS-1$
        }

        // Create the actions for the form's widgets
        AbstractValueAction<Boolean> useStartDateAction = new AbstractValueAction<Boolean>(this, Messages.getString("ConfigureTimelineDialog_StartDateCheckboxLabel")) { //$NON-NLS-1$

            @Override
            protected void setValue(Boolean value)
            {
                // Toggling the start date also changes the enabled state of the month combo, the
                // year field and the fiscal-year checkbox, whose getEnabled methods all read
                // isUsingStartDate.
                configuration.setUseStartDate(value);
            }

            @Override
            protected Boolean getValue()
            {
                return configuration.isUsingStartDate();
            }

        };
        // Offers every Month constant as a choice; EnumComboBox shows each one using the full name
        // returned by getTextFor.
        EnumChoiceAction<Month> startMonthAction = new EnumChoiceAction<Month>(Month.values())
        {
            @Override
            protected void setValue(Month value)
            {
                configuration.setStartMonth(value);
            }
            @Override
            protected Month getValue()
            {
                return configuration.getStartMonth();
            }
            @SuppressWarnings("unused") // called reflectively
            protected boolean getEnabled()
            {
                return configuration.isUsingStartDate();
            }
            @Override
            public String getTextFor(Month value)
            {
                return value.getFullName();
            }
        };
        AbstractValueAction<Integer> startYearAction = new AbstractValueAction<Integer>(ConfigureTimelineDialog.this) {

            @Override
            protected void setValue(Integer value)
            {
                // A null value is ignored, so the stored start year stays as it was.
                if (value != null) configuration.setStartYear(value);
            }

            @Override
            protected Integer getValue()
            {
                return configuration.getStartYear();
            }

            @SuppressWarnings("unused") // called reflectively
            public boolean getEnabled()
            {
                return configuration.isUsingStartDate();
            }

        };
        AbstractValueAction<Boolean> useFiscalYearAction = new AbstractValueAction<Boolean>(ConfigureTimelineDialog.this,
            Messages.getString("ConfigureTimelineDialog_UseFiscalYearLabel")) { //$NON-NLS-1$

            @Override
            protected void setValue(Boolean value)
            {
                configuration.setUseFiscalYear(value);
            }

            @Override
            protected Boolean getValue()
            {
                return configuration.isUsingFiscalYear();
            }

            // Enabled under the same condition as the start month and year, so all three follow
            // the start-date checkbox.
            @SuppressWarnings("unused") // called reflectively
            public boolean getEnabled()
            {
                return configuration.isUsingStartDate();
            }

        };

        // Each IncludeAction toggles one time unit in the working configuration. The quarter
        // action below also applies disableQuartersAggressively before the usual rule.
        IncludeAction includeYearsAction = new IncludeAction(Messages.getString("ConfigureTimelineDialog_YearLabel"), configuration //$NON-NLS-1$
            .getYearConfiguration());
        IncludeAction includeQuartersAction = new IncludeAction(Messages.getString("ConfigureTimelineDialog_QuartersLabel"), configuration //$NON-NLS-1$
            .getQuarterConfiguration())
        {
            @SuppressWarnings("unused") // called reflectively
            @Override
            public boolean getEnabled()
            {
                // Quarters are disabled outright when the existing month category can't be changed
                if (disableQuartersAggressively()) return false;
                return super.getEnabled();
            }
        };

        IncludeAction includeMonthsAction = new IncludeAction(Messages.getString("ConfigureTimelineDialog_MonthsLabel"), configuration //$NON-NLS-1$
            .getMonthConfiguration());
        IncludeAction includeOtherAction = new IncludeAction(Messages.getString("ConfigureTimelineDialog_OtherLabel"), configuration //$NON-NLS-1$
            .getOtherConfiguration());

        // These actions back the item-count widgets. Years use a plain IntegerTextField, while
        // quarters, months and other items use a FlexiWidget that can switch to a combo.
        NumberOfItemsAction numberOfYearsAction = new NumberOfItemsAction(configuration.getYearConfiguration());
        NumberOfItemsAction numberOfQuartersAction = new NumberOfItemsAction(configuration.getQuarterConfiguration())
        {
            @SuppressWarnings("unused") // called reflectively
            @Override
            public boolean getEnabled()
            {
                // Quarters are disabled outright when the existing month category can't be changed
                if (disableQuartersAggressively()) return false;
                return super.getEnabled();
            }
        };
        NumberOfItemsAction numberOfMonthsAction = new NumberOfItemsAction(configuration.getMonthConfiguration());
        // The other-items count takes its choices from the other-category configuration instead of
        // the base rule, so its FlexiWidget shows a combo whenever two or more values are offered.
        NumberOfItemsAction numberOfOtherItemsAction = new NumberOfItemsAction(configuration.getOtherConfiguration())
        {
            @Override
            public List<Integer> getOptions()
            {
                // Replaces the base rule, which returns an empty list or only the current count,
                // with whatever number options the other-category configuration provides.
                return configuration.getOtherConfiguration().getNumberOptions();
            }
        };

        // Count labels follow whether items can be added to or removed from the existing category,
        // so they grey out together with their count widgets.
        NumberOfItemsLabelAction numberOfYearsLabelAction = new NumberOfItemsLabelAction(configuration.getYearConfiguration());
        NumberOfItemsLabelAction numberOfQuartersLabelAction = new NumberOfItemsLabelAction(configuration.getQuarterConfiguration())
        {
            @SuppressWarnings("unused") // called reflectively
            @Override
            public boolean getIsEnabled()
            {
                // Greyed out together with the quarter include, count and generator controls when
                // the existing month category is locked.
                if (disableQuartersAggressively()) return false;
                return super.getIsEnabled();
            }
        };
        NumberOfItemsLabelAction numberOfMonthsLabelAction = new NumberOfItemsLabelAction(configuration.getMonthConfiguration());
        NumberOfItemsLabelAction numberOfOtherItemsLabelAction = new NumberOfItemsLabelAction(configuration.getOtherConfiguration());

        // Type choice for the other category. It is enabled only while that category is included,
        // and each constant is shown by its label.
        EnumChoiceAction<OtherCategoryConfiguration.Type> otherTypeAction = new EnumChoiceAction<OtherCategoryConfiguration.Type>(OtherCategoryConfiguration.Type.values())
        {
            @Override
            protected void setValue(OtherCategoryConfiguration.Type value)
            {
                configuration.getOtherConfiguration().setType(value);
            }
            @Override
            protected OtherCategoryConfiguration.Type getValue()
            {
                return configuration.getOtherConfiguration().getType();
            }
            @SuppressWarnings("unused") // called reflectively
            protected boolean getEnabled()
            {
                return configuration.getOtherConfiguration().isIncluded();
            }
            @Override
            public String getTextFor(OtherCategoryConfiguration.Type value)
            {
                return value.getLabel();
            }
        };
        // Generator labels and combos are enabled only while their unit is included and, for an
        // existing category, renaming its nodes is permitted.
        LabelGeneratorLabelAction yearLabelGeneratorLabelAction = new LabelGeneratorLabelAction(configuration.getYearConfiguration());
        LabelGeneratorLabelAction quarterLabelGeneratorLabelAction = new LabelGeneratorLabelAction(configuration.getQuarterConfiguration())
        {
            @SuppressWarnings("unused") // called reflectively
            @Override
            public boolean getIsEnabled()
            {
                if (disableQuartersAggressively()) return false;
                return super.getIsEnabled();
            }
        };
        LabelGeneratorLabelAction monthLabelGeneratorLabelAction = new LabelGeneratorLabelAction(configuration.getMonthConfiguration());
        LabelGeneratorLabelAction otherLabelGeneratorLabelAction = new LabelGeneratorLabelAction(configuration.getOtherConfiguration());
        @SuppressWarnings("unchecked")
        LabelGeneratorAction<YearCategoryConfiguration> yearLabelGeneratorAction = new LabelGeneratorAction<>(configuration.getYearConfiguration());
        LabelGeneratorAction<QuarterCategoryConfiguration> quarterLabelGeneratorAction = new LabelGeneratorAction<QuarterCategoryConfiguration>(configuration.getQuarterConfiguration())
        {
            @SuppressWarnings("unused") // called reflectively
            @Override
            public boolean getEnabled()
            {
                if (disableQuartersAggressively()) return false;
                return super.getEnabled();
            }
        };
        @SuppressWarnings("unchecked")
        LabelGeneratorAction<MonthCategoryConfiguration> monthLabelGeneratorAction = new LabelGeneratorAction<>(configuration.getMonthConfiguration());
        @SuppressWarnings("unchecked")
        LabelGeneratorAction<OtherCategoryConfiguration> otherLabelGeneratorAction = new LabelGeneratorAction<>(configuration.getOtherConfiguration());

        // Built as a generic ValueAction bound directly to the month configuration's getter and
        // setter, then cast to the raw AbstractValueAction type. The enabler decides whether the
        // checkbox may be changed, and the updater below hides it unless both months and quarters
        // are included.
        AbstractValueAction<Boolean> quartersAsGroupsAction = (AbstractValueAction) new ValueAction<>(
            Messages.getString("ConfigureTimelineDialog_QuartersAsGroupsCheckbox"), //$NON-NLS-1$
            configuration.getMonthConfiguration()::isIncludingQuartersAsGroups,
            configuration.getMonthConfiguration()::setIncludeQuartersAsGroups)
                                                                      .setEnabler(configuration.getMonthConfiguration()::canSetIncludeQuartersAsGroups);
        // Show the quarters-as-groups option only when both months and quarters are included
        addUpdatable(() -> quartersAsGroupsAction.setVisible(configuration.getMonthConfiguration().isIncluded() &&
                                                             configuration.getQuarterConfiguration().isIncluded()));

        // Link that opens an explanation of the quarters-as-groups setting
        Label explainWarningLabel = new Label(null, new ExplanationLabelAction(
            Messages.getString("ConfigureTimelineDialog_ExplanationAction")));
        // Styled as a hyperlink, using the look and feel's link colour and a hand cursor.
        explainWarningLabel.setForeground(UIManager.getColor("textHyperlink")); //$NON-NLS-1$
        explainWarningLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        // Each click builds and shows a new explanation dialog holding a 325-pixel-wide text and a
        // single OK button.
        explainWarningLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                SubxDialog explanationDialog = new SubxDialog(dialog);
                explanationDialog.setTitle(Messages.getString("ConfigureTimelineDialog_Explanation")); //$NON-NLS-1$
                // Document-modal, so it blocks input to the windows of its owner's document while
                // it is open.
                explanationDialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
                JPanel dialogContents = new JPanel(new MigLayout("insets 10"));
                dialogContents.add(UIUtilities.createNonInteractiveTextArea(Messages.getString("ConfigureTimelineDialog_QuartersAsGroupsExplanation")), //$NON-NLS-1$
                    "width 325!, wrap"); //$NON-NLS-1$
                // OK only hides the explanation dialog.
                AbstractSubxAction okAction = new SimpleAction(() -> explanationDialog.setVisible(false));
                okAction.setName(Messages.getString("ConfigureTimelineDialog_OK")); //$NON-NLS-1$
                MigButtonPanel buttonPanel = new MigButtonPanel.HorizontalButtonPanel(new AbstractSubxAction[] { okAction }, 0, false, "ok"); //$NON-NLS-1$
                dialogContents.add(buttonPanel, "gaptop 10, align center");
                explanationDialog.setContentPane(dialogContents);
                explanationDialog.setResizable(false);
                explanationDialog.pack();
                explanationDialog.pack();
                explanationDialog.centerToOwner();
                explanationDialog.setVisible(true);
            }
        });
        
        // Height of a single line of label text
        int warningHeight = new JLabel("America").getPreferredSize().height; //$NON-NLS-1$
        
        // Assemble the whole form
        add(intro, "spanx, growx, height pref!, gapbottom 20"); //$NON-NLS-1$
        // Start-date row: the checkbox on its own line, then the month combo, year field and
        // fiscal-year checkbox indented on one line.
        add(new CheckBox(useStartDateAction), "spanx, gapbottom 5, wrap"); //$NON-NLS-1$
        add(new EnumComboBox(startMonthAction), "gapleft 2 * indent, spanx 2, split 2"); //$NON-NLS-1$
        add(new IntegerTextField(configuration.getStartYear(), startYearAction, 4, false), "gapleft 5"); //$NON-NLS-1$
        // The pad moves the checkbox's left edge 4 pixels left; gapbottom 20 separates the
        // start-date block from the units.
        add(new CheckBox(useFiscalYearAction), "spanx, wrap, pad 0 -4 0 0, gapbottom 20"); //$NON-NLS-1$

        add(new JLabel(Messages.getString("ConfigureTimelineDialog_IncludeDimensionsLabel")), "spanx, wrap, gapbottom 5"); //$NON-NLS-1$ //$NON-NLS-2$
        // Each unit block is an indented checkbox row followed by a row of count label, count
        // widget, generator label and generator combo.
        add(new CheckBox(includeYearsAction), "gapleft indent, spanx, wrap"); //$NON-NLS-1$
        add(new Label(null, numberOfYearsLabelAction), "gapleft 3 * indent"); //$NON-NLS-1$
        // The year count is always a plain text field bound to its action; it never switches to a
        // combo.
        add(new IntegerTextField(configuration.getYearConfiguration().getNumberOfItems(), numberOfYearsAction, 4, false));
        add(new Label(null, yearLabelGeneratorLabelAction));
        // Add in gap bottom equal to the warning height.
        add(new LabelGeneratorComboBox<>(yearLabelGeneratorAction), "wrap, gapbottom 10 + " + warningHeight); //$NON-NLS-1$
        add(new CheckBox(includeQuartersAction), "gapleft indent, spanx, wrap"); //$NON-NLS-1$
        add(new Label(null, numberOfQuartersLabelAction), "gapleft 3 * indent"); //$NON-NLS-1$
        // aligny top with a top pad of -4 shifts the FlexiWidget up 4 pixels within its cell.
        add(new FlexiWidget(numberOfQuartersAction), "aligny top, pad -4 0 0 0"); //$NON-NLS-1$
        add(new Label(null, quarterLabelGeneratorLabelAction));
        add(new LabelGeneratorComboBox<>(quarterLabelGeneratorAction), "wrap, gapbottom 10 + " + warningHeight); //$NON-NLS-1$
        add(new CheckBox(includeMonthsAction), "gapleft indent, spanx, wrap"); //$NON-NLS-1$
        add(new Label(null, numberOfMonthsLabelAction), "gapleft 3 * indent"); //$NON-NLS-1$
        add(new FlexiWidget(numberOfMonthsAction), "pad -4 0 0 0"); //$NON-NLS-1$
        add(new Label(null, monthLabelGeneratorLabelAction));
        add(new LabelGeneratorComboBox<>(monthLabelGeneratorAction), "wrap, gapbottom 2"); //$NON-NLS-1$
        // split 2 puts the quarters-as-groups checkbox and the explanation link on the same row.
        add(new CheckBox(quartersAsGroupsAction), "gapleft 3 * indent, spanx, split 2"); //$NON-NLS-1$
        add(explainWarningLabel, "wrap, gapbottom 10"); //$NON-NLS-1$
        add(new CheckBox(includeOtherAction), "gapleft indent, spanx, split 2"); //$NON-NLS-1$
        add(new EnumComboBox(otherTypeAction), "gapbottom 4, wrap"); //$NON-NLS-1$
        add(new Label(null, numberOfOtherItemsLabelAction), "gapleft 3 * indent"); //$NON-NLS-1$
        add(new FlexiWidget(numberOfOtherItemsAction), "aligny top, pad -4 0 0 0"); //$NON-NLS-1$
        add(new Label(null, otherLabelGeneratorLabelAction));
        // Add in gap bottom equal to the warning height.
        add(new LabelGeneratorComboBox<>(otherLabelGeneratorAction), "wrap, gapbottom 10 + " + warningHeight); //$NON-NLS-1$
        add(UIUtilities.createNonInteractiveTextArea(Messages.getString("ConfigureTimelineDialog_YouCanChangeItLater")), "spanx, growx, height pref!, wrap"); //$NON-NLS-1$ //$NON-NLS-2$

        // pushy 1 gives the button row the spare vertical space, so the buttons sit at the bottom
        // right.
        add(createOKCancelButtons(), "alignx right, aligny bottom, spanx, pushx, growx, pushy 1, gaptop 10"); //$NON-NLS-1$
        setDefaultButton(null);

        // Refreshes the controls from the working configuration once, before the caller packs and
        // shows the dialog.
        update();
    }

    /**
     * Return true if quarters should be disabled because the existing month category
     * can't be removed, or can't have items added or removed.
     */
    private boolean disableQuartersAggressively()
    {
        // Only relevant if the existing timeline has months as a category
        if (oldConfig != null && oldConfig.getMonthConfiguration().isIncludedAsCategory())
        {
            // Get the existing month category.
            QInternalCategory monthCategory = oldConfig.getMonthConfiguration().getCache();
            // Check whether we can remove the category, add an item at its end and remove its last item
            int lastItem = monthCategory.getItemCount();
            // A single failing check is enough to disable quarters. For example, with a month
            // category of 12 items, removing the whole category, adding one item at index 12 and
            // removing the item at index 11 must all be permitted.
            return !primaryMatrix.canRemoveCategory(monthCategory) ||
                    !checkItemAdditionPermission(monthCategory, lastItem, 1) ||
                    !checkItemRemovalPermission(monthCategory, lastItem - 1, 1);
        }
        return false;
    }

    /**
     * Returns the working configuration as edited so far. After OK, this is the value that
     * showConfigureTimelineDialog returns.
     */
    public TimelineConfiguration getConfiguration()
    {
        return configuration;
    }

    @Override
    public boolean canPerformOKAction()
    {
        // OK stays unavailable while the working configuration reports itself invalid, in addition
        // to the base pane's own conditions.
        return super.canPerformOKAction() && configuration.isValid();
    }

    /**
     * Passes an empty list for willDeleteDataRealizingFrom to fill with the matrices whose data
     * would be lost; the warning panel then lists them.
     */
    @Override
    public void performOKAction()
    {
        // Check whether or not any cells will be deleted in realizing matrices
        // If they will, we warn the user and give them the option to cancel
        List<QInternalMatrix> affectedMatrices = new ArrayList<QInternalMatrix>();
        if (configuration.willDeleteDataRealizingFrom(oldConfig, affectedMatrices))
        {
            // Build the warning message panel
            JPanel panel = new JPanel();
            panel.setLayout(new MigLayout("wrap")); //$NON-NLS-1$

            // The old timeline's inmost included unit chooses the message. If the new
            // configuration still includes it, the old and new total counts are shown; otherwise
            // the warning says the unit is gone entirely.
            TimelineConfiguration.TimeUnit criticalUnit = oldConfig.getInmostIncludedUnit();

            String warning;
            if (configuration.getConfiguration(criticalUnit).isIncluded())
            {
                // The inmost unit is still included, so report the old and new item counts.
                warning = MessageFormat
                    .format(Messages.getString("ConfigureTimelineDialog_DataRemovalWarning"), //$NON-NLS-1$
                        StringUtilities.pluralize(criticalUnit.getName()),
                        oldConfig.getTotalCount(criticalUnit),
                        configuration.getTotalCount(criticalUnit),
                        "{0}"); //$NON-NLS-1$
            }
            else
            {
                // Otherwise the old inmost included unit has been removed altogether.
                warning = MessageFormat.format(Messages.getString("ConfigureTimelineDialog_BigChangeWarning"), "{0}", //$NON-NLS-1$ //$NON-NLS-2$
                    criticalUnit.getName());
            }

            // The warning and the confirmation question share one text area, which also lists the
            // affected matrices.
            panel.add(new ListOfMatricesTextArea(warning + "\n\n" + //$NON-NLS-1$
                                                 Messages.getString("ConfigureTimelineDialog_DeleteDataConfirmation"), affectedMatrices)); //$NON-NLS-1$

            // Get a suitable title
            String title = configuration.getConfiguration(criticalUnit).isIncluded() ? Messages.getString("ConfigureTimelineDialog_DataDeletionWarningDialogHeader") : //$NON-NLS-1$
                    Messages.getString("ConfigureTimelineDialog_BigChangeTitle"); //$NON-NLS-1$

            // If the user declines to perform this action, then we just cancel
            if (SOptionPane.showConfirmDialog(this, panel, title, JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
            {
                // Declining skips super.performOKAction(), so the base pane's OK handling does not
                // run.
                return;
            }
        }

        // Reached when no data would be lost or the user confirmed the warning.
        super.performOKAction();
    }

    /**
     * Base class for actions that update labels that are simple static strings
     */
    private class SimpleLabelAction extends AbstractSimpleUpdater<String>
    {
        private String labelText;

        public SimpleLabelAction(String labelText)
        {
            this.labelText = labelText;
        }

        @Override
        public String getValue()
        {
            return labelText;
        }

    }

    /**
     * Simple label action for the number of items in a dimension
     */
    private class NumberOfItemsLabelAction extends SimpleLabelAction
    {
        /**
         * Configuration of the unit this label describes. Its time unit also selects the matching
         * configuration in oldConfig.
         */
        private TimeCategoryConfiguration<?> categoryConfig;

        public NumberOfItemsLabelAction(TimeCategoryConfiguration<?> categoryConfig)
        {
            // The Other unit uses its own wording; every other unit puts its unit name into the
            // label pattern.
            super(MessageFormat.format(Messages.getString("ConfigureTimelineDialog_NumberOfItemsLabel"), //$NON-NLS-1$
                categoryConfig.getTimeUnit() == TimelineConfiguration.TimeUnit.Other ? Messages.getString("ConfigureTimelineDialog_OtherItemsLabel") //$NON-NLS-1$
                    :
                    categoryConfig.getTimeUnit().getName()));
            this.categoryConfig = categoryConfig;
        }

        @SuppressWarnings("unused") // called reflectively
        public boolean getIsEnabled()
        {
            TimeCategoryConfiguration<?> currentCatConfig = oldConfig == null ? null : oldConfig.getConfiguration(categoryConfig.getTimeUnit());
            QInternalCategory           currentCat       = currentCatConfig == null ? null : currentCatConfig.getCache();
            // Enabled when the unit is included and either no category exists yet, the category
            // accepts a new child item, or its last item may be removed. For example, with 4
            // existing quarters the removal check covers index 3, count 1.
            return categoryConfig.isIncluded() && (currentCat == null || currentCat.canAddChildItem() ||
                                                   checkItemRemovalPermission(currentCat, currentCatConfig.getNumberOfItems() - 1, 1));
        }
    }

    /**
     * A label that shows or hides an explanation.
     */
    private class ExplanationLabelAction extends SimpleLabelAction
    {
        public ExplanationLabelAction(String labelText)
        {
            super(labelText);
        }

        @Override
        protected void updateAction()
        {
            // Runs the base update first, then overrides visibility.
            super.updateAction();
            // Visible only while quarters-as-groups is switched on but can no longer be changed.
            setVisible(configuration.getMonthConfiguration().isIncludingQuartersAsGroups() &&
                       !configuration.getMonthConfiguration().canSetIncludeQuartersAsGroups());
        }
    }

    private class IncludeAction extends AbstractValueAction<Boolean>
    {
        /**
         * Unit configuration toggled by this checkbox. Its parent supplies the sibling
         * configurations checked after each toggle.
         */
        private TimeCategoryConfiguration<?> categoryConfiguration;

        public IncludeAction(String title, TimeCategoryConfiguration<?> categoryConfiguration)
        {
            super(ConfigureTimelineDialog.this, title);
            this.categoryConfiguration = categoryConfiguration;
        }

        @Override
        protected void setValue(Boolean value)
        {
            // Including or excluding one unit can affect the legality of label generators on the
            // other units, which is why every sibling configuration is rechecked.
            categoryConfiguration.setIncluded(value);
            // We now need to check whether or not this change made zero-indexed label generators illegal for
            // the timeline configuration. If they were, we reset them to whatever they wrapped.
            for (TimeCategoryConfiguration<?> config : categoryConfiguration.getParent().getConfigurations())
            {
                resetGeneratorIfRequired(config);
            }
        }

        /**
         * Replaces a configuration's generator with its wrapped delegate only when it is a
         * zero-indexed generator that the configuration no longer accepts; other generators are
         * left unchanged.
         */
        private <T extends TimeCategoryConfiguration<T>> void resetGeneratorIfRequired(TimeCategoryConfiguration<T> config)
        {
            if (config.getLabelGenerator() instanceof TimeCategoryConfiguration.ZeroIndexedLabelGenerator &&
                !config.getLabelGenerator().isLegalGeneratorForConfiguration(config.asT()))
            {
                config.setLabelGenerator(((TimeCategoryConfiguration.ZeroIndexedLabelGenerator<T>) config.getLabelGenerator()).getDelegate());
            }
        }

        @Override
        protected Boolean getValue()
        {
            return categoryConfiguration.isIncluded();
        }

        @SuppressWarnings("unused") // called reflectively
        public boolean getEnabled()
        {
            if (oldConfig != null)
            {
                // Toggling is judged by what realizing it would do to the old timeline's category
                // for the same unit.
                TimeCategoryConfiguration<?> oldCatConfig = oldConfig.getConfiguration(categoryConfiguration.getTimeUnit());

                // If the setting already differs from the existing timeline, it can always be switched back
                if (categoryConfiguration.isIncludedAsCategory() ^ oldCatConfig.isIncluded())
                {
                    return true;
                }
                // If toggling would remove an existing category
                if (oldCatConfig.isIncludedAsCategory())
                {
                    // it must be removable from each of the matrices
                    for (QInternalMatrix matrix : oldConfig.getMatrices())
                    {
                        // The checkbox is locked as soon as any one matrix refuses.
                        if (!matrix.canRemoveCategory(oldCatConfig.getCache()))
                        {
                            return false;
                        }
                    }
                }
                else
                {
                    // otherwise a category must be addable to each of the matrices
                    for (QInternalMatrix matrix : oldConfig.getMatrices())
                    {
                        if (!matrix.canAddCategory())
                        {
                            return false;
                        }
                    }
                }
                return true;
            }
            // No existing timeline, so we only need to be able to add a category
            return primaryMatrix.canAddCategory();
        }
    }

    /**
     * Return true if the current user is permitted to remove the specified range of items from the category
     */
    private boolean checkItemRemovalPermission(QInternalCategory category, int index, int count)
    {
        // Asks the matrix's delete-child-nodes permission, using the category and an IntRange
        // built from index and count.
        return QInternalMatrix.cCanDeleteChildNodes.checkPermission(primaryMatrix, new CategoryNodePermissionContext(category, new IntRange(index, count)));
    }

    /**
     * Return true if the current user is permitted to add the specified range of items in at the specified index
     */
    private boolean checkItemAdditionPermission(QInternalCategory category, int index, int count)
    {
        // Asks the matrix's create-child-items permission, using the category and an IntRange
        // built from index and count.
        return QInternalMatrix.cCanCreateChildItems.checkPermission(primaryMatrix, new CategoryNodePermissionContext(category, new IntRange(index, count)));
    }

    private class NumberOfItemsAction extends AbstractValueAction<Integer>
    {
        /**
         * Unit configuration whose item count this action reads and writes.
         */
        TimeCategoryConfiguration<?> categoryConfig;

        public NumberOfItemsAction(TimeCategoryConfiguration<?> config)
        {
            categoryConfig = config;

        }

        @Override
        protected void setValue(Integer value)
        {
            // A null value, such as one from an empty field, changes nothing.
            if (value == null) return;
            // Get the current configuration for this category.
            TimeCategoryConfiguration<?> currentCatConfig = oldConfig == null ? null : oldConfig.getConfiguration(categoryConfig.getTimeUnit());
            // Permission ranges are measured from the working count. Going from 12 to 15 asks to
            // add 3 items at index 12; going from 12 to 8 asks to remove 4 items starting at index
            // 8. A refused check returns early and leaves the count unchanged.
            QInternalCategory           currentCat       = currentCatConfig == null ? null : currentCatConfig.getCache();
            // if we're checking permissions
            if (currentCat != null)
            {
                // if we're adding
                if (value.intValue() > categoryConfig.getNumberOfItems())
                {
                    // if we don't have add permission
                    if (!checkItemAdditionPermission(currentCat, categoryConfig.getNumberOfItems(), value.intValue() - categoryConfig.getNumberOfItems()))
                    {
                        // don't add
                        return;
                    }
                }
                // Otherwise if we're removing
                else if (value.intValue() < categoryConfig.getNumberOfItems())
                {
                    // if we don't have removal permission
                    if (!checkItemRemovalPermission(currentCat, value, categoryConfig.getNumberOfItems() - value.intValue()))
                    {
                        // don't remove
                        return;
                    }
                }
            }
            // Reached when there is no existing category, the value is unchanged, or the change
            // was permitted.
            categoryConfig.setNumberOfItems(value);
        }

        @Override
        protected Integer getValue()
        {
            return categoryConfig.getNumberOfItems();
        }

        @SuppressWarnings("unused") // called reflectively
        public boolean getEnabled()
        {
            TimeCategoryConfiguration<?> currentCatConfig = oldConfig == null ? null : oldConfig.getConfiguration(categoryConfig.getTimeUnit());
            QInternalCategory currentCat = currentCatConfig == null ? null : currentCatConfig.getCache();
            // Enabled when included and either there is no existing category, one item may be
            // added at its end, or its last item may be removed.
            return (categoryConfig.isIncluded() && (currentCat == null ||
                                                    checkItemAdditionPermission(currentCat, currentCatConfig.getNumberOfItems(), 1) ||
                                                    checkItemRemovalPermission(currentCat, currentCatConfig.getNumberOfItems() - 1, 1)));
        }

        @Override
        public List<Integer> getOptions()
        {
            // An empty list means free entry, so FlexiWidget shows an editable text field. A
            // single value, used when the count cannot be set, makes the field read-only.
            List<Integer> result = Collections.emptyList();
            // If the number can't be set, offer only the current value
            if (!categoryConfig.canSetNumberOfItems()) result = Collections.singletonList(categoryConfig.getNumberOfItems());
            return result;
        }

    }

    private class LabelGeneratorLabelAction extends AbstractSimpleUpdater<String>
    {
        /**
         * Unit configuration whose generator this label belongs to. It is used only to decide the
         * enabled state.
         */
        private TimeCategoryConfiguration<?> categoryConfiguration;

        public LabelGeneratorLabelAction(TimeCategoryConfiguration<?> categoryConfiguration)
        {
            this.categoryConfiguration = categoryConfiguration;
        }

        @Override
        public String getValue()
        {
            return Messages.getString("ConfigureTimelineDialog_LabelGeneratorLabel"); //$NON-NLS-1$
        }

        @SuppressWarnings("unused") // called reflectively
        public boolean getIsEnabled()
        {
            TimeCategoryConfiguration<?> currentCatConfig = oldConfig == null ? null : oldConfig.getConfiguration(categoryConfiguration.getTimeUnit());
            QInternalCategory           currentCat       = currentCatConfig == null ? null : currentCatConfig.getCache();
            // Enabled when included and either there is no existing category or renaming its nodes
            // is permitted. The permission context carries no item range.
            return (categoryConfiguration.isIncluded() && (currentCat == null || QInternalMatrix.cCanSetNodeName.
                checkPermission(primaryMatrix, new CategoryNodePermissionContext(currentCat, null))));
        }

    }

    private class LabelGeneratorAction<T extends TimeCategoryConfiguration<T>> extends AbstractValueAction<TimeCategoryConfiguration.LabelGenerator<T>>
    {
        private T categoryConfiguration;

        public LabelGeneratorAction(T categoryConfiguration)
        {
            super(ConfigureTimelineDialog.this);
            this.categoryConfiguration = categoryConfiguration;
        }

        /**
         * Exposes the configuration so the combo renderer can list all generator options and
         * preview them with the current item count.
         */
        public T getCategoryConfiguration()
        {
            return categoryConfiguration;
        }

        @Override
        protected void setValue(TimeCategoryConfiguration.LabelGenerator<T> value)
        {
            categoryConfiguration.setLabelGenerator(value);
        }

        @Override
        protected TimeCategoryConfiguration.LabelGenerator<T> getValue()
        {
            return categoryConfiguration.getLabelGenerator();
        }

        @Override
        public List<TimeCategoryConfiguration.LabelGenerator<T>> getOptions()
        {
            // Only generators that are legal for the configuration in its current state are
            // offered as choices.
            return categoryConfiguration.getLabelGeneratorOptions().stream().filter(generator -> generator.isLegalGeneratorForConfiguration(categoryConfiguration)).collect(Collectors.toList());
        }

        @SuppressWarnings("unused") // called reflectively
        public boolean getEnabled()
        {
            TimeCategoryConfiguration<?> currentCatConfig = oldConfig == null ? null : oldConfig.getConfiguration(categoryConfiguration.getTimeUnit());
            QInternalCategory           currentCat       = currentCatConfig == null ? null : currentCatConfig.getCache();
            // Same rule as LabelGeneratorLabelAction, so the combo and its label enable and
            // disable together.
            return (categoryConfiguration.isIncluded() &&
                    (currentCat == null || QInternalMatrix.cCanSetNodeName.checkPermission(primaryMatrix, new CategoryNodePermissionContext(currentCat, null))));
        }

    }

    /**
     * Base for enum choice actions. It fixes the option list to the given constants and requires
     * subclasses to supply each one's display text.
     */
    private abstract class EnumChoiceAction<T extends Enum<T>> extends AbstractValueAction<T>
    {
        public EnumChoiceAction(T[] options)
        {
            super(ConfigureTimelineDialog.this);
            setCurrentOptions(Arrays.asList(options));
        }

        /**
         * Display text used by EnumComboBox's renderer for each constant.
         */
        public abstract String getTextFor(T value);

    }

    private class EnumComboBox<T extends Enum<T>> extends ComboBox<T>
    {
        public EnumComboBox(EnumChoiceAction<T> action)
        {
            super(action);

             // The base renderer sets colours and default text first. A non-null value then takes
             // its text from the action, while null keeps the default.
             setRenderer(new BasicComboBoxRenderer()
             {
                 @Override
                 @SuppressWarnings("rawtypes") // Unavoidable with this API
                 public Component getListCellRendererComponent(JList list,
                                                               Object value,
                                                               int index,
                                                               boolean isSelected,
                                                               boolean cellHasFocus)
                 {
                     super.getListCellRendererComponent(list, value, index, isSelected,
                                                        cellHasFocus);

                     if (value != null)
                     {
                         setText(action.getTextFor((T)value));
                     }

                     return this;
                 }
             });

        }

    }

    /**
     * Combo whose entries preview the labels each generator would produce. Its update() repaints,
     * so the previews follow changes to the configuration.
     */
    private class LabelGeneratorComboBox<T extends TimeCategoryConfiguration<T>> extends ComboBox<TimeCategoryConfiguration.LabelGenerator<T>>
        implements
            IUpdatable
    {
        public LabelGeneratorComboBox(LabelGeneratorAction<T> action)
        {
            super(action);

            // Create the new renderer for the combo box
             setRenderer(new BasicComboBoxRenderer()
             {
                 @Override
                 @SuppressWarnings("rawtypes") // Unavoidable with this API
                 public Component getListCellRendererComponent(JList list,
                                                               Object value,
                                                               int index,
                                                               boolean isSelected,
                                                               boolean cellHasFocus)
                 {
                     super.getListCellRendererComponent(list, value, index, isSelected,
                                                        cellHasFocus);

                     // Sized once: on the first render, while no preferred size is set, every
                     // option's preview is measured and the widest becomes the renderer's fixed
                     // preferred size. The width then stays the same whichever entry is selected,
                     // and later changes to the item count do not resize it.
                     if (!isPreferredSizeSet())
                     {
                         Dimension max = new Dimension();
                         for (TimeCategoryConfiguration.LabelGenerator<T> generator : action.getCategoryConfiguration().getLabelGeneratorOptions())
                         {
                             String label = getLabelGeneratorLabel(generator);
                             setText(label);
                             Dimension pref = getPreferredSize();
                             if (pref.width > max.width)
                             {
                                 max = pref;
                             }
                         }
                         setPreferredSize(max);
                     }

                     setText(" " + getLabelGeneratorLabel((TimeCategoryConfiguration.LabelGenerator<T>) value) + "  "); //$NON-NLS-1$ //$NON-NLS-2$

                     return this;
                 }

                 private String getLabelGeneratorLabel(TimeCategoryConfiguration.LabelGenerator<T> labelGenerator)
                 {
                     // A null generator is shown using the custom-label text.
                     if (labelGenerator == null) return Messages.getString("ConfigureTimelineDialog_CustomLabel"); //$NON-NLS-1$
                     StringBuffer buff = new StringBuffer();
                     int numItems = action.getCategoryConfiguration().getNumberOfItems();
                     // The preview holds the first two labels, or fewer if the unit has fewer
                     // items, followed by " ..." when there are more than two. Text over 20
                     // characters is cut to 16 plus " ..."; for labels January and February with
                     // 12 items, "January, February ..." (21 characters) becomes "January, Februar
                     // ...".
                     for (int i = 0; i < Math.min(2, numItems); i++)
                     {
                         if (i > 0) buff.append(", "); //$NON-NLS-1$
                         buff.append(labelGenerator.getLabel(i, action.getCategoryConfiguration()));
                     }
                     String res = buff.toString();
                     if (numItems > 2) res += " ..."; //$NON-NLS-1$

                     if (res.length() > 20)
                     {
                         res = res.substring(0, 16) + " ..."; //$NON-NLS-1$
                     }

                     return res;
                 }
             });

        }

        @Override
        public void update()
        {
            // Repainting redraws the previews, which read the item count each time they render.
            repaint();
        }

    }

    /**
     * Count control that switches between a text field and a combo. Both are bound to the same
     * NumberOfItemsAction and placed at the same spot, so only the visible one shows.
     */
    private class FlexiWidget extends UpdatablePanel
    {
        private IntegerTextField textField;
        private ComboBox<Integer> comboBox;

        public FlexiWidget(NumberOfItemsAction action)
        {
            textField = new IntegerTextField(action.getCurrentValue(), action, 4, false);
            comboBox = new ComboBox<Integer>(action);

            setLayout(new MigLayout());
            // Both are placed at x 0 and vertically centred, so they overlap.
            add(textField, "pos 0 0.5al"); //$NON-NLS-1$
            add(comboBox, "pos 0 0.5al"); //$NON-NLS-1$
        }

        @Override
        public void update()
        {
            super.update();
            // Reads the options through the text field's action, which is the NumberOfItemsAction
            // passed to the constructor.
            Collection<? extends Integer> options = ((NumberOfItemsAction) textField.getInspectorAction())
                .getOptions();

            // With no options, the editable text field is shown; with one option, a read-only text
            // field; with two or more, only the combo. A null list leaves visibility and
            // editability as they were.
            if (options != null)
            {
                textField.setVisible(options.size() < 2);
                textField.setEditable(options.isEmpty());
                comboBox.setVisible(options.size() > 1);
            }
        }

    }

}
