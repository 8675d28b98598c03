/*
 * Tracks a styled-text selection in a JTextPane and lets callers read and change its font, size
 * and foreground color. Reads ask StyledDocumentHelper.getSelectionStyle for one attribute. A List
 * result means the selected text holds differing values, and it is reported as a
 * MultipleValueException carrying the first one. Writes put one attribute into a
 * SimpleAttributeSet, apply it through StyledDocumentHelper.applyAttributesToTextPane, then call
 * updateSelection. That call hands this selection to the selection manager again and marks it
 * dirty.
 */
package com.dornelix.general.ui.iapi.selection;

import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.property.IHasFont;
import com.dornelix.general.core.api.property.IHasFontActions;
import com.dornelix.general.core.api.property.IHasForeground;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.iapi.document.StyledDocumentHelper;
import com.dornelix.general.ui.api.selection.ISelectionManager;

import java.awt.Color;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.JTextPane;
import javax.swing.event.CaretEvent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Implementation of ISelection for RichText editing.
 */
public class RichTextSelection extends TextSelection implements IHasFont.Mutable, IHasForeground.Mutable, IHasFontActions{

	/**
	 * Taken from the pane once, at construction, and used only to answer canPaste.
	 */
	private ActionMap actionMap;

	/**
	 * The superclass constructor registers this object as the pane's caret and mouse listener, so
	 * caret moves arrive at caretUpdate.
	 */
	public RichTextSelection(JTextPane component, ISelectionManager selectionSink){
		super(selectionSink, component);
		actionMap = component.getActionMap();
	}
    
    /**
     * Each caret move hands this selection to the selection manager again, so state shown from it
     * is recomputed.
     */
    public void caretUpdate(CaretEvent e) {
        updateSelection();
    }

    /**
     * Paste availability follows the enabled state of the pane's paste-from-clipboard action
     * rather than the superclass's editable check.
     */
    public boolean canPaste() {
        return actionMap.get("paste-from-clipboard").isEnabled();
    }
    
    public void doDecreaseFontSize(){
    	changeFontSize(false);
    }

    /**
     * Only a non-empty range is resized; with a collapsed caret (start == end) nothing changes and
     * the selection manager is not told again. The bigger flag picks the direction.
     */
    protected void changeFontSize(boolean bigger) {
		int startpos = textComponent.getSelectionStart();
        int endpos = textComponent.getSelectionEnd();
        if(startpos!=endpos){
    		StyledDocumentHelper.changeFontSize(((JTextPane)textComponent).getStyledDocument(), startpos, endpos, bigger);
    		updateSelection();
        }
	}

	public void doIncreaseFontSize(){
    	changeFontSize(true);
    }

	public boolean canSetFontBold() {
		return true;
	}

	public boolean canSetFontFace() {
		return true;
	}

	public boolean canSetFontItalic() {
		return true;
	}

	public boolean canSetFontSize() {
		return true;
	}

	public boolean canSetFontStrikethrough() {
		return true;
	}

	public boolean canSetFontUnderline() {
		return true;
	}

	/**
	 * The cast holds because the constructor only accepts a JTextPane.
	 */
	protected JTextPane getTextPane(){
		return (JTextPane)textComponent;
	}

	/**
	 * Returns null when the helper finds no family value.
	 */
	public String getFontFace() throws MultipleValueException {
		Object value=StyledDocumentHelper.getSelectionStyle(getTextPane(), StyleConstants.FontFamily);
		if(value instanceof List)
			throw new MultipleValueException(((List)value).get(0));
		return (String)value;
	}

	/**
	 * A missing size attribute reads as 0f.
	 */
	public float getFontSize() throws MultipleValueException {
		Object value=StyledDocumentHelper.getSelectionStyle(getTextPane(), StyleConstants.Size);
		if(value instanceof List)
			throw new MultipleValueException(((List)value).get(0));
		return (value!=null?((Number)value).floatValue():0f);
	}

	/**
	 * A missing attribute reads as false; the italic, strikethrough and underline getters follow
	 * the same pattern.
	 */
	public boolean isFontBold() throws MultipleValueException {
		Object value=StyledDocumentHelper.getSelectionStyle(getTextPane(), StyleConstants.Bold);
		if(value instanceof List)
			throw new MultipleValueException(((List)value).get(0));
		return (value!=null?((Boolean)value).booleanValue():false);
	}

	public boolean isFontItalic() throws MultipleValueException {
		Object value=StyledDocumentHelper.getSelectionStyle(getTextPane(), StyleConstants.Italic);
		if(value instanceof List)
			throw new MultipleValueException(((List)value).get(0));
		return (value!=null?((Boolean)value).booleanValue():false);
	}

	public boolean isFontStrikethrough() throws MultipleValueException {
		Object value=StyledDocumentHelper.getSelectionStyle(getTextPane(), StyleConstants.StrikeThrough);
		if(value instanceof List)
			throw new MultipleValueException(((List)value).get(0));
		return (value!=null?((Boolean)value).booleanValue():false);
	}

	public boolean isFontUnderline() throws MultipleValueException {
		Object value=StyledDocumentHelper.getSelectionStyle(getTextPane(), StyleConstants.Underline);
		if(value instanceof List)
			throw new MultipleValueException(((List)value).get(0));
		return (value!=null?((Boolean)value).booleanValue():false);
	}

	/**
	 * Only the Bold attribute is applied, so the other styles on the text keep their values.
	 */
	public void setFontBold(boolean flag) {
		SimpleAttributeSet attr = new SimpleAttributeSet();
		attr.addAttribute(StyleConstants.Bold, flag);
		StyledDocumentHelper.applyAttributesToTextPane(getTextPane(), attr);
		updateSelection();
	}

	public void setFontFace(String fontFamily) {
		SimpleAttributeSet attr = new SimpleAttributeSet();
		attr.addAttribute(StyleConstants.FontFamily, fontFamily);
		StyledDocumentHelper.applyAttributesToTextPane(getTextPane(), attr);
		updateSelection();
	}

	public void setFontItalic(boolean flag) {
		SimpleAttributeSet attr = new SimpleAttributeSet();
		attr.addAttribute(StyleConstants.Italic, flag);
		StyledDocumentHelper.applyAttributesToTextPane(getTextPane(), attr);
		updateSelection();
	}

	public void setFontSize(float size) {
		SimpleAttributeSet attr = new SimpleAttributeSet();
		// The size is stored as a rounded Integer: 11.6 becomes 12 and 11.4 becomes 11.
		attr.addAttribute(StyleConstants.Size, new Integer(Math.round(size)));
		StyledDocumentHelper.applyAttributesToTextPane(getTextPane(), attr);
		updateSelection();
	}

	public void setFontStrikethrough(boolean flag) {
		SimpleAttributeSet attr = new SimpleAttributeSet();
		attr.addAttribute(StyleConstants.StrikeThrough, flag);
		StyledDocumentHelper.applyAttributesToTextPane(getTextPane(), attr);
		updateSelection();
	}

	public void setFontUnderline(boolean flag) {
		SimpleAttributeSet attr = new SimpleAttributeSet();
		attr.addAttribute(StyleConstants.Underline, flag);
		StyledDocumentHelper.applyAttributesToTextPane(getTextPane(), attr);
		updateSelection();
	}


	public boolean canSetForegroundColor() {
		return true;
	}

	/**
	 * Returns null when the helper finds no foreground value.
	 */
	public Color getForegroundColor() throws MultipleValueException {
		Object value=StyledDocumentHelper.getSelectionStyle(getTextPane(), StyleConstants.Foreground);
		if(value instanceof List)
			throw new MultipleValueException(((List)value).get(0));
		return ((Color)value);
	}

	public void setForegroundColor(Color fg) {
		SimpleAttributeSet attr = new SimpleAttributeSet();
		attr.addAttribute(StyleConstants.Foreground, fg);
		StyledDocumentHelper.applyAttributesToTextPane(getTextPane(), attr);
		updateSelection();
	}

	/**
	 * Mixed sizes allow a decrease. For a uniform size, 5 allows it and 4 does not, and a missing
	 * size (read as 0) does not.
	 */
	public boolean canDecreaseFontSize() {
		try{
			if(getFontSize()>4)
				return true;
		} catch (MultipleValueException e) {
			return true;
		}
		return false;
	}

	/**
	 * Mixed sizes allow an increase. For a uniform size, 499 allows it and 500 does not.
	 */
	public boolean canIncreaseFontSize() {
		try{
			if(getFontSize()<500)
				return true;
		} catch (MultipleValueException e) {
			return true;
		}
		return false;
	}

	/**
	 * No listeners are stored; both adding and removing report false.
	 */
	public boolean addListener(IListener l) {
		return false;
	}

	public boolean removeListener(IListener l) {
		return false;
	}

}
