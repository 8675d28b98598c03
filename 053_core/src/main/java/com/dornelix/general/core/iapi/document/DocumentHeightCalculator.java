package com.dornelix.general.core.iapi.document;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.StyledDocument;

/**
 * A utility that used to determine the height of a document having given width. Seems like a fairly brute force
 * approach but is the only way found thus far to do this.
 */
public class DocumentHeightCalculator {
	private static JFrame frame = null;
	private static JFrame plainFrame = null;
	private static JTextPane pane = null;
	private static StyledDocument emptyDoc = null;
	private static JTextArea component;

	private DocumentHeightCalculator() {
		// hide c'tor, prevent instantiation.
	}

	/**
	 * Lazily builds one hidden frame and pane that every call reuses. Synchronized because each
	 * call swaps the document and size on that shared pane.
	 */
	public static synchronized int calculateHeight(Document doc, int width) {
		if (pane == null) {
			frame = new JFrame();
			pane = new JTextPane();
			frame.setContentPane(pane);
			emptyDoc = new DefaultStyledDocument();
		}
		pane.setDocument(doc);
		// The width sets where lines wrap. The preferred height is then read back from that
		// wrapped layout.
		pane.setSize(width, 400);
		Dimension d = pane.getPreferredSize();
		// Swapping in an empty document means the cached pane keeps no reference to the caller's
		// document.
		pane.setDocument(emptyDoc);
		return d.height;
	}

	public static synchronized Dimension calculatePreferredSize(String text, Font font, int width) {
		if (plainFrame == null) {
			plainFrame = new JFrame();
			component = new JTextArea();
			// The 2px border on each side is included in the returned preferred size.
			component.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
			plainFrame.setContentPane(component);
			component.setLineWrap(true);
			component.setWrapStyleWord(true);
		}
		component.setText(text);
		component.setFont(font);
		component.setSize(width, 400);
		Dimension d = component.getPreferredSize();
		// Shrinking back to zero means the next call's setSize starts from a fresh size rather
		// than this call's width.
		component.setSize(0, 0);

		return d;
	}
}
