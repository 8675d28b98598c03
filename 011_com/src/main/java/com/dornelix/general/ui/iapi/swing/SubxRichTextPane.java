package com.dornelix.general.ui.iapi.swing;

import com.dornelix.general.ui.api.selection.ISelectionManager;
import com.dornelix.general.ui.iapi.selection.RichTextSelection;

import javax.swing.JTextPane;
import javax.swing.text.rtf.RTFEditorKit;

/**
 * Text pane using the RTF editor kit, with a selection tied to this pane and the given sink.
 */
public class SubxRichTextPane extends JTextPane {
    protected RichTextSelection selection;

    public SubxRichTextPane(ISelectionManager selectionSink) {
        super();

        setEditorKit(new RTFEditorKit());
        setSelection(new RichTextSelection(this, selectionSink));
        // The hook runs after the kit and selection are set but before subclass field
        // initializers.
        init();
    }

    public void setSelection(RichTextSelection selection) {
        this.selection = selection;
    }

    public RichTextSelection getSelection() {
        return selection;
    }

    protected void init() {
    }
}
