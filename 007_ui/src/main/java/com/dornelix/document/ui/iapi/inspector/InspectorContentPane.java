package com.dornelix.document.ui.iapi.inspector;

import com.dornelix.general.ui.api.widgets.UpdatablePanel;

import java.awt.BorderLayout;

import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 
 *         <br />
 *         The top-level pane for an inspector. This class uses a ChangeListener to propogate
 *         invoked ChangeEvents to other listeners when a component has changed value.
 */
public class InspectorContentPane extends UpdatablePanel {

  protected ChangeListener changeListener;

  /**
   * The frame is kept as the change listener, so notifyStateChanged ends in
   * InspectorFrame.stateChanged, which refreshes the frame.
   */
  public InspectorContentPane(final InspectorFrame inspector) {
    super();
    setBorder(new EmptyBorder(2,2,2,2));
    setLayout(new BorderLayout());
    setOpaque(true);
    changeListener = inspector;
  }

  public void notifyStateChanged(final ChangeEvent e) {
    // Skips notification when no listener is set.
    if (changeListener != null) {
      changeListener.stateChanged(e);
    }
  }

}
