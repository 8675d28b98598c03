/*
 * Opens a non-modal dialog that decides how a category gets its items. The category can have no
 * generator, a count generator driven by a formula, or a names generator that reads item names
 * from a list of cell ranges. The panel reads the category's current structure advisor to set its
 * starting state. It switches cards between those three modes, and it refuses input that refers to
 * the category's own matrix. On save it runs an async operation that replaces or clears the
 * advisor. The sorted and writable flags for names exclude each other, and a system property
 * decides whether they are edited with two checkboxes or one dropdown.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.core.api.grid.range.QProjectionCategory;
import com.sytalin.engine.api.ICategoryStructureAdvisor;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QExpression;
import com.sytalin.engine.api.QNodeRange;
import com.sytalin.engine.api.constraint.QCategorySizeItemGenerator;
import com.sytalin.engine.api.constraint.QCellRangeCategoryItemGenerator;
import com.sytalin.engine.api.formula.term.QFunctionTerm;
import com.sytalin.engine.api.formula.term.QRangeTerm;
import com.sytalin.engine.api.formula.term.QTerm;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalModel;
import com.sytalin.engine.iapi.Validated;
import com.sytalin.engine.iapi.formula.FormulaUtilities;
import com.sytalin.engine.iapi.time.TimeCategoryConfiguration;
import com.sytalin.engine.internal.category.CellRangeCategoryItemGenerator;
import com.sytalin.ui.api.QApplicationUI;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.general.QActionUtils;
import com.sytalin.ui.api.spreadsheet.QExpressionWidget;
import com.sytalin.ui.iapi.widgets.ValidatedSelectorWidget;
import com.sytalin.ui.internal.general.Images;
import com.sytalin.ui.internal.solver.ComplexListWidget;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.iapi.SystemPropertyUtilities;
import com.dornelix.general.core.iapi.util.StringUtilities;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.actions.swing.SimpleAction;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.api.swing.SOptionPane;
import com.dornelix.general.ui.api.widgets.UpdatablePanel;
import com.dornelix.general.ui.api.widgets.WidgetValidator;
import com.dornelix.general.ui.iapi.actions.ValueAction;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.widgets.CheckBox;
import com.dornelix.general.ui.iapi.widgets.ComboBox;
import com.dornelix.general.ui.iapi.widgets.RadioButton;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class ConfigureCategoryGeneratorAction extends AbstractContextAction
  {
  /**
   * Icons for the off and on states of the automatic toggle button.
   */
  protected static final Icon ON_ICON = Images.instance().getIcon("ButtonOn_26.png");
  protected static final Icon OFF_ICON = Images.instance().getIcon("ButtonOff_26.png");
  
  /**
   * Read once when the class loads. When true, the names card shows one combo box of Options
   * instead of the separate writable and sorted checkboxes.
   */
  protected static final boolean SHOW_DROPDOWN 
      = SystemPropertyUtilities.getBooleanProperty( "sytalin.ui.useOptionsDropdown", false );
  
  /**
   * The three allowed mixes of sorted and writable. There is no sorted-and-editable entry because
   * setSorted and setWritable each clear the other flag. toString returns the localized label, so
   * the combo box shows that text.
   */
  public enum Options
    {
    SORTED_NOT_EDITABLE( 
        Messages.getString( "ConfigureCategoryGeneratorAction_ComboBoxLabel_SortNoEdit" ) ),
    
    NOT_SORTED_BUT_EDITABLE( 
        Messages.getString( "ConfigureCategoryGeneratorAction_ComboBoxLabel_NoSortButEdit") ),
    
    NOT_SORTED_OR_EDITABLE( 
        Messages.getString( "ConfigureCategoryGeneratorAction_ComboBoxLabel_NoSortNoEdit" ) );
    
    Options( String s )
      {
      label = s;
      }
    
    private final String label;
    
    @Override
    public String toString()
      {
      return label;
      }
    }
  
  /**
   * Takes the projection category and model frame from the context, which isEnabled has already
   * checked for null, and opens the setup dialog.
   */
  public void performAction( IActionContext context, XActionEvent xActionEvent )
    {
    QProjectionCategory category =
        context.getInterface( QProjectionCategory.class );
    QModelDocumentFrame parent = QActionUtils.cInstance.getModelFrame( context );
    showSetupDialog( parent, category );
    }
  
  /**
   * The dialog is created non-modal, so this returns as soon as it is shown. The panel's Save and
   * Cancel buttons close it later.
   */
  private void showSetupDialog( QModelDocumentFrame parent, QProjectionCategory category )
    {
    SubxDialog dialog = new SubxDialog( parent.getFrame(),
        Messages.getString( "ConfigureCategoryGeneratorAction_DialogTitle" ), false );
    ConfigureCategoryPanel pane = new ConfigureCategoryPanel( dialog, parent, category );
    dialog.setContentPane( pane );
    dialog.pack();
    dialog.setLocationRelativeTo( parent.getFrame() );
    dialog.setVisible( true );
    }
  
  /**
   * Enabled only when the context has both a projection category and a model frame. The category
   * must not be a time category or a data-item category, and the matrix permission check for
   * configuring item generators must pass.
   */
  protected boolean isEnabled( IActionContext context )
    {
    QProjectionCategory pCat = context.getInterface( QProjectionCategory.class );
    if( pCat == null || QActionUtils.cInstance.getModelFrame( context ) == null )
      {
      return false;
      }
    QCategory category = pCat.getCategory();
    if( category.getCategoryStructureAdvisor() instanceof TimeCategoryConfiguration ||
        category.isDataItemCategory() )
      {
      return false;
      }
    return QInternalMatrix.cCanConfigureCategoryItemGenerator.checkPermission(
        pCat.getProjection().getMatrix(), category );
    }

  /**
   * The action opens no transaction of its own. The model change happens later, inside the
   * AsyncUtilities operation started by commit.
   */
  public boolean runInTransaction()
    {
    return false;
    }

  public boolean runSynchronously()
    {
    return true;
    }
  
  /**
   * Chooses the generator kind and the card shown. Any advisor that is not a size generator, null
   * included, starts as NAMES.
   */
  private enum CIGType
    {
    SIZE,
    NAMES
    }
  
  /**
   * Holds the edit state (useGenerator, type, ranges, sorted, writable). Widgets read and write
   * this state through suppliers and setters, and update() refreshes them after each change.
   */
  private static class ConfigureCategoryPanel extends UpdatablePanel
    {
    private static final String INSETS_0 = "insets 0";
    private SubxDialog dialog;
    private QModelDocumentFrame parentFrame;
    private QProjectionCategory category;
    /**
     * Starts true only when the category already has an advisor of any kind.
     */
    private boolean useGenerator;
    private CIGType type;
    /**
     * Set only when the existing advisor is a cell-range generator. Otherwise it stays null, and
     * commit then skips the reorder warning.
     */
    private QCellRangeCategoryItemGenerator.SortMode originalSortMode;
    
    JToggleButton useButton;
    JPanel configPanel;
    CardLayout configLayout;
    JPanel radioButtonPane;
    ComplexListWidget<Validated.NodeRange, ValidatedSelectorWidget.RangeWidget> namesWidget;
    
    QExpressionWidget sizeWidget;
    
    /**
     * Backs the names list widget. Entries can be null for empty tiles; validation skips them and
     * setNamesGenerator filters them out.
     */
    List<Validated.NodeRange> ranges = new ArrayList<>();
    
    /**
     * Kept mutually exclusive by setSorted and setWritable. Both are seeded from an existing
     * cell-range generator in createNamesPanel.
     */
    boolean writable = false;
    boolean sorted = false;
    
    public ConfigureCategoryPanel( SubxDialog dialog, 
        QModelDocumentFrame frame, QProjectionCategory category )
      {
      super( new MigLayout( "insets dialog" ) );
      this.dialog = dialog;
      this.parentFrame = frame;
      this.category = category;
      // A size generator selects SIZE. Anything else selects NAMES, and a cell-range generator
      // also records its sort mode for the warning in commit.
      ICategoryStructureAdvisor advisor = category.getCategory().getCategoryStructureAdvisor();
      if( advisor instanceof QCategorySizeItemGenerator )
        {
        type = CIGType.SIZE;
        }
      else
        {
        type = CIGType.NAMES;
        if( advisor instanceof QCellRangeCategoryItemGenerator )
          {
          originalSortMode = ((QCellRangeCategoryItemGenerator)advisor).getSortMode();
          }
        }
      useGenerator = advisor != null;
      add( new JLabel( Messages.getString( "ConfigureCategoryGeneratorAction.GeneralDirections" ) ), 
          "spanx, wrap 24" );
      // setAction reconfigures the button from the action, so the icons are set again after it.
      // The button's selected state is what setUseGenerator receives.
      useButton = new JToggleButton( OFF_ICON, useGenerator );
      useButton.setAction( new SimpleAction( () -> 
          setUseGenerator( useButton.getModel().isSelected() ) ) );
      useButton.setIcon( OFF_ICON );
      useButton.setSelectedIcon( ON_ICON );
      useButton.setBackground( getBackground() );
      useButton.putClientProperty( "Button.pressedBackground", getBackground() );
      useButton.setFocusable( false );
      JLabel autoLabel = new JLabel( Messages.getString( "ConfigureCategoryGeneratorAction.Automatic" ) );
      autoLabel.setFont( autoLabel.getFont().deriveFont( 16f ) );
      add( autoLabel, "split" );
      add( useButton, "gapx 6, wrap 24" );
      radioButtonPane = new JPanel( new MigLayout( INSETS_0 ) );
      // Both radio buttons read their checked state from type and are enabled only while
      // useGenerator is true. updateCards also hides their pane when it is false.
      RadioButton itemName = new RadioButton( new ValueAction( 
          Messages.getString( "ConfigureCategoryGeneratorAction" +
              ".ItemNamesRadio" ), () -> type == CIGType.NAMES, 
          (selected) -> setType( CIGType.NAMES ) ).setEnabler( () -> useGenerator ) );
      RadioButton autoSize = new RadioButton( new ValueAction( 
          Messages.getString( "ConfigureCategoryGeneratorAction.ItemCountRadio" ), 
          () -> type == CIGType.SIZE, 
          ( selected ) -> setType( CIGType.SIZE ) ).setEnabler( () -> useGenerator ) );
      radioButtonPane.add( itemName, "wrap" );
      radioButtonPane.add( autoSize, "" );
      add( radioButtonPane, "gapx 10, wrap" );
      configPanel = new JPanel();
      configLayout = new CardLayout();
      configPanel.setLayout( configLayout );
      configPanel.setBorder( new EmptyBorder( 10, 10, 10, 10 ) );
      // The NONE card, shown when automatic generation is off, only carries the manual-edit
      // message.
      JPanel blankPanel = new JPanel();
      blankPanel.setMinimumSize( new Dimension( 300, 50 ) );
      blankPanel.setLayout( new MigLayout( INSETS_0 ) );
      blankPanel.add( new JLabel( 
          Messages.getString( "ConfigureCategoryGeneratorAction.ManualEditMsg" ) ), 
          "pushy, aligny top" );
      // These card keys must match the strings that updateCards passes to configLayout.show.
      configPanel.add( blankPanel, "NONE" );
      // The size panel must exist before updateCards runs, because updateCards calls
      // sizeWidget.requestInputFocus when the type is SIZE.
      JPanel sizePanel = createSizePanel();
      configPanel.add( sizePanel, "SIZE" );
      JPanel namesPanel = createNamesPanel();
      configPanel.add( namesPanel, "NAMES" );
      add( configPanel, "spanx, pushx, growx, growy, wrap" );
      JPanel buttons = new JPanel( new MigLayout() );
      // The Save button's enabler is canCommit, so it stays disabled while the selected mode has
      // invalid input.
      JButton ok = new JButton( new SimpleAction( 
          Messages.getString( "ConfigureCategoryGeneratorAction.SaveButton" ), 
          this::commit, (SimpleAction.Enabler)this::canCommit ) );
      buttons.add( ok, "pushx, tag ok" );
      JButton cancel = new JButton( new SimpleAction( 
          Messages.getString( "ConfigureCategoryGeneratorAction_Cancel" ), () -> 
          {
          // Cancel ends the current edit with true, unlike the false passed by the other paths,
          // then disposes the dialog without touching the category.
          QApplicationUI.getInstance().endCurrentEdit( true );
          dialog.dispose();
          } ) );
      buttons.add( cancel, "tag cancel" );
      add( buttons, "gapy 10, pushx, growx, alignx right" );
      // Shows the starting card for the preset mode, then refreshes enablement and values of every
      // bound widget.
      updateCards();
      update();
      }
    
    /**
     * Each mode change reruns updateCards so the visible card, focus and button states follow the
     * new type.
     */
    private void setType( CIGType type )
      {
      this.type = type;
      updateCards();
      }
  
    private void setUseGenerator(boolean use)
      {
      useGenerator = use;
      updateCards();
      }
    
    /**
     * Ends any current edit before switching cards. It then shows NONE when the generator is off,
     * otherwise SIZE (focusing the formula field) or NAMES, and finally refreshes the panel.
     */
    private void updateCards()
      {
      radioButtonPane.setVisible( useGenerator );
      QApplicationUI.getInstance().endCurrentEdit( false );
      if ( useGenerator )
        {
        if ( type == CIGType.SIZE )
          {
          configLayout.show( configPanel, "SIZE" );
          sizeWidget.requestInputFocus();
          }
        else
          {
          configLayout.show( configPanel, "NAMES" ); }
        }
      else
        {
        configLayout.show( configPanel, "NONE" ); 
        }
      update();
      }
    
    /**
     * Seeds sorted and writable from an existing cell-range generator. It then builds the range
     * list over the ranges field and adds either the dropdown or the two checkboxes. Existing
     * ranges are loaded last, once the widget exists.
     */
    private JPanel createNamesPanel()
      {
      UpdatablePanel pane = new UpdatablePanel( new MigLayout( INSETS_0 ) );
      QCellRangeCategoryItemGenerator oldGenerator = null;
      if( category.getCategory().getCategoryStructureAdvisor() 
          instanceof QCellRangeCategoryItemGenerator )
        {
        oldGenerator = (QCellRangeCategoryItemGenerator)
            category.getCategory().getCategoryStructureAdvisor();
        sorted = oldGenerator.isSorted();
        writable = oldGenerator.isWritable();
        }
      pane.add( new JLabel( Messages.getString( 
          "ConfigureCategoryGeneratorAction.RangeInstructions" ) ), "wrap 8" );
      // The getter returns the current list and the setter replaces the field with the list it
      // receives.
      ValueAction<List<Validated.NodeRange>> rangesAction = 
          new ValueAction<>( () -> ranges, (v) -> ranges = v );
      namesWidget = new ComplexListWidget<>( 
          this::createRangeSelector, rangesAction, 
          Messages.getString( "ConfigureCategoryGeneratorAction_NamedRangeListLabel" ),
          Messages.getString( "ConfigureCategoryGeneratorAction_AddRangeButton" ),
          true ).preventEmpty( () -> null ).defaultTileWidth( 400 ).tileConstraints( "insets 4 6 0 15" );
      pane.add( namesWidget, "pushx, grow, h 150::300, wrap 8" );
      if ( SHOW_DROPDOWN )
        {
        ValueAction<Options> action = new ValueAction<>( this::getOption, this::setOption )
            .setOptionsGetter( () -> Arrays.asList( Options.values() ) );
        ComboBox<Options> sortEditBox = new ComboBox<>(action);
        pane.add( sortEditBox, "wrap" );
        }
      else
        {
        // Both checkboxes write through setWritable or setSorted, so ticking one unticks the other
        // on the next update.
        CheckBox readOnlyBox = new CheckBox( new ValueAction<>( 
            Messages.getString( "ConfigureCategoryGeneratorAction_CheckBoxLabel1" ), 
            () -> writable, this::setWritable) );
        readOnlyBox.setToolTipText( Messages.getString( 
            "ConfigureCategoryGeneratorAction.WritableTip" ) );
        CheckBox sortedBox = new CheckBox( new ValueAction<>( 
            Messages.getString( "ConfigureCategoryGeneratorAction_CheckBoxLabel2" ), 
            () -> sorted, this::setSorted) );
        sortedBox.setToolTipText( Messages.getString( 
            "ConfigureCategoryGeneratorAction.SortedTip" ) );
        pane.add( readOnlyBox, "wrap" );
        pane.add( sortedBox, "wrap" );
        }
      // Existing ranges go in through rangesAction, which assigns them to the ranges field used by
      // validation and commit.
      if ( oldGenerator != null )
        {
        rangesAction.setValue(  
            ((CellRangeCategoryItemGenerator)oldGenerator).getValidatedRanges() );
        }
      return pane;
      }
    
    /**
     * Turning sorted on forces writable off. Example: writable=true, then setSorted(true) gives
     * sorted=true and writable=false. Turning sorted off leaves writable as it is.
     */
    protected void setSorted(boolean sorted)
      {
      this.sorted = sorted;
      if ( sorted ) { writable = false; }
      }

    /**
     * Mirror of setSorted: turning writable on forces sorted off, and turning it off changes
     * nothing else.
     */
    protected void setWritable(boolean writable)
      {
      this.writable = writable;
      if ( writable ) { sorted = false; }
      }
    
    /**
     * The first two options set one flag and rely on the setter to clear the other.
     * NOT_SORTED_OR_EDITABLE clears both explicitly.
     */
    protected void setOption(Options option)
      {
      switch ( option )
        {
        case SORTED_NOT_EDITABLE:
          setSorted( true );
          break;
        case NOT_SORTED_BUT_EDITABLE:
          setWritable( true );
          break;
        case NOT_SORTED_OR_EDITABLE:
          setSorted( false ); setWritable( false );
          break;
        default:
          break;
        }
      }
    
    /**
     * Sorted is checked first. Because the two flags are never both true, each state maps to
     * exactly one option.
     */
    protected Options getOption()
      {
      if ( this.sorted ) { return Options.SORTED_NOT_EDITABLE; }
      else if ( this.writable ) { return Options.NOT_SORTED_BUT_EDITABLE; }
      else {return Options.NOT_SORTED_OR_EDITABLE; }
      }

    /**
     * Builds the count card around an expression widget bound to the category's matrix. It
     * pre-fills the widget from an existing size generator's expression string and installs a
     * validator that rejects self-references.
     */
    private JPanel createSizePanel()
      {
      UpdatablePanel pane = new UpdatablePanel( new MigLayout( INSETS_0 ) );
      sizeWidget = QExpressionWidget.cFactory.create( parentFrame,
                                                      category.getProjection().getMatrix() );
      if( category.getCategory().getCategoryStructureAdvisor() 
          instanceof QCategorySizeItemGenerator )
        {
        QCategorySizeItemGenerator oldGenerator = (QCategorySizeItemGenerator)
            category.getCategory().getCategoryStructureAdvisor();
        sizeWidget.setString( oldGenerator.getExpression().getExpressionString() );
        }
      sizeWidget.setAdvisor(new QExpressionWidget.ExpressionWidgetAdvisorAdapter()
        {
        @Override
        public String getValidationMessage( QExpressionWidget widget )
          {
          if( StringUtilities.isNullorEmpty( widget.getString() ) )
            {
            return Messages.getString( "ConfigureCategoryGeneratorAction.CountInstructions" );
            }
          if( widget.getExpression().getError() != null )
            {
            return FormulaUtilities.getHumanReadableErrorMessage( widget.getExpression().getError() );
            }
          QTerm term = widget.getTerm();
          if( isSameMatrix( term, category.getCategory() ) )
            {
            return Messages.getString( "ConfigureCategoryGeneratorAction.SameMatrixError" );
            }
          return null;
          }

        // A range term matches when its matrix contains the category. A function term matches when
        // any argument matches, checked recursively, so a range nested two functions deep is still
        // caught. Any other term is false.
        private boolean isSameMatrix( QTerm term, QCategory category )
          {
          if( term instanceof QRangeTerm )
            {
            if( ((QRangeTerm)term).getRange().getMatrix().getCategories().contains( category ) )
              {
              return true;
              }
            }
          if( term instanceof QFunctionTerm )
            {
            List<QTerm> arguments = ((QFunctionTerm)term).getArgumentTerms();
            for (QTerm arg : arguments)
              {
              if( isSameMatrix( arg, category ) )
                {
                return true;
                }
              }
            }
          return false;
          }
        } );
      // Refreshes the size pane after each edit of the expression.
      sizeWidget.addListener( (QExpressionWidget.UpdateListener)( sender ) -> pane.update() );
      pane.add( new JLabel( Messages.getString( "ConfigureCategoryGeneratorAction_Directions" ) ), 
          "wrap" );
      pane.add( new JLabel( Messages.getString( 
          "ConfigureCategoryGeneratorAction.CountExpressionExample" ) ), "wrap 10" );
      JComponent c = sizeWidget.getComponent();
      pane.add( c, "pushx, growx, h 50!, wrap 10" );
      return pane;
      }
    
    /**
     * Clearing the generator is always allowed. SIZE needs an error-free expression, and NAMES
     * needs allNameRangesAreValid.
     */
    protected boolean canCommit()
      {
      return !useGenerator || (type == CIGType.SIZE ? !sizeWidget.isError() : allNameRangesAreValid());
      }
    
    /**
     * Null entries are skipped. Any entry that is invalid or not OK under validateRange fails the
     * whole list, and at least one non-null entry is required. Examples: [null, goodRange] gives
     * true; [null] or an empty list gives false.
     */
    protected boolean allNameRangesAreValid()
      {
      boolean hasValidRange = false;
      for (Validated.NodeRange range : ranges)
        {
        if ( range != null )
          {
          if ( !range.isValid() || 
              validateRange( range.get() ).getLevel() != WidgetValidator.ValidationLevel.OK )
            {
            return false;
            }
          else { hasValidRange = true; }
          }
        }
      return hasValidRange;
      }

    /**
     * Ends the current edit, picks the runner for the selected mode and, for names, may ask to
     * confirm a reorder. It then starts the async operation and hides and disposes the dialog.
     */
    protected void commit()
      {
      QApplicationUI.getInstance().endCurrentEdit( false );
      Runnable runner;
      if ( !useGenerator )
        {
        runner = this::clearGenerator;
        }
      else if ( type == CIGType.SIZE )
        {
        runner = this::setSizeGenerator;
        }
      else
        {
        int option = JOptionPane.OK_OPTION;
        // Uses the same rule as setNamesGenerator: sorted takes the model's generation sort mode,
        // and unsorted uses CELL_ORDER.
        QCellRangeCategoryItemGenerator.SortMode newMode = sorted ? 
            ((QInternalModel)parentFrame.getModel()).getCategoryItemGenerationSortMode() : 
              QCellRangeCategoryItemGenerator.SortMode.CELL_ORDER;
        // reordering a large category can be slow, so ask before changing the sort mode
        if ( originalSortMode != null && originalSortMode != newMode && 
            category.getCategory().getItemCount() > 2000 )
          {
          option = SOptionPane.showConfirmDialog( this, 
              Messages.getString("ConfigureCategoryGeneratorAction.ReorderWarningMsg"),
              Messages.getString("ConfigureCategoryGeneratorAction.ReorderWarningTitle"), 
              JOptionPane.OK_CANCEL_OPTION );
          }
        // A declined confirmation returns before the dialog closes, so the user can change the
        // settings and save again.
        if ( option != JOptionPane.OK_OPTION ) { return; }
        runner = this::setNamesGenerator;
        }
      // All three runners go through this one operation and its fixed operation name, and the
      // frame is the owner of any progress UI.
      AsyncUtilities.runOperation( parentFrame.getFrame(), 
          Messages.getString( "ConfigureCategoryGeneratorAction_OperationMsg" ), 
          "Set Size Category Item Generator", 
          parentFrame, (IOperation)(VoidOperation)runner::run );
      dialog.setVisible( false );
      dialog.dispose();
      }

    /**
     * Removing the advisor leaves the category to manual item editing.
     */
    private void clearGenerator()
      {
      category.getCategory().setCategoryStructureAdvisor( null );
      }

    /**
     * Wraps the widget's parsed term in a QExpression built against the model's dummy table, with
     * null for the second argument, and installs it as a size generator.
     */
    private void setSizeGenerator()
      {
      QTerm term = sizeWidget.getTerm();
      QExpression expression = QExpression.cFactory.create(
          ((QInternalModel)category.getCategory().getModel()).getDummyTable(), null, term );
      category.getCategory().setCategoryStructureAdvisor(
          QCategorySizeItemGenerator.cFactory.create( expression ) );
      }

    /**
     * Drops null tiles, takes the model's sort mode when sorted or CELL_ORDER otherwise, and
     * installs a new cell-range generator with the writable flag.
     */
    private void setNamesGenerator()
      {
      List<Validated.NodeRange> trimmedRanges = ranges.stream().
          filter( Objects::nonNull ).
          collect( Collectors.toList() );
      QInternalCategory qInternalCategory = (QInternalCategory)category.getCategory();
      QCellRangeCategoryItemGenerator.SortMode sortMode = QCellRangeCategoryItemGenerator.SortMode.CELL_ORDER;
      if ( sorted )
        {
        sortMode = qInternalCategory.getModel().getCategoryItemGenerationSortMode();
        }
      qInternalCategory.setCategoryStructureAdvisor(
          new CellRangeCategoryItemGenerator( trimmedRanges, writable, sortMode ) );
      }
    
    /**
     * Factory for each range tile in the list widget. Each tile validates with validateRange, so
     * its message matches the rule allNameRangesAreValid applies.
     */
    private ValidatedSelectorWidget.RangeWidget createRangeSelector( AbstractInspectorAction<Validated.NodeRange> action )
      {
      ValidatedSelectorWidget.RangeWidget selector = new ValidatedSelectorWidget.RangeWidget( parentFrame, action );
      selector.setPromptText( Messages.getString( 
          "ConfigureCategoryGeneratorAction_RangePromptText" ) );
      selector.setExternalValidator( (node) -> validateRange( node ) );
      return selector;
      }
    
    /**
     * A null range gives NONE, so an empty tile shows no error. A range in the category's own
     * matrix gives ERROR, and anything else gives OK.
     */
    public WidgetValidator.ValidationResult validateRange( QNodeRange range )
      {
      if( range == null )
        {
        return new WidgetValidator.ValidationResult( WidgetValidator.ValidationLevel.NONE );
        }
      if( range.getMatrix().getCategories().contains( category.getCategory() ) )
        {
        return new WidgetValidator.ValidationResult( WidgetValidator.ValidationLevel.ERROR,
            Messages.getString( "ConfigureCategoryGeneratorAction.SameMatrixMsg" ) );
        }
      return new WidgetValidator.ValidationResult( WidgetValidator.ValidationLevel.OK );
      }
    }
  }
