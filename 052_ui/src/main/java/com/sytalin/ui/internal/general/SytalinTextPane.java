/*
 * A styled text pane that paints its own background from a SubxPaint and lets callers read and
 * change the character style of the current selection, announcing changes through an
 * IndirectNotifier instead of property-change events. The constructor makes Swing's own background
 * transparent and non-opaque; setBackground and setBackgroundPaint store the paint that
 * paintComponent fills behind the text. Each style getter reads the selection through
 * StyledDocumentHelper, treating a List result as a mixed selection and reporting it as a
 * MultipleValueException carrying the first value. Each setter records the old value, applies one
 * attribute to the selection, then calls every IPropertyObject.Mutable.Listener in the notifier.
 * Strikethrough and underline report false, and their setters do nothing.
 */
package com.sytalin.ui.internal.general;

import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.IndirectNotifier;
import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.property.IHasFont;
import com.dornelix.general.core.api.property.IHasTextFormat;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.value.SubxImage;
import com.dornelix.general.core.iapi.document.DocumentUtilities;
import com.dornelix.general.core.iapi.document.StyledDocumentHelper;
import com.dornelix.general.core.iapi.util.ColorUtilities;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Sytalin-specific JTextPane which uses IndirectNotifier instead of vanilla property change
 * notification.
 */
public class SytalinTextPane extends JTextPane implements IHasTextFormat.Mutable {
    /**
     * Holds the listeners added through addListener; the font setters notify only those that are
     * IPropertyObject.Mutable.Listener.
     */
    private IndirectNotifier notifier = new IndirectNotifier();
    /**
     * When null, paintComponent fills nothing and only the text is drawn.
     */
    private SubxPaint background;

    public SytalinTextPane() {
        // Calls super directly because this class's own setOpaque ignores its argument.
        super.setOpaque(false);
        // Goes to super to keep Swing's own background transparent; the override would instead
        // store the colour as the painted background.
        super.setBackground(ColorUtilities.cTransparent);
    }

    public @Override void setBackground(Color bg) {
        // Turns a plain Color into the paint that paintComponent fills, rather than Swing's
        // background property.
        setBackgroundPaint(SubxColor.wrap(bg));
    }

    public void setBackgroundPaint(SubxPaint paint) {
        background = paint;
        repaint();
    }

    /**
     * Because the override ignores its argument, the pane stays non-opaque from the constructor
     * on, and the fill in paintComponent provides the background.
     */
    public @Override void setOpaque(boolean isOpaque) {
        // The opaque setting is consumed by this class
    }

    protected @Override void paintComponent(Graphics g) {
        // Fill the background before calling super, which will paint the text onto the background.
        if (background != null)
            background.fill((Graphics2D)g, new Rectangle(0, 0, getWidth(), getHeight()));
        super.paintComponent(g);
    }

    public @Override void repaint(long tm, int x, int y, int width, int height) {
        // Widens every partial repaint request to the whole component, keeping only the time
        // argument.
        super.repaint(tm, 0, 0, getWidth(), getHeight());
    }

    /**
     * Inserts an image as an attribute, clearing the input attributes before and after.
     * 
     * @param image
     *            SubxImage
     */
    public void insertImage(SubxImage image) {
        MutableAttributeSet inputAttributes = getInputAttributes();
        //clean up the attributes so that things like the link part are not duplicated
        inputAttributes.removeAttributes(inputAttributes);
        DocumentUtilities.setImage(inputAttributes, image);
        // The image rides on a single space character; copyAttributes hands the document a
        // snapshot that the clearing on the next line cannot touch.
        replaceSelection(" ", inputAttributes.copyAttributes()); //$NON-NLS-1$
        inputAttributes.removeAttributes(inputAttributes);
    }

    /**
     * Replaces the selection with the new string. If there is no selection, the string is inserted
     * as a simple character insertion. If the new string is empty, the selection is removed.
     * 
     * <p>
     * The character attributes of the string to insert are taken from the given AttributeSet. If
     * the argument is null the input attributes are used.
     */
    protected void replaceSelection(String content, AttributeSet attr) {
        // A read-only pane gives the look and feel's error feedback and leaves the document
        // unchanged.
        if (!isEditable()) {
            UIManager.getLookAndFeel().provideErrorFeedback(this);
            return;
        }
        Document doc = getStyledDocument();
        if (doc != null) {
            try {
                Caret caret = getCaret();
                // Dot and mark are ordered so that a selection made backwards works too; dot 10
                // and mark 4 give p0 4 and a length of 6.
                int p0 = Math.min(caret.getDot(), caret.getMark());
                int p1 = Math.max(caret.getDot(), caret.getMark());
                // AbstractDocument.replace removes and inserts in one call, and with null or empty
                // content it only removes the selection.
                if (doc instanceof AbstractDocument) {
                    ((AbstractDocument)doc).replace(p0, p1 - p0, content, (attr != null) ? attr : getInputAttributes());
                }
                else {
                    if (p0 != p1) {
                        doc.remove(p0, p1 - p0);
                    }
                    // In this path empty content skips the insert, so the call just deletes the
                    // selection.
                    if (content != null && content.length() > 0) // to ward against NPEs
                    {
                        doc.insertString(p0, content, (attr != null) ? attr : getInputAttributes());
                    }
                }
            }
            catch (BadLocationException e) {
                // A bad offset gives error feedback instead of an exception.
                UIManager.getLookAndFeel().provideErrorFeedback(this);
            }
        }
    }

    // -------------------------------------------------------------------------
    //
    // IHasTextFormat implementation
    //
    // -------------------------------------------------------------------------

    public boolean canSetForegroundColor() {
        return true;
    }

    public @Override Color getForegroundColor() throws MultipleValueException {
        // A List result stands for a selection whose runs disagree; the exception passes on its
        // first element.
        Object value = StyledDocumentHelper.getSelectionStyle(this, StyleConstants.Foreground);
        if (value instanceof List)
            throw new MultipleValueException(((List)value).get(0));
        // Null when no foreground attribute is set on the selection.
        return (Color)value;
    }

    public @Override void setForegroundColor(Color color) {
        SimpleAttributeSet set = new SimpleAttributeSet();
        set.addAttribute(StyleConstants.Foreground, color);
        StyledDocumentHelper.applyAttributesToTextPane(this, set);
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
        // TODO support strikethrough
        return false;
    }

    public boolean canSetFontUnderline() {
        // TODO: support underlining
        return false;
    }

    public @Override String getFontFace() throws MultipleValueException {
        Object value = StyledDocumentHelper.getSelectionStyle(this, StyleConstants.FontFamily);
        if (value instanceof List)
            throw new MultipleValueException(((List)value).get(0));
        return (String)value;
    }

    public @Override float getFontSize() throws MultipleValueException {
        Object value = StyledDocumentHelper.getSelectionStyle(this, StyleConstants.Size);
        if (value instanceof List)
            throw new MultipleValueException(((List)value).get(0));
        // A missing size reads as 0; Number covers the Integer that setFontSize stores.
        return (value != null) ? ((Number)value).floatValue() : 0f;
    }

    public @Override boolean isFontBold() throws MultipleValueException {
        Object value = StyledDocumentHelper.getSelectionStyle(this, StyleConstants.Bold);
        if (value instanceof List)
            throw new MultipleValueException(((List)value).get(0));
        // A missing Bold attribute reads as false.
        return (value != null) ? ((Boolean)value).booleanValue() : false;
    }

    public @Override boolean isFontItalic() throws MultipleValueException {
        Object value = StyledDocumentHelper.getSelectionStyle(this, StyleConstants.Italic);
        if (value instanceof List)
            throw new MultipleValueException(((List)value).get(0));
        // A missing Italic attribute reads as false, as with bold.
        return (value != null) ? ((Boolean)value).booleanValue() : false;
    }

    public boolean isFontStrikethrough() throws MultipleValueException {
        return false;
    }

    public boolean isFontUnderline() throws MultipleValueException {
        return false;
    }

    public @Override void setFontBold(boolean bold) {
        boolean old;
        try {
            // The old value is read before the change so listeners can receive the before and
            // after values.
            old = isFontBold();
        }
        catch (MultipleValueException e) {
            // For a mixed selection, the first value found stands in as the old value.
            old = (Boolean)e.getFirstValue();
        }
        SimpleAttributeSet set = new SimpleAttributeSet();
        set.addAttribute(StyleConstants.Bold, bold);
        StyledDocumentHelper.applyAttributesToTextPane(this, set);
        // Listeners are called after the attribute is applied, so reading the pane in a callback
        // gives the new style.
        for (IPropertyObject.Mutable.Listener listener : notifier
                .getListenerArray(IPropertyObject.Mutable.Listener.class))
            listener.propertyDidChange(this, IHasFont.fontBold, old, bold);
    }

    public @Override void setFontFace(String fontFace) {
        String old;
        try {
            // As in setFontBold, the old face comes from the current selection, or from its first
            // run when it is mixed.
            old = getFontFace();
        }
        catch (MultipleValueException e) {
            old = (String)e.getFirstValue();
        }
        SimpleAttributeSet set = new SimpleAttributeSet();
        set.addAttribute(StyleConstants.FontFamily, fontFace);
        StyledDocumentHelper.applyAttributesToTextPane(this, set);
        for (IPropertyObject.Mutable.Listener listener : notifier
                .getListenerArray(IPropertyObject.Mutable.Listener.class))
            listener.propertyDidChange(this, IHasFont.fontFace, old, fontFace);
    }

    public @Override void setFontItalic(boolean italic) {
        boolean old;
        try {
            old = isFontItalic();
        }
        catch (MultipleValueException e) {
            old = (Boolean)e.getFirstValue();
        }
        SimpleAttributeSet set = new SimpleAttributeSet();
        set.addAttribute(StyleConstants.Italic, italic);
        StyledDocumentHelper.applyAttributesToTextPane(this, set);
        for (IPropertyObject.Mutable.Listener listener : notifier
                .getListenerArray(IPropertyObject.Mutable.Listener.class))
            listener.propertyDidChange(this, IHasFont.fontItalic, old, italic);
    }

    public @Override void setFontSize(float size) {
        float old;
        try {
            old = getFontSize();
        }
        catch (MultipleValueException e) {
            old = ((Number)e.getFirstValue()).floatValue();
        }
        SimpleAttributeSet set = new SimpleAttributeSet();
        // Stored as a rounded Integer, so 11.6 becomes 12, while the listeners below receive the
        // unrounded size.
        set.addAttribute(StyleConstants.Size, new Integer(Math.round(size)));
        StyledDocumentHelper.applyAttributesToTextPane(this, set);
        for (IPropertyObject.Mutable.Listener listener : notifier
                .getListenerArray(IPropertyObject.Mutable.Listener.class))
            listener.propertyDidChange(this, IHasFont.fontSize, old, size);
    }

    public void setFontStrikethrough(boolean isStrikeThrough) {
        // TODO support strikethrough
    }

    public void setFontUnderline(boolean isUnderlined) {
        // TODO support underlining
    }

    // -------------------------------------------------------------------------
    //
    // IPropertyObject.Mutable implementation
    //
    // -------------------------------------------------------------------------

    public boolean addListener(IListener listener) {
        // Returns whatever the notifier reports for the add; removeListener does the same for
        // removal.
        return notifier.addListener(listener);
    }

    public boolean removeListener(IListener listener) {
        return notifier.removeListener(listener);
    }
}
