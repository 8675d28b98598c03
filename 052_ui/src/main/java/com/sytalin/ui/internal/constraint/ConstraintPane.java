package com.sytalin.ui.internal.constraint;

import com.sytalin.core.api.grid.format.QHasConstrainedValues;
import com.sytalin.core.api.grid.range.QFullProjectionRange;
import com.sytalin.engine.api.QCell;
import com.sytalin.engine.api.constraint.QBooleanConstraint;
import com.sytalin.engine.api.constraint.QCategoryConstraint;
import com.sytalin.engine.api.constraint.QExpressionBasedListConstraint;
import com.sytalin.engine.api.constraint.QInputCellConstraint;
import com.sytalin.engine.api.constraint.QInputCellConstraintList;
import com.sytalin.engine.api.constraint.QListConstraint;
import com.sytalin.engine.api.constraint.QNoConstraint;
import com.sytalin.engine.api.constraint.QNotEmptyConstraint;
import com.sytalin.engine.api.constraint.QNumberConstraint;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.iapi.SystemPropertyUtilities;
import com.dornelix.general.core.iapi.value.DateTimeConfiguration;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.actions.swing.AbstractSubxAction;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.api.swing.SOptionPane;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.actions.AbstractWidgetAction;
import com.dornelix.general.ui.iapi.actions.ValueAction;
import com.dornelix.general.ui.iapi.dialogs.DialogContentPane;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.widgets.Label;
import com.dornelix.general.ui.iapi.widgets.MigButtonPanel;
import com.dornelix.general.ui.iapi.widgets.PanelWidget;
import com.dornelix.general.ui.iapi.widgets.SingleListWidget;
import com.dornelix.general.ui.iapi.widgets.TextArea;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.IntStream;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Dialog content for editing the input constraints of a target over a cell range. The inner pane
 * holds the edit state, and OK writes the result back to the target through AsyncUtilities.
 */
public class ConstraintPane extends DialogContentPane
{
  //--------------------------
  // Constants
  //--------------------------
  private static final boolean USE_BOOLEAN_CONSTRAINT_FEATURE =
    SystemPropertyUtilities.getBooleanProperty(
      "sytalin.ui.booleanConstraintsFeature", true);
  
  /**
   * Chooses the expression-list card. It defaults to DynamicListConstraintPanel, and
   * SelectExpressionListConstraintPanel is used only when this property is true.
   */
  private static final boolean USE_SIMPLE_SELECT_PANEL =
    SystemPropertyUtilities.getBooleanProperty(
      "sytalin.ui.useSelectExpressionPanel", false);
  
  public static final String cNotEmptyCheckBoxLabel =
    Messages.getString("ConstraintPane_NotEmptyCheckBoxLabel");

  // Names of the selectable constraint types, in display order.
  protected static final List<String> sTypeNames =
    USE_BOOLEAN_CONSTRAINT_FEATURE
    ? Arrays.asList(
        QNoConstraint.cAnyValueName
      , QNotEmptyConstraint.cName
      , QBooleanConstraint.cName
      , QNumberConstraint.cDateName
      , QListConstraint.cListName
      , QCategoryConstraint.cCategoryName
      , QExpressionBasedListConstraint.NAME
      , QNumberConstraint.cDecimalName
      , QNumberConstraint.cIntegerName
    )
    : Arrays.asList(
        QNoConstraint.cAnyValueName
      , QNotEmptyConstraint.cName
      , QNumberConstraint.cDateName
      , QListConstraint.cListName
      , QCategoryConstraint.cCategoryName
      , QExpressionBasedListConstraint.NAME
      , QNumberConstraint.cDecimalName
      , QNumberConstraint.cIntegerName
    );
  
  /**
   * The target of getting and setting constraints.
   */
  QHasConstrainedValues.Mutable target;

  /**
   * Main content for the {@link ConstraintPane}.
   */
  JPanel contents;
  
  /**
   * Widget that contains the main content of the panel.
   */
  InnerConstraintPane pane;
  
  private QModelDocumentFrame modelFrame;
  
  private QFullProjectionRange projectionRange;

  
  //--------------------------
  // Constructor
  //--------------------------
  /**
   * Create a {@link ConstraintPane}.
   *
   * @param dialog  the dialog containing this instance.
   * @param target  the target of getting and setting constraints.
   * @param projectionRange  the range of cells whose constraints are being set.
   */
  public ConstraintPane(SubxDialog dialog,
                        QHasConstrainedValues.Mutable target,
                        QFullProjectionRange projectionRange,
                        QModelDocumentFrame modelFrame)
  {
    // The fields must be assigned before initComponents, because it passes modelFrame and
    // projectionRange into the inner pane.
    super(dialog);

    this.target = target;
    this.projectionRange = projectionRange;
    this.modelFrame = modelFrame;
    
    initComponents();

    // Must run after initComponents, since it writes into the pane that initComponents creates.
    setTypeForConstraint(target);
  }

  /**
   * Initializes the main content for the {@link ConstraintPane} and
   * performs layout.
   */
  protected void initComponents()
  {
    // Create the content panel, using MigLayout for full control
    contents = new JPanel(new MigLayout("insets dialog, gapy 6"));
    
    // Create the inner constraint pane and add it to the top of the contents.
    pane = new InnerConstraintPane(null, modelFrame, projectionRange);
    pane.addUpdatable(this);
    contents.add(pane, "wrap");

    // Create the OK/Cancel button panel below the inner pane.
    AbstractSubxAction[] actionArr = new AbstractSubxAction[] {
      createOKAction(),
      createCancelAction(),
    };
    // The button row spans all grid columns below the inner pane and is right-aligned at the
    // bottom.
    contents.add(new MigButtonPanel.HorizontalButtonPanel(actionArr, 0, false, "ok, cancel, help2"), 
                 "alignx right, aligny bottom, spanx, pushx, growx, pushy 1, gaptop 10");
    
    // Add the main contents to the ConstraintPane.
    add(contents);

    // Update all the components.
    update();

    // Disallow resizing.
    dialog.setResizable(false);
  }

  @Override
  public MigButtonPanel createButtonPanel()
  {
    // Buttons are added in initComponents.
    return null;
  }

  /**
   * Updates the inner constraint pane with the given
   * {@link QHasConstrainedValues} object.
   *
   * @param target  the given {@link QHasConstrainedValues} object.
   */
  private void setTypeForConstraint(QHasConstrainedValues target)
  {
    // A MultipleValueException leaves the pane at null, which shows the "Multiple" card and
    // selects no type.
    try
    {
      // Update the inner constraint panel.
      QInputCellConstraintList constraints = target.getValueConstraints();
      pane.setValue(constraints);
    }
    catch(MultipleValueException e)
    {
      pane.setValue(null);
    }
    update();
  }

  /**
   * Get the {@link QInputCellConstraintList} object that is currently
   * represented.
   *
   * @return the {@link QInputCellConstraintList} object that is
   * currently represented.
   */
  public QInputCellConstraintList getConstraint()
  {
    // Not a cached read. The inner pane rebuilds its constraint from the visible card on every
    // call.
    return pane.getValue();
  }

  /**
   * Null occurs in the "Multiple" state until a type is picked, or when the visible card yields no
   * constraint.
   */
  public boolean actionCanOK()
  {
    return getConstraint() != null;
  }

  @Override
  public void performOKAction()
  {
    // Get the constraint.
    QInputCellConstraintList constraint = getConstraint();
    
    // Show error dialog if the narrow constraint is not valid.
    if (constraint == null)
    {
      SOptionPane.showMessageDialog(dialog,
                                    Messages.getString("ConstraintPane40"),
                                    Messages.getString("ConstraintPane41"),
                                    JOptionPane.WARNING_MESSAGE);
      return;
    }

    // Stays 0 when the sanity check passes, so the write goes ahead without asking.
    int option = JOptionPane.YES_OPTION; // 0 = YES, 1 = NO
    
    if (!sanityCheckConstraint(constraint))
    {
      // Only an answer of 0 goes ahead. Any other result, including closing the box, aborts the
      // write.
      option = SOptionPane.showConfirmDialog(this,
                                             Messages.getString("ConstraintPane.TooManyValuesMessage"),
                                             Messages.getString("ConstraintPane.TooManyValuesTitle"),
                                             JOptionPane.YES_NO_OPTION,
                                             JOptionPane.WARNING_MESSAGE);
    }
    
    if (option != JOptionPane.YES_OPTION)
    {
      return;
    }
    
    // Captures the local list that was just checked, so the value written is the one validated
    // above.
    AsyncUtilities.runOperation(this,
                                Messages.getString("ConstraintPane0"),
                                modelFrame,
                                (IOperation) ((VoidOperation) () -> target.setValueConstraints(constraint)));

    super.performOKAction();
  }
  
  /**
   * Returns false only when a list constraint produces 10001 or more values, so 10000 passes and
   * 10001 asks first. Only the first cell of the range is evaluated, and any other constraint type
   * always passes.
   */
  private boolean sanityCheckConstraint(QInputCellConstraintList constraint)
  {
    // Check to see if the range is too large and notify user to try again if she wants to.
    QListConstraint listConstraint = QInputCellConstraintList.Util.getConstraint(constraint, QListConstraint.class);
    
    if (listConstraint != null)
    {
      return listConstraint.getListValues((QCell) projectionRange.getCellIterator().next()).size() < 10001;
    }
    
    return true;
  }

  //-----------------------------------------------------------------------
  // InnerConstraintPane
  //-----------------------------------------------------------------------
  private static class InnerConstraintPane extends PanelWidget<QInputCellConstraintList>
  {
    protected NumberConstraintPanel decimalPanel;
    protected NumberConstraintPanel integerPanel;
    protected ListConstraintPanel listPanel;
    protected CategoryConstraintPanel categoryPanel;
    protected PanelWidget<QInputCellConstraintList> expressionPanel;
    protected PanelWidget<QInputCellConstraintList> datePanel;
    protected NotEmptyConstraintPanel notEmptyPanel;
    protected BooleanConstraintPanel booleanPanel;
    protected CardLayout groups;
    protected JPanel cardPanel;
    /**
     * Starts on the first list entry, the any-value type.
     */
    protected String typeName = sTypeNames.get(0);
    
    private QInputCellConstraintList constraint;
    private SingleListWidget<String> constraintTypeList;
    private QModelDocumentFrame modelFrame;
    private QFullProjectionRange projectionRange;
    
    /**
     * Constructor to create the inner constraint pane containing the
     * input widgets.
     *
     * @param action  the action to invoke when constraint is changed.
     */
    public InnerConstraintPane(AbstractInspectorAction<QInputCellConstraintList> action,
                               QModelDocumentFrame modelFrame,
                               QFullProjectionRange projectionRange)
    {
      super(action);
      
      this.projectionRange = projectionRange;

      this.modelFrame = modelFrame;
      
      // MigLayout to facilitate better control over layout.
      this.setLayout(new MigLayout("insets 0, gapy 6"));

      // Create the action for the list of constraint types.
      AbstractWidgetAction<String> constraintTypeListAction =
        new AbstractWidgetAction<String>()
      {
        protected void performAction(IWidget<String> widget)
        {
          String newType = widget.getValue();
          // Reselecting the current type does nothing, so the constraint is not rebuilt
          // needlessly.
          if (!newType.equals(typeName))
          {
            typeName = newType;
            groups.show(cardPanel, typeName);
            // Rebuilds the constraint from the card that was just shown, so the constraint and the
            // selected type stay in step.
            updateValue();
          }
        }

        @Override
        protected void updateAction()
        {
          super.updateAction();
          // Resyncs the list selection with typeName. While typeName is "Multiple" it matches no
          // option.
          setCurrentValue(typeName);
          setCurrentOptions(sTypeNames);
        }
      };

      // Create the list of constraint types.
      constraintTypeList = new SingleListWidget<String>(constraintTypeListAction, false);
      constraintTypeList.setName("ValueTypeList");

      // Add constraint type label that spans 2 grid columns.
      add(new Label(Messages.getString("ConstraintPane7")), "spanx 2, wrap");

      // Add the list of constraint types.
      add(new JScrollPane(constraintTypeList), "aligny top, width 75::, height 150::");

      // Initialize the card panel and add to the layout in the 2nd column, allowing it to grow.
      cardPanel = new JPanel();
      // Leaves an 8-pixel gap between the type list and the cards.
      cardPanel.setBorder(new EmptyBorder(0,8,0,0));
      groups = new CardLayout();
      cardPanel.setLayout(groups);
      notEmptyPanel = createNotEmptyPanel();
      cardPanel.add(notEmptyPanel, QNotEmptyConstraint.cName);
      // The boolean card exists only with the feature on, matching sTypeNames. This is why
      // setValue maps Boolean to the NotEmpty type when the feature is off.
      if (USE_BOOLEAN_CONSTRAINT_FEATURE)
      {
        booleanPanel = createBooleanPanel();
        cardPanel.add(booleanPanel, QBooleanConstraint.cName);
      }
      decimalPanel = createDecimalPanel();
      cardPanel.add(decimalPanel, QNumberConstraint.cDecimalName);
      integerPanel = createIntegerPanel();
      cardPanel.add(integerPanel, QNumberConstraint.cIntegerName);
      datePanel = createDatePanel();
      cardPanel.add(datePanel, QNumberConstraint.cDateName);
      listPanel = createListPanel();
      cardPanel.add(listPanel, QListConstraint.cListName);
      categoryPanel = createCategoryPanel();
      cardPanel.add(categoryPanel, QCategoryConstraint.cCategoryName);
      expressionPanel = createExpressionPanel();
      cardPanel.add(expressionPanel, QExpressionBasedListConstraint.NAME);
      JComponent anyPanel = createMessagePanel(Messages.getString("ConstraintPane10")
        + "\n\n\n");
      cardPanel.add(anyPanel, QNoConstraint.cAnyValueName);

      JComponent multiPanel = createMessagePanel(Messages.getString("ConstraintPane11"));
      // This key must match the literal set in setValue for a null value.
      cardPanel.add(multiPanel, "Multiple");
      add(cardPanel, "pushy, pushx, growx 100, growy, wrap");
    }

    /**
     * Get the {@link QInputCellConstraintList} object currently
     * represented.
     *
     * @return the {@link QInputCellConstraintList} object currently
     * represented.
     */
    @Override
    public QInputCellConstraintList getValue()
    {
      // Update current value.
      updateValue();

      // Return the value.
      return constraint;
    }

    /**
     * Set the value for this pane.
     *
     * @param value  the value for this pane.
     */
    @Override
    public void setValue(QInputCellConstraintList value)
    {
      // Null means the target could not report a single constraint list.
      constraint = value;

      if (constraint == null)
      {
        // Set to something that does not match any 
        // QInputCellContraint type, so that the user will be unable to choose
        // one of the existing options.
        typeName = "Multiple";
      }
      else
      {
        // Only the first entry picks the type. If no branch below matches, typeName keeps its
        // previous value.
        QInputCellConstraint firstConstraint =
          constraint.get(0);

        // Update the type name.
        if (firstConstraint instanceof QNoConstraint)
        {
          typeName = QNoConstraint.cAnyValueName;
        }
        else if (firstConstraint instanceof QNotEmptyConstraint)
        {
          typeName = QNotEmptyConstraint.cName;
        }
        else if ("Boolean".equals(firstConstraint.getType()))
        {
          if (USE_BOOLEAN_CONSTRAINT_FEATURE)
          {
            typeName = QBooleanConstraint.cName;
          }
          else
          {
            // Without the boolean feature, fall back to the NotEmpty validator.
            typeName = QNotEmptyConstraint.cName;
          }
        }
        else if ("Date".equals(firstConstraint.getType()))
        {
          typeName = QNumberConstraint.cDateName;
        }
        else if (firstConstraint instanceof QCategoryConstraint)
        {
          typeName = QCategoryConstraint.cCategoryName;
        }
        else if (firstConstraint instanceof QExpressionBasedListConstraint)
        {
          typeName = QExpressionBasedListConstraint.NAME;
        }
        else if (firstConstraint instanceof QListConstraint)
        {
          typeName = QListConstraint.cListName;
        }
        else if ("Decimal".equals(firstConstraint.getType()))
        {
          typeName = QNumberConstraint.cDecimalName;
        }
        else if ("Integer".equals(firstConstraint.getType()))
        {
          typeName = QNumberConstraint.cIntegerName;
        }
      }
      update();
    }

    /**
     * update any subcomponents as necessary.
     */
    @Override
    public void update()
    {
      super.update();
      groups.show(cardPanel, typeName);
    }

    /**
     * updates the displayed value with all the
     * changes made to the field data.
     */
    protected void updateValue()
    {
      // A typeName of "Multiple" matches no branch, so constraint keeps its current value, which
      // is null after setValue(null).
      if (QNoConstraint.cAnyValueName.equals(typeName))
      {
        constraint = QInputCellConstraintList.cFactory.create(
          (QInputCellConstraint) QNoConstraint.cFactory.create());
      }
      else if (QNotEmptyConstraint.cName.equals(typeName))
      {
        constraint = notEmptyPanel.getValue();
      }
      else if (QBooleanConstraint.cName.equals(typeName))
      {
        constraint = booleanPanel.getValue();
      }
      else if (QNumberConstraint.cDateName.equals(typeName))
      {
        constraint = datePanel.getValue();
      }
      else if (QListConstraint.cListName.equals(typeName))
      {
        constraint = listPanel.getValue();
      }
      else if (QCategoryConstraint.cCategoryName.equals(typeName))
      {
        constraint = categoryPanel.getValue();
      }
      else if (Objects.equals(typeName, QExpressionBasedListConstraint.NAME))
      {
        constraint = expressionPanel.getValue();
      }
      else if (QNumberConstraint.cDecimalName.equals(typeName))
      {
        constraint = decimalPanel.getValue();
      }
      else if (QNumberConstraint.cIntegerName.equals(typeName))
      {
        constraint =  integerPanel.getValue();
      }
    }

    /**
     * Enable or disable this set of input widgets.
     *
     * @param b  true to enable, false to disable.
     */
    @Override
    public void setEnabled(boolean b)
    {
      super.setEnabled(b);
      constraintTypeList.setEnabled(b);
    }

    /**
     * Create a {@link NumberConstraintPanel} for a decimal constraint.
     *
     * @return the newly created {@link NumberConstraintPanel}.
     */
    private NumberConstraintPanel createDecimalPanel()
    {
      // create constraint action for the decimal constraint panel
      AbstractWidgetAction<QInputCellConstraintList> action = createConstraintAction();
      String message = Messages.getString("ConstraintPane33");
      return new NumberConstraintPanel(message, action, "Decimal");
    }

    /**
     * Create a {@link NotEmptyConstraintPanel} for a non-empty constraint.
     *
     * @return the newly created {@link NotEmptyConstraintPanel}.
     */
    private NotEmptyConstraintPanel createNotEmptyPanel()
    {
      // create constraint action for the not empty constraint panel
      AbstractWidgetAction<QInputCellConstraintList> action = createConstraintAction();
      String message = Messages.getString("ConstraintPane_NotEmpty");
      return new NotEmptyConstraintPanel(message, action);
    }

    /**
     * Create a {@link NumberConstraintPanel} for an integer constraint.
     *
     * @return the newly created {@link NumberConstraintPanel}.
     */
    private NumberConstraintPanel createIntegerPanel()
    {
      // create constraint action for the integer constraint panel
      AbstractWidgetAction<QInputCellConstraintList> action = createConstraintAction();
      String message = Messages.getString("ConstraintPane35");
      return new NumberConstraintPanel(message, action, "Integer");
    }

   /**
    * Create a panel for a date constraint.
    *
    * @return the newly created date constraint panel.
    */
    private PanelWidget<QInputCellConstraintList> createDatePanel()
    {
      // create constraint action for the date constraint panel
      AbstractWidgetAction<QInputCellConstraintList> action = createConstraintAction();
      String message = Messages.getString("ConstraintPane37");
      PanelWidget<QInputCellConstraintList> panel;
      // The date card is chosen once per pane. NewDateConstraintPanel is used when
      // DateTimeConfiguration.useDateObject() is true, and DateConstraintPanel otherwise.
      if (DateTimeConfiguration.useDateObject())
      {
        panel = new NewDateConstraintPanel(message, action);
      }
      else
      {
        panel = new DateConstraintPanel(message, action);
      }
      return panel;
    }

    /**
     * Create a {@link ListConstraintPanel} for a list constraint.
     *
     * @return the newly created {@link ListConstraintPanel}.
     */
    private ListConstraintPanel createListPanel()
    {
      // create constraint action for the list constraint panel
      AbstractWidgetAction<QInputCellConstraintList> action = createConstraintAction();
      String message = Messages.getString("ConstraintPane39");
      return new ListConstraintPanel(message, action, projectionRange);
    }

    /**
     * Create a {@link CategoryConstraintPanel} for a category constraint.
     *
     * @return the newly created {@link CategoryConstraintPanel}.
     */
    private CategoryConstraintPanel createCategoryPanel()
    {
      // create constraint action for the category constraint panel
      AbstractWidgetAction<QInputCellConstraintList> action = createConstraintAction();
      String message = Messages.getString("ConstraintPane42");
      return new CategoryConstraintPanel(message, action, modelFrame);
    }
    
    /**
     * Create a {@link BooleanConstraintPanel}.
     * @return the newly created panel.
     */
    private BooleanConstraintPanel createBooleanPanel()
    {
      // create constraint action for the panel
      AbstractWidgetAction<QInputCellConstraintList> action = createConstraintAction();
      final String message = Messages.getString("ConstraintPane.BooleanConstraintDescription");
      return new BooleanConstraintPanel(message, action);
    }

    /**
     * Creates the panel for expression based constraints
     * @return the newly created panel.
     */
    private PanelWidget<QInputCellConstraintList> createExpressionPanel()
    {
      final AbstractWidgetAction<QInputCellConstraintList> action =
          createConstraintAction();
      
      PanelWidget<QInputCellConstraintList> panel;
      if (USE_SIMPLE_SELECT_PANEL)
      {
        panel = new SelectExpressionListConstraintPanel(action, modelFrame, projectionRange);
      }
      else
      {
        panel = new DynamicListConstraintPanel(action, modelFrame, projectionRange);
      }
      return panel;
    }
    /**
     * Create the action to reference variable constraint attribute.
     *
     * @return the newly created action.
     */
    private ValueAction<QInputCellConstraintList> createConstraintAction()
    {
      // Every card shares this same get/set pair on the constraint field, so editing any card
      // writes the field directly. updateValue then overwrites it from whichever card is visible.
      return new ValueAction<QInputCellConstraintList>(() -> constraint, value -> constraint = value);
    }

    /**
     * Create panel to display a message.
     *
     * @return the newly created panel.
     */
    private JComponent createMessagePanel(String message)
    {
      JPanel panel = new JPanel(new MigLayout("ins 0 2 2 2"));

      TextArea textArea = new TextArea(message, false);
      textArea.setBackground(getBackground());
      textArea.setSize(new Dimension(200, 200));

      panel.add(textArea, "growx, pushx");
      return panel;
    }
  }

  
  //--------------------------
  // Constraint utils
  //--------------------------
  public static <T> T getConstraint(QInputCellConstraintList list, Class<T> type)
  {
    // Returns the first entry in list order that adapts to type, or null when none does or the
    // list is empty.
    return IntStream.range(0, list.size())
                    .mapToObj(list::get)
                    .map(constraint -> AdaptableUtilities.getInterface(constraint, type))
                    .filter(Objects::nonNull)
                    .findFirst()
                    .orElse(null);
  }
  
  /**
   * Looks at every entry, not only the first one that setValue uses to pick the type.
   */
  public static boolean hasNotEmptyConstraint(QInputCellConstraintList value)
  {
    return getConstraint(value, QNotEmptyConstraint.class) != null;
  }
  
}
