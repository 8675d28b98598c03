package com.sytalin.ui.internal.export.wizard;

import com.sytalin.core.iapi.file.ExportProperties;
import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.api.wizard.WizardPane;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The abstract super class for export wizardlet panes.  It provides common
 * methods for accessing and setting the export properties for the wizard.
 */
abstract public class ExportWizardPane extends WizardPane
{
  protected ArrayList<IUpdatable>  updateActions;
  protected WizardPane nextPane;
  
  /**
   * Create the export wizard pane with the given parent wizard.
   * 
   * @param parentWizard the parent export wizard controlling the flow 
   * through the wizard.
   */
  public ExportWizardPane(ExportWizlet parentWizard)
  {
    // this() runs first, so updateActions exists before the wizard context is set.
    this();
    setWizardContext(parentWizard);
  }
  
  /**
   * Create the export wizard pane without a wizard context.
   */
  public ExportWizardPane()
  {
    updateActions = new ArrayList<IUpdatable>();
  }
  /**
   * Return the export properties associated with this wizard.
   * 
   * @return the export properties.
   */
  protected ExportProperties properties()
  {
    // The cast assumes the wizard context is an ExportWizlet. A pane made with the no-argument
    // constructor has no context until one is set.
    return ((ExportWizlet)getWizardContext()).getExportProperties();
  }
  
  /**
   * Update the export properties associated with this wizard.
   * 
   * @param properties the new export property object.
   */
  protected void updateExportProperties(ExportProperties properties)
  {
    ((ExportWizlet)getWizardContext()).updateExportProperties(properties);
  }
  
  /**
   * Update any update actions.
   * 
   * @see com.dornelix.general.ui.api.wizard.WizardPane#_update()
   */
  protected void _update()
  {
    // The base class updates first, then each registered action refreshes its widget.
    super._update();
    Iterator<IUpdatable> iter = updateActions.iterator();
    while (iter.hasNext()) {
      iter.next().update();
    }
  }
  
  /**
   * Get the next pane for the wizard.
   * 
   * @return the next pane.
   */
  public WizardPane getNextPane()
  {
    return nextPane;
  }
}
