/*
 * Highlights the bracket matching the one just left of the caret in a text component. A caret
 * listener calls updateHighlight with each new caret position. It reads the character before the
 * caret, picks its partner and the scan direction from the two parallel arrays, then walks the
 * document counting nesting until the count returns to zero. At most one highlight is kept, and
 * disabled components show none.
 */
package com.dornelix.general.ui.iapi.editors;

import java.awt.Color;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.Segment;

public class ParenMatcher {

	protected Object highlight;
	JTextComponent component;
	
	/**
	 * Parallel arrays: the bracket at index i in one pairs with the bracket at index i in the
	 * other.
	 */
	static final char[] sRightEnds = new char[] {'}', ')', ']'};
	static final char[] sLeftEnds = new char[] {'{', '(', '['};
	
	public ParenMatcher(JTextComponent component) {
		this.component = component;
		component.addCaretListener(new HighlightListener());
	}
	
	protected int find(char[] array, char target) {
		for (int ct = 0 ; ct < array.length; ct++)
			if (array[ct] == target)
				return ct;
		return -1;
	}
	
	private void clearHighlight() {
		if (highlight != null) {
			component.getHighlighter().removeHighlight(highlight);
			highlight = null;
		}
	}
	
	Segment segment = new Segment();
	protected void updateHighlight(int dot) {
		try {
			char start = '\0';
			char end = '\0';
			int direction = 0;
			if (dot > 0) {
				// Steps back to the character left of the caret; a caret at 0 has none, so nothing
				// is highlighted.
				dot--;
				component.getDocument().getText(dot, 1, segment);
				start = segment.first();
				int index = find(sRightEnds, start);
				if (index >= 0) {
					end = sLeftEnds[index];
					direction = -1;
				} else {
					index = find(sLeftEnds, start);
					if (index >= 0) {
						end = sRightEnds[index];
						direction = 1;
					}
				}
			}
			if (direction != 0) {
				// The scan starts on the bracket itself, so it counts as the first opening. For
				// "(a(b))" with the caret at 1: the count goes 1, 2, 1, 0 and stops at index 5.
				int match = 0;
				int length = component.getDocument().getLength();
				for ( ; dot >= 0 && dot < length; dot += direction) {
					component.getDocument().getText(dot, 1, segment);
					char c = segment.first();
					if (c == start) {
						match++;
					} else if (c == end) {
						match--;
						if (match == 0)
							break;
					}
				}
				clearHighlight();
				// When no partner is found the loop leaves dot outside the document, so the old
				// highlight is removed and none is added.
				if (dot >= 0 && dot < length) {
					highlight = component.getHighlighter().addHighlight(dot, dot + 1, painter);
				}
			} else {
				clearHighlight();
			}
		} catch (BadLocationException e) {
			// Wrapped because the caret listener cannot throw the checked exception.
			throw new RuntimeException(e);
		}
	}
	
	protected Highlighter.HighlightPainter painter = new DefaultHighlighter.DefaultHighlightPainter(Color.lightGray);
	

	
	private class HighlightListener implements CaretListener {
		public void caretUpdate(CaretEvent e) {
			if (component.isEnabled())
				updateHighlight(e.getDot());
			else
				clearHighlight();
		}
	}
	
	
}
