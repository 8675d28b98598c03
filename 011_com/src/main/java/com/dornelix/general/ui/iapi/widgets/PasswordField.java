/*
 * Password entry widget whose value is the typed text, optionally parsed through a Format, and
 * which pushes that value to its inspector action. The action fires when focus is lost for good
 * and when Tab is pressed. With actionEveryKeystroke it also fires after each document insert or
 * removal whose text parses. A positive width given at construction becomes a fixed width
 * constraint for layout.
 */
package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.widgets.WidgetAdapter;
import com.dornelix.general.ui.iapi.layout.Attr;
import com.dornelix.general.ui.iapi.layout.ConstantConstraint;
import com.dornelix.general.ui.iapi.layout.Constrained;
import com.dornelix.general.ui.iapi.layout.LayoutInfo;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.text.Format;
import java.text.ParseException;
import java.util.Collection;

import javax.swing.Action;
import javax.swing.JPasswordField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public class PasswordField
    extends JPasswordField
    implements IWidget<String>, DocumentListener, FocusListener, Constrained {

    protected boolean actionEveryKeystroke = false;
    protected Format format;
    /**
     * Sentinel meaning no fixed width; only the width constructor replaces it.
     */
    private final int NO_WIDTH = -1;
    private int width = NO_WIDTH;

    protected TextComponentContextMenuAdapter menuAdapter;
    
    public PasswordField() {
        this(null, false);
    }

    public PasswordField(AbstractInspectorAction<String> action) {
        this(action, false);
    }

    /**
     * The width is stored after the delegated constructor finishes; getLayoutInfoArr reads it
     * later.
     */
    public PasswordField(AbstractInspectorAction<String> action, int width) {
        this(action, false);
        this.width = width;
    }
    
    public PasswordField(String text) {
        this(null, false);
        this.setText(text);
    }

    public PasswordField(AbstractInspectorAction<String> action,
                         boolean actionEveryKeystroke) {
        super();
        
        // A context-menu adapter is attached to the field, and the field registers itself as its
        // own focus listener so focusLost can fire the action.
        setEditable(true);
        
        menuAdapter = new TextComponentContextMenuAdapter(this);
        
        this.actionEveryKeystroke = actionEveryKeystroke;
        addFocusListener(this);
        setAction(action);
    }

    public void setFormat(Format format) {this.format = format;}

    public void setInspectorAction(AbstractInspectorAction<String> action) {
        setAction(action);
    }

    public void setAction(Action action) {
        WidgetAdapter.willSetAction(this, action);
        super.setAction(action);
        WidgetAdapter.didSetAction(this, action);
    }

    /**
     * Moves this listener from the old document to the new one; it also runs when the superclass
     * constructor installs the default document, so edits are heard from the start.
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
    
    public AbstractInspectorAction<String> getInspectorAction() {
        return (AbstractInspectorAction<String>)getAction();
    }

    public String getText() {
        // Builds the text from the password characters, so getValue and setText compare plain
        // strings.
        return new String(getPassword());
    }

    /**
     * With a format, the text is parsed; a ParseException, or a result that is not a String,
     * yields null. Without a format the raw text is returned.
     */
    public String getValue() {
        String value = null;

        try {
        if(format != null) {
            try {
                value = (String)format.parseObject(getText());
            } catch(ParseException e) {
                value = null;
            }
        } else {
            value = getText();
        }
        } catch(ClassCastException e) {
            value = null;
        }

        return value;
    }

    public void setValue(String value) {
        if(format != null) {
            setText(format.format(value));
        } else {
            // Without a format, a null value shows as empty text.
            if(value != null) {
                setText(value.toString());
            } else {
                setText("");
            }
        }
    }

    // only pass the text on when it differs from the displayed one
    public void setText(String value) {
        String existing = getText();
        // A null value passes through only when the current text is non-null; getText never
        // returns null here, so setText(null) always reaches the superclass.
        if( ((value == null) &&
             (existing != null)) ||
            !value.equals(existing) ) {
            super.setText(value);
        }
    }

    public void setOptions(Collection<? extends String> values) {
    }

    public void propertyChange(PropertyChangeEvent evt) {
        WidgetAdapter.propertyChange(this, evt);
    }

    protected boolean processKeyBinding(KeyStroke ks,
                                        KeyEvent e,
                                        int condition,
                                        boolean pressed) {
        // Normal key binding handling runs first; Tab then also fires the action.
        boolean superProcessed = super.processKeyBinding(ks, e, condition, 
                                                         pressed);

        switch(ks.getKeyCode()) {
            case KeyEvent.VK_TAB: {
                fireActionPerformed();
                break;
            }
            // Enter is reported as unconsumed whatever the superclass did, so enclosing components
            // can still bind it.
            case KeyEvent.VK_ENTER:
                // report enter as not consumed
                return false;
        }
        return superProcessed;
    }

    protected void keystrokeFireIfValid() {
        // Fires only when enabled per keystroke and the current text yields a value; firing is
        // deferred until the document change has been fully processed. Programmatic setText also
        // reaches this path.
        if(actionEveryKeystroke && (getValue() != null)) {
            SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        WidgetAdapter.fireAction(PasswordField.this);
                    }
                });
        }
    }

    // DocumentListener methods
    public void changedUpdate(DocumentEvent e) {
    }

    public void insertUpdate(DocumentEvent e) {
        keystrokeFireIfValid();
    }

    public void removeUpdate(DocumentEvent e) {
        keystrokeFireIfValid();
    }

    // FocusListener methods
    public void focusGained(FocusEvent e) {
    }

    public void focusLost(FocusEvent e) {
        // Temporary focus losses, such as switching windows, do not fire.
        if(!e.isTemporary()) {
            WidgetAdapter.fireAction(this);
        }
    }
    
  /** Sets the enable state of this widget.
    */
    public void setEnabled(boolean b) {
        super.setEnabled(b);
        
        if(b) {
            // The comparison is by reference, so an equal but distinct string still calls
            // setValue, and setText then skips the write because the text matches.
            if((getInspectorAction() != null) &&
                   (getValue() != getInspectorAction().getCurrentValue())) {
                setValue(getInspectorAction().getCurrentValue());
            }
        } else {
            // A disabled field shows no text.
            setText(null);
        }
    }

	/**
	 * Returns a LayoutInfo array for the component
	 * @return a LayoutInfo array 
 	 */
	public LayoutInfo[] getLayoutInfoArr() {
		// Only a positive width produces a constraint; otherwise layout decides the width.
		if(width != NO_WIDTH && width > 0) {
			return Utils.layout(Attr.WIDTH, new ConstantConstraint(width));
		}

		return null;
	}
}
