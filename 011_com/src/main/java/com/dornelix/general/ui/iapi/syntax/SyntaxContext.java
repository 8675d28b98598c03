/*
 * Text that a scanner reads by relative index and styles by relative range; get yields DONE past
 * the end.
 */
package com.dornelix.general.ui.iapi.syntax;

import javax.swing.text.AttributeSet;

public interface SyntaxContext {
    char DONE = 0xFFFF;

    char get(int index);

    int getLength();

    void format(int start,
                int end,
                AttributeSet format);

    String getString();
}
