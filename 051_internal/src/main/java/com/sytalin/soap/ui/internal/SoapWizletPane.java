/*
 * Base for the SOAP wizard pages, sharing the parsed WSDL definition and the SOAP data source; on
 * a forward move each page passes its definition on when the next page is also one of these panes.
 */
package com.sytalin.soap.ui.internal;

import com.sytalin.soap.core.iapi.SoapDataSource;
import com.dornelix.general.data.ui.iapi.AbstractDataSourceWizletPane;
import com.dornelix.general.ui.api.wizard.XWizard;
import com.dornelix.general.ui.iapi.layout.SubxLayoutConstants;

import javax.wsdl.Definition;

public class SoapWizletPane extends AbstractDataSourceWizletPane implements SubxLayoutConstants
{
  Definition definition;
  
  public SoapDataSource getSource()
  {
    if (getWizardContext() == null)
      return null;
      
    return (SoapDataSource) getWizardContext().getSource();
  }
  
  public void transition(boolean next, XWizard.Transition transition)
  {
    // The definition must be set before super moves on, so the next page has it in its own
    // transition.
    if (next)
      if (getNextPane() instanceof SoapWizletPane)
        ((SoapWizletPane) getNextPane()).setDefinition(definition);
    
    super.transition(next, transition);
  }
  
  protected void setDefinition(Definition def)
  {
    definition = def;
  }
}
