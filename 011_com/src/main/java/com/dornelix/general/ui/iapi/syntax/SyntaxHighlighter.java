/*
 * Keeps the syntax styling of a StyledDocument current. Default attributes from the font and
 * foreground setters are laid over the text, and a SyntaxScanner then restyles tokens through a
 * Context. Any setter that changes something rescans the whole document. Edits reach the Listener,
 * which asks the scanner to widen the edited spot to scan bounds and schedules a scan of just that
 * range on the event thread. A scan first resets its range to the defaults, so scanner styling
 * never outlives a rescan. Edits are ignored until both a document and a scanner are set.
 */
package com.dornelix.general.ui.iapi.syntax;

import com.dornelix.general.core.iapi.util.ObjectUtilities;

import java.awt.Color;
import java.awt.Font;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class SyntaxHighlighter {
    StyledDocument target;
    SyntaxScanner scanner;
    Listener listener = new Listener();
    /**
     * Base style for all text; every format call layers the scanner's attributes on top of it.
     */
    SimpleAttributeSet defaultAttributes = new SimpleAttributeSet();

    public SyntaxHighlighter() {
        super();
    }

    public void setForeground(Color foreground) {
        // An unchanged colour skips the full rescan.
        if (ObjectUtilities.equals(StyleConstants.getForeground(defaultAttributes), foreground)) {
            return;
        }
        StyleConstants.setForeground(defaultAttributes, foreground);
        rescan();
    }

    public void setFont(Font font) {
        if (ObjectUtilities.equals(StyleConstants.getFontFamily(defaultAttributes), font.getFamily())) {
            if (ObjectUtilities.equals(StyleConstants.getFontSize(defaultAttributes), font.getSize())) {
                if (ObjectUtilities.equals(StyleConstants.isBold(defaultAttributes), font.isBold())) {
                    if (ObjectUtilities.equals(StyleConstants.isItalic(defaultAttributes), font.isItalic())) {
                        return;
                    }
                }
            }
        }
        StyleConstants.setFontFamily(defaultAttributes, font.getFamily());
        StyleConstants.setFontSize(defaultAttributes, font.getSize());
        StyleConstants.setBold(defaultAttributes, font.isBold());
        StyleConstants.setItalic(defaultAttributes, font.isItalic());
        if (target != null) {
            // Merging (replace false) updates the font attributes on existing text and paragraphs
            // without wiping their other attributes.
            target.setCharacterAttributes(0, target.getLength(), defaultAttributes, false);
            target.setParagraphAttributes(0, target.getLength(), defaultAttributes, false);
        }
        rescan();
    }

    public void setDocument(StyledDocument document) {
        if (target != null) {
            // Detach from the old document first so that its edits no longer trigger scans.
            target.removeDocumentListener(listener);
        }
        target = document;
        if (target != null) {
            target.addDocumentListener(listener);
            // Replace true strips whatever styling the new document carried before the first scan.
            target.setCharacterAttributes(0, target.getLength(), defaultAttributes, true);
            target.setParagraphAttributes(0, target.getLength(), defaultAttributes, true);
        }
        rescan();
    }

    public void setScanner(SyntaxScanner scanner) {
        this.scanner = scanner;
        rescan();
    }

    protected void rescan() {
        if (target != null) {
            scan(0, target.getLength());
        }
    }

    protected void scan(int start, int end) {
        if (target != null) {
            // Both ends are clamped to the current length, since a deferred scan may run after
            // text was removed.
            start = Math.min(start, target.getLength());
            end = Math.min(end, target.getLength());
            // Replacing with the defaults first drops stale token styles, token ids included, in
            // the range.
            target.setCharacterAttributes(start, end - start, defaultAttributes, true);
            if (scanner != null) {
                scanner.scan(new Context(start), end - start);
            }
        }
    }

    protected class Context implements SyntaxContext {
        int root;
        String contents;
        SimpleAttributeSet set = new SimpleAttributeSet();

        Context(int start) {
            super();
            root = start;
            try {
                // The copy runs from start to the document's end, not just to the scan end, so a
                // scanner can read past max; all indices are relative to start.
                contents = target.getText(start, target.getLength() - start);
            } catch (BadLocationException e) {
                throw new RuntimeException(e);
            }
        }

        public String getString() {
            return contents;
        }

        public int getLength() {
            return contents.length();
        }

        public char get(int index) {
            if (index >= contents.length()) {
                return DONE;
            } else {
                return contents.charAt(index);
            }
        }

        public void format(int start,
                           int end,
                           AttributeSet format) {
            // The one set is reused across calls, so it is emptied first; markToken then gives
            // this run a fresh id, which lets SyntaxUtilities tell adjacent tokens apart.
            set.removeAttributes(set.copyAttributes());
            set.addAttributes(defaultAttributes);
            set.addAttributes(format);
            SyntaxUtilities.markToken(set);
            // Relative offsets become absolute: with root 40, format(2, 5, ...) styles 3
            // characters from offset 42.
            target.setCharacterAttributes(root + start, end - start, set, true);
        }
    }

    protected void update(int where,
                          int delta) {
        if ((scanner == null) ||
            (target == null)) {
            return;
        }
        // A deletion passes a negative delta, clamped to 0, so its end is sought from the edit
        // point; inserting 5 characters at 10 looks from 10 to 15.
        final int start = Math.max(0, scanner.getScanStart(target, where));
        final int end = Math.min(target.getLength(), scanner.getScanEnd(target, where + Math.max(0, delta)));
        // The scan is deferred because a Swing document may not be modified from inside its own
        // listener notification.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                scan(start, end);
            }
        });
    }

    /**
     * Only inserts and removals trigger scans; attribute changes, including those the highlighter
     * makes itself, are ignored.
     */
    protected class Listener implements DocumentListener {
        /**
         * Gives notification that an attribute or set of attributes changed.
         *
         * @param e the document event
         * @see javax.swing.event.DocumentEvent
         */
        public void changedUpdate(DocumentEvent e) {
        }

        /**
         * Gives notification that there was an insert into the document.  The
         * range given by the DocumentEvent bounds the freshly inserted region.
         *
         * @param e the document event
         * @see javax.swing.event.DocumentEvent
         */
        public void insertUpdate(DocumentEvent e) {
            update(e.getOffset(), e.getLength());
        }

        /**
         * Gives notification that a portion of the document has been
         * removed.  The range is given in terms of what the view last
         * saw (that is, before updating sticky positions).
         *
         * @param e the document event
         * @see javax.swing.event.DocumentEvent
         */
        public void removeUpdate(DocumentEvent e) {
            update(e.getOffset(), -e.getLength());
        }
    }
}
