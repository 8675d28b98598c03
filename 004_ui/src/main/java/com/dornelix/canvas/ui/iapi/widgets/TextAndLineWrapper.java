package com.dornelix.canvas.ui.iapi.widgets;

import com.dornelix.general.core.api.property.IHasLine;
import com.dornelix.general.core.api.property.IHasTextFormat;
import com.dornelix.general.core.api.style.XLineStyle;
import com.dornelix.general.ui.api.actions.context.XSimpleActionContext;

import java.awt.Color;

/**
 *   This class is a helper class for the In place editor. It allows the editor to modify
 * both line and font attributes at the same time. 
 */
public class TextAndLineWrapper extends TextWrapper implements IHasLine.SingleMutable {

    /**
     * Receives all line calls; text calls go to the superclass delegate. Both arguments may be the
     * same object.
     */
    private IHasLine.SingleMutable lineTarget;
    
    /**
     *   CTor -split the object into 2 pieces hoping an object that implements 
     * both can be passed in twice without failure (likely)
     * 
     * @param aObject
     * @param aLineObject
     */
    public TextAndLineWrapper(IHasTextFormat.SingleMutable aObject, IHasLine.SingleMutable aLineObject,
            XSimpleActionContext<? extends TextWrapper> aContext)
    {
        super(aObject, aContext);
        this.lineTarget = aLineObject;
    }
    
    public Color getLineColor() {
        return this.lineTarget.getLineColor();
    }

    public XLineStyle.LinePattern getLinePattern() {
        return this.lineTarget.getLinePattern();
    }

    public int getLineThickness() {
        return this.lineTarget.getLineThickness();
    }

    public boolean canSetLineColor() {
        return this.lineTarget.canSetLineColor();
    }

    public boolean canSetLinePattern() {
        return this.lineTarget.canSetLinePattern();
    }

    public boolean canSetLineThickness() {
        return this.lineTarget.canSetLineThickness();
    }

    /**
     * The line setters only delegate and do not call valueChanged, so the context is not told
     * about line changes from here.
     */
    public void setLineColor(Color aColor) {
        this.lineTarget.setLineColor(aColor);
    }

    public void setLinePattern(XLineStyle.LinePattern aPattern) {
        this.lineTarget.setLinePattern(aPattern);
    }

    public void setLineThickness(int aThickness) {
        this.lineTarget.setLineThickness(aThickness);
    }

}
