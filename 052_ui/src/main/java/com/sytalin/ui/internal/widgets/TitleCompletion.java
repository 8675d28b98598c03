/*
 * A completion entry used as a list heading: it inserts nothing, and its title serves as its
 * summary; the popup's selection model and commit skip such entries.
 */
package com.sytalin.ui.internal.widgets;

import org.fife.ui.autocomplete.AbstractCompletion;
import org.fife.ui.autocomplete.CompletionProvider;

/*
 * TitleCompletion representing heading between completions
 */
public class TitleCompletion extends AbstractCompletion {

	final String title;

	public TitleCompletion(CompletionProvider cp, String title) {
		super(cp);
		this.title = title;
	}

	@Override
	public String getReplacementText() {
		// Empty, so a heading that does get inserted adds no text to the document.
		return "";
	}
	
	@Override
	public String getSummary() {
		return title;
	}


}
