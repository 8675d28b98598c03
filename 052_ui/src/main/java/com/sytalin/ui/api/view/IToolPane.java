package com.sytalin.ui.api.view;

import com.sytalin.ui.api.QModelDocumentFrame;
import com.dornelix.general.core.api.plugin.IPluginReferencable;

import javax.swing.JComponent;

/**
 * Tool panes are set up once per pane, asked canShow before display, and save their UI state
 * through IHasUIState.
 */
public interface IToolPane
extends IHasUIState, IPluginReferencable {
    /**
     * Initialize the tool pane as it is showed in the frame.
     * The setup() is called only once per tool pane. This method does 
     * the required initialization to the tool pane(e.g initialize selection listeners)
     * 
     * @param modelFrame the ModelFrame on which this tool pane will be showed
     * 
     */
    public void setup (QModelDocumentFrame modelFrame);
    
    /**
     * @param frame the frame on which tool window might be showed
     * @return whether or not the tool window can be shown at the current time
     */
    public boolean canShow(QModelDocumentFrame frame);
    
    /**
     * @return the component for the view tool window.
     */
    public JComponent getContentPane();

    /** Called when the pane's window is hidden or closes, e.g. to end an edit in progress. */
    public default void onHide() {
    }
}
