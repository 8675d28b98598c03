/*
 * A JScrollPane that passes on the layout constraints of the view it was built with.
 */
package com.dornelix.general.ui.iapi.swing;

import com.dornelix.general.ui.iapi.layout.Constrained;
import com.dornelix.general.ui.iapi.layout.LayoutInfo;

import java.awt.Component;

import javax.swing.JScrollPane;

public class SubxScrollPane extends JScrollPane implements Constrained {
    /**
     * Set only by the constructors that take a view; a view set later through the viewport is not
     * recorded here.
     */
    protected Component view;

    public SubxScrollPane(Component view) {
        super(view);
        this.view = view;
    }

    public SubxScrollPane(Component view, int vsbPolicy, int hsbPolicy) {
        super(view, vsbPolicy, hsbPolicy);
        this.view = view;
    }


    public SubxScrollPane(int vsbPolicy, int hsbPolicy) {
        super(vsbPolicy, hsbPolicy);
    }

    public LayoutInfo[] getLayoutInfoArr() {
        // Returns null when the view is missing or does not implement Constrained.
        if (view instanceof Constrained)
            return ((Constrained)view).getLayoutInfoArr();

        return null;
    }


}
