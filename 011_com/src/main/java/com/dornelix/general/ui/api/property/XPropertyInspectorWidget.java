/*
 * Declares the property-inspector editor and a shared factory that builds it. Each factory call
 * constructs a new PropertyInspectorWidget for the given action context. One variant also passes
 * the auto-update flag and whether updates are suppressed while the widget is not showing.
 */
package com.dornelix.general.ui.api.property;

import com.dornelix.general.ui.api.IEditor;
import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.internal.property.PropertyInspectorWidget;

import javax.swing.JComponent;

public interface XPropertyInspectorWidget extends IEditor, IUpdatable {

    /**
     * Callers create widgets through this instance rather than naming the implementation class.
     */
    public static final Factory cFactory = new Factory();

    public void endEdits(boolean wasCanceled);

	public IActionContext getContext();

    public JComponent getComponent();
    
    public void setExpanded(String property, boolean isExpanded);
    
    /**
     * Expand the first heading.
     */
    public void expandFirstHeading();

    public void update(boolean assumeValuesChanged);
    
    public static class Factory {
        public XPropertyInspectorWidget create(IActionContext context, boolean autoUpdate, boolean suppressUpdatesWhenNotShowing) {
        	return new PropertyInspectorWidget(context, autoUpdate, suppressUpdatesWhenNotShowing);
        }
        /**
         * Uses the one-argument constructor, which leaves both update flags to that constructor.
         */
        public XPropertyInspectorWidget create(IActionContext context) {
        	return new PropertyInspectorWidget(context);
        }
    }

}
