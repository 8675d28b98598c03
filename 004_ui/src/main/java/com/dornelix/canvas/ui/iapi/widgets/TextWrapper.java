/*
 * Presents an IHasTextFormat.SingleMutable that forwards every font and color query and change to
 * textWrapped. Each setter first applies the change to the target and then calls valueChanged.
 * valueChanged passes the notice to the shared action context, so the context hears of every edit
 * made through the wrapper. Listener registration is not kept: addListener and removeListener
 * return false without storing anything. TextAndFormatWrapper and TextAndLineWrapper extend this
 * class to reach number format and line attributes on further targets.
 */
package com.dornelix.canvas.ui.iapi.widgets;

import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.property.IHasTextFormat;
import com.dornelix.general.ui.api.actions.context.XSimpleActionContext;

import java.awt.Color;

/**
 * This class a simple helper for the In place editor. It delegates implementation to a passed in
 * fontTarget 
 */
public class TextWrapper implements IHasTextFormat.SingleMutable {
    
    /**
     * Target holding the real format; getters read it on each call, so no value is cached here.
     */
    protected final IHasTextFormat.SingleMutable textWrapped;
    /**
     * Context told of edits; it must be non-null before any setter is called, since valueChanged
     * dereferences it.
     */
    protected final XSimpleActionContext<? extends TextWrapper> context;
    
    /**
     * CTor - delegates the text format to the given object. 
     */
    public TextWrapper(final IHasTextFormat.SingleMutable aTextObject, 
                       final XSimpleActionContext<? extends TextWrapper> aContext)
    {
        this.textWrapped = aTextObject;
        this.context = aContext;
    }
    
    public String getFontFace() {
        return this.textWrapped.getFontFace();
    }

    public float getFontSize() {
        return this.textWrapped.getFontSize();
    }

    public boolean isFontBold() {
        return this.textWrapped.isFontBold();
    }

    public boolean isFontItalic() {
        return this.textWrapped.isFontItalic();
    }

    public boolean isFontStrikethrough() {
        return this.textWrapped.isFontStrikethrough();
    }

    public boolean isFontUnderline() {
        return this.textWrapped.isFontUnderline();
    }

    public Color getForegroundColor() {
        return this.textWrapped.getForegroundColor();
    }

    public boolean canSetFontBold() {
        return this.textWrapped.canSetFontBold();
    }

    public boolean canSetFontFace() {
        return this.textWrapped.canSetFontFace();
    }

    public boolean canSetFontItalic() {
        return this.textWrapped.canSetFontItalic();
    }

    public boolean canSetFontSize() {
        return this.textWrapped.canSetFontSize();
    }

    public boolean canSetFontStrikethrough() {
        return this.textWrapped.canSetFontStrikethrough();
    }

    public boolean canSetFontUnderline() {
        return this.textWrapped.canSetFontUnderline();
    }

    /**
     * Order matters: the target is changed before the context is notified.
     */
    public void setFontBold(boolean aBoldState) {
        this.textWrapped.setFontBold(aBoldState);
        valueChanged();
    }

    public void setFontFace(String aFontFace) {
        this.textWrapped.setFontFace(aFontFace);
        valueChanged();
    }

    public void setFontItalic(boolean aItalicState) {
        this.textWrapped.setFontItalic(aItalicState);
        valueChanged();
    }

    public void setFontSize(float aSize) {
        this.textWrapped.setFontSize(aSize);
        valueChanged();
    }

    public void setFontStrikethrough(boolean aStrikethroughState) {
        this.textWrapped.setFontStrikethrough(aStrikethroughState);
        valueChanged();
    }

    public void setFontUnderline(boolean aUnderlineState) {
        this.textWrapped.setFontUnderline(aUnderlineState);
        valueChanged();
    }

    /**{@inheritDoc}*/
    public boolean addListener(IListener aListener)
    {
        // Always false and nothing is stored, so a listener passed here never receives notices
        // from this wrapper.
        return false;
    }

    /**{@inheritDoc}*/
    public boolean removeListener(IListener aListener)
    {
        return false;
    }

    @Override
    public boolean canSetForegroundColor() {
        return this.textWrapped.canSetForegroundColor();
    }

    @Override
    public void setForegroundColor(Color aForegroundColor) {
        this.textWrapped.setForegroundColor(aForegroundColor);
        valueChanged();
    }
    
    /**
     * Public so subclasses and callers can report changes made outside these setters, as
     * TextAndFormatWrapper does after setting a number format.
     */
    public void valueChanged() {
        this.context.valueChanged();
    }
}
