/*
 * Dialog pane that edits four solver limits taken from the dialog state's initial
 * SolverAlgorithmSettings: a smooth iteration cap, an evolutionary iteration cap, a time limit and
 * a convergence delta. Each limit lives in a Validated holder, bound to a number widget through a
 * ValueAction getter and setter. A shared positive-number rule checks each field, and a prompt
 * shows its default. On OK, the fields that hold a value are copied into a fresh settings object,
 * which becomes the dialog state's value before the base OK handling runs; blank fields stay unset
 * in the result.
 */
package com.sytalin.ui.internal.solver;

import com.sytalin.engine.iapi.Validated;
import com.sytalin.engine.internal.solver.SolverAlgorithmSettings;
import com.sytalin.ui.iapi.widgets.ValidatedWidget;
import com.dornelix.general.core.iapi.numberformat.LocaleManager;
import com.dornelix.general.ui.api.actions.swing.AbstractSubxAction;
import com.dornelix.general.ui.api.widgets.WidgetValidator;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.actions.ValueAction;
import com.dornelix.general.ui.iapi.dialogs.DialogContentPane;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.widgets.ExplanationWidget;
import com.dornelix.general.ui.iapi.widgets.MigButtonPanel;

import java.awt.Dimension;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.stream.Stream;

import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

public class AlgorithmSettingsPanel extends DialogContentPane
   {
  /**
   * A null value, meaning an empty field, gives no validation state rather than an error. Any
   * value above zero is OK, so 0 and negative numbers get the nonpositive-value message.
   */
  private static final WidgetValidator.ValidationRule<Number> POSITIVE_RULE = v ->
      v == null ? new WidgetValidator.ValidationResult(WidgetValidator.ValidationLevel.NONE) :
      v.doubleValue() > 0 ? new WidgetValidator.ValidationResult(WidgetValidator.ValidationLevel.OK) :
        new WidgetValidator.ValidationResult(WidgetValidator.ValidationLevel.ERROR,
          Messages.getString("AlgorithmSettingsPanel_NonpositiveValue"));

  /**
   * Formatter with the locale's symbols that never uses exponent form; together with the static
   * block it turns 1e-5 into 0.00001.
   */
  public static final DecimalFormat NO_E_NOTATION = new DecimalFormat("0", LocaleManager.instance().getDecimalFormatSymbols());

  /**
   * Each holder is replaced whole by its widget's ValueAction setter, so code must read these
   * fields at the time of use rather than keep an old reference.
   */
  private Validated<Integer> maxSmoothIterations;
  private Validated<Integer> maxEvolutionaryIterations;
  private Validated<Integer> maxTime;
  private Validated<Double> convergenceDelta;

  /**
   * Pattern "0" alone allows no fraction digits and would round 0.00001 to 0. Raising the cap to
   * 340 keeps even very small doubles printed in full.
   */
  static
     {
    NO_E_NOTATION.setMaximumFractionDigits(340);
     }

  public AlgorithmSettingsPanel(SubxDialog dialog)
     {
    super(dialog);

    // The dialog must be opened with a SolverAlgorithmSettings as its initial value; any other
    // type makes this cast fail.
    SolverAlgorithmSettings initialSettings = (SolverAlgorithmSettings)dialog.getDialogState().initialValue;

    this.maxSmoothIterations = new Validated<Integer>(initialSettings.getSetMaxSmoothIterations());
    this.maxEvolutionaryIterations = new Validated<Integer>(initialSettings.getSetMaxEvolutionaryIterations());
    this.maxTime = new Validated<Integer>(initialSettings.getSetMaxTime());
    // Only the delta gets the plain formatter, so its field shows the stored value without
    // exponent notation.
    this.convergenceDelta = new Validated<Double>(initialSettings.getSetConvergenceDelta(), NO_E_NOTATION::format);

    this.setLayout(new MigLayout("insets dialog, wrap"));
    this.setPreferredSize(new Dimension(400, 280));

    this.add(UIUtilities.createNonInteractiveTextArea(Messages.getString("AlgorithmSettingsPanel_IntroText")), "growx, gapbottom 15");

    // Each row is a label, an explanation icon and a field. "split 3" keeps all three in one cell,
    // and "gapright push" on the label pushes the icon and field to the right.
    String labelConstraints = "split 3, gapleft 10, gapbottom 10, gapright push";
    String explanationConstraints = "gapbottom 10, gapright 8";
    String fieldConstraints = "w 120, gapbottom 10";
    JLabel maxSmoothIterationsLabel = new JLabel(Messages.getString("SolverSettingsPanel.MaxSmoothIterations"));
    // The getter and setter bind the widget straight to the field, so an edit replaces
    // maxSmoothIterations itself.
    ValueAction<Validated<Integer>> maxSmoothIterationsAction = new ValueAction<Validated<Integer>>(
      () -> this.maxSmoothIterations,
      v -> this.maxSmoothIterations = v);
    ValidatedWidget.IntWidget maxSmoothIterationsWidget = new ValidatedWidget.IntWidget(maxSmoothIterationsAction)
        .setExternalValidator(POSITIVE_RULE)
        .setPromptText(getDefaultPromptText(5000), true);
    this.add(maxSmoothIterationsLabel, labelConstraints);
    String maxSmoothIterationsHoverText = Messages.getString("AlgorithmSettingsPanel_SmoothMaxIterationsHoverText");
    this.add(new ExplanationWidget(() -> maxSmoothIterationsHoverText), explanationConstraints);
    this.add(maxSmoothIterationsWidget, fieldConstraints);

    JLabel maxEvolutionaryIterationsLabel = new JLabel(Messages.getString("SolverSettingsPanel.MaxEvolutionaryIterations"));
    ValueAction<Validated<Integer>> maxEvolutionaryIterationsAction = new ValueAction<Validated<Integer>>(
      () -> this.maxEvolutionaryIterations,
      v -> this.maxEvolutionaryIterations = v);
    ValidatedWidget.IntWidget maxEvolutionaryIterationWidget = new ValidatedWidget.IntWidget(maxEvolutionaryIterationsAction)
        .setExternalValidator(POSITIVE_RULE)
        .setPromptText(getDefaultPromptText(100000), true);
    this.add(maxEvolutionaryIterationsLabel, labelConstraints);
    String maxEvolutionaryIterationsHoverText = Messages.getString("AlgorithmSettingsPanel_EvolutionaryMaxIterationsHoverText");
    this.add(new ExplanationWidget(() -> maxEvolutionaryIterationsHoverText), explanationConstraints);
    this.add(maxEvolutionaryIterationWidget, fieldConstraints);

    JLabel maxTimeLabel = new JLabel(Messages.getString("SolverSettingsPanel.MaxTime"));
    ValueAction<Validated<Integer>> maxTimeAction = new ValueAction<Validated<Integer>>(
      () -> this.maxTime,
      v -> this.maxTime = v);
    ValidatedWidget.IntWidget maxTimeWidget = new ValidatedWidget.IntWidget(maxTimeAction)
        .setExternalValidator(POSITIVE_RULE)
        .setPromptText(getDefaultPromptText(20), true);
    this.add(maxTimeLabel, labelConstraints);
    String maxTimeHoverText = Messages.getString("AlgorithmSettingsPanel_MaximumTimeHoverText");
    this.add(new ExplanationWidget(() -> maxTimeHoverText), explanationConstraints);
    this.add(maxTimeWidget, fieldConstraints);

    JLabel convergenceLabel = new JLabel(Messages.getString("AlgorithmSettingsPanel_ConvergenceLabel"));
    ValueAction<Validated<Double>> convergenceAction = new ValueAction<Validated<Double>>(
      () -> this.convergenceDelta,
      v -> this.convergenceDelta = v);
    ValidatedWidget.DoubleWidget convergenceWidget = new ValidatedWidget.DoubleWidget(convergenceAction)
        .setExternalValidator(POSITIVE_RULE)
        .setPromptText(getDefaultPromptText(NO_E_NOTATION.format(1e-5)), true);
    this.add(convergenceLabel, labelConstraints);
    String convergenceHoverText = Messages.getString("AlgorithmSettingsPanel_ConvergenceHoverText");
    this.add(new ExplanationWidget(() -> convergenceHoverText), explanationConstraints);
    this.add(convergenceWidget, fieldConstraints);

    AbstractSubxAction[] actions = new AbstractSubxAction[] { createOKAction(), createCancelAction() };
    this.add(new MigButtonPanel.HorizontalButtonPanel(actions, 0, false, "ok,cancel"), "alignx right, aligny bottom, spanx, pushx, growx, pushy 1, gaptop 10");

    // Runs once, after every widget has been added.
    update();
     }

  /**
   * MessageFormat formats numeric arguments itself, so an integer default such as 100000 may show
   * grouping separators. The convergence default arrives already formatted as a string.
   */
  public static String getDefaultPromptText(Object defaultValue)
     {
    return MessageFormat.format(Messages.getString("AlgorithmSettingsPanel_DefaultPrompt"), defaultValue);
     }

  @Override
  public void performOKAction()
     {
    // When any field fails, the dialog state keeps its previous value, but the base OK handling
    // below still runs.
    if(canPerformOKAction())
       {
      // A fresh object is used so that blank fields stay unset instead of carrying over the
      // initial values.
      SolverAlgorithmSettings settings = new SolverAlgorithmSettings();

      if(maxSmoothIterations.get() != null)
         {
        settings.maxSmoothIterations(maxSmoothIterations.get());
         }

      if(maxEvolutionaryIterations.get() != null)
         {
        settings.maxEvolutionaryIterations(maxEvolutionaryIterations.get());
         }

      if(maxTime.get() != null)
         {
        settings.maxTime(maxTime.get());
         }

      if(convergenceDelta.get() != null)
         {
        settings.convergenceDelta(convergenceDelta.get());
         }

      dialog.getDialogState().value = settings;
       }

    super.performOKAction();
     }

  @Override
  public boolean canPerformOKAction()
     {
    // A field passes when its text is empty, or when it is valid and positive; isValid is checked
    // before get() is used. For example, the text "0" can parse but fails the > 0 test, which
    // blocks OK.
    return Stream.of(maxSmoothIterations, maxEvolutionaryIterations, maxTime, convergenceDelta)
        .allMatch(v -> v.getText().isEmpty() || (v.isValid() && v.get().doubleValue() > 0));
     }
   }
