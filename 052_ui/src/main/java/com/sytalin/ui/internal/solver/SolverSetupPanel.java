/*
 * Builds the Swing panel where a user sets up a solver run: a name, an algorithm and its settings,
 * an objective cell with a goal and an optional equals target, a list of input ranges with min/max
 * bounds, and a list of constraint expressions. The widgets read and write the one mutable
 * configuration held in config through getter/setter ValueAction pairs, and the updatables
 * registered here re-run on update() to refresh visibility and the solve button's tooltip. When a
 * selector starts editing, every component off its containment chain is hidden and an absolutely
 * placed label and OK/Cancel bar are added, and ending the edit reverses this. Solving validates
 * first, optionally stores the configuration on the objective cell, then runs the solver
 * asynchronously under the RANGE calculation strategy and restores the previous strategy
 * afterwards.
 */
package com.sytalin.ui.internal.solver;

import com.sytalin.engine.api.QExpression;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNodeRange;
import com.sytalin.engine.api.calculation.CalculationStrategy;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.api.solver.QSolver;
import com.sytalin.engine.api.solver.QSolverAlgorithmSettings;
import com.sytalin.engine.api.solver.QSolverConfiguration;
import com.sytalin.engine.api.solver.QSolverInputBound;
import com.sytalin.engine.iapi.Validated;
import com.sytalin.engine.iapi.solver.QInternalSolverConfiguration;
import com.sytalin.engine.iapi.solver.QInternalSolverConstraint;
import com.sytalin.engine.iapi.solver.QInternalSolverInputBound;
import com.sytalin.engine.iapi.solver.QInternalSolverInputRange;
import com.sytalin.engine.internal.formula.Expression;
import com.sytalin.engine.internal.model.Model;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.iapi.general.CustomVerticalScrollBorder;
import com.sytalin.ui.iapi.spreadsheet.ExpressionWidgetNew;
import com.sytalin.ui.iapi.widgets.ValidatedSelectorWidget;
import com.sytalin.ui.iapi.widgets.ValidatedWidget;
import com.sytalin.ui.internal.general.Images;
import com.dornelix.general.core.api.OperationCanceledException;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.preferences.FontDefaults;
import com.dornelix.general.core.iapi.role.CurrentSession;
import com.dornelix.general.core.iapi.util.ColorUtilities;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.IEditor;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.actions.swing.AbstractSubxAction;
import com.dornelix.general.ui.api.actions.swing.SimpleAction;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.api.async.IAsyncTask;
import com.dornelix.general.ui.api.swing.SOptionPane;
import com.dornelix.general.ui.api.swing.XSwingUtilities;
import com.dornelix.general.ui.api.widgets.ScrollablePanel;
import com.dornelix.general.ui.api.widgets.UpdatablePanel;
import com.dornelix.general.ui.api.widgets.WidgetValidator;
import com.dornelix.general.ui.iapi.actions.ValueAction;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.widgets.ComboBox;
import com.dornelix.general.ui.iapi.widgets.ExplanationWidget;
import com.dornelix.general.ui.iapi.widgets.IHasEditorWidget;
import com.dornelix.general.ui.iapi.widgets.MigButtonPanel;
import com.dornelix.general.ui.iapi.widgets.PanelWidget;
import com.dornelix.general.ui.iapi.widgets.TextField;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;

import net.miginfocom.swing.MigLayout;

/**
 * This component is responsible for the solver setup, allowing the user to specify an algorithm, goal, constraints, etc.
 */
@SuppressWarnings("serial")
public class SolverSetupPanel extends UpdatablePanel
{
   /**
    * Read from the look-and-feel defaults under the key "borderGrey" once, when the class loads,
    * and shared by the static borders below.
    */
   private static final Color STANDARD_BORDER_COLOR = UIManager.getColor("borderGrey");
   /**
    * A one-pixel empty margin around a one-pixel grey line, combined with PADDING into
    * STANDARD_BORDER for the name field.
    */
   private static final Border STANDARD_OUTSIDE_BORDER = BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1),
                                                                       BorderFactory.createLineBorder(STANDARD_BORDER_COLOR));
   private static final Border PADDING = BorderFactory.createEmptyBorder(2, 2, 2, 2);
   private static final Border STANDARD_BORDER = BorderFactory.createCompoundBorder(STANDARD_OUTSIDE_BORDER, PADDING);

   /**
    * The single configuration that every widget edits. The lambdas read this field on each call,
    * so they follow the new object when setCurrentConfiguration replaces it.
    */
   private QInternalSolverConfiguration config = QInternalSolverConfiguration.INTERNAL_FACTORY.create();
   private QModelDocumentFrame frame;

   /** While some piece of this panel is being edited, the other children are hidden and these extra elements are shown. */
   private JComponent endEditingButtons;
   /**
    * Label shown above the selector being edited. It is created in startEditing and removed from
    * mainPanel in endEditing.
    */
   private JComponent labelPrompt;
   /**
    * Non-null only between startEditing and endEditing. While it is set, the equals box stays
    * hidden, input ranges validate as OK, and the editing constraint row grows taller.
    */
   private IEditor currentEditor;
   /**
    * Kept outside config so text that is not yet a number can still be held and reported.
    * canPerformOKAction copies it into config only when it holds a valid value.
    */
   private Validated<Double> goalEqualsValue;
   
   /**
    * Tracks the viewport width, and the horizontal scrollbar is NEVER, so rows wrap to the visible
    * width instead of scrolling sideways.
    */
   private ScrollablePanel mainPanel;

   /**
    * Rows are added top to bottom to mainPanel, whose wrapping MigLayout puts each one on its own
    * line. The scroll pane and solve button go directly into this panel, below it.
    */
   protected SolverSetupPanel(QModelDocumentFrame frame)
   {
      this.frame = frame;

      // Any change in the frame's action context calls update(), which re-runs every updatable
      // registered below.
      frame.addListener((IActionContext.Listener) context -> update());

      setLayout(new MigLayout("insets 0, wrap"));

      mainPanel = new ScrollablePanel();
      mainPanel.setScrollableTracksViewportWidth(true);
      mainPanel.setLayout(new MigLayout("insets 10, wrap"));

      /** Name */
      mainPanel.add(new JLabel(Messages.getString("SolverSetupPanel_NameLabel")), "split 3");
      TextField<String> nameBox = new TextField<>(new ValueAction<>(() -> config.getName(), (v) -> config.name(v))).setPromptText(Messages.getString("SolverSetupPanel_NamePrompt"));
      // Only the size is taken from the default code font; the field keeps its own font family.
      nameBox.setFont(nameBox.getFont().deriveFont(FontDefaults.getDefaultCodeFont().getSize2D()));
      nameBox.setBorder(STANDARD_BORDER);
      mainPanel.add(nameBox, "growx");
      
      String nameHoverText = Messages.getString("SolverSetupPanel_NameHoverHelp");
      mainPanel.add(new ExplanationWidget(() -> nameHoverText), "gapleft 6, gapright 5");

      /** Algorithm */
      mainPanel.add(Box.createVerticalStrut(20));
      // "split 4" puts the label, help icon, combo box and gear button in one cell, and "gapafter
      // push" moves the other three to the right edge.
      mainPanel.add(new JLabel(Messages.getString("SolverSetupPanel_AlgorithmLabel")), "split 4, gapafter push");
      String algorithmHoverText = Messages.getString("SolverSetupPanel_AlgorithmHoverHelp");
      mainPanel.add(new ExplanationWidget(() -> algorithmHoverText), "gapleft 8, gapright 8");
      mainPanel.add(new ComboBox<>(new ValueAction<>(() -> config.getAlgorithm(), (v) -> config.algorithm(v), 
                                                     () -> Arrays.asList(QSolverConfiguration.Algorithm.values())))
                                  .setTooltipProvider(QSolverConfiguration.Algorithm::getDescription));
      JButton settingsButton = new JButton(new SimpleAction(Images.SETTINGS_GEAR_ICON, this::openSettings))
                                     {
                                        @Override
                                        public void updateUI()
                                        {
                                           // updateUI is called again on each look-and-feel
                                           // change, so the border and colors are reapplied then
                                           // as well as at construction. The background comes from
                                           // the enclosing panel.
                                           super.updateUI();
                                           this.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
                                           Color bg = SolverSetupPanel.this.getBackground();
                                           this.setBackground(bg);
                                           // The rollover color is the panel background blended
                                           // toward light grey by 0.25, and the pressed color is
                                           // the background darkened by 0.9. Both are stored as
                                           // button client properties.
                                           Color rolloverColor = ColorUtilities.soverColor(bg, Color.LIGHT_GRAY, 0.25f);
                                           this.putClientProperty("Button.rolloverBackground", rolloverColor);
                                           
                                           Color pressedColor = ColorUtilities.darker(bg, 0.9f);
                                           this.putClientProperty("Button.pressedBackground", pressedColor);
                                        }
                                     };
      settingsButton.setToolTipText(Messages.getString("SolverSetupPanel_SettingsTooltip"));
      mainPanel.add(settingsButton);

      /** Objective Cell */
      ValidatedSelectorWidget.CoordinateWidget objectiveCellWidget = editable(new ValidatedSelectorWidget.CoordinateWidget(frame, new ValueAction<>(() -> config.getValidatedObjectiveCell(), (v) -> config.objectiveCell(v))) {
                                                                                 @Override
                                                                                 public void setValue(Validated.NodeCoordinate value)
                                                                                 {
                                                                                    super.setValue(value);
                                                                                    // The whole frame is repainted after the objective
                                                                                    // changes so the new cell shows up at once.
                                                                                    frame.getFrame().repaint();
                                                                                 }
                                                                              }, "objective", Messages.getString("SolverSetupPanel_ObjectCellEditLable"))
                                                                      .setPromptText(Messages.getString("SolverSetupPanel_ObjectiveCellPromptText"));

      addBorder(objectiveCellWidget.getWrappedComponent(), SolverColorGuide.getObjectiveBorderColor());

      mainPanel.add(new JLabel(Messages.getString("SolverSetupPanel_ObjectiveCellLabel")), "gaptop 20");
      // Leaves a right gap of the trash-can icon width plus 12 pixels, for example 28 pixels for a
      // 16-pixel icon.
      mainPanel.add(objectiveCellWidget, "id objective, pushx, growx, gapafter " + (Images.TRASH_CAN.getIconWidth() + 12));

      mainPanel.add(new JLabel(Messages.getString("SolverSetupPanel_GoalLabel")), "split 3");
      mainPanel.add(new ComboBox<>(new ValueAction<>(() -> config.getGoal(), (v) -> config.goal(v), () -> Arrays.asList(QSolverConfiguration.Goal.values()))),
                    "gapbottom 20");
      
      // Binds the box to the goalEqualsValue field rather than to config.
      ValueAction<Validated<Double>> goalEqualsValueAction = new ValueAction<>(() -> goalEqualsValue,
                                                         (v) -> goalEqualsValue = v);

      ValidatedWidget.DoubleWidget goalEqualsValueBox = new ValidatedWidget.DoubleWidget(goalEqualsValueAction);
      // Shown only when the goal is EQUAL_TO and nothing is being edited. Without the
      // currentEditor check, an update during editing would show the box again after
      // setOthersVisible had hidden it.
      addUpdatable(() -> goalEqualsValueBox.setVisible(config.getGoal() == QSolverConfiguration.Goal.EQUAL_TO && currentEditor == null));
      mainPanel.add(goalEqualsValueBox, "pushx, growx, gapbottom 20, gapafter " + (Images.TRASH_CAN.getIconWidth() + 12));

      /** Input Ranges */
      ValueAction<List<QInternalSolverInputRange>> inputRangesAction = new ValueAction<>(() -> ObjectUtilities.cast(config.getBoundedInputRanges()),
                                                                                       this::setInputRangesOnConfig);
      // Each list entry becomes an InputRangeSelector. preventEmpty is handed the factory that
      // makes a blank range.
      mainPanel.add(new ComplexListWidget<>((action) -> new InputRangeSelector(action), inputRangesAction,
                                            Messages.getString("SolverSetupPanel_InputRangeListLabel"), Messages.getString("SolverSetupPanel_AddInputRangeButton"), false)
                          .preventEmpty(QInternalSolverInputRange.INTERNAL_FACTORY::create)
                          .tileConstraints("insets 0 0 15 0"),
                    "pushx, grow, gapbottom 5");

      /** Constraints */
      mainPanel.add(new ComplexListWidget<>((AbstractInspectorAction<QInternalSolverConstraint> action) -> new ConstraintSelector(action),
                                            new ValueAction<>(() -> ObjectUtilities.cast(config.getConstraints()),
                                                             v -> config.constraints((Collection) ObjectUtilities.cast(v))),
                                            Messages.getString("SolverSetupPanel_ConstraintListLabel"), Messages.getString("SolverSetupPanel_AddConstraintButton"), false)
                          .tileConstraints("insets 0 0 15 0"),
                    "pushx, grow");

      // Scrolls only vertically, which matches the width-tracking mainPanel.
      JScrollPane scrollPane = new JScrollPane(mainPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
      Border scrollPaneBorder = new CustomVerticalScrollBorder(scrollPane, new Color(180, 180, 180), CustomVerticalScrollBorder.Style.TOP_BOTTOM_AND_RIGHT, 10);
      scrollPane.setBorder(scrollPaneBorder);

      add(scrollPane, "push, grow");

      /** Solve Button */
      JButton solveButton = new JButton( new SimpleAction(Messages.getString("SolverSetupPanel_SolveButton"), 
                                                          this::performOKAction, 
                                                          this::canPerformOKAction));
      // Added outside the scroll pane, so the button stays in view however long the lists get.
      add(solveButton, "ax center, gaptop 3, gapbottom 3");
      
      // Gets null when the setup is valid, which removes the tooltip in Swing. Otherwise it gets
      // an HTML list of the problems.
      addUpdatable(() -> solveButton.setToolTipText(createInvalidityExplanation()));
   }

   /**
    * Formats the localized bound prompt with MessageFormat, which applies locale number
    * formatting. In an English locale the min prompt gets "0" from 0.0 and the max prompt gets
    * "1,000,000" from 1e6.
    */
   public String getDefaultPromptText(Object defaultValue)
   {
      return MessageFormat.format(Messages.getString("SolverSetupPanel_InputRangeBoundPromptText"), defaultValue);
   }
   
   /**
    * Add components to the given widget so that when the user goes to edit the widget it expands out and allows for editing.
    * Callbacks handle the rest.
    */
   private <O,T extends Validated<O>,V extends ValidatedSelectorWidget<O,T>> V editable(V widget, String layoutID, String label)
   {
      // The start callback receives the component being edited, and the end callback goes straight
      // to endEditing.
      widget.addEditingCallbacks((comp) -> startEditing(comp, layoutID, label), this::endEditing);
      return widget;
   }

   /**
    * Same as editable for ValidatedSelectorWidgets
    */
   private ExpressionWidgetNew editable(ExpressionWidgetNew widget, String layoutID, String label)
   {
      // ExpressionWidgetNew uses its own callback API. The end callback's argument is ignored and
      // the widget itself is passed to endEditing.
      widget.setEditingCallbacks(() -> startEditing(widget, layoutID, label), (arg) -> endEditing(widget));
      return widget;
   }

   /**
    * Replaces any border the component already has with a 2-pixel colored line outside PADDING.
    */
   private void addBorder(JComponent comp, Color color)
   {
      Border highlightOutside = BorderFactory.createLineBorder(color, 2);
      Border highlightBorder = BorderFactory.createCompoundBorder(highlightOutside, PADDING);
      comp.setBorder(highlightBorder);
   }

   private <T extends JComponent & IEditor> void startEditing(T editor, String editorLayoutID, String label)
   {
      // This must be set before okCancel is built: the method references evaluate currentEditor at
      // creation and keep that editor even after endEditing clears the field.
      currentEditor = editor;
      setOthersVisible(this, editor, false);
      // Converts the editor's top-left corner into mainPanel coordinates so the label can be
      // placed there.
      Point loc = SwingUtilities.convertPoint(editor.getParent(), editor.getLocation(), mainPanel);

      AbstractSubxAction[] okCancel = { new SimpleAction(Messages.getString("SolverSetupPanel_OKButton"), currentEditor::stopEditing),
                                        new SimpleAction(Messages.getString("SolverSetupPanel_CancelButton"), currentEditor::cancelEditing)
                                      };

      labelPrompt = new JLabel(label);
      // The label sits just above the editor. For an editor at y=120 and a 16-pixel-tall label,
      // the label goes at y=100.
      mainPanel.add(labelPrompt, absolute(loc.x, loc.y - labelPrompt.getPreferredSize().height - 4)); // place the label directly over the selector

      endEditingButtons = new MigButtonPanel.HorizontalButtonPanel(okCancel, 0, true, "ok,cancel");
      // Anchors the bar with MigLayout to the editor's layout id, for example "pos objective.x
      // objective.y2", so it starts at the editor's left and sits under its bottom edge. This
      // needs the parent to use MigLayout and the editor to carry that id.
      editor.getParent().add(endEditingButtons, absolute(MessageFormat.format("{0}.x", editorLayoutID), editorLayoutID + ".y2"));
      // Z-order 0 paints the label and bar on top of any component they overlap.
      mainPanel.setComponentZOrder(labelPrompt, 0);
      editor.getParent().setComponentZOrder(endEditingButtons, 0);
      repaint();
   }

   private String absolute(Object x, Object y)
   {
      // x and y are turned into strings before formatting so MessageFormat applies no grouping;
      // otherwise 1200 would become "1,200". absolute(10, 96) gives "pos 10 96".
      return MessageFormat.format("pos {0} {1}", x.toString(), y.toString());
   }

   /**
    * Reverses startEditing. setOthersVisible(true) shows every hidden component, and the following
    * update() re-hides the ones the updatables say must stay hidden, such as the equals box.
    */
   private void endEditing(JComponent editor)
   {
      currentEditor = null;
      setOthersVisible(this, editor, true);
      mainPanel.remove(labelPrompt);
      editor.getParent().remove(endEditingButtons);
      update();
      repaint();
   }
   
   /**
    * Does nothing when no edit is open.
    */
   public void endCurrentEdit()
   {
      if (currentEditor != null)
      {
         currentEditor.cancelEditing();
      }
   }

   /**
    * Recursively set the visibility of all components under component 'root', except for the chain of containment that leads
    * to the 'editor' component
    */
   private void setOthersVisible(Component root, Component editor, boolean visible)
   {
      if (root != editor)
      {
         if (SwingUtilities.isDescendingFrom(editor, root))
         {
            if (root instanceof Container)
            {
               for (Component comp : ((Container)root).getComponents())
               {
                  setOthersVisible(comp, editor, visible);
               }
            }
         }
         else
         {
            root.setVisible(visible);
         }
      }
   }

   /**
    * The raw Collection cast adapts the list to the configuration setter's parameter type.
    */
   private void setInputRangesOnConfig(List<QInternalSolverInputRange> ranges)
   {
      config.inputRanges((Collection) ObjectUtilities.cast(ranges));
   }

   protected void openSettings()
   {
      // The dialog is modal, so setVisible below blocks until it closes.
      final SubxDialog dialog = SubxDialog.createDialog(this, Messages.getString("SolverSetupPanel_SettingsPanelTitle"), true);
      // The initial value is set before the content pane is built from the dialog.
      dialog.getDialogState().initialValue = config.getSettings();
      dialog.setContentPane(new AlgorithmSettingsPanel(dialog));
      dialog.pack();
      dialog.centerToOwner();

      dialog.setVisible(true);
      // Only an OK result copies the edited settings back into config. Cancel or close leaves them
      // unchanged.
      if (dialog.getDialogState().result == ReturnState.State.OK)
      {
         config.settings((QSolverAlgorithmSettings)dialog.getDialogState().value);
      }
   }

   /**
    * Returns null when config is valid and there is no extra equals problem. Otherwise it returns
    * HTML: with an empty equals target and one config reason R, it returns "<html>HEADER<br>-
    * EMPTY<br>- R</html>".
    */
   private String createInvalidityExplanation()
   {
      Stream<String> reasons = config.whyNotValid().stream();

      /** If the user is selecting Equals as their goal, also include a missing or invalid target value as a problem */
      String additionalReason = null;
      // A missing target is reported before a target that is not a number. Neither check runs
      // unless the goal is EQUAL_TO.
      if (config.getGoal() == QSolverConfiguration.Goal.EQUAL_TO)
      {
         if (goalEqualsValue == null || goalEqualsValue.getText() == null || goalEqualsValue.getText().isEmpty())
         {
            additionalReason = Messages.getString("SolverSetupPanel_EmptyEqualsGoalError");
         }
         else if (!goalEqualsValue.isValid())
         {
            additionalReason = Messages.getString("SolverSetupPanel_NonnumericEqualsGoalError");
         }
      }

      if (config.isValid() && additionalReason == null)
      {
         return null;
      }
      else
      {
         if (additionalReason != null)
         {
            // The equals problem is listed before the configuration's own reasons.
            reasons = Stream.concat(Stream.of(additionalReason), reasons);
         }

         return reasons.collect(Collectors.joining("<br>- ", "<html>" + Messages.getString("SolverSetupPanel_ErrorMessageHeader") + "<br>- ", "</html>"));
      }
   }

   /** A solver input range shows up as a range selector together with min/max bound widgets */
   private class InputRangeSelector extends PanelWidget<QInternalSolverInputRange> implements IHasEditorWidget
   {
      /**
       * Starts blank and is replaced by setValue. Every widget in the row reads it through
       * lambdas, so they see the replacement.
       */
      private QInternalSolverInputRange inputRange = QInternalSolverInputRange.INTERNAL_FACTORY.create();
      private ValidatedSelectorWidget.RangeWidget rangeWidget;

      public InputRangeSelector(AbstractInspectorAction<QInternalSolverInputRange> action)
      {
         super(action);
         setLayout(new MigLayout("insets 0"));

         // The id is built from the identity hash and used both as the MigLayout id and by
         // startEditing to place the OK/Cancel bar.
         String id = "inputRange" + System.identityHashCode(this);
         // The external validator stores the typed range before judging it, so validation also
         // updates this row's value.
         rangeWidget = editable(new ValidatedSelectorWidget.RangeWidget(frame, new ValueAction<Validated.NodeRange>(() -> inputRange.getValidatedRange(), this::setRange)), id, Messages.getString("SolverSetupPanel_InputRangeEditLabel"))
                                      .setPromptText(Messages.getString("SolverSetupPanel_InputRangePrompt"))
                                      .setExternalValidator((value) -> updateAndValidate(value), this::createInvalidErrorMessage);
         addBorder(rangeWidget.getWrappedComponent(), SolverColorGuide.getInputRangeBorderColor());
         add(rangeWidget, MessageFormat.format("id {0}, spanx, pushx, growx, wrap", id));

         add(new JLabel(Messages.getString("SolverSetupPanel_MinBoundLabel")), "gapbefore push");
         // Each bound widget gets the model and a supplier for the selected range's matrix. An
         // absent bound is passed to the widget as null.
         add(new BoundWidget(SolverSetupPanel.this.frame.getModel(), this::getMatrix, new ValueAction<>(() -> inputRange.getMin().orElse(null), this::setMin)).setPromptText(getDefaultPromptText(0.),true), "wmin 50, pushx, growx, gapright 5");
         add(new JLabel(Messages.getString("SolverSetupPanel_MaxBoundLabel")));
         add(new BoundWidget(SolverSetupPanel.this.frame.getModel(), this::getMatrix, new ValueAction<>(() -> inputRange.getMax().orElse(null), this::setMax)).setPromptText(getDefaultPromptText(1e6),true), "wmin 50, pushx, growx");
         // A trailing strut the width of the formula OK icon plus 2 pixels.
         add(Box.createHorizontalStrut(Images.cFormulaOKIcon.getIconWidth() + 2));

         // Revalidation is put off with invokeLater so it runs after the current update pass
         // finishes.
         addUpdatable(() -> XSwingUtilities.invokeLater(SolverSetupPanel.this,rangeWidget::updateValidation));
      }

      /**
       * Stores the range first, then grades it. Empty text gives NONE, so nothing is marked. An
       * open edit anywhere in the panel, or a valid range, gives OK. Anything else gives ERROR
       * with the joined reasons.
       */
      protected WidgetValidator.ValidationResult updateAndValidate(QNodeRange range)
      {
         inputRange.withRange(range);
         if (inputRange.getValidatedRange() == null || inputRange.getValidatedRange().getText() == null || inputRange.getValidatedRange().getText().isEmpty())
         {
            return new WidgetValidator.ValidationResult(WidgetValidator.ValidationLevel.NONE);
         }
         else if (currentEditor != null || inputRange.isValid())
         {
            return new WidgetValidator.ValidationResult(WidgetValidator.ValidationLevel.OK);
         }
         else
         {
            return new WidgetValidator.ValidationResult(WidgetValidator.ValidationLevel.ERROR, createInvalidErrorMessage(null));
         }
      }

      protected String createInvalidErrorMessage(String defaultMessage)
      {
         // Joins the range's reasons as HTML bullets: reasons A and B give "<html>- A<br>-
         // B</html>".
         return inputRange.whyNotValid().stream().collect(Collectors.joining("<br>- ", "<html>- ", "</html>"));
      }

      protected void setRange(Validated.NodeRange range)
      {
         inputRange.withRange(range);
         // fireAction reports the change to this row's action, and the frame repaint redraws the
         // sheet.
         fireAction();
         frame.getFrame().repaint();
      }

      protected void setMin(QSolverInputBound min)
      {
         // Optional.filter leaves a value only when the current min equals the new one, so an
         // equal value is ignored. With no current min and a null argument, filter yields empty
         // and withMin(null) still runs.
         if (!inputRange.getMin().filter((current) -> Objects.equals(current, min)).isPresent())
         {
            inputRange.withMin(min);
            fireAction();
            frame.getFrame().repaint();
         }
      }

      protected void setMax(QSolverInputBound max)
      {
         if (!inputRange.getMax().filter((current)->Objects.equals(current, max)).isPresent())
         {
            inputRange.withMax(max);
            fireAction();
            frame.getFrame().repaint();
         }
      }

      protected QMatrix getMatrix()
      {
         // Returns null when no range has been chosen yet.
         return Optional.ofNullable(inputRange.getRange()).map(QNodeRange::getMatrix).orElse(null);
      }

      @Override
      public QInternalSolverInputRange getValue()
      {
         return inputRange;
      }

      @Override
      public void setValue(QInternalSolverInputRange value)
      {
         // A null value resets the row to a blank range, and update() then refreshes its widgets.
         inputRange = value == null ? QInternalSolverInputRange.INTERNAL_FACTORY.create() : value;
         update();
      }

      @Override
      public void removeNotify()
      {
         // Repaints the frame when the row leaves the panel, for example when it is deleted from
         // the list.
         super.removeNotify();
         frame.getFrame().repaint();
      }

      @Override
      public void startEditing()
      {
         rangeWidget.startEditing();
      }
   }

   /** A solver constraint shows up as just an expression widget with some border to differentiate it. */
   private class ConstraintSelector extends PanelWidget<QInternalSolverConstraint> implements IHasEditorWidget
   {
      private QInternalSolverConstraint constraint;
      private ExpressionWidgetNew editor;

      public ConstraintSelector(AbstractInspectorAction<QInternalSolverConstraint> action)
      {
         super(action);
         setLayout(new MigLayout("insets 0"));

         String id = "constraint" + System.identityHashCode(this);
         // The getter returns null while no constraint is set, and edits go through _setValue,
         // which parses before storing.
         editor = editable(new ExpressionWidgetNew(frame, null, new ValueAction<>(() -> constraint == null ? null : constraint.getExpression(), this::_setValue)), id, Messages.getString("SolverSetupPanel_ConstraintEditLabel"));

         // Parses the candidate into a throwaway constraint without storing it. On failure it
         // shows only the first reason.
         editor.setValidator((value) -> {
            QInternalSolverConstraint expr = _parseExpression(value);
            if (expr.isValid())
               return new WidgetValidator.ValidationResult(WidgetValidator.ValidationLevel.OK);
            return new WidgetValidator.ValidationResult(WidgetValidator.ValidationLevel.ERROR, expr.whyNotValid().get(0));
         });
         editor.setPrompt(Messages.getString("SolverSetupPanel_ConstraintPrompt"));
         addBorder(editor.getEditor(), SolverColorGuide.getConstraintReferenceBorderColor());

         add(editor, MessageFormat.format("id {0}, growx, pushx", id));
      }

      @Override
      public Dimension getPreferredSize()
      {
         Dimension pref = super.getPreferredSize();

         // While this row is being edited, the OK/Cancel bar sits below the editor inside this
         // panel, so the preferred height grows by the bar's height.
         if (currentEditor == editor)
         {
            pref.height += endEditingButtons.getPreferredSize().height;
         }

         return pref;
      }

      private void _setValue(QExpression value)
      {
         constraint = _parseExpression(value);
         fireAction();
         frame.getFrame().repaint();
      }

      /**
       * Sets the desired type to a value list on the expression before wrapping it. A null
       * expression skips that step and goes straight to the factory.
       */
      private QInternalSolverConstraint _parseExpression(QExpression expression)
      {
         if (expression != null)
         {
            ((Expression)expression).setDesiredType(FunctionParameterType.cValueList);
         }
         return QInternalSolverConstraint.INTERNAL_FACTORY.create(expression);
      }

      @Override
      public QInternalSolverConstraint getValue()
      {
         return constraint;
      }

      @Override
      public void setValue(QInternalSolverConstraint value)
      {
         // Stores the value as given, without parsing it again, and notifies the row's action.
         constraint = value;
         fireAction();
      }

      @Override
      public void removeNotify()
      {
         super.removeNotify();
         frame.getFrame().repaint();
      }

      @Override
      public void startEditing()
      {
         editor.startEditing();
      }
   }

   public QInternalSolverConfiguration getCurrentConfiguration()
   {
      return config;
   }

   /**
    * The immutable configuration is copied into a mutable one, so edits here never change the
    * caller's object.
    */
   public void setCurrentConfiguration(QInternalSolverConfiguration.Immutable config)
   {
      this.config = config.mutableCopy();
      update();
      frame.getFrame().repaint();
   }

   /** Also copies a valid EQUALS goal value into the configuration before checking it. */
   public boolean canPerformOKAction()
   {
      if (goalEqualsValue != null)
      {
         if (goalEqualsValue.isValid())
         {
            config.goalEqualsValue(goalEqualsValue.get());
         }
         else if (config.getGoal() == QSolverConfiguration.Goal.EQUAL_TO)
         {
            return false;
         }
      }

      return config.isValid();
   }

   public void performOKAction()
   {
      // Checked again because this method can be called directly as well as through the button.
      if (!canPerformOKAction())
      {
         return;
      }

      try
      {
         // Only configurations with input value constraints trigger the warning. If the user
         // declines it, the method returns and nothing is saved or solved.
         if (config.hasInputValueConstraints() && !SolverUIUtilities.warnUserAboutCellConstraints(frame.getFrame()))
         {
            return;
         }

         // A Cancel or close in the overwrite prompt throws OperationCanceledException, which the
         // catch below absorbs, so the solve is skipped.
         saveConfigurationIfDesired();
         solve();
      }
      catch (OperationCanceledException oce)
      {
         // operation cancelled by user
      }
   }

   /**
    * Before running a solve, if the user has solver configuration cell property on the objective cell with a different
    * configuration on it, they are warned and perhaps overwrite it.
    */
   protected void saveConfigurationIfDesired() throws OperationCanceledException
   {
      // Looks up any configuration already stored as a property on the objective cell.
      QInternalSolverConfiguration.Immutable existingConfig = config.getObjectiveCell().getCellProperty(QInternalSolverConfiguration.CELL_CONFIG_PROPERTY);
      if (existingConfig != null && !Objects.equals(existingConfig, config))
      {
         int userChoice = SOptionPane.showOptionDialog(frame.getFrame(),
                                                              Messages.getString("SolverSetupPanel_OverwriteConfigurationPrompt"),
                                                              Messages.getString("SolverSetupPanel_OverwriteConfigurationPromptTitle"),
                                                              JOptionPane.YES_NO_CANCEL_OPTION,
                                                              JOptionPane.QUESTION_MESSAGE,
                                                              null,
                                                              null, null);
         
         // Cancel and close both abort. No keeps the existing property but still goes on to the
         // solve. Yes falls through and overwrites the property.
         if (userChoice == JOptionPane.CANCEL_OPTION || userChoice == JOptionPane.CLOSED_OPTION)
         {
            throw new OperationCanceledException();
         }
         else if (userChoice == JOptionPane.NO_OPTION)
         {
            return;
         }
         // otherwise they clicked yes so keep going & overwrite cell property
      }

      // Stores an immutable copy, so later edits to config do not change what the cell holds.
      CurrentSession.performInsecurely((VoidOperation)() -> config.getObjectiveCell().setCellProperty(QInternalSolverConfiguration.CELL_CONFIG_PROPERTY, config.immutableCopy()));
      frame.getFrame().repaint();
   }

   protected void solve()
   {
      // Runs _perform asynchronously with a progress text and a cancel option. The empty lambda
      // discards the result.
      AsyncUtilities.run(frame.getFrame(),
                         Messages.getString("SolverSetupPanel_ProgressPanelText"),
                         IAsyncTask.create(this::_perform,
                                           (arg) -> {}/* no return result */).cancelable());
   }

   /**
    * Runs the solver with the current configuration and reports the outcome to the user.
    *
    * @return always null
    */
   protected Void _perform()
   {
      // Declared outside the try so the cancel handler can reach a solver that has already been
      // created.
      QSolver solver = null;
      Model m = (Model)frame.getModel();
      // The current strategy is remembered so the finally block can restore it.
      String strategy = m.getCalculationStrategy();
      try
      {
         // The strategy is switched only when it is not already RANGE, and the finally block
         // restores it under the same test.
         if (!CalculationStrategy.RANGE.getKey().equals(strategy))
         {
            m.setCalculationStrategy(CalculationStrategy.RANGE.getKey());
         }

         // The solver is created only after any pending calculation has finished.
         m.waitForCalculationToComplete();

         solver = QSolver.FACTORY.create(config, frame.getModel());
         // The solve runs through frame.perform under the localized undo name.
         QSolver.Solution result = frame.perform(Messages.getString("SolverSetupPanel_SolveUndoName"), solver::solve);
         // Success and failure both end in an information dialog, and on failure it shows the
         // solver's error message.
         if (result.isSuccess())
         {
            SOptionPane.showMessageDialog(frame.getFrame(), Messages.getString("SolverSetupPanel_SolutionFoundText"), Messages.getString("SolverSetupPanel_SolutionFoundTitle"), JOptionPane.INFORMATION_MESSAGE);
         }
         else
         {
            SOptionPane.showMessageDialog(frame.getFrame(), result.getErrorMessage(), Messages.getString("SolverSetupPanel_SolverFailedTitle"), JOptionPane.INFORMATION_MESSAGE);
         }
      }
      catch (QSolver.CircularReferencesException cre)
      {
         SOptionPane.showMessageDialog(frame.getFrame(), cre.getMessage(), Messages.getString("SolverSetupPanel_CircularReferencesDetectedTitle"), JOptionPane.INFORMATION_MESSAGE);
      }
      catch (QSolver.InvalidConfigurationException ice)
      {
         SOptionPane.showMessageDialog(frame.getFrame(), ice.getMessage(), Messages.getString("SolverSetupPanel_InvalidConfigurationTitle"), JOptionPane.INFORMATION_MESSAGE);
      }
      catch (OperationCanceledException oce)
      {
         // user canceled; this is okay
         if (solver != null)
         {
            solver.cancel();
         }
      }
      finally
      {
         if (!CalculationStrategy.RANGE.getKey().equals(strategy))
         {
            m.setCalculationStrategy(strategy);
         }
      }
      
      return null;
   }
}
