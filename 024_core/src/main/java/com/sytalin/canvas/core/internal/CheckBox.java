/*
 * A canvas check-box widget that holds a label, a current value, and separate on and off values,
 * with font and foreground-colour settings kept in a hash property store. Label, value, on-value
 * and off-value setters each capture the old value, post a ValueChange whose set() writes the
 * field, then fire notifyPropertyChanged with the old and new value. Font and colour setters go
 * through the store instead, whose callback tells registered listeners and then calls the widget's
 * own notifyPropertyChanged(). XML reads and writes match four static tags by identity, then fall
 * back to the property store and finally the superclass.
 */
package com.sytalin.canvas.core.internal;

import com.sytalin.canvas.core.iapi.AbstractCanvasWidget;
import com.sytalin.canvas.core.iapi.QCheckBox;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.QValueFactory;
import com.sytalin.engine.iapi.xml.XMLValueTag;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.property.IHasFont;
import com.dornelix.general.core.api.property.IHasTextFormat;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.preferences.FontPreferences;
import com.dornelix.general.core.iapi.property.HashPropertyStore;
import com.dornelix.general.core.iapi.transaction.TransactionManager;
import com.dornelix.general.core.iapi.util.FontUtilities;
import com.dornelix.general.core.iapi.xml.XMLStringTag;

import java.awt.Color;
import java.awt.Font;
import java.util.List;
import java.util.Set;

public class CheckBox extends AbstractCanvasWidget implements QCheckBox {
    private String                                            labelVal    = Messages.getString("ToggleButton_InitialButtonLabel");
    /**
     * Field initialisers run before the constructor body, so a new box starts with on-value 1.0,
     * off-value the shared zero value, and valueVal equal to that off value.
     */
    private QValue                                            onValueVal  = QValueFactory.cInstance.createNumberValue(1.0);
    private QValue                                            offValueVal = QValueFactory.cZeroValue;
    private QValue                                            valueVal    = offValueVal;

    private HashPropertyStore<QCheckBox> properties;

    public CheckBox() {
        // The store is built before the default font is pushed below, since the font setters write
        // into it.
        properties = HashPropertyStore.create(createCallback(), QCheckBox.class);
        // The default font is applied outside any active transaction, so it is not folded into
        // one.
        TransactionManager.instance().performOutsideTransaction(new Runnable() {
            public void run() {
                Font font = FontPreferences.getDefaultFont();
                FontUtilities.pushProperties(font, CheckBox.this);
            }
        });
    }

    /**
     * The store calls this for every property change it records; listeners are called first, then
     * the widget-wide notification.
     */
    private HashPropertyStore.Callback<QCheckBox> createCallback() {
        return new HashPropertyStore.Callback<QCheckBox>() {
            public <V> void notifyPropertyChanged(XProperty<? super QCheckBox, V> property, V oldValue, V newValue) {
                IPropertyObject.Mutable.Listener[] listenerArray = getListenerArray(IPropertyObject.Mutable.Listener.class);
                for (IPropertyObject.Mutable.Listener pol : listenerArray)
                {
                    pol.propertyDidChange(CheckBox.this, property, oldValue, newValue);
                }
                CheckBox.this.notifyPropertyChanged();
            }
        };
    }

    public String getLabel() {
        return labelVal;
    }

    public QValue getValue() {
        return valueVal;
    }

    /**
     * Unlike setValue, changing the label requires canLayout(); assertCanLayout() is checked
     * before anything is posted.
     */
    public void setLabel(String newLabel) {
        assertCanLayout();
        String old = labelVal;
        // The old label is captured before posting, so the notification below still reports the
        // previous value after set() has replaced it.
        new ValueChange<String>(old, newLabel) {
            @Override
            protected void set(String value) {
                CheckBox.this.labelVal = value;
            }
        }.post();
        notifyPropertyChanged(this, label, old, newLabel);
    }

    public boolean canSetValue() {
        return true;
    }

    /**
     * There is no layout check here, matching canSetValue(), which always returns true.
     */
    public void setValue(QValue newValue) {
        QValue old = valueVal;
        new ValueChange<QValue>(old, newValue) {
            @Override
            protected void set(QValue value) {
                CheckBox.this.valueVal = value;
            }
        }.post();
        notifyPropertyChanged(this, value, old, newValue);
    }

    public QValue getOffValue() {
        return offValueVal;
    }

    public QValue getOnValue() {
        return onValueVal;
    }

    public void setOffValue(QValue newValue) {
        final QValue oldValue = offValueVal;
        new ValueChange<QValue>(oldValue, newValue) {
            @Override
            protected void set(QValue value) {
                CheckBox.this.offValueVal = value;
            }
        }.post();
        notifyPropertyChanged(this, offValue, oldValue, newValue);
    }

    public void setOnValue(QValue newValue) {
        final QValue oldValue = onValueVal;
        new ValueChange<QValue>(oldValue, newValue) {
            @Override
            protected void set(QValue value) {
                CheckBox.this.onValueVal = value;
            }
        }.post();
        notifyPropertyChanged(this, onValue, oldValue, newValue);
    }

    public String getType() {
        return Messages.getString("CheckBox_TypeName");
    }

    /**
     * These tags are compared with == in getXMLTagValue and setXMLTagValue, so only these exact
     * instances are recognised.
     */
    private static final XMLTag sLabelTag = new XMLStringTag("label", true);
    private static final XMLTag sValueTag = new XMLValueTag("value");
    private static final XMLTag sOnValueTag = new XMLValueTag("onValue");
    private static final XMLTag sOffValueTag = new XMLValueTag("offValue");

    @Override
    public List<XMLTag> getXMLTags() {
        // The returned list holds the superclass tags, then these four, then whatever the property
        // store adds.
        List<XMLTag> tags = super.getXMLTags();
        tags.add(sLabelTag);
        tags.add(sValueTag);
        tags.add(sOnValueTag);
        tags.add(sOffValueTag);
        return properties.getXMLTags(tags);
    }

    @Override
    public Object getXMLTagValue(XMLTag tag) {
        if (tag == sLabelTag) {
            return labelVal;
        } else if (tag == sValueTag) {
            return valueVal;
        } else if (tag == sOnValueTag) {
            return onValueVal;
        } else if (tag == sOffValueTag) {
            return offValueVal;
        } else if (properties.isValidXMLTag(tag)) {
            return properties.getXMLTagValue(tag);
        } else {
            return super.getXMLTagValue(tag);
        }
    }

    @Override
    public void setXMLTagValue(XMLTag tag, Object value) {
        // Loading writes the fields directly, with no ValueChange and no notification; a value of
        // the wrong type fails the cast with ClassCastException.
        if (tag == sLabelTag) {
            labelVal = (String) value;
        } else if (tag == sValueTag) {
            valueVal = (QValue) value;
        } else if (tag == sOnValueTag) {
            onValueVal = (QValue) value;
        } else if (tag == sOffValueTag) {
            offValueVal = (QValue) value;
        } else if (properties.isValidXMLTag(tag)) {
            properties.setXMLTagValue(tag, value);
        } else {
            super.setXMLTagValue(tag, value);
        }
    }

    @Override
    public CheckBox clone() {
        // The copied store gets a callback built on the clone, so property changes on the clone
        // reach the clone's listeners and not the original's.
        CheckBox clone = (CheckBox) super.clone();
        clone.properties = properties.clone();
        clone.properties.setCallback(clone.createCallback());
        return clone;
    }

    public Set<XProperty<?, ?>> getBindableProperties() {
        Set<XProperty<?, ?>> set = super.getBindableProperties();
        // Of this widget's own properties, only value is offered for binding.
        set.add(QCheckBox.value);
        return set;
    }

    /**
     * Every font capability here follows canLayout(), and each matching setter asserts it before
     * writing.
     */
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

    public void setFontBold(boolean bold) {
        assertCanLayout();
        properties.set(IHasFont.fontBold, bold);
    }

    public void setFontFace(String face) {
        assertCanLayout();
        properties.set(IHasFont.fontFace, face);
    }

    public void setFontItalic(boolean italic) {
        assertCanLayout();
        properties.set(IHasFont.fontItalic, italic);
    }

    public void setFontSize(float size) {
        assertCanLayout();
        properties.set(IHasFont.fontSize, size);
    }

    public void setFontStrikethrough(boolean strikethrough) {
        assertCanLayout();
        properties.set(IHasFont.fontStrikethrough, strikethrough);
    }

    public void setFontUnderline(boolean underline) {
        assertCanLayout();
        properties.set(IHasFont.fontUnderline, underline);
    }

    /**
     * Unset font properties are read from the current default font on each call, so they follow
     * that preference until set. For example, with no fontSize stored, getFontSize() returns the
     * default font's getSize2D().
     */
    public String getFontFace() {
        return properties.get(IHasFont.fontFace, FontPreferences.getDefaultFont().getFontName());
    }

    public float getFontSize() {
        return properties.get(IHasFont.fontSize, FontPreferences.getDefaultFont().getSize2D());
    }

    public boolean isFontBold() {
        return properties.get(IHasFont.fontBold, FontPreferences.getDefaultFont().isBold());
    }

    public boolean isFontItalic() {
        return properties.get(IHasFont.fontItalic, FontPreferences.getDefaultFont().isItalic());
    }

    public boolean isFontStrikethrough() {
        // Strikethrough and underline default to false, not to the default font.
        return properties.get(IHasFont.fontStrikethrough, false);
    }

    public boolean isFontUnderline() {
        return properties.get(IHasFont.fontUnderline, false);
    }

    public Color getForegroundColor() {
        // Foreground colour defaults to the preferred font colour until one is stored.
        return properties.get(IHasTextFormat.foregroundColor, FontPreferences.getDefaultFontColor());
    }

    public boolean canSetForegroundColor() {
        return canLayout();
    }

    public void setForegroundColor(Color color) {
        assertCanLayout();
        properties.set(IHasTextFormat.foregroundColor, color);
    }

}
