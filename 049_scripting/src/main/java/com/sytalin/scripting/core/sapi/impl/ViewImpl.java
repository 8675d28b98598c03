/*
 * Serves as the base for script wrappers of document views. Naming, deletion and model access go
 * straight to the view or its model document, while font and color properties go through the
 * view's node in the document's view tree. Each property call looks that node up again, asks it
 * for the interface the property targets, and reads or writes the property there. Colors are
 * converted between their string form and property values on the way in and out.
 */
package com.sytalin.scripting.core.sapi.impl;

import com.sytalin.core.api.browser.QViewNode;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.scripting.core.sapi.View;
import com.dornelix.general.core.api.property.IHasBackground;
import com.dornelix.general.core.api.property.IHasFont;
import com.dornelix.general.core.api.property.IHasForeground;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.iapi.util.HTMLUtilities;

public abstract class ViewImpl implements View {

    public abstract QDocumentView getView();

    public ModelImpl getModel() {
        // A new wrapper is created on each call, over the view's model document.
        return new ModelImpl(getView().getModelDocument());
    }

    public boolean canSetName() {
        return getView().canSetName();
    }
    public String getName() {
        // Returns the view's full name, not its plain name.
        return getView().getFullName();
    }
    public void setName(String value) {
        getView().setName(value);
    }
    public boolean canDelete() {
        // The model document, not the view, decides whether the view may be removed.
        return getView().getModelDocument().canRemoveDocumentView(getView());
    }
    public void delete() {
        getView().getModelDocument().removeDocumentView(getView());
    }

    private <T extends IPropertyObject, V> T findInterface(XProperty<T,V> property) {
        // The node is looked up on every call, so no node is held between property accesses.
        QViewNode node = getView().getModelDocument().findDocumentViewNode(getView());
        return node.getInterface(property.getTargetClass());
    }

    private <T extends IPropertyObject, V> void setProperty(XProperty<T, V> property, V value) {
        T target = findInterface(property);
        if (target != null) {
            property.set(target, value);
        } else {
            // A node without the targeted interface makes both set and get throw a
            // RuntimeException naming the property.
            throw new RuntimeException("No such property: " + property);
        }
    }

    private <T extends IPropertyObject, V> V getProperty(XProperty<T, V> property) {
        T target = findInterface(property);
        if (target != null) {
            try {
                return property.get(target);
            } catch (MultipleValueException e) {
                // When the property holds several differing values, the first one is returned
                // instead of failing.
                return (V) e.getFirstValue();
            }
        } else {
            throw new RuntimeException("No such property: " + property);
        }
    }

    public String getFontFace() {
        return getProperty(IHasFont.fontFace);
    }

    public void setFontFace(String value) {
        setProperty(IHasFont.fontFace, value);
    }

    public float getFontSize() {
        return getProperty(IHasFont.fontSize);
    }

    public void setFontSize(float value) {
        setProperty(IHasFont.fontSize, value);
    }

    public boolean isFontBold() {
        return getProperty(IHasFont.fontBold);
    }

    public void setFontBold(boolean value) {
        setProperty(IHasFont.fontBold, value);
    }

    public boolean isFontItalic() {
        return getProperty(IHasFont.fontItalic);
    }

    public void setFontItalic(boolean value) {
        setProperty(IHasFont.fontItalic, value);
    }

    public boolean isFontStrikethrough() {
        return getProperty(IHasFont.fontStrikethrough);
    }

    public void setFontStrikethrough(boolean value) {
        setProperty(IHasFont.fontStrikethrough, value);
    }

    public boolean isFontUnderline() {
        return getProperty(IHasFont.fontUnderline);
    }

    public void setFontUnderline(boolean value) {
        setProperty(IHasFont.fontUnderline, value);
    }

    public String getForegroundColor() {
        // Foreground colors are converted with the color-string helpers, while background colors
        // use the CSS-form converters.
        return HTMLUtilities.getColorStringFromColor(getProperty(IHasForeground.foregroundColor));
    }

    public void setForegroundColor(String value) {
        setProperty(IHasForeground.foregroundColor, HTMLUtilities.getColorFromColorString(value));
    }

    public String getBackgroundColor() {
        return HTMLUtilities.toCssVersion(getProperty(IHasBackground.backgroundColor));
    }

    public void setBackgroundColor(String value) {
        setProperty(IHasBackground.backgroundColor, HTMLUtilities.fromCssVersion(value));
    }

    @Override public String toString() {
        // The name is wrapped in bars, so a view named Sales prints as |Sales|.
        return "|" + getName() + "|";
    }
}
