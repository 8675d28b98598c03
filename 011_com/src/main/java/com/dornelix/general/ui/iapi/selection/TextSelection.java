package com.dornelix.general.ui.iapi.selection;

import com.dornelix.general.core.api.actionable.ICanSelect;
import com.dornelix.general.core.api.adaptable.SubxAdaptableObject;
import com.dornelix.general.core.iapi.TextEditActionable;
import com.dornelix.general.ui.api.selection.ISelection;
import com.dornelix.general.ui.api.selection.ISelectionManager;
import com.dornelix.general.ui.iapi.config.MenuConfiguration;
import com.dornelix.general.ui.iapi.config.MenuManager;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.JTextComponent;

/**
 * TextSelection is an ISelection implementation for simple text selections.
 * Specifically, this class implements the ISelection methods to track
 * selection for a JTextComponent.  
 */public class TextSelection extends SubxAdaptableObject implements ISelection, CaretListener, TextEditActionable, ICanSelect, ContextSource {

	/**
	 * Default context menu type, assigned by the constructor.
	 */
	public static final String cTextEditContext = "Text Edit";

    // attributes
    protected JTextComponent textComponent;
    protected ISelectionManager selectionSink;
    protected TextMouseListener mouseListener;
    protected boolean isDirty=true;
	protected String context;

    /**
     * Creates and wires a new TextSelection
     * @param selectionSink NOT NULL, ISelectionManager to notify of changes to selection
     * @param textComponent NOT NULL JTextComponent to watch
     */
    public static TextSelection wireTextSelection(ISelectionManager selectionSink, JTextComponent textComponent){
        return new TextSelection(selectionSink, textComponent);
    }
    
    /**
     * Registers itself as caret listener and a mouse listener on the component; unregister
     * detaches both.
     */
    public TextSelection(ISelectionManager selectionSink, JTextComponent textComponent){
        this.selectionSink = selectionSink;
        this.textComponent = textComponent;
        textComponent.addCaretListener(this);
        mouseListener = new TextMouseListener();
        textComponent.addMouseListener(mouseListener);
        setContextMenuType(TextSelection.cTextEditContext);
    }
    
    /**
     * CaretListener implementation to track text component's caret position
     */
    public void caretUpdate(CaretEvent e) {
        updateSelection();
    }
    
    /**
     * Updates the selection manager tha current selection has new data. Specifically,
     * calls setCurrentSelection on the selectionSink and sets isDirty to true
     */
    protected void updateSelection(){
        selectionSink.setCurrentSelection(this);
        isDirty = true;
    }

    public void unregister() {
        textComponent.removeCaretListener(this); 
        textComponent.removeMouseListener(mouseListener);
    }
    
    /**
     * A collapsed selection (start equals end) has nothing to copy.
     */
    public boolean canCopy(){
        if (textComponent.getSelectionStart()==textComponent.getSelectionEnd()) return false;
        return true;
    }

    /**
     * Cutting needs both an editable component and a non-empty selection.
     */
    public boolean canCut(){
        if (!textComponent.isEditable()) return false;
        if (textComponent.getSelectionStart()==textComponent.getSelectionEnd()) return false;
        return true;
    }

    /**
     * Allowed with an empty selection; delete then removes the character after the caret.
     */
    public boolean canDelete(){
        if (!textComponent.isEditable()) return false;
        return true;
    }
    
    public boolean canPaste(){
        if (!textComponent.isEditable()) return false;
        return true;
    }

    public void copy(){
        if(canCopy()){
            textComponent.copy();
            updateSelection();
        }
    }

    public void cut(){
        if(canCut()){
            textComponent.cut();
            updateSelection();
        }
    }

    public void delete(){
        if(canDelete()){
            // JTextComponent.select clamps the end to the document length, so at the end of the
            // text nothing is removed.
            if (textComponent.getSelectionStart()==textComponent.getSelectionEnd()){
                int caretpos = textComponent.getSelectionStart();
                textComponent.select(caretpos, caretpos+1);
            }
            textComponent.replaceSelection("");
            updateSelection();
        }
    }
    
    public void paste(){
        if(canPaste()){
            textComponent.paste();
            updateSelection();
        }
    }

    public boolean canSelectAll() {
        return false;
    }

    public void selectAll() {
    }
	  
	public boolean canReplace(){
	    if (!textComponent.isEditable()) return false;
	    return true;
	}
	   
	/**
	 * Replaces the selection, or inserts at the caret when it is empty; no selection update is
	 * sent.
	 */
	public void replace(String value){
	  textComponent.replaceSelection(value);
	}
    
	/**
	 * MouseListener implementation. Clicking in a text editor changes both the selection 
	 * and possibly the current context selection. Updating the selection manually assures proper
	 * context menu display.
	 */
    protected class TextMouseListener extends MouseAdapter {
    
        public void mousePressed(MouseEvent e) {
            updateSelection();
            super.mousePressed(e);
        }
        public void mouseReleased(MouseEvent e) {
            updateSelection();
            super.mouseReleased(e);
        }
    }

	public String getContextMenuType() {
		return context;
	}

	public void setContextMenuType(String context) {
		this.context=context;
	}

	/**
	 * Looked up by the current context menu type, so setContextMenuType changes which
	 * configuration is returned.
	 */
	public MenuConfiguration getDefaultConfiguration() {
		return MenuManager.instance().getConfiguration(getContextMenuType());
	}

	public void selectNone() {
	}

	public boolean canSelectNone() {
		return false;
	}

	public Component getComponent() {
		return textComponent;
	}

	/**
	 * Unlike updateSelection, this leaves isDirty unchanged.
	 */
	public void makeCurrent() {
	    selectionSink.setCurrentSelection(this);
	}

	public boolean isEmpty() {
        if (textComponent.getSelectionStart()==textComponent.getSelectionEnd()) return true;
        return false;
	}

	public String getDescription() {
		return "";
	}

}
