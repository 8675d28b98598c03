/*
 * Shows a canvas light that is lit or unlit by comparing its current value with a configured
 * on-value using a chosen comparison. Every setting (value, on-value, comparison, colours, label,
 * font) lives in one HashPropertyStore. Each store write runs the store's callback, which tells
 * the registered property listeners and then the widget itself. Setters for layout settings call
 * assertCanLayout first, but setValue does not, and canSetValue asks the canvas whether
 * interaction is allowed. XML tags are answered by the store first and then by the superclass, and
 * clone gives the copy its own store wired to the copy.
 */
package com.sytalin.canvas.core.internal;

import com.sytalin.canvas.core.iapi.AbstractCanvasWidget;
import com.sytalin.canvas.core.iapi.QStatusLight;
import com.sytalin.engine.api.QHasValue;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.QValueFactory;
import com.dornelix.general.core.api.Position;
import com.dornelix.general.core.api.geom.SubxDimension;
import com.dornelix.general.core.api.property.IHasFont;
import com.dornelix.general.core.api.property.IHasTextFormat;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.preferences.FontPreferences;
import com.dornelix.general.core.iapi.property.HashPropertyStore;
import com.dornelix.general.core.iapi.property.IHasLabel;
import com.dornelix.general.core.iapi.transaction.TransactionManager;
import com.dornelix.general.core.iapi.util.FontUtilities;

import java.awt.Color;
import java.awt.Font;
import java.util.Arrays;
import java.util.List;

public class StatusLight extends AbstractCanvasWidget implements QStatusLight
{
    /**
     * Built during field initialisation, before the constructor body runs. The callback made here
     * captures this instance, which is why clone must rebind it.
     */
    private HashPropertyStore<QStatusLight> properties = HashPropertyStore.create(createCallback(), QStatusLight.class);
  
    
    public StatusLight() 
    {
        // The defaults go through the ordinary setters, so each one passes the layout check and
        // fires the change callback. They run inside performOutsideTransaction rather than
        // directly.
        TransactionManager.instance().performOutsideTransaction(new Runnable() {
           public void run() 
           {              
        	   // A new light starts 50 by 50.
        	   setObjectSize(new SubxDimension(50.0, 50.0));
        	   Font font = FontPreferences.getDefaultFont();
               // Copies the preference font into this widget's font properties, so the font
               // getters below read those stored values.
               FontUtilities.pushProperties(font, StatusLight.this);                   
        	   // With on-value 1.0 and Equal, a fresh light is lit only while its value compares
        	   // equal to 1.0.
        	   setOnValue(QValueFactory.cInstance.createNumberValue(1.0));       	   
        	   setValueComparison(Comparison.Equal);
        	   
        	   setBackgroundColor(null);
           }
        });
    } 
    
    /**
     * Listeners are told first and the widget's own notifyPropertyChanged runs after them. Both go
     * through StatusLight.this, so the callback belongs to this instance only.
     */
    private HashPropertyStore.Callback<QStatusLight> createCallback() {
        return new HashPropertyStore.Callback<QStatusLight>() {
            public <V> void notifyPropertyChanged(XProperty<? super QStatusLight, V> aProperty, V oldValue, V newValue) 
            {           
                for (IPropertyObject.Mutable.Listener pol : getListenerArray(IPropertyObject.Mutable.Listener.class))
                    pol.propertyDidChange(StatusLight.this, aProperty, oldValue, newValue);
                StatusLight.this.notifyPropertyChanged();
            }
        };
    }
    
    public String getType() {
        return Messages.getString("StatusLight_Type");
    }

    @Override
    public boolean canSetOnValue() {
        // The on-value is a layout setting, so it follows the same canLayout gate as size and
        // colours.
        return canLayout();
    }

    @Override
    public boolean canSetValueComparison() {
        return canLayout();
    }

    @Override
    public QValue getOnValue() {
        return properties.get(onValue);
    }

    @Override
    public Comparison getValueComparison() {
        return properties.get(valueComparison);
    }

    @Override
    public void setOnValue(QValue aValue) {
        assertCanLayout();
        properties.set(onValue, aValue);
    }

    @Override
    public void setValueComparison(Comparison aComparison) {
        assertCanLayout();
        properties.set(valueComparison, aComparison);
    }

    /** The light's colours, kept with its other settings; unset, those of its art */
    private static final Color cOnColor = new Color(7, 221, 7);
    private static final Color cOffColor = new Color(95, 121, 135);
    private static final Color cBorderColor = new Color(51, 51, 51);

    /**
     * Returns the stored colour, or cOnColor when none is stored. The off and border getters below
     * fall back in the same way.
     */
    public Color getOnColor() {
        return properties.get(onColor, cOnColor);
    }

    public boolean canSetOnColor() {
        return canLayout();
    }

    public void setOnColor(Color aColor) {
        assertCanLayout();
        properties.set(onColor, aColor);
    }

    public Color getOffColor() {
        return properties.get(offColor, cOffColor);
    }

    public boolean canSetOffColor() {
        return canLayout();
    }

    public void setOffColor(Color aColor) {
        assertCanLayout();
        properties.set(offColor, aColor);
    }

    public Color getBorderColor() {
        return properties.get(borderColor, cBorderColor);
    }

    public boolean canSetBorderColor() {
        return canLayout();
    }

    public void setBorderColor(Color aColor) {
        assertCanLayout();
        properties.set(borderColor, aColor);
    }

    public boolean canSetLabelPosition() {
        return canLayout();
    }

    public String getLabel() {
        return properties.get(IHasLabel.cLabelProperty);
    }

    public Position getLabelPosition() {
       // A label with no stored position sits below the light.
       return properties.get(IHasLabel.cLabelPositionProperty, Position.BOTTOM);
    }

    public void setLabel(String aLabel) {
        assertCanLayout();
        properties.set(IHasLabel.cLabelProperty, aLabel);
    }

    public void setLabelPosition(Position aPosition) {
        assertCanLayout();
        properties.set(IHasLabel.cLabelPositionProperty, aPosition);
    }
    
    public String getFontFace() {
        return properties.get(IHasFont.fontFace);
    }

    public float getFontSize() {
        // With no stored size, 11 points is returned.
        return properties.get(IHasFont.fontSize, 11f);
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

    public Color getForegroundColor() {
        // Text is black until a foreground colour is stored.
        return properties.get(IHasTextFormat.foregroundColor, Color.BLACK);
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
    
    public boolean canSetForegroundColor() {
        return canLayout();
    }
    
    public void setForegroundColor(Color aNewColor) {
        assertCanLayout();
        properties.set(IHasTextFormat.foregroundColor, aNewColor);
    }

    public QValue getValue() {
        return properties.get(QHasValue.value);
    }

    public boolean canSetValue() {
        // Returns false only when a canvas exists and refuses interaction. A light with no canvas
        // yet may have its value set.
        if( getCanvas() != null && ! getCanvas().canInteract(this) )
            return false;
        return true;
    }

    /**
     * No layout check here, so the value can change while layout settings are locked.
     */
    public void setValue(QValue aData) {
        properties.set(QHasValue.value, aData);
    }

    /**
     * Returns false when the value, the on-value or the comparison is null. Otherwise the sign of
     * value.compare(ovalue) is tested against the comparison. For example, with on-value 1.0 and
     * GreaterThan, a value of 2.0 compares above 0 and the light is on, while 1.0 compares to 0
     * and it is off.
     */
    public boolean isOn() {
        QValue value = getValue();
        QValue ovalue = getOnValue();
        Comparison comparison = getValueComparison();
        if (value == null || ovalue == null || comparison == null)
            return false;
        
        switch (comparison) {
        case Equal:
            return value.compare(ovalue) == 0;        
        case GreaterThan:       
            return value.compare(ovalue) > 0;       
        case LessThan:
            return value.compare(ovalue) < 0;
        case GreaterOrEqual:
            return value.compare(ovalue) >= 0;
        case LessOrEqual:
            return value.compare(ovalue) <= 0;        
        // Any comparison not listed leaves the light off.
        default:
            return false;
        } 
    }
    
    public List<XMLTag> getXMLTags() {   
        // The superclass tags are handed to the store, which returns them together with its own
        // property tags.
        return properties.getXMLTags(super.getXMLTags());
    }
    
    public Object getXMLTagValue(XMLTag aTag) {       
        // A tag the store knows is read from the store. Any other tag goes to the superclass.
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
    
    public StatusLight clone() {
        // The copy's store is a clone of this one and then gets a callback made by the copy.
        // Without that, changes to the copy would notify this light's listeners.
        StatusLight clone = (StatusLight)super.clone();
        clone.properties = properties.clone();
        clone.properties.setCallback(clone.createCallback());
        return clone;
    }

    public List<Position> getPositionOptions() {
        // A fresh list on each call offering all four sides for the label.
        return Arrays.asList(new Position[] {Position.LEFT, Position.RIGHT, Position.TOP, Position.BOTTOM});
    }
}
