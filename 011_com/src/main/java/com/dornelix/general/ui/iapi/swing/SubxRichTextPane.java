/*
 * A JTextPane that edits either HTML or RTF, chosen by a constructor flag, and holds a selection
 * object wired to the given selection manager. The constructor sets the editor kit first, then the
 * matching selection, then calls init.
 */
package com.dornelix.general.ui.iapi.swing;

import com.dornelix.general.ui.api.selection.ISelectionManager;
import com.dornelix.general.ui.iapi.selection.HtmlTextSelection;
import com.dornelix.general.ui.iapi.selection.RichTextSelection;

import javax.swing.JTextPane;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.rtf.RTFEditorKit;

public class SubxRichTextPane extends JTextPane {
    protected RichTextSelection selection;

    public SubxRichTextPane(ISelectionManager selectionSink) {
        this(selectionSink, false);
    }

    /**
     * @param html whether the pane edits HTML (with font sizes in points) rather than RTF
     */
    public SubxRichTextPane(ISelectionManager selectionSink, boolean html) {
        super();

        setEditorKit(html ? new HTMLEditorKit() : new RTFEditorKit());
        // HTML panes get an HtmlTextSelection and RTF panes a plain RichTextSelection.
        setSelection(html ? new HtmlTextSelection(this, selectionSink, true) : new RichTextSelection(this, selectionSink));
        init();
    }

    public void setSelection(RichTextSelection selection) {
        this.selection = selection;
    }

    public RichTextSelection getSelection() {
        return selection;
    }

    /**
     * Empty hook called last in the constructor, after the kit and selection are set; an override
     * runs before the subclass's own field initializers.
     */
    protected void init() {
    }
}
