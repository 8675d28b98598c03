package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.property.IHasName;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.Converter;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.widgets.WidgetAdapter;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.AbstractListModel;
import javax.swing.Action;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A list widget bound to an inspector action.
 * 
 * 
 */
public abstract class AbstractListWidget<T> extends JList implements IWidget<T>, ListSelectionListener, MouseListener {

    /** The action associated with this widget. */
    AbstractInspectorAction<T> action;

    /** For double-click events, set this action. */
    Action doubleClickAction;

    /**
     * Should the value displayed be in the list of valid values?
     */
    protected boolean ensureValueInList = false;

    /**
     * The converter used in {@link #getValueString}
     */
    Converter<T, String> converter;

    /**
     * Create, ensuring the value is in the list.
     */
    public AbstractListWidget(AbstractInspectorAction<T> action) {
        this(action, true);
    }

    public AbstractListWidget(AbstractInspectorAction<T> action, boolean ensureValueInList) {
        this(action, ensureValueInList, null);
    }

    public AbstractListWidget(AbstractInspectorAction<T> action, boolean ensureValueInList, Converter<T, String> converter) {
        super(new Model(CollectionUtilities.createArrayList().toArray()));

        // do this BEFORE update is called the first time
        this.converter = converter;
        this.ensureValueInList = ensureValueInList;

        // update() casts getModel() to Model, so every model installed by this class is a Model.
        setModel(new Model(new Object[] {}));
        setAction(action);
        addListSelectionListener(this);
        addMouseListener(this);
        setCellRenderer(new SubxDefaultListCellRenderer());

        // The default display string is "" for null, otherwise the IHasName.Single name if the
        // value adapts to it, otherwise toString().
        if (this.converter == null) {
            this.converter = new Converter<T, String>() {
                public String convert(T value) {
                    if (value == null)
                        return "";
                    IHasName.Single named = AdaptableUtilities.getInterface(value, IHasName.Single.class);
                    if (named != null)
                        return named.getName();
                    return value.toString();
                }
            };
        }
    }

    public void setDoubleClickAction(Action action) {
        this.doubleClickAction = action;
    }

    /** Get the display string corresponding to this object. */
    protected String getValueString(T object) {
        return converter.convert(object);
    }

    /** The action associated with this widget. */
    public Action getAction() {
        return action;
    }

    public void setInspectorAction(AbstractInspectorAction<T> action) {
        setAction(action);
    }

    /** Set the action associated with this object. */
    public void setAction(AbstractInspectorAction<T> action) {
        WidgetAdapter.willSetAction(this, action);
        this.action = action;
        WidgetAdapter.didSetAction(this, action);
    }

    /** The action associated with this object. */
    public AbstractInspectorAction<T> getInspectorAction() {
        return action;
    }

    /** The selected object in this widget. */
    @SuppressWarnings("unchecked")
    public T getValue() {
        // Unchecked cast: the list only holds elements passed to setOptions or added by
        // ensureOptions.
        return (T) getSelectedValue();
    }

    /** Set the selected object in this widget. */
    abstract public void setValue(T value);

    /** A collection of customized options. */
    protected Collection<T> options = CollectionUtilities.createArrayList();

    /** A set of options for this model. */
    public void setOptions(Collection<? extends T> options) {
        // The given collection is copied into this widget's own list. A null argument leaves the
        // options empty. update() always runs afterwards.
        this.options.clear();
        if (options != null) {
            this.options.addAll(options);
        }
        update();
    }

    /** ensure the options */
    abstract protected void ensureOptions();

    /**
     * Update the selection on the widget.
     */
    abstract protected void updateSelection();

    /** The selection is cleared if this returns true. */
    abstract protected boolean isNullSelection();

    /** Update the model and selection, ensuring the options if {@link #ensureValueInList} */
    protected void update() {
        // Subclasses get a chance to add the current value to the options, but only when
        // ensureValueInList is set and there is a non-null selection.
        if (ensureValueInList && !isNullSelection()) {
            ensureOptions();
        }
        // JList.setModel clears the selection, so the model is only replaced when the options
        // differ element by element from the array shown.
        if (getModel() == null || !Arrays.equals(options.toArray(), ((Model) getModel()).getArray())) {
            setModel(new Model(options.toArray()));
        }
        if (isNullSelection()) {
            getSelectionModel().clearSelection();
        } else {
            updateSelection();
            // With no lead selection the index is -1 and nothing scrolls.
            ensureIndexIsVisible(getLeadSelectionIndex());
        }
    }

    @SuppressWarnings("serial")
    protected static class Model extends AbstractListModel {

        Object[] array;

        Model(Object[] array) {
            this.array = array;
        }

        public int getSize() {
            // A null array behaves as an empty list.
            if (array == null)
                return 0;
            return array.length;
        }

        public Object getElementAt(int index) {
            return array[index];
        }

        public int indexOf(Object obj) {
            if (array == null) {
                return -1;
            } else {
                for (int ct = 0; ct < array.length; ct++) {
                    // Matches by identity or equals, so a null argument finds the first null
                    // element.
                    if (array[ct] == obj || (array[ct] != null && array[ct].equals(obj))) {
                        return ct;
                    }
                }
                return -1;
            }
        }

        public Object[] getArray() {
            return array;
        }
    }

    /**
     * Handle property changes.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        WidgetAdapter.propertyChange(this, evt);
    }

    /** 
     * A list selection listener.
     */
    public void valueChanged(ListSelectionEvent e) {
        // Fires once, after the selection settles, not for each step of a drag.
        if (!e.getValueIsAdjusting()) {
            WidgetAdapter.fireAction(this);
        }
    }

    /** 
     * A list renderer that should also just display text
     */
    @SuppressWarnings("serial")
    public static class SubxDefaultListCellRenderer extends DefaultListCellRenderer {

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            // Null rows render as empty text. Rows in an AbstractListWidget use that widget's
            // converter.
            if (value == null) {
                setText("");
            } else if (list instanceof AbstractListWidget) {
                setText(((AbstractListWidget) list).getValueString(value));
            } else {
                setText(value.toString());
            }

            return this;
        }

    }

    public void mouseClicked(MouseEvent e) {
        // Only a double click fires the action, and only while it is enabled.
        if (e.getClickCount()==2 && doubleClickAction != null && doubleClickAction.isEnabled()) {
            WidgetAdapter.fireAction(this,doubleClickAction);
        }
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }
}
