/*
 * Implements the script font, foreground and background accessors by forwarding each one to a
 * property object reached through the subclass's target. Every accessor goes through getProperty
 * or setProperty. Those adapt the target from getTargetObject to the interface the property
 * belongs to, then read or write the property on it. Colours are converted between strings and
 * stored values on each call. The foreground and background use different HTMLUtilities
 * conversions.
 */
package com.sytalin.scripting.core.sapi.impl;

import com.sytalin.scripting.core.sapi.HasBackground;
import com.sytalin.scripting.core.sapi.HasFont;
import com.sytalin.scripting.core.sapi.HasForeground;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.property.IHasBackground;
import com.dornelix.general.core.api.property.IHasFont;
import com.dornelix.general.core.api.property.IHasForeground;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.iapi.util.HTMLUtilities;

public abstract class AbstractDelegatingFormattable implements HasFont, HasBackground, HasForeground {
    /**
     * This is fetched again on every property access and never cached, so a subclass may return a
     * different target over time.
     */
    protected abstract Object getTargetObject();        
    
    /**
     * A null result means the target cannot be adapted to the property's target class; both
     * callers turn that into an exception.
     */
    private <T extends IPropertyObject, V> T findInterface(XProperty<T,V> property){
        return AdaptableUtilities.getInterface (getTargetObject(), property.getTargetClass());
    }
    
    /**
     * An unsupported property fails loudly with a RuntimeException naming the property, rather
     * than being silently ignored.
     */
    protected <T extends IPropertyObject, V> void setProperty(XProperty<T,V> property, V value){
        T pObj = findInterface(property);
        if (pObj != null) {
            property.set(pObj, value);
        }
        else {
            throw new RuntimeException("No such property: " + property);
        }
    }
    
    /**
     * If the target cannot supply the property, this throws. A null result therefore only comes
     * from the property itself.
     */
    protected <T extends IPropertyObject, V> V getProperty(XProperty<T,V> property){
        V result = null;
        T pObj = findInterface(property);
        if (pObj != null) {
            try {
                result = property.get(pObj);
            }
            catch (MultipleValueException e){
                // several values present: use the first one
                result = (V)e.getFirstValue();
            }
        }
        else {
            throw new RuntimeException("No such property: " + property);
        }
        return result;
    }
    
    // implementation of HasFont
    public String getFontFace(){ return getProperty(IHasFont.fontFace); }
    public void setFontFace(String value) { setProperty(IHasFont.fontFace, value); }

    /**
     * The primitive getters unbox the generic result, so a null property value here would throw
     * NullPointerException.
     */
    public float getFontSize(){ return getProperty(IHasFont.fontSize); }
    public void setFontSize(float value) { setProperty(IHasFont.fontSize, value); }
    
    public boolean isFontBold(){ return getProperty(IHasFont.fontBold); }
    public void setFontBold(boolean value) { setProperty(IHasFont.fontBold, value); }
    
    public boolean isFontItalic(){ return getProperty(IHasFont.fontItalic); }
    public void setFontItalic(boolean value) { setProperty(IHasFont.fontItalic, value); }
    
    public boolean isFontStrikethrough(){ return getProperty(IHasFont.fontStrikethrough); }
    public void setFontStrikethrough(boolean value) { setProperty(IHasFont.fontStrikethrough, value); }
    
    public boolean isFontUnderline(){ return getProperty(IHasFont.fontUnderline); }
    public void setFontUnderline(boolean value) { setProperty(IHasFont.fontUnderline, value); }

    // HasForeground
    public String getForegroundColor(){ return HTMLUtilities.getColorStringFromColor(getProperty(IHasForeground.foregroundColor)); }
    /**
     * The string is converted to a colour object before being stored; the getter above applies the
     * reverse conversion.
     */
    public void setForegroundColor(String value) { setProperty(IHasForeground.foregroundColor, HTMLUtilities.getColorFromColorString(value)); }
    
    // HasBackground
    public String getBackgroundColor(){ return HTMLUtilities.toCssVersion(getProperty(IHasBackground.backgroundColor)); }
    /**
     * The background uses the CSS conversion pair, not the colour-string pair used for the
     * foreground, so the accepted string forms may differ.
     */
    public void setBackgroundColor(String value){ setProperty(IHasBackground.backgroundColor, HTMLUtilities.fromCssVersion(value)); }

}
