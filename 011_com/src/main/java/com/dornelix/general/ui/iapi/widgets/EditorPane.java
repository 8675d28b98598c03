package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.widgets.WidgetAdapter;

import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.util.Collection;

import javax.swing.Action;
import javax.swing.JEditorPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * A JEditor pane that can be used as a widget.  Pure JTextComponents
 * are great inside other widgets, but are harder to understand
 * as stand-alone widgets. This provides a widget API that sits on
 * top of the underlying document.
 */
@SuppressWarnings("serial")
public class EditorPane extends JEditorPane
                        implements IWidget<String>, DocumentListener, FocusListener {
    protected AbstractInspectorAction<String> action;
    protected TextComponentContextMenuAdapter menuAdapter;


    public EditorPane() {
        this(null);
        menuAdapter = new TextComponentContextMenuAdapter(this);
    }
    /**
     * Create a new EditorPane with an associated action.
     */
    public EditorPane(AbstractInspectorAction<String> action) {
        this(action, true);
    }

    /**
     * Create a new EditorPane with an associated action and editable flag.
     */
    public EditorPane(AbstractInspectorAction<String> action, boolean editable) {
        // setAction runs before the font, margin and listeners are set up. Any non-null action
        // must be an AbstractInspectorAction, or the cast in setAction throws.
        setAction(action);
        setEditable(editable);
        setFont(Settings.getControlFont());
        setMargin(new Insets(2, 2, 2, 2));
        menuAdapter = new TextComponentContextMenuAdapter(this);
        addFocusListener(this);
    }

    /**
     * Create a new EditorPane with an editable flag.
     */
    public EditorPane(String text, boolean editable) {
        this((AbstractInspectorAction<String>)null, editable);
        setText(text);
    }

    /** @inheritDoc */
    public void setDocument(Document doc) {
        // The listener is moved to the new document so that only the current document drives
        // actions. getDocument() may be null before a document is installed.
        if (getDocument() != null) {
            getDocument().removeDocumentListener(this);
        }
        super.setDocument(doc);
        if (getDocument() != null) {
            getDocument().addDocumentListener(this);
        }
    }


    /**
     * @see IWidget#setInspectorAction(AbstractInspectorAction)
     */
    public void setInspectorAction(AbstractInspectorAction<String> action) {
        setAction(action);
    }

    public void setAction(Action action) {
        // The assignment is bracketed by the will/did hooks so WidgetAdapter can detach from the
        // old action and attach to the new one.
        WidgetAdapter.willSetAction(this, action);
        this.action = (AbstractInspectorAction<String>) action;
        WidgetAdapter.didSetAction(this, action);
    }

    /**
     * @see IWidget#getInspectorAction()
     */
    public AbstractInspectorAction<String> getInspectorAction() {
        return action;
    }

    /**
     * @see IWidget#getValue()
     */
    public String getValue() {
        return getText();
    }

    /**
     * @see IWidget#setValue(java.lang.Object)
     */
    public void setValue(String value) {
        if (value == null)
            setText("");
        else {
            setText(value.toString());
        }
    }

    /** @inheritDoc */
    public void setText(String value) {
        String oldValue = getText();
        // Unchanged text is skipped because every document insert or remove fires the action. A
        // real replacement fires it twice, once for the remove and once for the insert.
        if (value == null || !value.equals(oldValue))
            super.setText(value);
    }
    /**
     * @see IWidget#setOptions(java.util.Collection)
     */
    public void setOptions(Collection<? extends String> values) {
    }

    /**
     * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
     */
    public void propertyChange(PropertyChangeEvent evt) {
        WidgetAdapter.propertyChange(this, evt);
    }

    /**
     * Ignore.
     *
     */
    public void changedUpdate(DocumentEvent e) {
    }

    /**
     * Something was inserted.
     *
     */
    public void insertUpdate(DocumentEvent e) {
        fireKeystrokeAction();
    }

    /**
     * Something was Removed.
     *
     */
    public void removeUpdate(DocumentEvent e) {
        fireKeystrokeAction();
    }

    private void fireKeystrokeAction(){
            WidgetAdapter.fireAction(this);
    }

    /**
     * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
     */
    public void focusGained(FocusEvent e) {
    }

    /**
     * Set the value of the underlying action and refresh stored value
     */
    public void focusLost(FocusEvent e) {
        // The text is pushed to the action first, then reloaded from the action's current value,
        // so the field shows what the action kept.
        WidgetAdapter.fireAction(this);
        if(getInspectorAction() != null){
            setValue(getInspectorAction().getCurrentValue());
        }
    }
}
