package com.dornelix.general.ui.api.actions.swing;

import com.dornelix.general.ui.api.widgets.IWidget;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Collections;

import javax.swing.Icon;

/**
 * This is an abstract class that can be used for implementors of the IInspectorAction. In the call, it will call a
 * getValue to retrieve the current value for the action. When the action is being performed, it will call the
 * setValue method. This action can be used for those actions who just want to get the value that was previously
 * set or wants to set the value to something new.
 *
 *
 */
public abstract class AbstractSimpleInspectorAction<T> extends AbstractInspectorAction<T> {

    /**
     * constructor for subclasses
     */
    protected AbstractSimpleInspectorAction() {
        // Delegates with a null name, so NAME is stored as null.
        this((String) null);
    }

    /**
     * constructor for subclasses
     * @param name the name of the action
     */
    protected AbstractSimpleInspectorAction(String name) {
        setName(name);
    }

    /**
     * constructor for subclasses
     * @param icon the icon of the action
     */
    protected AbstractSimpleInspectorAction(Icon icon) {
        super(icon);
    }

    /** {@inheritDoc} */
    @Override
    @SuppressWarnings({"unchecked"})
    protected void performAction(ActionEvent e) {
        // The event source must adapt to an IWidget; if it does not, widget is null and the next
        // line throws NullPointerException.
        IWidget<T> widget = (IWidget<T>) IWidget.Utilities.getAsWidget(e.getSource());
        setValue(widget.getValue());
    }

    /** {@inheritDoc} */
    @Override
    protected void updateAction() {
        // Does not call super, so the base enable step is skipped and enabled comes only from
        // getIsEnabled.
        setEnabled(getIsEnabled());
        // Order: enabled, value, then options. The value and options setters store only when the
        // new data differs from what is held.
        setCurrentValue(getValue());
        setCurrentOptions(getOptions());
    }

    /**
     * This returns what the Action may be allowed to be set to. This may be overridden if the action will be used with
     * a select widget (a widget one can select things from).
     *
     * @return a collection of values that can be used as options to an action
     */
    public Collection<? extends T> getOptions() {
        // Empty by default; setCurrentOptions stores it whenever it differs from the current
        // options.
        return Collections.emptySet();
    }

    /**
     * getIsEnabled will be called whenever the action needs to be enabled or disabled.
     * @return true if the action should be enabled, false otherwise
     */
    public boolean getIsEnabled() {
        return true;
    }

    /**
     * retrieve the value of the action based on the current context. This has to figure out what the value is
     * from the context the action is in.
     * @return the value the action has given the current context
     */
    public abstract T getValue();

    /**
     * sets the value of the action in the given context. This should set the value in the context to value that is
     * passed in. By setting the value in the context it will change whatever object the value represents in the
     * ActionContext.
     * @param value the value to set the action to
     */
    public abstract void setValue(T value);
}
