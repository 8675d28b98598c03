package com.sytalin.ui.internal.export.wizard;

import com.brunchboy.util.swing.relativelayout.AttributeConstraint;
import com.brunchboy.util.swing.relativelayout.AttributeType;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.api.view.QProjectedView;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.Converter;
import com.dornelix.general.core.iapi.collection.QuickSort;
import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.wizard.WizardPane;
import com.dornelix.general.ui.iapi.actions.AbstractWidgetAction;
import com.dornelix.general.ui.iapi.layout.ConstantConstraint;
import com.dornelix.general.ui.iapi.layout.SubxLayout;
import com.dornelix.general.ui.iapi.swing.SubxScrollPane;
import com.dornelix.general.ui.iapi.widgets.CheckBox;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Comparator;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ScrollPaneConstants;

/**
 * The wizard pane that is used to select views to be exported.
 */
public class ExportViewsPane extends ExportWizardPane 
{
  /**
   * Vertical gap in pixels between one view check box and the next.
   */
  private static final int  sWidgetShimY = 2;
  
  private SubxScrollPane    scrollPane;
  
  /**
   * Create the view configuration pane.
   * 
   * @param nextPane the pane that follows this step
   * @param parent the export wizard controlling this pane
   */
  public ExportViewsPane(WizardPane nextPane, ExportWizlet parent) 
  {
    super(parent);
    setName("ExportViewsPane");
    setLayout(new SubxLayout());
    this.nextPane = nextPane;
    // init() builds the check boxes from properties(), so the wizard context set by super(parent)
    // must already be in place.
    init();
  }
 
  /**
   * Ensure that at least one view has been selected.
   * 
   * @see com.dornelix.general.ui.api.wizard.WizardPane#canAdvance()
   */
  public boolean canAdvance() 
  {
    // With no view selected the wizard cannot leave this step.
    if (getSelectedViewCount() > 0)
      return true;
    return false;
  }
  
  /**
   * Return the number of selected views.
   * 
   * @return the count of selected views.
   */
  protected int getSelectedViewCount()
  {
    return properties().exportViews.size();
  }
  
  /**
   * Initialize the view selection panel.
   */
  private void init()
  {
    JLabel header = new JLabel(Messages.getString("ExportViewsPane1")); //$NON-NLS-1$
    add(header, "header"); //$NON-NLS-1$
    JButton selectAll = new JButton(Messages.getString("ExportViewsPane3")); //$NON-NLS-1$
    selectAll.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        setAllViews(true);
      }      
    });
    JButton deselectAll = new JButton(Messages.getString("ExportViewsPane4")); //$NON-NLS-1$
    deselectAll.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        setAllViews(false);
      }
    });
    
    // This first panel is only a placeholder; willTransitionTo swaps in a fresh one each time the
    // pane is shown.
    scrollPane = new SubxScrollPane(createCheckBoxPanel(), 
        ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, 
        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    add(scrollPane, "pane"); //$NON-NLS-1$
    add(selectAll, "select"); //$NON-NLS-1$
    add(deselectAll, "deselect"); //$NON-NLS-1$
    add(Box.createVerticalStrut(10), "strut"); //$NON-NLS-1$
    SubxLayout layout = (SubxLayout)getLayout();
    layout.addConstraint("header",  //$NON-NLS-1$
                         AttributeType.TOP, 
                         new AttributeConstraint(
                             "_container", AttributeType.TOP, 5)); //$NON-NLS-1$
    layout.addConstraint("header",  //$NON-NLS-1$
                         AttributeType.LEFT, 
                         new AttributeConstraint(
                             "_container", AttributeType.LEFT, 5)); //$NON-NLS-1$
    layout.addConstraint("pane",  //$NON-NLS-1$
                         AttributeType.TOP, 
                         new AttributeConstraint("header",  //$NON-NLS-1$
                                                 AttributeType.BOTTOM, 5));
    layout.addConstraint("pane",  //$NON-NLS-1$
                         AttributeType.LEFT, 
                         new AttributeConstraint("header",  //$NON-NLS-1$
                                                 AttributeType.LEFT));
    // The list area stays 154 pixels tall whatever the view count; longer lists scroll.
    layout.addConstraint("pane",  //$NON-NLS-1$
                         AttributeType.HEIGHT, 
                         new ConstantConstraint(154));
    layout.addConstraint("pane",  //$NON-NLS-1$
                         AttributeType.RIGHT, 
                         new AttributeConstraint(
                             "_container",  //$NON-NLS-1$
                             AttributeType.RIGHT, -5));
    layout.addConstraint("select",  //$NON-NLS-1$
                         AttributeType.TOP, 
                         new AttributeConstraint("pane",  //$NON-NLS-1$
                                                 AttributeType.BOTTOM, 5));
    layout.addConstraint("select",  //$NON-NLS-1$
                         AttributeType.LEFT, 
                         new AttributeConstraint("pane",  //$NON-NLS-1$
                                                 AttributeType.LEFT));
    layout.addConstraint("deselect",  //$NON-NLS-1$
                         AttributeType.TOP, 
                         new AttributeConstraint("select",  //$NON-NLS-1$
                                                 AttributeType.TOP));
    layout.addConstraint("deselect",  //$NON-NLS-1$
                         AttributeType.LEFT, 
                         new AttributeConstraint("select",  //$NON-NLS-1$
                                                 AttributeType.RIGHT, 4));
    // The strut, centred under the buttons, leaves a 10 pixel margin below them.
    layout.addConstraint("strut",  //$NON-NLS-1$
                         AttributeType.HORIZONTAL_CENTER, 
                         new AttributeConstraint(
                             "_container",  //$NON-NLS-1$
                             AttributeType.HORIZONTAL_CENTER));
    layout.addConstraint("strut",  //$NON-NLS-1$
                         AttributeType.TOP, 
                         new AttributeConstraint(
                             "select",  //$NON-NLS-1$
                             AttributeType.BOTTOM));
  }
  
  /**
   * Include or exclude all of the exportable views and refresh.
   * 
   * @param include if true, include all views; otherwise include none.
   */
  protected void setAllViews(boolean include)
  {
    // Clearing first means deselect leaves nothing selected, and select all does not add names on
    // top of earlier entries.
    properties().exportViews.clear();
    if (include) {
      List<QDocumentView> views = properties().getExportableViews();
      int end = views.size();
      for (int ct = 0; ct < end; ++ct) {
        properties().exportViews.add(views.get(ct).getFullName());
      }
    }
    // Refreshes the check boxes so they show the new selection.
    update();
  }
  
  /**
   * Create the check box panel used to select individual views.
   * 
   * @return the view selection check box panel.
   */
  private JPanel createCheckBoxPanel()
  {
    // Create the panel
    SubxLayout layout = new SubxLayout();
    JPanel p = new JPanel(layout);
    p.setBackground(Color.WHITE);
    
    // Figure out what projected views to display
    List<QProjectedView> views = CollectionUtilities.convertToList(
                 properties().getExportableViews(),
                 new Converter<QDocumentView, QProjectedView>() {
                   public QProjectedView convert(QDocumentView view)
                   {
                     // Every exportable view is assumed to be a QProjectedView; any other kind
                     // throws ClassCastException here.
                     return (QProjectedView)view;
                   }
    });
    
    // Sort the views
    QuickSort.sort(views, new Comparator<QProjectedView>() {
      public int compare(QProjectedView o1, QProjectedView o2)
      {
        // Null views and views with no name sort first, and two such entries compare equal. Names
        // compare ignoring case, so "alpha" comes before "Beta".
        if (o1 == null || o1.getFullName() == null) {
          return ((o2 == null || o2.getFullName() == null) ? 0 : -1);
        }
        if (o2 == null || o2.getFullName() == null) {
          return 1;
        }
        return o1.getFullName().compareToIgnoreCase(o2.getFullName());
      }
    });
    
    // Loop through the views, adding a checkbox for each
    int end = views.size();
    for (int ct = 0; ct < end; ++ct) {
      // Registering the action lets _update refresh this box when the selection changes elsewhere.
      CheckBoxAction action = new CheckBoxAction(this, views.get(ct));
      updateActions.add(action);
      CheckBox box = new CheckBox(action);
      box.setBackground(Color.WHITE);
      // The names "box0" to "boxN-1" are the keys the layout constraints below refer to.
      p.add(box, "box" + ct); //$NON-NLS-1$
    }
    layout.addConstraint("box0",  //$NON-NLS-1$
        AttributeType.LEFT, 
        new AttributeConstraint(
            "_container",  //$NON-NLS-1$
            AttributeType.LEFT));
    layout.addConstraint("box0",  //$NON-NLS-1$
        AttributeType.TOP, 
        new AttributeConstraint(
            "_container",  //$NON-NLS-1$
            AttributeType.TOP, 5));
    // Each box is left aligned with the one before and placed sWidgetShimY below it; box2's top is
    // box1's bottom plus 2.
    for(int ct = 1; ct < end; ++ct) {
      layout.addConstraint("box" + ct,  //$NON-NLS-1$
          AttributeType.LEFT, 
          new AttributeConstraint("box" + (ct - 1),  //$NON-NLS-1$
                                  AttributeType.LEFT));
      layout.addConstraint("box" + ct,  //$NON-NLS-1$
          AttributeType.TOP, 
          new AttributeConstraint("box" + (ct - 1),  //$NON-NLS-1$
                                  AttributeType.BOTTOM, sWidgetShimY));
    }    
    p.setMinimumSize(new Dimension(200, 50));
    return p;
  }
  
  /**
   * This action controls the corresponding view selection check box.
   */
  private class CheckBoxAction extends AbstractWidgetAction<Boolean> 
  {
    private String viewName;
    
    /**
     * Create the view selection action.
     * 
     * @param updatable the object to update when the action changes
     * @param view the view corresponding to this action
     */
    public CheckBoxAction(IUpdatable updatable, QProjectedView view)
    {
      super(updatable);
      // The selection is stored as full names, so the action keeps the name rather than the view.
      viewName = view.getFullName();
      setName(viewName);
    }

    /**
     * Update the selected views set.
     * 
     * @see com.dornelix.general.ui.iapi.actions.AbstractWidgetAction#performAction
     */
    public void performAction(IWidget<Boolean> widget)
    {
      // The contains check keeps a name from being added to exportViews twice.
      if (widget.getValue().booleanValue()
          && properties().exportViews.contains(viewName) == false) {
        properties().exportViews.add(viewName);
      }
      else {
        properties().exportViews.remove(viewName);
      }
    }

    /**
     * Set the current value of the check box.
     * 
     * @see com.dornelix.general.ui.iapi.actions.AbstractWidgetAction#updateAction()
     */
    protected void updateAction()
    {
      // The box state is read back from exportViews, so select all and deselect all show up here.
      setCurrentValue(
          properties().exportViews.contains(viewName) ? 
              Boolean.TRUE : Boolean.FALSE);
    }    
  }
  
  /**
   * Determine the next pane, depending on the number of views that have been
   * selected.
   * 
   * @see com.sytalin.ui.internal.export.wizard.ExportWizardPane#getNextPane()
   */
  public WizardPane getNextPane()
  {
    // If only one view has been selected, skip the next pane
    if (getSelectedViewCount() == 1) 
      return nextPane.getNextPane();
    // With zero or several views selected the flow goes on to nextPane.
    return nextPane;
  }
  
  /**
   * Rebuild the checkbox panel and update the scroll pane to contain it.
   * 
   * @see com.dornelix.general.ui.api.wizard.WizardPane#willTransitionTo
   */

  public void willTransitionTo(boolean forward) 
  {
    // The panel is rebuilt before the transition so it shows the current exportable views and
    // selection.
    scrollPane.setViewportView(createCheckBoxPanel());
    super.willTransitionTo(forward);
  }
}
