package com.dornelix.canvas.ui.iapi.widgets;

import com.dornelix.general.core.api.numberformat.IHasNumberFormat;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.property.IHasTextFormat;
import com.dornelix.general.ui.api.actions.context.XSimpleActionContext;

/**
 * This class a simple helper for the In place editor. It delegates implementation to a passed in
 * fontTarget and number format target 
 */
public class TextAndFormatWrapper extends TextWrapper implements IHasNumberFormat.Mutable {
    
    /**
     * Receives the number format calls; text calls go to the superclass delegate. Both may be the
     * same object.
     */
    private final IHasNumberFormat.SingleMutable formatWrapped;
    
    /**
     * CTor - we split the delegate between Text and Format, we need to, unfortunately, not all IText
     * implementors also implement INumberFormat
     * @param aFontObject
     * @param aFormatObject
     */
    public TextAndFormatWrapper (IHasTextFormat.SingleMutable aFontObject, IHasNumberFormat.SingleMutable aFormatObject, 
            XSimpleActionContext<? extends TextAndFormatWrapper> aContext)
    {
        super(aFontObject, aContext);
        this.formatWrapped = aFormatObject;
    }
    
    public INumberFormat.Single getNumberFormat() {
        return formatWrapped.getNumberFormat();
    }

    public boolean canSetNumberFormat() {
        return formatWrapped.canSetNumberFormat();
    }

    public void setNumberFormat(INumberFormat aNumberFormat) {
        formatWrapped.setNumberFormat(aNumberFormat);
        // Notifies the context only after the delegate has changed, matching the font setters.
        valueChanged();
    }
}
