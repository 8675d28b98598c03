/*
 * A borderless top-level window that adds nothing to JWindow: each of its five constructors passes
 * its arguments unchanged to the matching superclass constructor.
 */
package com.dornelix.general.ui.iapi.swing;

import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.Window;

import javax.swing.JWindow;

public class SubxWindow extends JWindow {
    public SubxWindow() {
        super();
    }

    public SubxWindow(GraphicsConfiguration gc) {
        super(gc);
    }

    public SubxWindow(Frame owner) {
        super(owner);
    }

    public SubxWindow(Window owner) {
        super(owner);
    }

    public SubxWindow(Window owner, GraphicsConfiguration gc) {
        super(owner, gc);
    }
}
