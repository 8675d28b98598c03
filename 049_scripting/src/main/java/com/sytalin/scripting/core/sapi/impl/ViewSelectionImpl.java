/*
 * Groups views into a formattable list for scripts; the varargs constructor wraps its array with
 * Arrays.asList and passes it on.
 */
package com.sytalin.scripting.core.sapi.impl;

import com.sytalin.scripting.core.sapi.View;
import com.sytalin.scripting.core.sapi.ViewSelection;

import java.util.Arrays;
import java.util.List;

public class ViewSelectionImpl extends FormatableList<View>  implements ViewSelection {

    public ViewSelectionImpl(View... views) {
        this(Arrays.asList(views));
    }

    public ViewSelectionImpl(List<View> views) {
        super(views);
    }


}
