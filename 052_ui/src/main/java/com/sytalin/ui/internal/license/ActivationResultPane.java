/*
 * Final wizard page that shows the activation outcome as HTML and allows finishing only after a
 * successful activation, while cancel and back stay available until then.
 */
package com.sytalin.ui.internal.license;

import javax.swing.JEditorPane;

import net.miginfocom.swing.MigLayout;

public class ActivationResultPane extends AbstractLicenseWizardPane {

  protected JEditorPane messageTextArea;

  public ActivationResultPane(LicenseWizlet wizardContext) {
    super(wizardContext);
    initComponents();
  }

  private void initComponents() {
    setLayout(new MigLayout("insets 0", "[400]", ""));
    messageTextArea = new JEditorPane("text/html", "");
    messageTextArea.setEditable(false);
    // Matches the pane's background so the read-only editor reads as plain text.
    messageTextArea.setBackground(getBackground());
    add(messageTextArea, "wrap");
  }

  public void setResult(String html) {
    messageTextArea.setText(getHTML(html));
  }

  /**
   * Navigation is driven by the shared state's success flag, not by the text shown.
   */
  public boolean canFinish() {
    return getActivationState().isSuccess();
  }

  public boolean canCancel() {
    return !getActivationState().isSuccess();
  }

  public boolean canGoBack() {
    return !getActivationState().isSuccess();
  }
}
