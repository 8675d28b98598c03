/*
 * In-place rich text editor for a canvas text object. beginEdit binds the object's document and
 * sizes the editor to the object's text bounds mapped to canvas coordinates, and further to glass
 * pane coordinates in editor mode. It then adds the editor to the canvas component and focuses the
 * text pane. A focus-owner listener, registered in beginEdit and removed in _stopEditing, ends
 * editing when focus moves elsewhere. A combo box's text field is the one destination that keeps
 * the session open. In editor mode the cell's action writes the edited document back to the text
 * object inside a named canvas operation.
 */
package com.dornelix.canvas.ui.iapi;

import com.dornelix.canvas.core.api.XTextObject;
import com.dornelix.general.core.api.document.SubxStyledDocument;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.iapi.geom.GeometryUtilities;
import com.dornelix.general.ui.iapi.KeyboardUtilities;
import com.dornelix.general.ui.iapi.SubxColors;
import com.dornelix.general.ui.iapi.editors.SubxTextCell;
import com.dornelix.general.ui.iapi.selection.RichTextSelection;
import com.dornelix.general.ui.iapi.widgets.ComboBox;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;
import javax.swing.text.StyledDocument;
import javax.swing.text.rtf.RTFEditorKit;

public class CanvasTextEditor extends SubxTextCell implements PropertyChangeListener {

    /**
     * Set in beginEdit and read by the commit action and _stopEditing, so both need beginEdit to
     * have run first.
     */
    private XTextObjectUI           textUI;
    private XInternalCanvasComponent           canvasComponent;

    private RichTextSelection       mySelection;

    /**
     * Editor mode also maps bounds to the glass pane and installs the commit action.
     */
    private boolean                 isEditor;

    public CanvasTextEditor(XInternalCanvasComponent canvasComponent, boolean isEditor) {
        super(isEditor);

        this.isEditor = isEditor;

        // Starts with an empty styled document; beginEdit later replaces the document with the
        // model's.
        textComponent.setDocument(new SubxStyledDocument());
        textComponent.setEditorKit(new RTFEditorKit());
        
        this.canvasComponent = canvasComponent;
        setView(textComponent);

        setBackground(SubxColors.cTransparent);

        setOpaque(false);

        if (isEditor) {
            // The commit action runs the write-back through canvasComponent.performOperation under
            // a name from the message bundle.
            setAction(new AbstractAction() {

                /**
                 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
                 */
                @Override
                public void actionPerformed(ActionEvent e) {

                    // The document is read when the action fires, so it is whatever document the
                    // text pane holds at that moment, cast to SubxStyledDocument.
                    final SubxStyledDocument doc = (SubxStyledDocument) getStyledDocument();

                    canvasComponent.performOperation(
                            com.dornelix.canvas.ui.internal.Messages.getString("CanvasTextEditorSetTextOperationName"), new VoidOperation() { //$NON-NLS-1$
                                public void execute() {

                                    textUI.getTextObject().setTextDocument(doc);
                                }
                            });
                }
            });
        }
    }

    @Override
    protected void configureActionMaps(ActionMap amap, InputMap imap) {
        super.configureActionMaps(amap, imap);

        // NewLine goes through replaceSelection, so any selected text is replaced by the newline.
        amap.put("NewLine", new AbstractAction() { //$NON-NLS-1$

                    /**
                     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
                     */
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        insertNewLine();
                    }
                });

        int mask = KeyboardUtilities.cMenuShortcutKeyMask;

        // Shortcut+Enter inserts a line break.
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, mask), "NewLine"); //$NON-NLS-1$

        // These names match the font style actions of Swing's StyledEditorKit; the false flag
        // binds them to key press rather than release.
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_B, mask, false), "font-bold"); //$NON-NLS-1$
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_I, mask, false), "font-italic"); //$NON-NLS-1$
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_U, mask, false), "font-underline"); //$NON-NLS-1$
    }

    private void insertNewLine() {

        textComponent.replaceSelection("\n"); //$NON-NLS-1$
    }

    public void beginEdit(XTextObject model, MouseEvent e) {

        // Created on the first edit and reused for later ones.
        if (mySelection == null) {
            mySelection = new RichTextSelection((JTextPane) getTextPane(), canvasComponent.getCanvasUI());
        }

        SubxStyledDocument doc = model.getTextDocument();

        // The model's UI must be an XTextObjectUI, or the cast fails.
        textUI = (XTextObjectUI) canvasComponent.getCanvasUI().getObjectUI(model);

        // The flag stays set until _stopEditing clears it.
        textUI.setIsEditingText(true);

        setVerticalAlignment(model.getVerticalAlignment());

        setDocument(doc);

        // The text bounds go from object to canvas coordinates and then, in editor mode, to glass
        // pane coordinates before becoming the component bounds.
        SubxRectangle bnd = SubxRectangle.convert(textUI.getTextBounds().getBounds());

        bnd = GeometryUtilities.transformRectangle(model.getToCanvasTransform(), bnd);

        if (isEditor) {
            bnd = GeometryUtilities.transformRectangle(canvasComponent.getToGlassPaneTransform(), bnd);
        }

        setBounds(bnd.getBounds());

        setView(textComponent);

        canvasComponent.getComponent().add(this);

        textComponent.grabFocus();

        mySelection.makeCurrent();

        if (e != null) {
            // The triggering mouse event is replayed on the text pane in its own coordinates, so
            // the click that began editing also acts inside the text.
            textComponent.dispatchEvent(SwingUtilities.convertMouseEvent((Component) e.getSource(), e, textComponent));
        }

        // Focus owner changes are watched from here until _stopEditing removes this listener.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("focusOwner", this); //$NON-NLS-1$

        // invalidate and validate lay the newly added editor out at once.
        invalidate();
        validate();
    }

    /**
     * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
       
        Component newFocusOwner = (Component) evt.getNewValue();

        // A null new owner does not end editing. A move to any component other than the text pane
        // or a combo box's text field does.
        if (newFocusOwner != null && newFocusOwner != textComponent && !isFontComboBox(newFocusOwner)) {
            stopEditing();
        }
    }

    @Override
    protected void _stopEditing(boolean cancelled) {
        // The superclass stops first; then the focus listener is removed, the editing flag cleared
        // and the area the editor covered repainted.
        super._stopEditing(cancelled);

        KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener("focusOwner", this); //$NON-NLS-1$

        textUI.setIsEditingText(false);

        canvasComponent.repaint(getBounds());
    }

    public void setDocument(Document doc) {
        textComponent.setDocument(doc);
    }

    public StyledDocument getStyledDocument() {
        return textComponent.getStyledDocument();
    }

    /**
     * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
     */
    @Override
    public void focusLost(FocusEvent e) {
      
        // Temporary losses and moves to a combo box's text field keep editing open; other
        // permanent losses reach the superclass handling, and only while editing.
        if (isEditing() && !e.isTemporary() && !isFontComboBox(e.getOppositeComponent())) {
            super.focusLost(e);
        }
    }
    
    private boolean isFontComboBox(Component c) {
        
        // Matches the text field of any ComboBox, recognised by its parent.
        if(c instanceof JTextField && c.getParent() instanceof ComboBox){
            return true;
        }
        
        return false;
    }
}
