/*
 * Pluggable tokenizer: it widens an edit to scan bounds, then styles text through a SyntaxContext,
 * up to max characters.
 */
package com.dornelix.general.ui.iapi.syntax;

import javax.swing.text.StyledDocument;

public interface SyntaxScanner {
    int getScanStart(StyledDocument target,
                     int start);

    int getScanEnd(StyledDocument target,
                   int end);

    void scan(SyntaxContext context,
              int max);
}
