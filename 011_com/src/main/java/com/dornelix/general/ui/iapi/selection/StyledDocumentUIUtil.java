package com.dornelix.general.ui.iapi.selection;

import com.dornelix.general.core.api.document.ISubxStyledDocument;
import com.dornelix.general.core.iapi.document.StyledDocumentHelper;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;

/**
 * This is a set of commonly useful utilities for {@link StyledDocument}s requiring UI code.
 * 
 */
public class StyledDocumentUIUtil {

	/**
	 * Get the style attribute for the current selection or caret position.
	 * 
	 * @param pane
	 *            the text pane with the selection
	 * @param attributeKey
	 *            The style to retrieve
	 * @return the style, or a List if there is more than one value in the selection
	 */
	public static Object getSelectionStyle(JTextPane pane, Object attributeKey) {
		StyledDocument document = pane.getStyledDocument();
		int start = pane.getSelectionStart();
		int end = pane.getSelectionEnd();
		Object value = null;
		// The input attributes contain the complete set of attributes for the selection start and can be merged
		StyledEditorKit kit = (StyledEditorKit) pane.getEditorKit();
		MutableAttributeSet inputAttributes = kit.getInputAttributes();
		// A selection is merged run by run; a bare caret uses the input attributes.
		if (start != end) {
			// Merge the values of every character run in the selection
			Element currentElement = document.getCharacterElement(start);
			AttributeSet set = currentElement.getAttributes();
			// The previous value is passed in so the helper can merge it with this run's value.
			value = StyledDocumentHelper.getAttributeValue(attributeKey, value, set);
			// The default is filled in only when the first run has no value.
			if (value == null) {
				// If there is no value then get the default value
				value = getDefaultAttribute(document, attributeKey);
			}
			// Steps through every offset but reads attributes only when the character element
			// changes, so each run is merged once; cost grows with selection length.
			for (int i = start + 1; i < end; i++) {
				Element element = document.getCharacterElement(i);
				if (element != currentElement) {
					set = element.getAttributes();
					value = StyledDocumentHelper.getAttributeValue(attributeKey, value, set);
					currentElement = element;
				}
			}
		} else {
			// If there is no selection then use the input attributes
			value = StyledDocumentHelper.getAttributeValue(attributeKey, value, inputAttributes);
			if (value == null) {
				// If there is no value then get the default value
				value = getDefaultAttribute(document, attributeKey);
			}
		}
		return value;
	}

	/**
	 * Get the default attribute for the given document.
	 * 
	 * @param document
	 *            the document to query
	 * @param attributeKey
	 *            the attribute key to query about
	 * @return the default attribute value.
	 */
	private static Object getDefaultAttribute(StyledDocument document, Object attributeKey) {
		// Documents implementing ISubxStyledDocument supply their own default; others fall back to
		// the document's DEFAULT_STYLE.
		if (document instanceof ISubxStyledDocument) {
			return ((ISubxStyledDocument) document).getDocumentHelper().getDefaultAttribute(document, attributeKey);
		}
		return document.getStyle(StyleContext.DEFAULT_STYLE).getAttribute(attributeKey);
	}

	/**
	 * Apply the given attribute set to the selection in the given text pane as well as the input attributes.
	 * 
	 * @param pane
	 *            the text component to update
	 * @param attributes
	 *            the attributes to apply
	 */
	public static void applyAttributesToTextPane(JTextPane pane, AttributeSet attributes) {
		int start = pane.getSelectionStart();
		int end = pane.getSelectionEnd();
		// With an empty selection the document is untouched and only the input attributes change,
		// so newly typed text picks them up.
		if (start != end) {
			StyledDocument doc = pane.getStyledDocument();
			// false merges the attributes into the existing ones rather than replacing them.
			doc.setCharacterAttributes(start, end - start, attributes, false);
		}
		// Also add to the input attributes
		StyledEditorKit kit = (StyledEditorKit) pane.getEditorKit();
		MutableAttributeSet inputAttributes = kit.getInputAttributes();
		inputAttributes.addAttributes(attributes);
	}

}
