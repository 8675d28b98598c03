/*
 * Provides a modal dialog panel for editing one canvas object through widgets bound to its
 * properties. run optionally opens a long transaction, stores the object, and wraps this panel in
 * a dialog whose OK and Cancel actions commit or roll back that transaction. It then calls
 * setupDefaults, then setupPane, where subclasses add widgets, and shows the dialog. After the
 * dialog closes, run calls tearDown and returns the recorded state. addProperty chooses a widget
 * builder from the property's value class. Each widget reads and writes through a PropertyAction
 * that targets whatever object getCanvasObject returns at the time of the call. getParams merges
 * caller and default MigLayout constraints.
 */
package com.dornelix.canvas.ui.iapi;

import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.api.operation.IOperationContext;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.plugin.IPluginReferencable;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.transaction.ITransaction;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.property.XPropertyInspectorWidget;
import com.dornelix.general.ui.api.widgets.DialogState;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.actions.AbstractValueAction;
import com.dornelix.general.ui.iapi.dialogs.DialogContentPane;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.property.XPropertyLabelRegistry;
import com.dornelix.general.ui.iapi.widgets.CheckBox;
import com.dornelix.general.ui.iapi.widgets.ColorComboBox;
import com.dornelix.general.ui.iapi.widgets.ComboBox;
import com.dornelix.general.ui.iapi.widgets.DoubleTextField;
import com.dornelix.general.ui.iapi.widgets.IntegerTextField;
import com.dornelix.general.ui.iapi.widgets.PaintComboBox;
import com.dornelix.general.ui.iapi.widgets.TextField;
import com.dornelix.general.ui.iapi.widgets.WidgetPanel;

import java.awt.Color;
import java.awt.Component;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

/**
 * A panel shown in a modal dialog to set up a canvas object.
 *
 * @param <T>
 *            the type of object configured by this dialog.
 */
public abstract class AbstractSetupPanel<T extends XCanvasObject> extends WidgetPanel implements IPluginReferencable
{
    /**
     * The object currently being edited. Widgets read initial values from it and write changes to
     * it through PropertyAction.
     */
    protected T canvasObj;
    /**
     * This is non-null only between beginLongTransaction in run and the OK or Cancel action, which
     * clears it.
     */
    protected ITransaction transaction;
    protected DialogContentPane pane;
    /**
     * willDismiss sets this to OK only on the OK action. Any other way of closing leaves it at
     * Cancel.
     */
    ReturnState.State state = ReturnState.State.Cancel;

    public AbstractSetupPanel()
    {
        super(new MigLayout("insets 0"));
    }

    /**
     * Call this method from derived dialog class to display dialog.
     */
    public ReturnState.State run(T obj, Component parent, IActionContext context,
                    IOperationContext transactionContext)
    {
        // Reset so that a second call to run does not return the OK left over from an earlier
        // dialog.
        state = ReturnState.State.Cancel;
        // Without an operation context no transaction is opened, so property changes are neither
        // committed nor rolled back here.
        if (transactionContext != null)
            transaction = transactionContext.beginLongTransaction(getTitle());
        // The object must be set before the widgets are built, because getInitialValue and
        // PropertyAction read it.
        setCanvasObject(obj);
        SubxDialog dialog = SubxDialog.createDialog(parent, getTitle(), true);

        // Each action records the state through willDismiss before running the base action, then
        // settles the transaction and clears the field so it is not reused.
        pane = new DialogContentPane(dialog)
        {
            public void performCancelAction()
            {
                AbstractSetupPanel.this.willDismiss(false);
                super.performCancelAction();
                if (AbstractSetupPanel.this.transaction != null)
                    AbstractSetupPanel.this.transaction.rollback();
                AbstractSetupPanel.this.transaction = null;
            }

            public void performOKAction()
            {
                AbstractSetupPanel.this.willDismiss(true);
                super.performOKAction();
                if (AbstractSetupPanel.this.transaction != null)
                    AbstractSetupPanel.this.transaction.commit();
                AbstractSetupPanel.this.transaction = null;
            }
        };
        dialog.setDialogState(new DialogState(null));
        dialog.setLayout(new MigLayout("insets 0"));
        pane.setLayout(new MigLayout("insets dialog, gapy 6"));
        pane.add(this, "grow, push, wrap");
        pane.add(pane.createButtonPanel(), "alignx right, aligny bottom, spanx, pushx, growx, pushy 1, gaptop 10");
        dialog.setContentPane(pane);
        // Defaults are set up before setupPane, so widgets added there can rely on them.
        if (context != null)
            setupDefaults(context);

        setupPane();

        // The minimum size is taken from the packed size, so the user cannot shrink the dialog
        // below the layout's preferred size.
        dialog.pack();
        dialog.centerToOwner();
        dialog.setMinimumSize(dialog.getSize());
        // The dialog is created modal, so this call blocks until OK or Cancel, and only then do
        // tearDown and the return run.
        dialog.setVisible(true);
        tearDown();
        return state;
    }

    protected void setCanvasObject(T obj)
    {
        this.canvasObj = obj;
        update();
    }

    public T getCanvasObject()
    {
        return canvasObj;
    }

    /**
     * Derived classes use this method to add widgets, for example through addProperty.
     */
    protected abstract void setupPane();

    /**
     * Use this method to setup defaults for the operation (e.g. global properties that is not tied to specific canvas
     * objects)
     */
    protected abstract void setupDefaults(IActionContext context);

    protected abstract String getTitle();

    /**
     * Retrieves the initial value of a property to be placed in a property control, or the default value if the
     * property has multiple values.
     */
    protected <V> V getInitialValue(XProperty<? super T, V> property, V defaultValue)
    {
        // A MultipleValueException means the property does not resolve to one value, so the
        // caller's default is used instead.
        try
        {
            return property.get(getCanvasObject());
        }
        catch (MultipleValueException e)
        {
            return defaultValue;
        }
    }

    protected void willDismiss(boolean ok)
    {
        if (ok)
            state = ReturnState.State.OK;
        else
            state = ReturnState.State.Cancel;
    }

    /**
     * With userParams "w 50" and defaultParams "grow, pushx", the result is "grow, pushx, w 50",
     * or just "w 50" when replace is true. With userParams null, the defaults are kept only when
     * replace is false; otherwise the result is "".
     */
    protected String getParams(String userParams, String defaultParams, boolean replace)
    {
        if (userParams != null && defaultParams != null)
        {
            if (replace)
                return userParams;
            return defaultParams + ", " + userParams;
        }
        else
        {
            if (defaultParams != null && !replace)
                return defaultParams;
            else if (userParams != null)
                return userParams;
        }
        return "";
    }

    /**
     * Adds a property widget for the specified property to the current pane. The parameters used in adding the
     * property, are auto-generated or specified in overloaded methods. The widget that is added to this panel is
     * determined by the type of the property.
     * 
     * The following property types are supported: Boolean, String, Double, Integer, Enum, Color, and SubxPaint
     * 
     * @param property
     *            property instance to be added to panel
     */
    protected <V> IWidget<V> addProperty(XProperty<? super T, V> property)
    {
        return addProperty(property, null, false);
    }

    /**
     * Add a property widget with static configuration parameters (MigLayout component constraints)
     * 
     * @param property
     *            property instance to be added to containing panel.
     * @param params
     *            MigLayout constraints used when adding the widget.
     * @param replace
     *            Overrides default property to widget parameters with params specified in call
     */
    protected <V> IWidget<V> addProperty(XProperty<? super T, V> property, String params, boolean replace)
    {
        // Branches are tested in order with isAssignableFrom, so subclasses of a listed type also
        // match. A value class that matches no branch leaves ret null.
        IWidget<?> ret = null;
        Class<V> valueClass = property.getValueClass();
        if (Boolean.class.isAssignableFrom(valueClass))
        {
            XProperty<? super T, Boolean> prop = (XProperty<? super T, Boolean>)ObjectUtilities.cast(property);
            ret = addBooleanProperty(prop, params);
        }
        else if (Double.class.isAssignableFrom(valueClass))
        {
            XProperty<? super T, Double> prop = (XProperty<? super T, Double>)ObjectUtilities.cast(property);
            ret = addDoubleProperty(prop, params, replace);
        }
        else if (Color.class.isAssignableFrom(valueClass))
        {
            XProperty<? super T, Color> prop = (XProperty<? super T, Color>)ObjectUtilities.cast(property);
            ret = addColorProperty(prop, params, replace);
        }
        else if (SubxPaint.class.isAssignableFrom(valueClass))
        {
            XProperty<? super T, SubxPaint> prop = (XProperty<? super T, SubxPaint>)ObjectUtilities.cast(property);
            ret = addPaintProperty(prop, params, replace);
        }
        else if (Integer.class.isAssignableFrom(valueClass))
        {
            XProperty<? super T, Integer> prop = (XProperty<? super T, Integer>)ObjectUtilities.cast(property);
            ret = addIntegerProperty(prop, params, replace);
        }
        else if (String.class.isAssignableFrom(valueClass))
        {
            XProperty<? super T, String> prop = (XProperty<? super T, String>)ObjectUtilities.cast(property);
            ret = addStringProperty(prop, params, replace);
        }
        else if (Enum.class.isAssignableFrom(valueClass))
        {
            try
            {
                // Enum options come from the static values() method called by reflection. Any
                // reflection failure is swallowed and the method returns null.
                Method valuesMethod = property.getValueClass().getMethod("values");
                List<Enum<?>> options = Arrays.asList((Enum[])valuesMethod.invoke(null));
                XProperty<? super T, Enum<?>> prop = (XProperty<? super T, Enum<?>>)ObjectUtilities.cast(property);
                ret = addListBasedProperty(prop, options, params, replace);
            }
            catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException err)
            {
                // suppress
            }

        }
        return (IWidget<V>)ObjectUtilities.cast(ret);
    }

    protected IWidget<Boolean> addBooleanProperty(XProperty<? super T, Boolean> property, String params)
    {
        // Passing null defaults with replace true means a checkbox gets only the caller's
        // constraints, or "" when none are given.
        boolean initialValue = getInitialValue(property, false);

        // The checkbox shows its own label text, so no separate JLabel is added.
        CheckBox box = new CheckBox(new PropertyAction<Boolean>(property));
        box.setText(XPropertyLabelRegistry.cInstance.getLabelFor(property));
        box.setValue(initialValue);
        add(box, getParams(params, null, true));
        return box;
    }

    protected IWidget<Double> addDoubleProperty(XProperty<? super T, Double> property, String params,
                    boolean replaceConstraints)
    {
        double initialValue = getInitialValue(property, 0d);

        DoubleTextField field = new DoubleTextField(initialValue, new PropertyAction<Double>(property), 4, false);
        // The label shrinks and the field grows and pushes horizontally, unless the caller's
        // constraints replace those defaults.
        add(new JLabel(XPropertyLabelRegistry.cInstance.getLabelFor(property) + ": "), "shrink");
        add(field, getParams(params, "grow, pushx", replaceConstraints));
        return field;
    }

    protected IWidget<Integer> addIntegerProperty(XProperty<? super T, Integer> property, String params,
                    boolean replaceConstraints)
    {
        int initialValue = getInitialValue(property, 0);

        IntegerTextField field = new IntegerTextField(initialValue, new PropertyAction<Integer>(property), 4, false);
        add(new JLabel(XPropertyLabelRegistry.cInstance.getLabelFor(property) + ": "), "shrink");
        add(field, getParams(params, "grow, pushx", replaceConstraints));
        return field;
    }

    protected IWidget<String> addStringProperty(XProperty<? super T, String> property, String params,
                    boolean replaceConstraints)
    {
        // The value is given to the action rather than the field, and null is the default when
        // values differ.
        String initialValue = getInitialValue(property, null);

        PropertyAction<String> action = new PropertyAction<String>(property);
        action.setCurrentValue(initialValue);

        TextField<String> field = new TextField<String>(action, false);
        add(new JLabel(XPropertyLabelRegistry.cInstance.getLabelFor(property) + ": "), "shrink");
        add(field, getParams(params, "grow, pushx", replaceConstraints));
        return field;
    }

    protected <L> IWidget<L> addListBasedProperty(XProperty<? super T, L> property, Collection<? extends L> options)
    {
        return addListBasedProperty(property, options, null, false);
    }

    protected <L> IWidget<L> addListBasedProperty(XProperty<? super T, L> property, Collection<? extends L> options,
                    String params, boolean replaceConstraints)
    {
        L initialValue = getInitialValue(property, null);

        // This anonymous action supplies the fixed option list that the combo box shows.
        ComboBox<L> box = new ComboBox<L>(new PropertyAction<L>(property)
        {
            public Collection<? extends L> getCurrentOptions()
            {
                return options;
            }
        });
        // When there is no single initial value, the first option is selected.
        if (initialValue == null)
            box.setSelectedIndex(0);
        else
            box.setSelectedItem(initialValue);
        add(new JLabel(XPropertyLabelRegistry.cInstance.getLabelFor(property) + ": "), "shrink");
        add(box, getParams(params, "grow, pushx", replaceConstraints));
        return box;
    }

    protected IWidget<Color> addColorProperty(XProperty<? super T, Color> property, String params,
                    boolean replaceConstraints)
    {
        Color initialValue = getInitialValue(property, null);

        PropertyAction<Color> action = new PropertyAction<Color>(property);
        action.setCurrentValue(initialValue);

        ColorComboBox box = new ColorComboBox(action, false);
        add(new JLabel(XPropertyLabelRegistry.cInstance.getLabelFor(property) + ": "), "shrink");
        add(box, getParams(params, "grow, pushx", replaceConstraints));
        return box;
    }

    protected IWidget<SubxPaint> addPaintProperty(XProperty<? super T, SubxPaint> property, String params,
                    boolean replaceConstraints)
    {
        SubxPaint initialValue = getInitialValue(property, null);

        PropertyAction<SubxPaint> action = new PropertyAction<SubxPaint>(property);
        action.setCurrentValue(initialValue);

        PaintComboBox box = new PaintComboBox(action, false, true);
        add(new JLabel(XPropertyLabelRegistry.cInstance.getLabelFor(property) + ": "), "shrink");
        add(box, getParams(params, "grow, pushx", replaceConstraints));
        return box;
    }

    protected XPropertyInspectorWidget addInspector(IActionContext context)
    {
        return addInspector(context, null, false);
    }

    protected XPropertyInspectorWidget addInspector(IActionContext context, String params, boolean replaceConstraints)
    {
        // The inspector scrolls only vertically, and by default it grows and pushes in both
        // directions.
        XPropertyInspectorWidget widget = XPropertyInspectorWidget.cFactory.create(context, true, false);
        add(new JScrollPane(widget.getComponent(), JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                        JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), getParams(params, "grow, push", replaceConstraints));
        return widget;
    }

    /**
     * Teardown the UI after pane dismissal, subclasses should reset and release resources here
     */
    protected void tearDown()
    {
        /* no-op */}

    /**
     * Generic action used to link to set/get methods of the associated property
     */
    protected class PropertyAction<V> extends AbstractValueAction<V>
    {
        /**
         * The property is applied to the panel's current canvas object at each call, not to an
         * object captured at construction.
         */
        private XProperty<? super T, V> property;

        public PropertyAction(XProperty<? super T, V> property)
        {
            this.property = property;
        }

        protected boolean getEnabled()
        {
            // The widget is enabled only while the property can be set on the current object.
            return property.canSet(AbstractSetupPanel.this.getCanvasObject());
        }

        protected void setValue(V value)
        {
            property.set(AbstractSetupPanel.this.getCanvasObject(), value);
        }

        protected V getValue()
        {
            try
            {
                return property.get(AbstractSetupPanel.this.getCanvasObject());
            }
            catch (MultipleValueException e)
            {
                // When the property has several values, the widget shows the first one, cast to
                // the property's value type.
                return property.cast(e.getFirstValue());
            }
        }
    }
}
