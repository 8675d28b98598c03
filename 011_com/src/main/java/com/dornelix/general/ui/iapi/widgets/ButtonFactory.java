/*
 * Provides static factories for two kinds of flat Swing buttons. The toolbar factories wrap a
 * Runnable, and optionally an enabler, in a SimpleAction and pass it to a ToolbarStyleButton.
 * createHyperlink builds a borderless, hand-cursor button whose action calls openInBrowser.
 * openInBrowser reports any failure in an error dialog instead of throwing.
 */
package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.ui.api.actions.swing.SimpleAction;
import com.dornelix.general.ui.api.swing.SOptionPane;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Font;
import java.net.URI;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class ButtonFactory {
  public static ToolbarStyleButton createIconButton(final Icon icon,
      final Runnable performer) {
    return new ToolbarStyleButton(new SimpleAction(icon, performer));
  }

  public static ToolbarStyleButton createIconButton(final Icon icon,
      final Runnable performer,
      final SimpleAction.Enabler enabler) {
    return new ToolbarStyleButton(new SimpleAction(icon, performer, enabler));
  }

  public static ToolbarStyleButton createToolbarStyleTextButton(
      final String actionText, final Runnable performer) {
    return new ToolbarStyleButton(new SimpleAction
        (actionText, performer));
  }

  /**
   * The separator string becomes the action text shown on the button, and a click opens link with
   * parent as the owner of any error dialog.
   */
  public static JButton createHyperlink(final String separator, final String link, final int fontSize,
      final java.awt.Color foreground, final java.awt.Color rolloverForeground, final JFrame parent) {

    final JButton retVal = new JButton(new SimpleAction(separator, () -> openInBrowser(parent, link))) {

      {
        // This instance initializer runs after the JButton constructor, giving a plain label look:
        // Label.font at fontSize, no border, no filled content area and no focus ring.
        setFont(
            UIManager.getFont("Label.font").deriveFont(Font.PLAIN, fontSize));
        setBorder(BorderFactory.createEmptyBorder());
        setContentAreaFilled(false);
        setFocusPainted(false);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        setForeground(foreground);
      }

      @Override
      public void updateUI() {
        // Stores the colors as client properties again each time the look and feel refreshes the
        // button; the pressed color is the rollover color darkened twice.
        super.updateUI();
        putClientProperty("Button.rolloverForeground", rolloverForeground);
        putClientProperty("Button.pressedForeground", rolloverForeground.darker().darker());
      }
    };

    return retVal;
  }

  public static void openInBrowser(final JFrame oParent, final String url) {
    try {
      // Any exception, such as a URISyntaxException for a malformed url or an
      // UnsupportedOperationException where Desktop is unavailable, is caught and its message is
      // shown.
      Desktop.getDesktop().browse(new URI(url));
    } catch (final Exception ex) {
      SOptionPane.showMessageDialog(oParent, ex.getMessage(),
          Messages.getString("ButtonFactory_ErrorTitle"),
          JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * The button is not focusable, so a click leaves keyboard focus where it was; tooltip and
   * overrideDefaultForeground return this so calls can be chained.
   */
  public static class ToolbarStyleButton extends JButton {
    private Color foregroundOverride = null;

    public ToolbarStyleButton(final Action colorAction) {
      super(colorAction);
      setFocusable(false);
      setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    }

    public ToolbarStyleButton tooltip(final String tooltip) {
      setToolTipText(tooltip);
      return this;
    }

    public ToolbarStyleButton overrideDefaultForeground(final Color foreground) {
      foregroundOverride = foreground;
      return this;
    }

    /**
     * A non-null override takes precedence over any foreground set by setForeground or the look
     * and feel; null falls back to the normal value.
     */
    @Override
    public Color getForeground() {
      return (foregroundOverride == null ? super.getForeground()
          : foregroundOverride);
    }
  }
}
