/*
 * Tags each styled run with a token id and finds token boundaries in a StyledDocument by comparing
 * those ids. Both finders walk the character elements outward from the one at offset, stepping
 * across paragraph ends through the root, until the id changes. createAttributes builds partial
 * style sets whose unset attributes fall back to the highlighter defaults.
 */
package com.dornelix.general.ui.iapi.syntax;

import com.dornelix.general.core.iapi.IntegerCache;
import com.dornelix.general.core.iapi.util.ObjectUtilities;

import java.awt.Color;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class SyntaxUtilities {
    public static Object cTokenIdentifier = new Object() {
        public String toString() {
            return "TokenIdentifier";
        }
    };

    /**
     * A counter shared by all highlighters; each markToken call takes the next number, so runs
     * from separate format calls get different ids.
     */
    private static int sTokenNumber = 0;

    protected static void markToken(MutableAttributeSet attributes) {
        attributes.addAttribute(cTokenIdentifier, IntegerCache.get(sTokenNumber++));
    }

    public static int findFirstTokenOffset(StyledDocument document,
                                           int offset) {
        // The traversal relies on the root, paragraph and character-run element structure of a
        // styled document.
        Element element = document.getCharacterElement(offset);
        int index = element.getParentElement().getElementIndex(offset);
        Integer tokenID = (Integer) element.getAttributes().getAttribute(cTokenIdentifier);
        for (; ; ) {
            Element lastElement = element;
            Integer lastTokenID = tokenID;
            if (index > 0) {
                element = element.getParentElement().getElement(--index);
            } else {
                Element parentElement = element.getParentElement().getParentElement();
                int parentIndex = parentElement.getElementIndex(element.getStartOffset());
                // At the first run of the first paragraph there is nowhere further back, so the
                // current run starts the token.
                if (parentIndex <= 0) {
                    return lastElement.getStartOffset();
                }
                element = parentElement.getElement(parentIndex - 1);
                index = element.getElementCount() - 1;
                element = element.getElement(index);
            }
            tokenID = (Integer) element.getAttributes().getAttribute(cTokenIdentifier);
            if (!ObjectUtilities.equals(tokenID, lastTokenID)) {
                // Example: with runs [0,3) id 5, [3,8) id 7 and [8,10) id 7, a search from offset
                // 9 passes [3,8), stops at [0,3) and returns 3.
                return lastElement.getStartOffset();
            }
        }
    }

    public static int findLastTokenOffset(StyledDocument document,
                                          int offset) {
        Element element = document.getCharacterElement(offset);
        int index = element.getParentElement().getElementIndex(offset);
        Integer tokenID = (Integer) element.getAttributes().getAttribute(cTokenIdentifier);
        int elementCount = element.getParentElement().getElementCount();
        for (; ; ) {
            Element lastElement = element;
            Integer lastTokenID = tokenID;
            if (index < elementCount - 1) {
                element = element.getParentElement().getElement(++index);
            } else {
                Element parentElement = element.getParentElement().getParentElement();
                int parentIndex = parentElement.getElementIndex(element.getStartOffset());
                // At the last run of the last paragraph, the token ends with the document.
                if (parentIndex >= parentElement.getElementCount() - 1) {
                    return lastElement.getEndOffset();
                }
                element = parentElement.getElement(parentIndex + 1);
                elementCount = element.getElementCount();
                index = 0;
                element = element.getElement(index);
            }
            tokenID = (Integer) element.getAttributes().getAttribute(cTokenIdentifier);
            if (!ObjectUtilities.equals(tokenID, lastTokenID)) {
                // This returns the end of the first run whose id differs, so with runs [0,3) id 5
                // and [3,8) id 7, offset 1 gives 8 rather than 3.
                return element.getEndOffset();
            }
        }
    }

    public static AttributeSet createAttributes(Color foreground,
                                                Boolean bold,
                                                Boolean italic) {
        // A null argument leaves that attribute unset, so Context.format keeps the default value
        // for it.
        SimpleAttributeSet set = new SimpleAttributeSet();
        if (foreground != null) {
            StyleConstants.setForeground(set, foreground);
        }
        if (bold != null) {
            StyleConstants.setBold(set, bold);
        }
        if (italic != null) {
            StyleConstants.setItalic(set, italic);
        }
        return set;
    }
}
