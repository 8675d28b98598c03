/*
 * Shows a label with the help icon whose tooltip text comes from a supplier on every request. The
 * tooltip appears in a scrollable 250 by 125 tooltip, and the shared tooltip manager knows the
 * widget only while it is displayable.
 */
package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.ui.iapi.swing.SubxScrollableToolTip;
import com.dornelix.general.ui.iapi.swing.SubxToolTipManager;

import java.util.function.Supplier;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JToolTip;

/**
 * Widget that displays help text in a scrollable tooltip in response to mouseovers
 */
public class ExplanationWidget extends JLabel {
  private Supplier<String> textProvider;

  public ExplanationWidget(final Supplier<String> textProvider) {
    super(Images.HELP_ICON);
    this.textProvider = textProvider;
  }

  public Icon getDefaultIcon() {
    return Images.HELP_ICON;
  }

  @Override
  public String getToolTipText() {
    // The supplier is called each time, so the text can change between hovers.
    return textProvider.get();
  }

  @Override
  public JToolTip createToolTip() {
    return new SubxScrollableToolTip(250, 125);
  }

  @Override
  public void addNotify() {
    super.addNotify();
    // Registering in addNotify and unregistering in removeNotify keeps the manager from holding
    // the label after it is removed.
    SubxToolTipManager.sharedInstance().registerComponent(this);
  }

  @Override
  public void removeNotify() {
    SubxToolTipManager.sharedInstance().unregisterComponent(this);
    super.removeNotify();
  }
}
