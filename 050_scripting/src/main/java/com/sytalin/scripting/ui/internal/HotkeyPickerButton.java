/*
 * Provides a button that shows the hotkey bound to an inspector action and opens a popup with a
 * "none" toggle and digit toggles 0 to 9 for picking a new one. The wrapped action holds the
 * truth: update() pulls its current value and options, then refreshes both the button text and the
 * popup's toggles. Picking in the popup sets this button's value and forwards a proxied
 * ActionEvent to the action. An optional IVetoProvider can ask for confirmation before a digit
 * outside the action's current options is taken.
 */
package com.sytalin.scripting.ui.internal;

import com.sytalin.scripting.core.iapi.QInternalScriptManager;
import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.iapi.widgets.Button;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

public class HotkeyPickerButton extends Button<Integer> implements IUpdatable {

  protected HotkeyPickerPopup popup;
  protected QInternalScriptManager manager;
  protected AbstractInspectorAction<Integer> action;
  /**
   * Both fonts are read once at class load from the look-and-feel defaults; the bold one is used
   * for every toggle in the popup.
   */
  private static final Font cDefaultButtonFont = UIManager.getDefaults().getFont("Button.font");
  private static final Font cBoldFont = cDefaultButtonFont.deriveFont(Font.BOLD);
  /**
   * Never null after construction, because a provider that never prompts replaces a null argument.
   */
  private final IVetoProvider vetoProvider;

  public HotkeyPickerButton(AbstractInspectorAction<Integer> action, QInternalScriptManager mgr) {
    this(action, null, mgr);
  }

  public HotkeyPickerButton(AbstractInspectorAction<Integer> action, IVetoProvider provider, QInternalScriptManager mgr) {
    super(null);
    if (provider != null) {
      vetoProvider = provider;
    }
    else {
      // With this default, a digit outside the current options is assigned directly with no
      // dialog.
      vetoProvider = new IVetoProvider() {

        @Override
        public String getPrompt(int newHotkey) {
          return null;
        }

        @Override
        public boolean shouldPrompt(int newHotkey) {
          return false;
        }

      };
    }
    this.action = action;
    this.manager = mgr;
    this.setMargin(new Insets(2, 8, 2, 8));
    // The text is formatted with 0 only to measure a representative label; update() replaces it at
    // the end of the constructor.
    String sizerString = Printf.format(Platform.isOSX() ? Messages.getString("HotkeyPickerButton_NoHotkeyText")
        : Messages.getString("HotkeyPickerButton_CurrentHotkeyTextCtrl"), 0);
    this.setText(sizerString);
    // Pinning the preferred size to the sizer text keeps the button's width fixed when update()
    // later changes its label.
    this.setPreferredSize(getPreferredSize());
    popup = new HotkeyPickerPopup();
    update();
  }

  public AbstractInspectorAction<Integer> getInspectorAction() {
    return this.action;
  }

  @Override
  protected void processMouseEvent(MouseEvent e) {
    // A press opens the popup just below the button (y equals its height) instead of waiting for a
    // click.
    if (e.getID() == MouseEvent.MOUSE_PRESSED) {
      popup.show(HotkeyPickerButton.this, 0, getHeight());
      e.consume();
    }
    // The event is still handed to the superclass, so the button's normal press handling runs
    // after the popup opens.
    super.processMouseEvent(e);
  }

  public void update() {
    // Refreshing the action first makes both getCurrentValue calls below read fresh state.
    action.update();
    int currentlySelectedHotkey = action.getCurrentValue();
    setValue(currentlySelectedHotkey);
    // -1 is the sentinel for no hotkey; it also maps to the "none" toggle in the popup.
    if (currentlySelectedHotkey == -1) {
      super.setText(Messages.getString("HotkeyPickerButton_NoHotkeyText"));
    }
    else {
      super.setText(Printf.format(Platform.isOSX() ? Messages.getString("HotkeyPickerButton_CurrentHotkeyTextCmd")
          : Messages.getString("HotkeyPickerButton_CurrentHotkeyTextCtrl"), action.getCurrentValue()));
    }
    // Keeps the toggle selection and tooltips in step with the value just read.
    popup.update();
  }

  public class HotkeyPickerPopup extends JPopupMenu {

    protected HotkeyPickerPanel pickerPanel;

    public HotkeyPickerPopup() {
      setLayout(new MigLayout("insets 0"));
      pickerPanel = new HotkeyPickerPanel();
      add(pickerPanel);
    }

    public void update() {
      pickerPanel.update();
    }

    private class HotkeyPickerPanel extends JPanel {

      protected JPanel innerPanel;

      public HotkeyPickerPanel() {

        String layoutArgs = "insets 4 6 4 6";
        setLayout(new MigLayout(layoutArgs));

        setBackground(Color.white);
        Font buttonFont = UIManager.getDefaults().getFont("Button.font");
        LineMetrics buttonFontMetrics = buttonFont.getLineMetrics("1234567890", new FontRenderContext(new AffineTransform(), true, false));
        // The toggle side length is the font's line height plus 10, so digit toggles scale with
        // the look-and-feel font.
        int prefH = ((int) buttonFontMetrics.getHeight()) + 10;

        JLabel ctrlPlus = new JLabel(Platform.isOSX() ? Messages.getString("HotkeyPickerButton_CmdPlusLabel")
            : Messages.getString("HotkeyPickerButton_CtrlPlusLabel"));
        add(ctrlPlus, "gapleft 3, spanx, growx, wrap");

        innerPanel = new JPanel();
        innerPanel.setBackground(Color.WHITE);
        // With three columns, "none" spans two and shares the first row with 0; then 1 2 3, 4 5 6
        // and 7 8 9 fill three more rows.
        innerPanel.setLayout(new MigLayout("insets 0, gap 3, wrap 3"));

        JToggleButton none = new JToggleButton(new AbstractAction() {

          @Override
          public void actionPerformed(ActionEvent e) {
            // Re-sourcing the event on the outer button lets the action see the picker button
            // rather than the popup toggle.
            ActionEvent proxyEvent = new ActionEvent(HotkeyPickerButton.this, e.getID(), e.getActionCommand());
            popup.setVisible(false);
            setValue(-1);
            action.actionPerformed(proxyEvent);
          }
        });
        none.setHorizontalAlignment(SwingConstants.CENTER);
        none.setFont(cBoldFont);
        none.setMargin(new Insets(0, 0, 0, 0));
        none.setText(Messages.getString("HotkeyPickerButton_NoHotkeyText"));
        innerPanel.add(none, "grow, spanx 2, alignx 50%");
        for (int i = 0; i < 10; i++) {
          final int hotkeyIndex = i;
          JToggleButton button = new JToggleButton(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
              ActionEvent proxyEvent = new ActionEvent(HotkeyPickerButton.this, e.getID(), e.getActionCommand());
              // The popup closes before the checks below, so it is hidden even when the pick is
              // ignored or declined.
              popup.setVisible(false);

              int currentHotkey = HotkeyPickerButton.this.getValue();
              // Picking the digit already shown changes nothing and fires no event.
              if (hotkeyIndex == currentHotkey) {
                return;
              }
              // A prompt is possible only for a digit outside the action's current options;
              // otherwise, or when the provider declines to prompt, the digit is assigned at once.
              if (!action.getCurrentOptions().contains(hotkeyIndex) && vetoProvider.shouldPrompt(hotkeyIndex)) {
                int overwriteChoice = JOptionPane.showConfirmDialog(HotkeyPickerButton.this,
                    vetoProvider.getPrompt(hotkeyIndex),
                    Messages.getString("HotkeyPickerButton_ReassignPromptTitle"),
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (overwriteChoice == JOptionPane.YES_OPTION) {
                  setValue(hotkeyIndex);
                  action.actionPerformed(proxyEvent);
                }
                // Runs whether the user answered yes or no, so the label and toggle states are
                // resynced with the action.
                HotkeyPickerButton.this.update();
              }
              else {
                setValue(hotkeyIndex);
                action.actionPerformed(proxyEvent);
              }
            }
          });
          button.setMargin(new Insets(0, 0, 0, 0));
          button.setHorizontalAlignment(SwingConstants.CENTER);
          button.setFont(cBoldFont);
          button.setText(Integer.toString(i));
          // Both width and height are forced to prefH, so each digit toggle is a fixed square.
          innerPanel.add(button, Printf.format("height {0}!, width {0}!", prefH));
        }

        add(innerPanel);
      }

      /**
       * Relies on the toggles' texts: the "none" text maps to -1 and every other text is parsed as
       * its digit.
       */
      public void update() {
        for (int i = 0; i < innerPanel.getComponentCount(); i++) {
          JToggleButton button = (JToggleButton) innerPanel.getComponent(i);
          int buttonVal = -1;
          if (!button.getText().equals(Messages.getString("HotkeyPickerButton_NoHotkeyText"))) {
            buttonVal = Integer.parseInt(button.getText());
          }
          if (action.getCurrentValue() == buttonVal) {
            button.setSelected(true);
            button.setForeground(Color.BLACK);
            button
                .setToolTipText(buttonVal == -1 ? Messages.getString("HotkeyPickerButton_NoHotkeyAssigned") : Messages
                    .getString("HotkeyPickerButton_AssignedToThisAction"));
          }
          else {
            // Colour is reset to black first so a toggle greyed on an earlier pass recovers once
            // its digit is an option again.
            button.setForeground(Color.BLACK);
            button.setSelected(false);
            // A digit outside the current options is greyed, and its tooltip names the action the
            // manager has on that accelerator.
            if (!action.getCurrentOptions().contains(buttonVal)) {
              button.setForeground(Color.GRAY);
              button.setToolTipText(Printf.format(Messages.getString("HotkeyPickerButton_AlreadyAssigned"),
                  manager.getActionForAccelerator(buttonVal).getName()));
            }
          }
        }
      }

    }

  }

  /**
   * Lets a caller ask for confirmation, with its own message, before a digit outside the action's
   * options is assigned.
   */
  public interface IVetoProvider {
    boolean shouldPrompt(int newHotkey);

    String getPrompt(int newHotkey);
  }

}
