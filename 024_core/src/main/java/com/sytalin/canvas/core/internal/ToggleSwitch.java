/*
 * A canvas switch widget that holds a current value along with an on-value, an off-value, a switch
 * type, a number format, a label and font settings. Like the light, it keeps everything in a
 * HashPropertyStore whose callback first informs property listeners and then the widget. Layout
 * setters are guarded by assertCanLayout, while setValue is guarded only by callers consulting
 * canSetValue, which needs a canvas that allows interaction. XML tags go to the store when it
 * recognises them and otherwise to the superclass, and clone rebinds the copied store to the copy.
 */
package com.sytalin.canvas.core.internal;

import com.sytalin.canvas.core.iapi.AbstractCanvasWidget;
import com.sytalin.canvas.core.iapi.QToggleSwitch;
import com.sytalin.engine.api.QHasValue;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.QValueFactory;
import com.dornelix.general.core.api.Position;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;
import com.dornelix.general.core.api.property.IHasFont;
import com.dornelix.general.core.api.property.IHasForeground;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.preferences.FontPreferences;
import com.dornelix.general.core.iapi.property.HashPropertyStore;
import com.dornelix.general.core.iapi.transaction.TransactionManager;
import com.dornelix.general.core.iapi.util.FontUtilities;

import java.awt.Color;
import java.awt.Font;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ToggleSwitch  extends AbstractCanvasWidget implements QToggleSwitch {
    
    /**
     * The format getNumberFormat returns when none is stored. It is chosen once, at class load,
     * from the default locale at that moment.
     */
    private static final INumberFormat.Single sDefaultFormat;

    static {
        sDefaultFormat = XStandardNumberFormat.cFactory.getDefaultFormat(Locale.getDefault());
    }
    
    private HashPropertyStore<QToggleSwitch> properties = HashPropertyStore.create(createCallBack(), QToggleSwitch.class);
    
    public ToggleSwitch() {
        // The switch starts with type ToggleSwitch, off false, on true and value false, so a fresh
        // switch holds its off-value. The defaults are set through the checked setters inside
        // performOutsideTransaction.
        TransactionManager.instance().performOutsideTransaction(new Runnable() {
            public void run() {                
                setSwitchType(ToggleSwitchType.ToggleSwitch);
                setOffValue(QValueFactory.cFalseValue);
                setOnValue(QValueFactory.cTrueValue);
                setValue(QValueFactory.cFalseValue);     
                setBackgroundColor(null);
                
                Font font = FontPreferences.getDefaultFont();
                // Pushing the preference font fills the stored font properties that the font
                // getters read.
                FontUtilities.pushProperties(font, ToggleSwitch.this);                   
            }
         });
    }
    
    private HashPropertyStore.Callback<QToggleSwitch> createCallBack() {
        return new HashPropertyStore.Callback<QToggleSwitch>() {
            public <V> void notifyPropertyChanged(XProperty<? super QToggleSwitch, V> aProperty, V oldValue, V newValue) {           
                for (IPropertyObject.Mutable.Listener pol : getListenerArray(IPropertyObject.Mutable.Listener.class))
                    pol.propertyDidChange(ToggleSwitch.this, aProperty, oldValue, newValue);
                ToggleSwitch.this.notifyPropertyChanged();
            }
        };
    }

    public boolean canSetSwitchType() {
        return canLayout();
    }
    
    public ToggleSwitchType getSwitchType() {
        return properties.get(cTypeProperty);
    }

    public void setSwitchType(ToggleSwitchType aType) {
        assertCanLayout();
        properties.set(cTypeProperty, aType);    
    }
    
    public String getLabel() {
        return properties.get(cLabelProperty);
    }

    public Position getLabelPosition() {
       return properties.get(cLabelPositionProperty, Position.BOTTOM);
    }
    
    public QValue getOffValue() {
        // With no stored value, the off-value falls back to false and the on-value to true.
        return properties.get(offValue, QValueFactory.cFalseValue);
    }

    public QValue getOnValue() {
        return properties.get(onValue, QValueFactory.cTrueValue);
    }

    public boolean canSetLabelPosition() {
        return canLayout();
    }

    public void setLabelPosition(Position aPosition) {
        assertCanLayout();
        properties.set(cLabelPositionProperty, aPosition);
    }

    public void setLabel(String aLabel) {
        assertCanLayout();
        properties.set(cLabelProperty, aLabel);
    }
    
    public void setOffValue(QValue aValue) {
        assertCanLayout();
        properties.set(offValue, aValue);
    }
    
    public void setOnValue(QValue aValue) {
        assertCanLayout();
        properties.set(onValue, aValue);
    }

    public QValue getValue() {
        return properties.get(QHasValue.value);
    }

    public boolean canSetValue() {
        // Unlike the light, a switch with no canvas cannot have its value set. It needs a canvas
        // that allows interaction with it.
        if( getCanvas() != null && getCanvas().canInteract(this))
            return true;
        return false;
    }
    
    public void setValue(QValue aData) {
        // No layout check is made, so callers decide with canSetValue.
        properties.set(QHasValue.value, aData); 
    }
    
    public boolean canSetNumberFormat() {
        return canLayout();
    }

    public void setNumberFormat(INumberFormat aFormat) {
        assertCanLayout();
        // Any INumberFormat is stored, but getNumberFormat casts what it reads to Single. A stored
        // format of another kind would therefore fail at that cast.
        properties.set(numberFormat, aFormat);
    }

    public INumberFormat.Single getNumberFormat() {
        // Returns sDefaultFormat when no format is stored.
        return (INumberFormat.Single) properties.get(numberFormat, sDefaultFormat);
    }

    public Color getForegroundColor() {
        // Text is black until a foreground colour is stored.
        return properties.get(IHasForeground.foregroundColor, Color.BLACK);
    }

    public boolean canSetFontBold() {
        return canLayout();
    }

    public boolean canSetFontFace() {
        return canLayout();
    }

    public boolean canSetFontItalic() {
        return canLayout();
    }

    public boolean canSetFontSize() {
        return canLayout();
    }

    public boolean canSetFontStrikethrough() {
        return canLayout();
    }

    public boolean canSetFontUnderline() {
        return canLayout();
    }
    
    public void setFontBold(boolean aFontBold) {
        assertCanLayout();
        properties.set(IHasFont.fontBold, aFontBold);
    }

    public void setFontFace(String aFontFace) {
        assertCanLayout();
        properties.set(IHasFont.fontFace, aFontFace);
    }

    public void setFontItalic(boolean aFontItalic) {
        assertCanLayout();
        properties.set(IHasFont.fontItalic, aFontItalic);
    }

    public void setFontSize(float aFontSize) {
        assertCanLayout();
        properties.set(IHasFont.fontSize, aFontSize);
    }

    public void setFontStrikethrough(boolean aFontStrikethrough) {
        assertCanLayout();
        properties.set(IHasFont.fontStrikethrough, aFontStrikethrough);
    }

    public void setFontUnderline(boolean aFontUnderline) {
        assertCanLayout();
        properties.set(IHasFont.fontUnderline, aFontUnderline);
    }
    
    public String getFontFace() {
        return properties.get(IHasFont.fontFace);
    }

    public float getFontSize() {
        // Read with no fallback, unlike the style getters below. It depends on a size being
        // stored, as the constructor's font push provides.
        return properties.get(IHasFont.fontSize);
    }

    public boolean isFontBold() {
        return properties.get(IHasFont.fontBold, false);
    }

    public boolean isFontItalic() {
        return properties.get(IHasFont.fontItalic, false);
    }

    public boolean isFontStrikethrough() {
        return properties.get(IHasFont.fontStrikethrough, false);
    }

    public boolean isFontUnderline() {
        return properties.get(IHasFont.fontUnderline, false);
    }

    public boolean canSetForegroundColor() {
        return canLayout();
    }
    
    public void setForegroundColor(Color aNewColor) {
        assertCanLayout();
        properties.set(IHasForeground.foregroundColor, aNewColor);
    }
    
    public List<XMLTag> getXMLTags() {    
        // The store adds its property tags to the superclass list passed in.
        return properties.getXMLTags(super.getXMLTags());
    }
       
    public Object getXMLTagValue(XMLTag aTag) {      
            // The store answers the tags it recognises, and every other tag is handled by the
            // superclass.
            if (properties.isValidXMLTag(aTag))
                return properties.getXMLTagValue(aTag);            
            return super.getXMLTagValue(aTag);
    }
    
    public void setXMLTagValue(XMLTag aTag, Object aValue) {       
        if (properties.isValidXMLTag(aTag)) {
            properties.setXMLTagValue(aTag, aValue);
        } else {
            super.setXMLTagValue(aTag, aValue);
        }
    }
    
    public ToggleSwitch clone() {
        // The copied store gets a callback created by the copy, so its changes reach the copy's
        // listeners and not the original's.
        ToggleSwitch clone = (ToggleSwitch)super.clone();
        clone.properties = properties.clone();
        clone.properties.setCallback(clone.createCallBack());
        return clone;
    }
    
    public String getType() {
        // The display name comes from the message bundle key for the toggle button type.
        return Messages.getString("ToggleButton_TypeName");
    }
    
    public List<Position> getPositionOptions() {
        // The label may go on any of the four sides, and a new list is built on each call.
        return Arrays.asList(new Position[] {Position.LEFT, Position.RIGHT, Position.TOP, Position.BOTTOM});
    }
}
