/*
 * Turns a JTextPane into a text editor that draws a SubxPaint behind its text and reads and writes
 * the selection's styled-text attributes: foreground colour, font face, size, bold and italic.
 * Each getter asks StyledDocumentUIUtil.getSelectionStyle for one attribute; a List result means
 * the selection mixes values and becomes a MultipleValueException carrying the list's first
 * element. Each font setter first reads the old value, then applies a one-attribute
 * SimpleAttributeSet through applyAttributesToTextPane, then sends propertyDidChange to the
 * listeners registered with addListener. Strikethrough and underline are reported as unsupported
 * and their setters do nothing.
 */
package com.dornelix.general.ui.iapi.swing;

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
import com.dornelix.general.core.iapi.util.ColorUtilities;
import com.dornelix.general.ui.iapi.selection.StyledDocumentUIUtil;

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
 * The subclass of <code>javax.swing.JTextPane</code> that provides
 * direct support for drawing a paint as background.
 *
 */
public class SubxTextPane extends JTextPane implements IHasTextFormat.Mutable {
	/**
	 * Holds the listeners added through addListener; the font setters notify only those that are
	 * IPropertyObject.Mutable.Listener.
	 */
	private IndirectNotifier notifier=new IndirectNotifier();
	/**
	 * Filled under the text by paintComponent; while it is null nothing is drawn beneath the text.
	 */
	private SubxPaint background;
	
	public SubxTextPane() {
		// The constructor calls the superclass directly because this class overrides setOpaque to
		// do nothing and setBackground to store a paint, so only these calls reach Swing's own
		// opacity and background.
		super.setOpaque(false);
		super.setBackground(ColorUtilities.cTransparent);
	}
	
	@Override
	public void setBackground(Color bg) {
		// The colour is stored as a paint and drawn by paintComponent, while Swing's own
		// background stays transparent as set in the constructor.
		setBackgroundPaint(SubxColor.wrap(bg));
	}

	public void setBackgroundPaint(SubxPaint paint) {
		this.background = paint;
		repaint();
	}

	/**
	 * Ignored so the pane keeps the non-opaque state set in the constructor and Swing does not
	 * paint its background colour over the SubxPaint.
	 */
	@Override
	public void setOpaque(boolean isOpaque) {
	}

	@Override
	protected void paintComponent(Graphics g) {
		// The background is filled before the superclass paints, so the text is drawn on top of
		// it.
		if (background != null) {
			background.fill((Graphics2D) g, new Rectangle(0, 0, getWidth(), getHeight()));
		}
		super.paintComponent(g); // paint the text
	}

	/**
	 * Any partial request is widened to the whole pane, so a paint such as a gradient is refilled
	 * as a whole; repaint(0, 10, 10, 5, 5) on a 200x100 pane repaints 0, 0, 200, 100.
	 */
	@Override
	public void repaint(long tm, int x, int y, int width, int height) {
		// here, we assume that the background will be as big as the component.
		super.repaint(tm, 0, 0, getWidth(), getHeight());
	}
	
	public void insertImage(SubxImage image) {
		MutableAttributeSet inputAttributes = getInputAttributes();
		// Clearing the input attributes first keeps typing styles such as bold from being stored
		// with the image run.
		inputAttributes.removeAttributes(inputAttributes);
		DocumentUtilities.setImage(inputAttributes, image);
		// The image is carried by a single space character; a copy of the attributes is passed
		// because the shared input attributes are cleared again on the next line.
		replaceSelection(" ", inputAttributes.copyAttributes());
		// Clearing again stops text typed after the image from inheriting the image attribute.
		inputAttributes.removeAttributes(inputAttributes);
	}
	
	
	public void removeImage() {
		// Changes only the caret's input attributes; images already in the document stay.
		DocumentUtilities.removeImage(getInputAttributes());
	}
	
	/**
	 * Replaces the text between caret dot and mark, whichever comes first; with dot 8 and mark 3
	 * it replaces the 5 characters from offset 3. A null attribute set falls back to the input
	 * attributes, and a non-editable pane only gives error feedback.
	 */
	protected void replaceSelection(String content, AttributeSet attrSet) {
		if (!isEditable()) {
			UIManager.getLookAndFeel().provideErrorFeedback(this);
			return;
		}
		Document doc = getStyledDocument();
		if (doc != null) {
			try {
				Caret caret = getCaret();
				int p0 = Math.min(caret.getDot(), caret.getMark());
				int p1 = Math.max(caret.getDot(), caret.getMark());
				// AbstractDocument.replace removes and inserts in one call; other documents get a
				// separate remove and insert.
				if (doc instanceof AbstractDocument) {
					((AbstractDocument)doc).replace(p0, p1 - p0, content, (attrSet != null) ? attrSet : getInputAttributes());
				}
				else {
					if (p0 != p1) {
						doc.remove(p0, p1 - p0);
					}
					// A null or empty string makes this a pure deletion.
					if (content != null && content.length() > 0) {
						doc.insertString(p0, content, (attrSet != null) ? attrSet : getInputAttributes());
					}
				}
			} catch (BadLocationException e) {
				// A stale caret offset gives error feedback rather than an exception.
				UIManager.getLookAndFeel().provideErrorFeedback(this);
			}
		}
	}
	
	public boolean canSetForegroundColor() {
		return true;
	}
	

	public Color getForegroundColor() throws MultipleValueException {
		// A List here means the selected runs use different colours; its first element goes into
		// the exception.
		Object value = StyledDocumentUIUtil.getSelectionStyle(this, StyleConstants.Foreground);
		if (value instanceof List) {
			throw new MultipleValueException(((List)value).get(0));
		} else {
			return (Color) value;
		}
	}
	
	public void setForegroundColor(Color color) {
		SimpleAttributeSet sas=new SimpleAttributeSet();
		sas.addAttribute(StyleConstants.Foreground, color);
		StyledDocumentUIUtil.applyAttributesToTextPane(this, sas);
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
		// not supported
		return false;
	}

	
	public boolean canSetFontUnderline() {
		// not supported
		return false;
	}

	public String getFontFace() throws MultipleValueException {
		Object value = StyledDocumentUIUtil.getSelectionStyle(this, StyleConstants.FontFamily);
		if (value instanceof List) {
			throw new MultipleValueException(((List)value).get(0));
		} else {
			return (String) value;
		}
	}

	public float getFontSize() throws MultipleValueException {
		Object value = StyledDocumentUIUtil.getSelectionStyle(this, StyleConstants.Size);
		if (value instanceof List) {
			throw new MultipleValueException(((List)value).get(0));
		} else {
			// A missing size reads as 0, and a missing bold or italic below reads as false.
			return value != null ? ((Number) value).floatValue() : 0;
		}
	}

	public boolean isFontBold() throws MultipleValueException {
		Object value = StyledDocumentUIUtil.getSelectionStyle(this, StyleConstants.Bold);
		if (value instanceof List) {
			throw new MultipleValueException(((List)value).get(0));
		} else {
			return value != null ? ((Boolean) value).booleanValue() : false;
		}
	}
	

	public boolean isFontItalic() throws MultipleValueException {
		Object value = StyledDocumentUIUtil.getSelectionStyle(this, StyleConstants.Italic);
		if (value instanceof List) {
			throw new MultipleValueException(((List)value).get(0));
		} else {
			return value != null ? ((Boolean) value).booleanValue() : false;
		}
	}

	public boolean isFontStrikethrough() throws MultipleValueException {
		// not supported
		return false;
	}

	public boolean isFontUnderline() throws MultipleValueException {
		// not supported
		return false;
	}

	public void setFontBold(boolean b) {
		// The old value sent to listeners is the selection's single value, or the first of its
		// mixed values; listeners are notified even when the new value equals the old.
		boolean old;
		try {
			old = isFontBold();
		} catch(MultipleValueException e) {
			old = (Boolean) e.getFirstValue();
		}
		SimpleAttributeSet sas=new SimpleAttributeSet();
		sas.addAttribute(StyleConstants.Bold, b);
		StyledDocumentUIUtil.applyAttributesToTextPane(this, sas);
		for (IPropertyObject.Mutable.Listener listener : notifier.getListenerArray(IPropertyObject.Mutable.Listener.class)) {
			listener.propertyDidChange(this, IHasFont.fontBold, old, b);
		}
	}

	public void setFontFace(String s) {
		String old;
		try {
			old = getFontFace();
		} catch (MultipleValueException e) {
			old = (String) e.getFirstValue();
		}
		SimpleAttributeSet sas=new SimpleAttributeSet();
		sas.addAttribute(StyleConstants.FontFamily, s);
		StyledDocumentUIUtil.applyAttributesToTextPane(this, sas);
		for (IPropertyObject.Mutable.Listener listener : notifier.getListenerArray(IPropertyObject.Mutable.Listener.class)) {
			listener.propertyDidChange(this, IHasFont.fontFace, old, s);
		}
	}

	public void setFontItalic(boolean b) {
		boolean old;
		try {
			old = isFontItalic();
		} catch (MultipleValueException e) {
			old = (Boolean) e.getFirstValue();
		}
		SimpleAttributeSet sas = new SimpleAttributeSet();
		sas.addAttribute(StyleConstants.Italic, b);
		StyledDocumentUIUtil.applyAttributesToTextPane(this, sas);
		for (IPropertyObject.Mutable.Listener listener : notifier.getListenerArray(IPropertyObject.Mutable.Listener.class)) {
			listener.propertyDidChange(this, IHasFont.fontItalic, old, b);
		}
	}

	public void setFontSize(float f) {
		float old;
		try {
			old = getFontSize();
		} catch (MultipleValueException mve) {
			Number asNumber = ((Number) mve.getFirstValue());
			old = asNumber.floatValue();
		}
		SimpleAttributeSet sas=new SimpleAttributeSet();
		// The size is stored as a rounded int, so 12.6 is stored as 13, while listeners receive
		// the unrounded 12.6 as the new value.
		sas.addAttribute(StyleConstants.Size, Math.round(f));
		StyledDocumentUIUtil.applyAttributesToTextPane(this, sas);
		for (IPropertyObject.Mutable.Listener listener : notifier.getListenerArray(IPropertyObject.Mutable.Listener.class)) {
			listener.propertyDidChange(this, IHasFont.fontSize, old, f);
		}
	}

	public void setFontStrikethrough(boolean b) {
		// not supported
	}

	public void setFontUnderline(boolean b) {
		// not supported
	}

	public boolean addListener(IListener listener) {
		return notifier.addListener(listener);
	}
	
	public boolean removeListener(IListener listener) {
		return notifier.removeListener(listener);
	}

}
