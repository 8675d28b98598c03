package com.dornelix.general.ui.api.widgets;

import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.util.Map;

/**
 * Implemented by widgets that need to be initialized from a configuration
 * extracted from the statement or action being edited by the widget, together
 * with the action context that the configuration belongs to.<P>
 * 
 * For the context, it seems likely that a check will need to be made in the
 * configuration like below <BR>
  <code><pre>
   if (context instanceof YourContext)
   ... configure from your context
   </pre></code>
 */
public interface IContextConfigurable
{
    /**
     * Configure the widget.  It should be called whenever a widget is attached
     * to a new inspector action.
     * @param _configObj the configuration values for the widget.
     * @param _context the context which is going to generate the code that is
     * the widget's content.
     */
    public void configure(Map<String, Object> _configObj, IActionContext _context);
}
