/*
 * Editor pane widget whose value is its text and whose document edits fire the inspector action
 * later on the event thread. setText writes only when the text changes, and runs the write through
 * _setText with inUpdate set. The document events that the write itself causes therefore do not
 * fire the action. The action is kept in its own field, not passed to the superclass.
 */
package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.widgets.WidgetAdapter;

import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.util.Collection;

import javax.swing.Action;
import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * Editor pane widget that fires its action after the user edits
 * its document.
 */
public class RichTextArea
    extends JEditorPane
    implements IWidget<String>, DocumentListener {

    protected AbstractInspectorAction<String> action;
    protected TextComponentContextMenuAdapter menuAdapter;
    /**
     * True only while _setText writes text, so document events caused by that write are ignored.
     */
    protected boolean inUpdate;
    
    public RichTextArea() {
        this(null);
    }

    public RichTextArea(AbstractInspectorAction<String> action) {
        this(action, true);
    }
    
    /**
     * The action is set first, then editability, the control font from Settings, a 2-pixel margin
     * on each side, and the context-menu adapter.
     */
    public RichTextArea(AbstractInspectorAction<String> action,
                    boolean editable) {
        super();
        setAction(action);
        setEditable(editable);
        setFont(Settings.getControlFont());
        setMargin(new Insets(2, 2, 2, 2));
        menuAdapter = new TextComponentContextMenuAdapter(this);
    }

    public RichTextArea(String text, boolean editable) {
        this((AbstractInspectorAction<String>)null, editable);
        setText(text);
    }

    /**
     * Moves this listener from the old document to any new one, so edits in a replaced document
     * still fire.
     */
    public void setDocument(Document doc) {
        if(this.getDocument() != null) {
            this.getDocument().removeDocumentListener(this);
        }
        super.setDocument(doc);
        if(this.getDocument() != null) {
            this.getDocument().addDocumentListener(this);
        }
    }
    
    public void setInspectorAction(AbstractInspectorAction<String> action) {
        setAction(action);
    }
    
    public void setAction(Action action) {
        WidgetAdapter.willSetAction(this, action);
        this.action = (AbstractInspectorAction<String>)action;
        WidgetAdapter.didSetAction(this, action);
    }

    public AbstractInspectorAction<String> getInspectorAction() {
        return action;
    }
    
    public String getValue() {
        return getText();
    }

    public void setValue(String value) {
        if (value == null) {
            setText("");
        } else {
            setText(value);
        }
    }

    public void setText(String value) {
        String oldValue = getText();
        // Equal text is skipped, so setting the current value again causes no document events;
        // null always reaches _setText.
        if( (value == null) || !value.equals(oldValue) ) {
            _setText(value);
        }
    }

    protected void _setText(String value) {
        inUpdate = true;
        // The superclass call can remove and insert content, raising removeUpdate and
        // insertUpdate; the flag makes fireLater ignore them, and finally clears it even on
        // failure.
        try {
            super.setText(value);
        } finally {
            inUpdate = false;
        }
    }

    public void setOptions(Collection<? extends String> values) {
    }

    public void propertyChange(PropertyChangeEvent evt) {
        WidgetAdapter.propertyChange(this, evt);
    }

    // DocumentListener methods
    public void changedUpdate(DocumentEvent e) {
    }

    public void insertUpdate(DocumentEvent e) {
        fireLater();
    }

    public void removeUpdate(DocumentEvent e) {
        fireLater();
    }

    protected void fireLater() {
        // Only user edits are queued; each insert or removal queues its own fire, so one
        // replacement can fire twice.
        if(!inUpdate) {
            SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        WidgetAdapter.fireAction(RichTextArea.this);
                    }
                });
        }
    }
}
