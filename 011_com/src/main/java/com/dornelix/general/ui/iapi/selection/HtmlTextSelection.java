package com.dornelix.general.ui.iapi.selection;

import com.dornelix.general.core.api.document.XHTMLDocument;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.iapi.document.HTMLDocumentHelper;
import com.dornelix.general.core.iapi.document.StyledDocumentHelper;
import com.dornelix.general.core.iapi.html.IHasHyperLink;
import com.dornelix.general.ui.api.selection.ISelectionManager;

import java.io.IOException;
import java.util.List;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

public class HtmlTextSelection extends RichTextSelection implements IHasHyperLink {
	private boolean usePoints;

	public HtmlTextSelection(JTextPane pane, ISelectionManager selectionSink, boolean usePoints) {
		super(pane, selectionSink);
		this.usePoints = usePoints;
	}

	@Override
	public boolean canDecreaseFontSize() {
		// A selection with mixed sizes throws MultipleValueException, and then the change is
		// allowed.
		try {
			return getFontSize() > HTMLDocumentHelper.getMinFontSize();
		} catch (MultipleValueException e) {
			// Ignore as we assume we could give it something that works
		}
		return true;
	}
	
	@Override
	public boolean canIncreaseFontSize() {
		try {
			return getFontSize() < HTMLDocumentHelper.getMaxFontSize();
		} catch (MultipleValueException e) {
			// Ignore as we assume we could give it something that works
		}
		return true;
	}

	@Override
	protected void changeFontSize(boolean larger) {
		int start = textComponent.getSelectionStart();
		int end = textComponent.getSelectionEnd();
		// An empty selection leaves the text untouched.
		if (start != end) {
			// Use the helper to adjust the text size
			StyledDocumentHelper.changeFontSize(((JTextPane) textComponent).getStyledDocument(), start, end, larger);
			// Remake the selection which should cause it to fire an event
			updateSelection();
		}
	}

	@Override
	public float getFontSize() throws MultipleValueException {
		// Get the selection font size. This uses a single method that should work for all cases - single selection, mixed
		// selection or empty selection - for HTML text then convert a CSS size string into a number.
		Object value = StyledDocumentUIUtil.getSelectionStyle(getTextPane(), StyleConstants.FontSize);
		// A List means the selection holds more than one size; the first is passed on with the
		// exception.
		if (value instanceof List<?>) {
			throw new MultipleValueException(((List<?>) value).get(0));
		} else if (value instanceof Number) {
			return ((Number) value).floatValue();
		} else if (value != null) {
			// Remove the unit
			try {
				String str = value.toString();
				return Integer.valueOf(str.substring(0, str.length() - 2));
			} catch (NumberFormatException e) {
				// Ignore
			}
		}
		return 0;
	}

	@Override
	public void setFontSize(float size) {
		// In points mode the helper's size string is stored under FontSize; otherwise the
		// superclass applies the size.
		if (usePoints) {
			SimpleAttributeSet attributes = new SimpleAttributeSet();
			attributes.addAttribute(StyleConstants.FontSize, HTMLDocumentHelper.toFontSizeString(size));
			StyledDocumentUIUtil.applyAttributesToTextPane(getTextPane(), attributes);
			// Remake the selection which should cause it to fire an event
			updateSelection();
		} else {
			super.setFontSize(size);
		}
	}

	public List<Integer> getFontSizeOptions() {
		// The sizes offered depend on usePoints.
		return usePoints ? HTMLDocumentHelper.HTML_FONT_SIZES : HTMLDocumentHelper.SIMPLE_HTML_FONT_SIZES;
	}

	@Override
	public String getHyperlinkHtml() throws MultipleValueException {
		XHTMLDocument doc = (XHTMLDocument) getTextPane().getStyledDocument();
		String html;
		// First try and get a hyperlink
		try {
			html = doc.getAnchorTag(getTextPane().getSelectionStart());
		} catch (BadLocationException e) {
			return null;
		}
		// With no anchor at the caret, the plain selected text is returned instead.
		if (html == null) {
			// Otherwise get the selection - which may not be a hyperlink but will let the user see something
			html = getTextPane().getSelectedText();
		} else {
			// Wrapped in the same html tags that setHyperlinkHtml strips off.
			html = "<html>" + html + "</html>";
		}
		return html;
	}

	@Override
	public boolean canSetHyperlinkHtml() {
		// Can only be set in editable text
		return textComponent.isEditable();
	}

	@Override
	public void setHyperlinkHtml(String html) {
		JTextPane textPane = getTextPane();

		// Copied before the deletion changes them, so the inserted space and link keep the styling
		// from the selection start.
		MutableAttributeSet inputAttributes = new SimpleAttributeSet();
		inputAttributes.addAttributes(textPane.getInputAttributes());
		inputAttributes.addAttributes(textPane.getCharacterAttributes());

		HTMLDocument doc = (HTMLDocument) textPane.getStyledDocument();
		int selectionStart = textPane.getSelectionStart();
		try {
			int selectionEnd = textPane.getSelectionEnd();
			if (selectionStart != selectionEnd) {
				// Delete the current content
				doc.replace(selectionStart, selectionEnd - selectionStart, "", null);
			}
			if (html != null) {
				// HTML contains <html>...</html> so strip it out as insertHTML expects it to be missing
				String anchorHtml = html.substring(6, html.length() - 7);

				// Insert a space at the selection start, then add the hyperlink there
				doc.insertString(selectionStart, " ", inputAttributes);
				((HTMLEditorKit) textPane.getEditorKit()).insertHTML(doc, selectionStart, anchorHtml, 0, 0, HTML.Tag.A);

				// Covers from selectionStart to wherever the selection end lies after the insert.
				int len = textPane.getSelectionEnd() - selectionStart;
				// Remove the text colour override
				MutableAttributeSet linkAttributes = new SimpleAttributeSet(inputAttributes);
				// Drops the colour override so the link shows its own colour; passing false merges
				// with the existing attributes instead of replacing them.
				linkAttributes.removeAttribute(CSS.Attribute.COLOR);
				doc.setCharacterAttributes(selectionStart, len, linkAttributes, false);

				// Move the caret to the end of the selection
				int newStart = textPane.getSelectionEnd();
				// Collapses the selection to a caret after the link.
				textPane.select(newStart, newStart);
			}
		} catch (BadLocationException | IOException e) {
			// Checked document errors are rethrown unchecked.
			throw new RuntimeException("Error setting the hyperlink HTML: ", e);
		}
	}
}
