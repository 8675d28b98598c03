/*
 * Tool pane that shows the script manager's latest output in a read-only text area and replaces
 * the whole text each time the manager reports a change.
 */
package com.sytalin.scripting.ui.internal;

import com.sytalin.scripting.core.iapi.QInternalScriptManager;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.view.AbstractToolPane;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

public class OutputConsole extends AbstractToolPane {

  JTextArea text = new JTextArea();

  @Override
  public void setup(QModelDocumentFrame frame) {
    final QInternalScriptManager manager = QInternalScriptManager.cFactory.get(frame.getModelDocument());
    setLayout(new MigLayout("insets 0"));
    add(new JScrollPane(text), "push, grow");
    // Seeds the area with output produced before this pane existed.
    text.setText(manager.getLatestScriptOutput());
    text.setEditable(false);
    manager.addListener(new QInternalScriptManager.ListenerAdapter() {

      @Override
      public void scriptOutputChanged(QInternalScriptManager sender, String output) {
        // Each change replaces the whole text with the output it carries rather than appending to
        // it.
        text.setText(output);
      }
    });
  }
}
