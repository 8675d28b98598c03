/*
 * A single-line field that holds the text of a T value, parsed on demand by the given function. It
 * starts out not editing. A click or key press starts editing: the caret appears, all text is
 * selected, the text is remembered for cancel, and a SelectionTracker is registered that can
 * replace the text with a selection string. Enter and Tab end editing; Escape ends it and restores
 * the remembered text. Each insert or removal queues a fire of the inspector action whenever the
 * text parses to non-null and the action is not in an update.
 */
package com.sytalin.ui.iapi.widgets;

import com.sytalin.engine.iapi.Validated;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.internal.spreadsheet.SelectionTracker;
import com.sytalin.ui.internal.widgets.SytalinAutoCompletion;
import com.dornelix.general.core.api.preferences.FontDefaults;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.IEditor;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.swing.XSwingUtilities;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.widgets.WidgetAdapter;
import com.dornelix.general.ui.iapi.swing.PromptField;
import com.dornelix.general.ui.iapi.widgets.IHasEditorWidget;
import com.dornelix.general.ui.iapi.widgets.TextComponentContextMenuAdapter;

import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;
import java.util.function.Function;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public class SelectorWidget<T extends Validated<?>> extends PromptField implements IWidget<T>,
                                                                                   DocumentListener,
                                                                                   FocusListener,
                                                                                   IEditor,
                                                                                   IHasEditorWidget {

    protected TextComponentContextMenuAdapter menuAdapter;
    protected QModelDocumentFrame frame;
    protected SelectionTracker clickaroundTracker;
    protected SelectorAutoCompletion autoComplete;
    protected Function<String, T> parser;
    /**
     * Read by the caret's supplier and by the begin-edit listener; only startEditing and
     * endEditing change it.
     */
    protected boolean editing = false;
    /**
     * The text when editing began, put back when editing ends with cancel.
     */
    private String originalText;
    private Runnable startEditingCallback;
    private Runnable endEditingCallback;

    public SelectorWidget(QModelDocumentFrame frame, SelectionTracker.SelectionType selectionType, Function<String, T> parser, AbstractInspectorAction<T> action) {
        super();
        this.frame = frame;
        this.parser = parser;

        this.setEditable(true);
        // The caret follows editing, so the caret and selection stay hidden until editing starts;
        // the immediate update applies that at once.
        super.setCaret(new DrivenCaret(() -> editing));
        ((DrivenCaret)this.getCaret()).updateVisibility();
        this.setFont(FontDefaults.getDefaultCodeFont());
        this.setForeground(FontDefaults.getDefaultFontColor());
        menuAdapter = new TextComponentContextMenuAdapter(this);

        addFocusListener(this);
        setAction(action);

        SelectionTracker.IEditor editorAdaptor = new SelectionTracker.IEditor() {

            @Override
            public void contributeAndSelect(String newSelectionString) {
                // The whole text is replaced and selected, so the next contribution or typed key
                // replaces it again.
                SelectorWidget.this.setText(newSelectionString);
                SelectorWidget.this.select(0, newSelectionString.length());
            }

            @Override
            public JComponent getComponent() {
                return SelectorWidget.this;
            }

            @Override
            public void stopEditing(boolean cancel) {
                SelectorWidget.this.endEditing(cancel);
            }

            @Override
            public void localDispatchKeyEvent(KeyEvent e) {
                // The key chars '\n', '\t' and 27 equal VK_ENTER, VK_TAB and VK_ESCAPE, so passing
                // the char ends editing as a key code would.
                if (endEditingOnCertainKeypresses(e.getKeyChar())) {
                    return;
                }

                // The event is re-created with this widget as its source, so the field's own
                // listeners and bindings handle it as if it were typed here.
                KeyEvent e2 = new KeyEvent(SelectorWidget.this, e.getID(), e.getWhen(), e.getModifiersEx(),
                                           e.getKeyCode(), e.getKeyChar(), e.getKeyLocation());

                SelectorWidget.this.processKeyEvent(e2);
            }
        };

        clickaroundTracker = new SelectionTracker(frame, null, editorAdaptor, selectionType, true);
        
        // get edit listening going
        editListener.add();
        
        // set up the autocomplete
        autoComplete = new SelectorAutoCompletion(selectionType);
        // Completions are offered only through the popup, with no automatic single insert,
        // parameter help or description window.
        autoComplete.setAutoCompleteSingleChoices(false);
        autoComplete.setParameterAssistanceEnabled(false);
        autoComplete.setShowDescWindow(false);
        autoComplete.setAutoActivationEnabled(true);
        autoComplete.install(this);
        
        // Fires once for the initial text if an action is already set and that text parses.
        keystrokeFireIfValid();
    }

    private class SelectorAutoCompletion extends SytalinAutoCompletion {
        public SelectorAutoCompletion(SelectionTracker.SelectionType selectionType) {
            super(frame, new RangeCompletionProvider(frame.getModel(), selectionType));
        }

        public boolean isPopupShowing() {
            return isPopupVisible();
        }
    }

    public SelectorWidget<T> setPromptText(String promptText) {
        return ObjectUtilities.cast(super.setPromptText(promptText));
    }
    
    public SelectorWidget<T> setPromptIcon(Icon icon) {
        return ObjectUtilities.cast(super.setPromptIcon(icon));
    }
    
    public void setInspectorAction(AbstractInspectorAction<T> action) {
        setAction(action);
    }
    
    @Override
    public void setAction(Action a) {
        WidgetAdapter.willSetAction(this, a);
        super.setAction(a);
        WidgetAdapter.didSetAction(this, a);
    }
    
    @Override
    public void setDocument(Document doc) {
        // The listener moves with the document, so only edits to the current document trigger
        // firing. The null checks cover a field that has no document yet.
        if(getDocument() != null)
            getDocument().removeDocumentListener(this);
        
        super.setDocument(doc);
        
        if(getDocument() != null)
            getDocument().addDocumentListener(this);
    }
    
    @SuppressWarnings("unchecked")
    public AbstractInspectorAction<T> getInspectorAction() {
        return (AbstractInspectorAction<T>)ObjectUtilities.cast(getAction());
    }

    // handle this weirdly so that the auto completion can not steal the ENTER press to end editing:
    @Override
    protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
        // The popup state is read before the binding runs, because the completion may take the key
        // and close its popup. An Enter that picks a completion therefore does not also end
        // editing.
        boolean autoCompletePopupShowing = autoComplete.isPopupShowing();
        boolean superProcessed = super.processKeyBinding(ks, e, condition, pressed);

        // With no popup showing, Enter, Tab and Escape end editing and report the binding as
        // handled, whatever super returned.
        if (pressed && !autoCompletePopupShowing && endEditingOnCertainKeypresses(ks.getKeyCode())) {
            return true;
        }
        return superProcessed;
    }

    private boolean endEditingOnCertainKeypresses(int keyCode) {
        switch (keyCode) {
            case KeyEvent.VK_ENTER:
            case KeyEvent.VK_TAB:
                endEditing(false);
                return true;
            case KeyEvent.VK_ESCAPE:
                endEditing(true);
                return true;
        }
        
        return false;
    }

    public void addEditingCallbacks(Runnable onStartEditing, Runnable onEndEditing) {
        startEditingCallback = onStartEditing;
        endEditingCallback = onEndEditing;
    }

    public void startEditing() {
        editing = true;
        originalText = getText();
        selectAll();
        
        // While registered, the tracker can push selection text in and forward keys through the
        // adaptor built in the constructor.
        clickaroundTracker.register(true, this);
        
        if (startEditingCallback != null) {
            startEditingCallback.run();
        }
        
        // Deferred to the event queue, so the caret is updated after the current event has been
        // handled.
        SwingUtilities.invokeLater(((DrivenCaret)this.getCaret())::updateVisibility);
    }

    public void endEditing(boolean cancel) {
        editing = false;
        
        if (cancel) {
            // Restoring the text raises document events, so the restored value can be fired to the
            // action like any other edit.
            setText(originalText);
        }
        
        clickaroundTracker.unregister();
        
        if (endEditingCallback != null) {
            endEditingCallback.run();
        }
        
        SwingUtilities.invokeLater(((DrivenCaret)this.getCaret())::updateVisibility);
    }

    public T getValue() {
        // Parses afresh on each call; a null result counts as invalid in keystrokeFireIfValid.
        return parser.apply(getText());
    }

    public void setValue(T value) {
        // A null value shows as empty text. The text is set only when it differs, so an unchanged
        // value raises no document event and no new fire.
        String text = (value == null) ? "" : value.getText();
        if (!Objects.equals(getText(), text)) {
            setText(text);
        }
    }

    protected void keystrokeFireIfValid() {
        // Skipped while the action reports inUpdate, so text the action writes itself is not fired
        // back to it. The fire is queued rather than run inside the document event.
        if (getInspectorAction() != null) {
            if (!getInspectorAction().inUpdate() && getValue() != null) {
                XSwingUtilities.invokeLater(this, () -> WidgetAdapter.fireAction(this));
            }
        }
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        keystrokeFireIfValid();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        keystrokeFireIfValid();
    }

    @Override
    public void focusGained(FocusEvent e) {
    }

    @Override
    public void focusLost(FocusEvent e) {
    }

    protected void fireActionPerformed() {
        WidgetAdapter.fireAction(this);
        if (getInspectorAction() != null) {
            // After firing, the field shows the action's current value; when that equals the text,
            // setValue changes nothing and no new round starts.
            setValue(getInspectorAction().getCurrentValue());
        }
    }

    @Override
    public void cancelEditing() {
        endEditing(true);
    }

    @Override
    public void stopEditing() {
        endEditing(false);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        WidgetAdapter.propertyChange(this, evt);
    }

    @Override
    public boolean hasClickaroundTracker() {
        return true;
    }

    // listen for mouse click or key press to enable editing if it was disabled
    private BeginEditListener editListener = new BeginEditListener();

    private class BeginEditListener extends MouseAdapter implements KeyListener {

        @Override
        public void mouseClicked(MouseEvent e) {
            // Only a click or key press made while not editing starts editing, so later ones keep
            // the remembered original text.
            if (!editing) {
                startEditing();
            }
        }

        @Override
        public void keyTyped(KeyEvent e) {
            
        }

        @Override
        public void keyPressed(KeyEvent e) {
            if (!editing) {
                startEditing();
            }
        }

        @Override
        public void keyReleased(KeyEvent e) {
            
        }

        public void add() {
            addMouseListener(this);
            addKeyListener(this);
        }
    }

}
