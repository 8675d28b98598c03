/*
 * Base for tool panes that serve as their own content panel. Their saved state holds only a
 * version number, and they can be shown only in non-viewer applications.
 */
package com.sytalin.ui.api.view;

import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.iapi.QInternalApplication;
import com.dornelix.general.ui.api.widgets.UpdatablePanel;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.JComponent;

public abstract class AbstractToolPane
extends UpdatablePanel
implements IToolPane {
    /**
     * (non-Javadoc)
     * 
     * @see com.sytalin.ui.api.view.IToolPane#getContentPane()
     */
    public JComponent getContentPane() {
        return this;
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.sytalin.ui.api.view.IHasUIState#readState(java.io.ObjectInputStream)
     */
    public void readState(ObjectInputStream s)
    throws IOException {
        // Reads and discards the version integer that writeState stores, so the stream is left
        // positioned past this pane's state.
        s.readInt(); // version
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.sytalin.ui.api.view.IHasUIState#writeState(java.io.ObjectOutputStream)
     */
    public void writeState(ObjectOutputStream s)
    throws IOException {
        s.writeInt(0); // version
    }
    
    /**
     * (non-Javadoc)
     * 
     * @see com.sytalin.ui.api.view.IToolPane#canShow(com.sytalin.ui.api.QModelDocumentFrame)
     */
    public boolean canShow(QModelDocumentFrame modelDocumentFrame) {
        // The application is cast to QInternalApplication, so a frame whose application is of
        // another type throws ClassCastException here.
        return !((QInternalApplication)modelDocumentFrame.getApplication()).isViewerApplication();
    }
}
